// Stand-in for the Java Advanced Imaging codec package (com.sun.media.jai.codec), which no registry serves.
// Finds and creates decoders through javax.imageio, which reads TIFF, PNG, GIF, BMP and JPEG on Java 17.
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageCodec {
   public static String[] getDecoderNames(ByteArraySeekableStream stream) throws IOException {
      List<String> names = new ArrayList<>();
      try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(stream.data))) {
         Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
         while (readers.hasNext()) {
            names.add(readers.next().getFormatName());
         }
      }
      return names.toArray(new String[0]);
   }

   /**
    * param is ignored here, unlike JAI, where decode parameters steer the decoder.
    */
   public static ImageDecoder createImageDecoder(String name, ByteArraySeekableStream stream, Object param) {
      return new ImageDecoder(name, stream);
   }
}
