package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The editor's undo or redo action, enabled while its editor has an edit to undo or redo.
 */
class UndoRedoAction extends AbstractAction {
   private final EditorSettings owner;
   private final boolean redo;

   UndoRedoAction(EditorSettings owner, boolean redo) {
      this.owner = owner;
      this.redo = redo;
   }

   public void actionPerformed(ActionEvent e) {
      // Whether this undoes or redoes is fixed when the action is made.
      if (redo) {
         owner.redo();
      } else {
         owner.undo();
      }
   }

   void update() {
      // The enabled state changes only when update runs, so it has to be called after each edit,
      // undo or redo.
      setEnabled(redo ? owner.undo.canRedo() : owner.undo.canUndo());
   }
}
