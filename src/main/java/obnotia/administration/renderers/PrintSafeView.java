package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.BlockView;

/**
 * The block view of a form.
 */
public class PrintSafeView extends BlockView {

   /**
    * Adds nothing to BlockView; the axis is passed through unchanged.
    */
   public PrintSafeView(Element elem, int axis) {
      super(elem, axis);
   }
}
