/*
 * Runs the two example programs and checks what they leave behind: the events the forms bean
 * dispatched, its editor text, the PDF it writes, and the HTML panel's markup.
 */
package obnotia.administration.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.OnEventThread;

@ExtendWith(OnEventThread.class)
class ExamplesTest {
   @Test
   void formsBeansSendTheEditToTheFormAndWriteItAsPdf(@TempDir Path dir) throws Exception {
      File pdf = FormsBeansExample.run(dir.resolve("forms.pdf").toFile());
      assertFalse(FormsBeansExample.host.getDispatchedEvents().isEmpty());
      // The two calls must return the same text even though their second arguments differ by one,
      // so the two methods count the end of a range differently.
      assertEquals(FormsBeansExample.editorBean.getTextRange(1, 4), FormsBeansExample.editorBean.getTextBetween(1, 5));
      // ISO-8859-1 maps each byte to one char, so the PDF's bytes can be searched as text without
      // decoding errors.
      String written = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
      assertTrue(written.contains("Text Written in the") && written.contains("Forms"), written);
   }

   @Test
   void htmlPanelShowsItsText() {
      assertTrue(HtmlPanelExample.createPanel().getHtml().contains("showing <i>HTML</i>"));
   }
}
