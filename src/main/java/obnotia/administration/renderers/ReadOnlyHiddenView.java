/*
 * Component view that takes no space unless the host text component was editable when the view was
 * attached; in that case its sizes come from ComponentView. paint is empty and isVisible returns
 * false in every case.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class ReadOnlyHiddenView extends ComponentView {
    /**
     * Sampled only in setParent, so a later change in the host's editability has no effect until
     * the view is given a parent again.
     */
    private boolean editable = false;

    ReadOnlyHiddenView(Element elem) {
        super(elem);
    }

    public float getMinimumSpan(int axis) {
        if (editable)
            return super.getMinimumSpan(axis);

        return 0.0f;
    }

    public float getPreferredSpan(int axis) {
        if (editable)
            return super.getPreferredSpan(axis);

        return 0.0f;
    }

    public float getMaximumSpan(int axis) {
        if (editable)
            return super.getMaximumSpan(axis);

        return 0.0f;
    }

    /**
     * Draws nothing, even when the host is editable.
     */
    public void paint(Graphics g, Shape a) {
    }

    public void setParent(View parent) {
        if (parent != null) {
            Container c = null;
            if ((c = parent.getContainer()) != null) {
                // The cast assumes the host container is a JTextComponent; the flag is set before
                // super.setParent runs.
                editable = ((JTextComponent) c).isEditable();
            }
        }
        super.setParent(parent);
    }

    public boolean isVisible() {
        return false;
    }

}
