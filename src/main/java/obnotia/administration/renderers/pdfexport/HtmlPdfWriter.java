/*
 * Lays out a Swing HTML document page by page and writes the result as a PDF byte stream.
 * startExport or startExportDefault sets the output, the editor pane and the page size, then
 * writeDocumentPages calls printPage for pages 0, 1, 2 and so on. printPage places the header,
 * footer, note and banner views and lays out the body through the recursive layoutView, which
 * hands visible views to the page's PdfExporter and pushes blocks that must stay whole to the next
 * page through carryHeight. When a pass places nothing, printPage calls writeDocument, which
 * writes every page while counting bytes for the cross-reference table. Text reaches the PDF as
 * glyph codes from encodeText, which also records per-font advance widths that later drive font
 * subsetting; layout state is shared across these calls and reset on page 0, and the static font
 * tables are shared by every instance.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;

import obnotia.administration.pdfgenerator.PDFGenerator;
import obnotia.administration.renderers.TableRowView;
import obnotia.administration.renderers.BoxMetrics;
import obnotia.administration.renderers.EditorSettings;
import obnotia.administration.renderers.EditableHtmlDocument;
import obnotia.administration.renderers.FloatingLineView;
import obnotia.administration.renderers.FormFieldView;
import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.ListItemView;
import obnotia.administration.renderers.CssLabelView;
import obnotia.administration.renderers.RuleView;
import obnotia.administration.renderers.StyleMetrics;
import obnotia.administration.renderers.TableBorderView;
import obnotia.administration.renderers.TableView;
import obnotia.common.ImageSource;

/**
 * Instance fields hold the state of one export and are only partly reset between exports, by page
 * 0 of printPage and by writeDocumentPages, while the public static font tables are shared by
 * every writer in the JVM.
 */
public class HtmlPdfWriter
{
    static int instanceCount = 0;
    MediaTracker tracker;
    /**
     * Index of the page whose height has been added to pageOffset. It is -1 before the first page
     * and again after the document is written, which lets printPage tell when a pageIndex is new.
     */
    int currentPageIndex = -1;
    JEditorPane editorPane;
    /**
     * Usable height of the current page in view units, that is points divided by pixelScale.
     * layoutView may lower it to the top of a line that does not fit, and printPage adds it to
     * pageOffset, so the next page starts at that line.
     */
    double pageHeight = 0;
    /**
     * Sum of the heights of all earlier pages in view units. printPage subtracts it from the
     * document's y so that the current page's content starts near zero.
     */
    double pageOffset = 0;
    /**
     * When true and the editor's minimum width exceeds the imageable width, printPage scales the
     * view down so that it fits the page width.
     */
    boolean shrinkToFit = true;
    PageFormat pageFormat;
    PrinterJob printerJob;
    OutputStream output;
    EditorSettings sourceDocument;
    /**
     * PdfExporter objects, one per laid-out page, in page order. writeDocument writes them, and
     * with dropBreaks it first filters them.
     */
    ArrayList pages = new ArrayList();
    /**
     * writeDocument writes version minus baseVersion into the trailer. setOutputFormat moves both
     * fields together, so that value stays zero unless version is changed on its own.
     */
    int baseVersion = 2;
    int version = baseVersion;
    int streamOffset = 0;
    int resolution = 300;
    /**
     * Page size in PDF points, 72 per inch, defaulting to 612 by 792 for 8.5 by 11 inches. The
     * start methods overwrite both, and a negative height makes printPage size a single page to
     * the whole document.
     */
    int mediaHeight = (int)(11 * 72);
    int mediaWidth = (int)(8.5 * 72);
    int scanPosition = 0;
    int nodeCount = 0;
    /**
     * ImageElement values that writeDocument adds to the second annotation array of every page,
     * not only the page where they were created.
     */
    Hashtable linkAnchors = new Hashtable();
    String docTitle = "";
    String docSubject = "";
    /**
     * Alias lookup that resolveFontAlias fills on first use. Keys are lowercased family names with
     * a style suffix.
     */
    Hashtable fontAliases = new Hashtable();
    Hashtable fontFilesByKey = new Hashtable();
    ArrayList annotations = new ArrayList();
    double letterSpacing = 0.0;
    boolean embedFonts = false;
    /**
     * Font key used by every encode call. buildFontKey produces it, and it also names the width
     * table in fontWidthTables that an encode call updates, so it must be set to the right font
     * before encoding.
     */
    String currentFontKey = decodeString("");
    /**
     * Factor applied to widths measured with the embedded font in spanWidthOf. Most paths there
     * reset it to 1.0; only the branch where that font measures wider than the system font keeps
     * the earlier value.
     */
    double widthCorrection = 1.0;
    String fullText = null;
    String encodedText = "";
    /**
     * Per font key, a Hashtable from glyph code, as a decimal string, to its advance at 1000 units
     * per em, as an integer string. encodeText fills it and writeDocument passes it to the font
     * subsetter, so a glyph that was never encoded has no entry for subsetting.
     */
    Hashtable fontWidthTables = new Hashtable();
    int baseDirection = 0;
    /**
     * Static tables, so font files and Font objects found by one writer are reused by all later
     * writers. Keys are a lowercased family plus a style suffix, with spaces turned into hyphens.
     */
    public static Hashtable fontFilesByName = new Hashtable();
    public static Hashtable loadedFonts = new Hashtable(100);
    String outputPath = null;
    boolean debug = false;
    boolean fontsScanned = false;
    /**
     * Set once a scan of the output path has filled the static tables; after that resolveFontFile
     * answers from the tables without scanning again.
     */
    public static boolean fontsLoaded = false;

    /**
     * Digit table that toHexString indexes with nibble values 0 to 15.
     */
    private static final char[] hexDigits = decodeString("").toCharArray();

    /**
     * Set by extractViewText when some text is upper- or lower-cased by a CSS text-transform.
     */
    boolean uppercaseTransform = false;
    boolean lowercaseTransform = false;
    /**
     * Cross-reference lines in the order the objects were written. writeDocument inserts the free
     * entry for object 0 at the front once all objects are out, so the order of entries must
     * follow object numbering.
     */
    ArrayList xrefEntries = new ArrayList();
    /**
     * When null, writeDocument copies object text without the string-escaping pass. Otherwise it
     * names the charset for bytes inside PDF strings, except for one format name that is written
     * as ISO-8859-1 and also switches text to hex glyph codes.
     */
    String outputFormat = null;
    boolean writeInfo = true;
    /**
     * Object ids taken from the first page once layout has finished, when writeInfo is true.
     * Otherwise they stay -1.
     */
    int startPage = -1;
    int lastPage = -1;
    /**
     * Highest page index that already has a PdfExporter. printPage creates a new exporter only
     * when pageIndex goes past it.
     */
    int lastRenderedPage = -1;
    /**
     * Points per view unit. View sizes are divided by it to get page sizes in view units, and
     * printPage chooses it on page 0.
     */
    double pixelScale = 1;
    /**
     * Body area of one page in view units, with its origin moved to 0,0. layoutView compares every
     * allocation against it.
     */
    Rectangle pageClip;
    View rootView = null;
    Element currentElement = null;
    /**
     * Accumulated downward shift used by adjustFlowRect; only its height is read.
     * writeDocumentPages clears it before each export.
     */
    Rectangle pendingShift = null;
    int flowSteps = 0;
    PdfExporter pageWriter;
    boolean dropBreaks = false;
    String headerHtml = null;
    String footerHtml = null;
    View headerView = null;
    View footerView = null;
    View bannerView = null;
    int marginPx = 30;
    String bannerHtml = null;
    String headerText = null;
    String footerText = null;
    String bannerText = null;
    String footerTextAlt = null;
    View firstPageHeaderView = null;
    String firstPageHeaderHtml = null;
    String firstPageFooterHtml = null;
    View firstPageFooterView = null;
    EditorSettings footerDoc = null;
    EditorSettings headerDoc = null;
    EditorSettings firstFooterDoc = null;
    boolean hasNoteText = false;
    String noteHtml = null;
    int lastChildIndex = 0;
    int lastChildPosition = 0;
    Rectangle lastShape;
    /**
     * Views already emitted, so a view that spans a page break is not drawn in full twice. Header
     * and footer views are never added, which is why they repeat on every page.
     */
    HashSet renderedViews = new HashSet();
    boolean justify = false;
    boolean keepLines = false;
    boolean underlineText = false;
    /**
     * Views that have already forced a page break. Each break is taken once, even though the same
     * view is visited again on the next page.
     */
    Vector splitViews = new Vector();
    /**
     * Extra downward shift, in view units, for content pushed to a later page. It accumulates over
     * the whole export and is reset only on page 0.
     */
    float carryHeight = 0;
    int spareCounter = 0;
    /**
     * Set when a view pushes itself to the next page. layoutView unwinds the recursion with it and
     * clears it at the level where the pushed child lies outside the page.
     */
    boolean pageSplit = false;
    int spacing = 0;
    /**
     * True while measureBlockHeight lays out repeated rows, so that those rows' own layout does
     * not start measureBlockHeight again.
     */
    boolean inHeaderLoop = false;
    Font defaultFont = new Font(decodeString(""), Font.PLAIN, 12);
    String fullPageText = null;
    /**
     * Widths from spanWidthOf, keyed by the font's toString plus the text. Cleared on page 0.
     */
    Hashtable widthCache = new Hashtable();
    
    /**
     * Besides storing the flag, selects an output format through setOutputFormat, which can also
     * raise the base PDF version.
     */
    public void setEmbedFonts(boolean embedFonts)
    {
        this.embedFonts = embedFonts;
        setOutputFormat(decodeString(""));
    }
    
    public void setShrinkToFit(boolean shrink)
    {
        this.shrinkToFit = shrink;
    }

    public boolean getShrinkToFit()
    {
        return shrinkToFit;
    }

    private String buildFontWidths(String key)
    {
        Object value = loadedFonts.get(key.toLowerCase());

        Font font = null;
        if(value == null)
        {
            return " ";
        }
        font = ((Font)value).deriveFont(10f);

        int ht = 2048;
        String info = "";
        if(font != null)
        {
            FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
            int[] w = metrics.getWidths();
            for(int i = ' '; i < w.length; i++)
            {
                float newwidth = java.lang.Math.round(metrics.charWidth((char)i) * 72 * ht / (10f * Toolkit.getDefaultToolkit().getScreenResolution()));
                info += (newwidth / ht * 1000 + newwidth % ht * 1000 / ht) + " ";
            }
        }
        
        return info;
    }

    /**
     * Returns a Font for a font key at the given size. It tries the static loadedFonts table
     * first, then one alternative key, then Font.decode. When the table is empty, a font scan runs
     * through resolveFontFile; the file it returns is ignored and only the tables it fills are
     * used.
     */
    Font loadFont(String key, float size)
    {
        Font font = null;
        key = key.toLowerCase();
        
        if(loadedFonts.isEmpty())
        {
            resolveFontFile(key);
        }
        
        font = ((Font)loadedFonts.get(key));
        // Only the first suffix the key ends with is tried, because the three branches form an
        // else-if chain. A hit is cached under the original key, so the next lookup succeeds
        // directly.
        if(font == null && key.endsWith(decodeString("")))
        {
            String family = key.substring(0, key.lastIndexOf(decodeString("")));
            String keyAlt = family + decodeString("");
            font = (Font)loadedFonts.get(keyAlt);

            if(debug)
            {
                System.out.println(decodeString("") + key + decodeString("") + keyAlt + decodeString("") + font);
            }

            if(font != null)
            {
                loadedFonts.put(key, font);
                return font.deriveFont(size);
            }
        }
        else if(font == null && key.endsWith(decodeString("")))
        {
            String family = key.substring(0, key.lastIndexOf(decodeString("")));
            String keyAlt = family + decodeString("");
            font = (Font)loadedFonts.get(keyAlt);

            if(debug)
            {
                System.out.println(decodeString("") + key + decodeString("") + keyAlt + decodeString("") + font);
            }

            if(font != null)
            {
                loadedFonts.put(key, font);
                return font.deriveFont(size);
            }
        }
        else if(font == null && key.endsWith(decodeString("")))
        {
            String family = key.substring(0, key.lastIndexOf(decodeString("")));
            String keyAlt = family + decodeString("");
            font = (Font)loadedFonts.get(keyAlt);

            if(debug)
            {
                System.out.println(decodeString("") + key + decodeString("") + keyAlt + decodeString("") + font);
            }

            if(font != null)
            {
                loadedFonts.put(key, font);
                return font.deriveFont(size);
            }
        }

        // Font.decode returns a default font for an unknown name rather than null, so deriveFont
        // below always has a font.
        if(font == null)
        {
            font = Font.decode(key);
        }
        
        if(PDFGenerator.verbose)
        {
            System.out.println(decodeString("") + key + decodeString("") + font);
        }

        return font.deriveFont(size);
    }

    /**
    * Converts an integer value to a zero-padded hexadecimal string.
    *
    * @param i The integer value to be converted.
    * @return The zero-padded hexadecimal string.
    */
    static String toPaddedHex(int i)
    {
        String hex = Integer.toHexString(i);
        // The prefix length is 5 minus the number of hex digits; e.g. 0x41 gives 41 and a
        // three-character prefix. A value of six or more hex digits, or a constant shorter than
        // the prefix, makes substring throw, and then the bare digits are returned.
        try {
            return decodeString("").substring(0, 5 - hex.length()) + hex + "";
        } catch(Throwable t) {
        }
        return "" + hex + "";
    }

    static String toHex(int i)
    {
        return Integer.toHexString(i);
    }

    /**
     * Builds a mapping block for the current font: a count, then one line for each distinct
     * character of the page text, holding the padded glyph code and the padded character code. It
     * returns an empty string when the current font key has not been loaded.
     */
    String encodeGlyphText()
    {
        Object value = loadedFonts.get(currentFontKey.toLowerCase());

        Font font = null;
        if(value == null)
        {
            return "";
        }
        font = (Font)value;
        
        char[] text = null;
        
        int[] codes = null;
        GlyphVector fontVector = null;
        String pageText = fullPageText;
        if(pageText == null)
        {
            for(char i = 0x20; i < 0x80; i++)
            {
                pageText += i;
            }
        }
        text = pageText.toCharArray();
        
        int n = 0;
        
        // For the three font names tested here, glyphs come from PdfFontMetrics.glyphMap instead
        // of the Font's own layout. n records that this branch ran, which changes how repeated
        // characters are handled below.
        if(font != null && (font.getName().equalsIgnoreCase(decodeString(""))
                            || font.getName().toLowerCase().indexOf(decodeString("")) != -1
                            || font.getName().equalsIgnoreCase(decodeString(""))))
        {
            n = 1;
            int[] fontCodes = new int[text.length];
            int x = 0;
            for(int i = 0; i < text.length; i++)
            {
                int code = (int)text[i];
                // Codes below 0x0384 are turned into a new number before the lookup, by parsing a
                // constant prefix followed by their own hex digits.
                if(code < 0x0384)
                {
                    String hexCode = Integer.toHexString(code);
                    code = Integer.parseInt(decodeString("") + hexCode, 16);
                }

                String glyphIndex = (String)PdfFontMetrics.glyphMap.get(code + "");
                if(glyphIndex != null)
                {
                    // A glyphMap value that starts with a non-digit stands for another character.
                    // Its code is rebuilt the same way, and the value of that second lookup
                    // becomes the glyph.
                    if(!Character.isDigit(glyphIndex.charAt(0)))
                    {
                        String hex = Integer.toHexString((int)glyphIndex.charAt(0));
                        int decode = Integer.parseInt(decodeString("") + hex, 16);
                        fontCodes[i] = Integer.parseInt((String)PdfFontMetrics.glyphMap.get(decode + ""));
                        x++;
                    }
                    else
                    {
                        int unicode = Integer.parseInt(glyphIndex);
                        // A character keeps its mapped glyph only if the font can display it. A
                        // no-break space is the exception: it is dropped when the font can display
                        // it and becomes glyph 3 when it cannot.
                        if(font.canDisplay((char)code))
                        {
                            if(text[i] == 0x00a0)
                            {
                                fontCodes[i] = 0;
                            }
                            else
                            {
                                fontCodes[i] = unicode;
                                x++;
                            }
                        }
                        else
                        {
                            if(text[i] == 0x00a0)
                            {
                                fontCodes[i] = 3;
                                x++;
                            }
                            else
                            {
                                fontCodes[i] = 0;
                            }
                        }
                    }
                }
                else
                {
                    fontCodes[i] = 0;
                }
            }
            // Zeros mark dropped characters, and this pass compacts the rest. codes can therefore
            // be shorter than text, and positions no longer line up one to one.
            codes = new int[x];
            int y = 0;
            for(int i = 0; i < fontCodes.length; i++)
            {
                if(fontCodes[i] != 0)
                {
                    codes[y] = fontCodes[i];
                    y++;
                }
            }
            font.createGlyphVector((FontRenderContext)createRenderContext(font), codes);
        }
        else
        {
            int f = 0;
            // Text with combining marks goes through layoutGlyphVector, which applies layout and
            // shaping; createGlyphVector maps characters to glyphs one to one without layout.
            if(PdfFontMetrics.containsCombiningMark(text, 0, text.length))
            {
                fontVector = font.layoutGlyphVector((FontRenderContext)createRenderContext(font), text, 0, text.length, f);
            }
            else
            {
                fontVector = font.createGlyphVector((FontRenderContext)createRenderContext(font), text);
            }
            
            codes = fontVector.getGlyphCodes(0, fontVector.getNumGlyphs(), null);
        }
        
        StringBuffer codeStream = new StringBuffer();
        codeStream.append(decodeString(""));
        Hashtable encodedTable = new Hashtable();
        StringBuffer tail = new StringBuffer();
        int xx = 0;
        // The loop stops at the shorter of the two arrays and skips characters already written. In
        // the glyph-map branch a repeat is also checked under its rewritten code.
        for(int c = 0; c < codes.length && c < text.length; c++)
        {
            if(encodedTable.containsKey(text[c] + ""))
            {
                if(n == 0)
                {
                    continue;
                }
                int code = (int)text[c];
                if(code < 0x0384)
                {
                    String codeString = Integer.toHexString(code);
                    code = Integer.parseInt(decodeString("") + codeString, 16);
                }
                if(encodedTable.containsKey(code + ""))
                {
                    continue;
                }
            }
            tail.append(toPaddedHex(codes[c]) + toPaddedHex(text[c]) + "\n");
            xx++;
            encodedTable.put(text[c] + "", text[c] + "");
        }
        // The count has to be written before the lines it counts, which is why the lines are
        // gathered in tail first.
        codeStream.append(xx).append(decodeString(""));
        codeStream.append(tail);

        return codeStream.toString();
    }
    
    /**
     * Measures text as the sum of glyph advances. The font is derived at 1000 points, so advances
     * come out in thousandths of an em, and the sum is scaled by size/1000; e.g. advances
     * totalling 5500 at size 12 give 66. The flags are used only when the text has combining
     * marks.
     */
    double measureTextWidth(String text, Font font, FontRenderContext frc, int flags, double size)
    {
        double w = size;
        double linewidth = 0;
        int[] codes = null;
        font = font.deriveFont(font.getStyle(), 1000f);
        GlyphVector fontVector = null;
        char[] chars = text.toCharArray();
        if(PdfFontMetrics.containsCombiningMark(chars, 0, chars.length))
        {
            fontVector = font.layoutGlyphVector(frc, chars, 0, chars.length, flags);
        }
        else
        {
            fontVector = font.createGlyphVector(frc, chars);
        }
        codes = fontVector.getGlyphCodes(0, fontVector.getNumGlyphs(), null);
        for(int i = 0; i < codes.length; i++)
        {
            linewidth += (double)fontVector.getGlyphMetrics(i).getAdvanceX();
        }
        
        return linewidth * w * 0.001;
    }

    /**
     * Collects all the text the export may draw in the current font and encodes it, so that
     * fontWidthTables gets an advance for every glyph, then returns one entry per glyph code with
     * its width. The text is fullPageText when buildFontKey has already gathered it, otherwise the
     * body plus header, footer, banner and first-page texts. Hashtable enumeration order is
     * unspecified, so entries come out in no fixed order.
     */
    private String buildWidthEntries()
    {
        String entries = "";
        Hashtable widthTable = (Hashtable)fontWidthTables.get(currentFontKey);
        try
        {
            if(fullPageText != null)
            {
                fullText = fullPageText;
            }
            else
            {
                fullText = editorPane.getDocument().getText(((EditableHtmlDocument)editorPane.getDocument()).getBodyElement().getStartOffset(),
                                                             ((EditableHtmlDocument)editorPane.getDocument()).getBodyElement().getEndOffset() - ((EditableHtmlDocument)editorPane.getDocument()).getBodyElement().getStartOffset());

                if(bannerHtml != null)
                {
                    fullText += bannerHtml;
                }
                if(headerText != null)
                {
                    fullText += headerText + decodeString("");
                }
                if(footerText != null)
                {
                    fullText += footerText + decodeString("");
                }
                if(bannerText != null)
                {
                    fullText += bannerText + decodeString("");
                }
                if(footerTextAlt != null)
                {
                    fullText += footerTextAlt + decodeString("");
                }
                
                fullText += decodeString("");
                fullText += decodeString("");
                // Case-changed copies are added so that glyphs needed by CSS text-transform also
                // get widths. For gathered text Ab, the upper copy gives AbAB and the lower copy
                // then gives AbABabab; without the transform flag the result is Abab.
                if(CssLabelView.textTransformed)
                {
                    fullText += fullText.toUpperCase();
                }
                fullText += fullText.toLowerCase();
            }
            
            // The encoded string is kept in encodedText. What this method reads below is the width
            // table that encodeText updates as a side effect.
            String body = encodeText(fullText, false);

            encodedText = body;
        }
        catch(Throwable t) 
        {
            // A failure while gathering or encoding is printed, and whatever the width table
            // already holds is still returned.
            t.printStackTrace();
        }
        
        widthTable = (Hashtable)fontWidthTables.get(currentFontKey);
        if(widthTable != null)
        {
            Enumeration keys = widthTable.keys();
            while(keys.hasMoreElements())
            {
                String ch = (String)keys.nextElement();
                entries += ch + "" + widthTable.get(ch) + decodeString("");
            }
        }
        
        return "" + entries + "";
    }
    
    private String buildWidthEntriesFor(String text)
    {
        String entries = "";
        Hashtable widthTable = (Hashtable)fontWidthTables.get(currentFontKey);
        encodeText(text, false);

        widthTable = (Hashtable)fontWidthTables.get(currentFontKey);
        if(widthTable != null)
        {
            Enumeration keys = widthTable.keys();
            while(keys.hasMoreElements())
            {
                String ch = (String)keys.nextElement();
                entries += ch + "" + widthTable.get(ch) + decodeString("");
            }
        }
        
        return "" + entries + "";
    }

    /**
     * Uses the font's own transform with antialiasing off and fractional metrics on, so advances
     * are not rounded to whole pixels. The encoding and width routines here measure through this
     * context.
     */
    Object createRenderContext(Font fontSet)
    {
        return new FontRenderContext(fontSet.getTransform(), false, true);
    }

    /**
     * Identity transform with antialiasing on and integer metrics.
     */
    Object createDefaultRenderContext()
    {
        return new FontRenderContext(null, true, false);
    }

    private String reorderBidiText(String body)
    {
        if(body.length() == 0)
        {
            return body;
        }
        
        String result = "";
        String current = "";
        byte currDir = Character.getDirectionality(body.charAt(0));
        for(int i = 0; i < body.length(); i++)
        {
            char ch = body.charAt(i);
            byte dir = Character.getDirectionality(ch);
            if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
            {
                if(dir != currDir)
                {
                    result = encodeLayoutText(current, currDir) + result;
                    System.out.println(decodeString("") + current);
                    current = "";
                }
                current += ch;
                currDir = dir;
            }
            else if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
            {
                if(dir != currDir)
                {
                    result = encodeLayoutText(current, currDir) + result;
                    System.out.println(decodeString("") + current);
                    current = "";
                }
                current += ch;
                currDir = dir;
            }
            else if(dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
            {
                if((currDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || currDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT) && dir != currDir)
                {
                    result = encodeLayoutText(current, currDir) + result;
                    System.out.println(decodeString("") + current);
                    current = "";
                }
                current += ch;
                currDir = dir;
            }
            else
            {
                if(currDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || currDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
                {
                    result = encodeLayoutText(current, currDir) + result;
                    System.out.println(decodeString("") + current);
                    current = "";
                }
                current += ch;
                currDir = dir;
            }
        }
        System.out.println(decodeString("") + current);
        return encodeLayoutText(current, currDir) + result;
    }

    private String reorderBidiWords(String body)
    {
        if(body.length() == 0)
        {
            return body;
        }
        
        String result = "";
        String current = "";
        byte currDir = Character.getDirectionality(body.charAt(0));
        for(int i = 0; i < body.length(); i++)
        {
            char ch = body.charAt(i);
            byte dir = Character.getDirectionality(ch);
            if(dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING) 
            {
                System.out.println(decodeString(""));
            }
            if(dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE)
            {
                System.out.println(decodeString(""));
            }
            if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING)
            {
                System.out.println(decodeString(""));
            }
            if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE)
            {
                System.out.println(decodeString(""));
            }
            if(dir == Character.DIRECTIONALITY_POP_DIRECTIONAL_FORMAT)
            {
                System.out.println(decodeString(""));
            }
            
            if(ch == ' ')
            {
                current += ch;
                result = encodeLayoutText(current, currDir) + result;
                System.out.println(decodeString("") + current);
                current = "";
                currDir = dir;
            }
            else
            {
                if((currDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || currDir == Character.DIRECTIONALITY_RIGHT_TO_LEFT) && dir != currDir)
                {
                    result = encodeLayoutText(current, currDir) + result;
                    System.out.println(decodeString("") + current);
                    current = "";
                }
                else if((dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT) && dir != currDir)
                {
                    result = encodeLayoutText(current, currDir) + result;
                    System.out.println(decodeString("") + current);
                    current = "";
                }
                else if(currDir != Character.DIRECTIONALITY_LEFT_TO_RIGHT)
                {
                    current += ch;
                    currDir = dir;
                    continue;
                }
                
                if(dir == currDir)
                {
                    current += ch;
                    currDir = dir;
                }
                else
                {
                    current += ch;
                    currDir = dir;
                }
            }
        }
        System.out.println(decodeString("") + current);
        return encodeLayoutText(current, currDir) + result;
    }

    private String reorderBidiRuns(String text)
    {
        if(text == null || text.equals(""))
        {
            return text;
        }
        
        char[] chars = text.toCharArray();
        
        byte prevDir = Character.DIRECTIONALITY_RIGHT_TO_LEFT;
        
        String result = "";
        String buf = "";
        for(int i = 0; i < chars.length; i++)
        {
            if(Character.getDirectionality(chars[i]) != prevDir && Character.isLetter(chars[i]))
            {
                result += applyDirection(buf, prevDir);
                prevDir = Character.getDirectionality(chars[i]);
                buf = "" + chars[i];
            }
            else
            {
                buf += chars[i];
            }
        }
        if(!buf.equals(""))
        {
            result += applyDirection(buf, prevDir);
        }

        return result;
    }

    private String applyDirection(String text, int direction)
    {
        return text;
    }

    /**
     * Returns the base direction from the first strong character: 1 for a right-to-left or
     * Arabic-letter character, 0 for a left-to-right one or a European digit; other characters are
     * skipped. 1 and 0 serve as Font.LAYOUT_RIGHT_TO_LEFT and no flag when encodeText passes the
     * result to layoutGlyphVector. If no strong character is found, the stored baseDirection is
     * returned.
     */
    int detectBaseDirection(char[] chars)
    {
        for(int i = 0; i < chars.length; i++)
        {
            if(Character.getDirectionality(chars[i]) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
               || Character.getDirectionality(chars[i]) == Character.DIRECTIONALITY_RIGHT_TO_LEFT)
            {
                baseDirection = 1;
                return 1;
            }
            // a left-to-right char before any right-to-left char means a left-to-right base
            if(Character.getDirectionality(chars[i]) == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
            {
                baseDirection = 0;
                return 0;
            }
            // A leading digit gives 0 without storing it; e.g. 12 followed by Arabic returns 0
            // while baseDirection keeps its earlier value.
            if(Character.getDirectionality(chars[i]) == Character.DIRECTIONALITY_EUROPEAN_NUMBER)
            {
                return 0;
            }
        }

        return baseDirection;
    }

    /**
     * Turns text into a string whose chars are the current font's glyph codes, and records each
     * glyph's advance in fontWidthTables under currentFontKey. The font is loaded at 1000 points,
     * so advances are already in the 1000-per-em units that PDF width arrays use. On any error the
     * input text is returned unchanged, and useFullCharSet does not affect the result.
     */
    private String encodeText(String plainText, boolean useFullCharSet)
    {
        try
        {
                Font font = loadFont(currentFontKey, 1000f);
                FontRenderContext frc = (FontRenderContext)createRenderContext(font);
                char[] text = plainText.toCharArray();
                
                int[] codes = null;
                GlyphVector fontVector = null;
                
                // Same glyphMap path as in encodeGlyphText for the three listed fonts. Here the
                // compacted codes are turned into a GlyphVector so that their advances can be read
                // below.
                if(font != null && (font.getName().equalsIgnoreCase(decodeString(""))
                                    || font.getName().toLowerCase().indexOf(decodeString("")) != -1
                                    || font.getName().equalsIgnoreCase(decodeString(""))))
                {
                    int[] fontCodes = new int[text.length];
                    int x = 0;
                    for(int i = 0; i < text.length; i++)
                    {
                        int code = (int)text[i];
                        if(code < 0x0384)
                        {
                            String hexCode = Integer.toHexString(code);
                            code = Integer.parseInt(decodeString("") + hexCode, 16);
                        }

                        String glyphIndex = (String)PdfFontMetrics.glyphMap.get(code + "");
                        if(glyphIndex != null)
                        {
                            if(!Character.isDigit(glyphIndex.charAt(0)))
                            {
                                String hex = Integer.toHexString((int)glyphIndex.charAt(0));
                                int decode = Integer.parseInt(decodeString("") + hex, 16);
                                fontCodes[i] = Integer.parseInt((String)PdfFontMetrics.glyphMap.get(decode + ""));
                                x++;
                            }
                            else
                            {
                                int unicode = Integer.parseInt(glyphIndex);
                                if(font.canDisplay((char)code))
                                {
                                    if(text[i] == 0x00a0)
                                    {
                                        fontCodes[i] = 0;
                                    }
                                    else
                                    {
                                        fontCodes[i] = unicode;
                                        x++;
                                    }
                                }
                                else
                                {
                                    if(text[i] == 0x00a0)
                                    {
                                        fontCodes[i] = 3;
                                        x++;
                                    }
                                    else
                                    {
                                        fontCodes[i] = 0;
                                    }
                                }
                            }
                        }
                        else
                        {
                            fontCodes[i] = 0;
                        }
                    }
                    codes = new int[x];
                    int y = 0;
                    for(int i = 0; i < fontCodes.length; i++)
                    {
                        if(fontCodes[i] != 0)
                        {
                            codes[y] = fontCodes[i];
                            y++;
                        }
                    }
                    fontVector = font.createGlyphVector(frc, codes);
                }
                else
                {
                    // With combining marks, the base direction is detected only when the document
                    // carries one property set to Boolean.TRUE; otherwise layout runs left to
                    // right.
                    if(PdfFontMetrics.containsCombiningMark(text, 0, text.length))
                    {
                        int f = 0;
                        Object value = editorPane.getDocument().getProperty(decodeString(""));
                        if(value != null && value.equals(Boolean.TRUE))
                        {
                            f = detectBaseDirection(text);
                        }
                        fontVector = font.layoutGlyphVector(frc, text, 0, text.length, f);
                    }
                    else
                    {
                        fontVector = font.createGlyphVector(frc, text);
                    }
                    
                    codes = fontVector.getGlyphCodes(0, fontVector.getNumGlyphs(), null);
                }
                
                StringBuffer codeStream = new StringBuffer();
                
                Hashtable widthTable = (Hashtable)fontWidthTables.get(currentFontKey);
                if(widthTable == null)
                {
                    widthTable = new Hashtable();
                }
                for(int c = 0; c < codes.length; c++)
                {
                    // The width is the advance in font units truncated to int; e.g. an advance of
                    // 667.5 is stored as 667 under the key of its glyph code.
                    float rawXAdvanceWidth = fontVector.getGlyphMetrics(c).getAdvanceX();
                    float xAdvanceWidth = rawXAdvanceWidth * 1000f / 1000f;

                    int glyphCode = codes[c];
                    // skip Unicode noncharacter code points
                    if((64976 <= glyphCode && glyphCode <= 65007) || glyphCode == 65535 || glyphCode == 65534 || glyphCode == 131070
                       || glyphCode == 131071 || glyphCode == 196606 || glyphCode == 196607 || glyphCode == 262142 || glyphCode == 262143
                       || glyphCode == 327678 || glyphCode == 327679 || glyphCode == 393214 || glyphCode == 393215 || glyphCode == 458750
                       || glyphCode == 458751 || glyphCode == 524286 || glyphCode == 524287 || glyphCode == 589822 || glyphCode == 589823
                       || glyphCode == 655358 || glyphCode == 655359 || glyphCode == 1048574 || glyphCode == 1048575 || glyphCode == 1114110
                       || glyphCode == 1114111)
                    {
                        continue;
                    }

                    // Each glyph code becomes one char of the result. extractViewText later writes
                    // these chars as UTF-16BE bytes, two bytes per glyph.
                    codeStream.append((char)codes[c] + "");
                    widthTable.put(codes[c] + "", ((int)xAdvanceWidth) + "");
                }

                // The table is stored back even when it was just created, so the first encode call
                // for a font creates that font's entry.
                fontWidthTables.put(currentFontKey, widthTable);

                return codeStream.toString();
        } 
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        
        return plainText;
    }

    private String encodeLayoutText(String plainText, int direction)
    {
        System.out.println("" + plainText + "");
        
        try
        {
            Font font = loadFont(currentFontKey, 1000f);
            FontRenderContext frc = (FontRenderContext)createRenderContext(font);
            char[] text = plainText.toCharArray();
            
            int f;
            if(!plainText.equals("") && !plainText.equals("") && !plainText.equals("") && !plainText.equals(""))
            {
                if(direction == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
                {
                    f = 0;
                }
                else if(direction == Character.DIRECTIONALITY_EUROPEAN_NUMBER)
                {
                    f = 0;
                }
                else if(direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT && direction != Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC)
                {
                    f = 0;
                }
                else
                {
                    f = Font.LAYOUT_RIGHT_TO_LEFT;
                }
            }
            else
            {
                f = Font.LAYOUT_RIGHT_TO_LEFT;
            }
            
            GlyphVector fontVector = font.layoutGlyphVector(frc, text, 0, text.length, f);
            int[] codes = fontVector.getGlyphCodes(0, fontVector.getNumGlyphs(), null);
                   
            StringBuffer codeStream = new StringBuffer();
                    
            Hashtable widthTable = (Hashtable)fontWidthTables.get(currentFontKey);
            if(widthTable == null)
            {
                widthTable = new Hashtable();
            }
            for(int c = 0; c < codes.length; c++)
            {
                float rawXAdvanceWidth = fontVector.getGlyphMetrics(c).getAdvanceX();
                float xAdvanceWidth = rawXAdvanceWidth * 1000f / 1000f;
                if(xAdvanceWidth == 0)
                {
                    continue;
                }
                codeStream.append((char)codes[c] + "");
                widthTable.put(codes[c] + "", ((int)xAdvanceWidth) + "");
            }
            fontWidthTables.put(currentFontKey, widthTable);
            
            return codeStream.toString();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return plainText;
    }


    /**
     * Escapes bytes for use inside a PDF string object.
     * Backspace, tab, newline, form feed, carriage return, round brackets and
     * backslashes are escaped with a backslash.
     */
    private byte[] escapePdfString(byte[] text)
    {
        int count = 0;
        // The first pass only counts. This lets the output be sized exactly, and input with
        // nothing to escape is returned as the same array without copying.
        for(int i = 0; i < text.length; i++)
        {
            // The char cast sign-extends bytes, so bytes 0x80 to 0xFF become chars above 0xFF7F,
            // match no case and are copied unchanged.
            switch((char)text[i])
            {
                case 0x08:
                case 0x09:
                case 0x0a:
                case 0x0c:
                case 0x0d:
                case '(':
                case ')':
                case '\\':
                    ++count;
                    break;
            }
        }

        if(count == 0)
        {
            return text;
        }

        byte[] buffer = new byte[text.length + count];
        // index counts the escapes written so far, so input byte i lands at i + index. E.g. a ( b
        // becomes a, backslash, (, b in a 4-byte buffer.
        int index = 0;
        
        for(int i = 0; i < text.length; i++)
        {
            switch((char)text[i])
            {
                case 0x08:
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'b';
                    break;
                }
                case 0x09:
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'t';
                    break;
                }
                case 0x0a: 
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'n';
                    break;
                }
                case 0x0c: 
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'f';
                    break;
                }
                case 0x0d: 
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'r';
                    break;
                }
                case '(': 
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'(';
                    break;
                }
                case ')': 
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)')';
                    break;
                }
                case '\\': 
                {
                    buffer[i + index] = (byte)'\\';
                    index++;
                    buffer[i + index] = (byte)'\\';
                    break;
                }
                default:
                {
                    buffer[i + index] = text[i];
                    break;
                }
            }
        }
        
        return buffer;
    }

    /**
     * Switches currentFontKey to the view's font before encoding and leaves it switched, so later
     * calls such as buildWidthEntries work on that font.
     */
    private String encodeTextForView(String text, View view)
    {
        currentFontKey = buildFontKey(view);

        return encodeText(text, true);
    }

    /**
     * Encodes with whatever font key is current at the time.
     */
    private String encodeSimpleText(String text)
    {
        return encodeText(text, false);
    }

    /**
     * A non-null path is scanned for fonts right away. Because an output path is now set, that
     * scan reads files through Font.createFont rather than the PdfFontMetrics branch of
     * scanFontDirectory.
     */
    public void setOutputPath(String path)
    {
        this.outputPath = path;
        if(path != null)
        {
            scanFontDirectory(new File(path));
        }
    }

    
    public String getOutputPath()
    {
        return outputPath;
    }

    /**
     * Finds the font file for a key, filling the static tables by a directory scan when needed.
     * Once an output-path scan has run, it only applies a few name substitutions and looks the key
     * up with spaces turned into hyphens. Otherwise it scans the output path if one is set, or
     * else the platform font directories chosen from a system property.
     */
    private File resolveFontFile(String key)
    {
        if(!fontFilesByName.isEmpty() && fontsLoaded)
        {
            if(!fontsScanned)
            {
                fontsScanned = true;
            }
            // Fixed name substitutions applied in sequence, so the result of one can match a later
            // test.
            if(key.equals(decodeString("")))
            {
                key = decodeString("");
            }
            if(key.equals(decodeString("")))
            {
                key = decodeString("");
            }
            if(key.equals(decodeString("")))
            {
                key = decodeString("");
            }
            if(key.equals(decodeString("")))
            {
                key = decodeString("");
            }
            if(key.equals(decodeString("")))
            {
                key = decodeString("");
            }
            if(key.equals(decodeString("")))
            {
                key = decodeString("");
            }
        
            return (File)fontFilesByName.get(key.toLowerCase().replace(' ', '-'));
        }

        try 
        {
            // Only this branch sets fontsLoaded. Without an output path, each call repeats the
            // system scan below.
            if(getOutputPath() != null)
            {
                String path = getOutputPath();
                scanFontDirectory(new File(path));
                fontsLoaded = true;
                return (File)fontFilesByName.get(key.toLowerCase());
            }
            
            String os = System.getProperty(decodeString(""));
            System.getProperty(decodeString(""));
        
            String path = null;
            // On the first platform the directory comes from an environment variable. If reading
            // it throws, an external command is run and the first line of its output is used
            // instead.
            if(os.toLowerCase().startsWith(decodeString("")))
            {
                try
                {
                    path = System.getenv(decodeString(""));
                } 
                catch(Throwable t) 
                {
                    Process proc = Runtime.getRuntime().exec(new String[] {decodeString(""), decodeString(""), decodeString(""), decodeString("")});
                    DataInputStream in = new DataInputStream(proc.getInputStream());
                    path = in.readLine();
                }
                path = path + decodeString("");
            }
            else if(os.toLowerCase().startsWith(decodeString("")))
            {
                // On the second platform two directories are scanned before the one finally left
                // in path. Errors there are printed and do not stop the next scan.
                path = decodeString("");
                try
                {
                    scanFontDirectory(new File(path));
                } 
                catch(Throwable t)
                {
                    System.out.println(decodeString("") + t.getMessage());
                    t.printStackTrace();
                }
                path = decodeString("");
                try
                {
                    scanFontDirectory(new File(path));
                } 
                catch(Throwable t)
                {
                    System.out.println(decodeString("") + t.getMessage());
                    t.printStackTrace();
                }
                
                path = decodeString("");
            }
            else
            {
                path = decodeString("");
            }
            // A null path means no directory was found, so no file is returned.
            if(path == null)
            {
                return null;
            }
            scanFontDirectory(new File(path));
        } 
        catch(Throwable t) 
        { 
            // A scan failure is printed, and the lookup below still runs on whatever the tables
            // hold.
            System.out.println(decodeString("") + t.getMessage());
            t.printStackTrace();
        }

        return (File)fontFilesByName.get(key.toLowerCase());
    }
    
    /**
     * Registers every font file under dir, recursing into subdirectories, in the static tables
     * fontFilesByName and loadedFonts. When a system property names a cache directory,
     * PdfFontMetrics settings are read from a file there before the scan and saved back after it.
     * A directory that does not exist returns at once.
     */
    private void scanFontDirectory(File dir)
    {
        if(!dir.exists())
        {
            return;
        }
                    
        File[] fontFiles = dir.listFiles();
                    
        String cachePath = System.getProperty(decodeString(""));
        if(cachePath != null)
        {
            File cachedFile = new File(cachePath, decodeString(""));
            if(cachedFile.exists())
            {
                try
                {
                    PdfFontMetrics.loadSettings(new FileInputStream(cachedFile));
                }
                catch(Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }
        
        for(int i = 0; i < fontFiles.length; i++)
        {
            // Without an output path, a font that PdfFontMetrics can read is keyed by its
            // US-English family plus a suffix from isBold and isItalic; e.g. a bold face of family
            // my serif becomes my-serif plus the bold suffix once spaces turn into hyphens.
            Font font = PdfFontMetrics.loadFont(fontFiles[i].getAbsolutePath());
            String fileName = fontFiles[i].toString().toLowerCase();
            if(font != null && getOutputPath() == null
                     && fontFiles[i].isFile() 
                     && (fileName.endsWith(decodeString("")) 
                         || fileName.endsWith(decodeString(""))
                         || fileName.indexOf(decodeString("")) != -1)) 
            {
                String fontName = font.getFamily(Locale.US).toLowerCase();
                String suffix = "";
                if(font.isBold())
                {
                    suffix = decodeString("");
                }
                if(font.isItalic())
                {
                    suffix += decodeString("");
                }
                if(suffix.equals(""))
                {
                    suffix = decodeString("");
                }
                fontFilesByName.put((fontName + "" + suffix).replace(' ', '-'), fontFiles[i]);
                loadedFonts.put((fontName + "" + suffix).replace(' ', '-'), font);
            }
            else
            {
                // Otherwise the file is read with Font.createFont. The style suffix then comes
                // from words in the font's full name rather than from isBold and isItalic, and the
                // file path is recorded in the PdfFontMetrics settings. A file that cannot be read
                // is skipped silently, so one bad file does not end the scan.
                try
                {
                    if(fontFiles[i].isFile() 
                       && (fileName.endsWith(decodeString("")) 
                           || fileName.endsWith(decodeString("")) 
                           || fileName.indexOf(decodeString("")) != -1))
                    {
                        Font newFont = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(fontFiles[i]));
                        try
                        {
                            // Registering the font with the local graphics environment makes its
                            // family resolvable by name; a failure here is ignored.
                            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
                            env.registerFont(newFont);
                        } 
                        catch(Throwable t)
                        {
                            // registration is optional
                        }
                        String fontName = newFont.getFamily(Locale.US).toLowerCase();
                        String specificName = newFont.getFontName(Locale.US).toLowerCase();
                        String suffix = "";
                        if(specificName.indexOf(decodeString("")) != -1)
                        {
                            suffix = decodeString("");
                        }
                        if(specificName.indexOf(decodeString("")) != -1
                           || specificName.indexOf(decodeString("")) != -1)
                        {
                            suffix += decodeString("");
                        }
                        if(suffix.equals(""))
                        {
                            suffix = decodeString("");
                        }
                        if(debug)
                        {
                            System.err.println(decodeString("") + fontFiles[i] + decodeString("") + newFont.getFamily(Locale.US).toLowerCase() + "" + suffix + decodeString(""));
                        }
                        fontFilesByName.put((fontName + "" + suffix).replace(' ', '-'), fontFiles[i]);
                        loadedFonts.put((fontName + "" + suffix).replace(' ', '-'), newFont);
                        PdfFontMetrics.setSetting(fontFiles[i].getAbsolutePath(), newFont.getFamily() + "" + suffix);
                    }
                    else if(fontFiles[i].isDirectory())
                    {
                        scanFontDirectory(fontFiles[i]);
                    }
                }
                catch(Throwable t) 
                {
                }
            }
        }
        
        // Settings are saved at the end of every directory, including each recursive one, so the
        // cache file is rewritten once per directory scanned.
        if(cachePath != null)
        {
            File cachedFile = new File(cachePath, decodeString(""));
            try
            {
                FileOutputStream output = new FileOutputStream(cachedFile);
                PdfFontMetrics.saveSettings(output, null); 
                output.close();
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    /**
     * Writes each byte as two hex digits, high nibble first. Masking before the shift keeps
     * negative bytes in range; e.g. byte -1 (0xFF) uses indices 15 and 15, and byte 0x0A uses 0
     * and 10.
     */
    public static String toHexString(byte[] buf) 
    {
        char[] chars = new char[2 * buf.length];
        for(int i = 0; i < buf.length; ++i) 
        {
            chars[2 * i] = hexDigits[(buf[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = hexDigits[buf[i] & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Gets the text a view draws, applies page-number tokens and CSS text-transform, and turns the
     * text into the form written into the content stream. For one output format that form is hex
     * glyph codes; otherwise it is the text after substitutions. Line breaks are removed in both
     * cases.
     */
    private String extractViewText(Element node, View view) throws BadLocationException
    {
        String data = "";
        // GlyphView.getText takes start and end offsets, while Document.getText below takes an
        // offset and a length, hence the different second arguments.
        if(view instanceof InlineView) 
        {
            Segment viewText = ((InlineView)view).getText(view.getStartOffset(), view.getEndOffset());
            if(viewText != null)
            {
                data = viewText.toString();
            }
        }
        else if(view instanceof CssLabelView && ((CssLabelView)view).getFont() != null && ((CssLabelView)view).getFont().getFamily().equalsIgnoreCase(decodeString("")))
        {
            Segment viewText = ((CssLabelView)view).getText(view.getStartOffset(), view.getEndOffset());
            if(viewText != null)
            {
                data = viewText.toString();
            }
        }
        else
        {
            data = node.getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset());
        }
        
        // Two tokens are replaced with the current size of pages.
        if(data != null && data.indexOf(decodeString("")) != -1)
        {
            data = StyleMetrics.replaceAllOccurrences(data, decodeString(""), pages.size() + "");
        }
        if(data != null && data.indexOf(decodeString("")) != -1)
        {
            data = StyleMetrics.replaceAllOccurrences(data, decodeString(""), pages.size() + "");
        }
        
        AttributeSet att = node.getAttributes();
        boolean hasTransform = false;
        // text-transform is read from the element first. uppercaseTransform and lowercaseTransform
        // record that some text was case-changed.
        if(att != null && att.getAttribute(CSS.Attribute.TEXT_TRANSFORM) != null 
           && att.containsAttribute(CSS.Attribute.TEXT_TRANSFORM, att.getAttribute(CSS.Attribute.TEXT_TRANSFORM))
           && (att.getAttribute(CSS.Attribute.TEXT_TRANSFORM).toString().equalsIgnoreCase(decodeString(""))))
        {
            data = data.toUpperCase();
            hasTransform = true;
            uppercaseTransform = true;
        }
        else if(att != null && att.getAttribute(CSS.Attribute.TEXT_TRANSFORM) != null 
                && att.containsAttribute(CSS.Attribute.TEXT_TRANSFORM, att.getAttribute(CSS.Attribute.TEXT_TRANSFORM))
                && (att.getAttribute(CSS.Attribute.TEXT_TRANSFORM).toString().equalsIgnoreCase(decodeString(""))))
        {
            data = data.toLowerCase();
            hasTransform = true;
            lowercaseTransform = true;
        }

        // The view's attributes are used only when the element had no transform. Otherwise the
        // element's are checked again, which leaves already-converted text the same.
        if(!hasTransform)
        {
            att = view.getAttributes();
        }
        if(att != null && att.getAttribute(CSS.Attribute.TEXT_TRANSFORM) != null 
           && att.containsAttribute(CSS.Attribute.TEXT_TRANSFORM, att.getAttribute(CSS.Attribute.TEXT_TRANSFORM))
           && (att.getAttribute(CSS.Attribute.TEXT_TRANSFORM).toString().equalsIgnoreCase(decodeString(""))))
        {
            data = data.toUpperCase();
            hasTransform = true;
            uppercaseTransform = true;
        }
        else if(att != null && att.getAttribute(CSS.Attribute.TEXT_TRANSFORM) != null 
                && att.containsAttribute(CSS.Attribute.TEXT_TRANSFORM, att.getAttribute(CSS.Attribute.TEXT_TRANSFORM))
                && (att.getAttribute(CSS.Attribute.TEXT_TRANSFORM).toString().equalsIgnoreCase(decodeString(""))))
        {
            data = data.toLowerCase();
            hasTransform = true;
            lowercaseTransform = true;
        }
        
        // Glyph-code output: the text is encoded with this view's font, each glyph char becomes
        // two UTF-16BE bytes, and each byte becomes two digits from hexDigits, giving four digits
        // per glyph.
        if(outputFormat != null && outputFormat.equalsIgnoreCase(decodeString("")))
        {
            currentFontKey = buildFontKey(view);
            String newData = encodeSimpleText(data);
            try
            {
                // If the conversion throws, the glyph string is kept as it is.
                newData = toHexString(newData.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
            }
            catch(Exception e)
            {
            }
            if(newData.trim().endsWith(""))
            {
                newData = newData.trim() + "";
            }
            data = newData;
        }
        else
        {
            data = StyleMetrics.replaceAllOccurrences(data, "", decodeString(""));
        }
        
        data = StyleMetrics.replaceAllOccurrences(data, "", decodeString(""));
        data = StyleMetrics.replaceAllOccurrences(data, "", decodeString(""));
        data = StyleMetrics.replaceAllOccurrences(data, "", decodeString(""));
        data = StyleMetrics.replaceAllOccurrences(data, "\n", "");
        
        return data;
    }

    /**
     * Formats one cross-reference line: the offset zero-padded to 10 digits and the generation to
     * 5; e.g. offset 1234 with revision 0 gives 0000001234 00000 plus the in-use ending. Revision
     * 65535 is used only for the object-0 entry and gets the other ending. An offset of more than
     * 10 digits would make substring throw.
     */
    private String formatXrefEntry(int offset, int revision)
    {
        String offsetStr = Integer.toString(offset);
        String revStr = Integer.toString(revision);
        
        String entry = "" + "0000000000".substring(0, 10 - offsetStr.length()) + offsetStr 
                      + " " + "" + "00000".substring(0, 5 - revStr.length()) + revStr;
        
        if(revision == 65535)
        {
            return entry + decodeString("");
        }

        return entry + decodeString("");
    }

    /**
     * Stores the charset or format name that writeDocument uses for bytes in PDF strings. For one
     * format, both version fields are set to 3 together, which keeps their trailer difference at
     * zero.
     */
    public void setOutputFormat(String format)
    {
        this.outputFormat = format;
        if(outputFormat != null && outputFormat.equalsIgnoreCase(decodeString("")))
        {
            baseVersion = 3;
            version = baseVersion;
        }
    }

    /**
     * When false, writeDocument leaves out the object ids reserved on the first page.
     */
    public void setWriteInfo(boolean writeInfo)
    {
        this.writeInfo = writeInfo;
    }

    public boolean getWriteInfo()
    {
        return writeInfo;
    }


    /**
     * Writes all pages as a PDF: header, catalog and page tree, an information object, then each
     * page object with its element objects, and finally the cross-reference table and trailer. x
     * holds the byte offset of the next write, so every buffer's length is added as it is written,
     * and formatXrefEntry(x, 0) taken just before an object records where that object starts.
     * Every failure is printed and stops output; the stream is closed only when all writes
     * succeed.
     */
    void writeDocument()
    {
        // With dropBreaks, a page is removed when it holds no TextBlock element or its visible
        // flag is false. Removal happens before any page id is written, so the page tree lists
        // only the pages kept.
        if(dropBreaks)
        {
            Vector removedPages = new Vector();
            for(int i = 0; i < pages.size(); i++)
            {
                boolean shouldRemove = true;
                PdfExporter page = (PdfExporter)pages.get(i);
                for(int x = 0; x < page.elements.size(); x++)
                {
                    if((PdfRenderer)page.elements.get(x) instanceof TextBlock)
                    {
                        shouldRemove = false;
                    }
                }
                if(!page.visible)
                {
                    shouldRemove = true;
                }
                if(shouldRemove)
                {
                    removedPages.addElement(page);
                }
            }
            for(int i = 0; i < removedPages.size(); i++)
            {
                pages.remove(removedPages.elementAt(i));
            }
        }

        try
        {
            int x = 0;
            
            byte[] buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            String xref = formatXrefEntry(x, 0);
            xrefEntries.add(xref);
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            // Kid ids are written space-separated in page order, and the count that follows is
            // pages.size() after filtering.
            for(int i = 0; i < pages.size(); i++)
            {
                PdfExporter page = (PdfExporter)pages.get(i);
                String value = "" + page.id + decodeString("");
                if(i > 0)
                {
                    value = " " + value;
                }
                buf = value.getBytes();
                x += buf.length;
                output.write(buf);
            }
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = (decodeString("") + pages.size() + "\n").getBytes();
            x += buf.length;
            output.write(buf);
        
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            xref = formatXrefEntry(x, 0);
            xrefEntries.add(xref);
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            // writeInfo decides whether lastPage is written here; it stays -1 unless printPage
            // assigned it on the first page.
            if(writeInfo)
            {
                buf = (decodeString("") + lastPage + decodeString("")).getBytes();
            }
            else
            {
                buf = decodeString("").getBytes();
            }
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
            
            if(outputFormat != null && outputFormat.equalsIgnoreCase(decodeString("")))
            {
                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
            }
                
            if(!docTitle.equals(""))
            {
                buf = (decodeString("") + docTitle + decodeString("")).getBytes();
                x += buf.length;
                output.write(buf);
            }
                
            if(writeInfo)
            {
                buf = (decodeString("") + startPage + decodeString("")).getBytes();
                x += buf.length;
                output.write(buf);
            }
            
            buf = decodeString("").getBytes();
            x += buf.length;
            output.write(buf);
                
            // Timestamp fields come from the Date getters. The zone hours come from
            // getTimezoneOffset, in minutes west of UTC: a zone five hours behind UTC gives 300
            // and an offset of 5. The sign of offset picks between the two suffixes.
            if(outputFormat != null && outputFormat.equalsIgnoreCase(decodeString("")))
            {
                xref = formatXrefEntry(x, 0);
                xrefEntries.add(xref);
                Date d = new Date();
                String mn = "";
                String dt = "";
                String hr = "";
                String min = "";
                String sec = "";
                String hrs = "";
                if(d.getMonth() < 10)
                {
                    mn += "" + d.getMonth();
                }
                else
                {
                    mn += d.getMonth();
                }
                if(d.getDate() < 10)
                {
                    dt += "" + d.getDate();
                }
                else
                {
                    dt += d.getDate();
                }
                if(d.getHours() < 10)
                {
                    hr += "" + d.getHours();
                }
                else
                {
                    hr += d.getHours();
                }
                if(d.getMinutes() < 10)
                {
                    min += "" + d.getMinutes();
                }
                else
                {
                    min += d.getMinutes();
                }
                if(d.getSeconds() < 10)
                {
                    sec += "" + d.getSeconds();
                }
                else
                {
                    sec += d.getSeconds();
                }
                int offset = d.getTimezoneOffset() / 60;
                if(Math.abs(offset) < 10)
                {
                    hrs += "" + Math.abs(offset);
                }
                else
                {
                    hrs += Math.abs(offset);
                }

                String rvlTz = "";
                if(offset < 0)
                {
                    rvlTz = "" + hrs + decodeString("");
                }
                else
                {
                    rvlTz = "" + hrs + decodeString("");
                }

                String trapped = "";
                if(writeInfo)
                {
                    trapped = decodeString("");
                }
                buf = (decodeString("") + EditorSettings.getPlatformName() + decodeString("") + (d.getYear() + 1900) + "" + mn + "" + dt + "" + hr + "" + min + "" + sec + "" + rvlTz + decodeString("") + (d.getYear() + 1900) + "" + mn + "" + dt + "" + hr + "" + min + "" + sec + "" + rvlTz + decodeString("") + decodeString("") + decodeString("") + trapped + decodeString("") + decodeString("")).getBytes();
                
                // The metadata length has to precede its bytes, so buf is built in full first and
                // its length taken from it.
                byte[] buf1 = (decodeString("") + buf.length + decodeString("") + decodeString("")).getBytes();
                x += buf1.length;
                output.write(buf1);
                x += buf.length;
                output.write(buf);
                buf1 = decodeString("").getBytes();
                x += buf1.length;
                output.write(buf1);
            }
        
            // Each page object gives its media box from mediaWidth and mediaHeight, then its
            // annotation references, then the ids of its content elements.
            for(int i = 0; i < pages.size(); i++)
            {
                xref = formatXrefEntry(x, 0);
                xrefEntries.add(xref);
                PdfExporter page = (PdfExporter)pages.get(i);
                buf = ("" + page.id + decodeString("")).getBytes();
                x += buf.length;
                output.write(buf);
                
                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
                buf = "\n".getBytes();
                x += buf.length;
                output.write(buf);
                buf = (decodeString("") + mediaWidth + " " + mediaHeight + decodeString("")).getBytes();
                x += buf.length;
                output.write(buf);
                
                String annotations1 = "";
                String annotations2 = "";
                int text = 0;
                int images = 0;
                String isMap = "";
                // PdfTextView ids go to the first annotation array, ImageElement ids to the
                // second, and PdfLinkRenderer ids to a separate list written after them.
                for(int y = 0; y < page.elements.size(); y++)
                {
                    PdfRenderer element = (PdfRenderer)page.elements.get(y);
                    if(element instanceof PdfTextView) 
                    {
                        String frag = decodeString("") + ((PdfTextView)element).itemId + " " + element.id + decodeString("");
                        if(text > 0)
                        {
                            frag = " " + frag;
                        }
                        text++;
                        annotations1 += frag;
                    }
                    else if(element instanceof ImageElement) 
                    {
                        String frag = decodeString("") + ((ImageElement)element).sequence + " " + element.id + decodeString("");
                        if(images > 0)
                        {
                            frag = " " + frag;
                        }
                        images++;
                        annotations2 += frag;
                    }
                    else if(element instanceof PdfLinkRenderer)
                    {
                        String frag = " " + element.id + decodeString("");
                        isMap += frag;
                    }
                }
                // Entries of annotations and linkAnchors are added to the arrays of every page,
                // not just the page where they occur.
                if(!annotations.isEmpty())
                {
                    for(int z = 0; z < annotations.size(); z++)
                    {
                        PdfTextView frag = (PdfTextView)annotations.get(z);
                        String fragText = decodeString("") + frag.itemId + " " + frag.id + decodeString("");
                        annotations1 += " " + fragText;
                    }
                }
                if(!linkAnchors.isEmpty())
                {
                    Enumeration en = linkAnchors.keys();
                    while(en.hasMoreElements())
                    {
                        ImageElement img = (ImageElement)linkAnchors.get(en.nextElement());
                        String fragText = decodeString("") + img.sequence + " " + img.id + decodeString("");
                        annotations2 += " " + fragText;
                    }
                }
                
                if(!annotations1.equals(""))
                {
                    annotations1 = decodeString("") + annotations1 +  decodeString("");
                }
                if(!annotations2.equals(""))
                {
                    annotations2 = decodeString("") + annotations2 + decodeString("");
                }
                buf = (decodeString("") + annotations1 + "\n" + annotations2 + decodeString("") + page.rootElement.id + decodeString("") + decodeString("")).getBytes();
                x += buf.length;
                output.write(buf);
                
                if(!isMap.equals(""))
                {
                    buf = (decodeString("") + isMap + "").getBytes();
                    x += buf.length;
                    output.write(buf);
                }
                buf = decodeString("").getBytes();
                x += buf.length; 
                output.write(buf);
                
                int elemCount = 0;
                // Elements of the listed kinds are separate objects or stream parts and are left
                // out of this id list; every other element is referenced here.
                for(int p = 0; p < page.elements.size(); p++)
                {
                    PdfRenderer element = (PdfRenderer)page.elements.get(p);
                    if(element instanceof PdfTextView || 
                       element instanceof TrailerElement ||
                       element instanceof ImageElement ||
                       element instanceof PdfElement ||
                       element instanceof ChildBlock ||
                       element instanceof PdfStreamRenderer ||
                       element instanceof PdfLinkRenderer ||
                       element instanceof BinaryStreamElement ||
                       element instanceof ContentStreamElement ||
                       element instanceof RawStreamElement ||
                       element instanceof ObjectReferenceElement ||
                       element instanceof StreamLengthElement)
                    {
                        continue;
                    }
                    String frag = "" + element.id + decodeString("");
                    if(elemCount > 0)
                    {
                        frag = " " + frag;
                    }
                    buf = frag.getBytes();
                    x += buf.length;
                    output.write(buf);
                    elemCount++;
                }

                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
                
                buf = decodeString("").getBytes();
                x += buf.length;
                output.write(buf);
                // In this loop only PdfTextRenderer elements are written out as objects, each with
                // an xref entry at its starting offset.
                for(int y = 0; y < page.elements.size(); y++)
                {
                    PdfRenderer element = (PdfRenderer)page.elements.get(y);
                    if(element instanceof PdfTextRenderer)
                    {
                        xref = formatXrefEntry(x, 0);
                        xrefEntries.add(xref);
                        // With an output format, and for elements not of the listed kinds, the
                        // object text is split into tokens with delimiters kept. String contents
                        // are then escaped and encoded in that charset, while all other tokens are
                        // copied as ISO-8859-1 bytes.
                        if(outputFormat != null
                           && !(element instanceof PdfElement)
                           && !(element instanceof ChildBlock)
                           && !(element instanceof PdfTextView)
                           && !(element instanceof PdfStreamRenderer)
                           && !(element instanceof PdfLinkRenderer)
                           && !(element instanceof BinaryStreamElement)
                           && !(element instanceof ContentStreamElement)
                           && !(element instanceof RawStreamElement)
                           && !(element instanceof ObjectReferenceElement)
                           && !(element instanceof StreamLengthElement))
                        {
                            // escape string contents while copying the other tokens unchanged
                            StringTokenizer toks = new StringTokenizer(((PdfTextRenderer)element).toPdfString(), decodeString(""), true);
                            String tok = "";
                            String lastTok = "";
                            String lastLine = "";
                            // inBin is set by an opening token and cleared by a closing one.
                            // Tokens in between are collected in lastLine and written only when
                            // the string closes, so escaping sees the whole string.
                            boolean inBin = false;
                            while(toks.hasMoreTokens())
                            {
                                tok = (String)toks.nextToken();
                                if(tok.equals("") && !inBin) 
                                {
                                    buf = "".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                                    x += buf.length;
                                    output.write(buf);
                                    
                                    inBin = true;
                                    lastLine = "";
                                }
                                else if((tok.equals("") && !lastTok.trim().endsWith("")) 
                                        || (tok.equals("") && lastTok.trim().endsWith(decodeString("")))) 
                                {
                                    inBin = false;
                                    
                                    if(outputFormat != null
                                       && outputFormat.equalsIgnoreCase(decodeString("")))
                                    {
                                        buf = lastLine.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                                    }
                                    else
                                    {
                                        // String.getBytes with a charset name throws for an
                                        // unknown name, which ends the whole document write
                                        // through the outer catch.
                                        buf = lastLine.getBytes(outputFormat);
                                    }

                                    byte[] buf1 = escapePdfString(buf);

                                    x += buf1.length;
                                    output.write(buf1);
                                    lastLine = "";
                                    buf = tok.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                                    x += buf.length;
                                    output.write(buf);
                                }
                                else
                                {
                                    String aByte = tok + "";
                                    if(inBin)
                                    {
                                        if(aByte.endsWith("") && !aByte.endsWith(decodeString("")))
                                        {
                                            aByte = aByte.substring(0, aByte.length() - 1);
                                        }
                                        lastLine += aByte;
                                    }
                                    else
                                    {
                                        buf = tok.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                                        x += buf.length;
                                        output.write(buf);
                                    }
                                }
                                lastTok = tok;
                            }
                        }
                        else
                        {
                            buf = ((PdfTextRenderer)element).toPdfString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
                            x += buf.length;
                            output.write(buf);
                        }

                        // Stream payloads follow the object text written above. Each stream kind
                        // below appends its raw bytes, or nothing when its data is null, plus a
                        // closing constant.
                        if(element instanceof ImageElement)
                        {
                            byte[] buf1;
                            if(((ImageElement)element).imageData != null)
                            {
                                buf1 = ((ImageElement)element).imageData;
                            }
                            else
                            {
                                buf1 = "".getBytes();
                            }
                            x += buf1.length;
                            output.write(buf1);
                            
                            buf1 = decodeString("").getBytes();
                            
                            x += buf1.length;
                            output.write(buf1);
                        }
                        else if(element instanceof ContentStreamElement)
                        {
                            byte[] buf1;
                            if(((ContentStreamElement)element).data != null)
                            {
                                buf1 = ((ContentStreamElement)element).data;
                            }
                            else
                            {
                                buf1 = "".getBytes();
                            }
                            x += buf1.length;
                            output.write(buf1);
                            
                            buf1 = decodeString("").getBytes();
                            
                            x += buf1.length;
                            output.write(buf1);
                        }
                        else if(element instanceof RawStreamElement)
                        {
                            byte[] buf1;
                            if(((RawStreamElement)element).data != null)
                            {
                                buf1 = ((RawStreamElement)element).data;
                            }
                            else
                            {
                                buf1 = "".getBytes();
                            }
                            x += buf1.length;
                            output.write(buf1);
                            
                            buf1 = decodeString("").getBytes();
                            
                            x += buf1.length;
                            output.write(buf1);
                        }
                        else if(element instanceof PdfFontEmbed)
                        {
                            byte[] buf1;
                            if(((PdfFontEmbed)element).compressedData != null)
                            {
                                // Before embedding, the font is cut down to the glyphs in its
                                // width table, that is, those encodeText has seen. The subset and
                                // its length replace the stored data only when the file, the table
                                // and the subset all exist.
                                File file = resolveFontFile(((PdfFontEmbed)element).fontName);
                                Hashtable fontWidthTable = (Hashtable)fontWidthTables.get(((PdfFontEmbed)element).fontName);
                                if(file != null && fontWidthTable != null)
                                {
                                    byte[] font = PdfFontMetrics.subsetFontFile(file, fontWidthTable);
                                    if(font != null)
                                    {
                                        ((PdfFontEmbed)element).compressedData = font;
                                        ((PdfFontEmbed)element).info.dataLength = font.length;
                                    }
                                }
                                buf1 = ((PdfFontEmbed)element).compressedData;
                            }
                            else
                            {
                                buf1 = "".getBytes();
                            }
                            x += buf1.length;
                            output.write(buf1);
                            buf1 = decodeString("").getBytes();
                            
                            x += buf1.length;
                            output.write(buf1);
                        }
                    }
                }
            }

            // The free entry for object 0 goes first, placed after all in-use entries have been
            // collected in object order.
            xrefEntries.add(0, formatXrefEntry(0, 65535));

            // x is no longer advanced from here, so it stays at the offset where the xref section
            // starts, which is the value written at the end of the trailer.
            output.write(decodeString("").getBytes());
            
            byte[] data = (decodeString("") + xrefEntries.size() + "\n").getBytes();
                    
            output.write(data);
            
            for(int i = 0; i < xrefEntries.size(); i++)
            {
                output.write(((String)xrefEntries.get(i) + "\n").getBytes());
            }
            
            data = decodeString("").getBytes();
            
            output.write(data);
            
            data = decodeString("").getBytes();
            
            output.write(data);
            
            // Written as version minus baseVersion, which is 0 unless version was changed apart
            // from baseVersion.
            data = Integer.toString((version - baseVersion)).getBytes();
            
            output.write(data);
            data = "\n".getBytes();
            
            output.write(data);
            
            data = decodeString("").getBytes();
            
            output.write(data);
            
            data = decodeString("").getBytes();
            
            output.write(data);
            
            data = decodeString("").getBytes();
            
            output.write(data);
            
            data = (decodeString("") + x + decodeString("")).getBytes();
            
            output.write(data);
            
            output.close();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Returns true when no TextBlock follows index i, including when i is the last index. E.g. for
     * children [TextBlock, A, B] and i 0 it is true; for [A, TextBlock] and i 0 it is false.
     */
    public boolean hasFollowingBreak(Vector children, int i)
    {
        if(i == children.size() - 1)
        {
            return true;
        }

        for(int x = i + 1; x < children.size(); x++)
        {
            if(children.elementAt(x) instanceof TextBlock)
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Builds the writer: it lists installed font families when verbose, runs initFonts, and
     * creates the banner view from marginPx.
     */
    public HtmlPdfWriter()
    {
        if(PDFGenerator.verbose)
        {
            String[] availableFontNames = null;
            GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
            System.out.println(decodeString(""));
            
            if(env != null)
            {
                availableFontNames = env.getAvailableFontFamilyNames();
            }
            // Falls back to the AWT toolkit's font list when the graphics environment gives no
            // names.
            if(availableFontNames == null)
            {
                System.out.println(decodeString(""));
                availableFontNames = Toolkit.getDefaultToolkit().getFontList();
            }
            if(availableFontNames != null)
            {
                for(int i = 0; i < availableFontNames.length; i++)
                {
                    System.err.println(availableFontNames[i]);
                }
            }
            else
            {
                System.out.println(decodeString(""));
            }
        }
        initFonts();
        setBannerHtml(decodeString("") + marginPx + decodeString(""));
    }

    /**
     * Lays out page pageIndex and returns PAGE_EXISTS while something was placed on it. When the
     * body yields nothing, it drops the last page, resets the page counters, writes the whole PDF
     * and returns NO_SUCH_PAGE. Pages must be requested in order from 0, because page 0 resets the
     * shared layout state and each later call moves pageOffset by the previous page's height.
     */
    private int printPage(PageFormat pageFormat, int pageIndex)
    {
        View rootView = editorPane.getUI().getRootView(editorPane);
        
        // Per-export reset. splitViews and widthCache are cleared so that a second export on this
        // writer does not inherit breaks or cached widths.
        if(pageIndex == 0)
        {
            carryHeight = 0;
            pageSplit = false;
            fullPageText = null;
            splitViews.removeAllElements();
            widthCache.clear();
            if(EditorSettings.useFixedScale)
            {
                pixelScale = 0.75187969924812030075187969924812;
            }
            else
            {
                pixelScale = 0.75187969924812030075187969924812;
                try
                {
                    pixelScale = (1 / (Toolkit.getDefaultToolkit().getScreenResolution() / 72f));
                }
                catch(Throwable t)
                {
                }
            }
            if(shrinkToFit && editorPane.getMinimumSize().getWidth() > pageFormat.getImageableWidth())
            {
                // The shrink factor lets the editor's minimum width fit the imageable width; e.g.
                // 468 points over 624 pixels gives 0.75. It is capped at the default scale, so a
                // wide page never enlarges the view.
                pixelScale = pageFormat.getImageableWidth() / editorPane.getMinimumSize().getWidth();
                if(pixelScale > 0.75187969924812030075187969924812)
                {
                    pixelScale = 0.75187969924812030075187969924812;
                }
            }
            else
            {
                pixelScale = 0.75187969924812030075187969924812;
                try
                {
                    pixelScale = (1 / (Toolkit.getDefaultToolkit().getScreenResolution() / 72f));
                }
                catch(Throwable t)
                {
                }
                pixelScale = 0.75187969924812030075187969924812;
            }
            
            // The root view gets the page width in view units and unbounded height, so it lays out
            // the whole document as one tall column that the pages then cut.
            rootView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);
            
            if(mediaHeight < 0)
            {
                // fit the whole document on one page
                mediaHeight = (int)(rootView.getPreferredSpan(View.Y_AXIS) * pixelScale);
                this.pageFormat = new DocumentPageFormat(this);
                pageFormat = this.pageFormat;
            }
            // pageClip is converted to view units and then moved to the origin, because bounds
            // below shifts the document rather than the clip.
            pageClip = new Rectangle((int)(pageFormat.getImageableX() / pixelScale), (int)(pageFormat.getImageableY() / pixelScale), (int)(pageFormat.getImageableWidth() / pixelScale), (int)(pageFormat.getImageableHeight() / pixelScale));
            pageClip.x = 0;
            pageClip.y = 0;
        }
        
        // pageOffset advances once per new page index, by the height the previous page ended with.
        // E.g. if layoutView lowered page 0's height to 980 because a line did not fit, page 1
        // starts at document y 980.
        if(pageIndex > currentPageIndex)
        {
            currentPageIndex = pageIndex;
            pageOffset += pageHeight;
            pageHeight = (int)(pageFormat.getImageableHeight() / pixelScale);
        }

        // Moving the root up by pageOffset and down by carryHeight puts the current page's content
        // at y 0. E.g. with pages of 1000, a block at y 960 pushed from page 0 adds 40 to
        // carryHeight, so on page 1 bounds.y is -960 and the block lands at 0.
        Rectangle bounds = new Rectangle(0, (int)(-pageOffset + carryHeight), mediaWidth, Integer.MAX_VALUE);

        // A new PdfExporter collects this page's elements; layoutView writes into pageWriter.
        if(pageIndex > lastRenderedPage)
        {
            pageWriter = new PdfExporter(this);
            lastRenderedPage = pageIndex;
        }
        
        // The first-page header takes the place of the normal header on page 0 only.
        if(firstPageHeaderView != null && pageIndex == 0)
        {
            if(firstPageHeaderView != null)
            {
                // If the header HTML holds a page-number token, it is rebuilt with
                // currentPageIndex + 1; otherwise the view made by setFirstPageHeader is reused.
                if(firstPageHeaderHtml.indexOf(decodeString("")) != -1)
                {
                    EditorSettings doc = new EditorSettings();
                    
                    String html = StyleMetrics.replaceAllOccurrences(firstPageHeaderHtml, decodeString(""), (currentPageIndex + 1) + "");
                    doc.setHtml(decodeString("") + html + decodeString(""));
                    
                    firstPageHeaderView = doc.getEditorPane().getUI().getRootView(doc.getEditorPane());
                }
                firstPageHeaderView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);

                // Header height in points. When it exceeds the top margin, the page format is
                // replaced by an OffsetPageFormat, and pageHeight, bounds and pageClip are
                // recomputed from it.
                int hf = (int)(firstPageHeaderView.getMinimumSpan(View.Y_AXIS) * pixelScale);
                Rectangle hfClip = new Rectangle(bounds.x, bounds.y, bounds.width, hf);
                if(hf > pageFormat.getImageableY())
                {
                    PageFormat newPageFormat = (PageFormat)pageFormat.clone();
                    this.pageFormat = new OffsetPageFormat(this, newPageFormat, hf);
                    pageFormat = this.pageFormat;
                    pageHeight = (int)(pageFormat.getImageableHeight() / pixelScale);
                    bounds = new Rectangle(0, (int)(-pageOffset + carryHeight), mediaWidth, Integer.MAX_VALUE);

                    pageClip = new Rectangle((int)(pageFormat.getImageableX() / pixelScale), (int)(pageFormat.getImageableY() / pixelScale), (int)(pageFormat.getImageableWidth() / pixelScale), (int)(pageFormat.getImageableHeight() / pixelScale));
                    pageClip.x = 0;
                    pageClip.y = 0;
                }
                layoutView(hfClip, firstPageHeaderView);
            }
        }
        else if(headerView != null)
        {
            if(headerHtml.indexOf(decodeString("")) != -1)
            {
                headerDoc = new EditorSettings();
                String html = StyleMetrics.replaceAllOccurrences(headerHtml, decodeString(""), (currentPageIndex + 1) + "");
                headerDoc.setHtml(decodeString("") + html + decodeString(""));
                headerView = headerDoc.getEditorPane().getUI().getRootView(headerDoc.getEditorPane());
            }

            headerView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);
            int hf = (int)(headerView.getMinimumSpan(View.Y_AXIS) * pixelScale);

            Rectangle hfClip = new Rectangle(bounds.x, bounds.y, bounds.width, hf);
            // On later pages the format is also re-offset when a first-page header exists and this
            // header is shorter than the top margin, so the format set up for page 0 is replaced.
            if(hf > pageFormat.getImageableY() || (firstPageHeaderView != null && hf < pageFormat.getImageableY() && pageIndex > 0))
            {
                PageFormat newPageFormat = (PageFormat)pageFormat.clone();
                this.pageFormat = new OffsetPageFormat(this, newPageFormat, hf);
                pageFormat = this.pageFormat;
                pageHeight = (int)(pageFormat.getImageableHeight() / pixelScale);
                bounds = new Rectangle(0, (int)(-pageOffset + carryHeight), mediaWidth, Integer.MAX_VALUE);

                pageClip = new Rectangle((int)(pageFormat.getImageableX() / pixelScale), (int)(pageFormat.getImageableY() / pixelScale), (int)(pageFormat.getImageableWidth() / pixelScale), (int)(pageFormat.getImageableHeight() / pixelScale));
                pageClip.x = 0;
                pageClip.y = 0;
            }
            layoutView(hfClip, headerView);
        }
        
        if(firstPageFooterView != null && pageIndex == 0)
        {
            if(firstPageFooterView != null)
            {
                if(firstPageFooterHtml.indexOf(decodeString("")) != -1)
                {
                    String html = StyleMetrics.replaceAllOccurrences(firstPageFooterHtml, decodeString(""), (currentPageIndex + 1) + "");
                    firstFooterDoc = new EditorSettings();
                    firstFooterDoc.setHtml(decodeString("") + html + decodeString(""));
                    firstPageFooterView = firstFooterDoc.getEditorPane().getUI().getRootView(firstFooterDoc.getEditorPane());
                }
                
                firstPageFooterView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);
                int hf = (int)(firstPageFooterView.getMinimumSpan(View.Y_AXIS) * pixelScale);
                Rectangle hfClip = new Rectangle(bounds.x, bounds.y, bounds.width, hf);
                // The bottom margin is page height minus imageable y minus imageable height, e.g.
                // 792 - 72 - 648 = 72. A taller footer shrinks the body through
                // BottomAlignedPageFormat.
                if(hf > pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight())
                {
                    PageFormat newPageFormat = (PageFormat)pageFormat.clone();
                    this.pageFormat = new BottomAlignedPageFormat(this, newPageFormat, newPageFormat.getImageableHeight(), hf);
                    pageFormat = this.pageFormat;
                    pageHeight = (int)(pageFormat.getImageableHeight() / pixelScale);
                    bounds = new Rectangle(0, (int)(-pageOffset + carryHeight), mediaWidth, Integer.MAX_VALUE);

                    pageClip = new Rectangle((int)(pageFormat.getImageableX() / pixelScale), (int)(pageFormat.getImageableY() / pixelScale), (int)(pageFormat.getImageableWidth() / pixelScale), (int)(pageFormat.getImageableHeight() / pixelScale));
                    pageClip.x = 0;
                    pageClip.y = 0;
                    hfClip = new Rectangle(bounds.x, bounds.y, bounds.width, hf);
                }
                layoutView(hfClip, firstPageFooterView);
            }
        }
        else if(footerView != null)
        {
            if(footerHtml.indexOf(decodeString("")) != -1)
            {
                String html = StyleMetrics.replaceAllOccurrences(footerHtml, decodeString(""), (currentPageIndex + 1) + "");
                footerDoc = new EditorSettings();
                footerDoc.setHtml(decodeString("") + html + decodeString(""));
                footerView = footerDoc.getEditorPane().getUI().getRootView(footerDoc.getEditorPane());
            }
            footerView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);
            int hf = (int)(footerView.getMinimumSpan(View.Y_AXIS) * pixelScale);
            Rectangle hfClip = new Rectangle(bounds.x, bounds.y, bounds.width, hf);
            if(hf > pageFormat.getHeight() - pageFormat.getImageableY() - pageFormat.getImageableHeight())
            {
                PageFormat newPageFormat = (PageFormat)pageFormat.clone();
                this.pageFormat = new BottomAlignedPageFormat(this, newPageFormat, newPageFormat.getImageableHeight(), hf);
                pageFormat = this.pageFormat;
                pageHeight = (int)(pageFormat.getImageableHeight() / pixelScale);
                bounds = new Rectangle(0, (int)(-pageOffset + carryHeight), mediaWidth, Integer.MAX_VALUE);

                pageClip = new Rectangle((int)(pageFormat.getImageableX() / pixelScale), (int)(pageFormat.getImageableY() / pixelScale), (int)(pageFormat.getImageableWidth() / pixelScale), (int)(pageFormat.getImageableHeight() / pixelScale));
                pageClip.x = 0;
                pageClip.y = 0;
                
                hfClip = new Rectangle(bounds.x, bounds.y, bounds.width, hf);
            }
                
            layoutView(hfClip, footerView);
        }
        
        // The note is rebuilt from noteHtml on every page so that each copy carries its own page
        // number.
        if(hasNoteText)
        {
            EditorSettings doc = new EditorSettings();
            String html = StyleMetrics.replaceAllOccurrences(noteHtml, decodeString(""), (currentPageIndex + 1) + "");
            doc.setHtml(decodeString("") + html + decodeString(""));
            int hf;
            View noteView = doc.getEditorPane().getUI().getRootView(doc.getEditorPane());
            
            noteView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);
            hf = (int)(noteView.getMinimumSpan(View.Y_AXIS) * pixelScale);
            layoutView(new Rectangle(bounds.x, bounds.y, bounds.width, hf), noteView);
        }
        
        // The banner is laid out at x 0 on every page.
        if(bannerView != null)
        {
            bannerView.setSize((int)(pageFormat.getImageableWidth() / pixelScale), Integer.MAX_VALUE);
            int hf = (int)(bannerView.getMinimumSpan(View.Y_AXIS) * pixelScale);
            
            layoutView(new Rectangle(0, bounds.y, bounds.width, hf), bannerView);
        }

        // Body layout returns true when any part of the document was placed or pushed on this
        // page.
        boolean finished = layoutView(bounds, rootView);
        if(finished)
        {
            // Ids for the information objects are reserved from page 0 only once its layout is
            // done, and only with writeInfo.
            if(writeInfo && currentPageIndex == 0 && !pages.isEmpty())
            {
                PdfExporter page = (PdfExporter)pages.get(0);
                startPage = page.newPageId();
                lastPage = page.newSectionId();
                page.newIdFor(lastPage);
                page.newIdFor(lastPage);
            }
            return PAGE_EXISTS;
        }

        // Nothing was placed, so the last entry of pages, left from this empty pass, is dropped
        // before writing.
        pages.remove(pages.size() - 1);
    
        // Counters are reset so that a later export starts from page 0 again.
        pageOffset = 0.0;
        pageHeight = 0.0;
        currentPageIndex = -1;
        writeDocument();

        return NO_SUCH_PAGE;
    }

    /**
     * When true, writeDocument removes pages that have no text block or whose visible flag is
     * false.
     */
    public void setDropBreaks(boolean dropBreaks)
    {
        this.dropBreaks = dropBreaks;
    }

    /**
     * Constructs a TrialChecker for this writer; any error it throws is ignored, so construction
     * does not fail here.
     */
    void initFonts()
    {
        try
        {
            new TrialChecker(this);
        }
        catch(Throwable t)
        {
        }
    }
    
    /**
     * Wraps the HTML in a constant prefix and suffix, renders it in a new EditorSettings and keeps
     * the root view, which printPage lays out on every page.
     */
    public void setBannerHtml(String bannerHtml)
    {
        EditorSettings doc = new EditorSettings();
        
        doc.setHtml(decodeString("") + bannerHtml + decodeString(""));
        bannerView = doc.getEditorPane().getUI().getRootView(doc.getEditorPane());

        this.bannerHtml = bannerHtml;
    }
    
    /**
     * Keeps the HTML for per-page rebuilding, builds the view used on page 0, and stores its plain
     * text in bannerText so that its characters are included when font widths are gathered.
     */
    public void setFirstPageHeader(String html)
    {
        this.firstPageHeaderHtml = html;
        
        EditorSettings headerDoc = new EditorSettings();
        headerDoc.setHtml(decodeString("") + html + decodeString(""));
        firstPageHeaderView = headerDoc.getEditorPane().getUI().getRootView(headerDoc.getEditorPane());
        try
        {
            bannerText = headerDoc.getEditorPane().getDocument().getText(0, headerDoc.getEditorPane().getDocument().getLength());
        }
        catch(Throwable t)
        {
        }
    }
    
    /**
     * Like setFirstPageHeader; the plain text goes to footerTextAlt for the same width gathering.
     */
    public void setFirstPageFooter(String html)
    {
        this.firstPageFooterHtml = html;
        
        EditorSettings footerDoc = new EditorSettings();
        footerDoc.setHtml(decodeString("") + html + decodeString(""));
        firstPageFooterView = footerDoc.getEditorPane().getUI().getRootView(footerDoc.getEditorPane());
        try
        {
            footerTextAlt = footerDoc.getEditorPane().getDocument().getText(0, footerDoc.getEditorPane().getDocument().getLength());
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Walks from the view's element up through its ancestors and returns the first one whose class
     * attribute equals one constant, ignoring case, or null if none does.
     */
    public Element findClassElement(View parent)
    {
        Element elem = parent.getElement();
        while(elem != null)
        {
            if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * Rewrites one marker into another, keeps the HTML for per-page rebuilding in printPage,
     * builds the header view now, and stores its plain text in headerText for width gathering.
     */
    public void setHeaderHtml(String html)
    {
        if(html != null && html.indexOf(decodeString("")) != -1)
        {
            html = StyleMetrics.replaceAllOccurrences(html, decodeString(""), decodeString(""));
        }
        headerHtml = html;
        headerDoc = new EditorSettings();
        headerDoc.setHtml(decodeString("") + html + decodeString(""));
        headerView = headerDoc.getEditorPane().getUI().getRootView(headerDoc.getEditorPane());
        try
        {
            headerText = headerDoc.getEditorPane().getDocument().getText(0, headerDoc.getEditorPane().getDocument().getLength());
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Same as setHeaderHtml for the footer; the plain text goes to footerText.
     */
    public void setFooterHtml(String html)
    {
        if(html != null && html.indexOf(decodeString("")) != -1)
        {
            html = StyleMetrics.replaceAllOccurrences(html, decodeString(""), decodeString(""));
        }
        footerHtml = html;
        footerDoc = new EditorSettings();
        footerDoc.setHtml(decodeString("") + html + decodeString(""));
        footerView = footerDoc.getEditorPane().getUI().getRootView(footerDoc.getEditorPane());
        try
        {
            footerText = footerDoc.getEditorPane().getDocument().getText(0, footerDoc.getEditorPane().getDocument().getLength());
        }
        catch(Throwable t)
        {
        }
    }

    /**
     * Turns on the note, which printPage rebuilds from this HTML on every page.
     */
    public void setNoteHtml(String html)
    {
        hasNoteText = true;

        noteHtml = html;
    }

    /**
     * Exports doc to out with the given page format. The media size is taken from the format's
     * full width and height in points, and every page is laid out and the PDF written before this
     * returns.
     */
    public void startExport(OutputStream out, EditorSettings doc, PageFormat pageFormat)
    {
        output = out;
        
        sourceDocument = doc;
        editorPane = doc.getEditorPane();
        tracker = new MediaTracker(editorPane);

        this.pageFormat = pageFormat;

        mediaWidth = (int)this.pageFormat.getWidth();
        mediaHeight = (int)this.pageFormat.getHeight();
        
        if(doc.getPageFormat() != null)
        {
        }
        
        writeDocumentPages();
    }
    
    /**
     * Same as startExport, but asks for a page format through the printer job's page dialog, which
     * returns the default page unchanged if the dialog is cancelled.
     */
    public void startExportDefault(OutputStream out, EditorSettings doc)
    {
        output = out;
        
        sourceDocument = doc;
        editorPane = doc.getEditorPane();
        tracker = new MediaTracker(editorPane);

        printerJob = PrinterJob.getPrinterJob();
        pageFormat = printerJob.pageDialog(printerJob.defaultPage());
        
        mediaWidth = (int)pageFormat.getWidth();
        mediaHeight = (int)pageFormat.getHeight();
        
        writeDocumentPages();
    }
    
    /**
     * Runs printPage for pages 0, 1, 2 and so on until it returns NO_SUCH_PAGE; that last call is
     * the one that writes the PDF. Annotations and rendered-view records are cleared afterwards so
     * that they do not carry into another export.
     */
    void writeDocumentPages()
    {
        // Flow-shift state from an earlier export is cleared first.
        pendingShift = null;
        flowSteps = 0;
        
        int pageNumber = 0;
        int result = PAGE_EXISTS;
        while(result == PAGE_EXISTS)
        {
            result = printPage(pageFormat, pageNumber);
            pageNumber += 1;
        }
        annotations.clear();
        renderedViews.clear();
    }

    /**
     * Same ancestor walk as findClassElement with another class name. layoutView moves a view that
     * is itself such an element into the area below the body.
     */
    public Element findHeaderElement(View parent)
    {
        Element elem = parent.getElement();
        while(elem != null)
        { 
            if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * Ancestor walk that matches two class names. For the second one, the element's removeToken
     * attribute is URL-decoded and, under the condition below, installed with setFooterHtml when
     * it differs from the current footer, so markup in the body can change the footer from that
     * page on.
     */
    public Element findLinkElement(View parent, Rectangle bounds)
    {
        Element elem = parent.getElement();
        while(elem != null)
        { 
            if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                return elem;
            }
            else if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
                    && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
                    && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                String value = (String)elem.getAttributes().getAttribute(EditableHtmlDocument.removeToken);
                if(value != null && elem.getAttributes().containsAttribute(EditableHtmlDocument.removeToken, value))
                {
                    try
                    {
                        // Only the marked element's own view changes the footer, and only when it
                        // lies below the page top and not past pageHeight, so an element further
                        // down waits for its own page.
                        if(bounds.y > 0 && parent.getElement() == elem && pageHeight >= bounds.y)
                        {
                            String text = URLDecoder.decode(value, decodeString(""));
                            if(footerHtml != null && !footerHtml.equals(text))
                            {
                                setFooterHtml(text);
                            }
                            else if(footerHtml == null)
                            {
                                setFooterHtml(text);
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * Same walk with another class name. layoutView moves a view that is itself such an element
     * into the top margin.
     */
    public Element findFooterElement(View parent)
    {
        Element elem = parent.getElement();
        while(elem != null)
        { 
            if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * Like findLinkElement, but the decoded value becomes the header through setHeaderHtml.
     */
    public Element findFooterLinkElement(View parent, Rectangle bounds)
    {
        Element elem = parent.getElement();
        while(elem != null)
        { 
            if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                return elem;
            }
            else if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
                    && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
                    && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                String value = (String)elem.getAttributes().getAttribute(EditableHtmlDocument.removeToken);
                if(value != null && elem.getAttributes().containsAttribute(EditableHtmlDocument.removeToken, value))
                {
                    try
                    {
                        // Same placement rule as in findLinkElement: only the element's own view,
                        // within the current page, changes the header.
                        if(bounds.y > 0 && parent.getElement() == elem && pageHeight >= bounds.y)
                        {
                            String text = URLDecoder.decode(value, decodeString(""));
                            if(headerHtml != null && !headerHtml.equals(text))
                            {
                                setHeaderHtml(text);
                            }
                            else if(headerHtml == null)
                            {
                                setHeaderHtml(text);
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * Ancestor walk that matches an id attribute instead of a class.
     */
    public Element findIdElement(View parent)
    {
        Element elem = parent.getElement();
        while(elem != null)
        { 
            if(elem.getAttributes().getAttribute(HTML.Attribute.ID) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.ID).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.ID, elem.getAttributes().getAttribute(HTML.Attribute.ID)))
            {
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * Removes every descendant of parent, but not parent itself, from renderedViews so that they
     * are laid out again.
     */
    public void removeRenderedViews(View parent)
    {
        for(int i = 0; i < parent.getViewCount(); i++)
        {
            renderedViews.remove(parent.getView(i));
            removeRenderedViews(parent.getView(i));
        }
    }

    /**
     * Finds the nearest ancestor with one element name, then walks its children from the first
     * while each carries one id, using their view heights. With calc, each such child is cleared
     * from renderedViews and laid out again at childRect, repeating it on the current page, and
     * the last height is returned; without calc the heights are summed. childRect is moved down in
     * both modes, so the caller's rectangle changes; e.g. rows of 20 and 25 from y 100 end at y
     * 145, returning 25 with calc and 45 without.
     */
    public float measureBlockHeight(View parent, Shape childRect, boolean calc)
    {
        float factor = 0.0f;
        Element elem = parent.getElement();
        Element ancestor = null;
        while(elem != null)
        { 
            if(elem.getName().equals(decodeString("")))
            {
                ancestor = elem;
                break;
            }
            elem = elem.getParentElement();
        }
        
        if(ancestor != null)
        {
            // inHeaderLoop stops the table rows laid out here from calling back into this method.
            inHeaderLoop = true;
            for(int i = 0; i < ancestor.getElementCount(); i++)
            {
                Element currentElem = ancestor.getElement(i);
                AttributeSet attr = currentElem.getAttributes();
                if(attr.getAttribute(HTML.Attribute.ID) == null
                   || !attr.getAttribute(HTML.Attribute.ID).toString().equalsIgnoreCase(decodeString(""))
                   || !attr.containsAttribute(HTML.Attribute.ID, attr.getAttribute(HTML.Attribute.ID)))
                {
                    // The walk stops at the first child without the id, so only a leading run of
                    // such rows counts.
                    break;
                }
                View findView = StyleMetrics.findViewForElement(currentElem, editorPane);
                if(calc)
                {
                    removeRenderedViews(findView);
                    layoutView(childRect, findView);
                }
                float viewHeight = ((BoxView)findView).getHeight();
                ((Rectangle)childRect).y = java.lang.Math.round(((Rectangle)childRect).y + viewHeight);
                if(calc)
                {
                    factor = viewHeight;
                } 
                else if(!calc)
                {
                    factor += viewHeight;
                    ((BoxView)findView).getHeight();
                }
            }
            inHeaderLoop = false;
            return factor;
        }
        
        return factor;
    }

    /**
     * Same walk with another class name; layoutView moves a view that is itself such an element
     * into the top margin.
     */
    Element findClassElementAlt(View parent)
    {
        Element elem = parent.getElement();
        while(elem != null)
        {
            if(elem.getAttributes().getAttribute(HTML.Attribute.CLASS) != null
               && elem.getAttributes().getAttribute(HTML.Attribute.CLASS).toString().equalsIgnoreCase(decodeString(""))
               && elem.getAttributes().containsAttribute(HTML.Attribute.CLASS, elem.getAttributes().getAttribute(HTML.Attribute.CLASS)))
            {
                return elem;
            }
            elem = elem.getParentElement();
        }
        return elem;
    }

    /**
     * When true, layoutView moves a TableView that would cross the page bottom, and that fits
     * within one page, to the next page in one piece.
     */
    public void setJustify(boolean justify)
    {
        this.justify = justify;
    }

    public boolean getJustify()
    {
        return justify;
    }

    /**
     * When true, layoutView keeps a TableRowView whole in the same way, pushing it to the next
     * page.
     */
    public void setKeepLines(boolean keepLines)
    {
        this.keepLines = keepLines;
    }

    public boolean getKeepLines()
    {
        return keepLines;
    }

    /**
     * When true, layoutView keeps a ListItemView whole in the same way, pushing it to the next
     * page.
     */
    public void setUnderlineText(boolean underlineText)
    {
        this.underlineText = underlineText;
    }

    public boolean getUnderlineText()
    {
        return underlineText;
    }

    /**
     * True when one style attribute on the view, or defined directly on its element, has one
     * value. Two element names and FloatingLineView never qualify. layoutView treats a match as a
     * break inside this view.
     */
    boolean isPageBreakView(View view)
    {
        if(!view.getElement().getName().equals(decodeString(""))
           && !view.getElement().getName().equals(decodeString(""))
           && !(view instanceof FloatingLineView))
        {
            AttributeSet attr = view.getAttributes();
            if(attr.getAttribute(decodeString("")) != null
               && attr.containsAttribute(decodeString(""), attr.getAttribute(decodeString("")))
               && attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString("")))
            {
                return true;
            }
            attr = view.getElement().getAttributes();
            if(attr.isDefined(decodeString(""))
               && attr.getAttribute(decodeString("")) != null
               && attr.containsAttribute(decodeString(""), attr.getAttribute(decodeString("")))
               && attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString("")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test with another attribute or value. layoutView checks it on the previous sibling, so
     * a match forces a break before the view that follows.
     */
    boolean isBreakView(View view)
    {
        if(!view.getElement().getName().equals(decodeString(""))
           && !view.getElement().getName().equals(decodeString(""))
           && !(view instanceof FloatingLineView))
        {
            AttributeSet attr = view.getAttributes();
            if(attr.getAttribute(decodeString("")) != null
               && attr.containsAttribute(decodeString(""), attr.getAttribute(decodeString("")))
               && attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString("")))
            {
                return true;
            }
            attr = view.getElement().getAttributes();
            if(attr.getAttribute(decodeString("")) != null
               && attr.containsAttribute(decodeString(""), attr.getAttribute(decodeString("")))
               && attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString("")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * True when an attribute on the view or its element has either of two values. Unlike the two
     * tests above it applies to every element name; layoutView then pushes a box that crosses the
     * page bottom and fits on one page.
     */
    boolean isNoBreakView(View view)
    {
        AttributeSet attr = view.getAttributes();
        if(attr.getAttribute(decodeString("")) != null
           && attr.containsAttribute(decodeString(""), attr.getAttribute(decodeString("")))
           && (attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString(""))
               || attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString(""))))
        {
            return true;
        }
        attr = view.getElement().getAttributes();
        if(attr.getAttribute(decodeString("")) != null
           && attr.containsAttribute(decodeString(""), attr.getAttribute(decodeString("")))
           && (attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString(""))
               || attr.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString(""))))
        {
            return true;
        }
        return false;
    }

    /**
     * Recursively places parent and its children on the current page, returning true when anything
     * was placed or pushed, which printPage reads as the page having content. Leaves are emitted
     * when they lie inside the page. Boxes are emitted clipped to the page, or pushed whole to the
     * next page by adding to carryHeight and setting pageSplit. Views inside header or footer
     * markers skip the page checks and are not recorded in renderedViews, so they repeat.
     */
    private boolean layoutView(Shape parentRect, View parent)
    {
        boolean headerFooter = false;
        // A view that is itself a top-margin marker moves to minus the top margin in view units;
        // e.g. a 72-point margin at scale 0.75 gives -96. The finders may also replace the header
        // or footer as a side effect.
        if(findFooterLinkElement(parent, (Rectangle)parentRect) != null)
        {
            headerFooter = true;
            if(findFooterLinkElement(parent, (Rectangle)parentRect) == parent.getElement())
            {
                ((Rectangle)parentRect).y = (int)(-pageFormat.getImageableY() / pixelScale);
            }
        }
        if(findClassElementAlt(parent) != null)
        {
            headerFooter = true;
            if(findClassElementAlt(parent) == parent.getElement())
            {
                ((Rectangle)parentRect).y = (int)(-pageFormat.getImageableY() / pixelScale);
            }
        }
        if(findFooterElement(parent) != null)
        {
            headerFooter = true;
            if(findFooterElement(parent) == parent.getElement())
            {
                ((Rectangle)parentRect).y = (int)(-pageFormat.getImageableY() / pixelScale);
            }
        }
        boolean isLinkElement = false;
        // These two markers move the view below the body, to the imageable height in view units.
        if(findLinkElement(parent, (Rectangle)parentRect) != null)
        {
            headerFooter = true;
            isLinkElement = true;
            if(findLinkElement(parent, (Rectangle)parentRect) == parent.getElement())
            {
                ((Rectangle)parentRect).y = (int)(pageFormat.getImageableHeight() / pixelScale);
            }
        }
        if(findHeaderElement(parent) != null)
        {
            headerFooter = true;
            if(findHeaderElement(parent) == parent.getElement())
            {
                ((Rectangle)parentRect).y = (int)(pageFormat.getImageableHeight() / pixelScale);
            }
        }
        
        // A leaf that was already emitted counts as placed without being drawn again; rules are
        // exempt and go through their own check below.
        if(!headerFooter && parent.getElement().isLeaf() && renderedViews.contains(parent) && !(parent instanceof RuleView))
        {
            return true;
        }

        boolean renderedChild = false;
        Rectangle bounds = pageClip;
        boolean collapsibleMargins = StyleMetrics.hasOffsetAttributeChecked(parent) && parent instanceof BoxMetrics && ((BoxMetrics)parent).isCollapsed();
        
        // Collapsed-margin boxes shift themselves by pageOffset, adding carryHeight unless the
        // parent element has one particular name. In a header or footer they are moved by the
        // margin instead.
        if(!headerFooter && collapsibleMargins)
        {
            if(parent.getElement().getParentElement().getName().equals(decodeString("")))
            {
                ((Rectangle)parentRect).y = (int)(((Rectangle)parentRect).y - pageOffset);
            }
            else
            {
                ((Rectangle)parentRect).y = (int)(((Rectangle)parentRect).y - pageOffset + carryHeight);
            }
        }
        else if(headerFooter && collapsibleMargins)
        {
            if(isLinkElement)
            {
                ((Rectangle)parentRect).y = (int)(((Rectangle)parentRect).y + pageFormat.getImageableHeight() / pixelScale);
            }
            else
            {
                ((Rectangle)parentRect).y = (int)(((Rectangle)parentRect).y - pageFormat.getImageableY() / pixelScale);
            }
        }

        try
        {
            // A view that matches the style sheet's display marker is skipped together with its
            // whole subtree.
            if(parent.getAttributes() != null && StyleMetrics.hasDisplayMarker(parent, ((HTMLDocument)parent.getDocument()).getStyleSheet()))
            {
                return false;
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        
        // Leaf path: views with no children that are not break or no-break views and not of one
        // element name.
        if(parent.getViewCount() <= 0 && !isPageBreakView(parent) && !isBreakView(parent) && !isPageBreakView(parent) && !isNoBreakView(parent) && !parent.getElement().getName().equals(decodeString("")))
        {
            // Table borders are left out here; other leaves need their bottom at or below the top
            // of the page unless they belong to a header or footer.
            if(!(parent instanceof TableBorderView) && (parentRect.getBounds().getMaxY() >= bounds.getY() || headerFooter))
            {
                if(parent.getElement().isLeaf() && !(parent instanceof ImageView))
                {
                    try
                    {
                        // Whitespace-only text returns false, so such a leaf does not count as
                        // placed content.
                        if(parent.getElement().getDocument().getText(parent.getStartOffset(), parent.getEndOffset() - parent.getStartOffset()).trim().equals(""))
                        {
                            return renderedChild;
                        }
                    }
                    catch(Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                renderedChild = true;
                // By operator precedence, a leaf taller than the page that touches it, or any
                // header or footer leaf, is emitted even though it cannot fit.
                if(parentRect.getBounds().getHeight() > bounds.getHeight() && parentRect.intersects(bounds) || headerFooter)
                {
                    try
                    {
                        if(!renderedViews.contains(parent))
                        {
                            boolean emptyImage = false;
                            if(parent instanceof ImageView)
                            {
                                // Images with no data, or whose size rounds to 0 points in either
                                // direction, are skipped; e.g. a 1-pixel-wide image at scale 0.75
                                // gives (int)0.75 = 0.
                                if(((ImageView)parent).resolveImage() == null)
                                {
                                    emptyImage = true;
                                }
                                else if((int)(((ImageView)parent).resolveImage().getWidth(editorPane) * pixelScale) == 0
                                        || (int)(((ImageView)parent).resolveImage().getHeight(editorPane) * pixelScale) == 0)
                                {
                                    emptyImage = true;
                                }
                            }
                            if(!emptyImage)
                            {
                                pageWriter.addViewElement(parent, (Rectangle)parentRect);
                            }
                        }
                    }
                    catch(Throwable t)
                    {
                        t.printStackTrace();
                    }
                }
                else if(parentRect.getBounds().getY() >= bounds.getY() || headerFooter)
                {
                    // A leaf that lies fully inside the page is emitted; form fields are
                    // positioned through placeComponent instead.
                    if(parentRect.getBounds().getMaxY() <= bounds.getMaxY())
                    {
                        if(parent instanceof FormFieldView)
                        {
                            placeComponent(parent, (Rectangle)parentRect);
                            return renderedChild;
                        }
                        try
                        {
                            if(!renderedViews.contains(parent))
                            {
                                boolean emptyImage = false;
                                if(parent instanceof ImageView && ((int)(((ImageView)parent).resolveImage().getWidth(editorPane) * pixelScale) == 0
                                                                   || (int)(((ImageView)parent).resolveImage().getHeight(editorPane) * pixelScale) == 0))
                                {
                                    emptyImage = true;
                                }
                                if(!emptyImage)
                                {
                                    pageWriter.addViewElement(parent, (Rectangle)parentRect);
                                }
                            }
                        }
                        catch(Throwable t)
                        {
                        }
                        if(parent instanceof ImageSource)
                        {
                        }
                    }
                    else if(parentRect.getBounds().getY() < pageHeight)
                    {
                        // A leaf that starts on the page but crosses its bottom shortens
                        // pageHeight to its top, so printPage starts the next page there. E.g.
                        // page height 1000 and a line at 980 of height 30 make page 1 start at
                        // document y 980.
                        pageHeight = parentRect.getBounds().getY();
                    }
                }
            }
        }
        else
        {
            // Marked boxes get an opening element before their children and a closing one after
            // them, with true and then false.
            boolean hasTag = StyleMetrics.hasImageMarker(parent, ((HTMLDocument)parent.getDocument()).getStyleSheet());
            if(hasTag)
            {
                pageWriter.addBoxElement(parent, (Rectangle)parentRect, true);
                // A box already emitted that lies off this page is moved far above every page and
                // treated like header or footer content, so the break checks below skip it.
                if(renderedViews.contains(parent) && !((Rectangle)parentRect).intersects(bounds))
                {
                    ((Rectangle)parentRect).y = -1000000;
                    headerFooter = true;
                }
            }
            if(parent instanceof RuleView)
            {
                Rectangle newBounds = new Rectangle(((Rectangle)parentRect).x, ((Rectangle)parentRect).y, ((Rectangle)parentRect).width, ((Rectangle)parentRect).height);

                // Zero sizes become 1 because Rectangle.intersects is false for an empty
                // rectangle, which would hide hairline rules.
                if(newBounds.height == 0)
                {
                    newBounds.height = 1;
                }
                if(newBounds.width == 0)
                {
                    newBounds.width = 1;
                }
                if((!renderedViews.contains(parent) && newBounds.y + newBounds.height <= bounds.y + bounds.getHeight()) || newBounds.intersects(bounds) || headerFooter)
                {
                    pageWriter.addTextElement(parent, newBounds);
                    if(!headerFooter)
                    {
                        renderedViews.add(parent);
                    }
                }
            }
            else if(parent instanceof BoxView)
            {
                try
                {
                Rectangle newBounds = new Rectangle(((Rectangle)parentRect).x, ((Rectangle)parentRect).y, ((Rectangle)parentRect).width, ((Rectangle)parentRect).height);
                
                if(newBounds.height == 0)
                {
                    newBounds.height = 1;
                }
                if(newBounds.width == 0)
                {
                    newBounds.width = 1;
                }
                
                // Keep-together cases for a table, row or list item (chosen by the three flags) or
                // a no-break box that crosses the bottom, touches the page and fits within one
                // page height. carryHeight grows by the space left below the box's top; e.g. page
                // height 1000 and a box at 900 add 100, and the box starts the next page.
                if(parent instanceof TableView 
                   && !renderedViews.contains(parent) 
                   && getJustify())
                {
                    if(newBounds.y + newBounds.height > bounds.y + bounds.getHeight() && !headerFooter && newBounds.intersects(bounds) && newBounds.height <= bounds.getHeight())
                    {
                        carryHeight += (float)(bounds.height - newBounds.y);
                        pageSplit = true;
                        return true;
                    }
                }
                else if(parent instanceof TableRowView 
                        && !renderedViews.contains(parent) 
                        && getKeepLines())
                {
                    if(newBounds.y + newBounds.height > bounds.y + bounds.getHeight() && !headerFooter && newBounds.intersects(bounds) && newBounds.height <= bounds.getHeight())
                    {
                        carryHeight += (float)(bounds.height - newBounds.y);
                        pageSplit = true;
                        return true;
                    }
                }
                else if(parent instanceof ListItemView 
                        && !renderedViews.contains(parent) 
                        && getUnderlineText())
                {
                    if(newBounds.y + newBounds.height > bounds.y + bounds.getHeight() && !headerFooter && newBounds.intersects(bounds) && newBounds.height <= bounds.getHeight())
                    {
                        carryHeight += (float)java.lang.Math.round(bounds.height - newBounds.y);
                        pageSplit = true;
                        return true;
                    }
                }
                else if((!renderedViews.contains(parent)) && isPageBreakView(parent) && !splitViews.contains(parent))
                {
                    // A page break inside this view is recorded once in splitViews. The rest of
                    // the page is added to carryHeight, and pageHeight becomes the full page
                    // height, so the next page begins after it.
                    if(!headerFooter && newBounds.intersects(bounds))
                    {
                        splitViews.addElement(parent);
                        carryHeight += (float)(bounds.height - newBounds.y);
                        pageHeight = bounds.height;
                        if(parent instanceof BoxMetrics)
                        {
                            // Any extra span the box reports is carried as well.
                            carryHeight += (float)(((BoxMetrics)parent).getExtraSpan());
                        }
                        
                        // lay out following siblings with collapsed margins on this page as well
                        if(!headerFooter)
                        {
                            int i = StyleMetrics.getViewIndexInParent(parent);
                            int size = parent.getParent().getViewCount();
                            if(size > i + 1)
                            {
                                for(int z = i + 1; z < size; z++)
                                {
                                    View nextRegion = parent.getParent().getView(z);
                                    if(StyleMetrics.hasOffsetAttributeChecked(nextRegion) 
                                       || (nextRegion instanceof BoxMetrics && ((BoxMetrics)nextRegion).isCollapsed()))
                                    {
                                        Shape childRect = parent.getParent().getChildAllocation(z, parentRect);
                                        if(childRect != null)
                                        {
                                            lastChildPosition = z;
                                            lastShape = (Rectangle)parentRect;
                                            if(layoutView(childRect, nextRegion))
                                            {
                                                renderedChild = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        
                        pageSplit = true;
                        return true;
                    }
                }
                else
                {
                    int viewIndex;
                    // A break after the previous sibling pushes this view. The collapsed-sibling
                    // loop in this branch starts at this view itself.
                    if(!renderedViews.contains(parent) && !splitViews.contains(parent)
                       && (viewIndex = StyleMetrics.getViewIndexInParent(parent)) > 0
                       && isBreakView(parent.getParent().getView(viewIndex - 1)))
                    {
                        if(!headerFooter && newBounds.intersects(bounds))
                        {
                            splitViews.addElement(parent);
                            carryHeight += (float)(bounds.height - newBounds.y);

                            if(!headerFooter)
                            {
                                int i = StyleMetrics.getViewIndexInParent(parent);
                                int size = parent.getParent().getViewCount();
                                if(size > i)
                                {
                                    for(int z = i; z < size; z++)
                                    {
                                        View nextRegion = parent.getParent().getView(z);
                                        if(StyleMetrics.hasOffsetAttributeChecked(nextRegion) 
                                           || (nextRegion instanceof BoxMetrics && ((BoxMetrics)nextRegion).isCollapsed()))
                                        {
                                            Shape childRect = parent.getParent().getChildAllocation(z, parentRect);
                                            if(childRect != null)
                                            {
                                                lastChildPosition = z;
                                                lastShape = (Rectangle)parentRect;
                                                if(layoutView(childRect, parent.getParent().getView(z)))
                                                {
                                                    renderedChild = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            
                            pageSplit = true;
                            return true;
                        }
                    }
                    else if(!renderedViews.contains(parent) && isNoBreakView(parent)
                            && newBounds.y + newBounds.height > bounds.y + bounds.getHeight() && !headerFooter
                            && newBounds.intersects(bounds) && newBounds.height <= bounds.getHeight())
                    {
                        carryHeight += (float)java.lang.Math.round(bounds.height - newBounds.y);
                        pageSplit = true;
                        return true;
                    }
                }
                // FloatingLineView and one other view class go to the marker branch below unless
                // they were already emitted.
                if((!(parent instanceof FloatingLineView) && !parent.getClass().getName().equals(decodeString(""))) || renderedViews.contains(parent))
                {
                    // Emitted when not yet emitted and ending above the page bottom, when it
                    // touches the page, or when it is header or footer content.
                    if((!renderedViews.contains(parent) && newBounds.y + newBounds.height <= bounds.y + bounds.getHeight()) || newBounds.intersects(bounds) || headerFooter)
                    {
                        // Crossing the bottom: the part from its top, or from the page top, down
                        // to the page bottom is emitted as a header element; e.g. y 900 on a page
                        // of 1000 gives height 100.
                        if(newBounds.y + newBounds.height >= bounds.y + bounds.getHeight() && !headerFooter)
                        {
                            // view continues past the bottom of the page
                            if(newBounds.y < bounds.y)
                            {
                                newBounds.y = bounds.y;
                            }
                            newBounds.height = bounds.height - newBounds.y;
                            pageWriter.addHeaderElement(parent, newBounds);
                            
                            // For a table row, the heights of repeated rows are added to
                            // carryHeight, plus the clipped height when there are any.
                            // measureBlockHeight also moves parentRect.
                            if(parent instanceof TableRowView && !inHeaderLoop)
                            {
                                float prevCarryHeight = measureBlockHeight(parent, parentRect, false);
                                carryHeight += prevCarryHeight;
                                if(prevCarryHeight > 0)
                                {
                                    carryHeight += (float)newBounds.height;
                                }
                            }
                        }
                        else if(newBounds.y <= bounds.y && !headerFooter && currentPageIndex > 0)
                        {
                            // view started on a previous page
                            newBounds.height -= Math.abs(newBounds.y);
                            // Started on an earlier page: the part above the page is cut off, e.g.
                            // y -120 with height 300 becomes y 0 with height 180. For a table row,
                            // the repeated rows are laid out first and newBounds moves down below
                            // them.
                            newBounds.y = bounds.y;

                            if(parent instanceof TableRowView && !inHeaderLoop)
                            {
                                measureBlockHeight(parent, newBounds, true);
                            }
                            
                            pageWriter.addFooterElement(parent, newBounds);
                        }
                        else
                        {
                            pageWriter.addTextElement(parent, newBounds);
                        }
                        // Header and footer views are not recorded, so they are drawn again on
                        // every page.
                        if(!headerFooter)
                        {
                            renderedViews.add(parent);
                        }
                    }
                }
                else
                {
                    // Marker views are emitted only when fully inside the page. With dropBreaks,
                    // non-blank text marks the page visible so that writeDocument keeps it.
                    if(newBounds.intersects(bounds) && newBounds.y + newBounds.height <= bounds.y + bounds.getHeight() || headerFooter)
                    {
                        pageWriter.addMarkerElement(parent, newBounds);
                        if(!headerFooter && dropBreaks)
                        {
                            String text = parent.getElement().getDocument().getText(parent.getStartOffset(), parent.getEndOffset() - parent.getStartOffset());
                            if(text != null && !text.trim().equals("") && !text.trim().equals(""))
                            {
                                pageWriter.visible = true;
                            }
                        }
                        
                        if(!headerFooter)
                        {
                            renderedViews.add(parent);
                        }
                    }
                }
                } catch(Throwable t) { }
            }
            // Children are laid out in their allocations within parentRect, and a true result with
            // pageSplit set ends this page. pageSplit is cleared at the level where the pushed
            // child lies off the page or below it, and left set otherwise so that the parent's
            // loop also stops.
            for(int i = 0; i < parent.getViewCount(); i++)
            {
                Shape childRect = parent.getChildAllocation(i, parentRect);
                if(childRect != null)
                {
                    lastChildPosition = i;
                    lastShape = (Rectangle)parentRect;
                    View data = parent.getView(i);
                    // Once a split has happened, this view counts as having content even if the
                    // child returns false.
                    if(pageSplit)
                    {
                        renderedChild = true;
                    }
                    if(layoutView(childRect, data))
                    {
                        if(pageSplit)
                        {
                            if(!((Rectangle)childRect).getBounds().intersects(bounds))
                            {
                                pageSplit = false;
                                return true;
                            }
                            if(((Rectangle)childRect).y > bounds.y + bounds.height)
                            {
                                pageSplit = false;
                                return true;
                            }
                            return true;
                        }
                        renderedChild = true;
                    }
                }
            }
            
            if(hasTag)
            {
                pageWriter.addBoxElement(parent, (Rectangle)parentRect, false);
            }
        }

        return renderedChild;
    }

    /**
     * Moves rect down by the shift gathered so far. For an element with one class whose size
     * attribute is below rect's height, the difference is added to the shift for the views after
     * it; e.g. rect height 50 and a size of 30 add 20. Elements covering a single character do not
     * add to the shift.
     */
    void adjustFlowRect(View parent, Rectangle rect)
    {
        if(pendingShift != null)
        {
            rect.y += pendingShift.height;
        }
        if(parent.getElement().getAttributes().getAttribute(HTML.Attribute.CLASS) != null
           && parent.getElement().getAttributes().getAttribute(HTML.Attribute.CLASS).equals(decodeString("")))
        {
            if(parent.getElement().getAttributes().getAttribute(decodeString("")) != null
               && StyleMetrics.parseCssLength(parent.getElement().getAttributes().getAttribute(decodeString("")).toString()) < rect.height)
            {
                if(pendingShift == null)
                {
                    pendingShift = new Rectangle(0, 0, 0, 0);
                }
                if(parent.getElement().getEndOffset() != parent.getElement().getStartOffset() + 1)
                {
                    pendingShift.height = pendingShift.height + (rect.height - (int)StyleMetrics.parseCssLength(parent.getElement().getAttributes().getAttribute(decodeString("")).toString()));
                }
            }
            else if(parent.getElement().getAttributes().getAttribute(decodeString("")) != null
                    && StyleMetrics.parseCssLength(parent.getElement().getAttributes().getAttribute(decodeString("")).toString()) > rect.height)
            {
                if(pendingShift == null)
                {
                    pendingShift = new Rectangle(0, 0, 0, 0);
                }
                
            }
            else if(parent.getElement().getAttributes().getAttribute(decodeString("")) == null)
            {
            }
        }
    }

    /**
     * Positions the Swing component behind a form field. If the first child of its parent
     * container is a JPanel, that panel's first child gets rect as its bounds; otherwise the first
     * child is only looked up. Errors are printed and ignored.
     */
    void placeComponent(View view, Rectangle hfClip)
    {
        try
        {
            if(((FormFieldView)view).getComponent() == null)
            {
                return;
            }
            Container layer = ((FormFieldView)view).getComponent().getParent();
            Component comp = null;
            if(((Container)layer).getComponent(0) instanceof JPanel)
            {
                comp = ((JPanel)((Container)layer).getComponent(0)).getComponent(0);
                comp.setBounds(hfClip);
            }
            else
            {
                comp = ((Container)layer).getComponent(0);
            }

            // For image sources, the preview's size is queried with the component as observer, so
            // AWT can report the size to it once the image has loaded.
            if(comp instanceof ImageSource)
            {
                Image image = ((ImageSource)comp).getPreviewImage();
                image.getWidth(comp);
                image.getHeight(comp);
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Width in pixels of the string in defaultFont. The view and the tab size are not used, and 0
     * comes back on any error.
     */
    int stringWidthOf(String strValue, View currentView, int tabSize)
    {
        try
        {
            return Toolkit.getDefaultToolkit().getFontMetrics(defaultFont).stringWidth(strValue);
        }
        catch(Throwable t)
        {
            return 0;
        }
    }

    /**
     * Returns the font key for a view: its family, or a fallback family when the font cannot show
     * all of the view's text, passed through name substitutions and given a style suffix,
     * lowercased with spaces turned into hyphens. scanFontDirectory builds its keys in the same
     * pattern, which lets loadFont and resolveFontFile find the files. The first call after page 0
     * also gathers fullPageText, the text used for font widths.
     */
    String buildFontKey(View currentView)
    {
        AttributeSet attr = currentView.getAttributes();

        String fontAlias = "";
        String text = "";
        try
        {
            if(fullPageText == null)
            {
                fullPageText = editorPane.getDocument().getText(((EditableHtmlDocument)editorPane.getDocument()).getBodyElement().getStartOffset(),
                                                                 ((EditableHtmlDocument)editorPane.getDocument()).getBodyElement().getEndOffset() - ((EditableHtmlDocument)editorPane.getDocument()).getBodyElement().getStartOffset());
                if(bannerHtml != null)
                {
                    fullPageText += bannerHtml;
                }
                if(headerText != null)
                {
                    fullPageText += headerText + decodeString("");
                }
                if(footerText != null)
                {
                    fullPageText += footerText + decodeString("");
                }
                if(bannerText != null)
                {
                    fullPageText += bannerText + decodeString("");
                }
                if(footerTextAlt != null)
                {
                    fullPageText += footerTextAlt + decodeString("");
                }
                
                fullPageText += decodeString("");
                fullPageText += decodeString("");
                if(CssLabelView.textTransformed)
                {
                    fullPageText += fullPageText.toUpperCase();
                }
                fullPageText += fullPageText.toLowerCase();
            }
            text = currentView.getElement().getDocument().getText(currentView.getStartOffset(), currentView.getEndOffset() - currentView.getStartOffset());
        } 
        catch(Throwable t) 
        { 
            t.printStackTrace();
        }

        Font fontSet = null;
        String fontName = "";
        if(attr.getAttribute(CSS.Attribute.FONT_FAMILY) != null)
        { 
            fontSet = currentView instanceof LabelView ? ((LabelView)currentView).getFont() : ((HTMLDocument)currentView.getDocument()).getStyleSheet().getFont(attr);
            // canDisplayUpTo returns -1 only when every character is displayable, so any gap
            // switches to the fallback family.
            if(fontSet.canDisplayUpTo(text) != -1)
            {
                fontName = decodeString("");
            }
            else
            {
                fontName = fontSet.getFamily(Locale.US);
            }
        }
        else
        {
            fontSet = currentView instanceof LabelView ? ((LabelView)currentView).getFont() : ((HTMLDocument)currentView.getDocument()).getStyleSheet().getFont(attr);
            if(fontSet.canDisplayUpTo(text) != -1)
            {
                fontName = decodeString("");
            }
            else
            {
                fontName = fontSet.getFamily(Locale.US);
            }
        }

        // Text of label views in one family is appended to fullPageText so that its glyphs also
        // get widths.
        if(fontSet != null && fontSet.getFamily().equalsIgnoreCase(decodeString("")) && currentView instanceof CssLabelView)
        {
            Segment viewText = ((CssLabelView)currentView).getText(currentView.getStartOffset(), currentView.getEndOffset());
            if(viewText != null)
            {
                fullPageText += viewText.toString();
            }
        }

        // Name substitutions run in sequence on the lowercased name, so an earlier result can
        // match a later test.
        fontName = fontName.toLowerCase();
        if(fontName.equals(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equals(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equals(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equals(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equalsIgnoreCase(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equalsIgnoreCase(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equalsIgnoreCase(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equalsIgnoreCase(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equalsIgnoreCase(decodeString("")))
        {
            fontName = decodeString("");
        }
        if(fontName.equalsIgnoreCase(decodeString("")))
        {
            fontName = decodeString("");
        }

        // Bold and italic each pick a suffix, and plain faces also go through a suffix branch.
        if(fontSet.isBold())
        {
            if(fontSet.isItalic())
            {
                fontAlias = fontName + decodeString("");
            }
            else
            {
                fontAlias = fontName + decodeString("");
            }
        }
        else if(fontSet.isItalic())
        {
            fontAlias = fontName + decodeString("");
        }
        else
        {
            fontAlias = fontName + decodeString("");
        }

        return fontAlias.replace(' ', '-');
    }

    String fontFamilyOf(View currentView)
    {
        return PdfFontMetrics.mapFontName(currentView);
    }

    /**
     * Maps a view's StyleConstants family, with spaces removed and a style suffix added, to an
     * alias from a fixed table that is filled on first use. Names not in the table fall back by
     * their suffix to one of four aliases.
     */
    String resolveFontAlias(View currentView)
    {
        AttributeSet attr = currentView.getAttributes();
        String fontName = StyleConstants.getFontFamily(currentView.getAttributes());
        
        fontName = StyleMetrics.replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(fontName, " ", ""), " ", "");
        
        String fontAlias;
        if(fontAliases.isEmpty())
        {
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
            fontAliases.put(decodeString(""), decodeString(""));
        }
        // Plain faces get no suffix here, unlike in buildFontKey.
        if(StyleConstants.isBold(attr))
        {
            if(StyleConstants.isItalic(attr))
            {
                fontName = fontName + decodeString("");
            }
            else
            {
                fontName = fontName + decodeString("");
            }
        }
        else if(StyleConstants.isItalic(attr))
        {
            fontName = fontName + decodeString("");
        }

        if(fontAliases.get(fontName.toLowerCase()) != null)
        {
            fontAlias = (String)fontAliases.get(fontName.toLowerCase());
        }
        else if(fontName.endsWith(decodeString("")))
        {
            fontAlias = decodeString("");
        }
        else if(fontName.endsWith(decodeString("")))
        {
            fontAlias = decodeString("");
        }
        else if(fontName.endsWith(decodeString("")))
        {
            fontAlias = decodeString("");
        }
        else
        {
            fontAlias = decodeString("");
        }

        return fontAlias;
    }

    /**
     * Line height in points for a glyph view: the style font is scaled by pixelScale and
     * FontMetrics.getHeight adds ascent, descent and leading; e.g. a 16-pixel font at 0.75 is
     * measured at 12. A view whose text cannot be read gives 0, and so do other views.
     */
    int lineHeightOf(View currentView)
    {
        float factor = (float)pixelScale;
        
        if(currentView instanceof GlyphView)
        {
            try
            {
                ((GlyphView)currentView).getText(currentView.getStartOffset(), currentView.getEndOffset()).toString();
                
                Font font = ((HTMLDocument)currentView.getDocument()).getStyleSheet().getFont(currentView.getAttributes());
                Font fontSet = font.deriveFont(font.getSize() * factor);

                return Toolkit.getDefaultToolkit().getFontMetrics(fontSet).getHeight();
            } 
            catch(Throwable t) 
            {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Width in points of a glyph view's text or of an image view. For the glyph-code format, the
     * text is measured through measureTextWidth with the font that will be embedded, at its size
     * times pixelScale, and cached. Otherwise PdfFontMetrics measures it with the mapped font
     * name. Errors give 0.
     */
    double spanWidthOf(View currentView)
    {
        double factor = pixelScale;

        if(currentView instanceof GlyphView)
        {
            try
            {
                String text = ((GlyphView)currentView).getText(currentView.getStartOffset(), currentView.getEndOffset()).toString();

                double spacing = 0;
                if(text.length() > 0)
                {
                    spacing = (text.length() - 1) * letterSpacing;
                }
                
                Font fontSet = currentView instanceof LabelView ? ((LabelView)currentView).getFont() : ((HTMLDocument)currentView.getDocument()).getStyleSheet().getFont(currentView.getAttributes());
                // The key includes the font's description, so the same text in another size or
                // style is measured again. Only the glyph-code branch stores into the cache.
                String cacheKey = fontSet.toString() + "" + text;
                Double cached = (Double)widthCache.get(cacheKey);
                if(cached != null)
                {
                    return cached;
                }
                
                fontSet.deriveFont(fontSet.getStyle(), fontSet.getSize2D());

                if(outputFormat != null && outputFormat.equalsIgnoreCase(decodeString("")))
                {
                    // buildFontKey also sets currentFontKey, which later encode calls use.
                    currentFontKey = buildFontKey(currentView);
                    
                    // The size given to loadFont does not change the width, because
                    // measureTextWidth derives the font again at 1000 points.
                    Font newFont = loadFont(currentFontKey, fontSet.getSize2D());
                    FontRenderContext frc = (FontRenderContext)createRenderContext(newFont);
                    char[] chars = text.toCharArray();
                    
                    int direction;
                    if(chars.length > 0 && (Character.getDirectionality(chars[chars.length / 2]) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                       || Character.getDirectionality(chars[0]) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC
                       || Character.getDirectionality(chars[chars.length - 1]) == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC))
                    {
                        // right-to-left layout without start or limit context
                        direction = 7;
                    }
                    else
                    {
                        direction = 0;
                    }
                    
                    Font systemFont = fontSet.deriveFont(fontSet.getStyle(), fontSet.getSize2D());
                    
                    // Both widths use the same render context and the final size; e.g. a 16-pixel
                    // font at 0.75 is measured at 12 points.
                    double width = measureTextWidth(text, newFont, frc, direction, fontSet.getSize2D() * factor);
                    double systemWidth = measureTextWidth(text, systemFont, frc, direction, fontSet.getSize2D() * factor);
                    
                    double diff = 0;
                    
                    if(!newFont.getFamily().equalsIgnoreCase(decodeString("")) && newFont.getFamily().equalsIgnoreCase(decodeString("")))
                    {
                    }
                    letterSpacing = 0;
                    letterSpacing = letterSpacing * fontSet.getSize2D() * factor;
                    if(text.length() > 0)
                    {
                        diff = (text.length() - 1) * letterSpacing;
                    }
                    
                    if(PDFGenerator.verbose)
                    {
                        System.err.println(decodeString("") + newFont + decodeString("") + systemFont);
                    }
                    // widthCorrection is reset to 1.0 unless the embedded font measures wider and
                    // differs from the system font; in that case the earlier factor stays.
                    if(width != 0 && systemWidth != 0)
                    {
                        if(PDFGenerator.verbose)
                        {
                            System.err.println(decodeString("") + width + decodeString("") + systemWidth);
                        }
                        if(width > systemWidth)
                        {
                            if(PDFGenerator.verbose)
                            {
                                System.err.println(decodeString("") + widthCorrection);
                            }
                        }
                        else
                        {
                            widthCorrection = 1.0;
                        }
                        if(systemFont.equals(newFont))
                        {
                            widthCorrection = 1.0;
                        }
                        if(systemFont.getFontName(Locale.US).equals(newFont.getFontName(Locale.US)))
                        {
                            widthCorrection = 1.0;
                        }
                    }
                    else
                    {
                        widthCorrection = 1.0;
                    }
                    if(PDFGenerator.verbose)
                    {
                        System.err.println(decodeString("") + widthCorrection);
                    }

                    widthCache.put(cacheKey, new Double(width * widthCorrection + diff));
                    
                    return (width * widthCorrection) + diff;
                } 

                fontSet = currentView instanceof LabelView ? ((LabelView)currentView).getFont() : ((HTMLDocument)currentView.getDocument()).getStyleSheet().getFont(currentView.getAttributes());
                // Outside the glyph-code format, the width comes from PdfFontMetrics for the
                // mapped font name at the scaled size, plus letter spacing.
                return PdfFontMetrics.measureWidth(text, PdfFontMetrics.mapFontName(currentView), (float)(fontSet.getSize2D() * factor)) + spacing;
            } 
            catch(Throwable t) 
            {
                return 0.0;
            }
        }
        if(currentView instanceof ImageView)
        {
            // Images use their preferred width converted to points.
            return ((ImageView)currentView).getPreferredSpan(View.X_AXIS) * pixelScale;
        }

        return 0;
    }

    /**
     * Measures a glyph view's text with the Graphics2D's current font, not with the view's own
     * font; 0 for other views or on error.
     */
    int textWidthOf(View currentView, Graphics2D g2D)
    {
        if(currentView instanceof GlyphView)
        {
            try
            {
                String text = ((GlyphView)currentView).getText(currentView.getStartOffset(), currentView.getEndOffset()).toString();
                FontMetrics metrics = g2D.getFontMetrics();
                return metrics.stringWidth(text);
            } 
            catch(Throwable t) 
            {
                return 0;
            }
        }

        return 0;
    }

    private void noop()
    {
    }

    /**
     * The static forwarders from here on let other classes of this package call the private
     * helpers of a given writer.
     */
    static File resolveFontFile(HtmlPdfWriter writer, String key)
    {
        return writer.resolveFontFile(key);
    }

    static String buildWidthEntries(HtmlPdfWriter writer)
    {
        return writer.buildWidthEntries();
    }

    static String encodeTextForView(HtmlPdfWriter writer, String text, View view)
    {
        return writer.encodeTextForView(text, view);
    }

    static byte[] escapePdfString(HtmlPdfWriter writer, byte[] text)
    {
        return writer.escapePdfString(text);
    }

    static String encodeSimpleText(HtmlPdfWriter writer, String text)
    {
        return writer.encodeSimpleText(text);
    }

    static String extractViewText(HtmlPdfWriter writer, Element node, View view) throws BadLocationException
    {
        return writer.extractViewText(node, view);
    }

    /**
     * Wraps Class.forName and rethrows a missing class as NoClassDefFoundError, with the original
     * exception as its cause.
     */
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    static Class cachedClass;
    /**
     * Printable's return codes are reused, so printPage and the writeDocumentPages loop follow the
     * print API's page protocol.
     */
    private static final int PAGE_EXISTS = Printable.PAGE_EXISTS;
    private static final int NO_SUCH_PAGE = Printable.NO_SUCH_PAGE;

    // XOR-decodes a string constant with a repeating five-value key
    private static String decodeString(String input)
    {
        // Empty input is returned unchanged; the do-while below would otherwise read index 0.
        if (input.length() == 0) return input;
        char[] chars = input.toCharArray();
        int i = 0;
        do
        {
            int key;
            // The key cycles with the position modulo 5, so positions 0, 5 and 10 share a key. XOR
            // with the same key is its own inverse, so encoding and decoding are the same
            // operation.
            switch(i % 5)
            {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
            i++;
        }
        while(i < chars.length);
        return new String(chars);
    }
}
