package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.GapContent;
import javax.swing.undo.UndoableEdit;

/**
 * The text content of an EditableHtmlDocument. Each insertion returns an InsertEdit, which saves and
 * restores the positions in the removed range when it is undone and redone.
 */
class EditableDocument extends GapContent {

   EditableDocument(int initialLength) {
      super(initialLength);
   }

   /**
    * The edit covers str.length() characters from where; an empty string still yields an edit, of
    * length zero.
    */
   public UndoableEdit insertString(int where, String str) throws BadLocationException {
      super.insertString(where, str);
      return new InsertEdit(this, where, str.length());
   }

   /**
    * Collects the positions from offset to offset + length so that restoreElements can put them
    * back when the edit is undone or redone.
    */
   static Vector saveElements(EditableDocument content, Vector positions, int offset, int length) {
      return content.getPositionsInRange(positions, offset, length);
   }

   static void restoreElements(EditableDocument content, Vector positions, int offset, int length) {
      content.updateUndoPositions(positions, offset, length);
   }
}
