package obnotia.administration.renderers.pdfexport;

import java.net.URL;

/**
 * The file specification of a file attachment: the file's name and the object that holds its bytes.
 */
class ContentStreamElement extends PdfTextRenderer {
   byte[] data;
   private final URL url;
   private final String name;

   ContentStreamElement(PdfExporter page, URL url, String name) {
      super(page, null, null);
      this.url = url;
      this.name = name;
   }

   String toPdfString() {
      String path = url.getPath();
      // The name is joined to the URL's last path segment. id + 1 must number the object that
      // holds the bytes.
      return Integer.toString(id) + "\n" + name + path.substring(path.lastIndexOf('/') + 1) + "\n" + (id + 1) + "\n";
   }
}
