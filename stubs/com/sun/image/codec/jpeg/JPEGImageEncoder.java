// Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), which no registry serves.
// Encodes through javax.imageio's JPEG writer, at the quality set on the parameters it handed out.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
   private final OutputStream out;
   private final JPEGEncodeParam param = new JPEGEncodeParam();

   JPEGImageEncoder(OutputStream out) {
      this.out = out;
   }

   /**
    * Returns the one parameter object that encode reads, so a quality set on it takes effect
    * directly. The Sun encoder returns a fresh object that must be passed back.
    */
   public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
      return param;
   }

   public void encode(BufferedImage image) throws IOException {
      BufferedImage rgb = image;
      if (image.getColorModel().hasAlpha() || image.getType() == BufferedImage.TYPE_CUSTOM) {
         rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
         rgb.createGraphics().drawImage(image, 0, 0, java.awt.Color.white, null);
      }
      ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
      ImageWriteParam writeParam = writer.getDefaultWriteParam();
      writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      writeParam.setCompressionQuality(param.quality);
      try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
         writer.setOutput(ios);
         writer.write(null, new IIOImage(rgb, null, null), writeParam);
      } finally {
         writer.dispose();
      }
   }
}
