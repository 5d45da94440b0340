package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

/**
 * The editor's HTML writer: writes a range of a document, or one element with its content.
 */
public class AttributeFilter extends HTMLWriter {
   /** Whether CSS attributes are written as one style attribute. */
   boolean isForcedCSSGeneration;
   boolean lineSeparatorsEnabled = true;

   /**
    * pos and len bound the part of the document that write() covers.
    */
   public AttributeFilter(Writer w, HTMLDocument doc, int pos, int len) {
      super(w, doc, pos, len);
   }

   /** Whether an attribute key is document bookkeeping rather than an HTML attribute. */
   static boolean isFiltered(Object key) {
      // StyleConstants keys such as NameAttribute are themselves StyleConstants instances, so one
      // instanceof test covers all of them.
      return key instanceof StyleConstants || key == HTML.Attribute.ENDTAG || key == EditableHtmlDocument.lock;
   }

   /** Writes the attributes, leaving out the document's bookkeeping keys. */
   protected void writeAttributes(AttributeSet attr) throws IOException {
      // Works on a copy, so the element's own attribute set is left unchanged. Only the lock key
      // is dropped here.
      SimpleAttributeSet kept = new SimpleAttributeSet(attr);
      kept.removeAttribute(EditableHtmlDocument.lock);
      super.writeAttributes(kept);
   }

   /** Writes an element: its start tag, its content and its end tag. */
   public void writeElement(Element elem) throws IOException, BadLocationException {
      // A leaf has no children and is written as a single empty tag with no end tag.
      if (elem.isLeaf()) {
         emptyTag(elem);
         return;
      }
      startTag(elem);
      writeContent(elem);
      endTag(elem);
   }

   /** Writes the children of an element, without the element's own tags. */
   public void writeContent(Element elem) throws IOException, BadLocationException {
      // Recurses through writeElement, so nesting depth follows the element tree.
      for (int i = 0; i < elem.getElementCount(); i++) {
         writeElement(elem.getElement(i));
      }
   }
}
