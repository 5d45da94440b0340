/*
 * Undoable record of text inserted into an EditableDocument at a fixed offset and length. undo
 * saves the element structure and text of that span, then removes it. redo reinserts the saved
 * text, restores the saved elements and clears both, so each redo uses what the preceding undo
 * captured. super.undo and super.redo enforce that alternation, so redo cannot run before an undo.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class InsertEdit extends AbstractUndoableEdit{

  private final EditableDocument editor;

  protected InsertEdit(EditableDocument editor, int offset, int length) {
    this.editor = editor;
    this.offset=offset;
    this.length=length;
  }

  protected int offset;
  protected int length;
  protected String text;
  protected Vector elements;

  public void undo()throws CannotUndoException {
    super.undo();
    String tmpStr="";
    try{
      // Elements are captured before remove because the removal discards them.
      elements = EditableDocument.saveElements(editor, null, offset, length);
      tmpStr=editor.getString(offset, length);
      text=tmpStr;
      editor.remove(offset, length);
    }
    catch(BadLocationException ex){
      // Any bad offset or length during capture or removal surfaces as CannotUndoException.
      throw new CannotUndoException();
    }
  }

  public void redo() throws CannotRedoException {
    super.redo();
    try{
      editor.insertString(offset, text);
      text=null;

      if (elements!=null) {
        EditableDocument.restoreElements(editor, elements, offset, length);
        elements=null;
      }

    }
    catch (BadLocationException ex) {
      throw new CannotRedoException();
    }
  }

}
