/*
 * Stores an element's attributes under its tag in the owner's character attributes and records
 * whether an end tag has been seen. It resets the owner's lastContentLength at each opening start
 * and at each end.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class FlaggedTagAction extends HTMLDocument.HTMLReader.TagAction
{

	boolean endTagSeen;
	
	private final CustomHtmlReader owner;
	
	public FlaggedTagAction(CustomHtmlReader customHtmlReader)
	{
		customHtmlReader.super();
		owner = customHtmlReader;
		endTagSeen = false;
	}

    public void start(javax.swing.text.html.HTML.Tag t, MutableAttributeSet a)
    {
        // lastContentLength is reset only for a real start, while the depth increase and lock
        // below apply to starts and end tags alike.
        if(a.getAttribute(HTML.Attribute.ENDTAG) == null)
            owner.lastContentLength = 0;
        owner.documentOf(owner).depth++;
        a.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));

        if(a.getAttribute(HTML.Attribute.ENDTAG) != null)
        {
            // Once set, endTagSeen stays true for the life of this action, since nothing here
            // clears it.
            endTagSeen = true;
            owner.charAttrOf(owner).removeAttribute(t);
            owner.popStyleOf(owner);
        } else
        {
            owner.pushStyleOf(owner);
            owner.charAttrOf(owner).addAttribute(t, a.copyAttributes());
        }
    }

    public void end(javax.swing.text.html.HTML.Tag t)
    {
    
        if(owner.lastContentLength == 0 && endTagSeen)
        {
            char chars[] = new char[1];
            chars[0] = ' ';
        }
        owner.lastContentLength = 0;
    }
	
}
