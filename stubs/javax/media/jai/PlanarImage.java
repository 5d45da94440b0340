// Stand-in for Java Advanced Imaging's PlanarImage (javax.media.jai), which no registry serves.
// Wraps a decoded image and hands it on as a BufferedImage.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class PlanarImage {
   private final RenderedImage image;

   private PlanarImage(RenderedImage image) {
      this.image = image;
   }

   public static PlanarImage wrapRenderedImage(RenderedImage image) {
      return new PlanarImage(image);
   }

   public BufferedImage getAsBufferedImage() {
      if (image instanceof BufferedImage) {
         return (BufferedImage) image;
      }
      WritableRaster raster = image.getColorModel().createCompatibleWritableRaster(image.getWidth(), image.getHeight());
      image.copyData(raster);
      return new BufferedImage(image.getColorModel(), raster, image.getColorModel().isAlphaPremultiplied(), new Hashtable<>());
   }
}
