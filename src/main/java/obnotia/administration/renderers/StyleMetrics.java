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

public class StyleMetrics {

  static boolean enabled = false, blockFlag = false;
  public static float scaleFactor = 1.0f;
  private static final char[] charTable;
  // reverse lookup: character -> its index in charTable
  private static int[] sizes ;
  static String baseStyle;
  static HTML.Tag[] blockTags, inlineTags;
  static final char[][] charSequences;

  public static String[] names;
  static int depth = 96;
  static Color highlightColor = new Color(211, 211, 211);
  static Color darkBorderColor = highlightColor.darker();

  static float[] dashPattern = new float[] {2};
  static float[] dotPattern = new float[] {7};
  public static Color defaultColor = new Color(1.0f, 1.0f, 1.0f, 0.0f);
  public static Color backgroundColor = new Color(.5f, .5f, .5f, 0.0f);

static {
    String tempName = null;

    try {
      baseStyle = System.getProperty(decodeString(""));
      tempName = System.getProperty(decodeString(""));
    }
    catch (Throwable t) {}
    if (tempName != null && tempName.toLowerCase().startsWith(decodeString(""))) {
      enabled = true;
    }

    if (baseStyle != null) {
      if (baseStyle.startsWith(decodeString(""))) {
        blockFlag = true;
      }
    }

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

    String tableValue = decodeString("");
    charTable = tableValue.toCharArray();
    sizes = new int[128];

    for (int i = 0; i < charTable.length; i++) {
      sizes[charTable[i]] = i;
    }

    charSequences = new char[][] {

    };

    try {
      depth = Toolkit.getDefaultToolkit().getScreenResolution();
    } catch (Throwable t) {}

    names = new String[] {decodeString(""), decodeString(""), decodeString(""),
        decodeString("")};
  }

  static Tag[] borderAttributes = {
      Tag.TAG_SEVEN,
      Tag.TAG_SIX,
      Tag.TAG_EIGHT,
      Tag.TAG_FIVE
  };

  static CssName[] rules = new CssName[] {
      CssName.cssAttr07,
      CssName.cssAttr06,
      CssName.cssAttr08,
      CssName.cssAttr05,
  };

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

  public static String getPlatformProperty() {
    return baseStyle;
  }

  public static boolean isFlagOne () {
    return enabled;
  }

  public static boolean isFlagOneAlt () {
    return enabled;
  }

  public static void replaceText(String searchText, String replacementText,
                                 JTextComponent txtPane,
                                 boolean matchCase) {
    int foundIndex = -1;
    int startIndex = -1;
    String currText;

    try {
      while (foundIndex == -1) {
        if (startIndex == -1) {
          startIndex = 0;
        }
        else if (startIndex >= txtPane.getDocument().getEndPosition().
                 getOffset()) {
          return;
        }
        Element par = Utilities.getParagraphElement(txtPane, startIndex);
        int parStart = par.getStartOffset();
        currText = txtPane.getText(parStart, par.getEndOffset() - parStart);
        if (matchCase) {
          foundIndex = currText.indexOf(searchText, startIndex -
                                        parStart);
        }
        else {
          foundIndex = currText.toLowerCase().indexOf(searchText.toLowerCase(),
                                                      startIndex - parStart);
        }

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

  public static boolean isBlockElement(Element elem) {
    for (int i = 0; i < blockTags.length; i++) {
      if (blockTags[i] == (HTML.Tag) elem.getAttributes().getAttribute(
          StyleConstants.NameAttribute)) {
        return true;
      } else if (CustomTags.isCustomTag(elem.getName())) {
        if (CustomTags.isBlockTag(elem.getName())) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isParagraphElement(Element elem) {
    for (int i = 0; i < inlineTags.length; i++) {
      if (inlineTags[i] == (HTML.Tag) elem.getAttributes().getAttribute(
          StyleConstants.NameAttribute)) {
        return true;
      }
    }
    return false;
  }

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
}
