/*
 * Reads an image resource from a URL fully into memory and decodes the bytes, trying ImageIO first
 * and JAI codecs second. Every read or decode failure ends in a null image rather than an
 * exception. The one exception that can still escape is an error while closing the input stream.
 */
package obnotia.administration.images;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

public class ImageLoader {

  public static Image loadImage(URL aImageURL) throws Exception {
    int iB;
    ByteArrayOutputStream bufferBout = new ByteArrayOutputStream();
    InputStream ins = null;
    Image img = null;
    try {
      ins = aImageURL.openStream();
      byte[] buff = new byte[1024];
      // Reads in 1024-byte chunks until read returns -1 at end of stream, so the whole resource is
      // buffered before decoding starts.
      while ((iB = ins.read(buff)) > 0) {
        bufferBout.write(buff, 0, iB);
      }
      img = decodeImage(bufferBout.toByteArray());
    }
    catch (Throwable e2) {
      e2.printStackTrace();
    }
    finally {
      if (ins != null) {
        ins.close();
      }
    }

    return img;
  }

  public static Image decodeImage(byte[] buffer) throws Throwable {
    BufferedImage image0 = null;
    try {
      Iterator lit = ImageIO.getImageReadersByFormatName(decodeString(""));
      // ImageIO.read is used only when ImageIO has a reader registered for the named format. Its
      // result is returned even if it is null, and the JAI path is not tried in that case.
      if (lit.hasNext()) {
        image0 = ImageIO.read(new ByteArrayInputStream(buffer));
        return image0;
      }
    }
    catch (Throwable th) {}

    try {
      ByteArraySeekableStream bass = new ByteArraySeekableStream(buffer);
      // getDecoderNames inspects the stream's leading bytes; an empty result makes names[0] throw,
      // which the catch turns into a null return.
      String[] names = ImageCodec.getDecoderNames(bass);
      ImageDecoder image = ImageCodec.createImageDecoder(names[0], bass, null);
      image0 = PlanarImage.wrapRenderedImage(image.decodeAsRenderedImage()).getAsBufferedImage();
    }
    catch (Throwable th) {}

    return image0;
  }

  // XOR-decodes an embedded string with a five-value repeating key
  private static String decodeString(String xs) {
    // Empty input is returned as is, which also keeps the do-while loop from reading chars[0] of
    // an empty array.
    if (xs.length() == 0) return xs;
    char[] chars = xs.toCharArray();
    int i = 0;
    do {
      int keyIndex = i % 5;
      char original = chars[i];
      char key;
      switch (keyIndex) {
        case 0:
          key = (char) 119;
          break;
        case 1:
          key = (char) 55;
          break;
        case 2:
          key = (char) 71;
          break;
        case 3:
          key = (char) 4;
          break;
        default:
          key = (char) 93;
          break;
      }
      chars[i] = (char) (original ^ key);
      i++;
    } while (i < chars.length);

    return new String(chars);
  }

}
