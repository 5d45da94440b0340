/*
 * Runnable that moves the caret of the given editor's pane back to the start of its document.
 */
package obnotia.administration.renderers;

class CaretResetTask implements Runnable {

    private final EditorSettings editor;

    CaretResetTask(final EditorSettings editor) {
        this.editor = editor;
    }

    public void run() {
        EditorSettings.getEditorPane(editor).setCaretPosition(0);
    }
}
