// Stand-in for the Java Advanced Imaging codec package (com.sun.media.jai.codec), which no registry serves.
// Decodes the stream with the javax.imageio reader of the format it was created for.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageDecoder {
   private final String name;
   private final ByteArraySeekableStream stream;

   ImageDecoder(String name, ByteArraySeekableStream stream) {
      this.name = name;
      this.stream = stream;
   }

   public RenderedImage decodeAsRenderedImage() throws IOException {
      Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
      if (!readers.hasNext()) {
         throw new IOException("no decoder for " + name);
      }
      ImageReader reader = readers.next();
      try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(stream.data))) {
         reader.setInput(in);
         return reader.read(0);
      } finally {
         reader.dispose();
      }
   }
}
