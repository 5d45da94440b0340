/*
 * Static helpers for a Swing HTML editor built on HTMLDocument and its view tree. They read CSS
 * and HTML attributes from elements and views to answer layout questions: block, float, clear,
 * display, alignment, margins, padding, borders, offsets and widths. They also paint CSS borders
 * with rounded corners, find views, components and elements by walking down from the root view,
 * and edit the element tree directly through AbstractDocument events that carry undo records.
 * Other groups build selector-like names and paths for elements, cached in maps on the document's
 * HtmlStyleResolver, load style rules into a StyleSheet, and transform strings: replacement,
 * Base64, quoted-printable and Roman numerals. Shared static state is set once in the static
 * initializer, and applyDpiScaling updates scaleFactor.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Toolkit;
import java.util.Enumeration;
import javax.swing.JEditorPane;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.Utilities;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;
import javax.swing.JComponent;
import javax.swing.text.ComponentView;
import obnotia.javascript.engine.DocumentElement;
import java.awt.Container;
import java.awt.font.TextAttribute;
import java.io.StringWriter;
import java.util.StringTokenizer;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLDocument;
import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.html.BlockView;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.BasicStroke;
import java.util.HashMap;
import javax.swing.text.MutableAttributeSet;
import java.io.StringReader;
import javax.swing.SizeRequirements;

public class StyleMetrics {

  /**
   * enabled is set in the static initializer from a system property and makes applyDpiScaling use
   * 72 instead of 96 as its base resolution. blockFlag is set there from a prefix test of
   * baseStyle.
   */
  static boolean enabled = false, blockFlag = false;
  /**
   * Last scale computed by applyDpiScaling: the screen resolution divided by the base resolution.
   * It stays 1.0 until that method gets past its early returns.
   */
  public static float scaleFactor = 1.0f;
  /**
   * The 64 Base64 alphabet characters in index order. The static initializer fills it and
   * encodeBase64 uses it to turn each 6-bit value into a character.
   */
  private static final char[] charTable;
  // reverse lookup: character -> its index in charTable
  private static int[] sizes ;
  /**
   * Value of a system property read at class load, or null when it is absent or unreadable.
   * getPlatformProperty returns it and applyDpiScaling tests its prefix.
   */
  static String baseStyle;
  /**
   * Tag lists tested by isBlockElement and isParagraphElement, filled in the static initializer.
   * Tags are compared by identity against the element's name attribute.
   */
  static HTML.Tag[] blockTags, inlineTags;
  /**
   * Roman numeral letters per decimal position, used by romanDigits: index 0 units, 1 tens, 2
   * hundreds, 3 thousands. Element 0 is the one-unit letter and element 1 the five-unit letter.
   * The thousands entry has only the one-unit letter.
   */
  static final char[][] charSequences;

  /**
   * Four side names passed to resolveBorderShorthand. Their index order decides which token of a
   * one- to four-token shorthand each side receives.
   */
  public static String[] names;
  /**
   * Screen resolution in dots per inch, 96 until the static initializer asks the default Toolkit.
   * parseCssLength scales lengths by it and getBaseFontSize returns it.
   */
  static int depth = 96;
  /**
   * Light gray (211, 211, 211) used for the bottom and right edges of table borders painted from
   * the HTML border attribute. darkBorderColor is its darker shade and is used for the top and
   * left edges.
   */
  static Color highlightColor = new Color(211, 211, 211);
  static Color darkBorderColor = highlightColor.darker();

  /**
   * A single-element dash array means equal on and off lengths. createStroke uses dashPattern for
   * 2-unit segments and dotPattern for 7-unit segments.
   */
  static float[] dashPattern = new float[] {2};
  static float[] dotPattern = new float[] {7};
  /**
   * Fully transparent white used as a sentinel. getColorFromAttribute returns this exact object
   * when it finds no color, and the side border color getters compare by identity (!=) to decide
   * whether to keep searching. Replacing it with an equal but different Color object would defeat
   * those checks.
   */
  public static Color defaultColor = new Color(1.0f, 1.0f, 1.0f, 0.0f);
  /**
   * Fully transparent gray that getColorFromAttribute returns for some recognised values. Anything
   * painted with it does not show, yet callers treat it as a real color rather than as the
   * sentinel.
   */
  public static Color backgroundColor = new Color(.5f, .5f, .5f, 0.0f);

static {
    // Class setup runs in textual order: system properties and flags, tag lists, Base64 tables,
    // Roman letters, screen resolution, then names. Field initializers below the block, such as
    // classNames, run after it.
    String tempName = null;

    // Any Throwable from getProperty, such as a SecurityException, is swallowed, so class loading
    // continues with both values null and both flags false.
    try {
      baseStyle = System.getProperty(decodeString(""));
      tempName = System.getProperty(decodeString(""));
    }
    catch (Throwable t) {}
    // enabled depends on a case-insensitive prefix test of the second property. A missing property
    // leaves it false.
    if (tempName != null && tempName.toLowerCase().startsWith(decodeString(""))) {
      enabled = true;
    }

    // blockFlag uses a case-sensitive prefix test of baseStyle and is left false when baseStyle is
    // null.
    if (baseStyle != null) {
      if (baseStyle.startsWith(decodeString(""))) {
        blockFlag = true;
      }
    }

    // isBlockElement also asks TagRegistry about element names not listed here.
    blockTags = new HTML.Tag[] {
        HTML.Tag.BLOCKQUOTE,
        HTML.Tag.BODY,
        HTML.Tag.CAPTION,
        HTML.Tag.CENTER,
        HTML.Tag.DD,
        HTML.Tag.DIR,
        HTML.Tag.DIV,
        HTML.Tag.DL,
        HTML.Tag.FORM,
        HTML.Tag.FRAMESET,
        HTML.Tag.HTML,
        HTML.Tag.LI,
        HTML.Tag.OL,
        HTML.Tag.TABLE,
        HTML.Tag.TD,
        HTML.Tag.TR, HTML.Tag.UL
    };

    // Includes IMPLIED, the tag HTMLDocument gives to paragraphs the parser creates without
    // markup.
    inlineTags = new HTML.Tag[] {
        HTML.Tag.P,
        HTML.Tag.H1,
        HTML.Tag.H2,
        HTML.Tag.H3,
        HTML.Tag.H4,
        HTML.Tag.H5,
        HTML.Tag.H6,
        HTML.Tag.IMPLIED,
        HTML.Tag.DT
    };

    // Builds the Base64 alphabet and its reverse table, so sizes['A'] is 0 and sizes['/'] is 63.
    // Both tables must be filled before encodeBase64 or decodeBase64 run.
    String tableValue = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    charTable = tableValue.toCharArray();
    sizes = new int[128];

    for (int i = 0; i < charTable.length; i++) {
      sizes[charTable[i]] = i;
    }

    // The thousands row has a single letter, so romanDigits can only use its one-unit entry there.
    charSequences = new char[][] {{'i', 'v'}, {'x', 'l'}, {'c', 'd'}, {'m'}};

    // Replaces the default 96 with the real screen resolution. In a headless environment the
    // Toolkit call throws and the default stays.
    try {
      depth = Toolkit.getDefaultToolkit().getScreenResolution();
    } catch (Throwable t) {}

    // names must be filled before getTopBorderStyle and the other side getters pass it to
    // resolveBorderShorthand.
    names = new String[] {decodeString(""), decodeString(""), decodeString(""),
        decodeString("")};
  }

  /**
   * Keys for the four margin sides in the order top, right, bottom, left, matching the keys
   * getMarginTop, getMarginRight, getMarginBottom and getMarginLeft pass on. expandBorderShorthand
   * spreads shorthand tokens over this order.
   */
  static Tag[] borderAttributes = {
      Tag.TAG_SEVEN,
      Tag.TAG_SIX,
      Tag.TAG_EIGHT,
      Tag.TAG_FIVE
  };

  /**
   * Four keys that expandPaddingShorthand fills in index order, spreading the tokens the same way
   * as borderAttributes.
   */
  static CssName[] rules = new CssName[] {
      CssName.cssAttr07,
      CssName.cssAttr06,
      CssName.cssAttr08,
      CssName.cssAttr05,
  };

  /**
   * Property names accepted by isKnownProperty, hasKnownProperty and addStyleRules. Matching is by
   * String.equals, or by indexOf in the containment pre-check of addStyleRules.
   */
  static String[] classNames = new String[] {decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""),
      decodeString(""), decodeString(""),
      decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
      decodeString("")};

  /**
   * Returns the property value read at class load, which may be null.
   */
  public static String getPlatformProperty() {
    return baseStyle;
  }

  /**
   * True when the second system property matched its prefix at class load. isFlagOneAlt returns
   * the same flag.
   */
  public static boolean isFlagOne () {
    return enabled;
  }

  public static boolean isFlagOneAlt () {
    return enabled;
  }

  /**
   * Replaces only the first occurrence of searchText, searching paragraph by paragraph from offset
   * 0. Each pass reads the paragraph element that holds startIndex and searches its text from
   * startIndex's position inside it. On a miss startIndex moves on by one character, so the same
   * paragraph is read again until startIndex leaves it. The loop ends at the document end position
   * or at the first replacement. Any exception, for example a BadLocationException, is printed and
   * ends the search.
   */
  public static void replaceText(String searchText, String replacementText,
                                 JTextComponent txtPane,
                                 boolean matchCase) {
    int foundIndex = -1;
    int startIndex = -1;
    String currText;

    try {
      while (foundIndex == -1) {
        // The first pass starts at offset 0. Later passes test the end position before reading.
        if (startIndex == -1) {
          startIndex = 0;
        }
        else if (startIndex >= txtPane.getDocument().getEndPosition().
                 getOffset()) {
          return;
        }
        Element par = Utilities.getParagraphElement(txtPane, startIndex);
        int parStart = par.getStartOffset();
        // The paragraph text includes its trailing newline, so a searchText ending in a newline
        // can match at the end of a paragraph.
        currText = txtPane.getText(parStart, par.getEndOffset() - parStart);
        if (matchCase) {
          foundIndex = currText.indexOf(searchText, startIndex -
                                        parStart);
        }
        else {
          // Case-insensitive mode lowercases both strings. The match index stays usable only while
          // lowercasing keeps the string length unchanged, which holds for ASCII.
          foundIndex = currText.toLowerCase().indexOf(searchText.toLowerCase(),
                                                      startIndex - parStart);
        }

        // foundIndex is relative to the paragraph, so parStart is added back. For a paragraph
        // starting at 10 with a match at 3, offsets 13 to 13 + searchText.length() are replaced.
        if (foundIndex != -1) {
          ((AbstractDocument)txtPane.getDocument()).replace(foundIndex
              + parStart,
              searchText.length(),
              replacementText, null);
          startIndex = parStart + foundIndex + searchText.length();
          break;
        }
        startIndex++;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * True when the element's name attribute is one of blockTags. Otherwise it is true when
   * TagRegistry knows the element's name and reports it as block-level. The name attribute is
   * compared by identity, which works because HTML.Tag constants are shared instances.
   */
  public static boolean isBlockElement(Element elem) {
    for (int i = 0; i < blockTags.length; i++) {
      if (blockTags[i] == (HTML.Tag) elem.getAttributes().getAttribute(
          StyleConstants.NameAttribute)) {
        return true;
      } else if (TagRegistry.isKnownTag(elem.getName())) {
        if (TagRegistry.isBlockTag(elem.getName())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True when the name attribute is one of inlineTags: P, H1 to H6, IMPLIED or DT. Any other
   * element gives false, including one without a tag.
   */
  public static boolean isParagraphElement(Element elem) {
    for (int i = 0; i < inlineTags.length; i++) {
      if (inlineTags[i] == (HTML.Tag) elem.getAttributes().getAttribute(
          StyleConstants.NameAttribute)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Debug text of an attribute set: one line per key with its value and the classes of both.
   * Nested attribute sets are expanded recursively between fixed separators. A null set gives an
   * empty string. Text is joined with +=, so the cost grows with the square of the output length.
   */
  public static String describeAttributes(AttributeSet as) {
    if (as == null) {
      return "";
    }
    Enumeration enm = as.getAttributeNames();
    String result = "";
    Object key, value;
    while (enm.hasMoreElements()) {
      key = enm.nextElement();
      value = as.getAttribute(key);
      if (value instanceof AttributeSet) {
        result += key + decodeString("") + decodeString("") + describeAttributes( (AttributeSet) value) + decodeString("");
      }
      else {
        result += "\n" + key + "" + value + decodeString("") + key.
            getClass() + decodeString("") + value.getClass();
      }
    }
    return result;
  }

  /**
   * Depth-first, pre-order search of the pane's view tree for the view whose element is elem,
   * compared by identity. Returns the first match in document order, or null. A null child at the
   * top level stops the whole search with null, whereas findViewInChildren skips null children and
   * continues.
   */
  public static View findViewForElement(Element elem, JEditorPane ctrl) {

    View root = ctrl.getUI().getRootView(ctrl), child = null, tmp = null;
    for (int i = 0; i < root.getViewCount(); i++) {
      child = root.getView(i);
      if (child == null) {
        return null;
      }
      if (child.getElement() == elem) {
        return child;
      }
      else {
        // Only views with children are searched further, which keeps the recursion away from leaf
        // views.
        if (child.getViewCount() > 0) {
          tmp = findViewInChildren(child, elem);
          if (tmp != null) {
            return tmp;
          }
        }
      }
    }
    return null;
  }

  /**
   * Recursive half of findViewForElement: a pre-order search below root that skips null children.
   * Returns null when no view below root has elem.
   */
  protected static View findViewInChildren(View root, Element elem
                                           ) {
    View child, tmp;

    for (int i = 0; i < root.getViewCount(); i++) {
      child = root.getView(i);
      if (child == null) {
        continue;
      }
      if (child.getElement() == elem) {
        return child;
      }
      else {
        if (child.getViewCount() > 0) {
          tmp = findViewInChildren(child, elem);
          if (tmp != null) {
            return tmp;
          }
        }
      }
    }
    return null;
  }

  /**
   * Walks upward from root's parent and returns the nearest ancestor whose element is elem. root
   * itself is never tested. The recursion depth equals the distance to the top of the view tree.
   */
  protected static View findViewInParents(View root,
                                          Element elem) {
    View parent = root.getParent();
    if (parent != null) {
      if (parent.getElement() == elem) {
        return parent;
      }
      else {
        parent = findViewInParents(parent, elem);
        if (parent != null) {
          return parent;
        }
      }
    }
    return null;
  }

  /**
   * Looks for a block display value in three places in turn: the style sheet rule for the
   * element's tag, the element's own attributes, and the view's resolved attributes. The first
   * place that matches decides. The name attribute is cast to HTML.Tag, so an element whose name
   * attribute is a String throws ClassCastException.
   */
  public static boolean hasDisplayRule(View elem, StyleSheet sheet) {

    Style style = sheet.getRule( (HTML.Tag) elem.getElement().getAttributes().
                                getAttribute(StyleConstants.NameAttribute),
                                elem.getElement());
    if (style != null) {
      if (hasBlockDisplay(style, sheet)) {
        return true;
      }
    }
    AttributeSet as = elem.getElement().getAttributes();
    if (hasBlockDisplay(as, sheet)) {
      return true;
    }
    as = elem.getAttributes();
    if (hasBlockDisplay(as, sheet)) {
      return true;
    }

    return false;
  }

  /**
   * True when DISPLAY is defined in this set itself and its text equals one of two fixed values,
   * ignoring case. isDefined does not look through the resolve parent, so a DISPLAY that is only
   * inherited does not count.
   */
  public static boolean hasBlockDisplay(AttributeSet as, StyleSheet sheet) {
    if (as.getAttribute(CSS.Attribute.DISPLAY) != null && as.isDefined(CSS.Attribute.DISPLAY)) {
      if (as.getAttribute(CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(decodeString(""))) {
        return true;
      }
      else if (as.getAttribute(CSS.Attribute.DISPLAY).toString().
               equalsIgnoreCase(decodeString(""))) {
        return true;
      }
    }
    return false;
  }

    /**
     * Recognises an IMPLIED paragraph view whose first child is also IMPLIED and whose first
     * grandchild is an IMG. targetView must have at least one child, because getView(0) is read
     * without a count check. The grandchild test is skipped when the child has no views.
     */
    public static boolean isImageWrapper(View targetView) {

      boolean result = false;
      if (hasTag(targetView.getElement(), HTML.Tag.IMPLIED)) {
        View child = targetView.getView(0);
        if (hasTag(child.getElement(), HTML.Tag.IMPLIED)) {
          if (child.getViewCount() > 0) {
            child = child.getView(0);
            if (hasTag(child.getElement(), HTML.Tag.IMG)) {
              result = true;
            }
          }
        }
      }
      return result;
    }


  /**
   * Decides centring from the first source present. An HTML ALIGN attribute alone decides; without
   * it CSS TEXT_ALIGN decides; without both, only a CENTER element counts. Each value is compared
   * with a fixed value, ignoring case, so an ALIGN with another value returns false even when
   * TEXT_ALIGN would say otherwise.
   */
  public static boolean isCentered(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(HTML.Attribute.ALIGN) != null
        &&
        atts.containsAttribute(HTML.Attribute.ALIGN,
                               atts.getAttribute(HTML.Attribute.ALIGN))) {

      return atts.getAttribute(HTML.Attribute.ALIGN).toString()
          .equalsIgnoreCase(decodeString(""));
    }

    if (atts.getAttribute(CSS.Attribute.TEXT_ALIGN) != null
        &&
        atts.containsAttribute(CSS.Attribute.TEXT_ALIGN,
                               atts.getAttribute(CSS.Attribute.TEXT_ALIGN))) {

      return atts.getAttribute(CSS.Attribute.TEXT_ALIGN).toString()
          .equalsIgnoreCase(decodeString(""));
    }

    if (atts.getAttribute(CssName.alignAttribute) != null
        &&
        atts.containsAttribute(CssName.alignAttribute,
                               atts.getAttribute(CssName.alignAttribute))
        &&
        atts.getAttribute(CssName.alignAttribute)
        .equals(decodeString(""))) {

    }

    // Reached only when neither ALIGN nor TEXT_ALIGN is present. A CENTER element is then centred
    // whatever its other attributes are.
    if (hasTag(atts, HTML.Tag.CENTER)) {
      return true;
    }
    return false;

  }

  /**
   * True when the view's attribute under a fixed key is missing or equals one of two values,
   * ignoring case. The value is cast to String, so a non-string value throws ClassCastException.
   */
  public static boolean isPlainView(View view) {
    String s = (String) view.getAttributes().getAttribute(decodeString(""));
    if (s == null || s.equalsIgnoreCase(decodeString(""))
        || s.equalsIgnoreCase(decodeString(""))) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * True when a marker substring occurs in one of four values, tested in this order: the element's
   * locally defined DISPLAY, another locally defined property of the element, and the same two
   * properties in the view's resolved attributes. Each value must be defined in its own set, not
   * only inherited.
   */
  public static boolean hasDisplayMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker = elementAttributes.getAttribute(CSS.Attribute.DISPLAY);
    if (marker != null && elementAttributes.isDefined(CSS.Attribute.DISPLAY)) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    AttributeSet viewAttributes = view.getAttributes();
    marker = viewAttributes.getAttribute(CSS.Attribute.DISPLAY);
    if (marker != null && viewAttributes.isDefined(CSS.Attribute.DISPLAY)) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Substring test of one fixed property, first in the element's own attributes and then in the
   * view's. The key must be defined in that set itself.
   */
  public static boolean hasFloatMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;
    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    AttributeSet viewAttributes = view.getAttributes();
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same two-step test as hasFloatMarker for another fixed property and marker: element attributes
   * first, then view attributes.
   */
  public static boolean hasPositionMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;

    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    AttributeSet viewAttributes = view.getAttributes();
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Element attributes are tested first. A null view attribute set ends the test with false
   * instead of throwing.
   */
  public static boolean hasClearMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;
    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {

      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    AttributeSet viewAttributes = view.getAttributes();
    if (viewAttributes == null) {
      return false;
    }
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {

      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same pattern as hasClearMarker with another property and marker. A null view attribute set
   * gives false.
   */
  public static boolean hasTableMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;

    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    AttributeSet viewAttributes = view.getAttributes();
    if (viewAttributes == null) {
      return false;
    }
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same element-then-view substring test, guarded against a null view attribute set.
   */
  public static boolean hasListMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;
    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    AttributeSet viewAttributes = view.getAttributes();
    if (viewAttributes == null) {
      return false;
    }
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same element-then-view substring test with its own property and marker, guarded against a null
   * view attribute set.
   */
  public static boolean hasImageMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;

    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    AttributeSet viewAttributes = view.getAttributes();
    if (viewAttributes == null) {
      return false;
    }
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Element attributes, then view attributes, as in the other marker tests. There is one extra
   * rule: a view with no value at all under a fixed key also counts as a match.
   */
  public static boolean hasHiddenMarker(View view, StyleSheet ss) {
    AttributeSet elementAttributes = view.getElement().getAttributes();
    Object marker;

    marker = elementAttributes.getAttribute(decodeString(""));
    if (marker != null && elementAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    AttributeSet viewAttributes = view.getAttributes();
    marker = viewAttributes.getAttribute(decodeString(""));
    if (marker != null && viewAttributes.isDefined(decodeString(""))) {
      if (marker.toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    // Only a view that lacks the key entirely gets true here. A view whose value is present but
    // lacks the marker falls through to false.
    if (viewAttributes.getAttribute(decodeString("")) == null
        && !viewAttributes.isDefined(decodeString(""))) {
      return true;
    }

    return false;
  }

  /**
   * Tests the element's attributes and then the view's with hasClearProperty. hasClearAttributeAlt
   * and hasClearAttributeOther do the same with hasClearValue and hasClearDeclaration, which
   * differ only in the marker they look for in CLEAR.
   */
  public static boolean hasClearAttribute(View view, StyleSheet ss) {
    if (hasClearProperty(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasClearProperty(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * Element attributes first, then view attributes, with hasClearValue.
   */
  public static boolean hasClearAttributeAlt(View view, StyleSheet ss) {
    if (hasClearValue(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasClearValue(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * Element attributes first, then view attributes, with hasClearDeclaration.
   */
  public static boolean hasClearAttributeOther(View view, StyleSheet ss) {
    if (hasClearDeclaration(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasClearDeclaration(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * True when CLEAR is defined locally in atts and its text contains a fixed marker. A CLEAR that
   * is only inherited is ignored.
   */
  public static boolean hasClearProperty(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.CLEAR) != null
        && atts.isDefined(CSS.Attribute.CLEAR)) {
      if (atts.getAttribute(CSS.Attribute.CLEAR).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * True when every key is one of the three EditableHtmlDocument marker keys (lock, changeToken or
   * removeToken). The first other key gives false, and an empty set gives true.
   */
  public static boolean onlyKnownAttributes(AttributeSet atts) {
    Enumeration e = atts.getAttributeNames();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      if (key == EditableHtmlDocument.lock
          || key == EditableHtmlDocument.changeToken
          || key == EditableHtmlDocument.removeToken) {
        continue;
      }
      else {
        return false;
      }
    }
    return true;
  }

  /**
   * Same locally defined CLEAR check as hasClearProperty, with a different marker.
   */
  public static boolean hasClearValue(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.CLEAR) != null
        && atts.isDefined(CSS.Attribute.CLEAR)) {
      if (atts.getAttribute(CSS.Attribute.CLEAR).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Same locally defined CLEAR check, with a third marker.
   */
  public static boolean hasClearDeclaration(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.CLEAR) != null
        && atts.isDefined(CSS.Attribute.CLEAR)) {
      if (atts.getAttribute(CSS.Attribute.CLEAR).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  /**
   * A BoxMetrics view that reports ignoresFloat is never treated as floated. Otherwise the
   * element's attributes and then the view's are tested with isFloatingOrInline, and finally the
   * direct parent with hasFloatStyle. Ancestors above the parent are not examined.
   */
  public static boolean isFloatedInAncestry(View view, StyleSheet ss) {
    if (view instanceof BoxMetrics && ( (BoxMetrics) view).ignoresFloat()) {
      return false;
    }

    if (isFloatingOrInline(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (isFloatingOrInline(view.getAttributes(), ss)) {
      return true;
    }
    if (view.getParent() != null && hasFloatStyle(view.getParent(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * True when hasDisplayNone matches the element's attributes or the view's. Both are compared
   * with the same fixed display value.
   */
  public static boolean hasFloatStyle(View view, StyleSheet ss) {
    if (hasDisplayNone(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasDisplayNone(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * True when DISPLAY is defined locally and equals a fixed value, ignoring case. A null set gives
   * false, so callers can pass view.getAttributes() without checking it.
   */
  public static boolean hasDisplayNone(AttributeSet atts, StyleSheet ss) {
    if (atts == null) {
      return false;
    }
    return atts.getAttribute(CSS.Attribute.DISPLAY) != null
        && atts.isDefined(CSS.Attribute.DISPLAY)
        && atts.getAttribute(CSS.Attribute.DISPLAY)
        .toString()
        .equalsIgnoreCase(decodeString(""));
  }

  /**
   * Same ignoresFloat short cut as isFloatedInAncestry, then isTableFloatAligned on the element's
   * attributes and then on the view's.
   */
  public static boolean hasTableFloat(View view, StyleSheet ss) {
    if (view instanceof BoxMetrics && ( (BoxMetrics) view).ignoresFloat()) {
      return false;
    }
    if (isTableFloatAligned(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (isTableFloatAligned(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * Element attributes first, then the view's resolved attributes, through isCentered.
   */
  public static boolean isCenteredView(View view, StyleSheet ss) {
    if (isCentered(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (isCentered(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * Three tests in order. First, a locally defined FLOAT containing a marker. Second, for TABLE
   * and IMG elements, an ALIGN attribute containing a marker. Third, otherwise, a locally defined
   * DISPLAY containing either of two markers, provided isTableFloatAligned does not also hold. A
   * TABLE or IMG with an ALIGN that lacks the marker never reaches the DISPLAY test. A set with
   * neither that ALIGN nor a defined DISPLAY gives false.
   */
  public static boolean isFloatingOrInline(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.FLOAT) != null
        && atts.containsAttribute(CSS.Attribute.FLOAT,
                                  atts.getAttribute(CSS.Attribute.FLOAT))
        && atts.isDefined(CSS.Attribute.FLOAT)) {
      if (atts.getAttribute(CSS.Attribute.FLOAT).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    if ( (hasTag(atts, HTML.Tag.TABLE) || hasTag(atts, HTML.Tag.IMG))
        && atts.getAttribute(HTML.Attribute.ALIGN) != null
        && atts.containsAttribute(HTML.Attribute.ALIGN,
                                  atts.getAttribute(HTML.Attribute.ALIGN))) {
      if (atts.getAttribute(HTML.Attribute.ALIGN).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    else if (atts.getAttribute(CSS.Attribute.DISPLAY) != null
        && atts.isDefined(CSS.Attribute.DISPLAY)) {
      if ( (atts.getAttribute(CSS.Attribute.DISPLAY).toString().indexOf(decodeString("")) !=
          -1
          ||
          atts.getAttribute(CSS.Attribute.DISPLAY).toString()
          .indexOf(decodeString("")) != -1)
          && !isTableFloatAligned(atts, ss)) {
        return true;
      }
    }
    else {
      return false;
    }
    return false;

  }

  /**
   * True for a FLOAT containing a marker, or for a TABLE whose ALIGN contains a marker. Unlike
   * isFloatingOrInline, FLOAT need not be defined locally; containsAttribute alone decides.
   */
  public static boolean isTableFloatAligned(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.FLOAT) != null
        && atts.containsAttribute(CSS.Attribute.FLOAT,
                                  atts.getAttribute(CSS.Attribute.FLOAT))) {
      if (atts.getAttribute(CSS.Attribute.FLOAT).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    if (hasTag(atts, HTML.Tag.TABLE)
        && atts.getAttribute(HTML.Attribute.ALIGN) != null
        && atts.containsAttribute(HTML.Attribute.ALIGN,
                                  atts.getAttribute(HTML.Attribute.ALIGN))) {
      return atts.getAttribute(HTML.Attribute.ALIGN).toString()
          .indexOf(decodeString("")) != -1;
    }

    return false;

  }

  /**
   * Element attributes first, then the view's, through hasInlineDisplay.
   */
  public static boolean hasDisplayAttribute(View view, StyleSheet ss) {
    if (hasInlineDisplay(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasInlineDisplay(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * True when DISPLAY is defined locally and its text contains a fixed marker. Because this is a
   * substring test, compound display values also match.
   */
  public static boolean hasInlineDisplay(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.DISPLAY) != null
        && atts.isDefined(CSS.Attribute.DISPLAY)) {
      if (atts.getAttribute(CSS.Attribute.DISPLAY).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    return false;
  }

  /**
   * Element attributes first, then the view's, through hasTrimmedDisplay.
   */
  public static boolean hasTrimmedDisplayView(View view, StyleSheet ss) {
    if (hasTrimmedDisplay(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasTrimmedDisplay(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  /**
   * Like hasDisplayNone with another fixed value, but surrounding spaces in the DISPLAY text are
   * trimmed before the case-insensitive comparison.
   */
  public static boolean hasTrimmedDisplay(AttributeSet atts, StyleSheet ss) {
    return atts.getAttribute(CSS.Attribute.DISPLAY) != null
        && atts.isDefined(CSS.Attribute.DISPLAY)
        && atts.getAttribute(CSS.Attribute.DISPLAY).toString().trim()
        .equalsIgnoreCase(decodeString(""));
  }

  /**
   * Applies hasTrimmedDisplay to an element when no view is at hand.
   */
  public static boolean isTrimmedDisplayElement(Element element, StyleSheet ss) {
    return hasTrimmedDisplay(element.getAttributes(), ss);
  }

  /**
   * CSS FONT_WEIGHT decides first. One value gives true and another gives false. A value that
   * passes the marker test is parsed as a number and counts as bold at 700 or above, so 800 is
   * bold and 400 falls through. A value that fails to parse is ignored. Next, any attribute keyed
   * by the STRONG tag gives true. StyleConstants.isBold has the last word.
   */
  public static boolean isBoldStyle(AttributeSet atts) {
    if (atts.getAttribute(CSS.Attribute.FONT_WEIGHT) != null) {
      if (atts.getAttribute(CSS.Attribute.FONT_WEIGHT).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.FONT_WEIGHT).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return false;
      }
      if (atts.getAttribute(CSS.Attribute.FONT_WEIGHT).toString().indexOf(decodeString("")) != -1) {
        try {
          if (Float.parseFloat(atts.getAttribute(CSS.Attribute.FONT_WEIGHT)
                               .toString()) >= 700) {
            return true;
          }
        }
        catch (Throwable e) {
        }
      }
    }
    if (atts.getAttribute(HTML.Tag.STRONG) != null) {
      return true;
    }
    return StyleConstants.isBold(atts);
  }

  /**
   * Two FONT_STYLE values give true and a third gives false, ignoring case. Any other value, or no
   * value, leaves the answer to StyleConstants.isItalic.
   */
  public static boolean isItalicStyle(AttributeSet atts) {
    if (atts.getAttribute(CSS.Attribute.FONT_STYLE) != null) {
      if (atts.getAttribute(CSS.Attribute.FONT_STYLE).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.FONT_STYLE).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.FONT_STYLE).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return false;
      }
    }
    return StyleConstants.isItalic(atts);
  }

  /**
   * Substring test on the lowercased TEXT_DECORATION, so a value listing several decorations still
   * matches. An exact other value gives false. Anything else leaves the answer to
   * StyleConstants.isUnderline.
   */
  public static boolean isUnderlined(AttributeSet atts) {
    if (atts.getAttribute(CSS.Attribute.TEXT_DECORATION) != null) {
      if (atts.getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
          .toLowerCase()
          .indexOf(decodeString("")) != -1) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return false;
      }

    }
    return StyleConstants.isUnderline(atts);

  }

  /**
   * Same scheme as isUnderlined, with its own marker, and StyleConstants.isStrikeThrough as the
   * fallback.
   */
  public static boolean isStrikeThrough(AttributeSet atts) {
    if (atts.getAttribute(CSS.Attribute.TEXT_DECORATION) != null) {
      if (atts.getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
          .toLowerCase()
          .indexOf(decodeString("")) != -1) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return false;
      }
    }
    return StyleConstants.isStrikeThrough(atts);
  }

  /**
   * Either of two substrings of the lowercased VERTICAL_ALIGN gives true, and an exact value gives
   * false. Otherwise StyleConstants.isSuperscript decides.
   */
  public static boolean isSuperscriptStyle(AttributeSet atts) {
    if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN) != null) {
      if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
          .toLowerCase()
          .indexOf(decodeString("")) != -1) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
          .toLowerCase()
          .indexOf(decodeString("")) != -1) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return false;
      }

    }
    return StyleConstants.isSuperscript(atts);

  }

  /**
   * One substring of the lowercased VERTICAL_ALIGN gives true and an exact value gives false.
   * Otherwise StyleConstants.isSubscript decides.
   */
  public static boolean isSubscriptStyle(AttributeSet atts) {
    if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN) != null) {
      if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
          .toLowerCase()
          .indexOf(decodeString("")) != -1) {
        return true;
      }
      if (atts.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
          .equalsIgnoreCase(decodeString(""))) {
        return false;
      }

    }
    return StyleConstants.isSubscript(atts);
  }

  /**
   * Uses the editor pane held by settings for the view lookup.
   */
  public static JComponent getComponentForDocElement(DocumentElement el, EditorSettings settings) {
    return getComponentForElement(el.element, settings.getEditorPane());
  }

  public static JComponent getComponentForDocElementPane(DocumentElement el, JEditorPane
      pane) {
    return getComponentForElement(el.element, pane);
  }

  /**
   * Finds the element's view with findViewForElement and returns that view's component when it is
   * a ComponentView. The component is cast to JComponent, so a plain AWT component throws
   * ClassCastException. Any other kind of view, or no view, gives null.
   */
  public static JComponent getComponentForElement(Element element, JEditorPane pane) {
    View view = findViewForElement(element, pane);
    if (view instanceof ComponentView) {
      return (JComponent) ( (ComponentView) view).getComponent();
    }
    else {
      return null;
    }

  }

  /**
   * Reverse of getComponentForElement, using the pane held by settings.
   */
  public static Element getElementForComponent(JComponent comp, EditorSettings settings) {
    return getElementForComponentPane(comp, settings.getEditorPane());
  }

  /**
   * Returns the element behind the ComponentView that shows comp, or null when no such view is
   * found.
   */
  public static Element getElementForComponentPane(JComponent comp, JEditorPane pane) {
    View view = findViewForComponent(comp, pane);
    if (view != null) {
      return view.getElement();
    }
    else {
      return null;
    }
  }


    /**
     * Returns the first ImageView, in depth-first order, whose dirtyRect contains the point (x,
     * y), so the point must be in the same coordinates as dirtyRect. Children of an ImageView are
     * searched too. Any Throwable during the walk ends it with null.
     */
    public static View findHotspotViewAt(JEditorPane jep, int x, int y) {
        try {
            View rView = jep.getUI().getRootView(jep);
            View curView, btnView;

            for (int i = 0; i < rView.getViewCount(); i++) {
                curView = rView.getView(i);
                if (curView instanceof ImageView) {
                	if (((ImageView)curView).dirtyRect.inside(x, y)) {
                		return curView;
                	}
                }
				if (curView.getViewCount() > 0) {
					btnView = findHotspotViewIn(curView, x, y);
					if (btnView != null) {
						return btnView;
					}
				}
            }
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

	/**
	 * Recursive half of findHotspotViewAt. Returns null when no view below v contains the point.
	 */
	protected static View findHotspotViewIn(View v, int x, int y) {
		View curView = null;
		View btnView = null;
        for (int i = 0; i < v.getViewCount(); i++) {
            curView = v.getView(i);
            if (curView instanceof ImageView) {
            	if (((ImageView)curView).dirtyRect.inside(x, y)) {
            		return curView;
            	}
            }
			if (curView.getViewCount() > 0) {
				btnView = findHotspotViewIn(curView, x, y);
				if (btnView != null) {
					return btnView;
				}
			}
        }
		return null;
	}

    /**
     * Depth-first search for the ComponentView that hosts comp, either directly or as the view of
     * a JScrollPane's viewport. This lets a component placed inside a JScrollPane be found through
     * its pane. Any Throwable gives null.
     */
    public static View findViewForComponent(JComponent comp, JEditorPane jep) {
        try {
            View rView = jep.getUI().getRootView(jep);
            View curView, btnView;

            for (int i = 0; i < rView.getViewCount(); i++) {
                curView = rView.getView(i);
                if (curView instanceof ComponentView) {
                	JComponent c = (JComponent)((ComponentView)curView).getComponent();
                	if (c == comp) return curView;
                	if (c instanceof JScrollPane) {
                		if (((JScrollPane)c).getViewport().getView() == comp) {
                			return curView;
                		}
                	}
                }
				if (curView.getViewCount() > 0) {
					btnView = findViewForComponentIn(curView, comp);
					if (btnView != null) {
						return btnView;
					}
				}
            }
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

	/**
	 * Recursive half of findViewForComponent, with the same direct and scroll-pane tests.
	 */
	protected static View findViewForComponentIn(View v, JComponent comp) {
		View curView = null;
		View btnView = null;
        for (int i = 0; i < v.getViewCount(); i++) {
            curView = v.getView(i);
            if (curView instanceof ComponentView) {
            	JComponent c = (JComponent)((ComponentView)curView).getComponent();
            	if (c == comp) return curView;
            	if (c instanceof JScrollPane) {
            		if (((JScrollPane)c).getViewport().getView() == comp) {
            			return curView;
            		}
            	}
            }
			if (curView.getViewCount() > 0) {
				btnView = findViewForComponentIn(curView, comp);
				if (btnView != null) {
					return btnView;
				}
			}
        }
		return null;
	}

	/**
	 * Returns the nearest ancestor of c that is an EditorSettings, starting with c's parent rather
	 * than c itself. Returns null when c is null or no such ancestor exists.
	 */
	public static EditorSettings findEditorSettings(Container c) {
		if (c == null) return null;
		Container curParent = c;
		// walk up the parent chain until an EditorSettings container is found
		while ((curParent = curParent.getParent()) != null) {
			if (curParent instanceof EditorSettings) {
				return (EditorSettings)curParent;
			}
			if (curParent == null) return null;
		}
		return null;
	}

	/**
	 * Same upward search, starting from the container of the view. A view not yet placed in a
	 * container gives null.
	 */
	public static EditorSettings findEditorSettingsForView(View v) {
		Container c = v.getContainer();
		if (c == null) return null;
		Container curParent = c;
		while ((curParent = curParent.getParent()) != null) {
			if (curParent instanceof EditorSettings) {
				return (EditorSettings)curParent;
			}
			if (curParent == null) return null;
		}
		return null;
	}

    /**
     * Replaces each occurrence of oldValue with newValue unless followMarker comes directly after
     * it. At each step the exact form is searched first, then the all-lowercase form, then the
     * all-uppercase form, each from curStart. A skipped match moves curStart one character on.
     * Example: in "ab abX" with oldValue "ab", newValue "c" and marker "X", the result is "c abX".
     * An empty oldValue would match at every index, so it returns source unchanged, as does
     * newValue equal to oldValue.
     */
    public static String replaceOccurrences(String source, String oldValue, String newValue, String followMarker) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        boolean matchesMarker = false;
        try {
            while (true) {
                if (curStart == -1) break;
                int found = result.indexOf(oldValue, curStart);
                if (found == -1) found = result.indexOf(oldValue.toLowerCase(), curStart);
                if (found == -1) found = result.indexOf(oldValue.toUpperCase(), curStart);
                if (found == -1) {
                    break;
                } else if (followMarker != null) {
                    int length = followMarker.length();
                    matchesMarker = false;
                    // The marker only counts when it fits inside the string. A match at the very
                    // end therefore has no follower and is replaced.
                    if (found+oldValue.length()+length <= result.length()) {
                    	if (result.substring(found+oldValue.length(),found+oldValue.length()+length).equals(followMarker)) {
                    		matchesMarker = true;
                    		curStart = found + 1;
                    	}
                    }
                }
                if (matchesMarker) continue;
                String tmpA = result.substring(0,found);
                marker = "";
                String tmpB = result.substring(found+oldValue.length());
                result = tmpA+newValue+tmpB;
                // The search resumes after the inserted text, so a newValue that contains oldValue
                // is not matched again and the loop ends.
                curStart = tmpA.length() + newValue.length();
            }
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * A null followMarkers replaces every occurrence. The same three-form search as
     * replaceOccurrences is used. Example: "ab ab;" with oldValue "ab", newValue "x" and markers
     * {";"} gives "ab x;". Exceptions, such as a null entry in followMarkers, are printed and the
     * partial result is returned.
     */
    public static String replaceUnlessFollowedBy(String source, String oldValue, String newValue, String[] followMarkers) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        boolean matchesMarker = false;
        try {
            while (true) {
                if (curStart == -1) break;
                int found = result.indexOf(oldValue, curStart);
                if (found == -1) found = result.indexOf(oldValue.toLowerCase(), curStart);
                if (found == -1) found = result.indexOf(oldValue.toUpperCase(), curStart);
                if (found == -1) {
                    break;
                } else if (followMarkers != null) {
                    matchesMarker = false;
                    int length;
                    for (int i = 0; i < followMarkers.length; i++) {
	                    length = followMarkers[i].length();
	                    // A marker longer than the text left after the match cannot follow it, so
	                    // it is skipped rather than read past the end.
	                    if (found+oldValue.length()+length > result.length()) continue;
		                if (!result.substring(found+oldValue.length(), found+oldValue.length()+length).equals(followMarkers[i])) continue;
                        matchesMarker = true;
                        break;
                    }
                    // only occurrences followed by one of the markers are replaced
                    if (!matchesMarker) {
                        curStart = found + 1;
                        continue;
                    }
                }
                String tmpA = result.substring(0,found);
                marker = "";
                String tmpB = result.substring(found+oldValue.length());
                result = tmpA+newValue+tmpB;
                curStart = tmpA.length() + newValue.length();
            }
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        return result;
    }

    /**
     * Splits buf on delims with the delimiters kept as tokens, then replaces each token equal to
     * one of oldValues with newValue. Example: "a,b,a" with delims ",", oldValues {"a"} and
     * newValue "x" gives "x,b,x". A delimiter listed in oldValues would be replaced as well,
     * because delimiters come back as tokens.
     */
    public static StringBuffer replaceTokens(StringBuffer buf, String[] oldValues, String newValue, String delims) {
        StringBuffer result = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(buf.toString(), delims, true);
        boolean matchFound;
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            matchFound = false;
            for (int i = 0; i < oldValues.length; i++) {
                if (oldValues[i].equals(token)) {
                    result.append(newValue);
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) result.append(token);
        }
        return result;
    }

    /**
     * Case-insensitive variant of replaceTokens. The first loop finds a minimum length so that
     * shorter tokens are copied without any comparison. With oldValues {"or", "and"} the minimum
     * is 2, so the token "a" is copied at once.
     */
    public static StringBuffer replaceTokensIgnoreCase(StringBuffer buf, String[] oldValues, String newValue, String delims) {
        int shortestOldValue = 0;
        for (int i = 0; i < oldValues.length; i++) {
            if (oldValues[i].length() < shortestOldValue || shortestOldValue == 0) {
                shortestOldValue = oldValues[i].length();
            }
        }
        StringBuffer result = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(buf.toString(), delims, true);
        boolean matchFound;
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            if (token.length() < shortestOldValue) {
                result.append(token);
                continue;
            }
            matchFound = false;
            for (int i = 0; i < oldValues.length; i++) {
                // Comparing lengths first avoids equalsIgnoreCase on tokens that cannot match.
                if (oldValues[i].length() == token.length()
                && oldValues[i].equalsIgnoreCase(token)) {
                    result.append(newValue);
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) result.append(token);
        }
        return result;
    }

    /**
     * Replaces every occurrence of oldValue. The exact form is looked for first, and only when it
     * no longer occurs from curStart on are the lowercase and then the uppercase forms tried.
     * Example: "Cat CAT cat" with oldValue "Cat" and newValue "dog" becomes "dog CAT dog". The
     * uppercase CAT lies before curStart by the time the uppercase form is tried. An empty
     * oldValue, or newValue equal to oldValue, returns source unchanged.
     */
    public static String replaceAllOccurrences(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        String oldValueUp = oldValue.toUpperCase();
        String oldValueDn = oldValue.toLowerCase();
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(oldValue, curStart);
            if (found == -1) found = result.indexOf(oldValueDn, curStart);
            if (found == -1) found = result.indexOf(oldValueUp, curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            marker = "";
            String tmpB = result.substring(found+oldValue.length());
            result = tmpA+newValue+tmpB;
            // The search resumes after the inserted text, so a newValue that contains oldValue
            // does not cause an endless loop.
            curStart = tmpA.length() + newValue.length();
        }
        return result.toString();
    }

    /**
     * Replaces occurrences found exactly or in a lowercased copy of the current result. Indices
     * from the lowercased copy are applied to the original, which is valid only while lowercasing
     * keeps the string length. Example: "A-a" with oldValue "a" and newValue "b" gives "A-b",
     * because the capital A lies before curStart once the exact match has been replaced.
     */
    public static String replaceAllIgnoreCase(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(oldValue, curStart);
            if (found == -1) found = result.toLowerCase().indexOf(oldValue.toLowerCase(), curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            marker = "";
            String tmpB = result.substring(found+oldValue.length());
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result;
    }

    /**
     * Replaces each span that starts at a fixed marker, found in its exact, lowercase or uppercase
     * form, with newValue. Each span runs to the next occurrence of a second fixed string plus two
     * more characters. Searching resumes after the inserted text.
     */
    public static String replaceMarkers(String source, String newValue) {
        int curStart = 0;
        String result = source;
        String marker = decodeString("");
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(marker, curStart);
            if (found == -1) found = result.indexOf(marker.toLowerCase(), curStart);
            if (found == -1) found = result.indexOf(marker.toUpperCase(), curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            String closingTagName = decodeString("");
            int tagnameLen = result.indexOf(closingTagName, found) - found;
            String tmpB = result.substring(found+tagnameLen+2);
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result;
    }

    /**
     * Two passes: replaceAllOccurrences on oldValue, then replaceWithSpace on oldValue followed by
     * a space.
     */
    public static String replaceWordWithSpace(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        source = replaceAllOccurrences(source, ""+oldValue+"", newValue);
        return replaceWithSpace(source, oldValue+" ", newValue);
    }

    /**
     * Replaces each match of the given text, in its exact, lowercase or uppercase form, with
     * newValue, cutting the source from the match start plus the computed tag length plus one. The
     * search resumes after the inserted text.
     */
    static String replaceWithSpace(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        String oldValueMarked = ""+oldValue;
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(oldValueMarked, curStart);
            if (found == -1) found = result.indexOf(oldValueMarked.toLowerCase(), curStart);
            if (found == -1) found = result.indexOf(oldValueMarked.toUpperCase(), curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            marker = "";
            String closingTagName = "";
            int tagnameLen = result.indexOf(closingTagName, found) - found;
            String tmpB = result.substring(found+tagnameLen+1);
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result;
    }

    /** The nearest paragraph view that holds a view, the view itself included. */
    public static CssParagraphView findParagraphAncestor(View view) {
        // A null view gives null without entering the loop, as does a chain with no
        // CssParagraphView.
        for (View v = view; v != null; v = v.getParent()) {
            if (v instanceof CssParagraphView) {
                return (CssParagraphView) v;
            }
        }
        return null;
    }

    /** Plain text as HTML: the markup characters escaped, each line break a BR. */
    public static String textToHtml(String text) {
        // CR is dropped rather than escaped, so a CRLF pair gives a single BR. Example: "a<b"
        // followed by CR LF becomes "a&lt;b<br>". Quotes are not escaped, so the result is meant
        // for element content, not attribute values.
        StringBuffer html = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '&') {
                html.append("&amp;");
            } else if (c == '<') {
                html.append("&lt;");
            } else if (c == '>') {
                html.append("&gt;");
            } else if (c == '\n') {
                html.append("<br>");
            } else if (c != '\r') {
                html.append(c);
            }
        }
        return html.toString();
    }

    public static String passThrough(String s) {
        int i = 0;
        return s;
    }

    /**
     * Writes the HTML of elem through AttributeFilter, limited to the element's offset range. A
     * writer exception is printed and whatever was written is returned. elem must belong to an
     * HTMLDocument because of the cast.
     */
    public static String serializeElement(Element elem) {
    	HTMLDocument doc = (HTMLDocument)elem.getDocument();
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        StringWriter buf = new StringWriter();
        AttributeFilter writer = new AttributeFilter(buf, doc, start, end-start);
            try {
				writer.writeElement(elem);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        return buf.toString();
    }

    /**
     * True when the element's own attribute under a fixed key equals a fixed value. Otherwise the
     * style sheet rule for the element's tag is checked for the same pair. The rule lookup casts
     * the name attribute to HTML.Tag.
     */
    public static boolean hasStyleMarker(Element elem) {
        if ((elem.getAttributes().getAttribute(decodeString("")) != null)
        && (elem.getAttributes().getAttribute(decodeString("")).equals(decodeString("")))) {
            return true;
        }
        HTMLDocument doc = (HTMLDocument)elem.getDocument();
        AttributeSet aset =
        doc.getStyleSheet().getRule((HTML.Tag)elem.getAttributes().getAttribute(StyleConstants.NameAttribute), elem);
        if ((aset != null) && (aset.getAttribute(decodeString("")) != null) && (aset.getAttribute(decodeString("")).equals(decodeString("")))) {
            return true;
        }
        return false;
    }

    /**
     * Prints each entry with its index to standard output. A null array prints nothing.
     */
    public static void printArray(String[] s) {
        if (s == null) return;
        for (int i = 0; i < s.length; i++) {
            System.out.println(""+i+decodeString("")+s[i]);
        }
    }

    /**
     * Three sources, any of which gives true: TextAttribute.RUN_DIRECTION set to the RTL constant
     * (compared by identity), an HTML DIR attribute equal to a fixed value, or another fixed
     * attribute with a fixed value.
     */
    public static boolean isRightToLeft(View v) {
        AttributeSet as = v.getAttributes();
        Object value = as.getAttribute( TextAttribute.RUN_DIRECTION );
        if ( value == TextAttribute.RUN_DIRECTION_RTL ) {
        	return true;
        }
        if ((as.getAttribute(HTML.Attribute.DIR) != null) && (as.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decodeString("")))) {
        	return true;
        }
        if ((as.getAttribute(decodeString("")) != null) && (as.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString("")))) {
        	return true;
        }
        return false;
    }

    /**
     * True only when the bidi level at offset 0 is exactly 1. A deeper right-to-left level such as
     * 3 gives false.
     */
    public static boolean isRtlPane(JEditorPane ed) {
		if (StyleMetrics.getBidiLevelAt(0, ed) == 1) {
			return true;
		} else {
			return false;
		}
    }

    /**
     * Same test as isRtlPane, applied directly to a document.
     */
    public static boolean isRtlDocument(HTMLDocument doc) {
		if (StyleMetrics.getBidiLevelAt(0, doc) == 1) {
			return true;
		} else {
			return false;
		}
    }

    /**
     * Level of the bidi run that contains pos. getElementIndex on the bidi root picks the run, and
     * the run's attributes carry the level. pos must be inside the document.
     */
    public static int getBidiLevelAt(int pos, HTMLDocument doc) {
        Element e0 = doc.getBidiRootElement();
        int level = StyleConstants.getBidiLevel(
        	e0.getElement(e0.getElementIndex(pos)).getAttributes()
        );
        return level;
    }

    /**
     * Casts the pane's document to HTMLDocument, so panes holding other document types throw
     * ClassCastException.
     */
    public static int getBidiLevelAt(int pos, JEditorPane ed) {
        HTMLDocument doc = (HTMLDocument)ed.getDocument();
        return getBidiLevelAt(pos, doc);
    }

    /**
     * True in two cases. In the first, the element's HTML ALIGN equals one value, ignoring case,
     * and the element's attributes also hold ALIGN with a second value. In the second, the element
     * has no ALIGN and the view's CSS FLOAT text equals a third value. ALIGN must be a String:
     * otherwise the cast throws and the Throwable handler returns false.
     */
    public static boolean hasAlignMarker(View v) {
        AttributeSet as = v.getElement().getAttributes();
        try {
            boolean usedCSS = false;
            Object alignValue = as.getAttribute(HTML.Attribute.ALIGN);
            as.getAttribute(StyleConstants.NameAttribute);
            // CSS FLOAT from the view's resolved attributes is consulted only when the element
            // carries no HTML ALIGN. usedCSS records that the value came from there.
            if ((alignValue == null)
            && v.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null) {
            	alignValue = v.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
            	usedCSS = true;
            }
            if (!((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (as.containsAttribute(HTML.Attribute.ALIGN, decodeString("")))
            || (((alignValue != null)
            	&&(usedCSS)
            	&&(alignValue.equals(decodeString(""))))))) {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * TEXT_ALIGN is taken from the element, or from the view's resolved attributes only when the
     * element has none. A match with a fixed value, ignoring case, gives true. Without that match,
     * an HTML ALIGN string equal to one value, and held in the set as another, decides. Any
     * Throwable gives false.
     */
    public static boolean hasTextAlignMarker(View v) {
        try {
        	Object textAlignValue = v.getElement().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	if (textAlignValue == null) {
        		textAlignValue = v.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	}
            Object alignValue = v.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            Object tagValue = v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (textAlignValue != null
            && (textAlignValue.toString().equalsIgnoreCase(decodeString("")))) {
                return true;
            } else if ((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (v.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, decodeString("")))) {
                return true;
            } else {
            	return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Same order of sources as hasTextAlignMarker: element TEXT_ALIGN, then view TEXT_ALIGN, then
     * HTML ALIGN, each compared with fixed values.
     */
    public static boolean hasTextAlignMarkerAlt(View v) {
        try {
        	Object textAlignValue = v.getElement().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	if (textAlignValue == null) {
        		textAlignValue = v.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	}
            Object alignValue = v.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            Object tagValue = v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (textAlignValue != null
            && (textAlignValue.toString().equalsIgnoreCase(decodeString("")))) {
                return true;
            } else if ((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (v.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, decodeString("")))) {
                return true;
            } else {
            	return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Same conditions as hasAlignMarker, written with an explicit else. A non-string ALIGN makes
     * the cast throw, which returns false.
     */
    public static boolean hasAlignMarkerAlt(View v) {
        AttributeSet as = v.getElement().getAttributes();
        try {
            boolean usedCSS = false;
            Object alignValue = as.getAttribute(HTML.Attribute.ALIGN);
            as.getAttribute(StyleConstants.NameAttribute);
            if ((alignValue == null)
            && v.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null) {
            	alignValue = v.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
            	usedCSS = true;
            }
            if (!((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (as.containsAttribute(HTML.Attribute.ALIGN, decodeString("")))
            || (((alignValue != null)
            	&&(usedCSS)
            	&&(alignValue.equals(decodeString("")))))))
            {
                return false;
            } else {
            	return true;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Recognises an IMPLIED view whose first child is an IMPLIED view with at least two children,
     * the second of which is an IMG. The image then counts as floated when its HTML ALIGN equals a
     * fixed value or, without ALIGN, when the image view's CSS FLOAT equals one. v's element must
     * belong to an HTMLDocument, because that cast happens before the try.
     */
    public static boolean isImageFloatBlock(View v) {
    	if (v == null) return false;
        HTMLDocument doc = (HTMLDocument)v.getElement().getDocument();
        doc.getStyleSheet();
        try {
            if (!(hasTag(v.getElement(), HTML.Tag.IMPLIED) && v.getViewCount() > 0)) {
            	return false;
            }
            View firstChild = v.getView(0);
            if (!((hasTag(firstChild.getElement(), HTML.Tag.IMPLIED) && firstChild.getViewCount() > 1))) {
            	return false;
            }
            if (!hasTag(firstChild.getView(1).getElement(), HTML.Tag.IMG)) {
            	return false;
            }
            View imgView = firstChild.getView(1);
            // HTML ALIGN takes priority: when it is present, its value alone decides, and CSS
            // FLOAT is not consulted.
            if (hasTag(imgView.getElement().getAttributes(), HTML.Tag.IMG)
            && (imgView.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null)
            && (imgView.getElement().getAttributes().containsAttribute(
            	HTML.Attribute.ALIGN,
            	imgView.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN)
            ))) {
            	return imgView.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase(decodeString(""));
            } else if ((imgView.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null)
            && imgView.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString().equalsIgnoreCase(decodeString(""))) {
            	return true;
            } else {
            	return false;
            }
        } catch (Throwable t) {
        	t.printStackTrace();
            return false;
        }
    }

  /**
   * Same test as isImageFloatBlock, but for an IMG that is the first child of the inner IMPLIED
   * view. Problems are printed and give false.
   */
  public static boolean isFloatingImageParagraph(View view) {
    if (view == null) return false;

		HTMLDocument doc = (HTMLDocument) view.getElement().getDocument();
		doc.getStyleSheet();
	
		try {
			if (!hasTag(view.getElement(), HTML.Tag.IMPLIED))
				return false;
	
			if (view.getViewCount() > 0) {
				View child = view.getView(0);
				if (child == null) return false;
				if (!hasTag(child.getElement(), HTML.Tag.IMPLIED))
					return false;
	
				if (child.getViewCount() > 0 && hasTag(child.getView(0).getElement(), HTML.Tag.IMG)) {
					if (hasTag(child.getView(0).getElement().getAttributes(), HTML.Tag.IMG) && child.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null && child.getView(0).getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, child.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN))) {
						return child.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase(decodeString(""));
					} else {
						return (child.getView(0).getAttributes().getAttribute(CSS.Attribute.FLOAT) != null && child.getView(0).getAttributes().getAttribute(CSS.Attribute.FLOAT).toString().equalsIgnoreCase(decodeString("")));
					}
				}
			}
		}
    catch (Throwable e) {
      e.printStackTrace();
    }

		return false;
	}

  /**
   * Walks back through the earlier siblings of view. An earlier sibling with equal attributes
   * gives true. Otherwise, for each HTML.Tag key of this view's element, shouldWriteAttribute is
   * asked whether that sibling lacks the same value; one such key gives false, and having only
   * matching tag keys gives true. When this element has no tag keys, the walk continues to the
   * first sibling and then returns false. A view without a parent, or the first child, gives
   * false.
   */
  public static boolean isAttributeRunBreak(View view) {
    int index;
    View v;
    View parent = view.getParent();
    AttributeSet attr = view.getElement().getAttributes();

    if (parent == null) return false;
    // The index of the previous sibling. The own index is -1 when view is not found among its
    // parent's children, and then the next test returns false.
    index = StyleMetrics.getViewIndexInParent(view) - 1;
    if (index < 0) return false;
    v = parent.getView(index);
    AttributeSet attr2 = v.getElement().getAttributes();

    if (v == null) return false;
    while (v != view) {
      if (attr2.equals(attr)) return true;
      Enumeration e = attr.getAttributeNames();
      boolean flag = false;
      while (e.hasMoreElements())  {
        Object key = e.nextElement();
        if (key instanceof HTML.Tag) {
          if (shouldWriteAttribute(attr2, (HTML.Tag)key, attr.getAttribute(key))) return false;
          flag = true;
        }
      }
      if (flag) return true;
      if (index > 0) {
        --index;
        v = parent.getView(index);
        attr2 = v.getElement().getAttributes();
      } else
        return false;
    }
    return false;
  }

  /**
   * True for an IMPLIED block whose single child is a COMMENT or SCRIPT element. It is also true
   * for an IMPLIED block with several children where every child except the last is one. Example:
   * [comment, script, text] gives true; [comment, text, text] gives false. Blocks of any other
   * kind give false, and errors are printed and give false.
   */
  public static boolean isCommentOnlyBlock(View view) {

    try {
		  if (hasTag(view.getElement(), HTML.Tag.IMPLIED)) {
        int count = view.getElement().getElementCount();
        int cnt = 0;

        if (count == 1 && (hasTag(view.getElement().getElement(0), HTML.Tag.COMMENT) || hasTag(view.getElement().getElement(0), HTML.Tag.SCRIPT))) return true;
        if (count <= 1) return false;
        // The last child is left out of the count, so with more than one child it may be ordinary
        // content.
        for (int i = 0; i < count - 1; ++i) {
          if (hasTag(view.getElement().getElement(i), HTML.Tag.COMMENT) || hasTag(view.getElement().getElement(i), HTML.Tag.SCRIPT)) {
            ++cnt;
          } else
            return false;
        }
        if (cnt == count - 1) return true;
		  } else
        return false;
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

    return false;
  }

  /**
   * Identity test of the element's name attribute against tag. A String name, or no name, gives
   * false.
   */
  public static boolean hasTag(Element el, HTML.Tag tag) {
    Object nm = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
    if (nm instanceof HTML.Tag && (HTML.Tag)nm == tag) return true;

    return false;
  }

  /**
   * Same identity test applied to an attribute set.
   */
  public static boolean hasTag(AttributeSet attr, HTML.Tag tag) {
    Object nm = attr.getAttribute(StyleConstants.NameAttribute);
    if (nm instanceof HTML.Tag && (HTML.Tag)nm == tag) return true;

    return false;
  }  

  /**
   * HTML for the part of el between start and end, written by writeHtmlRange with length end -
   * start.
   */
  public static String getHtmlRange(Element el, int start, int end) {
    String str = "";
    return writeHtmlRange(el, start, end - start);
  }

  /**
   * Copies the text token by token with fixed delimiters kept as tokens, mapping whitespace tokens
   * to fixed replacements. For a run of spaces, a space that follows a space is replaced and prev
   * is reset, so the next space is copied plainly again. Three spaces come out as space,
   * replacement, space.
   */
  public static String collapseWhitespace(String source) {
    StringBuffer dest = new StringBuffer("");
    StringTokenizer t = new StringTokenizer(source, decodeString(""), true);
    String prev = "";
    while (t.hasMoreTokens()) {
      String tok = t.nextToken();
      if (tok.equals("")) {
        dest.append(decodeString(""));
      } else if (tok.equals("")) {
        dest.append(decodeString(""));
      } else if (tok.equals("\t")) {
        dest.append(decodeString(""));
      } else if (tok.equals("\n")) {
        dest.append(decodeString(""));
      } else if (tok.equals(" ")) {
        if (prev.equals(" ")) {
          dest.append(decodeString(""));
          prev = decodeString("");
          continue;
        } else {
          dest.append(tok);
        }
      } else {
        dest.append(tok);
      }
      prev = tok;
    }

    return dest.toString();
  }

  /**
   * Concatenates writeHtmlRange of each child of el with the same start and length, so each child
   * is written clipped to that range.
   */
  public static String getHtmlChildrenRange(Element el, int start, int end) {
    String str = "";
    for (int i = 0; i < el.getElementCount(); ++i) {
      el.getElement(i);
      str = new StringBuffer().append(str).append(writeHtmlRange(el.getElement(i), start, end - start)).toString();
    }
    return str;
  }

  /**
   * Lowercase Roman numeral for val, for example 14 gives "xiv". Zero or a negative value gives an
   * empty string. Values up to 3999 are supported, since charSequences has only the one-unit
   * letter for thousands.
   */
  public static String toRoman(int val) {
    return toRomanRange(0, val);
  }

  /**
   * Recursive: the last decimal digit is written at position a and the remaining digits at a + 1,
   * higher positions first. For 1994 the pieces are "m", "cm", "xc" and "iv".
   */
  public static String toRomanRange(int a, int num) {
    if (num < 10)
      return romanDigits(a, num);
    return new StringBuffer().append(toRomanRange(a + 1, num / 10)).append(romanDigits(a, num % 10)).toString();
  }

  /**
   * Writes one decimal digit. 9 is the one-unit letter followed by the next position's one-unit
   * letter. 4 is the one-unit letter followed by the five-unit letter. 5 to 8 start with the
   * five-unit letter, and the remaining units follow. Example: 7 at position 1 gives "lxx", and 0
   * gives an empty string.
   */
  public static String romanDigits(int a, int num) {
    String str = "";
    if (num == 9) {
      str = new StringBuffer().append(str).append(charSequences[a][0]).toString();
      return new StringBuffer().append(str).append(charSequences[a + 1][0]).toString();
    }if (num == 4) {
      str = new StringBuffer().append(str).append(charSequences[a][0]).toString();
      return new StringBuffer().append(str).append(charSequences[a][1]).toString();
    }
    if (num >= 5) {
      str = new StringBuffer().append(str).append(charSequences[a][1]).toString();
      num -= 5;
    }
    for (int i = 0; i < num; ++i)
      str = new StringBuffer().append(str).append(charSequences[a][0]).toString();
    return str;
  }

    /**
     * Quoted-printable encoding of str. CRLF pairs end lines; spaces and tabs are escaped only
     * where they end a line; bytes outside 0x21 to 0x7E, and '=', are escaped; lines are split
     * with soft breaks by flushQuotedLine. The buffers line and lineend carry the current line
     * between loop iterations and flushQuotedLine empties them.
     */
    public static final String encodeQuotedPrintable(String str) {

    byte bytes[];

    try {
      // Encodes with a named charset, falling back to the platform default when that charset is
      // unsupported.
      bytes = str.getBytes(decodeString(""));

    } catch (Exception ex) {
      bytes = str.getBytes();
    }

    final int len = bytes.length;
    final StringBuffer buf = new StringBuffer(len*2);

    final StringBuffer line = new StringBuffer(240);
    final StringBuffer lineend = new StringBuffer(80);

    for (int i = 0; i < len; ++i) {

      // Bytes are widened as signed values, so bytes of 0x80 and above become chars above 0x7E and
      // take the escape branch. appendQuotedByte masks them back to 0 to 255.
      final char c = (char)bytes[i];

      // Only a CR directly followed by LF ends the line. A lone CR or lone LF falls to the escape
      // branch.
      if ((c == 0x0D) && (i != len-1) && (bytes[i+1] == 0x0A)) {

        flushQuotedLine(buf,line,lineend);
        // Skip LF after CR
        i++;

      } else if ((c == 0x20) || (c == 0x09)) {

        // Spaces and tabs are held back in lineend. They are copied plainly once another character
        // follows, or escaped by flushQuotedLine if they end the line.
        lineend.append(c);

      } else {

        // A visible character proves the held whitespace is not trailing, so it is copied before
        // that character.
        if (lineend.length() != 0) {
          line.append(lineend);
          lineend.setLength(0);
        }

        // Control bytes, bytes above 0x7E, and '=' itself become '=' escapes.
        if ((c < 0x21 || c > 0x7E) || (c == '=')) {
          appendQuotedByte(line,c);

        } else {
          line.append(c);
        }
      }

    }

    // Flushes a last line that has no trailing CRLF, so its trailing spaces are still escaped.
    if ((line.length() != 0) || (lineend.length() != 0)) {
      flushQuotedLine(buf,line,lineend);
    }

    return buf.toString();
  }

  /**
   * Escapes the pending trailing whitespace, then writes the line in pieces of at most 75
   * characters. Each piece except the last ends with '=', and every piece is followed by a fixed
   * terminator. Both buffers are cleared at the end, ready for the next line.
   */
  private static final void flushQuotedLine(StringBuffer stringbuffer,StringBuffer stringbuffer1,StringBuffer stringbuffer2) {

    for (int i = 0; i < stringbuffer2.length(); i++) {

      appendQuotedByte(stringbuffer1,stringbuffer2.charAt(i));
    }

    final String line = stringbuffer1.toString();
    final int len = line.length();

    for (int j = 0; j < len;) {

      // A piece that would leave exactly one character over is extended to the end. With 76
      // characters, k becomes 76 instead of 75.
      int k = j + 75;
      if (k == len-1 || k > len) k = len;

      // only check end. we find the biggest part that may end a line
      if (k > 0+2) {
        // can we stop directly after an Qu-P
        if (line.charAt(k-1)=='=') {
          k--;
        }
        // or after a Q?
        if (line.charAt(k-2)=='=') {
          k-=2;
        }
      }
      // Example: an 80-character line with no escapes near the cut gives characters 0 to 74 plus
      // '=', then characters 75 to 79 with no '='.
      stringbuffer.append(line.substring(j,k));
      if (k != len)
        stringbuffer.append('=');
      stringbuffer.append(decodeString(""));
      j = k;
    }
   stringbuffer1.setLength(0);
   stringbuffer2.setLength(0);
  }
  /**
   * Writes '=' and then two characters chosen from a lookup string by the high and low four bits
   * of the byte, after masking to 0 to 255. The byte 0xC3 uses indices 12 and 3.
   */
  private static final void appendQuotedByte(StringBuffer stringbuffer, int i) {
    final int j = i & 0xff;
    stringbuffer.append('=');
    stringbuffer.append(decodeString("").charAt(j >> 4));
    stringbuffer.append(decodeString("").charAt(j & 0xf));
  }

  
  /**
   * Reads the stream to its end in chunks of up to 65535 bytes and returns everything in memory.
   * The stream is not closed, and an IOException from read propagates.
   */
  public static byte[] readAllBytes(InputStream is) throws IOException {

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte buff[] = new byte[65535];
	    int l = is.read(buff);
	    while(l != -1) {
	        bos.write(buff, 0, l);
	        l = is.read(buff);
	    }

	    return bos.toByteArray();
	}

  /**
   * Base64-encodes buf: each group of three bytes becomes four characters, and a short last group
   * is zero-filled and then padded. Example: 4 bytes need ((4 + 2) / 3) * 4 = 8 characters, the
   * last two of which become '='. An empty array gives an empty string.
   */
  public static String encodeBase64(byte buf[]) {

    int size = buf.length;
    char ar[] = new char[((size + 2) / 3) * 4];
    int a = 0;
    int i = 0;
    while (i < size) {
      byte b0 = buf[i++];
      // Missing bytes of the last group read as 0, so the shifts below still produce valid
      // indices.
      byte b1 = (i < size) ? buf[i++] : 0;
      byte b2 = (i < size) ? buf[i++] : 0;

      int mask = 0x3F;
      ar[a++] = charTable[(b0 >> 2) & mask];
      // Masking b1 with 0xFF stops sign extension of negative bytes from leaking high bits into
      // the 6-bit index.
      ar[a++] = charTable[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
      ar[a++] = charTable[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
      ar[a++] = charTable[b2 & mask];
    }
    // Case 1 falls through to case 2, so one leftover byte gives two '=' and two leftover bytes
    // give one.
    switch (size % 3) {
      case 1: ar[--a]  = '=';
      case 2: ar[--a]  = '=';
    }
    return new String(ar);
  }

  /**
   * Decodes Base64 text. The input must be a whole number of four-character groups of ASCII
   * characters. Characters outside the alphabet decode as 0 instead of raising an error.
   */
  public static byte[] decodeBase64(String str) {

    // Percent-encoded input, for example text taken from a URL, is decoded first with the platform
    // default charset.
    if (str.indexOf("%") != -1) str = URLDecoder.decode(str);

    int pad = str.endsWith("==") ? 2 : (str.endsWith("=") ? 1 : 0);
    // The output size comes from the padded length. "TWE=" has 4 characters and one pad, so 4 * 3
    // / 4 - 1 = 2 bytes are decoded.
    byte[] buf = new byte[str.length() * 3 / 4 - pad];
    int index = 0, i = 0;
    while (i < str.length()) {
      int c0 = sizes[str.charAt(i++)];
      int c1 = sizes[str.charAt(i++)];
      buf[index++] = (byte)(((c0 << 2) | (c1 >> 4)) & 0xFF);
      // The early returns stop once the output is full, so pad characters are never turned into
      // bytes.
      if (index >= buf.length)
        return buf;
      int c2 = sizes[str.charAt(i++)];
      buf[index++] = (byte)(((c1 << 4) | (c2 >> 2)) & 0xFF);
      if (index >= buf.length)
        return buf;
      int c3 = sizes[str.charAt(i++)];
      buf[index++] = (byte)(((c2 << 6) | c3) & 0xFF);
    }
    return buf;
  }

  /**
   * Writes el through AttributeFilter.writeElement, limited to len characters from start. Errors
   * are printed and the partial text is returned. el must belong to an HTMLDocument.
   */
  public static String writeHtmlRange(Element el, int start, int len) {
    HTMLDocument doc = (HTMLDocument)el.getDocument();
    StringWriter writer = new StringWriter();
    AttributeFilter wr = new AttributeFilter(writer, doc, start, len);
    try {
      wr.writeElement(el);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return writer.toString();
  }

  /**
   * Scales the container and its descendants for the screen resolution, but only when the platform
   * property starts with a fixed prefix. The base is 96 dots per inch, or 72 when enabled is set,
   * and in that case EditorSettings.dpiScaleEnabled must also be true. Example: at 144 dpi on base
   * 96 the scale is 1.5, and a 400 x 300 container becomes 600 x 450. The scale is stored in
   * scaleFactor before anything is resized.
   */
  public static void applyDpiScaling(Container container) {

    if (!getPlatformProperty().startsWith(decodeString("")))
      return;

    int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    float baseDpi = 96;

    if (enabled) {
      baseDpi = 72;      

      if (!EditorSettings.dpiScaleEnabled)
        return;
    }

    float scale = (float)dpi / baseDpi;
    StyleMetrics.scaleFactor = scale;

    container.setLocation((int)(container.getLocation().x * scale), (int)(container.getLocation().y * scale));
    container.setSize((int)(container.getSize().width * scale), (int)(container.getSize().height * scale));

    // A dialog is made resizable after scaling, so the user can adjust a size that may not fit.
    if (container instanceof JDialog)
      ((JDialog)container).setResizable(true);

    Component[] componentz = container.getComponents();
    for (int k = 0; k < componentz.length; k++) {
      // Scroll bars keep their own size and position, but their children are still visited by the
      // recursive call below.
      if (!(componentz[k] instanceof JScrollBar)) {
        componentz[k].setLocation((int)(componentz[k].getLocation().x * scale), (int)(componentz[k].getLocation().y * scale));
        componentz[k].setSize((int)(componentz[k].getSize().width * scale), (int)(componentz[k].getSize().height * scale));
        if (componentz[k] instanceof JComponent && componentz[k].getPreferredSize() != null)
          ((JComponent)componentz[k]).setPreferredSize(new Dimension((int)(componentz[k].getPreferredSize().width * scale), (int)(componentz[k].getPreferredSize().height * scale)));
      }  
      // Nested containers are scaled by applyDefaultDpiScaling, which always uses base 96, even
      // when enabled made this level use 72.
      if (componentz[k] instanceof Container)
        applyDefaultDpiScaling((Container)componentz[k]);
    }
  }
  
  /**
   * Scales the location, size and preferred size of every descendant of container by the screen
   * resolution over 96, skipping scroll bars themselves. The container itself is left unchanged.
   * Each call multiplies again, so calling it twice on the same tree doubles the effect.
   */
  public static void applyDefaultDpiScaling(Container container) {

    int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    float baseDpi = 96;
    float scale = dpi / baseDpi;    

    Component[] componentz = container.getComponents();
    for (int k = 0; k < componentz.length; k++) {
      if (!(componentz[k] instanceof JScrollBar)) {
        componentz[k].setLocation((int)(componentz[k].getLocation().x * scale), (int)(componentz[k].getLocation().y * scale));
        componentz[k].setSize((int)(componentz[k].getSize().width * scale), (int)(componentz[k].getSize().height * scale));
        if (componentz[k] instanceof JComponent && componentz[k].getPreferredSize() != null)
          ((JComponent)componentz[k]).setPreferredSize(new Dimension((int)(componentz[k].getPreferredSize().width * scale), (int)(componentz[k].getPreferredSize().height * scale)));
      }  
      if (componentz[k] instanceof Container)
        applyDefaultDpiScaling((Container)componentz[k]);
    }      
    
  }  

  /**
   * Concatenates getElementHtml for each child, so el's own tag is not written. An element without
   * children gives an empty string.
   */
  public static String getInnerHtml(Element el) {
    String str = "";
    for (int i = 0; i < el.getElementCount(); ++i)
      str = new StringBuffer().append(str).append(getElementHtml(el.getElement(i))).toString();
    return str;
  }

  /**
   * Writes only the content of el, through AttributeFilter.writeContent over its offset range.
   * Errors are printed and the partial text is returned.
   */
  public static String getElementHtml(Element el) {
    HTMLDocument doc = (HTMLDocument)el.getDocument();
    int start = el.getStartOffset();
    int end = el.getEndOffset();
    StringWriter strWriter = new StringWriter();
    AttributeFilter wr = new AttributeFilter(strWriter, doc, start, end - start);
    try {
      wr.writeContent(el);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return strWriter.toString();
  }

  /**
   * Inserts el as a child of blockEl at index; any index at or past the child count appends it.
   * Example: children [a, b, c] with index 1 become [a, el, b, c]. The child list swap and a fixed
   * string inserted into the content just past the block's end are recorded in one
   * DefaultDocumentEvent. An undoable-edit event is fired only when the content insertion returned
   * an edit. Any Throwable is printed and the tree is left as far as the steps got.
   */
  public static void insertChildElementAt(Element blockEl, Element el, int index) {

    try {

      Vector elements = new Vector();
      int count = blockEl.getElementCount();
      Element[] newelements = new Element[count + 1];
      Element[] oldelements = new Element[count];

      // Both arrays are needed for the ElementEdit: the old children for undo and the new list for
      // redo.
      for (int i = 0; i < count; ++i) {
        elements.addElement(blockEl.getElement(i));
        oldelements[i] = blockEl.getElement(i);
      }
      if (index < elements.size()) {
        elements.insertElementAt(el, index);
      } else {        
        elements.addElement(el);
        // index is corrected to the position where el actually went.
        index = count;
      }
      Element[] elementsArray = (Element[])elements.toArray(newelements);
      AbstractDocument.DefaultDocumentEvent evt = ((EditableHtmlDocument)blockEl.getDocument()).createInsertEvent(blockEl);

      UndoableEdit undo = ((EditableHtmlDocument)blockEl.getDocument()).getDocumentContent().insertString(blockEl.getEndOffset() + 1, decodeString(""));
      ((AbstractDocument.BranchElement)blockEl).replace(0, count, elementsArray);
      evt.addEdit(new AbstractDocument.ElementEdit(blockEl, 0, oldelements, elementsArray));
      if (undo != null) evt.addEdit(undo);
      // The event is ended before the undoable-edit listeners receive it.
      evt.end();
      if (undo != null) ((EditableHtmlDocument)blockEl.getDocument()).fireUndoableEditUpdate(new UndoableEditEvent((EditableHtmlDocument)blockEl.getDocument(), evt));

    }
    catch (Throwable e) {
      e.printStackTrace();
    }      
  }  

  public static void insertChildElement(Element blockEl, Element el) {
    try {
      insertChildElementAt(blockEl, el, blockEl.getElementCount());
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes el from blockEl. A TABLE with a single child is itself removed from its parent, or its
   * parent is refilled through setInnerHTML when that parent has only this child. A TR with a
   * single child removes the row, which may in turn remove a table left with one row. Otherwise
   * removeElementRange removes el alone. An el that is not a child gives index -1, which
   * removeElementRange ignores.
   */
  public static void removeChildElement(Element blockEl, Element el) {

    if (blockEl.getElementCount() == 1 && hasTag(blockEl, HTML.Tag.TABLE)) {

      EditableHtmlDocument doc = (EditableHtmlDocument)blockEl.getDocument();

		  try {
        try {
          // A parent holding only this table gets new inner HTML instead of an empty child list.
          // Failures of setInnerHTML are ignored.
          if (blockEl.getParentElement().getElementCount() <= 1) {
            try {
              doc.setInnerHTML(blockEl.getParentElement(), decodeString(""));
            }
            catch (Throwable ez) {}
          }
          else
            removeChildElement(blockEl.getParentElement(), blockEl);
        }
        catch (Throwable ez) {
          ez.printStackTrace();
        }  
      }
      catch (Throwable e) {}

      return;
    }  
    else if (blockEl.getElementCount() == 1 && hasTag(blockEl, HTML.Tag.TR)) {

      removeChildElement(blockEl.getParentElement(), blockEl);
      return;
    }  

		try {
		  removeElementRange(blockEl, ((TreeNode)blockEl).getIndex((TreeNode)el), 1);
		}
    catch (Throwable e) {
      e.printStackTrace();
    }
  }  

  /**
   * The nearest earlier sibling that counts as a block, as chosen by findPreviousBlockView. A view
   * without a parent gets index -1 and therefore null.
   */
  public static View getPreviousBlockView(View v) {

    View parent = v.getParent();
    int index = StyleMetrics.getViewIndexInParent(v);
    return findPreviousBlockView(index,parent);
  }

  /**
   * Scans backward from index - 1. It returns the first paragraph, block or table view that is not
   * comment-only, has no display marker and is not a layout break. An index below 1 gives null.
   * Every candidate's document must be an EditableHtmlDocument because of the cast.
   */
  public static View findPreviousBlockView(int index, View parent) {

    if (index < 1)
      return null;

    for (int i = index - 1; i >= 0; i--) {

      View vz = parent.getView(i);
      if ((vz instanceof CssParagraphView || vz instanceof BlockView || vz instanceof TableView) && !isCommentOnlyBlock(vz) && !hasDisplayMarker(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && !(vz instanceof BoxMetrics && ((BoxMetrics)vz).isLayoutBreak())) {
        return vz;
      }
    }

    return null;

  }

  /**
   * Sum of the vertical preferred spans of the siblings strictly between end and index, plus the
   * margins of those that are BoxMetrics. Example: index 5 and end 2 sum views 4 and 3. Each float
   * span is truncated to int as it is added.
   */
  public static int getSpanBetween(int index, int end, View parent) {

    int result = 0;

    if (index < 1)
      return result;

    for (int i = index - 1; i > end; i--) {

      View vz = parent.getView(i);

      result += vz.getPreferredSpan(View.Y_AXIS);

      if (vz instanceof BoxMetrics)
        result += ((BoxMetrics)vz).getMarginBefore() + ((BoxMetrics)vz).getMarginAfter();
    }

    return result;

  }
      
  /**
   * Despite the name, findNextBlockView scans backward from the view's own index.
   */
  public static View getNextBlockView(View v) {

    View parent = v.getParent();
    int index = StyleMetrics.getViewIndexInParent(v);
    return findNextBlockView(index,parent);
  }

  /**
   * Scans backward from index - 1, skipping comment-only views. It returns the first view that is
   * floated (isFloatedInAncestry) or table-floated (hasTableFloat). A clearing view reached first
   * ends the scan with null, so floats beyond a clear are not seen. An index below 1 gives null.
   */
  public static View findNextBlockView(int index, View parent) {

    if (index < 1)
      return null;

    for (int i = index - 1; i >= 0; i--) {

      View vz = parent.getView(i);
      if (isCommentOnlyBlock(vz))
        continue;

      if (isFloatedInAncestry(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) || hasTableFloat(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()))
        return vz;
      else if (hasClearAttribute(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) || hasClearAttributeOther(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) || hasClearAttributeAlt(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()))
        return null;
    }

    return null;

  }  

  /**
   * Backward scan from index - 1 that skips comment-only views and layout breaks. It returns the
   * first visible view that is neither floated nor table-floated, or a visible view that
   * hasDisplayRule accepts even though it is floated.
   */
  public static View findNextVisibleBlockView(int index, View parent) {

    if (index < 1)
      return null;

    for (int i = index - 1; i >= 0; i--) {

      View vz = parent.getView(i);
      if (isCommentOnlyBlock(vz) || (vz instanceof BoxMetrics && ((BoxMetrics)vz).isLayoutBreak()))
        continue;

      if (!isFloatedInAncestry(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && !hasTableFloat(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && vz.isVisible()) {
        return vz;
      }
      if (hasDisplayRule(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && vz.isVisible()) {
        return vz;
      }
    }

    return null;

  }

  /**
   * Forward scan from index + 1. It returns the first paragraph, block or table view that is not
   * comment-only, not a PrintBoxView with a display marker, and not a hidden BoxMetrics. Index at
   * or past the last child gives null.
   */
  public static View findNextBlockView2(int index, View parent)
  {
    if (index >= parent.getViewCount() - 1)
    {
      return null;
    }

    for (int i = index + 1; i < parent.getViewCount(); ++i)
    {
      View localView = parent.getView(i);
      if (((!(localView instanceof CssParagraphView)) && (!(localView instanceof BlockView)) && (!(localView instanceof TableView))) ||
        (isCommentOnlyBlock(localView)) ||
        ((localView instanceof PrintBoxView) && (hasDisplayMarker(localView, ((PrintBoxView)localView)
        .getStyleSheet()))) || ((localView instanceof BoxMetrics) && (((BoxMetrics)localView).isHidden())))
      {
        continue;
      }
      return localView;
    }

    return null;
  }

  /**
   * Sum of totalPreferredSpan over the children of view.
   */
  public static int totalChildSpan(View view)
  {
    int i = 0;

    for (int j = 0; j < view.getViewCount(); ++j)
    {
      View localView = view.getView(j);
      i += totalPreferredSpan(localView);
    }
    return i;
  }

  /**
   * Recursive vertical span of the descendants of view. StyledBlockView children report their span
   * through computeMinorSpan over their stored child offsets and heights, and other children
   * through getPreferredSpan. Every descendant adds its own span and its descendants' spans, so
   * nested levels each count.
   */
  public static int totalPreferredSpan(View view)
  {
    int i = 0;
    for (int j = 0; j < view.getViewCount(); ++j)
    {
      View localView = view.getView(j);

      if (localView instanceof StyledBlockView)
      {
        i += ((StyledBlockView)localView).computeMinorSpan(0, localView.getViewCount(), ((StyledBlockView)localView).childYOffsets, ((StyledBlockView)localView).childHeights);
      }
      else
      {
        i += (int)localView.getPreferredSpan(View.Y_AXIS);
      }

      i += totalPreferredSpan(localView);
    }
    return i;
  }

  /**
   * Like findNextBlockView2, but it accepts only BlockView and TableView instances.
   */
  public static View findNextBlockViewStrict(int index, View parent)
  {
    if (index >= parent.getViewCount() - 1)
    {
      return null;
    }

    for (int i = index + 1; i < parent.getViewCount(); ++i)
    {
      View localView = parent.getView(i);
      if (((!(localView instanceof BlockView)) && (!(localView instanceof TableView))) ||
        (isCommentOnlyBlock(localView)) ||
        ((localView instanceof PrintBoxView) && (hasDisplayMarker(localView, ((PrintBoxView)localView)
        .getStyleSheet()))) || ((localView instanceof BoxMetrics) && (((BoxMetrics)localView).isHidden())))
      {
        continue;
      }
      return localView;
    }

    return null;
  }

  /**
   * Returns the sibling just before elem. The first child gives null.
   */
  public static Element getPreviousSibling(Element elem)
  {
    int i = getElementIndex(elem);
    Element localElement = elem.getParentElement();
    if (i == 0) {
      return null;
    }
    return localElement.getElement(i - 1);
  }

  /**
   * Returns the sibling just after elem. A root element or a last child gives null.
   */
  public static Element getNextSibling(Element elem)
  {
    if (elem.getParentElement() == null)
    {
      return null;
    }

    int i = getElementIndex(elem);
    Element localElement = elem.getParentElement();
    if (i == localElement.getElementCount() - 1) {
      return null;
    }
    return localElement.getElement(i + 1);
  }

  /**
   * True when elem is the n-th child counted from the end, 1 being the last. n = 0 never matches a
   * real index.
   */
  public static boolean isNthFromEnd(Element elem, int n)
  {
    int i = getElementIndex(elem);
    Element localElement = elem.getParentElement();
    if (i == localElement.getElementCount() - n)
    {
      return true;
    }
    return false;
  }

  /**
   * True when elem is the last child of its parent.
   */
  public static boolean isLastChild(Element elem)
  {
    int i = getElementIndex(elem);
    Element localElement = elem.getParentElement();
    if (i == localElement.getElementCount() - 1)
    {
      return true;
    }
    return false;
  }

  /**
   * True when elem is the first child, index 0.
   */
  public static boolean isFirstChild(Element elem)
  {
    int i = getElementIndex(elem);
    if (i == 0)
    {
      return true;
    }
    return false;
  }

  /**
   * True when elem's index among its parent's children equals index.
   */
  public static boolean isChildAtIndex(Element elem, int index)
  {
    int i = getElementIndex(elem);
    if (i == index)
    {
      return true;
    }
    return false;
  }

  /**
   * Value of key held in elem's own attributes. Failing that, the first match inside the nested
   * attribute sets stored under HTML.Tag keys, which is where character elements keep the
   * attributes of tags such as A or SPAN. The value must be defined in the set that holds it, not
   * merely inherited. Returns null when none is found.
   */
  public static Object findAttributeValue(Element elem, Object key)
  {
    AttributeSet localAttributeSet = elem.getAttributes();
    Object localObject1 = localAttributeSet.getAttribute(key);
    if ((localObject1 != null) && (localAttributeSet.isDefined(key)) && (localAttributeSet.containsAttribute(key, localObject1)))
    {
      return localObject1;
    }

    // also look inside the attribute sets stored under HTML tag keys
    Enumeration localEnumeration = localAttributeSet.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject2 = localEnumeration.nextElement();
      if ((localObject2 instanceof HTML.Tag))
      {
        Object localObject3 = localAttributeSet.getAttribute(localObject2);
        if ((localObject3 instanceof AttributeSet))
        {
          Object localObject4 = ((AttributeSet)localObject3).getAttribute(key);
          if ((localObject4 == null) || (!(((AttributeSet)localObject3).isDefined(key))) || (!(((AttributeSet)localObject3).containsAttribute(key, localObject4))))
            continue;
          return localObject4;
        }
      }
    }

    return null;
  }

  /**
   * True when elem's attributes define at least one HTML.Tag key with a value held in that set.
   */
  public static boolean hasHtmlTagAttributes(Element elem)
  {
    AttributeSet localAttributeSet = elem.getAttributes();
    Enumeration localEnumeration = localAttributeSet.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if ((!(localObject instanceof HTML.Tag)) || (!(localAttributeSet.isDefined(localObject))) ||
        (!(localAttributeSet.containsAttribute(localObject, localAttributeSet.getAttribute(localObject)))))
        continue;
      return true;
    }

    return false;
  }

  /**
   * Index of elem among its parent's children. It relies on AbstractDocument elements implementing
   * TreeNode and gives -1 when elem is not found.
   */
  public static int getElementIndex(Element elem)
  {
    return ((TreeNode)elem.getParentElement()).getIndex((TreeNode)elem);
  }

  /**
   * True when no sibling after elem has the given tag. A last child gives true straight away.
   */
  public static boolean hasNoFollowingTag(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(elem);
    if (j == i - 1)
    {
      return true;
    }

    for (int k = j + 1; k < i; ++k)
    {
      Element localElement2 = localElement.getElement(k);
      if (hasTag(localElement2, tag))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Counts the siblings from elem itself to the end that carry tag, and compares the count with n.
   * Example: among [TD, TD*, TD] with elem at index 1 the count is 2, so n = 2 gives true. A last
   * child with n = 1 gives true without counting.
   */
  public static boolean isNthTagFromEnd(Element elem, HTML.Tag tag, int n)
  {
    Element localElement = elem.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(elem);
    if ((j == i - 1) && (n == 1))
    {
      return true;
    }

    int k = 0;
    for (int m = j; m < i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, tag))
      {
        ++k;
      }
    }
    if (k == n)
    {
      return true;
    }
    return false;
  }

  /**
   * Counts tag from elem to the end and returns true when the count is even; for a TD that is
   * followed by one TD, the count is 2, giving true. A last child gives false.
   */
  public static boolean hasOddTagsRemaining(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(elem);
    int k = 0;

    if (j == i - 1)
    {
      return false;
    }

    for (int m = j; m < i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, tag))
      {
        ++k;
      }
    }
    if (k % 2 == 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Counts tag among the siblings from the first up to and including elem. A first child returns 1
   * without checking its tag.
   */
  public static int countTagsBeforeOrAt(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    localElement.getElementCount();
    int i = getElementIndex(elem);
    int k = 0;

    if (i == 0)
    {
      return 1;
    }

    for (int m = 0; m <= i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, tag))
      {
        ++k;
      }
    }

    return k;
  }

  /**
   * Counts tag from elem to the end. A last child returns the parent's child count instead of
   * counting.
   */
  public static int countTagsFromIndex(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(elem);
    int k = 0;

    if (j == i - 1)
    {
      return i;
    }

    for (int m = j; m < i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, tag))
      {
        ++k;
      }
    }

    return k;
  }

  /**
   * True when elem is at the n-th position among the tag siblings counted from the front, elem
   * included. A first child with n = 1 is true without checking its tag.
   */
  public static boolean isNthTagBeforeOrAt(Element elem, HTML.Tag tag, int n)
  {
    Element localElement = elem.getParentElement();

    localElement.getElementCount();
    int i = getElementIndex(elem);
    int j = 0;
    if ((i == 0) && (n == 1))
    {
      return true;
    }

    for (int k = 0; k <= i; ++k)
    {
      Element localElement2 = localElement.getElement(k);
      if (hasTag(localElement2, tag))
      {
        ++j;
      }

    }

    if (j == n)
    {
      return true;
    }
    return false;
  }

  /**
   * Counts tag from the first sibling through elem and returns true when the count is even. A
   * first child gives false.
   */
  public static boolean hasOddTagsBeforeOrAt(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    localElement.getElementCount();
    int i = getElementIndex(elem);
    int j = 0;
    if (i == 0)
    {
      return false;
    }

    for (int k = 0; k <= i; ++k)
    {
      Element localElement2 = localElement.getElement(k);
      if (hasTag(localElement2, tag))
      {
        ++j;
      }

    }

    if (j % 2 == 0)
    {
      return true;
    }
    return false;
  }

  /**
   * True when no sibling other than elem has tag. elem's own tag is not checked.
   */
  public static boolean isOnlyTagInParent(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(elem);
    for (int k = 0; k < i; ++k)
    {
      if (k == j)
        continue;
      Element localElement2 = localElement.getElement(k);
      if (!(hasTag(localElement2, tag)))
        continue;
      return false;
    }

    return true;
  }

  /**
   * True when no sibling before elem has tag. elem itself ends the scan, so its own tag does not
   * matter.
   */
  public static boolean isFirstTagInParent(Element elem, HTML.Tag tag)
  {
    Element localElement = elem.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(elem);
    for (int k = 0; k < i; ++k)
    {
      if (k == j)
        return true;
      Element localElement2 = localElement.getElement(k);
      if (!(hasTag(localElement2, tag)))
        continue;
      return false;
    }

    return true;
  }

  /**
   * Removes count children of elem starting at index, through removeElementRange.
   */
  public static void removeChildElements(Element elem, int index, int count)
      throws BadLocationException
  {
    EditableHtmlDocument localEditableHtmlDocument = (EditableHtmlDocument)elem.getDocument();
    removeElementRange(elem, index, count);
  }

  /**
   * Removes count children of elem starting at index, and their text, as one REMOVE event. The
   * steps run in this order: element replace, ElementEdit, content removal, postRemoveUpdate, end,
   * fireRemove, then the undoable-edit event when the content removal returned an edit. count must
   * be at least 1 and index + count must fit the child list. A negative index does nothing.
   */
  public static void removeElementRange(Element elem, int index, int count)
      throws BadLocationException
  {
    if (index < 0)
      return;
    Element[] arrayOfElement1 = new Element[count];
    Element[] arrayOfElement2 = new Element[0];
    for (int i = 0; i < count; ++i)
    {
      arrayOfElement1[i] = elem.getElement(i + index);
    }
    int i = arrayOfElement1[0].getStartOffset();
    int j = arrayOfElement1[(arrayOfElement1.length - 1)].getEndOffset();
    // The last element may end at the document end position, one past the content. Clamping to one
    // below keeps the document's final newline out of the removed range.
    if (j >= ((EditableHtmlDocument)elem.getDocument()).getEndPosition().getOffset())
    {
      j = ((EditableHtmlDocument)elem.getDocument()).getEndPosition().getOffset() - 1;
    }

    AbstractDocument.DefaultDocumentEvent localDefaultDocumentEvent = ((EditableHtmlDocument)elem.getDocument())
        .createEvent(i, j - i, DocumentEvent.EventType.REMOVE);

    AbstractDocument.BranchElement localBranchElement = (AbstractDocument.BranchElement)elem;

    // The element tree is changed before the content so that the ElementEdit records children that
    // still cover the text.
    localBranchElement.replace(index, arrayOfElement1.length, arrayOfElement2);

    localDefaultDocumentEvent.addEdit(new AbstractDocument.ElementEdit(elem, index, arrayOfElement1, arrayOfElement2));

    UndoableEdit localUndoableEdit = ((EditableHtmlDocument)elem.getDocument()).getDocumentContent().remove(i, j - i);
    if (localUndoableEdit != null)
    {
      localDefaultDocumentEvent.addEdit(localUndoableEdit);
    }

    ((EditableHtmlDocument)elem.getDocument()).postRemoveUpdate(localDefaultDocumentEvent);

    // The event is ended before listeners get it, so fireRemove and the undo listeners see a
    // finished event.
    localDefaultDocumentEvent.end();

    ((EditableHtmlDocument)elem.getDocument()).fireRemove(localDefaultDocumentEvent);

    if (localUndoableEdit != null)
      ((EditableHtmlDocument)elem.getDocument())
          .fireUndoableEditUpdate(new UndoableEditEvent((EditableHtmlDocument)elem.getDocument(), localDefaultDocumentEvent));
  }

  /**
   * Removes count children of elem from index, and the text from startOffset to endOffset, as one
   * event created by createRemoveEvent. index + count beyond the child count does nothing. The
   * text length is clamped so that the removal stops one below the document end position. The
   * notification order is the same as in removeElementRange.
   */
  public static void removeElementsAndText(Element elem, int index, int count, int startOffset, int endOffset)
      throws BadLocationException
  {
    if (count + index > elem.getElementCount()) {
      return;
    }

    Element[] arrayOfElement1 = new Element[count];
    Element[] arrayOfElement2 = new Element[0];
    for (int i = 0; i < count; ++i)
    {
      arrayOfElement1[i] = elem.getElement(i + index);
    }
    AbstractDocument.DefaultDocumentEvent localDefaultDocumentEvent = ((EditableHtmlDocument)elem.getDocument()).createRemoveEvent(elem);

    AbstractDocument.BranchElement localBranchElement = (AbstractDocument.BranchElement)elem;

    localBranchElement.replace(index, arrayOfElement1.length, arrayOfElement2);

    localDefaultDocumentEvent.addEdit(new AbstractDocument.ElementEdit(elem, index, arrayOfElement1, arrayOfElement2));

    int i = endOffset - startOffset;
    if (startOffset + endOffset - startOffset >= ((EditableHtmlDocument)elem.getDocument()).getEndPosition().getOffset())
    {
      i = ((EditableHtmlDocument)elem.getDocument()).getEndPosition().getOffset() - startOffset - 1;
    }
    UndoableEdit localUndoableEdit = ((EditableHtmlDocument)elem.getDocument()).getDocumentContent().remove(startOffset, i);
    if (localUndoableEdit != null)
    {
      localDefaultDocumentEvent.addEdit(localUndoableEdit);
    }
    ((EditableHtmlDocument)elem.getDocument()).postRemoveUpdate(localDefaultDocumentEvent);

    localDefaultDocumentEvent.end();

    ((EditableHtmlDocument)elem.getDocument()).fireRemove(localDefaultDocumentEvent);

    if (localUndoableEdit != null)
      ((EditableHtmlDocument)elem.getDocument())
          .fireUndoableEditUpdate(new UndoableEditEvent((EditableHtmlDocument)elem.getDocument(), localDefaultDocumentEvent));
  }

  /**
   * Position of view among its parent's children, compared by identity. No parent, or not found,
   * gives -1.
   */
  public static int getViewIndexInParent(View view)
  {
    View localView = view.getParent();
    if (localView == null)
    {
      return -1;
    }

    int i = localView.getViewCount();
    for (int j = 0; j < i; ++j)
    {
      if (localView.getView(j) == view)
      {
        return j;
      }
    }
    return -1;
  }

  /**
   * Value of the first String key that equals name, ignoring case. Non-string keys such as
   * CSS.Attribute are skipped. Returns null when none is found.
   */
  public static Object findAttributeIgnoreCase(String name, AttributeSet attributes)
  {
    Enumeration localEnumeration = attributes.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if ((localObject instanceof String) && (((String)localObject).equalsIgnoreCase(name)))
      {
        return attributes.getAttribute(localObject);
      }
    }
    return null;
  }

  /**
   * Removes leading characters up to and including the space, control characters among them.
   * Example: "  ab " gives "ab ". The original string is returned when nothing is removed.
   */
  public static String trimLeading(String text)
  {
    int i = 0;
    int j = text.length();
    int k = text.length();
    char[] arrayOfChar = text.toCharArray();
    while ((i < j) && (arrayOfChar[(0 + i)] <= ' '))
    {
      ++i;
    }
    return ((i > 0) || (j < k)) ? text.substring(i, j) : text;
  }

  public static AttributeSet collectStyleAttributes(String selector, StyleSheet styleSheet)
  {
    StyleSheet localStyleSheet = styleSheet;

    SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet();
    Enumeration localEnumeration = localStyleSheet.getStyleNames();

    while (localEnumeration.hasMoreElements())
    {
      Style localStyle = localStyleSheet.getStyle((String)localEnumeration.nextElement());
      if ((localStyle.getName().indexOf(new StringBuffer().append("").append(selector).append(" ").toString()) == -1) &&
        (localStyle.getName().indexOf(new StringBuffer().append("").append(selector).append("").toString()) == -1) &&
        (!(localStyle.getName().endsWith(new StringBuffer().append("").append(selector).toString()))))
        continue;
      localSimpleAttributeSet.addAttributes(localStyle);
    }
    return null;
  }

  /**
   * Width from the set's own CSS WIDTH through parseCssLength. A missing or unparsable value gives
   * -1.
   */
  public static float getCssWidth(StyleSheet styleSheet, AttributeSet attributes)
  {
    try
    {
      Object str = getCssAttributeByKey(styleSheet, attributes, CSS.Attribute.WIDTH);

      if (str == null)
      {
        return -1.0F;
      }
      return parseCssLength(str.toString());
    }
    catch (Throwable localThrowable)
    {
    }
    return -1.0F;
  }

  /**
   * Width from the view's resolved attributes through getCssWidth, -1 when there is none.
   */
  public static float getViewCssWidth(StyleSheet styleSheet, View view)
  {
    float f = -1.0F;
    if (f == -1.0F)
    {
      f = getCssWidth(styleSheet, view.getAttributes());
    }
    return f;
  }

  /**
   * Returns image itself when it is already a BufferedImage. Otherwise draws it into a new image
   * of type 2 (TYPE_INT_ARGB), keeping transparency. The image must be loaded: an unknown width or
   * height of -1 makes the BufferedImage constructor throw.
   */
  public static BufferedImage toBufferedImage(Image image)
  {
    if (image instanceof BufferedImage)
    {
      return ((BufferedImage)image);
    }

    BufferedImage localBufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), 2);

    Graphics2D localGraphics2D = localBufferedImage.createGraphics();
    localGraphics2D.drawImage(image, 0, 0, null);
    localGraphics2D.dispose();

    return localBufferedImage;
  }

  /**
   * Value of the first key whose toString equals name, ignoring case. Unlike
   * findAttributeIgnoreCase, this also matches CSS.Attribute and HTML.Tag keys by their names.
   */
  public static Object findAttributeValueByName(AttributeSet attributes, String name)
  {
    Enumeration localEnumeration = attributes.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if (localObject.toString().equalsIgnoreCase(name))
      {
        return attributes.getAttribute(localObject);
      }
    }
    return null;
  }

  /**
   * Height from the view's resolved attributes, -1 when there is none.
   */
  public static float getViewCssHeight(StyleSheet styleSheet, View view)
  {
    float f = -1.0F;
    if (f == -1.0F)
    {
      f = getCssHeight(styleSheet, view.getAttributes());
    }
    return f;
  }

  /**
   * Height from the set's CSS HEIGHT through parseCssLength. Errors are printed and give -1.
   */
  public static float getCssHeight(StyleSheet styleSheet, AttributeSet attributes)
  {
    try
    {
      Object str = getCssAttributeByKey(styleSheet, attributes, CSS.Attribute.HEIGHT);

      if (str == null)
      {
        return -1.0F;
      }
      return parseCssLength(str.toString());
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }

    return -1.0F;
  }

  /**
   * True when value contains either of two unit markers.
   */
  public static boolean containsLengthUnit(String value)
  {
    if ((value.indexOf("") == -1) &&
      (value.indexOf(decodeString("")) == -1))
    {
      return false;
    }
    return true;
  }

  /**
   * Returns depth, the screen resolution read at class load, 96 by default.
   */
  public static int getBaseFontSize()
  {
    return depth;
  }

  /**
   * Converts a CSS length to a float by the first unit marker found. The first unit gives the
   * number unscaled. The second is scaled by depth / 72, so 12 becomes 16 at 96 dpi. The third is
   * multiplied by depth, and the fourth by depth / 2.54. Two further markers give -1, and a bare
   * number is parsed as is. Any parse error gives -1. Only the text before the first occurrence of
   * the unit is parsed.
   */
  public static float parseCssLength(String value)
  {
    try
    {
      if (value.indexOf(decodeString("")) != -1)
      {
        String str = value.substring(0, value.indexOf(decodeString("")));
        double d = depth / 72.0F;
        return Float.parseFloat(str);
      }
      if (value.indexOf(decodeString("")) != -1)
      {
        String str = value.substring(0, value.indexOf(decodeString("")));
        return (float)((double)(depth / 72.0F) * Float.parseFloat(str));
      }
      if (value.indexOf(decodeString("")) != -1)
      {
        float f = Float.parseFloat(value.substring(0, value.indexOf(decodeString(""))));
        return depth * f;
      }
      if (value.indexOf(decodeString("")) != -1)
      {
        float f = Float.parseFloat(value.substring(0, value.indexOf(decodeString(""))));
        return (float)(depth * (f / 2.54D));
      }
      if ((value.indexOf("") != -1) ||
        (value.indexOf(decodeString("")) != -1))
      {
        return -1.0F;
      }
      return Float.parseFloat(value);
    }
    catch (Throwable localThrowable)
    {
    }
    return -1.0F;
  }

  /**
   * Hex text of color. Integer.toHexString gives eight digits only when the alpha byte is 0x10 or
   * more, and then the two alpha digits are cut. Example: opaque red gives "ffff0000", which
   * becomes "ff0000". A color with smaller alpha keeps its shorter string unchanged, because
   * leading zeros are not padded.
   */
  public static String toHexColor(Color color)
  {
    String str = Integer.toHexString(color.getRGB());

    // drop the alpha component
    if (str.length() == 8)
    {
      str = str.substring(2);
    }
    return new StringBuffer().append("").append(str).toString();
  }

  /**
   * Number before one of two fixed suffixes, taken from the trimmed value. A suffix with an
   * unparsable number gives 0, and no suffix gives -1.
   */
  public static float parseLengthValue(String value)
  {
    String str = value.trim();

    if (str.endsWith(decodeString("")))
    {
      float f = 0.0F;
      try
      {
        f = Float.parseFloat(str.substring(0, str.indexOf(decodeString(""))));
      }
      catch (Throwable localThrowable) {
      }
      return f;
    }
    if (str.endsWith(decodeString("")))
    {
      float f = 0.0F;
      try
      {
        f = Float.parseFloat(str.substring(0, str.indexOf(decodeString(""))));
      }
      catch (Throwable localThrowable) {
      }
      return f;
    }
    return -1.0F;
  }

  /**
   * Value of name in attributes when containsAttribute holds for it. A null set gives null. The
   * style sheet argument is not consulted.
   */
  public static Object getCssAttribute(StyleSheet styleSheet, AttributeSet attributes, String name)
  {
    if (attributes == null) {
      return null;
    }
    Object localObject = attributes.getAttribute(name);
    if ((localObject != null) && (attributes.containsAttribute(name, localObject)))
    {
      return localObject;
    }
    return null;
  }

  /**
   * Same as getCssAttribute for a CSS.Attribute key, used by getCssWidth and getCssHeight.
   */
  public static Object getCssAttributeByKey(StyleSheet styleSheet, AttributeSet attributes, CSS.Attribute key)
  {
    if (attributes == null) {
      return null;
    }
    Object localObject = attributes.getAttribute(key);
    if ((localObject != null) && (attributes.containsAttribute(key, localObject)))
    {
      return localObject;
    }
    return null;
  }

  /**
   * Value of key from the element's attributes, checked with containsAttribute, or null.
   */
  public static Object getElementCssAttribute(Element elem, CSS.Attribute key)
  {
    AttributeSet localAttributeSet = elem.getAttributes();
    Object localObject = localAttributeSet.getAttribute(key);
    if ((localObject != null) && (localAttributeSet.containsAttribute(key, localObject)))
    {
      return localObject;
    }
    return null;
  }

  /**
   * Value of a String-named attribute of elem, checked with containsAttribute, or null.
   */
  public static Object getElementAttribute(Element elem, String name)
  {
    AttributeSet localAttributeSet = elem.getAttributes();
    Object localObject = localAttributeSet.getAttribute(name);
    if ((localObject != null) && (localAttributeSet.containsAttribute(name, localObject)))
    {
      return localObject;
    }
    return null;
  }

  /**
   * Rebuilds the inner HTML of every element in the document's pendingElements, doing nothing when
   * the list is empty. For each element, the child HTML is collected in order. P and IMPLIED
   * children open a group headed by paramString when none is open. UL, OL and all other children
   * close an open group first. A group still open at the end is closed. The element then gets the
   * new HTML through setInnerHTML.
   */
  public static void rebuildDocumentHtml(EditorSettings settings, JEditorPane paramJEditorPane, String paramString)
  {
    if (((EditableHtmlDocument)paramJEditorPane.getDocument()).pendingElements.isEmpty()) {
      return;
    }

    // The pending list is copied into an array first, so changes to the list during the rebuild do
    // not affect this loop.
    Element[] arrayOfElement = new Element[((EditableHtmlDocument)paramJEditorPane.getDocument()).pendingElements.size()];
    ((EditableHtmlDocument)paramJEditorPane.getDocument()).pendingElements.copyInto(arrayOfElement);

    EditableHtmlDocument localEditableHtmlDocument = (EditableHtmlDocument)paramJEditorPane.getDocument();
    int i = 0;
    int j = 0;
    localEditableHtmlDocument.acquireWriteLock();

    for (int k = 0; k < arrayOfElement.length; ++k)
    {
      String str2 = "";
      for (int l = 0; l < arrayOfElement[k].getElementCount(); ++l)
      {
        Element localElement = arrayOfElement[k].getElement(l);
        if (localElement == null)
          continue;
        if (hasTag(localElement, HTML.Tag.P))
        {
          // i is a flag for an open group. It starts a group only once, however many P or IMPLIED
          // children follow each other.
          if (i == 0)
          {
            str2 = new StringBuffer().append(str2).append("").append(paramString).append("").toString();
            i = 1;
          }

          // Paragraph HTML has two fixed substrings replaced before it is added.
          String str3 = replaceAllOccurrences(replaceAllOccurrences(settings.getElementHtml(localElement), decodeString(""), decodeString("")), decodeString(""), decodeString(""));

          str2 = new StringBuffer().append(str2).append(str3).toString();
        }
        else if (hasTag(localElement, HTML.Tag.IMPLIED))
        {
          if (i == 0)
          {
            str2 = new StringBuffer().append(str2).append("").append(paramString).append("").toString();
            i = 1;
          }

          String str3 = settings.getElementHtml(localElement);
          str2 = new StringBuffer().append(str2).append(decodeString("")).append(str3).append(decodeString("")).toString();
        }
        else if ((hasTag(localElement, HTML.Tag.UL)) || (hasTag(localElement, HTML.Tag.OL)))
        {
          if (i != 0)
          {
            str2 = new StringBuffer().append(str2).append(decodeString("")).append(paramString).append("").toString();
            i = 0;
          }

          // List HTML has three fixed substrings removed or replaced before it is added.
          String str3 = replaceAllOccurrences(replaceAllOccurrences(replaceAllOccurrences(settings.getElementHtml(localElement), decodeString(""), ""), decodeString(""), ""), decodeString(""), decodeString(""));

          str2 = new StringBuffer().append(str2).append(str3).toString();

          j = 1;
        }
        else
        {
          if (i != 0)
          {
            str2 = new StringBuffer().append(str2).append(decodeString("")).append(paramString).append("").toString();
            i = 0;
          }

          String str3 = settings.getElementHtml(localElement);
          str2 = new StringBuffer().append(str2).append(str3).toString();
        }

      }

      try
      {
        if (i != 0)
        {
          str2 = new StringBuffer().append(str2).append(decodeString("")).append(paramString).append("").toString();
          i = 0;
        }

        // The write lock is released around each setInnerHTML call and taken again afterwards, so
        // that call runs without this method's lock held.
        localEditableHtmlDocument.releaseWriteLock();
        localEditableHtmlDocument.setInnerHTML(arrayOfElement[k], str2);
        localEditableHtmlDocument.acquireWriteLock();
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
    }

    localEditableHtmlDocument.releaseWriteLock();
  }

    // Strips trailing whitespace and control characters only; leading ones are kept.
    public static String trimWhitespace(String range) {
        // Example: "ab \t" gives "ab", and a string of only spaces gives "".
        int count = range.length();
        final int rawCount = range.length();
        final char[] fragment = range.toCharArray();
        int start = 0;
        final int base = 0;
        while (start < count && fragment[base + count - 1] <= ' ') {
            --count;
        }
        return (start > 0 || count < rawCount) ? range.substring(start, count) : range;
    }

    /**
     * Like findViewForElement, but only a TableBorderView counts as a match. Other views for the
     * same element are passed over and searched below.
     */
    public static View findViewForElement2(Element elem, JEditorPane editor) {
        final View vr = editor.getUI().getRootView(editor);
        for (int i = 0; i < vr.getViewCount(); ++i) {
            final View ac = vr.getView(i);
            if (ac.getElement() == elem && ac instanceof TableBorderView
            ) {
                return ac;
            }
            else {
                if (ac.getViewCount() > 0) {
                    View vv = findViewForElementIn(ac, elem);
                    if (vv != null && vv instanceof TableBorderView) {
                        return vv;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Recursive half of findViewForElement2, with the same TableBorderView condition.
     */
    public static View findViewForElementIn(View view, Element elem) {
        for (int i = 0; i < view.getViewCount(); ++i) {
            final View ac = view.getView(i);
            if (ac.getElement() == elem && ac instanceof TableBorderView
                                ) {
                return ac;
            }
            else {
                if (ac.getViewCount() > 0) {
                    View vv = findViewForElementIn(ac, elem);
                    if (vv != null && vv instanceof TableBorderView) {
                        return vv;
                    }
                }
            }
        }
        return null;
    }

    

    /**
     * Paints the borders of view clipped to the intersection of clip and the current clip, then
     * restores the previous clip. The restore runs even when painting throws, because the
     * Throwable is caught first. A null clip skips the intersection and the setClip call.
     */
    public static void paintBorder(View view,
    Rectangle clip,
    Graphics graphics) {
        final Rectangle old = graphics.getClipRect();
        Rectangle clip2 = clip;
        if (old != null && clip != null) {
            clip2 = clip.intersection(old);
        }
        if (clip2 != null) {
            graphics.setClip(clip2.x, clip2.y, clip2.width, clip2.height);
        }
        try {
            paintBorders(view, clip, graphics);
        }
        catch (final Throwable ex) {}
        graphics.setClip(old);
    }

    /**
     * Paints the four CSS borders of view inside clip, in the order bottom, top, right, left. For
     * each side, a width and style decide whether a CSS border is drawn with its own color and
     * stroke. Otherwise table and cell views fall back to the HTML border attribute, drawn in
     * light gray at the bottom and right and in a darker gray at the top and left. Corner radii
     * are parsed once and limited to the rectangle. Each side restores the stroke it replaced.
     */
    public static void paintBorders(View view,
    Rectangle clip,
    Graphics graphics) {
        int yOffset = 0;
        final Rectangle r = new Rectangle(clip.x, clip.y, clip.width, clip.height);
        if (view instanceof CssParagraphView) {
        }
        // A view whose BORDER shorthand holds a marker, and which has no per-side border
        // attributes, paints nothing at all.
        if (view.getAttributes().isDefined(CSS.Attribute.BORDER) && view.getAttributes().getAttribute(CSS.Attribute.BORDER) != null && view.getAttributes().containsAttribute(CSS.Attribute.BORDER, view.getAttributes().getAttribute(CSS.Attribute.BORDER)) && view.getAttributes().getAttribute(CSS.Attribute.BORDER).toString().indexOf(decodeString("")) != -1 && view.getAttributes().getAttribute(CSS.Attribute.BORDER_LEFT) == null && view.getAttributes().getAttribute(CSS.Attribute.BORDER_RIGHT) == null && view.getAttributes().getAttribute(CSS.Attribute.BORDER_TOP) == null && view.getAttributes().getAttribute(CSS.Attribute.BORDER_BOTTOM) == null
        ) {
            return;
        }
        boolean bordertest = false;
        // For a cell, the table is the grandparent view. A CSS border with a marker there makes
        // the cells ignore the HTML border attribute.
        if (view instanceof TableCellView) {
            final AttributeSet aset1 = view.getParent().getParent().getAttributes();
            if (aset1.isDefined(CSS.Attribute.BORDER) && aset1.getAttribute(CSS.Attribute.BORDER) != null && aset1.containsAttribute(CSS.Attribute.BORDER, aset1.getAttribute(CSS.Attribute.BORDER)) && aset1.getAttribute(CSS.Attribute.BORDER).toString().indexOf(decodeString("")) != -1) {
                bordertest = true;
            }
        }
        int radiusBL = 0;
        int radiusBR = 0;
        int radiusTL = 0;
        int radiusTR = 0;
        // Radii from a one- to four-token shorthand. One token sets all corners. Two tokens set
        // top-left and bottom-right from the first and top-right and bottom-left from the second.
        // Three tokens give top-left the first, top-right and bottom-left the second, and
        // bottom-right the third; "4 8 2" gives TL 4, TR 8, BL 8, BR 2. Four tokens go clockwise
        // from top-left.
        if (view.getAttributes().getAttribute(decodeString("")) != null) {
            final String sslv = view.getAttributes().getAttribute(decodeString("")).toString();
            final StringTokenizer stk = new StringTokenizer(sslv);
            final int cnt = stk.countTokens();
            if (cnt == 1) {
                radiusTL = (radiusTR = (radiusBR = (radiusBL = (int)parseCssLength(stk.nextToken()))));
            }
            else if (cnt == 2) {
                radiusBR = (radiusTL = (int)parseCssLength(stk.nextToken()));
                radiusBL = (radiusTR = (int)parseCssLength(stk.nextToken()));
            }
            else if (cnt == 3) {
                radiusTR = (radiusBL = (radiusTL = (int)parseCssLength(stk.nextToken())));
                radiusTR = (int)parseCssLength(stk.nextToken());
                radiusBL = radiusTR;
                radiusBR = (int)parseCssLength(stk.nextToken());
            }
            else if (cnt == 4) {
                radiusTL = (int)parseCssLength(stk.nextToken());
                radiusTR = (int)parseCssLength(stk.nextToken());
                radiusBR = (int)parseCssLength(stk.nextToken());
                radiusBL = (int)parseCssLength(stk.nextToken());
            }
        }
        // Single-corner attributes override the shorthand values for their corner.
        if (view.getAttributes().getAttribute(decodeString("")) != null) {
            radiusTL = (int)parseCssLength(view.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (view.getAttributes().getAttribute(decodeString("")) != null) {
            radiusBL = (int)parseCssLength(view.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (view.getAttributes().getAttribute(decodeString("")) != null) {
            radiusTR = (int)parseCssLength(view.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (view.getAttributes().getAttribute(decodeString("")) != null) {
            radiusBR = (int)parseCssLength(view.getAttributes().getAttribute(decodeString("")).toString());
        }
        // Radii are clamped to the range from 0 to the smaller of the rectangle's height and
        // width, so arcs stay inside it; parseCssLength returns -1 for bad input, which becomes 0.
        if (radiusTL < 0) {
            radiusTL = 0;
        }
        if (radiusTR < 0) {
            radiusTR = 0;
        }
        if (radiusBR < 0) {
            radiusBR = 0;
        }
        if (radiusBL < 0) {
            radiusBL = 0;
        }
        if (radiusTL > r.height) {
            radiusTL = r.height;
        }
        if (radiusTR > r.height) {
            radiusTR = r.height;
        }
        if (radiusBR > r.height) {
            radiusBR = r.height;
        }
        if (radiusBL > r.height) {
            radiusBL = r.height;
        }
        if (radiusTL > r.width) {
            radiusTL = r.width;
        }
        if (radiusTR > r.width) {
            radiusTR = r.width;
        }
        if (radiusBR > r.width) {
            radiusBR = r.width;
        }
        if (radiusBL > r.width) {
            radiusBL = r.width;
        }
        // The widths come from the per-side getters, which fall back to the general border
        // attributes.
        int bottomBorderSize = getBottomBorderWidth(view.getAttributes(), view.getElement());
        int topBorderSize = getTopBorderWidth(view.getAttributes(), view.getElement());
        int rightBorderSize = getRightBorderWidth(view.getAttributes(), view.getElement());
        int leftBorderSize = getLeftBorderWidth(view.getAttributes(), view.getElement());
        String styleD = getBottomBorderStyle(view.getAttributes());
        // A negative width with a real style still gets a 2-pixel border. One fixed style forces
        // width 0 whatever the width attribute says.
        if (bottomBorderSize < 0 && styleD != null && !styleD.trim().equals("") && !styleD.trim().equalsIgnoreCase(decodeString(""))) {
            bottomBorderSize = 2;
        }
        if (styleD != null && styleD.equalsIgnoreCase(decodeString(""))) {
            bottomBorderSize = 0;
        }
        if (bottomBorderSize > 0) {
            final Stroke stk2 = ((Graphics2D)graphics).getStroke();
            graphics.setColor(getBottomBorderColor(view.getElement(), view.getAttributes()));
            Stroke stk3 = createStroke(stk2, bottomBorderSize, getBottomBorderStyle(view.getAttributes()));
            ((Graphics2D)graphics).setStroke(stk3);
            // A thin border is drawn along the inner edge. A wider one is drawn half its width
            // above the bottom, because BasicStroke strokes are centred on the path. The arc
            // covers the bottom-left corner, from 180 to 270 degrees.
            if (bottomBorderSize < 2) {
                ((Graphics2D)graphics).drawLine(r.x + radiusBL / 2, r.y - yOffset + r.height - bottomBorderSize, r.x + r.width - radiusBR / 2, r.y - yOffset + r.height - bottomBorderSize);
                if (bottomBorderSize > 0) {
                    ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    ((Graphics2D)graphics).drawArc(r.x + bottomBorderSize / 2, r.y - yOffset + r.height - radiusBL - bottomBorderSize, radiusBL, radiusBL, 180, 90);
                }
            }
            else {
                ((Graphics2D)graphics).drawLine(r.x + radiusBL / 2 + bottomBorderSize, r.y - yOffset + r.height - bottomBorderSize / 2, r.x + r.width - radiusBR / 2 - bottomBorderSize, r.y - yOffset + r.height - bottomBorderSize / 2);
                if (bottomBorderSize > 0) {
                    ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    ((Graphics2D)graphics).drawArc(r.x + bottomBorderSize / 2, r.y - yOffset + r.height - radiusBL - bottomBorderSize / 2, radiusBL, radiusBL, 180, 90);
                }
            }
            ((Graphics2D)graphics).setStroke(stk2);
        }
        else if (view instanceof TableCellView || view instanceof TableView) {
            Object bs = null;
            if (view instanceof TableCellView) {
                bs = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            // A CSS table border found earlier overrides the HTML border attribute.
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                // A non-numeric HTML border value is blanked, so parseCssLength gives -1 and
                // nothing is drawn.
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    // Cells draw the HTML border at most 1 pixel wide, whatever the table's value.
                    if (view instanceof TableCellView && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)graphics).getStroke();
                    graphics.setColor(highlightColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)graphics).setStroke(stk3);
                    ((Graphics2D)graphics).drawLine(r.x, r.y - yOffset + r.height - 1, r.x + r.width - 1, r.y - yOffset + r.height - 1);
                    ((Graphics2D)graphics).setStroke(stk4);
                }
            }
        }
        // Top side, with the same width rules as the bottom. Its arc covers the top-left corner
        // from 90 to 180 degrees.
        String styleT = getTopBorderStyle(view.getAttributes());
        if (topBorderSize < 0 && styleT != null && !styleT.trim().equals("") && !styleT.trim().equalsIgnoreCase(decodeString(""))) {
            topBorderSize = 2;
        }
        if (styleT != null && styleT.equalsIgnoreCase(decodeString(""))) {
            topBorderSize = 0;
        }
        if (topBorderSize > 0) {
            final Stroke stk2 = ((Graphics2D)graphics).getStroke();
            graphics.setColor(getTopBorderColor(view.getElement(), view.getAttributes()));
            String ast = getTopBorderStyle(view.getAttributes());
            Stroke stk3 = createStroke(stk2, topBorderSize, ast);
            ((Graphics2D)graphics).setStroke(stk3);
            if (topBorderSize > 0) {
                ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                // For a thin border of one fixed style, the line and arc move one pixel lower,
                // away from the top edge.
                if (topBorderSize < 3 && ast.equals(decodeString(""))) {
                    ((Graphics2D)graphics).drawArc(r.x + topBorderSize / 2, r.y - yOffset + topBorderSize + 1, radiusTL, radiusTL, 90, 90);
                }
                else {
                    ((Graphics2D)graphics).drawArc(r.x + topBorderSize / 2, r.y - yOffset + topBorderSize / 2, radiusTL, radiusTL, 90, 90);
                }
            }
            if (topBorderSize < 3 && ast.equals(decodeString(""))) {
                ((Graphics2D)graphics).drawLine(r.x + radiusTL / 2, r.y - yOffset + topBorderSize + 1, r.x + r.width - radiusTR / 2, r.y - yOffset + topBorderSize + 1);
            }
            else {
                ((Graphics2D)graphics).drawLine(r.x + radiusTL / 2 + topBorderSize, r.y - yOffset + topBorderSize / 2, r.x + r.width - radiusTR / 2 - topBorderSize, r.y - yOffset + topBorderSize / 2);
            }
            ((Graphics2D)graphics).setStroke(stk2);
        }
        else if (view instanceof TableCellView || view instanceof TableView) {
            Object bs = null;
            if (view instanceof TableCellView) {
                bs = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (view instanceof TableCellView && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)graphics).getStroke();
                    graphics.setColor(darkBorderColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)graphics).setStroke(stk3);
                    ((Graphics2D)graphics).drawLine(r.x, r.y - yOffset, r.x + r.width - 1, r.y - yOffset);
                    ((Graphics2D)graphics).setStroke(stk4);
                }
            }
        }
        // Right side. Arcs cover the top-right corner (0 to 90 degrees) and the bottom-right
        // corner (270 to 360 degrees).
        String styleR = getRightBorder(view.getAttributes());
        if (rightBorderSize < 0 && styleR != null && !styleR.trim().equals("") && !styleR.trim().equalsIgnoreCase(decodeString(""))) {
            rightBorderSize = 2;
        }
        if (styleR != null && styleR.equalsIgnoreCase(decodeString(""))) {
            rightBorderSize = 0;
        }
        if (rightBorderSize > 0) {
            final Stroke stk2 = ((Graphics2D)graphics).getStroke();
            graphics.setColor(getRightBorderColor(view.getElement(), view.getAttributes()));
            Stroke stk3 = createStroke(stk2, rightBorderSize, getRightBorder(view.getAttributes()));
            ((Graphics2D)graphics).setStroke(stk3);
            if (rightBorderSize > 0) {
                ((Graphics2D)graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (rightBorderSize < 2) {
                    ((Graphics2D)graphics).drawArc(r.x - topBorderSize + r.width - radiusTR, r.y - yOffset, radiusTR, radiusTR, 0, 90);
                    ((Graphics2D)graphics).drawArc(r.x - topBorderSize + r.width - radiusBR, r.y - yOffset + r.height - radiusBR - topBorderSize, radiusBR, radiusBR, 270, 90);
                }
                else {
                    ((Graphics2D)graphics).drawArc(r.x - rightBorderSize / 2 + r.width - radiusTR, r.y - yOffset + rightBorderSize / 2, radiusTR, radiusTR, 0, 90);
                    ((Graphics2D)graphics).drawArc(r.x - rightBorderSize / 2 + r.width - radiusBR, r.y - yOffset - rightBorderSize / 2 + r.height - radiusBR, radiusBR, radiusBR, 270, 90);
                }
            }
            if (rightBorderSize < 2) {
                ((Graphics2D)graphics).drawLine(r.x + r.width - rightBorderSize, r.y - yOffset + radiusTR / 2, r.x + r.width - rightBorderSize, r.y - yOffset + r.height - radiusBR / 2);
            }
            else {
                ((Graphics2D)graphics).drawLine(r.x + r.width - rightBorderSize / 2, r.y - yOffset + radiusTR / 2 + rightBorderSize, r.x + r.width - rightBorderSize / 2, r.y - yOffset + r.height - radiusBR / 2 - rightBorderSize);
            }
            ((Graphics2D)graphics).setStroke(stk2);
        }
        else if (view instanceof TableCellView || view instanceof TableView) {
            Object bs = null;
            if (view instanceof TableCellView) {
                bs = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (view instanceof TableCellView && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)graphics).getStroke();
                    graphics.setColor(highlightColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)graphics).setStroke(stk3);
                    ((Graphics2D)graphics).drawLine(r.x + r.width - 1, r.y - yOffset, r.x + r.width - 1, r.y - yOffset + r.height);
                    ((Graphics2D)graphics).setStroke(stk4);
                }
            }
        }
        // Left side: only a straight line is drawn, shortened by the top-left and bottom-left
        // radii.
        String styleL = getLeftBorder(view.getAttributes());
        if (leftBorderSize < 0 && styleL != null && !styleL.trim().equals("") && !styleL.trim().equalsIgnoreCase(decodeString(""))) {
            leftBorderSize = 2;
        }
        if (styleL != null && styleL.equalsIgnoreCase(decodeString(""))) {
            leftBorderSize = 0;
        }
        if (leftBorderSize > 0) {
            final String style2 = getLeftBorder(view.getAttributes());
            final Stroke stk2 = ((Graphics2D)graphics).getStroke();
            graphics.setColor(getLeftBorderColor(view.getElement(), view.getAttributes()));
            Stroke stk3 = createStroke(stk2, leftBorderSize, style2);
            ((Graphics2D)graphics).setStroke(stk3);
            ((Graphics2D)graphics).drawLine(r.x + leftBorderSize / 2, r.y - yOffset + radiusTL / 2 + leftBorderSize, r.x + leftBorderSize / 2, r.y - yOffset + r.height - radiusBL / 2 - leftBorderSize);
            ((Graphics2D)graphics).setStroke(stk2);

        }
        else if (view instanceof TableCellView || view instanceof TableView) {
            Object bs = null;
            if (view instanceof TableCellView) {
                bs = view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (view instanceof TableCellView && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)graphics).getStroke();
                    graphics.setColor(darkBorderColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)graphics).setStroke(stk3);
                    ((Graphics2D)graphics).drawLine(r.x, r.y - yOffset, r.x, r.y - yOffset + r.height);
                    ((Graphics2D)graphics).setStroke(stk4);
                }
            }
        }
    }

    /**
     * True when every character is a digit or a dot, so "1.2.3" passes and any sign fails. A null
     * or empty string also gives true.
     */
    public static boolean isNumeric(String s) {
        if (s != null) {
            for(int i = 0; i < s.length(); i++) {
                if(!Character.isDigit(s.charAt(i)) && s.charAt(i) != '.') {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Parses colNo, beginOffset and an upper bound for i from widthV's tokens. It then tests
     * whether colNo * i + beginOffset equals widthSum + 1 for some i from 0 to that bound. A
     * number following the offset token becomes beginOffset and other numbers become colNo; a
     * separate token raises the bound from 1 to 10000. Example: colNo 2, beginOffset 1 and
     * widthSum 4 match at i = 2, because 2 * 2 + 1 = 5.
     */
    public static boolean matchesWidthSum(String widthV, int widthSum) {
        float colWidth = 0.0f;
        float colNo = 1.0f;
        float beginCol = 1.0f;
        float beginOffset = 0.0f;
        boolean parsingOff = false;
        final StringTokenizer stk = new StringTokenizer(widthV, decodeString(""), true);
        while (stk.hasMoreTokens()) {
            final String tok = stk.nextToken().trim();
            if (tok.equals("")) {
                beginCol = 10000.0f;
            }
            else if (tok.equals("")) {
                parsingOff = true;
            }
            else {
                if (isNumeric(tok)) {
                    if (parsingOff) {
                        beginOffset = Float.parseFloat(tok);
                        parsingOff = false;
                    } else {
                        colNo = Float.parseFloat(tok);
                    }
                }
            }
        }
        // Steps through colNo * i + beginOffset until it reaches or passes widthSum + 1.
        for (int i = 0; i <= beginCol; ++i) {
            if (i * colNo + beginOffset == widthSum + 1) {
                return true;
            }
            if (i * colNo + beginOffset > widthSum + 1) {
                return false;
            }
        }
        return false;
    }

  /**
   * Stroke for a border style. One fixed style uses dotPattern and another uses dashPattern, both
   * with butt caps. A third style builds a CombinedStroke from an outer and an inner BasicStroke:
   * width 1 gives outer 2 and inner 1, and width 4 gives outer 4 and inner 2. Any other style
   * gives a solid stroke. current is not used.
   */
  public static Stroke createStroke(Stroke current, float strokeWidth, String property) {
    BasicStroke basicStroke = null;
    Stroke stroke = null;

    // If property string matches require BasicStroke then we create one.

    if (property.equals(decodeString(""))) {
      basicStroke = (BasicStroke) (new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dotPattern, 0));
      stroke = basicStroke;

    } else {
      if (property.equals(decodeString(""))) {
        basicStroke = (BasicStroke) (new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f, dashPattern, 0));
        stroke = basicStroke;

        // For doubled stroke we create a special doubleStroke compound object composed of two strokes: external
        // stroke and internal stroke.
      } else {
        if (property.equals(decodeString(""))) {
          BasicStroke externalStroke = new BasicStroke(strokeWidth);
          BasicStroke internalStroke = new BasicStroke(strokeWidth/2);
          CombinedStroke doubleStroke = new CombinedStroke(externalStroke, internalStroke);

          if (strokeWidth < 2) {
            BasicStroke externalStroke2 = new BasicStroke(strokeWidth+1);
            BasicStroke internalStroke2 = new BasicStroke(strokeWidth);
            doubleStroke = new CombinedStroke(externalStroke2, internalStroke2);
          } else {
            BasicStroke externalStroke2 = new BasicStroke(strokeWidth);
            BasicStroke internalStroke2 = new BasicStroke(strokeWidth/2);
            doubleStroke = new CombinedStroke(externalStroke2, internalStroke2);
          }
          stroke = doubleStroke;
        } else {
          stroke = new BasicStroke(strokeWidth);
        }
      }
    }

    return stroke;
  }

  /**
   * Picks BORDER_COLOR unless its value equals a fixed value; then BORDER when present; otherwise
   * the text COLOR. The chosen property is resolved by getColorFromAttribute.
   */
  public static Color getBorderColor(Element e, AttributeSet attributeSet) {
    Color c = Color.black;
    Object property = null;

    if (attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR) != null) {
      if (!attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) {
        property = CSS.Attribute.BORDER_COLOR;
      } else {
        if (attributeSet.getAttribute(CSS.Attribute.BORDER) != null)
          property = CSS.Attribute.BORDER;
        else
          property = CSS.Attribute.COLOR;
      }
    } else {
      if (attributeSet.getAttribute(CSS.Attribute.BORDER) != null)
        property = CSS.Attribute.BORDER;
      else
         property = CSS.Attribute.COLOR;
    }
    c = getColorFromAttribute(e, attributeSet, property);

    return(c);
  }

  /**
   * Searches for the color of the top border line of an element
   *
   * @param e                 the element to check border color for
   * @param attributeSet      attribute set of the element
   *
   * @return                  border color
   */
  public static Color getTopBorderColor(Element e, AttributeSet attributeSet) {
    // The search checks, in order: the side's own color key, the side shorthand, BORDER_COLOR,
    // BORDER and COLOR. A result identical to defaultColor means nothing was found and the search
    // goes on. If the last step also finds nothing, black is used when the side's style lacks a
    // marker, and the transparent sentinel is returned otherwise.
    Color c = Color.black;
    Object property = null;



    // The attributes of this side come first, then the general border attributes
   if ((attributeSet.getAttribute(decodeString("")) != null) && (attributeSet.isDefined(decodeString("")))) {
      c = getColorFromAttribute(e, attributeSet, decodeString(""));
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_TOP) != null) && attributeSet.isDefined(CSS.Attribute.BORDER_TOP)) {
      c = getColorFromAttribute(e, attributeSet, CSS.Attribute.BORDER_TOP);
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
            (!attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) &&
            attributeSet.isDefined(CSS.Attribute.BORDER_COLOR) ) {
      property = CSS.Attribute.BORDER_COLOR;
    } else {
      if ((attributeSet.getAttribute(CSS.Attribute.BORDER) != null) && (attributeSet.isDefined(CSS.Attribute.BORDER)))
        property = CSS.Attribute.BORDER;
      else
        property = CSS.Attribute.COLOR;
    }

    c = getColorFromAttribute(e, attributeSet, property);

    if (c == defaultColor) {
      String style = getTopBorderStyle(attributeSet);
      if (style != null) {
        if (style.indexOf(decodeString("")) == -1) {
          c = Color.black;
        }
      }
    }

    return(c);
  }

  /**
   * Same search order and fallbacks as getTopBorderColor, using the bottom keys and
   * getBottomBorderStyle.
   */
  public static Color getBottomBorderColor(Element e, AttributeSet attributeSet) {
    Color c = Color.black;
    Object property = null;

    // The attributes of this side come first, then the general border attributes
   if ((attributeSet.getAttribute(decodeString("")) != null) && (attributeSet.isDefined(decodeString("")))) {
      c = getColorFromAttribute(e, attributeSet, decodeString(""));
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) && attributeSet.isDefined(CSS.Attribute.BORDER_BOTTOM)) {
      c = getColorFromAttribute(e, attributeSet, CSS.Attribute.BORDER_BOTTOM);
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
            (!attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) &&
            attributeSet.isDefined(CSS.Attribute.BORDER_COLOR) ) {
      property = CSS.Attribute.BORDER_COLOR;
    } else {
      if ((attributeSet.getAttribute(CSS.Attribute.BORDER) != null) && (attributeSet.isDefined(CSS.Attribute.BORDER)))
        property = CSS.Attribute.BORDER;
      else
        property = CSS.Attribute.COLOR;
    }

    c = getColorFromAttribute(e, attributeSet, property);

    if (c == defaultColor) {
      String style = getBottomBorderStyle(attributeSet);
      if (style != null) {
        if (style.indexOf(decodeString("")) == -1) {
          c = Color.black;
        }
      }
    }

    return(c);
  }

  /**
   * Same search order as getTopBorderColor, using the right keys and getRightBorder for the style
   * fallback.
   */
  public static Color getRightBorderColor(Element e, AttributeSet attributeSet) {
    Color c = Color.black;
    Object property = null;

    // The attributes of this side come first, then the general border attributes
   if ((attributeSet.getAttribute(decodeString("")) != null) && (attributeSet.isDefined(decodeString("")))) {
      c = getColorFromAttribute(e, attributeSet, decodeString(""));
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_RIGHT) != null) && attributeSet.isDefined(CSS.Attribute.BORDER_RIGHT)) {
      c = getColorFromAttribute(e, attributeSet, CSS.Attribute.BORDER_RIGHT);
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
            (!attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) &&
            attributeSet.isDefined(CSS.Attribute.BORDER_COLOR) ) {
      property = CSS.Attribute.BORDER_COLOR;
    } else {
      if ((attributeSet.getAttribute(CSS.Attribute.BORDER) != null) && (attributeSet.isDefined(CSS.Attribute.BORDER)))
        property = CSS.Attribute.BORDER;
      else
        property = CSS.Attribute.COLOR;
    }

    c = getColorFromAttribute(e, attributeSet, property);

    if (c == defaultColor) {
      String style = getRightBorder(attributeSet);
      if (style != null) {
        if (style.indexOf(decodeString("")) == -1) {
          c = Color.black;
        }
      }
    }

    return(c);
  }

  /**
   * Same search order as getTopBorderColor, using the left keys and getLeftBorder for the style
   * fallback.
   */
  public static Color getLeftBorderColor(Element e, AttributeSet attributeSet) {
    Color c = Color.black;
    Object property = null;

    // The attributes of this side come first, then the general border attributes
   if ((attributeSet.getAttribute(decodeString("")) != null) && (attributeSet.isDefined(decodeString("")))) {
      c = getColorFromAttribute(e, attributeSet, decodeString(""));
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_LEFT) != null) && attributeSet.isDefined(CSS.Attribute.BORDER_LEFT)) {
      c = getColorFromAttribute(e, attributeSet, CSS.Attribute.BORDER_LEFT);
      if (c != defaultColor)
        return c;
    }

    if ((attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR) != null) &&
            (!attributeSet.getAttribute(CSS.Attribute.BORDER_COLOR).toString().equalsIgnoreCase(decodeString(""))) &&
            attributeSet.isDefined(CSS.Attribute.BORDER_COLOR) ) {
      property = CSS.Attribute.BORDER_COLOR;
    } else {
      if ((attributeSet.getAttribute(CSS.Attribute.BORDER) != null) && (attributeSet.isDefined(CSS.Attribute.BORDER)))
        property = CSS.Attribute.BORDER;
      else
        property = CSS.Attribute.COLOR;
    }

    c = getColorFromAttribute(e, attributeSet, property);

    if (c == defaultColor) {
      String style = getLeftBorder(attributeSet);
      if (style != null) {
        if (style.indexOf(decodeString("")) == -1) {
          c = Color.black;
        }
      }
    }

    return(c);
  }

  /**
   * Turns the value of property into a Color. It can return black, the transparent
   * backgroundColor, the defaultColor sentinel (when the property is missing and the border style
   * holds a marker), or a color parsed by the document's style sheet. The element must belong to
   * an HTMLDocument whenever a color is parsed.
   */
  public static Color getColorFromAttribute(Element e, AttributeSet attributeSet, Object property) {
    Color c_tmp = Color.black;
    // If we found some attribute defined that may make color defined as well,
    // we parse value of this attribute trying to figure what color is defined there.
    if (attributeSet.getAttribute(property) != null) {
      StringTokenizer t;
      String c_val = attributeSet.getAttribute(property).toString();
      int index;
      int i;

      /* Some optimization checks */
      if (property == CSS.Attribute.BORDER_COLOR) {
        // For BORDER_COLOR, two markers map straight to black and to the transparent
        // backgroundColor. Any other value is parsed whole.
        if (c_val != null)
          if (c_val.indexOf(decodeString("")) != -1)
            return(Color.black);

        if (c_val != null)
          if (c_val.indexOf(decodeString("")) != -1)
            return(backgroundColor);

        return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(c_val));
      }


      // A value with either of two markers has a substring starting at the marker handed to
      // stringToColor.
      if (c_val.indexOf(decodeString("")) != -1) {
        int startIndex = c_val.indexOf(decodeString(""));
        int endIndex = c_val.indexOf("", startIndex);

        c_tmp = ((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(c_val.substring(startIndex, endIndex+1));
      } else {
        if (c_val.indexOf(decodeString("")) != -1) {
          int startIndex = c_val.indexOf(decodeString(""));
          int endIndex = c_val.indexOf("", startIndex);

          c_tmp = ((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(c_val.substring(startIndex, endIndex+1));
        } else {
          // if we found some specific styles that could be easily detected without significant parsing,
          // we handle them here.

          // Else if value cannot be easily detected we perform slow tokens search to find out the values.
          t = new StringTokenizer(c_val);
          // Otherwise each space-separated token is checked, and the first one recognised is
          // converted by the style sheet. One keyword maps to the transparent backgroundColor.
          while(t.hasMoreTokens()) {
            String t_val = t.nextToken();

            if (t_val.startsWith(""))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(t_val));
            if (t_val.equalsIgnoreCase(decodeString(""))) {
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            }
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(decodeString("")));
            if (t_val.equalsIgnoreCase(decodeString("")))
              return(backgroundColor);
          } // end of while

          // With no token recognised, a value without a marker is black. Otherwise the border
          // style decides between black and the transparent backgroundColor.
          if (c_val.indexOf(decodeString("")) == -1)
            return(Color.black);


          // If none of the above may recognize the color, then use border-style to find fallback values
          String style = getBorderValue(attributeSet,   CSS.Attribute.BORDER_STYLE);

          if (style != null)
            if (style.indexOf(decodeString("")) == -1)
              return(Color.black);
          return(backgroundColor);
        }
      }

    } else {
        // Property missing: black when the border style lacks a marker, else the defaultColor
        // sentinel that tells the side getters to keep searching.
        String style = getBorderValue(attributeSet,   CSS.Attribute.BORDER_STYLE);

        if ((style != null) && (style.indexOf(decodeString("")) == -1))
          c_tmp = Color.black;
        else
          c_tmp = defaultColor;

    }

    // fallback value
    return(c_tmp);
  }

  /**
   * Spreads the tokens of a one- to four-part shorthand over the four names in values and returns
   * the token for requestedAttribute. Four tokens fill the names in order. Two tokens give names 0
   * and 2 the first token and names 1 and 3 the second. Three tokens give name 0 the first, names
   * 1 and 3 the second, and name 2 the third. One token fills all four. A null style gives null. A
   * style with a marker has the marker removed and every entry also stored under a suffixed name.
   */
  public static String resolveBorderShorthand(String values[], String style, String requestedAttribute) {
    if (style == null)
      return(null);

    SimpleAttributeSet set = new SimpleAttributeSet();
    StringTokenizer tok;
    String token;
    boolean addSuffixed = false;
    int count;
    int i = 0;

    if (style.indexOf(decodeString("")) != -1) {
      style = replaceAllOccurrences(style, decodeString(""), "");
      addSuffixed = true;
    }

    tok = new StringTokenizer(style, " ");
    // at most four values are taken into account
    count = tok.countTokens();

    // Tokens after the fourth are ignored.
    if (count > 4) count = 4;

    while((tok.hasMoreTokens()) && (i < values.length)) {
      token = tok.nextToken().trim();
      if (count == 4) {
        set.addAttribute(values[i], token);
        if (addSuffixed)
          set.addAttribute((new StringBuffer().append(values[i]).append(decodeString(""))).toString(), token);
        i++;
      } else {
        if (count == 2) {
          set.addAttribute(values[0], token);
          if (addSuffixed)
            set.addAttribute((new StringBuffer().append(values[0]).append(decodeString(""))).toString(), token);
          set.addAttribute(values[2], token);
          if (addSuffixed)
            set.addAttribute((new StringBuffer().append(values[2]).append(decodeString(""))).toString(), token);
          token = tok.nextToken();
          set.addAttribute(values[1], token);
          if (addSuffixed)
            set.addAttribute((new StringBuffer().append(values[1]).append(decodeString(""))).toString(), token);
          set.addAttribute(values[3], token);
          if (addSuffixed)
            set.addAttribute((new StringBuffer().append(values[3]).append(decodeString(""))).toString(), token);

          break;
        } else {
          if (count == 1) {
            set.addAttribute(values[0], token);
            if (addSuffixed)
              set.addAttribute((new StringBuffer().append(values[0]).append(decodeString(""))).toString(), token);
            set.addAttribute(values[1], token);
            if (addSuffixed)
              set.addAttribute((new StringBuffer().append(values[1]).append(decodeString(""))).toString(), token);
            set.addAttribute(values[2], token);
            if (addSuffixed)
              set.addAttribute((new StringBuffer().append(values[2]).append(decodeString(""))).toString(), token);
            set.addAttribute(values[3], token);
            if (addSuffixed)
              set.addAttribute((new StringBuffer().append(values[3]).append(decodeString(""))).toString(), token);

            break;
          }  else {
            if (count == 3) {
              set.addAttribute(values[0], token);
              if (addSuffixed)
                set.addAttribute((new StringBuffer().append(values[0]).append(decodeString(""))).toString(), token);
              token = tok.nextToken();
              set.addAttribute(values[1], token);
              if (addSuffixed)
                set.addAttribute((new StringBuffer().append(values[1]).append(decodeString(""))).toString(), token);
              set.addAttribute(values[3], token);
              if (addSuffixed)
                set.addAttribute((new StringBuffer().append(values[3]).append(decodeString(""))).toString(), token);
              token = tok.nextToken();
              set.addAttribute(values[2], token);
              if (addSuffixed)
                set.addAttribute((new StringBuffer().append(values[2]).append(decodeString(""))).toString(), token);

              break;
            }
          }
        }
      } // end of if count == 4, else
    }


    // A requestedAttribute not among values, or an empty style, gives null.
    return((String) set.getAttribute(requestedAttribute));
  }

  public static String getTopBorderStyle(AttributeSet set) {
    Object property;

    // Looking for the value in order of precedence:
    // the side's own key -> border-style -> border-top -> border
    if ((set.getAttribute(decodeString("")) != null) && (set.isDefined(decodeString(""))))
      property = decodeString("");
    else {
        if ((set.getAttribute(CSS.Attribute.BORDER_STYLE) != null) && (set.isDefined(CSS.Attribute.BORDER_STYLE)))
        property = CSS.Attribute.BORDER_STYLE;
      else {
          if ((set.getAttribute(CSS.Attribute.BORDER_TOP) != null) && (set.isDefined(CSS.Attribute.BORDER_TOP)))
            property = CSS.Attribute.BORDER_TOP;
          else
            property = CSS.Attribute.BORDER;

      }
    }

    // extract required style from style definition
    String style = getBorderValue(set, property);

    // A border-style value may hold several sides, so the value
    // for this side is picked out of it.
    if (property == CSS.Attribute.BORDER_STYLE)
      if (style != null)
        style = resolveBorderShorthand(names, style, decodeString(""));

    // The value is the raw property value, or a canonical style chosen by getBorderValue, or the
    // token picked from a BORDER_STYLE shorthand.
    return(style);

  }

  /**
   * Same precedence as getTopBorderStyle, using the bottom keys. BORDER_STYLE shorthands are
   * resolved through names.
   */
  public static String getBottomBorderStyle(AttributeSet set) {
    Object property;

    // Looking for the value in order of precedence:
    // the side's own key -> border-style -> border-bottom -> border
    if ((set.getAttribute(decodeString("")) != null) && (set.isDefined(decodeString(""))))
      property = decodeString("");
    else {
        if ((set.getAttribute(CSS.Attribute.BORDER_STYLE) != null) && (set.isDefined(CSS.Attribute.BORDER_STYLE)))
        property = CSS.Attribute.BORDER_STYLE;
      else {
          if ((set.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null) && (set.isDefined(CSS.Attribute.BORDER_BOTTOM)))
            property = CSS.Attribute.BORDER_BOTTOM;
          else
            property = CSS.Attribute.BORDER;

      }
    }

    // extract required style from style definition
    String style = getBorderValue(set, property);

    // A border-style value may hold several sides, so the value
    // for this side is picked out of it.
    if (property == CSS.Attribute.BORDER_STYLE)
      if (style != null)
        style = resolveBorderShorthand(names, style, decodeString(""));

    return(style);

  }
    
    /**
     * Left style with this precedence: the side's own key, then BORDER_STYLE, then BORDER_LEFT,
     * then BORDER. Only a BORDER_STYLE value is split with resolveBorderShorthand; other
     * properties go through getBorderValue.
     */
    public static String getLeftBorder(AttributeSet attr){
    	Object prop;
    	String s;
		if(attr.getAttribute(decodeString(""))!=null &&
			   attr.isDefined(decodeString("")))
				prop=decodeString("");
		else if(attr.getAttribute(CSS.Attribute.BORDER_STYLE)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_STYLE))
				prop = CSS.Attribute.BORDER_STYLE;
		else if(attr.getAttribute(CSS.Attribute.BORDER_LEFT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_LEFT))
				prop = CSS.Attribute.BORDER_LEFT;
		else prop = CSS.Attribute.BORDER;
		
		String borderValue = getBorderValue(attr, prop);
		
		if(prop != CSS.Attribute.BORDER_STYLE) return borderValue;
		else{
			if(borderValue!=null) s = resolveBorderShorthand(names, borderValue, decodeString(""));
			else s=null;
		}	

		return s;
    }

	/**
	 * Same precedence as getLeftBorder for the right side.
	 */
	public static String getRightBorder(AttributeSet attr){
		Object prop;
		String s;
		if(attr.getAttribute(decodeString(""))!=null &&
		   attr.isDefined(decodeString("")))
			prop=decodeString("");
		else if(attr.getAttribute(CSS.Attribute.BORDER_STYLE)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_STYLE))
				prop = CSS.Attribute.BORDER_STYLE;
		else if(attr.getAttribute(CSS.Attribute.BORDER_RIGHT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_RIGHT))
				prop = CSS.Attribute.BORDER_RIGHT;
		else prop = CSS.Attribute.BORDER;
		
		String borderValue = getBorderValue(attr, prop);
				
         if(prop != CSS.Attribute.BORDER_STYLE) return borderValue;
         else{
             if(borderValue!=null) s = resolveBorderShorthand(names, borderValue, decodeString(""));
			 else s=null;
         }
 	return s;
	}

	/**
	 * Style text for prop. A missing or empty value gives a fixed default. BORDER_STYLE is
	 * returned raw so its callers can split it per side. Other values are mapped to a canonical
	 * style name by the first marker they contain, tested in the order shown, and get a fixed
	 * default when none matches.
	 */
	public static String getBorderValue(AttributeSet attr, Object prop){
		String myStr=null;
		if(attr.getAttribute(prop)==null) return decodeString("");

		String borderValue = attr.getAttribute(prop).toString();
		if(borderValue.equals("")) return decodeString("");
		if(prop == CSS.Attribute.BORDER_STYLE){
			return borderValue;
		}

		 if(borderValue.indexOf(decodeString(""))!=-1 || borderValue.equals("")) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");

		 else myStr=decodeString("");


		 return myStr;
	}

	/**
	 * Top border width, taken from the first of these present: BORDER_TOP_WIDTH, BORDER_TOP,
	 * BORDER_WIDTH (with this side's token) and BORDER. A width of 0 becomes 2 when the top style
	 * is set and is not the excluded value. A side-specific property that still gives 0 or less
	 * falls back to the BORDER shorthand.
	 */
	public static int getTopBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_TOP_WIDTH)) 
			prop = CSS.Attribute.BORDER_TOP_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_TOP)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_TOP)) 
					prop = CSS.Attribute.BORDER_TOP;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		// BORDER_WIDTH may list several sides, so parseBorderLengthAt picks this side's token
		// first.
		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw = parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw = parseBorderLength(attr, prop, e);

		if(bw==0){
			String style = getTopBorderStyle(attr);
			if(style==null||(style!=null && style.trim().equals("")) || (style!=null && style.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

        if(bw<=0 && (prop==CSS.Attribute.BORDER_TOP_WIDTH || prop==CSS.Attribute.BORDER_TOP)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}

	/**
	 * Right border width, with the same precedence and fallbacks as getTopBorderWidth.
	 */
	public static int getRightBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_RIGHT_WIDTH)) 
			prop = CSS.Attribute.BORDER_RIGHT_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_RIGHT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_RIGHT)) 
					prop = CSS.Attribute.BORDER_RIGHT;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw = parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw = parseBorderLength(attr, prop, e);
		
		if(bw==0){
			String border = getRightBorder(attr);
			if(border==null||(border!=null && border.trim().equals("")) || (border!=null && border.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

        if(bw<=0 && (prop==CSS.Attribute.BORDER_RIGHT_WIDTH || prop==CSS.Attribute.BORDER_RIGHT)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}

	/**
	 * Left border width, with the same precedence and fallbacks as getTopBorderWidth.
	 */
	public static int getLeftBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_LEFT_WIDTH)) 
			prop = CSS.Attribute.BORDER_LEFT_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_LEFT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_LEFT)) 
					prop = CSS.Attribute.BORDER_LEFT;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw = parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw = parseBorderLength(attr, prop, e);

		if(bw==0){
			String border = getLeftBorder(attr);

			if(border==null||(border!=null && border.trim().equals("")) || (border!=null && border.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

        if(bw<=0 && (prop==CSS.Attribute.BORDER_LEFT_WIDTH || prop==CSS.Attribute.BORDER_LEFT)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}
    
	/**
	 * Width in pixels from the value of prop. A null set, null prop or missing value gives 0. Two
	 * unit markers take the number just before the unit, using the last word of a shorthand, so
	 * "solid 2" followed by the unit gives 2 and 2.6 rounds to 3. A third unit multiplies by the
	 * font size: 0.5 with a 12-point font gives 6. Four keywords map to 1, 3, 5 and 1. Any other
	 * non-numeric value counts as 1, and a numeric one is rounded.
	 */
	public static int parseBorderLength(AttributeSet attr, Object prop, Element e) {
        if(attr==null || prop==null) return 0;

        if(attr.getAttribute(prop)==null)return 0;

		// A value seen only through the resolve parent is rejected here with 0.
		if(!(attr!=null && prop!=null && attr.containsAttribute(prop, attr.getAttribute(prop)))) return 0;

		Object valueObject = null;
        if (valueObject==null) valueObject = attr.getAttribute(prop);
        if (valueObject==null) return -1;

        String valueString = valueObject.toString();
		if (valueString.indexOf(decodeString(""))!=-1){
  			valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
  			trim();
            if(valueString.indexOf(" ")!=-1) valueString=valueString.substring(valueString.lastIndexOf(" ")).trim();
			try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
        else if (valueString.indexOf(decodeString(""))!=-1){
  			valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
            trim();
            if(valueString.indexOf(" ")!=-1) valueString = valueString.substring(valueString.lastIndexOf(" ")).trim();
            try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
		else if (valueString.indexOf(decodeString(""))!=-1){
  			valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
            trim();
            if(valueString.indexOf(" ")!=-1) valueString = valueString.substring(valueString.lastIndexOf(" ")).trim();
            try {
                float floatSize = Float.parseFloat(valueString);
                HTMLDocument document = (HTMLDocument) e.getDocument();
                int fontSize = document.getStyleSheet().getFont(attr).getSize();
                int pixelValue = (int) (fontSize * floatSize);
                return pixelValue;
            } catch (Throwable th) { }
		}
        else if(valueString.indexOf(decodeString(""))!=-1) return 1;
        else if(valueString.indexOf(decodeString(""))!=-1) return 3;
        else if(valueString.indexOf(decodeString(""))!=-1) return 5;
        else if(valueString.indexOf(decodeString(""))!=-1) return 1;

        // An empty value passes isNumeric, fails to parse, and ends at 0.
        try {
            if (!isNumeric(valueString)) return 1;
            else return Math.round(Float.parseFloat(valueString));
		} catch (Throwable th) { }
        return 0;
	}

	// Picks the token of a space separated shorthand value that belongs to the given side
	public static String pickToken(String str, String s){
		// Picks this side's token from a space-separated shorthand. One token is returned for any
		// side. With two tokens, two side names take the first and two the second. With four
		// tokens, each of four side names takes its own position. Any combination the branches do
		// not cover returns str unchanged.
		String newStr="";
		StringTokenizer st = new StringTokenizer(str, " ");
		int n = st.countTokens();
		if(n==1)newStr=st.nextToken();
		else if(n==2 && (s.equals(decodeString(""))|| s.equals(decodeString("")))) newStr=st.nextToken();
		else if(n==2 && (s.equals(decodeString(""))|| s.equals(decodeString("")))) {st.nextToken();newStr=st.nextToken();}
		else if(n==3 && s.equals(decodeString(""))){
			st.nextToken();
			newStr=st.nextToken();
		}else if(n==3 && (s.equals(decodeString(""))|| s.equals(decodeString("")))) {st.nextToken();newStr=st.nextToken();}
		else if(n==3 && s.equals(decodeString(""))) {st.nextToken();st.nextToken();newStr=st.nextToken();}
        else if(n==4 && s.equals(decodeString(""))) {newStr=st.nextToken();}
		else if(n==4 && s.equals(decodeString(""))) {st.nextToken();newStr=st.nextToken();}
		else if(n==4 && s.equals(decodeString(""))) {st.nextToken();st.nextToken();newStr=st.nextToken();}
        else if(n==4 && s.equals(decodeString(""))){
			st.nextToken();
			st.nextToken();
			st.nextToken();
			newStr=st.nextToken();
		}else newStr = str;

		return newStr;
	}

	/**
	 * Like parseBorderLength, but a multi-word value is first reduced to this side's token with
	 * pickToken. The unit is then cut off before parsing. side must be one of the names that
	 * pickToken recognises, or the whole value is kept.
	 */
	public static int parseBorderLengthAt(AttributeSet attr, Object prop, Element e, String side) {
        if(attr==null || prop==null) return 0;
        
        if(attr.getAttribute(prop)==null)return 0;
        
		if(!(attr!=null && prop!=null && attr.containsAttribute(prop, attr.getAttribute(prop)))) return 0;
				
		Object valueObject = null;
         if (valueObject==null) valueObject = attr.getAttribute(prop);
         if (valueObject==null) return -1;

         String valueString = valueObject.toString();

         if (valueString.indexOf(decodeString(""))!=-1){

           if(valueString.indexOf(" ")!=-1) valueString=pickToken(valueString,side);
		   if(valueString.indexOf(decodeString(""))!=-1){
  				valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
  				trim();
		   }

			try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
        else if (valueString.indexOf(decodeString(""))!=-1){

  			if(valueString.indexOf(" ")!=-1) valueString=pickToken(valueString,side);
				if(valueString.indexOf(decodeString(""))!=-1){
          		valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
  				trim();
		  	}

            try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
		else if (valueString.indexOf(decodeString(""))!=-1){
  			if(valueString.indexOf(" ")!=-1) valueString=pickToken(valueString,side);

			if(valueString.indexOf(decodeString(""))!=-1){
				valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
            	trim();
			}
            try {

                if(valueString.startsWith(""))valueString="" + valueString;

                float floatSize = Float.parseFloat(valueString);
                HTMLDocument document = (HTMLDocument) e.getDocument();
                int fontSize = document.getStyleSheet().getFont(attr).getSize();
                int pixelValue = (int) (fontSize * floatSize);
                return pixelValue;
            } catch (Throwable th) { }
		}
        else if(valueString.indexOf(decodeString(""))!=-1) return 1;
        else if(valueString.indexOf(decodeString(""))!=-1) return 3;
        else if(valueString.indexOf(decodeString(""))!=-1) return 5;
       	else if(valueString.indexOf(decodeString(""))!=-1) return 1;

		try {
         if (!isNumeric(valueString))  return 1;
		 else return Math.round(Float.parseFloat(valueString));
		} catch (Throwable th) { }
        return 0;
	}

	/**
	 * Bottom border width, with the same precedence and fallbacks as getTopBorderWidth.
	 */
	public static int getBottomBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_BOTTOM_WIDTH)) 
			prop = CSS.Attribute.BORDER_BOTTOM_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_BOTTOM)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_BOTTOM)) 
					prop = CSS.Attribute.BORDER_BOTTOM;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw=parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw=parseBorderLength(attr, prop, e);

		if(bw==0){
			String style = getBottomBorderStyle(attr);

			if(style==null||(style!=null && style.trim().equals("")) || (style!=null && style.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

		if(bw<=0 &&  (prop==CSS.Attribute.BORDER_BOTTOM_WIDTH || prop==CSS.Attribute.BORDER_BOTTOM)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}

    /**
     * Substring of htmlTagHtml from the first marker, found ignoring case, through the next
     * closing character. Input that is null or has no marker is returned unchanged. The index
     * found in the lowercased copy is used on the original, which is valid while lowercasing keeps
     * the length.
     */
    public static String extractTagSection(String htmlTagHtml) {
        if( htmlTagHtml == null || htmlTagHtml.toLowerCase().indexOf(decodeString("")) == -1 )
            return htmlTagHtml;

        int startIndex = htmlTagHtml.toLowerCase().indexOf(decodeString(""));
        int endIndex = htmlTagHtml.indexOf("", startIndex) + 1;
        String str = htmlTagHtml.substring(startIndex, endIndex);

        return str;
    }

    /**
     * Cuts out the part of htmlTagHtml between fixed opening and closing positions, choosing among
     * three forms. Input without the marker, or any failure while cutting, returns the text as it
     * stood.
     */
    public static String unwrapContent(String htmlTagHtml) {
        if( htmlTagHtml.indexOf(decodeString("")) == -1 ) return htmlTagHtml;

        try {
            if( htmlTagHtml.indexOf("") != -1 ) {
                int start = htmlTagHtml.indexOf("")+1;
                int end = htmlTagHtml.lastIndexOf("");
                htmlTagHtml = htmlTagHtml.substring(start,end);

            } else if( htmlTagHtml.indexOf("") != -1 ) {
                int start = htmlTagHtml.indexOf("")+1;
                int end = htmlTagHtml.lastIndexOf("");
                htmlTagHtml = htmlTagHtml.substring(start,end);

            } else {
                int start = htmlTagHtml.indexOf(decodeString(""))+4;
                int end = htmlTagHtml.lastIndexOf("");
                htmlTagHtml = htmlTagHtml.substring(start,end);

            }
        } catch( Throwable t ) { }

        return htmlTagHtml;
    }

    /**
     * Table that contains the start offset of the first element in elements, found through
     * getTableAt. An empty vector gives null.
     */
    public static Element resolveFirstElement(Vector elements) {
        if( !elements.isEmpty() ) {
            Element element = (Element) elements.elementAt(0);
            EditableHtmlDocument document = (EditableHtmlDocument) element.getDocument();
            Element tableElement = document.getTableAt(element.getStartOffset());

            return tableElement;
        }

        return null;
    }

    /**
     * Builds table markup from the rows of the table holding the first element in elements. Each
     * TR that has at least one cell in elements contributes a row segment, made of getElementText
     * of those cells between fixed row markers. The table's attributes are converted by
     * HtmlStyleConverter and written as name=value pairs. Errors while reading rows stop the row
     * loop and keep what was built.
     */
    public static String buildTableMarkup(Vector elements){
        int row;
        String tableTerm="";

        Element firstElement = resolveFirstElement(elements);
        if( firstElement != null ) {
            try {
                for( row=0; row<firstElement.getElementCount(); row++ ) {
                    boolean isRowActive = false;

                    Element tr = firstElement.getElement(row);
                    Object name = tr.getAttributes().getAttribute(StyleConstants.NameAttribute);

                    if(name.equals(HTML.Tag.TR)){
                        int col;
                        for(col=0; col< tr.getElementCount(); col++){
                            Element td = tr.getElement(col);
                            if( elements.contains(td) ) {
                                if( !isRowActive ) {
                                    tableTerm+=decodeString("");
                                    isRowActive=true;
                                }
                                tableTerm+=getElementText(td);
                            }
                        }
                        if( isRowActive ) {
                            tableTerm += decodeString("");
                            isRowActive=false;
                        }
                    }
                }
            } catch(Throwable th){}
        }

        // With no table found, an empty attribute set is converted instead, so markup is still
        // produced.
        AttributeSet attr = firstElement != null ? firstElement.getAttributes() : SimpleAttributeSet.EMPTY;
        HtmlStyleConverter c = new HtmlStyleConverter();
        AttributeSet localAttr = c.convert(attr, c.defaultAttributes);

        String attrStr = "";
        Enumeration en = localAttr.getAttributeNames();
        while( en.hasMoreElements() ) {
            Object o = en.nextElement();
            if( o != StyleConstants.NameAttribute )
                attrStr += " "+o+decodeString("")+localAttr.getAttribute(o)+"";
        }

        String tableTag = decodeString("") + attrStr + "" + tableTerm + decodeString("");
        return tableTag;
    }

    /**
     * Text of e's name followed by its converted attributes as name=value pairs. It skips the key
     * equal to name, NameAttribute and the three EditableHtmlDocument marker keys. CLASS takes the
     * converted value stored under changeToken when the element carries that key, and ID takes the
     * one under removeToken.
     */
    public static String describeElement(Element e, Object name){
        String s="";
        AttributeSet attr = e.getAttributes();
        HtmlStyleConverter c = new HtmlStyleConverter();
        c.convertBasic(attr, c.defaultAttributes);

        attr = c.defaultAttributes;

        Enumeration en = attr.getAttributeNames();

        while(en.hasMoreElements()){
            Object o = en.nextElement();
            if(o.equals(name)) continue;
            else if(o==StyleConstants.NameAttribute) continue;
            else if(o==EditableHtmlDocument.lock) continue;
            else if(o==EditableHtmlDocument.changeToken) continue;
            else if(o==EditableHtmlDocument.removeToken) continue;

            if(o==HTML.Attribute.CLASS &&
                    e.getAttributes().getAttribute(EditableHtmlDocument.changeToken)!=null) 
                s = s+" "+o+decodeString("")+attr.getAttribute(EditableHtmlDocument.changeToken)+"";
            else if(o==HTML.Attribute.ID &&
                    e.getAttributes().getAttribute(EditableHtmlDocument.removeToken)!=null) 
                s = s+" "+o+decodeString("")+attr.getAttribute(EditableHtmlDocument.removeToken)+"";
            else s = s+" "+o+decodeString("")+attr.getAttribute(o)+"";
        }
        return ""+e.getName()+" "+s+"";
    }

	/**
	 * Same output as describeElement(e, name) without the extra skipped key.
	 */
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

	/**
	 * Like describeElement, but the attribute set is produced by HtmlStyleConverter.convert, and
	 * names listed in exceptions are left out. The CLASS and ID substitutions still apply to those
	 * names. A null exceptions array leaves nothing out.
	 */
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

	/**
	 * Nesting depth of tables at start: 1 for the table found by getTableAt, plus each TABLE among
	 * its ancestors from the grandparent up. A table in a cell of another table gives 2, since its
	 * parent is a TD, then TR, then TABLE. Offset outside any table gives 0.
	 */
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

	/**
	 * Horizontal offset of the block that holds contentView. The method walks up from
	 * findBlockParent, adding each StyledBlockView parent's X offset for the child and its left
	 * inset. A positioned BoxMetrics, met first or on the way, adds getWidth of itself and ends
	 * the sum. Example: a block at offset 20 in a parent with inset 5, whose own parent places it
	 * at 10 with inset 0, gives 35.
	 */
	public static int getLeftEdge(View contentView) {
		int toReturn = 0;

		View containerView = findBlockParent(contentView);

		if ((containerView instanceof BoxMetrics)
				&& ((BoxMetrics) containerView).isPositioned()) {
			toReturn = getWidth(containerView);
			return toReturn;
		}

		View thisBlock = containerView;
		while (thisBlock != null) {
			if ((thisBlock instanceof BoxMetrics)
					&& ((BoxMetrics) thisBlock).isPositioned()) {

				toReturn += getWidth(thisBlock);
				return toReturn;
			}

			if ((thisBlock.getParent() != null)
					&& (thisBlock.getParent() instanceof StyledBlockView)) {
				toReturn += ((StyledBlockView) (thisBlock.getParent()))
						.getOffset(View.X_AXIS, getViewIndexInParent(thisBlock));
				toReturn += ((StyledBlockView) thisBlock.getParent())
						.getLeftInset();
			}
			thisBlock = thisBlock.getParent();
			if (thisBlock == null) {
				break;
			}
		}

		return toReturn;
	}

	/**
	 * Left inset sum for contentView. A leaf starts from its paragraph view, a non-leaf from a
	 * BoxMetrics parent, and anything else gives 0. The start view's own left inset is added, then
	 * the X offsets of the views above it up the BoxMetrics chain. The walk stops at a positioned
	 * view or an offset boundary. The start view must be a BoxMetrics because of the cast.
	 */
	public static int getLeftInsetOffset(View contentView) {
		int toReturn = 0;

		View viewToUse = null;

		if (contentView.getElement().isLeaf()) {
			viewToUse = findContainerView(contentView);
		} else {
			if (contentView.getParent() instanceof BoxMetrics) {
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

		if (((BoxMetrics) (viewToUse)).isPositioned()
				|| ((BoxMetrics) (viewToUse)).isOffsetBoundary()) {
			return toReturn;
		}

		while (true) {
			if (!(viewToUse.getParent() instanceof BoxMetrics)) {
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

			if (((BoxMetrics) (viewToUse)).isPositioned()
					|| ((BoxMetrics) (viewToUse)).isOffsetBoundary()) {
				break;
			}
		}

		return toReturn;
	}

	/**
	 * Vertical counterpart of getLeftEdge without the positioned check. It adds Y offsets and top
	 * insets of StyledBlockView parents all the way up from the block parent.
	 */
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
						.getTopInset();

			}
			thisBlock = thisBlock.getParent();
			if (thisBlock == null) {
				break;
			}
		}

		return toReturn;
	}

	/**
	 * Vertical counterpart of getLeftEdge. It sums Y offsets and top insets up from the block
	 * parent, and a positioned BoxMetrics adds getHeight of itself and ends the sum.
	 */
	public static int getTopInsetOffset(View contentView) {
		int toReturn = 0;

		View containerView = findBlockParent(contentView);
		if ((containerView instanceof BoxMetrics)
				&& ((BoxMetrics) containerView).isPositioned()) {
			toReturn = getHeight(containerView);
			return toReturn;
		}

		View thisBlock = containerView;
		while (thisBlock != null) {

			if ((thisBlock instanceof BoxMetrics)
					&& ((BoxMetrics) thisBlock).isPositioned()) {

				toReturn += getHeight(thisBlock);
				return toReturn;
			}

			if ((thisBlock.getParent() != null)
					&& (thisBlock.getParent() instanceof StyledBlockView)) {

				toReturn += ((StyledBlockView) (thisBlock.getParent()))
						.getOffset(View.Y_AXIS, getViewIndexInParent(thisBlock));
				toReturn += ((StyledBlockView) thisBlock.getParent())
						.getTopInset();

			}
			thisBlock = thisBlock.getParent();
			if (thisBlock == null) {
				break;
			}
		}

		return toReturn;
	}

	/**
	 * Vertical counterpart of getLeftInsetOffset. Each step also adds the parent's top inset, not
	 * only its Y offset.
	 */
	public static int getTopInsetOffsetOfParent(View contentView) {
		int toReturn = 0;

		View viewToUse = null;

		if (contentView.getElement().isLeaf()) {
			viewToUse = findContainerView(contentView);
		} else {
			if (contentView.getParent() instanceof BoxMetrics) {
				viewToUse = contentView.getParent();
			} else {
				return toReturn;
			}
		}

		if (viewToUse.getParent() instanceof StyledBlockView) {
		}

		if (viewToUse instanceof StyledBlockView) {
			toReturn += ((StyledBlockView) viewToUse)
					.getTopInset();
		}

		if (((BoxMetrics) (viewToUse)).isPositioned()
				|| ((BoxMetrics) (viewToUse)).isOffsetBoundary()) {
			return toReturn;
		}

		while (true) {
			if (!(viewToUse.getParent() instanceof BoxMetrics)) {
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
						.getParent()).getTopInset();

			}
			viewToUse = (viewToUse.getParent());
			if (viewToUse == null) {
				break;
			}

			if (((BoxMetrics) (viewToUse)).isPositioned()
					|| ((BoxMetrics) (viewToUse)).isOffsetBoundary()) {
				break;
			}
		}

		if (viewToUse.getParent() instanceof StyledBlockView) {
		}

		return toReturn;
	}

	/**
	 * Horizontal offset from position-like attributes. The first fixed attribute on the element
	 * gives a positive offset and a second gives a negative one; failing both, the same pair is
	 * read from the view's resolved attributes. Each value is read as a share of the grandparent's
	 * span at the parent's index (50 and 400 give 200), as a multiple of the font size, or through
	 * parseCssLength. No attribute gives 0. Parse errors are not caught here.
	 */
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

				// The share is computed as width * value / 100, truncated to int.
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

			// The second attribute measures from the opposite side, so its offset is returned
			// negated.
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

	/**
	 * Vertical counterpart of getHorizontalOffset. The element's attributes are tried first and
	 * the view's resolved attributes second. A Throwable in the element part moves on to the view
	 * part, and one in the view part gives 0.
	 */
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

						// A StyledBlockView grandparent gives the share of its height straight
						// away. Otherwise a CssParagraphView grandparent supplies the height.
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

	/**
	 * True when either of two offset attributes is defined on the element or, failing that, on the
	 * view.
	 */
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

	/**
	 * Same as hasOffsetAttribute, but returns false instead of throwing when the view has no
	 * attribute set.
	 */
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

	/**
	 * Width-related value for a view. For a padded BoxMetrics, the insets and the available width
	 * are gathered first: from the block's span in its parent, or for a top-level block from its
	 * last painted allocation. A first fixed attribute gives addWidth + value + leftMargin. A
	 * second gives addWidth + width - ownSpan - value - rightMargin: 10 + 500 - 100 - 20 - 5 =
	 * 385. Element attributes come before view attributes. Values are shares, font multiples or
	 * lengths, and errors give 0.
	 */
	public static int getWidth(View rightfirst) {
		try {
			View block = findBlockParent(rightfirst);
			int addWidth = 0;
			int width = 0;
			int leftMargin = 0;
			int rightMargin = 0;

			if (rightfirst instanceof BoxMetrics && ((BoxMetrics) rightfirst).isPadded()) {
				leftMargin = ((StyledBlockView) rightfirst).getLeftInset();
				rightMargin = ((StyledBlockView) rightfirst).getRightInset();
				// A block whose element has a fixed name is treated as the top level, and its size
				// comes from its container component instead of a parent span.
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
							if (((StyledBlockView) block).lastAllocation != null) {
								addWidth += ((StyledBlockView) block).lastAllocation.x;
								width = ((StyledBlockView) block).lastAllocation.width;
							}
						} else if (((StyledBlockView) block).lastAllocation != null) {
							width = ((StyledBlockView) block).lastAllocation.width;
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
					// Both grandparent cases use the available width found above, so the share is
					// taken of that width.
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

	/**
	 * True when a fixed attribute, trimmed, equals a fixed value in the element's attributes or in
	 * the view's resolved attributes.
	 */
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

	/**
	 * Height counterpart of getWidth. For a padded BoxMetrics, the top and bottom insets are read
	 * and the available height is set. That height is the block's Y span in its parent, or for the
	 * top-level block the visible height of the editor pane. A first fixed attribute gives add +
	 * value + topEdge, and a second gives add + less - span - value - bottomEdge. Element
	 * attributes are tried before view attributes. Failures return add.
	 */
	public static int getHeight(View b) {
		View block = findBlockParent(b);
		int add = 0;
		int less = 0;
		int topEdge = 0;
		int bottomEdge = 0;
		if (b instanceof BoxMetrics && ((BoxMetrics) b).isPadded()) {
			topEdge = ((StyledBlockView) b).getTopInset();
			bottomEdge = ((StyledBlockView) b).getBottomInset();
			if (!block.getElement().getName().equalsIgnoreCase(decodeString(""))) {
				View span = block.getParent();
				if (span != null && span instanceof StyledBlockView) {
					add += getTopInsetOffset(b);
					less = ((StyledBlockView) span).getSpan(1, getViewIndexInParent(block));
				}
			} else {
				// top level block: the available height is the visible part of the editor
				ContainerComponent CC = ((ContainerComponent) block.getContainer());
				// The top-level block adds its left margin and the y of its last allocation, then
				// subtracts the top inset offset of b.
				if (CC != null && CC.getContentView() != null) {
					add += ((StyledBlockView) block).getLeftMargin();
					if (((StyledBlockView) block).lastAllocation != null) {
						add += ((StyledBlockView) block).lastAllocation.y;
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

	/**
	 * True when the left margin value contains a fixed marker. The value is looked up under
	 * TAG_FIVE in the element's attributes, then in the view's, then in the element's expanded
	 * shorthand, then in the view's. Each fallback runs only while no value has been found.
	 */
	public static boolean hasMarginLeft(View v) {
		int val = 0;
		CSS.Attribute name = CSS.Attribute.MARGIN_LEFT;
		Tag tag = Tag.TAG_FIVE;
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

	/**
	 * Same lookup order as hasMarginLeft, for the right margin key TAG_SIX.
	 */
	public static boolean hasMarginRight(View v) {
		int val = 0;
		CSS.Attribute name = CSS.Attribute.MARGIN_RIGHT;
		Tag tag = Tag.TAG_SIX;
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

	/**
	 * Left margin in pixels, resolved by getCssLength with the key TAG_FIVE.
	 */
	public static int getMarginLeft(View v) {
		return getCssLength(v, CSS.Attribute.MARGIN_LEFT, Tag.TAG_FIVE);
	}

	/**
	 * Right margin in pixels, resolved by getCssLength with the key TAG_SIX.
	 */
	public static int getMarginRight(View v) {
		return getCssLength(v, CSS.Attribute.MARGIN_RIGHT, Tag.TAG_SIX);
	}

  /**
   * Top margin in pixels, resolved by getCssLength with the key TAG_SEVEN.
   */
  public static int getMarginTop(View view) {
    return getCssLength(view, CSS.Attribute.MARGIN_TOP, Tag.TAG_SEVEN);
  }

  /**
   * Bottom margin in pixels, resolved by getCssLength with the key TAG_EIGHT.
   */
  public static int getMarginBottom(View view) {
    return getCssLength(view, CSS.Attribute.MARGIN_BOTTOM, Tag.TAG_EIGHT);
  }

  /**
   * Pixel length for a margin. The value under ptCss is looked for in the view's attributes and
   * then, for leaf elements, in the element's own attributes and in its SPAN and A attribute sets.
   * Parsing tries, in order: a plain length, where one fixed value means 0; a share of the
   * grandparent's span at the parent's index (25 of 400 gives 100); this view's font size and the
   * root view's font size as multipliers; and finally cssAttr itself through parseCssLength.
   * Nothing usable gives 0.
   */
  public static int getCssLength(View view,
                                 Object cssAttr,
                                 Object ptCss) {
    String str = null;
    int result = 0;
    AttributeSet attrs = view.getAttributes();
    Element element = view.getElement();
    AttributeSet foundAttrs = null;
    if (str == null) {
      Object value = attrs.getAttribute(ptCss);
      if (str == null) {
        if ((value != null)
            && (attrs.containsAttribute(ptCss, value))) {
          str = (String) value;
          foundAttrs = attrs;
        }
      }
    }
    // leaf elements may carry the value on their own, span or anchor attributes
    if (element.isLeaf()) {
      if (str == null) {
        Object value = element.getAttributes().getAttribute(ptCss);
        if (str == null) {
          if ((value != null)
              && (element.getAttributes().containsAttribute(ptCss, value))) {
            str = (String) value;
            foundAttrs = element.getAttributes();
          }
        }
      }
      if (str == null) {
        Object spanAttrs = element.getAttributes().getAttribute(HTML.Tag.SPAN);
        if (spanAttrs != null
            && element.getAttributes().isDefined(HTML.Tag.SPAN)) {
          Object value = ((AttributeSet) spanAttrs)
              .getAttribute(ptCss);
          if (str == null) {
            if ((value != null)
                && (((AttributeSet) spanAttrs).containsAttribute(ptCss, value))) {
              str = (String) value;
              foundAttrs = (AttributeSet) spanAttrs;
            }
          }
        }
      }
      if (str == null) {
        Object anchorAttrs = element.getAttributes().getAttribute(HTML.Tag.A);
        if (anchorAttrs != null
            && element.getAttributes().isDefined(HTML.Tag.A)) {
          Object value = ((AttributeSet) anchorAttrs)
              .getAttribute(ptCss);
          if (str == null) {
            if ((value != null)
                    && (((AttributeSet) anchorAttrs).containsAttribute(ptCss, value))) {
              str = (String) value;
              foundAttrs = (AttributeSet) anchorAttrs;
            }
          }
        }
      }
    }
    AttributeSet shorthandAttrs = null;
      if (str != null) {
        if (str.indexOf("") == -1
          && str.indexOf(decodeString("")) == -1) {
          str = replaceAllOccurrences(str, decodeString(""), "");
          if (str.equalsIgnoreCase(decodeString("")))
            return 0;
          result = (int) parseCssLength(str);
          if (result != -1)
            return result;
        }
      }
      if (str != null) {
        if (str.indexOf("") == -1
          && str.indexOf(decodeString("")) == -1) {
          str = replaceAllOccurrences(str, decodeString(""), "");
          if (str.equalsIgnoreCase(decodeString("")))
            return 0;
          result = (int) parseCssLength(str);
          if (result != -1)
            return result;
        }
      }
      if (str != null) {
        if (str.indexOf("") == -1
          && str.indexOf(decodeString("")) == -1) {
          str = replaceAllOccurrences(str, decodeString(""), "");
          if (str.equalsIgnoreCase(decodeString("")))
            return 0;
          result = (int) parseCssLength(str);
          if (result != -1)
            return result;
        }
      }
      // percentage of the span of the enclosing block
      if (str != null) {
        if (str.indexOf("") != -1) {
          str = replaceAllOccurrences(str, decodeString(""), "");
          if (view.getParent() != null
          && view.getParent().getParent() != null
          && (view.getParent().getParent() instanceof StyledBlockView)) {
          float f1 = ((StyledBlockView)view.getParent().getParent()).getSpan(0, getViewIndexInParent(view.getParent()));
          result = (int)(Float.parseFloat(str.substring( 0, str.indexOf("")).trim())*f1/100);
          return result;
          }
          // An element with a fixed name and no StyledBlockView grandparent takes the share of its
          // parent's span at its own index.
          if ( view.getElement().getName().equalsIgnoreCase(decodeString(""))) {
            float f1 = ((StyledBlockView)view.getParent()).getSpan(0, getViewIndexInParent(view));
            result = (int)(Float.parseFloat(str.substring( 0, str.indexOf("")).trim())*f1/100);
            return result;
          }
        }
      }
      // relative to the font of this view
      if (str != null) {
        if (str.indexOf(decodeString("")) != -1 &&
          str.indexOf(decodeString("")) == -1) {
          float f1 = parseLengthValue(str);
          if (f1 != -1.0F) {
            float f2 = ((EditableHtmlDocument) view.getElement().getDocument())
                    .getStyleSheet().getFont(attrs).getSize2D();
            return (int) (f2 * f1);
          }
        }
      }
      // relative to the font of the root view
      if (str != null) {
      if (str.indexOf(decodeString("")) != -1) {
        float f1 = parseLengthValue(str);
        // The root-relative unit needs the view's container to be the JEditorPane, so the root
        // view's font can be read.
        if (f1 != -1.0F && view.getContainer() != null) {
                    View rootView = ((JEditorPane )view.getContainer()).getUI().getRootView((JEditorPane )view.getContainer());
                    float f2 = ((EditableHtmlDocument) view.getElement().getDocument())
                            .getStyleSheet().getFont(rootView.getAttributes()).getSize2D();
                    return (int) ((int) (f2 * f1));
      }
      }
      }
      if (str != null
        && (((foundAttrs != null) && (foundAttrs.isDefined(ptCss))) || ((shorthandAttrs != null) && (shorthandAttrs.isDefined(ptCss))))) {
        if (str != null) {
          if (str.equalsIgnoreCase(decodeString("")))
            return 0;
          float f1 = parseLengthValue(
            replaceAllOccurrences(str, decodeString(""), ""));
          if (f1 != -1.0F) {
            float f2 = ((EditableHtmlDocument) element
              .getDocument()).getStyleSheet().getFont(attrs).getSize();
            return (int) (f2 * f1);
          }
        }
      }
      // Last resort: the CSS attribute itself, defined locally and parsed with parseCssLength. A
      // result of -1 falls through to 0.
      Object cssValue = attrs.getAttribute(cssAttr);
      if ((cssValue != null)
              && (attrs.isDefined(cssAttr))
              && (attrs.containsAttribute(cssAttr, cssValue))) {
        result = (int) parseCssLength(cssValue.toString());
        if (result != -1)
          return result;
      }
      return 0;
  }

  /**
   * Expands the shorthand stored under CssName.cssAttr14 into the four margin keys of
   * borderAttributes, in the order top, right, bottom, left. Example: two tokens "a b" set top and
   * bottom to a and right and left to b. Three tokens set top to the first, right and left to the
   * second, and bottom to the third. A missing value, or one not held in the set, gives null. A
   * marked value also stores each side under its lowercased key plus a fixed suffix.
   */
  public static AttributeSet expandBorderShorthand(AttributeSet attributes) {
    Object value = attributes.getAttribute(CssName.cssAttr14);
    if (value == null)
      return null;
    if (!(attributes.containsAttribute(CssName.cssAttr14, value)))
      return null;
    SimpleAttributeSet expanded = new SimpleAttributeSet();
    String text = value.toString().trim();
    boolean marked = false;
    if (text.indexOf(decodeString("")) != -1) {
      text = replaceAllOccurrences(text, decodeString(""), "");
      marked = true;
    }
    StringTokenizer tokenizer = new StringTokenizer(text, " ");
    int index = 0;
    int count = tokenizer.countTokens();
    // Tokens after the fourth are ignored.
    if (count > 4)
      count = 4;
    // one to four values are spread over the four sides like a CSS box shorthand
    while (tokenizer.hasMoreTokens() && index < borderAttributes.length) {
      String first = tokenizer.nextToken().trim();
      if (count == 4) {
        expanded.addAttribute(borderAttributes[index], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[index].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        index++;
        continue;
      }
      if (count == 2) {
        expanded.addAttribute(borderAttributes[0], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[0].toString().toLowerCase())
          		.append(decodeString("")).toString(), first);
        expanded.addAttribute(borderAttributes[2], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[2].toString().toLowerCase())
          		.append(decodeString("")).toString(), first);
        String second = tokenizer.nextToken();
        expanded.addAttribute(borderAttributes[1], second);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[1].toString().toLowerCase())
          		.append(decodeString("")).toString(), second);
        expanded.addAttribute(borderAttributes[3], second);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[3].toString().toLowerCase())
          		.append(decodeString("")).toString(), second);
        break;
      }
      if (count == 1) {
        expanded.addAttribute(borderAttributes[0], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[0].toString().toLowerCase())
          		.append(decodeString("")).toString(), first);
        expanded.addAttribute(borderAttributes[1], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[1].toString().toLowerCase())
          		.append(decodeString("")).toString(), first);
        expanded.addAttribute(borderAttributes[2], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[2].toString().toLowerCase())
          		.append(decodeString("")).toString(), first);
        expanded.addAttribute(borderAttributes[3], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(borderAttributes[3].toString().toLowerCase())
          		.append(decodeString("")).toString(), first);
        break; }
      if (count != 3)
        continue;
      expanded.addAttribute(borderAttributes[0], first);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(borderAttributes[0].toString().toLowerCase())
        		.append(decodeString("")).toString(), first);
      String second = tokenizer.nextToken();
      expanded.addAttribute(borderAttributes[1], second);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(borderAttributes[1].toString().toLowerCase())
        		.append(decodeString("")).toString(), second);
      expanded.addAttribute(borderAttributes[3], second);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(borderAttributes[3].toString().toLowerCase())
        		.append(decodeString("")).toString(), second);
      String third = tokenizer.nextToken();
      expanded.addAttribute(borderAttributes[2], third);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(borderAttributes[2].toString().toLowerCase())
        		.append(decodeString("")).toString(), third);
      break;
    }
    return expanded;
  }

  /**
   * Left padding in pixels, resolved by getCssBoxLength with the key TAG_ONE.
   */
  public static int getPaddingLeft(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_LEFT, Tag.TAG_ONE);
  }

  /**
   * Right padding in pixels, resolved by getCssBoxLength with the key TAG_TWO.
   */
  public static int getPaddingRight(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_RIGHT, Tag.TAG_TWO);
  }

  /**
   * Top padding in pixels, resolved by getCssBoxLength with the key TAG_THREE.
   */
  public static int getPaddingTop(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_TOP, Tag.TAG_THREE);
  }

  /**
   * Bottom padding in pixels, resolved by getCssBoxLength with the key TAG_FOUR.
   */
  public static int getPaddingBottom(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_BOTTOM, Tag.TAG_FOUR);
  }

  /**
   * Padding counterpart of getCssLength. The value is looked up in the view's attributes, then in
   * the leaf element's own, SPAN and A sets. When none of these holds it, the view's padding
   * shorthand is expanded with expandPaddingShorthand. The parse order is then: plain length,
   * share of the grandparent's span, this view's font size, the root view's font size, and cssAttr
   * itself. Nothing usable gives 0.
   */
  public static int getCssBoxLength(View view,
                                    Object cssAttr,
                                    Object ptCss) {
    String str = null;
    int result = 0;
    AttributeSet attrs = view.getAttributes();
    Element element = view.getElement();
    AttributeSet foundAttrs = null;
    AttributeSet shorthandAttrs = null;
    if (str == null) {
      Object value = attrs.getAttribute(ptCss);
      if (str == null) {
        if ((value != null)
                && (attrs.containsAttribute(ptCss, value))) {
          str = (String) value;
          foundAttrs = attrs;
        }
      }
    }
    // leaf elements may carry the value on their own, span or anchor attributes
    if (element.isLeaf()) {
      if (str == null) {
        Object value = element.getAttributes().getAttribute(ptCss);
        if (str == null) {
          if ((value != null)
              && (element.getAttributes().containsAttribute(ptCss, value))) {
            str = (String) value;
            foundAttrs = element.getAttributes();
          }
        }
      }
      if (str == null) {
        Object spanAttrs = element.getAttributes().getAttribute(HTML.Tag.SPAN);
        if (spanAttrs != null) {
          if (element.getAttributes().isDefined(HTML.Tag.SPAN)) {
            Object value = ((AttributeSet) spanAttrs)
                    .getAttribute(ptCss);
            if (str == null) {
              if ((value != null)
                      && (((AttributeSet) spanAttrs).containsAttribute(ptCss, value))) {
                str = (String) value;
                foundAttrs = (AttributeSet) spanAttrs;
              }
            }
          }
        }
      }
      if (str == null) {
        Object anchorAttrs = element.getAttributes().getAttribute(HTML.Tag.A);
        if (anchorAttrs != null
            && element.getAttributes().isDefined(HTML.Tag.A)) {
          Object value = ((AttributeSet) anchorAttrs)
              .getAttribute(ptCss);
          if (str == null) {
            if ((value != null)
                    && (((AttributeSet) anchorAttrs).containsAttribute(ptCss, value))) {
              str = (String) value;
              foundAttrs = (AttributeSet) anchorAttrs;
            }
          }
        }
      }
    }
      // fall back to the shorthand property of the view
      if (str == null) {
        // The shorthand is expanded only when it is defined on the view itself, not merely
        // inherited.
        if (attrs.isDefined(CssName.cssAttr13)) {
          shorthandAttrs = expandPaddingShorthand(attrs);
        }
        if ((shorthandAttrs != null)
                && (shorthandAttrs.getAttribute(ptCss) != null)
                && (shorthandAttrs.containsAttribute(ptCss,
                shorthandAttrs.getAttribute(ptCss)))) {
          str = (String) shorthandAttrs.getAttribute(ptCss);
          foundAttrs = attrs;
        }
      }
      if (str != null) {
        if (str.indexOf("") == -1
                && str.indexOf(decodeString("")) == -1) {
          str = replaceAllOccurrences(str, decodeString(""), "");
          result = (int) parseCssLength(str);
          if (result != -1.0F)
            return result;
        }
      }
      // percentage of the span of the enclosing block
      if (str != null) {
        if (str.indexOf("") != -1) {
          str = replaceAllOccurrences(str, decodeString(""), "");
          if (view.getParent() != null
                  && view.getParent().getParent() != null
                  && (view.getParent().getParent() instanceof StyledBlockView)) {
            float f1 = ((StyledBlockView)view.getParent().getParent()).getSpan(0, getViewIndexInParent(view.getParent()));
            result = (int)(Float.parseFloat(str.substring( 0, str.indexOf("")).trim())*f1/100);
            return result;
          }
          if ( view.getElement().getName().equalsIgnoreCase(decodeString(""))) {
            float f1 = ((StyledBlockView)view.getParent()).getSpan(0, getViewIndexInParent(view));
            result = (int)(Float.parseFloat(str.substring( 0, str.indexOf("")).trim())*f1/100);
            return result;
          }
        }
      }
      // relative to the font of this view
      if ((str != null)
      		&& str.indexOf(decodeString("")) != -1
      		&& str.indexOf(decodeString("")) == -1
      		&& (str != null)
      		&& ((foundAttrs != null && foundAttrs.isDefined(ptCss))
      				|| (shorthandAttrs != null && shorthandAttrs.isDefined(ptCss)))
      		&& (str != null)) {
        str = replaceAllOccurrences(str, decodeString(""), "");
        float f1 = parseLengthValue(str);
        if (f1 != -1.0F) {
          float f2 = ((EditableHtmlDocument) view.getElement().getDocument()).getStyleSheet()
          	.getFont(attrs).getSize2D();
          return (int) (f2 * f1);
        }
      }
      // relative to the font of the root view
      if (str != null) {
        if (str.indexOf(decodeString("")) != -1) {
          float f1 = parseLengthValue(str);
          if (f1 != -1.0F && view.getContainer() != null) {
            View rootView = ((JEditorPane )view.getContainer()).getUI().getRootView((JEditorPane )view.getContainer());
            float f2 = ((EditableHtmlDocument) view.getElement().getDocument())
                    .getStyleSheet().getFont(rootView.getAttributes()).getSize2D();
            return (int) ((int) (f2 * f1));
          }
        }
      }
      Object cssValue = attrs.getAttribute(cssAttr);
      if ((cssValue != null)
              && (attrs.isDefined(cssAttr))
              && (attrs.containsAttribute(cssAttr, cssValue))) {
        result = (int) parseCssLength(cssValue.toString());
        if (result != -1)
          return result;
      }
      return 0;
  }

  /**
   * Expands the shorthand under CssName.cssAttr13 over the four keys of rules, by index, using the
   * same one- to four-token distribution as expandBorderShorthand. A missing value, or one not
   * held in the set, gives null.
   */
  public static AttributeSet expandPaddingShorthand(AttributeSet attributes) {
    Object value = attributes.getAttribute(CssName.cssAttr13);
    if (value == null)
      return null;
    if (!(attributes.containsAttribute(CssName.cssAttr13, value)))
      return null;
    String text = value.toString().trim();
    boolean marked = false;
    if (text.indexOf(decodeString("")) != -1) {
      text = replaceAllOccurrences(text, decodeString(""), "");
      marked = true;
    }
    StringTokenizer tokenizer = new StringTokenizer(text, " ");
    SimpleAttributeSet expanded = new SimpleAttributeSet();
    int index = 0;
    int count = tokenizer.countTokens();
    if (count > 4)
      count = 4;
    // one to four values are spread over the four sides like a CSS box shorthand
    while (tokenizer.hasMoreTokens() && index < rules.length) {
      String first = tokenizer.nextToken().trim();
      if (count == 4) {
        expanded.addAttribute(rules[index], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[index].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        index++;
        continue;
      }
      if (count == 2) {
        expanded.addAttribute(rules[0], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[0].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        expanded.addAttribute(rules[2], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[2].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        String second = tokenizer.nextToken();
        expanded.addAttribute(rules[1], second);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[1].toString().toLowerCase())
                  .append(decodeString("")).toString(), second);
        expanded.addAttribute(rules[3], second);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[3].toString().toLowerCase())
                  .append(decodeString("")).toString(), second);
        break;
      }
      if (count == 1) {
        expanded.addAttribute(rules[0], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[0].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        expanded.addAttribute(rules[1], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[1].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        expanded.addAttribute(rules[2], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[2].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        expanded.addAttribute(rules[3], first);
        if (marked)
          expanded.addAttribute(new StringBuffer().append(rules[3].toString().toLowerCase())
                  .append(decodeString("")).toString(), first);
        break; }
      if (count != 3)
        continue;
      expanded.addAttribute(rules[0], first);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(rules[0].toString().toLowerCase())
                .append(decodeString("")).toString(), first);
      String second = tokenizer.nextToken();
      expanded.addAttribute(rules[1], second);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(rules[1].toString().toLowerCase())
                .append(decodeString("")).toString(), second);
      expanded.addAttribute(rules[3], second);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(rules[3].toString().toLowerCase())
                .append(decodeString("")).toString(), second);
      String third = tokenizer.nextToken();
      expanded.addAttribute(rules[2], third);
      if (marked)
        expanded.addAttribute(new StringBuffer().append(rules[2].toString().toLowerCase())
                .append(decodeString("")).toString(), third);
      break;
    }
    return expanded;
  }


  /**
   * The view itself when it is a CssParagraphView, otherwise the nearest CssParagraphView
   * ancestor, or null when there is none.
   */
  public static View findContainerView(View view) {
    if (view instanceof CssParagraphView)
      return view;
    if (view.getParent() instanceof CssParagraphView) {
      return view.getParent();
    }
    View parent = view.getParent();
    while (parent != null) {
      parent = parent.getParent();
      if (parent == null) {
        break;
      }
      if (parent != null)
        if (parent instanceof CssParagraphView) {
          return parent;
        }
    }
    return null;
  }

  /**
   * Containing block of view. Unless its margin is automatic, the nearest ancestor that is a
   * BoxMetrics container or boundary block, or whose element has a fixed name, is returned.
   * Otherwise the view of the document's body element is returned, which requires the view's
   * container to be the JEditorPane.
   */
  public static View findBlockParent(View view) {
    View parent = view.getParent();
    if (!(isAutoMargin(view))) {
      while (parent != null) {
        if ((parent instanceof BoxMetrics) &&
                (((((BoxMetrics)parent).isContainerBlock())) || ((((BoxMetrics)parent).isBoundaryBlock()))))
          return parent;
        if (parent.getElement().getName().equals(decodeString("")))
          return parent;
        parent = parent.getParent();
      }
    }
    return findViewForElement(((EditableHtmlDocument) view
            .getElement().getDocument()).getBodyElement(), (JEditorPane) view
            .getContainer());
  }
               
          
          /**
           * Number of nested DIVs at offset i: 1 for the div found by getDivAt, plus each DIV
           * ancestor. The first check covers the parent and the loop covers the rest. No div at i
           * gives 0.
           */
          public static int divDepth(int i, EditableHtmlDocument doc) {
                    Element e = doc.getDivAt(i);
                    if(e == null) return 0;
                    int result = 1;
                    Element parent = (Element)e.getParentElement();
                    if(hasTag(parent, javax.swing.text.html.HTML.Tag.DIV)) result++;
                     
                    while(true) {
                              parent = (Element)parent.getParentElement();
                              if(parent == null) break;
                              if(hasTag(parent, javax.swing.text.html.HTML.Tag.DIV)) result++;
                    }
                    return result;                    
          }
       
          /**
           * Reverses the order of space-separated tokens, keeping the spaces as tokens. Example:
           * "a bc d" gives "d bc a". A null string is returned as null.
           */
          public static String reverseWords(String s) {
              if(s == null) return s;
              StringTokenizer st = new StringTokenizer(s, " ", true);
              String result = "";
              while(st.hasMoreTokens()) {
                   String next = st.nextToken();
                   result = next + result;
              }
              return result;
         }
    
    // Results are cached per element hash code in the document's style sheet.
    public static String cachedName(Element e) {
              // Entries are keyed by the element's hash code as a string in
              // HtmlStyleResolver.attributeMap. Elements with equal hash codes share one entry,
              // and once stored the name is not rebuilt here.
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).attributeMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildName(e);
              map.put(e.hashCode() + "", result);
              return result;
    }
    
          /**
           * Selector-like name of e. For a leaf, the HTML.Tag keys in its attributes are joined
           * into a chain, each with its id and class text appended. Ordering uses a depth number
           * stored under EditableHtmlDocument.lock: a tag whose depth is below the deepest seen so
           * far goes to the front, so tags met with depths 2 then 1 come out depth-1 first. A leaf
           * with tag text and an empty name returns that chain. Otherwise e's own id and classes
           * are added after its name, with any chain in front.
           */
          public static String buildName(Element e) {
              String name = e.getName();
              AttributeSet a = e.getAttributes();
              String total = "";
         
              if(e.isLeaf()) {
              if(name.equals(decodeString(""))) {
                   name = "";
              }
              int depth = 0;
              Enumeration ens = a.getAttributeNames();
              while(ens.hasMoreElements()) {
                   Object o = ens.nextElement();
                   if(o instanceof javax.swing.text.html.HTML.Tag) {                                      
                             int nextDepth = 0;
                             javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                             String name1 = t.toString();
                             String n1 = "";
                             String n2 = "";
                             AttributeSet set = null;
                             Object o3 = (Object)a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                             if(o3 != null ) {
                                  if(o3 instanceof AttributeSet) {
                                       set = (AttributeSet)o3;
                                       Object o1 = set.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
                                       Object o2 = set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
                                       if(o1 != null) n1 = n1 + "" + o1.toString();
                                       if(o2 != null && !o2.toString().equals("")) {
                                            StringTokenizer st2 = new StringTokenizer(o2.toString(), " ");
                                            while(st2.hasMoreTokens()) {
                                                 String n5 = st2.nextToken();
                                                 n2 = n2 + ""  + n5;
                                            }
                                       }

                                       Object o7 = set.getAttribute(EditableHtmlDocument.lock);
                                       if(o7 != null) nextDepth = ((Integer)o7).intValue();
                                       else nextDepth = depth;
                                       
                                  }
                             }
                             String update="";
                             Object o5 = a.getAttribute(javax.swing.text.html.HTML.Tag.A);
                             if(o == javax.swing.text.html.HTML.Tag.A &&  o5 != null) {
                                  o5 = ((AttributeSet)o5).getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
                                  // An anchor without href, id or class is named with a fixed
                                  // string instead of its tag name.
                                  if(o5 == null && n1.equals("") == true && n2.equals("") == true) {
                                       update = decodeString("");
                                  }
                                  else {
                                       update = name1 + n1 + n2;
                                  }
                                  
                             }
                             else {
                                  update = name1 + n1 + n2;
                             }
                             if(total.equals("") == false) {
                                  if(nextDepth < depth) {
                                      total = update + " " + total;
                                  }
                                  else {
                                        total = total + " "  + update;
                                  }
                             }
                             else total = total + update;
                             
                             if(depth < nextDepth) depth = nextDepth;
                             
                   }
              }
              if(total.equals("") != true && name.equals("") == true) return total;
              
              }
              
          if(name.equals(decodeString(""))) name = "";
              String s1 = name;
              
              Object oid = a.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
              Object oclass = a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
  
              if((oid != null) && (a.isDefined(javax.swing.text.html.HTML.Attribute.ID)) && a.containsAttribute(javax.swing.text.html.HTML.Attribute.ID, a.getAttribute(javax.swing.text.html.HTML.Attribute.ID))) {
                   name = name + "" + oid;
              }
              if((oclass != null) && (a.isDefined(javax.swing.text.html.HTML.Attribute.CLASS)) && a.containsAttribute(javax.swing.text.html.HTML.Attribute.CLASS, a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS))) {
                   String s = oclass.toString();
                   if(!s.equals("")) {
                        StringTokenizer st = new StringTokenizer(s);
                        int j = 0;
                        while(st.hasMoreTokens()) {
                             String s2 = st.nextToken();
                             name = name + ""  + s2;
                             j++;
                        }
              }
                   
              }
              if(total.equals("") != true) name = total + " " + name;
              return name;
   } 
          /**
           * Cached buildAncestry, keyed by hash code in HtmlStyleResolver.idMap, with the same
           * sharing rule as cachedName.
           */
          public static String cachedAncestry(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).idMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildAncestry(e);
              map.put(e.hashCode() + "", result);
              
              return result;
    }
          /**
           * cachedName of the root, and down to the parent, then of e, joined by spaces.
           */
          public static String buildAncestry(Element e) {
              String total = cachedName(e);
              Element parent = (Element)e.getParentElement();
              if(parent == null) return total;
              total = cachedName(parent).trim() + " " + total.trim();
              while(true) {
                   parent = (Element)parent.getParentElement();
                   if(parent == null) break;
                   total = cachedName(parent).trim() + " " + total.trim();
              }
              return total;
    }
        
          public static void mergeAttributes(MutableAttributeSet a, AttributeSet a2) {
              
        
          }
          
          // Counts ids, classes and element names of a selector and joins the counts as digits.
          public static int specificity(String s) {
             // Counts the characters of the selector, after a fixed prefix is added when it starts
             // with neither of two strings. '#' counts as an id and '.' as a class, ':' is
             // skipped, and any other character starting a word counts as an element name. The
             // counts are joined as decimal digits, with the second column always 0. Example: text
             // "div .a #b" reaching the loop gives 1 id, 1 class and 1 name, so "1011", which is
             // 1011. A null or empty selector gives 0.
             if((s == null) || (s.length() == 0)) return 0;
             s = s.trim();
             if((s.startsWith(decodeString("")) != true) && s.startsWith(decodeString("")) != true) {
                s = decodeString("") + s;
             }
             int i=0;
             int b=0;
             int c=0;
             int d=0;
             String last = "";
             for(int j=0; j<s.length(); j++) {
                 char ch = s.charAt(j);
                 if(ch == '#') i++;
                 else if(ch != ':') {
                     if(ch == '.') c++;
                     else if((last.equals(" ") || last.equals("")) && ch != ' ') d++;
                 }
                 last = ch + "";
            }
            
            // A single word with nothing counted, other than two fixed values, gets one element
            // name.
            if((s.equals(decodeString("")) != true) && (s.equals(decodeString("")) != true) && i  ==  0 && b == 0 && c == 0 && d == 0 && (s.indexOf(" ") == -1) ) {
               d = 1;
            }
            String s1 = i + "";
            String s2 = b + "";
            String s3 = c + "";
            String s4 = d + "";
            String s5 = s1 + s2 + s3 + s4;
            int ans = Integer.parseInt(s5);
            return ans;
    }
           
          /**
           * Cached buildSimpleName, keyed by hash code in HtmlStyleResolver.selectorMap.
           */
          public static String cachedSimpleName(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).selectorMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildSimpleName(e);
              map.put(e.hashCode() + "", result);
              return result;
    }
          
          public static String buildSimpleName(Element e) { 
              String name = e.getName();
              AttributeSet a = e.getAttributes();
         
              if(e.isLeaf()) {
                   if(name.equals(decodeString(""))) {
                        name = "";
                   }
                   
                   String total1 = "";
                   Enumeration ens = a.getAttributeNames();
                   int depth = 0;
                   while(ens.hasMoreElements()) {
                        Object o = ens.nextElement();
                        if(o instanceof javax.swing.text.html.HTML.Tag) {
                             int nextDepth = 0;
                             javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                             String name1 = t.toString();
                             String n1 = "";
                             String n2 = "";
                             Object o3 = a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                             if(o == javax.swing.text.html.HTML.Tag.FONT || o == javax.swing.text.html.HTML.Tag.B || o == javax.swing.text.html.HTML.Tag.I || o == javax.swing.text.html.HTML.Tag.U) continue;
                             if(o3 != null ) {
                                  if(o3 instanceof AttributeSet) {
                                       AttributeSet set = (AttributeSet)o3;
                                       if(set.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null) {
                                            n1 = n1 + "" + set.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
                                       }
                                       if(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) {
                                            StringTokenizer st2 = new StringTokenizer(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS).toString(), " ");
                                            while(st2.hasMoreTokens()) {
                                                 n2 = n2 + ""  + st2.nextToken();
                                            }
                                       }
                                       if(set.getAttribute(EditableHtmlDocument.lock) != null) {
                                            nextDepth = ((Integer)set.getAttribute(EditableHtmlDocument.lock)).intValue();
                                       }
                                       else nextDepth = depth;
                                       
                                  }
                             }
                             String update = "";
                             if(o == javax.swing.text.html.HTML.Tag.A && a.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
                                  if(((AttributeSet)a.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(javax.swing.text.html.HTML.Attribute.HREF) == null && n1.equals("") == true && n2.equals("") == true) {
                                       update = decodeString("");
                                  }
                                  else update = name1 + n1 + n2;
                             }
                             else update = name1 + n1 + n2;
                             if(total1.equals("") == false) {
                                  if(nextDepth < depth) {
                                       total1 = update + " " + total1;
                                  }
                                  else {
                                       total1 = total1 + " "  + update;
                                  }
                             }
                             else total1 = total1 + update;
                             
                             if(depth < nextDepth) depth = nextDepth;
                        }
                   }
                   if((total1.equals("") != true) && (name.equals("") != true)) return total1 + " " + name;
                   else if(total1.equals("") != true && name.equals("") == true) return total1;
              }
              
              if(name.equals(decodeString(""))) name = "";
              
              if(a.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null && (a.isDefined(javax.swing.text.html.HTML.Attribute.ID))) {
                   name = name + "" + a.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
              }
              return name;
              
         }
          
          /**
           * Name of e with its id appended when the id is defined locally. Leaf and fixed names
           * are blanked first.
           */
          public static String buildIdName(Element e) { 
              String name = e.getName();
              AttributeSet a = e.getAttributes();
     
              if(e.isLeaf()) {
                   if(name.equals(decodeString(""))) {
                        name = "";
                   }
              }
              
              if(name.equals(decodeString(""))) name = "";
              
              if(a.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null && (a.isDefined(javax.swing.text.html.HTML.Attribute.ID))) {
                   name = name + "" + a.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
              }
              return name;
              
         }
                    
          /**
           * Cached buildIdPath, keyed by hash code in HtmlStyleResolver.tagMap.
           */
          public static String cachedIdPath(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).tagMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildIdPath(e);
              map.put(e.hashCode() + "", result);
              return result;
    }
          /**
           * cachedName of each ancestor from the root down, joined with a fixed separator,
           * followed by cachedSimpleName of e.
           */
          public static String buildIdPath(Element e) {
              String total = cachedSimpleName(e);
              Element parent = (Element)e.getParentElement();
              if(parent == null) return total;
              total = cachedName(parent).trim() + decodeString("") + total.trim();
              while(true) {
                   parent = (Element)parent.getParentElement();
                   if(parent == null) break;
                   total = cachedName(parent).trim() + decodeString("") + total.trim();
              }
              return total;
    }
          
          /**
           * Cached buildClassPath, keyed by hash code in HtmlStyleResolver.classPathMap.
           */
          public static String cachedClassPath(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).classPathMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildClassPath(e);
              map.put(e.hashCode() + "", result);
              return result;
    } 
          /**
           * Like buildIdPath, but joined with spaces.
           */
          public static String buildClassPath(Element e) {
              String total = cachedSimpleName(e);
              Element parent = (Element)e.getParentElement();
              if(parent == null) return total;
              total = cachedName(parent).trim() + " " + total.trim();
              while(true) {
                   parent = (Element)parent.getParentElement();
                   if(parent == null) break;
                   total = cachedName(parent).trim() + " " + total.trim();
              }
              return total;
    }       
          
          /**
           * Returns the path built by applyRulesPath for e.
           */
          public static String applyRules(Element e, StyleSheet s, MutableAttributeSet attributes) {
             String name = applyRulesPath(e);
             AttributeSet a = e.getAttributes();
             String update="";
             String total = "";
             Enumeration ens = a.getAttributeNames();
             String tagPath = "";
             while(ens.hasMoreElements()) {
                  Object o = ens.nextElement();
                  if(o instanceof javax.swing.text.html.HTML.Tag) {
                       javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                       String name1 = t.toString();
                       Style rule = s.getRule(name.trim() + " " + name1.trim());
                       tagPath = tagPath + " " + name1.trim();
                       Style rule4 = s.getRule(name.trim() + " " + tagPath.trim());
                       
                  }
              }

                  
              int depth=0;
              Enumeration ens2 = a.getAttributeNames();
              while(ens2.hasMoreElements()) {
                   Object o = ens2.nextElement();
                   if(o instanceof javax.swing.text.html.HTML.Tag) {
                        total = "";
                        javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                        String name1 = t.toString();
                        String n1 = "";
                        String n2 = "";
                        Object o3 = a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                        Style rule5 = s.getRule(name.trim() + " " + name1.trim());
                        int nextDepth = 0;
                        if(o3 != null ) {
                             if(o3 instanceof AttributeSet) {
                                  AttributeSet set = (AttributeSet)o3;
                                  if(set.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null) {
                                       n1 = n1 + "" + set.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
                                  }
                                  else if(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) {
                                       n2 = n2 + "" + set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
                                  }                                               
                                  if(set.getAttribute(EditableHtmlDocument.lock) != null) {
                                       nextDepth = ((Integer)set.getAttribute(EditableHtmlDocument.lock)).intValue();
                                  }
                                  else nextDepth = depth;
                             }
                        }

                        // anchors without href, id or class are skipped
                        if(o == javax.swing.text.html.HTML.Tag.A && a.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
                             if(((AttributeSet)a.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(javax.swing.text.html.HTML.Attribute.HREF) == null && n1.equals("") == true && n2.equals("") == true) {
                                  continue;
                             }
                             else update = name1 + n1 + n2;
                        }
                        else update = name1 + n1 + n2;
                        if(total.equals("") == false) {
                             if(nextDepth < depth) {
                                  total = update + " " + total;
                             }
                             else {
                                  total = total + " "  + update;
                             }
                        }
                        else total = total + update;
                        
                        if(depth < nextDepth) depth = nextDepth;

                   }
                   Style rule6 = s.getRule(name.trim() + " " + total.trim());
              
              }     
              
              return name;
             
          }
          
          public static String taggedPath(Element e) {
               return applyRulesPath(e);
          }
          
          /**
           * cachedName of each ancestor from the root down, then buildIdName of e, joined by
           * spaces.
           */
          public static String applyRulesPath(Element e) {
             String name = buildIdName(e);
             
             Element parent = (Element)e.getParentElement();
             if(parent == null) return name;
             name = cachedName(parent).trim() + " " + name.trim();
             while(true) {
                  parent = (Element)parent.getParentElement();
                  if(parent == null) break;
                  
                  name = cachedName(parent).trim() + " " + name.trim();
         
             }
              
              return name;
             
          }
          
          public static String buildClassSelector(Element e) { 
              String name = e.getName();
              AttributeSet a = e.getAttributes();
              
              if(e.isLeaf()) {
                  if(name.equals(decodeString(""))) {
                       name = "";
                  }
                  
                  String total = "";
                  Enumeration ens = a.getAttributeNames();
                  int depth = 0;
                  while(ens.hasMoreElements()) {
                       Object o = ens.nextElement();
                       if(o instanceof javax.swing.text.html.HTML.Tag) {
                            int nextDepth = 0;
                            javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                            String name1 = t.toString();
                            String n1 = "";
                            String n2 = "";
                            Object o3 = a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                            if(o == javax.swing.text.html.HTML.Tag.FONT || o == javax.swing.text.html.HTML.Tag.B || o == javax.swing.text.html.HTML.Tag.I || o == javax.swing.text.html.HTML.Tag.U) continue;
                            if(o3 != null ) {
                                 if(o3 instanceof AttributeSet) {
                                      AttributeSet set = (AttributeSet)o3;
                                      if(set.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null) {
                                           n1 = "";
                                      }
                                      else if(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) {
                                           StringTokenizer st2 = new StringTokenizer(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS).toString(), " ");
                                           while(st2.hasMoreTokens()) {
                                                n2 = n2 + ""  + st2.nextToken();
                                           }
                                      }         
                                      if(set.getAttribute(EditableHtmlDocument.lock) != null) {
                                           nextDepth = ((Integer)set.getAttribute(EditableHtmlDocument.lock)).intValue();
                                      }
                                      else nextDepth = depth;
                                 }
                            }
                            String update="";
                            if(o == javax.swing.text.html.HTML.Tag.A && a.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
                                 if(((AttributeSet)a.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(javax.swing.text.html.HTML.Attribute.HREF) == null && n1.equals("") == true && n2.equals("") == true) {
                                      update = decodeString("");
                                 }
                                 else update = name1 + n1 + n2;
                            }
                            else update = name1 + n1 + n2;
                            if(total.equals("") == false) {
                                 if(nextDepth < depth) {
                                      total = update + " " + total;
                                 }
                                 else {
                                      total = total + " "  + update;
                                 }
                            }
                            else total = total + update;
                            
                            if(depth < nextDepth) depth = nextDepth;
                       }
                  }
                  if(total.equals("") != true && name.equals("") != true) return total + " " + name;
                  else if(total.equals("") != true && name.equals("") == true) return total;
                  
                  
             }
             
             if(name.equals(decodeString(""))) name = "";
             String s1 = name;
             
             if((a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) && (a.isDefined(javax.swing.text.html.HTML.Attribute.CLASS))) {
                  String s = a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS).toString();
                  StringTokenizer st = new StringTokenizer(s);
                  int j = 0;
                  while(st.hasMoreTokens()) {
                      String s2 = st.nextToken();
                      
                      if(j > 0) name = name + " ";
                      name = name + ""  + s2;
                      j++;
                 }
             }         
           return name;
         }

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
							// An anchor with no href and no class text gets a fixed name instead
							// of its tag name.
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

	/**
	 * getElementText of element, preceded by buildClassSelector of each ancestor up to the root,
	 * separated by spaces.
	 */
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

	/**
	 * Cuts key down to the text between the closing character after an opening marker (two
	 * variants) and a closing marker (two variants). When either is missing, or on any exception,
	 * key is returned unchanged.
	 */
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

	/**
	 * Removes one pair of enclosing markers per table nesting level at layer_level, as counted by
	 * getTableDepth. Each pass keeps the text after the closing character that follows the first
	 * opening marker, up to the last closing marker. Outside a table, value is returned unchanged.
	 */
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

	/**
	 * True when p equals one of classNames. Because equals is used, p must be a String matching
	 * exactly.
	 */
	public static boolean isKnownProperty(Object p) {
		if (p == null) return false;
		if (p.toString() == null) return false;
		for (int i = 0; i < classNames.length; i++) {
			if (p.equals(classNames[i])) return true;
		}
		return false;
	}

	/**
	 * True when a declaration in the lowercased setting has a known property name as its key.
	 * Declarations with fewer than two parts are skipped, and errors are printed and give false.
	 */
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

	/**
	 * Adds the known properties found in setting to the style for selector. The style is looked up
	 * in lowercase, then as given, and is created when missing. Nothing happens when the
	 * lowercased text contains no known name at all. Each known key gets its value with a marker
	 * removed; when the marker was present, a suffixed key gets the same value.
	 */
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
							ourStyle.addAttribute(key, replaceAllOccurrences(value, decodeString(""), ""));
							if (value.indexOf(decodeString("")) != -1) {
								ourStyle.addAttribute(key + decodeString(""), replaceAllOccurrences(value, decodeString(""), ""));
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Adds every declaration in setting to the style for the lowercased, trimmed selector. Values
	 * starting with either of two prefixes are skipped. Keys that CSS.getAttribute knows also go
	 * through addCSSAttribute, so the style sheet parses them as CSS values. Every key is also
	 * stored raw, and a marked value is stored without its marker under both the key and a
	 * suffixed key.
	 */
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
							value = replaceAllOccurrences(value, decodeString(""), "").trim();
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

	/**
	 * Walks the style text token by token, switching between selector text and declaration blocks.
	 * Declarations go to addStyleAttributes. Inside a conditional block, its header is read for a
	 * width or height compared with screenWidth. The declarations are kept only when the condition
	 * holds: width at most screenWidth, or height at least screenWidth, or a height at least
	 * screenWidth with a width below it.
	 */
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
						// The number is read from ten characters after the marker up to the next
						// closing character, then parsed by parseCssLength.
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

	/**
	 * Walks the style text and, for a block that follows a selector starting with a marker, loads
	 * rules into ourCss with loadRules. One special selector is wrapped with a fixed prefix.
	 * Others are loaded under the selector without its first character, lowercased. Load errors
	 * are ignored.
	 */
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

	/**
	 * Returns false when attr is flagged by a fixed Boolean key, when attr belongs to an IMPLIED
	 * element, or when it already defines key with an equal value (null matching null). Otherwise
	 * returns true.
	 */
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

	/**
	 * Copies the attributes of src into dest, skipping keys that the style for htmlTag defines, so
	 * the style sheet's values win. When there is no style for the tag, everything is copied. A
	 * null tag copies nothing. Returns dest.
	 */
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

	/**
	 * Like trimLevels for nested DIVs, stripping one marker pair per shared level. The count is
	 * the smaller of the two depths at firstLayerX and lastLayerX, or the first position's depth
	 * when the depths differ and the divs differ. A pass runs only when the first opening marker
	 * lies before the last closing one.
	 */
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

	/**
	 * New ColumnLayout for the table view.
	 */
	static ColumnLayout createColumnLayout(TableView host) {
		return new ColumnLayout(host);
	}

	/**
	 * New RowLayout for the table view.
	 */
	static RowLayout createRowLayout(TableView host) {
		return new RowLayout(host);
	}

	/**
	 * Shares targetSpan among the spans of lr. The first pass records collapsed margins, preferred
	 * sizes, and per adjustment weight (0 or 1) the room to grow toward maximum and to shrink
	 * toward minimum. The weights with the least room used up are filled first; the first weight
	 * that can cover the difference takes a proportional part, and the last span takes whatever
	 * remains. Example: target 300, two spans preferring 100 with maximum 200 and weight 0, gives
	 * ratio 0.5, so the first gets 150 and the last the remaining 150.
	 */
	static void distributeSpans(LayoutItem lr, int targetSpan) {
		long preferred = 0L;
		int lastMargin = 0;
		int totalSpacing = 0;
		int count = lr.getSpanCount();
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
			// The gap before a span is the larger of the previous trailing margin and this span's
			// leading margin, less the previous trailing margin. The requested field holds this
			// gap until the second pass turns it into the span's offset.
			lr.setRequested(Math.max(margin, (int) lr.getLeadingMargin()));
			if (lr.getRequested() != 0) {
				lr.setRequested(lr.getRequested() - margin);
				totalSpacing += lr.getRequested();
			}
			long span = (long) lr.getPreferredSpan((float) targetSpan);
			lr.setAllocated((int) span);
			preferred += span;
			gain[lr.getAdjustment()] += (long) lr.getMaximumSpan((float) targetSpan) - span;
			loss[lr.getAdjustment()] += span - (long) lr.getMinimumSpan((float) targetSpan);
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
		// limit is the lowest weight whose running room covers the need. It becomes 2 when even
		// all the room is too little, and then every span is set to its maximum or minimum.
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
			lr.setRequested(lr.getRequested() + offs);
			// The last span takes the rest of targetSpan, so rounding in the floor and ceil calls
			// never leaves a gap or an overlap.
			if (i == count - 1) {
				lr.setAllocated(targetSpan - offs);
			} else {
				if (lr.getAdjustment() < limit) {
					if (available > preferred) {
						lr.setAllocated((int) Math.floor(lr.getMaximumSpan((float) targetSpan)));
					} else {
						lr.setAllocated((int) Math.ceil(lr.getMinimumSpan((float) targetSpan)));
					}
				} else if (lr.getAdjustment() == limit) {
					int change;
					if (available > preferred) {
						change = (int) Math.floor(ratio * ((int) lr.getMaximumSpan((float) targetSpan) - lr.getAllocated()));
					} else {
						change = (int) Math.floor(ratio * (lr.getAllocated() - (int) lr.getMinimumSpan((float) targetSpan)));
					}
					lr.setAllocated(lr.getAllocated() + (available > preferred ? change : -change));
				}
				// Offsets are clamped to Integer.MAX_VALUE, because the sum of offset and
				// allocation may exceed int range.
				offs = (int) Math.min((long) lr.getRequested() + lr.getAllocated(), 2147483647L);
			}
		}
	}

	/**
	 * Sums the minimum, preferred and maximum spans of lr plus the collapsed margins, computed as
	 * in distributeSpans. The sums use long and are clamped to Integer.MAX_VALUE, because adding
	 * several maximum spans would overflow int. A null requests argument gets a new
	 * SizeRequirements.
	 */
	static SizeRequirements computeRequirements(LayoutItem lr, SizeRequirements requests) {
		long min = 0L;
		long max = 0L;
		long pref = 0L;
		int nextOffset = 0;
		int layoutSpan = 0;
		int count = lr.getSpanCount();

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
		min += layoutSpan;
		pref += layoutSpan;
		max += layoutSpan;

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
		// The empty check is needed because the do-while body runs once before testing i < n, and
		// would index an empty array. Each character is changed according to its position modulo
		// 5, on the copy made by toCharArray.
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
	}}
