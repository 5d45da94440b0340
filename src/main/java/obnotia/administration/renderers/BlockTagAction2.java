/*
 * Handles an element by choosing, per element, between opening a block through the owning reader
 * and queuing a content placeholder in the reader's parse buffer. start checks the tag against the
 * document's style sheet, using a copy of its attributes with the tag name added. A display that
 * is not inline opens a block; otherwise a content spec named by an unknown tag is queued. The
 * choice is pushed on openedAsBlock so that end, called later for the same element, closes it the
 * same way. An attribute set carrying ENDTAG instead pops the owner's style and removes the tag
 * from its character attributes.
 */
package obnotia.administration.renderers;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

class BlockTagAction2 extends HTMLDocument.HTMLReader.TagAction
{
	// whether each open element of this action was opened as a block
	java.util.Stack openedAsBlock = new java.util.Stack();
	
	private final CustomHtmlReader owner;
	
	BlockTagAction2(CustomHtmlReader customHtmlReader)
	{
		// customHtmlReader.super() binds this inner TagAction to the given reader as its enclosing
		// instance, and the same reader is kept in owner for every later call into its helpers.
		customHtmlReader.super();
		owner = customHtmlReader;
	}

	public void start(HTML.Tag t, MutableAttributeSet it)
    {
        // An end tag arriving through start undoes the owner's style push and drops the tag from
        // the running character attributes; nothing is pushed on openedAsBlock on this path.
        if(it.getAttribute(HTML.Attribute.ENDTAG) != null)
        {
            owner.popStyleOf(owner);
            owner.charAttrOf(owner).removeAttribute(t);
            return;
        }
        SimpleAttributeSet tempSet = new SimpleAttributeSet();
        tempSet.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag(xorString("")));
        tempSet.addAttributes(it);

        // The display test runs on a copy with NameAttribute set to the tag, so the style sheet
        // can match rules for this element without changing the parser's own set.
        MutableAttributeSet copy = (MutableAttributeSet)it.copyAttributes();
        copy.addAttribute(StyleConstants.NameAttribute, t);
        if(!StyleMetrics.hasInlineDisplay(copy, owner.documentOf(owner).getStyleSheet()))
        {
            owner.blockOpen(t, it);
            openedAsBlock.push(Boolean.TRUE);
        } else
        {
            // The inline case queues a single content spec whose attributes begin with an
            // unknown-tag name and then include all of the tag's own attributes.
            javax.swing.text.DefaultStyledDocument.ElementSpec es = new javax.swing.text.DefaultStyledDocument.ElementSpec(tempSet, DefaultStyledDocument.ElementSpec.ContentType);
            owner.parseBufferOf(owner).addElement(es);
            openedAsBlock.push(Boolean.FALSE);
        }
        ((MutableAttributeSet)it.copyAttributes()).addAttribute(xorString(""), xorString(""));
    }

    public void end(HTML.Tag t)
    {
        // An empty stack falls to the inline branch instead of throwing, and only a TRUE entry
        // closes a block.
        if(!openedAsBlock.empty() && ((Boolean)openedAsBlock.pop()).booleanValue())
        {
            owner.blockClose(t);
            return;
        } else
        {
            // The closing marker mirrors the opening spec, an unknown-tag name plus ENDTAG, copied
            // before it is buffered and followed by owner.addSpace().
            MutableAttributeSet attr = new SimpleAttributeSet();
            attr.addAttribute(StyleConstants.NameAttribute, new HTML.UnknownTag(xorString("")));
            attr.addAttribute(HTML.Attribute.ENDTAG, xorString(""));
            DefaultStyledDocument.ElementSpec es = new DefaultStyledDocument.ElementSpec(attr.copyAttributes(), DefaultStyledDocument.ElementSpec.ContentType);
            owner.parseBufferOf(owner).addElement(es);
            owner.addSpace();
            return;
        }
    }

    // Decodes an obfuscated string literal by XOR with a repeating five-character key.
    private static String xorString(String key)
    {
        // An empty input returns at once, because the do-while below would otherwise read str[0]
        // of an empty array and throw.
        if (key.length() == 0) return key;
        char str[] = key.toCharArray();
        int len = str.length;
	    int i = 0;
	    do
	    {
	        char c2;
	        // Each character is XORed with one of five key characters chosen by its index mod 5,
	        // so index 7 uses the case-2 key; applying the method twice gives back the input.
	        switch(i % 5)
	        {
	                case 0:
	                    c2 = '[';
	                    break;
	                case 1:
	                	c2 = 'v';
	                    break;
	                case 2:
	                	c2 = 'Q';
	                    break;
	                case 3:
	                	c2 = 'r';
	                    break;
	                default:
	                    c2 = 'U';
	        }
	        str[i] = (char)(str[i] ^ c2);
	        i++;
	    }while(i < len);
	    return new String(str);
	}
	
}
