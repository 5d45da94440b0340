/*
 * Checks the strings the Code 128 encoder builds: the start character, the packed symbols, the
 * checksum character and the stop character.
 */
package obnotia.administration.renderers.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class Code128EncoderTest {
   @Test
   void lettersGetStartBChecksumAndStop() {
      // start B (104) + 1*33 + 2*34 + 3*35 = 310, mod 103 = 1, written as 1 + 32
      assertEquals("\u00ccABC!\u00ce", Code128Encoder.encode("ABC"));
   }

   @Test
   void digitRunsArePackedInPairsUnderStartC() {
      // start C (105) + 1*12 + 2*34 = 185, mod 103 = 82, written as 82 + 32 = 'r'
      assertEquals("\u00cd,Br\u00ce", Code128Encoder.encode("1234"));
   }

   @Test
   void switchesBackToSetBForATrailingOddDigit() {
      // start C, 12, 34, code B (100), '5' (21): 105 + 12 + 68 + 300 + 84 = 569, mod 103 = 54
      assertEquals("\u00cd,B\u00c85V\u00ce", Code128Encoder.encode("12345"));
   }

   @Test
   void refusesCharactersOutsidePrintableAscii() {
      // The é lies outside printable ASCII, so encode returns null instead of a partly encoded
      // string.
      assertNull(Code128Encoder.encode("caf\u00e9"));
   }
}
