/*
 * Extends Swing's HTMLDocument for a WYSIWYG HTML editor. Range formatting methods walk the
 * character runs of a selection under the write lock, change each run's attributes, and publish
 * one CHANGE event plus one undoable edit for the whole range. Element lookups climb from the
 * character element at an offset to the nearest element with a given tag. HTML fragments are
 * parsed into the tree at computed offsets through CustomHtmlReader. The overridden insertString
 * and remove apply editing rules for spaces, symbol fonts, protected fragments, table cells and
 * paragraph joins. These share pendingElements, filter and the HtmlElementBuffer installed by the
 * constructors.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;

import obnotia.administration.renderers.filters.ElementFilter;
import obnotia.administration.renderers.parsers.HtmlParser;

public class EditableHtmlDocument extends HTMLDocument {
	/**
	 * When set, createLeafElement adds this family as a CSS font-family to every new leaf whose
	 * attribute set is mutable; null leaves leaf attributes as they are.
	 */
	String defaultFontFamily = null;
	boolean b_isTextHTML = false;
	public static final Object changeToken = new Object();
	public static final Object removeToken = new Object();
	/**
	 * Table cells marked for deletion. remove() uses them to widen a deletion to whole rows, and
	 * pruneRemovedElements detaches them. Each entry's parent is handled as a row and its
	 * grandparent as the table body, and both paths empty the vector when they finish.
	 */
	public Vector pendingElements = new Vector();
	/**
	 * Filled once by the static initializer. insertString looks up a key made of a fixed prefix
	 * plus the typed character and parses the stored value as a decimal character code, so every
	 * value must be a string holding an integer.
	 */
	static Hashtable entities = new Hashtable();
	boolean enabled = true;
	boolean skipWhitespace = false;
	URL baseUrl = null;
	/**
	 * Anchors made by createAnchor, keyed by their generated NAME value; a later anchor with the
	 * same name replaces the earlier entry.
	 */
	Hashtable anchors = new Hashtable();
	Hashtable elementAttributes;
	ImageMap currentAnchor;
	Stroke stroke = new BasicStroke(2.0f);
	public Vector nodes = new Vector();
	/**
	 * Marker key assigned in the static block. clearBold, clearColor, clearBackground,
	 * clearFontSize and clearFontFamily treat a nested SPAN holding only this key as empty and
	 * drop it; clearColor does the same for FONT.
	 */
	public static final Object lock;
	int depth = 0;
	/**
	 * Optional element filter. When non-null, remove() consults hasBlockBoundary instead of the
	 * fragment checks, findElementAt tests only the character element, and hasBlockBoundary
	 * answers false without one.
	 */
	ElementFilter filter = null;
	boolean inRemove = false;
	/** Set while the document is being changed as a whole; its block views then build their children later. */
	boolean modified = false;
	/**
	 * One-element array holding '\n', filled in the static block. insertHtmlBeforeEnd,
	 * insertHtmlIntoEnd and insertHtmlBefore compare an element's last character with its first
	 * entry.
	 */
	private static char[] newlineChars;

	/**
	 * Delegates to the two-argument constructor, which already installs an HtmlElementBuffer and
	 * calls init. This one then builds a fresh default root and buffer and calls init a second
	 * time, so an override of init runs twice and has to tolerate that.
	 */
	public EditableHtmlDocument() {
		this(new EditableDocument(4096), new StyleSheet());
		buffer = new HtmlElementBuffer(this, createDefaultRoot());
		init();
	}

	/**
	 * The superclass constructor builds its own element buffer. It is replaced here by an
	 * HtmlElementBuffer over a new default root before init runs, so every later buffer.change
	 * call in this class goes through that buffer.
	 */
	public EditableHtmlDocument(Content c, StyleSheet s) {
		super(c, s);
		buffer = new HtmlElementBuffer(this, createDefaultRoot());
		init();
	}

	/**
	 * Same sequence as the no-argument constructor, with a caller-supplied style sheet: init runs
	 * once inside the delegated constructor and once more here.
	 */
	public EditableHtmlDocument(StyleSheet s) {
		this(new EditableDocument(4096), s);
		buffer = new HtmlElementBuffer(this,createDefaultRoot());
		init();
	}

	/**
	 * Returns true unless a document property is exactly Boolean.TRUE. Otherwise it finds the bidi
	 * run holding start. When that run reaches end, an even level means left-to-right: level 0
	 * gives true and level 1 gives false. A range that crosses into another run is reported as
	 * left-to-right.
	 */
	public boolean isLeftToRight(int start, int end) {
		if (!getProperty(decrypt("")).equals(Boolean.TRUE)) {
			return true;
		}
		Element bidi = getBidiRootElement();
		int index = bidi.getElementIndex(start);
		Element run = bidi.getElement(index);
		if (run.getEndOffset() >= end) {
			return StyleConstants.getBidiLevel(run.getAttributes()) % 2 == 0;
		}
		return true;
	}

	/**
	 * Overridable hook
	 */
	public void init() {
	}

	/**
	 * Writes Boolean false under a property key, creating a Hashtable when the document has no
	 * properties, and stores the dictionary back so later getProperty calls see the value.
	 */
	void disableDocumentFlag() {
		Dictionary d = getDocumentProperties();
		if (d == null) {
			d = new Hashtable();
		}
		d.put(decrypt(""), new Boolean(false));
		setDocumentProperties(d);
	}

	public Element createBranchElement(Element parent, AttributeSet a) {
		return super.createBranchElement(parent, a);
	}

	/**
	 * Applies three rewrites before a normal insert, each only for offsets strictly inside the
	 * body. A space typed after another space is dropped. A single character in one font family is
	 * swapped for a code point from the entities table. A single character in four other families
	 * is shifted into the Private Use Area. Anything else is inserted unchanged.
	 */
	public void insertString(int offs, String str, AttributeSet a)
	throws BadLocationException {
		int bodyStart = getBodyElement().getStartOffset();
		int bodyEnd = getBodyElement().getEndOffset();
		if (offs+1 < bodyEnd) {
			Element fragment = findElementAt(offs, decrypt(""));
			if (fragment != null && fragment.isLeaf()) {
			}
		}

		if (offs > bodyStart && offs < bodyEnd) {
			// A single space whose preceding character is a space or empty becomes an empty
			// insert, so repeated spaces collapse. The condition offs > bodyStart guarantees that
			// offs-1 is a valid position.
			if (str != null && str.equals(" ")) {
				String ok = getText(offs-1, 1);
				if (ok.equals(" ") || ok.equals("")) {
					super.insertString(offs, "", a);
					return;
				}
			}
		}

		if (offs > bodyStart && offs < bodyEnd) {
			if (a != null) {
				if (StyleConstants.getFontFamily(a) != null) {
					if (StyleConstants.getFontFamily(a).equalsIgnoreCase(decrypt(""))) {
						// The table value is parsed as a decimal number and cast to char, so a
						// non-numeric value would throw NumberFormatException out of insertString.
						if (str.length() == 1) {
							if (entities.get(decrypt("") + str.charAt(0)) != null) {
								super.insertString(offs, "" + ((char)(Integer.parseInt((String)entities.get(decrypt("") + str.charAt(0))))), a);
								return;
							}
						}
					}
				}
			}
		}

		if (offs > bodyStart && offs < bodyEnd) {
			if (a != null) {
				if (StyleConstants.getFontFamily(a) != null) {
					if ((StyleConstants.getFontFamily(a).equalsIgnoreCase(decrypt(""))
					        || StyleConstants.getFontFamily(a).equalsIgnoreCase(decrypt(""))
					        || StyleConstants.getFontFamily(a).equalsIgnoreCase(decrypt(""))
					        || StyleConstants.getFontFamily(a).equalsIgnoreCase(decrypt("")))) {
						// Adds 61440 (0xF000) to the character code, which moves it into the
						// Private Use Area: 'a' (97) is stored as U+F061. Only one-character
						// strings are remapped; longer pasted text goes in unchanged.
						if (str.length() == 1) {
							super.insertString(offs, "" + (char)(61440 + str.charAt(0)), a);
							return;
						}
					}
				}
			}
		}
		super.insertString(offs, str, a);
	}

	public void insert(int offset, ElementSpec[] data) throws BadLocationException {
		super.insert(offset, data);
	}

	public void setElementAttributes(Hashtable elementAttributes) {
		this.elementAttributes = elementAttributes;
	}

	/**
	 * Builds an anchor name from a fixed prefix and the current time in milliseconds, wraps it in
	 * a NAME attribute set and registers the new ImageMap in anchors. Two calls within the same
	 * millisecond produce the same name, and the second entry replaces the first in the table.
	 */
	public ImageMap createAnchor() {
		String name = decrypt("") + System.currentTimeMillis();
		SimpleAttributeSet set = new SimpleAttributeSet();
		set.addAttribute(HTML.Attribute.NAME, name);
		ImageMap imageMap = new ImageMap(this, set);
		anchors.put("" + name, imageMap);

		return imageMap;
	}

	/**
	 * When a document property holds a URL, it becomes the base before the reader is built, so
	 * relative references in the parsed HTML resolve against it. Any other value leaves the base
	 * as it is.
	 */
	public HTMLEditorKit.ParserCallback getReader(int pos) {
		Object o = getProperty(decrypt(""));
		if (o instanceof URL) {
			setBase((URL)o);
		}
		return new CustomHtmlReader(this, pos);
	}

	/**
	 * Same base handling as the one-argument form; popDepth, pushDepth and insertTag pass straight
	 * to CustomHtmlReader.
	 */
	public HTMLEditorKit.ParserCallback getReader(int pos,
	        int popDepth,
	        int pushDepth,
	        HTML.Tag insertTag) {
		Object o = getProperty(decrypt(""));
		if (o instanceof URL) {
			setBase((URL)o);
		}
		return new CustomHtmlReader(this, pos, popDepth, pushDepth, insertTag);
	}

	/**
	 * Builds an INSERT event spanning the element's whole range: an element covering 10 to 15
	 * gives offset 10 and length 5. The event is not fired here; callers hand it to fireInsert.
	 */
	public AbstractDocument.DefaultDocumentEvent createInsertEvent(Element element) {
	    int offs = element.getStartOffset();
	    int len = (element.getEndOffset()-offs);
		return new AbstractDocument.DefaultDocumentEvent(offs, len, DocumentEvent.EventType.INSERT);
	}

	/**
	 * REMOVE counterpart of createInsertEvent, with the same range arithmetic; callers fire it
	 * through fireRemove.
	 */
	public AbstractDocument.DefaultDocumentEvent createRemoveEvent(Element element) {
	    int offs = element.getStartOffset();
	    int len = (element.getEndOffset()-offs);
		return new AbstractDocument.DefaultDocumentEvent(offs, len, DocumentEvent.EventType.REMOVE);
	}

	public AbstractDocument.DefaultDocumentEvent createEvent(int offs, int len,
	        DocumentEvent.EventType type) {
		return new AbstractDocument.DefaultDocumentEvent(offs, len, type);
	}

	/**
	 * fireInsert, fireRemove, fireChange and fireUndoableEditUpdate make the superclass's
	 * protected notifiers callable from helper classes, so those classes can publish events they
	 * assemble themselves.
	 */
	public void fireInsert(AbstractDocument.DefaultDocumentEvent edit) {
	    super.fireInsertUpdate(edit);
	}

	public void fireRemove(AbstractDocument.DefaultDocumentEvent edit) {
	    super.fireRemoveUpdate(edit);
	}

	public void postRemoveUpdate(AbstractDocument.DefaultDocumentEvent edit) {
		super.postRemoveUpdate(edit);
	}

	/**
	 * CHANGE event over the element's range, fired through fireChange after the attribute edits
	 * have been added and end() has been called.
	 */
	public AbstractDocument.DefaultDocumentEvent createChangeEvent(Element element) {
	    int offs = element.getStartOffset();
	    int len = (element.getEndOffset()-offs);
		return new AbstractDocument.DefaultDocumentEvent(offs, len, DocumentEvent.EventType.CHANGE);
	}

	public void fireUndoableEditUpdate(UndoableEditEvent ue) {
	    super.fireUndoableEditUpdate(ue);
	}

	public void fireChange(AbstractDocument.DefaultDocumentEvent edit) {
	    super.fireChangedUpdate(edit);
	}

	public Element getCharacterElement(int pos) {
		return super.getCharacterElement(pos);
	}

	/**
	 * Creates a throwaway reader at offset 0 only to obtain a new BlockAction from it; the reader
	 * itself is not kept.
	 */
	public HTMLDocument.HTMLReader.BlockAction getBlockAction() {
		return new CustomHtmlReader(this, 0).newBlockAction();
	}

	public HTMLEditorKit.Parser getParser() {
		return super.getParser();
	}

	/**
	 * Checks only the direct children of the first root element and returns the first one tagged
	 * BODY, or null. insertString and remove use its offsets to bound their editing rules.
	 */
	public Element getBodyElement() {
		Element root = getRootElements()[0];
		if (root == null) {
			return null;
		}
		for (int i=0; i < root.getElementCount(); i++) {
			Element child = root.getElement(i);
			if (hasTag(child, HTML.Tag.BODY)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Same scan as getBodyElement, for HEAD among the root's direct children.
	 */
	public Element getHeadElement() {
		Element root = getRootElements()[0];
		if (root == null) {
			return null;
		}

		for (int i=0; i < root.getElementCount(); i++) {
			Element child = root.getElement(i);
			if (hasTag(child, HTML.Tag.HEAD)) {
				return child;
			}
		}
		return null;
	}

	/**
	 * @return the first META element of the head whose http-equiv attribute matches.
	 */
	public Element getMetaElement() {
		// Searches the children of the head's first child, not the head itself. Returns the first
		// META whose http-equiv equals a fixed value, ignoring case. Returns null when the head,
		// that child or a match is missing.
		Element headElement = getHeadElement();
		if (headElement == null) {
			return null;
		}

		Element head = headElement.getElement(0);
		if (head == null) {
			return null;
		}

		for (int i=0; i < head.getElementCount(); i++) {
			Element child = head.getElement(i);
			if (hasTag(child, HTML.Tag.META)) {
				AttributeSet a = child.getAttributes();
				String httpEquiv = (String)a.getAttribute(HTML.Attribute.HTTPEQUIV);
				if (httpEquiv != null) {
					if (httpEquiv.equalsIgnoreCase(decrypt(""))) {
						String content = (String)a.getAttribute(HTML.Attribute.CONTENT);
						return child;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Collects at most two TITLE elements from the children of the head's first child. The array
	 * always has length 2, so with one title the second slot is null. With no title the method
	 * returns null rather than an empty array.
	 */
	public Element [] getTitleElements() {
		Element headElement = getHeadElement();
		Element [] titleElements = new Element[2];
		int i = 0;
		if (headElement == null) {
			return null;
		}

		Element head = headElement.getElement(0);
		if (head == null) {
			return null;
		}

		for (int j=0; j < head.getElementCount(); j++) {
			Element child = head.getElement(j);
			if (hasTag(child, HTML.Tag.TITLE)) {
				titleElements[i] = child;
				// Stops once index 1 is filled, so a third title is never written past the end of
				// the array.
				if (i == 1) {
					break;
				} else {
					i++;
				}
			}
		}

		if (i > 0) {
			return titleElements;
		} else {
			return null;
		}
	}

	protected void create(ElementSpec[] data) {
		super.create(data);
	}

	public Content getRawContent() {
		return super.getContent();
	}

	public void setFilter(ElementFilter f) {
		filter = f;
	}

	public void disableTokenThreshold(int threshold) {
		super.setTokenThreshold(-1);
	}

	/**
	 * Stores the flag and copies it into the parser's skipWhitespace field, but only when the
	 * parser is an HtmlParser; other parsers keep their own whitespace handling.
	 */
	void setSkipFlag(boolean flag) {
		skipWhitespace = flag;
		if (getParser() != null) {
			if (getParser() instanceof HtmlParser) {
				((HtmlParser)getParser()).skipWhitespace = skipWhitespace;
			}
		}
	}

	/**
	 * Changes one element's attributes under the write lock and publishes a CHANGE event covering
	 * the element, plus an undoable edit. With replace true every existing attribute is removed
	 * before attrs is added; with false, attrs is merged over them. The element's attribute set
	 * must be a MutableAttributeSet.
	 */
	public void setElementAttributes(Element elem, AttributeSet attrs,
	                                 boolean replace) {
		try {
			acquireWriteLock();
			int start = elem.getStartOffset();
			int end = elem.getEndOffset();
			int length = end - start;
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			AttributeSet merged = attrs.copyAttributes();
			int count = 0;

			// if we replace, remove the old attributes
			MutableAttributeSet elementSet = (MutableAttributeSet)elem.getAttributes();
			// The edit is recorded before the set changes and holds a copy of attrs, so later
			// changes to the caller's set do not alter what undo and redo apply.
			e.addEdit(new StyleAttributeEdit(elem, merged, replace));
			if (replace) {
				elementSet.removeAttributes(elementSet);

			}

			// add the new attributes
			elementSet.addAttributes(attrs);

			// end() closes the compound edit before listeners see it, and the finally block
			// releases the lock even if a listener throws.
			e.end();
			fireChange(e);
			UndoableEditEvent ue = new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	public void removeAttributeValue(int pos, int length, Object attribute) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(pos, length, DocumentEvent.EventType.CHANGE);
			// buffer.change splits character runs at pos and pos+length, so each run visited below
			// lies wholly inside the range. The structural edits it makes go into e ahead of the
			// attribute edits, and every range formatting method below starts the same way.
			buffer.change(pos, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = pos;
			// Walks the runs left to right, each step jumping to the end of the run holding p0.
			// With pos 5, length 10 and runs ending at 8 and 15, the loop visits two runs. A run
			// whose end equals p0 stops the walk instead of looping forever.
			while (p0 < pos + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				// Builds the run's attributes minus the one key and records them as a replacing
				// edit before swapping the run's attributes, so undo restores the full old set.
				MutableAttributeSet old = new SimpleAttributeSet(run.getAttributes().copyAttributes());
				old.removeAttribute(attribute);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, old, true));
				((AbstractDocument.AbstractElement) run).removeAttributes(run.getAttributes());
				((AbstractDocument.AbstractElement) run).addAttributes(old);
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Sets a font family on every run in the range as a merged StyleConstants attribute. When
	 * EditorSettings says font tags are not preserved, or a system property starts with a given
	 * prefix, any nested FONT set is first flattened into the run so that its own family cannot
	 * shadow the new one.
	 */
	public void setFontFamily(int start, int length, String fontName) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				boolean v5 = !EditorSettings.preservesFontTags();
				if (!v5) {
					try {
						String prop = System.getProperty(decrypt(""));
						if (prop != null) {
							if (prop.startsWith(decrypt(""))) {
								v5 = true;
							}
						}
					} catch (Throwable t) {
					}
				}

				if (v5) {
					// Flattening copies the FONT set, removes it from the run, strips its
					// NameAttribute so the copy cannot rename the run, and merges what is left
					// into the run's top-level attributes.
					MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
					if (font != null) {
						MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
						elementSet.removeAttribute(HTML.Tag.FONT);
						newfont.removeAttribute(StyleConstants.NameAttribute);
						elementSet.addAttributes(newfont);
					}
				}

				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setFontFamily(sas, fontName);
				// Recorded with replace false, so undo and redo touch only the family and leave
				// the run's other attributes alone.
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Writes the new size as a CSS font-size into the run's nested SPAN set, creating one when
	 * missing; the value is the number followed by a fixed unit suffix. FONT is always flattened
	 * here first. Any Throwable is printed and swallowed; if it happens before e.end(), no change
	 * or undo event is fired for the range.
	 */
	public void setFontSizePt(int start, int length, int newSize) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				boolean v5 = false;
				try {
					String prop = System.getProperty(decrypt(""));
					if (prop != null) {
						if (prop.startsWith(decrypt(""))) {
							v5 = true;
						}
					}
				} catch (Throwable t) {
				}
				MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font != null) {
					MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
					elementSet.removeAttribute(HTML.Tag.FONT);
					newfont.removeAttribute(StyleConstants.NameAttribute);
					elementSet.addAttributes(newfont);
				}
				// An existing SPAN set is changed in place, since it is the object stored in the
				// run; a new one is stored under HTML.Tag.SPAN further down.
				MutableAttributeSet span = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN);
				if (span == null) {
					span = new SimpleAttributeSet();
				}
				getStyleSheet().addCSSAttribute(span, CSS.Attribute.FONT_SIZE, newSize + decrypt(""));
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, span, false));
				elementSet.addAttribute(HTML.Tag.SPAN, span);
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} catch (Throwable t) {
		    t.printStackTrace();
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Works on a copy of the run's attributes. It flattens FONT, strips any font size from the
	 * nested SPAN and FONT sets and the top-level StyleConstants size, and adds newSize as a CSS
	 * font-size string. It then records a replacing edit and swaps the run's attributes for the
	 * copy. A failure in that last block is printed and only skips that run.
	 */
	public void setFontSizeCss(int start, int length, String newSize) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = new SimpleAttributeSet(run.getAttributes());
				boolean v5 = false;
				try {
					String prop = System.getProperty(decrypt(""));
					if (prop != null) {
						if (prop.startsWith(decrypt(""))) {
							v5 = true;
						}
					}
				} catch (Throwable t) {
				}
				MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font != null) {
					MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
					elementSet.removeAttribute(HTML.Tag.FONT);
					newfont.removeAttribute(StyleConstants.NameAttribute);
					elementSet.addAttributes(newfont);
				}
				MutableAttributeSet span = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN);
				if (span != null) {
					span.removeAttribute(StyleConstants.FontSize);
					span.removeAttribute(CSS.Attribute.FONT_SIZE);
				}

				MutableAttributeSet font1 = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);

				if (font1 != null) {
					font1.removeAttribute(StyleConstants.FontSize);
					font1.removeAttribute(CSS.Attribute.FONT_SIZE);
				}

				// Removing every older size first leaves the new CSS value as the only one, so no
				// leftover FONT or SPAN size can win when the style sheet resolves the run's font.
				elementSet.removeAttribute(StyleConstants.FontSize);

				try {

					getStyleSheet().addCSSAttribute(elementSet, CSS.Attribute.FONT_SIZE, newSize);
					e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, elementSet.copyAttributes(), true));
					((MutableAttributeSet)run.getAttributes()).removeAttributes(run.getAttributes());
					((MutableAttributeSet)run.getAttributes()).addAttributes(elementSet);
				} catch (Throwable t) {
				    t.printStackTrace();
				}

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Reads the size the style sheet resolves for each run and sets CSS font-size to that plus
	 * increment, as a bare number: 12 with increment 2 becomes "14". Older sizes in FONT, SPAN and
	 * the top level are stripped before the new value is merged, as in setFontSizeCss.
	 */
	public void increaseFontSize(int start, int length, int increment) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}

				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				boolean v5 = false;
				try {
					String prop = System.getProperty(decrypt(""));
					if (prop != null) {
						if (prop.startsWith(decrypt(""))) {
							v5 = true;
						}
					}
				} catch (Throwable t) {
				}
				// The size is read from the run's attributes before anything is stripped, so the
				// increment applies to the size the run currently shows.
				int size = getStyleSheet().getFont(elementSet).getSize();

				SimpleAttributeSet set = new SimpleAttributeSet();

				try {
					getStyleSheet().addCSSAttribute(set, CSS.Attribute.FONT_SIZE, (size + increment) + "");
					e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, set, false));
				} catch (Throwable t) {
				    t.printStackTrace();
				}

				MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font != null) {
					MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
					elementSet.removeAttribute(HTML.Tag.FONT);
					newfont.removeAttribute(StyleConstants.NameAttribute);
					elementSet.addAttributes(newfont);
				}
				MutableAttributeSet span = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN);

				if (span != null) {
					span.removeAttribute(StyleConstants.FontSize);
					span.removeAttribute(CSS.Attribute.FONT_SIZE);
				}

				MutableAttributeSet font1 = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font1 != null) {
					font1.removeAttribute(StyleConstants.FontSize);
					font1.removeAttribute(CSS.Attribute.FONT_SIZE);
				}

				elementSet.removeAttribute(StyleConstants.FontSize);
				elementSet.addAttributes(set);
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Works like increaseFontSize but subtracts, and runs at 8 points or less keep their size. For
	 * example, 10 minus 2 gives 8, and a further call leaves 8 unchanged.
	 */
	public void decreaseFontSize(int start, int length, int increment) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				boolean v5 = false;
				try {
					String prop = System.getProperty(decrypt(""));
					if (prop != null) {
						if (prop.startsWith(decrypt(""))) {
							v5 = true;
						}
					}
				} catch (Throwable t) {
				}

				int size = getStyleSheet().getFont(elementSet).getSize();
				SimpleAttributeSet ass = new SimpleAttributeSet();
				MutableAttributeSet ms = (MutableAttributeSet)ass;
				try {
					if (size > 8) {
						getStyleSheet().addCSSAttribute(ass, CSS.Attribute.FONT_SIZE, (size - increment) + "");
					} else {
						getStyleSheet().addCSSAttribute(ass, CSS.Attribute.FONT_SIZE, (size) + "");
					}
					e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, ms, false));
				} catch (Throwable t) {
					t.printStackTrace();
				}

				MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font != null) {
					MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
					elementSet.removeAttribute(HTML.Tag.FONT);
					newfont.removeAttribute(StyleConstants.NameAttribute);
					elementSet.addAttributes(newfont);
				}
				MutableAttributeSet span = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN);

				if (span != null) {
					span.removeAttribute(StyleConstants.FontSize);
					span.removeAttribute(CSS.Attribute.FONT_SIZE);
				}

				MutableAttributeSet font1 = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font1 != null) {
					font1.removeAttribute(StyleConstants.FontSize);
					font1.removeAttribute(CSS.Attribute.FONT_SIZE);
				}

				elementSet.removeAttribute(StyleConstants.FontSize);
				elementSet.addAttributes(ass);
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Copies the run's attributes and flattens FONT only when a system property starts with a
	 * given prefix. It then sets the StyleConstants font size and replaces the run's attributes
	 * with the copy through a replacing edit.
	 */
	public void setFontSize(int start, int length, int newSize) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = new SimpleAttributeSet(run.getAttributes());
				boolean v5 = false;
				try {
					String prop = System.getProperty(decrypt(""));
					if (prop != null) {
						if (prop.startsWith(decrypt(""))) {
							v5 = true;
						}
					}
				} catch (Throwable t) {
				}
				if (v5) {
					MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
					if (font != null) {
						MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
						elementSet.removeAttribute(HTML.Tag.FONT);
						newfont.removeAttribute(StyleConstants.NameAttribute);
						elementSet.addAttributes(newfont);
					}
				}
				StyleConstants.setFontSize(elementSet, newSize);

				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, elementSet.copyAttributes(), true));
				((MutableAttributeSet)run.getAttributes()).removeAttributes(run.getAttributes());
				((MutableAttributeSet)run.getAttributes()).addAttributes(elementSet);
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Flattens an attribute set into one string, recursively. A plain entry adds its name, its
	 * value and a space; a nested set adds its name, separator text and then its own flattened
	 * entries. Nested sets are cast to MutableAttributeSet.
	 */
	public String attributesToString(MutableAttributeSet set) {
		String s = "";
		Enumeration e = set.getAttributeNames();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			Object a = set.getAttribute(o);
			if (a instanceof AttributeSet) {
				s += o + decrypt("");
				s += decrypt("") + attributesToString((MutableAttributeSet)a);
			} else {
				s += o + "" + a + " ";
			}
		}

		return s;
	}

	/**
	 * Maps a point size onto the HTML font size scale 1 to 7 using half-open bands: below 10 gives
	 * 1, 13 gives 3, 20 gives 5, and 36 or more gives 7.
	 */
	public int getFontSizeLevel(int sizePt) {
		int size = 3;
		if (sizePt < 10) {
			size = 1;
		} else if (10 <= sizePt && sizePt < 12) {
			size = 2;
		} else if (12 <= sizePt && sizePt < 14) {
			size = 3;
		} else if (14 <= sizePt && sizePt < 18) {
			size = 4;
		} else if (18 <= sizePt && sizePt < 24) {
			size = 5;
		} else if (24 <= sizePt && sizePt < 36) {
			size = 6;
		} else if (36 <= sizePt) {
			size = 7;
		}
		return size;
	}

	/**
	 * Flattens any nested FONT set into the run and carries its CLASS value over under a separate
	 * key, so the class survives the removal of the FONT tag. The colour is then merged as
	 * StyleConstants.Foreground; color must be a java.awt.Color.
	 */
	public void setForeground(int start, int length, Object attribute, Object color) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font != null) {
					MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
					elementSet.removeAttribute(HTML.Tag.FONT);
					newfont.removeAttribute(StyleConstants.NameAttribute);
					elementSet.addAttributes(newfont);

					if (font.getAttribute(HTML.Attribute.CLASS) != null) {
						SimpleAttributeSet myClass = new SimpleAttributeSet();
						myClass.addAttribute(decrypt(""), font.getAttribute(HTML.Attribute.CLASS));
						elementSet.addAttributes(myClass);
					}
				}
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setForeground(sas, (Color)color);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

   /**
    * Builds a copy of the run without bold markers: the top-level CSS font-weight, the B and
    * STRONG tags, and font-weight inside nested SPAN and FONT sets. A SPAN left empty, or holding
    * only the lock marker, is dropped; FONT is dropped only when empty. The run's attributes are
    * then replaced by the copy.
    */
   public void clearBold(int start, int length) {
        try {
            acquireWriteLock();
            AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            buffer.change(start, length, e);

            int maxEnd = Integer.MAX_VALUE;
            int p0 = start;
            while (p0 < start + length) {
                Element run = getCharacterElement(p0);
                int p1 = run.getEndOffset();
                if (p0 == p1) {
                    break;
                }
                MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();

                SimpleAttributeSet sas = new SimpleAttributeSet(elementSet.copyAttributes());
                sas.removeAttribute(CSS.Attribute.FONT_WEIGHT);
                sas.removeAttribute(HTML.Tag.B);
                sas.removeAttribute(HTML.Tag.STRONG);
                // Parentheses group the two span tests, so either "empty" or "only the lock key"
                // removes the span. clearColor and clearBackground reach the same grouping through
                // && binding tighter than ||.
                if (sas.getAttribute(HTML.Tag.SPAN) != null) {
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).removeAttribute(CSS.Attribute.FONT_WEIGHT);
                    if (((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 0
                            || (((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 1
                            && ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttribute(lock) != null)) {
                        sas.removeAttribute(HTML.Tag.SPAN);
                    }
                }
                if (sas.getAttribute(HTML.Tag.FONT) != null) {
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(CSS.Attribute.FONT_WEIGHT);
                    if (((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).getAttributeCount() == 0) {
                        sas.removeAttribute(HTML.Tag.FONT);
                    }
                }
                e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
                elementSet.removeAttributes(elementSet);
                elementSet.addAttributes(sas);
                p0 = p1;
            }
            e.end();
            fireChange(e);

            // Inform listeners
            UndoableEditEvent ue =
                    new UndoableEditEvent(this, e);
            fireUndoableEditUpdate(ue);
        } finally {
            releaseWriteLock();
        }
    }

   /**
    * Same procedure as clearBold, for colour. It removes CSS color and StyleConstants.Foreground
    * at the top level and in a nested SPAN, and also the HTML color attribute in FONT. Either
    * nested set is dropped when it ends up empty or holds only the lock marker.
    */
   public void clearColor(int start, int length) {
        try {
            acquireWriteLock();
            AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            buffer.change(start, length, e);

            int maxEnd = Integer.MAX_VALUE;
            int p0 = start;
            while (p0 < start + length) {
                Element run = getCharacterElement(p0);
                int p1 = run.getEndOffset();
                if (p0 == p1) {
                    break;
                }
                MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();

                SimpleAttributeSet sas = new SimpleAttributeSet(elementSet.copyAttributes());
                sas.removeAttribute(CSS.Attribute.COLOR);
                sas.removeAttribute(StyleConstants.Foreground);

                if (sas.getAttribute(HTML.Tag.SPAN) != null) {
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).removeAttribute(CSS.Attribute.COLOR);
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).removeAttribute(StyleConstants.Foreground);

                    if (((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 0
                            || ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 1
                            && ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttribute(lock) != null) {
                        sas.removeAttribute(HTML.Tag.SPAN);
                    }
                }

                if (sas.getAttribute(HTML.Tag.FONT) != null) {
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(CSS.Attribute.COLOR);
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(HTML.Attribute.COLOR);
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(HTML.Attribute.COLOR);
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(StyleConstants.Foreground);

                    if (((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).getAttributeCount() == 0
                            || ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).getAttributeCount() == 1
                            && ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).getAttribute(lock) != null) {
                        sas.removeAttribute(HTML.Tag.FONT);
                    }
                }

                e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
                elementSet.removeAttributes(elementSet);
                elementSet.addAttributes(sas);
                p0 = p1;
            }
            e.end();
            fireChange(e);

            // Inform listeners
            UndoableEditEvent ue =
                    new UndoableEditEvent(this, e);
            fireUndoableEditUpdate(ue);
        } finally {
            releaseWriteLock();
        }
    }

   /**
    * Same procedure as clearBold, for background. It removes CSS background-color and
    * StyleConstants.Background at the top level and in nested SPAN and FONT sets. SPAN is dropped
    * when empty or holding only the lock marker; FONT is dropped only when empty.
    */
   public void clearBackground(int start, int length) {
        try {
            acquireWriteLock();
            AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
            buffer.change(start, length, e);

            int maxEnd = Integer.MAX_VALUE;
            int p0 = start;
            while (p0 < start + length) {
                Element run = getCharacterElement(p0);
                int p1 = run.getEndOffset();
                if (p0 == p1) {
                    break;
                }
                MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();

                SimpleAttributeSet sas = new SimpleAttributeSet(elementSet.copyAttributes());

                sas.removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
                sas.removeAttribute(StyleConstants.Background);
                if (sas.getAttribute(HTML.Tag.SPAN) != null) {
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).removeAttribute(StyleConstants.Background);
                    if (((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 0
                            || ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 1
                            && ((MutableAttributeSet) sas.getAttribute(HTML.Tag.SPAN)).getAttribute(lock) != null) {
                        sas.removeAttribute(HTML.Tag.SPAN);
                    }
                }
                if (sas.getAttribute(HTML.Tag.FONT) != null) {
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(CSS.Attribute.BACKGROUND_COLOR);
                    ((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).removeAttribute(StyleConstants.Background);
                    if (((MutableAttributeSet) sas.getAttribute(HTML.Tag.FONT)).getAttributeCount() == 0) {
                        sas.removeAttribute(HTML.Tag.FONT);
                    }
                }

                e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
                elementSet.removeAttributes(elementSet);
                elementSet.addAttributes(sas);
                p0 = p1;
            }
            e.end();
            fireChange(e);

            // Inform listeners
            UndoableEditEvent ue =
                    new UndoableEditEvent(this, e);
            fireUndoableEditUpdate(ue);
        } finally {
            releaseWriteLock();
        }
    }

	/**
	 * Flattens FONT and keeps its CLASS value, as setForeground does, then sets CSS
	 * background-color to the hex digits from colorToHex. When the run itself defines the CSS
	 * background shorthand, that is overwritten with the same digits, so the shorthand cannot
	 * bring back the old colour.
	 */
	public void setBackgroundColor(int start, int length, Object attribute, Object color) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				MutableAttributeSet font = (MutableAttributeSet)elementSet.getAttribute(HTML.Tag.FONT);
				if (font != null) {
					MutableAttributeSet newfont = (MutableAttributeSet)font.copyAttributes();
					elementSet.removeAttribute(HTML.Tag.FONT);
					newfont.removeAttribute(StyleConstants.NameAttribute);
					elementSet.addAttributes(newfont);

					if (font.getAttribute(HTML.Attribute.CLASS) != null) {
						SimpleAttributeSet myClass = new SimpleAttributeSet();
						myClass.addAttribute(decrypt(""), font.getAttribute(HTML.Attribute.CLASS));
						elementSet.addAttributes(myClass);
					}
				}
				SimpleAttributeSet sas = new SimpleAttributeSet();

				 // isDefined checks only the run's own set, not its resolving parent, so a
				 // background shorthand inherited from a parent takes the else branch.
				 if (elementSet.getAttribute(CSS.Attribute.BACKGROUND) != null && elementSet.isDefined(CSS.Attribute.BACKGROUND))
				 {
					 sas.addAttribute(CSS.Attribute.BACKGROUND_COLOR, colorToHex((Color)color));
					 sas.addAttribute(CSS.Attribute.BACKGROUND, colorToHex((Color)color));
				 }
				 else
				 {
					 sas.addAttribute(CSS.Attribute.BACKGROUND_COLOR, colorToHex((Color)color));
				 }

				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));

				 if (elementSet.getAttribute(CSS.Attribute.BACKGROUND) != null && elementSet.isDefined(CSS.Attribute.BACKGROUND))
				 {
					 elementSet.addAttribute(CSS.Attribute.BACKGROUND_COLOR, colorToHex((Color)color));
					 elementSet.addAttribute(CSS.Attribute.BACKGROUND, colorToHex((Color)color));
				 }
				 else
				 {
					 elementSet.addAttribute(CSS.Attribute.BACKGROUND_COLOR, colorToHex((Color)color));
				 }
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Color.getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits and
	 * the first two are cut. For example, new Color(255, 0, 0) gives 0xFFFF0000, then "ffff0000",
	 * then "ff0000". No leading '#' is added.
	 */
	String colorToHex(Color color)
        {
             // Convert it to a hex string.
             String colorString = Integer.
                 toHexString(color.getRGB());

             // Drop the alpha digits.
             if (colorString.length() == 8) {
                 colorString = colorString.substring(2);
             }
             return "" + colorString;
     }

	/**
	 * Merges StyleConstants underline into every run, using the same run walk as the other
	 * formatting methods. Replace false keeps the run's other attributes in both the edit and the
	 * live set, and false is written as an explicit off value rather than removing the key.
	 */
	public void setUnderline(int start, int length, boolean underline) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setUnderline(sas, underline);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Same walk as setUnderline, merging the StyleConstants strike-through flag as given.
	 */
	public void setStrikeThrough(int start, int length, boolean underline) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setStrikeThrough(sas, underline);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Same walk as setUnderline, merging the StyleConstants superscript flag.
	 */
	public void setSuperscript(int start, int length, boolean underline) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setSuperscript(sas, underline);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Same walk as setUnderline, merging the StyleConstants subscript flag.
	 */
	public void setSubscript(int start, int length, boolean underline) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setSubscript(sas, underline);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Removes the StyleConstants and CSS font size from each run's top-level set, then drops a
	 * nested SPAN that is empty or holds only the lock marker.
	 */
	public void clearFontSize(int start, int length) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();

				elementSet.removeAttribute(StyleConstants.FontSize);
				elementSet.removeAttribute(CSS.Attribute.FONT_SIZE);

				if (elementSet.getAttribute(HTML.Tag.SPAN) != null && (((MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 0
				        || (((MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 1 && ((MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN)).getAttribute(lock) != null))) {
					elementSet.removeAttribute(HTML.Tag.SPAN);
				}

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Removes the StyleConstants and CSS font family from each run's top-level set, then drops a
	 * nested SPAN that is empty or holds only the lock marker.
	 */
	public void clearFontFamily(int start, int length) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				elementSet.removeAttribute(StyleConstants.FontFamily);
				elementSet.removeAttribute(CSS.Attribute.FONT_FAMILY);

				if (elementSet.getAttribute(HTML.Tag.SPAN) != null && (((MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 0
				        || (((MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN)).getAttributeCount() == 1 && ((MutableAttributeSet)elementSet.getAttribute(HTML.Tag.SPAN)).getAttribute(lock) != null))) {
					elementSet.removeAttribute(HTML.Tag.SPAN);
				}

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Strips every key that is a CSS.Attribute or an HTML.Tag from each run, keeping the rest,
	 * such as StyleConstants keys. The first pass builds the surviving set for a replacing edit;
	 * the second removes the keys from the live set.
	 */
	public void clearStyleAttributes(int start, int length) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				// copy everything except the formatting attributes
				MutableAttributeSet newSet = new SimpleAttributeSet();
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				Enumeration e1 = elementSet.getAttributeNames();
				while (e1.hasMoreElements()) {
					Object o = e1.nextElement();
					if (o instanceof CSS.Attribute || o instanceof HTML.Tag) {
						continue;
					}
					newSet.addAttribute(o, elementSet.getAttribute(o));
				}
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, newSet, true));

				e1 = elementSet.getAttributeNames();
				while (e1.hasMoreElements()) {
					Object o = e1.nextElement();
					// drop the formatting attributes
					if (o instanceof CSS.Attribute || o instanceof HTML.Tag) {
						elementSet.removeAttribute(o);
					}
				}

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Removes the nested A tag from every run, which unlinks the text while its content and other
	 * formatting stay.
	 */
	public void clearLinks(int start, int length) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);

			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, elementSet.copyAttributes(), true));
				elementSet.removeAttribute(HTML.Tag.A);
				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Same walk as setUnderline, merging StyleConstants bold; true and false are both written as
	 * explicit values.
	 */
	public void setBold(int start, int length, boolean bold) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);


			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();

				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setBold(sas, bold);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Same walk as setBold, merging StyleConstants italic.
	 */
	public void setItalic(int start, int length, boolean italic) {
		try {
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(start, length, DocumentEvent.EventType.CHANGE);
			buffer.change(start, length, e);


			int maxEnd = Integer.MAX_VALUE;
			int p0 = start;
			while (p0 < start + length) {
				Element run = getCharacterElement(p0);
				MutableAttributeSet elementSet = (MutableAttributeSet)run.getAttributes();

				int p1 = run.getEndOffset();
				if (p0 == p1) {
					break;
				}
				SimpleAttributeSet sas = new SimpleAttributeSet();
				StyleConstants.setItalic(sas, italic);
				e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(run, sas, false));
				elementSet.addAttributes(sas);

				p0 = p1;
			}
			e.end();
			fireChange(e);

			// Inform listeners
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, e);
			fireUndoableEditUpdate(ue);
		} finally {
			releaseWriteLock();
		}
	}

	/**
	 * Adds a default entry under a fixed key when the key is absent, so every caller finds that
	 * key in the returned dictionary.
	 */
	public Dictionary getDocumentProperties() {
		Dictionary props = super.getDocumentProperties();
		if (props == null) {
			props = new Hashtable(2);
		}
		if (props.get(decrypt("")) == null) {
			props.put(decrypt(""), "");
		}
		return props;
	}

	/**
	 * Reports whether deleting length characters at offset would cross the edge of an element the
	 * filter does not reject. Without a filter the answer is always false, and any exception
	 * during the search also yields false.
	 */
	public boolean hasBlockBoundary(int offset, int length) {
		if (filter == null) {
			return false;
		}

		try {
			Element startElement = getParagraphElement(offset).getParentElement();
			Element endElement = getParagraphElement(offset + length).getParentElement();
			if (startElement == null || endElement == null) {
				return false;
			}
			Element branch = null;

			// Single-character case: the deletion covers exactly a one-character element the
			// filter does not reject, such as an element spanning 7 to 8 with offset 7.
			if (length == 1) {
				if (startElement.getStartOffset() == offset && startElement.getEndOffset() == offset + length && filter != null) {
					if (!filter.rejects(startElement)) {
						return true;
					}
				}
			}

			// Picks the smallest branch holding both ends: the shared parent when both paragraphs
			// have one, otherwise the first ancestor of the end's grandparent that starts at or
			// before the start parent. With no such ancestor the whole document is searched.
			if (startElement == endElement) {
				branch = startElement;
			} else {
				branch = endElement.getParentElement();
				while (branch != null && branch.getStartOffset() > startElement.getStartOffset()) {
					branch = branch.getParentElement();
				}
			}
			Element element = null;
			ElementIterator ei = null;
			if (branch != null) {
				ei = new ElementIterator(branch);
			} else {
				ei = new ElementIterator(this);
			}

			AbstractElement el = null;
			while ((el = (AbstractElement)ei.next()) != null) {
				if (filter != null) {
					if (!filter.rejects(el)) {
						// An accepted element starting strictly inside the range, or exactly at
						// its end for ranges longer than one, marks a boundary. With offset 10 and
						// length 5, starts at 12 or 15 count; a start at 10 does not.
						if (el.getStartOffset() > offset && el.getStartOffset() < offset + length) {
							return true;
						} else if (el.getStartOffset() == offset + length && length > 1) {
							return true;
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * With a filter set, the character element at offset is returned when the filter accepts it
	 * and null otherwise, and attribute is ignored. Without a filter, the method climbs from the
	 * character element to the first ancestor for which matchesClassOrId is true, or null.
	 */
	public Element findElementAt(int offset, String attribute) {
		Element element = null;
		element = getCharacterElement(offset);
		if (filter != null) {
			if (filter.accepts(element)) {
				return element;
			} else {
				return null;
			}
		}

		while (!matchesClassOrId(element, attribute) && element != null) {
			element = element.getParentElement();
		}

		if (element != null) {
			// For one particular attribute value, a second ancestor search runs for another value.
			// If that ancestor starts later than the found element, it sits inside it, and null is
			// returned.
			if (attribute.equalsIgnoreCase(decrypt(""))) {
				Element dummy = getCharacterElement(offset);
				while (!matchesClassOrId(dummy, decrypt("")) && dummy != null) {
					dummy = dummy.getParentElement();
				}
				if (dummy != null) {
					if (dummy.getStartOffset() > element.getStartOffset()) {
						return null;
					} else {
						return element;
					}
				}
			}
 		}

		return element;
	}

	/**
	 * Looks for attribute on the element under either of two keys. When neither key holds it,
	 * falls back to the nested SPAN set (or FONT when there is no SPAN), then to the nested A set,
	 * and compares the first value found there with equals. A null element never matches.
	 */
	public boolean matchesClassOrId(Element e, String attribute) {
		if (e == null) {
			return false;
		}

		AttributeSet attribs = e.getAttributes();
		String attr = (String)attribs.getAttribute(decrypt(""));
		if (attr == null) {
			attr = (String)attribs.getAttribute(decrypt(""));
		}
		// Presence is tested with containsAttribute, so a key holding a different value clears
		// attr and sends the lookup on to the nested sets.
		if (!(attribs.containsAttribute(decrypt(""), attribute) || attribs.containsAttribute(decrypt(""), attribute))) {
			attr = null;
		}
		if (attr == null) {
			AttributeSet test = (AttributeSet)attribs.getAttribute(HTML.Tag.SPAN);
			if (test == null) {
				test = (AttributeSet)attribs.getAttribute(HTML.Tag.FONT);
			}
			if (test != null) {
				attr = (String)test.getAttribute(decrypt(""));
				if (attr == null) {
					attr = (String)test.getAttribute(decrypt(""));
				}
			}
			if (attr == null) {
				test = (AttributeSet)attribs.getAttribute(HTML.Tag.A);
				if (test != null) {
					attr = (String)test.getAttribute(decrypt(""));
					if (attr == null) {
						attr = (String)test.getAttribute(decrypt(""));
					}
				}
			}
			if (attr == null) {
				return false;
			} else {
				if (attr.equals(attribute)) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			// A direct match also needs one particular key to hold the value; a match found only
			// under the other key returns false here.
			if (attr.equals(attribute) && (attribs.containsAttribute(decrypt(""), attribute))) {
				return true;
			} else {
				return false;
			}
		}
 	}

	/**
	 * Starts at the TD or TH at offset and climbs until the nearest enclosing TABLE of the current
	 * element is table. For a caret inside a table nested in a cell of table, the inner cells are
	 * passed over and the outer cell holding the inner table is returned. Returns null for a null
	 * table or no match.
	 */
	public Element findCellInTable(Element table, int offset) {
		if (table == null) {
			return null;
		}
		Element e = null;
		e = getCellAt(offset);
		while (e != null && getEnclosingTable(e) != table) {
			e = e.getParentElement();
		}
		return e;
 	}

	/**
	 * Returns the element itself when it is a TABLE, else its nearest TABLE ancestor, else null;
	 * hasTag is false for null, so the loop ends there.
	 */
	public Element getEnclosingTable(Element parent) {
		Element e = parent;
		while (!hasTag(e, HTML.Tag.TABLE) && e != null) {
			e = e.getParentElement();
		}
		return e;
	}

	/**
	 * Nearest TD or TH at or above the character element, so a header cell is found the same way
	 * as a data cell.
	 */
	public Element getCellAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.TD) && !hasTag(element, HTML.Tag.TH) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getRowAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.TR) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	/**
	 * Working outward from the character element, asks StyleMetrics for each element's view and
	 * returns the first CollapsibleView whose label rectangle contains (x, y). The rectangle is
	 * built from originX, originY, labelWidth and labelHeight. Returns null when ed is null or no
	 * label is hit.
	 */
	public View getViewAt(int pos, int x, int y, JEditorPane ed) {
	    Element element = getCharacterElement(pos);
	    while (element != null && ed != null) {
			View tempview = StyleMetrics.findViewForElement(element, ed);
			if (tempview instanceof CollapsibleView) {
			    if (new Rectangle(((CollapsibleView)tempview).originX, ((CollapsibleView)tempview).originY,
								  ((CollapsibleView)tempview).labelWidth, ((CollapsibleView)tempview).labelHeight).contains(x, y)) {
					return tempview;
				}
			}
			element = element.getParentElement();
	    }
	    return null;
	}

	public Element getDivAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.DIV) &&  element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getTableAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.TABLE) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	/**
	 * Checks only the character element itself, with no climbing, so a position inside a larger
	 * IMG-containing structure gives null.
	 */
	public Element getImageAt(int pos) {
		Element element = getCharacterElement(pos);
		if (hasTag(element, HTML.Tag.IMG)) {
			return element;
		}
		else {
			return null;
		}
	}

	/**
	 * Like getImageAt: only the character element, matched as OBJECT or APPLET.
	 */
	public Element getEmbedAt(int pos) {
		Element element = getCharacterElement(pos);
		if (hasTag(element, HTML.Tag.OBJECT)) {
			return element;
		} else if (hasTag(element, HTML.Tag.APPLET)) {
			return element;
		} else {
			return null;
		}
	}

	/**
	 * Starts from the paragraph element rather than the character element and climbs to the first
	 * P, so an implied paragraph is passed over in favour of its enclosing P, if any.
	 */
	public Element getParagraphAt(int pos) {
		Element element = getParagraphElement(pos);
		while (!hasTag(element, HTML.Tag.P) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getPreAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.PRE) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getFormAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.FORM) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	/**
	 * When both lookups find an element, the one starting later, being more deeply nested, is
	 * returned; otherwise whichever is non-null, or null.
	 */
	public Element getNearestListItemAt(int pos) {
		Element containerLi = getListItemAncestor(pos);
		Element li = getListItemAt(pos);

		if (containerLi != null && li != null) {
			if (containerLi.getStartOffset() < li.getStartOffset()) {
				return li;
			} else {
				return containerLi;
			}
		} else if (containerLi != null) {
			return containerLi;
		} else {
			return li;
		}
	}

	/**
	 * Finds the nearest UL and the nearest OL ancestor separately and returns the one starting
	 * later, which is the inner list. For example, a UL from 10 containing an OL from 20 gives the
	 * OL. Equal start offsets give the UL.
	 */
	public Element getNearestListAt(int pos) {
		Element ul = getUlAt(pos);
		Element ol = getOlAt(pos);
		if (ul != null && ol != null) {
			if (ul.getStartOffset() < ol.getStartOffset()) {
				return ol;
			} else {
				return ul;
			}
		} else if (ul != null) {
			return ul;
		} else {
			return ol;
		}
	}

	/**
	 * General form of the tag lookups below: the character element at pos, or its nearest ancestor
	 * tagged tag, or null.
	 */
	public Element findTagAt(HTML.Tag tag, int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, tag) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

    public Element getUlAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.UL) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getOlAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.OL) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getListItemAt(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.LI) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	public Element getListItemAncestor(int pos) {
		Element element = getCharacterElement(pos);
		while(!hasTag(element, HTML.Tag.LI) && element != null) {
			element = element.getParentElement();
		}
		return element;
	}

	/**
	 * Compares the element's NameAttribute with t by identity, which works because the HTML.Tag
	 * constants are shared instances. A null element, or a name that is not an HTML.Tag, gives
	 * false.
	 */
	public boolean hasTag(Element e, HTML.Tag t) {
		if (e == null) {
			return false;
		}

		Object o = e.getAttributes().getAttribute(StyleConstants.NameAttribute);
		if (o instanceof HTML.Tag) {
			if ((HTML.Tag)o == t) {
				return true;
			}
		}

		return false;
	}

	/**
	 * When defaultFontFamily is set, writes it as CSS font-family straight into the passed
	 * attribute set before the leaf is created, so the caller's set changes too; immutable sets
	 * are left alone.
	 */
	public Element createLeafElement(Element parent, AttributeSet a, int p0, int p1) {
		if (defaultFontFamily != null && a != null)
		{
			if (a instanceof MutableAttributeSet)
			{
				getStyleSheet().addCSSAttribute((MutableAttributeSet)a, CSS.Attribute.FONT_FAMILY, defaultFontFamily);
			}
		}
		return super.createLeafElement(parent, a, p0, p1);
	}

	/**
	 * Parses html into a new CustomHtmlReader positioned at offset. The true argument makes the
	 * parser ignore any charset declaration, and flush commits the buffered element specs. Null
	 * html or a missing parser does nothing.
	 */
	public void insertHtml(String html, int offset)
	        throws BadLocationException, IOException {
	    if (html != null) {
	        HTMLEditorKit.Parser parser = getParser();
	        if (parser != null) {
	            CustomHtmlReader reader = new CustomHtmlReader(this, offset);
	            parser.parse(new StringReader(html), reader, true);
	            reader.flush();
	        }
	    }
	}

    /**
     * Inserts right after parent, inside parent's own parent. The offset is parent's end, moved
     * back one when that passes the document length or parent is a leaf ending in '\n', so the new
     * content lands before that newline.
     */
    public void insertHtmlAfter(Element parent, String html)
            throws BadLocationException, IOException {
        if (parent != null) {
            Element parentElement = parent.getParentElement();
            if (parentElement != null) {
                int offset = parent.getEndOffset();
                if ((offset > getLength()) || (parent.isLeaf()
                        && (getText(offset-1, 1).charAt(0) == '\n'))) {
                    offset--;
                }
                insertHtmlAt(parentElement, offset, html, false);
            }
        }
    }

    /**
     * Climbs and counts like insertHtmlAtOffset to check that offset lies under parent. The parse
     * itself uses a reader with zero pop and push depths, BR as the insert tag and wrapBlocks
     * turned on.
     */
    public void insertHtmlAt(Element parent, int offset, String html,
                                 boolean doDuplicate)
            throws BadLocationException, IOException {
        if ((parent != null) && (html != null)) {
            HTMLEditorKit.Parser parser = getParser();
            if (parser != null) {
                int searchOffset = Math.max(0, offset-1);
                Element e = getCharacterElement(searchOffset);
                int leaves = 0;
                int pops = 0;
                Element searchElement = parent;
                // pops counts ancestors climbed from parent while they start after searchOffset.
                // Reaching null means no ancestor covers the offset, and BadLocationException is
                // thrown. leaves then counts steps from the character element up to that ancestor;
                // if it is not an ancestor at all, nothing is inserted.
                if (parent.getStartOffset() > searchOffset) {
                    while ((searchElement != null)
                           && (searchElement.getStartOffset() > searchOffset)) {
                        searchElement = searchElement.getParentElement();
                        pops++;
                    }
                    if (searchElement == null) {
                        throw new BadLocationException(decrypt(""), offset);
                    }
                }
                while ((e != null) && (e != searchElement)) {
                    leaves++;
                    e = e.getParentElement();
                }
                if (e != null) {
                    if (StyleMetrics.hasTag(parent, HTML.Tag.IMPLIED)) {
                    }
                    CustomHtmlReader reader = new CustomHtmlReader(
                            this, offset, 0, 0, HTML.Tag.BR);
                    reader.wrapBlocks = true;
                    parser.parse(new StringReader(html), reader, true);
                    reader.flush();
                }
            }
        }
    }

    /**
     * Guards the insert helpers below: without a parser they throw IllegalStateException instead
     * of silently doing nothing.
     */
    protected void checkParser() {
        if (getParser() == null) {
            throw new IllegalStateException(decrypt(""));
        }
    }

    /**
     * Inserts into parent's parent at parent's end. It steps back one when that end passes the
     * document length, or parent is a leaf whose last character is the newline, so the content
     * goes before that newline.
     */
    public void insertHtmlBeforeEnd(Element parent, String html)
            throws BadLocationException, IOException {
        checkParser();
        if (parent != null) {
            Element parentElement = parent.getParentElement();
            if (parentElement != null) {
                int offset = parent.getEndOffset();

                if (offset > getLength()) {
                    offset--;
                } else if (parent.isLeaf() && getText(offset-1,1).charAt(0)
                        == getNewlineChars()[0] ) {
                    offset--;
                }

                insertHtmlAtOffset(parentElement, offset, html, false, true);
            }
        }
    }

    /**
     * Requires a branch and inserts inside it at its end. It steps back one when the child holding
     * the last character is a leaf ending in the newline, so the new content precedes it.
     */
    public void insertHtmlIntoEnd(Element parent, String html)
            throws BadLocationException, IOException  {
        checkParser();
        if ((parent != null) && parent.isLeaf()) {
            throw new IllegalArgumentException(decrypt(""));
        }
        int offset = parent.getEndOffset();

        if (parent.getElement(parent.getElementIndex(offset-1)).isLeaf() &&
                getText(offset-1,1).charAt(0) == getNewlineChars()[0]) {
            offset--;
        }
        insertHtmlAtOffset(parent, offset, html, false, false);
    }

    /**
     * Inserts html at parent's start, inside parent's parent. replaceLast is true for a branch, or
     * for a leaf ending in the newline or past the document end, and is passed on as the
     * doDuplicate flag.
     */
    public void insertHtmlBefore(Element parent, String html)
            throws BadLocationException, IOException {
        checkParser();
        if ((parent != null) && (parent.getParentElement() != null)) {
            if (html != null) {
                int offset = parent.getStartOffset();
                int pos = parent.getEndOffset();
                int dlen = getLength();
                boolean replaceLast = !parent.isLeaf();

                if (replaceLast == false) {
                    if ((pos > dlen) || (getText(pos - 1, 1).charAt(0)
                            == getNewlineChars()[0])) {
                        replaceLast = true;
                    }
                }
                Element par = parent.getParentElement();
                int preEc = par.getElementCount();
                insertHtmlAtOffset(par, offset, html, replaceLast, false);
                int postEc = getLength();

                if (preEc != par.getElementCount()) {
                    // When the child count changed, the child at offset plus the growth in text
                    // length is removed. For example, in a 100-character document with 20
                    // characters inserted at 30, the child holding offset 50 goes.
                    int index = par.getElementIndex(offset+postEc-dlen);
                    removeElements(par, index, 1);
                }
            }
        }
    }

    /**
     * Parses html at parent's start, then removes the last ec children, where ec is the count
     * before insertion. With 3 old children and 2 new ones the removal starts at index 2 with
     * count 3, so only the new children remain. Leaf parents are rejected.
     */
    public void replaceChildrenHtml(Element parent, String html) throws
            BadLocationException, IOException {
        checkParser();
        if ((parent != null) && parent.isLeaf()) {
            throw new IllegalArgumentException(decrypt(""));
        }
        if ((parent != null) && (html != null)) {
            int ec = parent.getElementCount();
            parent.getStartOffset();
            insertHtmlAtOffset(parent, parent.getStartOffset(), html, true,
                               false);
            if ((parent.getElementCount() > ec)) {
                // Runs only when the child count grew; if parsing added no children, the old ones
                // stay.
                removeElements(parent, parent.getElementCount() - ec, ec);
            }
        }
    }

    /**
     * Removes count consecutive children of parent starting at index, together with their text,
     * inside one write lock.
     */
    private void removeElements(Element parent, int index, int count)
            throws BadLocationException {
        writeLock();
        try {
            int start = parent.getElement(index).getStartOffset();
            int end = parent.getElement(index + count - 1).getEndOffset();

            // The last child can end past getLength() because of the content's implicit final
            // newline, which cannot be removed. That case goes to removeRangeWithBoundary, which
            // takes the preceding character instead.
            if (end > getLength()) {
                removeRangeWithBoundary(parent, index, count, start, end);
            } else {
                removeRange(parent, index, count, start, end);
            }

        } finally {
            writeUnlock();
        }
    }

    /**
     * Detaches the children, records the element edit, removes their text and fires one REMOVE
     * event. The undoable edit is published only when the content returned an edit for the text
     * removal.
     */
    private void removeRange(Element parent, int index, int count, int start,
            int end) throws BadLocationException {
	int i = 0;
	Element[] children = new Element[count];
	Element[] removed = new Element[0];
	for (; i < count; i++) {
	    children[i] = parent.getElement(i + index);
	}
        AbstractDocument.DefaultDocumentEvent dde =
	    new AbstractDocument.DefaultDocumentEvent(start, end-start,
                                                  DocumentEvent.EventType.REMOVE);
	((AbstractDocument.BranchElement)parent).replace(index, children.length,
                                                         removed);
	dde.addEdit(new AbstractDocument.ElementEdit(parent, index, children,
                                                     removed));
	// The element edit is recorded before the content edit. Undo replays them in reverse, so the
	// text is back before the children are re-attached.
	UndoableEdit u = getContent().remove(start, end - start);
	if (u != null) {
	    dde.addEdit(u);
        }
        postRemoveUpdate(dde);
	dde.end();
	fireRemove(dde);
	if (u != null) {
	    fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
        }
    }

    /**
     * Handles a removal that reaches the implicit final newline. The event starts at p0-1 because
     * text is taken from the character before the range. When the element before index is a leaf,
     * it joins the removal and a one-character placeholder takes its place, with one more child
     * counted when the document's last leaf lies elsewhere. Otherwise the children are detached
     * without text, and the deepest last leaf of the preceding sibling is cut and replaced by a
     * placeholder.
     */
    private void removeRangeWithBoundary(Element e, int i, int count,
            int p0, int p1) throws BadLocationException {
        boolean isBeforeLeaf = e.getElement(i - 1).isLeaf();
        AbstractDocument.DefaultDocumentEvent dde =
                new AbstractDocument.DefaultDocumentEvent(p0 - 1, p1 - p0 + 1,
                DocumentEvent.EventType.REMOVE);

        if (isBeforeLeaf) {
            // Find the leaf
            Element leaf = getCharacterElement(getLength());

            i--;
            if (leaf.getParentElement() != e) {
                count++;
                removeChildren(dde, e, i, count, p0, p1, true, true);
            } else {
                removeChildren(dde, e, i, count, p0, p1, true, false);
            }
        } else {
            // Find the last leaf
            Element child = e.getElement(i - 1);

            while (!child.isLeaf()) {
                child = child.getElement(child.getElementCount() - 1);
            }
            Element parent = child.getParentElement();

            removeChildren(dde, e, i, count, p0, p1, false, false);

            removeChildren(dde, parent, parent.getElementCount() - 1, 1,
                           p0, p1, true, true);
        }
        postRemoveUpdate(dde);
        dde.end();
        fireRemove(dde);
        fireUndoableEditUpdate(new UndoableEditEvent(this, dde));
    }

    /**
     * Detaches count children starting at i. It can also remove p1-p0 characters starting at p0-1
     * and put in a one-character leaf from p0-1 to p0. That leaf reuses the first removed child's
     * attributes. The element edit goes into dde before the replace.
     */
    private void removeChildren(AbstractDocument.DefaultDocumentEvent dde, Element parent,
            int i, int count, int p0, int p1, boolean removeContent, boolean
            insertPlaceHolder) throws BadLocationException {
        AttributeSet attrs = parent.getElement(i).getAttributes();
        Element[] children = new Element[count];
        for (int j = 0; j < count; j++)  {
            children[j] = parent.getElement(j + i);
        }

        // Remove the text
        if (removeContent) {
            UndoableEdit u = getContent().remove(p0 - 1, p1 - p0);
            if (u != null) {
                dde.addEdit(u);
            }
        }
        Element[] removed;

        if (insertPlaceHolder) {
            removed = new Element[1];
            // The placeholder keeps the parent from being left without a child covering the
            // character before the removed range.
            removed[0] = createLeafElement(parent, attrs, p0 - 1, p0);
        } else {
            removed = new Element[0];
        }

        // Remove the elements
        dde.addEdit(new AbstractDocument.ElementEdit(parent, i, children, removed));
        ((AbstractDocument.BranchElement)parent).replace(i, children.length, removed);
    }

    /**
     * Inserts html at parent's start, inside parent's parent, so the new content comes before
     * parent.
     */
    public void insertHtmlAtStart(Element parent, String html)
            throws BadLocationException, IOException  {
        checkParser();
        if (parent != null) {
            Element parentElement = parent.getParentElement();
            if (parentElement != null) {
                insertHtmlAtOffset(parentElement, parent.getStartOffset(),
                                   html, false, true);
            }
        }
    }

    /**
     * Leaf parents are rejected; html is parsed at parent's start with no duplication.
     */
    public void replaceHtml(Element parent, String html) throws
            BadLocationException, IOException {
        checkParser();
        if ((parent != null) && parent.isLeaf()) {
            throw new IllegalArgumentException(decrypt(""));
        }
        parent.getStartOffset();
        insertHtmlAtOffset(parent, parent.getStartOffset(), html, false, false);
    }

    /**
     * Parses html into the element tree at offset, beneath parent. pops counts ancestors climbed
     * from parent until one starts at or before offset-1. leaves counts levels from the character
     * element before offset up to that ancestor. The reader's buffer is seeded with leaves-1 end
     * tags and pops originating start tags. toSpecArray, normalizeViaStatic and flush then apply
     * the parsed specs.
     */
    public void insertHtmlAtOffset(Element parent, int offset, String html,
                                 boolean doDuplicate, boolean isImply) throws
            BadLocationException, IOException {
        if ((parent != null) && (html != null)) {
            HTMLEditorKit.Parser parser = getParser();
            if (parser != null) {
                int searchOffset = Math.max(0, offset-1);
                Element e = getCharacterElement(searchOffset);
                int leaves = 0;
                int pops = 0;
                Element searchElement = parent;
                if (parent.getStartOffset() > searchOffset) {
                    while ((searchElement != null)
                           && (searchElement.getStartOffset() > searchOffset)) {
                        searchElement = searchElement.getParentElement();
                        pops++;
                    }
                    if (searchElement == null) {
                        throw new BadLocationException(decrypt(""), offset);
                    }
                }
                while ((e != null) && (e != searchElement)) {
                    leaves++;
                    e = e.getParentElement();
                }
                if (e != null) {
                    CustomHtmlReader reader = new CustomHtmlReader(
                        this, offset, leaves - 1, pops, null);
                    reader.clearParseBuffer();
                    int leavesSize = leaves - 1;
                    // Example: the character before offset is a content leaf in a paragraph
                    // directly under the body, and parent is the body. Then leaves is 2, so one
                    // end tag closes the paragraph before the parsed specs. pops stays 0 because
                    // the body starts before offset.
                    for (int leaf = 0; leaf < leavesSize; leaf++) {
                        reader.addElementSpec(new ElementSpec(null,
                                ElementSpec.EndTagType));
                    }
                    for (int pushes = 0; pushes < pops; pushes++) {
                        ElementSpec startTag = new ElementSpec(null,
                                ElementSpec.StartTagType);
                        startTag.setDirection(ElementSpec.OriginateDirection);
                        reader.addElementSpec(startTag);
                    }
                    parser.parse(new StringReader(html), reader, true);
                    reader.toSpecArray();
                    CustomHtmlReader.normalizeViaStatic(reader);
                    reader.flush();
                }
            }
        }
    }

	public Content getDocumentContent() {
		return getContent();
	}

	/**
	 * Deletes through the superclass directly, bypassing every rule in this class's remove.
	 */
	void removeRaw(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
	}

	public void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) {
		super.insertUpdate(chng, attr);
	}

	/**
	 * Replaces plain deletion with editing rules checked in order; many return early, delete a
	 * different range or only rewrite paragraph attributes. When none of them intercepts,
	 * super.remove runs. After that, line breaks are restored and a lone empty paragraph becomes
	 * implied.
	 */
	public void remove(int offset, int length) throws BadLocationException {
		if (filter == null) {
			// Without a filter, a one-character delete is refused when either that character or
			// the next one belongs to a protected fragment found by findElementAt.
			if (length == 1) {
				if (findElementAt(offset, decrypt("")) != null) {
					return;
				}
				if (findElementAt(offset + length, decrypt("")) != null) {
					return;
				}
			}
			try {
				// A leaf fragment covering exactly the deleted range is emptied rather than
				// removed: its text goes and a single space comes back with a copy of its old
				// attributes, so the fragment element stays. Errors here are swallowed and the
				// later rules still run.
				Element fragment = findElementAt(offset, decrypt(""));
				if (fragment != null) {
					if (fragment.isLeaf()) {
						if (fragment.getStartOffset() == offset) {
							if (fragment.getEndOffset() == (offset + length)) {
								AttributeSet oldAttributes = fragment.getAttributes().copyAttributes();
								super.remove(offset, length);
								insertString(offset, " ", new SimpleAttributeSet(oldAttributes));
								return;
							}
						}
					}
				}
			} catch (Throwable t) {
			}
		} else {
			// With a filter, any deletion crossing a boundary reported by hasBlockBoundary is
			// refused.
			if (hasBlockBoundary(offset, length)) {
				return;
			}
		}

		try {
			if (length > 1) {
				// Length grows by one when three things hold: the range ends one character before
				// the end of a paragraph, that paragraph's non-BODY parent also ends there, and
				// the parent starts after offset. This takes the parent's closing newline too. For
				// example, offset 5 and length 10 with paragraph and parent both ending at 16 and
				// the parent starting at 8 give length 11.
				Element endBlock = getParagraphElement(offset + length);
				if (endBlock != null && endBlock.getEndOffset() == offset + length + 1) {
					Element parentOfEndBlock = endBlock.getParentElement();

					if (!StyleMetrics.hasTag(parentOfEndBlock, HTML.Tag.BODY)) {
						if (parentOfEndBlock != null ) {
							if (parentOfEndBlock.getEndOffset() == offset + length + 1) {
								if (parentOfEndBlock.getStartOffset() > offset) {
									length++;
								}
							}
						}
						if (parentOfEndBlock != null) {
							// When that parent ends where the body ends, fixed HTML is first
							// inserted before the body's end, so a block still follows the deleted
							// range.
							if (parentOfEndBlock.getEndOffset() == getBodyElement().getEndOffset()) {
								try {
									insertBeforeEnd(getBodyElement(), decrypt(""));
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
		}

		if (length == 1) {
			if (getParagraphElement(offset) != null) {
				// A one-character delete inside a paragraph with a particular element name removes
				// the whole paragraph plus the character before it. For example, a paragraph from
				// 20 to 25 is removed as 6 characters starting at 19.
				if (getParagraphElement(offset).getName().equals(decrypt(""))) {
					super.remove(getParagraphElement(offset).getStartOffset() - 1, getParagraphElement(offset).getEndOffset() - getParagraphElement(offset).getStartOffset() + 1);
					return;
				}
			}
		}

		// Deleting a cell's final character never removes it. If the cell holds a single empty P,
		// that paragraph is renamed IMPLIED after a CHANGE event with a snapshot of its attributes
		// is fired, so undo can restore the old name. Either way the method returns.
		if (getCellAt(offset) != null && length == 1 && getCellAt(offset).getEndOffset() == offset + 1) {
			if (length == 1) {
				if (getParagraphElement(offset) != null) {
					if (getParagraphElement(offset).getParentElement().getElementCount() == 1) {
						try {
							Element paragraph = getParagraphElement(offset);
							if (paragraph != null) {
								if (StyleMetrics.hasTag(paragraph, HTML.Tag.P)) {
									if (paragraph.getStartOffset() + 1 == paragraph.getEndOffset()) {
										acquireWriteLock();
										AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(offset, 1, DocumentEvent.EventType.CHANGE);
										buffer.change(offset, 1, e);
										e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(paragraph, paragraph.getAttributes().copyAttributes(), true));
										e.end();
										fireChange(e);
										// Inform listeners
										UndoableEditEvent ue =
										    new UndoableEditEvent(this, e);
										fireUndoableEditUpdate(ue);
										releaseWriteLock();
										acquireWriteLock();
										((AbstractDocument.AbstractElement)paragraph).addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
										releaseWriteLock();
									}
								}
							}
						} catch (Throwable t) {
						}
					}
				}
			}
			return;
		}

		int mergeMode = 0;
		Element paragraph = getParagraphElement(offset);
		Element nextParagraph = StyleMetrics.getNextSibling(paragraph);
		String nextChar = getText(offset, 1);

		try {
			// An empty paragraph whose newline is being deleted takes the next paragraph's
			// attributes. The fired event carries snapshot edits of both paragraphs, ahead of the
			// actual swap.
			if (paragraph.getStartOffset() + 1 == paragraph.getEndOffset()) {
				if (nextChar.charAt(0) == '\n') {
					if (nextParagraph != null) {
						acquireWriteLock();
						AbstractDocument.DefaultDocumentEvent ee = new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
						buffer.change(offset, length, ee);
						ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(paragraph, paragraph.getAttributes().copyAttributes(), true));
						ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(paragraph, nextParagraph.getAttributes().copyAttributes(), true));
						ee.end();
						fireChange(ee);
						UndoableEditEvent ue =
						    new UndoableEditEvent(this, ee);
						fireUndoableEditUpdate(ue);

						releaseWriteLock();

						// the emptied paragraph takes over the next paragraph's attributes
						acquireWriteLock();
						((AbstractDocument.AbstractElement)paragraph).removeAttributes(paragraph.getAttributes());
						((AbstractDocument.AbstractElement)paragraph).addAttributes(nextParagraph.getAttributes());
						releaseWriteLock();
					}
				}
			}
		} catch (Throwable t) {
		}

		// mergeMode 1 joins a non-empty paragraph with a next sibling that differs by
		// isSameElement. The join is refused when exactly one of the two is a block element and
		// the next one is not a UL or OL. Otherwise the next paragraph takes the current one's
		// attributes before the newline is deleted.
		if (paragraph.getStartOffset() + 1 != paragraph.getEndOffset() && nextChar.charAt(0) == '\n'
		        && nextParagraph != null && !isSameElement(paragraph, nextParagraph)) {
			mergeMode = 1;
			if ((StyleMetrics.isBlockElement(paragraph) != StyleMetrics.isBlockElement(nextParagraph)) && !StyleMetrics.hasTag(nextParagraph, HTML.Tag.UL) && !StyleMetrics.hasTag(nextParagraph, HTML.Tag.OL)) {
				return;
			}
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent ee = new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, ee);
			ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParagraph, nextParagraph.getAttributes().copyAttributes(), true));
			ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParagraph, paragraph.getAttributes().copyAttributes(), true));
			ee.end();
			fireChange(ee);
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, ee);
			fireUndoableEditUpdate(ue);

			releaseWriteLock();

			// the next paragraph takes over the attributes of the current one
			acquireWriteLock();
			((AbstractDocument.AbstractElement)nextParagraph).removeAttributes(nextParagraph.getAttributes());
			((AbstractDocument.AbstractElement)nextParagraph).addAttributes(paragraph.getAttributes());
			releaseWriteLock();
		} else if (paragraph.getStartOffset() + 1 != paragraph.getEndOffset() && nextChar.charAt(0) == '\n'
		        && nextParagraph == null && !isSameElement(paragraph, nextParagraph)) {
			// mergeMode 2 applies when the paragraph is its parent's last child, so the join
			// reaches into the parent's next sibling. It goes ahead only when parent and sibling
			// are both block elements and the sibling's first child is not. Then the sibling takes
			// the parent's attributes and that child takes the paragraph's. Each swap is preceded
			// by its own fired CHANGE event.
			mergeMode = 2;
			Element parent = paragraph.getParentElement();
			Element nextParent = StyleMetrics.getNextSibling(parent);
			if (paragraph.getStartOffset() + 1 == paragraph.getEndOffset() || nextChar.charAt(0) != '\n'
			        || nextParent == null) {
				// mergeMode 3 marks a join with no sibling container to merge into; the delete is
				// refused.
				mergeMode = 3;
				return;
			}
			if (!StyleMetrics.isBlockElement(parent) || !StyleMetrics.isBlockElement(nextParent)) {
				return;
			}
			Element nextParentChild = nextParent.getElement(0);
			if (nextParentChild != null && StyleMetrics.isBlockElement(nextParentChild)) {
				return;
			}
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent ee = new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, ee);
			ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParent, nextParent.getAttributes().copyAttributes(), true));
			ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParent, parent.getAttributes().copyAttributes(), true));
			ee.end();
			fireChange(ee);
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, ee);
			fireUndoableEditUpdate(ue);
			releaseWriteLock();
			try {
				acquireWriteLock();
				((AbstractDocument.AbstractElement)nextParent).removeAttributes(nextParent.getAttributes());
				((AbstractDocument.AbstractElement)nextParent).addAttributes(parent.getAttributes());
				releaseWriteLock();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent childEvent = new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, childEvent);
			childEvent.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParentChild, nextParentChild.getAttributes().copyAttributes(), true));
			childEvent.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParentChild, paragraph.getAttributes().copyAttributes(), true));
			childEvent.end();
			fireChange(childEvent);
			fireUndoableEditUpdate(new UndoableEditEvent(this, childEvent));
			releaseWriteLock();
			acquireWriteLock();
			((AbstractDocument.AbstractElement)nextParentChild).removeAttributes(nextParentChild.getAttributes());
			((AbstractDocument.AbstractElement)nextParentChild).addAttributes(paragraph.getAttributes());
			releaseWriteLock();
		} else if (nextParagraph != null && StyleMetrics.hasTag(nextParagraph, HTML.Tag.TABLE) && nextChar.charAt(0) == '\n') {
			// mergeMode 4: when a table follows, a one-character delete at the end of a non-empty
			// paragraph is refused so the table is not pulled into the text line; other deletes go
			// on.
			mergeMode = 4;
			if (paragraph.getStartOffset() + 1 != paragraph.getEndOffset() && length == 1) {
				return;
			}
		} else if (paragraph.getStartOffset() + 1 != paragraph.getEndOffset() && nextChar.charAt(0) == '\n'
		        && paragraph.getName() == nextParagraph.getName() && EditorSettings.getPlatformName().startsWith(decrypt(""))
		        && paragraph.getAttributes() != nextParagraph.getAttributes()) {
			// On platforms whose name starts with a fixed prefix, joining two paragraphs with the
			// same name but distinct attribute objects also copies the current paragraph's
			// attributes onto the next one.
			acquireWriteLock();
			AbstractDocument.DefaultDocumentEvent ee = new AbstractDocument.DefaultDocumentEvent(offset, length, DocumentEvent.EventType.CHANGE);
			buffer.change(offset, length, ee);
			ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParagraph, nextParagraph.getAttributes().copyAttributes(), true));
			ee.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(nextParagraph, paragraph.getAttributes().copyAttributes(), true));
			ee.end();
			fireChange(ee);
			UndoableEditEvent ue =
			    new UndoableEditEvent(this, ee);
			fireUndoableEditUpdate(ue);

			releaseWriteLock();

			acquireWriteLock();
			((AbstractDocument.AbstractElement)nextParagraph).removeAttributes(nextParagraph.getAttributes());
			((AbstractDocument.AbstractElement)nextParagraph).addAttributes(paragraph.getAttributes());
			releaseWriteLock();
		}

		try {
			// Deletion before the body, or of the only character of a one-character body, is
			// refused, and so is any deletion when there is no body.
			if (getBodyElement() != null && offset < getBodyElement().getStartOffset() || offset == getBodyElement().getStartOffset() && getBodyElement().getEndOffset() - getBodyElement().getStartOffset() == 1) {
				return;
			} else if (getBodyElement() == null) {
				return;
			}
			// The delete is also refused when the filter accepts and does not reject the character
			// element at offset, or, with no filter, when that character lies in a protected
			// fragment.
			if (filter != null) {
				if (filter.accepts(getCharacterElement(offset)) && !filter.rejects(getCharacterElement(offset))) {
					return;
				}
			} else if (findElementAt(offset, decrypt("")) != null) {
				return;
			}
            // With hidden elements protected, ranges past the document end are refused. A delete
            // landing in a COMMENT, SCRIPT or unknown tag jumps over it and recurses with the same
            // length. Forward delete moves to the element's end and backward delete to its start,
            // shifting one more when that equals offset. For example, a comment spanning 40 to 41
            // turns a forward delete at 40 into one at 41.
            if (EditorSettings.protectHiddenElements) {
                try {
                    AbstractElement ae = (AbstractElement)getCharacterElement(offset);
                    if (offset == -1) {
                        return;
                    } else if (offset > getLength()) {
                        return;
                    } else if (offset + length > getLength()) {
                        return;
                    } else if (hasTag(ae, HTML.Tag.COMMENT) ||
                            hasTag(ae, HTML.Tag.SCRIPT) ||
                            ae.getAttributes().getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag) {
                        // skip over the hidden element instead of deleting into it
                        int start = offset;
                        if (EditorSettings.forwardDelete) {
                            start = ae.getEndOffset();
                            if (start == offset) {
                                start++;
                            }
                        } else {
                            start = ae.getStartOffset();
                            if (start == offset) {
                                start--;
                            }
                        }
                        remove(start, length);
                        return;
                    }
                } catch (Throwable t) {
                    return;
                }
            }
            // When EditorSettings asks for selected cells to be pruned, the pending cells are
            // detached and nothing else is deleted.
            if (EditorSettings.pruneSelectedCells) {
                pruneRemovedElements();
                return;
            }

            // Handles a backward delete with pending cells. Outside any table, the text is removed
            // normally; a range that only ends inside a table is refused. Otherwise the row span
            // is widened to cover every pending cell's row.
            if (!pendingElements.isEmpty() && !EditorSettings.forwardDelete) {
                BranchElement table = (BranchElement) getTableAt(offset);

                if (table == null && ((BranchElement)getTableAt(offset + length)) == null) {
                    super.remove(offset, length);
                    return;
                } else if (table == null && ((BranchElement)getTableAt(offset + length)) != null) {
                    return;
                }

                Element start = getRowAt(offset);
                Element end = getRowAt(offset + length);
                int startIndex = table.getIndex((TreeNode) start);
                int endIndex = table.getIndex((TreeNode) end);
                for (int i=pendingElements.size()-1; i >= 0; i--) {
                    Element e = ((Element)pendingElements.elementAt(i)).getParentElement();
                    int x = table.getIndex((TreeNode) e);

                    if (x < startIndex || startIndex == -1) {
                        startIndex = x;
                        start = e;
                    }
                    if (x > endIndex || endIndex == -1) {
                        endIndex = x;
                        end = e;
                    }
                 }

                 // A single row is removed whole only when every one of its cells is pending; a
                 // partly selected row deletes nothing.
                 if (start == end && start != null) {
                     try {
                        int startOffset = start.getStartOffset();
                        int endOffset = (start.getEndOffset() - startOffset);

                        if (pendingElements.size() == ((BranchElement)start).getElementCount()) {
                            super.remove(startOffset, endOffset);
                        }
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                     return;
                 } else if (start != end && start != null && end != null) {
                     try {
                         table = (BranchElement) getTableAt(offset);

                         int startRow = table.getIndex((TreeNode) start);
                         int endRow = table.getIndex((TreeNode) end);

                         int cellCount = 0;
                         for (int i=startRow; i <= endRow; i++) {
                             cellCount += ((BranchElement)table.getElement(i)).getElementCount();
                         }
                         int pendingCount = pendingElements.size();

                         // Across several rows, the text from the first row's start to the last
                         // row's end is removed only when all cells in those rows are pending. For
                         // example, rows of 3 and 2 cells need 5 pending cells; with fewer,
                         // nothing is deleted.
                         if (cellCount == pendingCount) {
                            int startOffset = start.getStartOffset();
                            int endOffset = (end.getEndOffset() - startOffset);
                            super.remove(startOffset, endOffset);
                            return;
                         }

                         boolean sameColumn = true;
                         int result = -1;

                         for (int i=pendingCount-1; i >= 0; i--) {
                             Element cell = (Element)pendingElements.elementAt(i);
                             int y = ((BranchElement) cell.getParentElement()).getIndex((TreeNode) cell);

                             if (result == -1) {
                                 result = y;
                             } else if (result != y) {
                                 sameColumn = false;
                                 return;
                             }
                         }
                         return;
                    } catch (Exception e) {
                         return;
                    }
                }
            }

            AbstractElement el = (AbstractElement)getCellAt(offset);

			if (el != null) {
				int end = el.getEndOffset();
				int start = el.getStartOffset();

				// For a deletion reaching the cell's end or start, an image at offset is replaced
				// through setOuterHTML. A range starting on a newline deletes nothing; only an
				// empty P there becomes IMPLIED.
				if (end == offset + length || start == offset + length) {
					Element last = getCharacterElement(offset);

					if (hasTag(last, HTML.Tag.IMG)) {
						try {
						    setOuterHTML(last, decrypt(""));
						} catch (Exception e) {e.printStackTrace();}
						return;
					}
					try {
						if (getContent().getString(offset, length).charAt(0) == '\n') {

							if (length == 1) {
								if (getParagraphElement(offset) != null) {
									try {
										Element emptyParagraph = getParagraphElement(offset);
										if (emptyParagraph != null) {
											if (StyleMetrics.hasTag(emptyParagraph, HTML.Tag.P)) {
												if (emptyParagraph.getStartOffset() + 1 == emptyParagraph.getEndOffset()) {
													acquireWriteLock();
													AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(offset, 1, DocumentEvent.EventType.CHANGE);
													buffer.change(offset, 1, e);
													e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(emptyParagraph, emptyParagraph.getAttributes().copyAttributes(), true));
													e.end();
													fireChange(e);
													// Inform listeners
													UndoableEditEvent ue =
													    new UndoableEditEvent(this, e);
													fireUndoableEditUpdate(ue);
													releaseWriteLock();
													acquireWriteLock();
													((AbstractDocument.AbstractElement)emptyParagraph).addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
													releaseWriteLock();
												}
											}
										}
									} catch (Throwable t)
									{
									}
								}
							}
							return;
						} else {
							// When the cell's last position is inside a list item, fixed HTML is
							// inserted before the cell's end, the text from offset to the old cell
							// end is removed, and an empty P at offset becomes IMPLIED. Otherwise
							// the removal stops one short of the cell's end to keep its newline.
							// For example, a cell from 30 to 40 with offset 35 loses 4 characters,
							// 35 to 38.
							if (getListItemAncestor(end - 1) != null || getListItemAt(end - 1) != null) {
								insertBeforeEnd(el, decrypt(""));
								super.remove(offset, end - offset);

								Element emptyParagraph = getParagraphElement(offset);
								if (emptyParagraph != null) {
									if (StyleMetrics.hasTag(emptyParagraph, HTML.Tag.P)) {
										if (emptyParagraph.getStartOffset() + 1 == emptyParagraph.getEndOffset()) {
											acquireWriteLock();
											AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(offset, 1, DocumentEvent.EventType.CHANGE);
											buffer.change(offset, 1, e);
											e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(emptyParagraph, emptyParagraph.getAttributes().copyAttributes(), true));
											e.end();
											fireChange(e);
											// Inform listeners
											UndoableEditEvent ue =
											    new UndoableEditEvent(this, e);
											fireUndoableEditUpdate(ue);
											releaseWriteLock();
											acquireWriteLock();
											((AbstractDocument.AbstractElement)emptyParagraph).addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
											releaseWriteLock();
										}
									}
								}

								return;
							} else {
								super.remove(offset, end - 1 - offset);
								return;
							}
						}
					} catch (Throwable t) {
						t.printStackTrace();
						return;
					}
				}
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}

		super.remove(offset, length);

		// After a cross-container join (mergeMode 2) that removed a newline before the body's last
		// character, a newline named CONTENT is inserted and at once removed again. The text is
		// left unchanged while insert and remove events fire at offset.
		if (mergeMode != 0 && mergeMode != 1 && mergeMode != 3 && mergeMode != 4
		        && nextChar.charAt(0) == '\n' && offset < getBodyElement().getEndOffset() - 1) {
			SimpleAttributeSet br = new SimpleAttributeSet();
			br.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			br.addAttribute(decrypt(""), decrypt(""));
			insertString(offset, "\n", br);
			super.remove(offset, 1);
		}

		// After a multi-character delete outside lists, if the remaining text at offset runs
		// straight on from the previous paragraph's end without a newline, one is inserted with
		// CONTENT attributes to keep the lines apart.
		if (length > 1) {
			if (offset > 0) {
				if (getNearestListItemAt(offset) == null) {
					Element previousElement = getParagraphElement(offset - 1);
					Element currentElement = getParagraphElement(offset);
					if (currentElement != null) {
						if (offset != currentElement.getStartOffset()) {
							if (previousElement != null) {
								if (previousElement.getEndOffset() - previousElement.getStartOffset() > 0 && offset == previousElement.getEndOffset() && getText(offset, 1).charAt(0) != '\n') {
									SimpleAttributeSet br = new SimpleAttributeSet();
									br.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
									br.addAttribute(decrypt(""), decrypt(""));
									insertString(offset, "\n", br);
								}
							}
						}
					}
				}
			}
		}

		// A one-character delete that leaves its paragraph empty and as its parent's only child
		// renames that paragraph IMPLIED. A snapshot edit is fired first, so undo restores the old
		// name.
		if (length == 1) {
			if (getParagraphElement(offset) != null) {
				if (getParagraphElement(offset).getParentElement().getElementCount() == 1) {
					try {
						Element emptyParagraph = getParagraphElement(offset);
						if (emptyParagraph != null) {
							if (!StyleMetrics.hasTag(emptyParagraph, HTML.Tag.IMPLIED)) {
								if (emptyParagraph.getStartOffset() + 1 == emptyParagraph.getEndOffset()) {
									acquireWriteLock();
									AbstractDocument.DefaultDocumentEvent e = new AbstractDocument.DefaultDocumentEvent(offset, 1, DocumentEvent.EventType.CHANGE);
									buffer.change(offset, 1, e);
									e.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(emptyParagraph, emptyParagraph.getAttributes().copyAttributes(), true));
									e.end();
									fireChange(e);
									// Inform listeners
									UndoableEditEvent ue =
									    new UndoableEditEvent(this, e);
									fireUndoableEditUpdate(ue);
									releaseWriteLock();
									acquireWriteLock();
									((AbstractDocument.AbstractElement)emptyParagraph).addAttribute(StyleConstants.NameAttribute, HTML.Tag.IMPLIED);
									releaseWriteLock();
								}
							}
						}
					} catch (Throwable t)
					{
					}
				}
			}
		}
	}

	/**
	 * Detaches the pending table cells from the element tree under the write lock. Cells are
	 * counted per row: rows keeping some cells are rebuilt from the survivors, and rows losing all
	 * of them are collected. Then either the whole body's text is removed or the body is rebuilt
	 * without the dead rows. The rebuilds call replace directly, with no document event or
	 * undoable edit.
	 */
	public void pruneRemovedElements() {
		acquireWriteLock();
		BranchElement tbody = null;
		Hashtable hashtable = new Hashtable();
		Vector whoseDeadSet = new Vector();
		int size = pendingElements.size();

		// count the pending cells of every row
		for (int i=size-1; i>=0; i--)
		{
			Element element = ((Element)pendingElements.elementAt(i));

			BranchElement branchElement = (BranchElement)element.getParentElement();

			// The body is taken from the first cell processed, the last one in the vector, and
			// every counted row is later compared against that one body.
			if (tbody == null) {
				tbody = (BranchElement) branchElement.getParentElement();
			}

			Integer count = (Integer)hashtable.get(branchElement);
			if (count == null) {
				count = new Integer(1);
			} else {
				count = new Integer(count.intValue() + 1);
			}
			hashtable.put(branchElement, count);

			int offset = element.getStartOffset();
			int length = element.getEndOffset() - offset;
		}

		Enumeration keys = hashtable.keys();
		while (keys.hasMoreElements()) {
			BranchElement branchElement = (BranchElement)keys.nextElement();
			int deepSize = ((Integer)hashtable.get(branchElement)).intValue();

			int branchElementCount = branchElement.getElementCount();
			int newSize = branchElementCount - deepSize;

			// For example, a row of 3 cells with 2 pending is rebuilt with its 1 survivor, in
			// order. A row of 2 cells with both pending gives newSize 0 and joins the dead set.
			if (newSize > 0) {
				Element [] newElements = new Element[newSize];
				int k=0;

				for (int j=0; j < branchElementCount; j++) {
					Element element = branchElement.getElement(j);

					if (!pendingElements.contains(element)) {
						if (k < newSize) {
							newElements[k] = element;
						}
						k++;
					}
				}

				branchElement.replace(0, branchElementCount, newElements);
			} else {
				whoseDeadSet.addElement(branchElement);
			}
		}

		// try whole table first
		if (tbody != null && whoseDeadSet.size() == tbody.getChildCount()) {
			try {
				// When every row is dead, the lock is released and the body's whole range is
				// removed through the superclass, bypassing this class's remove. If that throws,
				// the body is replaced through setOuterHTML instead.
				releaseWriteLock();
				super.remove(tbody.getStartOffset(), tbody.getEndOffset() - tbody.getStartOffset());
				pendingElements.removeAllElements();
			} catch (Throwable t) {
				pendingElements.removeAllElements();
				try {
				    setOuterHTML(tbody, decrypt(""));
				} catch (Exception e) {}
				releaseWriteLock();
			}
			return;
		} else if (whoseDeadSet.size() > 0) {
			// When only some rows died, the body is rebuilt from the rows not in the dead set,
			// keeping their order.
			Vector temp = new Vector();
			int tbodyElementCount = tbody.getElementCount();

			for (int i=0; i < tbodyElementCount; i++)
			{
				Element e = tbody.getElement(i);

				if (!(whoseDeadSet.contains(e))) {
					temp.addElement(e);
				}
			}

			Element [] alive = new Element[temp.size()];
			temp.toArray(alive);
			tbody.replace(0, tbodyElementCount, alive);
		}

		pendingElements.removeAllElements();
		releaseWriteLock();
	}

	public void acquireReadLock() {
		try {
			readLock();
		} catch (Exception e) {}
	}

	public void releaseReadLock() {
		try {
			readUnlock();
		} catch (Exception e) {}
	}

	/**
	 * Wraps writeLock and discards any exception. AbstractDocument throws IllegalStateException
	 * when a mutation is attempted inside an event notification, and in that case the caller goes
	 * on without holding the lock.
	 */
	public void acquireWriteLock() {
		try {
			writeLock();
		} catch (Exception e) {}
	}

	public void releaseWriteLock() {
		try {
			writeUnlock();
		} catch (Exception e) {}
	}

	/**
	 * A negative length returns at once, and any exception from the superclass is swallowed, so on
	 * a bad range txt keeps whatever it held before the call.
	 */
	public void getText(int offset, int length,
	                    Segment txt)
	{

		try
		{
			if (length < 0) {
				return;
			}

			super.getText(offset, length, txt);
		}
		catch (Throwable t)
		{
		}

	}

	/**
	 * Treats end as a distance from start. The paragraphs at start and at start+end are merged by
	 * mergeElements, and the parent's child list is rebuilt one slot shorter with the merged
	 * element in their place. For example, children c0, p1, p2, c3 become c0, merged, c3. The
	 * parent is then dumped to System.out.
	 */
	void replaceParagraph(int start, int end) {
		try {
			Element parent = getParagraphElement(start).getParentElement();
			Element paragraph1 = getParagraphElement(start);
			Element paragraph2 = getParagraphElement(start + end);

			acquireWriteLock();
			Element mergeditems = mergeElements(parent, paragraph1, paragraph2, paragraph1.getEndOffset(), paragraph2.getStartOffset());
			int size = parent.getElementCount() - 1;
			if (size <= 0) {
				size = 1;
			}
			if (mergeditems != null) {
				Element [] replacements = new Element[size];
				int index = 0;
				for (int i=0; i<replacements.length; i++) {
					Element current = parent.getElement(index);
					// Taking the merged element at paragraph1's slot also skips the next child, so
					// paragraph2 must directly follow paragraph1.
					if (current == paragraph1) {
						replacements[i] = mergeditems;
						index++;
					} else {
						replacements[i] = current;
					}
					index++;
				}
				for (int i=0; i<replacements.length; i++) {

				}
				((AbstractDocument.BranchElement)parent).replace(0, parent.getElementCount(), replacements);
				((AbstractDocument.AbstractElement)parent).dump(System.out, 0);
			}
			releaseWriteLock();
		} catch (Throwable t) {t.printStackTrace();}
	}


	/**
	 * Two leaves give one new leaf from e1's start to e2's end with e1's attributes. Two branches
	 * give a branch with e1's attributes whose children are deep copies of e1's children followed
	 * by e2's. A leaf paired with a branch throws Error.
	 */
	Element mergeElements(Element parent, Element e1, Element e2, int offset1, int offset2)
	{
		if (e1.isLeaf() && e2.isLeaf())
		{
			return createLeafElement(parent, e1.getAttributes(), e1.getStartOffset(), e2.getEndOffset());
		}
		else if (!e1.isLeaf() && !e2.isLeaf())
		{
			Element newelement = createBranchElement(parent, e1.getAttributes());

			int newelementCount1 = e1.getElementIndex(e1.getEndOffset());
			int newelementCount2 = e2.getElementIndex(e2.getStartOffset());
			Element merge1 = e1.getElement(newelementCount1);
			Element merge2 = e2.getElement(newelementCount2);

			Vector vector = new Vector();
			for (int i=0; i < e1.getElementCount(); i++) {
				// copy e1 contents
				vector.addElement(copyElement(newelement, e1.getElement(i)));

			}
			for (int i=0; i < e2.getElementCount(); i++) {
				// copy e2 contents
				vector.addElement(copyElement(newelement, e2.getElement(i)));
			}
			Element [] replacements = new Element[vector.size()];
			vector.copyInto(replacements);
			((AbstractDocument.BranchElement)newelement).replace(0, 0, replacements);
			((AbstractDocument.AbstractElement)newelement).dump(System.out, 0);

			return newelement;

		}
		else
		{
			throw new Error(decrypt(""));
		}
	}

	/**
	 * Deep-copies the element structure. New leaves keep the source's offsets and attribute set
	 * and go through createLeafElement, so defaultFontFamily can be added to them. Branches are
	 * copied recursively and filled with replace(0, 0, ...).
	 */
	public Element copyElement(Element parent, Element source)
	{
		if (source.isLeaf())
		{
			return createLeafElement(parent, source.getAttributes(), source.getStartOffset(), source.getEndOffset());
		}
		else
		{
			Element newelement = createBranchElement(parent, source.getAttributes());

			int newelementCount = source.getElementCount();
			Element [] newchildren = new Element[newelementCount];

			for (int i=0; i < newelementCount; i++)
			{
				newchildren[i] = copyElement(newelement, source.getElement(i));
			}

			((AbstractDocument.BranchElement)newelement).replace(0, 0, newchildren);

			return newelement;
		}
	}

	/**
	 * Compares two elements without traversing whole sub-tree
	 *
	 */
	boolean isSameElement(Element e1, Element e2) {
		// Leaves are compared by attribute equality with isEqual, and branches only by name, with
		// two null names counting as equal. A leaf never equals a branch, and a null argument
		// gives false. remove() uses this so that a next paragraph matching the current one skips
		// the mergeMode 1 attribute swap.
		if (e1 != null && e2 != null) {
			String name1 = e1.getName();
			String name2 = e2.getName();
			boolean leaf1 = e1.isLeaf();
			boolean leaf2 = e2.isLeaf();

			if (leaf1 != leaf2) {
				return false;
			}

			if (leaf1) {
				return e1.getAttributes().isEqual(e2.getAttributes());
			} else if (name1 != null) {
				return name1.equals(name2);
			} else if (name2 != null) {
				return name2.equals(name1);
			}
			return true;
		} else {
			return false;
		}
	}

    /**
     * Works like copyElement but drops every child lying wholly inside the removed range. With a
     * range of 5 to 25, a child spanning 10 to 20 is dropped, while a child spanning 3 to 12 is
     * kept and its own children are filtered the same way.
     */
    Element copyElementRange(Element aParent, Element aToBeCopiedElement, int rmvStartOffset, int rmvEndOffset) {
        if (aToBeCopiedElement.isLeaf()) {
            //Create a leaf Element(Display Element).
            return createLeafElement(aParent, aToBeCopiedElement.getAttributes(), aToBeCopiedElement.getStartOffset(), aToBeCopiedElement.getEndOffset());
        } else {
            //Create a structure Element.
            Element newElement = createBranchElement(aParent, aToBeCopiedElement.getAttributes());

            //Get the children and process them, skipping those inside the removed range.
            int newChildCount = aToBeCopiedElement.getElementCount();
            ArrayList newChildrenArray = new ArrayList(newChildCount);
            for (int i = 0; i < newChildCount; i++) {
                Element toBeCopiedChild = aToBeCopiedElement.getElement(i);
				if (toBeCopiedChild.getStartOffset() < rmvStartOffset || toBeCopiedChild.getEndOffset() > rmvEndOffset) {
	                newChildrenArray.add(copyElementRange(newElement, toBeCopiedChild, rmvStartOffset, rmvEndOffset));
	            }
            }
            Element[] newChildren = (Element[]) newChildrenArray.toArray(new Element[newChildrenArray.size()]);
            ((AbstractDocument.BranchElement) newElement).replace(0, 0, newChildren);
            return newElement;
        }
    }

	static char[] getNewlineChars() {
		return newlineChars;
	}

	static {
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        entities.put(decrypt(""), decrypt(""));
        // The clear* methods compare nested sets against lock, so it has to exist before any of
        // them run; it is assigned here with the other statics.
        lock = new Object();
        newlineChars = new char[1];
        newlineChars[0] = '\n';
	}

	private static String decrypt(String s) {
		if (s.length() == 0) return s;
		char[] array = s.toCharArray();
		int i = 0;
		// every character is XORed with a five-value rolling key; an empty string is returned unchanged
		do {
			array[i] ^= ((i % 5) == 0) ? '|' : ((i % 5) == 1) ? 'b' : ((i % 5) == 2) ? (char)20 : ((i % 5) == 3) ? '{' : 'B';
			i++;
		} while (i < array.length);
		return new String(array);
	}
}
