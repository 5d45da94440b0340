package obnotia.administration.renderers;
import java.awt.Color;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;
import obnotia.javascript.engine.DocumentElement;

public class StyleMetrics {

  static final char[][] charSequences;

  public static float scaleFactor;
  static Color darkBorderColor;
  static Color highlightColor;
  public static Color defaultColor;
  public static Color backgroundColor;
  public static String[] names;
  static String storedValue;
  static boolean blockFlag;
  static boolean enabled;
  static int depth;
  static Tag[] borderAttributes;

  static HTML.Tag[] blockTags;

  static HTML.Tag[] inlineTags;

  private static final char[] charTable;

  private static int[] sizes;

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

    if (hasTag(atts, HTML.Tag.CENTER)) {
      return true;
    }
    return false;

  }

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

    if (viewAttributes.getAttribute(decodeString("")) == null
        && !viewAttributes.isDefined(decodeString(""))) {
      return true;
    }

    return false;
  }

  public static boolean hasClearAttribute(View view, StyleSheet ss) {
    if (hasClearProperty(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasClearProperty(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  public static boolean hasClearAttributeAlt(View view, StyleSheet ss) {
    if (hasClearValue(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasClearValue(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  public static boolean hasClearAttributeOther(View view, StyleSheet ss) {
    if (hasClearDeclaration(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasClearDeclaration(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  public static boolean hasClearProperty(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.CLEAR) != null
        && atts.isDefined(CSS.Attribute.CLEAR)) {
      if (atts.getAttribute(CSS.Attribute.CLEAR).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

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

  public static boolean hasClearValue(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.CLEAR) != null
        && atts.isDefined(CSS.Attribute.CLEAR)) {
      if (atts.getAttribute(CSS.Attribute.CLEAR).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  public static boolean hasClearDeclaration(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.CLEAR) != null
        && atts.isDefined(CSS.Attribute.CLEAR)) {
      if (atts.getAttribute(CSS.Attribute.CLEAR).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }

    return false;
  }

  public static boolean isFloatedInAncestry(View view, StyleSheet ss) {
    if (view instanceof BlockView3 && ( (BlockView3) view).ignoresFloat()) {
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

  public static boolean hasFloatStyle(View view, StyleSheet ss) {
    if (hasDisplayNone(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasDisplayNone(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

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

  public static boolean hasTableFloat(View view, StyleSheet ss) {
    if (view instanceof BlockView3 && ( (BlockView3) view).ignoresFloat()) {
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

  public static boolean isCenteredView(View view, StyleSheet ss) {
    if (isCentered(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (isCentered(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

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

  public static boolean hasDisplayAttribute(View view, StyleSheet ss) {
    if (hasInlineDisplay(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasInlineDisplay(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  public static boolean hasInlineDisplay(AttributeSet atts, StyleSheet ss) {
    if (atts.getAttribute(CSS.Attribute.DISPLAY) != null
        && atts.isDefined(CSS.Attribute.DISPLAY)) {
      if (atts.getAttribute(CSS.Attribute.DISPLAY).toString().indexOf(decodeString("")) != -1) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasTrimmedDisplayView(View view, StyleSheet ss) {
    if (hasTrimmedDisplay(view.getElement().getAttributes(), ss)) {
      return true;
    }
    if (hasTrimmedDisplay(view.getAttributes(), ss)) {
      return true;
    }
    return false;
  }

  public static boolean hasTrimmedDisplay(AttributeSet atts, StyleSheet ss) {
    return atts.getAttribute(CSS.Attribute.DISPLAY) != null
        && atts.isDefined(CSS.Attribute.DISPLAY)
        && atts.getAttribute(CSS.Attribute.DISPLAY).toString().trim()
        .equalsIgnoreCase(decodeString(""));
  }

  public static boolean isTrimmedDisplayElement(Element element, StyleSheet ss) {
    return hasTrimmedDisplay(element.getAttributes(), ss);
  }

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

  public static JComponent getComponentForDocElement(DocumentElement el, EditorSettings settings) {
    return getComponentForElement(el.element, settings.getEditorPane());
  }

  public static JComponent getComponentForDocElementPane(DocumentElement el, JEditorPane
      pane) {
    return getComponentForElement(el.element, pane);
  }

  public static JComponent getComponentForElement(Element element, JEditorPane pane) {
    View view = findViewForElement(element, pane);
    if (view instanceof ComponentView) {
      return (JComponent) ( (ComponentView) view).getComponent();
    }
    else {
      return null;
    }

  }

  public static Element getElementForComponent(JComponent comp, EditorSettings settings) {
    return getElementForComponentPane(comp, settings.getEditorPane());
  }

  public static Element getElementForComponentPane(JComponent comp, JEditorPane pane) {
    View view = findViewForComponent(comp, pane);
    if (view != null) {
      return view.getElement();
    }
    else {
      return null;
    }
  }
}
