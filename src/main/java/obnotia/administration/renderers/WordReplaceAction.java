/*
 * Reads the action command as the replacement text and finds the word boundaries around the caret.
 * It captures the formatting of the word's first character, replaces the word, then reapplies that
 * formatting. Documents that are not DefaultStyledDocument are left untouched. Any exception is
 * printed and ends the action.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Utilities;

/**
 * The WordReplaceAction class replaces the word at the caret with the action
 * command, keeping the word's character attributes.
 */
class WordReplaceAction implements ActionListener {

    private final EditorSettings editor;

    WordReplaceAction(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Holding the pane's AWT tree lock serializes this edit with other code that locks the
        // same component tree.
        synchronized (EditorSettings.getEditorPane(this.editor).getTreeLock()) {
            try {
                Document document = EditorSettings.getEditorPane(this.editor)
                        .getDocument();
                if (document instanceof DefaultStyledDocument) {
                    DefaultStyledDocument styledDocument = (DefaultStyledDocument)document;
                    // Both boundaries come from the same caret position. For example, a caret
                    // inside a word spanning offsets 10 to 15 gives start 10, end 15 and a length
                    // of 5.
                    int wordStart = Utilities.getWordStart(EditorSettings.getEditorPane(this.editor),
                            EditorSettings.getEditorPane(this.editor).getCaretPosition());
                    int wordEnd = Utilities.getWordEnd(EditorSettings.getEditorPane(this.editor),
                            EditorSettings.getEditorPane(this.editor).getCaretPosition());
                    // The attributes are read before the edit, because removing the word can
                    // remove the element they belong to.
                    AttributeSet attributes =
                            styledDocument.getCharacterElement(wordStart).getAttributes();
                    // The platform-name test chooses between a separate remove and insert, or a
                    // single replace call.
                    if (EditorSettings.getPlatformName().startsWith(
                            WordReplaceAction.decode(""))) {
                        styledDocument.remove(wordStart, wordEnd - wordStart);
                        styledDocument.insertString(wordStart, command, attributes);
                    }
                    else {
                        styledDocument.replace(wordStart, wordEnd - wordStart, command, attributes);
                    }
                    // The character element is looked up again at the word start, because the
                    // inserted text may now lie in a different element.
                    Element element = ((DefaultStyledDocument)
                            EditorSettings.getEditorPane(this.editor).getDocument()).getCharacterElement(wordStart);
                    // Attributes are reapplied only when the set holds more than one. The true
                    // flag clears the element's existing attributes first. The range runs to the
                    // element's end, which can lie past the inserted text: an element ending at 18
                    // with a start of 10 covers 8 characters.
                    if (attributes.getAttributeCount() > 1) {
                        styledDocument.setCharacterAttributes(wordStart, element.getEndOffset() - wordStart,
                                attributes, true);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * XOR-decodes a string constant with a five-value key; an empty
     * string is returned unchanged.
     */
    private static String decode (String s) {
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        // The early return on empty input keeps this loop from touching the first slot of an empty
        // array. The key repeats every five characters, by index mod 5.
        do {
            chars[i] ^= (char) (i % 5 == 0 ? 52 :
                i % 5 == 1 ? 36 : i % 5 == 2 ?
                100 : i % 5 == 3 ? 95 :
                120);
            i+=1;
        } while (i < length);
        return new String(chars);
    }
}
