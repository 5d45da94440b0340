package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * The descriptor of an embedded font: refers to the font file it embeds.
 */
class TextBlock extends PdfElement {
   PdfFontEmbed fontEmbed;

   TextBlock(PdfExporter page, View view, Rectangle bounds) {
      super(page, view, bounds);
   }

   String toPdfString() {
      // Without fontEmbed, only the number is written, as in PdfElement.
      return Integer.toString(id) + "\n" + (fontEmbed != null ? fontEmbed.id + "\n" : "");
   }
}
