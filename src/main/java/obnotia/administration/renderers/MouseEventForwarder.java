package obnotia.administration.renderers;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * The MouseEventForwarder class, an implementation of the MouseListener
 * interface that passes every incoming mouse event along to the editor's
 * mouse handler.
 */
class MouseEventForwarder implements MouseListener {
    
    private final EditorSettings editor;

    MouseEventForwarder(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    public void mouseClicked(MouseEvent me) {
        this.editor.handleMouseEvent(me);
    }
    
    public void mouseEntered(MouseEvent me) {
        this.editor.handleMouseEvent(me);
    }
    
    public void mouseExited(MouseEvent me) {
        this.editor.handleMouseEvent(me);
    }
    
    public void mousePressed(MouseEvent me) {
        this.editor.handleMouseEvent(me);
    }
    
    public void mouseReleased(MouseEvent me) {
        this.editor.handleMouseEvent(me);
    }
}
