package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

public class ButtonInlineView extends InlineView{
    /**
     * Creates a new instance of ButtonInlineView
     */
    public ButtonInlineView(Element elem, int viewIndex) {
        super(elem);
    }
    
    /**
     * Creates the visual Component responsible for the
     * widget part of the element represented by this view.
     */
    protected Component createComponent() {
        Element elem = getElement();
        AttributeSet atrs = elem.getAttributes();
        return new JButton(unscramble(""));
    }
    
    public void paint(Graphics g, Shape allocation) {
        Rectangle alloc = (allocation instanceof Rectangle ? (Rectangle) allocation :
            allocation.getBounds());
        g.setColor(Color.red);
        g.fillRect(alloc.x,
                alloc.y,
                alloc.width,
                alloc.height);
        super.paint(g, allocation);
    }
    
    /**
     * Returns the StyleSheet associated with the Document
     * the View is showing.
     */
    protected StyleSheet getStyleSheet() {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }
    
    public AttributeSet getAttributes() {
        AttributeSet attr = null;
        if (attr == null) {
            attr = getStyleSheet().getViewAttributes(this);
        }
        return attr;
    }
    
    // Reverses the XOR scrambling of string literals.
    private static String unscramble(String value) {
        if (value.length() == 0) return value;
        char[] a = value.toCharArray();
        int i = 0;
        do {
            int key = ((i % 5) == 0) ? 52 : ((i % 5) == 1) ? 84 : ((i % 5) == 2) ? 105 : ((i % 5) == 3) ? 13 : 49;
            a[i] = (char) (a[i] ^ key);
            i++;
        } while (i < a.length);
        return new String(a);
    }
}
