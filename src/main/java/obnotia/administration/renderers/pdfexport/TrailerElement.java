/*
 * Produces the closing text for an object: the element's id followed by three decoded fragments,
 * joined in order. The parent receives the exporter with a null view and null bounds, because the
 * output depends only on the id.
 */
package obnotia.administration.renderers.pdfexport;

class TrailerElement extends PdfTextRenderer
{
	private final PdfExporter writer;

	TrailerElement(PdfExporter writer)
	{
		super(writer,null,null);

		this.writer=writer;
	}

	/**
	* Converts the text into PDF format
	*/
	String toPdfString()
	{
		return Integer.toString(id) + decodeString5("") + decodeString5("") + decodeString5("");
	}

	// XOR-decodes an obfuscated string literal.
	private static String decodeString5(String text)
	{
		// Each character is XORed with a key chosen by its index modulo 5; applying the routine
		// twice returns the original string.
		char [] cTable=text.toCharArray();

		int key;

		int i;

		for(i=0;i<cTable.length;i++)
		{
			key=0;

			switch(i%5)
			{
				case 0:	{       key=103;    break;      }
				case 1:	{       key=11;     break;      }
				case 2:	{       key=32;     break;      }
				case 3:	{       key=92;     break;      }

				default:{       key=48;     break;      }
			}

			cTable[i]=(char) (cTable[i]^key);
		}

		return new String(cTable);
	}
}
