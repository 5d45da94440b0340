package obnotia.administration.renderers.parsers;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The destination of the style sheet: each of its groups defines a style (TagStyle), numbered by the
 * style's own control word; at its end the styles are added to the document.
 */
class RendererContext implements RenderHandler {
   /**
    * close goes through these in no set order, since a Hashtable keeps none.
    */
   Hashtable stylesByNumber = new Hashtable();
   private final DocumentContext document;

   RendererContext(DocumentContext document) {
      this.document = document;
   }

   /**
    * Gives classes of the package the shared state, which is private here.
    */
   static DocumentContext getDocument(RendererContext context) {
      return context.document;
   }

   public void handleText(String text) {
   }

   public boolean handleKeyword(String keyword) {
      return false;
   }

   public boolean handleKeyword(String keyword, int parameter) {
      return false;
   }

   public void writeBytes(byte[] data) {
   }

   /** Each group of the style sheet defines one style. */
   public void beginGroup() {
      // The new destination holds until this group ends. RtfConverter's endGroup then closes it
      // and puts this one back.
      document.setDestination(new TagStyle(this));
   }

   public void endGroup(Dictionary savedState) {
   }

   public void close() {
      // getStyle is called for its effect of adding the style to the document. Its result is
      // dropped.
      Enumeration styles = stylesByNumber.elements();
      while (styles.hasMoreElements()) {
         ((TagStyle) styles.nextElement()).getStyle();
      }
   }
}
