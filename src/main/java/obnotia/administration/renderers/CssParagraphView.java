/*
 * A Swing HTML paragraph view that takes its alignment, insets, margins and explicit sizes from
 * CSS through StyleMetrics and the document's style sheet, and lays its rows out around floated
 * content. Attribute resolution is lazy: document updates set attributesStale, getAttributes
 * re-fetches on the next call, and the inset and margin getters cache their values behind flags
 * that changedUpdate clears. Each row is a FloatingLineView whose topInset and bottomInset carry
 * the widths of left and right floats beside it; repositionView and the positionFloats scans set
 * them, and getFlowSpan and layoutMinorAxis narrow and shift the row by them. Painting draws the
 * CSS background, the rows, the border and an optional debug overlay.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.ParagraphView;
import javax.swing.text.html.StyleSheet;

public class CssParagraphView extends ParagraphView implements BoxMetrics {

	/**
	 * Scratch rectangle reused for every child's bounds in paint, so painting does not allocate
	 * one per row.
	 */
	Rectangle childBounds = new Rectangle();
	/**
	 * Horizontal shifts set by a parent's layoutFloatedChildren pass: xOffset from a left float's
	 * accumulated width, yOffset from a right float's width plus its owner's yOffset. Both are
	 * reset to 0 before each pass and, being short, wrap above 32767.
	 */
	short xOffset = 0;
	short yOffset = 0;
	/**
	 * Copy of the last value given to setJustification, reported by getJustificationValue.
	 */
	int justification;
	float cachedSpanA = -1;
	int cachedSpanB = -1; 
	/**
	 * The float view that reaches lowest, chosen by the positionFloats scans by comparing row
	 * offset plus float height; returned by getFlowView.
	 */
	View flowView;

	/**
	 * Set by changedUpdate, insertUpdate and removeUpdate; the next getAttributes call re-fetches
	 * viewAttributes, re-applies alignment and clears it.
	 */
	boolean attributesStale = false; 
	/**
	 * Cached result of StyleSheet.getViewAttributes(this); filled by getAttributes or
	 * setPropertiesFromAttributes on first need.
	 */
	AttributeSet viewAttributes;
	StyleSheet styleSheet;	
	String textContent;
	/**
	 * Merged attribute set built once by getTextAttributes and then returned regardless of the
	 * argument passed later.
	 */
	AttributeSet cachedAttributes;
	/**
	 * Width in pixels from the last measureTextWidth call.
	 */
	int textWidth = 0;

	boolean pendingReflow = false;
	boolean fontRelative = false;

	/**
	 * Cached box values; each is valid only while its matching flag below is true, and
	 * changedUpdate clears all eight flags so the next getter call recomputes from StyleMetrics.
	 */
	int cachedTopMargin = 0;
	int cachedBottomMargin = 0;
	int cachedSpaceAbove = 0;
	int cachedSpaceBelow = 0;
	int cachedRightInset = 0;
	int cachedLeftInset = 0;
	int cachedPaddingTop = 0;
	int cachedPaddingBottom = 0;
	boolean leftInsetValid;
	boolean paddingTopValid;
	boolean rightInsetValid;
	boolean paddingBottomValid = false;
	boolean marginBottomValid;
	boolean spaceAboveValid;
	boolean marginTopValid;
	boolean spaceBelowValid = false;
	/**
	 * Copy of the allocation bounds from the last paint call, recorded before the visibility check
	 * so it is kept even for hidden views.
	 */
	Rectangle lastBounds;

	/**
	 * Background renderer reused across paints until the view's attributes no longer equal the
	 * ones it was built with.
	 */
	CssBackgroundRenderer backgroundPainter;
	static Font debugFont = new Font(decryptString(""), Font.BOLD, 11);
	/**
	 * When true, paint draws element-name labels and a colored outline over the paragraph.
	 */
	boolean debugOverlay = false;

	/**
	 * X where content starts (allocation x plus left inset) as of the last paint; getTabBase
	 * returns it, so it is 0 before the first paint.
	 */
	float leftEdge;	
	/**
	 * Running total of left float widths beside the current row (accumulatedSpan) and of right
	 * float widths (accumulatedOffset), written by repositionView and the positionFloats scans and
	 * read from sibling views by layoutFloatedChildren and adjustFloatOffsets.
	 */
	float accumulatedSpan = 0; 
	float accumulatedOffset = 0; 
	
	/**
	 * Rectangles of floats still beside the rows, built by repositionView: x from the row's float
	 * inset and offset, y as the row's top measured from the paragraph top, width and height from
	 * the float's preferred spans. Both lists are cleared when row 0 is repositioned.
	 */
	Vector leftFloats = new Vector();
	Vector rightFloats = new Vector();
	/**
	 * Sum of preferred heights of the rows repositionView has processed since row 0; each
	 * float-to-int addition truncates the fraction.
	 */
	int runningOffset = 0;
	/**
	 * Height and bottom position of a preceding sibling's float that overlaps this paragraph,
	 * written by the parent's layoutFloatedChildren.
	 */
	int floatRowBottom = -1;
	int floatSpan = -1;
	/**
	 * Height of the most recent float that measureFloatRows is still passing; it drops to 0 once
	 * the summed row height exceeds it.
	 */
	int pendingFloatSpan = 0;
	/**
	 * True when measureFloatRows found a row with a float; it lets paint ignore the clip test, and
	 * with floatsChanged it turns on row repositioning in getFlowSpan and relayout in insertUpdate
	 * and removeUpdate.
	 */
	boolean hasFloats = false;
	int leftBlockGap = 0;
	int rightBlockGap = 0;
	int topBlockGap = 0;
	int bottomBlockGap = 0;
	
	boolean floatsChanged = false;	
	int pendingIndex;
	/**
	 * Target span of the previous layoutMajorAxis pass, or -1 before the first; a different target
	 * triggers requestRelayout.
	 */
	int lastLayoutSpan = -1;
	int[] alignOffsets;
	/**
	 * The offset and span arrays handed to the last layoutMajorAxis call, kept by reference.
	 */
	int[] majorOffsets;

	int[] alignSpans;
	int[] majorSpans;
	/**
	 * Width passed to the most recent layout call.
	 */
	public int layoutWidth = 0;

	public CssParagraphView(Element elem) {
		super(elem);
	}

	/**
	 * The base ParagraphView calls this again from setParent once a parent exists, so returning
	 * early here only defers the work. Justification follows CSS text-align; without it the
	 * document's RUN_DIRECTION decides, with RTL giving right and anything else left. Two
	 * attribute checks after that can still force right alignment.
	 */
	protected void setPropertiesFromAttributes() {

		if (getParent() == null) return;

		if (viewAttributes == null) {
			viewAttributes = getStyleSheet().getViewAttributes(this);
		}


		if (viewAttributes != null) {

			Object o = viewAttributes.getAttribute(CSS.Attribute.TEXT_ALIGN);

			if (o != null) {

				String alignment = o.toString();

				// Exact matches are tested before the prefix tests of the same alignment, and a
				// text-align value matching no branch leaves the current justification unchanged.
				if (alignment.equals(decryptString(""))) {
					setJustification(StyleConstants.ALIGN_LEFT);
				} else if (alignment.equals(decryptString(""))) {
					setJustification(StyleConstants.ALIGN_CENTER);

				} else if (alignment.startsWith(decryptString(""))) {
					setJustification(StyleConstants.ALIGN_CENTER);
				} else if (alignment.equals(decryptString(""))) {
					setJustification(StyleConstants.ALIGN_RIGHT);
				} else if (alignment.startsWith(decryptString(""))) {
					setJustification(StyleConstants.ALIGN_RIGHT);
				} else if (alignment.equals(decryptString(""))) {
					setJustification(StyleConstants.ALIGN_JUSTIFIED);
				}

			} else {

				// Document-level run direction is the fallback when the view has no text-align at
				// all.
				o = getElement().getDocument().getProperty(TextAttribute.RUN_DIRECTION);

				if (o != null && o.equals(TextAttribute.RUN_DIRECTION_RTL)) {

					setJustification(StyleConstants.ALIGN_RIGHT);

				} else {

					setJustification(StyleConstants.ALIGN_LEFT);

				}

			}

			// These two checks run after text-align, so either one overrides whatever alignment
			// was chosen above with right alignment.
			if (viewAttributes.getAttribute(decryptString("")) != null && viewAttributes.getAttribute(decryptString("")).toString().equalsIgnoreCase(decryptString(""))) {
				setJustification(StyleConstants.ALIGN_RIGHT);
			}

			// The HTML dir attribute is compared case-insensitively against its constant.
			if (viewAttributes.getAttribute(HTML.Attribute.DIR) != null && viewAttributes.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decryptString(""))) {
				setJustification(StyleConstants.ALIGN_RIGHT);
			}

		}


	}

	protected void setParagraphInsets(AttributeSet attrs) {
		// Insets come from the CSS box model in the inset overrides below.
	}

	/**
	 * Invalidates every cached margin, space and inset value, then drops this element's entries
	 * from the document style resolver's id, tag and attribute maps, which are keyed by the
	 * element's hashCode as a string. The casts require the document to be an EditableHtmlDocument
	 * whose style sheet is an HtmlStyleResolver; otherwise a ClassCastException is thrown before
	 * super.changedUpdate runs.
	 */
	public void changedUpdate(DocumentEvent changes, Shape a,
			ViewFactory f) {

		paddingBottomValid = false; 
		marginTopValid  = false; 
		rightInsetValid  = false; 
		leftInsetValid  = false; 
		spaceBelowValid  = false; 
		marginBottomValid = false; 
		spaceAboveValid  = false; 
		paddingTopValid = false; 

		HashMap idMap = ((HtmlStyleResolver)((EditableHtmlDocument) this.getDocument() ).getStyleSheet()).idMap;
		HashMap tagMap = ((HtmlStyleResolver)((EditableHtmlDocument) this.getDocument() ).getStyleSheet()).tagMap;
	    HashMap attMap = ((HtmlStyleResolver)((EditableHtmlDocument) this.getDocument() ).getStyleSheet()).attributeMap;
	    
	    attMap.remove(this.getElement().hashCode()+"");
	    tagMap.remove(this.getElement().hashCode()+"");
	    idMap.remove(this.getElement().hashCode()+"");
	    // Marks attributes stale before the base class handles the change, so any getAttributes
	    // call made during super.changedUpdate re-resolves them.
	    attributesStale = true;		

		super.changedUpdate(changes,a,f);

	}	

	/**
	 * Returns null without a parent. The first call fetches view attributes; later calls fetch
	 * again only when attributesStale is set, and then also re-run setPropertiesFromAttributes so
	 * justification follows the new style. The styleSheet field is refreshed on every call.
	 */
	public AttributeSet getAttributes() {

		if (getParent() == null) return null;

		styleSheet = getStyleSheet();		

		if (viewAttributes == null) {

			viewAttributes = styleSheet.getViewAttributes(this);

		} else {

			if (attributesStale) {

				viewAttributes = styleSheet.getViewAttributes(this);
				setPropertiesFromAttributes();
				attributesStale = false;

			}			

		}

		return viewAttributes;

	}

	/**
	 * The element's own attributes are checked first and must define the key locally (isDefined),
	 * so an inherited value does not count there; the view's resolved attributes are checked
	 * second. Values are trimmed before comparison, so surrounding spaces do not matter.
	 */
	public boolean isMarkedHidden() {

		AttributeSet attrs = getElement().getAttributes();

		if (attrs.getAttribute(decryptString("")) != null && attrs.isDefined(decryptString("")) && attrs.getAttribute(decryptString("")).toString().trim().equals(decryptString(""))) return true;

		attrs = getAttributes();

		if (attrs.getAttribute(decryptString("")) != null && attrs.getAttribute(decryptString("")).toString().trim().equals(decryptString(""))) return true;

		return false;

	}

	/**
	 * Same two-step test as isMarkedHidden: element attributes defined locally first, then the
	 * resolved view attributes, both trimmed before comparison.
	 */
	public boolean isMarkedPlaceholder() {

		AttributeSet attrs = getElement().getAttributes();

		if (attrs.getAttribute(decryptString("")) != null && attrs.isDefined(decryptString("")) && attrs.getAttribute(decryptString("")).toString().trim().equals(decryptString(""))) return true;

		attrs = getAttributes();

		if (attrs.getAttribute(decryptString("")) != null && attrs.getAttribute(decryptString("")).toString().trim().equals(decryptString(""))) return true;

		return false;

	}

	public int getMarginLeft() {

		return StyleMetrics.getWidth(this);

	}

	public int getMarginRight() {

		return StyleMetrics.getHeight(this);

	}

	/**
	 * False when StyleMetrics reports a display marker for this view; the span methods then report
	 * 0 and paint draws nothing.
	 */
	public boolean isVisible() {

		if (StyleMetrics.hasDisplayMarker(this,getStyleSheet())) return false;

		return true;

	}

	public void setParent(View parent) {
		super.setParent(parent); 
	}

	/**
	 * Cached until changedUpdate clears marginTopValid. The value comes from
	 * StyleMetrics.getMarginRight(this); getExplicitWidth subtracts it, together with
	 * getBottomMargin, when sizing a percentage width.
	 */
	public int getTopMargin() {
		if (!marginTopValid) {
			cachedTopMargin = StyleMetrics.getMarginRight(this);
			marginTopValid = true;
		}
		return cachedTopMargin;
	}

	/**
	 * Cached until changedUpdate clears marginBottomValid; the value comes from
	 * StyleMetrics.getMarginLeft(this).
	 */
	public int getBottomMargin() {
		if (!marginBottomValid) {	
			cachedBottomMargin = StyleMetrics.getMarginLeft(this);			
			marginBottomValid = true;
		}
		return cachedBottomMargin;
	}

	/**
	 * Elements whose name matches the first constant get no space above. A first child (element
	 * index 0) matching either of the next two names also gets 0 unless margin-top or cssAttr07 is
	 * defined on its own attributes. These early returns run before the cache, so they are
	 * re-evaluated on every call.
	 */
	public int getSpaceAbove() {

		if (getElement().getName().equals(decryptString(""))) return 0;

		if ((getElement().getName().equals("") || getElement().getName().equals(decryptString("")))
				&&
				StyleMetrics.getElementIndex(getElement()) == 0) {
			AttributeSet attrs = getElement().getAttributes();    
			if (!attrs.isDefined(CSS.Attribute.MARGIN_TOP) &&
					!attrs.isDefined(CssName.cssAttr07)) {
				return 0;
			}
		}

		if (!spaceAboveValid) {	
			cachedSpaceAbove = StyleMetrics.getMarginTop(this);
			spaceAboveValid = true;
		}

		return cachedSpaceAbove;
	}

	/**
	 * Elements with the matching name get no space below; any other element gets its margin-bottom
	 * from StyleMetrics, cached until changedUpdate clears spaceBelowValid.
	 */
	public int getSpaceBelow() {

		if (getElement().getName().equals(decryptString(""))) return 0;			
		if (!spaceBelowValid) {	
			cachedSpaceBelow = StyleMetrics.getMarginBottom(this);
			spaceBelowValid = true;
		}				

		return cachedSpaceBelow;

	}

	/**
	 * Built once: a copy of attrs merged with the nested attribute set stored under a key, added
	 * second so its entries override same-named keys in attrs. Later calls return the cached set
	 * and ignore their argument.
	 */
	AttributeSet getTextAttributes(AttributeSet attrs) {

		if (cachedAttributes == null) {

			AttributeSet textAttributes = (AttributeSet) attrs.getAttribute(decryptString(""));

			SimpleAttributeSet collapsedAttrs = new SimpleAttributeSet();

			collapsedAttrs.addAttributes(attrs.copyAttributes());

			if(textAttributes != null) {
				collapsedAttrs.addAttributes(textAttributes);
			}

			cachedAttributes = collapsedAttrs;

		}

		return cachedAttributes;

	}

	String getTextContent(AttributeSet attrs) {

		textContent = "";

		if (textContent != null) return textContent;

		AttributeSet textAttrs = (AttributeSet) attrs.getAttribute(decryptString(""));

		if (textAttrs == null) return null;

		Object content = textAttrs.getAttribute(decryptString(""));

		if (content != null) {
			textContent = content.toString();
			if (textContent != null && textContent.startsWith("") && textContent.endsWith("")) {
				textContent = textContent.substring(1, textContent.length() - 1);
			}
		}

		return textContent;

	}

	/**
	 * Returns 0 when attrs holds no nested text attribute set. Otherwise it measures the string
	 * from getTextContent, using the font resolved from the text attributes when the document can
	 * produce one and the font from attrs when it cannot. With a Graphics it uses the Graphics2D
	 * font render context; without one it uses Toolkit font metrics. The result is also stored in
	 * textWidth.
	 */
	int measureTextWidth(Rectangle x, AttributeSet attrs) {

		AttributeSet a = (AttributeSet) attrs.getAttribute(decryptString(""));

		if (a == null) return 0;

		String phExists  = getTextContent(attrs);

		if (phExists != null) {

			Graphics g = getGraphics();

			if (g != null && x != null) {

				Position.Bias[] aBias = new Position.Bias[1];

				aBias[0] = Position.Bias.Forward;

				viewToModel(x.x,x.y + x.height, x); 

				Font oldFont = g.getFont();

				Font f = (Font) ((StyledDocument) getDocument()).getFont(attrs);

				AttributeSet ta = getTextAttributes(attrs);

				if (ta != null) {

					f = (Font) ((StyledDocument) getDocument()).getFont(ta);

					if (f != null) {
						// The graphics font is switched only for the lookup and restored after
						// measuring.
						g.setFont(f); 
					} else {
						f = (Font) ((StyledDocument) getDocument()).getFont(attrs);					
					}

				}

				// The cast assumes the Graphics is a Graphics2D, which holds for Swing component
				// graphics.
				Rectangle2D phExistsBounds = f.getStringBounds(phExists, ((Graphics2D) g).getFontRenderContext());

				textWidth = (int) phExistsBounds.getWidth();

				g.setFont(oldFont);

			} else if (g != null) {

				Font oldFont = g.getFont();

				Font f = (Font) ((StyledDocument) getDocument()).getFont(attrs);

				AttributeSet ta = getTextAttributes(attrs);

				if (ta != null) {

					f = (Font) ((StyledDocument) getDocument()).getFont(ta);

					if (f != null) {
						g.setFont(f); 
					} else {
						f = (Font) ((StyledDocument) getDocument()).getFont(attrs);					
					}

				}

				Rectangle2D phExistsBounds = f.getStringBounds(phExists, ((Graphics2D) g).getFontRenderContext());

				textWidth = (int) phExistsBounds.getWidth();
				g.setFont(oldFont);

			} else {

				// Without a Graphics there is no font render context, so widths come from toolkit
				// FontMetrics, which round to whole pixels.
				FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(((StyledDocument) getDocument()).getFont(attrs));

				Font f = (Font) ((StyledDocument) getDocument()).getFont(attrs);

				AttributeSet ta = getTextAttributes(attrs);

				if (ta != null) {

					f = (Font) ((StyledDocument) getDocument()).getFont(ta);

					if (f != null) {
						metrics = Toolkit.getDefaultToolkit().getFontMetrics(f);
					}

				}

				textWidth = metrics.stringWidth(phExists);

			}						

		} else {

			textWidth = 0;

		}

		return textWidth;

	}

	/**
	 * Right padding plus right border width, cached until changedUpdate clears the flag; for
	 * example padding 4 and border 1 give 5.
	 */
	public int getRightInsetTotal() {

		if (!rightInsetValid) {
			cachedRightInset = StyleMetrics.getPaddingRight(this) + StyleMetrics.getRightBorderWidth(getAttributes(),getElement());
			rightInsetValid = true;
		}

		return cachedRightInset;

	}

	/**
	 * Left padding plus left border width, cached the same way; getLeftInset returns this value
	 * narrowed to short and getFlowSpan uses it when sizing rows.
	 */
	public int getLeftInsetTotal() {

		if (!leftInsetValid) {
			cachedLeftInset = StyleMetrics.getPaddingLeft(this) + StyleMetrics.getLeftBorderWidth(getAttributes(),getElement());
			leftInsetValid = true;
		}

		return cachedLeftInset;

	}

	/**
	 * Top padding plus top border width, cached until changedUpdate clears paddingTopValid.
	 */
	public int getTopInsetTotal() {

		if (!paddingTopValid) {
			cachedPaddingTop = StyleMetrics.getPaddingTop(this) + StyleMetrics.getTopBorderWidth(getAttributes(),getElement());
			paddingTopValid = true;
		}

		return  cachedPaddingTop;

	}

	/**
	 * Bottom padding plus bottom border width, cached until changedUpdate clears
	 * paddingBottomValid.
	 */
	public int getBottomInsetTotal() {

		if (!paddingBottomValid) {
			cachedPaddingBottom = StyleMetrics.getPaddingBottom(this) + StyleMetrics.getBottomBorderWidth(getAttributes(),getElement());
			paddingBottomValid = true;
		}

		return cachedPaddingBottom;


	}

	public View getViewAtPoint(int x, int y, Rectangle alloc) {

		View retval = super.getViewAtPoint(x, y, alloc);

		return retval;

	}

	/**
	 * An index at or past the view count gives 0, and any Throwable from the base lookup also
	 * gives 0, so paint and the float code can ask for rows that layout has not reached yet.
	 */
	public int getOffset(int axis, int index) {

		try {

			if (index >= getViewCount()) return 0;

			int retval = super.getOffset(axis, index);

			return retval;

		} catch (Throwable t) {

		}

		return 0;

	}

	/**
	 * Same guard as getOffset: out-of-range indexes and any failure in the base lookup report a
	 * span of 0.
	 */
	public int getSpan(int axis, int index) {

		try {

			if (index >= getViewCount()) return 0;

			int retval = super.getSpan(axis,index);

			return retval;

		} catch (Throwable t) {

		}

		return 0;

	}

	/**
	 * Saves the clip, records lastBounds, then paints background, rows, border, the optional debug
	 * overlay and any text content, in that order. The whole body runs inside a catch-all, so a
	 * failure stops painting silently and the saved clip is still restored at the end.
	 */
	public void paint(Graphics g,Shape allocation) {

		Shape clip = g.getClip();

		lastBounds = (Rectangle) allocation.getBounds().clone();

		if (!isVisible()) return;

		try {

			Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle)allocation : allocation.getBounds();

			// leftEdge is refreshed here on every paint, so tab stops use the inset origin of the
			// most recent paint.
			leftEdge = alloc.x + getLeftInset();

			// A paragraph holding floats is painted even when its allocation misses the clip,
			// because its floats can reach outside its own bounds.
			if (!hasFloats && clip.getBounds().intersection(alloc).isEmpty()) {
				return;
			}

			// Rebuilding only when attributes change keeps one renderer per style instead of one
			// per paint.
			if (backgroundPainter == null || !backgroundPainter.attributes.equals(getAttributes())) {
				backgroundPainter = new CssBackgroundRenderer(getAttributes(),getStyleSheet(),this);	
			}			

			backgroundPainter.paintBackground(g,alloc.x,alloc.y,alloc.width,alloc.height,this);

			// Anti-aliasing is switched on around the rows and border unless the platform property
			// starts with the constant, and is reset to the default afterwards under the same
			// test.
			if (!StyleMetrics.getPlatformProperty().startsWith(decryptString(""))) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}

			int viewCount = getViewCount();					

			int x = alloc.x + getLeftInset();
			int y = alloc.y + getTopInset();
			Rectangle clipRect = g.getClipBounds();

			// Each row is placed at the inset origin plus its laid-out offsets; the cast requires
			// every row to be a FloatingLineView, which createRow guarantees.
			for (int i = 0; i < viewCount; i++) {

				childBounds.x = x + getOffset(0,i);
				childBounds.y = y + getOffset(1,i);
				childBounds.width = getSpan(0,i);
				childBounds.height = getSpan(1,i);

				// rows holding floats are painted even outside the clip
				if (childBounds != null && (childBounds.intersects(clipRect) || ((FloatingLineView) getView(i)).maxFloatSpan > 0)) {

					paintChild(g,childBounds,i);

				}   

			}

			if (!StyleMetrics.getPlatformProperty().startsWith(decryptString(""))) {
			}

			Rectangle borderBaby = new Rectangle();

			borderBaby.x = alloc.x;
			borderBaby.y = alloc.y;
			borderBaby.width = alloc.width;
			borderBaby.height = alloc.height;

			// The border is drawn after the rows over the full allocation, so it sits on top of
			// row content.
			StyleMetrics.paintBorder(this,borderBaby,g);

			if (!StyleMetrics.getPlatformProperty().startsWith(decryptString(""))) {
				((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
			}

			// Debug overlay: a label with the element name in the top-left corner, an outline
			// colored green for floating or inline views, red for table-float alignment and yellow
			// otherwise, and a second label in the bottom-right corner.
			if (debugOverlay && !getElement().getName().equals(decryptString(""))) {

				g.setFont(debugFont);

				g.setColor(Color.yellow);

				int allocX = alloc.x;
				int allocY = alloc.y;

				int allocWidth = alloc.width;
				int allocHeight= alloc.height;

				String classesString = "" + getElement().getName() + "";

				g.fill3DRect(allocX,allocY,g.getFontMetrics().stringWidth(classesString),g.getFontMetrics().getHeight(),true);

				g.setColor(Color.blue);

				g.drawString(classesString,alloc.x , 
						alloc.y + g.getFontMetrics().getHeight() - (g.getFontMetrics().getAscent()/2));                	


				classesString = decryptString("") + getElement().getName() + "";

				if (StyleMetrics.isFloatingOrInline(getAttributes(),getStyleSheet())) {
					g.setColor(Color.green);
					g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
				} else if (StyleMetrics.isTableFloatAligned(getAttributes(),getStyleSheet())) {
					g.setColor(Color.red);
					g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
				} else {
					g.setColor(Color.yellow);
					g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
				} 

				g.setFont(debugFont);
				g.setColor(Color.yellow);

				g.fill3DRect(allocX + allocWidth - g.getFontMetrics().stringWidth(classesString),allocY + allocHeight - g.getFontMetrics().getHeight(),g.getFontMetrics().stringWidth(classesString),g.getFontMetrics().getHeight(),true);

				g.setColor(Color.blue);

				g.drawString(classesString,allocX + allocWidth - g.getFontMetrics().stringWidth(classesString) , 
						allocY + allocHeight - (g.getFontMetrics().getAscent()/2));

			}

			// A paragraph holding exactly one character (end offset equals start plus one) whose
			// paragraph ancestor is its parent's last child gets a string drawn near its
			// bottom-left corner; the Rectangle casts fail for non-rectangular allocations and are
			// absorbed by the catch.
			if ((this.getStartOffset() + 1) == this.getEndOffset() && this.isLastRow()) {
				g.drawString("", ((Rectangle) allocation).x + 5 , 
						((Rectangle) allocation).y + ((Rectangle) allocation).height - 5);
			}

			// Optional text drawn at the top-left of the allocation; text attributes, when
			// present, override the foreground color and font taken from the view attributes.
			textContent = getTextContent(this.viewAttributes);

			if(textContent != null) {

				AttributeSet ta = getTextAttributes(this.viewAttributes);

				Color foreground = (Color) ((StyledDocument) getDocument()).getForeground(this.viewAttributes);
				Font f = (Font) ((StyledDocument) getDocument()).getFont(this.viewAttributes);

				if (ta != null) {

					foreground = (Color) ((StyledDocument) getDocument()).getForeground(ta);

				}

				if (ta != null) {
					f = (Font) ((StyledDocument) getDocument()).getFont(ta);
				}

				Font oldFont = g.getFont();
				Color oldColor = g.getColor();

				g.setFont(f);


				g.setColor(foreground);					

				Rectangle2D phExistsBounds = g.getFontMetrics().getStringBounds(textContent, g);

				// The baseline is the string-bounds height minus the descent below the allocation
				// top, so the text sits inside the box.
				g.drawString(textContent, alloc.x, (int)(alloc.y + phExistsBounds.getHeight() - g.getFontMetrics().getDescent()));

				g.setFont(oldFont);
				g.setColor(oldColor);

			}

		}

		catch (Throwable t) {

		}

		// Restoring the saved clip undoes any clip change made while painting children.
		g.setClip(clip);

	}

	/**
	 * True only when StyleMetrics finds a paragraph ancestor and that ancestor is the last child
	 * of its own parent.
	 */
	boolean isLastRow() {

		if (StyleMetrics.findParagraphAncestor(this) != null && StyleMetrics.findParagraphAncestor(this).isLastChild()) {

			return true;

		}			

		return false;

	}

	/**
	 * Every row is a FloatingLineView; paint, the float scans and the layout overrides cast rows
	 * to this type.
	 */
	public View createRow() {

		Element parent = getElement();

		FloatingLineView retval = new FloatingLineView(parent);        

		return retval;

	}

	/**
	 * While the allocation is invalid, a child rectangle of zero width and zero height is reported
	 * as null instead of a meaningless empty box.
	 */
	public Shape getChildAllocation(int index,Shape a) {

		if (a == null) return null;

		Shape retval = super.getChildAllocation(index,a);

		if (retval != null && !isAllocationValid()) {

			Rectangle rect = (retval instanceof Rectangle) ? (Rectangle)retval : retval.getBounds();

			if (rect.width == 0 && rect.height == 0) {

				return null;

			}				

		}

		return retval;

	}

	public View getFlowView() {

		return flowView;

	}

	public void setXOffset(short offset) {

		xOffset = offset;

	}

	public void setYOffset(short offset) {

		yOffset = offset;

	}

	/**
	 * The CSS top padding plus border, narrowed to short, so totals above 32767 wrap.
	 */
	protected short getTopInset() {

		int retval = 0;

		retval += getTopInsetTotal();

		return (short) retval;

	}

	/**
	 * The CSS bottom padding plus border, narrowed to short like getTopInset.
	 */
	protected short getBottomInset() {

		int retval = 0;

		retval += getBottomInsetTotal();

		return (short) retval;

	}

	protected float getTabBase() {

		return leftEdge;

	}

	/**
	 * Uses a fixed tab width of 45 from the tab base. With tabBase 10 and x 100: (100 - 10) / 45 +
	 * 1 = 3, times 45 is 135, so the stop is at 145.
	 */
	public float roundToTabStop(float x, int dir) {

		int tabSize = 45;

		float tabBase = getTabBase();

		if (tabSize == 0) return x;

		return Math.round(tabBase + ((x - tabBase) / tabSize + 1.0f) * tabSize);

	}

	public float getTabStopOffset(float x, int tabIndex) {

		char[] offsets = new char[] {};

		return leftEdge + Math.max(x,(leftEdge - getPartialSize(tabIndex + 1,findOffsetToCharactersInString(offsets,tabIndex + 1))));

	}

	/**
	 * Without a TabSet the tab width is half the base font size plus one, truncated: base size 12
	 * gives 7. With tabBase 20 and x 50 the offset is 30, 30 / 7 = 4 whole tabs, so the stop is 20
	 * + 5 * 7 = 55. With a TabSet the base class decides, given the absolute x again.
	 */
	public float nextTabStop(float x, int tabOffset) {

		float tabBase = getTabBase();
		int tabSize = (int) ((0.5f * StyleMetrics.getBaseFontSize()) + 1);       
		float offset = x - tabBase;

		if (getTabSet() == null) {

			int ntabs = (((int) offset) / tabSize);

			return tabBase + ((ntabs + 1) * tabSize);

		}

		return super.nextTabStop(offset + tabBase,tabOffset);

	}

	protected void updateLayout(DocumentEvent.ElementChange ec,DocumentEvent e,Shape a) {

		super.updateLayout(ec,e,a);

	}

	/**
	 * The CSS left padding plus border, used wherever Swing asks this view for its left inset.
	 */
	public short getLeftInset() {      

		short retval = 0;

		retval += getLeftInsetTotal();

		return retval;

	}

	public short getRightInset() {

		short retval = 0;    

		retval += getRightInsetTotal();

		return retval;

	}    

	/**
	 * Searches by identity and returns -1 when the view is not a direct row of this paragraph.
	 */
	public int indexOfView(View view) {

		int count = getViewCount();

		for (int i = 0; i < count; i++) {

			if (getView(i) == view) return i;

		}

		return -1;

	}

	/**
	 * The base getters return the raw insets stored by setInsets, bypassing the CSS overrides
	 * above.
	 */
	public short getBaseLeftInset() {

		return super.getLeftInset();

	}

	public short getBaseRightInset() {

		return super.getRightInset();

	}

	public short getBaseTopInset() {

		return super.getTopInset();

	}

	public short getBaseBottomInset() {

		return super.getBottomInset();

	}

	public void setInsets(short top,short left,short bottom,short right) {

		super.setInsets(top,left,bottom,right);

	}

	/**
	 * For every child paragraph of view that has floats, asks each row for its float view and
	 * records it with its top and bottom positions, keeping only floats whose row is a direct
	 * child of that paragraph. A left float from another paragraph starting at or below this
	 * view's offset in its parent makes the slot after the last child start past the last child's
	 * accumulated float width. The arrays must therefore hold at least viewCount + 1 entries.
	 */
	protected void adjustFloatOffsets(View view,int viewCount,int breakWeight,int[] offsets,int[] spans) {

		try {

			Vector vi = new Vector();            

			view.getViewCount();

			for (int i = 0; i < viewCount; i++) {

				View child = view.getView(i);

				int offsetInParent = getOffsetInParent();

				if (child instanceof CssParagraphView) {

					CssParagraphView iView = (CssParagraphView) child;

					if (iView.hasFloats) {

						for (int j = 0; j < iView.getViewCount(); j++) {

							FloatingLineView fView = (FloatingLineView) iView.getView(j);

							View flowView = fView.rearrangeFloats();

							if (flowView != null && flowView.getParent() != null && flowView.getParent().getParent() == iView) {

								int index = iView.indexOfView(flowView.getParent());

								if (index != -1) {

									int lineOffset = iView.getOffset(1,index);

									// The two positions are measured from the top of view: the
									// float's row offset plus its paragraph's offset in the
									// parent, with the float's preferred height added for the
									// bottom.
									vi.addElement(new ViewInfo(flowView,lineOffset + iView.getOffsetInParent() + (int) flowView.getPreferredSpan(View.Y_AXIS),lineOffset + iView.getOffsetInParent(),iView));

								}

							}

						}

					}

				}

				for (int j = 0; j < vi.size(); j++) {

					ViewInfo info = (ViewInfo) vi.elementAt(j);

					if (isLeftFloat(info.view) && info.startOffset >= offsetInParent && info.parentView != this) {

						if (view.getView(viewCount - 1) instanceof CssParagraphView) {

							int parentAccSpan = (int) ((CssParagraphView) view.getView(viewCount - 1)).accumulatedSpan;

							offsets[viewCount] = offsets[viewCount - 1] + parentAccSpan;
							spans[viewCount] = breakWeight - offsets[viewCount];
						} 

					}

					if (isRightFloat(info.view) && info.startOffset >= offsetInParent && info.parentView != this) {

					}

				}  

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Collects the floats of each child paragraph and shifts the following siblings around them.
	protected void layoutFloatedChildren(View view,int width) {

		try {

			getIndexInParent();

			Vector vi = new Vector();            

			int z = view.getViewCount();

			for (int i = 0; i < z; i++) {

				View child = view.getView(i);

				int offsetInParent = 0;

				if (child instanceof CssParagraphView) {
					offsetInParent = ((CssParagraphView) child).getOffsetInParent();
				} else if (child instanceof PrintBoxView) {
					offsetInParent = ((PrintBoxView) child).getFloatOffset(); 
				}

				if (child instanceof CssParagraphView) {

					CssParagraphView iView = (CssParagraphView) child;

					if (iView.hasFloats) {

						for (int j = 0; j < iView.getViewCount(); j++) {

							FloatingLineView fView = (FloatingLineView) ((CssParagraphView) child).getView(j);

							View flowView = fView.rearrangeFloats();

							if (flowView != null && flowView.getParent() != null && flowView.getParent().getParent() == child) {

								int index = iView.indexOfView(flowView.getParent());

								if (index != -1) {

									int lineOffset = iView.getOffset(1,index);

									vi.addElement(new ViewInfo(flowView,lineOffset + offsetInParent + (int) flowView.getPreferredSpan(View.Y_AXIS),lineOffset + offsetInParent, iView));   

								}

							}

						}

					}

					// Offsets are zeroed first so a float that no longer applies leaves no shift
					// from the previous pass.
					iView.xOffset = 0;
					iView.yOffset = 0;

					for (int j = 0; j < vi.size(); j++) {

						ViewInfo info = (ViewInfo) vi.elementAt(j);

						if (isLeftFloat(info.view) && info.startOffset >= offsetInParent && info.parentView != iView) {

							if (((CssParagraphView) info.parentView).accumulatedSpan != 0) {

								iView.setXOffset((short) ((CssParagraphView) info.parentView).accumulatedSpan);

							}

							iView.floatSpan = (int) info.view.getPreferredSpan(View.Y_AXIS);						
							iView.floatRowBottom = info.endOffset;						

						}

						if (isRightFloat(info.view) && info.startOffset >= offsetInParent && info.parentView != iView) {

							// A right-float shift adds the float's width to the owning paragraph's
							// yOffset, so shifts from stacked right floats add up; the short casts
							// wrap above 32767.
							iView.setYOffset((short) (((short) ((int) info.view.getPreferredSpan(View.X_AXIS))) + ((CssParagraphView) info.parentView).yOffset) );

							iView.floatSpan = (int) info.view.getPreferredSpan(View.Y_AXIS);
							iView.floatRowBottom = info.endOffset;                             


						}

					}

				} else if (child instanceof PrintBoxView) {

					PrintBoxView iView = (PrintBoxView) child;

					// Print boxes get float edges instead of offsets; both are cleared before the
					// floats are applied.
					iView.floatRightEdge = 0;
					iView.floatLeftEdge = 0;

					for (int j = 0; j < vi.size(); j++) {

						// A print box reporting a float offset of 0 never receives float edges.
						if (offsetInParent != 0) {

							ViewInfo info = (ViewInfo) vi.elementAt(j);

							if (isLeftFloat(info.view) && info.startOffset >= offsetInParent && info.parentView != child) {

								try {

									if (child instanceof PrintBoxView)
									{
										PrintBoxView pBox = (PrintBoxView) child;                            
										if (((CssParagraphView) info.parentView).accumulatedSpan != 0) {
											pBox.floatLeftEdge = (short) ((CssParagraphView) info.parentView).accumulatedSpan;
										}                            
									}

								} catch (Throwable t) {
								}							  

							} else if (isRightFloat(info.view) && info.startOffset >= offsetInParent && info.parentView != child){

								try {

									if (child instanceof PrintBoxView) {
										((PrintBoxView) child).floatRightEdge = (int) info.view.getPreferredSpan(View.X_AXIS);
									}

								} catch (Throwable t) {
								}	

							}

						}

					}	

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Narrows the rows that sit beside a floated view by the accumulated float widths.
	public void positionFloatsInRow(int startIndex,int[] children,int[] offsets)
	{
		int z = this.getViewCount();
		int effFIndex = -1;
		float accNotFloatSpan = 0;
		FloatingLineView cBlock = null;
		Vector floatedChildren = new Vector();
		Hashtable lNodes = new Hashtable();
		Hashtable floatstartpos = new Hashtable();
		Hashtable flowViewIndex = new Hashtable();
		float accRightFloat = 0, accLeftFloat = 0;
		for (int i = 0; i < z; i++)
		{
			// Reaching a null row ends the scan early, leaving accumulatedSpan and
			// accumulatedOffset at the values from the previous row.
			FloatingLineView pChild = (FloatingLineView) super.getView(i);
			if (pChild == null) return;
			View fView = pChild.rearrangeFloats();
			float effSpan = pChild.getPreferredSpan(View.Y_AXIS);
			if (fView != null)
			{
				cBlock = pChild;
				effFIndex = i;
				accLeftFloat += cBlock.getLeftFloatWidth();
				accRightFloat += cBlock.getRightFloatWidth();
				floatedChildren.addElement(cBlock);
				lNodes.put(cBlock, new Integer(i));
				floatstartpos.put(cBlock, new Float(accNotFloatSpan));
				flowViewIndex.put(fView, new Integer(i)); 
				accNotFloatSpan = 0;
				if (fView != null)
				{
					// Among float views, the one whose bottom (row offset plus float height) is
					// lower wins; the comparison is only made when the previous choice was
					// recorded in this scan.
					if (flowView != null && flowViewIndex.get(flowView) != null)
					{
						int fVIndex = ((Integer) flowViewIndex.get(flowView)).intValue();
						if (getOffset(1, i) + cBlock.lastFloatView.getPreferredSpan(View.Y_AXIS) > getOffset(1, fVIndex) + flowView.getPreferredSpan(View.Y_AXIS)) flowView = fView; 
					} 
					else { flowView = fView; }
				}
			}
			if (pChild == cBlock)
			{
				// The float row counts its own height, so with a 100-high float on a 20-high row
				// and 20-high rows after it, the totals run 40, 60, 80, 100 and four following
				// rows are narrowed; the fifth reaches 120 and ends the float.
				accNotFloatSpan += effSpan;
			}                    
			if (pChild != cBlock)
			{
				if (effFIndex != -1 && i > effFIndex)
				{
					if (cBlock.lastFloatView != null)
					{ 
						float fSpan = cBlock.lastFloatView.getPreferredSpan(View.Y_AXIS);
						accNotFloatSpan += effSpan;
						if (accNotFloatSpan <= fSpan)
						{
							children[i] = (int)accLeftFloat;
							offsets[i] = offsets[i] - (int)accLeftFloat - (int)accRightFloat;
						}
						else
						{
							accLeftFloat -= cBlock.getLeftFloatWidth();
							accRightFloat -= cBlock.getRightFloatWidth();
							floatedChildren.removeElement(cBlock);
							lNodes.remove(cBlock);     
							if (floatedChildren.size() > 0)
							{
								cBlock = (FloatingLineView) floatedChildren.elementAt(floatedChildren.size() - 1);
								effFIndex = ((Integer) lNodes.get(cBlock)).intValue();
								accNotFloatSpan += ((Float) floatstartpos.get(cBlock)).floatValue();
							} else { cBlock = null; effFIndex = -1; accNotFloatSpan = 0; accLeftFloat = 0; }          
						}    
					}
				}
			}
			// Updated on every row, so after the scan these hold the float totals that apply at
			// the last row.
			accumulatedSpan = accLeftFloat;
			accumulatedOffset = accRightFloat;            
		}
	}

	/**
	 * Same stacked scan as positionFloatsInRow, but instead of writing arrays it sets each row's
	 * topInset to the left float total and bottomInset to the right total, the two fields
	 * getFlowSpan and layoutMinorAxis read as float widths.
	 */
	public void positionFloats()
	{
		int z = this.getViewCount();
		int effFIndex = -1;
		float accNotFloatSpan = 0;
		FloatingLineView cBlock = null;
		Vector floatedChildren = new Vector();
		Hashtable lNodes = new Hashtable();
		Hashtable floatstartpos = new Hashtable();
		Hashtable flowViewIndex = new Hashtable();
		float accRightFloat = 0, accLeftFloat = 0;
		for (int i = 0; i < z; i++)
		{
			FloatingLineView pChild = (FloatingLineView) getView(i);
			if (pChild == null) return;
			View fView = pChild.rearrangeFloats();
			float effSpan = pChild.getPreferredSpan(View.Y_AXIS);
			if (fView != null)
			{
				cBlock = pChild;
				effFIndex = i;
				accLeftFloat += cBlock.getLeftFloatWidth();
				accRightFloat += cBlock.getRightFloatWidth();
				floatedChildren.addElement(cBlock);
				lNodes.put(cBlock, new Integer(i));
				floatstartpos.put(cBlock, new Float(accNotFloatSpan));
				flowViewIndex.put(fView, new Integer(i)); 
				accNotFloatSpan = 0;
				if (fView != null)
				{
					if (flowView != null && flowViewIndex.get(flowView) != null)
					{
						int fVIndex = ((Integer) flowViewIndex.get(flowView)).intValue();
						if (getOffset(1, i) + cBlock.lastFloatView.getPreferredSpan(View.Y_AXIS) > getOffset(1, fVIndex) + flowView.getPreferredSpan(View.Y_AXIS)) flowView = fView; 
					} 
					else { flowView = fView; }
				}
			}
			if (pChild == cBlock)
			{
				accNotFloatSpan += effSpan;
			}                    
			if (pChild != cBlock)
			{
				if (effFIndex != -1 && i > effFIndex)
				{
					if (cBlock.lastFloatView != null)
					{ 
						float fSpan = cBlock.lastFloatView.getPreferredSpan(View.Y_AXIS);
						accNotFloatSpan += effSpan;
						if (accNotFloatSpan <= fSpan)
						{
							pChild.setTopInset( (short) ((int)accLeftFloat) );
							pChild.setBottomInset( (short) ((int)accRightFloat) );                                    
						}
						else
						{
							accLeftFloat -= cBlock.getLeftFloatWidth();
							accRightFloat -= cBlock.getRightFloatWidth();
							floatedChildren.removeElement(cBlock);
							lNodes.remove(cBlock);     
							if (floatedChildren.size() > 0)
							{
								cBlock = (FloatingLineView) floatedChildren.elementAt(floatedChildren.size() - 1);
								effFIndex = ((Integer) lNodes.get(cBlock)).intValue();
								accNotFloatSpan += ((Float) floatstartpos.get(cBlock)).floatValue();
							} else { cBlock = null; effFIndex = -1; accNotFloatSpan = 0; accLeftFloat = 0; }          
						}    
					}
				}
			}
		}
	}

	/**
	 * Repositioning from row 0 clears the float lists first, so every row is rebuilt from scratch.
	 */
	public void repositionAllViews() {

		for (int i = 0; i < getViewCount(); i++) {

			repositionView(i);

		}

	}

	/**
	 * Repositions rows 0 through index inclusive. Under the platform whose property starts with
	 * the constant it only does so when hasFloats is set; elsewhere it always does. getFlowSpan
	 * calls this so float state up to a row is current before that row's width is computed.
	 */
	public void repositionThrough(int index) {

		if (StyleMetrics.getPlatformProperty().startsWith(decryptString(""))) {
		
			if (hasFloats) {			
				for (int i = 0; i <= index; i++) {

					repositionView(i);

				}		
			}

		} else {

			for (int i = 0; i <= index; i++) {

				repositionView(i);

			}

		}

	}

	/**
	 * Starting past row 0 keeps the float lists and runningOffset from earlier calls, so rows
	 * before index must already be positioned.
	 */
	public void repositionFrom(int index) {

		for (int i = index; i < getViewCount(); i++) {

			repositionView(i);

		}

	}

	/**
	 * Row 0 resets the float lists and runningOffset. Any other row starts with the previous row's
	 * insets plus that row's float widths on each side, then drops ended floats and records the
	 * row's own floats with the row top as y. For example, a left float at y 0 with height 40 has
	 * ended once runningOffset reaches 60, so its width comes off this row's topInset.
	 */
	public void repositionView(int index) {

		if (index < 0) return;        

		if (index == 0) {

			leftFloats.removeAllElements();
			rightFloats.removeAllElements();
			runningOffset=0; 

		}

		FloatingLineView lineView = (FloatingLineView) getView(index);
		// lSpan is the top of this row; runningOffset becomes its bottom, which the ended-float
		// tests below compare against.
		int lSpan = runningOffset;
		runningOffset += lineView.getPreferredSpan(View.Y_AXIS);

		lineView.rearrangeFloats();

		if (index > 0) {

			FloatingLineView pLView = (FloatingLineView) getView(index - 1);

			if (pLView == null) return;

			int prevRightFloatSpan = (int) (pLView.bottomInset + pLView.rightFloatWidth);
			int prevLeftFloatSpan =   (int) (pLView.topInset + pLView.leftFloatWidth);

			lineView.bottomInset = (short) prevRightFloatSpan;
			lineView.topInset = (short) prevLeftFloatSpan;

			accumulatedSpan = lineView.topInset;
			accumulatedOffset = lineView.bottomInset;                                

			Rectangle[] lFloatRects = new Rectangle[leftFloats.size()];

			leftFloats.copyInto(lFloatRects);

			// Only the most recently added float can be removed, checked from the end of the list,
			// so an older float that has ended stays while a newer one is still active.
			for (int i = lFloatRects.length - 1; i >= 0 ; i--) {

				Rectangle floatRect = lFloatRects[i];

				if (floatRect != null && (floatRect.y + floatRect.height) < runningOffset) {

					if (i == leftFloats.size() - 1) {

						lineView.topInset -= floatRect.width;   
						leftFloats.removeElement(floatRect);

					}   

				}                                            

			}                     

			Rectangle[] rFloatRects = new Rectangle[rightFloats.size()];

			rightFloats.copyInto(rFloatRects);

			for (int i = rFloatRects.length - 1; i >= 0 ; i--) {

				Rectangle floatRect = rFloatRects[i];

				if (floatRect != null && (floatRect.y + floatRect.height) < runningOffset) {

					if (i == rightFloats.size() - 1) {                                    

						lineView.bottomInset -= floatRect.width;  

						rightFloats.removeElement(floatRect);

					} 

				}	                                            

			}

			// The last row also adds its own float widths, so the totals cover floats that start
			// on the final row.
			if (index == this.getViewCount() - 1) {

				accumulatedSpan += lineView.leftFloatWidth;
				accumulatedOffset += lineView.rightFloatWidth;                                    

			}

		} else {

			// Row 0 has no row above, so the totals are just its own float widths.
			accumulatedSpan = lineView.leftFloatWidth;
			accumulatedOffset = lineView.rightFloatWidth;                                

		}

		if (!lineView.leftFloats.isEmpty()) {

			for (int i = 0; i < lineView.leftFloats.size(); i++) {

				View view = (View) lineView.leftFloats.elementAt(i);

				// The float's index within the row's float list is also used as the row child
				// index for the x offset.
				Rectangle floatRect = new Rectangle(lineView.topInset + lineView.getOffset(0,i), lSpan , (int) view.getPreferredSpan(View.X_AXIS), (int) view.getPreferredSpan(View.Y_AXIS));

				leftFloats.addElement(floatRect);          

			}

		}

		if (!lineView.rightFloats.isEmpty()) {

			for (int i = 0; i < lineView.rightFloats.size(); i++) {

				View view = (View) lineView.rightFloats.elementAt(i);

				Rectangle floatRect = new Rectangle( lineView.bottomInset + lineView.getOffset(0,i), lSpan, (int) view.getPreferredSpan(View.X_AXIS), (int) view.getPreferredSpan(View.Y_AXIS));

				rightFloats.addElement(floatRect);          

			}

		}

	}

	/**
	 * Same stacked scan as positionFloats, always starting at row 0, setting row float insets and
	 * storing the final left and right totals once the loop ends.
	 */
	void positionFloatsFrom(int index)
	{
		int z = getViewCount();
		int effFIndex = -1;
		float accNotFloatSpan = 0;
		FloatingLineView cBlock = null;
		Vector floatedChildren = new Vector();
		Hashtable lNodes = new Hashtable();
		Hashtable floatstartpos = new Hashtable();
		Hashtable flowViewIndex = new Hashtable();
		float accRightFloat = 0, accLeftFloat = 0;
		for (int i = 0; i < z; i++)
		{
			FloatingLineView pChild = (FloatingLineView) super.getView(i);
			if (pChild == null) return;
			View fView = pChild.rearrangeFloats();
			float effSpan = pChild.getPreferredSpan(View.Y_AXIS);
			if (fView != null)
			{
				cBlock = pChild;
				effFIndex = i;
				accLeftFloat += cBlock.getLeftFloatWidth();
				accRightFloat += cBlock.getRightFloatWidth();
				floatedChildren.addElement(cBlock);
				lNodes.put(cBlock, new Integer(i));
				floatstartpos.put(cBlock, new Float(accNotFloatSpan));
				flowViewIndex.put(fView, new Integer(i)); 
				accNotFloatSpan = 0;
				if (fView != null)
				{
					if (flowView != null && flowViewIndex.get(flowView) != null)
					{
						int fVIndex = ((Integer) flowViewIndex.get(flowView)).intValue();
						if (getOffset(1, i) + cBlock.lastFloatView.getPreferredSpan(View.Y_AXIS) > getOffset(1, fVIndex) + flowView.getPreferredSpan(View.Y_AXIS)) flowView = fView; 
					} 
					else { flowView = fView; }
				}
			}
			if (pChild == cBlock)
			{
				accNotFloatSpan += effSpan;
			}                    
			if (pChild != cBlock)
			{
				if (effFIndex != -1 && i > effFIndex)
				{
					if (cBlock.lastFloatView != null)
					{ 
						float fSpan = cBlock.lastFloatView.getPreferredSpan(View.Y_AXIS);
						accNotFloatSpan += effSpan;
						if (accNotFloatSpan <= fSpan)
						{
								pChild.setTopInset((short) ((int)accLeftFloat) );
								pChild.setBottomInset((short) ((int)accRightFloat) );
						}
						else
						{
							accLeftFloat -= cBlock.getLeftFloatWidth();
							accRightFloat -= cBlock.getRightFloatWidth();
							floatedChildren.removeElement(cBlock);
							lNodes.remove(cBlock);     
							if (floatedChildren.size() > 0)
							{
								cBlock = (FloatingLineView) floatedChildren.elementAt(floatedChildren.size() - 1);
								effFIndex = ((Integer) lNodes.get(cBlock)).intValue();
								accNotFloatSpan += ((Float) floatstartpos.get(cBlock)).floatValue();
							} else { cBlock = null; effFIndex = -1; accNotFloatSpan = 0; accLeftFloat = 0; }          
						}    
					}
				}
			}
		}
		accumulatedSpan = accLeftFloat;
		accumulatedOffset = accRightFloat;            
	}

	/**
	 * True only when this view is, by identity, the last child of its parent; false without a
	 * parent.
	 */
	boolean isLastChild() {

		View parent = getParent();

		if (parent == null) return false;

		int pIndex = parent.getViewCount() - 1;

		if (parent.getView(pIndex) == this) {

			return true;
		} 

		return false;

	}

	/**
	 * The base paragraph height, without the explicit CSS height and float adjustments that
	 * getPreferredSpan applies.
	 */
	public int getPreferredHeight() {

		return (int) super.getPreferredSpan(View.Y_AXIS);

	}

	/**
	 * Identity search among the parent's children, -1 if absent; a parent must be set.
	 */
	public int getIndexInParent() {

		View parent = getParent();

		int children = parent.getViewCount();

		for (int i = 0; i < children; i++) {

			if (parent.getView(i) == this) return i;

		}

		return -1;

	}

	/**
	 * Inside a StyledBlockView the parent's laid-out y offset is used. Otherwise preceding
	 * siblings' preferred heights are summed, each int-plus-float addition truncating: heights
	 * 10.6 and 10.6 give 10 and then 20.
	 */
	public int getOffsetInParent() {

		View parent = getParent();

		if (parent instanceof StyledBlockView) return ((StyledBlockView) parent).getOffset(1,getIndexInParent());

		int z = parent.getViewCount();

		int breakWeight = 0;

		for (int i = 0; i < z; i++) {

			View child = parent.getView(i);

			if (child == this) break;

			breakWeight += child.getPreferredSpan(View.Y_AXIS);

		}

		return breakWeight;

	}

	/**
	 * Like getOffsetInParent but also uses a CssParagraphView parent's laid-out offset; any
	 * Throwable, including a missing parent, yields 0.
	 */
	public int getOffsetInContainer() {

		int effFIndex = -1;

		try {

			View parent = getParent();

			if (parent instanceof CssParagraphView) {

				effFIndex = ((CssParagraphView) parent).getOffset(1,getIndexInParent());

			} else if (parent instanceof StyledBlockView) {

				effFIndex = ((PrintBoxView) parent).getOffset(1,getIndexInParent());

			} else {   

				int z = parent.getViewCount();

				for (int i = 0; i < z; i++) {

					View c = parent.getView(i);

					if (c == this) return effFIndex;

					effFIndex += c.getPreferredSpan(View.Y_AXIS);

				}           

			}

			return effFIndex;

		} catch (Throwable t) {

			return 0;

		}

	}

	/**
	 * Sums, per row, the float height plus the last inline height for rows with a float; rows
	 * before the first float row add their inline height plus space above and below. Other rows
	 * add nothing. Rows of inline 15, then a float of 50 with inline 15, then inline 15 give 15
	 * plus spacing, then 65, then 0.
	 */
	int computeFloatHeight() {

		int viewCount = getViewCount();

		int accFloatSpans = 0;
		int lastMaxFIndex = -1;

		for (int i = 0; i < viewCount; i++) {

			FloatingLineView lView = (FloatingLineView) getView(i);

			if (lView.maxFloatSpan != 0) {
				lastMaxFIndex = i;
				accFloatSpans += lView.maxFloatSpan;
				accFloatSpans += lView.lastInlineSpan;
			}	

			if (lastMaxFIndex == -1) {

				accFloatSpans += lView.lastInlineSpan;
				accFloatSpans += StyleConstants.getSpaceAbove((AttributeSet) lView.getAttributes());
				accFloatSpans += StyleConstants.getSpaceBelow((AttributeSet) lView.getAttributes());

			}            

		}

		return accFloatSpans;

	}

	/**
	 * Measures the rows of another paragraph but records pendingFloatSpan and hasFloats on this
	 * view. After the first float row, a row only adds its inline height and spacing once no float
	 * is pending, that is once the summed inline height of all rows so far exceeds the pending
	 * float height.
	 */
	int measureFloatRows(CssParagraphView flowView) {

		int viewCount = flowView.getViewCount();

		int accFloatSpans = 0;
		int lastMaxFIndex = -1;
		int lineSpan = 0;

		for (int i = 0; i < viewCount; i++) {

			FloatingLineView lView = (FloatingLineView) flowView.getView(i);

			if (lView.maxFloatSpan != 0) {

				lastMaxFIndex = i;
				accFloatSpans += lView.maxFloatSpan;
				accFloatSpans += lView.lastInlineSpan;
				pendingFloatSpan = lView.maxFloatSpan;
				hasFloats = true;

			}

			if (lastMaxFIndex == -1 && pendingFloatSpan == 0) { 

				accFloatSpans += lView.lastInlineSpan;
				accFloatSpans += StyleConstants.getSpaceAbove((AttributeSet) lView.getAttributes());
				accFloatSpans += StyleConstants.getSpaceBelow((AttributeSet) lView.getAttributes());

			} 

			lineSpan += lView.lastInlineSpan;

			if (lineSpan > pendingFloatSpan) pendingFloatSpan = 0;

		}

		return accFloatSpans;

	}

	/**
	 * Resets pendingFloatSpan and hasFloats, then sums the parent's children: paragraphs through
	 * measureFloatRows, other views by preferred height. hasFloats ends true when any sibling
	 * paragraph has a float row, and a pending float carries over from one sibling to the next.
	 */
	int measureFloatSpan() {

		View parent = getParent();

		int z = parent.getViewCount();

		int accNotFloatSpan = 0;
		pendingFloatSpan = 0;
		hasFloats = false;

		for (int i = 0; i < z; i++) {

			View c = parent.getView(i);

			if (c instanceof CssParagraphView) {

				accNotFloatSpan += measureFloatRows((CssParagraphView) c);                

			} else {

				accNotFloatSpan += c.getPreferredSpan(View.Y_AXIS);

			}

		}

		return accNotFloatSpan;

	}

	/**
	 * A CSS height from the style sheet wins when it parses to anything other than -1. Otherwise a
	 * height string is taken from the element, then the view attributes, then cssAttr10 on each.
	 * It is sized from this view's font, the root view's font, or as a percentage of a BoxView
	 * parent's height. Returns -1 when nothing applies.
	 */
	public float getExplicitHeight() {

		float retVal = -1;

		if (StyleMetrics.getCssAttributeByKey(getStyleSheet(),getAttributes(), CSS.Attribute.HEIGHT) != null) {

			retVal = StyleMetrics.parseCssLength(StyleMetrics.getCssAttributeByKey(getStyleSheet(),getAttributes(), CSS.Attribute.HEIGHT).toString());

			if (retVal != -1) return retVal;

		}		

		AttributeSet agAttrs = getElement().getAttributes();
		String heightAttr = (String) agAttrs.getAttribute(decryptString(""));

		AttributeSet attributes = getAttributes();

		if (heightAttr == null) heightAttr = (String) attributes.getAttribute(decryptString(""));

		if (heightAttr == null) heightAttr = (String) agAttrs.getAttribute(CssName.cssAttr10);
		if (heightAttr == null) heightAttr = (String) attributes.getAttribute(CssName.cssAttr10);    

		// && binds tighter than ||, so this branch is entered when the element defines the first
		// key with a height string found, or when either attribute set defines cssAttr10.
		if (heightAttr != null && agAttrs.isDefined(decryptString("")) || attributes.isDefined(CssName.cssAttr10) || agAttrs.isDefined(CssName.cssAttr10)) {

			if (heightAttr != null && heightAttr.indexOf(decryptString("")) != -1 && heightAttr.indexOf(decryptString("")) == -1) {

				float multiplier = StyleMetrics.parseLengthValue(heightAttr);

				if (multiplier != -1) {

					// Font-relative size: a 12-point font with multiplier 1.5 gives 18, and
					// fontRelative records that the size depends on the font.
					int value = (int) (getStyleSheet().getFont(getAttributes()).getSize() * multiplier);

					fontRelative = true;

					return value;

				}

			} else if (heightAttr != null && heightAttr.indexOf(decryptString("")) != -1) {

				float multiplier = StyleMetrics.parseLengthValue(heightAttr);

				if (multiplier != -1 && getContainer() != null) {

					// This unit is sized from the root view's font, so it needs a JEditorPane
					// container; without one the branch falls through to -1.
					View rView = (View) ((JEditorPane) getContainer()).getUI().getRootView(((JEditorPane) getContainer()));

					int value = (int) (getStyleSheet().getFont(rView.getAttributes()).getSize() * multiplier);

					fontRelative = true;

					return value;

				}

			} else if (heightAttr != null && heightAttr.indexOf("") != -1) {

				float percentHeight = -1;

				try {
					percentHeight = Float.parseFloat(heightAttr.substring(0,heightAttr.indexOf("")));

					if (percentHeight == -1 || !(getParent() instanceof BoxView)) return retVal;

					BoxView parent = (BoxView) getParent();

					int parentHeight = parent.getHeight();

					// Percentage of the parent's current height: parent height 300 and number 50
					// give 150.
					int value = (int) ((parentHeight * percentHeight) / 100);

					return value;

				} catch (Throwable t) {

				}

			}

		}

		return retVal;

	}

	/**
	 * A CSS width from StyleMetrics wins when it is not -1. Otherwise the same lookup and unit
	 * rules as getExplicitHeight apply, except that percentages of a StyledBlockView parent start
	 * from its specified width and subtract insets and margins. Returns -1 when nothing applies.
	 */
	public float getExplicitWidth() {

		float retVal = StyleMetrics.getViewCssWidth(getStyleSheet(),this);

		if (retVal != -1) return retVal;

		AttributeSet agAttrs = getElement().getAttributes();
		String widthAttr = (String) agAttrs.getAttribute(decryptString(""));

		AttributeSet attributes = getAttributes();      

		if (widthAttr == null) widthAttr = (String) attributes.getAttribute(decryptString(""));

		if (widthAttr == null) widthAttr = (String) agAttrs.getAttribute(CssName.cssAttr09);
		if (widthAttr == null) widthAttr = (String) attributes.getAttribute(CssName.cssAttr09);

		// The single & and | operators evaluate every isDefined call before combining the results.
		if (widthAttr != null & 
				(agAttrs.isDefined(decryptString("")) | attributes.isDefined(decryptString(""))| attributes.isDefined(CssName.cssAttr09)| agAttrs.isDefined(CssName.cssAttr09))) {

			if (widthAttr != null && widthAttr.indexOf(decryptString("")) != -1 && widthAttr.indexOf(decryptString("")) == -1) {

				float multiplier = StyleMetrics.parseLengthValue(widthAttr);

				if (multiplier != -1) {

					int value = (int) (getStyleSheet().getFont(getAttributes()).getSize() * multiplier);

					fontRelative = true;

					return value;

				}

			} else if (widthAttr != null && widthAttr.indexOf(decryptString("")) != -1) {

				float multiplier = StyleMetrics.parseLengthValue(widthAttr);

				if (multiplier != -1 && getContainer() != null) {


					View rView = (View) ((JEditorPane) getContainer()).getUI().getRootView(((JEditorPane) getContainer()));

					int value = (int) (getStyleSheet().getFont(rView.getAttributes()).getSize() * multiplier);

					fontRelative = true;

					return value;

				}

			} else if (widthAttr != null && widthAttr.indexOf("") != -1) {

				float percentWidth = -1;

				try {
					percentWidth = Float.parseFloat(widthAttr.substring(0,widthAttr.indexOf("")));

					if (percentWidth == -1) return retVal;

					if (getParent() instanceof StyledBlockView) {			

						// Specified width 400 at 50 gives 200; a plain view then subtracts its own
						// insets and two margin values (200 - 5 - 5 = 190 with 5 each and no
						// margins), and a plain parent's left and right margins come off as well.
						int retInt = (int) ((((StyledBlockView) this.getParent()).getSpecifiedWidth() * percentWidth) / 100);

						if (StyleMetrics.isPlainView(this)) {

							retInt -= getLeftInsetTotal();
							retInt -= getRightInsetTotal();
							retInt -= getBottomMargin();
							retInt -= getTopMargin();

						}

						if (StyleMetrics.isPlainView(getParent())) {

							retInt -= ((StyledBlockView) getParent()).getLeftMargin();
							retInt -= ((StyledBlockView) getParent()).getRightMargin();	

						}

						return retInt;

					} else if (getParent() instanceof BoxView) {

						BoxView parent = (BoxView) getParent();

						int parentWidth = parent.getWidth();

						int value = (int) ((parentWidth * percentWidth) / 100);

						return value;

					}

				} catch (Throwable t) {

				}

			}

		}

		return retVal;

	}

	/**
	 * Border widths only, without padding; the span methods add them to an explicit size for plain
	 * views.
	 */
	public int getVerticalInsets() {

		AttributeSet attrs = getAttributes();

		return StyleMetrics.getTopBorderWidth(attrs,getElement()) + StyleMetrics.getBottomBorderWidth(attrs,getElement());

	}

	public int getHorizontalInsets() {

		AttributeSet attrs = getAttributes();

		return StyleMetrics.getLeftBorderWidth(attrs,getElement()) + StyleMetrics.getRightBorderWidth(attrs,getElement());

	}

	/**
	 * Invisible or display-marked views report 0. On X an explicit width wins; floating, inline,
	 * table-float-aligned or hidden-marked views report their preferred width so they do not
	 * stretch; other views report the larger of their maximum and minimum, insets included for
	 * plain views. On Y the base maximum is used, raised by adjustForFloats for the last child of
	 * a StyledBlockView.
	 */
	public float getMaximumSpan(int axis) {

		try {

			if (!isVisible()) return 0.0f;

		} catch (Throwable t) {

		}		

		if (StyleMetrics.hasDisplayMarker(this,getStyleSheet())) return 0.0f; 

		if (axis == View.X_AXIS) {

			float explicit = getExplicitWidth();

			if (explicit != -1) {

				if (StyleMetrics.isPlainView(this)) {

					explicit += getLeftInsetTotal();
					explicit += getRightInsetTotal();
					explicit += getHorizontalInsets();      

				}                  

				if (explicit != -1) return explicit;      

			}

		}         

		if ((axis == View.X_AXIS) && (StyleMetrics.isFloatingOrInline(getElement().getAttributes(),getStyleSheet()) || StyleMetrics.isFloatingOrInline(getAttributes(),getStyleSheet()) || StyleMetrics.isTableFloatAligned(getElement().getAttributes(),getStyleSheet()) || StyleMetrics.isTableFloatAligned(getAttributes(),getStyleSheet()) || isMarkedHidden())) {

			return this.getPreferredSpan(axis);

		}

		if (axis == View.X_AXIS) {

			float max = getExplicitWidth();

			try {

				if (max == -1) max = super.getMaximumSpan(axis);

			} catch (Throwable t) {

				max = 0;

			}

			float min = 0;

			try {

				min = super.getMinimumSpan(axis);

			} catch (Throwable t) {

				max = 0;

			}

			if (StyleMetrics.isPlainView(this)) {

				if ((max + getLeftInsetTotal() + getRightInsetTotal()) > min) {

					return max + getLeftInsetTotal() + getRightInsetTotal();

				}

			} else if (max > min) {

				return max;

			}

			return min;

		}

		float retval = super.getMaximumSpan(axis);

		if (axis == View.Y_AXIS && isLastChild() && getParent() instanceof StyledBlockView) {

			float adjRetval = adjustForFloats(retval);

			if (adjRetval > retval) return adjRetval;

		}

		return retval;    	  

	}


	/**
	 * Invisible or display-marked views report 0. An explicit width or height, with insets added
	 * for plain views, replaces the base minimum on its axis; otherwise the base minimum is used,
	 * with the float adjustment for the last child of a StyledBlockView on Y.
	 */
	public float getMinimumSpan(int axis) {

		float retval = 0.0f;

		try {
			if (!isVisible()) return retval;
		} catch (Throwable t) {

		}		

		if (StyleMetrics.hasDisplayMarker(this,getStyleSheet())) return retval;

		retval = super.getMinimumSpan(axis);

		float explicit = -1;

		if (axis == View.X_AXIS) {

			explicit = getExplicitWidth();

			if (explicit != -1) {

				if (StyleMetrics.isPlainView(this)) {

					explicit += getLeftInsetTotal();
					explicit += getRightInsetTotal();
					explicit += getHorizontalInsets();      

				} 

				if (explicit != -1) return explicit;                     

			}

		}

		if (axis == View.Y_AXIS) {

			explicit = getExplicitHeight();

			if (explicit != -1) {

				if (StyleMetrics.isPlainView(this)) {

					explicit += getTopInsetTotal();
					explicit += getBottomInsetTotal();
					explicit += getVerticalInsets();      

				} 

				if (explicit != -1) return explicit;     

			}         

		}             

		if (axis == View.Y_AXIS) {

			if (isLastChild() && getParent() instanceof StyledBlockView) {

				float adjRetval = adjustForFloats(retval);

				if (adjRetval > retval) return adjRetval;

			}

		}         

		return retval;

	}

	/**
	 * Invisible or display-marked views report 0, as does any failure. An explicit size wins on
	 * either axis. On X the width is the explicit or base preferred width plus insets for plain
	 * views, never below the base minimum: preferred 300 with insets 5 and 5 and minimum 200 gives
	 * 310. On Y the base height is raised by adjustForFloats only for the last child under a
	 * StyledBlockView with floats above.
	 */
	public float getPreferredSpan(int axis) {

		float retval = 0.0f;

		try {	
			if (!isVisible()) return retval;
		} catch (Throwable t) {

		}		

		if (StyleMetrics.hasDisplayMarker(this,getStyleSheet())) return retval;

		try {

			float explicit = -1;

			if (axis == View.X_AXIS) {

				explicit = getExplicitWidth(); 

				if (explicit != -1) {

					if (StyleMetrics.isPlainView(this)) {

						explicit += getLeftInsetTotal();
						explicit += getRightInsetTotal();
						explicit += getHorizontalInsets();      

					}                     

					if (explicit != -1) return explicit;          

				}

			} 

			if (axis == View.Y_AXIS) {

				explicit = getExplicitHeight();

				if (explicit != -1) {

					if (StyleMetrics.isPlainView(this)) {

						explicit += getTopInsetTotal();
						explicit += getBottomInsetTotal();
						explicit += getVerticalInsets();      

					} 

					if (explicit != -1) return explicit;                         

				}

			}             

			float superPref = super.getPreferredSpan(axis);

			retval = superPref;

			if (axis == View.X_AXIS) {

				float pref = getExplicitWidth();

				if (pref == -1) pref = super.getPreferredSpan(axis);

				float min = super.getMinimumSpan(axis);

				if (StyleMetrics.isPlainView(this)) {

					if ((pref + getLeftInsetTotal() + getRightInsetTotal()) > min) {

						retval = (pref + getLeftInsetTotal() + getRightInsetTotal());

					} else {

						retval = min;

					}

				} else {

					if (pref > min) {

						retval = pref;

					} else {

						retval = min;

					}

				}

			} else if (axis == View.Y_AXIS) {

				if (getParent() instanceof StyledBlockView && ((StyledBlockView) this.getParent()).floatsAbove) {

					if (isLastChild())
					{
						retval = adjustForFloats(retval);

					}                          

				}

			} 

			return retval;         

		} catch (Throwable t) {

			return 0.0f;

		}

	}

	// Adjust height to deal with float heights

	float adjustForFloats(float retval) {

		if (this != null) return retval;

		int z = getParent().getViewCount();

		for (int i = 0; i < z; i++) {

			if (getParent().getView(i) instanceof CssParagraphView) {

				Vector floats = ((CssParagraphView) getParent().getView(i)).leftFloats;

				for (int j = 0; j < floats.size(); j++) {

					Rectangle rect = (Rectangle) floats.elementAt(j);

					if ( (((CssParagraphView) getParent().getView(i)).getOffsetInParent() + rect.y + rect.height) > ( getOffsetInParent() + retval)) {

						retval = (((CssParagraphView) getParent().getView(i)).getOffsetInParent() + rect.y + rect.height) - getOffsetInParent();

					}                           

				} 

				floats = ((CssParagraphView) getParent().getView(i)).rightFloats;

				for (int j = 0; j < floats.size(); j++) {

					Rectangle rect = (Rectangle) floats.elementAt(j);

					if ( (((CssParagraphView) getParent().getView(i)).getOffsetInParent() + rect.y + rect.height) > ( getOffsetInParent() + retval)) {

						retval = (((CssParagraphView) getParent().getView(i)).getOffsetInParent() + rect.y + rect.height) - getOffsetInParent();

					}                           

				} 

			}

		}

		return retval;

	}

	/**
	 * On X, the larger of the base minimum and a parsed CSS width. On Y, the first row whose
	 * offset plus float height exceeds the base minimum decides, even if a later row reaches
	 * further: minimum 50 and row 0 with an 80-high float give 80. Any failure gives 0.
	 */
	public float getEffectiveMinimumSpan(int axis) {

		float minSpan = 0;      

		try {

			minSpan = super.getMinimumSpan(axis);

		} catch (Throwable t) {

		}   

		float mySpan = minSpan;                

		try {      

			if (axis == View.X_AXIS) {

				if (StyleMetrics.getCssAttributeByKey(getStyleSheet(),getAttributes(),CSS.Attribute.WIDTH) != null) {

					mySpan = StyleMetrics.parseCssLength(StyleMetrics.getCssAttributeByKey(getStyleSheet(),getAttributes(),CSS.Attribute.WIDTH).toString());

				}

				if (mySpan > minSpan) {

					return mySpan;

				} else {

					return minSpan;

				}          

			} else {

				int viewCount = getViewCount();

				for (int i = 0; i < viewCount; i++) {

					FloatingLineView view = (FloatingLineView) getView(i);

					if ((getOffset(1,i) + view.maxFloatSpan) > mySpan) {
						return getOffset(1,i) + view.maxFloatSpan;
					}

				}

				return mySpan;

			}

		} catch (Throwable t) {

		}   	    

		return 0;

	}

	/**
	 * Marks attributes stale, lets the base class update, then relays out at the current size at
	 * once only when floats are involved and an added child element's name matches the constant.
	 */
	public void insertUpdate(DocumentEvent changes, Shape a, ViewFactory f) {

		attributesStale = true;        

		super.insertUpdate(changes, a, f);

		if (!(hasFloats || floatsChanged)) {

			return;          

		}

		DocumentEvent.ElementChange change = changes.getChange(getElement()); 

		if (change != null) {

			Element[] elementsAdded = change.getChildrenAdded();

			if (elementsAdded != null) {

				for (int i = 0; i < elementsAdded.length; i++) {

					if (elementsAdded[i].getName().equals(decryptString(""))) {

						layout(getWidth(),getHeight());

						return;

					}					

				}                    

			}

		} 

		return;

	}

	/**
	 * Same as insertUpdate for removals: relayout at the current size only when floats are
	 * involved and a removed child matches the name.
	 */
	public void removeUpdate(DocumentEvent changes, Shape a,
			ViewFactory f) {

		attributesStale = true;

		super.removeUpdate(changes, a , f); 

		if (!(hasFloats || floatsChanged)) {

			return;

		}

		DocumentEvent.ElementChange change = changes.getChange(getElement()); 

		if (change != null) {

			Element[] elementsRemoved = change.getChildrenRemoved(); 

			if (elementsRemoved != null) {

				for (int i = 0; i < elementsRemoved.length; i++) {

					if (elementsRemoved[i].getName().equals(decryptString(""))) {

						layout(getWidth(),getHeight());

						return;

					}					

				}                    

			}

		} 

		return;

	}

	/**
	 * Tells the row the full layout span, brings float state up to date through this row, then
	 * subtracts the row's left float inset (topInset), its own left inset, its right float inset
	 * (bottomInset) and its indent: 500 - 60 - 0 - 40 - 10 = 390. Floats wider than the flow span
	 * give 0, never a negative width.
	 */
	public int getFlowSpan(int index) {

		FloatingLineView lView = (FloatingLineView) getView(index);

		lView.containerWidth = layoutSpan;                   		

		if (hasFloats || floatsChanged) {

			repositionThrough(index);

		}       		

		int span = super.getFlowSpan(index);

		int cachedSpan = span;        

		int retval = cachedSpan - lView.topInset - lView.getLeftInset() - lView.bottomInset - lView.getIndent();       

		return (retval > 0) ? retval : 0;        

	}

	/**
	 * Rows narrower than the target are placed by their alignment fraction plus indent, and wider
	 * ones are stretched to at least their minimum; every row is then moved right past its left
	 * floats. Target 500, max 300, alignment 0.5, topInset 60 gives offset 100 + 60 = 160 and span
	 * 300.
	 */
	protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

		int z = getViewCount();

		for (int i = 0; i < z; i++) {

			FloatingLineView lView = (FloatingLineView) getView(i);

			lView.containerWidth = targetSpan;

			int min = (int) lView.getMinimumSpan(axis);
			int max = (int) lView.getMaximumSpan(axis);

			if (max < targetSpan) {
				// align the child 

				offsets[i] = (int)((targetSpan - max) * lView.getAlignment(axis)) + lView.getIndent();
				spans[i] = max;


			} else {
				// stretch to fill allotment 

				offsets[i] = lView.getIndent();
				spans[i] = Math.max(min, targetSpan);

			}

			offsets[i] += lView.topInset;                

		}

	}

	protected int getNextEastWestVisualPositionFrom(int pos,Position.Bias b,Shape a,int direction,Position.Bias[] biasRet) throws BadLocationException {

		return super.getNextEastWestVisualPositionFrom(pos, b, a, direction, biasRet);

	}

	protected void baselineLayout(int targetSpan, int axis,
			int[] offsets, int[] spans) {

		super.baselineLayout(targetSpan, axis, offsets, spans);

	}        

	/**
	 * A fresh SizeRequirements is supplied when none is given, so the base calculation always has
	 * one to fill in.
	 */
	protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {

		if (r == null) {
			r = new SizeRequirements(); 
		}  

		return super.calculateMinorAxisRequirements(axis, r);

	}

	protected void loadChildren(ViewFactory f) {

		super.loadChildren(f);

	}

	/**
	 * Any Throwable from the base layout is discarded, so the view keeps whatever layout state the
	 * base reached before it stopped.
	 */
	protected void layout(int width, int height) {

		this.layoutWidth = width;

		try {

			super.layout(width, height);

		} catch (Throwable t) {

		}

	}

	/**
	 * Sums use long to avoid overflow. Each row starts at its preferred span and gets a share of
	 * the gap between target and preferred, weighted by its slack toward maximum or minimum. Rows
	 * with preferred 20 and 30, maxima 40 and 30, target 60: the gap of 10 over slack 20 gives
	 * weight 0.5, so the first row grows by 10 to 30 and the second stays 30, at offsets 0 and 30.
	 */
	protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {

		majorOffsets = offsets;
		majorSpans = spans;

		long min = 0;
		long max = 0;
		long pref = 0;
		int n = getViewCount();

		for (int i = 0; i < n; i++) {

			View v = getView(i);

			spans[i] = (int) v.getPreferredSpan(axis);

			pref += spans[i];
			min += v.getMinimumSpan(axis);
			max += v.getMaximumSpan(axis);

		}

		long targetLong = targetSpan;           
		long diff = targetLong - pref;

		float weight = 0f;

		if (diff != 0) {

			float span;
			if (diff > 0) {
				span = max - pref;
			} else {
				span = pref - min;
			}

			if (span == 0) {
				// Nothing to resize, so don't

				weight = 0f;
			} else {

				// The weight is clamped to the range -1 to 1, so no row goes beyond its maximum or
				// below its minimum.
				weight = Math.max(Math.min(diff / span, 1f), -1f);

			}

		}

		float span;
		int breakWeight = 0;
		for (int i = 0; i < n; i++) {

			View v1 = getView(i);
			offsets[i] = breakWeight;

			if (weight > 0.f) {

				span = weight * ((int) v1.getMaximumSpan(axis) - spans[i]);

			} else {

				span = weight * (spans[i] - (int) v1.getMinimumSpan(axis));

			}

			// Adjustments are rounded half away from zero before being added to the span.
			if (span < 0) {
				spans[i] += (int) (span - 0.5f);
			} else {
				spans[i] += (int) (span + 0.5f);                    
			}

			// Offsets are summed as long and capped at Integer.MAX_VALUE so a very tall paragraph
			// does not wrap to negative.
			breakWeight = (int)Math.min((long) breakWeight + (long) spans[i], Integer.MAX_VALUE);

		}

		// a changed target span needs another pass so the floats are re-measured
		if ((lastLayoutSpan != -1) && (lastLayoutSpan != targetSpan)) {

			requestRelayout();

		}

		lastLayoutSpan = targetSpan; 

	}     	

	/**
	 * On the event thread it reports a height-only preference change right away; from any other
	 * thread it queues a RelayoutTask on the event thread, since Swing views must be changed
	 * there.
	 */
	private void requestRelayout() {

		if (SwingUtilities.isEventDispatchThread()) {

			preferenceChanged(null,false,true);

		} else {

			SwingUtilities.invokeLater(new RelayoutTask(this));

		}       

	}    

	/**
	 * Empty, so any line spacing handed to it has no effect and rows keep their own heights.
	 */
	protected void setLineSpacing(float value) {				

	}

	protected void setJustification(int j) {

		justification = j;                

		super.setJustification(j);

	}

	public float getJustificationValue() {

		return justification;

	}

	/**
	 * True when StyleMetrics finds a float in the view's ancestry. Otherwise the HTML align
	 * attribute, or the CSS float value when there is no align attribute, is compared with the
	 * left-float constant. Any failure, such as a missing element or a non-string align value,
	 * gives false.
	 */
	public boolean isLeftFloat(View view) {

		try {

			Object align = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);

			Object name = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);

			if (StyleMetrics.isFloatedInAncestry(view,(StyleSheet) ((HTMLDocument) this.getElement().getDocument()).getStyleSheet())) return true;

			boolean fromStyle = false;

			if (align == null && StyleMetrics.getElementCssAttribute(view.getElement(),CSS.Attribute.FLOAT) != null) {

				align = StyleMetrics.getElementCssAttribute(view.getElement(),CSS.Attribute.FLOAT).toString();
				fromStyle = true;

			} 

			if (((align != null) && ((String)align).equalsIgnoreCase(decryptString("")) && view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN,decryptString(""))) || (align != null && fromStyle && align.equals(decryptString(""))))
				return true;

		} catch (Throwable t) {
		}

		return false;

	}

	/**
	 * Mirror of isLeftFloat: a table float found by StyleMetrics counts as right, otherwise align
	 * or CSS float is compared with the right-float constant, and any failure gives false.
	 */
	public boolean isRightFloat(View view) {

		try {

			Object align = view.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);

			Object name = view.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);

			if (StyleMetrics.hasTableFloat(view,(StyleSheet) ((HTMLDocument) this.getElement().getDocument()).getStyleSheet())) return true;

			boolean fromStyle = false;

			if (align == null && StyleMetrics.getElementCssAttribute(view.getElement(),CSS.Attribute.FLOAT) != null) {

				align = StyleMetrics.getElementCssAttribute(view.getElement(),CSS.Attribute.FLOAT).toString();
				fromStyle = true;

			} 

			if (((align != null) && ((String)align).equalsIgnoreCase(decryptString("")) && view.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN,decryptString(""))) || (align != null && fromStyle && align.equals(decryptString(""))))
				return true;

		} catch (Throwable t) {
		}

		return false;

	}

	/**
	 * Exposes FlowView's layout pool, which holds the logical child views before they are broken
	 * into rows.
	 */
	public View getLayoutPoolView() {

		return layoutPool;

	}

	// XORs each character with a five-byte repeating key.
    private static String decryptString(String s)
    {
      // The do-while below reads chars[0] before testing the length, so empty input must return
      // first.
      if (s.length() == 0) return s;
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;
      do {
        int key;
        // The key depends on the position modulo 5, so equal characters at different positions map
        // to different results.
        switch (i % 5) {
        case 0:
          key = 117; break;
        case 1:
          key = 71; break;
        case 2:
          key = 119; break;
        case 3:
          key = 13; break;
        default:
          key = 52;
        }
        chars[i] = (char) (chars[i] ^ key);
        i++;
      } while (i < length);

      return new String(chars);
    }
 }
