/*
 * Does the whole conversion in its constructor. It reads the input one byte at a time and gathers
 * plain text in a buffer, which is flushed to the current destination at every brace and at most
 * control words. Each control word is tried as the opener of a new destination, then by the
 * current destination, then as a character. Each '{' saves the destination and the shared
 * properties on a stack, and each '}' restores them and closes any destination the group opened.
 * Bytes given as \'hh are decoded with the document's code page, and a lead byte is held until its
 * second byte comes.
 */
package obnotia.administration.renderers.parsers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Stack;

/**
 * Converts an RTF document to HTML. It reads the groups, the control words with their parameters, the
 * escaped characters and the text, and hands them to the destination of the part being read: the body,
 * the style sheet, a picture, a field, a header or footer, or a part that is skipped.
 */
public class RtfConverter extends DocumentContext {
   /** The body of the document, as HTML. */
   public StringBuffer html;

   private final PushbackInputStream in;
   /**
    * Holds one entry per open group: the destination and a clone of properties taken at the
    * group's start.
    */
   private final Stack groups = new Stack();
   private final StringBuffer text = new StringBuffer();
   private Charset codepage = Charset.forName("windows-1252");
   /** The first byte of a double-byte character whose second byte is still to come, or -1. */
   private int leadByte = -1;
   /** How many characters stand for each \\u character in readers without Unicode. */
   private int unicodeSkip = 1;
   private int skipCharacters;
   /** Set by \\*: the group is skipped unless its destination is known. */
   private boolean optionalDestination;

   public RtfConverter(InputStream input) {
      in = new PushbackInputStream(new BufferedInputStream(input), 2);
      setDestination(new BlockRenderer(this));
      try {
         read();
      } catch (IOException e) {
         e.printStackTrace();
      }
      // Groups left open when the input ends get their missing ends here, so every destination
      // they opened is closed and its state restored.
      while (!groups.isEmpty()) {
         endGroup();
      }
      destination.close();
      html = output;
   }

   /** The page header, or null when the document has none. */
   public String getHeader() {
      return openBuffer != null ? openBuffer.toString() : null;
   }

   public String getFirstPageHeader() {
      return openHeaderBuffer != null ? openHeaderBuffer.toString() : null;
   }

   public String getFirstPageFooter() {
      return closeHeaderBuffer != null ? closeHeaderBuffer.toString() : null;
   }

   private void read() throws IOException {
      int c;
      while ((c = in.read()) != -1) {
         // Text is flushed before each brace so it reaches the destination of the group it was
         // written in.
         if (c == '{') {
            flushText();
            beginGroup();
         } else if (c == '}') {
            flushText();
            endGroup();
         } else if (c == '\\') {
            readControl();
         } else if (c != '\r' && c != '\n') {
            appendCharacter((char) c);
         }
      }
      flushText();
   }

   private void appendCharacter(char c) {
      releaseLeadByte();
      if (skipCharacters > 0) {
         skipCharacters--;
      } else {
         text.append(c);
      }
   }

   private void releaseLeadByte() {
      if (leadByte >= 0) {
         // A lead byte with no second byte, cut off by a brace, a control word or plain text, is
         // decoded alone by the charset.
         text.append(new String(new byte[] { (byte) leadByte }, codepage));
         leadByte = -1;
      }
   }

   private void appendByte(int value) {
      // A \'hh byte counts as one fallback character, except when it is the second half of a
      // pending pair.
      if (skipCharacters > 0 && leadByte < 0) {
         skipCharacters--;
         return;
      }
      byte[] bytes = leadByte >= 0 ? new byte[] { (byte) leadByte, (byte) value } : new byte[] { (byte) value };
      leadByte = -1;
      if (bytes.length == 1) {
         try {
            // A strict decode tests whether the byte stands alone. A malformed single byte is
            // taken as the first of a double-byte character and held; an unmappable one falls
            // through and gets the charset's replacement.
            codepage.newDecoder().decode(ByteBuffer.wrap(bytes));
         } catch (MalformedInputException e) {
            leadByte = value;
            return;
         } catch (CharacterCodingException e) {
         }
      }
      String decoded = new String(bytes, codepage);
      for (int i = 0; i < decoded.length(); i++) {
         appendCharacter(decoded.charAt(i));
      }
   }

   private void flushText() {
      releaseLeadByte();
      if (text.length() > 0) {
         if (!ignoreGroup) {
            destination.handleText(text.toString());
         }
         text.setLength(0);
      }
   }

   private void beginGroup() {
      // The clone keeps the state as it was at the group's start, whatever is done to properties
      // inside the group.
      groups.push(new Object[] { destination, properties.clone() });
      groupLevel++;
      optionalDestination = false;
      // The enclosing group's destination is told first; a destination this group opens is set
      // only when its first control word is read.
      destination.beginGroup();
   }

   private void endGroup() {
      if (groups.isEmpty()) {
         return;
      }
      Object[] saved = (Object[]) groups.pop();
      groupLevel--;
      RenderHandler enclosing = (RenderHandler) saved[0];
      // A destination set inside the group is closed here, and the enclosing one is restored from
      // the stack, not from parent.
      if (destination != enclosing) {
         destination.close();
         destination = enclosing;
      }
      destination.endGroup((Dictionary) saved[1]);
      properties = (Hashtable) saved[1];
      skipCharacters = 0;
   }

   private void readControl() throws IOException {
      int c = in.read();
      if (c == -1) {
         return;
      }
      if (c == '\'') {
         int value = Integer.parseInt(new String(new char[] { (char) in.read(), (char) in.read() }), 16);
         appendByte(value);
      } else if (c == '*') {
         optionalDestination = true;
      } else if (Character.isLetter(c)) {
         readControlWord((char) c);
      } else if (c == '~') {
         appendCharacter('\u00a0');
      } else if (c == '_') {
         appendCharacter('-');
      } else if (c == '\r' || c == '\n') {
         flushText();
         keyword("par", null);
      } else if (c == '\\' || c == '{' || c == '}') {
         appendCharacter((char) c);
      }
   }

   private void readControlWord(char first) throws IOException {
      StringBuffer word = new StringBuffer().append(first);
      int c = in.read();
      while (c != -1 && Character.isLetter(c)) {
         word.append((char) c);
         c = in.read();
      }
      Integer parameter = null;
      // A parameter is an optional '-' followed by digits: \fs24 gives fs and 24, \li-360 gives li
      // and -360.
      if (c == '-' || Character.isDigit(c)) {
         StringBuffer digits = new StringBuffer().append((char) c);
         c = in.read();
         while (c != -1 && Character.isDigit(c)) {
            digits.append((char) c);
            c = in.read();
         }
         parameter = Integer.valueOf(digits.toString());
      }
      // One space ends a control word and is consumed; any other character is pushed back, as in
      // \b0\i, where the backslash starts the next word.
      if (c != ' ' && c != -1) {
         in.unread(c);
      }
      String name = word.toString();
      if (name.equals("u") && parameter != null) {
         int code = parameter.intValue();
         appendCharacter((char) (code < 0 ? code + 65536 : code));
         skipCharacters = unicodeSkip;
      } else if (name.equals("uc") && parameter != null) {
         unicodeSkip = parameter.intValue();
      } else if (name.equals("ansicpg") && parameter != null) {
         try {
            // \ansicpg1251 selects windows-1251; a name the platform does not know throws, and the
            // previous code page stays.
            codepage = Charset.forName("windows-" + parameter);
         } catch (RuntimeException e) {
         }
      } else if (name.equals("bin") && parameter != null) {
         flushText();
         ByteArrayOutputStream data = new ByteArrayOutputStream();
         // The bytes are read straight from the stream, so braces and backslashes inside them are
         // not parsed; a stream that ends early gives fewer bytes.
         for (int i = 0; i < parameter.intValue() && (c = in.read()) != -1; i++) {
            data.write(c);
         }
         if (!ignoreGroup) {
            destination.writeBytes(data.toByteArray());
         }
      } else {
         flushText();
         keyword(name, parameter);
      }
   }

   private void keyword(String name, Integer parameter) {
      if (ignoreGroup) {
         return;
      }
      RenderHandler handler = destinationFor(name);
      // After \*, a word that opens no known destination still opens one, of the same kind as the
      // tables, at the level of the enclosing group. Only the first word after \* counts.
      if (handler == null && optionalDestination) {
         handler = new LevelTrackingRenderer(this, groupLevel - 1);
      }
      optionalDestination = false;
      if (handler != null) {
         setDestination(handler);
         return;
      }
      boolean taken = parameter != null ? destination.handleKeyword(name, parameter.intValue())
            : destination.handleKeyword(name);
      // Words that no destination takes may still stand for a character: \tab gives a tab and \par
      // a newline.
      if (!taken) {
         String character = characterFor(name);
         if (character != null) {
            destination.handleText(character);
         }
      }
   }

   /** The destination that a control word opens, or null when it opens none. */
   private RenderHandler destinationFor(String name) {
      if (name.equals("fonttbl") || name.equals("colortbl") || name.equals("info") || name.equals("listtable")
            || name.equals("listoverridetable") || name.equals("filetbl") || name.equals("revtbl")) {
         return new LevelTrackingRenderer(this, groupLevel - 1);
      } else if (name.equals("stylesheet")) {
         return new RendererContext(this);
      } else if (name.equals("pict")) {
         return new EmbeddedImageRenderer(this);
      } else if (name.equals("field")) {
         return new MarkupFilterRenderer(this, false);
      } else if (name.equals("header") || name.equals("headerl") || name.equals("headerr")) {
         return new ParagraphOpenRenderer(this, false);
      } else if (name.equals("headerf")) {
         return new ParagraphOpenRenderer(this, true);
      } else if (name.equals("footer") || name.equals("footerl") || name.equals("footerr")) {
         return new ParagraphCloseRenderer(this, false);
      } else if (name.equals("footerf")) {
         return new ParagraphCloseRenderer(this, true);
      }
      return null;
   }

   /** The character that a control word stands for, when no destination took the word. */
   private static String characterFor(String name) {
      if (name.equals("par") || name.equals("line") || name.equals("sect") || name.equals("page")) {
         return "\n";
      } else if (name.equals("tab")) {
         return "\t";
      } else if (name.equals("emdash")) {
         return "\u2014";
      } else if (name.equals("endash")) {
         return "\u2013";
      } else if (name.equals("bullet")) {
         return "\u2022";
      } else if (name.equals("lquote")) {
         return "\u2018";
      } else if (name.equals("rquote")) {
         return "\u2019";
      } else if (name.equals("ldblquote")) {
         return "\u201c";
      } else if (name.equals("rdblquote")) {
         return "\u201d";
      }
      return null;
   }
}
