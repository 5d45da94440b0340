/*
 * Turns one HTML view into a PDF content stream object, holding either placed text or a placed
 * image. toPdfString maps the view's Swing bounds into PDF page units using the shared context's
 * pixelScale and mediaHeight. It then shrinks the font until its text fits, and appends in
 * painting order an optional background fill, the foreground colour, an optional underline and the
 * text or image. The body is then prefixed with the object id and its byte length. Subclasses
 * reuse the constructor and replace toPdfString.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.ImageView;

/**
 * Represent a text element rendering into the PDF file
 */
class PdfTextRenderer extends PdfRenderer {
	/**
	 * Copied from page.row when built; written as an operand just after the position in the text
	 * branch.
	 */
	int xOrigin = 0;

	/**
	 * Copied from page.column when built; written after the position in the image branch.
	 */
	int yOrigin = 0;

	private final PdfExporter page;

	/**
	 * The Ctor.
	 * 
	 * @param page
	 *            the PDF page reference for the text object
	 * @param item
	 *            the View to be drawn
	 * @param allocation
	 *            position and size of the item view
	 */
	PdfTextRenderer(PdfExporter page, View item, Rectangle allocation) {
		super(page, item, allocation);
		this.page = page;
		xOrigin = page.row;
		yOrigin = page.column;
	}

	/** The length in bytes of content as it is written to the PDF file. */
	int byteLength(String content) {
		// Each ISO-8859-1 character counts as one byte, and String.getBytes also maps characters
		// outside that set to a single replacement byte.
		return content.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1).length;
	}

	/**
	 * The PDF output string
	 * 
	 * @return the PDF output string
	 */
	String toPdfString() {
		try {
			String retVal = Integer.toString(id) + decodeString("");
			double allocationWidth = 0;
			Font currF = ((HTMLDocument) view.getDocument()).getStyleSheet()
					.getFont(view.getAttributes());

			// Width the text takes at its stylesheet font, scaled to PDF units; this is the limit
			// the scaled font must fit within.
			allocationWidth = ((HTMLDocument) view.getDocument()).getStyleSheet()
					.getFontMetrics(currF).stringWidth(decodeString(""))
					* PdfExporter.getContext(page).pixelScale;

			Font adjFont = currF.deriveFont((float) (currF.getSize() * PdfExporter.getContext(page).pixelScale));

			int strWidth = ((HTMLDocument) view.getDocument()).getStyleSheet()
					.getFontMetrics(adjFont).stringWidth(decodeString(""));

			int orgFSize = (int) (((HTMLDocument) view.getDocument())
					.getStyleSheet().getFont(view.getAttributes()).getSize() * PdfExporter.getContext(page).pixelScale);

			// shrink the font until the text fits into the original width
			while (strWidth > allocationWidth) {
				adjFont = adjFont.deriveFont((float) (adjFont.getSize() - 1));
				strWidth = ((HTMLDocument) view.getDocument()).getStyleSheet()
						.getFontMetrics(adjFont).stringWidth(decodeString(""));
			}
			int fSize = adjFont.getSize();
			// The font size never goes above the scaled stylesheet size.
			if (orgFSize < adjFont.getSize()) {
				fSize = orgFSize;
			}
			double xPos = PdfExporter.getContext(page).pixelScale;
			int yPos = 0;
			xPos = bounds.x * (PdfExporter.getContext(page).pixelScale) + pageFormat.getImageableX();
			// mediaHeight - imageableY - y * pixelScale after the two imageable heights cancel,
			// which turns Swing's top-down y into PDF's bottom-up y.
			yPos = (int) (pageFormat.getImageableHeight()
					+ (-(int) pageFormat.getImageableY() + PdfExporter.getContext(page).mediaHeight
							- (pageFormat.getImageableHeight() + bounds.y * (PdfExporter.getContext(page).pixelScale))));

			currF = ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(
					view.getAttributes());
			int text_height = (int) (((HTMLDocument) view.getDocument())
					.getStyleSheet().getFontMetrics(currF).getHeight()
					* PdfExporter.getContext(page).pixelScale);
			// Moves the baseline one scaled line height below the top of the box, for example 681
			// - 12 = 669.
			yPos = yPos - text_height;

			String s = "";

			if(view instanceof ImageView) 
			{
					Image ig = ((ImageView) view).resolveImage();
					s = decodeString("")
							+ ig.getWidth(PdfExporter.getContext(page).editorPane) * PdfExporter.getContext(page).pixelScale
							+ decodeString("")
							+ ig.getHeight(PdfExporter.getContext(page).editorPane) * PdfExporter.getContext(page).pixelScale
							+ " "
							+ xPos
							+ " "
							+ (int) (yPos - ig.getHeight(PdfExporter.getContext(page).editorPane)
									* PdfExporter.getContext(page).pixelScale + text_height) 
									+ decodeString("")
									+ yOrigin + decodeString("");
			}
			else
			{
			s = decodeString("") + xPos + " " + yPos
					+ decodeString("") + xOrigin + " " + fSize
					+ decodeString("") + "" +
							HtmlPdfWriter.extractViewText(PdfExporter.getContext(page), view.getElement(), view)
					+ decodeString("") + decodeString("");
			}

			String cells = "";

			Object tmp = view.getAttributes().getAttribute(
					CSS.Attribute.BACKGROUND_COLOR);

			if (tmp != null) {
				// isDefined checks only the view's own attributes, so a colour that exists only
				// through a resolving parent paints no fill.
				if (view.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
					Color tColor = ((HTMLDocument) view.getDocument())
							.getStyleSheet().stringToColor(tmp.toString());
					double r = 0, g = 0, b = 0;
					// PDF colour operands run from 0 to 1, so each 0–255 channel is divided by
					// 255; for example 128 becomes about 0.502.
					r = tColor.getRed();
					r = r / 255;
					g = tColor.getGreen();
					g = g / 255;
					b = tColor.getBlue();
					b = b / 255;
					cells += "" + r + " " + g + " " + b
							+ decodeString("") + r + " " + g
							+ " " + b + decodeString("");
					// The fill rectangle starts at the top of the box, yPos plus text_height, and
					// uses the bounds scaled by pixelScale.
					cells += decodeString("") + xPos + " " + (yPos + text_height)
							+ " " + (PdfExporter.getContext(page).pixelScale * bounds.width)
							+ decodeString("") + (bounds.height * PdfExporter.getContext(page).pixelScale)
							+ decodeString("");
				}
			}

			Color fColor = ((HTMLDocument) view.getElement().getDocument())
					.getForeground(view.getAttributes());
			double r = 0, g = 0, b = 0;
			r = fColor.getRed();
			r = r / 255;
			g = fColor.getGreen();
			g = g / 255;
			b = fColor.getBlue();
			b = b / 255;

			cells += "" + r + " " + g + " " + b
					+ decodeString("") + r + " " + g + " "
					+ b + decodeString("");

			if (StyleConstants.isUnderline(view.getAttributes())) {
				// The underline runs two units below the baseline, from xPos to xPos plus the
				// scaled width, with the right end cut to an int.
				cells += decodeString("") + xPos + " " + (yPos - 2)
						+ decodeString("") + (int) (xPos + (PdfExporter.getContext(page).pixelScale * bounds.width))
						+ " " + (yPos - 2) + decodeString("");
			}

			// Text or image goes last so it paints over the background and uses the colour set
			// just before it.
			cells += s;

			// The header is built only after the body is complete, because it needs the body's
			// byte length.
			s = retVal + decodeString("") + cells.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1).length
					+ decodeString("");
			s += decodeString("");
			s += cells;
			s += decodeString("");
			s += decodeString("");
			return s;
		} catch (Throwable e) {
			// On any failure the error is printed and an empty string is returned instead of an
			// object.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * <b>Internal use</b>. Decodes an obfuscated string.
	 */
	private static String decodeString(String encodedString) {
		if (encodedString.length() == 0) return encodedString;
		char as[] = encodedString.toCharArray();
		int i = 0;
		do {
			// XORs each character with one of five keys chosen by its index mod 5; empty input is
			// returned unchanged before the loop.
			as[i] = (char) (as[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 27 : 111 : 62 : 10 : 54));
			i++;
		} while (i < as.length);

		return new String(as);
	}
}
