/*
 * Named unknown HTML tag that always reports breaksFlow and isBlock as true, so the HTML reader
 * lays it out as a block.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class BreakingBlockTagOther extends HTML.UnknownTag {

    private final CustomHtmlReader owner;

    BreakingBlockTagOther(CustomHtmlReader owner, java.lang.String name) {
        super(name);
        this.owner = owner;
    }

    public boolean breaksFlow() {
        return true;
    }

    public boolean isBlock() {
        return true;
    }
}
