/*
 * Draws a horizontal rule that stretches across the width its parent gives it and is as tall as
 * its thickness plus a fixed margin above and below. The thickness comes from the element's size
 * attribute. Painting draws a vertically centred gray line on top and a white line below it, and
 * positions map to the rule's start or end offset.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * The view of a horizontal rule: a line across the width it is given, as thick as its size attribute.
 */
public class RuleView extends View {
   private static final int MARGIN = 3;

   public RuleView(Element elem) {
      super(elem);
   }

   private int getThickness() {
      Object size = getElement().getAttributes().getAttribute(HTML.Attribute.SIZE);
      try {
         // A size below 1 becomes 1, and a missing or non-numeric size gives 2; for example, size
         // "0" gives 1.
         return size != null ? Math.max(1, Integer.parseInt(size.toString().trim())) : 2;
      } catch (NumberFormatException e) {
         return 2;
      }
   }

   public float getPreferredSpan(int axis) {
      // A preferred width of 1, with resize weight 1 on X, lets the row's box stretch the rule.
      // With the default thickness the height is 2 + 2*3 = 8.
      return axis == X_AXIS ? 1 : getThickness() + 2 * MARGIN;
   }

   public float getMaximumSpan(int axis) {
      return axis == X_AXIS ? Integer.MAX_VALUE : getPreferredSpan(axis);
   }

   public int getResizeWeight(int axis) {
      return axis == X_AXIS ? 1 : 0;
   }

   public void paint(Graphics g, Shape allocation) {
      Rectangle r = allocation.getBounds();
      int thickness = getThickness();
      // Centres the band; with a height of 8 and a thickness of 2, y is r.y + 3.
      int y = r.y + (r.height - thickness) / 2;
      g.setColor(Color.gray);
      g.drawLine(r.x, y, r.x + r.width - 1, y);
      g.setColor(Color.white);
      g.drawLine(r.x, y + thickness - 1, r.x + r.width - 1, y + thickness - 1);
   }

   public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
      Rectangle r = a.getBounds();
      if (pos == getEndOffset()) {
         r.x += r.width;
      }
      r.width = 0;
      return r;
   }

   public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
      Rectangle r = a.getBounds();
      bias[0] = Position.Bias.Forward;
      // A point left of the middle maps to the start offset and any other point to the end offset.
      return x < r.x + r.width / 2 ? getStartOffset() : getEndOffset();
   }
}
