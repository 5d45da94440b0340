/*
 * Forwards each element to the owning reader, with no state kept here: start passes the tag and
 * its attributes to addTagElement, and end passes the tag to addLineBreak.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class TagDelegateAction extends HTMLDocument.HTMLReader.TagAction
{
	private final CustomHtmlReader owner;
	
	public TagDelegateAction(CustomHtmlReader customHtmlReader)
	{
		customHtmlReader.super();
		owner = customHtmlReader;
	}

	public void start(HTML.Tag t, MutableAttributeSet a)
    {
        owner.addTagElement(t, a);
    }

    public void end(HTML.Tag t)
    {
        owner.addLineBreak(t);
    }
	
}
