/*
 * Renders an HTML object element as a live AWT or Swing component. createComponent loads the class
 * named in the classid attribute without initializing it, and instantiates it only if it is a
 * Component. It then copies String-valued element attributes onto matching JavaBean properties
 * through applyAttributes. On any failure it shows a red error label instead. Caret movement
 * treats the whole element as one step, jumping to its end or to just before its start.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Shape;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ObjectTagView extends ComponentView {

    public ObjectTagView(Element e) {
        super(e);
    }

    protected Component createComponent() {
        AttributeSet atts = getElement().getAttributes();

        // A missing classid yields null, which makes Class.forName throw; the catch below then
        // leads to the error label.
        String classname = (String) atts.getAttribute(HTML.Attribute.CLASSID);
        try {
            // Passing false defers static initialization until newInstance, and the loader is the
            // one that loaded this view class.
            Class klass = Class.forName(classname, false, ObjectTagView.class.getClassLoader());
            // The isAssignableFrom check avoids constructing objects that are not Components, and
            // the instanceof test after newInstance guards the cast.
            if (Component.class.isAssignableFrom(klass)) {
                Object o = klass.newInstance();
                if (o instanceof Component) {
                    Component c = (Component) o;
                    applyAttributes(c, atts);
                    return c;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return createErrorLabel();
    }

    /**
     * This red label stands in for a component that could not be created.
     */
    Component createErrorLabel() {
        JLabel l = new JLabel(xorDecode(""));
        l.setForeground(Color.red);
        return l;
    }

    private Class loadClass(String nm) throws ClassNotFoundException {
        // Falls back to Class.forName when the document's class has no loader, as happens for
        // classes from the bootstrap loader.
        ClassLoader loader = getDocument().getClass().getClassLoader();
        return loader != null ? loader.loadClass(nm) : Class.forName(nm);
    }

    /**
     * For each bean property, finds an attribute whose name matches case-insensitively; if its
     * value is a String, the property's setter is called with it, provided that setter takes
     * exactly one String. Example: a property named text and an attribute TEXT with the value Hi
     * lead to setText("Hi").
     */
    public static void applyAttributes(Component c, AttributeSet atts) {
        Class klass = c.getClass();
        BeanInfo info;
        try {
            // If introspection fails, the error is printed, no attributes are applied, and the
            // component is kept as it is.
            info = Introspector.getBeanInfo(klass);
        } catch (IntrospectionException ex) {
            System.err.println(xorDecode("") + ex);
            return;
        }

        PropertyDescriptor[] props = info.getPropertyDescriptors();

        for (int i = 0; i < props.length; i++) {
            // The exact-name lookup stands only when the loop below finds no case-insensitive
            // match.
            Object value = atts.getAttribute(props[i].getName());
            Enumeration names = atts.getAttributeNames();
            // attribute names are matched case-insensitively
            while (names.hasMoreElements()) {
                Object next = names.nextElement();
                if (next.toString().equalsIgnoreCase(props[i].getName())) {
                    value = atts.getAttribute(next);
                    break;
                }
            }
            if (value instanceof String) {
                String svalue = (String) value;
                Method m = props[i].getWriteMethod();
                // A property with no setter, or a setter with other than one parameter, ends the
                // whole method, so later properties are not applied; a single non-String parameter
                // only skips this property.
                if (m == null) {
                    return;
                }
                Class params[] = m.getParameterTypes();
                if (params.length != 1) {
                    return;
                }
                if (params[0] != String.class) {
                    continue;
                }
                Object args[] = {svalue};
                try {
                    // A setter that throws is reported on standard error, and the loop continues
                    // with the next property.
                    m.invoke(c, args);
                } catch (Exception e) {
                    System.err.println(xorDecode(""));
                }
            }
        }
    }

    /**
     * Example for an element spanning 10 to 11: from 10 moving east the result is 11, from 11
     * moving west it is 9. Any other direction returns the end offset.
     */
    public int getNextVisualPositionFrom(int pos, Position.Bias b,
                                         Shape a, int direction, Position.Bias[] biasRet)
            throws BadLocationException {
        if (pos >= getElement().getStartOffset() && (direction == EAST || direction == SOUTH)) {
            return getElement().getEndOffset();
        } else if (pos <= getElement().getEndOffset() && (direction == WEST || direction == NORTH)) {
            return getElement().getStartOffset() - 1;
        } else {
            return getElement().getEndOffset();
        }
    }

    // decodes an obfuscated string literal
    private static String xorDecode(String str) {
        // Uses the same five-key rotation as the other decoders, with its own key set.
        char[] buf = str.toCharArray();
        for (int i=0; i < buf.length; i++)
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 0x74 : i % 5 == 1 ? 0x16 : i % 5 == 2 ? 0x50 : i % 5 == 3 ? 0x5d : 0x6d));
        return new String(buf);
    }
}
