package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * A descendant font of a text font: refers to the font object that describes it.
 */
class ChildBlock extends PdfTextRenderer {
   PdfElement pdfElement;

   ChildBlock(PdfExporter page, View view, Rectangle bounds) {
      super(page, view, bounds);
   }

   String toPdfString() {
      // The reference is left out while pdfElement is unset, leaving only the object's number.
      return Integer.toString(id) + "\n" + (pdfElement != null ? pdfElement.id + "\n" : "");
   }
}
