/*
 * Builds an embeddable font object for PDF export from a text view. The constructor derives a font
 * key from the view and looks up a font file through HtmlPdfWriter, trying alternative names and
 * then a fixed default file. On the default paths it also registers an AWT Font under that key in
 * HtmlPdfWriter.loadedFonts. It then reads the whole file and keeps it deflated for toPdfString
 * and the rest of the exporter.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.DeflaterOutputStream;

import javax.swing.text.View;

class PdfFontEmbed extends PdfElement {
    
    private final PdfExporter context;
    /**
     * Holds the raw file bytes briefly, then the deflated bytes once construction succeeds.
     */
    byte[] compressedData;

    /**
     * Must be assigned before toPdfString runs, because that method reads info.id.
     */
    PdfDocumentInfo info;
    /**
     * The key from buildFontKey, also used as the map key when a default font is registered.
     */
    String fontName;
  
    PdfFontEmbed(PdfExporter context, View view, Rectangle area) {
        super(context, view, area);
        this.context = context;
        
        try {
            fontName = PdfExporter.getContext(context).buildFontKey(view);
            File fontFile = HtmlPdfWriter.resolveFontFile(PdfExporter.getContext(context), fontName);
            
            // When no file matches the key and an output format is set, a key with a known ending
            // is retried with that ending replaced by another one.
            if(fontFile == null && PdfExporter.getContext(context).outputFormat != null && fontName.endsWith(unscrambleText("")) ) {
                String fallbackFont = fontName.substring(0, fontName.lastIndexOf(unscrambleText(""))) + unscrambleText("");
                fontFile = HtmlPdfWriter.resolveFontFile(PdfExporter.getContext(context), fallbackFont);
                
            }
            else if(fontFile == null && PdfExporter.getContext(context).outputFormat != null && fontName.endsWith(unscrambleText("")) ) {
                String fallbackFont = fontName.substring(0, fontName.lastIndexOf(unscrambleText(""))) + unscrambleText("");
                fontFile = HtmlPdfWriter.resolveFontFile(PdfExporter.getContext(context), fallbackFont);
            }
            else if(fontFile == null && PdfExporter.getContext(context).outputFormat != null && fontName.endsWith(unscrambleText("")) ) {
                String fallbackFont = fontName.substring(0, fontName.lastIndexOf(unscrambleText(""))) + unscrambleText("");
                fontFile = HtmlPdfWriter.resolveFontFile(PdfExporter.getContext(context), fallbackFont);
            }
                
            // With an output format set, a default font already in fontFilesByName is reused and
            // its Font is shared under this key; otherwise the file is loaded from a directory
            // given by a system property.
            if(fontFile == null && PdfExporter.getContext(context).outputFormat != null){
               if( HtmlPdfWriter.fontFilesByName.get(unscrambleText("")) != null){
                fontFile = (File)HtmlPdfWriter.fontFilesByName.get(unscrambleText(""));
                HtmlPdfWriter.loadedFonts.put(fontName, (Font)HtmlPdfWriter.loadedFonts.get(unscrambleText("")));
               }
               else
               {
               fontFile = new File(System.getProperty(unscrambleText("")) + unscrambleText("") + "" + unscrambleText(""));   
               HtmlPdfWriter.loadedFonts.put(fontName, Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(fontFile)));
               } 
            }
            else if(fontFile == null)
            {
               fontFile = new File(System.getProperty(unscrambleText("")) + unscrambleText("") + "" + unscrambleText(""));   
               HtmlPdfWriter.loadedFonts.put(fontName, Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(fontFile)));
            }
            
            
            // The buffer is sized from the file length, so fonts over Integer.MAX_VALUE bytes
            // cannot fit.
            compressedData = new byte[(int)fontFile.length()];
            FileInputStream is = new FileInputStream(fontFile);
            is.read(compressedData);
            is.close();
            
            // Deflating matches a Flate-encoded PDF stream, which keeps the embedded font smaller.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DeflaterOutputStream dout = new DeflaterOutputStream(out);
            
            dout.write(compressedData);
            dout.flush();
            dout.close();
            
            // Replaces the raw bytes with the deflated ones, so later readers only ever see
            // compressed data.
            compressedData = out.toByteArray();
            out.flush();
            out.close();
        }
        catch(Throwable e) {
            // Any failure, such as a missing file or a font that cannot be parsed, is only
            // printed, so compressedData may stay null or raw.
            e.printStackTrace();
        }
    }
    
    String toPdfString() {
        // Starts the object text with this element's id, and then refers to info.id twice.
        String key = Integer.toString(id) + unscrambleText("");
        key += unscrambleText("") + info.id + unscrambleText("");
        key += unscrambleText("") + info.id + unscrambleText("");
        key += unscrambleText("");
        key += unscrambleText("");
        key += unscrambleText("");
        
        return key;
    }
    
    // Decodes an XOR-obfuscated string literal.
    private static String unscrambleText(String text) {
        // Empty input is returned unchanged. Otherwise each character is XORed with a mask chosen
        // by position mod 5, so index 7 uses 0x4C.
        if (text.length() == 0) return text;
        char[] chars = text.toCharArray();
        int mask = 0;
        int length = chars.length;
        int i = 0;
              
        do {
            switch (i % 5) {
                case 0: mask = 0x72; break;
                case 1: mask = 0x21; break;
                case 2: mask = 0x4C; break;
                case 3: mask = 0x2A; break;
                default: mask = 0x46;
            }
            chars[i] = (char)(chars[i] ^ mask);
            i++;
        } while (i < length);
        return new String(chars);
    }
}
