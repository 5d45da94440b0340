/*
 * Block tag action that routes both opening and closing of a block tag to the owning
 * CustomHtmlReader.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class BlockTagAction extends HTMLDocument.HTMLReader.BlockAction {

    private final CustomHtmlReader owner;

    public BlockTagAction(CustomHtmlReader owner) {
        owner.super();
        this.owner = owner;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        // A start whose attributes carry ENDTAG is a closing tag reported through start, so it
        // closes instead of opening.
        if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
            owner.blockClose(t);
        } else {
            owner.blockOpen(t, a);
        }
    }

    public void end(HTML.Tag t) {
        owner.blockClose(t);
    }
}
