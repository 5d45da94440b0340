/*
 * Embeds an EditorSettings panel for an element in an EditableHtmlDocument. When the element has a
 * src attribute, a BaseUrlLoader for this view is queued on the event thread. Attributes come from
 * the document's stylesheet, and the view can shrink to 5 pixels but grow without limit.
 */
package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ResourceComponentView extends ComponentView {
    AttributeSet attributes;
    EditorSettings pane;

    public ResourceComponentView(Element elem) {
        super(elem);
    }

    /**
     * While attributes is null, the stylesheet's view attributes are computed afresh on each call.
     */
    public AttributeSet getAttributes() {
        if (attributes == null) {
            StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
            return css.getViewAttributes(this);
        }
        return attributes;
    }

    protected Component createComponent() {
        pane = new EditorSettings(false, false, false, false);
        if (getElement().getAttributes().getAttribute(HTML.Attribute.SRC) != null) {
            try {
                // invokeLater defers the load until after createComponent returns; without a src
                // attribute the panel is never loaded.
                SwingUtilities.invokeLater(new BaseUrlLoader(this));
            } catch (Throwable t) {
            }
        }
        return pane;
    }

    public float getMinimumSpan(int axis) {
        return 5.0f;
    }

    public float getMaximumSpan(int axis) {
        // Integer.MAX_VALUE lets layout stretch the panel as far as it likes along both axes.
        return Integer.MAX_VALUE;
    }
}
