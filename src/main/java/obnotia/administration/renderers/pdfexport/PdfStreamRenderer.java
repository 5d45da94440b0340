package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

/**
 * Represents a PDF object whose content is built from the writer and cached on creation
 */
class PdfStreamRenderer extends PdfTextRenderer {
	PdfElement resources;

	/**
	 * we want to cache the stream content here
	 */
	String cachedOutput = null;

	private final PdfExporter page;

	/**
	 * Ctor.
	 */
	PdfStreamRenderer(PdfExporter page, View item, Rectangle allocation) {
		super(page, item, allocation);
		this.page = page;
		cachedOutput = toPdfString();
	}

	/**
	 * the stream's PDF render string
	 * 
	 * @return the stream's PDF render string
	 */
	public String toPdfString() {
		if (this.cachedOutput != null) {
			return this.cachedOutput;
		}

		String cells = decodeString10("") + PdfExporter.getContext(page).encodeGlyphText()
				+ decodeString10("") + decodeString10("")
				+ decodeString10("") + decodeString10("");

		String streamSize = "" + cells.getBytes().length;

		String s = Integer.toString(id)
				+ decodeString10("") + decodeString10("")
				+ streamSize + decodeString10("") + decodeString10("")
				+ cells + decodeString10("") + decodeString10("");

		return s;
	}

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decodeString10(String encodedString) {
		if (encodedString.length() == 0) return encodedString;
		char as[] = encodedString.toCharArray();
		int i = 0;
		do {
			as[i] = (char) (as[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 25 : 59 : 74 : 56 : 22));
			i++;
		} while (i < as.length);

		return new String(as);
	}
}
