/*
 * Paragraph view whose top margin comes from the CSS margin-top attribute, converted by
 * StyleMetrics.parseCssLength and truncated to an int.
 */
package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.CSS;
import javax.swing.text.html.ParagraphView;

public class MarginParagraphView extends ParagraphView{
    
    public MarginParagraphView(Element elem) {
        super(elem);
    }
    
    public int getMarginTop() {
        // Stays 0 when margin-top is missing or only reached through a resolve parent, because
        // isDefined checks this attribute set alone.
        int top = 0;
        if (getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP) != null &&
                getAttributes().isDefined(CSS.Attribute.MARGIN_TOP))
            top = (int) StyleMetrics.parseCssLength(getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP).toString());
        return top;
    }
    
    protected void setInsets(short top, short right, short bottom, short left) {
        super.setInsets(top, right, bottom, left);
    }
}
