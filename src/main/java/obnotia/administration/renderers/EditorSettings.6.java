package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import obnotia.administration.renderers.pdfexport.HtmlPdfWriter;

public class EditorSettings extends JRootPane implements Serializable, ItemListener, HyperlinkListener, ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener {
    int mode = 0;
    private JEditorPane editor;
    JToolBar toolBar = new JToolBar();
    JPopupMenu popupMenu;
    JFileChooser fileChooser;
    Hashtable attributes;
    PdfExportContext handler = new PdfExportContext(this);
    JMenuItem firstMenuItem;
    JMenuItem openItem;
    JMenuItem cutItem2;
    JMenuBar menuBar;
    JMenu fileMenu;
    JMenu editMenu;
    JMenu viewMenu;
    JMenu insertMenu;
    JMenu toolsMenu;
    JMenu helpMenu;
    JMenuItem saveItem;
    JMenuItem printItem;
    JMenuItem cutItem;
    protected JButton backButton;
    protected JButton alignLeftButton;
    protected JButton goButton;
    protected JButton contextMenuButton;
    Element currentElement;
    Element currentElement2;
    Element lastElement;
    Component focusComponent;
    JPanel statusPanel;
    JLabel statusLabel;
    boolean initializing = false;
    int activeTab = 0;
    boolean dirty2;
    private static String[] defaultLabels = {"", xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode("")};
    String[] buttonLabels = {xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode("")};
    boolean ignoreErrors = false;
    static Hashtable elementCache = new Hashtable();
    private PropertyChangeSupport changeSupport;
    private boolean busy;
    private boolean ignoreChanges2 = false;
    static boolean clipboardHooked = false;
    public static final int DEFAULT_MODE = 0;
    static JApplet hostApplet;
    JTextField addressField = new JTextField();
    boolean hyperlinkListening = false;
    Stack history = new Stack();
    boolean inSelectionDrag = false;
    static boolean debugEnabled = false;
    static boolean traceEnabled = false;
    static boolean defaultStyles = true;
    private MouseEvent pressEvent = null;
    String encoding = null;
    String pendingLink = null;
    boolean beforeLoad = false;
    private static int counter;
    private static boolean initialized = false;
    int matchStart = -1;
    int matchEnd = -1;
    boolean busy2 = false;
    String exportPath = null;
    Stack history2 = new Stack();
    private static Clipboard sharedClipboard;
    boolean autoCompleteEnabled = true;
    boolean debugEnabled2 = false;
    boolean compressed = false;
    boolean charsetFromHeader = false;
    String charset = null;
    public static Hashtable registry = new Hashtable();
    static Class cachedClass;

    public int textLength() {
        return getSourceText().length();
    }

    public String getHtmlRange2(int i, int j) {
        return getHtml().substring(i, i + j);
    }

    public String getTextRange(int i, int j) {
        return getSourceText().substring(i, i + j);
    }

    public static void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setTraceEnabled(boolean flag) {
        traceEnabled = flag;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    public static boolean isUseSystemClipboard() {
        return defaultStyles;
    }

    public static void setUseSystemClipboard(boolean flag) {
        defaultStyles = flag;
    }

    public void setHtml2(String s) {
        setHtmlText(s);
    }

    public void setHtmlText(String s) {
        if (s == null)
            return;
        if (debugEnabled2)
            new WordChecker(s);
        synchronized (editor.getTreeLock()) {
            charsetFromHeader = false;
            charset = null;
            String html = convert(s);
            if (charsetFromHeader) {
                html = convertCharset(html);
            }
            try {
                setHtml(html);
            } catch (Exception e) {
            }
        }
    }

    public void setHtmlUnlocked(String s) {
        if (s == null)
            return;
        if (debugEnabled2)
            new WordChecker(s);
        charsetFromHeader = false;
        charset = null;
        String html = convert(s);
        if (charsetFromHeader) {
            html = convertCharset(html);
        }
        try {
            setHtml(html);
        } catch (Exception e) {
        }
    }

    public void mouseClicked(MouseEvent mouseevent) {
    }

    public void mouseEntered(MouseEvent mouseevent) {
        dispatchMouseEvent(mouseevent);
    }

    public void mouseExited(MouseEvent mouseevent) {
        dispatchMouseEvent(mouseevent);
    }

    public void mousePressed(MouseEvent mouseevent) {
    }

    public void mouseReleased(MouseEvent mouseevent) {
        try {
            if (beforeLoad && pendingLink != null) {
                int i = editor.getUI().viewToModel(editor, new Point(mouseevent.getX(), mouseevent.getY()));
                Position position = editor.getDocument().createPosition(i);
                if (!mouseevent.isControlDown() && matchStart != -1 && matchEnd != -1) {
                    editor.getDocument().remove(matchStart, matchEnd - matchStart);
                }
                editor.setCaretPosition(position.getOffset());
                insertHtmlFragment(pendingLink);
                editor.getCaret().setVisible(true);
                beforeLoad = false;
                mouseevent.consume();
                editor.setCursor(Cursor.getDefaultCursor());
                ((HTMLEditorKit) editor.getEditorKit()).setDefaultCursor(Cursor.getDefaultCursor());
                updateAfterDrop();
            }
            pressEvent = null;
        } catch (Exception e) {
        }
        if (!editor.isEditable())
            return;
        if (mouseevent.isPopupTrigger() && busy || mouseevent.getModifiers() == 4 && busy) {
            beforePopup();
            onPopupTrigger(mouseevent);
            localizePopup(popupMenu);
        }
        dispatchMouseEvent(mouseevent);
    }

    protected void onPopupTrigger(MouseEvent mouseevent) {
    }

    public JEditorPane getEditor2() {
        return editor;
    }

    public Element getCaretElement() {
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty()
                && ((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()) != null) {
            View view = HtmlTextUtil.findViewForElement(((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                try {
                    return view.getElement();
                } catch (Throwable throwable) {
                    return null;
                }
            }
        }
        return null;
    }

    protected void beforePopup() {
    }

    public void setLinkTarget(String s) {
        encoding = s;
    }

    // Checks whether the element's name attribute is the given tag.
    public boolean hasTag(Element element, HTML.Tag tag) {
        Object obj = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (obj instanceof HTML.Tag && (HTML.Tag) obj == tag)
            return true;
        return false;

    }

    protected View findBlockView(Element element) {
        View view = editor.getUI().getRootView(editor);
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element && (view1 instanceof TableBorderView)) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findBlockViewIn(view1, element);
                if (view2 != null && (view2 instanceof TableBorderView)) {
                    return view2;
                }
            }
        }

        return null;
    }

    protected View findBlockViewIn(View view, Element element) {
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element && (view1 instanceof TableBorderView)) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findBlockViewIn(view1, element);
                if (view2 != null && (view2 instanceof TableBorderView)) {
                    return view2;
                }
            }
        }

        return null;
    }

    protected View findViewFor(Element element) {
        View view = editor.getUI().getRootView(editor);
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findViewIn(view1, element);
                if (view2 != null) {
                    return view2;
                }
            }
        }

        return null;
    }

    protected View findViewIn(View view, Element element) {
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findViewIn(view1, element);
                if (view2 != null) {
                    return view2;
                }
            }
        }

        return null;
    }

    public void mouseMoved(MouseEvent mouseevent) {
    }

    private static int resolveTabSize() {
        if (initialized) {
            return counter;
        }
        initialized = true;

        try {
            counter = 10;
        } catch (Throwable throwable) {
            counter = 5;
        }
        return counter;
    }

    String getSelectedHtml() {
        String s = getSelectionHtmlCompact();
        EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();

        if (editor.getSelectionStart() == editor.getSelectionEnd() && document.pendingElements.isEmpty() && document.getImageAt(editor.getCaretPosition()) != null) {
            View view = HtmlTextUtil.findViewForElement(document.getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                s = getElementHtml2(view.getElement());
            }
            return s;
        }

        if (document.getCellAt(editor.getCaretPosition()) != null && document.pendingElements.isEmpty()) {
            String s1 = s;
            int i = s1.indexOf(xorDecode(""));
            if (i != -1 && s1.lastIndexOf(xorDecode("")) != -1)
                s1 = new StringBuffer().append(xorDecode("")).append(s1.substring(s1.indexOf("", i) + 1, s1.lastIndexOf(xorDecode(""))))
                        .toString();
            s = s1;
        }
        if (s.trim().startsWith(xorDecode(""))) {
            s = s.trim().substring(3);
            if (s.endsWith(xorDecode("")))
                s = s.substring(0, s.lastIndexOf(xorDecode("")));
        }
        return s;
    }

    boolean isWithinHandle(int i, int j, int k, int l) {
        if (k - 6 < i && i < k + 6 && l - 6 < j && j < l + 6) {
            return true;
        }
        return false;
    }

    public void mouseDragged(MouseEvent mouseevent) {
    }

    protected boolean isOverSelection(MouseEvent mouseevent) {
        if (!editor.isEditable())
            return false;
        JTextComponent textcomponent = editor;
        Caret caret = textcomponent.getCaret();
        int i = caret.getDot();
        int j = caret.getMark();
        if (i != j) {
            int k = textcomponent.viewToModel(new Point(mouseevent.getX(), mouseevent.getY()));
            int l = Math.min(i, j);
            int i1 = Math.max(i, j);
            if (k >= l && k < i1 || ((EditableHtmlDocument) editor.getDocument()).getImageAt(l) != null && i != j) {
                return true;
            }
        }
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty()
                && ((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()) != null) {
            View view = HtmlTextUtil.findViewForElement(((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                if (((ImageView) view).hasImageMap())
                    return false;

                if (exportPath != null)
                    return false;

                int j2 = editor.getUI().viewToModel(editor, new Point(mouseevent.getX(), mouseevent.getY()));

                if (view.getStartOffset() <= j2 && j2 <= view.getEndOffset())
                    return true;
            }
        }
        return false;
    }

    public void selectCurrentElement() {
        busy2 = true;
        editor.select(((EditableHtmlDocument) editor.getDocument()).getBodyElement().getStartOffset(),
                ((EditableHtmlDocument) editor.getDocument()).getBodyElement().getEndOffset());
        busy2 = false;
    }

    public boolean exportPdf(String s) {
        try {
            if (s == null)
                return false;
            File file1 = new File(s);
            file1.toURL();
            FileOutputStream fileoutputstream = new FileOutputStream(file1);
            new StringWriter();

            try {
                HtmlPdfWriter htmlpdfwriter = new HtmlPdfWriter();
                htmlpdfwriter.startExportDefault(fileoutputstream, this);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                JOptionPane.showMessageDialog(null, new StringBuffer().append(xorDecode("")).append(throwable.getMessage()).toString(), xorDecode(""), 0);
            }
            fileoutputstream.flush();
            fileoutputstream.close();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            JOptionPane.showMessageDialog(null, new StringBuffer().append(xorDecode("")).append(exception.getMessage()).toString(), xorDecode(""), 0);
        }
        return false;
    }

    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode(""))) {
            String s = addressField.getText();
            if (!s.trim().startsWith(xorDecode("")) && !s.trim().startsWith(xorDecode("")) && !s.trim().startsWith(xorDecode("")))
                s = new StringBuffer().append(xorDecode("")).append(s).toString();
            try {
                navigate(new URL(s));
            } catch (Throwable throwable) {
            }
        }
        URL url;
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode(""))) {
            url = (URL) history.peek();
            if (url != null)
                navigate(url);
        }
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode(""))) {
            url = (URL) history.pop();
            if (url != null)
                history2.push(url);
            if (!history.isEmpty())
                url = (URL) history.pop();
            if (url != null)
                navigate(url);
        }
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")) && !history2.isEmpty()) {
            url = (URL) history2.pop();
            if (url != null)
                navigate(url);
        }
        if (actionevent.getActionCommand().equals(xorDecode("")))
            executeAction();
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")))
            openFileDialog();
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")))
            applyEditorState();
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")))
            setHtml("");
        if (actionevent.getActionCommand().equals(xorDecode(""))) {
            JEditorPane jeditorpane = editor;
            View view = jeditorpane.getUI().getRootView(jeditorpane);
            if (getFontSize() > 0) {
                if (getFontSize() - 2 > 0)
                    setFontSize(getFontSize() - 2);
                else
                    setFontSize(0);
                try {
                    view.changedUpdate(((EditableHtmlDocument) view.getDocument()).createChangeEvent(view.getElement()), editor.getVisibleRect(), view.getViewFactory());
                } catch (Throwable throwable1) {
                    throwable1.printStackTrace();
                }
            }
        }
        if (actionevent.getActionCommand().equals(xorDecode(""))) {
            JEditorPane jeditorpane1 = editor;
            View view1 = jeditorpane1.getUI().getRootView(jeditorpane1);
            setFontSize(getFontSize() + 2);
            try {
                view1.changedUpdate(((EditableHtmlDocument) view1.getDocument()).createChangeEvent(view1.getElement()), editor.getVisibleRect(), view1.getViewFactory());
            } catch (Throwable throwable2) {
                throwable2.printStackTrace();
            }
        }
    }

    public void onFocusGained() {
    }

    public void onFocusLost() {
    }

    protected void copyCurrentElement() {
        StringTransferable stringtransferable = new StringTransferable(getSelectionAsText());
        stringtransferable.setHtmlText(getSelectionAsText());
        getSystemClipboard(this).setContents(stringtransferable, null);
    }

    protected void copySelection() {
        if (getAnchorOffset() == 1) {
            copyCurrentElement();
            return;
        }
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty()
                && ((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()) != null) {
            View view = HtmlTextUtil.findViewForElement(((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                String s1 = getElementHtml2(view.getElement());
                StringTransferable stringtransferable = new StringTransferable(s1);
                stringtransferable.setHtmlText(getSelectionAsText());
                getSystemClipboard(this).setContents(stringtransferable, null);
            }
        }
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty())
            return;
        try {
            boolean flag = false;
            EditableHtmlDocument htmldocument = (EditableHtmlDocument) editor.getDocument();
            String s;
            try {
                String s2 = System.getProperty(xorDecode(""));
                if (s2 != null && s2.startsWith(xorDecode("")))
                    flag = true;
            } catch (Throwable throwable) {
            }
            if (htmldocument.getCellAt(editor.getCaretPosition()) != null && htmldocument.pendingElements.isEmpty()) {
                s = HtmlTextUtil.trimLevels(getSelectionHtmlCompact(), editor.getCaretPosition(), htmldocument);
            } else if (!htmldocument.pendingElements.isEmpty()) {
                htmldocument.getTableAt(editor.getCaretPosition());
                int i = ((Element) htmldocument.pendingElements.get(0)).getStartOffset();
                int j = ((Element) htmldocument.pendingElements.get(htmldocument.pendingElements.size() - 1)).getEndOffset();
                Element element1 = (Element) htmldocument.pendingElements.get(0);
                Element element2 = (Element) htmldocument.pendingElements.get(htmldocument.pendingElements.size() - 1);
                Element element3 = htmldocument.getTableAt(element1.getStartOffset());
                Element element4 = htmldocument.getTableAt(element2.getStartOffset());
                int k = Math.min(i, j);
                int l = Math.max(i, j);
                int i1 = editor.getSelectionStart();
                int j1 = editor.getSelectionEnd();
                int k1 = Math.min(i1, j1);
                int l1 = Math.max(i1, j1);
                if (k <= k1 && l1 <= l || k1 == l1) {
                    if (element4 != element3)
                        s = getSelectionHtmlCompact();
                    else
                        s = HtmlTextUtil.buildTableMarkup(htmldocument.pendingElements);
                } else {
                    s = getSelectionHtmlCompact();
                }
            } else {
                s = getSelectionHtmlCompact();
            }
            s = HtmlTextUtil.trimBetweenLevels(s, editor.getSelectionStart(), editor.getSelectionEnd(), htmldocument);
            StringTransferable stringtransferable1 = new StringTransferable(s);
            stringtransferable1.setHtmlText(getSelectionAsText());
            getSystemClipboard(this).setContents(stringtransferable1, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public String getElementHtml2(Element element) {
        HTMLDocument htmldocument = (HTMLDocument) editor.getDocument();
        int i = editor.getSelectionStart();
        int j = editor.getSelectionEnd();
        StringWriter stringwriter = new StringWriter();
        AttributeFilter attributefilter = new AttributeFilter(stringwriter, htmldocument, i, j - i);
        try {
            attributefilter.writeElement(element);
        } catch (Exception exception) {
        }
        return stringwriter.toString();
    }

    // The access check result is not used; a private clipboard is always returned.
    private Clipboard getSystemClipboard(Component component) {
        boolean flag = true;
        SecurityManager securitymanager = System.getSecurityManager();
        if (securitymanager != null) {
            try {
                securitymanager.checkSystemClipboardAccess();
                flag = true;
            } catch (SecurityException _ex) {
                flag = false;
            }
        }
        if (sharedClipboard == null)
            sharedClipboard = new Clipboard(xorDecode(""));
        return sharedClipboard;
    }

    public boolean isNewlineCollapsed() {
        return autoCompleteEnabled;
    }

    public void setNewlineCollapsed(boolean flag) {
        autoCompleteEnabled = flag;
    }

    String collapseNewlines(String s) {
        String s1;
        if (autoCompleteEnabled)
            s1 = replaceAll(s, "\n", xorDecode(""));
        else
            s1 = replaceAll(s, "\n", xorDecode(""));
        return s1;
    }

    // Uses reflection to set a boolean field to true on the default paste, copy and cut transfer actions.
    public void enableClipboardActions(Clipboard systemclipboard) {
        if (clipboardHooked) {
            return;
        } else {
            try {
                Action action = TransferHandler.getPasteAction();
                Field field = action.getClass()
                        .getDeclaredField(xorDecode(""));
                field.setAccessible(true);
                field.setBoolean(action, true);
                Action action1 = TransferHandler.getCopyAction();
                Field field1 = action1.getClass()
                        .getDeclaredField(xorDecode(""));
                field1.setAccessible(true);
                field1.setBoolean(action1, true);
                Action action2 = TransferHandler.getCutAction();
                Field field2 = action2.getClass().getDeclaredField(xorDecode(""));
                field2.setAccessible(true);
                field2.setBoolean(action2, true);
            } catch (Throwable _ex) {
            }
            return;
        }
    }

}
