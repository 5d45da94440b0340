package obnotia.administration.renderers.pdfexport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * The embedded file of a file attachment: the bytes read from the file's URL, written after its length.
 */
class RawStreamElement extends PdfTextRenderer {
   byte[] data;

   RawStreamElement(PdfExporter page, URL url) {
      super(page, null, null);
      // The file is read whole here. Any failure, even an Error, is printed and leaves data null,
      // which is written as length 0.
      try (InputStream in = url.openStream()) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
         }
         data = out.toByteArray();
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   String toPdfString() {
      return Integer.toString(id) + "\n" + (data != null ? data.length : 0) + "\n";
   }
}
