package obnotia.administration.renderers;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the text the editor is about to insert, when its debugging is on.
 */
class DebugDialog extends JDialog {

   /**
    * The dialog shows itself as soon as it is built, 600 by 400 pixels.
    */
   DebugDialog(String text) {
      getContentPane().add(new JScrollPane(new JTextArea(text)));
      setSize(600, 400);
      setVisible(true);
   }
}
