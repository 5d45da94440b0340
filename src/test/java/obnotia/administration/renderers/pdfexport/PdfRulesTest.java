package obnotia.administration.renderers.pdfexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.print.PageFormat;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import obnotia.administration.OnEventThread;

/** The trial check that every PDF writer runs first, and the list numbering of the PDF pages. */
@ExtendWith(OnEventThread.class)
class PdfRulesTest {
   /**
    * One day in milliseconds: 24 * 60 * 60 * 1000.
    */
   static final long DAY = 86400000L;

   // The preference key is a hidden string, so it comes out empty; surefire points the user root at target/.
   @Test
   void trialCheckStartsTheTrialOnFirstRunAndCountsDownWithinIt() {
      Preferences prefs = Preferences.userRoot();
      // Clearing the stored start makes the next writer see a first run.
      prefs.remove("");
      // On a first run the writer records a start time and marginPx reads 30.
      assertEquals(30, new HtmlPdfWriter().marginPx);
      assertNotEquals(0L, prefs.getLong("", 0L));

      // Moving the start back ten days and one second must bring the count down from 30 to 19.
      prefs.putLong("", System.currentTimeMillis() - 10 * DAY - 1000);
      assertEquals(19, new HtmlPdfWriter().marginPx);
   }

   @Test
   void orderedListsCountInLettersAndRomanNumerals() {
      HtmlPdfWriter writer = new HtmlPdfWriter();
      writer.pageFormat = new PageFormat();
      PdfExporter page = new PdfExporter(writer);
      // Letters count like base 26 with no zero: 26 is z, 27 is aa, and 53 = 2 * 26 + 1 is ba.
      assertEquals("a", page.columnLetters(1));
      assertEquals("z", page.columnLetters(26));
      assertEquals("aa", page.columnLetters(27));
      assertEquals("ba", page.columnLetters(53));
      // Roman numerals are lowercase and use the subtractive pairs: 1999 is m + cm + xc + ix.
      assertEquals("iv", page.labelFor(0, 4));
      assertEquals("ix", page.labelFor(0, 9));
      assertEquals("xiv", page.labelFor(0, 14));
      assertEquals("mcmxcix", page.labelFor(0, 1999));
   }
}
