/*
 * Caret that swallows any exception from DefaultCaret's mouse positioning, so the error does not
 * escape the mouse event handling.
 */
package obnotia.administration.renderers;

import java.awt.event.MouseEvent;

import javax.swing.text.DefaultCaret;

class SafeCaret extends DefaultCaret {
    private final EditorSettings owner;

    SafeCaret(EditorSettings owner) {
        this.owner = owner;
    }

    protected void positionCaret(MouseEvent me) {
        try {
            super.positionCaret(me);
        } catch (Exception e) {
        }
    }

}
