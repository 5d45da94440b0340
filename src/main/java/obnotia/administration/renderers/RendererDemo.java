/*
 * Opens a standalone window showing an EditorSettings panel with hyperlink listening on. main
 * tries the system look and feel and then builds an 1100 by 800 frame at (100, 100). It places the
 * panel in the centre and shows the frame. run does nothing.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class RendererDemo {
   public static void run(String[] args) {
   }

   public static void main(String[] args) {
      try {
         // Any failure is ignored, so the default look and feel stays in place.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      } catch (Exception e) {
      }

      JFrame frame = new JFrame();
      frame.setBackground(Color.white);
      frame.setTitle(decodeString(""));
      EditorSettings panel = new EditorSettings();
      panel.setHyperlinkListening(true);
      frame.getContentPane().setLayout(new BorderLayout());
      frame.getContentPane().add(BorderLayout.CENTER, panel);
      frame.setSize(1100, 800);
      frame.setLocation(100, 100);
      // show makes the frame visible; the close operation is set right after.
      frame.show();
      // 3 is JFrame.EXIT_ON_CLOSE, so closing the window ends the program.
      frame.setDefaultCloseOperation(3);
   }

   /**
    * XORs each char with one of five values chosen by its position modulo 5; an empty input is
    * returned unchanged.
    */
   private static String decodeString(String encoded) {
      if (encoded.length() == 0) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int done = length <= 1 ? 0 : 1;
      int index = 0;

      while(true) {
         while(true) {
            char[] buffer;
            int position;
            int ch;
            if (done != 0) {
               if (index >= length) {
                  return new String(chars);
               }

               done = 0;
            } else {
               buffer = chars;
               position = index;

               while(true) {
                  ch = buffer[position];
                  switch(index % 5) {
                     case 0:
                        buffer[position] = (char)(ch ^ '0');
                        break;
                     case 1:
                        buffer[position] = (char)(ch ^ 'P');
                        break;
                     case 2:
                        buffer[position] = (char)(ch ^ 22);
                        break;
                     case 3:
                        buffer[position] = (char)(ch ^ 43);
                        break;
                     default:
                        buffer[position] = (char)(ch ^ 'q');
                  }

                  ++index;
                  if (length != 0) {
                     done = 1;
                     break;
                  }

                  buffer = chars;
                  position = length;
               }
            }
         }
      }
   }
}
