/*
 * UndoManager that stores its owning EditorSettings and passes editToBeRedone and editToBeUndone
 * straight to the superclass, making those protected methods public.
 */
package obnotia.administration.renderers;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class EditorUndoManager extends UndoManager {

  private final EditorSettings owner;

  public EditorUndoManager(EditorSettings owner) {
    super();
    this.owner = owner;
  }

  public UndoableEdit editToBeRedone() {
    return super.editToBeRedone();
  }

  public UndoableEdit editToBeUndone() {
    return super.editToBeUndone();
  }
}
