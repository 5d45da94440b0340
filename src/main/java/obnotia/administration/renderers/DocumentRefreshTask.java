/*
 * Runnable that, when built with refresh true, fires a change event over the body element of the
 * pane's document and then stores the pane width in the owner's restoreIndex; with refresh false
 * it does nothing.
 */
package obnotia.administration.renderers;

import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;

class DocumentRefreshTask implements Runnable {

    private final boolean refresh;
    private final JEditorPane pane;
    private final EditorSettings owner;

    DocumentRefreshTask(EditorSettings owner, boolean refresh, JEditorPane pane) {

        this.owner = owner;
        this.refresh = refresh;
        this.pane = pane;

    }

    public void run() {

        if (refresh) {
            // The pane's document must be an EditableHtmlDocument or this cast throws
            // ClassCastException.
            EditableHtmlDocument hdoc = (EditableHtmlDocument) (pane.getDocument());
            AbstractDocument.DefaultDocumentEvent e = hdoc.createChangeEvent(hdoc.getBodyElement());
            e.end();
            hdoc.fireChange(e);
            owner.restoreIndex = pane.getWidth();
        }

    }
}
