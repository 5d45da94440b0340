package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.nio.charset.StandardCharsets;

import javax.swing.text.View;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import obnotia.administration.OnEventThread;

/** The rules that the editor, the printer and the PDF writer rest on. */
@ExtendWith(OnEventThread.class)
class StyleRulesTest {
   @Test
   void base64RoundTripsWithOneTwoOrNoPaddingCharacters() {
      for (String text : new String[] {"Man", "Ma", "M", "any carnal pleasure?>"}) {
         byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
         String encoded = StyleMetrics.encodeBase64(bytes);
         assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), encoded);
         assertArrayEquals(bytes, StyleMetrics.decodeBase64(encoded));
      }
   }

   @Test
   void hexColourDropsTheAlphaAndKeepsLeadingZeros() {
      assertEquals("12abef", StyleMetrics.toHexColor(new Color(0x12, 0xab, 0xef)));
      assertEquals("000000", StyleMetrics.toHexColor(Color.black));
   }

   @Test
   void tableCellsSpanningColumnsCoverTheColumnsTheySpan() {
      EditorSettings editor = new EditorSettings();
      editor.setHtml("<table><tr><td colspan=2>wide cell</td></tr>"
            + "<tr><td>a</td><td>a much longer second cell</td></tr></table>");
      View root = editor.getEditorPane().getUI().getRootView(editor.getEditorPane());
      root.setSize(600, 400);
      View table = root;
      Shape area = new Rectangle(0, 0, 600, 400);
      while (!(table instanceof TableView)) {
         int child = table.getViewCount() - 1;
         area = table.getChildAllocation(child, area);
         table = table.getView(child);
      }
      Rectangle wide = table.getView(0).getChildAllocation(0, table.getChildAllocation(0, area)).getBounds();
      Shape row = table.getChildAllocation(1, area);
      Rectangle first = table.getView(1).getChildAllocation(0, row).getBounds();
      Rectangle second = table.getView(1).getChildAllocation(1, row).getBounds();
      assertTrue(second.width > first.width, first + " " + second);
      assertEquals(first.x, wide.x);
      assertEquals(second.x + second.width, wide.x + wide.width);
   }
}
