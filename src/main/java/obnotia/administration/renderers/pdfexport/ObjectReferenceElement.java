/*
 * Builds a PDF object string for this element's id that refers to the next two ids, id+1 and id+2,
 * placed between decoded fragments. Example: id 7 refers to 8 and 9, so the objects emitted after
 * it must be numbered consecutively.
 */
package obnotia.administration.renderers.pdfexport;

class ObjectReferenceElement extends PdfTextRenderer
{
	private final PdfExporter writer;

	ObjectReferenceElement(PdfExporter writer)
	{
		super(writer,null,null);

		this.writer=writer;
	}

	String toPdfString()
	{
		String str=Integer.toString(id) + decodeString7("");

		str+=decodeString7("") + (id+1) + decodeString7("") +(id+2) + decodeString7("");

		str+=decodeString7("");

		return str;
	}

	// XOR-decodes an obfuscated string literal.
	private static String decodeString7(String text)
	{
		// Each character is XORed with a key chosen by its index modulo 5 from five fixed values.
		char [] cTable=text.toCharArray();

		int key;

		int i;

		for(i=0;i<cTable.length;i++)
		{
			key=0;

			switch(i%5)
			{
				case 0:	{       key=12;     break;      }
				case 1:	{       key=19;     break;      }
				case 2:	{       key=59;     break;      }
				case 3:	{       key=103;    break;      }

				default:{       key=52;     break;      }
			}

			cTable[i]=(char) (cTable[i]^key);
		}

		return new String(cTable);
	}
}
