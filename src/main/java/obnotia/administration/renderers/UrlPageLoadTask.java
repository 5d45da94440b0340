/*
 * Runnable that loads a style sheet from the URL through the owner's loadStyleSheetSafely and then
 * fires a change event on the editor pane's EditableHtmlDocument covering the parent of its body
 * element.
 */
package obnotia.administration.renderers;

import java.net.URL;

class UrlPageLoadTask implements Runnable {

    private final URL url;
    private final HtmlStyleResolver owner;

    UrlPageLoadTask(final HtmlStyleResolver owner, URL url) {

        this.owner = owner;
        this.url = url;

    }

    public void run() {

        // The sheet is loaded first, so listeners get the change event only after the new styles
        // are in place.
        owner.loadStyleSheetSafely(url);
        ((EditableHtmlDocument) (EditorSettings.getEditorPane(((HtmlStyleResolver.getEditor(owner)))).getDocument())).fireChange(((EditableHtmlDocument) (EditorSettings.getEditorPane(((HtmlStyleResolver.getEditor(owner)))).getDocument())).createChangeEvent(((EditableHtmlDocument) (EditorSettings.getEditorPane(((HtmlStyleResolver.getEditor(owner)))).getDocument())).getBodyElement().getParentElement()));

    }
}
