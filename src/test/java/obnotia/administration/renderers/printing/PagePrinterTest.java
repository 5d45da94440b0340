/*
 * Prints an HTML document through PagePrinter onto an in-memory image the size of a default page,
 * then counts dark pixels to show that text was drawn.
 */
package obnotia.administration.renderers.printing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import obnotia.administration.OnEventThread;
import obnotia.administration.renderers.EditorSettings;

@ExtendWith(OnEventThread.class)
class PagePrinterTest {
   @Test
   void printPaintsTheDocumentOntoThePage() {
      EditorSettings editor = new EditorSettings();
      editor.setHtml("<p>Printed words on the page</p>");
      PagePrinter printer = new PagePrinter(true);
      printer.editor = editor.getEditorPane();
      PageFormat format = new PageFormat();
      BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
      Graphics2D g = page.createGraphics();
      // A new TYPE_INT_RGB image starts all black, so it is painted white first; otherwise every
      // pixel would count as dark.
      g.setColor(java.awt.Color.white);
      g.fillRect(0, 0, page.getWidth(), page.getHeight());
      assertEquals(Printable.PAGE_EXISTS, printer.print(g, format, 0));
      int dark = 0;
      for (int y = 0; y < page.getHeight(); y++)
         for (int x = 0; x < page.getWidth(); x++)
            if ((page.getRGB(x, y) & 0xff) < 128) dark++;
      assertTrue(dark > 50, "dark pixels: " + dark);
   }
}
