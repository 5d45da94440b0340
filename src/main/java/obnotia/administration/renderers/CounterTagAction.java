package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class CounterTagAction extends HTMLDocument.HTMLReader.TagAction {

    boolean flag;
    private final EditorHtmlReader owner;

    CounterTagAction(EditorHtmlReader owner) {
        owner.super();
        this.owner = owner;
        flag = false;
    }

    public void start(HTML.Tag t, MutableAttributeSet a) {
        EditorHtmlReader.documentOf(owner).elementCounter++;
        a.addAttribute(DocumentAttributes.lock, new Integer(EditorHtmlReader.documentOf(owner).elementCounter));
        owner.contentPending = true;
        if (a.getAttribute(HTML.Attribute.ENDTAG) != null) {
            EditorHtmlReader.closeLinkOnEndTag(owner);
        } else {
            EditorHtmlReader.pushLinkStyle(owner);
            MutableAttributeSet sa = (MutableAttributeSet) a.copyAttributes();
            sa.addAttribute(StyleConstants.NameAttribute, t);
            EditorHtmlReader.linkAttributes(owner).addAttribute(HTML.Tag.A, a.copyAttributes());
        }
    }

    public void end(HTML.Tag t) {
        if (owner.contentPending) {
            owner.addSpace();
        }
        EditorHtmlReader.popLinkStyle(owner);
    }
}
/*
 * Obsługa znaczników linków na edytowanym dokumencie
 */
