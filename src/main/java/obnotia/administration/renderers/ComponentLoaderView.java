/*
 * Renders a document element as an embedded Swing component. The element's name attribute is
 * looked up in TagRegistry's string tag map to find a class, which is instantiated reflectively.
 * If the instance is an ElementButton, it is bound to the element and asked for its component. In
 * every other case a flat red button labelled with the tag name is shown, and the span methods
 * size the view from that button.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import obnotia.administration.xmlcomponents.ElementButton;

public class ComponentLoaderView extends ComponentView {
    /**
     * Set only by the placeholder path of createComponent; while it is null, both span methods
     * defer to ComponentView.
     */
    Component component;

    public ComponentLoaderView(Element el) {
        super(el);
    }

    protected Component createComponent() {
        // toString is called directly, so an element without a name attribute throws
        // NullPointerException here, outside the try block.
        String componentName = getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).toString();
        String className = (String) TagRegistry.getStringTags().get(componentName);
        if (className != null)
            try {
                // Any failure, from an unknown class to a throwing constructor, is printed and
                // falls through to the placeholder, as does an instance that is not an
                // ElementButton.
                Object o = Class.forName(className).newInstance();
                if (o instanceof ElementButton) {
                    ElementButton elb = (ElementButton) o;
                    elb.setElement(getElement());
                    return elb.getComponent();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }

        // no registered component: show a red placeholder button with the tag name
        JButton creatorComponent = new JButton(xorDecode("") + componentName + xorDecode(""));
        // A basic UI with no opacity and no border makes the button draw as bare red text instead
        // of a look-and-feel button.
        creatorComponent.setUI(new BasicButtonUI());
        creatorComponent.setOpaque(false);
        creatorComponent.setBorderPainted(false);
        creatorComponent.setForeground(Color.red);
        creatorComponent.setMargin(new Insets(0, 0, 0, 0));
        // An alignment of 0.7 puts 70 percent of the button's height above the line it is aligned
        // on within the text.
        creatorComponent.setAlignmentY(0.7f);
        return(component = creatorComponent);
    }

    /**
     * With a placeholder present, the preferred span equals the button's preferred width or
     * height.
     */
    public float getPreferredSpan(int axis) {
        if (component != null && axis == View.X_AXIS)
            return component.getPreferredSize().width;
        if (component != null && axis == View.Y_AXIS)
            return component.getPreferredSize().height;

        return super.getPreferredSpan(axis);
    }

    /**
     * Returning the preferred size here too stops layout from stretching the placeholder.
     */
    public float getMaximumSpan(int axis) {
        if (component != null && axis == View.X_AXIS)
            return component.getPreferredSize().width;
        if (component != null && axis == View.Y_AXIS)
            return component.getPreferredSize().height;

        return super.getMaximumSpan(axis);
    }

    // decodes an obfuscated string literal
    private static String xorDecode(String str) {
        // Each character is XORed with one of five fixed keys, chosen by its index modulo 5; XOR
        // is its own inverse, so applying the same keys again restores the input.
        char[] buf = str.toCharArray();
        for (int i=0; i < buf.length; i++)
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 0x01 : i % 5 == 1 ? 0x77 : i % 5 == 2 ? 0x06 : i % 5 == 3 ? 0x1d : 0x16));
        return new String(buf);
    }
}
