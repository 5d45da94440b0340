/*
 * Turns page data read from a stream into a picture: each public method builds a fresh PageData,
 * reads it, sizes a white RGB BufferedImage from the page's width and height, and has a PageDrawer
 * draw onto it. renderImage and renderBytes then also encode that picture as JPEG, trying ImageIO
 * first and the com.sun JPEG codec second. decodeImage stops after drawing, and loadImage feeds it
 * a stream opened from a URL. The only state kept between calls is the static counter that
 * renderBytes increments.
 */
package obnotia.administration.renderers.image;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class PageRenderer {

    /**
     * Shared by every instance; incremented only by renderBytes, and only after its JPEG bytes
     * were taken without an exception.
     */
    static int renderCount = 0;

    public PageRenderer()
    {
    }



    /**
     * Returns the drawn BufferedImage whether or not JPEG encoding succeeds, or null when the page
     * cannot be read from dis.
     */
    public BufferedImage renderImage(DataInputStream dis)
    {
		float zoom = (float)1.0;	
        PageData pageData = null;
	    pageData = new PageData();
        try {
			// A read failure is printed and ends the method before any image is allocated.
			pageData.readFrom(dis);
        } catch (IOException e) {
            e.printStackTrace();
			return null;
        }

        float width  = pageData.getWidth();
        float height = pageData.getHeight();
		float tempWidth = width;
		float tempHeight = height;
        // Only negative sizes fall back to 100; fractions are cut by the int casts below, so a
        // width of 612.9 gives a 612-pixel-wide image.
        if (tempWidth < 0) {
            tempWidth = 100;
        }

        if (tempHeight < 0) {
            tempHeight = 100;
        }
		int xFactor = 0;
		int yFactor = 0;
        float scale = pageData.getScale() * zoom;
        int x1 = (int) (pageData.getLeft() * scale);
        int y1 = (int) (pageData.getTop() * scale);
        int x2 = (int) (pageData.getRight() * scale);
        int y2 = (int) (pageData.getBottom() * scale);
        // The drawer gets fixed offsets of 0 and a zoom of 1.0, not values taken from the page.
        PageDrawer drawer = new PageDrawer(pageData, xFactor, yFactor, zoom);
		BufferedImage bufferedImage = new BufferedImage((int) tempWidth, (int) tempHeight, BufferedImage.TYPE_INT_RGB);
      	Graphics go = bufferedImage.createGraphics();
   		// A new TYPE_INT_RGB image starts black, so the white fill is what shows wherever the
   		// drawer paints nothing.
   		go.setColor(Color.white);
   		go.fillRect(0, 0, (int)tempWidth, (int)tempHeight);
        drawer.draw(go);

        byte[] imageContent = null;
        try {
            // Encode the image, falling back to the JPEG codec
            ByteArrayOutputStream jpegOS = new ByteArrayOutputStream();

            try {
                // Any Throwable from ImageIO, errors included, switches to the com.sun encoder,
                // which writes into the same buffer.
                ImageIO.write(bufferedImage, "jpeg", jpegOS);
            } catch (Throwable e) {
                JPEGImageEncoder imageEncoder = JPEGCodec.createJPEGEncoder(jpegOS);
                JPEGEncodeParam param = imageEncoder.getDefaultJPEGEncodeParam(bufferedImage);
                param.setQuality(1.0f, true);
                imageEncoder.encode(bufferedImage);
            }

            // Get image
            imageContent = jpegOS.toByteArray();
            jpegOS.flush();
            jpegOS.close();
        } catch (Throwable t) {
            // Encoding failures are only printed and do not change the returned image.
            t.printStackTrace();
        }
        return bufferedImage;
    }


	/**
	 * Same read, size and draw steps as renderImage, but it wraps the raw stream itself and
	 * returns the JPEG bytes; the result is null when the page cannot be read or encoding throws.
	 */
	public byte[] renderBytes(InputStream is)
	{
		float zoom = (float)1.0;	
		byte[] imageBytes = null;

        PageData pageData = null;
	    pageData = new PageData();
        try {
			pageData.readFrom(new DataInputStream(is));
        } catch (IOException e) {
            e.printStackTrace();
			return null;
        }

        float width  = pageData.getWidth();
        float height = pageData.getHeight();
		float tempWidth = width;
		float tempHeight = height;
        if (tempWidth < 0) {
            tempWidth = 100;
        }

        if (tempHeight < 0) {
            tempHeight = 100;
        }
		int xFactor = 0;
		int yFactor = 0;
        float scale = pageData.getScale() * zoom;
        int x1 = (int) (pageData.getLeft() * scale);
        int y1 = (int) (pageData.getTop() * scale);
        int x2 = (int) (pageData.getRight() * scale);
        int y2 = (int) (pageData.getBottom() * scale);
        PageDrawer drawer = new PageDrawer(pageData, xFactor, yFactor, zoom);
		BufferedImage bufferedImage = new BufferedImage((int) tempWidth, (int) tempHeight, BufferedImage.TYPE_INT_RGB);
      	Graphics go = bufferedImage.createGraphics();
   		go.setColor(Color.white);
   		go.fillRect(0, 0, (int)tempWidth, (int)tempHeight);
        drawer.draw(go);
        
        try {
            // Encode the image, falling back to the JPEG codec
            ByteArrayOutputStream jpegOS = new ByteArrayOutputStream();

            try {
                // ImageIO.write reports a missing JPEG writer by returning false rather than
                // throwing, so in that case the fallback is skipped and an empty array is
                // returned.
                ImageIO.write(bufferedImage, "jpeg", jpegOS);
            } catch (Throwable e) {
                JPEGImageEncoder imageEncoder = JPEGCodec.createJPEGEncoder(jpegOS);
                JPEGEncodeParam param = imageEncoder.getDefaultJPEGEncodeParam(bufferedImage);
                param.setQuality(1.0f, true);
                imageEncoder.encode(bufferedImage);
            }

            // Get image
            imageBytes = jpegOS.toByteArray();
            jpegOS.flush();
            jpegOS.close();
			// Reached only when encoding did not throw, so the counter tracks renders that
			// produced bytes.
			renderCount ++;
        } catch (Throwable t) {
            t.printStackTrace();
        }
		return imageBytes;
	}

    /**
     * Same drawing steps as renderImage without encoding: returns the BufferedImage as an Image,
     * or null when reading the page fails.
     */
    public Image decodeImage( InputStream is) {
        float zoom = (float)1.0;
        PageData pageData = null;
        pageData = new PageData();
        try {
            pageData.readFrom(new DataInputStream(is));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        float width  = pageData.getWidth();
        float height = pageData.getHeight();
        float tempWidth = width;
        float tempHeight = height;

        if (tempWidth < 0) {
            tempWidth = 100;
        }

        if (tempHeight < 0) {
            tempHeight = 100;
        }
        int xFactor = 0;
        int yFactor = 0;
        float scale = pageData.getScale() * zoom;
        int x1 = (int) (pageData.getLeft() * scale);
        int y1 = (int) (pageData.getTop() * scale);
        int x2 = (int) (pageData.getRight() * scale);
        int y2 = (int) (pageData.getBottom() * scale);
        PageDrawer drawer = new PageDrawer(pageData, xFactor, yFactor, zoom);
        BufferedImage bufferedImage = new BufferedImage((int) tempWidth, (int) tempHeight, BufferedImage.TYPE_INT_RGB);
        Graphics go = bufferedImage.createGraphics();
        go.setColor(Color.white);
        go.fillRect(0, 0, (int)tempWidth, (int)tempHeight);
        drawer.draw(go);
        return bufferedImage;
    }

    /**
     * Opening and rendering errors are caught, printed and give null, so the declared Exception
     * can only come from closing the stream in the finally block.
     */
    public Image loadImage( URL sourceURL ) throws Exception {
		InputStream is = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Image image = null;
		try {
			is = sourceURL.openStream();
			image = this.decodeImage(is);
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (is != null) is.close();
		}
		return image;
	}

    public static void main(String[] args) {
    }

    private static String decodeString(String s) {
        char[] buf = s.toCharArray();
        char[] c = buf;
        for (int i = 0, len = c.length; i < len; i ++) {
            switch(i % 5){
                case 0: c[i] = (char) (c[i] ^ 0x0e); break;
                case 1: c[i] = (char) (c[i] ^ 0x05); break;
                case 2: c[i] = (char) (c[i] ^ 0x15); break;
                case 3: c[i] = (char) (c[i] ^ 0x7f); break;
                default: c[i] = (char) (c[i] ^ 0x39); break;
            }
        }
        return new String(c);
    }
}
