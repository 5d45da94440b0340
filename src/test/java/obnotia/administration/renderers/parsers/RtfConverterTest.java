/*
 * Converts small RTF snippets and checks the HTML that RtfConverter builds: the order of the text,
 * the font table left out, and escaped characters turned into text.
 */
package obnotia.administration.renderers.parsers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RtfConverterTest {
   static String convert(String rtf) {
      // ISO-8859-1 turns each character of the snippet into exactly one byte, so the RTF escapes
      // arrive as written.
      return new RtfConverter(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1))).html.toString();
   }

   @Test
   void textComesOutInOrderAndTheFontTableIsLeftOut() {
      String html = convert("{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0\\fs24 Hello \\b bold\\b0\\par Second line\\par}");
      assertTrue(html.indexOf("Hello") < html.indexOf("bold") && html.indexOf("bold") < html.indexOf("Second line"), html);
      assertFalse(html.contains("Arial"), html);
   }

   @Test
   void hexAndUnicodeEscapesBecomeCharacters() {
      String html = convert("{\\rtf1\\ansi caf\\'e9 \\u8364? end}");
      assertTrue(html.contains("caf\u00e9"), html);
      assertTrue(html.contains("\u20ac"), html);
      assertFalse(html.contains("?"), html);
   }

   @Test
   void aDoubleByteCodePageJoinsTwoHexEscapesIntoOneCharacter() {
      String html = convert("{\\rtf1\\ansi\\ansicpg932 \\'82\\'a0 and \\uc2\\u12354\\'82\\'a0 end}");
      assertTrue(html.contains("\u3042 and \u3042 end"), html);
   }
}
