/*
 * A BlockRenderer whose paragraph start and end, style changes, byte writes and group ends do
 * nothing, so insertRun writes runs straight into the output with no paragraph framing; handleText
 * only delegates to the superclass.
 */
package obnotia.administration.renderers.parsers;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

class BlockRenderer2 extends BlockRenderer implements RenderHandler {

   private final DocumentContext context2;

   BlockRenderer2(DocumentContext context) {
	  super(context);
      this.context2 = context;

   }
   
   public void writeBytes(byte[] bs) {
      // do nothing      
   }
   
   public void handleText(String text) {
      super.handleText(text);
   }   
   
   public void applyStyle(AttributeSet oldSet, AttributeSet newSet) {
      // do nothing
   }

   protected void appendParagraphStart() {
      // do nothing
   }
   
   protected void appendParagraphEnd() {
      // do nothing
   }

   public void endGroup(Dictionary dict) {
      // do nothing
   }
   
}
