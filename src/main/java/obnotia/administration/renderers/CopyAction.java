package obnotia.administration.renderers;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The editor's copy key: copies the selection, as HTML and as text, to the clipboard.
 */
class CopyAction extends AbstractAction {
   private final EditorSettings owner;

   CopyAction(EditorSettings owner) {
      this.owner = owner;
   }

   /**
    * The event is ignored: the owner's current selection is copied whatever the source.
    */
   public void actionPerformed(ActionEvent e) {
      owner.copySelection();
   }
}
