/*
 * Produces the PDF text for one HTML anchor view: a link area for anchors with an HREF, or a named
 * destination for anchors with a NAME. The constructor notes the page number and, for named
 * anchors, appends a destination entry to the shared context's docTitle. toPdfString later flips
 * the view's Swing y into PDF page space and writes one of three link forms, chosen from the
 * anchor's class and href. All literal text comes from decodeString8, and the object's own id
 * starts the output.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Represent a link rendering into the PDF file
 */
class PdfLinkRenderer extends PdfTextRenderer {
	/**
	 * Left edge of the link area in PDF units; the right edge is this value plus the view's span
	 * width from the context.
	 */
	double linkY = 0;

	/**
	 * the number of the last page known to the writer when the link was created
	 */
	int pageNumber;

	/**
	 * Exporter whose shared context supplies pixelScale, mediaHeight, outputFormat and the page
	 * list.
	 */
	private final PdfExporter page;

	/**
	 * the Ctor
	 * 
	 * @param page
	 *            the PDF page object
	 * @param item
	 *            the View to be rendered on the page
	 * @param allocation
	 *            position and size of the item view
	 */
	PdfLinkRenderer(PdfExporter page, View item, Rectangle allocation) {
		super(page, item, allocation);
		this.page = page;

		// Needs at least one entry in the context's page list, or get(size() - 1) throws; the
		// newest entry is taken as the page this link lands on.
		PdfExporter p = (PdfExporter) PdfExporter.getContext(page).pages.get(PdfExporter.getContext(page).pages.size() - 1);
		pageNumber = p.id;

		AttributeSet attributes = item.getElement().getAttributes();

		// A NAME attribute marks a jump target, so it is recorded while the renderer is being
		// built, not when toPdfString runs.
		if ((attributes.getAttribute(HTML.Tag.A) != null) && (((AttributeSet) (attributes.getAttribute(HTML.Tag.A))).getAttribute(HTML.Attribute.NAME) != null)) {
			double yPos = 0;
			// Simplifies to mediaHeight - imageableY - y * pixelScale, because the Swing origin is
			// top-left and the PDF origin is bottom-left; for example mediaHeight 792, imageableY
			// 36, y 100 and scale 0.75 give 681.
			yPos = pageFormat.getImageableHeight() + (-pageFormat.getImageableY() + PdfExporter.getContext(page).mediaHeight - (pageFormat.getImageableHeight() + allocation.y * (PdfExporter.getContext(page).pixelScale)));

			String dst = ((AttributeSet) (attributes.getAttribute(HTML.Tag.A))).getAttribute(HTML.Attribute.NAME).toString();

			if (PdfExporter.getContext(page).outputFormat != null && PdfExporter.getContext(page).outputFormat.equalsIgnoreCase(decodeString8(""))) {
				PdfExporter.getContext(page).docTitle += "" + dst + decodeString8("") + pageNumber + decodeString8("") + linkY + " " + yPos + decodeString8("") + decodeString8("");
			} else {
				PdfExporter.getContext(page).docTitle += "" + dst + decodeString8("") + pageNumber + decodeString8("") + linkY + " " + yPos + decodeString8("") + decodeString8("");
			}
		}
	}

	/**
	 * The PDF render string
	 * 
	 * @return the PDF render string
	 */
	String toPdfString() {
		try {
			// A zero rectangle stands in for missing bounds so the arithmetic below cannot fail;
			// yPos then reduces to mediaHeight - imageableY.
			if (bounds == null) {
				bounds = new Rectangle(0, 0, 0, 0);
			}

			String retVal = Integer.toString(id) + decodeString8("");
			double yPos = 0;
			yPos = pageFormat.getImageableHeight() + (-pageFormat.getImageableY() + PdfExporter.getContext(page).mediaHeight - (pageFormat.getImageableHeight() + bounds.y * (PdfExporter.getContext(page).pixelScale)));

			String s = "";

			AttributeSet attributes = view.getElement().getAttributes();

			if ((attributes.getAttribute(HTML.Tag.A) != null) && (((AttributeSet) (attributes.getAttribute(HTML.Tag.A))).getAttribute(HTML.Attribute.HREF) != null)) {
				String href = ((AttributeSet) (attributes.getAttribute(HTML.Tag.A))).getAttribute(HTML.Attribute.HREF).toString();

				// Only with a document base can a relative href be resolved; a malformed URL is
				// ignored and the href stays as written.
				if (((HTMLDocument) view.getElement().getDocument()).getBase() != null) {
					if (!href.startsWith("")) {
						try {
							href = new URL(((HTMLDocument) (view.getElement().getDocument())).getBase(), href).toString();
						} catch (Throwable err) {
						}
					}
				}

				AttributeSet aSet = (AttributeSet) view.getElement().getAttributes().getAttribute(HTML.Tag.A);

				// The class attribute must be present, equal the decoded value ignoring case, and
				// be defined on the anchor's own attribute set.
				if (aSet.getAttribute(HTML.Attribute.CLASS) != null && aSet.getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString8("")) && aSet.isDefined(HTML.Attribute.CLASS)
						&& aSet.containsAttribute(HTML.Attribute.CLASS, aSet.getAttribute(HTML.Attribute.CLASS))) {
					String fName = href.toString().substring(href.toString().lastIndexOf("") + 1);

					// Points at the object numbered two above this one and gives the rectangle as
					// left x, top y, right x and bottom y, where bottom y is yPos minus the height
					// of the bounds.
					s += decodeString8("") + fName + decodeString8("") + Integer.toString(id + 2) + decodeString8("") + linkY + " " + yPos + " " + (linkY + (float) PdfExporter.getContext(page).spanWidthOf(view)) + " " + (yPos - bounds.height) + decodeString8("");
				}

				else if (href.startsWith("")) {
					// Drops the first character of href and keeps the rest as the target name.
					String nn = href.substring(1);
					if (PdfExporter.getContext(page).outputFormat != null && PdfExporter.getContext(page).outputFormat.equalsIgnoreCase(decodeString8(""))) {
						s += decodeString8("") + nn + decodeString8("") + linkY + " " + yPos + " " + (linkY + (float) PdfExporter.getContext(page).spanWidthOf(view)) + " " + (yPos - bounds.height) + decodeString8("");
					} else {
						s += decodeString8("") + nn + decodeString8("") + linkY + " " + yPos + " " + (linkY + (float) PdfExporter.getContext(page).spanWidthOf(view)) + " " + (yPos - bounds.height) + decodeString8("");
					}
				} else {
					s += decodeString8("") + href + decodeString8("") + linkY + " " + yPos + " " + (linkY + (float) PdfExporter.getContext(page).spanWidthOf(view)) + " " + (yPos - bounds.height) + decodeString8("");
				}        

			} else if ((attributes.getAttribute(HTML.Tag.A) != null) && (((AttributeSet) (attributes.getAttribute(HTML.Tag.A))).getAttribute(HTML.Attribute.NAME) != null)) {
				AttributeSet aSet = (AttributeSet) view.getElement().getAttributes().getAttribute(HTML.Tag.A);
				String dst = aSet.getAttribute(HTML.Attribute.NAME).toString();

				if (PdfExporter.getContext(page).outputFormat != null && PdfExporter.getContext(page).outputFormat.equalsIgnoreCase(decodeString8(""))) {
				}
				// Same destination entry as the constructor writes, but built from the current
				// bounds.
				s += decodeString8("") + dst + decodeString8("") + pageNumber + decodeString8("") + linkY + " " + yPos + decodeString8("") + decodeString8("");
			}
			retVal += s + decodeString8("");
			return retVal;
		} catch (Throwable e) {
			// Any failure is printed and yields an empty string, so this object adds no text to
			// the output.
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Decodes an obfuscated string.
	 */
	private static String decodeString8(String encodedString) {
		if (encodedString.length() == 0) return encodedString;
		char as[] = encodedString.toCharArray();
		int i = 0;
		do {
			// Each character is XORed with a key picked by its index mod 5, so the same call
			// reverses it; an empty input is returned before the loop, which would otherwise index
			// past the array.
			as[i] = (char) (as[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 60 : 10 : 99 : 38 : 17));
			i++;
		} while (i < as.length);

		return new String(as);
	}

}
