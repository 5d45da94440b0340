/*
 * Turns font-like inline elements into CSS character attributes on the owner's running set,
 * merging them with any FONT entry already there. A real start pushes the owner's style and raises
 * the document depth for a lock value. For FONT it also maps face, size and color to CSS
 * font-family, font-size and color through the document's style sheet. The tag's attributes are
 * then stored under HTML.Tag.FONT whatever the actual tag was, so later elements read and extend
 * that one entry. end, and an end tag passed to start, both pop the style.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class FontTagAction extends HTMLDocument.HTMLReader.TagAction
{
	private final CustomHtmlReader owner;
	
	FontTagAction(CustomHtmlReader customHtmlReader)
	{
		customHtmlReader.super();
		owner = customHtmlReader;
	}

	public void start(HTML.Tag t, MutableAttributeSet a)
    {
        if(a.getAttribute(HTML.Attribute.ENDTAG) != null)
        {
            owner.popStyleOf(owner);
            return;
        } else
        {
            owner.pushStyleOf(owner);
            owner.documentOf(owner).depth++;
            a.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));

            // IMPLIED is stripped before copying, so the stored FONT entry does not carry it.
            if(a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED))
                a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
            MutableAttributeSet attrCopy = (MutableAttributeSet)a.copyAttributes();
            if(owner.savedAttributes != null)
            {
                // savedAttributes is nested as a single value under the STYLE key instead of being
                // merged key by key.
                owner.charAttrOf(owner).addAttribute(HTML.Attribute.STYLE, owner.savedAttributes);
            }
            if(t == HTML.Tag.FONT)
            {
                if(a.getAttribute(javax.swing.text.html.HTML.Attribute.FACE) != null)
                {
                    owner.documentOf(owner).getStyleSheet().addCSSAttribute(owner.charAttrOf(owner), CSS.Attribute.FONT_FAMILY, a.getAttribute(javax.swing.text.html.HTML.Attribute.FACE).toString());
                }
                if(a.getAttribute(javax.swing.text.html.HTML.Attribute.SIZE) != null)
                {
                    // The size attribute is converted to points by the style sheet's getPointSize
                    // and turned into text by string concatenation before it becomes a CSS
                    // font-size.
                    owner.documentOf(owner).getStyleSheet().addCSSAttribute(owner.charAttrOf(owner), CSS.Attribute.FONT_SIZE,owner.documentOf(owner).getStyleSheet().getPointSize(a.getAttribute(javax.swing.text.html.HTML.Attribute.SIZE).toString()) + xorString(""));
                }
                if(a.getAttribute(javax.swing.text.html.HTML.Attribute.COLOR) != null){
                    owner.documentOf(owner).getStyleSheet().addCSSAttribute(owner.charAttrOf(owner), CSS.Attribute.COLOR, a.getAttribute(javax.swing.text.html.HTML.Attribute.COLOR).toString());
                }
            }
            // An existing FONT entry is copied and overlaid with the new attributes, so an inner
            // element overrides only the keys it sets; an outer face plus an inner color leaves
            // both in the stored set.
            if(owner.charAttrOf(owner).getAttribute(HTML.Tag.FONT) != null)
            {
                MutableAttributeSet fontCopy = (MutableAttributeSet)((MutableAttributeSet)owner.charAttrOf(owner).getAttribute(HTML.Tag.FONT)).copyAttributes();
                fontCopy.addAttributes(attrCopy);
                owner.documentOf(owner).depth++;
                attrCopy.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));
                owner.charAttrOf(owner).addAttribute(HTML.Tag.FONT, fontCopy);
            } else
            {
                // With no FONT entry, attrCopy itself is stored, carrying the lock value from this
                // second depth increase.
                owner.documentOf(owner).depth++;
                attrCopy.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));
                owner.charAttrOf(owner).addAttribute(HTML.Tag.FONT, attrCopy);
            }
        }
    }

    public void end(HTML.Tag t)
    {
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
                    c2 = 'Z';
                    break;
                case 3:
                    c2 = 'A';
                    break;
                case 1:
                    c2 = 'E';
                    break;
                case 2:
                    c2 = '9';
                    break;
                default:
                    c2 = 'U';
            }
            str[i1] = (char)(str[i1] ^ c2);
            i1++;
        }while(i1 < len);
    	return new String(str);
    }

}
