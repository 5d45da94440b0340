package obnotia.administration.renderers;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class StyleMetrics {

	static String baseStyle;
	private static int[] sizes;
	public static float scaleFactor;

	public static Color defaultColor;
	public static Color backgroundColor;

	public static String[] names;

	static StyleTag[] borderAttributes;

	static CssName[] rules;

	static String[] classNames;

	public static String describeElement(Element element) {
		String elementOut = "";
		AttributeSet attrs = element.getAttributes();
		HtmlStyleConverter convert = new HtmlStyleConverter();
		convert.convertBasic(attrs, convert.defaultAttributes);
		AttributeSet contents = convert.defaultAttributes;
		elementOut += "";
		{
			String attributeOutTemp = "";
			for (Enumeration e = contents.getAttributeNames(); e
					.hasMoreElements();) {

				Object attrName = (Object) e.nextElement();
				if ((attrName == StyleConstants.NameAttribute)
						|| (attrName == EditableHtmlDocument.lock)
						|| (attrName == EditableHtmlDocument.changeToken)
						|| (attrName == EditableHtmlDocument.removeToken)) {

				} else if ((attrName == HTML.Attribute.CLASS)
						&& (element.getAttributes().getAttribute(
								EditableHtmlDocument.changeToken) != null)) {
					attributeOutTemp += " " + attrName + decodeString("")
							+ contents.getAttribute(EditableHtmlDocument.changeToken)
							+ "";
				} else if ((attrName == HTML.Attribute.ID)
						&& (element.getAttributes().getAttribute(
								EditableHtmlDocument.removeToken) != null)) {
					attributeOutTemp += " " + attrName + decodeString("")
							+ contents.getAttribute(
									EditableHtmlDocument.removeToken)
							+ "";
				} else {
					attributeOutTemp += " " + attrName + decodeString("")
							+ contents.getAttribute(attrName) + "";
				}
			}

			elementOut += element.getName() + " " + attributeOutTemp + "";
		}

		return elementOut;
	}

	public static String describeElementExcept(Element element,
			Object[] exceptions) {
		String elementOut = "";
		AttributeSet attrs = element.getAttributes();
		HtmlStyleConverter convert = new HtmlStyleConverter();
		AttributeSet contents = convert.convert(attrs,
				convert.defaultAttributes);

		elementOut += "";
		{
			String attributeOutTemp = "";

			Vector tempExceptions = new Vector();

			if (exceptions != null) {
				for (int i = 0; i < exceptions.length; i++) {
					tempExceptions.addElement(exceptions[i]);
				}
			}

			for (Enumeration e = contents.getAttributeNames(); e
					.hasMoreElements();) {

				Object attrName = (Object) e.nextElement();
				if ((attrName == StyleConstants.NameAttribute)
						|| (attrName == EditableHtmlDocument.lock)
						|| (attrName == EditableHtmlDocument.changeToken)
						|| (attrName == EditableHtmlDocument.removeToken)) {

				} else if ((attrName == HTML.Attribute.CLASS)
						&& (element.getAttributes().getAttribute(
								EditableHtmlDocument.changeToken) != null)) {
					attributeOutTemp += " " + attrName + decodeString("")
							+ contents.getAttribute(EditableHtmlDocument.changeToken)
							+ "";
				} else if ((attrName == HTML.Attribute.ID)
						&& (element.getAttributes().getAttribute(
								EditableHtmlDocument.removeToken) != null)) {
					attributeOutTemp += " " + attrName + decodeString("")
							+ contents.getAttribute(
									EditableHtmlDocument.removeToken)
							+ "";
				} else {
					if (!tempExceptions.contains(attrName)) {
						attributeOutTemp += " " + attrName + decodeString("")
								+ contents.getAttribute(attrName) + "";
					}
				}
			}

			elementOut += element.getName() + " " + attributeOutTemp + "";
		}

		return elementOut;
	}

	public static int getTableDepth(int start, EditableHtmlDocument doc) {
		int toReturn = 0;
		Element tableElement = doc.getTableAt(start);

		if (tableElement == null) {
			return 0;
		}

		toReturn = 1;
		Element parent = tableElement.getParentElement();

		while (true) {
			parent = parent.getParentElement();
			if (parent == null) {
				break;
			}
			if (hasTag(parent, HTML.Tag.TABLE)) {
				toReturn++;
			}
		}

		return toReturn;
	}

	public static int getLeftEdge(View contentView) {
		int toReturn = 0;

		View containerView = findBlockParent(contentView);

		if ((containerView instanceof BlockView3)
				&& ((BlockView3) containerView).isPositioned()) {
			toReturn = getWidth(containerView);
			return toReturn;
		}

		View thisBlock = containerView;
		while (thisBlock != null) {
			if ((thisBlock instanceof BlockView3)
					&& ((BlockView3) thisBlock).isPositioned()) {

				toReturn += getWidth(thisBlock);
				return toReturn;
			}

			if ((thisBlock.getParent() != null)
					&& (thisBlock.getParent() instanceof StyledBlockView)) {
				toReturn += ((StyledBlockView) (thisBlock.getParent()))
						.getOffset(View.X_AXIS, getViewIndexInParent(thisBlock));
				toReturn += ((StyledBlockView) thisBlock.getParent())
						.getLeftOffset();
			}
			thisBlock = thisBlock.getParent();
			if (thisBlock == null) {
				break;
			}
		}

		return toReturn;
	}

	public static int getLeftInsetOffset(View contentView) {
		int toReturn = 0;

		View viewToUse = null;

		if (contentView.getElement().isLeaf()) {
			viewToUse = findContainerView(contentView);
		} else {
			if (contentView.getParent() instanceof BlockView3) {
				viewToUse = contentView.getParent();
			} else {
				return toReturn;
			}
		}

		if (viewToUse.getParent() instanceof StyledBlockView) {
		}

		if (viewToUse instanceof StyledBlockView) {
			toReturn += ((StyledBlockView) viewToUse)
					.getLeftInset();
		}

		if (((BlockView3) (viewToUse)).isPositioned()
				|| ((BlockView3) (viewToUse)).isOffsetBoundary()) {
			return toReturn;
		}

		while (true) {
			if (!(viewToUse.getParent() instanceof BlockView3)) {
				break;
			}
			if (viewToUse.getParent() == null) {
				break;
			}

			if ((viewToUse.getParent()) instanceof StyledBlockView) {
				toReturn += ((StyledBlockView) (viewToUse
						.getParent())).getOffset(View.X_AXIS,
						getViewIndexInParent(viewToUse));
			}
			viewToUse = (viewToUse.getParent());
			if (viewToUse == null) {
				break;
			}

			if (((BlockView3) (viewToUse)).isPositioned()
					|| ((BlockView3) (viewToUse)).isOffsetBoundary()) {
				break;
			}
		}

		return toReturn;
	}

	public static int getTopEdge(View contentView) {
		int toReturn = 0;

		View containerView = findBlockParent(contentView);
		View thisBlock = containerView;
		while (thisBlock != null) {

			if ((thisBlock.getParent() != null)
					&& (thisBlock.getParent() instanceof StyledBlockView)) {

				toReturn += ((StyledBlockView) (thisBlock.getParent()))
						.getOffset(View.Y_AXIS, getViewIndexInParent(thisBlock));
				toReturn += ((StyledBlockView) thisBlock.getParent())
						.getTopOffset();

			}
			thisBlock = thisBlock.getParent();
			if (thisBlock == null) {
				break;
			}
		}

		return toReturn;
	}

	public static int getTopInsetOffset(View contentView) {
		int toReturn = 0;

		View containerView = findBlockParent(contentView);
		if ((containerView instanceof BlockView3)
				&& ((BlockView3) containerView).isPositioned()) {
			toReturn = getHeight(containerView);
			return toReturn;
		}

		View thisBlock = containerView;
		while (thisBlock != null) {

			if ((thisBlock instanceof BlockView3)
					&& ((BlockView3) thisBlock).isPositioned()) {

				toReturn += getHeight(thisBlock);
				return toReturn;
			}

			if ((thisBlock.getParent() != null)
					&& (thisBlock.getParent() instanceof StyledBlockView)) {

				toReturn += ((StyledBlockView) (thisBlock.getParent()))
						.getOffset(View.Y_AXIS, getViewIndexInParent(thisBlock));
				toReturn += ((StyledBlockView) thisBlock.getParent())
						.getTopOffset();

			}
			thisBlock = thisBlock.getParent();
			if (thisBlock == null) {
				break;
			}
		}

		return toReturn;
	}

	public static int getTopInsetOffsetOfParent(View contentView) {
		int toReturn = 0;

		View viewToUse = null;

		if (contentView.getElement().isLeaf()) {
			viewToUse = findContainerView(contentView);
		} else {
			if (contentView.getParent() instanceof BlockView3) {
				viewToUse = contentView.getParent();
			} else {
				return toReturn;
			}
		}

		if (viewToUse.getParent() instanceof StyledBlockView) {
		}

		if (viewToUse instanceof StyledBlockView) {
			toReturn += ((StyledBlockView) viewToUse)
					.getTopOffset();
		}

		if (((BlockView3) (viewToUse)).isPositioned()
				|| ((BlockView3) (viewToUse)).isOffsetBoundary()) {
			return toReturn;
		}

		while (true) {
			if (!(viewToUse.getParent() instanceof BlockView3)) {
				break;
			}
			if (viewToUse.getParent() == null) {
				break;
			}

			if ((viewToUse.getParent()) instanceof StyledBlockView) {
				toReturn += ((StyledBlockView) (viewToUse
						.getParent())).getOffset(View.Y_AXIS,
						getViewIndexInParent(viewToUse));
				toReturn += ((StyledBlockView) viewToUse
						.getParent()).getTopOffset();

			}
			viewToUse = (viewToUse.getParent());
			if (viewToUse == null) {
				break;
			}

			if (((BlockView3) (viewToUse)).isPositioned()
					|| ((BlockView3) (viewToUse)).isOffsetBoundary()) {
				break;
			}
		}

		if (viewToUse.getParent() instanceof StyledBlockView) {
		}

		return toReturn;
	}

	public static int getHorizontalOffset(View view) {
		AttributeSet s = view.getElement().getAttributes();
		if ((s.getAttribute(decodeString("")) != null)
				&& (s.isDefined(decodeString("")))) {

			String value = (String) s
					.getAttribute(decodeString(""));

			if (value != null && value.indexOf("") != -1) {
				value = value.trim();
				float percent = (Float.parseFloat(value.substring(0, value
						.indexOf(""))));

				int widthToUse = 0;
				if ((view.getParent().getParent()) instanceof StyledBlockView) {
					widthToUse = ((StyledBlockView) (view.getParent()
							.getParent())).getSpan(View.X_AXIS,
							getViewIndexInParent(view.getParent()));
				} else {
					if ((view.getParent().getParent()) instanceof CssParagraphView) {
						widthToUse = ((CssParagraphView) (view.getParent().getParent()))
								.getSpan(View.X_AXIS,
										getViewIndexInParent(view.getParent()));
					}
				}

				int number = (int) ((float) (widthToUse * percent) / 100.0F);
				return number;
			} else {
				if ((value != null)
						&& (value.indexOf(decodeString("")) != -1)) {
					value = value.trim();
					float factor = (Float
							.parseFloat(value.substring(0, value
									.indexOf(decodeString("")))));

					int fontSize = ((EditableHtmlDocument) view.getDocument())
							.getStyleSheet().getFont(view.getAttributes())
							.getSize();

					int number = (int) (factor * fontSize);
					return number;
				}

				float result = parseCssLength(value);

				return ((int) result);
			}
		} else if ((s.getAttribute(decodeString("")) != null)
				&& (s.isDefined(decodeString("")))) {
			String value = (String) s
					.getAttribute(decodeString(""));

			int offset = 0;

			if (view.getParent() instanceof StyledBlockView) {
				offset += ((StyledBlockView) view.getParent()).getSpan(
						View.X_AXIS, getViewIndexInParent(view));
			} else {
				if (view.getParent() instanceof FloatingLineView) {
					offset += ((FloatingLineView) view.getParent()).getSpan(
							View.X_AXIS, getViewIndexInParent(view));
				}
			}

			if (value != null && value.indexOf("") != -1) {
				value = value.trim();
				float percent = (Float.parseFloat(value.substring(0, value
						.indexOf(""))));

				int widthToUse = 0;
				if ((view.getParent().getParent()) instanceof StyledBlockView) {
					widthToUse = ((StyledBlockView) (view.getParent()
							.getParent())).getSpan(View.X_AXIS,
							getViewIndexInParent(view.getParent()));
				} else {
					if ((view.getParent().getParent()) instanceof CssParagraphView) {
						widthToUse = ((CssParagraphView) (view.getParent().getParent()))
								.getSpan(View.X_AXIS,
										getViewIndexInParent(view.getParent()));
					}
				}

				offset = (int) ((float) (widthToUse * percent) / 100.0F);

			} else {
				if ((value != null)
						&& (value.indexOf(decodeString("")) != -1)) {
					value = value.trim();
					float factor = (Float
							.parseFloat(value.substring(0, value
									.indexOf(decodeString("")))));

					int fontSize = ((EditableHtmlDocument) view.getDocument())
							.getStyleSheet().getFont(view.getAttributes())
							.getSize();

					offset = (int) (factor * fontSize);
				} else {
					float resultFrontFloat = parseCssLength(value);
					offset = (int) resultFrontFloat;
				}
			}

			return -offset;
		} else {
			AttributeSet s2 = view.getAttributes();
			if ((s2.getAttribute(decodeString("")) != null)
					&& (s2.isDefined(decodeString("")))) {
				String value = (String) s2.getAttribute(decodeString(""));

				if (value != null && value.indexOf("") != -1) {
					value = value.trim();
					float percent = (Float.parseFloat(value.substring(0, value
							.indexOf(""))));

					int widthToUse = 0;
					if ((view.getParent().getParent()) instanceof StyledBlockView) {
						widthToUse = ((StyledBlockView) (view.getParent()
								.getParent())).getSpan(View.X_AXIS,
								getViewIndexInParent(view.getParent()));
					} else {
						if ((view.getParent().getParent()) instanceof CssParagraphView) {
							widthToUse = ((CssParagraphView) (view.getParent().getParent()))
									.getSpan(View.X_AXIS,
											getViewIndexInParent(view
													.getParent()));
						}
					}

					int number = (int) ((float) (widthToUse * percent) / 100.0F);
					return number;
				} else {
					if ((value != null)
							&& (value.indexOf(decodeString("")) != -1)) {
						value = value.trim();
						float factor = (Float
								.parseFloat(value.substring(0, value
										.indexOf(decodeString("")))));

						int fontSize = ((EditableHtmlDocument) view
								.getDocument()).getStyleSheet()
								.getFont(view.getAttributes()).getSize();

						int number = (int) (factor * fontSize);
						return number;

					}

					float result = parseCssLength(value);
					return ((int) result);
				}
			} else if ((s2.getAttribute(decodeString("")) != null)
					&& (s2.isDefined(decodeString("")))) {
				String value = (String) s2
						.getAttribute(decodeString(""));

				int offset = 0;

				int totalWidth = 0;

				if (view.getParent() instanceof StyledBlockView) {
					totalWidth = ((StyledBlockView) view.getParent()).getSpan(
							View.X_AXIS, getViewIndexInParent(view));
				} else {
					if (view.getParent() instanceof FloatingLineView) {
						totalWidth = ((FloatingLineView) view.getParent())
								.getSpan(View.X_AXIS, getViewIndexInParent(view));
					}
				}

				if (value != null && value.indexOf("") != -1) {
					value = value.trim();
					float percent = (Float.parseFloat(value.substring(0, value
							.indexOf(""))));

					int widthToUse = 0;
					if ((view.getParent().getParent()) instanceof StyledBlockView) {
						widthToUse = ((StyledBlockView) (view.getParent()
								.getParent())).getSpan(View.X_AXIS,
								getViewIndexInParent(view.getParent()));
					} else {
						if ((view.getParent().getParent()) instanceof CssParagraphView) {
							widthToUse = ((CssParagraphView) (view.getParent().getParent()))
									.getSpan(View.X_AXIS,
											getViewIndexInParent(view
													.getParent()));
						}
					}

					offset = (int) ((float) (widthToUse * percent) / 100.0F);

				} else {
					if ((value != null)
							&& (value.indexOf(decodeString("")) != -1)) {
						value = value.trim();
						float factor = (Float
								.parseFloat(value.substring(0, value
										.indexOf(decodeString("")))));

						int fontSize = ((EditableHtmlDocument) view
								.getDocument()).getStyleSheet()
								.getFont(view.getAttributes()).getSize();

						offset = (int) (factor * fontSize);
					} else {
						float resultFrontFloat = parseCssLength(value);
						offset = (int) resultFrontFloat;
					}
				}

				return -offset;
			}
		}

		return 0;
	}

	public static int getVerticalOffset(View view) {
		try {
			AttributeSet s = view.getElement().getAttributes();
			if ((s.getAttribute(decodeString("")) != null)
					&& (s.isDefined(decodeString("")))) {
				String value = (String) s
						.getAttribute(decodeString(""));

				if (value != null && value.indexOf("") != -1) {
					value = value.trim();
					float percent = (Float.parseFloat(value.substring(0,
							value.indexOf(""))));

					int heightToUse = 0;
					if ((view.getParent().getParent()) instanceof StyledBlockView) {
						heightToUse = ((StyledBlockView) (view.getParent()
								.getParent())).getSpan(View.Y_AXIS,
								getViewIndexInParent(view.getParent()));

						return ((int) ((float) (heightToUse * percent) / 100.0F));
					}
					if ((view.getParent().getParent()) instanceof CssParagraphView) {
						heightToUse = ((CssParagraphView) (view.getParent().getParent()))
								.getSpan(View.Y_AXIS,
										getViewIndexInParent(view.getParent()));
					}

					return ((int) ((float) (heightToUse * percent) / 100.0F));
				} else {
					if ((value != null)
							&& (value.indexOf(decodeString("")) != -1)) {
						value = value.trim();
						float factor = (Float
								.parseFloat(value.substring(0, value
										.indexOf(decodeString("")))));

						int fontSize = ((EditableHtmlDocument) view
								.getDocument()).getStyleSheet()
								.getFont(view.getAttributes()).getSize();

						return (int) (factor * fontSize);
					}

					return ((int) parseCssLength((String) s
							.getAttribute(decodeString(""))));
				}
			} else if ((s.getAttribute(decodeString("")) != null)
					&& (s.isDefined(decodeString("")))) {
				int span = 0, offset = 0;

				if (view.getParent() instanceof StyledBlockView) {
					span += ((StyledBlockView) view.getParent()).getSpan(
							View.Y_AXIS, getViewIndexInParent(view));
				} else {
					if (view.getParent() instanceof FloatingLineView) {
						span += ((FloatingLineView) view.getParent())
								.getSpan(View.Y_AXIS, getViewIndexInParent(view));
					}
				}

				String value = (String) s
						.getAttribute(decodeString(""));

				if (value != null && value.indexOf("") != -1) {
					value = value.trim();
					float percent = (Float.parseFloat(value.substring(0,
							value.indexOf(""))));

					int heightToUse = 0;
					if ((view.getParent().getParent()) instanceof StyledBlockView) {
						heightToUse = ((StyledBlockView) (view.getParent()
								.getParent())).getSpan(View.Y_AXIS,
								getViewIndexInParent(view.getParent()));
					} else {
						if ((view.getParent().getParent()) instanceof CssParagraphView) {
							heightToUse = ((CssParagraphView) (view.getParent().getParent()))
									.getSpan(View.Y_AXIS,
											getViewIndexInParent(view
													.getParent()));
						}
					}

					offset = (int) ((float) (heightToUse * percent) / 100.0F);
				} else {
					if ((value != null)
							&& (value.indexOf(decodeString("")) != -1)) {
						value = value.trim();
						float factor = (Float
								.parseFloat(value.substring(0, value
										.indexOf(decodeString("")))));

						int fontSize = ((EditableHtmlDocument) view
								.getDocument()).getStyleSheet()
								.getFont(view.getAttributes()).getSize();

						return -(int) (factor * fontSize);
					}

					return -((int) parseCssLength((String) s
							.getAttribute(decodeString(""))));
				}

				return -offset;
			}
		} catch (Throwable t) {
			// fall back to the view's own attributes
		}

		try {
			AttributeSet s2 = view.getAttributes();

			if ((s2.getAttribute(decodeString("")) != null)
					&& (s2.isDefined(decodeString("")))) {
				String value = (String) s2
						.getAttribute(decodeString(""));

				if (value != null && value.indexOf("") != -1) {
					value = value.trim();
					float percent = (Float.parseFloat(value.substring(0,
							value.indexOf(""))));

					int heightToUse = 0;
					if ((view.getParent().getParent()) instanceof StyledBlockView) {
						heightToUse = ((StyledBlockView) (view.getParent()
								.getParent())).getSpan(View.Y_AXIS,
								getViewIndexInParent(view.getParent()));
					} else {
						if ((view.getParent().getParent()) instanceof CssParagraphView) {
							heightToUse = ((CssParagraphView) (view.getParent().getParent()))
									.getSpan(View.Y_AXIS,
											getViewIndexInParent(view
													.getParent()));
						}
					}

					return ((int) ((float) (heightToUse * percent) / 100.0F));
				} else {
					if ((value != null)
							&& (value.indexOf(decodeString("")) != -1)) {
						value = value.trim();
						float factor = (Float
								.parseFloat(value.substring(0, value
										.indexOf(decodeString("")))));

						int fontSize = ((EditableHtmlDocument) view
								.getDocument()).getStyleSheet()
								.getFont(view.getAttributes()).getSize();

						return (int) (factor * fontSize);
					}

					return ((int) parseCssLength((String) s2
							.getAttribute(decodeString(""))));
				}
			} else if ((s2.getAttribute(decodeString("")) != null)
					&& (s2.isDefined(decodeString("")))) {
				int span = 0, offset = 0;

				span += ((StyledBlockView) view.getParent())
						.getSpan(View.Y_AXIS, getViewIndexInParent(view));

				String value = (String) s2
						.getAttribute(decodeString(""));

				if (value != null && value.indexOf("") != -1) {
					value = value.trim();
					float percent = (Float.parseFloat(value.substring(0,
							value.indexOf(""))));

					int heightToUse = 0;
					if ((view.getParent().getParent()) instanceof StyledBlockView) {
						heightToUse = ((StyledBlockView) (view.getParent()
								.getParent())).getSpan(View.Y_AXIS,
								getViewIndexInParent(view.getParent()));
					} else {
						if ((view.getParent().getParent()) instanceof CssParagraphView) {
							heightToUse = ((CssParagraphView) (view
									.getParent().getParent()))
									.getSpan(View.Y_AXIS,
											getViewIndexInParent(view
													.getParent()));
						}
					}

					offset = (int) ((float) (heightToUse * percent) / 100.0F);
				} else {
					if ((value != null)
							&& (value.indexOf(decodeString("")) != -1)) {
						value = value.trim();
						float factor = (Float
								.parseFloat(value.substring(0, value
										.indexOf(decodeString("")))));

						int fontSize = ((EditableHtmlDocument) view
								.getDocument()).getStyleSheet()
								.getFont(view.getAttributes()).getSize();

						return -(int) (factor * fontSize);
					}

					return -((int) parseCssLength((String) s2
							.getAttribute(decodeString(""))));
				}

				return -offset;
			}

			return 0;
		} catch (Throwable t) {
			return 0;
		}
	}

	public static boolean hasOffsetAttribute(View view) {
		AttributeSet s = view.getElement().getAttributes();

		if ((s.getAttribute(decodeString("")) != null)
				&& (s.isDefined(decodeString("")))) {
			return true;
		} else if ((s.getAttribute(decodeString("")) != null)
				&& (s.isDefined(decodeString("")))) {
			return true;
		} else {
			s = view.getAttributes();
			if ((s.getAttribute(decodeString("")) != null)
					&& (s.isDefined(decodeString("")))) {
				return true;
			} else if ((s.getAttribute(decodeString("")) != null)
					&& (s.isDefined(decodeString("")))) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasOffsetAttributeChecked(View view) {
		AttributeSet s = view.getElement().getAttributes();

		if ((s.getAttribute(decodeString("")) != null)
				&& (s.isDefined(decodeString("")))) {
			return true;
		} else if ((s.getAttribute(decodeString("")) != null)
				&& (s.isDefined(decodeString("")))) {
			return true;
		} else {
			s = view.getAttributes();
			if (s == null) {
				return false;
			}
			if ((s.getAttribute(decodeString("")) != null)
					&& (s.isDefined(decodeString("")))) {
				return true;
			} else if ((s.getAttribute(decodeString("")) != null)
					&& (s.isDefined(decodeString("")))) {
				return true;
			}
		}

		return false;
	}

};
