package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JButton;

/**
 * The ButtonDecorator class, an instance of which responds to component
 * additions by wiring the mouse and key forwarders to the first child of the
 * added container, stripping the decoration from icon buttons and wrapping
 * button labels.
 */
class ButtonDecorator implements ContainerListener {

    private final EditorSettings editor;
    MouseEventForwarder mouseHandler;
    KeyEventForwarder keyHandler;

    ButtonDecorator(EditorSettings editor) {
        super();
        this.editor = editor;
        this.mouseHandler = new MouseEventForwarder(this.editor);
        this.keyHandler = new KeyEventForwarder(this.editor);
    }

    /**
     * @see ContainerListener
     * @param ce the container event passed to this listener
     */
    public void componentAdded(ContainerEvent ce) {
        try {
        Component buttonPanel = ce.getChild();
        Component theComponent = ((Container)buttonPanel).getComponent(0);
        theComponent.addMouseListener(this.mouseHandler);
        theComponent.addKeyListener(this.keyHandler);
        if (theComponent instanceof JButton) {
            if (((JButton)theComponent).getIcon() != null) {
                ((JButton)theComponent).setMargin(new Insets(0, 0, 0, 0));
                ((JButton)theComponent).setBorderPainted(false);
                ((JButton)theComponent).setContentAreaFilled(false);
                ((JButton)theComponent).setFocusPainted(false);
            }
            if (((JButton)theComponent).getLabel() != null) {
                ((JButton)theComponent).setLabel(ButtonDecorator.decode(
                        "") + ((JButton)theComponent).getLabel() + ButtonDecorator.decode(
                        ""));
            }
        }
        }
        catch (Throwable mue) {}
    }
    
    public void componentRemoved(ContainerEvent ce) {
    }
    
    /**
     * XOR-decodes a string constant with a five-value key; an empty
     * string is returned unchanged.
     */
    private static String decode (String s) {
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        do {
            chars[i] ^= (char) (i % 5 == 0 ? 120 :
                i % 5 == 1 ? 89 : i % 5 == 2 ?
                73 : i % 5 == 3 ? 53 :
                46);
            i+=1;
        } while (i < length);
        return new String(chars);
    }
}
