package obnotia.administration.renderers;

import javax.swing.text.Element;

/**
 * The block box that the view factory creates for HTML, DIV-like and list containers.
 */
public class PrintBoxView extends StyledBlockView {

   /**
    * Adds nothing to StyledBlockView; the axis is passed through unchanged.
    */
   public PrintBoxView(Element elem, int axis) {
      super(elem, axis);
   }
}
