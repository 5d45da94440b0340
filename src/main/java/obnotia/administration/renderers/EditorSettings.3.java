package obnotia.administration.renderers;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class EditorSettings extends JRootPane
        implements Serializable, ItemListener, HyperlinkListener,
        ChangeListener, MouseListener, MouseMotionListener, ActionListener,
        ContainerListener, CaretListener, DocumentListener, KeyListener,
        DropTargetListener, ComponentListener {
    int mode = 0;

    JToolBar toolBar = new JToolBar();

    PdfExportContext handler = new PdfExportContext(this);

    JPopupMenu popupMenu;
    JFileChooser fileChooser;
    Hashtable cache;
    JScrollPane scrollPane;

    JMenuItem firstMenuItem;
    JMenu editMenu;
    JMenuItem saveItem;
    JMenuItem findItem2;
    JMenuItem printItem;
    JMenuItem copyItem;
    JMenuItem cutItem;
    JMenuItem aboutItem;
    JMenuItem pasteItem;
    JMenuItem findItem;
    JMenuItem copyItem2;

    protected javax.swing.JButton boldButton;
    protected javax.swing.JButton italicButton;

    protected JButton backButton;

    protected JButton strikeButton;

    protected javax.swing.JButton alignLeftButton;
    protected javax.swing.JButton alignCenterButton;
    protected javax.swing.JButton alignRightButton;
    protected javax.swing.JButton listButton;
    protected javax.swing.JToolBar.Separator toolBarSeparator;

    protected JButton forwardButton;
    protected JButton cutButton;

    Element currentElement;
    private boolean active = false;
    public static boolean advancedKeys = false;
    static boolean clipboardHooked = false;
    public static String baseHref = "";

    JTextField addressField = new JTextField();

    boolean interactive = false;
    boolean hyperlinkListening = false;

    Stack history = new Stack();
    boolean inSelectionDrag = false;

    boolean compressed = false;
    String charset = null;
    public static Hashtable sharedTable = new Hashtable();
    static Class cachedClass;

    public String getHtmlInRange(Element stopElement, int start, int end) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        StringWriter sw = new StringWriter();
        AttributeFilter afw = new AttributeFilter(sw, doc, start, end - start);
        try {
            afw.writeElement(stopElement);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stashMarkup(sw.toString());
    }

    public String getElementHtml(Element elem) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        StringWriter sw = new StringWriter();
        AttributeFilter afw = new AttributeFilter(sw, doc, start, end - start);
        try {
            afw.writeElement(elem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stashMarkup(sw.toString());

    }

    public String getHtmlRange(int start, int end) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        StringWriter sw = new StringWriter();
        HtmlDocumentWriter elemWriter = new HtmlDocumentWriter(sw, doc, start,
                end - start);
        try {
            elemWriter.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.tidyHtml(StyleMetrics.stripMarkers(sw
                .toString())));

    }


    public String getSelectionHtml() {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = Math.min(editor.getSelectionStart(), editor
                .getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor
                .getSelectionEnd());
        StringWriter sw = new StringWriter();
        HtmlDocumentWriter elemWriter = new HtmlDocumentWriter(sw, doc, start,
                end - start);
        try {
            elemWriter.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));

    }


    public String getRangeHtml(int start, int end) {
        return getHtmlRange(start, end);
    }


    public String getHtmlRangeCompact(int start, int end) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        StringWriter sw = new StringWriter();
        AttributeFilter writer = new AttributeFilter(sw, doc, start, end
                - start);
        try {
            writer.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));
    }

    public String getSelectionHtmlCompact() {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = Math.min(editor.getSelectionStart(), editor
                .getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor
                .getSelectionEnd());
        StringWriter sw = new StringWriter();
        AttributeFilter writer = new AttributeFilter(sw, doc, start, end
                - start);
        try {
            writer.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));
    }

    public String getElementHtmlCompact(Element elem) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        StringWriter sw = new StringWriter();
        InlineStyleHtmlWriter writer = new InlineStyleHtmlWriter(sw, doc, start,
                end - start);
        try {
            writer.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));
    }


    protected void afterInit() {
    }


    public JButton addToolButton(JToolBar tb, String tooltipText, String command,
                                 String imageFileName) {

        JButton button = new JButton(lookupIcon(imageFileName));
        tb.add(button);
        button.setText("");
        button.setToolTipText(tooltipText);
        button.setPreferredSize(new Dimension(25, 22));
        button.setActionCommand(command);
        if (clipboardHooked || advancedKeys) {
            button.addMouseListener(handler);
            button.setBorderPainted(false);
        }
        button.addActionListener(this);
        if (!clipboardHooked)
            try {
                button.setFocusable(false);
            } catch (Throwable exx) {
            }
        return button;
    }

    private JMenuItem addMenuItem(JMenu menu, String name, int mnemonic,
                                  String tooltip, ActionListener listener, ImageIcon icon,
                                  String ac) {

        JMenuItem jmi = new JMenuItem();

        jmi.setText(name);
        jmi.setIcon(icon);

        jmi.addActionListener(this);
        jmi.setMnemonic(mnemonic);
        jmi.setToolTipText(tooltip);
        jmi.setActionCommand(ac);

        menu.add(jmi);
        return jmi;
    }


    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isHyperlinkListening() {
        return hyperlinkListening;
    }

    public void setHyperlinkListening(boolean hyperlinkListening) {
        if (!this.hyperlinkListening && hyperlinkListening) {
            editor.addHyperlinkListener(this);
        } else if (this.hyperlinkListening && !hyperlinkListening) {
            editor.removeHyperlinkListener(this);
        }
        this.hyperlinkListening = hyperlinkListening;
    }


    public void hyperlinkUpdate(HyperlinkEvent e) {

        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

            if (!clipboardHooked) {
                Element hyEl = e.getSourceElement();

                if (((HTMLDocument) editor.getDocument()).getStyleSheet()
                        .getRule(xorDecode("")) != null) {
                    AttributeSet ruleAtr = ((HTMLDocument) editor.getDocument())
                            .getStyleSheet().getRule(xorDecode(""));
                    View cView = StyleMetrics.findViewForElement(hyEl, editor);
                    if (cView instanceof CssLabelView
                            && ruleAtr.getAttribute(CSS.Attribute.COLOR) != null) {
                        ((CssLabelView) cView).setForegroundOverride(StyleConstants
                                .getForeground(ruleAtr));
                        editor.repaint();
                    }
                }
            }

            if (e.getURL() != null) {
                showStatus(xorDecode("") + e.getURL().toString());
                navigate(e.getURL());

            }

        } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            if (e.getURL() != null) {
                showStatus(e.getURL().toString());
            } else {
                showStatus("");
            }

            if (!clipboardHooked) {
                Element hyEl = e.getSourceElement();

                if (((HTMLDocument) editor.getDocument()).getStyleSheet()
                        .getRule(xorDecode("")) != null) {
                    AttributeSet ruleAtr = ((HTMLDocument) editor.getDocument())
                            .getStyleSheet().getRule(xorDecode(""));
                    View cView = StyleMetrics.findViewForElement(hyEl, editor);
                    if (cView instanceof CssLabelView
                            && ruleAtr.getAttribute(CSS.Attribute.COLOR) != null) {
                        ((CssLabelView) cView).setForegroundOverride(StyleConstants
                                .getForeground(ruleAtr));
                        editor.repaint();
                    }
                }
            }

        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            showStatus(xorDecode(""));
            if (!clipboardHooked) {
                Element hyEl = e.getSourceElement();
                if (((HTMLDocument) editor.getDocument()).getStyleSheet()
                        .getRule(xorDecode("")) != null) {
                    View cView = StyleMetrics.findViewForElement(hyEl, editor);
                    if (cView instanceof CssLabelView) {
                        ((CssLabelView) cView).setForegroundOverride((Color) null);
                        editor.repaint();
                    }
                }
            }
        }

    }

    public void loadUrl(URL url1, String val) {
        if (history.isEmpty()) {
            history.push(url1);
        } else {
            if (!url1.equals(history.peek())) {
                history.push(url1);
            }
        }
        String url = StyleMetrics.replaceSubstring(url1.toString(),
                xorDecode(""), "");
        System.out.println(xorDecode("") + url.toString());
        try {

            loadPost(new URL(url), val);

            addressField.setText(url.toString());

        } catch (Throwable ex) {

        }
    }


    void openWithSystemBrowser(String url) {
        try {

            Runtime r = Runtime.getRuntime();

            String osType = System.getProperty(xorDecode(""));
            System.getProperty(xorDecode(""));
            if (osType.toLowerCase().startsWith(xorDecode(""))) {

                r.exec(commandWithArgument(xorDecode(""), url));
            } else if (osType.toLowerCase().startsWith(xorDecode(""))) {

                // Try several launch commands in turn until one succeeds
                try {
                    r.exec(commandWithArgument(xorDecode(""), url));
                } catch (Throwable ex) {
                    try {
                        r.exec(commandWithArgument(xorDecode(""), url));
                    } catch (Throwable ex2) {
                        try {
                            r.exec(commandWithArgument(xorDecode(""), url));
                        } catch (Throwable ex3) {
                            r.exec(commandWithArgument(xorDecode(""), url));
                        }
                    }

                }

            } else if (osType.toLowerCase().startsWith(xorDecode(""))) {

                r.exec(commandWithArgument(xorDecode(""), url));
            }

        } catch (Throwable ex) {
            ex.printStackTrace();

        }
    }

    private static String[] commandWithArgument(String command, String argument) {
        StringTokenizer st = new StringTokenizer(command);
        String[] cmd = new String[st.countTokens() + 1];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmd[i] = st.nextToken();
        }
        cmd[cmd.length - 1] = argument;
        return cmd;
    }


    public void navigate(URL url) {
        if (!compressed) {
            if (history.isEmpty()) {
                history.push(url);
            } else {
                if (!url.equals(history.peek())) {
                    history.push(url);
                }
            }

        }
        if (url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))) {
            setHtml2(xorDecode("") + url.toString() + xorDecode(""));

            addressField.setText(url.toString());

        } else if (url.toString().toLowerCase().endsWith(xorDecode(""))) {
            try {
                loadFromUrlWithSource(url);
            } catch (Throwable ex) {
            }

            addressField.setText(url.toString());
        } else if (url.toString().toLowerCase().endsWith(xorDecode(""))) {

            openWithSystemBrowser(url.toString());

        } else {
            try {
                if (!url.getFile().equals("") && url.getFile().indexOf("") != -1
                        || !url.toString().endsWith("")) {

                }
            } catch (Exception ex) {

            }
            String nurl = StyleMetrics.replaceSubstring(url.toString(),
                    xorDecode(""), "");

            addressField.setText(nurl.toString());
            loadLocation(nurl.toString());
        }
    }


    public void setUseStyleSheet(boolean b) {
        inSelectionDrag = b;
    }

    public boolean isUseStyleSheet() {
        return inSelectionDrag;
    }


    public void stateChanged(ChangeEvent e) {
    }


    public String getDocumentSource() {
        EditableHtmlDocument htmlDocument = (EditableHtmlDocument) editor.getDocument();

        try {
            String osType = System.getProperty(xorDecode(""));

            if (osType != null && osType.startsWith(xorDecode(""))) {

            }
        } catch (Throwable ex) {

        }


        Element body = htmlDocument.getBodyElement();

        if (charset == null || charset.equalsIgnoreCase(xorDecode(""))) {
            return decodeCharRefs(formatText(getElementHtml(body)));
        } else {
            return decodeCharRefs(unchanged(formatText(getElementHtml(body))));
        }


    }


    public String getSourceWithStylesheet() {


        try {
            String wriText = ((HtmlStyleResolver) ((HTMLDocument) editor
                    .getDocument()).getStyleSheet()).getCssText();

            if (!wriText.trim().equals(""))
                wriText = xorDecode("") + wriText
                        + xorDecode("");


            try {

                String osType = System.getProperty(xorDecode(""));

                if (osType != null && osType.startsWith(xorDecode(""))) {

                }
            } catch (Throwable ex) {

            }

            String txt = editor.getText();

            int l = txt.indexOf(xorDecode(""));
            if (l == -1) {
                l = txt.indexOf(xorDecode(""));
            }


            if (!baseHref.startsWith(xorDecode(""))) {
                int firstj = txt.indexOf(xorDecode(""));
                int lastj = txt.indexOf(xorDecode(""));
                if (firstj != -1 && lastj != -1) {
                    String lefte = txt.substring(0, firstj);
                    String righte = txt.substring(lastj + 8);

                    txt = lefte + wriText + righte;
                } else {
                    if (l != -1) {

                        String lefte = txt.substring(0, l);
                        String righte = txt.substring(l);
                        txt = lefte + wriText + righte;
                    }
                }
            } else {
                if (l != -1) {
                    String lefte = txt.substring(0, l);
                    String righte = txt.substring(l);

                    txt = lefte + wriText + righte;
                }

            }

            return decodeCharRefs(formatText(txt));

        } catch (Throwable ex) {
        }
        return editor.getText();


    }

    public JEditorPane getEditor() {
        return editor;
    }

    public JScrollPane getScrollPane() {
        return scrollPane;
    }

    private JEditorPane editor;


    public String getSelectionAsText() {

        int selectionStart = Math.min(editor.getSelectionStart(), editor
                .getSelectionEnd());
        int selectionEnd = Math.max(editor.getSelectionStart(), editor
                .getSelectionEnd());
        try {
            Document doc = editor.getDocument();
            StringBuffer tx = new StringBuffer();

            ElementIterator iterator = new ElementIterator(doc);
            javax.swing.text.AbstractDocument.AbstractElement ael = null;
            int start = selectionStart;

            while ((ael = (AbstractDocument.AbstractElement) iterator.next()) != null) {


                if (ael.getStartOffset() <= selectionEnd
                        && ael.getEndOffset() >= selectionStart
                        && ael.getAttribute(StyleConstants.NameAttribute).equals(
                        HTML.Tag.BR)) {
                    int end = ael.getStartOffset();
                    if (end < selectionStart) {
                        end = selectionStart;
                    }


                    String cText = doc.getText(start, end - start);
                    if (cText.startsWith(" ")) {
                        cText = cText.substring(1);
                    }
                    tx.append(cText);
                    tx.append("\n");
                    start = ael.getStartOffset();
                    if (start > selectionEnd) {
                        start = selectionEnd;
                    }
                }
            }


            if (start == 0) {
                return doc.getText(selectionStart, selectionEnd);
            }
            String cText = doc.getText(start, selectionEnd - start);

            if (cText.startsWith(" ")) {
                cText = cText.substring(1);
            }
            tx.append(cText);


            return tx.toString();

        } catch (Exception ex) {

            try {
                return editor.getDocument().getText(selectionStart,
                        selectionEnd - selectionStart);
            } catch (Throwable exx) {
            }

        }
        return "";
    }


    public String getAllText() {

        try {
            Document doc = editor.getDocument();
            StringBuffer tx = new StringBuffer();

            ElementIterator iterator = new ElementIterator(doc);
            javax.swing.text.AbstractDocument.AbstractElement ael = null;
            int start = 0;

            while ((ael = (AbstractDocument.AbstractElement) iterator.next()) != null) {


                if (ael.getAttribute(StyleConstants.NameAttribute).equals(
                        HTML.Tag.BR)) {
                    int end = ael.getStartOffset();

                    String cText = doc.getText(start, end - start);
                    if (cText.startsWith(" ")) {
                        cText = cText.substring(1);
                    }
                    tx.append(cText);
                    tx.append("\n");
                    start = ael.getStartOffset();

                }
            }

            if (start == 0) {
                return doc.getText(0, doc.getLength());
            }
            String cText = doc.getText(start, doc.getEndPosition().getOffset() - start);

            if (cText.startsWith(" ")) {
                cText = cText.substring(1);
            }
            tx.append(cText);


            return tx.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

    }

    public String getEncodedSource() {
        return StyleMetrics
                .replaceSubstring(StyleMetrics.replaceSubstring(StyleMetrics
                        .replaceSubstring(StyleMetrics.replaceSubstring(StyleMetrics
                                .replaceSubstring(getSourceText(),
                                        xorDecode(""),
                                        xorDecode("")), xorDecode(""),
                                xorDecode("")), xorDecode(""),
                        xorDecode("")), xorDecode(""),
                xorDecode("")), xorDecode(""),
                xorDecode(""));
    }

    public String getEncodedPlainSource() {
        return StyleMetrics.replaceSubstring(
                StyleMetrics.replaceSubstring(StyleMetrics.replaceSubstring(
                        StyleMetrics.replaceSubstring(StyleMetrics.replaceSubstring(
                                getHtml(), xorDecode(""),
                                xorDecode("")), xorDecode(""),
                        xorDecode("")), xorDecode(""),
                        xorDecode("")), xorDecode(""),
                xorDecode("")), xorDecode(""),
                xorDecode(""));
    }

    public JEditorPane getEditorPane() {
        return editor;
    }

    public String getSourceText() {

        String wriText = ((HtmlStyleResolver) ((EditableHtmlDocument) editor
                .getDocument()).getStyleSheet()).getCssText();


        if (!wriText.trim().equals(""))
            wriText = xorDecode("") + wriText
                    + xorDecode("");


        try {

            String osType = System.getProperty(xorDecode(""));

            if (osType != null && osType.startsWith(xorDecode(""))) {

            }
        } catch (Throwable ex) {

        }

        String txt = editor.getText();

        int l = txt.indexOf(xorDecode(""));
        if (l == -1) {
            l = txt.indexOf(xorDecode(""));
        }


        if (!baseHref.startsWith(xorDecode(""))) {
            int firstj = txt.indexOf(xorDecode(""));
            int lastj = txt.indexOf(xorDecode(""));
            if (firstj != -1 && lastj != -1) {
                String lefte = txt.substring(0, firstj);
                String righte = txt.substring(lastj + 8);

                txt = lefte + wriText + righte;
            } else {
                if (l != -1) {

                    String lefte = txt.substring(0, l);
                    String righte = txt.substring(l);
                    txt = lefte + wriText + righte;
                }
            }
        } else {
            if (l != -1) {
                String lefte = txt.substring(0, l);
                String righte = txt.substring(l);

                txt = lefte + wriText + righte;
            }

        }


        return decodeCharRefs(formatText(txt));


    }

    public void appendText(String val) {
        editor.setCaretPosition(editor.getDocument().getLength());

        insertHtmlFragment(val);
    }

    public void replaceElement(Element el, String val) {


        if (!el.isLeaf()) {
            try {

                int start = el.getStartOffset();
                int end = el.getEndOffset();
                editor.getDocument().remove(start, end - start);
                editor.setCaretPosition(el.getStartOffset() - 1);
                insertHtmlFragment(StyleMetrics.describeElement(el) + val + xorDecode("")
                        + el.getName() + xorDecode(""));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

}
