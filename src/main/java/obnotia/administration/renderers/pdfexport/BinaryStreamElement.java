package obnotia.administration.renderers.pdfexport;

/**
 * The first object of a file attachment, which closes the link's annotation.
 */
class BinaryStreamElement extends PdfTextRenderer {

   BinaryStreamElement(PdfExporter page) {
      // No view or bounds: the object stands for no laid-out text.
      super(page, null, null);
   }

   String toPdfString() {
      return Integer.toString(id) + "\n";
   }
}
