/*
 * Renders an HTML form field inside a Swing editor pane: it builds the Swing component for the
 * element, then sizes, aligns, paints and hides it according to resolved CSS. createComponent
 * picks a FormButton for one input type, or the superclass component, optionally wrapped in a
 * FormPanel driven by a renderer stored back on the element. applyStyle then copies font, colour,
 * vertical alignment and CSS size onto that component and sets the suppressed flag. The span
 * methods read that flag, the sizes from getCssWidth and getCssHeight, and cached
 * padding-plus-border sums to answer layout queries. Resolved attributes are cached until
 * changedUpdate marks them dirty and evicts this element's entries from the style resolver's maps.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.components.ButtonRenderer;
import obnotia.administration.renderers.components.RendererBase;

/**
 * Supplies the BoxMetrics margin and padding getters by delegating each one to a StyleMetrics
 * helper for this view.
 */
public class FormFieldView extends FormView implements BoxMetrics {
	boolean hasSpecialType = false;

	/**
	 * Set to true by getCssWidth or getCssHeight when a size was taken from a font-relative value
	 * rather than a plain CSS length.
	 */
	boolean hasSpecialStyle = false;

	/**
	 * True when the element's own attributes define a key holding an encoded constant value, or
	 * else when the resolved view attributes hold that value; applyStyle uses it to clear the
	 * suppressed flag.
	 */
	public boolean hasSpecialTypeAttr() {
		if (getElement().getAttributes().getAttribute(FormFieldView.decodeString("") ) != null && getElement().getAttributes().isDefined(FormFieldView.decodeString("") ) && getElement().getAttributes().getAttribute(FormFieldView.decodeString("") ).equals(FormFieldView.decodeString("") ) ) return true; if (getAttributes().getAttribute(FormFieldView.decodeString("") ) != null && getAttributes().getAttribute(FormFieldView.decodeString("") ).equals(FormFieldView.decodeString("") ) ) return true;return false;
	}

	/**
	 * Same two-stage test as hasSpecialTypeAttr, against its own encoded key and value: element
	 * attributes first, then resolved view attributes.
	 */
	public boolean hasSpecialStyleAttr() {
		if (getElement().getAttributes().getAttribute(FormFieldView.decodeString("") ) != null && getElement().getAttributes().isDefined(FormFieldView.decodeString("") ) && getElement().getAttributes().getAttribute(FormFieldView.decodeString("") ).equals(FormFieldView.decodeString("") ) ) return true; if (getAttributes().getAttribute(FormFieldView.decodeString("") ) != null && getAttributes().getAttribute(FormFieldView.decodeString("") ).equals(FormFieldView.decodeString("") ) ) return true;return false;
	}

	/**
	 * Filled lazily by getAttributes; paint compares the painter's attributes against this field
	 * directly, so it reflects the most recent getAttributes call.
	 */
	AttributeSet cachedAttributes;

	/**
	 * Reused across paints and rebuilt only when its attribute set no longer equals
	 * cachedAttributes.
	 */
	CssBackgroundRenderer painter;

	/**
	 * Goes by the helper actually called: the left margin is StyleMetrics.getWidth of this view,
	 * and the right margin below is StyleMetrics.getHeight.
	 */
	public int getLeftMargin() {
		return StyleMetrics.getWidth(this);
	}

	public int getRightMargin() {
		return StyleMetrics.getHeight(this);
	}

	/**
	 * The padding getters return the StyleMetrics margin values for the matching side;
	 * getLeftPadding and getRightPadding are added into the X-axis spans further down.
	 */
	public int getLeftPadding() {
		return StyleMetrics.getMarginLeft(this);
	}

	public int getRightPadding() {
		return StyleMetrics.getMarginRight(this);
	}

	public int getBottomPadding() {
		return StyleMetrics.getMarginBottom(this);
	}

	public int getTopPadding() {
		return StyleMetrics.getMarginTop(this);
	}

	/**
	 * Set only when createComponent wraps the field in a FormPanel; it changes Y alignment and
	 * makes the CSS span methods report the component's preferred width.
	 */
	boolean wrapped = false;

	/**
	 * Raised by changedUpdate so the next getAttributes call resolves styles again instead of
	 * returning the cached set.
	 */
	boolean attributesDirty = false;

	public FormFieldView(Element elem) {
		super(elem);
	}

	/**
	 * Resolves view attributes through the document's stylesheet, so the document must be an
	 * EditableHtmlDocument or the cast fails.
	 */
	public AttributeSet getAttributes() {
		if (cachedAttributes == null || attributesDirty) {
			cachedAttributes = ((EditableHtmlDocument) getElement()
							.getDocument()).getStyleSheet()
							.getViewAttributes(this);
			attributesDirty = false;
		}
		return this.cachedAttributes;
	}

	protected void submitData(String data) {
		try {
			super.submitData(data);
		} catch (Throwable th) {
		}
	}

	/**
	 * Hidden when this view or any ancestor, walked up to the root, carries the display marker; a
	 * single match anywhere in the chain is enough.
	 */
	boolean isHiddenByCss() {
		if (StyleMetrics.hasDisplayMarker(this, getStyleSheet2())) {
			return true;
		}
		View parent = this.getParent();
		while (parent != null) {
			if (parent != null && parent.getAttributes() != null
							&& StyleMetrics.hasDisplayMarker(parent, getStyleSheet2())) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}

	/**
	 * Paints only once the component sits inside a parent that itself has a parent, meaning it is
	 * attached to a container. Background comes first, then the superclass painting of the
	 * component, then the border on top.
	 */
	public void paint(Graphics g, Shape rect) {
		if (component == null) return;
		Component comp = component.getParent();
		if (comp == null) return;
		if (comp.getParent() == null) return;
		if (isHiddenByCss()) {
			comp = component.getParent();
			return;
		}
		// A missing painter or changed attributes forces a new CssBackgroundRenderer; otherwise
		// the existing one is reused.
		if (painter == null
						|| !painter.attributes.equals(cachedAttributes)) {
			painter = new CssBackgroundRenderer(cachedAttributes, getStyleSheet2(),
							this);
		}
		painter.paintBackground(g, ((Rectangle) rect).x, ((Rectangle) rect).y,
						((Rectangle) rect).width, ((Rectangle) rect).height, this);
		super.paint(g, rect);
		StyleMetrics.paintBorder(this, new Rectangle(((Rectangle) rect)), g);
	}

	Component component;

	/**
	 * Moves the component's parent container to the allocation's bounds; non-rectangular shapes
	 * are reduced to their bounding box. component must already exist.
	 */
	public void updateBounds(Graphics g, Shape rect) {
		Component comp = component.getParent();
		if (comp != null) {
			Rectangle bounds = rect instanceof Rectangle ? (Rectangle) rect : rect
							.getBounds();
			comp.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/**
	 * Checks in order: CSS width for X or CSS height for Y; then 0 when the parent or this view
	 * carries the display marker; then preferred span for three encoded input types or a wrapped
	 * field; otherwise the superclass maximum.
	 */
	public float getCssSpan(int axis) {
		float retVal = -1;
		StyleSheet ss = ((EditableHtmlDocument) getElement().getDocument())
						.getStyleSheet();
		if (axis == View.X_AXIS) {
			retVal = StyleMetrics.getViewCssWidth(ss, this);
			if (retVal != -1) return retVal;
		}
		if (axis == View.Y_AXIS) {
			retVal = StyleMetrics.getViewCssHeight(ss, this);
			if (retVal != -1) return retVal;
		}
		if (getParent() != null
						&& StyleMetrics.hasDisplayMarker(getParent(),
										((HTMLDocument) getElement().getDocument())
														.getStyleSheet())) return 0;
		if (StyleMetrics.hasDisplayMarker(this,
						((HTMLDocument) getElement().getDocument()).getStyleSheet()))
			return 0;
		String type = (String) getElement().getAttributes().getAttribute(
						HTML.Attribute.TYPE);
		if (type != null
						&& (type.toLowerCase().equals(FormFieldView.decodeString("")) || type
										.toLowerCase().equals(FormFieldView.decodeString("")) || type
										.toLowerCase().equals(FormFieldView.decodeString("") ))) {
			super.getMaximumSpan(axis);
			return getPreferredSpan(axis);
		} else if (wrapped) {
			super.getMaximumSpan(axis);
			return getPreferredSpan(axis);
		}
		return super.getMaximumSpan(axis);
	}

	/**
	 * Same order as getCssSpan, except that a wrapped field on the X axis reports its component's
	 * preferred width as the minimum.
	 */
	public float getCssMinSpan(int axis) {
		float retVal = -1;
		StyleSheet ss = ((EditableHtmlDocument) getElement().getDocument())
						.getStyleSheet();
		if (axis == View.X_AXIS) {
			retVal = StyleMetrics.getViewCssWidth(ss, this);
			if (retVal != -1) return retVal;
		}
		if (axis == View.Y_AXIS) {
			retVal = StyleMetrics.getViewCssHeight(ss, this);
			if (retVal != -1) return retVal;
		}
		if (getParent() != null
						&& StyleMetrics.hasDisplayMarker(getParent(),
										((HTMLDocument) getElement().getDocument())
														.getStyleSheet())) return 0;
		if (StyleMetrics.hasDisplayMarker(this,
						((HTMLDocument) getElement().getDocument()).getStyleSheet()))
			return 0;
		if (this.wrapped && wrapped && component != null && axis == View.X_AXIS)
			return component.getPreferredSize().width;
		return super.getMinimumSpan(axis);
	}

	/**
	 * With a CSS width on X the result is width plus getTopSpace and getBottomSpace. For example,
	 * width 100, left padding 4 with border 1 (topSpace 5), right padding 4 with border 1
	 * (bottomSpace 6) gives 111.
	 */
	public float getPreferredSpan(int axis) {
		if (StyleMetrics.hasDisplayMarker(this, getStyleSheet2())) return 0;
		if (axis == View.X_AXIS) {
			float retVal = -1;
			retVal = getCssWidth();
			if (retVal != -1) {
				float res = retVal + getTopSpace() + getBottomSpace();
				if (res != -1) {
					return res;
				}
			}
		}
		if (axis == View.X_AXIS && suppressed) {
			float retVal = -1;
			retVal = getCssWidth();
			if (retVal != -1) {
				return retVal + getTopSpace() + getBottomSpace() + getLeftPadding()
								+ getRightPadding();
			}
			// A suppressed field without CSS width fills its grandparent BoxView when that view
			// already has a positive width.
			if (this.getParent() != null && this.getParent().getParent() != null
							&& this.getParent().getParent() instanceof BoxView) {
				BoxView viewParent = (BoxView) this.getParent().getParent();
				if (viewParent.getWidth() > 0) {
					return viewParent.getWidth();
				}
			}
		}
		// A suppressed field with CSS height returns it plus the top and bottom
		// padding-plus-border sums from getLeftSpace and getRightSpace.
		if (axis == View.Y_AXIS && suppressed) {
			float retVal = -1;
			retVal = getCssHeight();
			if (retVal != -1) return retVal + getLeftSpace() + getRightSpace();
		}
		// Fallback adds edges to the superclass size; for example, a 20-high field with 3 above
		// and 3 below returns 26 on Y.
		float retVal = super.getPreferredSpan(axis);
		if (axis == View.Y_AXIS) {
			retVal += getLeftSpace() + getRightSpace();
		}
		if (axis == View.X_AXIS) {
			retVal += getTopSpace() + getBottomSpace() + getLeftPadding()
							+ getRightPadding();
		}
		return retVal;
	}

	/**
	 * Same order as getCssSpan, but the final fallback is the wrapped component's preferred width
	 * on X, or the superclass preferred span.
	 */
	public float getCssPreferredSpan(int axis) {
		float retVal = -1;
		StyleSheet ss = ((EditableHtmlDocument) getElement().getDocument())
						.getStyleSheet();
		if (axis == View.X_AXIS) {
			retVal = StyleMetrics.getViewCssWidth(ss, this);
			if (retVal != -1) return retVal;
		}
		if (axis == View.Y_AXIS) {
			retVal = StyleMetrics.getViewCssHeight(ss, this);
			if (retVal != -1) return retVal;
		}
		if (getParent() != null
						&& StyleMetrics.hasDisplayMarker(getParent(),
										((HTMLDocument) getElement().getDocument())
														.getStyleSheet())) return 0;
		if (StyleMetrics.hasDisplayMarker(this,
						((HTMLDocument) getElement().getDocument()).getStyleSheet()))
			return 0;
		if (this.wrapped && component != null && axis == View.X_AXIS)
			return component.getPreferredSize().width;
		return super.getPreferredSpan(axis);
	}

	/**
	 * Marks attributes dirty and removes this element's entries, keyed by its hashCode as a
	 * string, from the resolver's attribute, tag and id maps so they are recomputed. The
	 * stylesheet must be an HtmlStyleResolver.
	 */
	public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
		attributesDirty = true;
		HashMap idElements = ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument())
						.getStyleSheet()).idMap;
		HashMap elements = ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument())
						.getStyleSheet()).tagMap;
		((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).attributeMap
						.remove(getElement().hashCode() + "");
		elements.remove(getElement().hashCode() + "");
		idElements.remove(getElement().hashCode() + "");
		super.changedUpdate(e, a, f);
	}

	protected Component createComponent() {
		AttributeSet attr = this.getElement().getAttributes();
		String type = (String) attr.getAttribute(HTML.Attribute.TYPE);
		Object model = attr.getAttribute(StyleConstants.ModelAttribute);
		// One encoded input type becomes a FormButton labelled with the value attribute, or an
		// empty label when that attribute is absent. It shares the element's button model if one
		// exists, and it returns early, skipping the wrapping and margin steps below.
		if (type != null && type.toLowerCase().equals(FormFieldView.decodeString(""))) {
			String value = (String) attr.getAttribute(HTML.Attribute.VALUE);
			if (value == null) {
				value = "";
			}
			JButton b = new FormButton(this, value);
			if (model != null) {
				b.setModel((ButtonModel) model);
			}
			component = b;
			applyStyle(component);
			if (isHiddenByCss()) {
				((Component) component).setVisible(false);
			}
			return component;
		}
		Component comp = super.createComponent();
		Element el = getElement();
		String cls = (String) el.getAttributes().getAttribute(HTML.Attribute.CLASS);
		String val = (String) el.getAttributes().getAttribute(HTML.Attribute.VALUE);
		String rend = (String) el.getAttributes().getAttribute(FormFieldView.decodeString(""));
		// Wrapping happens only when the class attribute and a second encoded attribute both equal
		// encoded constants.
		if (cls != null && cls.equals(FormFieldView.decodeString("")) && rend != null
						&& rend.equals(FormFieldView.decodeString(""))) {
			wrapped = true;
			Component original = comp;
			EditableHtmlDocument ad = (EditableHtmlDocument) el.getDocument();
			MutableAttributeSet set = (MutableAttributeSet) el.getAttributes();
			RendererBase r = null;
			try {
				// The panel is transparent and centres its child in a FlowLayout with zero gaps.
				comp = new FormPanel(this);
				((JPanel) comp).setOpaque(false);
				((JPanel) comp).setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
				// On first creation a ButtonRenderer is made, with text looked up in
				// EditorSettings.registry by the value attribute, and it is disabled in a
				// read-only editor pane. Later creations reuse the renderer stored on the element
				// and attach it to the new panel.
				if (set.getAttribute(FormFieldView.decodeString("")) == null) {
					r = new ButtonRenderer();
					r
									.setText((String) EditorSettings.registry
													.get((String) set
																	.getAttribute(HTML.Attribute.VALUE)));
					r.setElement(el);
					if (getContainer() != null && getContainer() instanceof JEditorPane
									&& !((JEditorPane) getContainer()).isEditable()) {
						r.setEnabled(false);
					}
					r.setComponent(comp);
				} else {
					r = (ButtonRenderer) set.getAttribute(FormFieldView
									.decodeString(""));
					r.attachComponent(comp);
				}
			} catch (Throwable th) {
				// On failure the original component is made into a flat, borderless button with
				// centred text, driven by a plain RendererBase, and its text is set to an encoded
				// constant.
				th.printStackTrace();
				if (original != null) {
					((JButton) original).setHorizontalTextPosition(AbstractButton.CENTER);
					((JButton) original).setVerticalTextPosition(AbstractButton.BOTTOM);
					((JButton) original).setMargin(new Insets(0, 0, 0, 0));
					((JButton) original).setBorderPainted(false);
					((JButton) original).setContentAreaFilled(false);
					((JButton) original).setBorder(null);
					r = new RendererBase();
					r
									.setText((String) EditorSettings.registry
													.get((String) set
																	.getAttribute(HTML.Attribute.VALUE)));
					r.setElement(el);
					r.setComponent(comp = original);
					((JButton) comp).setText(FormFieldView.decodeString(""));
				}
			}
			// Storing the renderer on the element lets the next createComponent call reuse it. Any
			// failure while taking the write lock or adding the attribute is printed and ignored.
			if (r != null) {
				try {
					ad.releaseWriteLock();
					ad.acquireWriteLock();
					set.addAttribute(FormFieldView.decodeString(""), r);
					ad.releaseWriteLock();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
		// Every non-FormButton path is styled here. Buttons get zero margins, checkboxes lose
		// their border, and CSS-hidden fields start invisible.
		applyStyle(comp);
		component = (Component) comp;
		if (component instanceof AbstractButton) {
			((AbstractButton) component).setMargin(new Insets(0, 0, 0, 0));
			if (component instanceof JCheckBox) {
				((AbstractButton) component).setBorder(null);
			}
		}
		if (isHiddenByCss() && component != null) {
			((Component) component).setVisible(false);
		}
		return comp;
	}

	/**
	 * Set by applyStyle: 1 by default, 0 for three encoded vertical-align values, 0.5 for a
	 * fourth.
	 */
	float alignment = 0f;

	/**
	 * On Y a wrapped field defers to the superclass; otherwise it uses the alignment chosen in
	 * applyStyle. X always defers.
	 */
	public float getAlignment(int axis) {
		switch (axis) {
			case View.Y_AXIS:
				if (wrapped) return super.getAlignment(axis);
				return alignment;
			default:
				return super.getAlignment(axis);
		}
	}

	/**
	 * Copies font, foreground and vertical alignment from resolved attributes, makes the component
	 * transparent, and applies CSS width and height as preferred size. A failure anywhere stops
	 * styling partway but still lets suppressed be computed.
	 */
	void applyStyle(Component component) {
		try {
			((EditableHtmlDocument) getElement().getDocument()).getStyleSheet();
			AttributeSet as = getAttributes();
			if (as != null) {
				component.setFont(getStyleSheet2().getFont(as));
				if (getStyleSheet2().getForeground(as) != null) {
					component.setForeground(getStyleSheet2().getForeground(as));
				}
				if (getStyleSheet2().getBackground(as) != null) {
				}
				alignment = 1;
				Object valign = as.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
				if (valign != null) {
					String value = valign.toString();
					if (FormFieldView.decodeString("")
									.equals(value)
									|| FormFieldView.decodeString("")
													.equals(value) || FormFieldView.decodeString("")
									.equals(value)) {
						alignment = 0;
					} else if (FormFieldView.decodeString("").equals(value)) {
						alignment = .5f;
					}
				}
			}
			component.setBackground(null);
			((JComponent) component).setOpaque(false);
			float width = getCssWidth();
			float height = getCssHeight();
			// Width and height are applied one after the other; for example, CSS 120x30 on an
			// 80x22 component gives 120x22 and then 120x30, because the second call reads the
			// updated preferred width.
			if (width > 0) {
				((JComponent) component).setPreferredSize(new Dimension(
								(int) width, component.getPreferredSize().height));
			}
			if (height > 0) {
				((JComponent) component)
								.setPreferredSize(new Dimension(component
												.getPreferredSize().width, (int) height));
			}
		} catch (Throwable th) {
		}
		// Suppressed follows the trimmed-display test, but a special type attribute, a floated
		// ancestor or a table float each clear it again.
		suppressed = StyleMetrics.hasTrimmedDisplayView(this, getStyleSheet2());
		if (suppressed) {
			if (hasSpecialTypeAttr()) {
				suppressed = false;
			}
			if (StyleMetrics.isFloatedInAncestry(this, getStyleSheet2())
							|| StyleMetrics.hasTableFloat(this, getStyleSheet2())) {
				suppressed = false;
			}
		}
	}

	/**
	 * Case-insensitive comparison of the type attribute against an encoded constant.
	 */
	public boolean isButtonType() {
		if (getElement().getAttributes().getAttribute(HTML.Attribute.TYPE) != null
						&& getElement().getAttributes().getAttribute(HTML.Attribute.TYPE)
										.toString().equalsIgnoreCase(FormFieldView.decodeString(""))) {
			return true;
		}
		return false;
	}

	/**
	 * Resizes the component to its preferred size and prints it into an ARGB image of that size. A
	 * zero preferred width or height makes the BufferedImage constructor throw.
	 */
	public Image captureImage() {
		if (component == null) return null;
		Image img = null;
		int scale = 1;
		component.setSize(component.getPreferredSize());
		int w = component.getSize().width;
		int h = component.getSize().height;
		img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics g = img.getGraphics();
		component.print(g);
		return img;
	}

	/**
	 * The stylesheet of this view's document, which must be an HTMLDocument.
	 */
	protected StyleSheet getStyleSheet2() {
		return ((HTMLDocument) getDocument()).getStyleSheet();
	}

	/**
	 * Mirrors getPreferredSpan, with two differences: on Y a suppressed field returns CSS height
	 * without edges, and a suppressed field on X that is not floated takes the span of its
	 * enclosing cell in the table view.
	 */
	public float getMaximumSpan(int axis) {
		if (StyleMetrics.hasDisplayMarker(this, getStyleSheet2())) return 0;
		if (axis == View.X_AXIS) {
			float retVal = -1;
			retVal = getCssWidth();
			if (retVal != -1) {
				float res = retVal + getTopSpace() + getBottomSpace();
				if (res != -1) return res;
			}
		}
		if (axis == View.X_AXIS && suppressed) {
			float retVal = -1;
			retVal = getCssWidth();
			if (retVal != -1) {
				return retVal + getTopSpace() + getBottomSpace() + getLeftPadding()
								+ getRightPadding();
			}
			if (this.getParent() != null && this.getParent().getParent() != null
							&& this.getParent().getParent() instanceof BoxView) {
				BoxView viewParent = (BoxView) this.getParent().getParent();
				if (viewParent.getWidth() > 0) return viewParent.getWidth();
			}
		}
		if (axis == View.Y_AXIS && suppressed) {
			float retVal = -1;
			retVal = getCssHeight();
			if (retVal != -1) return retVal;
		}
		// The test reads three levels of parents, so this path needs a great-grandparent view.
		if (axis == View.X_AXIS
						&& suppressed
						&& !StyleMetrics.isFloatedInAncestry(this,
										((EditableHtmlDocument) getElement().getDocument())
														.getStyleSheet())
						&& !StyleMetrics.hasTableFloat(this,
										((EditableHtmlDocument) getElement().getDocument())
														.getStyleSheet())
						&& getParent().getParent().getParent() instanceof StyledBlockView) {
			View cellView = StyleMetrics.findContainerView(this);
			if (cellView != null && cellView.getParent() != null) {
				View parentTableView = (View) cellView.getParent();
				int cellIndex = StyleMetrics.getViewIndexInParent((View) cellView);
				return ((StyledBlockView) parentTableView).getSpan(
								StyledBlockView.X_AXIS, cellIndex);
			}
		}
		float retVal = super.getMaximumSpan(axis);
		if (axis == View.Y_AXIS) {
			retVal += getLeftSpace() + getRightSpace();
		}
		if (axis == View.X_AXIS) {
			retVal += getTopSpace() + getBottomSpace() + getLeftPadding()
							+ getRightPadding();
		}
		return retVal;
	}

	/**
	 * A CSS height is tried first. Otherwise a size string is taken from the element, then the
	 * view, under an encoded key and then CssName.cssAttr10. Font-relative values multiply this
	 * view's font size (1.5 with a 12-point font gives 18); root-relative values use the root
	 * view's font. Results are truncated to int.
	 */
	public float getCssHeight() {
		float retVal = -1;
		AttributeSet as = this.getAttributes();
		if (StyleMetrics.getCssAttributeByKey(getStyleSheet2(), as,
						CSS.Attribute.HEIGHT) != null) {
			retVal = StyleMetrics.parseCssLength(StyleMetrics.getCssAttributeByKey(
							getStyleSheet2(), as, CSS.Attribute.HEIGHT).toString());
			if (retVal != -1) return retVal;
		}
		AttributeSet asSim = this.getElement().getAttributes();
		String sizeAttr = (String) asSim.getAttribute(FormFieldView.decodeString(""));
		if (sizeAttr == null) {
			sizeAttr = (String) as.getAttribute(FormFieldView.decodeString(""));
		}
		if (sizeAttr == null) {
			sizeAttr = (String) asSim.getAttribute(CssName.cssAttr10);
		}
		if (sizeAttr == null) {
			sizeAttr = (String) as.getAttribute(CssName.cssAttr10);
		}
		if ((sizeAttr != null && asSim.isDefined(FormFieldView.decodeString("")))
						|| as.isDefined(CssName.cssAttr10)
						|| asSim.isDefined(CssName.cssAttr10)) {
			if (sizeAttr != null
							&& sizeAttr.indexOf(FormFieldView.decodeString("")) != -1
							&& sizeAttr.indexOf(FormFieldView.decodeString("")) == -1) {
				float size = StyleMetrics.parseLengthValue(sizeAttr);
				if (size != -1) {
					retVal = (int) ((float) (getStyleSheet2()
									.getFont(as).getSize()) * size);
					hasSpecialStyle = true;
					return retVal;
				}
			} else if (sizeAttr != null
							&& sizeAttr.indexOf(FormFieldView.decodeString("")) != -1) {
				float size = StyleMetrics.parseLengthValue(sizeAttr);
				if (size != -1 && this.getContainer() != null) {
					View vv = ((JEditorPane) this.getContainer()).getUI().getRootView(
									((JEditorPane) this.getContainer()));
					as = vv.getAttributes();
					retVal = (int) ((float) (getStyleSheet2()
									.getFont(as).getSize()) * size);
					hasSpecialStyle = true;
					return retVal;
				}
			} else if (sizeAttr != null
							&& sizeAttr.indexOf("") != -1) {
				try {
					float size = Float.parseFloat(sizeAttr.substring(0, sizeAttr
									.indexOf("")));
					if (size == -1) return retVal;
					if (getParent() instanceof BoxView) {
						BoxView pp = (BoxView) getParent().getParent();
						retVal = (int) (pp.getHeight() * size / 100f);
						return retVal;
					}
				} catch (Throwable th) {
					return retVal;
				}
			}
		}
		return retVal;
	}

	/**
	 * Resolves like getCssHeight, using CssName.cssAttr09 as the second key, but percentages are
	 * taken of the parent's specified width or of the grandparent paragraph's width.
	 */
	public float getCssWidth() {
		float retVal = -1;
		retVal = StyleMetrics.getViewCssWidth(getStyleSheet2(), this);
		if (retVal != -1) return retVal;
		AttributeSet asSim = this.getElement().getAttributes();
		String sizeAttr = (String) asSim.getAttribute(FormFieldView.decodeString(""));
		AttributeSet as = getAttributes();
		if (sizeAttr == null) {
			sizeAttr = (String) as.getAttribute(FormFieldView.decodeString(""));
		}
		if (sizeAttr == null) {
			sizeAttr = (String) asSim.getAttribute(CssName.cssAttr09);
		}
		if (sizeAttr == null) {
			sizeAttr = (String) as.getAttribute(CssName.cssAttr09);
		}
		if ((sizeAttr != null)
						& (asSim.isDefined(FormFieldView.decodeString(""))
										|| as.isDefined(FormFieldView.decodeString(""))
										|| as.isDefined(CssName.cssAttr09) || asSim
										.isDefined(CssName.cssAttr09))) {
			if (sizeAttr != null
							&& sizeAttr.indexOf(FormFieldView.decodeString("")) != -1
							&& sizeAttr.indexOf(FormFieldView.decodeString("")) == -1) {
				float size = StyleMetrics.parseLengthValue(sizeAttr);
				if (size != -1) {
					retVal = (int) ((float) (getStyleSheet2()
									.getFont(getAttributes()).getSize()) * size);
					hasSpecialStyle = true;
					return retVal;
				}
			} else if (sizeAttr != null
							&& sizeAttr.indexOf(FormFieldView.decodeString("")) != -1) {
				float size = StyleMetrics.parseLengthValue(sizeAttr);
				if (size != -1 && getContainer() != null) {
					View vv = ((JEditorPane) this.getContainer()).getUI().getRootView(
									((JEditorPane) getContainer()));
					as = vv.getAttributes();
					retVal = (int) ((float) (getStyleSheet2()
									.getFont(as).getSize()) * size);
					hasSpecialStyle = true;
					return retVal;
				}
			} else if (sizeAttr != null
							&& sizeAttr.indexOf("") != -1) {
				try {
					float size = Float.parseFloat(sizeAttr.substring(0, sizeAttr
									.indexOf("")));
					if (size == -1) return retVal;
					// Worked case: specified width 400 at 50 gives 200; minus topSpace 5,
					// bottomSpace 6, zero padding and parent margins of 10 and 10, the result is
					// 169.
					if (getParent() instanceof StyledBlockView) {
						retVal = (int) (((StyledBlockView) getParent())
										.getSpecifiedWidth()
										* size / 100)
										- this.getTopSpace() - this.getBottomSpace() - this
										.getLeftPadding()
										- this.getRightPadding()
										- ((StyledBlockView) this.getParent()).getLeftMargin() - ((StyledBlockView) this
										.getParent()).getRightMargin();
						return retVal;
					}
					// For a paragraph grandparent its insets and a further 2 are subtracted as
					// well.
					if (getParent().getParent() instanceof CssParagraphView) {
						CssParagraphView pp = (CssParagraphView) getParent().getParent();
						retVal = (int) (pp.getWidth() * size / 100) - this.getTopSpace()
										- this.getBottomSpace() - this.getLeftPadding()
										- this.getRightPadding() - pp.getLeftInset()
										- pp.getRightInset() - 2;
						return retVal;
					}
				} catch (Throwable th) {
					return retVal;
				}
			}
		}
		return retVal;
	}

	/**
	 * A break is good only if the remaining length holds the whole preferred span: len 80 against
	 * preferred 100 gives BadBreakWeight.
	 */
	public int getBreakWeight(int axis, float pos, float len) {
		if (len >= getPreferredSpan(axis)) return View.GoodBreakWeight;
		return View.BadBreakWeight;
	}

	public int getResizeWeight(int i) {
		return 1;
	}

	/**
	 * These four sums back the four space getters. Each is computed on first call and kept for the
	 * life of the view.
	 */
	int topEdge = 0;

	int bottomEdge = 0;

	int leftEdge = 0;

	int rightEdge = 0;

	boolean topCached;

	boolean leftCached;

	boolean bottomCached;

	boolean rightCached = false;

	/**
	 * Right padding plus right border width; it is added to X-axis spans.
	 */
	public int getBottomSpace() {
		if (!bottomCached) {
			bottomEdge = StyleMetrics.getPaddingRight(this)
							+ StyleMetrics.getRightBorderWidth(getAttributes(),
											this.getElement());
			bottomCached = true;
		}
		return bottomEdge;
	}

	/**
	 * Left padding plus left border width; it is added to X-axis spans.
	 */
	public int getTopSpace() {
		if (!topCached) {
			topEdge = StyleMetrics.getPaddingLeft(this)
							+ StyleMetrics.getLeftBorderWidth(getAttributes(),
											this.getElement());
			topCached = true;
		}
		return topEdge;
	}

	/**
	 * Top padding plus top border width; it is added to Y-axis spans.
	 */
	public int getLeftSpace() {
		if (!leftCached) {
			leftEdge = StyleMetrics.getPaddingTop(this)
							+ StyleMetrics.getTopBorderWidth(getAttributes(),
											this.getElement());
			leftCached = true;
		}
		return leftEdge;
	}

	/**
	 * Bottom padding plus bottom border width; it is added to Y-axis spans.
	 */
	public int getRightSpace() {
		if (!rightCached) {
			rightEdge = StyleMetrics.getPaddingBottom(this)
							+ StyleMetrics.getBottomBorderWidth(getAttributes(),
											this.getElement());
			rightCached = true;
		}
		return rightEdge;
	}

	int unusedJ = 0;

	int unusedK = 0;

	int unusedL = 0;

	int unusedM = 0;

	boolean rendered;

	boolean focused;

	boolean selected;

	boolean pendingUpdate = false;

	/**
	 * Set by applyStyle. When true, the span methods fall back to CSS sizes or the container's
	 * width.
	 */
	boolean suppressed = false;

	// XOR-decodes an embedded string with a repeating five-value key.
	private static String decodeString(String str) {
		// An empty input comes back unchanged, before any array work.
		if (str.length() == 0) return str;
		char[] chars = str.toCharArray();
		int length = chars.length;
		int index = 0;
		// The flag alternates between a bounds check and one decode step; a one-character string
		// skips the first, redundant check.
		boolean checkEnd = length > 1;
		while (true) {
			if (checkEnd) {
				if (index >= length) {
					return new String(chars);
				}
				checkEnd = false;
				continue;
			}
			char c = chars[index];
			int key;
			// The key cycles by index modulo 5, so index 7 takes the case-2 key.
			switch (index % 5) {
				case 0:
					key = 0x7A;
				break;
				case 1:
					key = 0x66;
				break;
				case 2:
					key = 0x3D;
				break;
				case 3:
					key = 0x4B;
				break;
				default:
					key = 0x4E;
				break;
			}
			chars[index] = (char) (c ^ key);
			index++;
			checkEnd = true;
		}
	}
}
