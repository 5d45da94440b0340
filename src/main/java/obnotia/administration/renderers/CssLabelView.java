/*
 * Lays out and paints one run of styled HTML text in a Swing editor, applying CSS sizes, wrapping
 * rules, letter case, list markers, borders, backgrounds, rotation and text decorations.
 * setPropertiesFromAttributes reads the resolved style once per attribute sync and sets
 * preformatted and blockLayout; the break, span, inset and margin methods then branch on those
 * flags. paint records the allocation in alloc, and measureMarkerWidth, isVisible, rotateShape and
 * rotatePoint later read it, so marker widths and hit-testing follow the most recent paint. Most
 * metrics are cached lazily in fields that changedUpdate clears together, while sharedPainter and
 * textTransformed are static and shared by all instances.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.BreakIterator;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.LabelView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.filters.Code128Encoder;

/**
 * Many methods cast the document to EditableHtmlDocument, its style sheet to HtmlStyleResolver,
 * and the container to ContainerComponent or JEditorPane, so the view only works inside that
 * editor setup.
 */
public class CssLabelView extends LabelView implements BoxMetrics {
	/**
	 * hasCachedNoWrap marks whether cachedNoWrap holds a computed value; changedUpdate resets it
	 * so the nowrap test runs again after an attribute change.
	 */
	boolean hasCachedNoWrap = false;
	boolean cachedNoWrap = false;

	/**
	 * Set by getText whenever it upper-cases text; being static it is shared by every instance,
	 * and nothing in this class clears it.
	 */
	public static boolean textTransformed = false;
	public static boolean fontFamilyMatched = false;
	boolean textCaseApplied = false;
	boolean textFetched = false;
	/**
	 * elementAttributesCopy is the element attribute snapshot that getMergedAttributes compares
	 * against to detect changes; viewAttributes is the resolved style sheet set cached by
	 * getAttributes and getMergedAttributes.
	 */
	AttributeSet elementAttributesCopy;
	AttributeSet viewAttributes;

	/**
	 * When non-null, getMergedAttributes places this set in front of viewAttributes in an
	 * AttributeSetGroup.
	 */
	AttributeSet extraAttributes;
	/**
	 * preformatted is recomputed from white-space in setPropertiesFromAttributes and
	 * getMergedAttributes, and makes getBreakWeight refuse inline breaks; attributesStale, set by
	 * changedUpdate, forces the next getAttributes call to resolve the view attributes again.
	 */
	boolean preformatted = false;
	boolean attributesStale = false;
	// set once a size was resolved relative to a font size
	boolean fontRelative = false;

	/**
	 * The cast requires an HTMLDocument; any other document type fails here.
	 */
	protected StyleSheet getStyleSheet3() {
		return ((HTMLDocument)getDocument()).getStyleSheet(); 
	}

	public CssLabelView(Element e) {
		super(e);
	}

	/**
	 * Rates breaking this run on the X axis. In block layout a break is forced once pos plus len
	 * reaches the preferred width and is excellent anywhere before that; preformatted text returns
	 * BadBreakWeight. Otherwise it measures how much text fits from the start offset and rates the
	 * break from that text; the Y axis, a set document property and text read failures fall
	 * through to LabelView.
	 */
	public int getBreakWeight(int axis, float pos, float len) {
		if (axis == X_AXIS) {
			if (blockLayout) {
				// Example: with a preferred width of 120, pos 80 and len 50 reach 130, so the
				// break is forced; with len 30 they reach 110 and the weight is excellent.
				if ((pos + len) >= getPreferredSpan(X_AXIS)) {
					return BadBreakWeight + ForcedBreakWeight;
				}
				return ExcellentBreakWeight;
			}
			if (preformatted)
				return BadBreakWeight;
			AttributeSet a = getAttributes();
			// With cssAttr09 present and passing its string test, and len covering the whole
			// preferred width, the run reports GoodBreakWeight without scanning its text.
			if (a.getAttribute(CssName.cssAttr09) != null && a.getAttribute(CssName.cssAttr09).toString().indexOf("") != -1
					&& len >= getPreferredSpan(X_AXIS)) {
				return GoodBreakWeight;
			}
		}
		if (axis == X_AXIS) {
			int start = getStartOffset();
			GlyphView.GlyphPainter p = getGlyphPainter();
			if (p == null) {
				return GoodBreakWeight;
			}
			// p0 is the offset just past the text that fits in len from pos; when it equals the
			// start nothing fits and any fragment would be empty, hence BadBreakWeight.
			int p0 = p.getBoundedPosition(this, start, pos, len);
			if (p0 == start) {
				return BadBreakWeight;
			}
			Document doc = getDocument();
			// When the document property under the decoded key is TRUE, the space and hyphen scan
			// is skipped and LabelView decides the weight.
			if (doc != null && !Boolean.TRUE.equals(doc.getProperty(decodeLiteral("")))) {
				try {
					Segment s = getText(start, p0);
					char[] txt = s.array;
					int anchor = s.offset;
					int txtEnd = anchor + s.count;
					// Scans in the segment's own array coordinates; for fitting text "ab-cd" the
					// hyphen at position 2 returns ExcellentBreakWeight, and text without either
					// character returns GoodBreakWeight.
					for (int i = anchor; i < txtEnd; i++) {
						if (txt[i] == ' ' || txt[i] == '-') {
							return ExcellentBreakWeight;
						}
					}
					return GoodBreakWeight;
				} catch (Throwable e) {
					// fall back to the default weight
				}
			}
		}
		return super.getBreakWeight(axis, pos, len);
	}

	/**
	 * blockLayout is decided in setPropertiesFromAttributes from the display style, is turned off
	 * for nowrap or floated content, and switches breaking, spans, insets and margins to block
	 * behaviour.
	 */
	boolean blockLayout = false;
	boolean widthResolved = false;
	/**
	 * Inline views defer to LabelView when the document property is set or the text is not
	 * left-to-right. On the X axis it finds the last offset that fits, moves it to a preferred
	 * break from findBreakOffsetInLink, and returns this view when the range still covers the
	 * whole view, else a fragment from p0 to that offset; other axes return this unchanged.
	 */
	public View breakView(int axis, int p0, float pos, float len) {
		if (!blockLayout) {
			EditableHtmlDocument doc = ((EditableHtmlDocument)getDocument());
			if (doc != null && Boolean.TRUE.equals(doc.getProperty(decodeLiteral("")))) {
				return super.breakView(axis, p0, pos, len);
			}
			if (!doc.isLeftToRight(0, 0))
				return super.breakView(axis, p0, pos, len);
		}

		if (axis == X_AXIS) {
			// checkPainter must run first so getGlyphPainter is non-null and matches the current
			// zoom mode.
			checkPainter();
			int p1 = getGlyphPainter().getBoundedPosition(this, p0, pos, len);
			int breakOffset;
			if (blockLayout) {
				breakOffset = findBreakOffsetInLink(p0, p1);
			} else {
				breakOffset = findBreakOffsetInLink(p0, p1);
			}
			// -1 means no preferred break was found, so the offset that merely fits is kept.
			if (breakOffset != -1)
				p1 = breakOffset;
			// Returning this when nothing is cut keeps the original view in the row instead of a
			// copy of it.
			if ((p0 == getStartOffset()) && (p1 == getEndOffset())) {
				return this;
			}
			return (GlyphView)createFragment(p0, p1);
		}
		return this;
	}

	/**
	 * In block layout the fragment always runs to this view's end offset, whatever the available
	 * length, so a block run is never split inside; inline runs break like LabelView.breakView.
	 */
	public View breakViewFromStart(int axis, int p0, float pos, float len) {
		if (axis == X_AXIS) {
			checkPainter();
			int p1 = getGlyphPainter().getBoundedPosition(this, p0, pos, len);
			if (blockLayout) {
				int end = getEndOffset();
				if (end != -1)
					p1 = end;
				if ((p0 == getStartOffset()) && (p1 == getEndOffset())) {
					return this;
				}
				return (GlyphView)createFragment(p0, p1);
			}			
			return super.breakView(axis, p0, pos, len);
		}
		return this;
	}

	/**
	 * In block layout, when the fitted end touches this element's start or end, the search follows
	 * the next sibling element while it carries an equal A or SPAN attribute value and continues
	 * in that sibling's view, so a link or span spread over several elements is treated as one
	 * unit; with no continuing sibling it returns this view's end offset. Every other case returns
	 * the offset after the last whitespace in p0..p1, or -1.
	 */
	private int findBreakOffsetInLink(int p0, int p1) {
		getDocument();
		if (blockLayout && (p1 == getElement().getEndOffset() || p1 == getElement().getStartOffset())) {
			// Index of this element among its parent's children, used to fetch the following
			// sibling; both casts require AbstractDocument elements.
			int i = ((AbstractDocument.AbstractElement)getElement().getParentElement()).getIndex((AbstractDocument.AbstractElement)getElement());

			if (i < getElement().getParentElement().getElementCount() - 1) {
				Element nextSibling = getElement().getParentElement().getElement(i+1);

				// a link or span continuing into the next sibling keeps the line together
				Object linkValue = getElement().getAttributes().getAttribute(HTML.Tag.A);
				if (linkValue != null) {
					Object currentToken = StyleMetrics.findAttributeValue(nextSibling, HTML.Tag.A);
					if (currentToken != null && currentToken.equals(linkValue)) { 
						if (getParent() != null) {
							// Looks for the sibling's view among the children of this view's
							// parent; only a CssLabelView can carry the search on.
							View v = StyleMetrics.findViewInChildren(getParent(), nextSibling);
							if (v != null && v instanceof CssLabelView)
								return ((CssLabelView)v).findBreakOffsetInLink(p0, p1);
						}
					}
				}
				linkValue = getElement().getAttributes().getAttribute(HTML.Tag.SPAN);
				if (linkValue != null) {
					Object currentToken = StyleMetrics.findAttributeValue(nextSibling, HTML.Tag.SPAN);
					if (currentToken != null && currentToken.equals(linkValue)) {
						if (getParent() != null) {
							View v = StyleMetrics.findViewInChildren(getParent(), nextSibling);
							if (v != null && v instanceof CssLabelView)
								return ((CssLabelView)v).findBreakOffsetInLink(p0, p1);
						}
					}
				}
			}
			return getEndOffset();
		}
		return findWhitespaceOffset(p0, p1);
	}

	/**
	 * Returns the largest line break opportunity in (p0, p1], or -1, or simply the end offset in
	 * block layout. Breaks are collected from the view's end backwards with a locale line
	 * BreakIterator. Example: a view spanning 10..30 with breaks at 16 and 24 gives [24, 16]; with
	 * p0 10 and p1 20 the result is 16, and with p0 18 it is -1.
	 */
	private int findLineBreakOffset(int p0, int p1) {
		getDocument();
		if (blockLayout) {
			return (getEndOffset());
		}

		int start = getStartOffset();
		int end = getEndOffset();

		// Sized for every offset in the view, more than the number of breaks can reach; it is
		// trimmed to count below.
		int[] arr = new int[end + 1 - start];
		int count = 0;

		getElement().getParentElement();

		int sp = start;
		int lp = end;
		BreakIterator wb = null;
		if (wb == null) {
			Container c = getContainer();
			// Line breaking rules depend on the container's locale, falling back to the default
			// locale without a container.
			Locale locale = (c == null) ? Locale.getDefault() : c.getLocale();
			wb = BreakIterator.getLineInstance(locale);
		}
		Segment segment = getText(sp, lp);
		wb.setText(segment);
		int bp = end + ((lp > end) ? 1 : 0);
		while (true) {
			// preceding works in the segment's index space, so the offset is shifted by
			// segment.offset going in and converted back to document offsets coming out; the loop
			// ends once a break at or before the start is reached.
			bp = wb.preceding(segment.offset + (bp - sp)) + (sp - segment.offset);
			if (bp <= start)
				break;
			arr[count++] = bp;
		}

		int[] temp = new int[count];
		System.arraycopy(arr, 0, temp, 0, count);
		arr = temp;

		// break points are collected from the end backwards
		int index = -1;
		for (int i = 0; i < arr.length; i++) {
			int offset = arr[i];
			if (offset > p1)
				continue;
			if (offset > p0)
				index = offset;
			break;
		}
		return index;
	}

	/**
	 * Walks p0..p1 from the end and returns the document offset just after the last whitespace, so
	 * the fragment keeps its trailing space; -1 when there is none. Example: p0 100 with text "foo
	 * bar" finds the space at relative index 3 and returns 104.
	 */
	private int findWhitespaceOffset(int p0, int p1) {
		Segment seg = getText(p0, p1);
		for (char ch = seg.last(); ch != Segment.DONE; ch = seg.previous()) {
			if (Character.isWhitespace(ch)) {
				return (seg.getIndex() - seg.getBeginIndex() + 1) + p0;
			}
		}
		return -1;
	}

	/**
	 * Caches computeNoWrap until changedUpdate clears hasCachedNoWrap.
	 */
	public boolean isNoWrapCached() {
		if (!hasCachedNoWrap) {
			cachedNoWrap = computeNoWrap();
			hasCachedNoWrap = true;
		}
		return cachedNoWrap;
	}

	/**
	 * True when the element's own attributes define the keyed attribute with the matching trimmed
	 * value, or when the resolved view attributes carry it; the element check also demands
	 * isDefined, so only values set on the element itself count there.
	 */
	public boolean computeNoWrap() {
		AttributeSet attributes = getElement().getAttributes();
		if (attributes.getAttribute(decodeLiteral("")) != null && attributes.isDefined(decodeLiteral("")) &&attributes.getAttribute(decodeLiteral("")).toString().trim().equals (decodeLiteral("")))
			return true;

		AttributeSet attributesView = getAttributes();
		if (attributesView.getAttribute(decodeLiteral("")) != null && attributesView.getAttribute(decodeLiteral("")).toString().trim().equals (decodeLiteral("")) ){ 
			return true; 
		}
		return false;
	}

	/**
	 * Same test as computeNoWrap, but evaluated fresh on each call without touching the cache.
	 */
	public boolean hasNoWrapStyle() {
		AttributeSet attributes = getElement().getAttributes();
		if (attributes.getAttribute(decodeLiteral("")) != null && attributes.isDefined(decodeLiteral("")) &&attributes.getAttribute(decodeLiteral("")).toString().trim().equals (decodeLiteral("")))
			return true;

		AttributeSet attributesView = getAttributes();
		if (attributesView.getAttribute(decodeLiteral("")) != null && attributesView.getAttribute(decodeLiteral("")).toString().trim().equals (decodeLiteral("")) ){ 
			return true; 
		}
		return false;
	}

	/**
	 * Leading and trailing space both report the same StyleMetrics.getHeight value.
	 */
	public int getLeadingSpace() {
		return StyleMetrics.getHeight(this);
	}

	public int getTrailingSpace() {
		return StyleMetrics.getHeight(this);
	}

	/**
	 * Applies CSS transforms to the fetched text. A matching text-transform or font-variant
	 * upper-cases the segment into a new array and sets both case flags. With a matching font
	 * family, non-blank text is trimmed and passed to Code128Encoder and returned as a new segment
	 * starting at 0; a null result or any exception falls back to the case-adjusted segment.
	 * Without resolved view attributes the LabelView text comes back unchanged.
	 */
	public Segment getText(int p0, int p1) {
		Segment s = super.getText(p0, p1);
		if (viewAttributes != null && s != null && s.array != null) {
			if (viewAttributes.getAttribute(CSS.Attribute.TEXT_TRANSFORM) != null && viewAttributes.containsAttribute(CSS.Attribute.TEXT_TRANSFORM, viewAttributes.getAttribute(CSS.Attribute.TEXT_TRANSFORM)) && viewAttributes.getAttribute(CSS.Attribute.TEXT_TRANSFORM).toString().equalsIgnoreCase(decodeLiteral(""))) {
				// The whole backing array is copied into a new array of the same length, so
				// s.offset and s.count stay valid and the array LabelView handed back is not
				// altered.
				char[] upper = new char[s.array.length];
				for (int i = 0; i < upper.length; i++) {
					upper[i] = Character.toUpperCase(s.array[i]);
				}
				s.array = upper;
				textCaseApplied = true;
				textTransformed = true;
			} else if (viewAttributes.getAttribute(CSS.Attribute.FONT_VARIANT) != null && viewAttributes.containsAttribute(CSS.Attribute.FONT_VARIANT, viewAttributes.getAttribute(CSS.Attribute.FONT_VARIANT)) && viewAttributes.getAttribute(CSS.Attribute.FONT_VARIANT).toString().equalsIgnoreCase(decodeLiteral(""))) {
				char[] upper = new char[s.array.length];
				for (int i = 0; i < upper.length; i++) {
					upper[i] = Character.toUpperCase(s.array[i]);
				}
				s.array = upper;
				textCaseApplied = true;
				textTransformed = true;
			}
			textFetched = true;
			// The font check uses getFont, so any editor size adjustment applies but does not
			// affect the family test.
			if (getFont() != null && getFont().getFamily().equalsIgnoreCase(decodeLiteral(""))) {
				String sst = s.toString();
				if (!sst.trim().equals("")) {
					try {
						sst = Code128Encoder.encode(sst.trim());
						if (sst == null)
							return s;
						else 
							return new Segment(sst.toCharArray(), 0, sst.length());
					} catch (Throwable e) {
						return s;
					}
				}
			}
			return s;
		}
		return s;
	}

	/**
	 * Resolves view attributes lazily and again after changedUpdate sets attributesStale; the flag
	 * is cleared on every call.
	 */
	public AttributeSet getAttributes() {
		if (viewAttributes == null || attributesStale) {
			viewAttributes = getStyleSheet3().getViewAttributes(this);
		}
		attributesStale = false;
		return viewAttributes;
	}

	/**
	 * Like getAttributes, but also re-resolves when the element's attributes no longer equal the
	 * last snapshot, updates preformatted, and puts extraAttributes in front when set. The first
	 * call takes its snapshot before comparing, so there resolution is triggered only by
	 * viewAttributes being null.
	 */
	public AttributeSet getMergedAttributes() {
		StyleSheet styles = getStyleSheet3();

		if (elementAttributesCopy == null)
			elementAttributesCopy = getElement().getAttributes().copyAttributes();
		if (viewAttributes == null || (elementAttributesCopy != null && !elementAttributesCopy.equals(getElement().getAttributes())) || attributesStale) {
			viewAttributes = styles.getViewAttributes(this);
			AttributeSet a = viewAttributes;
			Object o = a.getAttribute(CSS.Attribute.WHITE_SPACE);
			if (o != null && o.equals(decodeLiteral(""))) {
				preformatted = true;
			} else {
				preformatted = false;
			}
			elementAttributesCopy = getElement().getAttributes().copyAttributes();
			attributesStale = false;
		}
		if (extraAttributes != null) {
			return new AttributeSetGroup(new AttributeSet[]{extraAttributes, viewAttributes});
		}
		return viewAttributes;
	}

	/**
	 * Runs LabelView's setup first, then derives underline, strike-through, superscript and
	 * subscript from substring tests on text-decoration and vertical-align, and preformatted from
	 * white-space. blockLayout is enabled by a trimmed display view but turned back off for nowrap
	 * content, a floated ancestor or a table float; since the break, span and margin methods read
	 * it, this must run before layout.
	 */
	public void setPropertiesFromAttributes() {
		super.setPropertiesFromAttributes();

		AttributeSet attributes = getAttributes();
		Object decor = attributes.getAttribute(CSS.Attribute.TEXT_DECORATION);
		setUnderline(decor!=null  ? decor.toString().indexOf(decodeLiteral("")) >= 0 : false);
		setStrikeThrough(decor!=null ? decor.toString().indexOf(decodeLiteral("")) >= 0 : false);
		Object align = attributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
		setSuperscript(align!=null ? align.toString().indexOf(decodeLiteral("")) >= 0 : false);
		setSubscript(align!=null ? align.toString().indexOf(decodeLiteral("")) >= 0 : false);

		Object o = attributes.getAttribute(CSS.Attribute.WHITE_SPACE);
		if (o != null && o.equals(decodeLiteral(""))) {
			preformatted = true;
		} else {
			preformatted = false;
		}
		this.blockLayout = StyleMetrics.hasTrimmedDisplayView(this, getStyleSheet3());
		if (blockLayout) {
			if (isNoWrapCached())
				blockLayout = false;
			if (StyleMetrics.isFloatedInAncestry(this, getStyleSheet3()) || StyleMetrics.hasTableFloat(this, getStyleSheet3()))
				blockLayout = false;
		}
	}

	/**
	 * Returns a CSS height, or -1 when none applies. A fragment not ending at the element's end or
	 * one past it reports the glyph height, or 0 without a painter. Otherwise an explicit CSS
	 * height wins; failing that, a value is looked up on the element and then the view attributes,
	 * trying the decoded key before cssAttr10, and converted by the unit tests below.
	 */
	public float getCssHeight() {
		AttributeSet attributes = getAttributes();
		if (getEndOffset() != getElement().getEndOffset() && getEndOffset() != getElement().getEndOffset() + 1) {
			if (getGlyphPainter() != null)
				return getGlyphPainter().getHeight(this);
			return 0.0F;
		}
		float height = -1.0F;
		if (StyleMetrics.getCssAttributeByKey(getStyleSheet3(), attributes, CSS.Attribute.HEIGHT) != null) {
			height = StyleMetrics.parseLengthValue(StyleMetrics.getCssAttributeByKey(getStyleSheet3(), attributes, CSS.Attribute.HEIGHT).toString());
			if (height != -1.0F)
				return height;
		}
		AttributeSet elementAttributes = getElement().getAttributes();
		String value = (String) elementAttributes.getAttribute(decodeLiteral(""));
		if (value == null)
			value = (String) attributes.getAttribute(decodeLiteral(""));
		if (value == null)
			value = (String) elementAttributes.getAttribute(CssName.cssAttr10);
		if (value == null)
			value = (String) attributes.getAttribute(CssName.cssAttr10);
		// Because && binds tighter than ||, this branch is also entered whenever cssAttr10 is
		// defined, even with value null; each case below tests value again.
		if (value != null && elementAttributes.isDefined(decodeLiteral("")) || attributes.isDefined(CssName.cssAttr10)
				|| elementAttributes.isDefined(CssName.cssAttr10)) {
			if (value != null && value.indexOf(decodeLiteral("")) != -1 && value.indexOf(decodeLiteral("")) == -1) {
				float factor = StyleMetrics.parseLengthValue(value);
				if (factor != -1.0F) {
					// Multiplies the style sheet font size by the parsed factor; a 12 point font
					// with factor 1.5 gives 18.
					int size = (int) (getStyleSheet3().getFont(attributes).getSize() * factor);
					fontRelative = true;
					return size;
				}
			} else if (value != null && value.indexOf(decodeLiteral("")) != -1) {
				float factor = StyleMetrics.parseLengthValue(value);
				if (factor != -1.0F && getContainer() != null) {
					View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
					// This case scales by the root view's font size instead of this view's.
					int size = (int) (getStyleSheet3().getFont(rootView.getAttributes()).getSize() * factor);
					fontRelative = true;
					return size;
				}
			} else if (value != null && value.indexOf("") != -1) {
				try {
					float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
					// A non-BoxView parent returns -1; the share is then taken of the
					// grandparent's height, so 50 of a 200 pixel box gives 100, and any parse or
					// cast failure returns -1 through the catch.
					if (percent == -1.0F || !(getParent() instanceof BoxView))
						return height;
					return (int) (((BoxView) getParent().getParent()).getHeight() * percent / 100.0F);
				} catch (Throwable e) {
					return height;
				}
			}
		}
		return height;
	}

	/**
	 * Takes StyleMetrics' view width first, then the same lookup chain as getCssHeight using
	 * cssAttr09. Font factors scale this view's or the root view's font size, and a percentage is
	 * taken of a StyledBlockView parent's specified width or a CssParagraphView grandparent's
	 * width, minus this view's padding, borders, marker advance and margins.
	 */
	public float getCssWidth() {
		float width = StyleMetrics.getViewCssWidth(getStyleSheet3(), this);
		if (width != -1.0F)
			return width;
		AttributeSet elementAttributes = getElement().getAttributes();
		String value = (String) elementAttributes.getAttribute(decodeLiteral(""));
		AttributeSet attributes = getAttributes();
		if (value == null)
			value = (String) attributes.getAttribute(decodeLiteral(""));
		if (value == null)
			value = (String) elementAttributes.getAttribute(CssName.cssAttr09);
		if (value == null)
			value = (String) attributes.getAttribute(CssName.cssAttr09);
		// Requires a value and one of the keys defined on the element or the view; a plain
		// inherited value with nothing defined yields -1.
		if ((value != null) & (elementAttributes.isDefined(decodeLiteral("")) || attributes.isDefined(decodeLiteral(""))
				|| attributes.isDefined(CssName.cssAttr09) || elementAttributes.isDefined(CssName.cssAttr09))) {
			if (value != null && value.indexOf(decodeLiteral("")) != -1 && value.indexOf(decodeLiteral("")) == -1) {
				float factor = StyleMetrics.parseLengthValue(value);
				if (factor != -1.0F) {
					int size = (int) (getStyleSheet3().getFont(getAttributes()).getSize() * factor);
					fontRelative = true;
					return size;
				}
			} else if (value != null && value.indexOf(decodeLiteral("")) != -1) {
				float factor = StyleMetrics.parseLengthValue(value);
				if (factor != -1.0F && getContainer() != null) {
					View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
					int size = (int) (getStyleSheet3().getFont(rootView.getAttributes()).getSize() * factor);
					fontRelative = true;
					return size;
				}
			} else if (value != null && value.indexOf("") != -1) {
				try {
					float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
					if (percent == -1.0F)
						return width;
					if (getParent() instanceof StyledBlockView) {
						return (int) (((StyledBlockView) getParent()).getSpecifiedWidth() * percent / 100.0F) - getMarginWidth()
								- getHorizontalInsets() - getMarkerAdvance() - getRightMargin()
								- ((StyledBlockView) getParent()).getLeftMargin() - ((StyledBlockView) getParent()).getRightMargin();
					}
					if (!(getParent().getParent() instanceof CssParagraphView))
						return width;
					CssParagraphView parent = (CssParagraphView) getParent().getParent();
					// Example: paragraph width 400 at 50 percent, marginWidth 4, horizontal insets
					// 4, no marker or right margin and parent insets of 5 each give 200 - 4 - 4 -
					// 5 - 5 - 2 = 180.
					return (int) (parent.getWidth() * percent / 100.0F) - getMarginWidth() - getHorizontalInsets()
							- getMarkerAdvance() - getRightMargin() - parent.getLeftInset() - parent.getRightInset() - 2;
				} catch (Throwable e) {
					return width;
				}
			}
		}
		return width;
	}

	/**
	 * Sum of the left and right border widths from the resolved attributes and the element.
	 */
	public int getHorizontalBorderWidth() {
		AttributeSet attributes = getAttributes();
		return StyleMetrics.getLeftBorderWidth(attributes, getElement()) + StyleMetrics.getRightBorderWidth(attributes, getElement());
	}

	/**
	 * A resolved CSS width wins on the X axis, adding left padding and border, right padding and
	 * border, and both borders again through getHorizontalBorderWidth; width 100, paddings 2 and 3
	 * and 1 pixel borders give 100 + 3 + 4 + 2 = 109. Block layout heights come from getCssHeight
	 * plus top and bottom padding. Otherwise LabelView's span is enlarged by those insets, and a
	 * zero result falls back to the glyph painter's measurement.
	 */
	public float getPreferredSpan(int axis) {
		if (isInvisible())
			return 0.0F;
		if (axis == X_AXIS) {
			float width = getCssWidth();
			if (width != -1.0F) {
				float total = width + getMarginWidth() + getHorizontalInsets() + getHorizontalBorderWidth();
				if (total != -1.0F)
					return total;
			}
		}
		if (axis == X_AXIS && blockLayout) {
			float width = getCssWidth();
			if (width != -1.0F)
				return width + getMarginWidth() + getHorizontalInsets() + getMarkerAdvance() + getRightMargin();
			// In block layout without a CSS width, a non-floated view three levels under a
			// StyledBlockView takes the width of its container view, which must be a BoxView.
			if (!StyleMetrics.isFloatedInAncestry(this, ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet())
					&& !StyleMetrics.hasTableFloat(this, ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet())
					&& getParent().getParent().getParent() instanceof StyledBlockView) {
				View view = StyleMetrics.findContainerView(this);
				if (view != null && view.getParent() != null)
					return ((BoxView) view).getWidth();
			}
		}
		if (axis == Y_AXIS && blockLayout) {
			float height = getCssHeight();
			if (height != -1.0F)
				return height + getTopMargin() + getBottomMargin();
		}
		float preferredSpan = super.getPreferredSpan(axis);
		if (axis == Y_AXIS)
			preferredSpan = preferredSpan + getTopMargin() + getBottomMargin();
		if (axis == X_AXIS)
			preferredSpan = preferredSpan + getMarginWidth() + getHorizontalInsets() + getMarkerAdvance() + getRightMargin();
		if (preferredSpan == 0.0F && getGlyphPainter() != null) {
			if (axis == X_AXIS)
				return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0.0F) + getMarkerAdvance();
			return getGlyphPainter().getHeight(this);
		}
		return preferredSpan;
	}

	/**
	 * On the X axis the minimum is the widest word, so a run can shrink to one word per line; the
	 * Y axis uses LabelView's minimum.
	 */
	public float getBaseMinimumSpan(int axis) {
		if (axis == X_AXIS)
			return getLongestWord();
		return super.getMinimumSpan(axis);
	}

	/**
	 * Invisible views and views whose keyed attributes contain the matched values shrink to zero
	 * width; otherwise the base minimum is used, with a negative result replaced by the painter's
	 * own measurement.
	 */
	public float getMinimumSpan(int axis) {
		if (isInvisible())
			return 0.0F;
		if (axis == X_AXIS) {
			if (getAttributes().getAttribute(decodeLiteral("")) != null && getAttributes()
					.getAttribute(decodeLiteral("")).toString().indexOf(decodeLiteral("")) != -1)
				return 0.0F;
			if (getAttributes().getAttribute(decodeLiteral("")) != null && getAttributes()
					.getAttribute(decodeLiteral("")).toString().indexOf(decodeLiteral("")) != -1)
				return 0.0F;
		}
		float span = getBaseMinimumSpan(axis);
		if (span < 0.0F && getGlyphPainter() != null) {
			if (axis == X_AXIS)
				return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0.0F) + getMarkerAdvance();
			return getGlyphPainter().getHeight(this);
		}
		return span;
	}

	/**
	 * Mirrors getPreferredSpan: CSS width first, block widths and heights next, then the container
	 * width for non-floated block views, then LabelView's maximum widened by insets, with the
	 * painter as fallback for zero.
	 */
	public float getMaximumSpan(int axis) {
		if (isInvisible())
			return 0.0F;
		if (axis == X_AXIS) {
			float width = getCssWidth();
			if (width != -1.0F) {
				float total = width + getMarginWidth() + getHorizontalInsets() + getHorizontalBorderWidth();
				if (total != -1.0F)
					return total;
			}
		}
		if (axis == X_AXIS && blockLayout) {
			float width = getCssWidth();
			if (width != -1.0F)
				return width + getMarginWidth() + getHorizontalInsets() + getMarkerAdvance() + getRightMargin();
		}
		if (axis == Y_AXIS && blockLayout) {
			float height = getCssHeight();
			if (height != -1.0F)
				return height + getTopMargin() + getBottomMargin();
		}
		if (axis == X_AXIS && blockLayout
				&& !StyleMetrics.isFloatedInAncestry(this, ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet())
				&& !StyleMetrics.hasTableFloat(this, ((EditableHtmlDocument) getElement().getDocument()).getStyleSheet())
				&& getParent().getParent().getParent() instanceof StyledBlockView) {
			View view = StyleMetrics.findContainerView(this);
			if (view != null && view.getParent() != null)
				return ((BoxView) view).getWidth();
		}
		float maximumSpan = super.getMaximumSpan(axis);
		if (axis == Y_AXIS)
			maximumSpan = maximumSpan + getTopMargin() + getBottomMargin();
		if (axis == X_AXIS)
			maximumSpan = maximumSpan + getMarginWidth() + getHorizontalInsets() + getMarkerAdvance() + getRightMargin();
		if (maximumSpan == 0.0F && getGlyphPainter() != null) {
			if (axis == X_AXIS)
				return getGlyphPainter().getSpan(this, getStartOffset(), getEndOffset(), getTabExpander(), 0.0F) + getMarkerAdvance();
			return getGlyphPainter().getHeight(this);
		}
		return maximumSpan;
	}

	/**
	 * paint adds this to the horizontal shift of the text; it is always 0 here.
	 */
	public short getSuperscriptShift() {
		return 0;
	}
	/**
	 * Cache of viewAttributes merged with the nested set stored under the keyed attribute;
	 * changedUpdate clears it.
	 */
	AttributeSet decorationAttributes;

	/**
	 * Copies viewAttributes directly, so getAttributes must have resolved it first; values from
	 * the nested set replace copied ones with the same key.
	 */
	AttributeSet getDecorationAttributes() {
		if (decorationAttributes == null) {
			AttributeSet da = (AttributeSet)getAttributes().getAttribute(decodeLiteral(""));
			SimpleAttributeSet sas = new SimpleAttributeSet(); 
			sas.addAttributes(viewAttributes.copyAttributes());
			if (da != null)
				sas.addAttributes(da);
			decorationAttributes = sas;
		}
		return decorationAttributes;	
	}

	/**
	 * Cached marker text; changedUpdate clears it, and paint stores the latest lookup here.
	 */
	String listMarker;

	/**
	 * Only a view whose start offset equals the start of its parent view's element can carry a
	 * marker. The text comes from a nested attribute set; a value that begins and ends with the
	 * matched delimiters loses its outer characters and gains a trailing space, so a
	 * five-character value becomes its middle three plus a space.
	 */
	String getListMarker(AttributeSet a) {
		View p = getParent();
		if (p == null)
			return null;
		int st = getStartOffset();
		if (st != p.getElement().getStartOffset())
			return null;

		// The early null returns run before this cache, so a view that no longer starts its
		// parent's element gets null even when a marker was cached.
		if (listMarker != null)
			return listMarker;

		AttributeSet ba = (AttributeSet)a.getAttribute(decodeLiteral(""));
		if (ba == null)
			return null;

		if (getElement().getStartOffset() == getStartOffset() && ba != null && ba.getAttribute(decodeLiteral("")) != null && ba.containsAttribute(decodeLiteral(""), ba.getAttribute(decodeLiteral(""))) && getParent() != null && !StyleMetrics.isAttributeRunBreak(this)) {
			listMarker = ba.getAttribute(decodeLiteral("")).toString();
			if (listMarker != null && listMarker.startsWith("") && listMarker.endsWith("")) {
				listMarker = listMarker.substring(1, listMarker.length() - 1) + " ";
			}
		}
		return listMarker;
	}

	int stringWidth = 0;
	/**
	 * Measures the marker in the decoration font and stores the width in stringWidth, which paint
	 * uses to place the marker left of the text. With graphics and an allocation, the width counts
	 * only when the allocation's bottom-left point maps to the first offset of both element and
	 * view; with graphics but no allocation the attributes are checked directly, and without
	 * graphics toolkit FontMetrics are used. Every other path stores 0.
	 */
	int measureMarkerWidth(Rectangle alloc) {
		AttributeSet a = viewAttributes;
		AttributeSet ba = (AttributeSet)a.getAttribute(decodeLiteral(""));
		if (ba == null)
			return 0;
		String listMarker = getListMarker(getAttributes());
		if (listMarker != null) {
			Graphics g = getGraphics();
			if (g != null && alloc != null) {
				// Hit-testing the bottom-left corner of the painted allocation gives the first
				// offset on that line; the marker belongs only where that is the element's first
				// offset.
				int end = viewToModel(alloc.x, alloc.y + alloc.height, alloc);
				if (end == getElement().getStartOffset() && end == getStartOffset() && !StyleMetrics.isAttributeRunBreak(this)) {
					Font lastFont = g.getFont();
					Font f = getFont();
					AttributeSet decorationAttr = getDecorationAttributes();
					if (decorationAttr != null) {
						f = ((StyledDocument)getDocument()).getFont(decorationAttr);
						if (f != null) {
							g.setFont(f);
						} else {
							f = getFont();
						}
					}
					stringWidth = (int)f.getStringBounds(listMarker, ((Graphics2D)g).getFontRenderContext()).getWidth();
					// The caller's font is put back so measuring leaves the graphics unchanged.
					g.setFont(lastFont);
				} else
					stringWidth = 0;
			} else if (getElement().getStartOffset() == getStartOffset() && ba != null && ba.getAttribute(decodeLiteral("")) != null && ba.containsAttribute(decodeLiteral(""), ba.getAttribute(decodeLiteral(""))) && getParent() != null && !StyleMetrics.isAttributeRunBreak(this))  {
				if (g != null) {
					Font lastFont = g.getFont();							
					Font f = getFont();							
					AttributeSet decorationAttr = getDecorationAttributes();
					if (decorationAttr != null) {
						f = ((StyledDocument)getDocument()).getFont(decorationAttr);
						if (f != null) {
							g.setFont(f);
						} else {
							f = getFont();
						}
					}
					stringWidth = (int)f.getStringBounds(listMarker, ((Graphics2D)g).getFontRenderContext()).getWidth();
					g.setFont(lastFont);
				} else {
					FontMetrics fm = getFontMetrics(); 
					getFont();
					AttributeSet decorationAttr = getDecorationAttributes();
					if (decorationAttr != null) {
						Font f = ((StyledDocument)getDocument()).getFont(decorationAttr);
						if (f != null) {
							fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
						} 
					}					
					stringWidth = fm.stringWidth(listMarker);
				}
			} else 
				stringWidth = 0;
		} else
			stringWidth = 0;
		return stringWidth;
	}

	int leftInset = 0;
	int rightInset = 0;
	/**
	 * Fetches the inset on the left side.
	 */
	public int getLeftInset() {
		// Zero outside block layout and for middle fragments of a block, which neither start at
		// the element start nor end one past its end; otherwise StyleMetrics.getMarginTop, cached
		// until changedUpdate.
		if (blockLayout && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset()+1)
			return 0;
		if (!blockLayout)
			return 0;
		if (!leftInsetCached) {
			leftInset = StyleMetrics.getMarginTop(this);
			leftInsetCached = true;
		}
		return leftInset;
	}

	/**
	 * Fetches the inset on the right side.
	 */
	public int getRightInset() {
		// Same rule as getLeftInset, but the end test compares with the element's end offset
		// itself, and the value is StyleMetrics.getMarginBottom.
		if (blockLayout && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset())
			return 0;
		if (!blockLayout)
			return 0;
		if (!rightInsetCached) {
			rightInset = StyleMetrics.getMarginBottom(this);
			rightInsetCached = true;
		}
		return rightInset;
	}		

	int horizontalInsets = 0;

	/**
	 * These flags guard the lazily computed values around them and are all reset together in
	 * changedUpdate. leftPadding holds top padding plus top border, and topMargin holds the left
	 * margin read by getMarkerAdvance.
	 */
	boolean marginWidthCached, topMarginCached, insetsCached, bottomMarginCached, markerCached, leftInsetCached, rightMarginCached, rightInsetCached;
	int marginWidth = 0;
	int leftPadding = 0;
	int bottomMargin = 0;
	int topMargin = 0;
	int rightMargin = 0;	

	/**
	 * Right padding plus right border, computed once and cached.
	 */
	public int getHorizontalInsets() {
		if (!insetsCached) {
			horizontalInsets = StyleMetrics.getPaddingRight(this) + StyleMetrics.getRightBorderWidth(getAttributes(), getElement());
			insetsCached = true;
		}
		return horizontalInsets;
	}

	/**
	 * Left padding plus left border, computed once and cached; paint shifts the text right by this
	 * amount.
	 */
	public int getMarginWidth() {
		if (!marginWidthCached) {
			marginWidth = StyleMetrics.getPaddingLeft(this) + StyleMetrics.getLeftBorderWidth(getAttributes(), getElement());
			marginWidthCached = true;
		}
		return marginWidth;
	}

	/**
	 * Only a fragment starting at the element start or one after it gets top padding plus top
	 * border; the block and inline tests are identical, and the value is cached in leftPadding.
	 */
	public int getTopMargin() {
		if (blockLayout && getStartOffset() != getElement().getStartOffset() && getStartOffset() != getElement().getStartOffset() + 1) 
			return 0;
		if (!blockLayout && getStartOffset() != getElement().getStartOffset() && getStartOffset() != getElement().getStartOffset() + 1) 
			return 0;
		if (!topMarginCached) {
			leftPadding = StyleMetrics.getPaddingTop(this) + StyleMetrics.getTopBorderWidth(getAttributes(), getElement());
			topMarginCached = true;
		}
		return leftPadding;
	}

	/**
	 * Only a fragment ending at the element end or one past it gets bottom padding plus bottom
	 * border.
	 */
	public int getBottomMargin() {
		if (blockLayout && getEndOffset() != getElement().getEndOffset()+1 && getEndOffset() != getElement().getEndOffset()) 
			return 0;
		if (!blockLayout && getEndOffset() != getElement().getEndOffset()+1 && getEndOffset() != getElement().getEndOffset()) 
			return 0;
		if (!bottomMarginCached) {
			bottomMargin = StyleMetrics.getPaddingBottom(this) + StyleMetrics.getBottomBorderWidth(getAttributes(), getElement());
			bottomMarginCached = true;
		}
		return bottomMargin;
	}

	/**
	 * Zero for inline runs; in block layout the CSS right margin unless the fragment is a middle
	 * piece.
	 */
	public int getRightMargin() {
		if (blockLayout && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset()+1)
			return 0;
		if (!blockLayout)
			return 0;
		if (!rightMarginCached) {
			rightMargin = StyleMetrics.getMarginRight(this);
			rightMarginCached = true;
		}
		return rightMargin;
	}

	/**
	 * Offset of the text from the left edge: the CSS left margin plus the marker width in block
	 * layout, only the marker width inline, 0 for middle block fragments; a block margin of 10 and
	 * a 14 pixel marker give 24. The marker is remeasured through the last painted allocation
	 * whenever one applies, and otherwise the last stored stringWidth is reused.
	 */
	public int getMarkerAdvance() {
		if (blockLayout && getStartOffset() != getElement().getStartOffset() && getEndOffset() != getElement().getEndOffset()+1)
			return 0;
		if (!markerCached) {
			topMargin = StyleMetrics.getMarginLeft(this);
			markerCached = true;
		}	
		if (getListMarker(getAttributes()) != null && !StyleMetrics.isAttributeRunBreak(this)) {
			stringWidth = measureMarkerWidth(alloc);
		}
		if (!blockLayout)
			return stringWidth;
		return topMargin + stringWidth;
	}

	/**
	 * Looks for a rotation value on the element's attributes, then in its nested SPAN set, then in
	 * the resolved view attributes, lower-cased and trimmed. A value with the expected prefix and
	 * suffix and more than 8 characters has the text between its delimiters, minus a trailing
	 * unit, parsed as degrees, and the graphics is rotated about the centre of the allocation. Any
	 * failure is swallowed and leaves the graphics unrotated.
	 */
	void applyRotation(Graphics g, Rectangle a) {
		try {
			String angleText = null;
			if (getElement().getAttributes().getAttribute(decodeLiteral("")) != null
					&& getElement().getAttributes().isDefined(decodeLiteral("")))
				angleText = getElement().getAttributes().getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			else if (getElement().getAttributes().getAttribute(HTML.Tag.SPAN) != null
					&& ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute(decodeLiteral("")) != null
					&& ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).isDefined(decodeLiteral("")))
				angleText = ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			else if (getAttributes().getAttribute(decodeLiteral("")) != null
					&& getAttributes().isDefined(decodeLiteral("")))
				angleText = getAttributes().getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			if (angleText != null
					&& angleText.startsWith(decodeLiteral("")) && angleText.endsWith("") && angleText.length() > 8) {
				angleText = angleText.substring(angleText.indexOf("") + 1, angleText.indexOf(""));
				if (angleText.endsWith(decodeLiteral(""))) {
					angleText = angleText.substring(0, angleText.indexOf(decodeLiteral("")));
				}
				Rectangle al = a;
				AffineTransform trans = null;
				// rotate around the center of the allocation
				trans = AffineTransform.getRotateInstance(
	        		    (Double.valueOf(angleText).doubleValue()*Math.PI)/180, 
	        		    al.x + al.width/2, 
	        		    al.y + al.height/2);
	        	Graphics2D g2d = (Graphics2D)g;
	    	    AffineTransform oldt = g2d.getTransform ();
				if (oldt != null) {
		    	    // Concatenating onto the current transform keeps any existing scale or
		    	    // translation, such as zoom, underneath the rotation.
		    	    oldt.concatenate(trans); 
		    	    g2d.setTransform(oldt);
				}
			}
		} catch (Throwable ex) { 
		}
	}

	/**
	 * Right-to-left text uses LabelView's painter selection. For left-to-right text the existing
	 * painter stays while its mode matches the container zoom: plain metrics at zoom 1.0,
	 * fractional metrics otherwise. On a mismatch the painter is rebuilt: away from 1.0 a ranged
	 * painter from the shared TabbedGlyphPainter with fractionalPainting set, at 1.0 LabelView's
	 * default painter after fractional metrics are switched off on the container graphics.
	 */
	protected void checkPainter() {
		if (!((EditableHtmlDocument)getDocument()).isLeftToRight(getStartOffset(), getEndOffset())) {
			super.checkPainter();
			return;
		}
		// keep the current painter while it still fits the container's zoom
		if (getContainer() != null && ((ContainerComponent)getContainer()).zoomFactor == 1.0 && !fractionalPainting) {
			if (getGlyphPainter() != null)
				return;
		} else if (getContainer() != null && ((ContainerComponent)getContainer()).zoomFactor != 1.0 && fractionalPainting && getGlyphPainter() != null) {
			return;
		}

		setGlyphPainter(null);
		if (getGlyphPainter() == null) {
			// sharedPainter is created once and takes the graphics of the first container that has
			// them; later views and containers reuse it as is.
			if (sharedPainter == null) {
				sharedPainter = new TabbedGlyphPainter();
				if (getContainer() != null && getContainer().getGraphics() != null)
					((TabbedGlyphPainter)sharedPainter).setGraphics((Graphics2D)getContainer().getGraphics());
			}
			if (getContainer() != null && ((ContainerComponent)getContainer()).zoomFactor != 1.0) {
				fractionalPainting = true;
				setGlyphPainter(sharedPainter.getPainter(this, getStartOffset(), getEndOffset()));
			} else {
				fractionalPainting = false;
				if (getContainer() != null && getContainer().getGraphics() != null &&
						getContainer().getGraphics() instanceof Graphics2D) {

					((Graphics2D)getContainer().getGraphics()).setRenderingHint(
							RenderingHints.KEY_FRACTIONALMETRICS,
							RenderingHints.VALUE_FRACTIONALMETRICS_OFF
							);
				}
				super.checkPainter();
				setGlyphPainter(super.getGlyphPainter());
			}
		}
	}

	/**
	 * Points are un-rotated first so clicks on rotated text map to the right offsets; outside a
	 * FloatingLineView rotatePoint returns them unchanged.
	 */
	public int viewToModel(float x, float y, Shape a, Position.Bias[] biasReturn) {
	    Point p = rotatePoint(new Point((int) x, (int) y), a);
		return super.viewToModel(p.x, p.y, a, biasReturn);
	}

	/**
	 * Adds a positive editor font size setting to the base size; a 12 point font with a setting of
	 * 2 gives 14 points, while zero or negative settings leave the font as is.
	 */
	public Font getFont() {
		Font font = super.getFont();
		EditorSettings settings = StyleMetrics.findEditorSettingsForView(this);
		if (settings != null && settings.getFontSize() > 0)
			return font.deriveFont(font.getSize2D() + settings.getFontSize());
		return font;
	}

	static GlyphView.GlyphPainter sharedPainter;
	boolean fractionalPainting = false;

	/**
	 * cssPainter is rebuilt only when the view attributes change; alloc is the last painted
	 * allocation, read by isVisible, measureMarkerWidth, rotateShape and rotatePoint.
	 */
	CssBackgroundRenderer cssPainter;
	public Rectangle alloc;

	/**
	 * Paints in a fixed order: rendering hints for the current metrics mode, rotation, CSS
	 * background, border, list marker, text through LabelView, then decoration lines; the
	 * transform and clip are restored at the end. The shape is cast to Rectangle and shifted in
	 * place, so callers must pass a Rectangle they can let change.
	 */
	public void paint(Graphics g, Shape a) {
		if (!isVisible())
			return;
		Shape ca = g.getClip();
		((Graphics2D)g).getRenderingHints();

		if (fractionalPainting) {
			((Graphics2D)g).setRenderingHint(
				    RenderingHints.KEY_FRACTIONALMETRICS,
				    RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			((Graphics2D)g).setRenderingHint(
				    RenderingHints.KEY_TEXT_ANTIALIASING, 
				    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		    ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, 
		    		RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		} else {
			((Graphics2D)g).setRenderingHint(
				    RenderingHints.KEY_FRACTIONALMETRICS,
				    RenderingHints.VALUE_FRACTIONALMETRICS_OFF);				
		}
		Rectangle bounds = a instanceof Rectangle ? (Rectangle) a : a.getBounds();
		// A copy taken before the shape is shifted below, so later hit-testing and rotation use
		// the unshifted bounds.
		alloc = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
		if (!isVisible()) {
            g.setClip(ca);
			return;
		}

		AttributeSet attributes = getAttributes();

		// Saved before applyRotation so the unrotated transform can be restored at the end.
		AffineTransform temp = (AffineTransform)((Graphics2D) g).getTransform().clone();
		applyRotation(g, bounds);

		// The background renderer is rebuilt when it is missing or its attributes differ. A link
		// whose attributes define cssAttr15 is inserted first in the attribute group so its
		// background applies; that cast needs getAttributes to return an AttributeSetGroup.
		if (cssPainter == null || !cssPainter.attributes.equals(attributes)) {
			AttributeSet linkAttributes = (AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.A);
			if (linkAttributes != null &&  
					getElement().getAttributes().isDefined(HTML.Tag.A)) {
				Object linkBG = linkAttributes.getAttribute(CssName.cssAttr15);
				if (linkBG != null)
					((AttributeSetGroup)attributes).insertAttributeSet(linkAttributes, 0);
			}
			cssPainter = new CssBackgroundRenderer(attributes, getStyleSheet3(), this);
		}
		cssPainter.paintBackground(g, 
				((Rectangle)a).x, 
				((Rectangle)a).y, 
				((Rectangle)a).width, 
				((Rectangle)a).height, 
				this);
         
		StyleMetrics.paintBorder(this, (Rectangle)a, g);

		listMarker = getListMarker(viewAttributes);
		if (listMarker != null) {
			// The marker is drawn only on the line that starts at the element's first offset, with
			// the decoration colour and font, at bounds.x minus the width stored by
			// measureMarkerWidth.
			int end = viewToModel(alloc.x, alloc.y + alloc.height, alloc);
			if (end == getElement().getStartOffset() && end == getStartOffset() && !StyleMetrics.isAttributeRunBreak(this)) {
				AttributeSet decorationAttr = getDecorationAttributes();
				Color newColor = getForeground();
				Font f = getFont();
				if (decorationAttr != null) {
					newColor = ((StyledDocument)getDocument()).getForeground(decorationAttr);
				}
				if (decorationAttr != null) {
					f = ((StyledDocument)getDocument()).getFont(decorationAttr);
				}
				g.setFont(f);
				g.setColor(newColor);
				// the marker is drawn left of the text start
				g.drawString(listMarker, bounds.x - stringWidth, bounds.y + bounds.height - g.getFontMetrics().getDescent());
				getFontMetrics();
			}
		}
		((Rectangle)a).x = ((Rectangle)a).x + getSuperscriptShift() + getMarginWidth();
		((Rectangle)a).y = ((Rectangle)a).y + getTopMargin();
		// The shape was shifted just above, so the text lands after the left padding and border
		// and below the top padding and border; the line drawn next uses the same shifted shape.
		super.paint(g, a);
		// When text-decoration equals the matched value as a whole, a line is drawn along the top
		// edge of the shifted shape in the foreground colour.
		if (attributes != null && attributes.getAttribute(CSS.Attribute.TEXT_DECORATION) != null && attributes.getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase(decodeLiteral("")) ) {
				Rectangle alloc = (Rectangle) a;
				g.setColor(getForeground());
				g.drawLine(alloc.x,
							   alloc.y,
							   alloc.x + alloc.width,
							   alloc.y);
			}

		int p0 = getStartOffset();
		int p1 = getEndOffset();
		GlyphView.GlyphPainter p = getGlyphPainter();

		// The text colour comes from the style foreground, while the lines below use
		// getForeground, which honours foregroundOverride.
		g.setColor(StyleConstants.getForeground(attributes));
		boolean underline=false;
		// Underline and line-through are read from the element's own text-decoration as lower-case
		// substrings, so both can apply together.
		AttributeSet decorationAttr = getElement().getAttributes();
		if (decorationAttr != null && decorationAttr.getAttribute(CSS.Attribute.TEXT_DECORATION) != null 
				&& decorationAttr.getAttribute(CSS.Attribute.TEXT_DECORATION).toString().toLowerCase().indexOf(decodeLiteral("")) != -1)
			underline = true;
		boolean lineThrough=false;
		if (decorationAttr != null && decorationAttr.getAttribute(CSS.Attribute.TEXT_DECORATION) != null 
				&& decorationAttr.getAttribute(CSS.Attribute.TEXT_DECORATION).toString().toLowerCase().indexOf(decodeLiteral("")) != -1)
			lineThrough = true;
		if (underline || lineThrough) {
			View parent = getParent();
			// Applies only to the last run of a line, where this view ends at its parent's end.
			if (parent != null && parent.getEndOffset() == p1) {
				// trailing whitespace at the end of a line is not decorated
				Segment s = getText(p0, p1);
				// Example: text "ab  " at offsets 5..9 trims p1 to 7, so the line stops after "b".
				while (s.count > 0 && Character.isWhitespace(s.array[s.count - 1])) {
					p1--;
					s.count--;
				}
			}
			int x = bounds.x;
			int p00 = getStartOffset();
			if (p00 != p0) {
				x += (int) p.getSpan(this, p00, p0, getTabExpander(), x);
			}
			// x2 is x plus the painted width of p0..p1, so the line covers exactly the drawn text.
			int x2 = x + (int) p.getSpan(this, p0, p1, getTabExpander(), x);
			// y is the baseline, the bottom minus the descent; the underline sits one pixel below
			// it, and bold text gets a second pixel.
			int y = bounds.y + bounds.height - (int) p.getDescent(this);
			boolean bold = StyleConstants.isBold(attributes);
			if (underline) {
				int ly = y;
				ly++;
				g.setColor(getForeground());
				g.drawLine(x, ly, x2, ly);
				if (bold) {
					ly++;
					g.drawLine(x, ly, x2, ly);
				}
			}
			if (lineThrough) {
				// Line-through sits 30 percent of the ascent above the baseline; an ascent of 10
				// places it 3 pixels up.
				int ly = y - (int) (p.getAscent(this) * 0.3F);
				g.setColor(getForeground());
				g.drawLine(x, ly, x2, ly);
				if (bold)
					ly++;
				g.drawLine(x, ly, x2, ly);
			}
		}
		((Graphics2D)g).setTransform(temp);
		g.setClip(ca);
	}

    /**
     * A non-null colour overrides the style foreground in getForeground until reset to null.
     */
    public void setForegroundOverride(Color color) {
		foregroundOverride = color;
	}

	/**
	 * Returning null keeps GlyphView.paint from filling a background, leaving backgrounds to
	 * CssBackgroundRenderer.
	 */
	public Color getBackground() {
		return null;
	}
	
	public Color getForeground() {
		if (foregroundOverride != null)
			return foregroundOverride;
		return super.getForeground();
	}

	Color foregroundOverride = null;
	
    /**
     * Caret and selection shapes are rotated to match the painted rotation.
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
    	return rotateShape(super.modelToView(pos, a, b));
    }

    /**
     * Only views inside a FloatingLineView rotate. The pivot is the centre of the last painted
     * allocation, or the origin before any paint, and the angle is found and parsed as in
     * applyRotation. Failures print a stack trace and return the shape unrotated.
     */
    Shape rotateShape(Shape a) {
		try {
			if (!(getParent() instanceof FloatingLineView))
				return a;
			int xstart = 0;
			int ystart = 0;
			int width = 0;
			int height = 0;
			if ((getParent() instanceof FloatingLineView) && alloc != null) {
				xstart = alloc.x;
				ystart = alloc.y;
				width = alloc.width;
				height = alloc.height;
			}
			String angleText = null;
			Rectangle r = new Rectangle(xstart, ystart, width, height);
			if (getElement().getAttributes().getAttribute(decodeLiteral("")) != null
					&& getElement().getAttributes().isDefined(decodeLiteral("")))
				angleText = getElement().getAttributes().getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			else if (getElement().getAttributes().getAttribute(HTML.Tag.SPAN) != null
					&& ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute(decodeLiteral("")) != null
					&& ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).isDefined(decodeLiteral("")))
				angleText = ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			else if (getAttributes().getAttribute(decodeLiteral("")) != null
					&& getAttributes().isDefined(decodeLiteral("")))
				angleText = getAttributes().getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			if (angleText != null
					&& angleText.startsWith(decodeLiteral("")) && angleText.endsWith("") && angleText.length() > 8) {
				angleText = angleText.substring(angleText.indexOf("") + 1, angleText.indexOf(""));
				if (angleText.endsWith(decodeLiteral(""))) {
					angleText = angleText.substring(0, angleText.indexOf(decodeLiteral("")));
				}
				AffineTransform trans = null;
				trans = AffineTransform.getRotateInstance(
    		    (Double.valueOf(angleText).doubleValue()*Math.PI)/180, 
    		    r.x + r.width/2, 
    		    r.y + r.height/2);
				a = trans.createTransformedShape(a);
			}
		} catch (Throwable ex) { 
			ex.printStackTrace();
		}
		return a;
	}

	/**
	 * Applies the inverse of the painted rotation to a point so hit-testing lands on the unrotated
	 * text; if inversion fails the forward rotation is used instead. Example: at 90 degrees about
	 * (50, 10), the point (50, 20) maps to (60, 10).
	 */
	Point rotatePoint(Point point, Shape a) {
		try {
			if (!(getParent() instanceof FloatingLineView))
				return point;
			int xstart = 0;
			int ystart = 0;
			int width = 0;
			int height = 0;
			if ((getParent() instanceof FloatingLineView) && alloc != null) {
				xstart = alloc.x;
				ystart = alloc.y;
				width = alloc.width;
				height = alloc.height;
			}
			String angleText = null;
			Rectangle r = new Rectangle(xstart, ystart, width, height);
			if (getElement().getAttributes().getAttribute(decodeLiteral("")) != null
					&& getElement().getAttributes().isDefined(decodeLiteral("")))
				angleText = getElement().getAttributes().getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			else if (getElement().getAttributes().getAttribute(HTML.Tag.SPAN) != null
					&& ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute(decodeLiteral("")) != null
					&& ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).isDefined(decodeLiteral("")))
				angleText = ((AttributeSet)getElement().getAttributes().getAttribute(HTML.Tag.SPAN)).getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			else if (getAttributes().getAttribute(decodeLiteral("")) != null
					&& getAttributes().isDefined(decodeLiteral("")))
				angleText = getAttributes().getAttribute(decodeLiteral("")).toString().toLowerCase().trim();
			if (angleText != null
					&& angleText.startsWith(decodeLiteral("")) && angleText.endsWith("") && angleText.length() > 8) {
				angleText = angleText.substring(angleText.indexOf("") + 1, angleText.indexOf(""));
				if (angleText.endsWith(decodeLiteral(""))) {
					angleText = angleText.substring(0, angleText.indexOf(decodeLiteral("")));
				}
				AffineTransform trans = null;
				trans = AffineTransform.getRotateInstance(
    		    (Double.valueOf(angleText).doubleValue()*Math.PI)/180, 
    		    r.x + r.width/2, 
    		    r.y + r.height/2);
				// map the point back into unrotated coordinates
				try {
					trans = trans.createInverse();
				} catch (Throwable ex) {
				}
				// transform writes into point itself, and the result is truncated to whole pixels.
				Point2D dd = trans.transform(point, point);
				point = new Point((int)dd.getX(), (int)dd.getY());
			}
		} catch (Throwable ex) { 
		}
		return point;
	}	

	boolean invisibleChecked = false;
	boolean invisibleFlag = false;

	/**
	 * Caches StyleMetrics.hasDisplayMarker until changedUpdate resets invisibleChecked; an
	 * invisible view reports zero spans and is never painted.
	 */
	boolean isInvisible() {
		if (!invisibleChecked) {
			invisibleFlag = StyleMetrics.hasDisplayMarker(this, getStyleSheet3());
			invisibleChecked = true;
		}
		return invisibleFlag;
	}

	/**
	 * Hidden views are never visible, and when the editor paints everything any other view is.
	 * Otherwise a view counts as visible when the container has no graphics or clip, when no
	 * allocation was painted yet, or when the last allocation intersects the current clip.
	 */
	public boolean isVisible() {     
		if (isInvisible())
			return false;
		if (EditorSettings.isPaintingAll())
			return true;
		Container c = getContainer();
		if (c != null && (((JComponent)c).getGraphics() != null)) {
			Rectangle v = ((JComponent)c).getGraphics().getClipRect();
			if (v != null) {
				if (alloc == null)
					return true;
				if (alloc != null && alloc.intersects(v))
					return true;
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Inserted text changes the words, so only the cached longest word is cleared; attribute
	 * caches stay valid.
	 */
	public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		cachedLongestWord = -1;
		super.insertUpdate(changes, a, f);
	}
	
	/**
	 * Removed text changes the words, so only the cached longest word is cleared.
	 */
	public void removeUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		cachedLongestWord = -1;
		super.removeUpdate(changes, a, f);
	}
	
	/**
	 * Attribute changes invalidate every cache: resolved attributes, visibility, nowrap, padding
	 * and margin values, marker and decoration sets, and the style resolver's id, attribute and
	 * tag entries keyed by the element's hashCode as a string. Clearing happens before LabelView's
	 * own handling so any recomputation it starts sees fresh values.
	 */
	public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
		cachedLongestWord = -1;
		this.attributesStale = true;
		invisibleChecked = false;
		hasCachedNoWrap = false;
		marginWidthCached = topMarginCached = insetsCached = bottomMarginCached = markerCached = leftInsetCached = rightMarginCached = rightInsetCached = false;
		listMarker = null;
		decorationAttributes = null;
		// drop the style caches kept for this element
		HashMap tagMap = ((HtmlStyleResolver)((EditableHtmlDocument)getDocument()).getStyleSheet()).tagMap;
		HashMap attributeMap = ((HtmlStyleResolver)((EditableHtmlDocument)getDocument()).getStyleSheet()).attributeMap;
		((HtmlStyleResolver)((EditableHtmlDocument)getDocument()).getStyleSheet()).idMap.remove(getElement().hashCode() + "");
		attributeMap.remove(getElement().hashCode() + "");
		tagMap.remove(getElement().hashCode() + "");
		super.changedUpdate(changes, a, f);
	}
	
    /**
     * -1 means not yet computed; text edits and attribute changes reset it.
     */
    private float cachedLongestWord = -1.0F;
						
	float getLongestWord() {
		if (cachedLongestWord < 0)
			cachedLongestWord = computeLongestWord(); 
		return cachedLongestWord;
	}
			
	/**
	 * The document property picks the measure: line break segments when it is TRUE,
	 * whitespace-separated words otherwise.
	 */
	float computeLongestWord() {
		float longest = 0f;
		Document doc = getDocument();
		String key = decodeLiteral("");
		if (doc != null && Boolean.TRUE.equals(doc.getProperty(key))) {
			longest = measureWrappedWidth();
		} else {
			longest = measureWordWidth();
		}
		return longest;
	}
	
	/**
	 * Measures each stretch between consecutive line break opportunities, including any trailing
	 * spaces the iterator attaches, with the view's font metrics, and returns the widest; a failed
	 * text read returns 0. Iterator positions are array indices, because a Segment iterates from
	 * its own offset.
	 */
	float measureWrappedWidth() {
		float longest = 0f;
		Document doc = getDocument();
		int start = getStartOffset();
		int end = getEndOffset();		
		if (end > start) {
			try {
				FontMetrics fm = getFontMetrics();
				Segment text = new Segment();
				doc.getText(start, end - start, text);
				BreakIterator widthBreaker = null;				
				Container cont = getContainer();
				if (cont != null) {
					widthBreaker = BreakIterator.getLineInstance(cont.getLocale());
				} else {
					widthBreaker = BreakIterator.getLineInstance();
				}				
				widthBreaker.setText(text);				
				int l = widthBreaker.first();				
				int r = widthBreaker.next();
				while (r != BreakIterator.DONE) {
					if (r > l) {
						int wordLen = (int) fm.charsWidth(text.array, l,
							r - l);
						if (wordLen > longest) {
							longest = wordLen;
						}
					}
					l = r;
					r = widthBreaker.next();
				} 
			} catch (BadLocationException e) {				
			}
		}
		return longest;
	}
	
	/**
	 * Tracks runs of non-whitespace: a word ends at the first whitespace after it or at the last
	 * character, and is measured from wordX to lastWordX. Example: "to be" measures "to" when the
	 * space is reached and "be" at the final index, returning the wider of the two.
	 */
	float measureWordWidth() {
		float longest = 0f;		
		Document doc = getDocument();
		int start = getStartOffset();
		int end = getEndOffset();		
		if (end > start) {
			try {
				Segment text = new Segment();
				doc.getText(start, end - start, text);
				
				boolean space = false; // whether the last character was whitespace
				int wordX = text.offset;  // first character of the current word
				int lastWordX = wordX;  // last character of the current word
				FontMetrics fm = getFontMetrics();
				int n = text.offset + text.count - 1;
				for (int i = text.offset; i <= n; i++) {
					boolean wordEnd = false;
					if (Character.isWhitespace(text.array[i])) {
						if (!space) {
							wordEnd = true;
							space = true;
						}
					} else {
						if (space) {
							wordX = i;
							lastWordX = wordX;
							space = false;
						} else {
							lastWordX = i;
						}
						if (i == n)
							wordEnd = true;
					}
					if (wordEnd && lastWordX >= wordX) {
						longest = Math.max(longest, fm.charsWidth(text.array, wordX, lastWordX - wordX + 1));
					}
				}				
			} catch (BadLocationException e) {				
			}
		}	
		return longest;
	}

	/**
	 * XORs each character with a key that cycles every five positions and returns the result; an
	 * empty input is returned unchanged.
	 */
	private static String decodeLiteral(String literal) {
		if (literal.length() == 0) return literal;
		final char[] chars = literal.toCharArray();
		final int l = chars.length;
		int i = 0;
		do {
			chars[i] ^= (i % 5 == 0 ? '~' : i % 5 == 1 ? '}' : i % 5 == 2 ? '>' : i % 5 == 3 ? '6' : 'D');
			i++;
		} while (i < l);
		return new String(chars);
	}
}
