package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

/**
 * The ComponentWiringListener class, an instance of which responds to
 * container additions: text components (also inside a scroll pane) get a
 * TextSyncListener on their documents, radio buttons and checkboxes are made
 * transparent.
 */
class ComponentWiringListener implements ContainerListener {

    private final EditorSettings editor;

    ComponentWiringListener(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    /**
     * @see ContainerListener
     * @param ce the container event passed to this listener
     */
    public void componentAdded(ContainerEvent ce) {
        try {
        Component theComponent = ((Container)ce.getChild()).getComponent(0);
        if (theComponent instanceof JScrollPane) {
            if (((JScrollPane)theComponent).getViewport().getView() instanceof
                    JTextComponent) {
                ((JTextComponent)((JScrollPane)theComponent).getViewport()
                        .getView()).getDocument().addDocumentListener(
                        new TextSyncListener(this.editor, ((JTextComponent)
                        ((JScrollPane)theComponent).getViewport().getView())));
            }
        }
        else if (theComponent instanceof JTextComponent) {
            ((JTextComponent)theComponent).getDocument().addDocumentListener(
                    new TextSyncListener(this.editor, (JTextComponent)theComponent));
        }
        else if (theComponent instanceof JRadioButton) {
            ((JRadioButton)theComponent).setOpaque(false);
        }
        else if (theComponent instanceof JCheckBox) {
            ((JCheckBox)theComponent).setOpaque(false);
        }
        }
        catch (Throwable mue) {}
    }
    
    public void componentRemoved(ContainerEvent ce) {
    }
}
