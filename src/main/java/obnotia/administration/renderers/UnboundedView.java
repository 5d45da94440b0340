package obnotia.administration.renderers;

import javax.swing.SizeRequirements;
import javax.swing.text.Element;

/**
 * The view of the document body: a block that may grow without bound along its axis.
 */
public class UnboundedView extends PrintBoxView {

   public UnboundedView(HtmlViewFactory factory, Element elem, int axis) {
      super(elem, axis);
   }

   protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
      r = super.calculateMajorAxisRequirements(axis, r);
      // The maximum is unbounded so the body can grow past its preferred span along its axis.
      r.maximum = Integer.MAX_VALUE;
      return r;
   }
}
