/*
 * Turns one laid-out HTML view into drawing text for its background fill and its four border
 * lines. Each builder reads colors, widths and styles from the view's CSS and HTML attributes, and
 * for table cells and rows also from their parent or grandparent views. It then maps the view's
 * pixel rectangle to page units with the exporter context's pixelScale and mediaHeight and the
 * inherited pageFormat. The constructor may first pull a table cell's inherited bounds inside its
 * insets. toPdfString and buildRoundedBoxCommands put the inherited id and the command's byte
 * length ahead of the command; buildViewCommands returns the bare command.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.TableRowView;
import obnotia.administration.renderers.CssBackgroundRenderer;
import obnotia.administration.renderers.StyleMetrics;
import obnotia.administration.renderers.StyledBlockView;
import obnotia.administration.renderers.TableCellView;
import obnotia.administration.renderers.TableView;

/**
 * Builds drawing text from the inherited view, bounds, pageFormat and id and from the exporter's
 * context. No builder method assigns a field of this class, so after construction the builders can
 * be called in any order.
 */
class PdfBorderPainter extends PdfTextRenderer {

    /**
     * Compared against unscramble output in the top and bottom border tests of all three builders,
     * but not in the left and right tests. This class assigns it only here.
     */
    String tagName = unscramble("");
    /**
     * Selects the alternate geometry in the explicit-border branches of buildViewCommands and
     * toPdfString, and in toPdfString's background rectangle; buildRoundedBoxCommands does not
     * read it. It starts false and this class never assigns it again.
     */
    boolean reversed = false;
    /**
     * Kept so every coordinate step can call PdfExporter.getContext(exporter) to read pixelScale
     * and mediaHeight.
     */
    private final PdfExporter exporter;

    /**
     * All three arguments go up to PdfTextRenderer first, so the inherited view and bounds are
     * already set when the cell adjustment below replaces bounds.
     */
    PdfBorderPainter( PdfExporter exporter, View view, Rectangle bounds ) {
        super( exporter, view, bounds );
        this.exporter = exporter;

        // A table cell's rectangle is pulled inside the cell insets unless its grandparent view,
        // reached as cell to parent to parent, carries the key and value tested below; views of
        // any other type keep the bounds they were given.
        if(view instanceof TableCellView) {
                // The key and value are looked up first in the grandparent's element attributes
                // and then in the grandparent view's resolved attributes, and a match in either
                // leaves the bounds untouched. Each getAttribute result is null-checked before
                // toString, so a missing key falls through to the else branch.
                if((((view.getParent()).getParent()).getElement().getAttributes().getAttribute(unscramble("")) != null &&
                        ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(unscramble("")).toString().equals(unscramble(""))) ||
                        (((view.getParent()).getParent()).getAttributes().getAttribute(unscramble("")) != null &&
                        ((view.getParent()).getParent()).getAttributes().getAttribute(unscramble("")).toString().equals(unscramble("")))) {
                    ;
                } else {
                    // Moves the origin by the left and top insets, but shrinks the width by the
                    // left inset alone and the height by the bottom inset alone, with each inset
                    // truncated to int. Example: bounds (10, 20, 100, 50) with insets left 2.6,
                    // top 3 and bottom 4 gives (12, 23, 98, 46).
                    super.bounds = new Rectangle((int)bounds.x+(int)((TableCellView)view).getLeftInset(),
                            (int)bounds.y+(int)((TableCellView)view).getTopInset(),
                            (int)bounds.width-(int)((TableCellView)view).getLeftInset(),
                            (int)bounds.height-(int)((TableCellView)view).getBottomInset());
                }
        }
    }

    /**
     * Returns bare drawing text for this view's background color and borders, without the id and
     * length header the other two builders add. On any Throwable it prints the stack trace and
     * returns an empty string. The bounds parameter shadows the inherited field, so the table
     * resizing below replaces only the local reference and leaves both the field and the caller's
     * Rectangle unchanged.
     */
    String buildViewCommands( View view, Rectangle bounds ) {
        try {
            String command = "";
            double
                    x=0,
                    y=0;
            Object objectBackgroundColor = null;

            // The background lookup tries CSS background-color, then the CSS background shorthand,
            // then the element's HTML bgcolor attribute, and the first non-null value wins. The
            // raw object is turned into a Color through the style sheet only when a fill is
            // written.
            objectBackgroundColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (objectBackgroundColor == null)
                objectBackgroundColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);

            // The element's bgcolor is used only when both CSS lookups returned null and the
            // element's attribute set reports that it contains bgcolor with exactly the value just
            // fetched.
            if ((objectBackgroundColor == null) && (view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null)
                    && (view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR)))) {
                objectBackgroundColor = view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
            }

            command = "";
            // Border widths in layout pixels, one per side, resolved by StyleMetrics. They serve
            // both as stroke widths and as the amounts by which table rectangles are grown, and
            // later as offsets in the reversed geometry.
            int leftMargin = StyleMetrics.getLeftBorderWidth(view.getAttributes(), view.getElement());
            int topMargin = StyleMetrics.getTopBorderWidth(view.getAttributes(), view.getElement());
            int bottomMargin = StyleMetrics.getBottomBorderWidth(view.getAttributes(), view.getElement());
            int rightMargin = StyleMetrics.getRightBorderWidth(view.getAttributes(), view.getElement());

            // This resolved color only decides whether a fill color is written; the color text
            // itself comes from objectBackgroundColor. The variable is reused further down to hold
            // a parsed border color string.
            Color color = new CssBackgroundRenderer(view.getAttributes(), (((HTMLDocument)view.getDocument()).getStyleSheet()), view ).backgroundColor;

            // A table's rectangle grows outward by its own border widths, but y moves up by only
            // half the top width while the full top width is added to the height. Example: bounds
            // (50, 40, 200, 100) with every side 2 gives (48, 39, 204, 104).
            if(view instanceof TableView) {
                bounds = new Rectangle(bounds.x - leftMargin,
                bounds.y - topMargin/2,
                bounds.width + rightMargin + leftMargin,
                bounds.height + bottomMargin + topMargin);
            } else if(view instanceof TableRowView) {
                // A row uses the border widths of its parent view rather than its own.
                int marginLeft = StyleMetrics.getLeftBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                int marginTop = StyleMetrics.getTopBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                int marginBottom = StyleMetrics.getBottomBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());
                int marginRight = StyleMetrics.getRightBorderWidth(view.getParent().getAttributes(), view.getParent().getElement());

                // Each parent width above 1 is reduced by one, so widths 0 and 1 pass through
                // unchanged. The cell branch below applies the same rule.
                if(marginLeft > 1)
                    marginLeft -= 1;
                if(marginTop > 1)
                    marginTop -= 1;
                if(marginBottom > 1)
                    marginBottom -= 1;
                if(marginRight > 1)
                    marginRight -= 1;

                // Rows shrink inward by the adjusted widths, again moving y by only half the top
                // width. Example: parent widths of 3 become 2, so row bounds (50, 40, 200, 30)
                // become (52, 41, 196, 26).
                bounds = new Rectangle(bounds.x + marginLeft,
                bounds.y + marginTop/2,
                bounds.width - marginRight - marginLeft,
                bounds.height - marginBottom - marginTop);
            } else if(view instanceof TableCellView) {
                // A cell takes the widths of its grandparent view, reached as cell to row to
                // table. Unlike a row, it shrinks by the full top width rather than half.
                int marginLeft = StyleMetrics.getLeftBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                int marginTop = StyleMetrics.getTopBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                int marginBottom = StyleMetrics.getBottomBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());
                int marginRight = StyleMetrics.getRightBorderWidth(view.getParent().getParent().getAttributes(), view.getParent().getParent().getElement());

                if(marginLeft > 1)
                    marginLeft -= 1;
                if(marginTop > 1)
                    marginTop -= 1;
                if(marginBottom > 1)
                    marginBottom -= 1;
                if(marginRight > 1)
                    marginRight -= 1;

                // Example: grandparent widths of 1 stay 1, so cell bounds (60, 50, 80, 20) become
                // (61, 51, 78, 18).
                bounds = new Rectangle(bounds.x + marginLeft,
                bounds.y + marginTop,
                bounds.width - marginRight - marginLeft,
                bounds.height - marginBottom - marginTop);
            }


            // Page x is the layout x scaled by pixelScale and shifted by the imageable left edge.
            // Example: bounds.x 100, pixelScale 0.75 and imageable x 36 give 111.0.
            x = bounds.x * (PdfExporter.getContext(exporter)).pixelScale + pageFormat.getImageableX();
            // Flips the y axis so that a layout y growing downward becomes a page y growing
            // upward. The expression reduces to mediaHeight minus the imageable y (truncated to
            // int here) minus the scaled layout y. Example: mediaHeight 842, imageable y 36.5,
            // bounds.y 100 and pixelScale 0.75 give 842 - 36 - 75 = 731.0.
            y = pageFormat.getImageableHeight()
                        + ( -(int) pageFormat.getImageableY() + PdfExporter.getContext(exporter).mediaHeight
                            - (pageFormat.getImageableHeight()
                                    + bounds.y * (PdfExporter.getContext(exporter)).pixelScale
                                )
                            );

            // A fill color is written only when CssBackgroundRenderer found a background. The text
            // is then derived again from objectBackgroundColor through the style sheet, and any
            // exception there reaches the outer catch, which discards everything built so far.
            if (color != null) {
                Color backgroundColor = ( ( (HTMLDocument) view.getDocument()).getStyleSheet() ).stringToColor((objectBackgroundColor).toString());

                command += colorToPdf( backgroundColor );
                if((( (bounds.height *(PdfExporter.getContext(exporter)).pixelScale) + "").indexOf("") == -1) &&
                    reversed) {
                }
            }

            // The scaled height in page units. It is the drop from the top edge y to the bottom
            // edge y - height that the bottom, left and right lines use.
            double height = bounds.height * (PdfExporter.getContext(exporter)).pixelScale;
            if (((height + "").indexOf("") == -1) )
            {
                // Border color is resolved from StyleMetrics first, then for td and th elements
                // from a table-level fallback, then from the CSS background. Whatever object
                // survives decides whether any side is drawn, because all four sides sit under the
                // null test further down.
                Object objectColor = StyleMetrics.getBorderColor(view.getElement(), view.getAttributes());
                // Only td and th elements without a resolved border color reach this fallback,
                // which looks at the element two levels up.
                if((objectColor == null) && (StyleMetrics.hasTag(view.getElement(), HTML.Tag.TD) ||
                        (StyleMetrics.hasTag(view.getElement(), HTML.Tag.TH)))) {
                    // If that element carries an HTML border attribute with any value, the cell
                    // gets Color.gray.brighter(). Otherwise the cell's CSS border-color is used,
                    // which may itself be null.
                    if((view.getElement().getParentElement().getParentElement().getAttributes()).getAttribute(HTML.Attribute.BORDER) != null)
                        objectColor = Color.gray.brighter();
                    else
                        objectColor = view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                }
                // As a last resort the CSS background value stands in. A view with a background
                // but no border color therefore still passes the null test and goes on to the
                // per-side checks.
                if (objectColor == null) {
                    objectColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
                }


                // Sets the base stroke color: a Color object is converted directly and a String is
                // parsed by the style sheet. An object of any other type adds no color here but
                // still lets the sides be drawn.
                if (objectColor != null) {
                    if ((objectColor instanceof Color)) {
                        command += colorToPdf( (Color) objectColor);
                    } else {
                        if (objectColor instanceof String) {
                            color = ( ( (HTMLDocument) view.getDocument()).getStyleSheet()).stringToColor(objectColor.toString());
                            if (color != null) {
                                command += colorToPdf(color);
                            } else {
                                // When the style sheet cannot parse the string, a case-insensitive
                                // match against the unscramble value picks black and anything else
                                // picks white.
                                if(((String)objectColor).equalsIgnoreCase(unscramble("")))
                                    command += colorToPdf(Color.black);
                                else
                                    command += colorToPdf(Color.white);
                            }
                        }
                    }

                }

                // Each side follows the same pattern. It reads the side's style (replaced by
                // unscramble output when null), writes the side's own color if one is set, then
                // draws either the explicit CSS border or, for cells and tables, a fallback taken
                // from the HTML border attribute.
                if (objectColor != null) {

                    // render top border
                    String cssTopBorderStyle = StyleMetrics.getTopBorderStyle(view.getAttributes());
                    if ((cssTopBorderStyle == null))
                        cssTopBorderStyle = unscramble("");

                    Color cssTopBorderColor = StyleMetrics.getTopBorderColor(view.getElement(), view.getAttributes());
                    // The side color is compared with StyleMetrics.defaultColor by reference, so
                    // only that exact instance is skipped. Any other Color is appended after the
                    // base color and ahead of this side's line.
                    if (cssTopBorderColor != null && (cssTopBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssTopBorderColor);
                    }

                    // The explicit branch needs a positive width, a tagName different from the
                    // unscramble value, and a style matching neither of the two unscramble values,
                    // ignoring case. If any test fails, cells and tables try the HTML border
                    // fallback and other views draw nothing on this side.
                    if ((topMargin > 0) && (!tagName.equals(unscramble("")))
                      && (!cssTopBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssTopBorderStyle.equalsIgnoreCase(unscramble("")))
                    ) {
                        // The normal geometry strokes with width minus 0.5 along the top edge,
                        // from x to x plus the scaled width at height y. Example: top width 2, x
                        // 111, scaled width 150 and y 731 give a 1.5 wide line from (111, 731) to
                        // (261, 731). The reversed geometry uses the full width, moves the line
                        // left by leftMargin and down by topMargin, and shortens it by both side
                        // widths.
                        if(!reversed)
                            command += (topMargin - 0.5) +
                                    unscramble("") + "" + " " +
                                    x + " " +
                                    y +
                                    unscramble("") +
                                    (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                    " " +
                                    y + unscramble("");
                        else
                            command += topMargin +
                                    unscramble("") + "" + " " +
                                    (x - leftMargin) + " " +
                                    (y - topMargin) +
                                    unscramble("") +
                                    (x + PdfExporter.getContext(exporter).pixelScale * bounds.width - leftMargin - rightMargin) +
                                    " " +
                                    (y - topMargin) +
                                    unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // Fallback width source: a cell reads the HTML border attribute of
                                // its grandparent view's element, while a table reads its own
                                // element's HTML border and then its CSS border.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                // The fallback is dropped when StyleMetrics reports a CSS border
                                // value equal, ignoring case, to the unscramble value and a CSS
                                // border is defined either on this view or, for a cell, on its
                                // grandparent view. A CSS rule can thereby suppress the HTML
                                // attribute.
                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    // parseCssLength turns the attribute's text into a number; a
                                    // result of zero or below draws nothing on this side.
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // Cell fallback widths above 2 are capped at 2 here, while
                                        // tables keep the parsed value. Example: a border of 5
                                        // gives a cell stroke of 1 and a table stroke of 4 after
                                        // the subtraction below.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 2;
                                    // The fallback stroke is one less than the parsed width and
                                    // runs along the same top edge as the normal explicit line, so
                                    // a border of 1 gives a stroke width of 0.
                                    command += (tempBorderVal - 1) +
                                                unscramble("") + "" + " " +
                                                x + " " +
                                                y +
                                                unscramble("") +
                                                (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                             " " +
                                                y + unscramble("");
                                    }
                            }
                        }


                    // render bottom border
                    String cssBottomBorderStyle = StyleMetrics.getBottomBorderStyle(view.getAttributes());
                    if ((cssBottomBorderStyle == null))
                        cssBottomBorderStyle = unscramble("");

                    // The bottom side mirrors the top, with its own style and color lookups, and
                    // its explicit test also checks tagName.
                    Color cssBottomBorderColor = StyleMetrics.getBottomBorderColor(view.getElement(), view.getAttributes());
                    if (cssBottomBorderColor != null && (cssBottomBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssBottomBorderColor);
                    }

                    if ((bottomMargin > 0) && (!tagName.equals(unscramble("")))
                    && (!cssBottomBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssBottomBorderStyle.equalsIgnoreCase(unscramble(""))) ){
                    int j = bottomMargin;
                    // Example: bottom width 3, y 731 and height 60 give a 2.5 wide line at 671 in
                    // the normal geometry. The reversed geometry uses width 2 and raises the line
                    // by the full width to 674.
                    if(!reversed)
                        command += (j - 0.5) +
                            unscramble("") + "" + " " +
                            x + " " +
                            (y - height) +
                            unscramble("") +
                            (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                             " " +
                            (y - height) +
                            unscramble("");
                    else
                        command += (j - 1) +
                            unscramble("") + "" + " " +
                            (x - leftMargin) + " " +
                            (y - height + j) +
                            unscramble("") +
                            (x + PdfExporter.getContext(exporter).pixelScale * bounds.width - leftMargin - rightMargin) +
                            " " +
                            (y - height + j) +
                            unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // Same fallback lookup, suppression rule and cell cap as the top
                                // side, with the line moved to y - height.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {

                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 2;
                                    command += (tempBorderVal - 1) +
                                                unscramble("") + "" + " " +
                                                x + " " +
                                                (y - height) +
                                                unscramble("") +
                                                (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                        " " +
                                                (y - height) +
                                                unscramble("");
                                    }
                            }
                        }


                    // render left border
                    String cssLeftBorderStyle = StyleMetrics.getLeftBorder(view.getAttributes());
                    // The left style comes from getLeftBorder. The left and right tests, unlike
                    // top and bottom, do not check tagName.
                    if ((cssLeftBorderStyle == null))
                        cssLeftBorderStyle = unscramble("");

                    Color cssLeftBorderColor = StyleMetrics.getLeftBorderColor(view.getElement(), view.getAttributes());
                    if (cssLeftBorderColor != null && (cssLeftBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssLeftBorderColor);
                    }

                    if ((leftMargin > 0) && (!cssLeftBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssLeftBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                        int j = leftMargin;
                        // The normal geometry draws a vertical line at x from y down to y -
                        // height, with width minus 0.5. The reversed geometry moves it left by the
                        // full width and trims half the top width from each end. Example,
                        // reversed: left width 2, x 111, y 731, height 60 and top width 2 give
                        // width 1 from (109, 730) to (109, 672).
                        if(!reversed)
                            command += (j - 0.5) +
                                unscramble("") + "" + " " +
                                x + " " +
                                y +
                                unscramble("") +
                                x + " " +
                                (y - height) +
                                unscramble("");
                        else
                            command += (j - 1) +
                                unscramble("") + "" + " " +
                                (x - j) + " " +
                                (y - topMargin/2) +
                                unscramble("") +
                                (x - j) + " " +
                                (y - height + topMargin/2) +
                                unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                            // The left fallback uses the same lookup and suppression and draws at
                            // the unshifted x from y to y - height.
                            Object tempBorder = null;
                            if(view instanceof TableCellView)
                                tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                            else {
                                tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                if(tempBorder == null)
                                    tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                            }

                            if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                            )
                                tempBorder = null;

                            if(tempBorder != null) {
                                float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                if (tempBorderVal > 0) {
                                    if((view instanceof TableCellView) && tempBorderVal > 2)
                                        tempBorderVal = 2;

                                    command += (tempBorderVal - 1) +
                                                unscramble("") + "" + " " +
                                                x + " " +
                                                y +
                                                unscramble("") +
                                                x + " " +
                                                (y - height) +
                                                unscramble("");
                            }
                        }
                        }

                    // render right border
                    String cssRightBorderStyle = StyleMetrics.getRightBorder(view.getAttributes());
                    if ((cssRightBorderStyle == null))
                        cssRightBorderStyle = unscramble("");

                    Color cssRightBorderColor = StyleMetrics.getRightBorderColor(view.getElement(), view.getAttributes());
                    if (cssRightBorderColor != null && (cssRightBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssRightBorderColor);
                    }

                    // The right line sits at x plus the scaled width. Example: x 111, scaled width
                    // 150 and right width 2 give width 1.5 at 261 in the normal geometry, and
                    // width 2 at 259 in the reversed one, with the same half-top-width trim as the
                    // left side.
                    if ((rightMargin > 0) && (!cssRightBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssRightBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                       int i = rightMargin;
                       if(!reversed) {
                           command += (i - 0.5) +
                                   unscramble("") + "" + " " +
                                   (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                   " " + y + unscramble("") +
                                   (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) + " " +
                                   (y - height) +
                                   unscramble("");
                       } else
                           command += i +
                                   unscramble("") + "" + " " +
                                   (x + PdfExporter.getContext(exporter).pixelScale * bounds.width - i) +
                                   " " +
                                   (y - topMargin/2) +
                                   unscramble("") +
                                   (x + PdfExporter.getContext(exporter).pixelScale * bounds.width - i) +
                                   " " + (y - height + topMargin/2) +
                                   unscramble("");

                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // The right fallback matches the left one but sits at x plus the
                                // scaled width.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {

                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 2;

                            command += (tempBorderVal - 1) +
                                    unscramble("") + "" + " " +
                                    (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                    " " + y +
                                    unscramble("") +
                                    (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                    " " +
                                    (y - height) +
                                    unscramble("");
                            }
                        }
                        }
                }

            } // end of bounds condition

            // The trailing unscramble text is appended even when no background or border was
            // written.
            command += unscramble("");
            return command;

        } catch (Throwable tr) {
        	// Any failure, such as a view with no parent on the table paths, is printed and
        	// replaced by an empty result, so the caller never gets partial text for this view.
        	tr.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the complete text for this view: the inherited id, header text, the command's byte
     * length, then the command itself. Unlike buildViewCommands it halves every border width, adds
     * table cellspacing and inset corrections, can draw a float marker rectangle, and fills the
     * background as a rectangle inset from the borders.
     */
    String toPdfString() {
        try {
            // The inherited id is written as a decimal integer and starts the header.
            String result = (Integer.toString(id)) + unscramble("");
            String command = "";

            if(view instanceof StyledBlockView) {
            }

            if(tagName.equals(unscramble(""))) {
            }

            // Same background lookup order as buildViewCommands: CSS background-color, then CSS
            // background, then the element's HTML bgcolor.
            Object objectBackgroundColor = view.getAttributes()
                    .getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (objectBackgroundColor == null)
                objectBackgroundColor = view.getAttributes().getAttribute(
                        CSS.Attribute.BACKGROUND);

            if ((objectBackgroundColor == null)
                    && (view.getElement().getAttributes().getAttribute(
                            HTML.Attribute.BGCOLOR) != null)
                    && (view.getElement().getAttributes().containsAttribute(
                            HTML.Attribute.BGCOLOR,
                            view.getElement().getAttributes().getAttribute(
                                    HTML.Attribute.BGCOLOR)))) {
                objectBackgroundColor = view.getElement().getAttributes()
                        .getAttribute(HTML.Attribute.BGCOLOR);
            }

            command = "";
            // The widths are floats so that the halving below keeps fractions.
            float leftMargin = StyleMetrics.getLeftBorderWidth(view.getAttributes(), view.getElement());
            float rightMargin = 0;
            float topMargin = StyleMetrics.getTopBorderWidth(view.getAttributes(), view.getElement());
            float bottomMargin = StyleMetrics.getBottomBorderWidth(view.getAttributes(), view.getElement());
            rightMargin = StyleMetrics.getRightBorderWidth(view.getAttributes(), view.getElement());
            // Each positive width is halved; for example 3, 2, 1 and 0 become 1.5, 1.0, 0.5 and 0.
            // These halves are the stroke widths and also the insets for the fill and the line
            // positions below.
            if(bottomMargin > 0)
            bottomMargin = bottomMargin/2;
            if(topMargin > 0)
            topMargin = topMargin/2;
            if(leftMargin > 0)
            leftMargin = leftMargin/2;
            if(rightMargin > 0)
            rightMargin = rightMargin/2;

            // As in buildViewCommands, this color only decides whether a fill is attempted; the
            // color text comes from objectBackgroundColor.
            Color color =
                new CssBackgroundRenderer(view.getAttributes(), (((HTMLDocument)view.getDocument()).getStyleSheet()), view).backgroundColor;

            if(view instanceof TableView || view instanceof TableRowView || view instanceof TableCellView) {
            }

            // Page x uses the same mapping as buildViewCommands.
            double x = bounds.x * (PdfExporter.getContext(exporter)).pixelScale + pageFormat.getImageableX();
            // Same flip as buildViewCommands, but the imageable y is not truncated here, so a
            // fractional margin gives a slightly different y. Example: imageable y 36.5 gives
            // 730.5 here where buildViewCommands gives 731.0.
            double y = pageFormat.getImageableHeight()
                        + ( -pageFormat.getImageableY() + PdfExporter.getContext(exporter).mediaHeight
                            - (pageFormat.getImageableHeight()
                                    + bounds.y * (PdfExporter.getContext(exporter)).pixelScale
                                )
                            );

            // SCY is the extra size added to the box in page units. It stays 0 for any view that
            // is not a table.
            double SCY = 0;
            if(view instanceof TableView) {
                // A table's top edge moves down the page by its scaled top inset. Example:
                // topInset 4 at pixelScale 0.75 lowers y by 3.
                y -= ((TableView) view).topInset * (PdfExporter.getContext(exporter).pixelScale);
                AttributeSet attr = view.getElement().getAttributes();

                // cellspacing is read only when the element's own attribute set reports that it
                // contains the fetched value.
                if((attr.getAttribute(HTML.Attribute.CELLSPACING) != null) &&
                    (attr.containsAttribute(HTML.Attribute.CELLSPACING, attr.getAttribute(HTML.Attribute.CELLSPACING)))) {
                    try {
                    // The attribute text must parse as a whole integer. Text with a unit throws,
                    // the exception is swallowed, and SCY stays 0.
                    SCY = Integer.parseInt(attr.getAttribute(HTML.Attribute.CELLSPACING).toString());
                    } catch(Throwable thw) {
                        ;
                    }
                }

                // A zero or unparsable spacing becomes 1, so the table box grows by one unit
                // unless the attribute test below resets it.
                if(SCY == 0)
                    SCY = 1;

                // A matching key and value on the element's attributes or the view's resolved
                // attributes sets SCY to 0, overriding any cellspacing.
                if(((view.getElement().getAttributes()).getAttribute(unscramble("")) != null &&
                        (view.getElement().getAttributes()).getAttribute(unscramble("")).toString().equals(unscramble(""))) ||
                        ((view.getAttributes()).getAttribute(unscramble("")) != null &&
                        (view.getAttributes()).getAttribute(unscramble("")).toString().equals(unscramble("")))) {
                    SCY = 0;
                }

            }

            // LastYDiff is minus the scaled sum of the table's top and bottom insets, and 0 for
            // other views; it shortens the drawn height. Example: topInset 4, bottomInset 6 and
            // pixelScale 0.75 give -7.5.
            double LastYDiff = 0;
            if(view instanceof TableView)
            LastYDiff = -((TableView) view).bottomInset * (PdfExporter.getContext(exporter).pixelScale) - ((TableView) view).topInset * (PdfExporter.getContext(exporter).pixelScale);

            // hasFloatMarker decides only whether a plain rectangle over the scaled box is written
            // ahead of every color in this command.
            boolean hasBorderLeft = StyleMetrics.hasFloatMarker(view, (((HTMLDocument)view.getDocument()).getStyleSheet()));

            // The rectangle is written as x, y, the scaled width and the scaled height plus
            // LastYDiff, with unscramble text between and after the numbers.
            if(hasBorderLeft)
            command += x + " " + y + " " +
                                (PdfExporter.getContext(exporter).pixelScale * (bounds.width)) + unscramble("") +
                                ((bounds.height) * (PdfExporter.getContext(exporter).pixelScale)+LastYDiff)+
                                unscramble("");

            // The background is the color text from objectBackgroundColor, then, when the height
            // test passes, a rectangle inset from the half border widths.
            if (color != null) {
                Color backgroundColor = ( ( (HTMLDocument) view.getDocument()).getStyleSheet()).stringToColor((objectBackgroundColor).toString());
                command += colorToPdf( backgroundColor );
                if((( (bounds.height *(PdfExporter.getContext(exporter)).pixelScale) + SCY + "").indexOf("") == -1)) {
                    // The reversed geometry offsets the rectangle by a fixed 1.0 and subtracts all
                    // four half-widths from its size. The normal geometry offsets it by the left
                    // and top half-widths plus 0.5. Example, normal: x 111, y 730.5, half-widths
                    // 1, scaled size 150 by 60 and LastYDiff 0 give origin (112.5, 729.0) and size
                    // 147.0 by 57.0.
                    if(reversed)
                        command += unscramble("" )+ (x + 1.0) + " " +
                                    (y - 1.0) + " " +
                                    (PdfExporter.getContext(exporter).pixelScale * (bounds.width) - leftMargin - rightMargin - 1.0) + unscramble("") +
                                        ((bounds.height) * (PdfExporter.getContext(exporter).pixelScale) - topMargin - bottomMargin - 1.0 + LastYDiff) +
                                     unscramble("");
                    else
                        command += unscramble("" )+ (x + leftMargin + 0.5) + " " +
                                    (y - topMargin - 0.5) + " " +
                                    (PdfExporter.getContext(exporter).pixelScale * (bounds.width) - rightMargin - leftMargin - 1.0) + unscramble("") +
                                        ((bounds.height) * (PdfExporter.getContext(exporter).pixelScale) + LastYDiff - bottomMargin - topMargin - 1.0) +
                                     unscramble("");
                }
            }

            // boxHeight and boxWidth add SCY to the scaled size, so table borders surround a box
            // enlarged by the cell spacing. Example: a scaled size of 150 by 60 with SCY 2 gives
            // 152 by 62.
            double boxHeight = (bounds.height) * (PdfExporter.getContext(exporter).pixelScale) + SCY;
            double boxWidth = PdfExporter.getContext(exporter).pixelScale * (bounds.width) + SCY;
            if (((boxHeight + "").indexOf("") == -1) )
            {
                // Same border color resolution as buildViewCommands, except for the default color
                // rule that follows.
                Object objectColor = StyleMetrics.getBorderColor(view.getElement(), view.getAttributes());

                // A border color that is the StyleMetrics.defaultColor instance also counts as
                // missing for td and th here, so those cells take the table-level fallback.
                if(((objectColor == null) || (objectColor == StyleMetrics.defaultColor)) && ((StyleMetrics.hasTag(view.getElement(), HTML.Tag.TD) ||
                        (StyleMetrics.hasTag(view.getElement(), HTML.Tag.TH))))
                ){
                    if((view.getElement().getParentElement().getParentElement().getAttributes()).getAttribute(HTML.Attribute.BORDER) != null)
                        objectColor = Color.gray.brighter();
                    else
                        objectColor = view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                }

                // keeps the stroke widths printed in double form
                double lineOffset = 0;

                // The CSS background stands in when no border color was found, which keeps the
                // sides below reachable.
                if (objectColor == null) {
                    objectColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
                }


                // Same conversion as buildViewCommands: a Color directly, a String through the
                // style sheet, or black or white when parsing fails.
                if (objectColor != null) {
                    if ( (objectColor instanceof Color) ) {
                        command += colorToPdf( (Color) objectColor);
                    } else {
                        if (objectColor instanceof String) {
                            color = ( ( (HTMLDocument) view.getDocument()).getStyleSheet()).stringToColor(objectColor.toString());
                            if (color != null) {
                                command += colorToPdf(color);
                            } else {
                                if(((String)objectColor).equalsIgnoreCase(unscramble("")))
                                    command += colorToPdf(Color.black);
                                else
                                    command += colorToPdf(Color.white);
                            }
                        }

                    }
                }

                if (objectColor != null) {

                    // render top border
                    String cssTopBorderStyle = StyleMetrics.getTopBorderStyle(view.getAttributes());
                    if (cssTopBorderStyle == null)
                        cssTopBorderStyle = unscramble("");

                    Color cssTopBorderColor = StyleMetrics.getTopBorderColor(view.getElement(), view.getAttributes());
                    if (cssTopBorderColor != null && (cssTopBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssTopBorderColor);
                    }

                    // The explicit top line uses the halved width as its stroke width.
                    if ((topMargin > 0) && (!tagName.equals(unscramble("")))
                      && (!cssTopBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssTopBorderStyle.equalsIgnoreCase(unscramble(""))) ) {

                       // The normal geometry keeps the stroke inside the top band by placing the
                       // line half the halved width below y. Example: a CSS top width of 4 halves
                       // to 2, so a 2.0 wide line runs at y - 1 from x to x + boxWidth. The
                       // reversed geometry puts it a full halved width below y and shifts it left
                       // by the left half-width.
                       if(!reversed)
                            command += (topMargin - lineOffset) +
                                unscramble("") + "" + " " +
                                x + " " +
                                (y - topMargin/2.0F) +
                                unscramble("") +
                                (x + boxWidth) +
                                " " +
                                (y - topMargin/2.0F) +
                                unscramble("");
                       else
                            command += topMargin +
                                unscramble("") + "" + " " +
                                (x - leftMargin) + " " +
                                (y - topMargin) +
                                unscramble("") +
                                (x + boxWidth - leftMargin - rightMargin) +
                                " " +
                                (y - topMargin) +
                                unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // The fallback lookup and suppression match buildViewCommands.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // Here cell fallback widths above 2 drop to 1, not 2 as in
                                        // buildViewCommands, which gives a stroke of 0 after the
                                        // subtraction below; tables keep the parsed value.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 1;

                                        // k is the stroke width, and the line is extended by k/2
                                        // past each end, so it reaches the outer edge of a side
                                        // stroke of the same width centered on x. Example: table
                                        // border 3 gives k 2 and a line from x - 1 to x + boxWidth
                                        // + 1 at y.
                                        float k = tempBorderVal - 1;

                                    command += k +
                                                unscramble("") + "" + " " +
                                                (x - k/2.0F) + " " +
                                                y +
                                                unscramble("") +
                                                (x + boxWidth + k/2.0F) + " " +
                                                y +
                                                unscramble("");
                                    }
                            }

                        }


                    // render bottom border
                    String cssBottomBorderStyle = StyleMetrics.getBottomBorderStyle(view.getAttributes());
                    if (cssBottomBorderStyle == null)
                        cssBottomBorderStyle = unscramble("");

                    Color cssBottomBorderColor = StyleMetrics.getBottomBorderColor(view.getElement(), view.getAttributes());
                    if (cssBottomBorderColor != null && (cssBottomBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssBottomBorderColor);
                    }

                    // The bottom side mirrors the top, using the halved bottom width and the same
                    // tagName test.
                    if ((bottomMargin > 0) && (!tagName.equals(unscramble("")))
                      && (!cssBottomBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssBottomBorderStyle.equalsIgnoreCase(unscramble(""))) ) {

                       // The normal geometry places the line half the halved width above the box
                       // bottom, which is y - boxHeight - LastYDiff. For a table LastYDiff is
                       // negative, so subtracting it raises the line by the scaled insets.
                       // Example: y 700, boxHeight 62, LastYDiff -7.5 and half-width 1 give 700 -
                       // 62 + 7.5 + 0.5 = 646.0.
                       if(!reversed)
                            command += (bottomMargin - lineOffset) +
                                unscramble("") + "" + " " +
                                x + " " +
                                (y - boxHeight - LastYDiff + bottomMargin/2.0F) +
                                unscramble("") +
                                (x + boxWidth) +
                                " " +
                                (y - boxHeight - LastYDiff + bottomMargin/2.0F) +
                                unscramble("");
                       else
                            command += (bottomMargin - 1.0F) +
                                unscramble("") + "" + " " +
                                (x - leftMargin) + " " +
                                (y - boxHeight + bottomMargin - LastYDiff) +
                                unscramble("") +
                                (x + boxWidth - leftMargin - rightMargin) +
                                " " +
                                (y - boxHeight + bottomMargin - LastYDiff) +
                                unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // Same fallback lookup and suppression as the top side.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // Cells again drop fallback widths above 2 to 1.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 1;

                                        float k = tempBorderVal - 1;

                                // The fallback bottom line sits on the box bottom itself, without
                                // the half-width shift of the explicit branch, and is extended by
                                // k/2 at both ends.
                                command += k +
                                            unscramble("") + "" + " " +
                                            (x - k/2.0F) + " " +
                                            (y - boxHeight - LastYDiff) +
                                            unscramble("") +
                                            (x + boxWidth + k/2.0F) +
                                            " " +
                                            (y - boxHeight - LastYDiff) +
                                            unscramble("");
                                }
                            }

                        }


                    // render left border
                    String cssLeftBorderStyle = StyleMetrics.getLeftBorder(view.getAttributes());
                    if (cssLeftBorderStyle == null)
                        cssLeftBorderStyle = unscramble("");

                    Color cssLeftBorderColor = StyleMetrics.getLeftBorderColor(view.getElement(), view.getAttributes());
                    if (cssLeftBorderColor != null && (cssLeftBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssLeftBorderColor);
                    }

                    // The left side needs a positive halved width and a style outside the two
                    // unscramble values; tagName is not checked.
                    if ((leftMargin > 0)
                      && (!cssLeftBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssLeftBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                       float j = leftMargin;

                       // The normal geometry puts the line half its width inside x and runs it
                       // between the y values of the explicit top and bottom lines, so the four
                       // lines meet at their centers. Example: a halved left width of 1 gives x +
                       // 0.5.
                       if(!reversed)
                            command += (j - lineOffset) +
                                unscramble("") + "" + " " +
                                (x + j/2.0F) + " " +
                                (y - topMargin/2.0F) +
                                unscramble("") +
                                (x + j/2.0F) +
                                " " +
                                (y - boxHeight - LastYDiff + bottomMargin/2.0F) +
                                unscramble("");
                       else
                            command += (j - 1.0F) +
                                unscramble("") + "" + " " +
                                (x - j) + " " +
                                (y - topMargin/2.0F) +
                                unscramble("") +
                                (x - j) +
                                " " +
                                (y - boxHeight + topMargin/2.0F - LastYDiff) +
                                unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // Same fallback lookup and suppression as the other sides.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // Cells drop fallback widths above 2 to 1, as on the top
                                        // and bottom.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 1;

                                // The left fallback runs at x from y to the box bottom, without
                                // the k/2 extension used by the top and bottom fallbacks.
                                command += (tempBorderVal - 1) +
                                        unscramble("") + "" + " " +
                                        x + " " +
                                        y +
                                        unscramble("") +
                                        x +
                                        " " +
                                        (y - boxHeight - LastYDiff) +
                                        unscramble("");
                            }
                        }
                        }

                    // render right border
                    String cssRightBorderStyle = StyleMetrics.getRightBorder(view.getAttributes());
                    if (cssRightBorderStyle == null)
                        cssRightBorderStyle = unscramble("");

                    Color cssRightBorderColor = StyleMetrics.getRightBorderColor(view.getElement(), view.getAttributes());
                    if (cssRightBorderColor != null && (cssRightBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssRightBorderColor);
                    }

                    // The right side mirrors the left, using the halved right width.
                    if ((rightMargin > 0)
                      && (!cssRightBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssRightBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                       float j = rightMargin;

                       // The normal geometry puts the line at x + boxWidth - j/2, so it moves
                       // outward with SCY as the box widens. The reversed geometry puts it a full
                       // halved width inside the right edge.
                       if(!reversed)
                            command += (j - lineOffset) +
                                unscramble("") + "" + " " +
                                (x + boxWidth - j/2.0F) +
                                " " +
                                (y - topMargin/2.0F) + unscramble("") +
                                (x + boxWidth - j/2.0F) +
                                 " " +
                                (y - boxHeight - LastYDiff + bottomMargin/2.0F) +
                                unscramble("");
                       else
                            command += j +
                                unscramble("") + "" + " " +
                                (x + boxWidth - j) +
                                " " +
                                (y - topMargin/2.0F) +
                                unscramble("") +
                                (x + boxWidth - j) +
                                " " +
                                (y - boxHeight + topMargin/2.0F - LastYDiff) +
                                unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                // Same fallback lookup and suppression as the other sides.
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // Cells drop fallback widths above 2 to 1 here too.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 1;

                                // The right fallback sits at x + boxWidth and spans the same
                                // vertical range as the left fallback.
                                command += (tempBorderVal - 1) +
                                            unscramble("") + "" + " " +
                                            (x + boxWidth) + " " +
                                            y +
                                            unscramble("") +
                                            (x + boxWidth) +
                                            " " +
                                            (y - boxHeight - LastYDiff) +
                                            unscramble("");
                                }
                            }
                        }
                }
            } // end of bounds condition

            // The closing text is appended before the length is measured, so it is included in the
            // count.
            command += unscramble("");
            // The length is the command's byte count under the platform default charset. It is
            // taken after the last append to command, so anything added to command later would not
            // be counted.
            result += unscramble("") + command.getBytes().length + unscramble("");
            result += unscramble("");
            // The command follows the header in full, and two more unscramble texts end the
            // result.
            result += command;
            result += unscramble("");
            result += unscramble("");
            return result;

        } catch (Throwable e) {
            // Any failure is printed and turned into an empty result, discarding the header and
            // the partial command.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same id, length and command layout as toPdfString, but rounds the start
     * coordinates to integers and uses whole border widths reduced by one. It ignores reversed and
     * has no cellspacing or inset corrections.
     */
    String buildRoundedBoxCommands() {
        try {
            String result = (Integer.toString(id)) + unscramble("");
            String command = "";

            // x uses the same mapping as the other builders and is then rounded to the nearest
            // whole unit. Example: 110.6 becomes 111.
            int x = (int) Math.round(bounds.x * (PdfExporter.getContext(exporter)).pixelScale
                        + pageFormat.getImageableX());
            // y uses the buildViewCommands flip, including the int truncation of the imageable y,
            // and is then rounded.
            int y = (int) Math.round(pageFormat.getImageableHeight()
                        + ( -(int) pageFormat.getImageableY() + PdfExporter.getContext(exporter).mediaHeight
                            - (pageFormat.getImageableHeight()
                                    + bounds.y * (PdfExporter.getContext(exporter)).pixelScale
                                )
                            ));

            // widthOffset is subtracted from the fill width, and yOffset is added to the lower end
            // points of the bottom and side lines; both start at 0.
            int widthOffset = 0;
            int yOffset = 0;

            if(view instanceof StyledBlockView) {
                    widthOffset = 0;
            }

            if(tagName.equals(unscramble(""))) {

            }

            Object objectBackgroundColor = view.getAttributes()
                    .getAttribute(CSS.Attribute.BACKGROUND_COLOR);
            if (objectBackgroundColor == null)
                objectBackgroundColor = view.getAttributes().getAttribute(
                        CSS.Attribute.BACKGROUND);

            if ((objectBackgroundColor == null)
                    && (view.getElement().getAttributes().getAttribute(
                            HTML.Attribute.BGCOLOR) != null)
                    && (view.getElement().getAttributes().containsAttribute(
                            HTML.Attribute.BGCOLOR,
                            view.getElement().getAttributes().getAttribute(
                                    HTML.Attribute.BGCOLOR)))) {
                objectBackgroundColor = view.getElement().getAttributes()
                        .getAttribute(HTML.Attribute.BGCOLOR);
            }

            command = "";

            // Unlike the other two builders, a null objectBackgroundColor gives no background
            // color here instead of reaching stringToColor.
            Color backgroundColor = objectBackgroundColor == null ? null
                    : ( ( (HTMLDocument) view.getDocument()).getStyleSheet()).stringToColor(objectBackgroundColor.toString());

            if (backgroundColor != null) {
                // Each channel is scaled to the 0 to 1 range with no alpha blending, unlike
                // colorToPdf, and the triple is written twice with unscramble text after each
                // copy. Example: (255, 128, 0) gives 1.0 0.5019607843137255 0.0.
                double red = (backgroundColor.getRed())/255.0;
                double green = (backgroundColor.getGreen())/255.0;
                double blue = (backgroundColor.getBlue())/255.0;

                command += "" + red+" "+green+" "+blue+unscramble("")+
                   red+" "+green+" "+blue+unscramble("");

                // The fill insets are the border widths less one, for widths above 0. Example: top
                // 3, bottom 1 and left 2 become 2, 0 and 1.
                int top = StyleMetrics.getTopBorderWidth(view.getAttributes(), view.getElement());
                if(top > 0)
                    top -= 1;
                int bottom = StyleMetrics.getBottomBorderWidth(view.getAttributes(), view.getElement());
                if(bottom > 0)
                    bottom -= 1;
                int left = StyleMetrics.getLeftBorderWidth(view.getAttributes(), view.getElement());
                if(left > 0)
                    left -= 1;

                // The fill rectangle starts at (x + left, y - top), with width round(scaled width
                // - widthOffset - left) and height round((bounds.height - top - bottom) times
                // pixelScale). Example: x 111, y 731, bounds 200 by 80 at scale 0.75 and insets 2,
                // 0, 1 give origin (112, 729) and size 149 by 59.
                if((( (bounds.height * (PdfExporter.getContext(exporter)).pixelScale) + "").indexOf("") == -1) )
                command += unscramble("" ) +
                (x + left) + " " +
                (y - top) + " " +
                Math.round(PdfExporter.getContext(exporter).pixelScale * bounds.width - widthOffset - left) + unscramble("") +
                Math.round((bounds.height - top - bottom)
                     * (PdfExporter.getContext(exporter).pixelScale)
                 ) +
                 unscramble("");
            }

            // The height is scaled but not rounded, so bottom and side end points can be
            // fractional.
            double height = bounds.height * (PdfExporter.getContext(exporter)).pixelScale;
            if (((height + "").indexOf("") == -1) )
            {
                // Same border color resolution as buildViewCommands, with no default color rule.
                Object objectColor = StyleMetrics.getBorderColor(view.getElement(), view.getAttributes());

                if((objectColor == null) && ((StyleMetrics.hasTag(view.getElement(), HTML.Tag.TD) ||
                        (StyleMetrics.hasTag(view.getElement(), HTML.Tag.TH))))
                ){
                    if((view.getElement().getParentElement().getParentElement().getAttributes()).getAttribute(HTML.Attribute.BORDER) != null)
                        objectColor = Color.gray.brighter();
                    else
                        objectColor = view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                }

                if (objectColor == null) {
                    objectColor = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
                }


                if (objectColor != null) {
                    if ( (objectColor instanceof Color) ) {
                        command += colorToPdf( (Color) objectColor);
                    } else {
                        if (objectColor instanceof String) {
                            Color color = ( ( (HTMLDocument) view.getDocument()).getStyleSheet()).stringToColor(objectColor.toString());
                            if (color != null) {
                                command += colorToPdf(color);
                            } else {
                                if(((String)objectColor).equalsIgnoreCase(unscramble("")))
                                    command += colorToPdf(Color.black);
                                else
                                    command += colorToPdf(Color.white);
                            }
                        }
                    }

                }

                if (objectColor != null) {

                    // render top border
                    int top = StyleMetrics.getTopBorderWidth(view.getAttributes(), view.getElement());
                    // The top width was read fresh on the line above, so the minus-one adjustment
                    // made for the fill does not carry over.
                    String cssTopBorderStyle = StyleMetrics.getTopBorderStyle(view.getAttributes());
                    if (cssTopBorderStyle == null)
                        cssTopBorderStyle = unscramble("");

                    Color cssTopBorderColor = StyleMetrics.getTopBorderColor(view.getElement(), view.getAttributes());
                    if (cssTopBorderColor != null && (cssTopBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssTopBorderColor);
                    }

                    if ((top > 0) && (!tagName.equals(unscramble("")))
                      && (!cssTopBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssTopBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                        // top is decremented before drawing and stays decremented, so the left and
                        // right lines below use the reduced value. Example: top width 3 draws a
                        // stroke of 2 along y.
                        top--;
                        command += top + unscramble("") +
                                        "" + " " +
                                        x + " " +
                                        y + unscramble("") +
                                        (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                        " " +
                                        y
                                        + unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // Cell fallback widths above 2 drop to 1 on the top side
                                        // of this method.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 1;

                                // Only the end x is rounded here; the start point already uses the
                                // integral x and y.
                                command += (tempBorderVal - 1) + unscramble("") +
                                            "" + " " +
                                            x + " " +
                                            y + unscramble("") +
                                            (int) Math.round(x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                            " " +
                                            y + unscramble("");
                                }
                            }
                        }

                    // render bottom border
                    int bottom = StyleMetrics.getBottomBorderWidth(view.getAttributes(), view.getElement());
                    String cssBottomBorderStyle = StyleMetrics.getBottomBorderStyle(view.getAttributes());
                    if (cssBottomBorderStyle == null)
                        cssBottomBorderStyle = unscramble("");

                    Color cssBottomBorderColor = StyleMetrics.getBottomBorderColor(view.getElement(), view.getAttributes());
                    if (cssBottomBorderColor != null && (cssBottomBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssBottomBorderColor);
                    }

                    if ((bottom > 0) && (!tagName.equals(unscramble("")))
                      && (!cssBottomBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssBottomBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                        // bottom stays decremented for the side lines below, as top does.
                        bottom--;
                        // The bottom line sits at y - height, where height is unrounded, so its y
                        // may be fractional.
                        command += bottom + unscramble("") +
                                        "" + " " +
                                        x + " " +
                                        (y - height) + unscramble("") +
                                        (int) Math.round(x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                        " " +
                                        (y - height)
                                        + unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // The bottom fallback caps cell widths at 2, unlike the
                                        // top fallback in this method, which drops them to 1.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 2;
                                // The bottom fallback rounds its y after adding yOffset.
                                command += (tempBorderVal - 1) + unscramble("") +
                                                "" + " " +
                                                x + " " +
                                   Math.round(y - height + yOffset) + unscramble("") +
                                        (int) Math.round(x + PdfExporter.getContext(exporter).pixelScale * bounds.width) +
                                        " " +
                                   Math.round(y - height + yOffset)
                                                + unscramble("");
                                }
                            }
                        }

                    // render left border
                    int left = StyleMetrics.getLeftBorderWidth(view.getAttributes(), view.getElement());
                    String cssLeftBorderStyle = StyleMetrics.getLeftBorder(view.getAttributes());
                    if (cssLeftBorderStyle == null)
                        cssLeftBorderStyle = unscramble("");

                    Color cssLeftBorderColor = StyleMetrics.getLeftBorderColor(view.getElement(), view.getAttributes());
                    if (cssLeftBorderColor != null && (cssLeftBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssLeftBorderColor);
                    }

                    // The left and right lines reach above y and below y - height by half of the
                    // top and bottom widths plus a quarter unit, using those widths as decremented
                    // by the top and bottom branches when those branches ran.
                    if ((left > 0) && (!cssLeftBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssLeftBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                        // Example: left width 3, top decremented to 2, bottom to 0, y 731 and
                        // height 60 give a stroke of 2 from (x, 732.25) to (x, 670.75).
                        command += (left - 1) + unscramble("") +
                                        "" + " " +
                                        x + " " +
                                        (y + (top + 0.5)/2.0)
                                        + unscramble("") +
                                        x + " " +
                                        (y + yOffset + -height - (bottom + 0.5)/2.0)
                                        + unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        // The left fallback caps cell widths at 2.
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 2;

                                        // zz is both the stroke width and the source of the end
                                        // extension, with the end y values rounded. Example: cell
                                        // border 4 caps to 2, so zz is 1 and the start y is
                                        // round(731 + 0.75) = 732 for y 731.
                                        float zz = tempBorderVal - 1;
                                command += zz + unscramble("") +
                                                "" + " " +
                                                x + " " +
                                        Math.round(y + (zz + 0.5)/2.0)
                                         + unscramble("") +
                                        x + " " +
                                Math.round(y + yOffset + -height - (zz + 0.5)/2.0)
                                        + unscramble("");
                                }
                            }
                        }

                    // render right border
                    int right = StyleMetrics.getRightBorderWidth(view.getAttributes(), view.getElement());
                    String cssRightBorderStyle = StyleMetrics.getRightBorder(view.getAttributes());
                    if (cssRightBorderStyle == null)
                        cssRightBorderStyle = unscramble("");

                    Color cssRightBorderColor = StyleMetrics.getRightBorderColor(view.getElement(), view.getAttributes());
                    if (cssRightBorderColor != null && (cssRightBorderColor != StyleMetrics.defaultColor)) {
                        command += colorToPdf(cssRightBorderColor);
                    }

                    // The right line sits at x plus the unrounded scaled width, with the same
                    // vertical extension as the left line.
                    if ((right > 0) && (!cssRightBorderStyle.equalsIgnoreCase(unscramble(""))) && (!cssRightBorderStyle.equalsIgnoreCase(unscramble(""))) ) {
                command += (right - 1) + unscramble("") +
                                "" + " " +
                                (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) + " " +
                                (y + (top + 0.5)/2.0) + unscramble("") +
                                (x + PdfExporter.getContext(exporter).pixelScale * bounds.width) + " " +
                       (y + yOffset - height - (bottom + 0.5)/2.0)
                        + unscramble("");
                    } else
                        if((view instanceof TableCellView) || (view instanceof TableView)) {
                                Object tempBorder = null;
                                if(view instanceof TableCellView)
                                    tempBorder = ((view.getParent()).getParent()).getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                else {
                                    tempBorder = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                                    if(tempBorder == null)
                                        tempBorder = view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                                }

                                if((StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER) != null) &&
                                    (StyleMetrics.getBorderValue(view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(unscramble("")) &&
                                    (view.getAttributes().isDefined(CSS.Attribute.BORDER) ||
                                    ((view instanceof TableCellView) && ( view.getParent().getParent()).getAttributes().isDefined(CSS.Attribute.BORDER)))
                                )
                                    tempBorder = null;

                                if(tempBorder != null) {
                                    float tempBorderVal = StyleMetrics.parseCssLength(tempBorder.toString());
                                    if (tempBorderVal > 0) {
                                        if((view instanceof TableCellView) && tempBorderVal > 2)
                                            tempBorderVal = 2;

                                        // The right fallback rounds both x and y at its end
                                        // points. Example: table border 3 gives zz 2 and ends
                                        // extended by 1.25 before rounding.
                                        float zz = (tempBorderVal - 1);
                                command += zz + unscramble("") +
                                                "" + " " +
                                        (int) Math.round(x + PdfExporter.getContext(exporter).pixelScale * bounds.width) + " " +
                                        Math.round(y + (zz + 0.5)/2.0) + unscramble("") +
                                                (int) Math.round(x + PdfExporter.getContext(exporter).pixelScale * bounds.width) + " " +
                       Math.round(y + yOffset - height - (zz + 0.5)/2.0)
                                                + unscramble("");
                                }
                            }
                        }
                }

            } // end of bounds condition

            // Same closing and length steps as toPdfString: the length is measured after the final
            // append.
            command += unscramble("");
            result += unscramble("") + command.getBytes().length + unscramble("");
            result += unscramble("");
            result += command;
            result += unscramble("");
            result += unscramble("");
            return result;

        } catch (Throwable e) {
        	e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns color text for a Color by flattening it onto white according to its alpha, writing
     * each channel as a fraction of 255, and writing that triple twice with unscramble text after
     * each copy. A null color throws at the first channel read.
     */
    public String colorToPdf(Color color) {
        if(color == StyleMetrics.defaultColor)
            ;
        Color color2 = null;
            color2 = Color.white;

      // blend the color over white according to its alpha
      double r = ((color.getRed()*color.getAlpha())+color2.getRed()*(255-color.getAlpha()));
      double g = ((color.getGreen()*color.getAlpha())+color2.getGreen()*(255-color.getAlpha()));
      double b = ((color.getBlue()*color.getAlpha())+color2.getBlue()*(255-color.getAlpha()));
      // The arithmetic is integer: each sum is cast to int and divided by 255, dropping the
      // remainder. Example: red at alpha 128 gives r = 255*128 + 255*127 = 65025 and g = 255*127 =
      // 32385, so the blended color is (255, 127, 127). A fully opaque color keeps its channels.
      color = new Color((int)r/255, (int)g/255, (int)b/255);

        // The new Color has alpha 255, so the original alpha affects only the blend above. Example
        // continued: 255 and 127 become 1.0 and 0.4980392156862745.
        double red = (color.getRed())/255.0;
        double green = (color.getGreen())/255.0;
        double blue = (color.getBlue())/255.0;
        return "" +
            red+" "+green+" "+blue+unscramble("")+
           red+" "+green+" "+blue+unscramble("");
    }

	/**
	 * Applies a character-wise XOR with a key that repeats every five positions. Because XOR
	 * undoes itself, calling it twice on a string restores the input, and the result always has
	 * the input's length.
	 */
	private static String unscramble(final String toUnscramble) {
		// This return is needed because the do-while body runs before its test, so an empty array
		// would be indexed at 0 and throw.
		if (toUnscramble.length() == 0) return toUnscramble;
		final char[] toUnscrambleArray = toUnscramble.toCharArray();
		int length = toUnscrambleArray.length;
		int J = 0;
		// XOR every character with a repeating five-value key
		do {
		int x;
		// J % 5 selects the key value for the current position, so positions 0, 5 and 10 share one
		// value, positions 1, 6 and 11 share the next, and so on.
		switch (J % 5) {
		case 0:
		x=23;
		break;
		case 1:
		x=94;
		break;
		case 2:
		x=58;
		break;
		case 3:
		x=78;
		break;
		default:
		x=89;
		break;
		}

		// Each char is XORed on its own and cast back to char, so no character affects any other.
		toUnscrambleArray[J]=(char)(toUnscrambleArray[J]^x);
		J++;
		} while (J < length);
		// The result is built from the array copy that toCharArray returned, so the argument
		// string is left as it was.
		return new String(toUnscrambleArray);
		}
}
