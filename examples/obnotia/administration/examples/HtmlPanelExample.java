/*
 * Fills an HtmlPanel with a fixed HTML snippet and shows it in an AWT frame. Without a display,
 * main prints the panel's HTML instead, and closing the frame ends the process.
 */
package obnotia.administration.examples;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import obnotia.administration.renderers.HtmlPanel;

/**
 * The AWT panel in a frame. Run: java -cp target/classes:... obnotia.administration.examples.HtmlPanelExample
 */
public class HtmlPanelExample {
   public static HtmlPanel createPanel() {
      HtmlPanel panel = new HtmlPanel();
      panel.setText("<h1>HtmlPanel</h1><p>An AWT panel showing <i>HTML</i>.</p>");
      return panel;
   }

   public static void main(String[] args) {
      HtmlPanel panel = createPanel();
      // A Frame cannot be opened in a headless environment, so the content is printed and main
      // returns before any window code runs.
      if (GraphicsEnvironment.isHeadless()) {
         System.out.println(panel.getHtml());
         return;
      }
      Frame frame = new Frame("HtmlPanel");
      frame.add(panel);
      frame.setSize(700, 500);
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });
      frame.setVisible(true);
   }
}
