package obnotia.administration.renderers;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The KeyEventForwarder class, an implementation of the KeyListener
 * interface that passes every incoming key event along to the editor's
 * key handler.
 */
class KeyEventForwarder implements KeyListener {

    private final EditorSettings editor;

    KeyEventForwarder(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    public void keyPressed(KeyEvent ke) {
        this.editor.handleKeyEvent(ke);
    }
    
    public void keyReleased(KeyEvent ke) {
        this.editor.handleKeyEvent(ke);
    }
    
    public void keyTyped(KeyEvent ke) {
        this.editor.handleKeyEvent(ke);
    }
}
