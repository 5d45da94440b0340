package obnotia.administration.renderers;

import javax.swing.JButton;

/**
 * The button of a form's submit or button input.
 */
class FormButton extends JButton {

   /**
    * The owner is not kept; only the label reaches the button.
    */
   FormButton(FormFieldView owner, String label) {
      super(label);
   }
}
