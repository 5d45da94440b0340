/*
 * Selects the whole content of the owner's editor pane. The triggering event is never read.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The editor's select-all key.
 */
class SelectAllAction extends AbstractAction {
   private final EditorSettings owner;

   SelectAllAction(EditorSettings owner) {
      this.owner = owner;
   }

   public void actionPerformed(ActionEvent e) {
      owner.getEditorPane().selectAll();
   }
}
