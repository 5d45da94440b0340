/*
 * Rectangle shape with zero-radius corners that also carries two coordinate arrays, and hands
 * outline iteration to RoundRectPathIterator along with the transform.
 */
package obnotia.administration.renderers;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.RoundRectangle2D;

public class CurvedRoundRect extends RoundRectangle2D.Float{

  double[] xs, ys;

  public CurvedRoundRect(float x, float y, float w, float h, double[] xs, double[] ys){
    setRoundRect(x, y, w, h, 0.0f, 0.0f);
    this.xs = xs;
    this.ys = ys;
  }

  public double[] getXs(){ return xs; }

  public double[] getYs(){ return ys; }

  public PathIterator getPathIterator(AffineTransform at){
    return new RoundRectPathIterator(this, at);
  }
}
