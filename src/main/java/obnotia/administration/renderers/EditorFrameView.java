/*
 * Shows a nested editor panel for an element, placed at absolute coordinates over the host text
 * component. It extends ReadOnlyHiddenView but fixes the preferred span at 10 and uses paint only
 * to build the editor once instead of drawing. createComponent builds an EditorSettings panel,
 * sets its HtmlViewFactory to use default views, and adds the panel to the host container. It then
 * positions and sizes the panel from the element's attributes or the stylesheet rule for its tag,
 * turns off its toolbar, menus, popup and source mode, and loads the element's inner HTML. Each of
 * the four coordinate and size getters parses an integer after stripping a unit suffix and returns
 * 0 on any failure.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class EditorFrameView extends ReadOnlyHiddenView {
    /**
     * Null until the first paint; paint uses it as a flag so the editor is built once per view.
     */
    Component editor;

    public EditorFrameView(Element e) {
        super(e);
    }

    public float getPreferredSpan(int axis) {
        // Returns 10 for every axis, whether or not the host is editable, overriding the spans
        // ReadOnlyHiddenView would report.
        return 10;
    }

    public void paint(Graphics g, Shape allocation) {
        // The editor is built on the first paint, and later paints draw nothing.
        if (editor == null)
            editor = createComponent();
    }

    protected Component createComponent() {
        AttributeSet attr = getElement().getAttributes();
        EditorSettings pane = new EditorSettings();

        // The cast throws ClassCastException if the nested pane's kit supplies a factory of
        // another type.
        HtmlViewFactory factory = (HtmlViewFactory) (pane.getEditorPane().getEditorKit().getViewFactory());
        factory.useDefaultViews = true;

        pane.setBorder(new LineBorder(Color.red, 2));

        // The panel is added to the host component and placed with setLocation and setSize, so it
        // sits at absolute coordinates rather than flowing with the text.
        getContainer().add(pane);
        JLayeredPane layer = SwingUtilities.getRootPane(getContainer()).getLayeredPane();

        // Each getter returns 0 for a missing or unparsable value, so a bad attribute yields a
        // panel at the origin or with zero size rather than an exception.
        pane.setLocation(getXLocation(), getYLocation());
        pane.setSize(new Dimension(getWidthValue(), getHeightValue()));
        pane.setToolBarEnabled(false);
        pane.setMenuBarEnabled(false);
        pane.setPopupEnabled2(false);
        pane.setSourceEnabled(false);
        pane.setVisible(true);
        pane.setContent(StyleMetrics.getInnerHtml(getElement()));

        return pane;
    }

    public AttributeSet getStyleRule() {
        // Finds the stylesheet rule for the element's tag and position. The cast assumes the name
        // attribute is an HTML.Tag; a failure here is absorbed by the callers' catch blocks.
        HTMLDocument document = (HTMLDocument) getElement().getDocument();
        StyleSheet sheet = document.getStyleSheet();
        AttributeSet rule = sheet.getRule(
                (HTML.Tag) getElement().getAttributes().getAttribute(StyleConstants.NameAttribute), getElement());
        return rule;
    }

    int getXLocation() {
        // Prefers a value set directly on the element and falls back to the stylesheet rule. A
        // non-String attribute or a missing rule value throws, and the catch returns 0.
        int value = 0;

        try {
            String width = (String) getElement().getAttributes().getAttribute(xorDecode(""));
            if (width != null) {
                value = Integer.parseInt(stripUnitSuffix(width));
            } else {
                value = Integer.parseInt(stripUnitSuffix(
                        getStyleRule().getAttribute(xorDecode("")).toString()
                ));
            }
        } catch (Throwable t) {
            return 0;
        }

        return value;
    }

    String stripUnit(Object value) {
        // Serves attribute values that are not Strings, such as the CSS.Attribute values read in
        // getWidthValue, by stripping the suffix from their string form.
        return stripUnitSuffix(value.toString());
    }

    String stripUnitSuffix(String str) {
        // If either of the first two suffix checks matches, the last two characters are dropped;
        // otherwise the third check decides whether the last one is. At most one suffix is
        // removed, so what remains must be a plain integer for parseInt.
        if (str.endsWith(xorDecode("")) || str.endsWith(xorDecode("")))
            str = str.substring(0, str.length() - 2);
        else if (str.endsWith("")) str = str.substring(0, str.length() - 1);
        return str;
    }

    int getWidthValue() {
        int value = 0;

        try {
            // Example: a width whose string form is 300 followed by a matched two-character unit
            // strips to "300" and parses to 300.
            Object width = getElement().getAttributes().getAttribute(CSS.Attribute.WIDTH);

            if (width != null) {
                value = Integer.parseInt(stripUnit(width));
            } else {
                value = Integer.parseInt(stripUnitSuffix(
                        getStyleRule().getAttribute(CSS.Attribute.WIDTH).toString()));
            }
        } catch (Throwable t) {
            // Width and height failures are printed, while the two location getters return 0
            // silently.
            t.printStackTrace();
            return 0;
        }

        return value;
    }

    int getHeightValue() {
        int value = 0;

        try {
            Object height = getElement().getAttributes().getAttribute(CSS.Attribute.HEIGHT);
            if (height != null)
                value = Integer.parseInt(stripUnitSuffix(height.toString()));
            else {
                value = Integer.parseInt(stripUnitSuffix(
                        getStyleRule().getAttribute(CSS.Attribute.HEIGHT).toString()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return 0;
        }

        return value;
    }

    int getYLocation() {
        int value = 0;

        try {
            // Uses the same lookup order as getXLocation but reads a different attribute key.
            String width = (String) getElement().getAttributes().getAttribute(xorDecode(""));
            if (width != null) {
                value = Integer.parseInt(stripUnitSuffix(width));
            } else {
                value = Integer.parseInt(stripUnitSuffix(
                        getStyleRule().getAttribute(xorDecode("")).toString()
                ));
            }
        } catch (Throwable t) {
            return 0;
        }
        return value;
    }

    // decodes an obfuscated string literal
    private static String xorDecode(String str) {
        // Uses the same five-key rotation as the other decoders, with a different key set.
        char[] buf = str.toCharArray();
        for (int i=0; i < buf.length; i++)
            buf[i] = (char)(buf[i] ^ (i % 5 == 0 ? 0x27 : i % 5 == 1 ? 0x3f : i % 5 == 2 ? 0x7b : i % 5 == 3 ? 0x6d : 0x3a));
        return new String(buf);
    }

}
