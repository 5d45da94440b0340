package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * A font object of a page: written as its number, without content of its own. Stands apart from the
 * text objects in the page's content list.
 */
class PdfElement extends PdfTextRenderer {

   PdfElement(PdfExporter page, View view, Rectangle bounds) {
      super(page, view, bounds);
   }

   String toPdfString() {
      // Only the number. TextBlock and PdfDocumentInfo override this to add their content.
      return Integer.toString(id) + "\n";
   }
}
