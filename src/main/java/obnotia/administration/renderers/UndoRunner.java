package obnotia.administration.renderers;

/**
 * The UndoRunner class, instances of which undo the last edit on the editor's
 * undo manager and then clear the editor's pending-undo flag.
 */
class UndoRunner implements Runnable {
    
    private final EditorSettings editor;

    UndoRunner(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    public void run() {
        this.editor.undo.undo();
        this.editor.undoPending = false;
        this.editor.undoAction.update();
        this.editor.redoAction.update();
    }
}
