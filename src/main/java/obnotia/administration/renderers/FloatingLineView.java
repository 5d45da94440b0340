/*
 * Lays out one line of an HTML paragraph as a horizontal box. The line is not filled from its
 * element, because loadChildren is empty. Before BoxView places the children, layout moves floated
 * images to the two ends of the child list. For justified paragraphs it also splits children at
 * spaces, so that layoutMajorAxis can widen the gaps between words. Line height comes from
 * baselineRequirements, where floated or positioned children count as almost no height and their
 * height is kept in maxFloatSpan for the float-offset sums. Most decisions read the parent, which
 * must be a CssParagraphView: its justification value, its floatsChanged flag and its other lines.
 */
package obnotia.administration.renderers;

import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * <p>A horizontal row of inline child views inside a paragraph.
 * It moves floated images to the edges of the row and spreads
 * extra space between words when the paragraph is justified.
 */
public class FloatingLineView extends BoxView {
    /**
     * Last justification value that getAlignment read from the parent for the X axis; only that
     * method refreshes it.
     */
    int textAlign;
    short topInset = 0;
    /**
     * Set by setBottomInset. layoutMajorAxis subtracts it when placing right floats, and
     * computeRemainingSpan subtracts each sibling line's value from that line's span.
     * getBottomInset computes its result without reading it.
     */
    short bottomInset = 0;
    /**
     * Holds the very offsets array that layoutMajorAxis last filled, not a copy; the matching
     * spans array is kept in majorSpans.
     */
    int[] majorOffsets = new int[0];
    /**
     * Same for layoutMinorAxis, with the spans kept in minorSpans.
     */
    int[] minorOffsets = new int[0];
    int[] majorSpans = new int[0];
    int[] minorSpans = new int[0];
    boolean hasFloatedChild = false;
    /**
     * Parent's attribute set from the latest getAttributes call; null while the line has no
     * parent.
     */
    AttributeSet cachedAttributes = null;
    int spanCount = 0;
    int spanTotal = 0;
    /**
     * Right edge from which layoutMajorAxis places right floats, and an upper size bound in both
     * float tests when the paragraph has more than one line.
     */
    int containerWidth = 0;
    /**
     * Height of the last floated or positioned child seen by baselineRequirements on the Y axis;
     * each such child overwrites it, so it is not necessarily the tallest. getFloatOffsetWithin
     * sums it over earlier lines.
     */
    int maxFloatSpan;
    /**
     * Span of the latest child that is not a right float, set while computing requirements; a
     * left-floated image resets it to 0 on the Y axis.
     */
    int lastInlineSpan;
    /**
     * Reset to 0 at the start of both requirement calculations.
     */
    int baselineAscent;
    int baselineDescent;
    /**
     * Reused by paint for each child's bounds instead of making a rectangle per child.
     */
    Rectangle childBounds;
    /**
     * Copy of the allocation from the latest paint call; paintChildWithDecoration reads its y to
     * move floats to the line's top.
     */
    Rectangle allocation = new Rectangle();
    int floatIndex = 0;
    /**
     * Tallest floated image found by the latest moveFloatsToEdges run.
     */
    View lastFloatView;  // ImageView
    /**
     * Preferred widths of the left and right floats, summed; rearrangeFloats and moveFloatsToEdges
     * rebuild them from 0.
     */
    int leftFloatWidth = 0;
    int rightFloatWidth = 0;
    /**
     * Set by rearrangeFloats as soon as a float is found.
     */
    boolean floatsPresent = false;
    /**
     * Set by rearrangeFloats when a child that is not floated is an IMG; getBottomInset then keeps
     * the default spacing for this line.
     */
    boolean hasImage = false;
    /**
     * Scratch lists that rearrangeFloats clears and refills on each call to split the children
     * into three groups.
     */
    Vector leftFloats = new Vector();
    Vector rightFloats = new Vector();
    Vector inlineViews = new Vector();

    /**
     * A line runs along the X axis, so BoxView calls layoutMajorAxis for X and layoutMinorAxis for
     * Y.
     */
    FloatingLineView(Element element) {
        super(element, View.X_AXIS);
    }


    /**
     * Rates a break at pos. On the X axis, a break exactly at the start of a ComponentLoaderView
     * child is rated excellent, so the line ends just before that component. Any other position
     * gets BoxView's rating.
     */
    public int getBreakWeight(int axis, float pos, float len) {
        // prefer breaking at the start of a component loader view
        int pGroup = -1;

        // getViewIndex returns -1 for a position outside the children, which the check below
        // guards against.
        int v = getViewIndex((int) pos, Position.Bias.Forward);
        pGroup = v;

        if ((pGroup != -1) && (axis == View.X_AXIS)) {
            if ((getView(pGroup) instanceof ComponentLoaderView) &&
                    (pos == getView(pGroup).getStartOffset())) {
                return View.ExcellentBreakWeight;
            }
        }

        return super.getBreakWeight(axis, pos, len);
    }


    public void setSize(float w, float h) {
        super.setSize(w, h);
    }

    /**
     * Rearranges floats and splits at word breaks before laying out the children.
     */
    public void layout(int width, int height) {
        // Floats are rearranged only on the paragraph's last line and only when it holds more than
        // one child. isParentLastView dereferences the parent, so the line must be attached before
        // layout runs.
        if (isParentLastView() && (getViewCount() > 1)) {
            rearrangeFloats();
        }
        // Splitting must come before super.layout: layoutMajorAxis adds justification space per
        // child that contains a space, so gaps can open only where children meet.
        splitAtWordBreaks();

        // BoxView then runs layoutMajorAxis and layoutMinorAxis on the rearranged and split
        // children.
        super.layout(width, height);
    }


    /**
     * Left empty, so the line holds only the views that are put into it later with replace, insert
     * or append.
     */
    protected void loadChildren(ViewFactory vf) {
    }

    /**
     * Uses BoxView's top inset; the topInset field set by setTopInset is not consulted here.
     */
    public short getTopInset() {
        short mm = super.getTopInset();
        return mm;
    }

    /**
     * Turns the paragraph's CSS line-height into extra space below the line. The base is the
     * text-only line height, which leaves out images and trimmed views. The declared value is
     * handled in one of three ways, depending on which decodeString markers it contains. Any
     * exception, or a missing or non-matching line-height, ends at BoxView's bottom inset.
     */
    public short getBottomInset() {
        AttributeSet ass = getAttributes();
        try {
            if (ass.getAttribute(CSS.Attribute.LINE_HEIGHT) != null) {
                if (ass.isDefined(CSS.Attribute.LINE_HEIGHT) &&
                        ass.containsAttribute(CSS.Attribute.LINE_HEIGHT,
                                ass.getAttribute(CSS.Attribute.LINE_HEIGHT))) {
                    Object iDim = ass.getAttribute(CSS.Attribute.LINE_HEIGHT);
                    if (iDim != null) {
                        // Preferred height of the line without images. This call also resets
                        // baselineAscent and baselineDescent and runs isRightFloat on each counted
                        // child.
                        SizeRequirements distRe = calculateFlowRequirements(Y_AXIS, null);
                        double ddZ = 0;
                        // A value equal to the decodeString result leaves ddZ at 0; any other
                        // value is parsed as a length by StyleMetrics.
                        if (!iDim.toString().equalsIgnoreCase(decodeString(""))) {
                            ddZ = StyleMetrics.parseCssLength(iDim.toString());
                        }

                        // For values holding either marker, the length is raised to at least the
                        // text height, and only the part above that height becomes the inset.
                        // Example: base inset 0, ddZ 24 and text height 18 give 0 + 24 - 18 = 6.
                        if ((iDim.toString().indexOf(decodeString("")) != -1)
                                || (iDim.toString().indexOf(decodeString("")) != -1)) {
                            // After clamping, a value at or below the text height equals it, so
                            // the inner test fails and the method reaches the fallback return.
                            if (ddZ <= distRe.preferred) {
                                ddZ = distRe.preferred;
                            }
                            if (ddZ > 0) {
                                // lines holding an image keep the default spacing
                                if (!hasImage && (ddZ > distRe.preferred)) {
                                    // reduce the declared line spacing by the line height of the item
                                    float compLineSpacing =
                                            (float) (short) (super.getBottomInset() +
                                                    ((distRe != null) ? -distRe.preferred : 0) + ddZ);
                                    return (short) compLineSpacing;
                                }
                            }
                        } else if (iDim.toString().indexOf("") == -1) {
                            if (ddZ > 0) {
                                short ffertilizer = (short) (((distRe != null) ? distRe.preferred : 0) * (ddZ - 1));
                                return ffertilizer;
                            }
                        } else {
                            // The number before the marker is divided by 100 and applied to the
                            // text height less 5, then the full height is taken off. Example: 150
                            // with height 20 gives 1.5 × 15 - 20 = 2.5, stored as 2. A malformed
                            // number is caught and ends at the fallback return.
                            try {
                                String dim = iDim.toString();

                                float gDims =
                                        Float.parseFloat(dim.substring(0, dim.indexOf("")).trim()) / 100f;

                                float ref = (distRe != null) ? ((float) distRe.preferred - 5) : 0;
                                float inlineLsp = (float) (short) (gDims * ref - ((distRe != null) ? distRe.preferred : 0));
                                short lpportation = (short) inlineLsp;
                                // deduct the line height from the declared line spacing
                                return lpportation;
                            } catch (Throwable yr) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable fpf) {
        }
        return super.getBottomInset();
    }

    /**
     * Only the field is stored; BoxView's own insets and getTopInset stay unchanged.
     */
    public void setTopInset(short jackal) {
        topInset = jackal;
    }

    /**
     * Stores bottomInset for layoutMajorAxis and computeRemainingSpan; getBottomInset computes its
     * own value and does not read it.
     */
    public void setBottomInset(short horse) {
        bottomInset = horse;
    }

    /**
     * Returns the left inset of the box; this method always returns 0.
     */
    public short getLeftInset() {
        // Because this is 0, the justification step in layoutMajorAxis takes the left inset from
        // the paragraph alone.
        return 0;
    }

    // resolves a length used for indentation, including font- and width-relative values
    public float resolveLength(String lxrintent) {
        float retIndent = -1;
        float foIndent = StyleMetrics.parseCssLength(lxrintent);
        if (foIndent != -1) {
            return foIndent;
        } else {
            // topAs is the element's own set and myAs the paragraph's set, because getAttributes
            // is overridden; at each step the element is checked before the paragraph.
            AttributeSet topAs = getElement().getAttributes();
            String lengthOfIndent = (String) topAs.getAttribute(decodeString(""));
            AttributeSet myAs = getAttributes();
            if (lengthOfIndent == null) {
                lengthOfIndent = (String) myAs.getAttribute(decodeString(""));
            }
            if (lengthOfIndent == null) {
                lengthOfIndent = (String) topAs.getAttribute(CssName.textIndent);
            }
            if (lengthOfIndent == null) {
                lengthOfIndent = (String) myAs.getAttribute(CssName.textIndent);
            }

            if ((lengthOfIndent != null)
                    & ((topAs.isDefined(decodeString("")) || myAs.isDefined(decodeString("")) || myAs.isDefined(CssName.textIndent) || topAs.isDefined(CssName.textIndent)))) {
                if ((lengthOfIndent != null) && (lengthOfIndent.indexOf(decodeString("")) != -1)
                        && (lengthOfIndent.indexOf(decodeString("")) == -1)) {
                    // The parsed factor is multiplied by the size of this line's font and
                    // truncated. Example: 1.5 with a 12-point font gives 18.
                    float foi = StyleMetrics.parseLengthValue(lengthOfIndent);
                    if (((foi != -1 && !lengthOfIndent.equals(decodeString(""))) || (foi == -1 && (lengthOfIndent.equals(decodeString("")))))) {
                        // relative to the font of this view
                        Font curFont =
                                ((HTMLDocument) getElement().getDocument()).getStyleSheet().getFont(getAttributes());
                        int fSize = (int) (curFont.getSize2D() * foi);
                        return fSize;
                    }
                } else if ((lengthOfIndent != null) && (lengthOfIndent.indexOf(decodeString("")) != -1)) {
                    // Same scaling against the root view's font. The container must be a
                    // JEditorPane, or the cast throws; getIndent then catches the error and
                    // returns 0.
                    float foi = StyleMetrics.parseLengthValue(lengthOfIndent);
                    if ((foi != -1) && (getContainer() != null)) {
                        // relative to the font of the root view
                        View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
                        Font curFont =
                                ((HTMLDocument) getElement().getDocument()).getStyleSheet().getFont(rootView.getAttributes());
                        return (int) (foi * curFont.getSize2D());
                    }
                }

                // relative to the parent's width
                else if ((lengthOfIndent != null) && (lengthOfIndent.indexOf("") != -1)) {
                    if (this != null) {
                        return -1;
                    }
                    float cols = -1;
                    try {
                        cols =
                                Float.parseFloat(lengthOfIndent.substring(0, lengthOfIndent.indexOf("")));

                        if (cols == -1) {
                            return foIndent;
                        }
                        if (getParent() instanceof StyledBlockView) {
                            float supW = ((StyledBlockView) getParent()).getSpecifiedWidth();
                            if (supW == -1) {
                                supW = ((StyledBlockView) getParent()).getWidth();
                            }
                            if (getParent().getElement().getName().equals(decodeString(""))) {
                                supW = ((StyledBlockView) getParent()).getPreferredSpan(View.X_AXIS);
                            }
                            float preW = supW * cols / 100;
                            if (preW > 0 && StyleMetrics.isPlainView(this)) {
                            }
                            if (StyleMetrics.isPlainView(getParent())) {
                            }

                            if (preW < 0) {
                                return -1;
                            } else {
                                return preW;
                            }
                        } else if (getParent() instanceof BoxView) {
                            return (int) (((BoxView) getParent()).getWidth() * cols / 100);
                        }
                    } catch (Throwable tr) {
                        return foIndent;
                    }
                }
            }
        }
        return foIndent;
    }

    /**
     * Only the paragraph's first line is indented. text-indent is read from the paragraph's
     * attributes, then from the first child's, and resolved by resolveLength. Failures give 0. An
     * unresolved -1 passes through as -1, which the span methods ignore because they add only
     * positive indents.
     */
    public short getIndent() {
        short ret = 0;
        if (isFirstView()) {
            int numViews = getViewCount();
            Object lnm = getAttributes().getAttribute(CssName.textIndent);

            // fall back to the attributes of the first child
            if (lnm == null) {
                if (numViews > 0) {
                    lnm = getView(0).getAttributes().getAttribute(CssName.textIndent);
                }
            }

            try {
                if (lnm != null) {
                    return (short) resolveLength(lnm.toString());
                }
            } catch (Throwable jqu) {
            }
        }
        return (short) 0;
    }

    /**
     * Returns the right inset of the box.
     */
    public short getRightInset() {
        return super.getRightInset();
    }

    /**
     * Sets the insets for the box.
     */
    public void setInsets(short topInset, short leftInset, short
            bottomInset, short rightInset) {
        super.setInsets(topInset, leftInset, bottomInset, rightInset);
    }


    public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
        super.changedUpdate(changes, a, f);
    }

    /**
     * A line has no attributes of its own: every lookup sees the enclosing paragraph's set, so CSS
     * on the paragraph drives insets, alignment and justification here.
     */
    public AttributeSet getAttributes() {
        View vee = getParent();
        cachedAttributes = vee != null ? vee.getAttributes() : null;
        return cachedAttributes;
    }

    /**
     * On the X axis the alignment follows this order. An explicit align, text-align or
     * StyleConstants alignment uses the parent's justification value, with justified counting as
     * left. Next, a matching DIR value or a second decodeString attribute gives right. Then the
     * grandparent's text-align applies, then a right-to-left container. Otherwise the line aligns
     * left. Any exception, such as a parent that is not a CssParagraphView, gives 0.
     */
    public float getAlignment(int axis) {
        try {
            if (axis == View.X_AXIS) {
                AttributeSet vas = getAttributes();
                // textAlign is cached before the attribute check, so it is updated even when no
                // alignment attribute is present.
                textAlign =
                        (int) ((CssParagraphView) getParent()).getJustificationValue();
                if ((vas.getAttribute(CSS.Attribute.TEXT_ALIGN) != null) ||
                        (vas.getAttribute(HTML.Attribute.ALIGN) != null) ||
                        (vas.getAttribute(StyleConstants.Alignment) != null)) {
                    // A justification value outside these four cases falls through to the
                    // direction checks below.
                    switch (textAlign) {
                        case StyleConstants.ALIGN_CENTER:
                            return 0.5f;
                        case StyleConstants.ALIGN_RIGHT:
                            return 1.0f;
                        case StyleConstants.ALIGN_JUSTIFIED:
                        case StyleConstants.ALIGN_LEFT:
                            return 0.0f;
                    }
                }

                // handling direction attribute where supplied
                if (vas.getAttribute(HTML.Attribute.DIR) != null) {
                    if (vas.getAttribute(HTML.Attribute.DIR).toString().
                            equalsIgnoreCase(decodeString(""))) {
                        return 1;
                    }
                }
                if (vas.getAttribute(decodeString("")) != null) {
                    if (vas.getAttribute(decodeString("")).toString().
                            equalsIgnoreCase(decodeString(""))) {
                        return 1;
                    }
                }

                // fall back to the text alignment of the grandparent
                if (getParent().getParent() != null) {
                    // Three decodeString values map to 0.5, 0 and 1; any other text-align
                    // continues to the orientation check.
                    Object clx =
                            getParent().getParent().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);

                    if ((clx != null) &&
                            clx.toString().equalsIgnoreCase(decodeString(""))) {
                        return 0.5f;
                    }
                    if ((clx != null) &&
                            clx.toString().equalsIgnoreCase(decodeString(""))) {
                        return 0;
                    } else if ((clx != null) &&
                            clx.toString().equalsIgnoreCase(decodeString(""))) {
                        return 1;
                    }
                }

                if ((getContainer() != null) &&
                        (getContainer().getComponentOrientation() ==
                                ComponentOrientation.RIGHT_TO_LEFT)) {
                    return 1;
                }
                return 0;
            } else {
                return super.getAlignment(axis);
            }
        } catch (Throwable fs) {
        }
        return 0;
    }

    /**
     * Maps a model position to view coordinates. For leaf views the
     * returned shape keeps the full height of the given allocation.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b)
            throws BadLocationException {
        // Without an allocation the result is an empty rectangle at the origin, not null.
        if (a == null) {
            return new Rectangle(0, 0, 0, 0);
        }

        // Works on a copy of the bounds, so the shape a is left unchanged; only the child and its
        // element are used.
        View posView = getViewAtPosition(pos, a.getBounds());
        // Children over branch elements keep BoxView's shape unchanged.
        if ((posView != null) && !posView.getElement().isLeaf()) {
            Shape cas = super.modelToView(pos, a, b);
            return cas;
        }

        Rectangle r = a.getBounds();
        int height = r.height;
        int y = r.y;
        // For leaf content, x and width come from BoxView, while y and height are reset to the
        // whole line, so the caret rectangle covers the line's full allocation height.
        Shape paragraphAlloc = super.modelToView(pos, a, b);
        if (paragraphAlloc != null) {
            r = paragraphAlloc.getBounds();
        }

        r.height = height;
        r.y = y;
        return r;
    }

    /**
     * Returns the start offset of the view in the document.
     */
    public int getStartOffset() {
        // The start is the smallest start among the children rather than the element's own start,
        // so reordered floats do not shift the range. An empty line gives Integer.MAX_VALUE here
        // and 0 from getEndOffset.
        int p0 = Integer.MAX_VALUE;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (v != null) {
                p0 = Math.min(p0, v.getStartOffset());
            }
        }
        return p0;
    }

    /**
     * Returns the end offset of the view in the document.
     */
    public int getEndOffset() {
        int p1 = 0;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (v != null) {
                p1 = Math.max(p1, v.getEndOffset());
            }
        }
        return p1;
    }

    /**
     * Splits at word breaks to support full justification.
     */
    private void splitAtWordBreaks() {
        // Returns early when the line is detached, when the paragraph is not justified, or when
        // the paragraph has only this line; layoutMajorAxis adds no space in those cases either.
        AttributeSet as = getAttributes();
        if (as == null) {
            return;
        }

        boolean isJust =
                (((CssParagraphView) getParent()).getJustificationValue() ==
                        StyleConstants.ALIGN_JUSTIFIED) ? true : false;

        if (isJust == false) {
            return;
        }
        if ((getParent() != null) && (getParent().getViewCount() == 1)) {
            return;
        }

        int ix = getStartOffset();
        int ie = getEndOffset();
        int count = 0;

        String text = "";
        try {
            // A failed read leaves the text empty, so no spaces are found and nothing is split.
            text = getDocument().getText(ix, ie - ix);
        } catch (Exception ex) {
        }
        int starPostns = countSpaces(text);
        if (starPostns < 1) {
            return;
        }
        // Example: text "ab cd e" starting at offset 100 gives the document offsets [102, 105].
        int[] positions = findSpaceOffsets(text, ix);
        count = 0;

        // One pass over the children, with a cursor into the space offsets. A child that strictly
        // contains the next space is split there: 98..104 around 102 becomes 98..102 and 102..104,
        // and the loop meets the second fragment at i + 1. A child that only starts or ends at the
        // space just advances the cursor.
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            int x0 = v.getStartOffset();
            int x1 = v.getEndOffset();
            if ((x0 < positions[count]) && (x1 > positions[count])) {
                View v1 = v.createFragment(x0, positions[count]);
                View v2 = v.createFragment(positions[count], x1);
                View[] outList = new View[]{v1, v2};
                // createFragment may return the view itself when it cannot split. The child is
                // replaced only when both parts are new views, but the cursor advances either way.
                if ((v1 != v) && (v2 != v)) {
                    replace(i, 1, outList);
                }
                count++;
                // Stops once every space offset has been used, so positions is never read past its
                // end.
                if (count >= positions.length) {
                    break;
                }
            } else if ((x0 == positions[count]) || (x1 == positions[count])) {
                count++;
                if (count >= positions.length) {
                    break;
                }
            }
        }
    }

    /**
     * Variant of splitAtWordBreaks that also runs for single-line paragraphs. It treats a child
     * made of exactly one space as a used space without splitting it, and moves the cursor only on
     * a split, not for children that merely start or end at a space.
     */
    private void splitAtWordBreaksIgnoringSpaces() {
        AttributeSet as = getAttributes();
        if (as == null) {
            return;
        }

        boolean isJust =
                (((CssParagraphView) getParent()).getJustificationValue() ==
                        StyleConstants.ALIGN_JUSTIFIED) ? true : false;

        if (isJust == false) {
            return;
        }

        int ix = getStartOffset();
        int ie = getEndOffset();
        int count = 0;

        String text = "";
        try {
            text = getDocument().getText(ix, ie - ix);
        } catch (Exception ex) {
        }
        int starPostns = countSpaces(text);
        if (starPostns < 1) {
            return;
        }
        int[] positions = findSpaceOffsets(text, ix);
        count = 0;

        int viewCount = getViewCount();
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            int x0 = v.getStartOffset();
            int x1 = v.getEndOffset();

            // views holding a single space are skipped
            try {
                // A one-character child holding a space uses up one space offset and is left
                // whole.
                if ((x1 - x0 == 1) &&
                        (getDocument().getText(x0, x1 - x0).equals(" "))) {
                    count++;
                    continue;
                }
            } catch (Throwable tu) {
            }

            if ((x0 < positions[count]) && (x1 > positions[count])) {
                View v1 = v.createFragment(x0, positions[count]);
                View v2 = v.createFragment(positions[count], x1);
                View[] outList = new View[]{v1, v2};
                if ((v1 != v) && (v2 != v)) {
                    replace(i, 1, outList);
                }
                count++;
                if (count >= positions.length) {
                    break;
                }
            }
        }

        viewCount = getViewCount();
    }

    // counts the spaces in a given string
    private static int countSpaces(String text) {
        // Counts only ' ', not tabs or other whitespace: "a b  c" gives 3, and an empty string
        // gives 0.
        int ret = 0;
        int nextPos = text.indexOf(' ');
        while (nextPos >= 0) {
            ret++;
            nextPos = text.indexOf(' ', nextPos + 1);
        }
        return ret;
    }

    // locates all offsets of spaces in a given string, adds the offset of the string
    // and returns the calculated offsets as an array
    private static int[] findSpaceOffsets(String text, int strStartPosition) {
        // Sized by countSpaces, which scans the same string the same way, so each space found has
        // a slot.
        int[] returnValue = new int[countSpaces(text)];
        int count = 0;
        int nextPos = text.indexOf(' ');
        while (nextPos >= 0) {
            returnValue[count] = nextPos + strStartPosition;
            nextPos = text.indexOf(' ', nextPos + 1);
            count++;
        }
        return returnValue;
    }

    // sums the spans of the qualifying views directly before the given index
    int sumPrecedingFloatSpans(int viewIndex, int[] spanArr) {
        // Walks backward from the child before viewIndex and adds spanArr entries while each child
        // carries TagRegistry2.defaultTag without TagRegistry2.fallbackTag. The first child that
        // is null, lacks defaultTag or has both tags ends the walk. Example: with viewIndex 3,
        // where children 2 and 1 qualify and child 0 does not, the result is spanArr[2] +
        // spanArr[1]. A viewIndex of 0 gives 0.
        int sum = 0;
        int zIndex = 0;
        for (int i = viewIndex - 1; i >= 0; i--) {
            View iView = getView(i);
            if ((iView != null) &&
                    (iView.getElement().getAttributes().getAttribute(TagRegistry2.defaultTag) != null) &&
                    (iView != null) &&
                    (iView.getElement().getAttributes().getAttribute(TagRegistry2.fallbackTag) != null)) {
                break;
            }
            if ((iView == null) ||
                    (iView.getElement().getAttributes().getAttribute(TagRegistry2.defaultTag) == null)) {
                break;
            }
            sum += spanArr[i];
        }
        return sum;
    }

    /**
     * <p>Lays out the children along the major axis. Right floats are
     * placed at the right edge, and when the paragraph is justified the
     * remaining space is spread over the word breaks.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

        // An exception ends the work where it happened, and the arrays are still stored at the
        // end. The early returns in the justification block skip that storing, but they still
        // leave the passed-in arrays filled.
        try {

            // Totals are kept as long, so summing many large maximum spans does not overflow.
            long fullSpan = 0;
            long spanLower = 0;
            long spanWithin = 0;
            int n = getViewCount();
            float[] spanMins = new float[n];
            float[] spanMaxes = new float[n];
            for (int i = 0; i < n; i++) {
                View v = getView(i);
                spans[i] = (int) v.getPreferredSpan(axis);
                fullSpan += spans[i];
                spanMins[i] = v.getMinimumSpan(axis);
                spanMaxes[i] = v.getMaximumSpan(axis);
                spanLower += spanMins[i];
                spanWithin += spanMaxes[i];
            }

            long span = (long) targetSpan;
            long preferredSpanEl = span - fullSpan;
            float span0 = 0.0f;
            if (preferredSpanEl != 0) {
                // span0 is the share of the available flexibility that is used: the surplus over
                // the room up to the maximums, or the deficit over the room down to the minimums,
                // clamped to [-1, 1]. Example: target 300, preferred total 250 and maximum total
                // 350 give 50 / 100 = 0.5.
                float delta = (preferredSpanEl > 0) ? (float) (spanWithin - fullSpan) : fullSpan - spanLower;
                if (delta == 0.0f) {
                    span0 = 0.0f;
                } else {
                    span0 = Math.max(Math.min(preferredSpanEl / delta, 1.0f), -1.0f);
                }
            }
            int offset = 0;
            int xindex = 0;
            int oldIndex = 0;

            int CombinedRightWidth = 0;

            int h = -1;
            int findx = -1;
            for (int i = 0; i < n; i++) {

                View v = getView(i);
                // Each child starts where the previous children end, before its own span is
                // adjusted.
                offsets[i] = offset;


                if (v instanceof CssLabelView) {
                    // measure the marker and advance the run past it
                    ((CssLabelView) v).
                            measureMarkerWidth(new Rectangle(offsets[i], getOffset(1,
                                    i), spans[i], getSpan(Y_AXIS, i)));
                    // The marker rectangle uses the minor offset from the previous layout pass.
                    // The marker advance moves only this child, not the running offset, so later
                    // children keep their places.
                    offsets[i] += ((CssLabelView) v).getMarkerAdvance();
                }

                // Each child grows toward its maximum, or shrinks toward its minimum, in
                // proportion to span0, rounded half away from zero. Example: span0 0.5, preferred
                // 100 and maximum 140 give 100 + 20 = 120.
                float j = (span0 > 0) ? (((int) spanMaxes[i]) - spans[i]) :
                        (spans[i] - ((int) spanMins[i]));
                j = span0 * j;
                j = (j < 0.0f) ? (j - 0.5f) : (j + 0.5f);
                spans[i] += (int) j;
                // Capped at Integer.MAX_VALUE, so a huge span cannot wrap the offset to a negative
                // value.
                offset = (int) Math.min((long) offset + spans[i], 2147483647L);


                // Right floats are placed leftward from containerWidth less bottomInset, each one
                // against the previous. Example: width 500, inset 0, and floats of 100 then 80
                // land at 400 and 320. Their spans still advance the running offset for later
                // children.
                if (isRightFloat(v)) {
                    offsets[i] = containerWidth - spans[i] - CombinedRightWidth - bottomInset;
                    CombinedRightWidth = CombinedRightWidth + spans[i];
                }


                // positioned blocks keep their own horizontal offset
                if (v instanceof BoxMetrics) {
                    // Positioned children with an offset attribute use their own x in place of the
                    // flow position.
                    if (((((BoxMetrics) v).isPositioned()) == true) &&
                            StyleMetrics.hasOffsetAttribute(v)) {
                        int z0 = ((BoxMetrics) v).getPositionX();
                        offsets[i] = z0;
                    }
                }
            }

            // The rest applies only to justified paragraphs: it spreads the gap between the line's
            // content and the paragraph width over the spaces.
            boolean jCheck =
                    (((CssParagraphView) getParent()).getJustificationValue() ==
                            StyleConstants.ALIGN_JUSTIFIED) ? true : false;

            if (jCheck) {

                if (getAttributes() == null) {
                    return;
                }
                if (axis != View.X_AXIS) {
                    return;
                }
                // A zero-width inline child anywhere in the line turns justification off for that
                // line. currentSum is the content width after the flex step.
                int scount = offsets.length;
                int currentSum = 0;
                for (int t = 0; t < scount; t++) {
                    currentSum += spans[t];
                    if (getView(t) instanceof ZeroWidthInlineView) {
                        return;
                    }
                }


                // A paragraph with a single line is not stretched.
                if (getParent().getViewCount() == 1) {
                    return;
                }
                // the last line is not justified
                if (isLastView() == true) {
                    return;
                }

                int ix = (int) getStartOffset();
                int ie = (int) getEndOffset();
                int len = ie - ix;
                String text = "";
                try {
                    text = getElement().getDocument().getText(ix, len);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // n spaces give n - 1 widened gaps. Example: "one two three " holds 3 spaces, so 2
                // gaps are widened. No spaces are clamped to 0 gaps.
                int starPostns = countSpaces(text) - 1;
                if (starPostns < 0) {
                    starPostns = 0;
                }

                // Insets of this line and of the paragraph are both taken off the available width;
                // a negative right total counts as 0.
                int idPrimary = getLeftInset() + ((CssParagraphView) getParent()).getLeftInset();
                int rIdPrimary = getRightInset() + ((CssParagraphView) getParent()).getRightInset();
                if (rIdPrimary < 0) {
                    rIdPrimary = 0;
                }
                int dLeader = 0;


                // expand by the difference between the line width and the content width
                int vindx = StyleMetrics.getViewIndexInParent(this);

                // Space is added only when the paragraph's flow span for this line plus the indent
                // equals the paragraph width; otherwise dLeader stays 0 and the gaps keep their
                // natural width. Example: width 400, content 360, insets 10 and 10, and indent 0
                // give 20 extra.
                if (((CssParagraphView) getParent()).getFlowSpan(vindx) + getIndent()
                        == ((BoxView) getParent()).getWidth()) {

                    dLeader =
                            ((BoxView) getParent()).getWidth() - currentSum - idPrimary - rIdPrimary - getIndent();

                }

                // account for text-indent on the first line
                if (StyleMetrics.getViewIndexInParent(this) == 0) {
                    dLeader -= (int) (StyleConstants.getFirstLineIndent(getAttributes()));
                }

                // Example: 20 over 2 gaps gives [10, 10]. With no gaps the array is empty and
                // nothing moves.
                int spaces[] = distributeEvenly(dLeader, starPostns);

                int count2 = 0;
                int sum = 0;
                // The first child never moves, and each later child shifts by the space added so
                // far. A child containing a space, other than the last child, also takes the next
                // share in front of it. That share is added to the span of the child before it,
                // which widens that child to cover the added space. Shares beyond the array are
                // skipped.
                for (int i = 1; i < scount; i++) {
                    View w = getView(i);
                    offsets[i] += sum;
                    if (hasSpaceText(w) && (i != (scount - 1))) {
                        if (count2 < spaces.length) {
                            offsets[i] += spaces[count2];
                            spans[i - 1] += spaces[count2];
                            sum += spaces[count2];
                        }
                        count2++;
                    }
                }
            }

        } catch (Throwable te) {
        }
        // These are the same arrays BoxView passed in, so the fields follow any later change
        // BoxView makes to them.
        this.majorOffsets = offsets;
        this.majorSpans = spans;
    }

    /**
     * Evenly distributes the given span over the given number of items.
     * If the span is not divisible, the leftover is spread one unit at a
     * time over the first items.
     *
     * @param span   the amount to distribute
     * @param acount the number of items
     */
    protected int[] distributeEvenly(int span, int acount) {
        // Example: 23 over 4 gives 5 each with a remainder of 3, so [6, 6, 6, 5]. In Java a
        // negative span leaves a remainder of 0 or less, so nothing is added: -7 over 2 gives [-3,
        // -3]. An acount of 0 returns an empty array before any division by zero.
        int[] current = new int[acount];
        if (acount == 0) {
            return current;
        }
        int perItem = span / acount;
        int remainder = span % acount;
        for (int i = 0; i < acount; i++) {
            current[i] = perItem;
            if (remainder > 0) {
                current[i]++;
                remainder -= 1;
            }
        }

        return current;
    }

    /**
     * Returns whether the text of the given view contains a space.
     */
    protected boolean hasSpaceText(View v) {
        View iView = v;
        int x0 = iView.getStartOffset();
        int x1 = iView.getEndOffset();
        int xlen = x1 - x0;
        // Any read error counts as no space, so the child gets no justification share.
        try {
            String text =
                    iView.getDocument().getText(x0, xlen);

            int starPostn = text.indexOf(' ');
            if (starPostn < 0) {
                return false;
            }
        } catch (Exception uc) {
            return false;
        }
        return true;
    }

    /**
     * Lays out the children along the minor axis.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets,
                                   int[] spans) {
        // BoxView-style baseline placement runs first, then two overrides. Positioned children
        // with a checked offset attribute take their own y, and floated children move up by the
        // full line height. Example: target span 20 and a float placed at 5 end at -15.
        baselineLayout(targetSpan, axis, offsets, spans);
        for (int i = 0; i < getViewCount(); i++) {
            View v = getView(i);
            // positioned blocks keep their own vertical offset
            if ((v instanceof BoxMetrics) && ((((BoxMetrics) v).isPositioned()) == true) &&
                    StyleMetrics.hasOffsetAttributeChecked(v)) {
                int z1 = ((BoxMetrics) v).getPositionY();
                offsets[i] = z1;
            } else if (isLeftFloat(v) || isRightFloat(v)) {

                offsets[i] -= targetSpan;
            }
        }

        this.minorOffsets = offsets;
        this.minorSpans = spans;
    }

    /**
     * Lays out the boxes of a BoxView along the given axis according
     * to the baseline.
     */
    protected void baselineLayout(int targetSpan, int axis, int[] offsets,
                                  int[] spans) {
        // The line's own Y alignment sets the shared baseline. Example: target 20 with alignment
        // 0.75 puts it 15 from the top, leaving 5 below.
        int totalAscent = (int) (targetSpan * getAlignment(axis));
        int totalDescent = targetSpan - totalAscent;

        int n = getViewCount();
        int maxAdv = 0;
        int pAdv = -1;
        int advance = 0;

        for (int i = 0; i < n; i++) {
            View v = getView(i);
            float align = v.getAlignment(axis);

            int pscan = (int) (v.getPreferredSpan(axis));
            // floated views are aligned to the top
            if (isLeftFloat(v) || isRightFloat(v)) {
                align = 0.0f;
            }

            // Example: a 12-high child with alignment 0.5 has ascent 6, so with the baseline at 15
            // it is placed at 9. A float has ascent 0 and so starts at the baseline, before
            // layoutMinorAxis moves it.
            int ascent = (int) (pscan * align);
            int descent = pscan - ascent;
            int takeoff = 0;
            int landing = 0;
            if (v instanceof BoxMetrics) {

                if (axis == View.Y_AXIS) {
                    // add the block's top and bottom margins
                    int topI = ((BoxMetrics) v).getMarginTop();
                    // On the Y axis, block margins enlarge ascent and descent; the bottom margin
                    // also pushes the offset down.
                    takeoff = ((BoxMetrics) v).getMarginBottom();

                    ascent += topI;
                    descent += takeoff;
                }
            }

            // A child that can shrink while too tall, or grow while too short, takes the line's
            // full ascent and descent, so it starts at the top plus any bottom margin. Its span
            // still stays at the preferred size.
            if (((float) pscan > (float) targetSpan)) {
                // long view
                if ((int) (v.getMinimumSpan(axis)) < pscan) {
                    ascent = totalAscent;
                    descent = totalDescent;
                } else {
                    if (v.getResizeWeight(axis) > 0) {
                        if (v.getMaximumSpan(axis) != pscan) {
                        }
                    }
                }
            } else if (((int) (pscan) < targetSpan) && ((int) (v.getMaximumSpan(axis)) > pscan)) {
                ascent = totalAscent;
                descent = totalDescent;
            }
            offsets[i] = totalAscent - ascent + takeoff;

            spans[i] = pscan;
        }


    }

    protected SizeRequirements calculateMinorAxisRequirements(int axis,
                                                              SizeRequirements r) {
        // Line height comes from baselineRequirements, where floats barely count.
        return baselineRequirements(axis, r);
    }

    protected SizeRequirements calculateFlowRequirements(int axis,
                                                         SizeRequirements r) {
        // Text-only variant that getBottomInset uses as the base height.
        return computeFlowRequirements(axis, r);
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis,
                                                              SizeRequirements r) {
        // Sums the children's spans, taking each label view's marker advance off through
        // BoxMetrics. The alignment is fixed at 0.5. When cast to int, float sums above
        // Integer.MAX_VALUE saturate at that value.
        float pref = 0;
        float min = 0;
        float max = 0;

        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            if (v == null) {
                continue;
            }

            min += v.getMinimumSpan(axis);
            pref += v.getPreferredSpan(axis);
            max += v.getMaximumSpan(axis);

            if (v instanceof CssLabelView) {
                min -= ((BoxMetrics) v).getMarkerAdvance();
                pref -= ((BoxMetrics) v).getMarkerAdvance();
                max -= ((BoxMetrics) v).getMarkerAdvance();
            }

        }
        if (r == null) {
            r = new SizeRequirements();
        }

        r.alignment = 0.5f;
        r.minimum = (int) (min);
        r.preferred = (int) (pref);
        r.maximum = (int) (max);
        return r;
    }


    /**
     * True only when the parent's first child is this very view; false when the line is detached.
     */
    boolean isFirstView() {
        View iv = getParent();
        if (iv == null) {
            return false;
        }
        if (iv.getView(0) == this) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Likewise for the parent's last child; layoutMajorAxis uses it to leave the last line
     * unjustified.
     */
    boolean isLastView() {
        View iv = getParent();
        if (iv == null) {
            return false;
        }
        if (iv.getView(iv.getViewCount() - 1) == this) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Same test as isLastView but without the null check, so the line must have a parent.
     */
    boolean isParentLastView() {
        View iv = getParent();
        if (iv.getView(iv.getViewCount() - 1) == this) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True when every child from startIndx on is a right float; a start at or past the end gives
     * true.
     */
    public boolean allFloatedFrom(int startIndx) {
        int viewCount = getViewCount();
        for (int i = startIndx; i < viewCount; i++) {
            if (isRightFloat(getView(i)) == false) {
                return false;
            }
        }
        return true;
    }


    /**
     * Decides whether an image child floats left. It rejects single-child lines, paragraphs whose
     * floatsChanged flag is off, non-IMG children, and images too wide for the grandparent or for
     * the room left beside the next block. It then accepts a float found in the ancestry, and
     * otherwise compares the ALIGN attribute or, when that is absent, the CSS float value with
     * decodeString values.
     */
    public boolean isLeftFloat(View v) {
        // a single child never floats
        if (getViewCount() == 1) {
            return false;
        }

        if (((CssParagraphView) getParent()).floatsChanged == false) {
            return false;
        }

        if (StyleMetrics.hasTag(v.getElement().getAttributes(), HTML.Tag.IMG) ==
                false) {
            return false;
        }

        float pref = v.getPreferredSpan(X_AXIS);

        // refusing to float images that exceed the containing width
        try {
            // The grandparent must be a BoxView; any failure here skips these size checks instead
            // of rejecting the float.
            BoxView divx = (BoxView) (getParent().getParent());
            StyleMetrics.findNextBlockView2(StyleMetrics.getViewIndexInParent(getParent()), divx);

            if (pref >= divx.getWidth()) {
                return false;
            }

            // the remaining width must still hold the next sibling's minimum span
            if ((divx.getViewCount() - 1) > StyleMetrics.getViewIndexInParent(getParent())) {
                // Example: grandparent width 500, image 200 and next sibling minimum 350 leave 300
                // < 350, so the image does not float.
                if ((divx.getWidth() - pref) < divx.getView(StyleMetrics.getViewIndexInParent(getParent()) + 1).getMinimumSpan(View.X_AXIS)) {
                    return false;
                }
            }
        } catch (Throwable vnt) {
        }

        // This limit applies only when the paragraph has more than one line.
        if ((pref >= containerWidth) && (getParent().getViewCount() > 1)) {
            return false;
        }

        if (StyleMetrics.isFloatedInAncestry(v,
                ((HTMLDocument) ((View) this).getElement().getDocument()).getStyleSheet())) {
            return true;
        }

        try {

            AttributeSet vAtts = v.getElement().getAttributes();

            Object strEl = vAtts.getAttribute(HTML.Attribute.ALIGN);
            Object votes = vAtts.getAttribute(StyleConstants.NameAttribute);

            boolean hasFloat = false;

            // Without ALIGN, a missing CSS float ends the test with false; otherwise hasFloat
            // records that the value came from CSS float.
            if (strEl == null) {
                strEl = v.getAttributes().getAttribute(CSS.Attribute.FLOAT);
                if (strEl == null) {
                    return false;
                }
                strEl = v.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();

                if (strEl != null) {
                    hasFloat = true;
                }
            }

            // A match on ALIGN needs a case-insensitive equal value and the element holding ALIGN
            // with the decodeString value; the CSS float value needs an exact match.
            if (((String) strEl != null) &&
                    (((String) strEl).equalsIgnoreCase(decodeString(""))) &&
                    (vAtts.containsAttribute(HTML.Attribute.ALIGN, decodeString("")) == true)) {
                return true;
            }

            if ((strEl != null) && (hasFloat == true) &&
                    strEl.equals(decodeString(""))) {
                return true;
            }

        } catch (Throwable utt) {
            // Any exception rejects the float.
            return false;
        }

        return false;
    }

    /**
     * Same checks as isLeftFloat, but the ancestry test is StyleMetrics.hasTableFloat and
     * exceptions are also printed. rearrangeFloats and moveFloatsToEdges try isLeftFloat first, so
     * a child that passes both tests is handled as a left float there.
     */
    public boolean isRightFloat(View v) {

        // a single child never floats
        if (getViewCount() == 1) {
            return false;
        }

        if (((CssParagraphView) getParent()).floatsChanged == false) {
            return false;
        }


        if (StyleMetrics.hasTag(v.getElement().getAttributes(), HTML.Tag.IMG) ==
                false) {
            return false;
        }

        float pref = v.getPreferredSpan(X_AXIS);

        // refusing to float images that exceed the containing width
        try {
            BoxView divx = (BoxView) (getParent().getParent());
            StyleMetrics.findNextBlockView2(StyleMetrics.getViewIndexInParent(getParent()), divx);

            if (pref >= divx.getWidth()) {
                return false;
            }

            // the remaining width must still hold the next sibling's minimum span
            if ((divx.getViewCount() - 1) > StyleMetrics.getViewIndexInParent(getParent())) {
                if ((divx.getWidth() - pref) < divx.getView(StyleMetrics.getViewIndexInParent(getParent()) + 1).getMinimumSpan(View.X_AXIS)) {
                    return false;
                }
            }
        } catch (Throwable vnt) {
        }

        if ((pref >= containerWidth) && (getParent().getViewCount() > 1)) {
            return false;
        }

        if (StyleMetrics.hasTableFloat(v,
                ((HTMLDocument) ((View) this).getElement().getDocument()).getStyleSheet())) {
            return true;
        }

        try {

            AttributeSet vAtts = v.getElement().getAttributes();

            Object strEl = vAtts.getAttribute(HTML.Attribute.ALIGN);
            Object votes = vAtts.getAttribute(StyleConstants.NameAttribute);

            boolean hasFloat = false;

            if (strEl == null) {
                strEl = v.getAttributes().getAttribute(CSS.Attribute.FLOAT);
                if (strEl == null) {
                    return false;
                }
                strEl = v.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();

                if (strEl != null) {
                    hasFloat = true;
                }
            }

            if (((String) strEl != null) &&
                    (((String) strEl).equalsIgnoreCase(decodeString(""))) &&
                    (vAtts.containsAttribute(HTML.Attribute.ALIGN, decodeString("")) == true)) {
                return true;
            }

            if ((strEl != null) && (hasFloat == true) &&
                    strEl.equals(decodeString(""))) {
                return true;
            }

        } catch (Throwable utt) {
            utt.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * Width sum from the latest rearrangeFloats or moveFloatsToEdges run.
     */
    public int getRightFloatWidth() {
        return rightFloatWidth;
    }


    // reorders the children as left floats, inline views, right floats
    View rearrangeFloats() {
        // Returns at once unless the paragraph flagged a float change; otherwise the three lists
        // and both widths are rebuilt from scratch.
        if (((CssParagraphView) getParent()).floatsChanged == false) {
            return null;
        }


        try {
            leftFloats.removeAllElements();
            rightFloats.removeAllElements();
            inlineViews.removeAllElements();

            boolean changed = false;
            View floatedView = null;

            int noImages = 0;
            int end = getViewCount() - 1;
            int viewCount = getViewCount();
            boolean hasFloats = false;

            rightFloatWidth = 0;
            leftFloatWidth = 0;

            // Splits the children in one pass, keeping their relative order within each group, and
            // marks the paragraph as holding floats.
            for (int i = 0; i < viewCount; i++) {
                View vone = getView(i);
                if (isLeftFloat(vone)) {
                    hasFloats = true;
                    leftFloats.add(vone);
                    leftFloatWidth += (int) vone.getPreferredSpan(View.X_AXIS);
                    floatsPresent = true;
                    ((CssParagraphView) getParent()).hasFloats = true;
                } else if (isRightFloat(vone)) {
                    hasFloats = true;
                    rightFloats.add(vone);
                    rightFloatWidth += (int) vone.getPreferredSpan(View.X_AXIS);
                    floatsPresent = true;
                    ((CssParagraphView) getParent()).hasFloats = true;
                } else {
                    if (StyleMetrics.hasTag(vone.getElement(), HTML.Tag.IMG) == true) {
                        hasImage = true;
                    }
                    inlineViews.add(vone);
                }
            }
            if (hasFloats == false) {
                return null;
            }

            floatsPresent = true;

            // Example: [text, right image, text2, left image] becomes [left image, text, text2,
            // right image].
            View[] inflist = new View[viewCount];
            Vector joinlist = new Vector();
            joinlist.addAll(leftFloats);
            joinlist.addAll(inlineViews);
            joinlist.addAll(rightFloats);
            joinlist.copyInto(inflist);
            // Compares each child's planned index with its current one; replace runs only if
            // something moved.
            for (int t = 0; t < viewCount; t++) {
                int pIndex = StyleMetrics.getViewIndexInParent(inflist[t]);
                if (pIndex != t) {
                    changed = true;
                }
            }

            if (changed == true) {
                replace(0, viewCount, inflist);
                ((CssParagraphView) getParent()).hasFloats = true;
            } else {
                return null;
            }
        } catch (Throwable tquv) {
        }
        return null;
    }

    // moves floated images to the edges and returns the tallest one
    View moveFloatsToEdges() {
        // Moves image floats in place instead of rebuilding the list: left floats go to the front
        // in the order found, and right floats go to the end. Only ImageView children are
        // considered. Returns the tallest float by preferred height, which is also kept in
        // lastFloatView; among equal heights the first one found wins.
        leftFloatWidth = 0;
        rightFloatWidth = 0;

        View floatedView = null;

        int count = 0;
        int end = getViewCount() - 1;
        // viewCount is taken once, before any move.
        int viewCount = getViewCount();

        for (int i = 0; i < viewCount; i++) {
            View vone = getView(i);
            if (vone instanceof ImageView) {
                if (isLeftFloat(vone)) {
                    // count is the next front slot; a left float already in that slot only
                    // advances it.
                    if (i != count) {
                        remove(i);
                        insert(count, vone);
                        count++;
                        leftFloatWidth += (int) vone.getPreferredSpan(View.X_AXIS);
                    } else {
                        leftFloatWidth += (int) vone.getPreferredSpan(View.X_AXIS);
                        count++;
                    }

                    if (vone != null) {
                        if ((floatedView != null) &&
                                (floatedView.getPreferredSpan(View.Y_AXIS) < vone.getPreferredSpan(View.Y_AXIS))) {
                            floatedView = vone;
                            lastFloatView = vone;
                        } else if (floatedView == null) {
                            floatedView = vone;
                            lastFloatView = vone;
                        }
                    }
                    ((CssParagraphView) getParent()).hasFloats = true;
                } else if (isRightFloat(vone)) {
                    // append adds the view at the end, then remove takes it out of index i.
                    append(vone);
                    remove(i);
                    if (vone != null) {
                        if ((floatedView != null) &&
                                (floatedView.getPreferredSpan(View.Y_AXIS) < vone.getPreferredSpan(View.Y_AXIS))) {
                            floatedView = vone;
                            lastFloatView = vone;
                        } else if (floatedView == null) {
                            floatedView = vone;
                            lastFloatView = vone;
                        }
                    }
                    ((CssParagraphView) getParent()).hasFloats = true;
                }
            }
        }
        return floatedView;
    }


    public int getLeftFloatWidth() {
        return leftFloatWidth;
    }

    /**
     * Over the lines before this one, sums the height of each line's first float minus that line's
     * own preferred height. Example: one earlier line with a 60-high float and height 20 gives 40.
     * Every child of the paragraph must be a FloatingLineView, or the cast throws.
     */
    float getFloatOverhang() {

        CssParagraphView ppv = (CssParagraphView) getParent();
        int viewCount = ppv.getViewCount();
        float sum = 0;
        int lastOffset = ppv.getOffset(Y_AXIS, ppv.indexOfView(this));
        float fBrith = 0;
        float contribution = 0;
        for (int i = 0; i < viewCount; i++) {
            FloatingLineView poo = (FloatingLineView) ppv.getView(i);
            fBrith = poo.getFirstFloatSpan();
            if (poo != this) {
                sum += fBrith;
                contribution += poo.getPreferredSpan(Y_AXIS);
            }
            if (poo == this) {
                break;
            }
        }

        return sum - contribution;
    }

    /**
     * Adds getFloatOffsetWithin for each CssParagraphView among the children of the paragraph's
     * parent, including paragraphs this line does not belong to.
     */
    float getParentFloatOffset() {
        View hpmt = (((CssParagraphView) getParent()).getParent());
        int count = hpmt.getViewCount();
        float sum = 0;
        for (int i = 0; i < count; i++) {
            View pv = hpmt.getView(i);
            if (pv instanceof CssParagraphView) {
                sum += getFloatOffsetWithin((CssParagraphView) pv);
            }
        }
        return sum;
    }

    /**
     * For ppv, sums maxFloatSpan minus preferred height over the lines before this one, or over
     * all lines when this line is not in ppv. The height total is an int, so it truncates as it
     * adds.
     */
    float getFloatOffsetWithin(CssParagraphView ppv) {
        int viewCount = ppv.getViewCount();
        float sum = 0;
        float fBrith = 0;
        int contribution = 0;
        for (int i = 0; i < viewCount; i++) {
            FloatingLineView poo = (FloatingLineView) ppv.getView(i);
            if (poo == this) {
                break;
            }
            fBrith = poo.maxFloatSpan;

            sum += fBrith;
            contribution += poo.getPreferredSpan(Y_AXIS);

        }

        return (sum - contribution);
    }


    /**
     * An out-of-range index gives 0 instead of BoxView's array error; paint and getViewAtPoint
     * call it for each child index.
     */
    public int getSpan(int axis, int index) {
        int count = getViewCount();
        if ((index > (count - 1)) || (index < 0)) {
            return 0;
        }
        return super.getSpan(axis, index);
    }

    /**
     * Preferred height of the first child that passes either float test; 0 when no child does.
     */
    float getFirstFloatSpan() {
        int viewCount = getViewCount();

        for (int i = 0; i < viewCount; i++) {
            View v = getView(i);
            if (isLeftFloat(v) || isRightFloat(v)) {
                return v.getPreferredSpan(View.Y_AXIS);
            }
        }
        return 0;
    }

    /**
     * Computes the line height and baseline. Each child has ascent = alignment × span and descent
     * = the rest, and the line takes the largest of each. Example: children with 12/4 and 8/6 give
     * 12 + 6 = 18 and alignment 12/18.
     */
    protected SizeRequirements baselineRequirements(int axis, SizeRequirements r) {
        int ascent = 0;
        int descent = 0;
        int w = 0;

        int n = getViewCount();
        baselineAscent = 0;
        baselineDescent = 0;


        for (int i = 0; i < n; i++) {
            View v = getView(i);
            int span = (int) v.getPreferredSpan(axis);

            // a lone line break after other content adds no height
            try {
                if (axis == View.Y_AXIS) {
                    int x0 = v.getStartOffset();
                    int x1 = v.getEndOffset();
                    // A one-character child holding only "\n" counts as zero height unless it is
                    // the first child, so a line made of just a newline keeps its height.
                    if (x1 == (x0 + 1)) {
                        String text =
                                v.getElement().getDocument().getText(x0, x1 - x0);
                        if ((text != null) && text.equals("\n")) {
                            if (i > 0) {
                                span = 0;
                            }
                        }
                    }
                }
            } catch (Throwable st45) {
            }


            int a = (int) (v.getAlignment(axis) * span);
            int d = span - a;

            boolean isRight = isRightFloat(v);

            if (isRight == false) {
                lastInlineSpan = span;
            }

            // floated and out-of-flow views do not add to the line height
            if ((v instanceof ImageView) && (axis == View.Y_AXIS) &&
                    (isLeftFloat(v) || (isRight == true))) {
                // Floated images, images flagged as floating, and positioned labels count as 1
                // above and 1 below, so they do not raise the line; their span goes to
                // maxFloatSpan.
                maxFloatSpan = span;
                if (isRight == false) {
                    lastInlineSpan = 0;
                }
                a = d = 1;
            } else if ((v instanceof ImageView) && (axis == View.Y_AXIS) &&
                    ((ImageView) v).isFloatingCached()) {
                maxFloatSpan = span;
                a = d = 1;
            } else if ((v instanceof CssLabelView) && (axis == View.Y_AXIS) &&
                    ((CssLabelView) v).isPositioned()) {
                maxFloatSpan = span;
                a = d = 1;
            }

            // Block margins are added after that step, so a float with margins can still raise the
            // line.
            if (v instanceof BoxMetrics) {
                a += ((BoxMetrics) v).getMarginTop();
                d += ((BoxMetrics) v).getMarginBottom();
            }

            ascent = Math.max(a, ascent);
            descent = Math.max(d, descent);

            w += v.getResizeWeight(axis);
        }

        if (ascent < (baselineAscent + baselineDescent)) {
            ascent = baselineAscent + baselineDescent;
        }
        if (r == null) {
            r = new SizeRequirements();
        }
        r.preferred = ascent + descent;

        // Any child with a resize weight makes the line stretchable from 0 to Integer.MAX_VALUE;
        // otherwise all three sizes equal the preferred size.
        if (w != 0) {
            r.maximum = 0X7fffffff;
            r.minimum = 0;
        } else {
            r.maximum = r.preferred;
            r.minimum = r.preferred;
        }
        // A zero-height line gets alignment 0.5, which avoids dividing by zero.
        if (r.preferred > 0) {
            r.alignment = (float) ascent / r.preferred;
        } else {
            r.alignment = 0.5f;
        }

        return r;
    }


    /**
     * Like baselineRequirements, but it leaves out image children on the Y axis and views with a
     * trimmed display, with no float or margin handling; getBottomInset uses the result as the
     * text height.
     */
    protected SizeRequirements computeFlowRequirements(int axis,
                                                       SizeRequirements r) {

        int ascent = 0;
        int descent = 0;

        int w = 0;

        int n = getViewCount();
        baselineAscent = 0;
        baselineDescent = 0;
        for (int i = 0; i < n; i++) {
            View v = getView(i);
            int span2 = (int) v.getPreferredSpan(axis);

            // images on the vertical axis and trimmed views are left out
            if (((v instanceof ImageView) && (axis == View.Y_AXIS)) ||
                    ((StyleMetrics.hasTrimmedDisplayView(v,
                            ((HTMLDocument) v.getElement().getDocument()).getStyleSheet()))) == true) {
                continue;
            }

            // a lone line break after other content adds no height
            try {
                if (axis == View.Y_AXIS) {
                    int x0 = v.getStartOffset();
                    int x1 = v.getEndOffset();
                    if (x1 == (x0 + 1)) {
                        String text =
                                v.getElement().getDocument().getText(x0, x1 - x0);
                        // Same newline rule as in baselineRequirements.
                        if ((text != null) && text.equals("\n")) {
                            if (i > 0) {
                                span2 = 0;
                            }
                        }
                    }
                }
            } catch (Throwable st45) {
            }


            int a = (int) (v.getAlignment(axis) * span2);
            int d = span2 - a;


            // The float test here serves only lastInlineSpan; it does not change the requirements.
            boolean isRight = isRightFloat(v);

            if (isRight == false) {
                lastInlineSpan = span2;
            }

            ascent = Math.max(a, ascent);
            descent = Math.max(d, descent);

            w += v.getResizeWeight(axis);
        }

        if (r == null) {
            r = new SizeRequirements();
        }
        r.preferred = ascent + descent;
        if (w != 0) {
            r.maximum = 0X7fffffff;
            r.minimum = 0;
        } else {
            r.maximum = r.preferred;
            r.minimum = r.preferred;
        }
        if (r.preferred > 0) {
            r.alignment = (float) ascent / r.preferred;
        } else {
            r.alignment = 0.5f;
        }

        return r;
    }


    /**
     * A hidden line takes no space. On the X axis a positive first-line indent widens the span:
     * 300 with indent 24 gives 324. getMaximumSpan and getPreferredSpan follow the same rule.
     */
    public float getMinimumSpan(int axis) {
        if (isVisible() == false) {
            return 0;
        }
        float minSpan = super.getMinimumSpan(axis);
        if ((axis == View.X_AXIS) && (getLeftInset() < 0)) {
            minSpan -= getLeftInset();
        } else if (axis == View.X_AXIS) {
            if (getIndent() > 0) {
                minSpan += getIndent();
            }
        }
        return minSpan;
    }

    public float getMaximumSpan(int axis) {
        if (isVisible() == false) {
            return 0;
        }
        float maxSpan = super.getMaximumSpan(axis);
        if ((axis == View.X_AXIS) && (getLeftInset() < 0)) {
            maxSpan -= getLeftInset();
        } else if (axis == View.X_AXIS) {
            if (getIndent() > 0) {
                maxSpan += getIndent();
            }
        }
        return maxSpan;
    }

    public float getPreferredSpan(int axis) {
        if (isVisible() == false) {
            return 0;
        }
        float prefSpan = super.getPreferredSpan(axis);
        if ((axis == View.X_AXIS) && (getLeftInset() < 0)) {
            prefSpan -= getLeftInset();
        } else if (axis == View.X_AXIS) {
            if (getIndent() > 0) {
                prefSpan += getIndent();
            }
        }
        return prefSpan;
    }

    /**
     * Hit-tests the children in order. Each child is tested first against its offsets relative to
     * alloc, then against its raw X offset with the Y offset still relative. Bounds are exclusive,
     * so a point on an edge misses. On a hit, childAllocation narrows alloc to that child;
     * otherwise BoxView decides.
     */
    protected View getViewAtPoint(int x, int y, Rectangle alloc) {
        for (int i = 0; i < getViewCount(); i++) {
            int width =
                    getSpan(View.X_AXIS, i);
            int height =
                    getSpan(View.Y_AXIS, i);
            int majorOffset = getOffset(View.X_AXIS, i);
            int minorOffset = getOffset(View.Y_AXIS, i);
            int target = -1;
            if (
                // check the offsets relative to the allocation
                    (x > (alloc.x + majorOffset)) && (x < (alloc.x + majorOffset + width)) &&
                            (y > (alloc.y + minorOffset)) &&
                            (y < (alloc.y + minorOffset + height))) {
                target = i;
            }

            if (target != -1) {
                childAllocation(target, alloc);
                return getView(target);
            }

            if ((x > majorOffset) && (x < (majorOffset + width)) &&
                    (y > (alloc.y + minorOffset)) &&
                    (y < (alloc.y + minorOffset + height))) {
                target = i;
            }

            if (target != -1) {
                childAllocation(target, alloc);
                return getView(target);
            }

        }
        return super.getViewAtPoint(x, y, alloc);
    }

    /**
     * Gets the child view index representing the given position in
     * the model.
     */
    protected int getViewIndexAtPosition(int pos) {
        // A position outside the line's own range gives -1.
        int srt = getStartOffset();
        int end = getEndOffset();
        if ((pos < srt) || (pos >= end)) {
            return -1;
        }
        int n = getViewCount();
        // Searches from the last child backward, so where children's ranges overlap, the later
        // child wins.
        for (int i = n - 1; i >= 0; i--) {
            View v = getView(i);
            srt = v.getStartOffset();
            end = v.getEndOffset();
            if ((pos >= srt) && (pos < end)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A line shows only while its parent does; a detached line counts as visible.
     */
    public boolean isVisible() {
        if (getParent() != null) {
            return getParent().isVisible();
        } else {
            return true;
        }
    }


    /**
     * Renders using the given graphics and shape. Nothing is painted
     * if the view is not visible.
     */
    public void paint(Graphics g, Shape a) {
        // The allocation is copied before the visibility check, so paintChildWithDecoration sees
        // the latest bounds. a must be a Rectangle, or the cast throws.
        Shape clip = g.getClip();

        allocation.x = ((Rectangle) a).x;
        allocation.y = ((Rectangle) a).y;
        allocation.width = ((Rectangle) a).width;
        allocation.height = ((Rectangle) a).height;

        if (isVisible() == false) {
            return;
        }


        Rectangle alloc = a instanceof Rectangle ? (Rectangle) a : a.getBounds();
        int n = getViewCount();
        int x = alloc.x + getLeftInset();
        int y = alloc.y + getTopInset();
        Rectangle clipRect = g.getClipBounds();

        int startOffset = 0;
        int clipBottom = 0;

        if (childBounds == null) {
            childBounds = new Rectangle();
        }

        // Children are painted at their laid-out offsets; floats use their preferred size and
        // other children their laid-out span.
        for (int i = 0; i < n; i++) {
            childBounds.x = x + getOffset(X_AXIS, i);
            childBounds.y = y + getOffset(Y_AXIS, i);
            View v = getView(i);


            // floated views use their preferred size
            if (isRightFloat(v) || isLeftFloat(v)) {
                childBounds.width = (int) v.getPreferredSpan(X_AXIS);
                childBounds.height = (int) v.getPreferredSpan(Y_AXIS);
            } else {
                childBounds.width = getSpan(X_AXIS, i);
                childBounds.height = getSpan(Y_AXIS, i);

            }
            // Positioned children are painted at their own position, with x and y replaced when
            // the offset attributes are present, whether or not they meet the clip.
            if ((v instanceof BoxMetrics) && ((((BoxMetrics) v).isPositioned()) == true)) {
                Rectangle ar = (Rectangle) getChildAllocation(i, a);

                if (StyleMetrics.hasOffsetAttribute(v)) {
                    ar.x = ((BoxMetrics) v).getPositionX();
                }
                if (StyleMetrics.hasOffsetAttributeChecked(v)) {
                    ar.y = ((BoxMetrics) v).getPositionY();
                }
                paintChild(g, ar, i);
            }
            // paint only when child intersects the clip
            else if ((childBounds != null) && childBounds.intersects(clipRect)) {
                // Other children are painted only if their bounds meet the clip.
                paintChild(g, childBounds, i);
            }
        }

        // In the editor's debug mode, the last line draws a string just past its right edge, 5
        // pixels above its bottom.
        if (isLastView() && isTrailingFloated()) {
            g.drawString("",
                    ((Rectangle) a).x + ((Rectangle) a).width,
                    ((Rectangle) a).y + ((Rectangle) a).height - 5);
        }

        // Restores the clip taken on entry, in case a child changed it.
        g.setClip(clip);

    }


    /**
     * Paints child i at adjusted bounds. Right floats are mirrored against the paragraph's last
     * painted bounds, and left floats move to the line's top. A line is drawn across the child
     * when its text-decoration matches a decodeString value. Example: paragraph x 10, width 500
     * and child x 100 give 10 + 500 - 100 = 410. Errors are swallowed.
     */
    protected void paintChildWithDecoration(Graphics g, Rectangle childBounds2,
                                            int i) {
        try {

            View v = getView(i);
            View ppv = v.getParent().getParent();

            // floated children are moved to the floating positions before painting
            if (isRightFloat(v)) {
                // ppv is the child's grandparent, that is the paragraph holding this line, and w
                // is its width.
                int w = (int) ((BoxView) ppv).getWidth();
                w = ((BoxView) ppv).getWidth();
                childBounds2.x = ((CssParagraphView) ppv).lastBounds.x + w -
                        childBounds2.x;
                childBounds2.y = allocation.y;
            } else if (isLeftFloat(v)) {
                childBounds2.y = allocation.y;
            }
            ((View) v).paint(g, childBounds2);

            // draw a line across the child for the matching text decoration
            if ((v.getAttributes() != null) &&
                    (v.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) !=
                            null)
                    &&
                    v.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).
                            toString().equalsIgnoreCase(decodeString(""))) {
                // The line uses the child's foreground color and is drawn at the child
                // allocation's y less the child's minor offset.
                Rectangle ar = (Rectangle) getChildAllocation(i, childBounds2);
                g.setColor(StyleConstants.getForeground(v.getAttributes()));
                g.drawLine(childBounds2.x, ar.y - getOffset(Y_AXIS, i),
                        childBounds2.x + ar.width,
                        ar.y - getOffset(Y_AXIS, i));
            }
        } catch (Throwable qqt) {
        }
    }

    /**
     * False only when the element has a text-align that differs from the decodeString value; a
     * missing text-align gives true.
     */
    boolean isNotTextAligned(AbstractDocument.AbstractElement e) {
        if ((e.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN) != null) &&
                !e.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN).
                        toString().equalsIgnoreCase(decodeString(""))
                ) {
            return false;
        } else {
            return true;
        }
    }

    // returns 0 for indexes outside the range of child views
    public int getOffset(int axis, int index) {
        int count = getViewCount();
        if ((index > (count - 1)) || (index < 0)) {
            return 0;
        }
        return super.getOffset(axis, index);
    }

    /**
     * Finds the width left beside sibling lines that have a nonzero bottomInset. The first such
     * line sets its span minus its inset, and a later one replaces that when its span exceeds the
     * current value. Example: 300 with inset 20 gives 280, and a later 320 with inset 10 makes it
     * 310. With no such line, or on any error, the result is targetSpan.
     */
    int computeRemainingSpan(int targetSpan) {
        try {
            View parentView = getParent();
            int parentWidth = (int) ((BoxView) parentView).getWidth();
            int offsetTotal = 0;
            int nextLeft = 0;

            for (int i = 0; i < parentView.getViewCount(); i++) {
                View vc = parentView.getView(i);
                // The span the paragraph gave to its line i.
                int ix = ((int) ((CssParagraphView) parentView).getSpan(X_AXIS, i));
                if ((vc instanceof FloatingLineView) && (vc != this)) {
                    if ((offsetTotal == 0) && (((FloatingLineView) vc).bottomInset != 0)) {
                        offsetTotal = ix - ((FloatingLineView) vc).bottomInset;
                    } else {
                        if ((offsetTotal < ix) && (((FloatingLineView) vc).bottomInset != 0)) {
                            offsetTotal = ix - ((FloatingLineView) vc).bottomInset;
                        }
                    }
                }
            }
            if (offsetTotal == 0) {
                return targetSpan;
            }
            return offsetTotal;
        } catch (Throwable s) {
            s.printStackTrace();
            return targetSpan;
        }
    }

    /**
     * True only when editor settings are found for this view and report debug mode.
     */
    boolean isTrailingFloated() {
        return (StyleMetrics.findEditorSettingsForView(this) != null) &&
                StyleMetrics.findEditorSettingsForView(this).isDebugMode();
    }

    /**
     * For a right float, x becomes the paragraph's last bounds width minus the child width,
     * measured from 0 rather than from the paragraph's x; for example 500 - 120 = 380. Without
     * last bounds, or for other children, BoxView's allocation is returned.
     */
    public Shape getFloatChildAllocation(int index, Shape a) {
        try {
            // right floats are aligned to the right edge of the paragraph bounds
            if (isRightFloat(getView(index))) {
                Rectangle ar = (Rectangle) super.getChildAllocation(index, a);

                if (getParent() != null) {
                    Rectangle prBound = ((CssParagraphView) getParent()).lastBounds;
                    if (prBound != null) {
                        ar.x = prBound.width - ar.width;
                        return ar;
                    }
                }

                return ar;
            } else {
                Shape ar = super.getChildAllocation(index, a);
                return ar;
            }
        } catch (Throwable ttt) {
            ttt.printStackTrace();
            return super.getChildAllocation(index, a);
        }
    }


    // XOR-decodes a string with a five-value rolling key
    private static String decodeString(String codedString) {
        // Empty input is returned as it is, with no processing.
        if (codedString.length() == 0) return codedString;
        char[] strChar = codedString.toCharArray();
        final int strLength = strChar.length;
        final int noChars = 5;
        int i = 0;
        int charMask;
        int w, u, len, charValue;
        // The flag w controls each pass. When it is set, the pass only checks whether another
        // character remains, then either clears the flag or returns the new string. When it is
        // clear, the pass changes character i. A one-character string starts with w clear, so its
        // only character is handled first.
        w = (strLength > 1) ? 1 : 0;
        u = 0;
        len = strLength;
        i = 0;
        charMask = 0;
        // Each pass XORs one character with one of five masks, chosen by its index mod 5, writing
        // into the char copy from toCharArray. len is never 0 here, so the loop ends only through
        // the return above.
        do {
            if (w == 1) {
                if (i < len) {
                    w = 0;
                    continue;
                } else {
                    return new String(strChar);
                }
            }
            u = i;
            charValue = strChar[i];
            charMask = u % noChars;
            switch (charMask) {
                case 0: {
                    charMask = 0x04;
                    break;
                }
                case 1: {
                    charMask = 0x53;
                    break;
                }
                case 2: {
                    charMask = 0x2a;
                    break;
                }
                case 3: {
                    charMask = 0x19;
                    break;
                }
                default:
                    charMask = 0x28;
            }
            charValue ^= charMask;
            strChar[u] = (char) charValue;
            len = strLength;
            i++;
            w = 1;
        } while ((len) != 0);
        return null;
    }
}
