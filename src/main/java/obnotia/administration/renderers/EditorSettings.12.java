package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import obnotia.administration.renderers.components.RendererBase;
import obnotia.administration.renderers.parsers.HtmlParser;

public class EditorSettings extends JRootPane implements Serializable, ItemListener, HyperlinkListener, ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener {

    int mode = 0;
    private JEditorPane editor;
    JToolBar toolBar = new JToolBar();
    JFileChooser fileChooser;

    Hashtable attributes;
    PdfExportContext handler = new PdfExportContext(this);

    JMenuItem firstMenuItem;
    protected JButton backButton;

    Component focusComponent;
    JPanel statusPanel;
    private boolean modified;
    private boolean ignoreChanges2 = false;
    String filePath;
    public static String baseHref = "";

    static boolean debugEnabled = false;
    static boolean sharedFlag = false;
    boolean cleanHtml = true;

    String extraCss = null;

    public static Hashtable registry = new Hashtable();
    boolean inPlaceEdit = false, stopped = false;
    static Class classCache;

    void updateViews(Element e) {
        try {
            View view = findViewFor(e);
            if (view == null) return;
            view.setParent(view.getParent());

            if (!e.isLeaf()) {
                for (int i = 0; i < e.getElementCount(); i++) {
                    Element el = e.getElement(i);
                    updateViews(el);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void collectFormValues() {
        EditableHtmlDocument d = (EditableHtmlDocument) editor.getDocument();
        ElementIterator ei = new ElementIterator(d);
        AbstractDocument.AbstractElement e = null;
        int cnt = 0;
        while ((e = (AbstractDocument.AbstractElement) ei.next()) != null) {
            AttributeSet at = e.getAttributes();
            String clazz = (String) (e.getAttributes().getAttribute(HTML.Attribute.CLASS));
            String value = (String) (e.getAttributes().getAttribute(HTML.Attribute.VALUE));
            if (clazz != null) {
                if (clazz.equals(decode(""))) {
                    if (at.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.INPUT)) {
                        RendererBase rb = (RendererBase) at.getAttribute(decode(""));
                        if (rb != null) {
                            String name = (String) (e.getAttributes().getAttribute(decode("")));
                            if (rb != null) {
                                registry.put(e.getAttributes().getAttribute(HTML.Attribute.VALUE), rb.getLabel());
                            }
                        }
                    }
                }
            }
        }
    }

    public void refreshView(String value) {
        editor.repaint();
        updateDebugState();
    }

    void reloadEditor() {

        inPlaceEdit = true;

        collectFormValues();

        boolean op = editor.isOpaque();
        editor.updateUI();
        editor.setOpaque(op);
        try {
            editor.setDragEnabled(false);
        } catch (Throwable th) {
        }
    }

    /**
     * Set the current html document.
     */
    public void setHtml(String html) {
        stopped = false;
        try {
            if (html != null) {
                if (html.indexOf(decode("")) != -1) {
                    html = convert(html);
                }
            }
            int position = editor.getCaretPosition();

            StyleSheet ss = ((HTMLEditorKit) editor.getEditorKit()).getStyleSheet();

            HtmlStyleResolver sheet = new HtmlStyleResolver(this);

            sheet.addStyleSheet(ss);
            if (extraCss != null) sheet.addRule(extraCss);
            importStyleSheet(sheet, filePath);

            synchronized (editor.getTreeLock()) {
                EditableHtmlDocument doc = new EditableHtmlDocument(sheet);
                doc.setParser(new HtmlParser());
                doc.setPreservesUnknownTags(true);
                editor.setDocument(doc);
                doc.setAsynchronousLoadPriority(-1);
                doc.setTokenThreshold(100);
                doc.putProperty(decode(""), new Boolean(true));

                if (html.trim().equals("")) {
                    if (baseHref.startsWith(decode(""))) {
                        editor.setText(decode(""));
                        editor.selectAll();
                        editor.replaceSelection("");
                    } else editor.setText(decode(""));
                } else {
                    try {
                        editor.setText(html);
                    } catch (Throwable t) {
                    }
                }
                onLoad();
                doc.addDocumentListener(this);
                try {
                    if (position < doc.getBodyElement().getStartOffset()) {
                        position = doc.getBodyElement().getStartOffset();
                    }
                    editor.setCaretPosition(position);
                    editor.requestFocus();
                } catch (Exception e) {
                    editor.setCaretPosition(doc.getEndPosition().getOffset() - 1);
                    editor.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHtmlWithBase(String html, URL base){
        stopped = false;

        try {
            if (html != null) {
                if (html.indexOf(decode("")) != -1) {
                    html = convert(html);
                }
            }
            int position = editor.getCaretPosition();

            StyleSheet ss = ((HTMLEditorKit) editor.getEditorKit()).getStyleSheet();

            HtmlStyleResolver sheet = new HtmlStyleResolver(this);
            sheet.setBase(base);

            sheet.addStyleSheet(ss);
            if (extraCss != null) sheet.addRule(extraCss);
            importStyleSheet(sheet, filePath);

            synchronized (editor.getTreeLock()) {
                EditableHtmlDocument doc = new EditableHtmlDocument(sheet);
                doc.setPreservesUnknownTags(true);
                doc.setParser(new HtmlParser());
                editor.setDocument(doc);
                doc.setAsynchronousLoadPriority(-1);
                doc.setTokenThreshold(100);
                doc.putProperty(decode(""), new Boolean(true));
                doc.setBase(base);

                if (!html.equals("") || !baseHref.startsWith(decode(""))) {
                    try {
                        editor.setText(html);
                    } catch (Throwable t) {
                    }
                }

                onLoad();
                doc.addDocumentListener(this);
                try {
                    if (position < doc.getBodyElement().getStartOffset()) {
                        position = doc.getBodyElement().getStartOffset();
                    }
                    editor.setCaretPosition(position);
                    editor.requestFocus();
                } catch (Exception e) {
                    editor.setCaretPosition(0);
                }
            }
        } catch (Exception e) {
        }
    }

    void loadStyleSheetLinks(String rules, URL base){
        StringTokenizer st = new StringTokenizer(rules, "");
        String[] tokens = new String[st.countTokens()];
        int cnt = 0;
        while (st.hasMoreTokens()) {
            try {
                tokens[cnt] = st.nextToken();

                tokens[cnt] = tokens[cnt].trim();

                tokens[cnt] = tokens[cnt].replace('\'', '\"');

                int startIndex = tokens[cnt].indexOf(decode(""));
                int endIndex = tokens[cnt].indexOf("", startIndex + 1);
                int increment = 4;
                if (startIndex == -1) {
                    startIndex = tokens[cnt].indexOf("");
                    endIndex = tokens[cnt].indexOf("", startIndex + 1);
                    increment = 1;
                }
                if (startIndex != -1 && endIndex != -1) {
                    String fileName = tokens[cnt].substring(startIndex + increment, endIndex);
                    if (
                            fileName.trim().startsWith("")) {
                        fileName = fileName.trim().substring(1);
                    }
                    if (
                            fileName.trim().endsWith("")) {
                        fileName = fileName.trim().substring(0, fileName.trim().length() - 1);
                    }

                    URL sgmlBase = base;
                    String cssPath = fileName;
                    ((HtmlStyleResolver) ((HTMLDocument) editor.getDocument()).getStyleSheet()).
                            fetchStyleSheet(new URL(sgmlBase, cssPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cnt++;
        }
    }

    String parseStyleBlock(String rules, StyleSheet sheet, URL equalsBase){
        // break out individual rules

        StringBuffer result = new StringBuffer();
        HtmlStyleResolver sctach = null;

        StringTokenizer st = new StringTokenizer(rules, decode(""), true);
        boolean inrule = false;
        String last = "";
        String[] keywords = null;
        boolean atStyleEncountered = false, fixedSized = false;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.equals("") && last.indexOf(decode("")) == -1) {
                // we've entered a rule
                inrule = true;
            } else if (inrule == true && s.equals("")) {
                inrule = false;
            } else if (last.indexOf(decode("")) != -1 && s.equals("") &&
                    (last.indexOf(decode("")) != -1 || last.indexOf(decode("")) != -1)) {
                atStyleEncountered = true;

                try {

                    float minWidth = -1, maxWidth = -1;
                    if (last.indexOf(decode("")) != -1) {
                        String x = last.substring(last.indexOf(decode("")) + 10, last.indexOf("", last.indexOf(decode("")))).trim();
                        minWidth = StyleMetrics.parseCssLength(x);
                        if (minWidth == -1 && x.endsWith(decode(""))) {
                            minWidth = 16 * Float.parseFloat(x.substring(0, x.indexOf(decode(""))));
                        }
                    }

                    if (last.indexOf(decode("")) != -1) {
                        String x = last.substring(last.indexOf(decode("")) + 10, last.indexOf("", last.indexOf(decode("")))).trim();
                        maxWidth = StyleMetrics.parseCssLength(x);
                        if (maxWidth == -1 && x.endsWith(decode(""))) {
                            maxWidth = 16 * Float.parseFloat(x.substring(0, x.indexOf(decode(""))));
                        }
                    }
                    // the block applies when the current width lies within its limits
                    if (maxWidth != -1 && minWidth != -1 && maxWidth >= getWidth() && minWidth <= getWidth()) {
                        fixedSized = true;
                    } else if (minWidth != -1 && minWidth <= getWidth()) {
                        fixedSized = true;
                    } else if (maxWidth != -1 && maxWidth >= getWidth()) {
                        fixedSized = true;
                    }

                    if (atStyleEncountered) {

                        sctach = new HtmlStyleResolver(this);

                        Object[] obj = new Object[2];
                        obj[0] = new float[]{minWidth, maxWidth};
                        obj[1] = sctach;

                        if (((HtmlStyleResolver) ((EditableHtmlDocument) getEditor2().getDocument()).getStyleSheet()).ruleList == null) {
                            ((HtmlStyleResolver) ((EditableHtmlDocument) getEditor2().getDocument()).getStyleSheet()).ruleList = new Vector();
                        }
                        ((HtmlStyleResolver) ((EditableHtmlDocument) getEditor2().getDocument()).getStyleSheet()).ruleList.addElement(obj);
                    }

                } catch (Throwable th) {
                    th.printStackTrace();
                }

            } else if (last.indexOf(decode("")) != -1 && s.equals("") &&
                    (last.indexOf(decode("")) != -1 || last.indexOf(decode("")) != -1)) {
                atStyleEncountered = true;
                fixedSized = true;
            } else if (last.indexOf(decode("")) != -1 && s.equals("")) {

                atStyleEncountered = true;
            } else if (s.equals("") && inrule == false && atStyleEncountered) {
                atStyleEncountered = false;
                fixedSized = false;
            } else {
                // rules inside a media block are also kept in that block's own sheet
                if (atStyleEncountered && inrule && sctach != null) {
                    for (int jix = 0; jix < keywords.length; jix++) {
                        sctach.appendRule(keywords[jix].toLowerCase() + decode("") + s + "");
                    }
                }

                if (inrule && (fixedSized || !atStyleEncountered)) {
                    if (keywords != null) {
                        for (int jix = 0; jix < keywords.length; jix++) {
                            boolean idHandled = false;
                            if (keywords[jix].indexOf(decode("")) != -1) {
                                keywords[jix] = replaceAll(keywords[jix], decode(""), "");
                                idHandled = true;
                            }
                            if (keywords[jix].indexOf("") != -1 || keywords[jix].indexOf("") != -1) {
                                StringTokenizer in = new StringTokenizer(keywords[jix], "");
                                while (in.hasMoreElements()) {
                                    String sty = in.nextToken();
                                    if (sty.indexOf("") == -1 && sty.indexOf("") == -1) {
                                        if (fixedSized == false) {
                                            result.append(sty + decode("") + s + decode(""));
                                        }
                                        if (fixedSized) {
                                            if (((HtmlStyleResolver) sheet).defaultSheet == null) {
                                                ((HtmlStyleResolver) sheet).defaultSheet = new HtmlStyleResolver(this);
                                            }
                                            ((HtmlStyleResolver) sheet).defaultSheet.addStyleSheet(sctach);
                                        } else {
                                            StyleMetrics.addStyleAttributes(s, sheet, keywords[jix], equalsBase == null);
                                        }
                                    }
                                }
                            } else {
                                if (fixedSized == false) {
                                    result.append(keywords[jix] + decode("") + s + decode(""));
                                }
                                try {
                                    if (fixedSized) {
                                        if (sctach != null) {
                                            if (((HtmlStyleResolver) sheet).defaultSheet == null) {
                                                ((HtmlStyleResolver) sheet).defaultSheet = new HtmlStyleResolver(this);
                                            }
                                            ((HtmlStyleResolver) sheet).defaultSheet.addStyleSheet(sctach);
                                        }
                                    } else {
                                        StyleMetrics.addStyleAttributes(s, sheet, keywords[jix], equalsBase == null);
                                    }
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (inrule == false) {
                    StringTokenizer stt = new StringTokenizer(s, "");
                    keywords = new String[stt.countTokens()];
                    int cnt = 0;
                    while (stt.hasMoreTokens()) {
                        keywords[cnt] = stt.nextToken();
                        if (keywords[cnt].trim().startsWith(decode(""))) {
                            if (equalsBase != null) {
                                loadStyleSheetLinks(keywords[cnt].trim(), equalsBase);
                            } else {
                                loadStyleSheetLinks(keywords[cnt].trim(), ((HTMLDocument) editor.getDocument()).getStyleSheet().getBase());
                            }
                        }
                        cnt++;
                    }
                }
            }
            last = s;
        }
        return result.toString();
    }

    String parseStyleSheet(String rules, StyleSheet sheet) {
        // break out individual rules

        rules = replaceAll(rules, decode(""), "");

        String result = "";

        StringTokenizer st = new StringTokenizer(rules, decode(""), true);
        boolean inrule = false;
        String rule = "";
        String[] keywords = null;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.equals("")) {
                // we've entered a rule
                inrule = true;
            } else if (inrule == true && s.equals("")) {
                inrule = false;
            } else if (inrule) {
                if (keywords != null) {
                    for (int jix = 0; jix < keywords.length; jix++) {
                        result = result + keywords[jix] + decode("") + s + decode("");
                    }
                }
            } else {
                StringTokenizer stt = new StringTokenizer(s, "");
                keywords = new String[stt.countTokens()];
                int cnt = 0;

                while (stt.hasMoreTokens()) {
                    keywords[cnt] = stt.nextToken();
                    if (keywords[cnt].trim().startsWith(decode(""))) {

                        StringTokenizer line = new StringTokenizer(keywords[cnt], "");

                        String[] tokens = new String[line.countTokens()];
                        int lineno = 0;
                        while (line.hasMoreTokens()) {
                            try {

                                tokens[lineno] = line.nextToken();

                                tokens[lineno] = tokens[lineno].trim();

                                tokens[lineno] = tokens[lineno].replace('\'', '\"');

                                int startIndex = tokens[lineno].indexOf(decode(""));
                                int endIndex = tokens[lineno].indexOf("", startIndex + 1);
                                int increment = 4;
                                if (startIndex == -1) {
                                    startIndex = tokens[lineno].indexOf("");
                                    endIndex = tokens[lineno].indexOf("", startIndex + 1);
                                    increment = 1;
                                }
                                if (startIndex != -1 && endIndex != -1) {
                                    String fileName = tokens[lineno].substring(startIndex + increment, endIndex);
                                    if (
                                            fileName.trim().startsWith("")) {
                                        fileName = fileName.trim().substring(1);
                                    }
                                    if (
                                            fileName.trim().endsWith("")) {
                                        fileName = fileName.trim().substring(0, fileName.trim().length() - 1);
                                    }

                                    URL sgmlBase = sheet.getBase();
                                    String cssPath = fileName;
                                    if (getEditor2() == editor) {
                                        ((HtmlStyleResolver) ((HTMLDocument) editor.getDocument()).getStyleSheet()).
                                                fetchStyleSheet(new URL(sgmlBase, cssPath));
                                    }
                                }
                            } catch (Exception t) {
                                t.printStackTrace();
                            }
                            lineno++;
                        }


                    }
                    cnt++;
                }
            }
        }
        try {
            loadImports(rules, sheet);
        } catch (Throwable tgt) {

        }

        return result;
    }

    void loadImports(String rules, StyleSheet sheet){
        if (rules.indexOf(decode("")) != -1) {
            StringTokenizer st = new StringTokenizer(rules, "");
            String[] tokens = new String[st.countTokens()];
            int cnt = 0;
            while (st.hasMoreTokens()) {
                tokens[cnt] = st.nextToken();
                if (tokens[cnt].trim().startsWith(decode(""))) {

                    StringTokenizer line = new StringTokenizer(tokens[cnt], "");

                    String[] lineTokens = new String[line.countTokens()];
                    int lineno = 0;
                    while (line.hasMoreTokens()) {
                        try {
                            lineTokens[lineno] = line.nextToken();

                            lineTokens[lineno] = lineTokens[lineno].trim();

                            lineTokens[lineno] = lineTokens[lineno].replace('\'', '\"');

                            int startIndex = lineTokens[lineno].indexOf(decode(""));
                            int endIndex = lineTokens[lineno].indexOf("", startIndex + 1);
                            int increment = 4;
                            if (startIndex == -1) {
                                startIndex = lineTokens[lineno].indexOf("");
                                endIndex = lineTokens[lineno].indexOf("", startIndex + 1);
                                increment = 1;
                            }
                            if (startIndex != -1 && endIndex != -1) {
                                String fileName = lineTokens[lineno].substring(startIndex + increment, endIndex);
                                if (
                                        fileName.trim().startsWith("")) {
                                    fileName = fileName.trim().substring(1);
                                }
                                if (
                                        fileName.trim().endsWith("")) {
                                    fileName = fileName.trim().substring(0, fileName.trim().length() - 1);
                                }

                                URL sgmlBase = sheet.getBase();
                                String cssPath = fileName;
                                if (getEditor2() == editor) {
                                    ((HtmlStyleResolver) ((HTMLDocument) editor.getDocument()).getStyleSheet()).
                                            fetchStyleSheet(new URL(sgmlBase, cssPath));
                                }
                            }
                        } catch (Exception t) {
                            t.printStackTrace();
                        }
                        lineno++;
                    }
                }
                cnt++;
            }
        }
    }
}
