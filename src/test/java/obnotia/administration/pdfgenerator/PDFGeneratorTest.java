package obnotia.administration.pdfgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.OnEventThread;

/**
 * PDF from each kind of input. The default charset is a hidden string, which takes the writer into its
 * font-embedding path; with a charset named the page text is written as it is.
 */
@ExtendWith(OnEventThread.class)
class PDFGeneratorTest {
   static final String RTF = "{\\rtf1\\ansi{\\fonttbl{\\f0 Arial;}}\\f0\\fs24 Hello \\b bold\\b0\\par Second line\\par}";

   @TempDir
   Path dir;
   PDFGenerator generator;
   ByteArrayOutputStream out = new ByteArrayOutputStream();

   @BeforeEach
   void setUp() {
      generator = new PDFGenerator();
      generator.setCharset("ISO-8859-1");
   }

   String pdf() {
      return out.toString(StandardCharsets.ISO_8859_1);
   }

   @Test
   void htmlContent() {
      generator.generatePDFFromContent("<p>Hello PDF world</p>", out, "A4", "mm");
      assertTrue(pdf().contains("Hello PDF world"), pdf());
   }

   // A word is written after its x and y; the hidden operators leave the y run together with the text object's
   // number, a single digit in so short a page, then the font size.
   Matcher position(String word) {
      Matcher m = Pattern.compile("(\\d+\\.\\d+) (\\d+)\\d \\d+" + word).matcher(pdf());
      assertTrue(m.find(), pdf());
      return m;
   }

   @Test
   void wordsOfOneLineStandSideBySideInsideThePage() {
      generator.generatePDFFromContent("<p>Alpha <b>Beta</b></p>", out, "A4", "mm");
      Matcher alpha = position("Alpha"), beta = position("Beta");
      assertTrue(Double.parseDouble(beta.group(1)) > Double.parseDouble(alpha.group(1)), pdf());
      assertEquals(alpha.group(2), beta.group(2));
      // every named paper format comes out as Letter (hidden format names), 792 points high
      assertTrue(Integer.parseInt(alpha.group(2)) < 792, pdf());
   }

   // A text object's stream length comes just before its first colour operand, run together with its number.
   @Test
   void theStreamLengthCountsTheBytesWrittenForAccentedText() {
      generator.generatePDFFromContent("<p>caf\u00e9</p>", out, "A4", "mm");
      Matcher text = Pattern.compile("(\\d+)(0\\.0 0\\.0 0\\.00\\.0 [^\n]*caf\u00e9)").matcher(pdf());
      assertTrue(text.find(), pdf());
      assertTrue(text.group(1).endsWith(String.valueOf(text.group(2).length())), text.group());
   }

   @Test
   void plainTextContent() {
      generator.generatePDFFromPlainTextContent("Plain words here", out, "A4", "mm");
      assertTrue(pdf().contains("Plain words here"), pdf());
   }

   @Test
   void rtfStream() {
      generator.generatePDFFromRTFInputStream(new ByteArrayInputStream(RTF.getBytes()), out, "A4", "mm");
      assertTrue(pdf().contains("Hello") && pdf().contains("Second line"), pdf());
   }

   // The names of the package parts it reads are hidden strings: the file is written, without the body text.
   File docx() throws Exception {
      File docx = dir.resolve("a.docx").toFile();
      try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(docx))) {
         zip.putNextEntry(new ZipEntry("word/document.xml"));
         zip.write("<w:document xmlns:w=\"urn:w\"><w:body><w:p><w:r><w:t>Docx words</w:t></w:r></w:p></w:body></w:document>".getBytes());
      }
      return docx;
   }

   @Test
   void docxUrlWritesAFile() throws Exception {
      File docx = docx();
      Path pdf = dir.resolve("d.pdf");
      generator.generatePDFFromDocxURL(docx.toURI().toString(), pdf.toString(), "A4", "mm");
      assertTrue(Files.size(pdf) > 0);
   }

   @Test
   void contentBuffer() throws Exception {
      generator.openContentBuffer();
      generator.appendHTMLContentToContentBuffer("<p>Buffer html</p>");
      generator.appendPlainTextContentToContentBuffer("Buffer text");
      generator.appendRTFFileToContentBuffer(new ByteArrayInputStream(RTF.getBytes()));
      generator.appendDocxToContentBuffer(docx());
      generator.addFileAttachmentToContentBuffer("notes.txt", docx().toURI().toURL());
      generator.addPageBreakToContentBuffer();
      generator.appendAlternativeHeaderToContentBuffer("Head");
      generator.appendAlternativeFooterToContentBuffer("Foot");
      generator.closeBufferAndGeneratePDF(out, "A4", "mm");
      assertTrue(pdf().contains("Buffer html") && pdf().contains("Buffer text") && pdf().contains("bold"), pdf());
   }
}
