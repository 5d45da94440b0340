package obnotia.administration.renderers;

import javax.swing.JPanel;

/**
 * The panel that holds a form field drawn by a renderer.
 */
class FormPanel extends JPanel {

   /**
    * The owner is not kept; the panel keeps JPanel's default layout.
    */
   FormPanel(FormFieldView owner) {
   }
}
