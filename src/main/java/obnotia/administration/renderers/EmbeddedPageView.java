/*
 * Embeds a separate EditorSettings panel inside an EditableHtmlDocument and sizes it from CSS. All
 * three span methods follow one rule per axis. They take the CSS width or height that StyleMetrics
 * resolves for this view, and if that reports -1 they parse the element's HTML width or height
 * attribute. The result is 0 when neither source gives a value or anything throws. Because
 * minimum, preferred and maximum spans match, the box keeps that exact size. createComponent
 * returns the panel at once and, when a src attribute is present, queues an EmbeddedPageLoadTask
 * for this view on the event thread.
 */
package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class EmbeddedPageView extends ComponentView {
    AttributeSet attributes;
    /**
     * Holds the panel most recently built by createComponent.
     */
    EditorSettings pane;

    public EmbeddedPageView(Element elem) {
        super(elem);
    }

    /**
     * Resolves attributes through the document's StyleSheet so that CSS rules apply to this view;
     * the cast requires an EditableHtmlDocument.
     */
    public AttributeSet getAttributes() {
        if (attributes == null) {
            StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
            return css.getViewAttributes(this);
        }
        return attributes;
    }


    /**
     * Example: CSS gives no width (-1) and the element has width set to 200; if parseCssLength
     * turns that into 200, the span is 200. With neither source present, the span is 0.
     */
    public float getMaximumSpan(int axis) {
        try {
            float maxValue = 0;
            if (axis == View.X_AXIS) {
                StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
                maxValue = (float) StyleMetrics.getViewCssWidth(css, this);

                // The HTML attribute is read only when the stylesheet reports -1, so a CSS width
                // always takes precedence.
                if (maxValue == -1 && getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH) != null)
                    maxValue = (float) StyleMetrics.parseCssLength(
                            getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH).toString());

                // A -1 left by both sources, including one returned by parseCssLength, is turned
                // into 0 before it reaches layout.
                if (maxValue == -1) maxValue = 0;

            } else if (axis == View.Y_AXIS) {
                StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
                maxValue = (float) StyleMetrics.getViewCssHeight(css, this);

                // The height branch mirrors the width branch, using CSS height and then the HTML
                // height attribute.
                if (maxValue == -1 && getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT) != null)
                    maxValue = (float) StyleMetrics.parseCssLength(
                            getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT).toString());

                if (maxValue == -1) maxValue = 0;

            }

            return maxValue;
        } catch (Throwable t) {}

        // Any exception, such as a document of another type or an unparsable length, gives a span
        // of 0; an axis other than X or Y also gives 0.
        return 0;
    }

    /**
     * Uses the same computation as getMaximumSpan, so the preferred and maximum sizes agree.
     */
    public float getPreferredSpan(int axis) {
        try {
            float maxValue = 0;
            if (axis == View.X_AXIS) {
                StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
                maxValue = (float) StyleMetrics.getViewCssWidth(css, this);

                if (maxValue == -1 && getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH) != null)
                    maxValue = (float) StyleMetrics.parseCssLength(
                            getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH).toString());

                if (maxValue == -1) maxValue = 0;

            } else if (axis == View.Y_AXIS) {
                StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
                maxValue = (float) StyleMetrics.getViewCssHeight(css, this);

                if (maxValue == -1 && getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT) != null)
                    maxValue = (float) StyleMetrics.parseCssLength(
                            getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT).toString());

                if (maxValue == -1) maxValue = 0;

            }

            return maxValue;
        } catch (Throwable t) {}

        return 0;
    }

    /**
     * The minimum uses the same computation as well, which holds the view at exactly its CSS size.
     */
    public float getMinimumSpan(int axis) {
        try {
            float maxValue = 0;
            if (axis == View.X_AXIS) {
                StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
                maxValue = (float) StyleMetrics.getViewCssWidth(css, this);

                if (maxValue == -1 && getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH) != null)
                    maxValue = (float) StyleMetrics.parseCssLength(
                            getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH).toString());

                if (maxValue == -1) maxValue = 0;

            } else if (axis == View.Y_AXIS) {
                StyleSheet css = ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
                maxValue = (float) StyleMetrics.getViewCssHeight(css, this);

                if (maxValue == -1 && getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT) != null)
                    maxValue = (float) StyleMetrics.parseCssLength(
                            getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT).toString());

                if (maxValue == -1) maxValue = 0;

            }

            return maxValue;
        } catch (Throwable t) {}

        return 0;
    }

    protected Component createComponent() {
        pane = new EditorSettings(false, false, false, false);
        // With the scroll pane's border removed, the embedded page sits flush within the host
        // layout.
        pane.getScrollPane().setBorder(null);
        // invokeLater runs the load after the current event finishes, once this method has
        // returned the panel; without a src attribute the panel is never loaded.
        if (getElement().getAttributes().getAttribute(HTML.Attribute.SRC) != null) {
            try {
                SwingUtilities.invokeLater(new EmbeddedPageLoadTask(this));
            } catch (Throwable t) {
            }
        }
        return pane;
    }

}
