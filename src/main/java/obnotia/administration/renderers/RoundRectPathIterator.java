package obnotia.administration.renderers;

import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * The outline of a CurvedRoundRect, whose corners have radii of their own: the horizontal radii in
 * getXs() and the vertical ones in getYs(), in the order bottom left, bottom right, top right, top left.
 */
class RoundRectPathIterator implements PathIterator {
   private final PathIterator outline;

   RoundRectPathIterator(CurvedRoundRect rect, AffineTransform at) {
      double x = rect.getX();
      double y = rect.getY();
      double right = x + rect.getWidth();
      double bottom = y + rect.getHeight();
      double[] xs = rect.getXs();
      double[] ys = rect.getYs();
      Path2D.Double path = new Path2D.Double();
      // The outline starts on the left edge above the bottom-left corner and runs bottom, right,
      // top, left. For example, at (0, 0), 100 by 50, with every radius 10, it starts at (0, 40).
      path.moveTo(x, bottom - ys[0]);
      // Each corner is a quadratic curve with the box corner as its control point, so zero radii
      // give square corners.
      path.quadTo(x, bottom, x + xs[0], bottom);
      path.lineTo(right - xs[1], bottom);
      path.quadTo(right, bottom, right, bottom - ys[1]);
      path.lineTo(right, y + ys[2]);
      path.quadTo(right, y, right - xs[2], y);
      path.lineTo(x + xs[3], y);
      path.quadTo(x, y, x, y + ys[3]);
      path.closePath();
      // The transform is applied once here; the methods below only replay this fixed path.
      outline = path.getPathIterator(at);
   }

   public int getWindingRule() {
      return outline.getWindingRule();
   }

   public boolean isDone() {
      return outline.isDone();
   }

   public void next() {
      outline.next();
   }

   public int currentSegment(float[] coords) {
      return outline.currentSegment(coords);
   }

   public int currentSegment(double[] coords) {
      return outline.currentSegment(coords);
   }
}
