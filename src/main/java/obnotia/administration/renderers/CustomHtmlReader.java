/*
 * Loads HTML into an EditableHtmlDocument by extending Swing's HTMLReader. The constructors
 * install custom actions for formatting, span, font, anchor, object and param tags, plus tags
 * taken from TagRegistry. The overridden parser callbacks (start, end and simple tags, text,
 * comments) rewrite attributes and record style rules, linked stylesheets, image maps and trailing
 * comments on the document before passing control to the superclass. Block hooks add extra newline
 * content specs around blocks and lists. The buffered ElementSpecs are trimmed by
 * normalizeParseBuffer and written by flushBuffer, which creates or inserts and then advances
 * insertOffset by how much the document grew.
 */
package obnotia.administration.renderers;

import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * HTMLReader that registers additional tag actions and adjusts the parsed content for editing.
 */
public class CustomHtmlReader extends javax.swing.text.html.HTMLDocument.HTMLReader {
    /**
     * Together with bodyOffset, the number of leading buffer entries that normalizeParseBuffer
     * skips before it looks for the run of content specs on the first flush.
     */
    int headOffset;
    /**
     * A positive value also lets normalizeParseBuffer skip one content spec at index 0 before the
     * head and body offsets are added.
     */
    int bodyOffset;
    /**
     * The document offset at which flushed element specs are inserted.
     */
    int insertOffset;
    
    /**
     * Number of times the parse buffer has been flushed.
     */
    int flushCount;
    /**
     * When negative, the number of trailing end tags to remove from the parse buffer.
     */
    int pendingEnd;
    boolean hasContent;
    /**
     * In flushBuffer this forces an insert at insertOffset instead of create and allows
     * normalization. The first-flush newline trim is skipped only when this and preformatted are
     * both true.
     */
    boolean keepSpaces;
    /**
     * When true, normalizeParseBuffer makes sure the last content spec in the buffer ends with
     * '\n'.
     */
    boolean preformatted;
    boolean inTitle;
    boolean inScript;
    boolean inTextArea;
    /**
     * A non-null value makes flushBuffer insert at insertOffset rather than create the document,
     * and allows normalization before the flush.
     */
    HTML.Tag pendingTag;
    /**
     * Set to true once the additional tags have been registered.
     */
    boolean initialized;
    /**
     * Cleared, with specialPending, by every addContent and addSpecialElement call made through
     * this class.
     */
    boolean contentPending;
    boolean specialPending;
    AttributeSet savedAttributes;
    
    /**
     * True right after an IMPLIED or P block opens. It turns false when such a block closes or
     * another block opens. It suppresses the list newline in blockOpen, the platform newline in
     * blockClose and the implied paragraph in handleStartTag.
     */
    boolean afterParagraph;
    /**
     * Copy of the attributes of the open PRE block, merged into IMPLIED blocks opened inside it
     * and cleared when PRE closes.
     */
    AttributeSet preAttributes;
    /**
     * Last block tag passed to blockOpen, used to detect a UL or OL opening directly after an LI.
     */
    HTML.Tag lastOpenTag;
    /**
     * Last block tag passed to blockClose. A DIV or TABLE here makes the next DIV, BODY, TD or LI
     * close add an optional newline.
     */
    HTML.Tag lastCloseTag;
	boolean inScriptBlock;
	/**
	 * When true, every H1 or DIV start tag opened outside a paragraph gets an IMPLIED start spec
	 * appended right after it.
	 */
	boolean wrapBlocks;
	/**
	 * Set on a BODY or HTML end tag and never reset here, so every later comment goes to
	 * storeComment instead of the superclass.
	 */
	boolean bodyEnded;
    /**
     * A copy of the attributes of the most recent simple tag that reached the superclass, read by
     * the next simple tag to carry over CSS width and height.
     */
    AttributeSet lastSimpleAttributes;
    HTML.Tag lastSimpleTag;
    /**
     * Holds the full length of the last array given to addContent, not the length argument, so a
     * 1-character slice of a 10-character array records 10.
     */
    int lastContentLength;
	/**
	 * True between STYLE start and end tags, while handleText turns text into stylesheet rules
	 * instead of content.
	 */
	boolean inStyleTag;
	/**
	 * True between COMMENT start and end tags. Its text is dropped only when the document's
	 * skipWhitespace is set.
	 */
	boolean inCommentTag;
	/**
	 * When true, the next blockOpen adds extra attribute pairs. It is reset after every special
	 * element.
	 */
	boolean useCssSize;
    
    /**
     * Target of every spec flush and of the side tables (nodes, anchors, style sheet, properties)
     * filled during parsing.
     */
    private final  EditableHtmlDocument  document;

    /**
     * Reader for loading at pos with no pops, no pushes and no insert tag. Registration order
     * matters: a later registerTag for the same tag replaces an earlier one, so OBJECT ends up
     * with the TagDelegateAction from registerDefaultTags.
     */
    public CustomHtmlReader(EditableHtmlDocument doc, int pos) {
        // The qualified superclass constructor call binds the inner HTMLReader to doc as its
        // enclosing HTMLDocument. This is why doc is also stored separately for use through its
        // subclass type.
        doc.super(pos, 0, 0, null);
        document = doc;
        initialized = false;
        afterParagraph = false;
        preAttributes = null;
        lastOpenTag = null;
        lastCloseTag = null;
        inScriptBlock = false;
        wrapBlocks = false;
        bodyEnded = false;
        lastContentLength = 0;
        inStyleTag = false;
        inCommentTag = false;
        useCssSize = false;
        registerTag(HTML.Tag.A, new CounterTagAction(this));
        // register formatting tags, which override the ones from the super class
        registerTag(HTML.Tag.U, new UnderlineTagAction(this));
        registerTag(HTML.Tag.B, new BoldTagAction(this));
        registerTag(HTML.Tag.I, new ItalicTagAction(this));
        registerTag(HTML.Tag.S, new StrikeTagAction(this));
        registerTag(HTML.Tag.SPAN, new ClassTagAction(this));
        registerTag(HTML.Tag.FONT, new FontTagAction(this));
        // register special tags
        registerTag(HTML.Tag.PARAM, new SpecialAction());
        registerTag(HTML.Tag.OBJECT, new SpecialTagAction(this));
        // register default actions
        registerTag(TagRegistry2.defaultTag, new HTMLDocument.HTMLReader.CharacterAction());
        registerTag(TagRegistry2.fallbackTag, new CharacterAction());
        // register additional tags
        registerDefaultTags();
    }

    /**
     * Reader for inserting at offs. popDepth, pushDepth and insertTag go straight to the
     * superclass, which uses them to close and open elements around the inserted content.
     */
    public CustomHtmlReader(EditableHtmlDocument doc, int offs, int popDepth, int pushDepth, HTML.Tag insertTag) {
        doc.super(offs, popDepth, pushDepth, insertTag);
        document = doc;
        initialized = false;
        afterParagraph = false;
        preAttributes = null;
        lastOpenTag = null;
        lastCloseTag = null;
        inScriptBlock = false;
        wrapBlocks = false;
        bodyEnded = false;
        lastContentLength = 0;
        inStyleTag = false;
        inCommentTag = false;
        useCssSize = false;
        // register formatting tags, which override the ones from the super class
        registerTag(HTML.Tag.FONT, new FontTagAction(this));
        registerTag(HTML.Tag.A, new CounterTagAction(this));
    	// If this setting is off, U keeps whatever action the superclass registered.
    	if (EditorSettings.underlineTagEnabled) {
    		registerTag(HTML.Tag.U, new UnderlineTagAction(this));
    	}
        registerTag(HTML.Tag.B, new BoldTagAction(this));
        registerTag(HTML.Tag.I, new ItalicTagAction(this));
        registerTag(HTML.Tag.S, new StrikeTagAction(this));
        registerTag(HTML.Tag.SPAN, new ClassTagAction(this));
        registerTag(HTML.Tag.PARAM, new SpecialAction());
        registerTag(HTML.Tag.OBJECT, new SpecialTagAction(this));
        // register default actions
        registerTag(TagRegistry2.defaultTag, new HTMLDocument.HTMLReader.CharacterAction());
        registerTag(TagRegistry2.fallbackTag, new CharacterAction());
        
        // register various user tags
        registerDefaultTags();

    }

    // The reader's state, for its tag actions, which stand outside it.

    static EditableHtmlDocument documentOf(CustomHtmlReader reader) {
        return reader.document;
    }

    static MutableAttributeSet charAttrOf(CustomHtmlReader reader) {
        return reader.charAttr;
    }

    static void pushStyleOf(CustomHtmlReader reader) {
        reader.pushCharacterStyle();
    }

    static void popStyleOf(CustomHtmlReader reader) {
        reader.popCharacterStyle();
    }

    /**
     * Returns the live buffer, so changes made by tag actions through it are what flushBuffer
     * later writes.
     */
    static Vector parseBufferOf(CustomHtmlReader reader) {
        return reader.parseBuffer;
    }

    static void normalizeViaStatic(CustomHtmlReader reader) {
        reader.normalizeParseBuffer();
    }

    /**
     * Registers block actions on a series of unknown tags and three breaking-block tag types, and
     * adds entries to TagRegistry. It then registers an action for every tag in the registry's
     * boolean table, and marks the reader initialized at the end.
     */
    void registerDefaultTags() {

        // Each call builds a new UnknownTag instance, so the registered action is keyed to that
        // instance.
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new BreakingBlockTag(this, xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new BreakingBlockTagAlt(this, xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        registerTag(new BreakingBlockTagOther(this, xorDecode("")), new HTMLDocument.HTMLReader.BlockAction());
        // These entries go into TagRegistry itself, not into this reader's action table.
        TagRegistry.register(xorDecode(""), false);
        TagRegistry.registerAlias(xorDecode(""), xorDecode(""));
        TagRegistry.register(xorDecode(""), false);
        TagRegistry.registerAlias(xorDecode(""), xorDecode(""));
        // Replaces the SpecialTagAction that the constructors register for OBJECT.
        registerTag(HTML.Tag.OBJECT, new TagDelegateAction(this));
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new ClassTagAction(this));
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new ClassTagAction(this));
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new ClassTagAction(this));
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new ClassTagAction(this));
        registerTag(new javax.swing.text.html.HTML.UnknownTag(xorDecode("")), new ClassTagAction(this));

        // For each boolean-table entry, one name is skipped. A true flag gets a SpecialAction.
        // Otherwise a block tag in an enabled registry gets BlockTagAction, a tag with no alias
        // gets FlaggedTagAction, and an alias equal to one of two checked values picks Block or
        // Flagged. Any other alias registers nothing for that tag.
        Hashtable tags = TagRegistry.getBooleanTags();
        Enumeration keys = tags.keys();
        while (keys.hasMoreElements()) {
            String tag = (String) keys.nextElement();
            boolean flag = ((Boolean) tags.get(tag)).booleanValue();
            if (tag.equalsIgnoreCase(xorDecode(""))) {
                continue;
            }
            if (flag) {
                registerTag(new ConfigurableTag(this, tag, false, false), new SpecialAction());
            } else {
                String alias = (String) TagRegistry.getStringTags().get(tag);
                if (TagRegistry.isEnabled() && TagRegistry.isBlockTag(tag)) {
                    registerTag(new ConfigurableTag(this, tag, false, false), new BlockTagAction(this));
                } else if (alias == null) {
                    registerTag(new ConfigurableTag(this, tag, false, false), new FlaggedTagAction(this));
                } else if (alias.equals(xorDecode(""))) {
                    registerTag(new ConfigurableTag(this, tag, false, false), new BlockTagAction(this));
                } else if (alias.equals(xorDecode(""))) {
                    registerTag(new ConfigurableTag(this, tag, false, false), new FlaggedTagAction(this));
                }
            }
        }
        initialized = true;
    }

    /**
     * Appends a single space as content through the three-argument addContent.
     */
    void addSpace() {
        char[] chars = new char[1];
        chars[0] = ' ';
        addContent(chars, 0, 1);
    }

    /**
     * Widens the superclass method to public so callers outside the reader can add or replace tag
     * actions.
     */
    public void registerTag(HTML.Tag tag, HTMLDocument.HTMLReader.TagAction action) {
        super.registerTag(tag, action);
    }

    /**
     * Trims trailing end tags and a trailing newline from the parse buffer
     * before it is flushed.
     *
     */
    private void normalizeParseBuffer() {
        // Local size kept in step with each removal so the loops below index the current end.
        int bufferSize = parseBuffer.size();

        // remove trailing end tags as requested by pendingEnd
        if (pendingEnd < 0) {
            // Walks from the end, for example pendingEnd -2 on [Start, Content, End, End] leaves
            // [Start, Content]. It stops early at the first spec that is not an end tag.
            for (int x = pendingEnd; x < 0 && bufferSize >= 0 &&
                    parseBuffer.elementAt(bufferSize - 1).getType() ==
                    DefaultStyledDocument.ElementSpec.EndTagType;
                    x++) {
                parseBuffer.removeElementAt(--bufferSize);
            }
        }

        // On the first flush, drop a trailing newline that follows several content specs
        // and is only followed by end tags.

        if (flushCount == 0 && (!keepSpaces || !preformatted)) {

            // Skip a leading content spec only when bodyOffset is positive.
            int pos = (bodyOffset > 0 && parseBuffer.elementAt(0).getType() ==
                    DefaultStyledDocument.ElementSpec.ContentType) ? 1 : 0;

            // The scan starts after the skipped leading entries and counts the run of consecutive
            // content specs that follows.
            int i = pos + headOffset + bodyOffset;
            int consecutiveCount = 0;
            int contentStart = i;
            while (i < bufferSize &&
                    parseBuffer.elementAt(i).getType() ==
                    DefaultStyledDocument.ElementSpec.ContentType) {
                i++;
                consecutiveCount++;
            }
            // With offsets 0, buffer [Content "a", Content newline, End, End] gives a run of 2.
            // The end tags reach the buffer end, so removeIndex is 1, and a single-newline spec
            // there is removed together with everything after it, leaving [Content "a"].
            if (consecutiveCount > 1) {
                for (; i < bufferSize &&
                        parseBuffer.elementAt(i).getType() ==
                        DefaultStyledDocument.ElementSpec.EndTagType; i++) ;
                if (i == bufferSize) {
                    int removeIndex = contentStart + consecutiveCount - 1;
                    char[] carr = parseBuffer.elementAt(removeIndex).getArray();

                    // Only a spec whose whole array is exactly the first document newline
                    // character qualifies.
                    if (carr.length == 1 && carr[0] == EditableHtmlDocument.getNewlineChars()[0]) {
                        while (bufferSize > removeIndex) {
                            parseBuffer.removeElementAt(--bufferSize);
                        }
                    }
                }
            }

        }

        // Only the last content spec in the buffer is checked. A missing trailing newline is
        // inserted directly after it, ahead of any trailing tag specs.
        if (preformatted) {
            // In preformatted mode, make sure the last content spec ends with a newline.
            boolean implied_newline = true;
            for (int i = parseBuffer.size() - 1; i >= 0; i--) {
                DefaultStyledDocument.ElementSpec spec =
                        (DefaultStyledDocument.ElementSpec) parseBuffer.elementAt(i);
                if (spec.getType() == DefaultStyledDocument.ElementSpec.ContentType) {
                    implied_newline = !(spec.getArray()[spec.getLength() - 1] == '\n');
                    if (implied_newline) {
                        SimpleAttributeSet nl_attr = new SimpleAttributeSet();
                        nl_attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
                        DefaultStyledDocument.ElementSpec nl_spec = // add a newline
                                new DefaultStyledDocument.ElementSpec(nl_attr, DefaultStyledDocument.ElementSpec.ContentType,
                                        EditableHtmlDocument.getNewlineChars(), 0, 1);
                        parseBuffer.insertElementAt(nl_spec, i + 1);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Appends end specs that close the elements from the paragraph at offset - 1 up to BODY. For
     * example, content in P in BODY gives depth 1 and one end tag. If offset - 1 is outside BODY
     * but offset is inside, the full tree depth at offset - 1 minus one is used, followed by a
     * JoinNext start spec. No depth found means nothing is added, because the thrown exception is
     * caught below.
     */
    private void insertBlockClose(int offset) {
        try {
            int depth = depthOfTagAttribute(HTML.Tag.BODY, Math.max(0, offset - 1));
            boolean rangeRemoval = false;
            System.out.println(xorDecode("")+depth);

            if (depth == -1 && offset > 0) {
                depth = depthOfTagAttribute(HTML.Tag.BODY, offset);
                System.out.println(xorDecode("")+depth);
                if (depth != -1) {
                    depth = countDepth(offset - 1) - 1;
                    rangeRemoval = true;
                }
            }

            if (depth == -1) {
                throw new RuntimeException(xorDecode(""));
            }

            if (depth != -1) {

                try {
                	// A newline is added first when the character before offset is not one, so the
                	// closed paragraph ends on a line break. A failed read adds nothing.
                	if (!rangeRemoval && offset > 0 && !document.getText(offset - 1, 1).equals("\n")) {
	                    SimpleAttributeSet nl_attr = new SimpleAttributeSet();
	                    nl_attr.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
	                    DefaultStyledDocument.ElementSpec nl_spec =
	                            new DefaultStyledDocument.ElementSpec(nl_attr,
	                                    DefaultStyledDocument.ElementSpec.ContentType,
	                                    EditableHtmlDocument.getNewlineChars(), 0, 1);
	                    parseBuffer.addElement(nl_spec);
                	}
                } catch (javax.swing.text.BadLocationException ble) {
                }

                while (depth-- > 0) {
                    DefaultStyledDocument.ElementSpec spec =
                            new DefaultStyledDocument.ElementSpec(null,
                                    DefaultStyledDocument.ElementSpec.EndTagType);
                    parseBuffer.addElement(spec);

                }

                if (rangeRemoval) {
                    DefaultStyledDocument.ElementSpec spec =
                            new DefaultStyledDocument.ElementSpec(null,
                                    DefaultStyledDocument.ElementSpec.StartTagType);
                    spec.setDirection(DefaultStyledDocument.ElementSpec.JoinNextDirection);
                    parseBuffer.addElement(spec);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Counts the non-leaf levels from the root down to the leaf at offset. For example, html,
     * body, p and content give 3.
     */
    private int countDepth(int offset) {
        Element root = document.getDefaultRootElement();
        int depth = 0;

        while (!root.isLeaf()) {
            depth++;
            int childIndex = root.getElementIndex(offset);
            root = root.getElement(childIndex);
        }

        return depth;
    }

    /**
     * Counts the steps from the paragraph holding the character at offset up to the first ancestor
     * whose name attribute is the same object as tagAttribute. It returns -1 when the root is
     * passed without a match.
     */
    private int depthOfTagAttribute(Object tagAttribute, int offset) {
        Element root = document.getCharacterElement(offset).getParentElement();
        int depth = 0;
System.out.println(xorDecode("")+root.getName());

        while (root != null && root.getAttributes().getAttribute(StyleConstants.NameAttribute) != tagAttribute) {
            depth++;
            root = root.getParentElement();
if (root != null) {
    System.out.println(xorDecode("")+root.getName());
} else {
    System.out.println(xorDecode("")+root);
}

        }

        return (root == null) ? -1 : depth;
    }

    /**
     * Same climb as depthOfTagAttribute, but it matches the element name case-insensitively
     * instead of by identity.
     */
    private int depthOfNamedElement(String elementName, int offset) {
        Element root = document.getCharacterElement(offset).getParentElement();
        int depth = 0;
System.out.println(xorDecode("")+root.getName());

        while (root != null && !root.getName().equalsIgnoreCase(elementName)) {
            depth++;
            root = root.getParentElement();
if (root != null) {
    System.out.println(xorDecode("")+root.getName());
} else {
    System.out.println(xorDecode("")+root);
}

        }

        return (root == null) ? -1 : depth;
    }

    /**
     * Gives outside callers a fresh superclass BlockAction bound to this reader.
     */
    public HTMLDocument.HTMLReader.BlockAction newBlockAction() {
		 return new HTMLDocument.HTMLReader.BlockAction();
	}

	/**
	 * Strips the IMPLIED marker and names the attributes after tag. It then brackets the start
	 * spec with newline content, and the start spec gets a copy of the attributes. No end spec is
	 * added here.
	 */
	protected void addTagElement(HTML.Tag tag, MutableAttributeSet attrs) {
		if (attrs.isDefined(IMPLIED)) {
			attrs.removeAttribute(IMPLIED);
		}
        attrs.addAttribute(StyleConstants.NameAttribute, tag);
        addContent(EditableHtmlDocument.getNewlineChars(), 0, 1,true);
        DefaultStyledDocument.ElementSpec es = new DefaultStyledDocument.ElementSpec(
                attrs.copyAttributes(), DefaultStyledDocument.ElementSpec.StartTagType);
        parseBuffer.addElement(es);
        addContent(EditableHtmlDocument.getNewlineChars(), 0, 1,true);
    }

    protected void addLineBreak(HTML.Tag tag) {
    	// Newline content, then a space if the buffer ends on a start spec so the element is not
    	// left empty, then an end spec and a newline that continues after it.
    	addContent(EditableHtmlDocument.getNewlineChars(), 0, 1,true);
        DefaultStyledDocument.ElementSpec afterLast = (parseBuffer.size() > 0) ?
                (DefaultStyledDocument.ElementSpec) parseBuffer.lastElement() : null ;
        if (afterLast != null && afterLast.getType() == DefaultStyledDocument.ElementSpec.StartTagType) {
          char[] cArray = new char[1];
          cArray[0] = ' ';
          addContent(cArray, 0, 1);
        }
        DefaultStyledDocument.ElementSpec es = new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType);
        parseBuffer.addElement(es);
    	addContent(EditableHtmlDocument.getNewlineChars(), 0, 1,true);
    }
    
    /**
     * Adjusts attributes before the superclass opens the block: PRE attributes flow into IMPLIED
     * children, and the document's default font family is added as CSS. The state flags are
     * updated afterwards so they describe the block just opened.
     */
    protected void blockOpen(HTML.Tag t, MutableAttributeSet attr) {
    	if (t==HTML.Tag.IMPLIED && preAttributes != null) {
    		attr.addAttributes(preAttributes);
    	}
    	if (t==HTML.Tag.PRE) {
    		preAttributes = attr.copyAttributes();
    	}
    	if (document.defaultFontFamily != null) {
    		attr.addAttribute(CSS.Attribute.FONT_FAMILY, document.defaultFontFamily);
    	}
    	if (useCssSize) {
    		attr.addAttribute(xorDecode(""), xorDecode(""));
    		attr.addAttribute(xorDecode(""), xorDecode(""));
    		attr.addAttribute("", "");
    		attr.addAttribute("", "");
    	}
    	// Gives the open LI a line of content before a nested list starts, unless a paragraph was
    	// just opened.
    	if (!afterParagraph && (t==HTML.Tag.UL || t==HTML.Tag.OL) && lastOpenTag==HTML.Tag.LI) {
            addContent(EditableHtmlDocument.getNewlineChars(), 0, 1,true);
    	}
    	super.blockOpen(t, attr);
    	if (t==HTML.Tag.IMPLIED || t==HTML.Tag.P) {
    		afterParagraph = true;
    	} else {
    		afterParagraph = false;
    	}
    	lastOpenTag = t;
    }
    
    /**
     * Adds newlines before the superclass closes the block, then records this tag as lastCloseTag.
     * afterParagraph is cleared only when an IMPLIED or P block closes.
     */
    protected void blockClose(HTML.Tag t) {
    	if (t==HTML.Tag.PRE) {
    		preAttributes = null;
    	}
    	// On a platform whose name has the checked prefix, a block that would close right after
    	// its start spec first gets newline content, unless a paragraph has just opened.
    	if (EditorSettings.getPlatformName().startsWith(xorDecode(""))) {
            DefaultStyledDocument.ElementSpec afterLast = (parseBuffer.size() > 0) ?
                (DefaultStyledDocument.ElementSpec) parseBuffer.lastElement() : null ;
            if (afterLast != null && afterLast.getType() == DefaultStyledDocument.ElementSpec.StartTagType) {
            	if (!afterParagraph) {
            		addContent(EditableHtmlDocument.getNewlineChars(), 0, 1, true);
            	}
            }
    	}
    	if ((t==HTML.Tag.DIV || t==HTML.Tag.BODY || t==HTML.Tag.TD || t==HTML.Tag.LI) 
    			&& (lastCloseTag==HTML.Tag.DIV || lastCloseTag==HTML.Tag.TABLE)) {
    		addOptionalNewline();
    	}
    	super.blockClose(t);
    	if (t==HTML.Tag.IMPLIED || t==HTML.Tag.P) {
    		afterParagraph = false;
    	}
    	lastCloseTag = t;
    }

    /**
     * Adds newline content only when the document is enabled and EditorSettings.blockNewlines is
     * on.
     */
    void addOptionalNewline() {
		if (document.enabled && EditorSettings.blockNewlines) {
			addContent(EditableHtmlDocument.getNewlineChars(), 0, 1, true);
    	}
    }
    
    /**
     * Clears the STYLE and COMMENT flags and marks the body end before the superclass sees the
     * tag.
     */
    public void handleEndTag(HTML.Tag t, int pos) {
        if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("")!=-1) {
        	if (document.skipWhitespace) return;
        }
        if (t==HTML.Tag.STYLE) {
        	inStyleTag = false;
        }
        if (t == HTML.Tag.BODY || t == HTML.Tag.HTML) {
        	bodyEnded = true;
        }
        if (t == HTML.Tag.COMMENT) {
        	inCommentTag = false;
        }
		super.handleEndTag(t, pos);
    }

    /**
     * Linear scan of the attribute names. It returns the value of the first key whose string form
     * matches case-insensitively, or null if none does.
     */
    Object getAttributeIgnoreCase(AttributeSet as, String name) {
    	for (Enumeration en=as.getAttributeNames(); en.hasMoreElements();) {
    		Object key = en.nextElement();
    		if (key.toString().equalsIgnoreCase(name)) {
    			return as.getAttribute(key);
    		}
    	}
    	return null;
    }
    
    /**
     * Records a copy of every LINK's attributes in document.nodes. Only a link whose type,
     * lower-cased rel and lower-cased media match the checked values is imported. Its href is
     * resolved against document.baseUrl, or against the document base when baseUrl is null. If
     * that fails, href is tried as an absolute URL, and if that also fails nothing is imported.
     */
    private void processLinkTag(AttributeSet attrs) {
        document.nodes.addElement(attrs.copyAttributes());
        String type = (String) attrs.getAttribute(HTML.Attribute.TYPE);
        if (type == null) {
            type = xorDecode("");
        }
        if (type.equals(xorDecode(""))) {
            String rel = (String) attrs.getAttribute(HTML.Attribute.REL);
            String title = (String) attrs.getAttribute(HTML.Attribute.TITLE);
            String media_orig = (String) getAttributeIgnoreCase(attrs, xorDecode(""));
            String media;
            if (media_orig==null) {
            	media = xorDecode("");
            } else {
            	media = media_orig.toLowerCase();
            }
            if (rel != null) {
                rel = rel.toLowerCase();
                if ((media.indexOf(xorDecode(""))!=-1 || media.indexOf(xorDecode(""))!=-1)
                	&& rel.equals(xorDecode(""))) {
                    String href = (String) attrs.getAttribute(HTML.Attribute.HREF);
                    if (href != null) {
                        URL url = null;
                        try {
                        	if (document.baseUrl!=null) {
                        		url = new URL(document.baseUrl, href);
                        	} else {
                        		url = new URL(document.getBase(), href);
                        	}
                        } catch (MalformedURLException e) {
                        	try {
	                            url = new URL(href);
                        	} catch (MalformedURLException e2) {
                        		url = null;
	                        }
                        }
                        if (url != null) {
                        	document.getStyleSheet().importStyleSheet(url);
                        }
                    }
                }
            }
        }
    }

    public StyleSheet getStyleSheet() {
    	return document.getStyleSheet();
    }
    
    /**
     * Class and tag styles are merged into the attributes before any tag is dropped. LINK returns
     * early, so it never reaches the superclass and is never recorded as lastSimpleTag.
     */
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
    	
    	if (document.elementAttributes != null) {
	        applyClassStyle(t, a);
    	}
        
        if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("")!=-1) {
        	if (document.skipWhitespace) return;
        }
        if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().equalsIgnoreCase(xorDecode(""))) {
        	if (document.skipWhitespace) return;
        }
        if (t.toString().equalsIgnoreCase(xorDecode(""))) {
            return;
        }
        
        // Areas attach to the image map opened by the latest MAP start tag.
        if (t == HTML.Tag.AREA && document.currentAnchor != null) {
            document.currentAnchor.addArea( (MutableAttributeSet) a.copyAttributes());
        }
        
        if (t == HTML.Tag.LINK) {
        	processLinkTag(a);
            return;
        }

        // When both this tag and the previous simple tag match the checked name, CSS width and
        // height from the previous tag fill missing HTML width and height. A parsed length of
        // 120.6 becomes "121". A parse failure is printed and leaves the attribute unset.
        if (t != null && t.toString().equalsIgnoreCase(xorDecode("")) && lastSimpleAttributes != null && lastSimpleTag.toString().equalsIgnoreCase(xorDecode(""))) {
        	AttributeSet oldAttr = lastSimpleAttributes;
        	if (a.getAttribute(HTML.Attribute.WIDTH) == null
        		&& oldAttr.getAttribute(CSS.Attribute.WIDTH) != null
        		&& oldAttr.containsAttribute(CSS.Attribute.WIDTH, oldAttr.getAttribute(CSS.Attribute.WIDTH))) {
				try {
					a.addAttribute(HTML.Attribute.WIDTH, ""+Math.round(StyleMetrics.parseCssLength(oldAttr.getAttribute(CSS.Attribute.WIDTH).toString())));
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
        	}
        	if (a.getAttribute(HTML.Attribute.HEIGHT) == null
            		&& oldAttr.getAttribute(CSS.Attribute.HEIGHT) != null
            		&& oldAttr.containsAttribute(CSS.Attribute.HEIGHT, oldAttr.getAttribute(CSS.Attribute.HEIGHT))) {
    				try {
    					a.addAttribute(HTML.Attribute.HEIGHT, ""+Math.round(StyleMetrics.parseCssLength(oldAttr.getAttribute(CSS.Attribute.HEIGHT).toString())));
    				} catch (Throwable ex) {
    					ex.printStackTrace();
    				}
            	}
        }

        // Resolves a relative SRC against document.baseUrl and stores the absolute form. On any
        // failure the original SRC is kept.
        if (t != null && t.toString().equalsIgnoreCase(xorDecode("")) && document.baseUrl != null && a.getAttribute(HTML.Attribute.SRC) != null) {
            String src = a.getAttribute(HTML.Attribute.SRC).toString();
        	try {
        		URL url = new URL(document.baseUrl, src);
        		a.addAttribute(HTML.Attribute.SRC, url.toString());
        	} catch (Throwable ex) {
        	}
        }
        
        if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("")!=-1) {
        	if (document.skipWhitespace) return;
        }
        
        
        super.handleSimpleTag(t, a, pos);
        
        // used to save attribute values from a simple tag
        lastSimpleAttributes = a.copyAttributes();
        lastSimpleTag = t;
    }
    
    /**
     * Inside STYLE, the whole text array becomes one stylesheet rule string instead of document
     * content.
     */
    public void handleText(char[] data, int pos) {
    	if (inStyleTag) {
    		String css = new String(data);
    		document.getStyleSheet().addRule(css);
    	} else if (inCommentTag && document.skipWhitespace) {
    		// text inside a comment is dropped when skipWhitespace is set
    	} else {
    		super.handleText(data, pos);
    	}
    }

    /**
     * Collects comments in a Vector stored as a document property, created on first use. If the
     * property already holds something other than a Vector, the comment is discarded. Three
     * substrings are removed before the comment is appended in arrival order.
     */
    private void storeComment(String comment) {
	    Object property = document.getProperty(xorDecode(""));
	
	    if (property != null && !(property instanceof Vector)) {
	        return;
	    }
	
	    if (property == null) {
	        property = new Vector();
	        document.putProperty(xorDecode(""), property);
	    }
	    comment = StyleMetrics.replaceAllOccurrences(comment, xorDecode(""), "");        
	    comment = StyleMetrics.replaceAllOccurrences(comment, xorDecode(""), "");
	    comment = StyleMetrics.replaceAllOccurrences(comment, xorDecode(""), "");
	    ((Vector)property).addElement(comment);
    }

    /**
     * With skipWhitespace set, every comment is dropped, including those after the body.
     */
    public void handleComment(char[] data, int pos) {
        if (document.skipWhitespace) {
            return;
        }
        // comments after the end of the body are stored as a document property
        if (bodyEnded) {
            storeComment(new String(data));
            return;
        }
        super.handleComment(data, pos);
    }
    
    /**
     * Runs only for tags with a class attribute. It builds a STYLE value from
     * document.elementAttributes: the tag's stored style (keyed by lower-case tag name) comes
     * before the class's stored style, and any inline STYLE text is placed last. Stored values
     * with the checked prefix are cut to their inner text. If there is no inline style, STYLE is
     * set to the combined text, which may be empty.
     */
    void applyClassStyle(javax.swing.text.html.HTML.Tag t, javax.swing.text.MutableAttributeSet a) {
        String classId = (String) a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
        if (classId != null) {
            String className = "";
            if (document.elementAttributes.get(""+classId) != null) {
                className = (String) document.elementAttributes.get(""+classId);
	            if (className.startsWith(xorDecode(""))) {
	            	className = className.substring(className.indexOf("")+1, className.lastIndexOf(""));
	            }
            }
            String tag = t.toString().toLowerCase();
            String tagStyle = "";
            if (document.elementAttributes.get(tag) != null) {
                tagStyle = (String) document.elementAttributes.get(tag);
	            if (tagStyle.startsWith(xorDecode(""))) {
	            	tagStyle = tagStyle.substring(tagStyle.indexOf("")+1, tagStyle.lastIndexOf(""));
	            }
	            className = tagStyle + "" + className;
            }
            if (a.getAttribute(javax.swing.text.html.HTML.Attribute.STYLE) != null) {
                String tagAttributeStyle = (String) a.getAttribute(javax.swing.text.html.HTML.Attribute.STYLE);
                if (className.endsWith("") || className.equals("")) {
                    className = className + tagAttributeStyle;
                    a.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, className);
                } else {
    	            if (className.startsWith(xorDecode(""))) {
    	            	className = className.substring(className.indexOf("")+1, className.lastIndexOf(""));
                        className = className + "" + tagAttributeStyle;
                        a.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, className);
    	            } else {
                        className = className + "" + tagAttributeStyle;
                        a.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, className);
                    }
                }
            } else {
                a.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, className);
            }
        }
    }

    /**
     * Applies class styles and maps the direction attributes to TextAttribute.RUN_DIRECTION before
     * anything else, so the superclass sees the adjusted attributes.
     */
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
    	
    	if (document.elementAttributes != null) {
	        applyClassStyle(t, a);
    	}

        // Set the text run direction from the direction attributes.
        if (a.getAttribute(javax.swing.text.html.HTML.Attribute.DIR) != null 
                && a.getAttribute(javax.swing.text.html.HTML.Attribute.DIR).toString().equalsIgnoreCase(xorDecode(""))) {
            a.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
        }
        if (a.getAttribute(xorDecode("")) != null 
                && a.getAttribute(xorDecode("")).toString().equalsIgnoreCase(xorDecode(""))) {
            a.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
        }
        if (a.getAttribute(javax.swing.text.html.HTML.Attribute.DIR) != null
                && a.getAttribute(javax.swing.text.html.HTML.Attribute.DIR).toString().equalsIgnoreCase(xorDecode(""))) {
        	a.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
        }
        if (a.getAttribute(xorDecode("")) != null 
                && a.getAttribute(xorDecode("")).toString().equalsIgnoreCase(xorDecode(""))) {
        	a.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
        }
        
        if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("")!=-1) {
        	if (document.skipWhitespace) return;
        }

        // Opens an image map that later AREA tags feed into. It is keyed by its NAME, and the key
        // is "null" when NAME is missing.
        if (t == HTML.Tag.MAP) {
            document.currentAnchor = new ImageMap(document, a);
            document.anchors.put("" + a.getAttribute(HTML.Attribute.NAME), document.currentAnchor);
        }
        // The flags are set before the superclass handles the tag, so text arriving right after is
        // already routed by handleText.
        if (t==HTML.Tag.STYLE) {
        	inStyleTag = true;
        } 
        if (t==HTML.Tag.COMMENT) {
        	inCommentTag = true;
        } 
        super.handleStartTag(t, a, pos);

        // Added after the superclass so the implied paragraph start spec nests inside the H1 or
        // DIV.
        if ((t==HTML.Tag.H1 || t==HTML.Tag.DIV) && !afterParagraph && wrapBlocks) {
        	// open an implied paragraph inside the block
	        MutableAttributeSet mymatchSet = new SimpleAttributeSet();
	        mymatchSet.addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
	        DefaultStyledDocument.ElementSpec spec = new DefaultStyledDocument.ElementSpec(mymatchSet, DefaultStyledDocument.ElementSpec.StartTagType);
	        parseBuffer.addElement(spec);
        }
        
    }

    /**
     * Every content addition through this class clears both pending flags and records the array
     * length before delegating.
     */
    protected void addContent(char[] data, int offs, int length, boolean generateImpliedPIfNecessary) {
        if (data != null) {
    		lastContentLength = data.length;
        }
    	contentPending = false;
    	specialPending = false;
	    super.addContent(data, offs, length, generateImpliedPIfNecessary);
    }
    
	/**
	 * Image attributes are pushed onto the character style only for the duration of the superclass
	 * call. They are popped afterwards, so following text keeps the outer style.
	 */
	protected void addSpecialElement(HTML.Tag t, MutableAttributeSet a) {
    	contentPending = false;
    	specialPending = false;
		if (t == HTML.Tag.SCRIPT) {
		}
		if (t == HTML.Tag.COMMENT) {
		}
		
		if (t == HTML.Tag.IMG) {
			// carry the image attributes in the character style while the element is added
			pushCharacterStyle();
			charAttr.addAttributes(a.copyAttributes());
		}
		super.addSpecialElement(t, a);
		if (t == HTML.Tag.IMG) {
			// restore the previous character style
			popCharacterStyle();
		}
		useCssSize = false;
    }
    
    /**
     * Remove all buffered elements
     *
     */
    public void clearParseBuffer() {
        try {
            parseBuffer.removeAllElements();
        } catch (Throwable t) {
        }
    }

    /**
     * @return the elements currently in the buffer
     */
    public DefaultStyledDocument.ElementSpec[] toSpecArray() {
      // A snapshot of the buffer: later buffer changes do not alter the array, but the ElementSpec
      // objects are shared.
      DefaultStyledDocument.ElementSpec [] list =
          new DefaultStyledDocument.ElementSpec[parseBuffer.size()];
      parseBuffer.copyInto(list);
      return list;
    }

    /**
     * @param pendingContent whether the buffer may be normalized before it is flushed
     * @throws BadLocationException if the specs cannot be inserted at the insert offset
     */
    public void flushBuffer(boolean pendingContent)
        throws BadLocationException {
        int start = document.getLength ();
        int size = parseBuffer.size();

        // Normalize the buffer for whitespace
        if (pendingContent && (pendingTag != null || keepSpaces) &&
                size > 0) {
            normalizeParseBuffer();
            size = parseBuffer.size();
        }

        int inserted = size;
        DefaultStyledDocument.ElementSpec [] list =
            new DefaultStyledDocument.ElementSpec[inserted];

        parseBuffer.copyInto(list);

        if (start == 0 && pendingTag == null && !keepSpaces) {
            document.create(list);
        } else {
            document.insert(insertOffset, list);
        }

        parseBuffer.removeAllElements();
        // insertOffset advances by how much the document grew. For example, a length of 10 before
        // and 25 after moves it by 15, so the next flush continues after this one.
        insertOffset += document.getLength () - start;
        // Counting flushes limits the trailing-newline trim in normalizeParseBuffer to the first
        // flush.
        flushCount++ ;
    }

    /**
     * @param elementSpec the spec to append to the parse buffer
     */
    public void addElementSpec(DefaultStyledDocument.ElementSpec elementSpec) {
        try {
            parseBuffer.addElement(elementSpec);
        } catch (Throwable t) {
        }
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String xorDecode(String s) {
        // Returns empty input unchanged. Otherwise each character is XORed with a key chosen by
        // its index modulo 5, so indices 0 and 5 share a key. Applying the method twice returns
        // the input.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 28;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        } while (i < chars.length);
        return new String(chars);
    }

}
