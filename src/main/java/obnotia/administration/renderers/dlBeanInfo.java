/*
 * Describes a bean class to the java.beans Introspector, resolving that class by name when this
 * class is initialized. getBeanDescriptor builds a fresh descriptor with a display name on each
 * call. The property, event-set and method arrays stay null, so the Introspector falls back to
 * reflection for them. The default indexes of -1 mean no default property or event. The icon comes
 * from a resource next to this class.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class dlBeanInfo extends SimpleBeanInfo {

    static Class resolvedClass;

    /**
     * Resolved once, during static initialization; if the class cannot be found, loadClass throws
     * NoClassDefFoundError and initialization of this BeanInfo fails.
     */
    private static final Class beanClass = (resolvedClass == null) ? (resolvedClass = loadClass(decodeString(""))) : resolvedClass;

    private static BeanDescriptor beanDescriptor = null;

    private static PropertyDescriptor[] propertyDescriptors = null;

    private static EventSetDescriptor[] eventSetDescriptors = null;

    private static MethodDescriptor[] methodDescriptors = null;

    private static int defaultPropertyIndex = -1;

    private static int defaultEventIndex = -1;

    private static BeanDescriptor createBeanDescriptor() {
        // Also overwrites the static beanDescriptor field, so the last call's descriptor is the
        // one kept there.
        beanDescriptor = new BeanDescriptor(beanClass);
        beanDescriptor.setDisplayName(decodeString(""));
        return beanDescriptor;
    }

    private static PropertyDescriptor[] cachedPropertyDescriptors() {
        return propertyDescriptors;
    }

    private static EventSetDescriptor[] cachedEventSetDescriptors() {
        return eventSetDescriptors;
    }

    private static MethodDescriptor[] cachedMethodDescriptors() {
        return methodDescriptors;
    }

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor();
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Returns the static array as is; since nothing assigns it, callers receive null.
        return cachedPropertyDescriptors();
    }

    public EventSetDescriptor[] getEventSetDescriptors() {
        return cachedEventSetDescriptors();
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return cachedMethodDescriptors();
    }

    public int getDefaultPropertyIndex() {
        // -1 follows the BeanInfo rule for "no default".
        return defaultPropertyIndex;
    }

    public int getDefaultEventIndex() {
        return defaultEventIndex;
    }

    public java.awt.Image getIcon(int iconType) {
        // The same image is returned whatever iconType asks for; any exception while loading it,
        // such as a missing resource, yields null instead.
        try {
            return new ImageIcon(
                    getClass().getResource(decodeString(""))).getImage();
        } catch (Exception e) {
            return null;
        }
    }

    static Class loadClass(String className) {
        // Converts the checked ClassNotFoundException into an error, so it can be thrown from a
        // static field initializer.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal; an empty string is returned unchanged
    private static String decodeString(String string) {
        if (string.length() == 0) return string;
        char[] chars = string.toCharArray();
        for (int i = 0, l = chars.length; (i == 0 || i < l); ++i) {
            chars[i] ^= ((i % 5) == 0) ? 0x5F
                    : ((i % 5) == 1) ? 0x14 : ((i % 5) == 2) ? 0x7B : ((i % 5) == 3) ? 0x50 : 0x25;
        }
        return new String(chars);
    }

}
