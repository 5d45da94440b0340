/*
 * Turns one laid-out HTML line or paragraph view into a PDF page-content object and registers the
 * resources its children need. The constructor walks the child views in order, adds link
 * annotations, image objects and font objects to the exporter, and stores one resource number per
 * child in childIndexes. It then takes its object id from the shared context's version counter.
 * toPdfString must run after construction and walks the same children two or three times: an
 * optional pass that totals widths for right-to-left or tabbed lines, a pass that draws
 * backgrounds, colours and text decorations through buildTextDecorations, and a pass that emits
 * text and image operators through buildContentOperators, with an optional list marker in between.
 * Scale factors, page geometry, the output format and the font and image maps all come from the
 * context that PdfExporter.getContext returns for the exporter, and several of its fields are
 * written as a side effect.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.BoxMetrics;
import obnotia.administration.renderers.EditableHtmlDocument;
import obnotia.administration.renderers.FloatingLineView;
import obnotia.administration.renderers.FormFieldView;
import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.RuleView;
import obnotia.administration.renderers.StyleMetrics;

/**
 * Construction registers every child's resources with the exporter and fills childIndexes.
 * toPdfString later turns the same children into one numbered content object whose operators refer
 * to those indexes.
 */
class PdfViewBuilder extends PdfTextRenderer {

    /**
     * The exporter passed to the constructor. Every PdfExporter.getContext call in the instance
     * methods goes through it, so pixelScale, outputFormat and the font maps are read from that
     * one context.
     */
    private final PdfExporter exporter2;

    // Counts the encoded byte length of the given content stream.
    @Override
    int byteLength(String paragraph) {
        // With no output format the count is left to the inherited PdfTextRenderer rule. Every
        // branch below assumes a non-null format, and the encoding step also uses it as a charset
        // name.
        if (PdfExporter.getContext(exporter2).outputFormat == null) {
            return super.byteLength(paragraph);
        }
        // Running total. The catch at the end swallows every Throwable, so a failure part way
        // through returns the bytes counted up to that token, not an error.
        int textLength = 0;
        try {
            // The third argument true makes the delimiters come back as tokens, so the loop sees
            // the markers that open and close a text run separately and can track whether it is
            // inside one.
            StringTokenizer paragraphTokenizer = new StringTokenizer(
                    paragraph, xorDecode(""), true);
            // isInWord is true between an opening and a closing marker. sequel collects the text
            // of that run so it can be encoded and escaped as a whole rather than counted token by
            // token.
            boolean isInWord = false;
            String previousToken = "";
            String sequel = "";
            while (paragraphTokenizer.hasMoreTokens()) {
                String token = paragraphTokenizer.nextToken();

                // An opening marker outside a run counts its own ISO-8859-1 bytes and starts a
                // new, empty run.
                if (token.equals("") && !isInWord) {
                    textLength += "".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1).length;
                    isInWord = true;
                    sequel = "";
                } else if ((token.equals("") && !previousToken.trim()
                        .endsWith(""))
                        || (token.equals("") && previousToken
                        .trim().endsWith(xorDecode("")))) {
                    // A closing marker whose previous token passes the trailing-character test
                    // ends the run. The gathered text is encoded, escaped and counted, and then
                    // the marker's own bytes are added.
                    isInWord = false;
                    byte[] byteArray;

                    // For the one format name tested here, the run goes through encodeTextForView
                    // and is measured as ISO-8859-1 bytes. For any other format it is encoded
                    // directly with outputFormat as the charset name, so an unknown name throws
                    // UnsupportedEncodingException and ends the count early.
                    if (PdfExporter.getContext(exporter2).outputFormat != null
                            && PdfExporter.getContext(exporter2).outputFormat
                            .equalsIgnoreCase(xorDecode(""))) {
                        byteArray = HtmlPdfWriter.encodeTextForView(
                                PdfExporter.getContext(exporter2), sequel, this.view).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                    } else {
                        byteArray = sequel
                                .getBytes(PdfExporter.getContext(exporter2).outputFormat);
                    }
                    // Escaping can change the byte count, so the length added is that of the
                    // escaped array, not of byteArray.
                    byte[] earsc = HtmlPdfWriter.escapePdfString(
                            PdfExporter.getContext(exporter2), byteArray);
                    textLength += earsc.length;
                    sequel = "";
                    // The closing marker is counted only after the run, and sequel is emptied so
                    // the next run starts fresh.
                    textLength += token.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1).length;
                } else {
                    // Inside a run, a token that ends with the tested character but not with the
                    // longer tested suffix loses its last character before joining sequel. Outside
                    // a run, the token is counted directly as ISO-8859-1 bytes.
                    String part = token + "";
                    if (isInWord) {
                        if (part.endsWith("") && !part.endsWith(xorDecode(""))) {
                            part = part.substring(0, part.length() - 1);
                        }
                        sequel += part;
                    } else {
                        textLength += token.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1).length;
                    }
                }
                // The closing-marker test on the next iteration reads previousToken, so it is
                // updated after every token, delimiters included.
                previousToken = token;
            }
        } catch (Throwable ignored) {
        }
        return textLength;
    }

    @Override
    String toPdfString() {
        try {
            double x1;
            // Left edge of the line in PDF points: layout x times pixelScale plus the printable
            // left margin, plus the scaled left inset for FloatingLineView. Example: bounds.x 40,
            // pixelScale 0.75 and imageable X 72 give 102.
            if (this.view instanceof FloatingLineView) {
                x1 = (bounds.x * PdfExporter.getContext(exporter2).pixelScale) + pageFormat.getImageableX()
                        + ((FloatingLineView) this.view).getLeftInset()
                        * PdfExporter.getContext(exporter2).pixelScale;
            } else {
                x1 = (bounds.x * PdfExporter.getContext(exporter2).pixelScale) + pageFormat.getImageableX();
            }
            Object alignProperty = PdfExporter.getContext(exporter2).editorPane.getDocument()
                    .getProperty(xorDecode(""));
            if ((alignProperty != null) && (alignProperty.equals(Boolean.TRUE))
                    && (x1 > 5)) {
                x1 -= 5;
            }
            // Flips the Swing y axis, which runs down from the top, into PDF's, which runs up from
            // the bottom. The terms reduce to mediaHeight minus the truncated imageable Y minus
            // the scaled layout y, truncated to int. Example: mediaHeight 792, imageable Y 36,
            // bounds.y 100 and pixelScale 0.75 give 792 − 36 − 75 = 681.
            int y1 = (int) (pageFormat.getImageableHeight() + (-(int) pageFormat
                    .getImageableY()
                    + PdfExporter.getContext(exporter2).mediaHeight - (pageFormat.getImageableHeight()
                    + (bounds.y * PdfExporter.getContext(exporter2).pixelScale))));

            // A collapsed box that StyleMetrics reports as carrying an offset attribute keeps its
            // scaled layout y without the flip.
            if (this.view instanceof BoxMetrics) {
                if (((BoxMetrics) this.view).isCollapsed()) {
                    if (StyleMetrics.hasOffsetAttributeChecked(this.view)) {
                        y1 = (int) ((bounds.y * PdfExporter.getContext(exporter2).pixelScale));
                    }
                }
            }

            // The font comes from the first child, so a view with no children throws here and the
            // outer catch returns an empty string.
            Font font11;
            if (this.view.getView(0) instanceof LabelView) {
                font11 = ((LabelView) this.view.getView(0)).getFont();
            } else {
                font11 = ((HTMLDocument) this.view.getDocument()).getStyleSheet()
                        .getFont(
                                this.view.getView(0)
                                        .getAttributes());
            }
            FontMetrics fontMetrics = ((HTMLDocument) this.view
                    .getDocument())
                    .getStyleSheet().getFontMetrics(font11);
            // h is the scaled line height, later passed to buildTextDecorations as y1 + h. y1 is
            // then lowered by the scaled maximum ascent, moving it from the top of the line down
            // to the baseline in PDF coordinates.
            int h = (int) (fontMetrics.getHeight() * PdfExporter.getContext(exporter2).pixelScale);
            y1 -= (int) (fontMetrics.getMaxAscent() * PdfExporter.getContext(exporter2).pixelScale);
            // The object header begins with this view's id, assigned at the end of the
            // constructor.
            String pdfString = Integer.toString(id) + xorDecode("");

            // xStart is the running x offset of the decoration pass, pdfOperators collects
            // everything drawn before the text, and contentWidth holds the first pass's total line
            // width.
            double xStart = 0;
            String pdfOperators = "";
            double contentWidth = 0;

            // Right-to-left lines are right-aligned, so their total width must be known before any
            // child is placed. Either this flag or hasTab triggers the first pass.
            boolean rightToLeftSpaceProperty = (StyleMetrics
                    .hasTextAlignMarker(this.view) || StyleMetrics.isRightToLeft(this.view));

            // hasTab starts from a StyleMetrics alignment check and can also become true during
            // the decoration pass, once a child's text contains a tab.
            boolean hasTab = StyleMetrics.hasTextAlignMarkerAlt(this.view);

            if (rightToLeftSpaceProperty || hasTab) {
                for (int iterator = 0; iterator < this.view.getViewCount(); iterator++) {
                    View view = this.view.getView(iterator);
                    // Images whose scaled width or height truncates to zero are skipped, as are
                    // RuleView children. Example: a 1-pixel-wide image at pixelScale 0.75 gives
                    // (int) 0.75 = 0, so it counts as hidden.
                    boolean isImageHidden = (view instanceof ImageView)
                            && ((((int) (((ImageView) view).resolveImage()
                            .getWidth(PdfExporter.getContext(exporter2).editorPane)
                            * PdfExporter.getContext(exporter2).pixelScale)) == 0)
                            || (((int) (((ImageView) view).resolveImage()
                            .getHeight(PdfExporter.getContext(exporter2).editorPane)
                            * PdfExporter.getContext(exporter2).pixelScale)) == 0));

                    if (isImageHidden || (view instanceof RuleView)) {
                        continue;
                    }

                    try {
                        Rectangle allocation3 = (Rectangle) this.view
                                .getChildAllocation(iterator, bounds);
                        // Text wider than its scaled allocation is squeezed: widthScale becomes
                        // the percentage that fits, so each child adds at most its allocation
                        // width. Example: a span of 120 against an allocation width of 100 at
                        // scale 1 gives widthScale 83.33 and adds 100.
                        float pdfWdith = (float) PdfExporter.getContext(exporter2).spanWidthOf(view);

                        float widthScale = 100f;
                        if (pdfWdith > (allocation3.width * PdfExporter.getContext(exporter2).pixelScale)) {
                            widthScale = (float) ((allocation3.width * PdfExporter.getContext(exporter2).pixelScale)
                                    / pdfWdith) * 100f;
                        }
                        contentWidth += pdfWdith * (widthScale / 100f);
                    } catch (Throwable e) {
                        // A failure for one child is printed and that child adds nothing to
                        // contentWidth. The pass continues with the remaining children.
                        e.printStackTrace();
                    }
                }
            }

            // Decoration pass. Every visible child gets its colour, background and lines at the x
            // position the text pass will also use.
            for (int iterator = 0; iterator < this.view.getViewCount(); iterator++) {
                View view = this.view.getView(iterator);
                boolean isImageHidden = (view instanceof ImageView)
                        && ((((int) (((ImageView) view).resolveImage()
                        .getWidth(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale)) == 0)
                        || (((int) (((ImageView) view).resolveImage()
                        .getHeight(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale)) == 0));

                if (isImageHidden || (view instanceof RuleView)) {
                    continue;
                }

                try {
                    Rectangle allocation3 = (Rectangle) this.view
                            .getChildAllocation(iterator, bounds);
                    // Unlike the first pass, a missing allocation becomes an empty rectangle here.
                    // That gives widthScale 0 for any child with positive width.
                    if (allocation3 == null) {
                        allocation3 = new Rectangle(0, 0, 0, 0);
                    }
                    float pdfWdith = (float) PdfExporter.getContext(exporter2).spanWidthOf(view);

                    float widthScale = 100f;
                    if (pdfWdith > (allocation3.width * PdfExporter.getContext(exporter2).pixelScale)) {
                        widthScale = (float) ((allocation3.width * PdfExporter.getContext(exporter2).pixelScale)
                                / pdfWdith) * 100f;
                    }

                    // Right-to-left: the first child starts at the line's right edge minus the
                    // total width, and each later child moves right by xStart. Example: a right
                    // edge of 500 and contentWidth 200 put the first child at 300 and the second
                    // at 300 plus the first child's clamped width.
                    if (rightToLeftSpaceProperty) {
                        pdfOperators += buildTextDecorations(
                                view, (bounds.x * PdfExporter.getContext(exporter2).pixelScale)
                                        + (bounds.width * PdfExporter.getContext(exporter2).pixelScale)
                                        - contentWidth
                                        + pageFormat.getImageableX() + xStart,
                                y1, (double) (pdfWdith * (widthScale / 100f)), allocation3,
                                y1 + h);
                    } else if (hasTab) {
                        // Tabbed: each child sits at its own scaled allocation x, so the gaps the
                        // layout made for tabs are kept.
                        pdfOperators += buildTextDecorations(
                                view,
                                (allocation3.x * PdfExporter.getContext(exporter2).pixelScale)
                                        + pageFormat.getImageableX(),
                                y1,
                                (double) (pdfWdith * (widthScale / 100f)),
                                allocation3,
                                y1 + h);
                    } else {
                        // Default left-to-right: children are packed from x1 by their clamped
                        // widths.
                        pdfOperators += buildTextDecorations(view, x1 + xStart, y1,
                                (double) (pdfWdith * (widthScale / 100f)), allocation3, y1 + h);
                    }
                    // xStart grows by the clamped width, the same amount the first pass added to
                    // contentWidth, so both passes agree on the line's total width.
                    xStart += pdfWdith * (widthScale / 100f);
                    // Once a child's text contains a tab character, hasTab stays true for the rest
                    // of the line. Later children, the marker step and the text pass then switch
                    // to allocation-based placement.
                    if (!hasTab) {
                        hasTab = view.getDocument().getText(view.getStartOffset(),
                                view.getEndOffset() - view.getStartOffset()).indexOf("\t") != -1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            // For right-to-left lines, x1 moves to where the packed text must begin: the right
            // edge minus the total clamped width, minus the scaled indent for FloatingLineView.
            // Example: a right edge of 500 and xStart 180 give 320.
            if (rightToLeftSpaceProperty) {
                if (this.view instanceof FloatingLineView) {
                    x1 = (bounds.x * PdfExporter.getContext(exporter2).pixelScale)
                            + (bounds.width * PdfExporter.getContext(exporter2).pixelScale) - xStart
                            + pageFormat.getImageableX()
                            - ((FloatingLineView) this.view)
                            .getIndent() * PdfExporter.getContext(exporter2).pixelScale;
                } else {
                    x1 = (bounds.x * PdfExporter.getContext(exporter2).pixelScale)
                            + (bounds.width * PdfExporter.getContext(exporter2).pixelScale) - xStart
                            + pageFormat.getImageableX();
                }
            }

            try {
                // The marker step casts the document to EditableHtmlDocument and looks up the
                // nearest list and list item. Any failure is printed and the line is emitted
                // without a marker.
                Element e = this.view.getElement();
                EditableHtmlDocument editorKitDocument = (EditableHtmlDocument) e
                        .getDocument();
                Element listElement = editorKitDocument
                        .getNearestListAt(e.getStartOffset());
                Element listItemElement = editorKitDocument
                        .getNearestListItemAt(e.getStartOffset());
                // shift is a fixed 20-point allowance. Right-to-left list lines move x1 left by
                // it, and their marker position subtracts it.
                int shift = 20;
                if (listItemElement != null) {

                    boolean directional = StyleMetrics.isRightToLeft(this.view);

                    if (directional) {
                        x1 -= shift;
                    }
                    String symbol = "";

                    // The list and item views are found through the line's container, cast to
                    // JEditorPane. A null listView throws in the test below, and the catch at the
                    // end of this block then skips the marker.
                    View listView = StyleMetrics.findViewForElement(
                            listElement, (JEditorPane) this.view
                            .getContainer());
                    View listItemView = StyleMetrics
                            .findViewForElement(
                                    listItemElement,
                                    (JEditorPane) this.view.getContainer());

                    // A marker is drawn only on the first line of a list item, found by comparing
                    // start offsets. It is also drawn only when the list view's list-style-type is
                    // absent or differs from the excluded value tested here.
                    if ((listItemElement.getStartOffset() == this.view
                            .getStartOffset())
                            && ((listView.getAttributes().getAttribute(
                            CSS.Attribute.LIST_STYLE_TYPE) == null) || (!listView
                            .getAttributes()
                            .getAttribute(
                                    CSS.Attribute.LIST_STYLE_TYPE)
                            .toString()
                            .equalsIgnoreCase(
                                    xorDecode(""))))) {

                        // The list element's own list-style-type wins. The line's attributes are
                        // the fallback, and the decoded default applies when neither is set.
                        String listStyleType = xorDecode("");
                        if (listElement.getAttributes().getAttribute(
                                CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            listStyleType = listElement
                                    .getAttributes()
                                    .getAttribute(
                                            CSS.Attribute.LIST_STYLE_TYPE)
                                    .toString();
                        } else {
                            if (this.view.getAttributes().getAttribute(
                                    CSS.Attribute.LIST_STYLE_TYPE) != null) {
                                listStyleType = this.view
                                        .getAttributes()
                                        .getAttribute(
                                                CSS.Attribute.LIST_STYLE_TYPE)
                                        .toString();
                            }
                        }

                        // The glyph depends on both the style name and the output format. The last
                        // branch asks StyleMetrics whether the list item view has a display rule
                        // in the style sheet.
                        if (listStyleType.equalsIgnoreCase(xorDecode(""))
                                && (PdfExporter.getContext(exporter2).outputFormat != null)
                                && (PdfExporter.getContext(exporter2).outputFormat
                                .equalsIgnoreCase(xorDecode("")))) {
                            symbol = "";
                        } else if (listStyleType
                                .equalsIgnoreCase(xorDecode(""))
                                && (PdfExporter.getContext(exporter2).outputFormat != null)
                                && (PdfExporter.getContext(exporter2).outputFormat
                                .equalsIgnoreCase(xorDecode("")))) {
                            symbol = "";
                        } else if (listStyleType
                                .equalsIgnoreCase(xorDecode(""))) {
                            symbol = "";
                        } else if (listItemView != null) {
                            if (StyleMetrics.hasDisplayRule(listItemView,
                                    editorKitDocument.getStyleSheet())) {
                                symbol = "";
                            }
                        }

                        // Counts the list's children before this item whose element name matches
                        // the one tested here. The item's ordinal is built from that sibling
                        // count.
                        int orderedListIncrement = 1;
                        int siblingCount = 0;
                        for (int iterator = 0; iterator < listElement
                                .getElementCount(); iterator++) {
                            Element listItemParaElement = listElement
                                    .getElement(iterator);

                            if (listItemParaElement == listItemElement) {
                                break;
                            }
                            String cssName = listItemParaElement.getName();

                            if (cssName.equals(xorDecode(""))) {
                                siblingCount++;
                            }
                        }

                        // Ordered lists, or the style name tested here, are numbered from the
                        // START attribute (default 1) plus the sibling count. Example: start="3"
                        // and two matching earlier items give 5.
                        if ((StyleMetrics
                                .hasTag(listElement, HTML.Tag.OL))
                                || listStyleType
                                .equalsIgnoreCase(xorDecode(""))) {
                            String certainIndex = (String) listElement
                                    .getAttributes().getAttribute(
                                            HTML.Attribute.START);
                            // A START value that fails to parse is ignored and numbering starts at
                            // 1.
                            try {
                                if (certainIndex != null) {
                                    orderedListIncrement = Integer
                                            .parseInt(certainIndex);
                                }
                            } catch (Throwable ignored) {
                            }

                            String itemNumber = (orderedListIncrement + siblingCount)
                                    + "";

                            if (directional) {
                                symbol = "" + itemNumber;
                            } else {
                                symbol = itemNumber + "";
                            }
                        }

                        // numberingStyle, taken from the list or else from the line, overrides the
                        // symbol. Two names map through columnLetters (one uppercased), two
                        // through labelFor with a first argument of 0 (one uppercased), and one
                        // keeps the plain number. Any other name leaves the earlier symbol.
                        String numberingStyle = "";
                        if (listElement.getAttributes().getAttribute(
                                CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            numberingStyle = listElement.getAttributes()
                                    .getAttribute(
                                            CSS.Attribute.LIST_STYLE_TYPE)
                                    .toString();
                            if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.columnLetters(orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.columnLetters(orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                                symbol = symbol.toUpperCase();
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.labelFor(0, orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.labelFor(0, orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                                symbol = symbol.toUpperCase();
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = (orderedListIncrement + siblingCount) + "";
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                            }
                        } else if (this.view.getAttributes().getAttribute(
                                CSS.Attribute.LIST_STYLE_TYPE) != null) {
                            numberingStyle = this.view.getAttributes().getAttribute(
                                    CSS.Attribute.LIST_STYLE_TYPE).toString();
                            if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.columnLetters(orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.columnLetters(orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                                symbol = symbol.toUpperCase();
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.labelFor(0, orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = exporter2.labelFor(0, orderedListIncrement + siblingCount);
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                                symbol = symbol.toUpperCase();
                            } else if (numberingStyle.equals(xorDecode(""))) {
                                String itemNumber = (orderedListIncrement + siblingCount) + "";
                                if (directional) {
                                    symbol = "" + itemNumber;
                                } else {
                                    symbol = itemNumber + "";
                                }
                            }
                        }

                        // Marker width is measured at size 10. The three styles tested with
                        // per-character widths use one measured string's width times the symbol
                        // length. The other two named styles and the default add 5 points of gap
                        // instead.
                        int symbolWidth = PdfExporter.getContext(exporter2)
                                .stringWidthOf(symbol, this.view, 10);
                        if ((numberingStyle != null) && numberingStyle.equals(xorDecode(""))) {
                            symbolWidth = PdfExporter.getContext(exporter2).stringWidthOf("",
                                    this.view, 10)
                                    * symbol.length();
                        } else if ((numberingStyle != null) && numberingStyle.equals(xorDecode(""))) {
                            symbolWidth = PdfExporter.getContext(exporter2).stringWidthOf("",
                                    this.view, 10)
                                    * symbol.length();
                        } else if ((numberingStyle != null) && numberingStyle.equals(xorDecode(""))) {
                            symbolWidth += 5;
                        } else if ((numberingStyle != null) && numberingStyle.equals(xorDecode(""))) {
                            symbolWidth += 5;
                        } else if ((numberingStyle != null) && numberingStyle.equals(xorDecode(""))) {
                            symbolWidth = PdfExporter.getContext(exporter2).stringWidthOf("",
                                    this.view, 10)
                                    * symbol.length();
                        } else {
                            symbolWidth += 5;
                        }

                        // listIndent is the line's style-sheet font size scaled to points, and it
                        // becomes the marker's font-size operand.
                        double listIndent = ((HTMLDocument) this.view
                                .getDocument())
                                .getStyleSheet()
                                .getFont(this.view.getAttributes())
                                .getSize()
                                * PdfExporter.getContext(exporter2).pixelScale;

                        // The marker ends where the text starts: toX is x1 minus the marker width.
                        // Right-to-left markers go past the right edge instead, at the right edge
                        // plus the width minus shift.
                        double toX = ((x1 - symbolWidth));
                        if (directional) {
                            toX = bounds.x * PdfExporter.getContext(exporter2).pixelScale
                                    + bounds.width * PdfExporter.getContext(exporter2).pixelScale
                                    + pageFormat.getImageableX() + symbolWidth
                                    - shift;
                        }
                        // One style name draws the marker as operators built from toX and from y1
                        // offset by symbolHalf (3), instead of as text.
                        if (listStyleType.equals(xorDecode(""))) {
                            int symbolHalf = 3;
                            pdfOperators += symbolHalf
                                    + xorDecode("")
                                    + (int) toX
                                    + " "
                                    + (y1 + symbolHalf)
                                    + xorDecode("")
                                    + (int) (toX + symbolHalf) + " " + (y1 + symbolHalf)
                                    + xorDecode("");
                            pdfOperators += xorDecode("");
                        } else {
                            if (listStyleType.equals(xorDecode(""))) {
                                // The marker's font reference is the first child's index from the
                                // constructor, or exporter2.row when there are no children. When a
                                // first child exists, the context's currentFontKey is also set
                                // from it.
                                int fontIndex = exporter2.row;
                                if (!childIndexes.isEmpty()) {
                                    fontIndex = (Integer) childIndexes.get(0);
                                    if (this.view.getView(0) != null) {
                                        PdfExporter.getContext(exporter2).currentFontKey = PdfExporter.getContext(exporter2)
                                                .buildFontKey(this.view.getView(0));
                                    } else {
                                        PdfExporter.getContext(exporter2).currentFontKey = PdfExporter.getContext(exporter2)
                                                .buildFontKey(this.view);
                                    }
                                }
                                pdfOperators += xorDecode("")
                                        + (int) toX
                                        + " "
                                        + y1
                                        + xorDecode("")
                                        + fontIndex
                                        + " "
                                        + (int) listIndent
                                        + xorDecode("");
                            } else {
                                pdfOperators += xorDecode("")
                                        + (int) toX
                                        + " "
                                        + y1
                                        + xorDecode("")
                                        + ((childIndexes != null && childIndexes.size() > 0) ? ((Integer) childIndexes
                                        .get(0)).intValue()
                                        : exporter2.row)
                                        + " "
                                        + (int) listIndent
                                        + xorDecode("");
                            }
                            // For the format tested here, the marker goes through encodeSimpleText
                            // and is then written as the hex of its UTF-16BE bytes. If the hex
                            // conversion throws, the encoded text is used unchanged.
                            if ((PdfExporter.getContext(exporter2).outputFormat != null)
                                    && (PdfExporter.getContext(exporter2).outputFormat
                                    .equalsIgnoreCase(xorDecode("")))) {
                                String textPart = HtmlPdfWriter
                                        .encodeSimpleText(PdfExporter.getContext(exporter2), symbol);
                                try {
                                    textPart = HtmlPdfWriter
                                            .toHexString(textPart
                                                    .getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
                                } catch (Exception ignored) {
                                }
                                pdfOperators += "";
                                pdfOperators += textPart + xorDecode("");
                            } else {
                                pdfOperators += "" + symbol
                                        + xorDecode("");
                            }
                            pdfOperators += xorDecode("");
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Without tabs, the text block starts once at x1, y1. Tabbed lines instead get a
            // positioning operator per child in the loop below.
            if (!hasTab) {
                pdfOperators += xorDecode("")
                        + x1
                        + " "
                        + y1
                        + xorDecode("");
            }

            // Text pass. It skips hidden images and button-type form fields, but unlike the
            // earlier passes it does not skip RuleView children.
            float xPos2 = 0;
            String pdfOperators2 = "";
            for (int iterator = 0; iterator < this.view.getViewCount(); iterator++) {
                View view = this.view.getView(iterator);
                boolean isImageHidden = (view instanceof ImageView)
                        && ((((int) (((ImageView) view).resolveImage()
                        .getWidth(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale)) == 0)
                        || (((int) (((ImageView) view).resolveImage()
                        .getHeight(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale)) == 0));
                boolean form = (view instanceof FormFieldView)
                        && (((FormFieldView) view).isButtonType());

                if (isImageHidden || form) {
                    continue;
                }

                Rectangle allocation2 = (Rectangle) this.view
                        .getChildAllocation(iterator, bounds);

                // In a tabbed line, each child opens its own block at its scaled allocation x on
                // the baseline y1, and the matching closing operator is added after its content.
                if (hasTab) {
                    pdfOperators2 += xorDecode("")
                            + (allocation2.x * PdfExporter.getContext(exporter2).pixelScale
                            + pageFormat.getImageableX()) + " " + y1 + xorDecode("");
                }

                float objectWidth = (float) PdfExporter.getContext(exporter2).spanWidthOf(view);

                // xOrigin and yOrigin take this child's resource number from childIndexes, which
                // buildContentOperators reads as the font or image reference. The constructor adds
                // exactly one entry per child in child order, so the list index matches the child
                // index.
                this.xOrigin = (Integer) childIndexes.get(iterator);
                yOrigin = (Integer) childIndexes.get(iterator);

                // Collapsed boxes are skipped after the origins are set but before xPos2 advances,
                // so they take no horizontal space.
                if ((view instanceof BoxMetrics)
                        && (((BoxMetrics) view).isCollapsed()))
                    continue;
                // In a tabbed line, a child is placed at its own allocation x only when that lies
                // to the right of the packed position x1 + xPos2. Otherwise it follows the
                // previous child.
                if (!hasTab) {
                    pdfOperators2 += buildContentOperators(view,
                            allocation2, x1 + xPos2);
                } else if (allocation2.x * PdfExporter.getContext(exporter2).pixelScale
                        + pageFormat.getImageableX() > x1 + xPos2) {
                    pdfOperators2 += buildContentOperators(view,
                            allocation2, allocation2.x * PdfExporter.getContext(exporter2).pixelScale
                                    + pageFormat.getImageableX());
                } else {
                    pdfOperators2 += buildContentOperators(view,
                            allocation2, x1 + xPos2);
                }

                // The advance uses the image width or the form component width where one exists,
                // and the unclamped span width otherwise. Unlike xStart, it is not limited to the
                // allocation.
                if (view instanceof ImageView) {
                    xPos2 += (int) ((((ImageView) view).imageWidth * PdfExporter.getContext(exporter2).pixelScale));
                } else {
                    if ((view instanceof FormFieldView) && (((FormFieldView) view).getComponent() != null)) {
                        xPos2 += (int) ((((FormFieldView) view).getComponent().getWidth()
                                * PdfExporter.getContext(exporter2).pixelScale));
                    } else {
                        xPos2 += objectWidth;
                    }
                }

                if (hasTab) {
                    pdfOperators2 += xorDecode("");
                }
            }

            // Without tabs, one closing operator ends the single text block. Tabbed children
            // closed their own blocks inside the loop.
            if (!hasTab) {
                pdfOperators2 += xorDecode("");
                pdfOperators += pdfOperators2;
            } else {
                pdfOperators += pdfOperators2;
            }
            String pdfString2 = "";

            // The header holds the id and the byte length of the finished operators as measured by
            // byteLength. The operators follow between the decoded opening and closing constants.
            pdfString2 += pdfString + xorDecode("")
                    + byteLength(pdfOperators + "") + xorDecode("");
            pdfString2 += (xorDecode(""));
            pdfString2 += pdfOperators;
            pdfString2 += (xorDecode(""));
            pdfString2 += (xorDecode(""));
            return pdfString2;
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return "";
        }
    }

    /**
     * One resource number per child view, added by the constructor in child order. Entries are
     * image sequences, font object ids (itemId or exporter.row), or exporter.column for form
     * fields. toPdfString indexes it by child position.
     */
    ArrayList childIndexes = new ArrayList();

    /**
     * The last element whose text buildContentOperators emitted. Only the text branch sets it.
     */
    Element currentElement = null;

    /**
     * Returns the colour, background-rectangle and line operators drawn around one child's text.
     * xPostion and yPostion are the baseline start and fixedWidth is the clamped run width. The
     * text itself is not drawn here.
     */
    String buildTextDecorations(View view, double xPostion,
                                int yPostion, double fixedWidth, Rectangle allocation, int yfrom2) {
        try {
            String decorations = "";

            double spanWidth = 0;

            Font font5;
            if (view instanceof LabelView) {
                font5 = ((LabelView) view).getFont();
            } else {
                font5 = ((HTMLDocument) view.getDocument())
                        .getStyleSheet()
                        .getFont(view.getAttributes());
            }
            FontMetrics fontMetrics = ((HTMLDocument) view.getDocument())
                    .getStyleSheet().getFontMetrics(font5);
            // Both span widths come from spanWidthOf on the same view. fontScaled is the style
            // font resized by pixelScale.
            spanWidth = PdfExporter.getContext(exporter2).spanWidthOf(view);
            double spanWidthScaled = spanWidth * PdfExporter.getContext(exporter2).pixelScale;
            Font fontScaled = (font5.deriveFont((float) (font5.getSize2D() * PdfExporter.getContext(exporter2).pixelScale)));
            fontMetrics = ((HTMLDocument) view
                    .getDocument()).getStyleSheet()
                    .getFontMetrics(fontScaled);
            double derivedSpanWidth = PdfExporter.getContext(exporter2).spanWidthOf(view);
            double scaledFontSize = font5.getSize2D() * PdfExporter.getContext(exporter2).pixelScale;
            double styledFontSize = scaledFontSize;
            double derivedFontSize = fontScaled.getSize2D();
            if (scaledFontSize < fontScaled.getSize2D()) {
                styledFontSize = scaledFontSize;
            }
            double actualWidth = ((double) derivedSpanWidth / spanWidth);

            double xIndent = xPostion;

            int y1 = (int) (pageFormat.getImageableHeight() + (-(int) pageFormat
                    .getImageableY() + PdfExporter.getContext(exporter2).mediaHeight - (pageFormat
                    .getImageableHeight() + (allocation.y * PdfExporter.getContext(exporter2).pixelScale))));

            Font font7;
            if (view instanceof LabelView) {
                font7 = ((LabelView) view).getFont();
            } else {
                font7 = ((HTMLDocument) view.getDocument())
                        .getStyleSheet()
                        .getFont(view.getAttributes());
            }
            // Ascent and descent come from a font scaled by pixelScale, so every decoration offset
            // below is already in points.
            Font fontScaled2 = (font7.deriveFont((float) (font7.getSize2D() * PdfExporter.getContext(exporter2).pixelScale)));
            fontMetrics = ((HTMLDocument) view
                    .getDocument()).getStyleSheet()
                    .getFontMetrics(fontScaled2);

            int fontAscent = fontMetrics.getAscent();
            int fontDescent = fontMetrics.getDescent();
            int baseLineOffsetAbs = y1 - fontAscent;

            String additionalPdfOperators = "";

            boolean isImageHidden = ((view instanceof ImageView) && (((((int) (((ImageView) view)
                    .resolveImage().getWidth(PdfExporter.getContext(exporter2).editorPane)
                    * PdfExporter.getContext(exporter2).pixelScale)) == 0) || (((int) (((ImageView) view)
                    .resolveImage()
                    .getHeight(PdfExporter.getContext(exporter2).editorPane)
                    * PdfExporter.getContext(exporter2).pixelScale)) == 0))));
            if ((view instanceof ImageView) && (!isImageHidden)) {
                Image image = ((ImageView) view).resolveImage();
            }
            String pdfOperators = "";
            Object bgProp = view.getAttributes().getAttribute(
                    CSS.Attribute.BACKGROUND_COLOR);
            // A background is painted only when the view's attributes define BACKGROUND_COLOR and
            // contain that same value. The style sheet converts the value to a Color.
            if ((bgProp != null)
                    && (view.getAttributes().isDefined(
                    CSS.Attribute.BACKGROUND_COLOR))
                    && (view.getAttributes().containsAttribute(
                    CSS.Attribute.BACKGROUND_COLOR, bgProp))) {
                Color color = ((HTMLDocument) view
                        .getDocument()).getStyleSheet()
                        .stringToColor(bgProp.toString());
                // Channels are normalised to 0–1 for the PDF colour operands. Example: 255, 128, 0
                // gives 1.0, 0.50196…, 0.0.
                double red2 = color.getRed() / 255.0;
                double green2 = color.getGreen() / 255.0;
                double blue2 = color.getBlue() / 255.0;

                pdfOperators += ""
                        + red2
                        + " "
                        + green2
                        + " "
                        + blue2
                        + xorDecode("")
                        + red2
                        + " "
                        + green2
                        + " "
                        + blue2
                        + xorDecode("");
                // The background rectangle starts one descent below the baseline, is ascent plus
                // descent tall and fixedWidth wide, and so covers the glyph box.
                pdfOperators += xorDecode("")
                        + xIndent
                        + " "
                        + (yPostion - fontDescent)
                        + " " + fixedWidth + " " + (fontDescent + fontAscent)
                        + xorDecode("");
            }

            // The foreground colour, black when the document returns null, is written twice with
            // the same three operands, so the lines drawn next use the text colour.
            Color color = ((HTMLDocument) view.getElement()
                    .getDocument()).getForeground(view
                    .getAttributes());

            if (color == null) {
                color = Color.black;
            }

            double red = color.getRed() / 255.0;
            double green = color.getGreen() / 255.0;
            double blue = color.getBlue() / 255.0;

            pdfOperators += ""
                    + red
                    + " "
                    + green
                    + " "
                    + blue
                    + xorDecode("")
                    + red
                    + " "
                    + green
                    + " "
                    + blue
                    + xorDecode("");

            // The underline sits 1 point below the baseline and runs from xIndent to the truncated
            // xIndent + fixedWidth.
            if (StyleConstants.isUnderline(view.getAttributes())) {
                pdfOperators += xorDecode("")
                        + xIndent
                        + " "
                        + (yPostion - 1)
                        + xorDecode("")
                        + (int) (xIndent + fixedWidth)
                        + " "
                        + (yPostion - 1)
                        + xorDecode("");
            }

            // The overline comes only from CSS text-decoration with the value tested here. It is
            // drawn 2 points under the ascent line.
            boolean overlined = view.getAttributes().getAttribute(
                    CSS.Attribute.TEXT_DECORATION) != null
                    && view.getAttributes().getAttribute(
                    CSS.Attribute.TEXT_DECORATION).toString()
                    .equalsIgnoreCase(xorDecode(""));

            if (overlined) {
                pdfOperators += xorDecode("")
                        + xIndent
                        + " "
                        + (yPostion + fontAscent - 2)
                        + xorDecode("")
                        + (int) (xIndent + fixedWidth)
                        + " "
                        + (yPostion + fontAscent - 2)
                        + xorDecode("");
            }

            // Line-through accepts either the CSS text-decoration value or the StyleConstants
            // strike-through flag. Its height is half the ascent minus 2, using integer division.
            // Example: ascent 11 puts it at yPostion + 3.
            boolean lineThrough = view.getAttributes().getAttribute(
                    CSS.Attribute.TEXT_DECORATION) != null
                    && view.getAttributes().getAttribute(
                    CSS.Attribute.TEXT_DECORATION).toString()
                    .equalsIgnoreCase(xorDecode(""));

            if (lineThrough
                    || StyleConstants.isStrikeThrough(view.getAttributes())) {
                pdfOperators += xorDecode("")
                        + xIndent
                        + " "
                        + (yPostion + fontAscent / 2 - 2)
                        + xorDecode("")
                        + (int) (xIndent + fixedWidth)
                        + " "
                        + (yPostion + fontAscent / 2 - 2)
                        + xorDecode("");
            }

            pdfOperators += additionalPdfOperators;

            return (decorations += pdfOperators);
        } catch (Throwable e) {
            // On failure the decorations for this child are dropped, and the caller still moves on
            // to the next child.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Produces colour operators followed by either an image placement or a text-show sequence for
     * one child at horizontal position xPostion. The vertical position comes from the allocation's
     * y. It reads xOrigin and yOrigin, which toPdfString sets just before each call.
     */
    String buildContentOperators(View view, Rectangle allocation,
                                 double xPostion) {
        try {
            // A null allocation becomes an empty rectangle, which forces the text width scale to 0
            // percent whenever the span has width.
            if (allocation == null) {
                allocation = new Rectangle(0, 0, 0, 0);
            }

            AttributeSet elementAttributes = view.getAttributes();

            String pdfString = "";
            String pdfOperators = "";

            // pdfPoints is the font size in points: the LabelView font or the style-sheet font,
            // times pixelScale. Example: 16 px at 0.75 gives 12.
            double pdfPoints = 10;

            if (view instanceof LabelView) {
                pdfPoints = ((LabelView) view).getFont().getSize2D();
            } else {
                pdfPoints = ((HTMLDocument) view.getDocument())
                        .getStyleSheet().getFont(
                                elementAttributes).getSize2D();
            }

            pdfPoints = pdfPoints * PdfExporter.getContext(exporter2).pixelScale;

            // For the format tested here, the size is multiplied by the context's widthCorrection
            // when it is positive. spanWidthOf is called first while widthCorrection is still
            // negative.
            if ((PdfExporter.getContext(exporter2).outputFormat != null)
                    && (PdfExporter.getContext(exporter2).outputFormat
                    .equalsIgnoreCase(xorDecode("")))) {
                if (PdfExporter.getContext(exporter2).widthCorrection < 0) {
                    PdfExporter.getContext(exporter2).spanWidthOf(view);
                }

                if (PdfExporter.getContext(exporter2).widthCorrection > 0) {
                    pdfPoints = pdfPoints * PdfExporter.getContext(exporter2).widthCorrection;
                }
            } else if ((PdfExporter.getContext(exporter2).outputFormat == null)
                    && (PdfExporter.getContext(exporter2).spanWidthOf(view)
                    > (allocation.width * PdfExporter.getContext(exporter2).pixelScale))) {
            }

            double xPos = xPostion;

            // Same y flip as in toPdfString, kept as a double. yBottomPosVar then drops it by the
            // scaled maximum ascent.
            double yPos = pageFormat.getImageableHeight() + ((-pageFormat.getImageableY()
                    + PdfExporter.getContext(exporter2).mediaHeight - (pageFormat.getImageableHeight()
                    + (allocation.y * PdfExporter.getContext(exporter2).pixelScale))));

            Font font6;
            if (view instanceof LabelView) {
                font6 = ((LabelView) view).getFont();
            } else {
                font6 = ((HTMLDocument) view.getDocument())
                        .getStyleSheet()
                        .getFont(elementAttributes);
            }
            FontMetrics fontMetrics = ((HTMLDocument) view.getDocument())
                    .getStyleSheet()
                    .getFontMetrics(font6);
            int h2 = (int) ((double) fontMetrics.getHeight()
                    * PdfExporter.getContext(exporter2).pixelScale);

            double yBottomPosVar = yPos
                    - ((double) fontMetrics.getMaxAscent()
                    * PdfExporter.getContext(exporter2).pixelScale);

            String additionalPdfOperators = "";

            // Images are placed by one of three rules. Floating-image paragraphs use their own
            // scaled allocation x and preferred sizes, align-marked images use xPos and preferred
            // sizes, and the rest use xPos and imageWidth, raised by the scaled maximum ascent.
            // Each placement ends with yOrigin as the image reference.
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                imageView.resolveImage();
                String imageOperators = additionalPdfOperators + xorDecode("");
                if (StyleMetrics.isFloatingImageParagraph(view)) {
                    imageOperators += xorDecode("")
                            + (imageView.getPreferredSpan(View.X_AXIS) * PdfExporter.getContext(exporter2).pixelScale)
                            + xorDecode("")
                            + (imageView.getPreferredSpan(View.Y_AXIS) * PdfExporter.getContext(exporter2).pixelScale)
                            + " "
                            + (allocation.x * PdfExporter.getContext(exporter2).pixelScale + pageFormat.getImageableX())
                            + " "
                            + (yBottomPosVar - (imageView
                            .getPreferredSpan(View.Y_AXIS) * PdfExporter.getContext(exporter2).pixelScale))
                            + xorDecode("")
                            + yOrigin
                            + xorDecode("");
                } else if (StyleMetrics.hasAlignMarker(view)) {
                    imageOperators += xorDecode("")
                            + (imageView.getPreferredSpan(View.X_AXIS) * PdfExporter.getContext(exporter2).pixelScale)
                            + xorDecode("")
                            + (imageView.getPreferredSpan(View.Y_AXIS) * PdfExporter.getContext(exporter2).pixelScale)
                            + " "
                            + xPos
                            + " "
                            + (yBottomPosVar - (imageView
                            .getPreferredSpan(View.Y_AXIS) * PdfExporter.getContext(exporter2).pixelScale))
                            + xorDecode("")
                            + yOrigin
                            + xorDecode("");
                } else {
                    imageOperators += xorDecode("")
                            + (imageView.imageWidth * PdfExporter.getContext(exporter2).pixelScale)
                            + xorDecode("")
                            + (imageView.getPreferredSpan(View.Y_AXIS) * PdfExporter.getContext(exporter2).pixelScale)
                            + " "
                            + xPos
                            + " "
                            + (yBottomPosVar - (imageView
                            .getPreferredSpan(View.Y_AXIS) * PdfExporter.getContext(exporter2).pixelScale)
                            + fontMetrics.getMaxAscent()
                            * PdfExporter.getContext(exporter2).pixelScale)
                            + xorDecode("")
                            + yOrigin
                            + xorDecode("");
                }

                // After the image, the position moves to its right edge at yBottomPosVar, so
                // content that follows continues from there.
                pdfOperators = imageOperators + xorDecode("")
                        + (xPos + imageView.imageWidth * PdfExporter.getContext(exporter2).pixelScale)
                        + " " + yBottomPosVar + xorDecode("");
            } else if ((view instanceof FormFieldView)
                    && (((FormFieldView) view).captureImage() != null)) {
                Image image = ((FormFieldView) view).captureImage();
                String imageOperators = additionalPdfOperators + xorDecode("");
                imageOperators += xorDecode("")
                        + image.getWidth(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale + xorDecode("")
                        + image.getHeight(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale + " " + xPos + " "
                        + (yBottomPosVar
                        - image.getHeight(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale
                        + fontMetrics.getMaxAscent() * PdfExporter.getContext(exporter2).pixelScale)
                        + xorDecode("")
                        + yOrigin
                        + xorDecode("");

                pdfOperators = imageOperators + xorDecode("")
                        + (xPos + image.getWidth(PdfExporter.getContext(exporter2).editorPane)
                        * PdfExporter.getContext(exporter2).pixelScale)
                        + " " + yBottomPosVar + xorDecode("");
            } else {
                // Text branch: the view's text is extracted through HtmlPdfWriter and shown with
                // the font reference xOrigin.
                String elementText = HtmlPdfWriter.extractViewText(PdfExporter.getContext(exporter2),
                        view.getElement(), view);

                // wids is the horizontal scaling percentage, 100 unless the measured span exceeds
                // the scaled allocation. Example: a span of 150 against an allocation width of 160
                // at 0.75 (120) gives 80.
                float wids = 100f;
                double widthQueried = PdfExporter.getContext(exporter2).spanWidthOf(view);

                if (widthQueried > (allocation.width * PdfExporter.getContext(exporter2).pixelScale)) {
                    wids = (float) ((allocation.width * PdfExporter.getContext(exporter2).pixelScale)
                            / widthQueried) * 100f;
                }

                // Records the element being written so later code can see which element produced
                // the last text run.
                currentElement = view.getElement();

                // Superscript, from either vertical-align value tested here, raises the text by 3
                // points and subscript lowers it by 3. Subscript wins when both are set because it
                // is assigned last.
                boolean sup = (elementAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN) != null)
                        && (((elementAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
                        .equalsIgnoreCase(xorDecode(""))) || (elementAttributes
                        .getAttribute(CSS.Attribute.VERTICAL_ALIGN)
                        .toString().equalsIgnoreCase(xorDecode(""))))) ? true
                        : false;

                boolean sub = StyleConstants.isSubscript(elementAttributes);
                int shift = 0;
                if (sup) {
                    shift = 3;
                }
                if (sub) {
                    shift = -3;
                }

                // The text operators carry xOrigin, pdfPoints, the rise, the context's
                // letterSpacing and wids, then the extracted text. In this branch letterSpacing is
                // written on the shared context before it is read, and the value stays there for
                // later views.
                if ((PdfExporter.getContext(exporter2).outputFormat != null)
                        && (PdfExporter.getContext(exporter2).outputFormat
                        .equalsIgnoreCase(xorDecode("")))) {
                    if (font6.getFamily().equalsIgnoreCase(xorDecode(""))
                            || font6.getFamily().equalsIgnoreCase(xorDecode(""))) {
                        PdfExporter.getContext(exporter2).letterSpacing =
                                PdfExporter.getContext(exporter2).letterSpacing * pdfPoints;
                    }
                    PdfExporter.getContext(exporter2).letterSpacing = 0.0;
                    PdfExporter.getContext(exporter2).letterSpacing =
                            PdfExporter.getContext(exporter2).letterSpacing * pdfPoints;

                    if (font6.getFamily().equalsIgnoreCase(xorDecode(""))) {
                        PdfExporter.getContext(exporter2).letterSpacing = 0.0;
                    }
                    pdfOperators = xorDecode("")
                            + xOrigin + " "
                            + pdfPoints + xorDecode("")
                            + shift + xorDecode("")
                            + PdfExporter.getContext(exporter2).letterSpacing + xorDecode("")
                            + wids + xorDecode("")
                            + "" + elementText + xorDecode("") + "";
                } else {
                    pdfOperators = xorDecode("") + xOrigin
                            + " " + pdfPoints + xorDecode("")
                            + shift + xorDecode("")
                            + PdfExporter.getContext(exporter2).letterSpacing + xorDecode("") + wids
                            + xorDecode("")
                            + "" + elementText
                            + xorDecode("") + "";
                }

                if (StyleConstants.isUnderline(elementAttributes)) {
                    String decorations2 = "";

                    for (int iterator = 0; iterator < elementText.length(); iterator++) {
                        decorations2 += "";
                    }
                }
            }

            // Colour operators go in front of the content operators, using black when the document
            // gives no foreground.
            String color = "";

            Color forgroundColor = ((HTMLDocument) view.getElement()
                    .getDocument()).getForeground(view
                    .getAttributes());

            if (forgroundColor == null) {
                forgroundColor = Color.black;
            }

            double red = forgroundColor.getRed() / 255.0;
            double green = forgroundColor.getGreen() / 255.0;
            double blue = forgroundColor.getBlue() / 255.0;

            color += ""
                    + red
                    + " "
                    + green
                    + " "
                    + blue
                    + xorDecode("")
                    + red
                    + " "
                    + green
                    + " "
                    + blue
                    + xorDecode("");

            if (StyleConstants.isUnderline(elementAttributes)) {

            }
            String contentOperators = color + pdfOperators;

            return (pdfString += contentOperators);
        } catch (Throwable ignored) {
            ignored.printStackTrace();
            return "";
        }
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(String input) {
        // Each character is XORed with a mask chosen by its position modulo 5, so the output has
        // the same length as the input.
        char[] chars = input.toCharArray();
        for (int i = 0, mask; i < chars.length; i++) {
            switch (i % 5) {
              case 0: mask = 68; break;
              case 1: mask = 115; break;
              case 2: mask = 31; break;
              case 3: mask = 113; break;
              default: mask = 42; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars);
    }

    /**
     * Every child gets exactly one childIndexes entry, and any link, image or font object it needs
     * is added to the exporter. This view's id is taken only after all of that.
     */
    PdfViewBuilder(PdfExporter exporter, View view, Rectangle allocation) {
        super(exporter, view, allocation);
        this.exporter2 = exporter;

        // shared document state is held by the writer that owns the exporter
        PdfExporter.getContext(exporter).version--;
        // xPos totals spanWidthOf for the children already passed, truncated to int at each step,
        // to place link rectangles along the line. Button form fields do not advance it.
        int xPos = 0;
        for (int iterator = 0; iterator < view.getViewCount(); iterator++) {
            View rootView = view.getView(iterator);

            Rectangle allocation2 = (Rectangle) view
                    .getChildAllocation(iterator, allocation);

            if (rootView instanceof ImageView) {
                if ((((int) (((ImageView) rootView).resolveImage().getWidth(PdfExporter.getContext(exporter).editorPane)
                        * PdfExporter.getContext(exporter).pixelScale)) != 0)
                        && (((int) (((ImageView) rootView).resolveImage().getHeight(PdfExporter.getContext(exporter).editorPane)
                        * PdfExporter.getContext(exporter).pixelScale)) == 0)) {
                }
            }

            // Button-type form fields record only exporter.column and skip link, image and font
            // handling.
            if ((rootView instanceof FormFieldView)
                    && (((FormFieldView) rootView).isButtonType())) {
                childIndexes.add(new Integer(exporter.column));
                continue;
            }

            AttributeSet rootViewElementAttributes = rootView.getElement()
                    .getAttributes();

            // Anchors come from the A tag attribute set on the child's element. Only those
            // carrying HREF or NAME become link annotations.
            Object anchorProperty = (rootViewElementAttributes
                    .getAttribute(HTML.Tag.A));

            if ((anchorProperty != null)
                    && (((((AttributeSet) anchorProperty)
                    .getAttribute(HTML.Attribute.HREF)) != null) || ((((AttributeSet) anchorProperty)
                    .getAttribute(HTML.Attribute.NAME)) != null))) {

                AttributeSet anchorTag = (AttributeSet) anchorProperty;
                // Anchors whose CLASS matches the value tested here, defined directly on the tag,
                // also have their href fetched as a URL into three stream elements added after the
                // annotation. A bad or missing href throws before anything is added and is
                // printed.
                if ((anchorTag.getAttribute(HTML.Attribute.CLASS) != null)
                        && (anchorTag
                        .getAttribute(HTML.Attribute.CLASS)
                        .toString()
                        .equalsIgnoreCase(xorDecode("")))
                        && anchorTag.isDefined(HTML.Attribute.CLASS)
                        && anchorTag.containsAttribute(
                        HTML.Attribute.CLASS, anchorTag
                        .getAttribute(HTML.Attribute.CLASS))) {
                    try {
                        String address = anchorTag.getAttribute(
                                HTML.Attribute.HREF).toString();
                        URL urlZip = new URL(address);

                        Rectangle rootViewLocation = new Rectangle(
                                allocation2);

                        PdfLinkRenderer pdfAnnotationRef = new PdfLinkRenderer(exporter,
                                rootView, rootViewLocation);

                        // linkY receives a horizontal position: the line's scaled left edge plus
                        // the margin and any FloatingLineView inset, plus xPos.
                        double linkShift = (view instanceof FloatingLineView)
                                ? ((allocation.x * PdfExporter.getContext(exporter).pixelScale)
                                + pageFormat.getImageableX() + ((FloatingLineView) view)
                                .getLeftInset() * PdfExporter.getContext(exporter).pixelScale)
                                : ((allocation.x * PdfExporter.getContext(exporter).pixelScale)
                                + pageFormat.getImageableX());
                        pdfAnnotationRef.linkY = linkShift + xPos;

                        exporter.addElement(pdfAnnotationRef);

                        exporter
                                .addElement(new BinaryStreamElement(exporter));
                        exporter
                                .addElement(new ContentStreamElement(exporter,
                                        urlZip, xorDecode("")));
                        exporter.addElement(new RawStreamElement(
                                exporter, urlZip));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                } else {
                    Rectangle rootViewLocation = new Rectangle(
                            allocation2);

                    PdfLinkRenderer pdfAnnotationRef = new PdfLinkRenderer(exporter,
                            rootView, rootViewLocation);
                    double linkShift = (view instanceof FloatingLineView)
                            ? ((allocation.x * PdfExporter.getContext(exporter).pixelScale) + pageFormat.getImageableX()
                            + ((FloatingLineView) view).getLeftInset()
                            * PdfExporter.getContext(exporter).pixelScale)
                            : ((allocation.x * PdfExporter.getContext(exporter).pixelScale) + pageFormat.getImageableX());
                    pdfAnnotationRef.linkY = linkShift + xPos;

                    exporter.addElement(pdfAnnotationRef);
                }
            }

            // The advance comes before the image check, so images also push later links along.
            xPos = (int) ((float) xPos + (float) PdfExporter.getContext(exporter).spanWidthOf(rootView));

            // Images are shared by URL. The first occurrence adds an ImageElement and records it
            // in linkAnchors, and later ones reuse its sequence. An image with no URL gets its own
            // element keyed by itself, so it is never reused.
            if (rootView instanceof ImageView) {

                URL imageLocation = ((ImageView) rootView).getImageUrl();

                if ((imageLocation != null)
                        && (!PdfExporter.getContext(exporter).linkAnchors.containsKey(imageLocation))) {
                    ImageElement imageElement = new ImageElement(exporter,
                            rootView, allocation2);
                    exporter.addElement(imageElement);
                    PdfExporter.getContext(exporter).linkAnchors.put(imageLocation, imageElement);
                    childIndexes.add(new Integer(imageElement.sequence));
                } else if (imageLocation == null) {

                    ImageElement imageElement = new ImageElement(exporter,
                            rootView, allocation2);
                    exporter.addElement(imageElement);
                    try {
                        PdfExporter.getContext(exporter).linkAnchors.put(imageElement,
                                imageElement);
                    } catch (Throwable ignored) {
                        ignored.printStackTrace();
                    }

                    childIndexes.add(new Integer(imageElement.sequence));
                } else {
                    // previously created image
                    childIndexes.add(new Integer(
                            ((ImageElement) PdfExporter.getContext(exporter).linkAnchors.get(imageLocation)).sequence));
                }
                continue;
            }

            // Form fields with a captured image get a JpegImageElement and record exporter.column.
            if ((rootView instanceof FormFieldView)
                    && (((FormFieldView) rootView).captureImage() != null)) {
                exporter.addElement(new JpegImageElement(exporter,
                        rootView, allocation2));
                childIndexes.add(new Integer(exporter.column));
                continue;
            }

            // Text children get a PdfTextView font object chosen by output format. One format
            // shares a single object under a fixed key, three formats key by buildFontKey and
            // embed font data, and every other format, including null, keys by font family. On
            // reuse, exporter.row is set to the stored itemId.
            if (PdfExporter.getContext(exporter).outputFormat
                    != null && (PdfExporter.getContext(exporter).outputFormat
                    .equalsIgnoreCase(xorDecode("")))) {
                if (PdfExporter.getContext(exporter).fontFilesByKey.get(xorDecode("")) == null) {
                    PdfTextView pdfTextView = new PdfTextView(exporter,
                            rootView, allocation2);
                    exporter.addElement(pdfTextView);
                    // The recorded number is exporter.row as read after addElement returns.
                    childIndexes.add(new Integer(exporter.row));

                    ChildBlock pdfHierarchy = new ChildBlock(exporter,
                            rootView, allocation2);
                    exporter.addElement(pdfHierarchy);
                    pdfTextView.children.addElement(pdfHierarchy);
                    pdfHierarchy.pdfElement = new PdfElement(exporter,
                            view, allocation);
                    exporter.addElement(pdfHierarchy.pdfElement);
                    // Later text children in this format find this entry and reuse its itemId.
                    PdfExporter.getContext(exporter).fontFilesByKey.put(xorDecode(""),
                            pdfTextView);
                    // Each newly created font object is also appended to the context's annotations
                    // list.
                    PdfExporter.getContext(exporter).annotations.add(pdfTextView);
                } else {
                    childIndexes.add(new Integer(
                            ((PdfTextView) PdfExporter.getContext(exporter).fontFilesByKey.get(xorDecode(""))).itemId));
                    exporter.row =
                            ((PdfTextView) PdfExporter.getContext(exporter).fontFilesByKey.get(xorDecode(""))).itemId;
                }
            } else if ((PdfExporter.getContext(exporter).outputFormat != null)
                    && ((PdfExporter.getContext(exporter).outputFormat
                    .equalsIgnoreCase(xorDecode("")))
                    || (PdfExporter.getContext(exporter).outputFormat
                    .equalsIgnoreCase(xorDecode(""))) || (PdfExporter.getContext(exporter).outputFormat
                    .equalsIgnoreCase(xorDecode(""))))) {
                ((HTMLDocument) rootView.getDocument()).getStyleSheet()
                        .getFont(rootView.getAttributes());
                // The font key for this child decides whether its font was already embedded.
                String key5 = PdfExporter.getContext(exporter).buildFontKey(rootView);
                if (PdfExporter.getContext(exporter).fontFilesByKey.get(key5) == null) {
                    PdfTextView pdfTextView = new PdfTextView(exporter,
                            rootView, allocation2);
                    exporter.addElement(pdfTextView);
                    childIndexes.add(new Integer(exporter.row));

                    // One of the three formats also gets a PdfStreamRenderer page info and a
                    // ChildBlock holding the TextBlock. The other two attach the TextBlock
                    // directly as firstBlock.
                    if (PdfExporter.getContext(exporter).outputFormat
                            .equalsIgnoreCase(xorDecode(""))) {
                        try {
                            pdfTextView.pageInfo = new PdfStreamRenderer(
                                    exporter, rootView, allocation2);
                            exporter
                                    .addElement(pdfTextView.pageInfo);
                            ChildBlock pdfHierarchy = new ChildBlock(
                                    exporter, rootView, allocation2);
                            exporter.addElement(pdfHierarchy);
                            pdfTextView.children.addElement(pdfHierarchy);

                            pdfHierarchy.pdfElement = new TextBlock(
                                    exporter, rootView, allocation);
                            exporter.addElement(pdfHierarchy.pdfElement);

                            ((TextBlock) pdfHierarchy.pdfElement).fontEmbed = new PdfFontEmbed(
                                    exporter, rootView, allocation);
                            exporter
                                    .addElement(((TextBlock) pdfHierarchy.pdfElement).fontEmbed);
                            ((TextBlock) pdfHierarchy.pdfElement).fontEmbed.info = new PdfDocumentInfo(
                                    exporter, rootView, allocation);

                            ((TextBlock) pdfHierarchy.pdfElement).fontEmbed.info.dataLength =
                                    ((TextBlock) pdfHierarchy.pdfElement).fontEmbed.compressedData.length;
                            exporter
                                    .addElement(((TextBlock) pdfHierarchy.pdfElement).fontEmbed.info);
                            // The map briefly holds the PdfFontEmbed, then the PdfTextView
                            // replaces it under the same key. The reuse branch casts the stored
                            // entry to PdfTextView.
                            PdfExporter.getContext(exporter).fontFilesByKey.put(key5,
                                    ((TextBlock) pdfHierarchy.pdfElement).fontEmbed);
                            PdfExporter.getContext(exporter).fontFilesByKey.put(key5,
                                    pdfTextView);
                        } catch (Throwable ignored) {
                            ignored.printStackTrace();
                        }
                    } else {
                        pdfTextView.firstBlock = new TextBlock(exporter,
                                rootView, allocation);
                        exporter.addElement(pdfTextView.firstBlock);
                        pdfTextView.firstBlock.fontEmbed = new PdfFontEmbed(
                                exporter, rootView, allocation);
                        exporter
                                .addElement(pdfTextView.firstBlock.fontEmbed);
                        pdfTextView.firstBlock.fontEmbed.info = new PdfDocumentInfo(
                                exporter, rootView, allocation);

                        // The info object's dataLength is copied from the length of the embedded
                        // font's compressed data.
                        pdfTextView.firstBlock.fontEmbed.info.dataLength =
                                pdfTextView.firstBlock.fontEmbed.compressedData.length;
                        exporter
                                .addElement(pdfTextView.firstBlock.fontEmbed.info);
                        PdfExporter.getContext(exporter).fontFilesByKey.put(key5,
                                pdfTextView.firstBlock.fontEmbed);
                        PdfExporter.getContext(exporter).fontFilesByKey.put(key5,
                                pdfTextView);
                    }
                    PdfExporter.getContext(exporter).annotations.add(pdfTextView);
                } else {
                    // previously created font
                    childIndexes.add(new Integer(
                            ((PdfTextView) PdfExporter.getContext(exporter).fontFilesByKey.get(key5)).itemId));
                    exporter.row = ((PdfTextView) PdfExporter.getContext(exporter).fontFilesByKey
                            .get(key5)).itemId;
                }
            } else {
                // Formats not matched above need only one PdfTextView per font family.
                String familyName = PdfExporter.getContext(exporter).fontFamilyOf(rootView);
                if (PdfExporter.getContext(exporter).fontFilesByKey.get(familyName) == null) {
                    PdfTextView pdfTextView = new PdfTextView(exporter, rootView,
                            allocation2);
                    exporter.addElement(pdfTextView);
                    childIndexes.add(new Integer(exporter.row));
                    PdfExporter.getContext(exporter).fontFilesByKey.put(familyName,
                            pdfTextView);
                    PdfExporter.getContext(exporter).annotations.add(pdfTextView);
                } else {
                    // previously created font
                    childIndexes.add(new Integer(
                            ((PdfTextView) PdfExporter.getContext(exporter).fontFilesByKey
                                    .get(familyName)).itemId));
                    exporter.row =
                            ((PdfTextView) PdfExporter.getContext(exporter).fontFilesByKey.get(familyName)).itemId;
                }
            }
        }
        // With the decrement before the loop and this increment after it, the id equals the
        // starting version unless code run inside the loop changes version.
        PdfExporter.getContext(exporter).version++;
        this.id = PdfExporter.getContext(exporter).version;
    }

}
