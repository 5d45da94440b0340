package obnotia.administration.renderers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.Option;

/**
 * The OptionSelectionListener class reconciles user option selections with the
 * underlying HTML form fields. In particular, it responds to selections in drop-
 * down lists and to checkbox actions.
 */
class OptionSelectionListener implements ActionListener, ListSelectionListener {

    private final EditorSettings editor;

    OptionSelectionListener(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    /**
     * Responds to action events on the underlying components (either
     * checkboxes or dropdown lists) by updating the <code>selected</code> or
     * <code>checked</code> attribute on the appropriate element(s).
     */
    public void actionPerformed(ActionEvent aev) {
        try {
        // locate the selected element in the document
        Element optionElement = StyleMetrics.getElementForComponent(
                (JComponent)aev.getSource(), this.editor);
        if (optionElement == null) {
            return;
        }
        // lock the document while the attributes change
        ((EditableHtmlDocument)EditorSettings.getEditorPane(this.editor).getDocument()).acquireWriteLock();
        try {
        if (aev.getSource() instanceof JCheckBox) {
            if (((JCheckBox)aev.getSource()).isSelected())
                ((AbstractDocument.AbstractElement)optionElement).addAttribute(
                        HTML.Attribute.CHECKED, OptionSelectionListener.decode(""));
            else
                ((AbstractDocument.AbstractElement)optionElement).removeAttribute(HTML.Attribute.CHECKED);
        }
        else {
            // determine the selected element
            String selectedValue = ((Option)((JComboBox)aev.getSource())
                    .getSelectedItem()).getValue();
            // update drop-down selections by updating the model attribute
            // on the parent (select) tag
            DefaultComboBoxModel selectElementModel =
                    (DefaultComboBoxModel)optionElement.getAttributes()
                    .getAttribute(StyleConstants.ModelAttribute);
            int i;
            for (i = 0; i < selectElementModel.getSize(); i++) {
                if (((Option)selectElementModel.getElementAt(i)).getValue()
                        .equals(selectedValue)) {
                    ((MutableAttributeSet)((Option)selectElementModel
                            .getElementAt(i)).getAttributes())
                            .addAttribute(HTML.Attribute.SELECTED,
                            new Boolean(true));
                }
                else {
                    ((MutableAttributeSet)((Option)selectElementModel
                            .getElementAt(i)).getAttributes())
                            .addAttribute(HTML.Attribute.SELECTED,
                            new Boolean(false));
                }
            }
            ((MutableAttributeSet)((AbstractDocument.AbstractElement)
                    optionElement).getAttributes()).addAttribute(
                    StyleConstants.ModelAttribute, selectElementModel);
        }
        } finally {
        ((EditableHtmlDocument)EditorSettings.getEditorPane(this.editor).getDocument()).releaseWriteLock();
        }
        }
        catch (Throwable mue) {}
    }

    public void valueChanged(ListSelectionEvent lse) {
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
        do {
            chars[i] ^= (char) (i % 5 == 0 ? 122 :
                i % 5 == 1 ? 7 : i % 5 == 2 ?
                53 : i % 5 == 3 ? 53 :
                36);
            i+=1;
        } while (i < length);
        return new String(chars);
    }
}
