package obnotia.administration.renderers;

import java.awt.Color;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class StyleMetrics {

	static String baseStyle;
	static boolean enabled;
	static boolean blockFlag;
	static HTML.Tag[] inlineTags;

	private static final char[] charTable;
	private static int[] sizes;

	public static float scaleFactor;
	public static Color defaultColor;
	public static Color backgroundColor;
	public static String[] styleNames;
	static StyleEntry[] entries;
	static String[] classNames;

	public static String getElementText(Element el) {
		String name = el.getName();
		AttributeSet a = el.getAttributes();
		if (el.isLeaf()) {
			if (name.equals(decodeString(""))) name = "";

			String s = "";
			int layerTemp = 0;
			for (Enumeration atts = a.getAttributeNames(); atts.hasMoreElements(); ) {
				Object next = atts.nextElement();
				if (next instanceof HTML.Tag) {
					String attName = next.toString();
					String dec = "";
					String clas = "";
					Object ats = a.getAttribute((HTML.Tag) next);
					int layer = 0;

					if (next != HTML.Tag.FONT && next != HTML.Tag.B && next != HTML.Tag.I && next != HTML.Tag.U) {
						if (ats != null && ats instanceof AttributeSet) {
							AttributeSet atts2 = (AttributeSet) ats;
							if (atts2.getAttribute(HTML.Attribute.ID) != null) dec = "";
							else if (atts2.getAttribute(HTML.Attribute.CLASS) != null) {
								StringTokenizer st = new StringTokenizer(atts2.getAttribute(HTML.Attribute.CLASS).toString(), " ");
								while (st.hasMoreTokens()) {
									String tk = st.nextToken();
									clas = clas + "" + tk;
								}
							}

							if (atts2.getAttribute(EditableHtmlDocument.lock) != null) {
								layer = ((Integer) atts2.getAttribute(EditableHtmlDocument.lock)).intValue();
							} else layer = layerTemp;
						}

						// an anchor without href, id or class gets a fixed name
						if (next == HTML.Tag.A && a.getAttribute(HTML.Tag.A) != null) {
							AttributeSet anchorAttributes = (AttributeSet) a.getAttribute(HTML.Tag.A);
							if (anchorAttributes.getAttribute(HTML.Attribute.HREF) == null && dec.equals("") && clas.equals("")) {
								attName = decodeString("");
							}
						}

						attName = attName + dec + clas;

						if (!s.equals("")) {
							if (layer < layerTemp) {
								s = attName + " " + s;
							} else s = s + " " + attName;
						} else s = s + attName;

						if (layerTemp < layer) layerTemp = layer;
					}
				}

			}
			if (!s.equals("") && !name.equals("")) return s + " " + name;
			if (!s.equals("") && name.equals("")) return s;
		}

		if (name.equals(decodeString(""))) name = "";
		return name;
	}

	public static String getElementPath(Element element) {
		String s = getElementText(element);
		Element parentElement = element.getParentElement();
		if (parentElement == null) return s;

		String LinksTemp4 = buildClassSelector(parentElement);

		s = LinksTemp4.trim() + " " + s.trim();

		while (true) {
			parentElement = parentElement.getParentElement();
			if (parentElement == null) break;

			LinksTemp4 = buildClassSelector(parentElement);

			s = LinksTemp4.trim() + " " + s.trim();
		}
		return s;
	}

	public static String stripMarkers(String key) {
		try {
			int index = key.indexOf(decodeString(""));
			int index2 = -1;
			if (index == -1) index = key.indexOf(decodeString(""));

			if (index != -1) index2 = key.indexOf("", index);
			int index3 = key.indexOf(decodeString(""));
			if (index3 == -1) index3 = key.indexOf(decodeString(""));

			if (index2 != -1 && index3 != -1) {
				key = key.substring(index2 + 1, index3);
			}
		} catch (Exception ee) { // malformed input leaves the key unchanged
		}
		return key;
	}

	public static String trimLevels(String value, int layer_level, EditableHtmlDocument htmlDocument) {
		// remove one pair of enclosing markers per nesting level
		int layers = getTableDepth(layer_level, htmlDocument);
		if (layers == 0) return value;

		int firstMarkerX = 0;
		int lastMarkerX = 0;
		int DELtablebuffX = 0;

		for (int xx = 0; xx < layers; xx++) {
			firstMarkerX = value.indexOf(decodeString(""));
			if (firstMarkerX != -1) {
				lastMarkerX = value.lastIndexOf(decodeString(""));

				if (lastMarkerX != -1) {
					DELtablebuffX = value.indexOf("", firstMarkerX);
					value = value.substring(DELtablebuffX + 1, value.lastIndexOf(decodeString("")));
				}
			}
		}
		return value;
	}

	public static boolean isKnownProperty(Object p) {
		if (p == null) return false;
		if (p.toString() == null) return false;
		for (int i = 0; i < classNames.length; i++) {
			if (p.equals(classNames[i])) return true;
		}
		return false;
	}

	static boolean hasKnownProperty(String setting) {
		try {
			String style = setting.toLowerCase();
			StringTokenizer st4 = new StringTokenizer(style, "");

			while (st4.hasMoreTokens()) {
				String set = st4.nextToken();
				StringTokenizer st5 = new StringTokenizer(set, "");
				if (st5.countTokens() >= 2) {
					String key = st5.nextToken();
					st5.nextToken();
					if (isKnownProperty(key.trim())) {
						return true;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
		return false;
	}

	static void addStyleRules(String setting, StyleSheet css, String selector, boolean cascade) {
		try {
			String style = setting.toLowerCase();
			boolean contains = false;
			for (int i = 0; i < classNames.length; i++) {
				if (style.indexOf(classNames[i]) != -1) contains = true;
			}
			if (!contains) return;

			Style ourStyle = css.getStyle(selector.toLowerCase());
			if (ourStyle == null) ourStyle = css.getStyle(selector);
			if (ourStyle == null) ourStyle = css.addStyle(selector, null);
			if (ourStyle == null) return;

			StringTokenizer st4 = new StringTokenizer(style, "");
			while (st4.hasMoreTokens()) {
				String set = st4.nextToken();
				StringTokenizer st5 = new StringTokenizer(set, "");
				if (st5.countTokens() >= 2) {
					String key = st5.nextToken();
					String value = st5.nextToken();
					for (int i = 0; i < classNames.length; i++) {
						key = key.trim();
						if (key.equals(classNames[i])) {
							value = value.trim();
							ourStyle.addAttribute(key, replaceText(value, decodeString(""), ""));
							if (value.indexOf(decodeString("")) != -1) {
								ourStyle.addAttribute(key + decodeString(""), replaceText(value, decodeString(""), ""));
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	static void addStyleAttributes(String setting, StyleSheet css, String selector, boolean cascade) {
		try {
			if (selector != null) selector = selector.toLowerCase().trim();
			String style = setting;
			Style ourStyle = css.getStyle(selector.toLowerCase());
			if (ourStyle == null) ourStyle = css.getStyle(selector);
			if (ourStyle == null) ourStyle = css.addStyle(selector, null);
			if (ourStyle == null) return;

			StringTokenizer st4 = new StringTokenizer(style, "");
			while (st4.hasMoreTokens()) {
				String set = st4.nextToken();
				StringTokenizer st5 = new StringTokenizer(set, "");
				if (st5.countTokens() >= 2) {
					String key = st5.nextToken();
					String value = st5.nextToken();
					key = key.trim();
					value = value.trim();
					if (!value.startsWith(decodeString("")) && !value.startsWith(decodeString(""))) {
						CSS.Attribute cssKey = CSS.getAttribute(key);
						if (cssKey != null) {
							css.addCSSAttribute(ourStyle, cssKey, value);
						}
						if (value.indexOf(decodeString("")) != -1) {
							value = replaceText(value, decodeString(""), "").trim();
							ourStyle.addAttribute(key, value);
							ourStyle.addAttribute(key + decodeString(""), value);
						} else {
							ourStyle.addAttribute(key, value);
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void loadStyleBlocks(String styleStr, StyleSheet ourCss, int screenWidth) {
		StringTokenizer st = new StringTokenizer(styleStr, decodeString(""), true);
		boolean inStyle = false;
		String selector = "";
		String previous = "";
		boolean blockCheck = false;
		boolean result = false;

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.equals("") && previous.indexOf(decodeString("")) == -1) {
				inStyle = true;
			} else if (token.equals("") && inStyle) {
				inStyle = false;
			} else if (previous.indexOf(decodeString("")) != -1 && token.equals("") && (previous.indexOf(decodeString("")) != -1 || previous.indexOf(decodeString("")) != -1)) {
				blockCheck = true;
				try {
					float width = -1.0F;
					float height = -1.0F;
					if (previous.indexOf(decodeString("")) != -1) {
						width = parseCssLength(previous.substring(previous.indexOf(decodeString("")) + 10, previous.indexOf("", previous.indexOf(decodeString("")))).trim());
					}
					if (previous.indexOf(decodeString("")) != -1) {
						height = parseCssLength(previous.substring(previous.indexOf(decodeString("")) + 10, previous.indexOf("", previous.indexOf(decodeString("")))).trim());
					}
					if (height != -1.0F && width != -1.0F && height >= screenWidth && width < screenWidth) result = true;
					else if (width != -1.0F && width <= screenWidth) result = true;
					else if (height != -1.0F && height >= screenWidth) result = true;
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			} else if (previous.indexOf(decodeString("")) != -1 && token.equals("") && (previous.indexOf(decodeString("")) != -1 || previous.indexOf(decodeString("")) != -1)) {
				blockCheck = true;
				result = true;
			} else if (previous.indexOf(decodeString("")) != -1 && token.equals("")) {
				blockCheck = true;
			} else if (token.equals("") && !inStyle && blockCheck) {
				blockCheck = false;
			} else if (!inStyle) selector = token.trim();
			else if (inStyle) {

				try {
					String style = token;
					if (!blockCheck || result)
						addStyleAttributes(style, ourCss, selector, false);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			previous = token;
		}
	}

	public static void loadImportRules(String styleStr, StyleSheet ourCss) {
		StringTokenizer st = new StringTokenizer(styleStr, decodeString(""), true);
		boolean inStyle = false;
		boolean startTag = false;
		String selector = "";

		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			if (token.equals("")) {
				inStyle = true;
			} else if (token.equals("")) {
				inStyle = false;
			} else if (!inStyle && token.trim().startsWith("")) {
				startTag = true;
				selector = token.trim();
			} else if (!inStyle) {
				startTag = false;
			} else if (inStyle) {

				if (startTag) {
					if (selector.equals("")) {
						try {
							String style = token;

							ourCss.loadRules(new StringReader(decodeString("") + style + ""), ourCss.getBase());
						}
						catch (Throwable t) {
						}
					}

					else if (selector.startsWith("")) {
						try {
							String style = token;
							String sel = selector.substring(1);
							ourCss.loadRules(new StringReader(sel.toLowerCase() + "" + style + ""), ourCss.getBase());
						}
						catch (Throwable t) {
						}
					}
				}
				startTag = false;
			}
		}
	}

	public static boolean shouldWriteAttribute(AttributeSet attr, HTML.Tag key, Object val) {
		if (attr.getAttribute(decodeString("")) == Boolean.TRUE) return false;
		if (attr.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMPLIED) return false;
		if (attr != null && attr.isDefined(key)) {
			Object value = attr.getAttribute(key);
			if (val == null ? value == null : !(value == null) && val.equals(value)) {
				return false;
			}
		}
		return true;

	}

	public static AttributeSet resolveAttributes(MutableAttributeSet src, MutableAttributeSet dest, StyleSheet ourCss, HTML.Tag htmlTag) {
		if (htmlTag != null) {
			Style ourStyle = ourCss.getStyle(htmlTag.toString());
			if (ourStyle != null) {
				Enumeration srcAtts = src.getAttributeNames();
				while (srcAtts.hasMoreElements()) {
					Object key = srcAtts.nextElement();

					if (!ourStyle.isDefined(key)) {
						dest.addAttribute(key, src.getAttribute(key));
					}

				}
			} else dest.addAttributes(src);
		}
		return dest;
	}

	public static String trimBetweenLevels(String value, int firstLayerX, int lastLayerX, EditableHtmlDocument htmlDocument) {
		int firstLayer = divDepth(firstLayerX, htmlDocument);
		int lastLayer = divDepth(lastLayerX, htmlDocument);
		int totalLayers = 0;
		Element layer1 = htmlDocument.getDivAt(firstLayerX);
		Element layer2 = htmlDocument.getDivAt(lastLayerX);

		int firstMarkerX = 0;
		int DELtablebuffX = 0;

		// levels shared by both positions; the first position's depth when they lie in different elements
		totalLayers = Math.min(firstLayer, lastLayer);
		if (firstLayer != lastLayer && layer1 != layer2) {
			totalLayers = firstLayer;
		}
		if (totalLayers <= 0) return value;

		for (int x = 0; x < totalLayers; x++) {
			firstMarkerX = value.indexOf(decodeString(""));
			if (firstMarkerX != -1 && value.lastIndexOf(decodeString("")) != -1 && firstMarkerX < value.lastIndexOf(decodeString(""))) {
				DELtablebuffX = value.indexOf("", firstMarkerX);
				value = value.substring(DELtablebuffX + 1, value.lastIndexOf(decodeString("")));
			}
		}
		return value;
	}

	static ColumnLayout createColumnLayout(LayoutHost host) {
		return new ColumnLayout(host);
	}

	static RowLayout createRowLayout(LayoutHost host) {
		return new RowLayout(host);
	}

	static void distributeSpans(LayoutIterator lr, int targetSpan) {
		long preferred = 0L;
		int lastMargin = 0;
		int totalSpacing = 0;
		int count = lr.getCount();
		int weightCount = 2;
		long[] gain = new long[weightCount];
		long[] loss = new long[weightCount];
		for (int spanIndex = 0; spanIndex < weightCount; spanIndex++) {
			loss[spanIndex] = 0L;
			gain[spanIndex] = 0L;
		}

		for (int i = 0; i < count; i++) {
			lr.setIndex(i);
			int margin = lastMargin;
			lr.setOffset(Math.max(margin, (int) lr.getLeadingMargin()));
			if (lr.getOffset() != 0) {
				lr.setOffset(lr.getOffset() - margin);
				totalSpacing += lr.getOffset();
			}
			long span = (long) lr.getPreferredSpan((float) targetSpan);
			lr.setSpan((int) span);
			preferred += span;
			gain[lr.getAdjustmentWeight()] += (long) lr.getMaximumSpan((float) targetSpan) - span;
			loss[lr.getAdjustmentWeight()] += span - (long) lr.getMinimumSpan((float) targetSpan);
			lastMargin = (int) lr.getTrailingMargin();
		}

		// running totals of the room available up to each weight
		for (int i = 1; i < weightCount; i++) {
			gain[i] += gain[i - 1];
			loss[i] += loss[i - 1];
		}

		int available = targetSpan - totalSpacing;
		long diff = available - preferred;
		long[] room = diff > 0L ? gain : loss;
		long needed = Math.abs(diff);
		int limit;
		for (limit = 0; limit <= 1 && room[limit] < needed; limit++) {
		}
		float ratio = 0.0F;
		if (limit <= 1) {
			long rest = needed - (limit > 0 ? room[limit - 1] : 0L);
			if (rest != 0L) {
				ratio = (float) rest / (room[limit] - (limit > 0 ? room[limit - 1] : 0L));
			}
		}

		int offs = 0;
		for (int i = 0; i < count; i++) {
			lr.setIndex(i);
			lr.setOffset(lr.getOffset() + offs);
			if (i == count - 1) {
				lr.setSpan(targetSpan - offs);
			} else {
				if (lr.getAdjustmentWeight() < limit) {
					if (available > preferred) {
						lr.setSpan((int) Math.floor(lr.getMaximumSpan((float) targetSpan)));
					} else {
						lr.setSpan((int) Math.ceil(lr.getMinimumSpan((float) targetSpan)));
					}
				} else if (lr.getAdjustmentWeight() == limit) {
					int change;
					if (available > preferred) {
						change = (int) Math.floor(ratio * ((int) lr.getMaximumSpan((float) targetSpan) - lr.getSpan()));
					} else {
						change = (int) Math.floor(ratio * (lr.getSpan() - (int) lr.getMinimumSpan((float) targetSpan)));
					}
					lr.setSpan(lr.getSpan() + (available > preferred ? change : -change));
				}
				offs = (int) Math.min((long) offs + lr.getSpan(), 2147483647L);
			}
		}
	}

	static SizeRequirements computeRequirements(LayoutIterator lr, SizeRequirements requests) {
		long min = 0L;
		long max = 0L;
		long pref = 0L;
		int nextOffset = 0;
		int layoutSpan = 0;
		int count = lr.getCount();

		for (int i = 0; i < count; i++) {
			lr.setIndex(i);

			int previousOffset = nextOffset;
			int nw = Math.max(previousOffset, (int) lr.getLeadingMargin());
			if (nw != 0) {
				layoutSpan += nw - previousOffset;
			}
			pref += (long) (int) lr.getPreferredSpan(0.0F);
			min = (long) (min + lr.getMinimumSpan(0.0F));
			max = (long) (max + lr.getMaximumSpan(0.0F));
			nextOffset = (int) lr.getTrailingMargin();
		}
		min -= layoutSpan;
		pref -= layoutSpan;
		max -= layoutSpan;

		if (requests == null) {
			requests = new SizeRequirements();
		}
		requests.minimum = (min > 2147483647L) ? Integer.MAX_VALUE : (int) min;
		requests.preferred = (pref > 2147483647L) ? Integer.MAX_VALUE : (int) pref;
		requests.maximum = (max > 2147483647L) ? Integer.MAX_VALUE : (int) max;
		return requests;
	}

	// XOR each character with a five-value rotating key
	private static String decodeString(String input) {
		if (input.length() == 0) return input;
		char[] chars = input.toCharArray();
		int n = chars.length;
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 46;
					break;
				case 1:
					key = 74;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 3;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < n);
		return new String(chars);
	}

}
