package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * The length of an embedded font file, as an object of its own.
 */
class PdfDocumentInfo extends PdfElement {
   int dataLength;

   PdfDocumentInfo(PdfExporter page, View view, Rectangle bounds) {
      super(page, view, bounds);
   }

   String toPdfString() {
      // dataLength is 0 when never set, since an int field starts at 0.
      return Integer.toString(id) + "\n" + dataLength + "\n";
   }
}
