package obnotia.administration.renderers.pdfexport;

/**
 * The number of pages of the document, as an object of its own.
 */
class PageCounter extends PdfTextRenderer {
   private final PdfExporter page;

   PageCounter(PdfExporter page) {
      super(page, null, null);
      this.page = page;
   }

   String toPdfString() {
      // Pages are counted when this is written, so it must be written after the last page is
      // added.
      return Integer.toString(id) + "\n" + PdfExporter.getContext(page).pages.size() + "\n";
   }
}
