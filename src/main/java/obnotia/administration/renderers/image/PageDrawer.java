package obnotia.administration.renderers.image;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Plays a metafile onto a graphics context, at an offset and a zoom.
 */
class PageDrawer {
   private final PageData page;
   private final int x;
   private final int y;
   private final float zoom;

   PageDrawer(PageData page, int x, int y, float zoom) {
      this.page = page;
      this.x = x;
      this.y = y;
      this.zoom = zoom;
   }

   void draw(Graphics g) {
      // The picture is fitted into its size in points times the zoom: 100 points wide at zoom 2
      // draws 200 wide.
      page.picture.draw((Graphics2D) g, new Rectangle2D.Double(x, y, page.getWidth() * zoom, page.getHeight() * zoom));
   }
}
