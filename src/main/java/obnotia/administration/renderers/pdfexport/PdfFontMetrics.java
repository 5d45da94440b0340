package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.text.LabelView;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * Font facts for the PDF writer: the glyph table, the cache of font files and their names, subsetting
 * and text measurement.
 */
class PdfFontMetrics {
   /** Character codes to glyph indexes, both as decimal strings. */
   static final Hashtable glyphMap = new Hashtable();
   /** Font file paths to the font names found in them, kept between runs. */
   private static final Properties settings = new Properties();
   /**
    * With a null transform and fractional metrics, widths are not rounded to whole pixels.
    */
   private static final FontRenderContext renderContext = new FontRenderContext(null, true, true);

   /** Whether the text holds a combining mark, which needs a laid-out glyph vector. */
   static boolean containsCombiningMark(char[] text, int start, int limit) {
      for (int i = start; i < limit; i++) {
         int type = Character.getType(text[i]);
         if (type == Character.NON_SPACING_MARK || type == Character.ENCLOSING_MARK
               || type == Character.COMBINING_SPACING_MARK) {
            return true;
         }
      }
      return false;
   }

   static void loadSettings(InputStream in) throws IOException {
      // Adds to the entries already held. A path that is loaded again takes the loaded name.
      settings.load(in);
   }

   static void setSetting(String key, String value) {
      settings.setProperty(key, value);
   }

   static void saveSettings(OutputStream out, String comments) throws IOException {
      settings.store(out, comments);
   }

   /** The font cached for a font file, or null when the file has not been seen before. */
   static Font loadFont(String path) {
      String name = settings.getProperty(path);
      // Size 1 only. Callers derive the size they need.
      return name != null ? new Font(name, Font.PLAIN, 1) : null;
   }

   /** The font file cut down to the glyphs used, whose indexes are the keys of the table. */
   static byte[] subsetFontFile(File file, Hashtable glyphs) throws Exception {
      // The table is copied into a HashMap, so FontSubsetter never works on the caller's
      // Hashtable.
      return new FontSubsetter(file, new HashMap(glyphs), 0).subset();
   }

   /** The name of the font a view's text is set in. */
   static String mapFontName(View view) {
      // Views other than LabelView must belong to an HTMLDocument, or the cast throws.
      Font font = view instanceof LabelView ? ((LabelView) view).getFont()
            : ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes());
      return font.getFontName();
   }

   /** The width of a text in the named font at the given size. */
   static double measureWidth(String text, String fontName, float size) {
      // A fresh font is made for each call. A name Java does not know falls back to a default
      // font, and the width is then that font's.
      return new Font(fontName, Font.PLAIN, 1).deriveFont(size).getStringBounds(text, renderContext).getWidth();
   }
}
