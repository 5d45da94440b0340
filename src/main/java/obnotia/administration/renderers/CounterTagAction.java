/*
 * Link-style tag action for the owning CustomHtmlReader. Every start, whether open or close, bumps
 * the document depth, stamps it on the attributes and marks content pending. An opening start
 * pushes the style and adds a copy of the attributes under HTML.Tag.A to the character attributes,
 * while a closing start pops the style. end first adds a space if content is still pending, then
 * pops the style.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class CounterTagAction extends HTMLDocument.HTMLReader.TagAction {

    boolean flag;
    private final CustomHtmlReader owner;

    CounterTagAction(CustomHtmlReader owner) {
        owner.super();
        this.owner = owner;
        flag = false;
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
            sa.addAttribute(StyleConstants.NameAttribute, t);
            CustomHtmlReader.charAttrOf(owner).addAttribute(HTML.Tag.A, a.copyAttributes());
        }
    }

    public void end(HTML.Tag t) {
        if (owner.contentPending) {
            owner.addSpace();
        }
        CustomHtmlReader.popStyleOf(owner);
    }
}
/*
 * Obsługa znaczników linków na edytowanym dokumencie
 */
