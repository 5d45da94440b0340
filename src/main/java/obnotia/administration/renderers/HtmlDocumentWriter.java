/*
 * Writes an HTMLDocument, whole or for an offset range, as HTML text through the inherited tag
 * helpers. write() walks the elements with the inherited iterator and skips html, body, head and
 * anything outside the range. It keeps a stack of open branch elements and emits their end tags
 * once the walk has left them, and it writes leaves through emptyTag. writeElement and
 * writeChildren recurse over the tree directly and ignore the range. emptyTag writes
 * renderer-backed inputs as their labels and writes void and implicit unknown tags in self-closing
 * form, while writeEmbeddedTags and writeMergedAttributes adjust span and style output.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.components.RendererBase;

/**
 * Writes an HTML document, or a range of it, out as HTML.
 */
public class HtmlDocumentWriter extends AttributeFilter{
    /**
     * Branch elements whose start tag has been written and whose end tag is still pending. The top
     * is the innermost open element.
     */
    Stack elementStack = new Stack();
    /**
     * rangeStart and rangeEnd hold the requested slice as pos and pos + len, so pos 10 and len 5
     * give 10 to 15.
     */
    int rangeStart = 0;
    int rangeEnd = 0;
    
    public HtmlDocumentWriter(Writer out, HTMLDocument doc) {
        // Covers the whole document, from offset 0 for doc.getLength() characters.
        this(out, doc, 0, doc.getLength());
    }
    
    public HtmlDocumentWriter(Writer out, HTMLDocument doc, int pos, int len) {
        super(out, doc, pos, len);
        rangeStart = pos;
        rangeEnd = pos + len;
    }
    
    public void write() throws IOException, BadLocationException {
        ElementIterator it = getElementIterator();
        Element next;
        Element prev = null;
        Element parent = null;
        // Line wrapping is turned off so that the tags and text are written without inserted line
        // breaks.
        setCurrentLineLength(0);
        setCanWrapLines(false);
        int depthOffset = 0;
        while ((next = it.next()) != null) {
            if (!inRange(next))
                continue;
            // A change of parent means the walk has left one or more branches, so they are popped
            // and closed until the new element's parent is on top. For example, going from a leaf
            // inside one p to the next p closes the first p.
            if (prev != null && prev.getParentElement() != next.getParentElement()) {
                while (!elementStack.empty() && elementStack.peek() != next.getParentElement())
                    endTag((Element) elementStack.pop());
            } else if (prev != null) {
                Element prevPeek = (Element) elementStack.peek();
                if (prevPeek == prev) {
                    elementStack.pop();
                    endTag(prevPeek);
                }
            }
            // Branches stay open on the stack until a later element's parent shows they are
            // finished, while leaves are written whole at once.
            if (!next.isLeaf()) {
                elementStack.push(next);
                startTag(next);
            } else
                emptyTag(next);
            prev = next;
        }
        // After the walk, closeOutUnwantedEmbeddedTags runs with no attribute set, and then every
        // branch still stacked is closed. Elements that synthesizedElement accepts get no end tag.
        closeOutUnwantedEmbeddedTags(null);
        while (!elementStack.empty()) {
            Element top = (Element) elementStack.pop();
            if (!synthesizedElement(top)) {
                endTag(top);
            }
        }
    }
    
    /**
     * Recursive writer that ignores the range and the stack. It writes a start tag, each child in
     * order and an end tag. TEXTAREA and SELECT get only their start and end tags, with no
     * recursion here. The casts require every element to be an AbstractDocument.AbstractElement,
     * or a ClassCastException is thrown.
     */
    public void writeElement(Element elem) throws IOException, BadLocationException {
        setCanWrapLines(false);
        if (matchNameAttribute(elem.getAttributes(), HTML.Tag.TEXTAREA)) {
            startTag(elem);
            endTag(elem);
        } else if (matchNameAttribute(elem.getAttributes(), HTML.Tag.SELECT)) {
            startTag(elem);
            endTag(elem);
        } else if (((AbstractDocument.AbstractElement) elem).isLeaf()) {
            emptyTag(elem);
        } else {
            startTag(elem);
            int n = ((AbstractDocument.AbstractElement) elem).getElementCount();
            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement child = (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) elem).getElement(i);
                writeElement(child);
            }
            endTag(elem);
        }
    }
    
    /**
     * Writes elem's children through writeElement without any tag for elem itself. A leaf elem is
     * written as an empty tag instead.
     */
    public void writeChildren(Element elem) throws IOException, BadLocationException {
        setCanWrapLines(false);
        if (((AbstractDocument.AbstractElement) elem).isLeaf()) {
            emptyTag(elem);
        } else {
            int n = ((AbstractDocument.AbstractElement) elem).getElementCount();
            for (int i = 0; i < n; i++) {
                AbstractDocument.AbstractElement child = (AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) elem).getElement(i);
                writeElement(child);
            }
        }
    }
    
    /**
     * Excludes the html, body and head wrappers so that only their contents are written. Otherwise
     * an element counts if it starts inside [start, end) or starts before start and still spans
     * it. With range 10 to 20, an element from 5 to 12 passes the second test, while one from 20
     * to 25 fails both.
     */
    protected boolean inRange(Element next) {
        int start = getStartOffset();
        int end = getEndOffset();
        
        if ((matchNameAttribute(next.getAttributes(), HTML.Tag.HTML)) ||
                (matchNameAttribute(next.getAttributes(), HTML.Tag.BODY)) ||
                (matchNameAttribute(next.getAttributes(), HTML.Tag.HEAD))) {
            return false;
        }
        
        return (next.getStartOffset() >= start && next.getStartOffset() < end) ?
            true :
                ((start >= next.getStartOffset() && start < next.getEndOffset()) ? true : false);
    }
    
    /**
     * Decides whether an unknown leaf may be written in self-closing form. Tags that TagRegistry
     * reports as known and standard give true. Otherwise the siblings with the same name are
     * scanned: if any of them carries ENDTAG with the expected value, the tag has an explicit
     * close and the result is false, else true. Any Throwable, such as from a null name or parent,
     * yields false.
     */
    public boolean isImplicitElement(Element elem) {
        try {
            AttributeSet attr = elem.getAttributes();
            String name = elem.getName();
            
            if (TagRegistry.isKnownTag(name)) {
                if (TagRegistry.isStandardTag(name))
                    return true;
            }
            
            Element parent = elem.getParentElement();
            Enumeration en = ((AbstractDocument.AbstractElement) parent).children();
            while (en.hasMoreElements()) {
                AbstractDocument.AbstractElement e = (AbstractDocument.AbstractElement) en.nextElement();
                if (!name.equals(e.getName()))
                    continue;
                if (e.containsAttribute(HTML.Attribute.ENDTAG,unscramble(""))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {}
        return false;
    }
    
    /**
     * Writes a leaf, and the order of checks matters. First, an INPUT with the expected class and
     * an attached RendererBase is written as its label. Next, unknown tags without ENDTAG that
     * isImplicitElement accepts are written self-closing. Then the listed void tags are written
     * self-closing, and anything else goes to the inherited emptyTag.
     */
    protected void emptyTag(Element elem) throws BadLocationException, IOException {
        AttributeSet attr = elem.getAttributes();
        
        AttributeSet list = attr;
        String clsNameObj = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
        String valueNameObj = (String) elem.getAttributes().getAttribute(HTML.Attribute.VALUE);
        boolean formElement = false;
        // formElement becomes true only when the class attribute matches and the element's tag is
        // INPUT.
        if (clsNameObj != null && clsNameObj.equals(unscramble(""))) {
            formElement = matchNameAttribute(attr, HTML.Tag.INPUT);
        }
        if (formElement) {
            // The RendererBase is looked up in the element's attributes under a string key. Its
            // label is put into EditorSettings.registry, keyed by the element's VALUE attribute,
            // and is then written as plain text in place of the input tag.
            RendererBase c = (RendererBase) list.getAttribute(unscramble(""));
            if (c != null) {
                String nameVal = (String) elem.getAttributes().getAttribute(unscramble(""));
                if (c != null) {
                    EditorSettings.registry.put(elem.getAttributes().getAttribute(HTML.Attribute.VALUE), c.getLabel());
                }
                
                closeOutUnwantedEmbeddedTags(list);
                writeEmbeddedTags(list);
                write(c.getLabel());
                return;
            }
        }
        // Unknown tags that carry no ENDTAG marker are the ones that may be written self-closing.
        if (((HTML.Tag) attr.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag) &&
                attr.getAttribute(HTML.Attribute.ENDTAG) == null) {
            if (isImplicitElement(elem)) {
                closeOutUnwantedEmbeddedTags(attr);
                writeEmbeddedTags(attr);
                write('<');
                write(elem.getName());
                writeAttributes(attr);
                write(' ');
                write('/');
                write('>');
                return;
            }
        }
        
        // Void tags are written on a new indented line as the name and attributes followed by "
        // />", after the embedded inline tags are brought in line with this element's attributes.
        if ((matchNameAttribute(elem.getAttributes(), HTML.Tag.IMG)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.BR)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.HR)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.LINK)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.META)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.INPUT)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.PARAM)) ||
                (matchNameAttribute(elem.getAttributes(), HTML.Tag.BASE))) {
            indent();
            writeLineSeparator();
            
            closeOutUnwantedEmbeddedTags(attr);
            writeEmbeddedTags(attr);
            write('<');
            write(elem.getName());
            writeAttributes(attr);
            write(' ');
            write('/');
            write('>');
            return;
        }
        super.emptyTag(elem);
    }
    
    /**
     * Before the inherited call, a SPAN entry whose value carries ENDTAG is removed from the
     * attributes under the document write lock, so that span is not written as an embedded tag.
     * This requires mutable attributes and an EditableHtmlDocument.
     */
    public void writeEmbeddedTags(AttributeSet attributes) throws IOException {
        AttributeSet ar = (AttributeSet) attributes.getAttribute(HTML.Tag.SPAN);
        if (ar != null) {
            if (ar.getAttribute(HTML.Attribute.ENDTAG) != null) {
                ((EditableHtmlDocument) getDocument()).acquireWriteLock();
                ((MutableAttributeSet) attributes).removeAttribute(HTML.Tag.SPAN);
                ((EditableHtmlDocument) getDocument()).releaseWriteLock();
            }
        }
        super.writeEmbeddedTags(attributes);
    }
    
    /**
     * In custom mode, CSS attributes are first folded into one STYLE attribute. Then each
     * remaining name, except tags, StyleConstants keys and ENDTAG, is written as a space, the
     * name, a separator literal and the value. Outside custom mode, the inherited writeAttributes
     * gets the set unchanged.
     */
    public void writeMergedAttributes(AttributeSet attr) throws IOException {
        AttributeSet tmpAttr = attr;
        if (EditorSettings.isCustomMode()) {
            tmpAttr = new SimpleAttributeSet();
            moveStyleAttributes(attr, (MutableAttributeSet) tmpAttr);
            Enumeration a = tmpAttr.getAttributeNames();
            while (a.hasMoreElements()) {
                Object name = a.nextElement();
                if ((name instanceof HTML.Tag) ||
                        (name instanceof StyleConstants) ||
                        name == HTML.Attribute.ENDTAG)
                    continue;
                write(new StringBuffer().append(" ").append(name).append(unscramble("")).append(tmpAttr.getAttribute(name)).append("").toString());
            }
        } else
            super.writeAttributes(tmpAttr);
    }
    
    /**
     * Copies the non-CSS attributes into the target and joins each CSS name and value into one
     * string that is stored as STYLE. TEXT_ALIGN is dropped when an HTML ALIGN attribute exists.
     * If no CSS attribute is collected, STYLE is not added.
     */
    private static void moveStyleAttributes(AttributeSet from, MutableAttributeSet to) {
        Enumeration a = from.getAttributeNames();
        String style = "";
        while (a.hasMoreElements()) {
            Object name = a.nextElement();
            
            if (name instanceof CSS.Attribute) {
                if (name == CSS.Attribute.TEXT_ALIGN &&
                        from.getAttribute(HTML.Attribute.ALIGN) != null)
                    continue;
                style += new StringBuffer().append(name).append("").append(from.getAttribute(name)).append("").toString();
            } else
                to.addAttribute(name, from.getAttribute(name));
        }
        if (style.length() > 0)
            to.addAttribute(HTML.Attribute.STYLE, style);
    }
    
    // Reverses the XOR scrambling of string literals.
    private static String unscramble(String value) {
        if (value.length() == 0) return value;
        char[] a = value.toCharArray();
        int i = 0;
        // Each char is XORed with one of five keys chosen by index mod 5, so a second pass
        // restores the input.
        do {
            int key = ((i % 5) == 0) ? 7 : ((i % 5) == 1) ? 73 : ((i % 5) == 2) ? 109 : ((i % 5) == 3) ? 27 : 44;
            a[i] = (char) (a[i] ^ key);
            i++;
        } while (i < a.length);
        return new String(a);
    }
}
