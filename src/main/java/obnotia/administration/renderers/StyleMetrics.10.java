package obnotia.administration.renderers;
import java.awt.Color;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

/**
 * Static helpers that resolve CSS box positions, sizes and margins for renderer views.
 */
public class StyleMetrics  {
	static String baseStyle;
	static HTML.Tag[] htmlTags;
	private static int[] sizes;
	public static Color backgroundColor;
	public static String[] styleNames;
	static Tag[] cssTags;
	static StyleKey[] styleKeys;

	public static int getWidth(View rightfirst) {
		try {
			View block = findBlockParent(rightfirst);
			int addWidth = 0;
			int width = 0;
			int leftMargin = 0;
			int rightMargin = 0;

			if (rightfirst instanceof BlockView3 && ((BlockView3) rightfirst).isPadded()) {
				leftMargin = ((BlockView3) rightfirst).getLeftInset();
				rightMargin = ((BlockView3) rightfirst).getRightInset();
				if (!block.getElement().getName().equalsIgnoreCase(decodeString(""))) {
					View span = block.getParent();
					if (span != null && span instanceof StyledBlockView) {
						addWidth += getLeftEdge(rightfirst);
						width = ((StyledBlockView) span).getSpan(0, getViewIndexInParent(block));
					}
				} else {
					// top level block: take the position and width from its last painted bounds
					ContainerComponent CC = ((ContainerComponent) block.getContainer());
					if (CC != null) {
						if (CC.getContentView() != null) {
							addWidth += ((StyledBlockView) block).getLeftMargin();
							if (((StyledBlockView) block).lastPaintBounds != null) {
								addWidth += ((StyledBlockView) block).lastPaintBounds.x;
								width = ((StyledBlockView) block).lastPaintBounds.width;
							}
						} else if (((StyledBlockView) block).lastPaintBounds != null) {
							width = ((StyledBlockView) block).lastPaintBounds.width;
						}
					}
				}
			}

			AttributeSet attrs = rightfirst.getElement().getAttributes();
			if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))) {
				String wi = (String) attrs.getAttribute(decodeString(""));
				if (wi != null && wi.indexOf("") != -1) {
					// percentage of the available width
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf("")));
					int parent = 0;
					if (rightfirst.getParent().getParent() instanceof StyledBlockView) {
						parent = width;
					} else if (rightfirst.getParent().getParent() instanceof CssParagraphView) {
						parent = width;
					}
					return addWidth + (int) (per * parent / 100.0F) + leftMargin;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					// relative to the font size of the body
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					View fix = findViewForElement(((EditableHtmlDocument) rightfirst.getElement().getDocument()).getBodyElement(), (JEditorPane) rightfirst.getContainer());
					return addWidth + (int) (per * ((EditableHtmlDocument) fix.getDocument()).getStyleSheet().getFont(fix.getAttributes()).getSize()) + leftMargin;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					// relative to the font size of this view
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					return addWidth + (int) (per * ((EditableHtmlDocument) rightfirst.getDocument()).getStyleSheet().getFont(rightfirst.getAttributes()).getSize()) + leftMargin;
				}
				return addWidth + (int) parseCssLength(wi) + leftMargin;
			}
			if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))) {
				String pa = (String) attrs.getAttribute(decodeString(""));
				int ownSpan = 0;
				if (rightfirst.getParent() instanceof StyledBlockView) {
					ownSpan = ((StyledBlockView) rightfirst.getParent()).getSpan(0, getViewIndexInParent(rightfirst));
				} else if (rightfirst.getParent() instanceof FloatingLineView) {
					ownSpan = ((FloatingLineView) rightfirst.getParent()).getSpan(0, getViewIndexInParent(rightfirst));
				}
				if (pa != null && pa.indexOf("") != -1) {
					pa = pa.trim();
					float per = Float.parseFloat(pa.substring(0, pa.indexOf("")));
					int parent = 0;
					if (rightfirst.getParent().getParent() instanceof StyledBlockView) {
						parent = width;
					} else if (rightfirst.getParent().getParent() instanceof CssParagraphView) {
						parent = width;
					}
					return addWidth + width - ownSpan - (int) (per * parent / 100.0F) - rightMargin;
				}
				if (pa != null && pa.indexOf(decodeString("")) != -1) {
					pa = pa.trim();
					float per = Float.parseFloat(pa.substring(0, pa.indexOf(decodeString(""))));
					View fix = findViewForElement(((EditableHtmlDocument) rightfirst.getElement().getDocument()).getBodyElement(), (JEditorPane) rightfirst.getContainer());
					return addWidth + width - ownSpan - (int) (per * ((EditableHtmlDocument) fix.getDocument()).getStyleSheet().getFont(fix.getAttributes()).getSize()) - rightMargin;
				}
				if (pa != null && pa.indexOf(decodeString("")) != -1) {
					pa = pa.trim();
					float per = Float.parseFloat(pa.substring(0, pa.indexOf(decodeString(""))));
					return addWidth + width - ownSpan - (int) (per * ((EditableHtmlDocument) rightfirst.getDocument()).getStyleSheet().getFont(rightfirst.getAttributes()).getSize()) - rightMargin;
				}
				return addWidth + width - ownSpan - (int) parseCssLength(pa) - rightMargin;
			}

			// nothing on the element, try the resolved attributes of the view
			AttributeSet cssAttrs = rightfirst.getAttributes();
			if (cssAttrs.getAttribute(decodeString("")) != null && cssAttrs.isDefined(decodeString(""))) {
				String wi = (String) cssAttrs.getAttribute(decodeString(""));
				if (wi != null && wi.indexOf("") != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf("")));
					int parent = 0;
					if (rightfirst.getParent().getParent() instanceof StyledBlockView) {
						parent = width;
					} else if (rightfirst.getParent().getParent() instanceof CssParagraphView) {
						parent = width;
					}
					return addWidth + (int) (per * parent / 100.0F) + leftMargin;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					View fix = findViewForElement(((EditableHtmlDocument) rightfirst.getElement().getDocument()).getBodyElement(), (JEditorPane) rightfirst.getContainer());
					return addWidth + (int) (per * ((EditableHtmlDocument) fix.getDocument()).getStyleSheet().getFont(fix.getAttributes()).getSize()) + leftMargin;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					return addWidth + (int) (per * ((EditableHtmlDocument) rightfirst.getDocument()).getStyleSheet().getFont(rightfirst.getAttributes()).getSize()) + leftMargin;
				}
				return addWidth + (int) parseCssLength(wi) + leftMargin;
			}
			if (cssAttrs.getAttribute(decodeString("")) != null && cssAttrs.isDefined(decodeString(""))) {
				String pa = (String) cssAttrs.getAttribute(decodeString(""));
				int ownSpan = 0;
				if (rightfirst.getParent() instanceof StyledBlockView) {
					ownSpan = ((StyledBlockView) rightfirst.getParent()).getSpan(0, getViewIndexInParent(rightfirst));
				} else if (rightfirst.getParent() instanceof FloatingLineView) {
					ownSpan = ((FloatingLineView) rightfirst.getParent()).getSpan(0, getViewIndexInParent(rightfirst));
				}
				if (pa != null && pa.indexOf("") != -1) {
					pa = pa.trim();
					float per = Float.parseFloat(pa.substring(0, pa.indexOf("")));
					int parent = 0;
					if (rightfirst.getParent().getParent() instanceof StyledBlockView) {
						parent = width;
					} else if (rightfirst.getParent().getParent() instanceof CssParagraphView) {
						parent = width;
					}
					return addWidth + width - ownSpan - (int) (per * parent / 100.0F) - rightMargin;
				}
				if (pa != null && pa.indexOf(decodeString("")) != -1) {
					pa = pa.trim();
					float per = Float.parseFloat(pa.substring(0, pa.indexOf(decodeString(""))));
					View fix = findViewForElement(((EditableHtmlDocument) rightfirst.getElement().getDocument()).getBodyElement(), (JEditorPane) rightfirst.getContainer());
					return addWidth + width - ownSpan - (int) (per * ((EditableHtmlDocument) fix.getDocument()).getStyleSheet().getFont(fix.getAttributes()).getSize()) - rightMargin;
				}
				if (pa != null && pa.indexOf(decodeString("")) != -1) {
					pa = pa.trim();
					float per = Float.parseFloat(pa.substring(0, pa.indexOf(decodeString(""))));
					return addWidth + width - ownSpan - (int) (per * ((EditableHtmlDocument) rightfirst.getDocument()).getStyleSheet().getFont(rightfirst.getAttributes()).getSize()) - rightMargin;
				}
				return addWidth + width - ownSpan - (int) parseCssLength(pa) - rightMargin;
			}
			return 0;
		} catch (Throwable e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean isAutoMargin(View b) {
		AttributeSet attrs = b.getElement().getAttributes();
		AttributeSet cssAttrs = b.getAttributes();
		if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))
				&& attrs.getAttribute(decodeString("")).toString().trim().equals(decodeString(""))) {
			return true;
		}
		if (cssAttrs.getAttribute(decodeString("")) != null && cssAttrs.isDefined(decodeString(""))
				&& cssAttrs.getAttribute(decodeString("")).toString().trim().equals(decodeString(""))) {
			return true;
		}
		return false;
	}

	public static int getHeight(View b) {
		View block = findBlockParent(b);
		int add = 0;
		int less = 0;
		int topEdge = 0;
		int bottomEdge = 0;
		if (b instanceof BlockView3 && ((BlockView3) b).isPadded()) {
			topEdge = ((BlockView3) b).getTopInset();
			bottomEdge = ((BlockView3) b).getBottomInset();
			if (!block.getElement().getName().equalsIgnoreCase(decodeString(""))) {
				View span = block.getParent();
				if (span != null && span instanceof StyledBlockView) {
					add += getTopInsetOffset(b);
					less = ((StyledBlockView) span).getSpan(1, getViewIndexInParent(block));
				}
			} else {
				// top level block: the available height is the visible part of the editor
				ContainerComponent CC = ((ContainerComponent) block.getContainer());
				if (CC != null && CC.getContentView() != null) {
					add += ((StyledBlockView) block).getLeftMargin();
					if (((StyledBlockView) block).lastPaintBounds != null) {
						add += ((StyledBlockView) block).lastPaintBounds.y;
					}
				}
				if (block.getContainer() != null) {
					less = ((JEditorPane) block.getContainer()).getVisibleRect().height;
				}
				add -= getTopInsetOffset(b);
			}
		}

		try {
			AttributeSet attrs = b.getElement().getAttributes();
			if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))) {
				String wi = (String) attrs.getAttribute(decodeString(""));
				if (wi != null && wi.indexOf("") != -1) {
					// percentage of the available height
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf("")));
					int parent = 0;
					if (b.getParent().getParent() instanceof StyledBlockView) {
						parent = less;
					} else if (b.getParent().getParent() instanceof CssParagraphView) {
						parent = less;
					}
					return add + (int) (per * parent / 100.0f) + topEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					// relative to the font size of the body
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					View f = findViewForElement(((EditableHtmlDocument) b.getElement().getDocument()).getBodyElement(), (JEditorPane) b.getContainer());
					return add + (int) (per * ((EditableHtmlDocument) f.getDocument()).getStyleSheet().getFont(f.getAttributes()).getSize()) + topEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					// relative to the font size of this view
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					return add + (int) (per * ((EditableHtmlDocument) b.getDocument()).getStyleSheet().getFont(b.getAttributes()).getSize()) + topEdge;
				}
				return add + (int) parseCssLength((String) attrs.getAttribute(decodeString(""))) + topEdge;
			}
			if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))) {
				int span = 0;
				if (b.getParent() instanceof StyledBlockView) {
					span = ((StyledBlockView) b.getParent()).getSpan(1, getViewIndexInParent(b));
				} else if (b.getParent() instanceof FloatingLineView) {
					span = ((FloatingLineView) b.getParent()).getSpan(1, getViewIndexInParent(b));
				}
				String wi = (String) attrs.getAttribute(decodeString(""));
				if (wi != null && wi.indexOf("") != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf("")));
					int parent = 0;
					if (b.getParent().getParent() instanceof StyledBlockView) {
						parent = less;
					} else if (b.getParent().getParent() instanceof CssParagraphView) {
						parent = less;
					}
					return add + less - span - (int) (per * parent / 100.0f) - bottomEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					View f = findViewForElement(((EditableHtmlDocument) b.getElement().getDocument()).getBodyElement(), (JEditorPane) b.getContainer());
					return add + less - span - (int) (per * ((EditableHtmlDocument) f.getDocument()).getStyleSheet().getFont(f.getAttributes()).getSize()) - bottomEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					return add + less - span - (int) (per * ((EditableHtmlDocument) b.getDocument()).getStyleSheet().getFont(b.getAttributes()).getSize()) - bottomEdge;
				}
				return add + less - span - (int) parseCssLength((String) attrs.getAttribute(decodeString(""))) - bottomEdge;
			}
		} catch (Throwable w) {
		}

		// nothing usable on the element, try the resolved attributes of the view
		try {
			AttributeSet attrs = b.getAttributes();
			if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))) {
				String wi = (String) attrs.getAttribute(decodeString(""));
				if (wi != null && wi.indexOf("") != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf("")));
					int parent = 0;
					if (b.getParent().getParent() instanceof StyledBlockView) {
						parent = less;
					} else if (b.getParent().getParent() instanceof CssParagraphView) {
						parent = less;
					}
					return add + (int) (per * parent / 100.0f) + topEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					View f = findViewForElement(((EditableHtmlDocument) b.getElement().getDocument()).getBodyElement(), (JEditorPane) b.getContainer());
					return add + (int) (per * ((EditableHtmlDocument) f.getDocument()).getStyleSheet().getFont(f.getAttributes()).getSize()) + topEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					return add + (int) (per * ((EditableHtmlDocument) b.getDocument()).getStyleSheet().getFont(b.getAttributes()).getSize()) + topEdge;
				}
				return add + (int) parseCssLength((String) attrs.getAttribute(decodeString(""))) + topEdge;
			}
			if (attrs.getAttribute(decodeString("")) != null && attrs.isDefined(decodeString(""))) {
				String wi = (String) attrs.getAttribute(decodeString(""));
				int span = ((StyledBlockView) b.getParent()).getSpan(1, getViewIndexInParent(b));
				if (wi != null && wi.indexOf("") != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf("")));
					int parent = 0;
					if (b.getParent().getParent() instanceof StyledBlockView) {
						parent = less;
					} else if (b.getParent().getParent() instanceof CssParagraphView) {
						parent = less;
					}
					return add + less - span - (int) (per * parent / 100.0f) - bottomEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					View f = findViewForElement(((EditableHtmlDocument) b.getElement().getDocument()).getBodyElement(), (JEditorPane) b.getContainer());
					return add + less - span - (int) (per * ((EditableHtmlDocument) f.getDocument()).getStyleSheet().getFont(f.getAttributes()).getSize()) - bottomEdge;
				}
				if (wi != null && wi.indexOf(decodeString("")) != -1) {
					wi = wi.trim();
					float per = Float.parseFloat(wi.substring(0, wi.indexOf(decodeString(""))));
					return add + less - span - (int) (per * ((EditableHtmlDocument) b.getDocument()).getStyleSheet().getFont(b.getAttributes()).getSize()) - bottomEdge;
				}
				return add + less - span - (int) parseCssLength((String) attrs.getAttribute(decodeString(""))) - bottomEdge;
			}
			return add;
		} catch (Throwable e) {
			return add;
		}
	}

	public static boolean hasMarginLeft(View v) {
		int val = 0;
		CSS.Attribute name = CSS.Attribute.MARGIN_LEFT;
		Tag tag = Tag.MARGIN_LEFT;
		String pxVal = null;
		// First try attributes
		AttributeSet attr = v.getAttributes();
		AttributeSet attr1 = v.getElement().getAttributes();

		if ((attr1.getAttribute(tag) != null)
				&& (attr1.containsAttribute(tag, attr1.getAttribute(tag)))) {
			pxVal = (String) attr1.getAttribute(tag);
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}
		if ((attr.getAttribute(tag) != null)
				&& (attr.containsAttribute(tag, attr.getAttribute(tag)))) {
			pxVal = (String) attr.getAttribute(tag);
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}

		// not set directly, look into the expanded element attributes
		if (pxVal == null) {
			AttributeSet cvt = expandBorderShorthand(attr1);
			if (cvt != null) {
				pxVal = (String) cvt.getAttribute(tag);
			}
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}
		// then into the expanded view attributes
		if (pxVal == null) {
			AttributeSet cvt = expandBorderShorthand(attr);
			if (cvt != null) {
				pxVal = (String) cvt.getAttribute(tag);
			}
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}
		return false;
	}

	public static boolean hasMarginRight(View v) {
		int val = 0;
		CSS.Attribute name = CSS.Attribute.MARGIN_RIGHT;
		Tag tag = Tag.MARGIN_RIGHT;
		String pxVal = null;
		// First try attributes
		AttributeSet attr = v.getAttributes();
		AttributeSet attr1 = v.getElement().getAttributes();

		if ((attr1.getAttribute(tag) != null)
				&& (attr1.containsAttribute(tag, attr1.getAttribute(tag)))) {
			pxVal = (String) attr1.getAttribute(tag);
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}
		if ((attr.getAttribute(tag) != null) && (attr.containsAttribute(tag, attr.getAttribute(tag)))) {
			pxVal = (String) attr.getAttribute(tag);
			if (pxVal != null && pxVal.indexOf(decodeString("")) != -1)
				return true;
		}

		// not set directly, look into the expanded element attributes
		if (pxVal == null) {
			AttributeSet cvt = expandBorderShorthand(attr1);
			if (cvt != null) {
				pxVal = (String) cvt.getAttribute(tag);
			}
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}
		// then into the expanded view attributes
		if (pxVal == null) {
			AttributeSet cvt = expandBorderShorthand(attr);
			if (cvt != null) {
				pxVal = (String) cvt.getAttribute(tag);
			}
			if (pxVal != null
					&& pxVal.indexOf(decodeString("")) != -1)
				return true;
		}
		return false;
	}

	public static int getMarginLeft(View v) {
		return getCssLength(v, CSS.Attribute.MARGIN_LEFT, Tag.MARGIN_LEFT);
	}

	public static int getMarginRight(View v) {
		return getCssLength(v, CSS.Attribute.MARGIN_RIGHT, Tag.MARGIN_RIGHT);
	}
}
