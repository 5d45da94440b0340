/*
 * Makes small, flat, blue, borderless Swing buttons. getComponent labels the button with the name
 * attribute of the element it holds, or with a fixed text when no element is set.
 */
package obnotia.administration.xmlcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

public class ElementButton {

    public Element element;
    public String label;

    public ElementButton() {}

    public void setElement(Element el) {
        element = el;
    }
    public Element getElement(){
      return element;
    }
    public ElementButton(String label) {
        this.label = label;
    }
    /**
     * The element must be set through setElement beforehand for the element label to be used.
     */
    public Component getComponent() {
        if (element != null) {
            return createElementButton();
        } else {
            return createButton(unscrambleLabel(""));
        }
    }

    public Component createElementButton() {
         // Reads StyleConstants.NameAttribute and calls toString on it, so an element without that
         // attribute fails here.
         JButton button = new JButton(unscrambleLabel("") + getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString() + unscrambleLabel(""));    
        button.setUI(new BasicButtonUI());
        button.setBorderPainted(false);
        button.setForeground(Color.blue);
        button.setMargin(new Insets(0, 0, 0, 0));
        // Pinning the preferred and maximum sizes to the minimum keeps layouts from stretching the
        // button.
        button.setPreferredSize(button.getMinimumSize());
        button.setMaximumSize(button.getMinimumSize());
        return button;
    }

    Component createButton(String label) {
        JButton button = new JButton(unscrambleLabel("")+label+unscrambleLabel(""));
        button.setUI(new BasicButtonUI());
        button.setBorderPainted(false);
        button.setForeground(Color.blue);
        button.setMargin(new Insets(0, 0, 0, 0));
        button.setPreferredSize(button.getMinimumSize());
        button.setMaximumSize(button.getMinimumSize());
        return button;
    }
    
    // Decodes an XOR-obfuscated string literal.
    private static String unscrambleLabel(String text) {
        // Each character is XORed with a mask that repeats every five positions, so index 5 reuses
        // 0x2F.
        if (text.length() == 0) return text;
        char[] chars = text.toCharArray();
        int mask = 0;
        int length = chars.length;
        int i = 0;
              
        do {
            switch (i % 5) {
                case 0: mask = 0x2F; break;
                case 1: mask = 0x52; break;
                case 2: mask = 0x3E; break;
                case 3: mask = 0x53; break;
                default: mask = 0x43;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
