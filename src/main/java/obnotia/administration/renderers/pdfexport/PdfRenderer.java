/*
 * Holds the shared state of one page object: its view, its bounds, its page format and an id taken
 * from the writer's shared counter. Bounds are copied and the writer's page format is cloned, so
 * later changes to either leave this object unchanged.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.text.View;

class PdfRenderer {
   boolean active;
   int id;
   View view;
   Rectangle bounds;
   PageFormat pageFormat;
   private final PdfExporter owner;

   PdfRenderer(PdfExporter owner, View view, Rectangle bounds) {
      this.owner = owner;
      this.active = true;
      this.view = view;
      // A null rectangle stays null.
      this.bounds = bounds == null ? null : new Rectangle(bounds);
      PdfExporter.getContext(owner).version++;
      this.id = PdfExporter.getContext(owner).version;
      this.pageFormat = (PageFormat)PdfExporter.getContext(owner).pageFormat.clone();
   }
}
