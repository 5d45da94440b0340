/*
 * Strokes a shape with the first stroke and then strokes that outline with the second stroke,
 * giving the outline of the first stroke's outline.
 */
package obnotia.administration.renderers;

import java.awt.Shape;
import java.awt.Stroke;

class CombinedStroke implements Stroke {
   private Stroke first;
   private Stroke second;

   public CombinedStroke(Stroke first, Stroke second) {
      this.first = first;
      this.second = second;
   }

   public Shape createStrokedShape(Shape shape) {
      return this.second.createStrokedShape(this.first.createStrokedShape(shape));
   }
}
