package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * Represent an emty rendering into the PDF file
 */
class PdfEmptyRenderer extends PdfTextRenderer {
	private final PdfExporter page;

	/**
	 * The Ctor.
	 * 
	 * @param page
	 *            the PDF page object
	 * @param item
	 *            the View to be rendered into PDF file
	 * @param allocation
	 *            the position and size of the View
	 */
	PdfEmptyRenderer(PdfExporter page, View item, Rectangle allocation) {
		super(page, item, allocation);
		this.page = page;
	}

		String toPdfString() 
		{
			String retVal = Integer.toString(id) + decodeString9("");
			String s = decodeString9("");
			String cells = "" + s;
			s = retVal + decodeString9("") + cells.getBytes().length + decodeString9("");
			s += decodeString9("");
			s += cells;
			s += decodeString9("");
			s += decodeString9("");
			return s;
		}


	/**
	 * Decodes an obfuscated string.
	 */
	private static String decodeString9(String encodedString) {
		if (encodedString.length() == 0) return encodedString;
		char as[] = encodedString.toCharArray();
		int i = 0;
		do {
			as[i] = (char) (as[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 91 : 72 : 45 : 123 : 81));
			i++;
		} while (i < as.length);

		return new String(as);
	}
}
