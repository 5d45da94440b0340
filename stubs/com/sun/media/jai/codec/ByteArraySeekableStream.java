// Stand-in for the Java Advanced Imaging codec package (com.sun.media.jai.codec), which no registry serves.
// A stream over a byte array, read by ImageCodec through javax.imageio.
package com.sun.media.jai.codec;

public class ByteArraySeekableStream {
   final byte[] data;

   public ByteArraySeekableStream(byte[] data) {
      this.data = data;
   }
}
