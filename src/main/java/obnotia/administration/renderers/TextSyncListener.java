package obnotia.administration.renderers;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.html.HTML;

/**
 * The TextSyncListener class, an instance of which simply responds to document
 * events on the specified text component by managing the underlying text
 * of the relevant text field element.
 */
class TextSyncListener implements DocumentListener {
    
    JTextComponent component;
    private final EditorSettings editor;

    TextSyncListener(EditorSettings editor, JTextComponent component) {
        super();
        this.editor = editor;
        this.component = component;
    }

    /**
     * @see DocumentListener
     * @param de the document change event passed to this listener
     */
    public void insertUpdate(DocumentEvent de) {
        syncToElement();
    }
    
    /**
     * @see DocumentListener
     * @param de the document change event passed to this listener
     */
    public void removeUpdate(DocumentEvent de) {
        syncToElement();
    }
    
    /**
     * @see DocumentListener
     * @param de the document change event passed to this listener
     */
    public void changedUpdate(DocumentEvent de) {
    }
    
    /**
     * Synchronize the component text with the underlying element text.
     */
    void syncToElement() {
        Element componentElement = StyleMetrics.getElementForComponent(
                this.component, this.editor);
        if (componentElement == null) {
            return;
        }
        ((EditableHtmlDocument)EditorSettings.getEditorPane(this.editor).getDocument()).acquireWriteLock();
        ((AbstractDocument.AbstractElement)componentElement).addAttribute(
                HTML.Attribute.VALUE, this.component.getText());
        ((EditableHtmlDocument)EditorSettings.getEditorPane(this.editor).getDocument()).releaseWriteLock();
    }

}
