package obnotia.administration.renderers.docx;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads the parts of a document package that describe its body: the relationships, the styles, the
 * lists, and the headers and footers. It walks each XML part with a DomTextRenderer, which keeps what
 * it finds in the model, before ZipDocumentLoader renders the body.
 */
class ModelReader {
   private final ContentModel model;

   ModelReader(ContentModel model) {
      this.model = model;
   }

   void load(File file) {
      // Entries are read in the order of the ZIP directory.
      try (ZipFile zip = new ZipFile(file)) {
         Enumeration entries = zip.entries();
         while (entries.hasMoreElements()) {
            try (InputStream in = zip.getInputStream((ZipEntry) entries.nextElement())) {
               readPart(in);
            }
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   void load(URL url) {
      try (ZipInputStream zip = new ZipInputStream(url.openStream())) {
         while (zip.getNextEntry() != null) {
            // Each entry is copied into memory, so the parser closing its input does not close the
            // ZIP stream.
            readPart(new ByteArrayInputStream(zip.readAllBytes()));
         }
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   void load(String url) {
      try {
         // A malformed URL is printed the same way as a read failure.
         load(new URL(url));
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   /** Walks a part when it is XML; other parts, such as pictures, are passed over. */
   private void readPart(InputStream in) {
      try {
         // Each part gets a builder of its own.
         DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
         builder.setEntityResolver(new EmptyEntityResolver());
         builder.setErrorHandler(new SilentErrorHandler());
         Document document = builder.parse(in);
         NodeWalker walker = new NodeWalker(document);
         walker.setVisitor(new DomTextRenderer(model));
         walker.walk(document.getDocumentElement());
      } catch (Throwable notXml) {
      }
   }

}
