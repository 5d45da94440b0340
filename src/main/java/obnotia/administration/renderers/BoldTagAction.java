/*
 * Character-level tag action for the owning CustomHtmlReader. On an opening start it saves the
 * reader's style, stamps the attributes with a rising document depth under
 * EditableHtmlDocument.lock, and merges a copy into the reader's character attributes. For B it
 * also adds a CSS font-weight. A close, whether an end call or a start carrying ENDTAG, pops the
 * saved style.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class BoldTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final CustomHtmlReader owner;

    BoldTagAction(CustomHtmlReader owner) {
        owner.super();
        this.owner = owner;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
            // Only pops the style pushed by the matching open, and returns before any depth or
            // attribute work.
            CustomHtmlReader.popStyleOf(owner);
            return;
        }
        CustomHtmlReader.pushStyleOf(owner);

        // depth is incremented before it is stored, so each opened tag gets a distinct, larger
        // number within the document.
        CustomHtmlReader.documentOf(owner).depth++;
        a.addAttribute(EditableHtmlDocument.lock, new Integer(CustomHtmlReader.documentOf(owner).depth));

        // The IMPLIED marker is dropped so that it is not copied into the character attributes
        // below.
        if (a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }

        // When skipCharacterAttributes is set, no character attributes are added. The style push
        // and depth stamp above still happen.
        if (!EditorSettings.skipCharacterAttributes) {
            CustomHtmlReader.charAttrOf(owner).addAttribute(t, a.copyAttributes());
        }

        if (t == HTML.Tag.B) {
            CustomHtmlReader.documentOf(owner).getStyleSheet().addCSSAttribute(CustomHtmlReader.charAttrOf(owner), CSS.Attribute.FONT_WEIGHT, decode(""));
        }
    }

    public void end(HTML.Tag t) {
        CustomHtmlReader.popStyleOf(owner);
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Same five-step key cycle, with keys 116, 58, 51, 61 and 30. Empty input returns
        // unchanged.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
/*
 * Obsługa znaczników <B> na edytowanym dokumencie
 */
