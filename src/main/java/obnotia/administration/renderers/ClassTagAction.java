/*
 * Applies a class-bearing inline element to the owner's running character attributes by splitting
 * its attributes into two sets. The class and the character style attributes go straight into the
 * character attributes. The remaining attributes, without those styles, are stored under the tag
 * itself, or under a depth-numbered NamedUnknownTag when the tag is already present. The document
 * depth counter is raised twice per start and written as the lock attribute on both the parser's
 * set and the stored copy. start pushes the owner's style and end pops it; specialPending, set by
 * start, makes end add one space.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class ClassTagAction extends HTMLDocument.HTMLReader.TagAction
{
	private final CustomHtmlReader owner;
	
	ClassTagAction(CustomHtmlReader customHtmlReader)
	{
		customHtmlReader.super();
		owner = customHtmlReader;
	}

	public void start(HTML.Tag t, MutableAttributeSet a)
    {
        // specialPending is set before the end-tag check, so an end tag passed to start also
        // leaves it set for end.
        owner.specialPending = true;

        if(a.getAttribute(HTML.Attribute.ENDTAG) != null)
        {
            // savedAttributes is removed here and in end, mirroring its addition at the close of
            // the opening branch.
            if(owner.savedAttributes != null)
                owner.charAttrOf(owner).removeAttributes(owner.savedAttributes);
            owner.popStyleOf(owner);
            return;
        }
        owner.pushStyleOf(owner);
        // Each start raises the shared document depth, so lock values keep growing through the
        // document; for example, depth 4 becomes 5 here and 6 for the stored copy below.
        owner.documentOf(owner).depth++;
        a.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));
        if(owner.documentOf(owner).defaultFontFamily != null)
            a.addAttribute(CSS.Attribute.FONT_FAMILY, owner.documentOf(owner).defaultFontFamily);

        MutableAttributeSet attrCopy = (MutableAttributeSet)a.copyAttributes();
        MutableAttributeSet justStyle = (MutableAttributeSet)a.copyAttributes();
        // Keep only the class and the character style attributes; everything else, the id included, is dropped
        for(Enumeration attrKeys = a.getAttributeNames(); attrKeys.hasMoreElements();)
        {
            Object attrKey = attrKeys.nextElement();
            if(attrKey != HTML.Attribute.ID && attrKey == HTML.Attribute.CLASS || attrKey == CSS.Attribute.FONT_WEIGHT || attrKey == CSS.Attribute.FONT_SIZE || attrKey == CSS.Attribute.FONT_FAMILY || attrKey == CSS.Attribute.TEXT_DECORATION || attrKey == CSS.Attribute.FONT_STYLE || attrKey == CSS.Attribute.COLOR || attrKey == CSS.Attribute.BACKGROUND_COLOR || attrKey == CSS.Attribute.BACKGROUND || attrKey == CSS.Attribute.VERTICAL_ALIGN || attrKey == CSS.Attribute.DISPLAY)
                continue;
            justStyle.removeAttribute(attrKey);
        }

        // attrCopy keeps the class, id and other non-style attributes with the character styles
        // stripped, so those styles live only in justStyle.
        attrCopy.removeAttribute(CSS.Attribute.FONT_WEIGHT);
        attrCopy.removeAttribute(CSS.Attribute.FONT_SIZE);
        attrCopy.removeAttribute(CSS.Attribute.FONT_FAMILY);
        attrCopy.removeAttribute(CSS.Attribute.TEXT_DECORATION);
        attrCopy.removeAttribute(CSS.Attribute.FONT_STYLE);
        attrCopy.removeAttribute(CSS.Attribute.COLOR);
        attrCopy.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
        attrCopy.removeAttribute(CSS.Attribute.BACKGROUND);
        attrCopy.removeAttribute(CSS.Attribute.VERTICAL_ALIGN);
        attrCopy.removeAttribute(CSS.Attribute.DISPLAY);
        owner.documentOf(owner).depth++;
        attrCopy.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));

        // When the tag is already in the character attributes, the class key is removed and the
        // new set goes under a fresh unknown tag named with the current depth, which leaves the
        // outer element's entry in place.
        if (owner.charAttrOf(owner).getAttribute(t) != null)
        {
            owner.charAttrOf(owner).removeAttribute(HTML.Attribute.CLASS);
            NamedUnknownTag tag = new NamedUnknownTag(this, new StringBuffer()
                    .append(xorString("")).append(owner.documentOf(owner).depth).toString());
            owner.charAttrOf(owner).addAttribute(tag, attrCopy);
        } else
        {
            owner.charAttrOf(owner).addAttribute(t, attrCopy);
        }
        // Styles are merged after the tag entry and savedAttributes last, so a key present in
        // savedAttributes takes the final value.
        owner.charAttrOf(owner).addAttributes(justStyle);
        if(owner.savedAttributes != null)
            owner.charAttrOf(owner).addAttributes(owner.savedAttributes);
    }

    public void end(HTML.Tag t)
    {
        // Only the first end after a start adds the space, because the flag is cleared here.
        if(owner.specialPending)
        {
            owner.addSpace();
            owner.specialPending = false;
        }
        if(owner.savedAttributes != null)
            owner.charAttrOf(owner).removeAttributes(owner.savedAttributes);
        owner.popStyleOf(owner);
    }

    // Decodes an obfuscated string literal by XOR with a repeating five-character key.
    private static String xorString(String key)
    {
        // An empty input returns at once, because the do-while would otherwise index an empty
        // array and throw.
        if (key.length() == 0) return key;
        char str[] = key.toCharArray();
        int len = str.length;
        int i1 = 0;
	    do
	    {
	        char c2;
	        switch(i1 % 5)
	        {
	            case 0:
	                c2 = '2';
	                break;

	            case 3:
	                c2 = '(';
	                break;

	            case 1:
	                c2 = '\177';
	                break;

	            case 2:
	                c2 = '-';
	                break;

	            default:
	                c2 = '\005';
	                break;
	        }
	        str[i1] = (char)(str[i1] ^ c2);
	        i1++;
		}while(i1 < len);
		return new String(str);
	}
	
}
