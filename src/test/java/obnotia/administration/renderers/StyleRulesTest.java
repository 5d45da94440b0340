/*
 * These tests check the small helpers that the editor, the printer and the PDF writer share:
 * Base64 and hex colour encoding, roman numerals, word reversal, CSS class inlining, highlight
 * clearing and HTML table layout. Each test runs on the event thread. The table tests share
 * layOut, which sets the HTML into an editor and lays it out 600 pixels wide. It then walks down
 * to the TableView and returns it with its allocation in a LaidOutTable, which reads off the
 * bounds of each cell.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.JTextPane;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.View;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import obnotia.administration.OnEventThread;
import obnotia.administration.renderers.docx.DocxRenderer;

/** The rules that the editor, the printer and the PDF writer rest on. */
@ExtendWith(OnEventThread.class)
class StyleRulesTest {
   @Test
   void base64RoundTripsWithOneTwoOrNoPaddingCharacters() {
      // In ISO-8859-1 each character is one byte, so "Man", "Ma" and "M" give 3, 2 and 1 bytes and
      // encode with 0, 1 and 2 padding characters: "TWFu", "TWE=" and "TQ==". Each result is
      // compared with java.util.Base64 and then decoded back.
      for (String text : new String[] {"Man", "Ma", "M", "any carnal pleasure?>"}) {
         byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
         String encoded = StyleMetrics.encodeBase64(bytes);
         assertEquals(java.util.Base64.getEncoder().encodeToString(bytes), encoded);
         assertArrayEquals(bytes, StyleMetrics.decodeBase64(encoded));
      }
   }

   @Test
   void hexColourDropsTheAlphaAndKeepsLeadingZeros() {
      // Each component becomes two lowercase hex digits; black gives "000000", so zeros are kept
      // and the alpha is not written.
      assertEquals("12abef", StyleMetrics.toHexColor(new Color(0x12, 0xab, 0xef)));
      assertEquals("000000", StyleMetrics.toHexColor(Color.black));
   }

   @Test
   void romanNumeralsOfListsAndDocxNumbering() {
      // 14 is x plus iv; 1999 is m, cm, xc, ix.
      assertEquals("xiv", DocxRenderer.toRoman(14));
      assertEquals("mcmxcix", StyleMetrics.toRoman(1999));
   }

   @Test
   void reverseWordsTurnsTheWordOrderRound() {
      assertEquals("two one", StyleMetrics.reverseWords("one two"));
      // A null input comes back as null instead of throwing.
      assertEquals(null, StyleMetrics.reverseWords(null));
   }

   // Pasted HTML gets its class selectors inlined; one at the very end of the text is left as it is.
   @Test
   void aSelectorAtTheEndOfThePastedTextIsLeftAndTheOthersInlined() {
      CssInliner inliner = new CssInliner();
      // Both buffers are set by hand; the sample is all lowercase, so they start identical.
      inliner.text = new StringBuffer("<p class=a >x</p> class=a");
      inliner.lowerText = new StringBuffer(inliner.text);
      // The first "class=a" is followed by a space; the second ends the text.
      inliner.replaceAllUnless(inliner.text, "class=a", "style=b", new String[] {" "});
      assertEquals("<p style=b >x</p> class=a", inliner.text.toString());
   }

   @Test
   void tableMarkupOfNoCellsIsAnEmptyTable() {
      assertEquals("", StyleMetrics.buildTableMarkup(new Vector()));
   }

   @Test
   void highlightsAreClearedAtAnOffsetAndAllAtOnce() throws Exception {
      JTextPane pane = new JTextPane();
      pane.setText("hello world");
      FilteringHighlighter highlighter = new FilteringHighlighter();
      pane.setHighlighter(highlighter);
      // The two highlights cover 0–5 and 6–11; offset 2 lies only in the first, so the one
      // starting at 6 remains.
      highlighter.addHighlight(0, 5, DefaultHighlighter.DefaultPainter);
      highlighter.addHighlight(6, 11, DefaultHighlighter.DefaultPainter);
      highlighter.clearHighlightsAt(2);
      assertEquals(1, highlighter.getHighlights().length);
      assertEquals(6, highlighter.getHighlights()[0].getStartOffset());
      highlighter.clearHighlights();
      assertEquals(0, highlighter.getHighlights().length);
   }

   @Test
   void tableCellsSpanningColumnsCoverTheColumnsTheySpan() {
      // The first row's single cell spans both columns of the second row, so its left edge must
      // match the first cell and its right edge the second.
      LaidOutTable laid = layOut("<table><tr><td colspan=2>wide cell</td></tr>"
            + "<tr><td>a</td><td>a much longer second cell</td></tr></table>");
      Rectangle wide = laid.cell(0, 0);
      Rectangle first = laid.cell(1, 0);
      Rectangle second = laid.cell(1, 1);
      assertTrue(second.width > first.width, first + " " + second);
      assertEquals(first.x, wide.x);
      assertEquals(second.x + second.width, wide.x + wide.width);
   }

   @Test
   void aCellWidthInPercentTakesThatShareOfTheWidth() {
      LaidOutTable laid = layOut("<table><tr><td width=\"75%\">a</td><td>b</td></tr></table>");
      // 75% of the 600-pixel layout is 450, and the second cell ends at 600, which shows the table
      // fills the whole width.
      assertEquals(450, laid.cell(0, 0).width);
      assertEquals(600, laid.cell(0, 1).x + laid.cell(0, 1).width);
   }

   private record LaidOutTable(View table, Shape area) {
      Rectangle cell(int row, int column) {
         // The row's allocation is found inside the table's area first, then the column's
         // allocation inside that row.
         return table.getView(row).getChildAllocation(column, table.getChildAllocation(row, area)).getBounds();
      }
   }

   /** Sets the HTML into an editor, lays it out 600 pixels wide and finds the table's view. */
   private static LaidOutTable layOut(String html) {
      EditorSettings editor = new EditorSettings();
      editor.setHtml(html);
      View root = editor.getEditorPane().getUI().getRootView(editor.getEditorPane());
      root.setSize(600, 400);
      // The walk goes down through the last child at each level, narrowing the allocation as it
      // goes, so it finds the table only when the table is the last block of the body, as in both
      // samples.
      View table = root;
      Shape area = new Rectangle(0, 0, 600, 400);
      while (!(table instanceof TableView)) {
         int child = table.getViewCount() - 1;
         area = table.getChildAllocation(child, area);
         table = table.getView(child);
      }
      return new LaidOutTable(table, area);
   }
}
