/*
 * Applies underline elements to the owner's character attributes. A real start pushes the owner's
 * style, writes a lock value from the incremented document depth and removes IMPLIED. Unless
 * EditorSettings.suppressTagAttributes is set, it stores a copy of the attributes under the tag.
 * For U it also adds a CSS text-decoration through the document's style sheet.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

class UnderlineTagAction extends HTMLDocument.HTMLReader.TagAction {
private final CustomHtmlReader owner;
UnderlineTagAction(CustomHtmlReader customHtmlReader) {
customHtmlReader.super();
owner = customHtmlReader;
}

    public void start(HTML.Tag t, MutableAttributeSet a)
    {
        // An end tag reaching start only pops the style, as end does, and leaves the depth counter
        // untouched.
        if(a.getAttribute(HTML.Attribute.ENDTAG) != null) {
        	owner.popStyleOf(owner);
        	return;
        }
        owner.pushStyleOf(owner);
        owner.documentOf(owner).depth++;
        a.addAttribute(EditableHtmlDocument.lock, new Integer(owner.documentOf(owner).depth));
        
        if (a.isDefined(HTMLEditorKit.ParserCallback.IMPLIED)) {
            a.removeAttribute(HTMLEditorKit.ParserCallback.IMPLIED);
        }
        if(!EditorSettings.suppressTagAttributes){
        	owner.charAttrOf(owner).addAttribute(t, a.copyAttributes());
        }	
        // Only U gets the CSS decoration; any other tag reaching this action keeps just its stored
        // attributes, or nothing when storing is suppressed.
        if (t == javax.swing.text.html.HTML.Tag.U)
            owner.documentOf(owner).getStyleSheet().addCSSAttribute(
                    owner.charAttrOf(owner),
                    CSS.Attribute.TEXT_DECORATION,
                    xorString("")
            );
    }

    public void end(javax.swing.text.html.HTML.Tag t)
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
        int i = 0;
        do
	    {
	        char c2;
	        switch(i % 5)
	        {
	        case 0:
	            c2 = '~';
	            break;
	        case 1:
	            c2 = '4';
	            break;
	        case 2:
	            c2 = '\002';
	            break;
	        case 3:
	            c2 = '5';
	            break;
	        default:
	            c2 = '7';
	            break;
	        }
	        str[i] = (char)(str[i] ^ c2);
	        i++;
		}while(i < len);
	    return new String(str);
	}
	
}
