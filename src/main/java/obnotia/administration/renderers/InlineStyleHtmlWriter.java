/*
 * Writes an HTML document through AttributeFilter while changing how attributes and layout are
 * emitted. When isForcedCSSGeneration is set, writeAttributes first folds each element's CSS
 * attributes into one style attribute via moveCssToStyle. It then writes the remaining attributes
 * itself; otherwise it defers to the parent. Indentation is never written, and line separators are
 * written only while lineSeparatorsEnabled holds. convertFontAttributes maps font size, face,
 * border and cellspacing onto CSS or other keys, keeping the originals.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class InlineStyleHtmlWriter extends AttributeFilter{

    /**
     * Passes every argument unchanged to AttributeFilter.
     */
    public InlineStyleHtmlWriter(Writer writer, HTMLDocument document, int i, int j) {
        super(writer, document, i, j);
    }

    /**
     * Output all of the attributes defined by the Element.
     */
    public void writeAttributes(AttributeSet attr) throws IOException {
        AttributeSet oldAttr = attr;
        // A fresh SimpleAttributeSet receives the converted attributes, so the element's own
        // attribute set is not modified while writing.
        if(isForcedCSSGeneration){
            MutableAttributeSet newAttr = new SimpleAttributeSet();
            moveCssToStyle(oldAttr, newAttr);
            Enumeration names = newAttr.getAttributeNames();

            while (names.hasMoreElements()) {
                Object name = names.nextElement();
                // Tag keys, StyleConstants keys and ENDTAG are internal markers of the Swing
                // model, so they are not written as attributes.
                if(name instanceof HTML.Tag) {
                    continue;
                }
                // ignore StyleConstants
                if(name instanceof StyleConstants) {
                    continue;
                }
                // Ignore ENDTAG
                if(name == HTML.Attribute.ENDTAG) {
                    continue;
                }
                // Each remaining attribute is written after a space as its name, a separator
                // string and its value; values are turned to text by string concatenation.
                write(" " + name + decodeString("") + newAttr.getAttribute(name) + "");
             }
        }else{
            super.writeAttributes(oldAttr);
        }
    }

    protected void writeLineSeparator() throws IOException {
	// The flag comes from AttributeFilter; while it is false, output runs on without line breaks.
	if (lineSeparatorsEnabled)
	    super.writeLineSeparator();
    }

    /**
     * Overriding with an empty body keeps every line unindented however deeply elements nest.
     */
    protected void indent() throws IOException {
    	// no indentation is written
    }


    /**
     * Collects the CSS attributes into a single style attribute and copies the others.
     */
    private static void moveCssToStyle(AttributeSet attr, MutableAttributeSet newAttr) {
        // CSS attributes are joined in the order getAttributeNames enumerates them, and all other
        // attributes are copied unchanged. The style attribute is added only when at least one CSS
        // entry remains.
        Enumeration names = attr.getAttributeNames();
         String css = "";

         while (names.hasMoreElements()) {
             Object name = names.nextElement();
             if(name instanceof CSS.Attribute) {
                 // text-align is dropped when the element also has an HTML align attribute, so
                 // alignment is not stated twice. An element whose only CSS is text-align next to
                 // align therefore gets no style attribute.
                 if (name == CSS.Attribute.TEXT_ALIGN && attr.getAttribute(HTML.Attribute.ALIGN) != null) {
                     continue;
                 }
                 css = css + name + "" + attr.getAttribute(name) + "";
             }else{
                newAttr.addAttribute(name, attr.getAttribute(name));
             }
         }
         if (css.length() > 0) {
             newAttr.addAttribute(HTML.Attribute.STYLE, css);
         }
    }

    /**
     * CSS attributes are joined into one style string, each entry preceded by a space. Font size
     * and face, border and cellspacing get an extra mapped entry next to the original. Four named
     * attributes are dropped, and everything else is copied.
     */
    private void convertFontAttributes(AttributeSet attr, MutableAttributeSet newAttr) {
        Enumeration names = attr.getAttributeNames();
         String css = "";
         while (names.hasMoreElements()) {
             Object name = names.nextElement();
             if(name instanceof CSS.Attribute) {
                  css = css + " " + name + "" + attr.getAttribute(name) + "";
             }else{
                
                Object value = attr.getAttribute(name);
                 if (name == HTML.Attribute.SIZE){
                     newAttr.removeAttribute(CSS.Attribute.FONT_SIZE);
                     // StyleSheet.getPointSize turns an HTML size value such as "3" or "+1" into
                     // points. The suffix is appended to that number, and the old font-size entry
                     // is removed first.
                     newAttr.addAttribute(CSS.Attribute.FONT_SIZE, ((HTMLDocument)getDocument()).getStyleSheet().getPointSize(""+value)+decodeString(""));
                     newAttr.addAttribute(name, value);
                 }else if(name == HTML.Attribute.FACE){
                     newAttr.removeAttribute(CSS.Attribute.FONT_FAMILY);
                     newAttr.addAttribute(CSS.Attribute.FONT_FAMILY, value);
                     newAttr.addAttribute(name, value);
                 }else if(name == HTML.Attribute.BORDER){
                    // The border value is stored again under another key, replacing any earlier
                    // entry for that key, and the original BORDER is kept.
                    newAttr.removeAttribute(decodeString(""));
                    newAttr.addAttribute(decodeString(""), value);
                     newAttr.addAttribute(name, value);                    
                 }else if(name == HTML.Attribute.CELLSPACING){
                    newAttr.removeAttribute(decodeString(""));
                    newAttr.addAttribute(decodeString(""), value);
                     newAttr.addAttribute(name, value);                    
                 }else if (name.equals(decodeString(""))){
                    // these attributes are dropped
                 }else if (name.equals(decodeString(""))){            
                 }else if (name.equals(decodeString(""))){            
                 }else if (name.equals(decodeString(""))){
                 }else{
                    newAttr.addAttribute(name, attr.getAttribute(name));
                }
             }            
         }
         if (css.length() > 0) {
             newAttr.addAttribute(HTML.Attribute.STYLE, css);
         }

    }

    /**
     * Same position-keyed XOR as the other writers use, but with this class's own keys. Empty
     * input is returned at once because the loop body runs before its length test.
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
                                                result[i] = (char) (result[i] ^ 1);
                                                break;

                                        case 1:
                                                result[i] = (char) (result[i] ^ 111);
                                                break;

                                        case 2:
                                                result[i] = (char) (result[i] ^ 96);
                                                break;

                                        case 3:
                                                result[i] = (char) (result[i] ^ 41);
                                                break;

                                        default:
                                                result[i] = (char) (result[i] ^ 96);
                                                break;
                                        }
                                        i++;
                                } while (i < length);
                                return new String(result);
                        }
}
