package obnotia.administration.renderers.docx;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * The ZIP stream of a loader. The XML parser closes the stream it reads after each entry; this stream
 * stays open until the loader itself closes it.
 */
class LoaderZipInputStream extends ZipInputStream {
   private final ZipDocumentLoader loader;

   LoaderZipInputStream(ZipDocumentLoader loader, InputStream in) {
      super(in);
      this.loader = loader;
   }

   public void close() throws IOException {
      // A close is ignored while the loader's closing flag is false, so the parser's close after
      // an entry leaves the stream open for the next entry.
      if (loader.closing) {
         super.close();
      }
   }
}
