/*
 * Turns an image view into the text of a PDF image object. The constructor raises the node counter
 * held in the exporter context and keeps the new value as this element's sequence. toPdfString
 * resolves the image, waits on the context's media tracker until it has loaded, paints it on a
 * white RGB buffer, encodes it as JPEG into imageData, and writes a header with the sequence,
 * width, height and data length. An encoding failure leaves imageData empty but still writes the
 * header; any other failure returns an empty string.
 */
package obnotia.administration.renderers.pdfexport;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.View;

import obnotia.administration.renderers.ImageView;

class ImageElement extends PdfTextRenderer
{
    private final PdfExporter writer;

    /**
     * Holds the encoded JPEG bytes once toPdfString has run. It is null before that, and an empty
     * array when no image resolved or encoding failed.
     */
    byte [] imageData=null;

	/**
	 * The node number assigned at construction; a subclass constructor may overwrite it with a
	 * later counter value.
	 */
	int sequence=0;

    ImageElement(PdfExporter writer, View view, Rectangle bounds)
	{
        super(writer, view, bounds);

        this.writer=writer;
		
		// The counter is raised and then copied into writer.column, so the exporter's current
		// column equals this element's sequence.
		PdfExporter.getContext(writer).nodeCount++;

        writer.column=PdfExporter.getContext(writer).nodeCount;

		sequence=writer.column;
    }

    String toPdfString()
	{
		try
		{
			if(bounds==null)
			{
				// A null bounds is replaced with an empty rectangle so the position arithmetic
				// below has coordinates to read.
				bounds=new Rectangle(0,0,0,0);
			}

			String str=Integer.toString(id) + decodeString2("");

			// The imageable height is added and then subtracted, which leaves mediaHeight minus
			// imageable Y minus the scaled bounds.y. Example: 842-36-(100*0.75)=731.
			double y=PdfExporter.getContext(writer).mediaHeight-(pageFormat.getImageableY() +(pageFormat.getImageableHeight()+(bounds.y*PdfExporter.getContext(writer).pixelScale)))+pageFormat.getImageableHeight();

			double x=pageFormat.getImageableX()+(bounds.x*PdfExporter.getContext(writer).pixelScale);

			Image image=((ImageView) view).resolveImage();

			// Width and height start from the view's declared size scaled by pixelScale. When an
			// image resolves, they are replaced by the image's own pixel size.
			int width=(int) (((ImageView) view).imageWidth*PdfExporter.getContext(writer).pixelScale);

			if(image!=null) width=image.getWidth(PdfExporter.getContext(writer).editorPane);

			int height=(int) (((ImageView) view).imageHeight*PdfExporter.getContext(writer).pixelScale);

			if(image!=null) height=image.getHeight(PdfExporter.getContext(writer).editorPane);

			// Image.getWidth and getHeight return -1 while the size is still unknown, so a
			// negative size skips encoding and yields empty data.
			if(image!=null && width>=0 && height>=0)
			{
				try
				{
					Image awtImage=(Image) image;

					// A fresh id from the shared static counter, so that waitForID blocks only
					// until this image has loaded.
					int imageId=++HtmlPdfWriter.instanceCount;

					PdfExporter.getContext(writer).tracker.addImage(awtImage,imageId);

					PdfExporter.getContext(writer).tracker.waitForID(imageId);

					BufferedImage result=new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

					Graphics graphics=result.createGraphics();

					// The TYPE_INT_RGB buffer has no alpha channel, so the white fill is what
					// shows where the source image is transparent.
					graphics.setColor(Color.white);

					graphics.fillRect(0,0,width,height);

					graphics.drawImage(awtImage,0,0,PdfExporter.getContext(writer).editorPane);

					//Create the byte [] to hold the image data.

					ByteArrayOutputStream bOutputStream=new ByteArrayOutputStream();

					try
					{
						// ImageIO is tried first. If it throws anything, the com.sun JPEG codec
						// encodes the same buffer into the same stream.
						ImageIO.write(result,"jpeg",bOutputStream);
					}
					catch(Throwable t)
					{
						//Fall back to the JPEG codec if ImageIO fails.

						JPEGImageEncoder encoder=JPEGCodec.createJPEGEncoder(bOutputStream);

						JPEGEncodeParam param=encoder.getDefaultJPEGEncodeParam(result);

						param.setQuality((float) 1.0,true);

						encoder.encode(result);
					}

					imageData=bOutputStream.toByteArray();

					bOutputStream.flush();

					bOutputStream.close();
				}
				catch(Throwable th)
				{
					th.printStackTrace();

					imageData=new byte [0];
				}
			}
			else
			{
				imageData=new byte [0];
			}

			str+=decodeString2("")+sequence+"\n";

			str+=decodeString2("")+width+"\n"+
				decodeString2("")+height+"\n";

			// The length written here is the data length plus one.
			str+=decodeString2("")+(imageData.length+1)+decodeString2("") ;

			str+=decodeString2("");

			return str;
		}
		catch(Throwable t)
		{
			t.printStackTrace();

			return "";
		}
    }

	// XOR-decodes an obfuscated string literal.
	private static String decodeString2(String text)
	{
		char [] cTable=text.toCharArray();

		int key;

		int i;

		for(i=0;i<cTable.length;i++)
		{
			key=0;

			switch(i%5)
			{
				case 0:	{       key=44;     break;      }
				case 1:	{       key=112;    break;      }
				case 2:	{       key=28;     break;      }
				case 3:	{       key=58;     break;      }

				default:{       key=109;    break;      }
			}

			cTable[i]=(char) (cTable[i]^key);
		}

		return new String(cTable);
	}

}
