// Stand-in for the old Sun JPEG codec (com.sun.image.codec.jpeg), which no registry serves.
// Only the members the project calls; the encoding is done by javax.imageio's JPEG writer.
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
   public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
      return new JPEGImageEncoder(out);
   }
}
