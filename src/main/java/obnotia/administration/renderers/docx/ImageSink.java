package obnotia.administration.renderers.docx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Saves a picture of a document as a file of the picture's name, for the HTML written beside it.
 */
class ImageSink {

   static void embed(InputStream in, String source, String imageName, String baseName) throws IOException {
      // imageName is taken as the path itself, so a file of that name is overwritten.
      try (FileOutputStream out = new FileOutputStream(new File(imageName))) {
         byte[] buffer = new byte[8192];
         // The input stream is not closed here; it stays with the caller.
         for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
         }
      }
   }
}
