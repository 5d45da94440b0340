/*
 * Draws a block element as a collapsible box with a text label and a bracket line in a left margin
 * widened by indent. When expanded, every vertical span query returns bodyHeight, and painting is
 * clipped to that height. bodyHeight starts at 50 and changes only in computeMinorSpan, so spans
 * and painting use that default until it runs. The collapsed flag is copied into the element's
 * attributes under the document write lock, so the state lives on in the document.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;

public class CollapsibleView extends PrintBoxView {
  int bodyHeight = 50;
  boolean collapsed = false;
  static Font labelFont = new Font(decode(""), Font.BOLD, 11);
  short indent = 20;
  public int originX = 0;
  public int originY = 0;
  public int labelWidth = 0;
  public int labelHeight = 0;

  /**
   * Reads the initial state from an element attribute: one attribute value collapses the box and
   * another expands it. A missing or unmatched value leaves it expanded, the field default.
   */
  public CollapsibleView(Element elem, int axis) {
    super(elem, axis);
    if (elem.getAttributes().getAttribute(decode("")) != null) {
      if (elem.getAttributes().isDefined(decode(""))) {
        String value = elem.getAttributes().getAttribute(decode("")).
            toString();
        if (value.equals(decode(""))) {
          setCollapsed(true);
        }
        else {
          if (value.equals(decode(""))) {
            setCollapsed(false);
          }
        }
      }
    }
  }

  /**
   * Only the Y axis of an expanded view is overridden; the X axis, and every axis when collapsed,
   * uses the inherited span. The preferred and minimum span methods below follow the same rule.
   */
  public float getMaximumSpan(int axis) {
    if (collapsed) {
      return super.getMaximumSpan(axis);
    }
    else {
      if (axis == Y_AXIS && !collapsed) {
        return bodyHeight;
      }
      else {
        return super.getMaximumSpan(axis);
      }
    }
  }

  public float getPreferredSpan(int axis) {
    if (collapsed) {
      return super.getPreferredSpan(axis);
    }
    else {
      if (axis == Y_AXIS && !collapsed) {
        return bodyHeight;
      }
      else {
        return super.getPreferredSpan(axis);
      }
    }
  }

  public float getMinimumSpan(int axis) {
    if (collapsed) {
      return super.getMinimumSpan(axis);
    }
    else {
      if (axis == Y_AXIS && !collapsed) {
        return bodyHeight;
      }
      else {
        return super.getMinimumSpan(axis);
      }
    }
  }

  /**
   * When expanded, the height is recomputed from the first child. Example: a paragraph whose first
   * row prefers 14, with 4 space above and a top inset of 3, gives 14 + 4 + 3 = 21. Any other
   * first child gives 30 + 3 = 33.
   */
  int computeMinorSpan(int start, int len, int[] offsets, int[] spans) {
    if(collapsed){
    return super.computeMinorSpan(start, len, offsets, spans);
  } else {

    if(this.getViewCount() > 0) {
      if (this.getView(0) instanceof CssParagraphView){
        // Assumes the paragraph view holds at least one child view.
        bodyHeight = (int) this.getView(0).getView(0).getPreferredSpan(Y_AXIS);
        bodyHeight += ( (CssParagraphView) this.getView(0)).getSpaceAbove();
      } else {
        this.bodyHeight = 30;
      }

    }
    bodyHeight += this.getTopInset();
    return bodyHeight;
  }
}


/**
 * Widens the left inset by indent (20) to leave room for the label and bracket line that paint
 * draws at the left edge.
 */
public short getLeftInset(){
  return (short)(super.getLeftInset()+indent);
}


/**
 * The field is set before the attribute is written. The document's write lock is held around
 * addAttribute, which AbstractElement requires.
 */
public void setCollapsed(boolean collapsed){
  this.collapsed = collapsed;
  ((EditableHtmlDocument)getDocument()).acquireWriteLock();
  if(collapsed) {
    ((AbstractDocument.AbstractElement)getElement()).addAttribute(decode(""),decode(""));
  } else {
    ((AbstractDocument.AbstractElement)getElement()).addAttribute(decode(""),decode(""));
  }
  ((EditableHtmlDocument)getDocument()).releaseWriteLock();
}

public boolean isCollapsed(){
  return collapsed;
}

  /**
   * Stores the origin and label size in the public fields, measured with the Graphics font in
   * effect before labelFont is applied. The expanded view is cut to bodyHeight and the earlier
   * clip is put back afterwards.
   */
  public void paint(Graphics g, Shape allocation) {
    Rectangle a = (allocation instanceof Rectangle) ? (Rectangle) allocation :
        allocation.getBounds();
    originX = a.x;
    originY = a.y;
    labelWidth = g.getFontMetrics().stringWidth(decode(""));
    labelHeight = g.getFontMetrics().getHeight();
    if(!collapsed) {
      a.height = bodyHeight;
    Rectangle clip = (Rectangle) g.getClip();
    g.setClip(a);
    super.paint(g, a);
    g.setClip(clip);
    } else {
      super.paint(g,a);
    }
    g.setFont(this.labelFont);
    g.setColor(Color.lightGray);
    if(collapsed){
      g.drawString(decode(""),a.x,a.y+g.getFontMetrics().getHeight());
    } else {
      g.drawString(decode(""),a.x,a.y+g.getFontMetrics().getHeight());
    }
    // indent/3 is 6 under integer division. The vertical line runs from just below the label to
    // the box bottom, and the next line draws a 5-pixel tick at its foot.
    g.drawLine(a.x + indent/3,a.y+g.getFontMetrics().getHeight()+2, a.x + indent/3,a.y+a.height);
    g.drawLine(a.x + indent/3,a.y+a.height, a.x + indent/3+5,a.y+a.height);

  }

  // XOR-decodes an obfuscated literal with a five-value key
  private static String decode(String input) {
    // Returns empty input unchanged, since the do-while loop would otherwise read index 0. The key
    // repeats every five characters, so index 7 uses the same key value as index 2.
    if (input.length() == 0) return input;
    char[] value = input.toCharArray();
    int length = value.length;
    int i = 0;
    do {
      value[i] = (char)(value[i] ^ ((i % 5 == 0) ? 96 :
                                    (i % 5 == 1) ? 8 :
                                    (i % 5 == 2) ? 102 :
                                    (i % 5 == 3) ? 8 : 117));
      i++;
    } while (i < length);
    return new String(value);
  }

}
