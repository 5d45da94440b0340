/*
 * Named unknown HTML tag whose breaksFlow and isBlock answers come from the constructor flags, so
 * one class can represent inline or block tags.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class ConfigurableTag extends HTML.UnknownTag {

    /**
     * These fields are package-private and non-final, so other code in the package can change the
     * answers after construction.
     */
    boolean breaksFlowFlag;
    boolean blockFlag;

    private final CustomHtmlReader owner;

    public ConfigurableTag(CustomHtmlReader owner, java.lang.String name, boolean breaksFlow, boolean blockFlag) {
        super(name);
        this.owner = owner;
        this.blockFlag = blockFlag;
        this.breaksFlowFlag = breaksFlow;
    }

    public boolean breaksFlow() {
        return breaksFlowFlag;
    }

    public boolean isBlock() {
        return blockFlag;
    }
}
