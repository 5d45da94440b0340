/*
 * Swing text view that takes no space and draws nothing: preferred span is zero on both axes,
 * every position maps to an empty rectangle at the origin, and every point maps back to offset 0.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

public class EmptyView extends View{

  public EmptyView(Element elem) {
    super(elem);
  }

  public float getPreferredSpan(int axis){
    return 0;
  }

  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException{
    return new Rectangle(0, 0, 0, 0);
  }

  public void paint(Graphics g, Shape a){
  }

  public int viewToModel(float x, float y, Shape a, Position.Bias[] b){
    return 0;
  }
}
