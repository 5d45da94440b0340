/*
 * Produces the PDF text for a header object as one string: the element's numeric id, decoded
 * fragments, the byte count of a decoded body text, and then that text itself.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class HeaderElement extends PdfTextRenderer
{
	private final PdfExporter writer;

	HeaderElement(PdfExporter writer, View view, Rectangle bounds)
	{
		super(writer,view,bounds);

		this.writer=writer;
	}

	/**
	* Converts the text into PDF format
	*/
	String toPdfString()
	{
		//Append the text.

		String str=Integer.toString(id) + decodeString4("");

		// The body text is decoded first because its length must be written ahead of it.
		String text=decodeString4("");

		// The count comes from getBytes() with the platform default charset, so it measures bytes,
		// not characters; for multi-byte text the two differ.
		str+= decodeString4("") + text.getBytes().length + decodeString4("");

		str+= decodeString4("");

		str+=text;

		str+= decodeString4("");

		str+= decodeString4("");

		return str;
	}

	// XOR-decodes an obfuscated string literal.
	private static String decodeString4(String text)
	{
		// Each character is XORed with one of five keys picked by its index modulo 5, so indexes
		// 0, 5 and 10 share a key; running the routine twice on a string restores it.
		char [] cTable=text.toCharArray();

		int key;

		int i;

		for(i=0;i<cTable.length;i++)
		{
			key=0;

			switch(i%5)
			{
				case 0:	{       key=44;     break;      }
				case 1:	{       key=2;      break;      }
				case 2:	{       key=16;     break;      }
				case 3:	{       key=121;    break;      }

				default:{       key=125;    break;      }
			}

			cTable[i]=(char) (cTable[i]^key);
		}

		return new String(cTable);
	}
}
