/*
 * Tag action for styled inline tags that may be displayed as blocks. Like the link action, each
 * start bumps and stamps the document depth, marks content pending, and pushes or pops the
 * reader's style. On an opening tag it asks StyleMetrics.hasTrimmedDisplay about the style sheet.
 * If that holds, it also opens a block and records the tag with an extra attribute; otherwise it
 * adds the attributes under HTML.Tag.A. end adds a pending space, pops the style and closes any
 * block it opened.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class StyledTagAction extends HTMLDocument.HTMLReader.TagAction {

    /**
     * Set when start opens a block and cleared in end after the block is closed, so blockClose
     * runs once per opened block.
     */
    boolean blockOpened;
    private final CustomHtmlReader owner;

    StyledTagAction(CustomHtmlReader owner) {
        owner.super();
        this.owner = owner;
        blockOpened = false;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        CustomHtmlReader.documentOf(owner).depth++;
        a.addAttribute(EditableHtmlDocument.lock, new Integer(CustomHtmlReader.documentOf(owner).depth));
        owner.contentPending = true;
        if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
            CustomHtmlReader.popStyleOf(owner);
        } else {
            CustomHtmlReader.pushStyleOf(owner);
            MutableAttributeSet sa = (MutableAttributeSet) a.copyAttributes();
            // NameAttribute goes on a copy so the style lookup can resolve rules for this tag
            // without changing a.
            sa.addAttribute(StyleConstants.NameAttribute, t);

            if (StyleMetrics.hasTrimmedDisplay(sa, CustomHtmlReader.documentOf(owner).getStyleSheet())) {
                owner.blockOpen(t, a);
                blockOpened = true;

                // Another fresh copy is used so the extra attribute goes only into the character
                // attributes, not into the set passed to blockOpen.
                MutableAttributeSet sa2 = (MutableAttributeSet) a.copyAttributes();
                sa2.addAttribute(decode(""), decode(""));

                CustomHtmlReader.charAttrOf(owner).addAttribute(t, sa2);
            } else {
                CustomHtmlReader.charAttrOf(owner).addAttribute(HTML.Tag.A, a.copyAttributes());

            }
        }
    }

    public void end(HTML.Tag t) {
        if (owner.contentPending) {
            owner.addSpace();
        }
        CustomHtmlReader.popStyleOf(owner);
        // Closing only when a block was opened keeps blockOpen and blockClose calls paired.
        if (blockOpened) {
            owner.blockClose(t);
            blockOpened = false;
        }
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Keys cycle 54, 26, 24, 75, 16. Empty input returns unchanged.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
}
