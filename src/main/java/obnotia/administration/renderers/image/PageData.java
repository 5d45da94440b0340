package obnotia.administration.renderers.image;

import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;

import org.apache.poi.hwmf.usermodel.HwmfPicture;

/**
 * A Windows metafile, as RTF embeds its pictures: read through Apache POI's metafile reader.
 */
class PageData {
   HwmfPicture picture;

   void readFrom(DataInputStream in) throws IOException {
      // The whole metafile is read from the stream here; the other methods need this to have run
      // first.
      picture = new HwmfPicture(in);
   }

   /**
    * The bounds are in the metafile's logical units.
    */
   private Rectangle2D getBounds() {
      return picture.getBounds();
   }

   /** The width in points. */
   float getWidth() {
      return (float) picture.getSize().getWidth();
   }

   /** The height in points. */
   float getHeight() {
      return (float) picture.getSize().getHeight();
   }

   /** Points per logical unit of the metafile. */
   float getScale() {
      // Zero-width bounds give a scale of 1 rather than a division by zero; 72 points over 1440
      // units gives 0.05.
      return getBounds().getWidth() > 0 ? (float) (getWidth() / getBounds().getWidth()) : 1f;
   }

   float getLeft() {
      return (float) getBounds().getMinX();
   }

   float getTop() {
      return (float) getBounds().getMinY();
   }

   float getRight() {
      return (float) getBounds().getMaxX();
   }

   float getBottom() {
      return (float) getBounds().getMaxY();
   }
}
