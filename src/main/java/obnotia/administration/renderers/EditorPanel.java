/*
 * AWT container that hosts an EditorSettings editor and connects it to an Oracle Forms VBean.
 * Mouse, focus, document, key and action events become CustomEvent messages through
 * fireCustomEvent. That method finds the enclosing VBean lazily and sends only when dispatchEvents
 * is on and the event object is non-null. The other public methods let the bean set and read text,
 * HTML, fonts, colours, focus and selection by delegating to the editor.
 */
package obnotia.administration.renderers;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.StyleSheet;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

/*
 * Klasa panelu, który jest podpinany pod obiekt VisualBean 
 */
public class EditorPanel
        extends Container
        implements ActionListener,
        MouseListener,
        MouseMotionListener, FocusListener, DocumentListener, KeyListener {

    /**
     * Off by default, so no events reach the bean until setDispatchEvents(true) is called.
     */
    boolean dispatchEvents = false;
    Applet applet;
    /**
     * Filled on demand by locateBean, and stays null while the panel has no VBean ancestor.
     */
    VBean bean;
    EditorSettings editor;

    /*
     * Wrapper klasy edytora, która odpowiada za integrację z obiektem VisualBean 
     * uwzględnia obsługę zdarzeń
     */
    public void setEnabled(boolean b) {
        editor.setEnabled(b);
    }

    public boolean isEnabled() {
        return editor.isEnabled();
    }

    public void addNotify() {
        super.addNotify();
        // Listens on the parent so that focus given to the parent can be passed on to the editor
        // pane in focusGained.
        getParent().addFocusListener(this);
    }

    public void removeNotify() {
        // Removes the registration made in addNotify so a former parent no longer drives focus
        // into this panel.
        if (getParent() != null) {
            getParent().removeFocusListener(this);
        }

        super.removeNotify();
    }

    public EditorPanel() {
        try {
            // A look-and-feel failure is swallowed, leaving the default look in place.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
        }

        setLayout(new BorderLayout());
        // The editor must exist before the listener wiring below. Every delegating method reads
        // this field.
        editor = new EditorSettings(true, true, true, true);

        // Toolbar and menu tweaks catch Throwable so the panel still builds if either call fails.
        try {
            editor.getToolBar().setFloatable(false);
        } catch (Throwable e) {
        }

        // Document, mouse, focus and motion events from the editor pane all reach fireCustomEvent
        // through the listener methods below.
        editor.addDocumentListener((DocumentListener) this);
        editor.getEditorPane().addMouseListener(this);
        editor.getEditorPane().addFocusListener(this);
        editor.getEditorPane().addMouseMotionListener(this);

        try {
            if (editor.getMenuBar() != null) {
                // Drops one entry from the menu bar's UI action map, and is skipped when the
                // editor has no menu bar.
                SwingUtilities.getUIActionMap(editor.getMenuBar()).remove(decode(""));
            }
        } catch (Throwable e) {
        }

        add(editor);

        System.out.println(decode(""));
    }

    public void setDispatchEvents(boolean b) {
        dispatchEvents = b;
    }

    public boolean getDispatchEvents() {
        return dispatchEvents;
    }
    /*
     * Obsługa zdarzeń przechwyconych przez panel edytora
     */

    public void mouseReleased(MouseEvent e) {
        // Each listener forwards its event under its own label. Nothing is sent unless
        // dispatchEvents is on and a bean can be found.
        fireCustomEvent(decode(""), e);
    }

    public void mousePressed(MouseEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void mouseExited(MouseEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void mouseEntered(MouseEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void mouseClicked(MouseEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void mouseMoved(MouseEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void mouseDragged(MouseEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void focusGained(FocusEvent e) {
        // Only focus arriving at the parent is redirected into the editor pane. Focus events from
        // the pane itself are just forwarded.
        if (e.getSource() == getParent()) {
            System.out.println(decode(""));
            requestFocus();
        }

        fireCustomEvent(decode(""), e);
    }

    public void focusLost(FocusEvent e) {
        fireCustomEvent(decode(""), e);
    }

    /**
     * Removals are not forwarded, unlike inserts and attribute changes.
     */
    public void removeUpdate(DocumentEvent event) {
    }

    public void insertUpdate(DocumentEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void changedUpdate(DocumentEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void actionPerformed(ActionEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void keyTyped(KeyEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void keyPressed(KeyEvent e) {
        fireCustomEvent(decode(""), e);
    }

    public void keyReleased(KeyEvent e) {
        fireCustomEvent(decode(""), e);
    }

    /*
     * Wyznaczenie obiektu VisualBean.
     */
    void locateBean() {
        // Starts at the immediate parent and climbs the chain, keeping the first VBean found. With
        // no parent or no VBean ancestor, bean stays null, and the next dispatch tries again.
        Container cont = getParent();
        try {
            if (cont == null) {
                return;
            } else if ((cont instanceof VBean)) {
                bean = (VBean) cont;
                return;
            }
            while (cont != null) {
                cont = cont.getParent();
                if ((cont instanceof VBean)) {
                    bean = (VBean) cont;
                    return;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /*
     * Dyspozycja zdarzeń obiektu
     */
    public void fireCustomEvent(String text, Object value) {
        try {

            // The ancestor search runs only while dispatching is enabled, so a panel that does not
            // dispatch never walks its parents.
            if (bean == null) {
                if (dispatchEvents) {
                    locateBean();
                }
            }
            if (bean != null && dispatchEvents && value != null) {
                // The message is the label, then the decoded constant, then value.toString(). Any
                // failure is printed and swallowed, so a listener never throws back into Swing.
                bean.dispatchCustomEvent(new CustomEvent(this, new StringBuffer().append(text).append(decode("")).append(value.toString()).toString()));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    /*
     * Metody wiązane z wywołaniami od obiektu VisualBean 
     */

    public void setText(String value) {

        // Null text is ignored and the current content stays.
        if (editor != null) {
            if (value != null) {
                editor.setContent(value);
            }
        }
    }

    public void setEditable(boolean b) {

        if (editor != null) {
            editor.setEditorEnabled(b);
        }
    }

    public void setWordWrap(boolean b) {

        if (editor != null) {
            editor.setWordWrap(b);
        }
    }

    public void setHtml(String value) {

        if (editor != null) {
            editor.setHtml(value);
        }
    }

    public void setUrl(String value) {

        if (editor != null) {
            editor.loadLocation(value);
        }
    }

    public void setTitle(String value) {

        if (editor != null) {
            editor.setTitle(value);
        }
    }

    public void setFontName(String value) {

        if (editor != null) {
            editor.setFontName(value);
        }
    }

    public void setFontSize(String value) {

        if (editor != null) {
            // value is trimmed and parsed before the editor sees it, so null or non-numeric input
            // throws here.
            editor.setFontSize(Integer.parseInt(value.trim()));
        }
    }

    public void setBorderVisible(boolean b) {

        if (editor != null) {
            // true restores the look-and-feel scroll pane border; false removes the border.
            editor.getScrollPane().setBorder(b ? UIManager.getBorder("ScrollPane.border") : null);
        }
    }

    public void setEditorFocusable(boolean b) {

        if (editor != null) {
            editor.getEditorPane().setFocusable(b);
        }
    }

    public String getText() {

        // Without an editor, these getters return an empty string rather than null.
        if (editor != null) {
            return editor.getAllText();
        }
        return "";
    }

    public String getHtml() {

        if (editor != null) {
            return editor.getHtml();
        }
        return "";
    }

    public void requestFocusIf(boolean b) {
        // Both ...If variants ignore their flag and always act.
        requestFocus();
    }

    public void transferFocusIf(boolean b) {
        transferFocus();
    }

    /**
     * Overrides Component.transferFocus so that focus moves on from the editor rather than from
     * this container.
     */
    public void transferFocus() {

        if (editor != null) {
            editor.transferFocus();
        }
    }

    public void requestFocus() {

        if (editor != null) {
            // grabFocus requests focus even when isRequestFocusEnabled is false. The caret is then
            // shown explicitly so the insertion point appears at once.
            editor.getEditorPane().grabFocus();
            editor.getEditorPane().getCaret().setVisible(true);


        }
    }

    public void setHidden(boolean b) {

        if (editor != null) {
            // The flag is inverted, so setHidden(true) hides the editor.
            editor.setVisible(!b);
        }
    }

    public String getSelectedText() {

        if (editor != null) {
            return editor.getSelectionAsText();
        }
        return "";
    }

    public void setFaceName(String s) {

        if (editor != null) {
            editor.setFontName(s);
        }
    }

    public void setColor(String s) {

        if (editor != null) {
            editor.getEditorPane().setForeground(editor.toColor(s));
        }
    }

    public void reset() {
        // These methods reach editor without a null check, relying on the constructor always
        // assigning it.
        editor.setHtml("");
    }

    public void setSource(String s) {
        editor.setHtml(s);
    }

    public void selectAll() {
        editor.getEditorPane().selectAll();
    }

    public int getSelectionStart() {
        return editor.getEditorPane().getSelectionStart();
    }

    public int getSelectionEnd() {
        return editor.getEditorPane().getSelectionEnd();
    }

    public String getTextBetween(int offs1, int offs2) {
        // Converts an end offset into a length: getTextBetween(5, 12) asks for 7 characters
        // starting at 5. getTextRange passes its second argument on unchanged.
        return editor.getTextRange(offs1, offs2 - offs1);
    }

    public String getTextRange(int offs1, int offs2) {
        return editor.getTextRange(offs1, offs2);
    }

    /**
     * true lets the caret follow document updates made on the event thread, so the view scrolls to
     * it. false keeps the caret where it is.
     */
    public void setAutoScroll(boolean b) {
        ((DefaultCaret) editor.getEditorPane().getCaret()).setUpdatePolicy(b ? DefaultCaret.UPDATE_WHEN_ON_EDT : DefaultCaret.NEVER_UPDATE);
    }

    public void setVisibleCaret(boolean b) {
        editor.getEditorPane().getCaret().setVisible(b);
    }

    public void setStyleSheetText(String s) {
        editor.addStyleRule(s);
    }

    public String getHtmlSource() {
        return editor.getSourceText();
    }

    public String getRawText() {
        // Reads straight from the pane, bypassing the editor's own text helpers that getText and
        // getHtml use.
        return editor.getEditorPane().getText();
    }

    public void addStyleRule(StyleSheet currentStyleSheet1, String clazzId) {
        editor.importStyleSheet(currentStyleSheet1, clazzId);
    }

    public void setBackgroundColor(String s) {
        editor.getEditorPane().setBackground(editor.toColor(s));
    }

    public void setFont(String s) {
        editor.setFontName(s);
    }

    public void setPlainText(String s) {
        editor.setContent(s);
    }

    public String getTitle() {
        return editor.getTitle();
    }

    public String getFontName() {
        return editor.getFontName();
    }

    public void refreshContent() {
        editor.refreshView();
    }

    public void insertText(String s) {
        editor.getEditorPane().replaceSelection(s);
    }

    public EditorSettings getEditor() {
        return editor;
    }

    public void onDispose() {
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Keys cycle 68, 68, 81, 78, 21 by index modulo 5. The empty check stops the do-while from
        // touching chars[0].
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 68;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
