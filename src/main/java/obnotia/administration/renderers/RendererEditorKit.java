/*
 * HTML editor kit that supplies its own stylesheet, view factory, parser, document and writer to a
 * JEditorPane. getStyleSheet builds a FilteringStyleSheet once, from a resource found through a
 * class loaded by name. createDefaultDocument links it under a pane-specific or fresh StyleSheet
 * and returns an EditableHtmlDocument. getViewFactory prefers a factory set class-wide by
 * setViewFactoryClass over the per-kit HtmlViewFactory. createInputAttributes rebuilds typing
 * attributes from the caret's element and clears font family, size or colour once each when asked.
 * install stores the pane that the stylesheet and settings lookups use.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.components.RendererBase;
import obnotia.administration.renderers.parsers.HtmlParser;

public class RendererEditorKit extends HTMLEditorKit {

    StyleSheet styleSheet;
    /**
     * Each kit has its own HtmlViewFactory.
     */
    private ViewFactory defaultViewFactory = new HtmlViewFactory();
    /**
     * Static, so a factory set through setViewFactoryClass applies to every instance of this kit.
     */
    static String viewFactoryClassName = null;
    static ViewFactory customViewFactory = null;

    MutableAttributeSet inputAttributes;
    EditorSettings pageState;
    boolean pending = false;

    String customStyle = null;
    int fontSizeOverride = -1;
    boolean clearFontFamily = false;
    boolean clearFontSize = false;
    /**
     * These flags act once: each is reset at the end of the next createInputAttributes that
     * honours it.
     */
    boolean clearForeground = false;

    JEditorPane editorPane;
    /**
     * Cached after the first successful loadClass and shared by all kits.
     */
    static Class resourceClass;

    public void insertHTML(HTMLDocument doc, int offset, String html,
            int popDepth, int pushDepth,
            HTML.Tag insertTag)
            throws BadLocationException, IOException {
        // Anything the StyleMetrics check throws is swallowed, so insertion always continues to
        // the standard HTMLEditorKit insertion.
        try {
            if (StyleMetrics.isKnownProperty(doc)) {
            }
        } catch (Throwable t) {
        }
        super.insertHTML(doc, offset, html, popDepth, pushDepth, insertTag);
    }

    /**
     * Class.getResourceAsStream resolves a relative name against that class's package. Any
     * failure, including the NoClassDefFoundError from loadClass, yields null.
     */
    static InputStream openResource(String resource) {
        try {

            if (resourceClass == null) {
                resourceClass = loadClass(decodeString(""));
            }
            return resourceClass.getResourceAsStream(resource);
        } catch (Throwable e) {
        }
        return null;
    }

    public void setStyleSheet(StyleSheet s) {
        styleSheet = s;
    }

    /**
     * If the resource is missing, the null stream makes the reader constructor throw. The
     * exception is printed and the empty FilteringStyleSheet is kept. Because styleSheet is then
     * non-null, loading is not retried.
     */
    public StyleSheet getStyleSheet() {
        // lazily load the default stylesheet.
        if (styleSheet == null) {
            styleSheet = new FilteringStyleSheet(this);
            try {
                InputStream in = openResource(decodeString(""));
                Reader re = new BufferedReader(new InputStreamReader(in));
                styleSheet.loadRules(re, null);
                re.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return styleSheet;
    }

    /**
     * The name is always stored, but an instance is made only while none exists. A later call with
     * another class name keeps the first factory, and a failed instantiation leaves it null so the
     * next call tries again.
     */
    public static void setViewFactoryClass(String viewFactoryClass) {
        viewFactoryClassName = viewFactoryClass;
        if (customViewFactory == null) {
            try {
                customViewFactory = (ViewFactory) Class.forName(viewFactoryClassName).newInstance();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public ViewFactory getViewFactory() {
        // Both must be set, so a name whose class could not be instantiated falls back to the
        // default factory.
        if ((viewFactoryClassName != null) && (customViewFactory != null)) {
            return customViewFactory;
        }
        return defaultViewFactory;
    }

    public void write(Writer out, Document doc, int pos, int len)
            throws IOException, BadLocationException {
        // HTMLDocument is tested first because it is also a StyledDocument and would otherwise get
        // the minimal writer.
        if (doc instanceof HTMLDocument) {
            AttributeFilter w = new AttributeFilter(out, (HTMLDocument) doc, pos, len);
            w.write();
        } else if (doc instanceof StyledDocument) {
            MinimalHTMLWriter w = new MinimalHTMLWriter(out, (StyledDocument) doc, pos, len);
            w.write();
        } else {
            super.write(out, doc, pos, len);
        }
    }

    /**
     * addStyle(null, null) creates an unnamed style in the kit's stylesheet; it is created once
     * per kit and reused.
     */
    public MutableAttributeSet getOrCreateInputStyle() {
        if (inputAttributes == null) {
            StyleSheet styles = getStyleSheet();
            inputAttributes = styles.addStyle(null, null);
        }
        return inputAttributes;
    }

    public MutableAttributeSet getInputAttributes() {
        this.inputAttributes = getOrCreateInputStyle();
        // Composed text marks input-method text still being composed, and must not carry into
        // committed typing.
        this.inputAttributes.removeAttribute(StyleConstants.ComposedTextAttribute);
        try {
            // Errors in the settings lookup are swallowed, leaving pageState at its previous
            // value.
            pageState = StyleMetrics.findEditorSettings((Container) this.editorPane);
        } catch (Throwable ex) {
        }
        if (customStyle != null) {
        }

        if (fontSizeOverride != -1) {
        }

        return this.inputAttributes;
    }

    public void setCustomStyle(String style) {
        this.customStyle = style;
    }

    public void setFontSizeOverride(int fontSizeOverride) {
        this.fontSizeOverride = fontSizeOverride;
    }

    protected HTMLEditorKit.Parser getParser() {
        // A new HtmlParser is returned on every call.
        return new HtmlParser();
    }

    /**
     * StyledEditorKit calls this when the caret moves. The set is emptied first, then refilled
     * from the neighbouring BR context and the element's own attributes.
     */
    protected void createInputAttributes(Element element, MutableAttributeSet set) {
        //removing old attributes and readding only those we need
        set.removeAttributes(set);

        // Throws ClassCastException if the element belongs to any other document type; the cast
        // sits outside the try below.
        EditableHtmlDocument doc = (EditableHtmlDocument) element.getDocument();
        // next to a line break, carry over the attributes of the preceding character
        try {
            // For an element starting at offset 10, the character element at offset 9 is examined.
            // If either it or this element is a BR, and it starts after offset 1, its attributes
            // minus the tag name are carried over.
            if (element.getStartOffset() > 0) {
                Element e = doc.getCharacterElement(element.getStartOffset() - 1);
                if ((e.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR || element.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR) && e.getStartOffset() > 1) {
                    AttributeSet prevAttr = e.getAttributes().copyAttributes();
                    MutableAttributeSet newAttrib = new SimpleAttributeSet();
                    newAttrib.addAttributes(prevAttr);
                    newAttrib.removeAttribute(StyleConstants.NameAttribute);
                    set.addAttributes(newAttrib);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        RendererBase rp = (RendererBase) element.getAttributes().getAttribute(decodeString(""));
        String empty = (String) element.getAttributes().getAttribute(decodeString(""));
        // When both attributes match, the element's VALUE attribute is mapped to the renderer's
        // label in the shared EditorSettings registry.
        if ((rp != null) && (empty.equals(decodeString("")))) {
            EditorSettings.registry.put(element.getAttributes().getAttribute(HTML.Attribute.VALUE), rp.getLabel());

        }

        // Added after the carried-over attributes, so for shared keys the element's own values
        // win.
        set.addAttributes(element.getAttributes());

        set.removeAttribute(StyleConstants.ComposedTextAttribute);
        Object o = set.getAttribute(StyleConstants.NameAttribute);
        // Images, rules, breaks, comments, form fields and unknown tags are renamed to CONTENT, so
        // text typed next to them becomes plain content. An image also loses its source and size.
        if (o instanceof HTML.Tag) {
            HTML.Tag kind = (HTML.Tag) o;
            if (kind == HTML.Tag.IMG) {
                set.removeAttribute(HTML.Attribute.SRC);
                set.removeAttribute(HTML.Attribute.HEIGHT);
                set.removeAttribute(HTML.Attribute.WIDTH);
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            } else if (kind == HTML.Tag.HR) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            } else if (kind == HTML.Tag.BR) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
            } else if (kind == HTML.Tag.COMMENT) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                set.removeAttribute(HTML.Attribute.COMMENT);
            } else if (kind == HTML.Tag.INPUT) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                set.removeAttribute(HTML.Tag.INPUT);
            } else if (kind == HTML.Tag.TEXTAREA) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                set.removeAttribute(HTML.Tag.TEXTAREA);
            } else if (kind == HTML.Tag.SELECT) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                set.removeAttribute(HTML.Tag.SELECT);
            } else if (kind instanceof HTML.UnknownTag) {
                set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                set.removeAttribute(HTML.Attribute.ENDTAG);
            }
        }

        if (clearFontFamily) {
            set.removeAttribute(StyleConstants.FontFamily);
            set.removeAttribute(CSS.Attribute.FONT_FAMILY);
            clearFontFamily = false;
        }

        if (clearFontSize) {
            set.removeAttribute(StyleConstants.FontSize);
            set.removeAttribute(CSS.Attribute.FONT_SIZE);
            clearFontSize = false;
        }
        if (clearForeground) {
            set.removeAttribute(StyleConstants.Foreground);
            set.removeAttribute(CSS.Attribute.COLOR);
            clearForeground = false;
        }
    }

    /**
     * The pane is stored before the standard install so that createDefaultDocument and
     * getInputAttributes can find its EditorSettings.
     */
    public void install(JEditorPane pane) {
        this.editorPane = pane;
        super.install(pane);
    }

    public Document createDefaultDocument() {
        StyleSheet styles = getStyleSheet();
        StyleSheet ss = null;
        // Without a pane, or without settings found for it, a fresh StyleSheet is used; otherwise
        // the settings' own stylesheet is used.
        if ((editorPane == null) || (StyleMetrics.findEditorSettings((Container) editorPane) == null)) {
            ss = new StyleSheet();
        } else {
            ss = StyleMetrics.findEditorSettings((Container) editorPane).getStyleSheet();
        }

        // Linking the kit's stylesheet adds its rules to the document's lookup without copying
        // them.
        ss.addStyleSheet(styles);
        EditableHtmlDocument doc = new EditableHtmlDocument(ss);
        doc.putProperty(decodeString(""),
                new Boolean(true));
        doc.setParser(getParser());
        // A non-negative priority makes JEditorPane load page content on a separate thread. The
        // token threshold sets how many parsed tokens are buffered before each update of the
        // element structure.
        doc.setAsynchronousLoadPriority(4);
        doc.setTokenThreshold(100);
        return doc;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, which
     * openResource catches with its Throwable handler.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException nfe) {
            throw new NoClassDefFoundError(nfe.getMessage());
        }
    }

    /**
     * The same position-keyed XOR scheme as the other decodeString methods, using this kit's own
     * five keys.
     */
    private static String decodeString(String source) {
        if (source.length() == 0) return source;
        char[] result = source.toCharArray();
        int length = result.length;
        int i = 0;
        // each character is xor-ed with a key that repeats every five positions
        do {
            switch (i % 5) {
                case 0:
                    result[i] = (char) (result[i] ^ 58);
                    break;

                case 1:
                    result[i] = (char) (result[i] ^ 26);
                    break;

                case 2:
                    result[i] = (char) (result[i] ^ 20);
                    break;

                case 3:
                    result[i] = (char) (result[i] ^ 31);
                    break;

                default:
                    result[i] = (char) (result[i] ^ 33);
                    break;
            }
            i++;
        } while (i < length);
        return new String(result);
    }
}
