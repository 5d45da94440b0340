package obnotia.administration.renderers;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**
 * The element buffer of an EditableHtmlDocument, over the root it is given.
 */
class HtmlElementBuffer extends DefaultStyledDocument.ElementBuffer {

   HtmlElementBuffer(EditableHtmlDocument document, Element root) {
      // The qualified super call binds the inner buffer class to this document.
      document.super(root);
   }
}
