/*
 * Turns a form-field view into a JPEG image object. The view's captured image is drawn on a white
 * RGB buffer, written through an ImageIO JPEG writer at explicit quality 1.0, and described by a
 * header with sequence, width, height and the exact byte length. It reuses ImageElement's sequence
 * and imageData fields but replaces toPdfString. The parent constructor runs first, so the shared
 * node counter is raised twice for each element and the later value becomes the sequence.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.text.View;

import obnotia.administration.renderers.FormFieldView;

/**
 * Custom serializer to handle JPEG compression.
 *
 */
class JpegImageElement extends ImageElement
{
	private final PdfExporter writer;

	JpegImageElement(PdfExporter pdfExporter, View view, Rectangle bounds)
	{
		super(pdfExporter,view,bounds);
		
		writer = pdfExporter;

		// The parent constructor has already raised the counter once, so this second raise moves
		// it two steps. Example: a counter at 4 ends at 6, and the sequence becomes 6.
		PdfExporter.getContext(writer).nodeCount++;

        writer.column=PdfExporter.getContext(writer).nodeCount;

		sequence=writer.column;
	}

	/**
	* Converts the text into PDF format
	*/
	String toPdfString()
	{
		try
		{
			String str=Integer.toString(id) + decodeString3("");

			// Each cast truncates toward zero. The expression reduces to mediaHeight minus
			// imageable Y minus the scaled bounds.y. Example: 842-36-(50*0.75)=768.5, stored as
			// 768.
			int y=(int) ((int) (PdfExporter.getContext(writer).mediaHeight -((int) (pageFormat.getImageableY())+(pageFormat.getImageableHeight()+(bounds.y*PdfExporter.getContext(writer).pixelScale)))+pageFormat.getImageableHeight()));

			int x=(int) (pageFormat.getImageableX()+(bounds.x*PdfExporter.getContext(writer).pixelScale));

			//Draw the image onto a RGBImage.

			Image image=((FormFieldView) view).captureImage();

			int width=0;

			int height=0;

			// With no captured image, width and height stay 0 and imageData becomes an empty
			// array.
			if(image!=null)
			{
				// These scaled sizes are provisional; once the image has loaded they are replaced
				// by the raw pixel size. If the tracker wait or buffer creation throws first, the
				// scaled values are what the header reports.
				width=(int) (image.getWidth(PdfExporter.getContext(writer).editorPane)*PdfExporter.getContext(writer).pixelScale);

				int imageWidth=image.getWidth(PdfExporter.getContext(writer).editorPane);

				height=(int) (image.getHeight(PdfExporter.getContext(writer).editorPane)*PdfExporter.getContext(writer).pixelScale);

				int imageHeight=image.getHeight(PdfExporter.getContext(writer).editorPane);

				try
				{
					//Draw the image to a BufferedImage.

					Image awtImage=(Image) image;

					int imageId=++HtmlPdfWriter.instanceCount;

					PdfExporter.getContext(writer).tracker.addImage(awtImage,imageId);

					PdfExporter.getContext(writer).tracker.waitForID(imageId);

					// The buffer uses the unscaled pixel size. BufferedImage throws if either side
					// is zero or negative, and the catch below then yields empty data.
					BufferedImage result=new BufferedImage(imageWidth,imageHeight,BufferedImage.TYPE_INT_RGB);

					width=imageWidth;

					height=imageHeight;

					Graphics graphics=result.createGraphics();

					graphics.setColor(Color.white);

					graphics.fillRect(0,0,width,height);

					graphics.drawImage(awtImage,0,0,PdfExporter.getContext(writer).editorPane);

					// Graphics is disposed before encoding so the drawing is complete when the
					// writer reads the buffer.
					graphics.dispose();

					ByteArrayOutputStream bOutputStream=new ByteArrayOutputStream();

					// next() throws NoSuchElementException if no JPEG writer is registered; the
					// catch below turns that into empty image data.
					ImageWriter iwr=(ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();

					ImageOutputStream ios=ImageIO.createImageOutputStream(bOutputStream);

					iwr.setOutput(ios);

					JPEGImageWriteParam iwparam=new JPEGImageWriteParam(Locale.getDefault());

					// setCompressionQuality throws IllegalStateException unless the mode is
					// MODE_EXPLICIT, so this call must come first.
					iwparam.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);

					iwparam.setCompressionQuality((float) 1.0);

					try
					{
						iwr.write(null,new IIOImage(result,null,null),iwparam);
					}
					finally
					{
						// Closing the image output stream flushes its buffered bytes into
						// bOutputStream, so toByteArray is read only after this finally block. The
						// writer is disposed even when the write throws.
						ios.close();

						iwr.dispose();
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

			str+=decodeString3("")+sequence+"\n";

			// The length written here is the exact data length, unlike ImageElement, which writes
			// length plus one.
			str+=decodeString3("")+width+"\n"+decodeString3("")+height+"\n"+decodeString3("")+decodeString3("")+decodeString3("")+decodeString3("")+imageData.length + decodeString3("");

			str+= decodeString3("");

			return str;
		}
		catch(Throwable t)
		{
			t.printStackTrace();

			return "";
		}
	}

	// XOR-decodes an obfuscated string literal.
	private static String decodeString3(String text)
	{
		// Each character is XORed with a key taken from five fixed values according to its index
		// modulo 5. The transform is its own inverse.
		char [] cTable=text.toCharArray();

		int key;

		int i;

		for(i=0;i<cTable.length;i++)
		{
			key=0;

			switch(i%5)
			{
				case 0:	{       key=22;     break;      }
				case 1:	{       key=93;     break;      }
				case 2:	{       key=64;     break;      }
				case 3:	{       key=27;     break;      }

				default:{       key=61;     break;      }
			}

			cTable[i]=(char) (cTable[i]^key);
		}

		return new String(cTable);
	}
}
