/*
 * Produces the PDF text for one HTML text view, given its page and block links. The constructor
 * numbers the view from the exporter context's shared scanPosition counter and copies that number
 * into exporter.row and itemId. The first view built against a context also fills the context's
 * shared fontAliases map. Callers then set pageInfo, firstBlock and children before calling
 * toPdfString. That method derives a font code from the view's style and emits text whose layout
 * depends on the context's outputFormat, ending with references to the linked blocks.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.StyleMetrics;

class PdfTextView extends PdfTextRenderer {

  /**
   * The super call runs first, then the shared counter is advanced, so each new view takes the
   * next number. For example, if scanPosition is 4, it becomes 5, and exporter.row and itemId are
   * both set to 5.
   */
  PdfTextView(PdfExporter exporter, View docView, Rectangle pageDimension) {
    super(exporter, docView, pageDimension);
    this.exporter = exporter;

    PdfExporter.getContext(exporter).scanPosition++;
    exporter.row = PdfExporter.getContext(exporter).scanPosition;
    itemId = exporter.row;

    // The table is filled only while the map is empty. Later views against the same context reuse
    // it as it stands.
    if (PdfExporter.getContext(exporter).fontAliases.isEmpty()) {
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
      PdfExporter.getContext(exporter).fontAliases.put(decode(""),decode(""));
    }
  }

  /**
   * This is the constructor-assigned number, written into the body by every format branch except
   * the first two. The leading number in the output comes from the inherited id instead.
   */
  int itemId = 0;
  TextBlock firstBlock = null;
  /**
   * This is dereferenced only by the second outputFormat branch. If it is still null there, the
   * exception is caught and the method returns an empty string.
   */
  PdfStreamRenderer pageInfo = null;
  /**
   * Each element is cast to ChildBlock when the output is built, so only ChildBlock instances may
   * be added.
   */
  Vector children = new Vector();
  private final PdfExporter exporter;

  String toPdfString() {
    try {
      AttributeSet style = view.getAttributes();
      String start = new StringBuffer().append(Integer.toString(id)).append(decode("")).toString();
      // The cast requires the view's document to be an HTMLDocument. Any other document type
      // throws, and the catch below turns that into an empty result.
      String familyName = ((HTMLDocument)view.getDocument()).getStyleSheet().getFont(style).getName();
      // Spaces are stripped from the family name, so "Times New Roman" becomes "TimesNewRoman"
      // before the style suffix is added.
      String alias = StyleMetrics.replaceAllOccurrences(familyName," ","");
      if ( alias.indexOf("") != -1 )
        alias = alias.substring(0,alias.indexOf(""));
      // One of three suffixes is appended: one for bold italic, one for bold only and one for
      // italic only. A plain style adds nothing.
      if ( StyleConstants.isBold(style) ) {
        if ( StyleConstants.isItalic(style) )
          alias += decode("");
        else
          alias += decode("");
      } else {
        if ( StyleConstants.isItalic(style) )
          alias += decode("");
      }

      // find the font code
      String fontCode = "";
      // The lookup uses the lowercased alias. If there is no match, the code falls back on the
      // alias's ending, and then on a default code.
      if ( PdfExporter.getContext(exporter).fontAliases.get(alias.toLowerCase()) != null )
        fontCode = (String)PdfExporter.getContext(exporter).fontAliases.get(alias.toLowerCase());
      else if ( alias.endsWith(decode("")) )
        fontCode = decode("");
      else if ( alias.endsWith(decode("")) )
        fontCode = decode("");
      else if ( alias.endsWith(decode("")) )
        fontCode = decode("");
      else
        fontCode = decode("");

      String str = "";
      // Formats are matched case-insensitively. A null or unmatched outputFormat falls through to
      // the final branch.
      if ( PdfExporter.getContext(exporter).outputFormat != null && PdfExporter.getContext(exporter).outputFormat.equalsIgnoreCase(decode("")) ) {
        str = new StringBuffer().append(str).append(decode("")).append(fontCode).append("\n").append(decode("")).toString();
      } else if ( PdfExporter.getContext(exporter).outputFormat != null && PdfExporter.getContext(exporter).outputFormat.equalsIgnoreCase(decode("")) ) {
        str = new StringBuffer().append(str).append(decode("")).append(fontCode).append("\n").append(decode("")).toString();
        str = new StringBuffer().append(str).append(decode("")).append(decode("")).append(decode("")).append(pageInfo.id).append(decode("")).toString();
        if ( firstBlock != null )
          str = new StringBuffer().append(str).append(decode("")).append(firstBlock.id).append(decode("")).toString();
      } else if ( PdfExporter.getContext(exporter).outputFormat != null && PdfExporter.getContext(exporter).outputFormat.equalsIgnoreCase(decode("")) ) {
        str = new StringBuffer().append(str).append(decode("")).append(itemId).append("\n").append(decode("")).append(fontCode).append("\n").append(decode("")).append(decode("")).append(decode("")).append(decode("")).toString();
        if ( firstBlock != null )
          str = new StringBuffer().append(str).append(decode("")).append(firstBlock.id).append(decode("")).toString();
      } else if ( PdfExporter.getContext(exporter).outputFormat != null && PdfExporter.getContext(exporter).outputFormat.equalsIgnoreCase(decode("")) ) {
        str = new StringBuffer().append(str).append(decode("")).append(itemId).append("\n").append(decode("")).append(fontCode).append("\n").append(decode("")).append(decode("")).append(decode("")).append(decode("")).toString();
        if ( firstBlock != null )
          str = new StringBuffer().append(str).append(decode("")).append(firstBlock.id).append(decode("")).toString();
      } else {
        str = new StringBuffer().append(str).append(decode("")).append(itemId).append("\n").append(decode("")).append(fontCode).append("\n").append(decode("")).toString();
      }

      // child elements
      if ( !children.isEmpty() ) {
        String txt = new StringBuffer().append(str).append(decode("")).toString();
        for ( int i=0; i<children.size(); i++ )
          txt = new StringBuffer().append(txt).append(((ChildBlock)children.elementAt(i)).id).append(decode("")).toString();
        str = new StringBuffer().append(txt).append(decode("")).toString();
      }
      // The inherited id and its constant go first, then the body, then the closing constant.
      start = new StringBuffer().append(start).append(str).toString();
      return new StringBuffer().append(start).append(decode("")).toString();
    } catch ( Throwable h ) {
      h.printStackTrace();
    }

    return "";
  }

  // reverses the XOR obfuscation of string constants
  private static String decode(String s) {
      // Without this guard, the do-while loop would read index 0 of an empty array.
      if (s.length() == 0) return s;
      char[] charArray = s.toCharArray();
      int length = charArray.length;
      int i = 0;
      do {
          int key;
          // The key cycles through five values by position, so index 5 reuses the key for index 0.
          // Applying XOR with the same key twice restores the original character.
          switch (i % 5) {
              case 0:
                  key = 126;
                  break;
              case 1:
                  key = 84;
                  break;
              case 2:
                  key = 120;
                  break;
              case 3:
                  key = 38;
                  break;
              default:
                  key = 99;
                  break;
          }
          charArray[i] = (char) (charArray[i] ^ key);
          i++;
      } while (i < length);
      return new String(charArray);

  }
}
