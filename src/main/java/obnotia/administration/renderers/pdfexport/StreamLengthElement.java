/*
 * Emits the text of a PDF object holding a stream length: the element's id, then the length passed
 * at construction, set between decoded fragments. The length is fixed when the element is built,
 * so the stream it describes must already be measured by then.
 */
package obnotia.administration.renderers.pdfexport;

class StreamLengthElement extends PdfTextRenderer
{
	private final PdfExporter writer;

	/**
	 * Defaults to 0 and is set by the constructor; toPdfString writes it in decimal.
	 */
	int streamLength=0;

	StreamLengthElement(PdfExporter writer,int streamLength)
	{
		super(writer,null,null);

		this.writer=writer;

		this.streamLength=streamLength;
	}

	/**
	* Converts the text into PDF format
	*/
	String toPdfString()
	{
		//Append the text.

		String str=Integer.toString(id) + decodeString6("");

		str+= decodeString6("") + streamLength + decodeString6("");

		str+= decodeString6("");

		return str;
	}

	// XOR-decodes an obfuscated string literal.
	private static String decodeString6(String text)
	{
		// Each character is XORed with one of five keys, selected by its index modulo 5.
		char [] cTable=text.toCharArray();

		int key;

		int i;

		for(i=0;i<cTable.length;i++)
		{
			key=0;

			switch(i%5)
			{
				case 0:	{       key=76;     break;      }
				case 1:	{       key=27;     break;      }
				case 2:	{       key=118;    break;      }
				case 3:	{       key=122;    break;      }

				default:{       key=20;     break;      }
			}

			cTable[i]=(char) (cTable[i]^key);
		}

		return new String(cTable);
	}
}
