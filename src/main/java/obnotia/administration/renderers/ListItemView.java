/*
 * Paints HTML list items and draws a marker beside each child item. paint sets the shared
 * direction flags leftToRight and indentOnRight, reads the list's START value into startNumber and
 * refreshes markerIcon and listPainter from the style, then hands over to the superclass.
 * paintChild, the per-child paint hook, and the public paintMarker choose a marker painter from
 * the HTML TYPE, DIR and tag of the element, CSS list-style values and the container orientation;
 * paintChild then paints the child itself unless paintNested has set insidePaintChild. The marker
 * painters share a first-line geometry lookup, the markerGap and the direction flags. Numbered
 * markers come from computeItemNumber and formatCounter's alphabetic and Roman converters, and
 * every string constant used in a comparison passes through decodeString first.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * The class responsible for managing the rendering of list items, including
 * the list item markers.
 */
public class ListItemView extends PrintBoxView
{

    /**
     * Set on each paint from the container orientation and from the document's direction over this
     * element's range. The marker painters read it to place markers past the right edge of the
     * item instead of to its left.
     */
    boolean leftToRight = true;

    /**
     * True only when painting left-to-right and the DIR attribute matches a fixed value. When set,
     * the icon, shape and numbered marker painters push the marker further right by twice the gap
     * plus twice the marker width.
     */
    boolean indentOnRight = false;

    // record if we are inside paintChild
    boolean insidePaintChild = false;

    // used to establish the starting item number of each list
    int startNumber = 1;

    /**
     * Used in painting methods to reduce time required to create
     * rectangles which can be reset to necessary bounds.
     */
    Rectangle scratchBounds = new Rectangle();

    // Roman numeral table, indexed by decimal place; each entry holds the
    // numeral for one unit and the numeral for five units of that place.
    static final char numeralTable[][] = {{'i', 'v'}, {'x', 'l'}, {'c', 'd'}, {'m'}};

    URL baseUrl;

    /**
     * The bullet image.
     */
    Icon markerIcon = null;

    /**
     * Set to true if the start number is scanned from the parent element.
     */
    boolean startScanned = false;

    /**
     * The gap between the number or bullet point and start of list item text,
     * in pixels.
     */
    private int markerGap = 5;

    /**
     * The painter used to rendering list markers.
     */
    private StyleSheet.ListPainter listPainter;


    /**
     * Construct a new view of an HTML list item.
     *
     * @param elem the list item.
     */
    public ListItemView(Element elem)
    {
        // Y_AXIS stacks the item's child views vertically, one below the other.
        super(elem, View.Y_AXIS);
    }

    /**
     * Fetch the left inset of the view, in pixels.
     */
    public short getLeftInset()
    {
        // Adds the left margin, which getLeftMargin may take from the right side, to the style's
        // left border width, then narrows the sum to short.
        return (short) (getLeftMargin() + StyleMetrics.getLeftBorderWidth(getAttributes(), getElement()));
    }

    /**
     * Fetch the right inset of the view, in pixels.
     */
    public short getRightInset()
    {
        // Adds the right margin, which getRightMargin may take from the left side, to the style's
        // right border width, then narrows the sum to short.
        return (short) (getRightMargin() + StyleMetrics.getRightBorderWidth(getAttributes(), getElement()));
    }

    /**
     * Mirrors margins for items whose DIR attribute matches a fixed value: with a container that
     * is not right-to-left, the superclass right margin is returned as the left one.
     * getRightMargin does the reverse under the same test, so the pair swaps sides together.
     */
    public int getLeftMargin()
    {

        AttributeSet attrSet = getElement().getAttributes();

        // The match ignores case. An element without a DIR attribute always gets the plain
        // superclass left margin.
        if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).
                toString().equalsIgnoreCase(decodeString("")))
        {
            if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
            {
                if (getContainer() != null)
                {
                    if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                    {
                        return super.getRightMargin();
                    }
                }
            }
        }

        return super.getLeftMargin();
    }

    /**
     * Counterpart of getLeftMargin. Under the same DIR and orientation test it answers with the
     * superclass left margin, and otherwise with the superclass right margin.
     */
    public int getRightMargin()
    {

        AttributeSet attrSet = getElement().getAttributes();

        if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).toString().
                equalsIgnoreCase(decodeString("")))
        {

            if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
            {
                if (getContainer() != null)
                {
                    if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                    {
                        return super.getLeftMargin();
                    }
                }
            }
        }

        return super.getRightMargin();

    }

    /**
     * Under the same DIR and orientation test as the margin getters, answers with the superclass
     * top spacing; otherwise with the superclass left spacing.
     */
    public int getSpacingLeft()
    {

        AttributeSet attrSet = getElement().getAttributes();

        if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).toString().
                equalsIgnoreCase(decodeString("")))
        {
            if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
            {
                if (getContainer() != null)
                {
                    if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                    {
                        return super.getSpacingTop();
                    }
                }
            }
        }

        return super.getSpacingLeft();
    }

    /**
     * Counterpart of getSpacingLeft. Under the same test it returns the superclass left spacing,
     * and otherwise the superclass top spacing.
     */
    public int getSpacingTop()
    {
        AttributeSet attrSet = getElement().getAttributes();

        if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).toString().
                equalsIgnoreCase(decodeString("")))
        {
            if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
            {
                if (getContainer() != null)
                {
                    if (getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                    {
                        return super.getSpacingLeft();
                    }
                }
            }
        }

        return super.getSpacingTop();
    }

    /**
     * Render this list item view.
     *
     * @param g  the rendering surface to use.
     * @param a  the allocated region to render into
     */
    public void paint(Graphics g, Shape a)
    {

        // The clip is put back after the superclass paints, so clip changes made while painting
        // markers and children do not carry over into the caller's later drawing.
        Shape clip = g.getClip();

        // Passes this view, so START is read from this view's own element. It sets startNumber and
        // marks startScanned before any marker needs a number.
        readStartAttribute(this);

        // inside paintChild we use these mode flags for the right to left mode:
        if (getContainer() != null)
        {
            // The container's orientation is the starting point for direction; without a container
            // the previous value of the flag is kept.
            leftToRight = getContainer().getComponentOrientation().isLeftToRight();
        }

        // check for RTL nodes embedded in a LTR context
        EditableHtmlDocument doc = (EditableHtmlDocument) getDocument();
        // Even inside a left-to-right container, right-to-left text anywhere in this element's
        // range flips markers to the mirrored position.
        if (!doc.isLeftToRight(getStartOffset(), getEndOffset()))
        {
            leftToRight = false;
        }

        AttributeSet attrSet = getElement().getAttributes();

        // indentOnRight is cleared on every paint unless both conditions hold, so a stale value
        // from an earlier paint never survives.
        if (leftToRight && attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).
                toString().equalsIgnoreCase(decodeString("")))
        {
            indentOnRight = true;
        } else
        {
            indentOnRight = false;
        }

        // add the graphic properties handling:
        setPropertiesFromAttributes();
        // Properties are refreshed before the superclass paints children, so markerIcon and
        // listPainter match the current attributes when markers are drawn.
        super.paint(g, a);
        // Restores the clip saved on entry.
        g.setClip(clip);
    }

    /**
     * Paints only the marker of the given child, without painting the
     * child view itself.
     *
     * @param g    rendering surface to use
     * @param r    allocated region to render into
     * @param view index of the child being rendered
     */
    public void paintNested(Graphics g, Rectangle r, int view)
    {
        // While this flag is set, paintChild draws only the marker and skips the superclass paint
        // of the child view.
        insidePaintChild = true;

        // Any Throwable from painting is caught, so the flag below is always cleared before the
        // method returns.
        try
        {
            // Reuses paintChild's full marker decision tree, so nested painting picks the same
            // marker a normal paint would.
            paintChild(g, r, view);
        } catch (Throwable ignored)
        {
        }

        insidePaintChild = false;
    }

    /**
     * Render the markers on list items.
     *
     * @param g    the rendering surface to use.
     * @param a    the allocated region to render into
     * @param item the index of the list item to render a marker for.
     */
    public void paintMarker(Graphics g, Rectangle a, int item)
    {

        // Follows the same decision tree as paintChild but never paints the child view. The outer
        // test separates lists whose TYPE attribute differs from a fixed value, or elements that
        // are not UL, from UL lists with no TYPE or with that fixed TYPE.
        AttributeSet attrSet = getElement().getAttributes();

        if ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && !attrSet.getAttribute(HTML.Attribute.
                TYPE).equals(decodeString(
                ""))) || attrSet.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL)
        {
            if ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && !attrSet.getAttribute(HTML.Attribute.
                    TYPE).equals(decodeString(
                    ""))) || attrSet.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL
                    || getContainer().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
            {
                // When DIR matches the fixed value, the marker is anchored at the item's right
                // edge, a.x + a.width, and the style-driven painter draws it.
                if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).
                        toString().equalsIgnoreCase(decodeString("")))
                {

                    // markerY gives the vertical start of the marker, using the space above of the
                    // first paragraph or centring on its first line.
                    int paintY = markerY(item, a);

                    paintListItem(g, a.x + a.width, paintY, a.width, a.height, this, item);

                } else
                {
                    int paintY = markerY(item, a);
                    // markerCircle1 marks the square-marker case: a UL whose TYPE matches a fixed
                    // value, or, below, a list-style-type that matches a fixed value.
                    boolean markerCircle1 = ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && attrSet.
                            getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase(decodeString(
                            "")) && attrSet.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL));

                    if (!markerCircle1)
                    {
                        if ((getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null &&
                                getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
                                        .equalsIgnoreCase(decodeString("")))) markerCircle1 = true;
                    }

                    // A square is drawn directly only for the square case when there is no
                    // container or the container is not right-to-left. Every other case goes to
                    // paintListItem, which works out the marker from the CSS type.
                    if (markerCircle1 && (getContainer() == null || getContainer().
                            getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT))
                    {

                        if (getContainer() != null && getContainer().getComponentOrientation() ==
                                ComponentOrientation.RIGHT_TO_LEFT)
                        {
                            paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                        } else
                        {

                            paintSquareMarker(g, item, a, paintY);

                        }
                    } else
                    {

                        // The default route: paintListItem resolves an icon, a shape or a counter
                        // for the item.
                        paintListItem(g, a.x, paintY, a.width, a.height, this, item);

                    }
                }
            } else
            {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // The antialiasing hint is switched on only around the hollow circle and then
                // reset to the default.
                paintCircleMarker(g, item, a, markerY(item, a));
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
            }
        } else
        {

            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // For plain UL lists with a matching DIR, the marker goes past the right edge plus
            // getLeftMargin(), so it clears the margin that getLeftMargin has mirrored. Nothing is
            // drawn when the child's CSS display matches a fixed value.
            if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).toString().
                    equalsIgnoreCase(decodeString("")))
            {

                int paintY = markerY(item, a);


                if (getView(item).getAttributes().getAttribute(CSS.Attribute.DISPLAY) == null ||
                        !getView(item).
                                getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(
                                decodeString("")))
                {
                    paintListItem(g, a.x + a.width + getLeftMargin(), paintY, a.width, a.height, this, item);
                }

            } else
            {

                int paintY = markerY(item, a);

                // itemCircle is true when this list's list-style-type matches a fixed value. That
                // gives a square, or paintListItem when the container is right-to-left.
                boolean itemCircle = false;

                if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null && getAttributes().
                        getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(decodeString("")))
                {
                    itemCircle = true;
                }

                if (itemCircle)
                {

                    if (getContainer() != null && getContainer().getComponentOrientation() ==
                            ComponentOrientation.RIGHT_TO_LEFT)
                    {
                        paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                    } else
                    {
                        paintSquareMarker(g, item, a, paintY);
                    }
                } else
                {

                    // itemOl turns false when the child's CSS display matches a fixed value, and
                    // then no marker is painted for that child.
                    boolean itemOl = true;

                    if (getView(item).getAttributes().getAttribute(CSS.Attribute.DISPLAY) != null &&
                            getView(item).
                                    getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(
                                    decodeString("")))
                    {
                        itemOl = false;
                    }


                    if (itemOl)
                    {

                        if ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && !attrSet.getAttribute(HTML.
                                Attribute.TYPE).equals(decodeString(
                                ""))) || attrSet.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL)
                        {
                            if ((getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ||
                                    getView(item).
                                            getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString() ==
                                            null ||
                                    getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).
                                            toString().
                                            indexOf(decodeString("")) == -1))
                            {
                                if ((getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ||
                                        getAttributes().
                                                getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString() == null ||
                                        getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().
                                                indexOf(decodeString(
                                                        "")) == -1))
                                {

                                    paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                                }
                            }
                        } else if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null &&
                                getAttributes().
                                        getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(
                                        decodeString("")) && getContainer() != null &&
                                getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                        {

                            // Reached when this list's list-style-type matches a fixed value and a
                            // left-to-right container is present. An image on the list or on the
                            // item takes the place of the disc: the item's own image is drawn by
                            // paintImageMarker, and a list-level image is drawn through
                            // paintListItem, which uses markerIcon.
                            if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) != null ||
                                    getView(item).getAttributes().
                                            getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) != null)
                            {
                                if (getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) == null)
                                {
                                    paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                                } else
                                {
                                    paintImageMarker(g, item, a, paintY, getView(item).getAttributes().
                                            getAttribute(CSS.Attribute.LIST_STYLE_IMAGE).toString());
                                }
                            } else
                            {
                                // A filled disc is drawn only if every filter passes: the
                                // LIST_STYLE shorthand and the item's list-style-type lack fixed
                                // substrings, neither the item's nor the list's display matches a
                                // fixed value, and StyleMetrics reports no float in the item's
                                // ancestry and no table float.
                                if ((getAttributes().getAttribute(CSS.Attribute.LIST_STYLE) == null ||
                                        getAttributes().
                                                getAttribute(CSS.Attribute.LIST_STYLE).toString() == null ||
                                        getAttributes().getAttribute(CSS.Attribute.LIST_STYLE).toString().
                                                indexOf(decodeString(
                                                        "")) == -1))
                                {
                                    if ((getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ||
                                            getView(item).
                                                    getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString() ==
                                                    null ||
                                            getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).
                                                    toString().
                                                    indexOf(decodeString("")) == -1))
                                    {

                                        if (getView(item).getAttributes().getAttribute(CSS.Attribute.DISPLAY) == null ||
                                                !getView(
                                                        item).getAttributes().getAttribute(CSS.Attribute.DISPLAY).
                                                        toString().equalsIgnoreCase(decodeString(
                                                        "")))
                                        {
                                            if (getAttributes().getAttribute(CSS.Attribute.DISPLAY) == null ||
                                                    !getAttributes().
                                                            getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(decodeString(
                                                            "")))
                                            {
                                                if (!StyleMetrics.isFloatedInAncestry(getView(item),
                                                        getStyleSheet()) && !StyleMetrics.hasTableFloat(
                                                        getView(item), getStyleSheet()))
                                                {
                                                    paintDiscMarker(g, item, a, paintY);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null &&
                                getAttributes().
                                        getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(decodeString(
                                        "")) && getContainer() != null &&
                                getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                        {
                            // A second fixed list-style-type value in a left-to-right container
                            // gives a hollow circle.
                            paintCircleMarker(g, item, a, paintY);
                        } else
                        {

                            // Any other combination falls back to paintListItem.
                            paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                        }
                    }
                }
            }
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

    }

    /**
     * Draws a marker for the child and then, unless paintNested is in control, the child itself. A
     * numbering attribute short-circuits to a text number. Otherwise it follows paintMarker's
     * tree, except that the right-edge marker for DIR-matching UL lists has no added margin and
     * needs a container that is not right-to-left.
     */
    protected void paintChild(Graphics g, Rectangle a, int item)
    {

        AttributeSet attrSet = getElement().getAttributes();

        // numbered is true when the attribute under CssName.cssAttr16 matches a fixed value,
        // ignoring case. Such items get only the text from paintNumberText, never a shape.
        boolean numbered = (getAttributes().getAttribute(CssName.cssAttr16) != null &&
                getAttributes().getAttribute(CssName.cssAttr16).toString().equalsIgnoreCase(decodeString(
                "")));

        if (numbered)
        {

            // The marker's vertical start is computed as for every other marker type, then refined
            // inside paintNumberText.
            int paintY = markerY(item, a);
            paintNumberText(g, item, a, paintY);

            // call super class paintChild
            if (!insidePaintChild)
            {
                // The child is still painted on the numbered path, unless paintNested is in
                // control.
                super.paintChild(g, a, item);
            }

            // Returning here keeps the shape and counter logic below from drawing a second marker
            // over the number.
            return;
        }

        if (((attrSet.getAttribute(HTML.Attribute.TYPE) != null && !attrSet.getAttribute(HTML.Attribute.
                TYPE).equals(decodeString(
                ""))) || attrSet.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL))
        {
            if ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && !attrSet.getAttribute(HTML.Attribute.
                    TYPE).equals(decodeString(
                    ""))) || attrSet.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL
                    || getContainer().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT)
            {
                if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).
                        toString().equalsIgnoreCase(decodeString("")))
                {

                    // The right-edge anchor is used when DIR matches, as in paintMarker.
                    int paintY = markerY(item, a);

                    paintListItem(g, a.x + a.width, paintY, a.width, a.height, this, item);

                } else
                {
                    // Vertical start of the marker for the left-anchored shape or counter.
                    int paintY = markerY(item, a);
                    // Same square-case test as in paintMarker: a UL with a matching TYPE, or a
                    // matching list-style-type below.
                    boolean markerCircle1 = ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && attrSet.
                            getAttribute(HTML.Attribute.TYPE).toString().equalsIgnoreCase(decodeString(
                            "")) && attrSet.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL));

                    if (!markerCircle1)
                    {
                        if ((getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null &&
                                getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString()
                                        .equalsIgnoreCase(decodeString("")))) markerCircle1 = true;
                    }

                    // Written as the negation of paintMarker's test: not the square case, or a
                    // right-to-left container, goes to paintListItem.
                    if (!markerCircle1 || (getContainer() != null && getContainer().
                            getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT))
                    {

                        paintListItem(g, a.x, paintY, a.width, a.height, this, item);

                    } else
                    {

                        // The square marker is drawn only for the square case in a left-to-right
                        // container, or when there is no container.
                        paintSquareMarker(g, item, a, paintY);

                    }
                }
            } else
            {
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // Hollow circle drawn with antialiasing, which is reset to the default straight
                // after.
                paintCircleMarker(g, item, a, markerY(item, a));
                ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
            }
        } else
        {

            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Unlike paintMarker, this branch also needs a container that is not right-to-left,
            // and the marker sits at a.x + a.width without the extra left margin.
            if (attrSet.getAttribute(HTML.Attribute.DIR) != null && attrSet.getAttribute(HTML.Attribute.DIR).toString().
                    equalsIgnoreCase(decodeString("")) && getContainer().getComponentOrientation() !=
                    ComponentOrientation.RIGHT_TO_LEFT)
            {

                int paintY = markerY(item, a);


                // Skips the marker when the child's CSS display matches a fixed value.
                if (getView(item).getAttributes().getAttribute(CSS.Attribute.DISPLAY) == null ||
                        !getView(item).
                                getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString().
                                equalsIgnoreCase(decodeString("")))
                {
                    paintListItem(g, a.x + a.width, paintY, a.width, a.height, this, item);
                }

            } else
            {

                // Vertical start shared by every left-anchored marker in this branch.
                int paintY = markerY(item, a);

                boolean itemCircle = false;

                if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null && getAttributes().
                        getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(decodeString("")))
                {
                    // Square-marker case for this list's matching list-style-type.
                    itemCircle = true;
                }

                if (itemCircle)
                {

                    if (getContainer() != null && getContainer().getComponentOrientation() ==
                            ComponentOrientation.RIGHT_TO_LEFT)
                    {
                        paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                    } else
                    {
                        paintSquareMarker(g, item, a, paintY);
                    }
                } else
                {

                    boolean itemOl = true;

                    // A child whose display matches a fixed value gets no marker at all.
                    if (getView(item).getAttributes().getAttribute(CSS.Attribute.DISPLAY) != null &&
                            getView(item).
                                    getAttributes().getAttribute(CSS.Attribute.DISPLAY).toString().
                                    equalsIgnoreCase(decodeString(
                                            "")))
                    {
                        itemOl = false;
                    }


                    if (itemOl)
                    {

                        if ((attrSet.getAttribute(HTML.Attribute.TYPE) != null && !attrSet.getAttribute(HTML.
                                Attribute.TYPE).equals(decodeString(
                                ""))) || attrSet.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.UL)
                        {
                            if ((getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ||
                                    getView(item).
                                            getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString() ==
                                            null ||
                                    getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).
                                            toString().
                                            indexOf(decodeString("")) == -1))
                            {
                                if ((getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ||
                                        getAttributes().
                                                getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString() == null ||
                                        getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().
                                                indexOf(decodeString(
                                                        "")) == -1))
                                {

                                    paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                                }
                            }
                        } else if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null &&
                                getAttributes().
                                        getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(
                                        decodeString("")) && getContainer() != null &&
                                getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                        {

                            // Image first: the item's own list-style-image is painted directly,
                            // while a list-level image is left to paintListItem and markerIcon.
                            if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) != null ||
                                    getView(item).getAttributes().
                                            getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) != null)
                            {
                                if (getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE) == null)
                                {
                                    paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                                } else
                                {
                                    paintImageMarker(g, item, a, paintY, getView(item).getAttributes().
                                            getAttribute(CSS.Attribute.LIST_STYLE_IMAGE).toString());
                                }
                            } else
                            {
                                // Disc filters: the shorthand and item style lack fixed
                                // substrings, the displays do not match, and there is no float in
                                // the item's ancestry and no table float.
                                if ((getAttributes().getAttribute(CSS.Attribute.LIST_STYLE) == null ||
                                        getAttributes().
                                                getAttribute(CSS.Attribute.LIST_STYLE).toString() == null ||
                                        getAttributes().getAttribute(CSS.Attribute.LIST_STYLE).toString().
                                                indexOf(decodeString(
                                                        "")) == -1))
                                {
                                    if ((getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) == null ||
                                            getView(item).
                                                    getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString() ==
                                                    null ||
                                            getView(item).getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).
                                                    toString().
                                                    indexOf(decodeString("")) == -1))
                                    {

                                        if (getView(item).getAttributes().getAttribute(CSS.Attribute.DISPLAY) == null ||
                                                !getView(
                                                        item).getAttributes().getAttribute(CSS.Attribute.DISPLAY).
                                                        toString().equalsIgnoreCase(decodeString(
                                                        "")))
                                        {
                                            if (getAttributes().getAttribute(CSS.Attribute.DISPLAY) == null ||
                                                    !getAttributes().
                                                            getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(decodeString(
                                                            "")))
                                            {
                                                // StyleMetrics decides whether the item is floated
                                                // or sits in a floated table. Either one suppresses
                                                // the disc.
                                                if (!StyleMetrics.isFloatedInAncestry(getView(item),
                                                        getStyleSheet()) && !StyleMetrics.hasTableFloat(
                                                        getView(item), getStyleSheet()))
                                                {
                                                    paintDiscMarker(g, item, a, paintY);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null &&
                                getAttributes().
                                        getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString().equalsIgnoreCase(decodeString(
                                        "")) && getContainer() != null &&
                                getContainer().getComponentOrientation() != ComponentOrientation.RIGHT_TO_LEFT)
                        {
                            // Hollow circle for the second fixed list-style-type value.
                            paintCircleMarker(g, item, a, paintY);
                        } else
                        {

                            // Remaining combinations are handled by paintListItem.
                            paintListItem(g, a.x, paintY, a.width, a.height, this, item);
                        }
                    }
                }
            }
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        // call super class paintChild
        if (!insidePaintChild)
        {
            // Paints the child content after its marker, so the marker is drawn first and the
            // content over it. This is skipped when paintNested set insidePaintChild.
            super.paintChild(g, a, item);
        }

    }

    /**
     * Paint the marker for a square item in an unordered list.
     *
     * @param g    Graphics instance to use for painting
     * @param rect Allocated area for the item marker
     */
    void paintSquareMarker(Graphics g, int viewPosition, Rectangle rect, int markerY)
    {
        // Only LI children are marked; any other child view leaves the graphics untouched.
        View itemView = getView(viewPosition);

        if (itemView.getElement().getAttributes().getAttribute(
                StyleConstants.NameAttribute) == HTML.Tag.LI)
        {
            // paint square
            int squareX = rect.x;
            // Defaults to the marker position from markerY and the full allocation height; they
            // are replaced below when a first text line can be found.
            int squareY = markerY;
            int squareH = rect.height;
            float squareAlign = 0.0f;
            // <li> doesn't have children, but <li><p> and <li> inline content have
            if (itemView.getViewCount() > 0)
            {
                // When the item starts with a P or implied paragraph that has rows, the first
                // row's allocation gives the marker's y, height and vertical alignment. An
                // indented FloatingLineView moves x by its indent.
                View pView = itemView.getView(0);
                Object oTag = pView.getElement().getAttributes().getAttribute(
                        StyleConstants.NameAttribute);

                if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED) && pView.getViewCount() > 0)
                {
                    Shape shItem = itemView.getChildAllocation(0, rect);
                    Shape shP;
                    if (shItem != null && (shP = pView.getView(0).getChildAllocation(0, shItem)) != null)
                    {
                        // get first line of text
                        Rectangle rectP = (shP instanceof Rectangle? (Rectangle)shP: shP.getBounds());
                        squareAlign = pView.getView(0).getAlignment(View.Y_AXIS);
                        if (pView.getView(0) != null && pView.getView(0) instanceof FloatingLineView)
                            squareX += ((FloatingLineView)pView.getView(0)).getIndent();

                        squareY = rectP.y;
                        squareH = rectP.height;
                    }
                }
            }

            int squareW = 5;    // in pixels
            // Lowers the square toward the line's alignment point but never above the line top.
            // Example: y=40, height 20, align 0.8 gives max(40, 40+16-5)=51.
            squareY = Math.max(squareY, squareY + (int)(squareAlign * squareH) - squareW);
            // Places the square five pixels left of the text start plus its own width. Here there
            // is no right-to-left mirroring, unlike the disc and circle painters.
            squareX = squareX - squareW - 5;

            // set color if necessary
            String colorStr = null;
            AttributeSet attr = getAttributes();
            // Colour precedence: a locally defined CSS colour that the stylesheet can parse, then
            // the style foreground, then black. A defined but unparsable CSS colour keeps the
            // colour the Graphics already had.
            if ((attr.getAttribute(CSS.Attribute.COLOR) != null) && attr.isDefined(CSS.Attribute.COLOR))
            {
                colorStr = attr.getAttribute(CSS.Attribute.COLOR).toString();
                Color customColor = getStyleSheet().stringToColor(colorStr);
                if (customColor != null) g.setColor(customColor);
            }

            if (colorStr == null)
            {
                if (StyleConstants.getForeground(getAttributes()) != null)
                {
                    g.setColor(StyleConstants.getForeground(getAttributes()));
                } else
                {
                    g.setColor(Color.black);
                }
            }

            // Drawn two pixels above the computed y, with equal width and height.
            g.fillRect(squareX, squareY - 2, squareW, squareW);
        }
    }


    /**
     * Paint the text marker for an item in an ordered list.
     *
     * @param g    Graphics instance to use for painting
     * @param rect Allocated area for the item marker
     */
    void paintNumberText(Graphics g, int viewPosition, Rectangle rect, int markerY)
    {
        // Draws the item's number as text. Only LI children are numbered.
        View itemView = getView(viewPosition);

        if (itemView.getElement().getAttributes().getAttribute(
                StyleConstants.NameAttribute) == HTML.Tag.LI)
        {
            // Same first-line lookup as the shape painters, including the FloatingLineView indent.
            int squareX = rect.x;
            int squareY = markerY;
            int squareH = rect.height;
            float squareAlign = 0.0f;
            // <li> doesn't have children, but <li><p> and <li> inline content have
            if (itemView.getViewCount() > 0)
            {
                View pView = itemView.getView(0);
                Object oTag = pView.getElement().getAttributes().getAttribute(
                        StyleConstants.NameAttribute);

                if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED) && pView.getViewCount() > 0)
                {
                    Shape shItem = itemView.getChildAllocation(0, rect);
                    Shape shP;
                    if (shItem != null && (shP = pView.getView(0).getChildAllocation(0, shItem)) != null)
                    {
                        // get first line of text
                        Rectangle rectP = (shP instanceof Rectangle? (Rectangle)shP: shP.getBounds());
                        squareAlign = pView.getView(0).getAlignment(View.Y_AXIS);
                        if (pView.getView(0) != null && pView.getView(0) instanceof FloatingLineView)
                            squareX += ((FloatingLineView)pView.getView(0)).getIndent();

                        squareY = rectP.y;
                        squareH = rectP.height;
                    }
                }
            }

            int squareW = 5;    // in pixels

            // set color if necessary
            String colorStr = null;
            AttributeSet attr = getAttributes();
            if ((attr.getAttribute(CSS.Attribute.COLOR) != null) && attr.isDefined(CSS.Attribute.COLOR))
            {
                colorStr = attr.getAttribute(CSS.Attribute.COLOR).toString();
                Color customColor = getStyleSheet().stringToColor(colorStr);
                if (customColor != null) g.setColor(customColor);
            }

            if (colorStr == null)
            {
                if (StyleConstants.getForeground(getAttributes()) != null)
                {
                    g.setColor(StyleConstants.getForeground(getAttributes()));
                } else
                {
                    g.setColor(Color.black);
                }
            }

            // Clamps the text start to the line top, as the shape painters do, using the
            // five-pixel box height.
            squareY = Math.max(squareY, squareY + (int)(squareAlign * squareH) - squareW);

            // The number comes from the child index plus startNumber, not from computeItemNumber,
            // so VALUE attributes on items do not change it. Example: child 2 with startNumber 1
            // formats 3.
            String number = formatNumber(viewPosition + startNumber) + "";
            // The list's own style font is used for both drawing and measuring.
            Font font = getStyleSheet().getFont(getAttributes());
            g.setFont(font);

            if (font != null)
            {
                // Metrics come from the default toolkit for that font, not from the Graphics, so
                // device scaling is not taken into account.
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
                int ascent = fm.getAscent();

                // Right-aligns the number ten pixels left of the text. Example: x=50 and width 12
                // gives 28.
                squareX = squareX - fm.stringWidth(number) - 10;

                // In right-to-left mode the shifts cancel out and the number starts at the right
                // edge. Example: 28+200+12+10=250 for a 200-pixel-wide item at x=50.
                if (!leftToRight) squareX = squareX + rect.width + fm.stringWidth(number) + 10;

                // Lowers the baseline by half the ascent so the glyphs sit around the line's
                // marker point.
                squareY = squareY + ascent / 2;
            }

            g.drawString(number, squareX, squareY - 2);
        }
    }

    /**
     * Called when we need to search the parent view for the attribute
     * which specifies the starting number of the list item.
     */
    void readStartAttribute(View parentView)
    {
        // The flag is set before parsing, so a missing or invalid START still counts as scanned
        // and computeItemNumber will not read it again.
        startScanned = true;
        Element parentElem = parentView.getElement();
        if (parentElem != null)
        {
            AttributeSet parentAttrs = parentElem.getAttributes();
            if (parentAttrs != null
                    && parentAttrs.isDefined(HTML.Attribute.START))
            {
                Object o = parentAttrs.getAttribute(HTML.Attribute.START);
                if (o != null && (o instanceof String)) try
                {
                    // Example: START "5" sets startNumber to 5. A value that is not a String or
                    // does not parse keeps the previous startNumber.
                    startNumber = Integer.parseInt((String) o);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
        }
    }


    /**
     * Format the number painted as the text marker of a list item.
     */
    String formatNumber(int item)
    {
        // Maps 0 to 10, 100, 1000, 10000 and 100000000 to fixed texts directly. Values from 11 to
        // 99 and from 101 to 999 are built recursively from those, and every other value,
        // including negatives and anything from 1000 up that is not listed, gets a fixed fallback
        // text.
        switch (item)
        {
            case 0:  return "";
            case 1:  return "";
            case 2:  return "";
            case 3:  return "";
            case 4:  return "";
            case 5:  return "";
            case 6:  return "";
            case 7:  return "";
            case 8:  return "";
            case 9:  return "";
            case 10: return "";
            case 100: return "";
            case 1000: return "";
            case 10000: return "";
            case 100000000: return "";

            // If item is not literally handled above, then
            // it is built from its tens and units.
            default:
                if ((item < 100) && (item > 10))
                {
                    // For a positive item, item % 10 / 10 is always 0, so tens is item / 10.
                    // Example: 47 gives tens 4 and units 7, which are joined by fixed text.
                    int tens = (item / 10) - item % 10 / 10;
                    int units = item - tens * 10;
                    // Exact multiples of ten such as 40 use only the tens text plus a fixed
                    // suffix.
                    if (units == 0) return formatNumber(tens) + "";
                    else return formatNumber(tens) + "" + formatNumber(units);
                } else if ((item < 1000) && (item > 100))
                {
                    // Splits hundreds, tens and units. Example: 305 gives hundreds 3, tens 5/10=0
                    // and units 5, so the hundreds-with-units form is chosen.
                    int hundreds = (item / 100) - item % 100 / 100;
                    int tens = ((item - hundreds * 100) / 10) - (item - hundreds * 100) % 10 / 10;
                    int units = item - hundreds * 100 - tens * 10;
                    if ((units == 0) && (tens == 0)) return formatNumber(hundreds) + "";
                    else if (tens == 0) return formatNumber(hundreds) + "" + "" + formatNumber(units);
                    else if (units == 0) return formatNumber(hundreds) + "" + formatNumber(tens) + "";
                    else return formatNumber(hundreds) + "" + formatNumber(tens) + "" + formatNumber(units);
                } else return "";
        }
    }


    /**
     * Paint a list item which uses an icon as the bullet point.
     */
    void paintImageMarker(Graphics g, int viewPosition, Rectangle rect, int markerY, String imageValue)
    {
        try
        {
            // Resolves the image value against the document stylesheet's base URL after
            // StyleMetrics.unwrapContent processes it. Relative paths therefore follow the
            // stylesheet's base.
            URL imgURL = new URL(
                    ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet().getBase(),
                    StyleMetrics.unwrapContent(imageValue));
            // A local icon that shadows the markerIcon field and is built anew on every paint; the
            // field keeps its value.
            ImageIcon markerIcon = new ImageIcon(imgURL);

            // Only LI children are drawn; the first-line lookup below matches the shape painters.
            View itemView = getView(viewPosition);

            if (itemView.getElement().getAttributes().getAttribute(
                    StyleConstants.NameAttribute) == HTML.Tag.LI)
            {
                int squareX = rect.x;
                int squareY = markerY;
                int squareH = rect.height;
                float squareAlign = 0.0f;
                // <li> doesn't have children, but <li><p> and <li> inline content have
                if (itemView.getViewCount() > 0)
                {
                    View pView = itemView.getView(0);
                    Object oTag = pView.getElement().getAttributes().getAttribute(
                            StyleConstants.NameAttribute);

                    if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED) && pView.getViewCount() > 0)
                    {
                        Shape shItem = itemView.getChildAllocation(0, rect);
                        Shape shP;
                        if (shItem != null && (shP = pView.getView(0).getChildAllocation(0, shItem)) != null)
                        {
                            // get first line of text
                            Rectangle rectP = (shP instanceof Rectangle? (Rectangle)shP: shP.getBounds());
                            squareAlign = pView.getView(0).getAlignment(View.Y_AXIS);
                            if (pView.getView(0) != null && pView.getView(0) instanceof FloatingLineView)
                                squareX += ((FloatingLineView)pView.getView(0)).getIndent();

                            squareY = rectP.y;
                            squareH = rectP.height;
                        }
                    }
                }

                // Image.getWidth returns -1 while the width is not yet known. The single width is
                // used both for the vertical clamp and for the horizontal gap.
                int iconW = markerIcon.getImage().getWidth(getContainer());

                squareY = Math.max(squareY, squareY + (int)(squareAlign * squareH) - iconW);
                // Example: x=100 with a 10-pixel image gives 85, so the image ends five pixels
                // before the text.
                squareX = squareX - iconW - 5;

                // In right-to-left mode the image moves to start at the item's right edge:
                // 85+200+10+5=300 for a 200-pixel-wide item at x=100.
                if (!leftToRight) squareX = squareX + rect.width + iconW + 5;

                // The container is passed as observer so the image can repaint as it loads.
                g.drawImage(markerIcon.getImage(), squareX, squareY - 2, getContainer());
            }
        }
        catch (Throwable e)
        {
        }
    }

    void paintDiscMarker(Graphics g, int viewPosition, Rectangle rect, int markerY)
    {
        // Only LI children get a disc; the geometry and colour rules match paintSquareMarker.
        View itemView = getView(viewPosition);

        if (itemView.getElement().getAttributes().getAttribute(
                StyleConstants.NameAttribute) == HTML.Tag.LI)
        {
            // Starts from markerY and the allocation height, which the first text line replaces
            // below when it can be found.
            int squareX = rect.x;
            int squareY = markerY;
            int squareH = rect.height;
            float squareAlign = 0.0f;
            // <li> doesn't have children, but <li><p> and <li> inline content have
            if (itemView.getViewCount() > 0)
            {
                // First-row lookup with the FloatingLineView indent, as in the other marker
                // painters.
                View pView = itemView.getView(0);
                Object oTag = pView.getElement().getAttributes().getAttribute(
                        StyleConstants.NameAttribute);

                if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED) && pView.getViewCount() > 0)
                {
                    Shape shItem = itemView.getChildAllocation(0, rect);
                    Shape shP;
                    if (shItem != null && (shP = pView.getView(0).getChildAllocation(0, shItem)) != null)
                    {
                        // get first line of text
                        Rectangle rectP = (shP instanceof Rectangle? (Rectangle)shP: shP.getBounds());
                        squareAlign = pView.getView(0).getAlignment(View.Y_AXIS);
                        if (pView.getView(0) != null && pView.getView(0) instanceof FloatingLineView)
                            squareX += ((FloatingLineView)pView.getView(0)).getIndent();

                        squareY = rectP.y;
                        squareH = rectP.height;
                    }
                }
            }

            int squareW = 5;    // in pixels
            // Same clamp as the square: the disc's top never rises above the line top.
            squareY = Math.max(squareY, squareY + (int)(squareAlign * squareH) - squareW);
            squareX = squareX - squareW - 5;

            // Mirrored placement: x + 10 + rect.width - 10 puts the disc's left edge at the item's
            // right edge.
            if (!leftToRight) squareX = squareX + rect.width + squareW + 5;

            // set color if necessary
            String colorStr = null;
            AttributeSet attr = getAttributes();
            // Colour precedence as elsewhere: a parsable CSS colour, then the foreground, then
            // black.
            if ((attr.getAttribute(CSS.Attribute.COLOR) != null) && attr.isDefined(CSS.Attribute.COLOR))
            {
                colorStr = attr.getAttribute(CSS.Attribute.COLOR).toString();
                Color customColor = getStyleSheet().stringToColor(colorStr);
                if (customColor != null) g.setColor(customColor);
            }

            if (colorStr == null)
            {
                if (StyleConstants.getForeground(getAttributes()) != null)
                {
                    g.setColor(StyleConstants.getForeground(getAttributes()));
                } else
                {
                    g.setColor(Color.black);
                }
            }

            // A filled oval in a five-pixel box, two pixels above y.
            g.fillOval(squareX, squareY - 2, squareW, squareW);
        }
    }

    void paintCircleMarker(Graphics g, int viewPosition, Rectangle rect, int markerY)
    {
        // Same geometry as the disc, but only outlined. Only LI children are drawn.
        View itemView = getView(viewPosition);

        if (itemView.getElement().getAttributes().getAttribute(
                StyleConstants.NameAttribute) == HTML.Tag.LI)
        {
            // Starts from markerY and the allocation height until the first-line lookup refines
            // them.
            int squareX = rect.x;
            int squareY = markerY;
            int squareH = rect.height;
            float squareAlign = 0.0f;
            // <li> doesn't have children, but <li><p> and <li> inline content have
            if (itemView.getViewCount() > 0)
            {
                // First-row lookup and FloatingLineView indent as in the other painters.
                View pView = itemView.getView(0);
                Object oTag = pView.getElement().getAttributes().getAttribute(
                        StyleConstants.NameAttribute);

                if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED) && pView.getViewCount() > 0)
                {
                    Shape shItem = itemView.getChildAllocation(0, rect);
                    Shape shP;
                    if (shItem != null && (shP = pView.getView(0).getChildAllocation(0, shItem)) != null)
                    {
                        // get first line of text
                        Rectangle rectP = (shP instanceof Rectangle? (Rectangle)shP: shP.getBounds());
                        squareAlign = pView.getView(0).getAlignment(View.Y_AXIS);
                        if (pView.getView(0) != null && pView.getView(0) instanceof FloatingLineView)
                            squareX += ((FloatingLineView)pView.getView(0)).getIndent();

                        squareY = rectP.y;
                        squareH = rectP.height;
                    }
                }
            }

            int squareW = 5;    // in pixels
            // Keeps the circle's top at or below the line top.
            squareY = Math.max(squareY, squareY + (int)(squareAlign * squareH) - squareW);
            squareX = squareX - squareW - 5;

            // Right-to-left mirroring that puts the circle at the item's right edge.
            if (!leftToRight) squareX = squareX + rect.width + squareW + 5;

            // set color if necessary
            String colorStr = null;
            AttributeSet attr = getAttributes();
            // Colour precedence as elsewhere: a parsable CSS colour, then the foreground, then
            // black.
            if ((attr.getAttribute(CSS.Attribute.COLOR) != null) && attr.isDefined(CSS.Attribute.COLOR))
            {
                colorStr = attr.getAttribute(CSS.Attribute.COLOR).toString();
                Color customColor = getStyleSheet().stringToColor(colorStr);
                if (customColor != null) g.setColor(customColor);
            }

            if (colorStr == null)
            {
                if (StyleConstants.getForeground(getAttributes()) != null)
                {
                    g.setColor(StyleConstants.getForeground(getAttributes()));
                } else
                {
                    g.setColor(Color.black);
                }
            }

            // drawOval outlines the circle instead of filling it, which is the only difference
            // from the disc.
            g.drawOval(squareX, squareY - 2, squareW, squareW);
        }
    }


    /**
     * Return the vertical location of the marker for a given item in the list.
     */
    int markerY(int item, Rectangle alloc)
    {

        // Falls back to the top of the allocation when the item has no CssParagraphView as its
        // first child, or that paragraph has no rows.
        int markerY = alloc.y;

        View item2paint = getView(item);
        Font font;
        int ascent;
        int spJ = 0;

        // A fixed 12-point reference font gives the ascent used for centring, whatever the item's
        // real font is.
        font = new Font(decodeString(""), 0, 12);

        if (font != null)
        {
            ascent = Toolkit.getDefaultToolkit().getFontMetrics(font).getAscent();
        } else
        {
            ascent = 0;
        }

        // Only a CssParagraphView first child refines the position; any other first child keeps
        // alloc.y.
        if (item2paint.getViewCount() > 0 && item2paint.getView(0) instanceof CssParagraphView)
        {
            // The paragraph's space above pushes the marker down to where the first text really
            // begins.
            spJ = ((CssParagraphView) item2paint.getView(0)).getSpaceAbove();

            View pView = item2paint.getView(0);
            // The cast needs the child allocation to be a Rectangle, which holds when alloc is a
            // Rectangle.
            Rectangle pRect = (Rectangle) item2paint.
                    getChildAllocation(0, alloc);

            Rectangle cRect;

            Object oTag;

            if (pView.getViewCount() > 0)
            {

                pView.getView(0);
                cRect = (Rectangle) pView.getChildAllocation(0, pRect);

                oTag = pView.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);

                // For a P or implied paragraph, the marker starts at the top plus the space above.
                if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED))
                {
                    markerY = alloc.y + spJ;
                } else
                {
                    if (cRect.height > ascent)
                    {
                        // Centres the reference ascent on the first row but never below the
                        // allocation's bottom. Example: row y=100, height 20, ascent 12 gives
                        // min(104, alloc.y+alloc.height).
                        markerY = Math.min(cRect.y + (cRect.height / 2) -
                                (ascent / 2), alloc.y + alloc.height);

                    } else
                    {
                        // A row no taller than the ascent puts the marker at the row's top.
                        markerY = cRect.y;
                    }
                }

            }
        }

        return markerY;
    }


    /**
     * Paints a list item's marker: the bullet icon if one is set, otherwise
     * a shape or a numbered marker depending on the list style type.
     */
    public void paintListItem(Graphics g, float x, float y, float w, float h,
                              View v, int item)
    {

        // v is the list view and item indexes its children; only HTML.Tag children tagged LI get a
        // marker.
        View childView = v.getView(item);
        Object childTag = childView.getElement().getAttributes().
                getAttribute(StyleConstants.NameAttribute);

        if (childTag instanceof HTML.Tag)
        {
            // Stays 0 when no first text line is found, so the marker then sits at the top of the
            // given box.
            float squareAlign = 0.0f;

            if (childTag == HTML.Tag.LI)
            {

                // <li> doesn't have children, but <li><p> and <li> inline content have
                if (childView.getViewCount() > 0)
                {
                    View pView = childView.getView(0);
                    Object oTag = pView.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);

                    if ((oTag == HTML.Tag.P || oTag == HTML.Tag.IMPLIED) && pView.getViewCount() > 0)
                    {
                        // scratchBounds is reused on every call to avoid a new Rectangle per
                        // paint. It describes the box passed in before the first-row allocation is
                        // taken.
                        scratchBounds.setBounds((int) x, (int) y, (int) w, (int) h);
                        Shape shItem = childView.getChildAllocation(0, scratchBounds);
                        Shape shP;
                        if (shItem != null && (shP = pView.getView(0).getChildAllocation(0, shItem)) != null)
                        {

                            // get first line of text
                            Rectangle rectP = (shP instanceof Rectangle? (Rectangle)shP: shP.getBounds());

                            // The row's alignment, its y and height, and any FloatingLineView
                            // indent then replace the caller's geometry.
                            squareAlign = pView.getView(0).getAlignment(View.Y_AXIS);
                            if (pView.getView(0) != null && pView.getView(0) instanceof FloatingLineView)
                                x += (float)((FloatingLineView)pView.getView(0)).getIndent();

                            y = rectP.y;
                            h = rectP.height;
                        }
                    }
                }

                // A bullet image set by setPropertiesFromAttributes takes precedence over any
                // style type.
                if (markerIcon != null)
                {
                    paintIconMarker(g, (int) x, (int) y, (int) w, (int) h,
                            squareAlign, v.getContainer());
                } else
                {

                    // The marker name comes from markerTypeOf: the item's CSS type, then the
                    // list's, then a fallback based on the tag.
                    String marker = markerTypeOf(childView);

                    // The font and colour come from the child item's attributes, so a styled item
                    // can colour its own marker; with no colour the marker is black.
                    Font font = ((StyledDocument) childView.getDocument()).getFont(childView.getAttributes());

                    if (font != null)
                    {
                        g.setFont(font);
                    }

                    Color color = ((StyledDocument) childView.getDocument()).getForeground(childView.getAttributes());

                    if (color != null)
                    {
                        g.setColor(color);
                    } else
                    {
                        g.setColor(Color.black);
                    }

                    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                    // Three marker names give a drawn shape through paintStringMarker, and a
                    // fourth takes the same route in the next branch. Five names map to numbered
                    // formats, and any other name draws nothing.
                    if (marker.equals(decodeString("")) ||
                            marker.equals(decodeString("")) ||
                            marker.equals(decodeString("")))
                    {

                        paintStringMarker(g, marker, (int) x, (int) y, (int) w, (int) h, squareAlign);

                    } else if (marker.equals(decodeString("")))
                    {

                        paintStringMarker(g, marker, (int) x, (int) y, (int) w, (int) h, squareAlign);

                    } else if (marker.equals(decodeString("")))
                    {
                        // Decimal counter; the number comes from computeItemNumber, so preceding
                        // VALUE attributes and START are taken into account.
                        paintNumberedMarker(g, '1', (int) x, (int) y, (int) w, (int) h, squareAlign,
                                computeItemNumber(v, item));

                    } else if (marker.equals(decodeString("")))
                    {
                        // Lower-case alphabetic counter: 1 gives a, 27 gives aa.
                        paintNumberedMarker(g, 'a',
                                (int) x, (int) y, (int) w, (int) h, squareAlign, computeItemNumber(v, item));

                    } else if (marker.equals(decodeString("")))
                    {
                        // Upper-case alphabetic counter through formatCounter.
                        paintNumberedMarker(g, 'A',
                                (int) x, (int) y, (int) w, (int) h, squareAlign, computeItemNumber(v, item));

                    } else if (marker.equals(decodeString("")))
                    {
                        // Lower-case Roman counter: 4 gives iv.
                        paintNumberedMarker(g, 'i',
                                (int) x, (int) y, (int) w, (int) h, squareAlign, computeItemNumber(v, item));
                    } else if (marker.equals(decodeString("")))
                    {
                        // Upper-case Roman counter: 14 gives XIV.
                        paintNumberedMarker(g, 'I',
                                (int) x, (int) y, (int) w, (int) h, squareAlign, computeItemNumber(v, item));
                    }

                    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

                }
            }
        }
    }


    /**
     * Compute the number of a given list item from the preceding items of
     * the parent view, honouring a VALUE attribute on a preceding item and
     * the START attribute of the list.
     *
     * @param parentView the list view
     * @param viewIndex  index of the item in the list view
     * @return the item's number
     */
    private int computeItemNumber(View parentView, int viewIndex)
    {
        // Reads START from the list only once, unless paint has already done so.
        if (!startScanned)
        {
            readStartAttribute(parentView);
        }

        // start counts the LI items up to and including this one, less one; non-LI siblings are
        // subtracted as the loop finds them.
        int start = viewIndex;

        // Walks backwards from this item to the first child. Example: items 0 to 3 are all LI,
        // item 1 has VALUE 10 and item 3 is asked for: the loop stops at index 1 and returns
        // 3-1+10=12.
        for (int index = viewIndex; index >= 0; index--)
        {
            AttributeSet as = parentView.getElement().getElement(index).getAttributes();
            if (as.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.LI)
            {

                // Non-LI siblings such as headings do not count. Example: child 0 is not LI and
                // child 2 is asked for, giving start 1 and a result of 1+1=2 with the default
                // start.
                --start;
            } else
            {

                Object o = as.getAttribute(HTML.Attribute.VALUE);
                if (o != null && (o instanceof String)) try
                {
                    // A VALUE on the item itself returns that value, since start still equals
                    // index. A VALUE that does not parse is ignored and the walk goes on.
                    return start - index + Integer.parseInt((String) o);
                }
                catch (NumberFormatException nfe)
                {
                }
            }
        }
        // Without any VALUE the result is the count of LI items before this one plus startNumber:
        // the third LI with START 5 gives 7.
        return start + startNumber;
    }

    /**
     * Paint a list item's marker if the marker is an icon.
     */
    void paintIconMarker(Graphics g, int x, int y, int w, int h,
                         float align, Component c)
    {
        // left-to-right basic placing of marker
        int ix = x - markerIcon.getIconWidth() - markerGap;
        // Left-to-right puts the icon's right edge markerGap pixels before x. In right-to-left
        // mode it starts past the right edge by the gap plus its own width. Example: x=100, w=200,
        // icon 8 gives 87 or 313.
        if (!leftToRight)
        {
            ix = x + w + markerGap + markerIcon.getIconWidth();
        }
        // A right-side indent adds twice the gap and twice the width: 87 becomes 113.
        if (indentOnRight)
        {
            ix = ix + 2 * markerGap + 2 * markerIcon.getIconWidth();
        }

        // Aligns the icon's bottom with the line's alignment point, never above y. Example: y=40,
        // h=20, align 0.75, height 8 gives 47.
        int iy = Math.max(y, y + (int) (align * h) - markerIcon.getIconHeight());
        markerIcon.paintIcon(c, g, ix, iy);
    }


    /**
     * Paint a list item's marker if the marker is a simple shape.
     *
     * @param g
     *            Graphics instance to use for painting
     * @param m
     *            A <code>String</code> representing the marker type
     * @param x
     *            X coordinate of the item marker
     * @param y
     *            Y coordinate of the item marker
     */

    void paintStringMarker(Graphics g, String m, int x, int y, int w, int h,
                           float align)
    {
        int squareW = 5;    // in pixels
        // Default placement ends the five-pixel shape markerGap pixels before x: x=100 gives 90.
        int ix = x - markerGap - squareW;
        if (!leftToRight)
        {
            // The right-to-left position is x + w + 10. An indent on the right adds another 20.
            ix = x + w + markerGap + squareW;
        }
        if (indentOnRight)
        {
            ix = ix + 2 * markerGap + 2 * squareW;
        }

        // Same vertical clamp as the icon, with the five-pixel box height.
        int iy = Math.max(y, y + (int) (align * h) - squareW);

        // One fixed marker name gives a filled square and another an outlined circle. Any other
        // name, including the remaining shape names routed here, gives a filled disc.
        if (m.equals(decodeString("")))
        {
            g.fillRect(ix, iy, squareW, squareW);
        } else if (m.equals(decodeString("")))
        {
            g.drawOval(ix, iy, squareW, squareW);
        } else
        {
            g.fillOval(ix, iy, squareW, squareW);
        }
    }


    /**
     * Paint a list item's marker if the marker is a number or a letter-based
     * counter.
     *
     * @param g      Graphics instance to use for painting
     * @param format Format type for the item marker
     * @param x      X coordinate of the item marker
     * @param y      Y coordinate of the item marker
     */
    void paintNumberedMarker(Graphics g, char format, int x, int y, int w, int h, float align, int number)
    {
        String left, right, value;
        FontMetrics fm = g.getFontMetrics();

        // The counter text is measured with the font that paintListItem has set on the Graphics.
        value = formatCounter(number, format);

        // Only one side holds the value, so left+right is always just the formatted number.
        if (!leftToRight)
        {
            left = "";
            right = value;
        } else
        {
            left = value;
            right = "";
        }

        int width = fm.stringWidth(left+right);
        // Right-aligns the text markerGap pixels before x. Example: x=100 with a text width of 14
        // gives 81.
        int ix = x - width - markerGap;

        if (!leftToRight)
        {
            // In right-to-left mode the text starts markerGap pixels past the right edge, whatever
            // its width.
            ix = x + w + markerGap;
        }
        if (indentOnRight)
        {
            // An indent on the right adds twice the gap plus the text width.
            ix = ix + 2 * markerGap + width;
        }

        // The baseline is at least one ascent below y, or lower if the line's alignment point is
        // lower. Example: y=40, ascent 11, h=20, align 0.75 gives 55.
        int iy = Math.max(y + fm.getAscent(), y + (int) (h * align));

        g.drawString(left+right, ix, iy);
    }


    /**
     * Format a value given a format specifier.
     *
     * @param number Number to convert to appropriate format
     * @param format Format type for the item marker
     */
    String formatCounter(int number, char format)
    {
        String value = "";
        boolean isUpper = false;

        // Upper-case formats set isUpper and fall through to their lower-case converters, so 'A'
        // with 28 gives AB.
        switch (format)
        {
            case 'A':
                isUpper = true;
            case 'a':
                value = toAlphabetic(number);
                break;
            case 'I':
                isUpper = true;
            case 'i':
                value = toRoman(number);
                break;
            case '1':
            default:
                // '1' and any unknown format give plain decimal digits; isUpper has no effect on
                // them.
                value = String.valueOf(number);
        }
        if (isUpper)
            value = value.toUpperCase();

        return value;
    }

    /**
     * Convert the value to an alphabetical counter value such
     * as <CODE>aa</CODE>, etc.  Assume the value is 1-based,
     * so the digits are <CODE>a-z</CODE> (26 total).  This is recursive, so
     * call with a non-negative, 1-based value.
     */
    String toAlphabetic(int number)
    {
        String rtn = "";

        if (number > 26)
        {
            // Splits a 1-based value into bijective base 26. Example: 28 gives (27/26)=1, which is
            // a, and 27%26+1=2, which is b, so ab; 52 gives az.
            rtn = toAlphabetic((number - 1) / 26) + toAlphabetic((number - 1) % 26 + 1);
        } else
        {
            // Values from 1 to 26 map directly to a through z.
            rtn += (char) ('a' + number - 1);
        }

        return rtn;
    }


    /**
     * Convert the value to a roman numeral.  Assume the value is
     * 1-based.
     */
    String toRoman(int number)
    {
        // Starts at the units row of numeralTable.
        return buildRoman(0, number);
    }


    /**
     * Build a Roman Numeral.  This is a recursive helper function
     * of toRoman().
     */
    String buildRoman(int series, int number)
    {
        // Recurses on higher digits first, so they come out in front. Example: 1994 gives m, cm,
        // xc, iv, that is mcmxciv.
        if (number < 10)
        {
            return romanDigits(series, number);
        } else
        {
            return buildRoman(series + 1, number / 10) +
                    romanDigits(series, number % 10);
        }
    }

    /**
     * Return the Roman digits for a single digit 0-9.
     *
     * @param series Set to 0 for 1s, 1 for 10s, 2 for 100s, and 3 for 1000s
     */
    String romanDigits(int series, int digit)
    {
        String rtn = "";

        // A 9 uses the unit numeral of this row and the unit numeral of the next row up. A 4 uses
        // this row's unit and five numerals.
        if (digit == 9)
        {
            rtn += numeralTable[series][0];
            rtn += numeralTable[series + 1][0];
        }
        else if (digit == 4)
        {
            rtn += numeralTable[series][0];
            rtn += numeralTable[series][1];
        }
        else
        {
            // Digits from 5 to 8 start with the five numeral, then repeat the unit numeral; 7 in
            // the tens row gives lxx. The thousands row holds a single numeral, so only thousands
            // digits 1 to 3 stay inside the table.
            if (digit >= 5)
            {
                digit -= 5;
                rtn += numeralTable[series][1];
            }

            for (int i = 0; i < digit; ++i)
            {
                rtn += numeralTable[series][0];
            }
        }

        return rtn;
    }

    /**
     * Computes the marker type of a list item in String representation.
     */
    public String markerTypeOf(View v)
    {
        // Resolution order: the item's own CSS list-style-type, then the parent list's, then a
        // fallback chosen by the parent element's name.
        AttributeSet aSet = v.getAttributes();

        // respect CSS "list-style-type", if available
        if (aSet.getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
        {
            return aSet.getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
        }

        // then the list style type of the parent
        View parentView = v.getParent();
        // v must have a parent view, since its attributes are read here.
        if (parentView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
        {
            return parentView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
        }

        HTMLDocument doc = (HTMLDocument) parentView.getDocument();

        // The parent element's name, compared with a fixed value, picks one of two fallback marker
        // names.
        if (parentView.getElement().getName().equals(decodeString("")))
        {
            return decodeString("");
        }
        else
            return decodeString("");
    }

    /**
     * Used to set the properties every time an attribute set change
     * occurs.
     */
    protected void setPropertiesFromAttributes()
    {
        // The superclass properties are applied first; the bullet icon and the list painter are
        // then derived from the same attributes.
        super.setPropertiesFromAttributes();

        // reset bullet icon.
        String url = (String) getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_IMAGE);

        // The icon is rebuilt only when a list-style-image value is present and differs from a
        // fixed excluded value; otherwise markerIcon keeps whatever it already held.
        if (url != null && !(url.equals(decodeString("")))) {
            // try to build an icon to use as a bullet.
            String imgStr = null;
            try {
                // Splits the value on decoded delimiter characters. The second token is used when
                // there is one, else the first.
                StringTokenizer imgST = new StringTokenizer(url, decodeString(""));

                if (imgST.hasMoreTokens()) {
                    imgStr = imgST.nextToken();
                }

                if (imgST.hasMoreTokens()) {
                    imgStr = imgST.nextToken();
                }

                // First tries the token as an absolute URL; a MalformedURLException moves on to
                // base-relative resolution.
                URL imgURL = new URL(imgStr);
                markerIcon = new ImageIcon(imgURL);
            } catch(MalformedURLException f) {
                // A relative path is resolved against the stylesheet's base URL. Without a token,
                // stylesheet or base, or when that also fails, markerIcon is cleared.
                if (imgStr != null && getStyleSheet() != null && getStyleSheet().getBase() != null) {
                    try {
                        URL imgURL = new URL(getStyleSheet().getBase(), imgStr);
                        markerIcon = new ImageIcon(imgURL);
                    } catch(MalformedURLException e) {
                        markerIcon = null;
                    }
                } else {
                    markerIcon = null;
                }
            }
        }

        // This gets called a lot, don't create a new painter each time.
        if (listPainter == null || attributesChanged)
        {
            // The painter is fetched only when none is cached or the inherited attributesChanged
            // flag is set.
            listPainter = getStyleSheet().getListPainter(getAttributes());
        }
    }

    /**
     * Reverses a per-character XOR: each character is combined with decodeKey of its position.
     * Zero-length input returns before the loop, which as a do-while would otherwise read index 0
     * of an empty array.
     */
    private static String decodeString(String str)
    {
        if (str.length() == 0) return str;
        char[] c = str.toCharArray();
        int length = c.length;
        int n = 0;
        do
        {
            // The key depends only on the position, so equal characters at different positions can
            // decode differently.
            c[n] = (char) (c[n] ^ decodeKey(n));
            n++;
        } while (n < length);
        return new String(c);
    }

    // XOR key for the character at the given position
    private static int decodeKey(int position)
    {
        // The key repeats every five positions; position 7 uses the same key as position 2.
        switch (position % 5)
        {
            case 0:
                return 40;
            case 1:
                return 127;
            case 2:
                return 91;
            case 3:
                return 116;
            default:
                return 119;
        }
    }
}
