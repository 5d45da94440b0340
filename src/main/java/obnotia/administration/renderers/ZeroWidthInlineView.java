/*
 * Inline view that takes no horizontal space and paints nothing, while keeping the inherited
 * vertical spans. It never splits, because fragments and breaks return the view itself. Along X it
 * forces a line break except in one layout: it is the first of exactly two children, its parent is
 * not the grandparent's first child, and the second child has a given attribute. In that case it
 * offers a good break instead.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.TabExpander;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

public class ZeroWidthInlineView extends InlineView{
    
    public ZeroWidthInlineView(Element elem) {
        super(elem);
    }
    
    public void paint(Graphics g, Shape s) {
        
    }
    
    public float getPreferredSpan(int axis) {
        // Zero for the minimum, preferred and maximum X spans keeps the view from taking or
        // gaining width, while Y keeps the inherited text metrics.
        if (axis == View.X_AXIS)
            return 0;
        return super.getPreferredSpan(axis);
    }
    
    public float getMaximumSpan(int axis) {
        if (axis == View.X_AXIS)
            return 0;
        return super.getMaximumSpan(axis);
    }
    
    public float getMinimumSpan(int axis) {
        if (axis == View.X_AXIS)
            return 0;
        return super.getMinimumSpan(axis);
    }
    
    public View createFragment(int p0, int p1) {
        return this;
    }
    
    public View breakView(int axis, int p, float pos, float len) {
        return this;
    }
    
    public int getBreakWeight(int axis, float pos, float len) {
        // For a parent with children [this, x] that is not the grandparent's first child, the
        // result is GoodBreakWeight if x has the attribute and ForcedBreakWeight if not. Every
        // other arrangement is forced.
        if (axis == View.X_AXIS) {
            Element parent = getElement().getParentElement();
            if (parent != null) {
                if (parent.getElementCount() >= 2 &&
                        parent.getElement(parent.getElementCount() - 2) == getElement() &&
                        parent != null &&
                        parent.getElementCount() == 2) {
                    if (parent.getElement(parent.getElementCount() - 2) == getElement()) {
                        if (parent.getParentElement().getElement(0) != parent &&
                                parent.getElement(parent.getElementCount() - 1).getAttributes().getAttribute(unscramble("")) != null)
                            return View.GoodBreakWeight;
                        else
                            return View.ForcedBreakWeight;
                    }
                }
            }
            
            return View.ForcedBreakWeight;
        }
        return super.getBreakWeight(axis, pos, len);
    }
    
    public float getPartialSpan(int p0, int p1) {
        // Any range has zero width, which matches the zero X span.
        return 0;
    }
    
    public float getTabbedSpan(float x, TabExpander te) {
        // Returns x unchanged, so tab expansion adds no width.
        return x;
    }
    
    
    
    // Reverses the XOR scrambling of string literals.
    private static String unscramble(String value) {
        if (value.length() == 0) return value;
        char[] a = value.toCharArray();
        int i = 0;
        // Each char is XORed with one of five keys chosen by index mod 5, so a second pass
        // restores the input.
        do {
            int key = ((i % 5) == 0) ? 75 : ((i % 5) == 1) ? 109 : ((i % 5) == 2) ? 6 : ((i % 5) == 3) ? 70 : 51;
            a[i] = (char) (a[i] ^ key);
            i++;
        } while (i < a.length);
        return new String(a);
    }
}
