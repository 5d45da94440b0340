package obnotia.administration.renderers;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;

/**
 * The UndoEditTracker class reacts to undo events on the underlying document.
 * Edits go to the source or the visual undo manager, or, between
 * <code>beginCompound</code> and <code>endCompound</code>, into one compound
 * edit that <code>endCompound</code> adds to the editor's undo manager. Edits
 * can also be suppressed.
 */
 public class UndoEditTracker implements UndoableEditListener {

    private final EditorSettings editor;

    public UndoEditTracker(EditorSettings editor) {
        super();
        this.editor = editor;
        this.compoundOpen = false;
        this.compoundEdit = null;
        this.suppressed = false;
    }

    public boolean getCompoundOpen() {
        return this.compoundOpen;
    }

    public void beginCompound() {
        if (this.compoundOpen) {
            endCompound();
        }
        this.compoundEdit = new CompoundEdit();
        this.compoundOpen = true;
    }

    public void endCompound() {
        this.compoundEdit.end();
        this.editor.undo.addEdit(this.compoundEdit);
        this.editor.undoAction.update();
        this.editor.redoAction.update();
        this.compoundOpen = false;
    }

    public void suppressEdits() {
        this.suppressed = true;
    }

    public void resumeEdits() {
        this.suppressed = false;
    }

    public void undoableEditHappened(UndoableEditEvent uee) {
        if (this.suppressed) {
            return;
        }
        EditorUndoManager undoManager;
        if (this.editor.tabbedPane.getSelectedComponent() ==
                this.editor.sourceEditorScrollPane) {
            undoManager = this.editor.sourceUndo;
        }
        else {
            undoManager = this.editor.undo;
        }
        if (this.editor.undoTrackingDisabled) {
            return;
        }
        else if (!this.compoundOpen) {
            undoManager.addEdit(uee.getEdit());
            this.editor.undoAction.update();
            this.editor.redoAction.update();
            this.editor.lastEdit = uee.getEdit();
        }
        else {
            this.compoundEdit.addEdit(uee.getEdit());
        }
    }

    boolean compoundOpen;
    CompoundEdit compoundEdit;
    boolean suppressed;
}
