package obnotia.administration.renderers;
import java.awt.Color;
import java.util.StringTokenizer;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class StyleMetrics {

  static String baseStyle;

  static boolean enabled;

  public static Color backgroundColor;

  private static final char[] charTable;

  static final char[][] charSequences;

  private static int[] sizes;

  public static String[] names;

  static Tag[] borderAttributes;

  static CssName[] rules;

  public static int getMarginTop(View view) {
    return getCssLength(view, CSS.Attribute.MARGIN_TOP, Tag.TAG_SEVEN);
  }

  public static int getMarginBottom(View view) {
    return getCssLength(view, CSS.Attribute.MARGIN_BOTTOM, Tag.TAG_EIGHT);
  }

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
          str = replaceAll(str, decodeString(""), "");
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
          str = replaceAll(str, decodeString(""), "");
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
          str = replaceAll(str, decodeString(""), "");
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
          str = replaceAll(str, decodeString(""), "");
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
            replaceAll(str, decodeString(""), ""));
          if (f1 != -1.0F) {
            float f2 = ((EditableHtmlDocument) element
              .getDocument()).getStyleSheet().getFont(attrs).getSize();
            return (int) (f2 * f1);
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
      text = replaceAll(text, decodeString(""), "");
      marked = true;
    }
    StringTokenizer tokenizer = new StringTokenizer(text, " ");
    int index = 0;
    int count = tokenizer.countTokens();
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

  public static int getPaddingLeft(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_LEFT, Tag.TAG_ONE);
  }

  public static int getPaddingRight(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_RIGHT, Tag.TAG_TWO);
  }

  public static int getPaddingTop(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_TOP, Tag.TAG_THREE);
  }

  public static int getPaddingBottom(View view) {
    return getCssBoxLength(view, CSS.Attribute.PADDING_BOTTOM, Tag.TAG_FOUR);
  }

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
          str = replaceAll(str, decodeString(""), "");
          result = (int) parseCssLength(str);
          if (result != -1.0F)
            return result;
        }
      }
      // percentage of the span of the enclosing block
      if (str != null) {
        if (str.indexOf("") != -1) {
          str = replaceAll(str, decodeString(""), "");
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
        str = replaceAll(str, decodeString(""), "");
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

  public static AttributeSet expandPaddingShorthand(AttributeSet attributes) {
    Object value = attributes.getAttribute(CssName.cssAttr13);
    if (value == null)
      return null;
    if (!(attributes.containsAttribute(CssName.cssAttr13, value)))
      return null;
    String text = value.toString().trim();
    boolean marked = false;
    if (text.indexOf(decodeString("")) != -1) {
      text = replaceAll(text, decodeString(""), "");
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

  public static View findBlockParent(View view) {
    View parent = view.getParent();
    if (!(isAutoMargin(view))) {
      while (parent != null) {
        if ((parent instanceof BlockView3) &&
                (((((BlockView3)parent).isContainerBlock())) || ((((BlockView3)parent).isBoundaryBlock()))))
          return parent;
        if (parent.getElement().getName().equals(decodeString("")))
          return parent;
        parent = parent.getParent();
      }
    }
    return findViewForElement(((EditableHtmlDocument) view
            .getElement().getDocument()).getRootBlockElement(), (JEditorPane) view
            .getContainer());
  }

}
