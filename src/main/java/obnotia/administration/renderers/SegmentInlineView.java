/*
 * Inline view that shows a fixed string instead of the element's document text. The string sits in
 * a reused Segment whose offsets run from 0 to its length, separate from the element's offsets.
 * paint draws that range with the glyph painter, in a foreground color read from the parent view's
 * attributes, and the view never breaks.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

class SegmentInlineView extends InlineView{
    private Segment segment;
    private Color foreground;
    private final ImageView owner;
    
    SegmentInlineView(ImageView owner, Element elem, String s) {
        super(elem);
        this.owner = owner;
        setText(s);
    }
    
    public void setText(String s) {
        // The Segment wraps the string's own char array, and getText later shifts its offset and
        // count in place.
        segment = new Segment(s.toCharArray(), 0, s.length());
    }
    
    public void paint(Graphics g, Shape a) {
        GlyphPainter p = getGlyphPainter();
        if (p != null) {
            g.setColor(getForeground());
            // The painter gets offsets 0 to the string length, matching the overridden start and
            // end offsets, so the characters it reads through getText come from this string.
            p.paint(this, g, a, getStartOffset(), getEndOffset());
        }
    }
    
    /**
     * Returns the same Segment on every call, adjusted to [p0, p1), so a caller must use it before
     * the next call. A negative p0 or a p1 past the end throws. For the text "abcd", getText(1, 3)
     * gives offset 1 and count 2.
     */
    public Segment getText(int p0, int p1) {
        if (p0 < 0 || p1 > segment.array.length)
            throw new RuntimeException(unscramble(""));
        segment.offset = p0;
        segment.count = p1 - p0;
        return segment;
    }
    
    public int getStartOffset() {
        return 0;
    }
    
    public int getEndOffset() {
        return segment.array.length;
    }
    
    public View breakView(int axis, int offset, float pos, float len) {
        // Returning this keeps the whole string in one line fragment.
        return this;
    }
    
    public Color getForeground() {
        // The color is resolved once and cached. While there is no parent or the document is not a
        // StyledDocument, it stays null and is retried on the next call.
        if (foreground == null) {
            View parent = getParent();
            if (parent != null) {
                Document d = getDocument();
                AttributeSet attr = parent.getAttributes();
                if (attr != null && d instanceof StyledDocument) {
                    foreground = ((StyledDocument) d).getForeground(attr);
                }
            }
        }
        return foreground;
    }
    
    // Reverses the XOR scrambling of string literals.
    private static String unscramble(String value) {
        if (value.length() == 0) return value;
        char[] a = value.toCharArray();
        int i = 0;
        do {
            int key = ((i % 5) == 0) ? 36 : ((i % 5) == 1) ? 13 : ((i % 5) == 2) ? 3 : ((i % 5) == 3) ? 45 : 57;
            a[i] = (char) (a[i] ^ key);
            i++;
        } while (i < a.length);
        return new String(a);
    }
}
