package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.StringTokenizer;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class StyleMetrics {
  static String styleText;
  static boolean bordersEnabled;
  static boolean shadowsEnabled;
  static HTML.Tag[] blockTags;
  static HTML.Tag[] tableTags;
  public static float scaleFactor;
  static int borderWidth;

  static Color highlightColor;
  static Color darkBorderColor;

  /* Dash and Dot strokes */
  static float dashPattern[];
  static float dotPattern[];

  /* Default colors */
  public static Color defaultColor;
  public static Color backgroundColor;

  /* Border style names */
  public static String names[];

  static CssName[] cssNames;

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
          DoubleStroke doubleStroke = new DoubleStroke(externalStroke, internalStroke);

          if (strokeWidth < 2) {
            BasicStroke externalStroke2 = new BasicStroke(strokeWidth+1);
            BasicStroke internalStroke2 = new BasicStroke(strokeWidth);
            doubleStroke = new DoubleStroke(externalStroke2, internalStroke2);
          } else {
            BasicStroke externalStroke2 = new BasicStroke(strokeWidth);
            BasicStroke internalStroke2 = new BasicStroke(strokeWidth/2);
            doubleStroke = new DoubleStroke(externalStroke2, internalStroke2);
          }
          stroke = doubleStroke;
        } else {
          stroke = new BasicStroke(strokeWidth);
        }
      }
    }

    return stroke;
  }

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
        if (c_val != null)
          if (c_val.indexOf(decodeString("")) != -1)
            return(Color.black);

        if (c_val != null)
          if (c_val.indexOf(decodeString("")) != -1)
            return(backgroundColor);

        return(((HTMLDocument) e.getDocument()).getStyleSheet().stringToColor(c_val));
      }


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
        String style = getBorderValue(attributeSet,   CSS.Attribute.BORDER_STYLE);

        if ((style != null) && (style.indexOf(decodeString("")) == -1))
          c_tmp = Color.black;
        else
          c_tmp = defaultColor;

    }

    // fallback value
    return(c_tmp);
  }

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
      style = replaceString(style, decodeString(""), "");
      addSuffixed = true;
    }

    tok = new StringTokenizer(style, " ");
    // at most four values are taken into account
    count = tok.countTokens();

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

    return(style);

  }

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

}
