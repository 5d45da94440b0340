/*
 * Undoable record of an attribute change on an element; it only forwards to
 * DefaultStyledDocument.AttributeUndoableEdit, whose isReplacing flag chooses between replacing
 * the element's attributes and adding to them.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

public class StyleAttributeEdit extends DefaultStyledDocument.AttributeUndoableEdit {

    public StyleAttributeEdit(Element element, AttributeSet newAttributes, boolean isReplacing) {
        super(element, newAttributes, isReplacing);
    }
}
