/*
 * Undoable replacement of an element's outer HTML. undo writes oldHtml back through
 * HTMLDocument.setOuterHTML, and redo writes newHtml and then refreshes the owner's redo action.
 * Any failure in either step is rethrown as CannotUndoException or CannotRedoException. canUndo
 * and canRedo always return true, so this edit stays enabled whatever its last state.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

class OuterHtmlEdit extends AbstractUndoableEdit {

  private final EditorSettings owner;

  HTMLDocument document;
  Element parentElement;
  Element element;
  String oldHtml, newHtml;

  OuterHtmlEdit(EditorSettings owner, HTMLDocument document, Element parentElement, Element element, String oldHtml, String newHtml){
    this.owner = owner;
    this.document = document;
    this.element = element;
    this.parentElement = parentElement;
    this.oldHtml = oldHtml;
    this.newHtml = newHtml;
  }

  public void undo() throws CannotUndoException{
    super.undo();
    try{
      document.setOuterHTML(element, oldHtml);
    } catch(Throwable ex){
      throw new CannotUndoException();
    }
  }

  public void redo() throws CannotRedoException{
    super.redo();
    try{
      document.setOuterHTML(element, newHtml);
      // The redo action is refreshed only after the document change succeeds; if setOuterHTML
      // throws, this call is skipped.
      owner.redoAction.update();
    } catch(Throwable ex){
      throw new CannotRedoException();
    }
  }

  public boolean canUndo(){ return true; }

  public boolean canRedo(){ return true; }
}
