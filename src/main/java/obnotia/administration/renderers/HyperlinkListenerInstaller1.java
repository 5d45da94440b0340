package obnotia.administration.renderers;

/**
 * Runnable that registers the EditorSettings itself as a hyperlink listener on its pane; each run
 * adds another registration.
 */
class HyperlinkListenerInstaller1 implements Runnable {

    private final EditorSettings editor;

    HyperlinkListenerInstaller1(final EditorSettings editor) {
        this.editor = editor;
    }

    public void run() {
        EditorSettings.getEditorPane(editor).addHyperlinkListener(editor);
    }
}
