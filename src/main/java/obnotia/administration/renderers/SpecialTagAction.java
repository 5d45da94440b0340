/*
 * Tag action that hands every start of its tag straight to the owning reader's addSpecialElement.
 * On end, unless isHandled reports the close as already dealt with, it builds a fresh attribute
 * set marked ENDTAG and reports the close as another special element. isHandled answers false in
 * this class, so every end is recorded.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class SpecialTagAction extends HTMLDocument.HTMLReader.TagAction {

    private final CustomHtmlReader owner;

    public SpecialTagAction(CustomHtmlReader owner) {
        owner.super();
        this.owner = owner;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        owner.addSpecialElement(t, a);
    }

    public void end(HTML.Tag t) {
        if (!isHandled(t)) {
            // A new set is needed because end receives no attributes. The ENDTAG marker matches
            // the checks the other actions make in their start methods.
            MutableAttributeSet a = new SimpleAttributeSet();
            a.addAttribute(HTML.Attribute.ENDTAG, decode(""));
            owner.addSpecialElement(t, a);
        }
    }

    /**
     * Subclasses in the package can override this to suppress the synthetic closing element.
     */
    boolean isHandled(HTML.Tag tag) {
        return false;
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Keys cycle 86, 73, 115, 38, 44. Empty input returns unchanged.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
