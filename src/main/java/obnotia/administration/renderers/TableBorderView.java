/*
 * Wraps the laid-out Swing BoxView of an HTML table and, on each paint, walks its row views and
 * cell views to record every TD and TH cell's rectangle in two hashtables, one keyed by cell view
 * and one by cell element, shifted by the table's margins and a running row offset.
 * paintCellBorders draws a cell's borders either as one Swing Border around the whole cell or as
 * up to four separate CSS side lines. The side lines take their width, color and style from helper
 * lookups that fall back from side-specific properties to shorthand ones. paintRows and
 * paintChildBoxes walk the same row and cell tree to let the style sheet's box painter paint
 * matching boxes. Layout queries report zero, while modelToView and viewToModel delegate to the
 * wrapped view. paint updates borderWidth, rowOffset and baseY and paintCellBorders reads them, so
 * cell borders follow the most recent paint pass.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet.BoxPainter;

/**
 * Custom table border view for editable html.
 */
public class TableBorderView extends View {
    /**
     * Root table view - wrapped.
     */
    BoxView rootView;
    /**
     * Color used to highlight pending element.
     */
    Color highlightColor;
    /**
     * First table row offset - used to update other row's positions.
     */
    int baseY = 0;
    /**
     * Views count in wrapped root table view at last check.
     */
    int lastViewCount = -1;
    /**
     * Current views count in wrapped root table view.
     */
    int currentViewCount = -1;
    /**
     * Current offset if rows were added/removed.
     */
    int rowOffset = 0;
    int pendingOffset = 0;
    /**
     * If view is enabled.
     */
    boolean enabled = true;
    /**
     * Flag indicating if borders are collapsed in table.
     */
    boolean collapseBorders;

    /**
     * A single-entry dash array makes BasicStroke alternate 2-unit dashes with 2-unit gaps,
     * starting on a dash; dashedStroke below is built from it at width 1.
     */
    static float[] dashPattern = {2};
    /**
     * Stroke used to draw dashed lines.
     */
    static BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER, 1, dashPattern, 0);
    /** Flag indicating if table structure is locked. */
    boolean locked = false;
    /**
     * Current table allocation.
     */
    Rectangle allocation = new Rectangle(0, 0, 0, 0);
    /** Table border width. */
    int borderWidth = 0;

    /**
     * Mapping between view and its cell bounds.
     */
    Hashtable viewBounds = new Hashtable();
    /**
     * Mapping between element and its cell bounds.
     */
    Hashtable elementBounds = new Hashtable();

    /**
     * Dash array used by createBorderStroke for one of its patterned styles: 2-unit dashes
     * alternating with 2-unit gaps, at whatever width the caller asks for.
     */
    float[] dotPattern = {2};
    /**
     * Longer dash array for the other patterned style in createBorderStroke: 7-unit dashes
     * alternating with 7-unit gaps.
     */
    float[] longDashPattern = {7};

    //================================================ CONSTRUCTOR ====================
    /**
     * Creates a new TableBorderView object.
     *
     * @param element table element
     * @param view table view
     * @param collapseBorders flag indicating collapsed table border(s)
     */
    public TableBorderView(Element element, View view, boolean collapseBorders) {
        // Binds this view to the table element, which getElement and getDocument return later for
        // attribute and style sheet lookups.
        super(element);
        // The wrapped view must be a BoxView, or this cast throws ClassCastException; rootView
        // supplies row views, child allocations and the table height.
        rootView = (BoxView) view;
        // The highlight reuses the platform's text selection color at each call to the
        // constructor, so a pending cell matches the look of selected text.
        int red = SystemColor.textHighlight.getRed();
        int green = SystemColor.textHighlight.getGreen();
        int blue = SystemColor.textHighlight.getBlue();
        // An alpha of 125 out of 255 makes the highlight roughly half transparent, so cell content
        // painted under it stays visible.
        highlightColor = new Color(red, green, blue, 125);
        this.collapseBorders = collapseBorders;
    }

    //================================================ GET ROOT VIEW METHOD ===========
    /**
     * Get root wrapped view (table managed by painter).
     */
    public View getRootView() {
        // Also passed as the view argument to the box painter's inset lookups in paint and
        // paintCellBorders.
        return rootView;
    }

    //================================================ OVERRIDDEN PAINT METHOD ========
    /**
     * Overriden paint method.
     * @param g graphics to paint
     * @param shape view shape
     */
    public void paint(Graphics g, Shape shape) {
        // Everything runs inside one catch-all block: any Throwable, such as a cast failure or a
        // null attribute name, is printed and ends this pass without reaching the Swing paint
        // loop.
        try {
            // Table not allocated or no graphics context?
            if (shape == null) {
                return;
            }

            if (g == null) {
                return;
            }

            // The element is cast to AbstractElement so attributes are read straight from it; an
            // element of another kind throws here and the pass ends in the outer catch.
            AbstractDocument.AbstractElement el = (AbstractDocument.AbstractElement) getElement();
            Object tableBorder = el.getAttribute(HTML.Attribute.BORDER);

            Object cssBorder = null;
            cssBorder = el.getAttribute(decodeString(""));

            // Both maps are rebuilt from scratch on every pass so cells deleted since the last
            // paint drop out; if the pass stops early they hold only the cells reached so far.
            viewBounds.clear();
            elementBounds.clear();

            // The caller's shape is cloned and copied into the reused allocation field, so the
            // caller's rectangle is never changed here.
            Rectangle allocRec = (Rectangle) ((Rectangle) shape).clone();
            allocation.x = allocRec.x;
            allocation.y = allocRec.y;
            allocation.width = allocRec.width;
            // Height comes from the wrapped view's own layout rather than from the passed shape,
            // so the stored allocation spans the table's laid-out height.
            allocation.height = (int) rootView.getHeight();

            // Starts as the whole table allocation and is replaced by each row's allocation inside
            // the row loop.
            Shape alloc = allocation;

            // When present, the value must be a String holding a whole number; otherwise the parse
            // or the cast throws into the empty catch and borderWidth keeps its previous value,
            // which paintCellBorders then uses.
            if (cssBorder != null) {
                try {
                    borderWidth = Integer.parseInt((String) cssBorder);

                    if ((borderWidth > 0) && (((EditableHtmlDocument) getDocument()).pendingElements.size() == 0)) {
                    }
                } catch (Exception e) {
                }
            }

            boolean rowsChanged = false;

            // Compute cell bounds.
            if (g instanceof Graphics2D) {
                Stroke s = ((Graphics2D) g).getStroke();

                int topPad = 0;
                int rightPad = 0;
                int bottomPad = 0;
                int leftPad = 0;

                try {
                    // Only a top margin defined on the table's own attribute set counts, because
                    // isDefined ignores values inherited through a resolve parent.
                    Object marginAtt = rootView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP);

                    if ((marginAtt != null) && (rootView.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP))) {
                        // The parsed length is truncated toward zero by the int cast, so a parsed
                        // 4.7 becomes a pad of 4; any parse failure leaves topPad at 0.
                        topPad = (int) StyleMetrics.parseCssLength(rootView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
                    }
                } catch (Throwable t) {
                }

                try {
                    HTMLDocument doc = (HTMLDocument) getElement().getDocument();
                    BoxPainter bp = doc.getStyleSheet().getBoxPainter(el.getAttributes());
                    Object x = bp.getInset(BOTTOM, getRootView());
                } catch (Throwable t) {
                }

                // Check left margin
                try {
                    // Same rule as the top margin: only a locally defined left margin is used,
                    // truncated to an int, and any failure leaves leftPad at 0.
                    Object marginAtt = rootView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT);

                    if ((marginAtt != null) && (rootView.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT))) {
                        leftPad = (int) StyleMetrics.parseCssLength(rootView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
                    }
                } catch (Throwable t) {
                }

                try {
                    HTMLDocument doc = (HTMLDocument) getElement().getDocument();
                    BoxPainter bp = doc.getStyleSheet().getBoxPainter(el.getAttributes());

                    Object x = bp.getInset(RIGHT, getRootView());
                } catch (Throwable t) {
                }

                // The value -1 marks the first pass; seeding the count here keeps the first paint
                // from being treated as a change in the number of rows.
                if (lastViewCount == -1) {
                    lastViewCount = rootView.getViewCount();
                }

                currentViewCount = rootView.getViewCount();

                // A change in the wrapped view's child count, for example from 3 rows to 4, flags
                // this pass so the first row's shift is added to rowOffset below.
                if (currentViewCount == lastViewCount) {
                    lastViewCount = currentViewCount;
                } else if (lastViewCount != currentViewCount) {
                    rowsChanged = true;
                }

                // Children that are not TR elements are skipped; a child whose element has no name
                // attribute throws on equals and ends the whole pass.
                for (int i = 0; i < (int) rootView.getViewCount(); i++) {
                    View rowView = rootView.getView(i);

                    if (((AbstractDocument.AbstractElement) rowView.getElement()).getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                        alloc = rootView.getChildAllocation(i, allocation);

                        Rectangle rowRectangle = (Rectangle) alloc;

                        // Keep track of row offsets
                        if (rowsChanged && (i == 0)) {
                            // On a change, the first row's shift from the recorded baseY is added
                            // to rowOffset: baseY 20 and a new first row at y 45 add 25. Syncing
                            // lastViewCount makes the shift count only once, and only when the
                            // first child is a row.
                            rowOffset += rowRectangle.y - baseY;
                            lastViewCount = currentViewCount;
                        }

                        // Set base offset
                        if ((i == 0) && !rowsChanged) {
                            // baseY is refreshed only on passes without a count change, so it
                            // keeps the first row's position from the last stable layout.
                            this.baseY = rowRectangle.y;
                        }

                        for (int k = 0; k < rowView.getViewCount(); k++) {
                            View cellView = rowView.getView(k);

                            AbstractDocument.AbstractElement cell = (AbstractDocument.AbstractElement) cellView.getElement();

                            // View represents a table cell?
                            if (cell.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD) ||
                                    cell.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TH)) {
                                // Cell rectangles are shifted left and up by the table margins; a
                                // cell at x 12 with a left margin of 4 is stored at x 8.
                                Rectangle r = (Rectangle) rowView.getChildAllocation(k, alloc);
                                r.x -= (int) leftPad;
                                r.y -= (int) topPad;
                                g.setColor(Color.lightGray);

                                if ((borderWidth == 0) && collapseBorders) {
                                }

                                // Bottom border
                                int bottomBorderWidth = getBottomBorderWidth(cell.getAttributes(), cellView.getElement());

                                if (bottomBorderWidth > 0) {
                                    // For each side the current stroke is saved and restored right
                                    // after, so later painting keeps its stroke; the color set
                                    // here stays on the context.
                                    Stroke oldStroke = ((Graphics2D) g).getStroke();
                                    g.setColor(getBottomBorderColor(cellView.getAttributes()));
                                    ((Graphics2D) g).setStroke(new BasicStroke(bottomBorderWidth));
                                    ((Graphics2D) g).setStroke(oldStroke);
                                }

                                // Top border
                                int topBorderWidth = getTopBorderWidth(cellView.getAttributes(), cellView.getElement());

                                if (topBorderWidth > 0) {
                                    Stroke oldStroke = ((Graphics2D) g).getStroke();
                                    g.setColor(getTopBorderColor(cellView.getAttributes()));
                                    ((Graphics2D) g).setStroke(new BasicStroke(topBorderWidth));
                                    ((Graphics2D) g).setStroke(oldStroke);
                                }

                                // Right border
                                int rightBorderWidth = getRightBorderWidth(cellView.getAttributes(), cellView.getElement());

                                if (rightBorderWidth > 0) {
                                    Stroke oldStroke = ((Graphics2D) g).getStroke();
                                    g.setColor(getRightBorderColor(cellView.getAttributes()));
                                    ((Graphics2D) g).setStroke(new BasicStroke(rightBorderWidth));
                                    ((Graphics2D) g).setStroke(oldStroke);
                                }

                                // Left border
                                int leftBorderWidth = getLeftBorderWidth(cellView.getAttributes(), cellView.getElement());

                                if (leftBorderWidth > 0) {
                                    Stroke oldStroke = ((Graphics2D) g).getStroke();
                                    g.setColor(getLeftBorderColor(cellView.getAttributes()));
                                    ((Graphics2D) g).setStroke(new BasicStroke(leftBorderWidth));
                                    ((Graphics2D) g).setStroke(oldStroke);
                                }

                                // Highlight color if element is pending.
                                if (((EditableHtmlDocument) getDocument()).pendingElements.contains(cell)) {
                                    g.setColor(highlightColor);
                                    g.setPaintMode();
                                }

                                // Subtracting the accumulated row offset stores the cell relative
                                // to the layout seen before rows were added or removed: y 70 with
                                // a rowOffset of 25 is stored as 45.
                                r.y -= rowOffset;
                                // Each map gets its own clone, so the two entries never share one
                                // mutable rectangle and later changes to r do not reach stored
                                // bounds.
                                viewBounds.put(cellView, r.clone());
                                elementBounds.put(cell, r.clone());
                            }
                        }
                    }
                }
            }

            ((Rectangle) allocation).y -= rowOffset;

        } catch (Throwable t) {
            // The trace is printed and the pass ends quietly; state updated before the failure,
            // such as borderWidth or rowOffset, is kept.
            t.printStackTrace();
        }
    }

    //================================================ ROW PAINT METHOD ===============
    /**
     * Paint table rows.
     * @param rootView root table view
     * @param shape shape used to draw
     * @param g graphics to draw on
     */
    void paintRows(View rootView, Shape shape, Graphics g) {
        // Any failure silently ends the loop, leaving the remaining rows unpainted for this call.
        try {
            for (int i = 0; i < (int) rootView.getViewCount(); i++) {
                View rowView = rootView.getView(i);
                AbstractDocument.AbstractElement row = (AbstractDocument.AbstractElement) rowView.getElement();

                // The child allocation is computed before the TR check, so the row view's layout
                // is asked for every child, rows or not.
                Shape alloc = rootView.getChildAllocation(i, shape);

                // View represents a table row?
                if (row.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                    // Paint each table cell.
                    for (int k = 0; k < (int) rowView.getViewCount(); k++) {
                        // Each cell gets the allocation its row gives it, and paintChildBoxes
                        // paints the boxes inside it.
                        paintChildBoxes(rowView.getView(k), g, rowView.getChildAllocation(k, alloc));
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    //================================================ BOX PAINT METHOD ===============
    /**
     * Paint boxes inside rows.
     * @param view row view
     * @param g graphics to paint on
     * @param shape shape used for painting
     */
    void paintChildBoxes(View view, Graphics g, Shape shape) {
        // Paint each box inside table cell.
        for (int j = 0; j < (int) view.getViewCount(); j++) {
            // Works on the boxes inside one cell, each placed by the cell view's own child
            // allocation.
            View boxView = view.getView(j);

            Shape childShape = view.getChildAllocation(j, shape);
            Rectangle cellRect = (Rectangle) childShape;

            // A box is painted only when both the platform property and the box view's class name
            // pass these string checks; otherwise it is skipped without drawing.
            if (StyleMetrics.getPlatformProperty().startsWith(decodeString(""))) {
                if (boxView.getClass().getName().equals(decodeString(""))) {
                    HTMLDocument doc = (HTMLDocument) getElement().getDocument();
                    // The style sheet's box painter paints the box background and border first,
                    // then the box view paints its content on top; reversing the order would cover
                    // the content.
                    doc.getStyleSheet().getBoxPainter(boxView.getAttributes()).paint(g, cellRect.x, cellRect.y, cellRect.width, cellRect.height, this);
                    boxView.paint(g, cellRect);
                }
            }
        }
    }

    //================================================ CELL BORDERS PAINT METHOD ======
    /**
     * Paint cell borders.
     * @param cellView cell view
     * @param cellRectangle cell rectangle
     * @param g graphics to paint
     */
    public void paintCellBorders(View cellView, Rectangle cellRectangle, Graphics g) {
        // A local copy of the width set by the last paint pass; a positive value selects the
        // whole-cell Swing border branch below.
        int borderWidth = this.borderWidth;
        String style = "";

        if (rootView.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE) != null) {
            rootView.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE).toString();
        }

        style = decodeString("");

        Border b = null;

        // The incoming width is replaced with the cell view's laid-out width, which requires the
        // cell view to be a BoxView; the caller's rectangle is changed in place.
        cellRectangle.width = (int) ((BoxView) cellView).getWidth();

        // Check left and right padding
        if ((cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_LEFT))) {
            // Each locally defined horizontal padding widens the rectangle by its length plus one:
            // width 100 with padding-left 3 and padding-right 2 becomes 100 + 4 + 3 = 107.
            int padLeft = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT).toString());
            cellRectangle.width += padLeft + 1;
        }

        if ((cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT))) {
            int padRight = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT).toString());
            cellRectangle.width += padRight + 1;
        }

        if ((cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_TOP))) {
            int padTop = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP).toString());
        }

        if ((cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM))) {
            int padBot = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM).toString());
        }

        //Check margin top-bottom
        if ((cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM))) {
            // A bottom margin adds its length plus one to the height, so a height of 30 with
            // margin-bottom 5 becomes 36.
            int padTop = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM).toString());
            cellRectangle.height += padTop + 1;
        }

        if ((cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP))) {
            // A top margin shrinks the height by its length and then adds one: a height of 30 with
            // margin-top 5 becomes 26.
            int padTop = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
            cellRectangle.height += -padTop + 1;
        }

        if ((cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT) != null) &&
                (cellView.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT))) {
            // A left margin narrows the width in the same way, by its length minus one.
            int padLeft = (int) StyleMetrics.parseCssLength(cellView.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT).toString());
            cellRectangle.width += -padLeft + 1;
        }

        // With a positive table border width the whole cell gets one Swing Border, and the early
        // return skips the per-side CSS borders below.
        if (borderWidth > 0) {
            // Draw 3D border
            if (style.equals(decodeString(""))) {
                // The brighter and darker variants of the table's border color become the etched
                // highlight and shadow.
                Color border = StyleMetrics.getBorderColor(rootView.getElement(), rootView.getAttributes());
                b = new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, border.brighter(),
                        border.darker());
            } else if (style.equals(decodeString("")))
            {
                Color border = getBorderColor(rootView.getAttributes());
                // Same color split as the lowered case, but the RAISED type swaps which edges look
                // lit.
                b = new EtchedBorder(javax.swing.border.EtchedBorder.RAISED, border.brighter(),
                        border.darker());
            } else if (style.equals(decodeString("")))
            {
                Color border = getBorderColor(rootView.getAttributes());
                // A LineBorder built from a color alone is one pixel thick, whatever the table
                // border width.
                b = new LineBorder(border);
            }

            // Called with no component; the height is increased by one so the bottom edge stays
            // inside the drawn area.
            b.paintBorder(null, g, cellRectangle.x, cellRectangle.y, cellRectangle.width,
                    cellRectangle.height + 1);

            return;
        }

        int topMp = 0;
        int rightMp = (int) ((HTMLDocument) getElement().getDocument()).getStyleSheet().getBoxPainter(rootView.getElement().getAttributes()).getInset(BOTTOM,
                getRootView());
        int bottomMp = 0;
        int leftMp = (int) ((HTMLDocument) getElement().getDocument()).getStyleSheet().getBoxPainter(rootView.getElement().getAttributes()).getInset(TOP,
                getRootView());

        // Bottom border paint
        int bottomBorderWidth = getBottomBorderWidth(cellView.getAttributes(), cellView.getElement());

        // Bottom side: color from StyleMetrics, stroke from the side's style, and the line sits at
        // the cell's bottom edge after subtracting rowOffset.
        if (bottomBorderWidth > 0) {
            Stroke oldStroke = ((Graphics2D) g).getStroke();
            g.setColor(StyleMetrics.getBottomBorderColor(cellView.getElement(), cellView.getAttributes()));

            // Create border stroke for cell
            String idStyle = getBottomBorderStyle(cellView.getAttributes());

            Stroke numbered = createBorderStroke(oldStroke, bottomBorderWidth, idStyle);
            ((Graphics2D) g).setStroke(numbered);
            ((Graphics2D) g).drawLine(cellRectangle.x - bottomBorderWidth,
                    (cellRectangle.y - rowOffset) + cellRectangle.height,
                    cellRectangle.x + cellRectangle.width + bottomBorderWidth,
                    (cellRectangle.y - rowOffset) + cellRectangle.height);

            // For one particular style a second parallel line is drawn two border widths lower, 4
            // pixels below the first for a width of 2.
            if (idStyle.equals(decodeString(""))) {
                ((Graphics2D) g).drawLine(cellRectangle.x,
                        (cellRectangle.y - rowOffset) + cellRectangle.height + (2 * bottomBorderWidth),
                        cellRectangle.x + cellRectangle.width,
                        (cellRectangle.y - rowOffset) + cellRectangle.height + (2 * bottomBorderWidth));
            }

            ((Graphics2D) g).setStroke(oldStroke);
        }

        // Top border paint
        int topBorderWidth = getTopBorderWidth(cellView.getAttributes(), cellView.getElement());

        // Top side: drawn at the cell's top edge minus rowOffset, extended by the border width
        // past each end like the bottom side.
        if (topBorderWidth > 0) {
            //Check border style
            Stroke oldStroke = ((Graphics2D) g).getStroke();
            g.setColor(StyleMetrics.getTopBorderColor(cellView.getElement(), cellView.getAttributes()));

            String idStyle = getTopBorderStyle(cellView.getAttributes());
            Stroke numbered = createBorderStroke(oldStroke, topBorderWidth, idStyle);
            ((Graphics2D) g).setStroke(numbered);
            ((Graphics2D) g).drawLine(cellRectangle.x - topBorderWidth, cellRectangle.y - rowOffset,
                    cellRectangle.x + cellRectangle.width + topBorderWidth,
                    cellRectangle.y - rowOffset);

            // The matching second line for the top side sits two border widths above the first.
            if (idStyle.equals(decodeString(""))) {
                ((Graphics2D) g).drawLine(cellRectangle.x, (cellRectangle.y - rowOffset) - (2 * topBorderWidth),
                        cellRectangle.x + cellRectangle.width,
                        (cellRectangle.y - rowOffset) - (2 * topBorderWidth));
            }

            ((Graphics2D) g).setStroke(oldStroke);
        }

        // Right border paint
        int rightBorderWidth = getRightBorderWidth(cellView.getAttributes(), cellView.getElement());

        // The right line sits one border width outside the cell: x 10, width 50 and border 3 put
        // it at x 63.
        if (rightBorderWidth > 0) {
            Stroke oldStroke = ((Graphics2D) g).getStroke();
            g.setColor(StyleMetrics.getRightBorderColor(cellView.getElement(), cellView.getAttributes()));

            //Check border style
            String idStyle = getRightBorderStyle(cellView.getAttributes());
            Stroke numbered = createBorderStroke(oldStroke, rightBorderWidth, idStyle);
            ((Graphics2D) g).setStroke(numbered);
            ((Graphics2D) g).drawLine(cellRectangle.x + cellRectangle.width + rightBorderWidth,
                    cellRectangle.y - rowOffset,
                    cellRectangle.x + cellRectangle.width + rightBorderWidth,
                    (cellRectangle.y - rowOffset) + cellRectangle.height);

            // The second right-hand line sits two border widths outside the right edge, at x 66
            // for the same numbers.
            if (idStyle.equals(decodeString(""))) {
                ((Graphics2D) g).drawLine(cellRectangle.x + cellRectangle.width +
                        (2 * rightBorderWidth), cellRectangle.y - rowOffset,
                        cellRectangle.x + cellRectangle.width +
                        (2 * rightBorderWidth),
                        (cellRectangle.y - rowOffset) + cellRectangle.height);
            }

            ((Graphics2D) g).setStroke(oldStroke);
        }

        // Left border paint
        int leftBorderWidth = getLeftBorderWidth(cellView.getAttributes(), cellView.getElement());

        // The left line sits one border width outside the cell's left edge, and a second line,
        // when the style asks for one, sits two widths out.
        if (leftBorderWidth > 0) {
            //Check border style
            String idStyle = getLeftBorderStyle(cellView.getAttributes());
            Stroke oldStroke = ((Graphics2D) g).getStroke();
            g.setColor(StyleMetrics.getLeftBorderColor(cellView.getElement(), cellView.getAttributes()));

            Stroke numbered = createBorderStroke(oldStroke, leftBorderWidth, idStyle);

            ((Graphics2D) g).setStroke(numbered);
            ((Graphics2D) g).drawLine(cellRectangle.x - leftBorderWidth,
                    cellRectangle.y - rowOffset, cellRectangle.x - leftBorderWidth,
                    (cellRectangle.y - rowOffset) + cellRectangle.height);

            if (idStyle.equals(decodeString(""))) {
                ((Graphics2D) g).drawLine(cellRectangle.x - (2 * leftBorderWidth),
                        cellRectangle.y - rowOffset, cellRectangle.x - (2 * leftBorderWidth),
                        (cellRectangle.y - rowOffset) + cellRectangle.height);
            }

            ((Graphics2D) g).setStroke(oldStroke);
        }
    }

    //================================================ BORDERS STYLES CREATE METHOD ===
    /**
     * Create dashed/dotted border stroke, if needed.
     * @param orig original stroke information
     * @param width stroke width
     * @param idStyle requested stroke style
     * @return stroke suited for rendering with some style
     */
    public Stroke createBorderStroke(Stroke orig, int width, String idStyle) {
        // Returns a new stroke each call; the passed original stroke is not used, and the caller
        // restores it itself after drawing.
        Stroke numbered = null;

        // The two patterned styles use butt caps, mitre joins with a limit of 1 and a dash phase
        // of 0, so each line starts on a dash; any other style string gets a plain solid stroke of
        // the given width.
        if (idStyle.equals(decodeString(""))) {
            numbered = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                    longDashPattern, 0);
        } else if (idStyle.equals(decodeString(""))) {
            numbered = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
                    dotPattern, 0);
        } else {
            // Default stroke
            numbered = new BasicStroke(width);
        }

        return numbered;
    }

    //================================================ BORDER COLOR GET METHOD ========
    /**
     * Get whole border color.
     * @param atts border attributes
     * @return color parsed from attributes
     */
    public Color getBorderColor(AttributeSet atts) {
        // BORDER_COLOR wins unless its text matches one particular keyword, ignoring case;
        // otherwise the BORDER shorthand is read whether or not it is set, and getColorAttribute
        // falls back to gray.
        CSS.Attribute f = null;

        if ((atts.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
                !atts.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
            f = CSS.Attribute.BORDER_COLOR;
        } else if (atts.getAttribute(CSS.Attribute.BORDER) != null) {
            f = CSS.Attribute.BORDER;
        } else {
            f = CSS.Attribute.BORDER;
        }

        return getColorAttribute(atts, f);
    }

    /**
     * The side shorthand is tried first; a result that is the Color.gray constant itself means
     * nothing was recognised, so the lookup falls back to the general border color rules.
     */
    public Color getTopBorderColor(AttributeSet atts) {
        CSS.Attribute f = null;

        if (atts.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
            Color c = getColorAttribute(atts, CSS.Attribute.BORDER_TOP);

            // This is an identity check: only the Color.gray constant returned by
            // getColorAttribute counts as not found, not another gray Color object from the style
            // sheet.
            if (c != Color.gray) {
                return c;
            }
        }

        if ((atts.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
                !atts.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
            f = CSS.Attribute.BORDER_COLOR;
        } else if (atts.getAttribute(CSS.Attribute.BORDER) != null) {
            f = CSS.Attribute.BORDER;
        } else {
            f = CSS.Attribute.BORDER;
        }

        return getColorAttribute(atts, f);
    }

    /**
     * Same order as the top side, starting from the bottom shorthand, then BORDER_COLOR, then the
     * BORDER shorthand.
     */
    public Color getBottomBorderColor(AttributeSet atts) {
        CSS.Attribute f = null;

        if (atts.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
            Color c = getColorAttribute(atts, CSS.Attribute.BORDER_BOTTOM);

            if (c != Color.gray) {
                return c;
            }
        }

        if ((atts.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
                !atts.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
            f = CSS.Attribute.BORDER_COLOR;
        } else if (atts.getAttribute(CSS.Attribute.BORDER) != null) {
            f = CSS.Attribute.BORDER;
        } else {
            f = CSS.Attribute.BORDER;
        }

        return getColorAttribute(atts, f);
    }

    /**
     * Same order as the top side, starting from the right shorthand.
     */
    public Color getRightBorderColor(AttributeSet atts) {
        CSS.Attribute f = null;

        if (atts.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
            Color c = getColorAttribute(atts, CSS.Attribute.BORDER_RIGHT);

            if (c != Color.gray) {
                return c;
            }
        }

        if ((atts.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
                !atts.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
            f = CSS.Attribute.BORDER_COLOR;
        } else if (atts.getAttribute(CSS.Attribute.BORDER) != null) {
            f = CSS.Attribute.BORDER;
        } else {
            f = CSS.Attribute.BORDER;
        }

        return getColorAttribute(atts, f);
    }

    /**
     * Same order as the top side, starting from the left shorthand.
     */
    public Color getLeftBorderColor(AttributeSet atts) {
        CSS.Attribute f = null;

        if (atts.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
            Color c = getColorAttribute(atts, CSS.Attribute.BORDER_LEFT);

            if (c != Color.gray) {
                return c;
            }
        }

        if ((atts.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
                !atts.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
            f = CSS.Attribute.BORDER_COLOR;
        } else if (atts.getAttribute(CSS.Attribute.BORDER) != null) {
            f = CSS.Attribute.BORDER;
        } else {
            f = CSS.Attribute.BORDER;
        }

        return getColorAttribute(atts, f);
    }

    /**
     * Converts a color or border attribute to a Color through the document's style sheet,
     * returning the Color.gray constant when the attribute is absent or no recognised form is
     * found.
     */
    public Color getColorAttribute(AttributeSet attr, Object f) {
        if (attr.getAttribute(f) != null) {
            String color = attr.getAttribute(f).toString();

            int pos = 0;

            // A BORDER_COLOR value holds only a color, so it goes to stringToColor unchanged.
            if (f == CSS.Attribute.BORDER_COLOR) {
                Color c = ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(color);

                return c;
            }

            // Shorthand values are searched for a marker first; when present, the text from the
            // marker's position is converted on its own.
            if (color.indexOf(decodeString("")) != -1) {
                pos = color.indexOf(decodeString(""));

                int pos2 = color.indexOf("", pos);

                return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(color.substring(pos,
                        pos2 + 1));
            } else {
                // Without the marker the shorthand is split into tokens, and the first token
                // matching one of the listed forms decides the color; later tokens are not read.
                StringTokenizer tok = new StringTokenizer(color, decodeString(""));

                while (tok.hasMoreTokens()) {
                    String col = tok.nextToken();

                    if (col.startsWith("")) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(col);
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet()
                        .stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet()
                        .stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet()
                        .stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    } else if (col.equalsIgnoreCase(decodeString(""))) {
                        return ((HTMLDocument) rootView.getElement().getDocument()).getStyleSheet().stringToColor(decodeString(""));
                    }
                }
            }

            // Reached when no token matches; callers compare against this constant to decide
            // whether to fall back.
            return Color.gray;
        }

        return Color.gray;
    }

    /**
     * The key order is a separately named attribute first, then the top shorthand, then BORDER;
     * getStyleAttribute reduces the chosen value to a style string.
     */
    public String getTopBorderStyle(AttributeSet atts) {
        Object attName = null;

        if (atts.getAttribute(decodeString("")) != null) {
            attName = decodeString("");
        } else if (atts.getAttribute(CSS.Attribute.BORDER_TOP) != null) {
            attName = CSS.Attribute.BORDER_TOP;
        } else {
            attName = CSS.Attribute.BORDER;
        }

        return getStyleAttribute(atts, attName);
    }

    /**
     * Same lookup order as the top side, using the bottom shorthand.
     */
    public String getBottomBorderStyle(AttributeSet atts) {
        Object attName = null;

        if (atts.getAttribute(decodeString("")) != null) {
            attName = decodeString("");
        } else if (atts.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) {
            attName = CSS.Attribute.BORDER_BOTTOM;
        } else {
            attName = CSS.Attribute.BORDER;
        }

        return getStyleAttribute(atts, attName);
    }

    /**
     * Same lookup order as the top side, using the left shorthand.
     */
    public String getLeftBorderStyle(AttributeSet atts) {
        Object attName = null;

        if (atts.getAttribute(decodeString("")) != null) {
            attName = decodeString("");
        } else if (atts.getAttribute(CSS.Attribute.BORDER_LEFT) != null) {
            attName = CSS.Attribute.BORDER_LEFT;
        } else {
            attName = CSS.Attribute.BORDER;
        }

        return getStyleAttribute(atts, attName);
    }

    /**
     * Same lookup order as the top side, using the right shorthand.
     */
    public String getRightBorderStyle(AttributeSet atts) {
        Object attName = null;

        if (atts.getAttribute(decodeString("")) != null) {
            attName = decodeString("");
        } else if (atts.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) {
            attName = CSS.Attribute.BORDER_RIGHT;
        } else {
            attName = CSS.Attribute.BORDER;
        }

        return getStyleAttribute(atts, attName);
    }

    /**
     * The value's text is tested against a fixed list of substrings and the first hit decides the
     * returned style, so a value containing two style words yields the one earlier in the list.
     */
    public String getStyleAttribute(AttributeSet attr, Object f) {
        if (attr.getAttribute(f) != null) {
            String style = attr.getAttribute(f).toString();

            if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else if (style.indexOf(decodeString("")) != -1) {
                return decodeString("");
            } else {
                return decodeString("");
            }
        }

        // An absent attribute gets the same result as an unrecognised value, so callers always
        // receive a string to compare.
        return decodeString("");
    }

    /**
     * The widths are looked up on the cell element through StyleMetrics rather than in the passed
     * attribute set, in the order side width, side shorthand, BORDER_WIDTH, then the BORDER
     * shorthand.
     */
    public int getTopBorderWidth(AttributeSet atts, Element cellElement) {
        CSS.Attribute prop = null;

        if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_TOP_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_TOP_WIDTH;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_TOP) != null) {
            prop = CSS.Attribute.BORDER_TOP;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_WIDTH;
        } else {
            prop = CSS.Attribute.BORDER;
        }

        return getBorderWidth(atts, prop, cellElement);
    }

    /**
     * Same order as the top side, starting from the right width property.
     */
    public int getRightBorderWidth(AttributeSet atts, Element cellElement) {
        CSS.Attribute prop = null;

        if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_RIGHT_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_RIGHT_WIDTH;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_RIGHT) != null) {
            prop = CSS.Attribute.BORDER_RIGHT;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_WIDTH;
        } else {
            prop = CSS.Attribute.BORDER;
        }

        return getBorderWidth(atts, prop, cellElement);
    }

    /**
     * Same order as the top side, starting from the left width property.
     */
    public int getLeftBorderWidth(AttributeSet atts, Element cellElement) {
        CSS.Attribute prop = null;

        if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_LEFT_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_LEFT_WIDTH;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_LEFT) != null) {
            prop = CSS.Attribute.BORDER_LEFT;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_WIDTH;
        } else {
            prop = CSS.Attribute.BORDER;
        }

        return getBorderWidth(atts, prop, cellElement);
    }

    /**
     * Turns one CSS property's text into a whole-pixel width; a missing property yields 0, meaning
     * no border.
     */
    public int getBorderWidth(AttributeSet a, Object prop, Element cellElement) {
        Object res = StyleMetrics.getElementCssAttribute(cellElement, (CSS.Attribute) prop);

        if (res == null) {
            return 0;
        }

        String strWidth = res.toString();

        // With a unit marker, the text before it is trimmed and its last space-separated word
        // parsed, so text reading dotted 3 before the marker yields 3.
        if (strWidth.indexOf(decodeString("")) != -1) {
            strWidth = strWidth.substring(0, strWidth.indexOf(decodeString(""))).trim();

            if (strWidth.indexOf(" ") != -1) {
                strWidth = strWidth.substring(strWidth.lastIndexOf(" ")).trim();
            }

            try {
                return Integer.parseInt(strWidth);
            } catch (Throwable t) {
            }
        } else if (strWidth.indexOf(decodeString("")) != -1) {
            strWidth = strWidth.substring(0, strWidth.indexOf(decodeString(""))).trim();

            if (strWidth.indexOf(" ") != -1) {
                strWidth = strWidth.substring(strWidth.lastIndexOf(" ")).trim();
            }

            try {
                return Integer.parseInt(strWidth);
            } catch (Throwable t) {
            }
        }
        else if (strWidth.indexOf(decodeString("")) != -1) {
            return 2;
        } else if (strWidth.indexOf(decodeString("")) != -1) {
            return 5;
        } else if (strWidth.indexOf(decodeString("")) != -1) {
            return 10;
        } else if (strWidth.indexOf(decodeString("")) != -1) {
            return 4;
        }

        // A bare number such as 7 parses here; any other text, including a unit value that failed
        // above, ends as 0.
        try {
            return Integer.parseInt(strWidth);
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Same order as the top side, starting from the bottom width property.
     */
    public int getBottomBorderWidth(AttributeSet atts, Element cellElement) {
        CSS.Attribute prop = null;

        if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_BOTTOM_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_BOTTOM_WIDTH;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_BOTTOM) != null) {
            prop = CSS.Attribute.BORDER_BOTTOM;
        } else if (StyleMetrics.getElementCssAttribute(cellElement, CSS.Attribute.BORDER_WIDTH) != null) {
            prop = CSS.Attribute.BORDER_WIDTH;
        } else {
            prop = CSS.Attribute.BORDER;
        }

        return getBorderWidth(atts, prop, cellElement);
    }

    /**
     * This view adds no insets and reports zero spans and alignment, so it asks the layout for no
     * space of its own and draws inside the allocation handed to paint.
     */
    public int getLeftInset() {
        return 0;
    }

    public int getTopInset() {
        return 0;
    }

    public float getMaximumSpan(int axis) {
        return 0;
    }

    public float getMinimumSpan(int axis) {
        return 0;
    }

    public float getPreferredSpan(int arg0) {
        return 0;
    }

    public Shape modelToView(int pos, Shape shape, Position.Bias b)
            throws BadLocationException {
        // Positions map through the wrapped table view with the same allocation, so caret and
        // selection geometry come from the real layout.
        return rootView.modelToView(pos, shape, b);
    }

    public float getAlignment(int axis) {
        return 0;
    }

    public int viewToModel(float x, float y, Shape shape, Position.Bias[] biasReturn) {
        // Delegate to the second to last child view, or to the only one.
        int viewCount = Math.max(0, rootView.getViewCount() - 2);
        // The index is the child count minus two, floored at 0: five children send hits to child
        // 3, while one or two children use child 0.
        View cellView = rootView.getView(viewCount);
        Shape alloc = rootView.getChildAllocation(viewCount, shape);

        return cellView.viewToModel(x, y, alloc, biasReturn);
    }

    /**
     * Works on a copy made by toCharArray and returns a new string of the same length.
     */
    private static String decodeString(String key) {
        if (key.length() == 0) return key;
        char[] dataArray = key.toCharArray();
        int charCount = dataArray.length;
        int i = 0;
        // XOR each character with a key picked by its position; an empty string is returned unchanged
        do {
            int mask;
            // The mask repeats every five positions, so characters 0, 5, 10 and so on share one
            // mask.
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 101;
                    break;
                default:
                    mask = 21;
                    break;
            }
            // XOR with the same mask is its own inverse, so running the method twice on a string
            // returns the original text.
            dataArray[i] ^= mask;
            i++;
        } while (i < charCount);
        return new String(dataArray);
    }
}
