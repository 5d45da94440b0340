package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;

/**
 * A glyph painter that measures and draws text with string bounds, expanding tabs and optionally
 * widening spaces for justified text.
 */
class TabbedGlyphPainter extends javax.swing.text.GlyphView.GlyphPainter {

    Graphics2D graphics;

    /**
     * Metrics of the font currently used for measuring and painting.
     */
    FontMetrics metrics;

    /**
     * An array of space characters.
     */
    static char[] spaceChars = new char[]{' '};

    public void setGraphics(Graphics2D graphics) {
        graphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        this.graphics = graphics;
    }

    /**
     * Determines the span of the glyphs in the given range.
     *
     * @param v - GlyphView instance.
     * @param p0 - Start offset of the range.
     * @param p1 - End offset of the range.
     * @param tabExpander - Expands tabs.
     * @param x - Starting horizontal coordinate.
     * @return - The width of the range.
     */
    public float getSpan(GlyphView v, int p0, int p1, TabExpander tabExpander, float x) {
        updateMetrics(v);
        Segment s = getSegment(v, p0, p1);
        int[] tabStops = getTabStops(v);
        return (float) measureSpan(v, s, metrics, x, tabExpander, p0, tabStops);
    }

    /**
     * Fetches the height of the current font.
     *
     * @param v - GlyphView instance.
     * @return - The height from baseline to baseline for the font.
     */
    public float getHeight(GlyphView v) {
        updateMetrics(v);
        return (float) metrics.getHeight();
    }

    /**
     * Fetches the ascent above the baseline of the current font.
     *
     * @param v - GlyphView instance.
     * @return - Ascent above the baseline for the font.
     */
    public float getAscent(GlyphView v) {
        updateMetrics(v);
        return (float) metrics.getAscent();
    }

    /**
     * Fetches the descent below the baseline of the current font.
     *
     * @param v - GlyphView instance.
     * @return - Descent below the baseline for the font.
     */
    public float getDescent(GlyphView v) {
        updateMetrics(v);
        return (float) metrics.getDescent();
    }

    /**
     * Paints the glyphs representing the given range.
     *
     * @param v - GlyphView instance.
     * @param g - Graphics context.
     * @param a - Allocated region to paint into.
     * @param p0 - Start offset of the range to paint.
     * @param p1 - End offset of the range to paint.
     */
    public void paint(GlyphView v, Graphics g, Shape a, int p0, int p1) {
        graphics = (Graphics2D) g;
        updateMetrics(v);
        TabExpander tabX = v.getTabExpander();
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        int x = alloc.x + ((CssLabelView) v).getSuperscriptShift();
        int y = alloc.y + (int) metrics.getHeight() - (int) metrics.getDescent();
        int startX = v.getStartOffset();
        int[] tabStops = getTabStops(v);
        if (startX != p0) {
            x += measureSpan(v, getSegment(v, startX, p0), metrics, x, tabX, startX, tabStops);
        }
        Segment seg = getSegment(v, p0, p1);
        g.setFont(metrics.getFont());
        drawSegment(v, seg, x, y, g, tabX, p0, tabStops);
    }

    /**
     * Determines the bounding box of the given model position.
     *
     * @param v - GlyphView instance.
     * @param pos - Index position in the model.
     * @param b - Directional bias.
     * @param a - Allocated space.
     * @return - Bounding box of given position.
     */
    public Shape modelToView(GlyphView v, int pos, Position.Bias b, Shape a) throws BadLocationException {
        updateMetrics(v);
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        int p0 = v.getStartOffset();
        int p1 = v.getEndOffset();
        TabExpander tabX = v.getTabExpander();
        if (pos == p1) {
            return new Rectangle(alloc.x + alloc.width, alloc.y, 0, (int) metrics.getHeight());
        }
        if ((pos >= p0) && (pos <= p1)) {
            Segment s = getSegment(v, p0, pos);
            int[] tabStops = getTabStops(v);
            int size = (int) measureSpan(v, s, metrics, (int) alloc.x, tabX, p0, tabStops);
            return new Rectangle(alloc.x + size, alloc.y, 0, (int) metrics.getHeight());
        }
        throw new BadLocationException(xorDecode(""
                ), p1);
    }

    /**
     * Provides a mapping from the view coordinate space to the logical coordinate space of the model.
     *
     * @param v - GlyphView instance.
     * @param x - X coordinate.
     * @param y - Y coordinate.
     * @param a - The allocated region to render into.
     * @param biasReturn - Receives the bias of the returned position, always Position.Bias.Forward.
     * @return - The location within the model that best represents the coordinate x.
     */
    public int viewToModel(GlyphView v, float x, float y, Shape a, Position.Bias[] biasReturn) {
        updateMetrics(v);
        Rectangle alloc = (a instanceof Rectangle) ? (Rectangle) a : a.getBounds();
        int p0 = v.getStartOffset();
        int p1 = v.getEndOffset();
        TabExpander tabX = v.getTabExpander();
        Segment s = getSegment(v, p0, p1);
        int[] tabStops = getTabStops(v);
        int offs = p0 + findOffsetAtX(v, s, metrics, (int) alloc.x, (int) x, tabX, p0, true, tabStops);
        if (offs == p1) {
            // Keep the offset inside this view's range.
            offs--;
        }
        biasReturn[0] = Position.Bias.Forward;
        return offs;
    }

    /**
     * Determines the best location (in the model) to break the given view.
     *
     * @param v - A View.
     * @param p0 - The location in the model where the fragment should start its representation.
     * @param x - The graphical location along the axis that the method would like to begin
     *        trying out breaks.
     * @param len The graphical distance along the axis that the view would like to be rendered.
     * @return - The location in the model where a good place to break the view is.
     */
    public int getBoundedPosition(GlyphView v, int p0, float x, float len) {
        updateMetrics(v);
        TabExpander tabX = v.getTabExpander();
        Segment s = getSegment(v, p0, v.getEndOffset());
        int[] tabStops = getTabStops(v);
        int p1 = p0 + findOffsetAtX(v, s, metrics, (int) x, (int) (x + len), tabX, p0, false, tabStops);
        return p1;
    }

    void updateMetrics(GlyphView v) {
        Font f = v.getFont();
        if ((metrics == null) || (!f.equals(metrics.getFont()))) {
            Container c = v.getContainer();
            metrics = (c != null) ? c.getFontMetrics(f) : Toolkit.getDefaultToolkit().getFontMetrics(f);
        }
    }

    private int[] getTabStops(GlyphView v) {
        // No justification data is supplied.
        return null;
    }

    static Segment getSegment(javax.swing.text.View v, int p0, int p1) {
        Segment s = new Segment();
        try {
            s.array = v.getDocument().getText(p0, p1 - p0).toCharArray();
            s.offset = 0;
            s.count = p1 - p0;
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Measures the width of the given text, expanding tabs and widening justified spaces.
     *
     * @param v - The view the text belongs to.
     * @param s - The text to measure.
     * @param metrics - Metrics used to measure the text.
     * @param x - The starting X coordinate.
     * @param tabX - Expands tabs, or null to treat a tab as a space.
     * @param startOffset - Model offset of the first character of the text.
     * @param tabStops - Justification data, or null.
     * @return - The width of the text.
     */
    float measureSpan(View v, Segment s, FontMetrics metrics, float x, TabExpander tabX, int startOffset, int[] tabStops) {
        float width = x;

        char[] array = s.array;
        String textInSegment = new String(array);
        int p = s.offset;
        int p1 = s.offset + s.count;

        int length = 0; // Length of the run of plain characters not yet measured.
        int nbsp = 0;
        int extraSpaces = -1;
        int extraSpace3 = 0;
        int extraSpace4 = 0;

        if (tabStops != null) {
            int extra = -startOffset + p;
            View parent;
            // if view is defined calculate offset from parent
            if (v != null && (parent = v.getParent()) != null) {
                extra = extra + parent.getStartOffset();
            }

            nbsp = tabStops[0];
            extraSpaces = tabStops[1] + extra;
            extraSpace3 = tabStops[2] + extra;
            extraSpace4 = tabStops[3] + extra;
        }
        for (int i = p; i < p1; i++) {
            if (!(array[i] == '\t' || (((nbsp != 0) || (i <= extraSpaces)) && (array[i] == ' ') && extraSpace3 <= i && i <= extraSpace4))) {
                if ((array[i] == '\n')) {
                    width += (float) metrics.getStringBounds(textInSegment, i - length, i, graphics).getWidth();
                    length = 0;
                } else {
                    length++;
                }
            } else {
                width += metrics.getStringBounds(textInSegment, i - length, i, graphics).getWidth();
                length = 0;
                if (array[i] == '\t') {
                    if (tabX != null) {
                        width = tabX.nextTabStop(width, startOffset + i - p);
                    } else {
                        width = (int) (float) (width + metrics.getStringBounds(spaceChars, 0, 1, graphics).getWidth());
                    }
                } else if (array[i] == ' ') {
                    width = (int) (float) (width + (metrics.getStringBounds(spaceChars, 0, 1, graphics).getWidth() + nbsp));
                    if (i <= extraSpaces) {
                        width += 1;
                    }
                }
            }
        }
        width += metrics.getStringBounds(textInSegment, p1 - length, p1, graphics).getWidth();
        return (float) width - x;
    }

    /**
     * This implements a drawSegment function for drawing tabbed text.
     *
     * @param v - The View whose method is originally called.
     * @param s - The segment of text to be drawn.
     * @param x - The X value where the segment is to be drawn.
     * @param y - The Y value for the baseline of the segment.
     * @param g - The graphics object that is used to draw with.
     * @param e - The tab expansion object for situations where tabs need to be expanded.
     * @param startOffset - The start offset within the object being drawn (to calculate col. no.).
     * @param tabStops - The line tab stops
     * @return - The X coordinate after the drawn text.
     */
    float drawSegment(View v, Segment s, float x, float y, Graphics g, TabExpander e, int startOffset, int[] tabStops) {

        char[] array = s.array;
        String textInSegment = new String(array);
        int offset = s.offset;
        int i, lastSpace;
        int nbsp = 0;
        int extraSpaces = -1;
        int extraSpace3 = 0;
        int extraSpace4 = 0;

        float width = x;
        int spaceLocation = 0;
        lastSpace = s.offset;

        if (tabStops != null) {
            int extra = -startOffset + offset;
            View parent;
            // if view is defined calculate offset from parent
            if (v != null && (parent = v.getParent()) != null) {
                extra = extra + parent.getStartOffset();
            }

            nbsp = tabStops[0];
            extraSpaces = tabStops[1] + extra;
            extraSpace3 = tabStops[2] + extra;
            extraSpace4 = tabStops[3] + extra;
        }

        // divide piece into units and render
        int n = s.offset + s.count;
        for (i = offset; i < n; i++) {
            if (((array[i] == '\t') || (((nbsp != 0) || (i <= extraSpaces)) && (array[i] == ' ') && extraSpace3 <= i && i <= extraSpace4))) {
                // if previous wasn't a tab, draw the run of unit.
                if (spaceLocation > 0) {
                    ((Graphics2D) g).drawString(textInSegment.substring(lastSpace, lastSpace + spaceLocation), x, y);
                    width += metrics.getStringBounds(textInSegment, lastSpace, lastSpace + spaceLocation, graphics).getWidth();
                    spaceLocation = 0;
                }
                lastSpace = i + 1;

                if (array[i] == '\t') {
                    if (e != null) {
                        width = e.nextTabStop(width, startOffset + i - offset);
                    } else {
                        width = (int) (width + (float) metrics.getStringBounds(spaceChars, 0, 1, graphics).getWidth());
                    }
                } else if (array[i] == ' ') {
                    width += (float) metrics.getStringBounds(spaceChars, 0, 1, graphics).getWidth() + nbsp;
                    if (i <= extraSpaces) {
                        width += 1;
                    }
                }
                x = width;
            } else if (array[i] == '\n' || array[i] == '\r') {
                // draw the unit currently sitting in the buffer.
                if (spaceLocation > 0) {
                    ((Graphics2D) g).drawString(textInSegment.substring(lastSpace, lastSpace + spaceLocation), x, y);
                    width += metrics.getStringBounds(textInSegment, lastSpace, lastSpace + spaceLocation, graphics).getWidth();
                    spaceLocation = 0;
                }
                // skip this length unit.
                lastSpace = i + 1;
                x = width;
            } else {
                spaceLocation += 1;
            }
        }

        // handle last unit
        if (spaceLocation > 0) {
            ((Graphics2D) g).drawString(textInSegment.substring(lastSpace, lastSpace + spaceLocation), x, y);
            width += metrics.getStringBounds(textInSegment, lastSpace, lastSpace + spaceLocation, this.graphics).getWidth();
        }

        return width;
    }

    /**
     * This implements a finding offset at X function for finding charIndex under point x.
     *
     * @param v - The View whose method is originally called.
     * @param s - The segment of text to be searched.
     * @param metrics - The metric object that is used to determine char width with.
     * @param x - The X location where the text starts.
     * @param maxX - The X location whose character index is to be found.
     * @param tabX - The tab expansion object for situations where tabs need to be expanded.
     * @param startOffset - The start offset within the object being drawn (to calculate col. no.).
     * @param breakOnWhitespace - Whether to return the nearer character boundary instead of the character's start.
     * @param tabStops - The line tab stops
     * @return - The character index corresponding to X position.
     */
    int findOffsetAtX(View v, Segment s, FontMetrics metrics, int x, int maxX, TabExpander tabX, int startOffset, boolean breakOnWhitespace, int[] tabStops) {
        if (x >= maxX) {
            return 0;
        }

        float currentX = x;
        float nextX = currentX;
        char[] txt = s.array;
        int txtOffset = s.offset;
        int txtCount = s.count;
        int nbsp = 0;
        int extraSpaces = -1;
        int extraSpace3 = 0;
        int extraSpace4 = 0;

        if (tabStops != null) {
            int extra = -startOffset + txtOffset;
            View parent;
            // if view is defined calculate offset from parent
            if (v != null && (parent = v.getParent()) != null) {
                extra = extra + parent.getStartOffset();
            }

            nbsp = tabStops[0];
            extraSpaces = tabStops[1] + extra;
            extraSpace3 = tabStops[2] + extra;
            extraSpace4 = tabStops[3] + extra;
        }

        // Determine the offset into the text.
        int n = s.offset + s.count;
        for (int i = s.offset; i < n; i++) {
            if ((txt[i] == '\t') || (((nbsp != 0) || (i <= extraSpaces)) && (txt[i] == ' ') && extraSpace3 <= i && i <= extraSpace4)) {
                if (txt[i] == '\t') {
                    // Advance to the next TAB stop
                    if (tabX != null) {
                        nextX = (int) tabX.nextTabStop(nextX, startOffset + i - txtOffset);
                    } else {
                        nextX += metrics.getStringBounds(spaceChars, 0, 1, graphics).getWidth();
                    }
                } else if (txt[i] == ' ') {
                    nextX = (int) (float) (nextX + (metrics.getStringBounds(spaceChars, 0, 1, graphics).getWidth() + nbsp));
                    if (i <= extraSpaces) {
                        nextX += 1;
                    }
                }
            } else {
                // Advance by the width of char
                nextX += metrics.getStringBounds(txt, i, i + 1, graphics).getWidth();
            }
            if (maxX >= currentX && maxX < nextX) {
                if (breakOnWhitespace) {
                    if (nextX - maxX <= (maxX - currentX)) {
                        return i + 1 - txtOffset;
                    } else {
                        return i - txtOffset;
                    }
                }
                return i - txtOffset;
            }
            currentX = nextX;
        }


        return txtCount;
    }

    /**
     * Decodes an XOR encoded string.
     */
    private static String xorDecode(String str) {
        if (str.length() == 0) return str;
        char[] out = str.toCharArray();
        int length = out.length;
        int i = 0;

        do {
            char c = out[i];
            int key;

            switch (i % 5) {
                case 0:
                    key = 0x72;
                    break;

                case 1:
                    key = 0x35;
                    break;

                case 2:
                    key = 0x6E;
                    break;

                case 3:
                    key = 0x63;
                    break;

                default:
                    key = 0x1E;

            }

            out[i] = (char) (c ^ key);
            i++;
        } while (i < length);

        return (new String(out));
    }
}
