/*
 * Converts the character attributes of a Swing HTML document into one of three output forms:
 * inline CSS style text (convertBasic and convertToStyle), legacy HTML font and formatting tags
 * (convertToFont), or a static plain form (convertPlain). convert clears a destination set and
 * hands it to one form, chosen from the global editor settings. Each converter walks the source
 * attribute names once, copies plain HTML keys, maps some CSS keys to nested tag sets through
 * mergeAttribute, and gathers the rest into a style string. That string is then placed as a STYLE
 * attribute or inside a nested SPAN or FONT set. Font-size rewriting reads the shared document's
 * style sheet, and the constants compared against are produced at run time by decodeString.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Instances carry the fallback destination and the document whose style sheet measures fonts;
 * convertPlain, containsStyle, addFontAttribute and mergeAttribute are static and touch neither.
 */
public class HtmlStyleConverter
{

   private boolean suppressed = false;

   /**
    * Fallback destination used by convert when the caller passes null; it is one shared instance
    * that each such call clears and refills, so a result built in it can be changed by the next
    * call.
    */
   MutableAttributeSet emptyAttributes = new SimpleAttributeSet();

   MutableAttributeSet defaultAttributes = new SimpleAttributeSet();

   /**
    * Package-visible and never assigned in this class, so code in the package must set it before
    * any conversion reaches a font-size branch that asks document.getStyleSheet() for a font.
    */
   HTMLDocument document;

   /**
    * Entry point that empties the destination and dispatches on the editor mode; the returned set
    * is what callers should use, since two of the three branches return a fresh copy instead of
    * dest.
    */
   public AttributeSet convert(AttributeSet attrs, MutableAttributeSet dest)
   {
      if (dest == null)
         dest = emptyAttributes;
      // Removing a set's own attributes from itself empties it, so earlier contents never leak
      // into the result and each conversion starts from nothing.
      dest.removeAttributes(dest);
      // Basic mode writes straight into dest (or the shared emptyAttributes), while the font-tag
      // and style modes work on a copy of the now empty set; those two casts rely on
      // copyAttributes returning a mutable set.
      if (EditorSettings.isBasicMode())
         return convertBasic(attrs, dest);
      else
         if (EditorSettings.isFontTagMode())
            return convertToFont(attrs, (MutableAttributeSet) dest.copyAttributes());

         else
            return convertToStyle(attrs, (MutableAttributeSet) dest.copyAttributes());

   }

   /**
    * Returns true when at least one of the nested SPAN, TagRegistry2.defaultTag or A attribute
    * sets holds key with the same value the outer set reports for it. For example, an outer COLOR
    * of red that also sits in the nested SPAN set gives true. Each nested value is cast to
    * AttributeSet, so it must be one.
    */
   public static boolean containsStyle(AttributeSet as, Object key)
   {
      boolean b = false;
      // All three nested sets are checked without stopping early; b only ever moves from false to
      // true, so the result is their logical OR.
      if (as.isDefined(HTML.Tag.SPAN))
      {
         AttributeSet tmp = (AttributeSet) as.getAttribute(HTML.Tag.SPAN);
         if (tmp.containsAttribute(key, as.getAttribute(key)))
            b = true;
      }
      if (as.isDefined(TagRegistry2.defaultTag))
      {
         AttributeSet tmp = (AttributeSet) as.getAttribute(TagRegistry2.defaultTag);

         if (tmp.containsAttribute(key, as.getAttribute(key)))
            b = true;
      }
      if (as.isDefined(HTML.Tag.A))
      {
         AttributeSet tmp = (AttributeSet) as.getAttribute(HTML.Tag.A);

         if (tmp.containsAttribute(key, as.getAttribute(key)))
            b = true;
      }
      return b;
   }

   /**
    * Produces the style-text form: plain HTML keys are copied, bold, italic, underline, strike,
    * sub, sup and align CSS values become tag or attribute entries, and every other CSS value is
    * appended to styleDesc, which is finally written as STYLE or into a nested SPAN. A null source
    * returns attrDest untouched.
    */
   public MutableAttributeSet convertToStyle(AttributeSet attrs, MutableAttributeSet attrDest)
   {
      if (attrs == null)
         return attrDest;
      AttributeSet htmlAttrs = attrs;

      Object key = null;
      // Only the names this enumeration yields are visited, so the output depends on the order
      // they come in whenever two branches write the same destination key.
      Enumeration es = attrs.getAttributeNames();
      String styleDesc = "";
      while (es.hasMoreElements())
      {
         key = es.nextElement();
         // InternalAttribute keys are dropped here, before any branch, so they never reach the
         // output.
         if (key instanceof InternalAttribute)
            continue;
         // This branch takes HTML-side keys; CSS.Attribute and CssName keys, and keys
         // AttributeFilter rejects, fall through to the CSS branches below.
         if (!(key instanceof CSS.Attribute) && !(key instanceof CssName) && !AttributeFilter.isFiltered(key))
         {
            // A nested FONT set is split: its CSS entries join the style text, its remaining
            // entries except COLOR, SIZE, FACE and the document lock are carried over in a new
            // FONT set.
            if (key == HTML.Tag.FONT && (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key) instanceof AttributeSet))
            {
               AttributeSet font = (AttributeSet) htmlAttrs.getAttribute(key);
               String size = "";
               SimpleAttributeSet fontTmp = new SimpleAttributeSet();
               Enumeration fontKeys = font.getAttributeNames();
               Object keyTmp = null;
               while (fontKeys.hasMoreElements())
               {
                  keyTmp = fontKeys.nextElement();
                  if (key instanceof InternalAttribute)
                     continue;
                  // CSS entries inside the FONT set are turned into style text; FONT_SIZE is
                  // handled on its own, and every other CSS entry is appended as key and value.
                  if (keyTmp instanceof CSS.Attribute || key instanceof CssName)
                  {
                     if (keyTmp == CSS.Attribute.FONT_SIZE)
                     {
                        if (font.getAttribute(keyTmp) != null)
                        {
                           size = font.getAttribute(keyTmp).toString();
                           // The size text is tested against the decodeString constants, both as a
                           // suffix and as the whole trimmed value. Only text that matches none of
                           // them is recomputed from the style sheet's font; a match keeps the raw
                           // text.
                           if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
                           {
                              // The platform name decides which of two formats wraps the computed
                              // size. Both formats take the size from
                              // document.getStyleSheet().getFont(font).getSize(), so document must
                              // be set.
                              if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                              else
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                           }
                           else
                              styleDesc += decodeString("") + size + "";
                        }

                     }
                     else
                        styleDesc += " " + keyTmp + "" + font.getAttribute(keyTmp) + "";
                  }
                  else
                     if (keyTmp != HTML.Attribute.COLOR && keyTmp != HTML.Attribute.SIZE && keyTmp != HTML.Attribute.FACE && keyTmp != EditableHtmlDocument.lock)
                        fontTmp.addAttribute(keyTmp, font.getAttribute(keyTmp));
               }
               // The FONT entry is written only when leftover non-CSS attributes remain; a FONT
               // set that held only COLOR, SIZE, FACE or CSS values produces no FONT entry at all.
               if (!fontTmp.isEmpty())
                  attrDest.addAttribute(HTML.Tag.FONT, fontTmp);
            }
            else
               if ((key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U))
               {
                  // Bold, italic and underline tags are carried over only when their value is an
                  // attribute set with at least one entry; an empty or non-set value is dropped.
                  if (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key) instanceof AttributeSet && ((AttributeSet) htmlAttrs.getAttribute(key)).getAttributeCount() > 0)
                  {
                     attrDest.addAttribute(key, htmlAttrs.getAttribute(key));
                  }
               }
               else
               {
                  // Any other HTML key is copied with its value, except String keys that equal,
                  // ignoring case, either of two decodeString names.
                  if (!(key instanceof CssName) && !(key instanceof String && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString("")))))
                     attrDest.addAttribute(key, htmlAttrs.getAttribute(key));
               }
         }
         else if (key == CSS.Attribute.FONT_SIZE)
         {
            // A top-level FONT_SIZE is rewritten with the same test and formats used for the
            // nested FONT case, but the font is measured from the whole source set.
            if (htmlAttrs.getAttribute(key) != null)
            {
               String size = htmlAttrs.getAttribute(key).toString();
               if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
               {
                  if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                     styleDesc += decodeString("") + document.getStyleSheet().getFont(htmlAttrs).getSize() + decodeString("") + "";
                  else
                     styleDesc += decodeString("") + document.getStyleSheet().getFont(htmlAttrs).getSize() + decodeString("") + "";
               }
               else
                  styleDesc += decodeString("") + size + "";
            }
         }
         else if (key == CSS.Attribute.FONT_WEIGHT)
         {

            Object o = htmlAttrs.getAttribute(CSS.Attribute.FONT_WEIGHT);
            // A null weight adds nothing. A value outside the compared constant is either mapped
            // to a B tag or kept as style text.
            if (o != null && !o.toString().equals(decodeString("")))
            {
               // Weights matching one of three decodeString constants, ignoring case, are
               // expressed as a B tag rather than as CSS.
               if (o.toString().equalsIgnoreCase(decodeString("")) || o.toString().equalsIgnoreCase(decodeString("")) || o.toString().equalsIgnoreCase(decodeString("")))
               {
                  // SimpleAttributeSet.EMPTY marks the tag as present; mergeAttribute keeps an
                  // existing non-empty B set instead of replacing it.
                  mergeAttribute(attrDest, HTML.Tag.B, SimpleAttributeSet.EMPTY);
               }
               else
                  styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
            }
            else if ((o != null && o.toString().equals(decodeString(""))) && htmlAttrs.isDefined(CSS.Attribute.FONT_WEIGHT))
               styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
         }
         else if (key == CSS.Attribute.FONT_STYLE)
         {
            // The value is read with toString and no null check, so a FONT_STYLE name listed with
            // a null value would throw here.
            String fontStyle = htmlAttrs.getAttribute(key).toString();
            if (fontStyle.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.I, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.TEXT_DECORATION)
         {
            // A single decoration value can set several tags, because each substring test runs on
            // its own; a value holding two of the markers yields both U and STRIKE.
            String decor = htmlAttrs.getAttribute(key).toString();
            if (decor.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.U, SimpleAttributeSet.EMPTY);
            }
            if (decor.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
            }
            // This third marker is the only decoration kept as style text; the first two become
            // tags and are not repeated in styleDesc.
            if (decor.indexOf(decodeString("")) >= 0)
            {
               styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
            }
         }
         else if (key == CSS.Attribute.VERTICAL_ALIGN)
         {
            // Superscript and subscript are expressed as SUP or SUB tag entries, and the
            // vertical-align value itself is not added to the style text.
            String align = htmlAttrs.getAttribute(key).toString();
            if (align.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
            }
            if (align.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.TEXT_ALIGN && htmlAttrs.isDefined(HTML.Attribute.ALIGN))
         {
            // CSS text-align is copied into the HTML ALIGN key only when the source already
            // defines ALIGN. If ALIGN was already copied into attrDest as a string, mergeAttribute
            // leaves that string in place.
            mergeAttribute(attrDest, HTML.Attribute.ALIGN, htmlAttrs.getAttribute(key).toString());
         }
         else if (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key).toString() != null && !htmlAttrs.getAttribute(key).toString().equals(""))
         {
            // Any other CSS key with a non-empty value is appended to the style text; keys whose
            // value prints as empty are dropped.
            styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
         }
      }

      // Style text is placed only when something was collected; with an empty styleDesc, attrDest
      // holds just the copied keys and tag entries.
      if (styleDesc.length() > 0)
      {
         // Outside CONTENT elements the style becomes a STYLE attribute on attrDest itself; for
         // CONTENT it is wrapped in a nested SPAN set further down.
         if (!StyleMetrics.hasTag(htmlAttrs, HTML.Tag.CONTENT))
         {
            if (htmlAttrs.getAttribute(HTML.Tag.SPAN) != null)
            {
               // The source SPAN set is converted recursively into a fresh set, so its CSS becomes
               // style text too; the cast requires that value to be a MutableAttributeSet.
               MutableAttributeSet spanAttrs = convertToStyle(
                       (MutableAttributeSet) htmlAttrs.getAttribute(HTML.Tag.SPAN),
                       new SimpleAttributeSet());
               attrDest.addAttribute(HTML.Tag.SPAN, spanAttrs);
               attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
            }
            else
            {
               if (!styleDesc.trim().equals(""))
               {
                  attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
               }
            }
         }
         else
         {
            // For content runs, the collected style goes into a new SPAN set rather than onto
            // attrDest.
            SimpleAttributeSet intStyleTmp = new SimpleAttributeSet();

            intStyleTmp.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
            if (htmlAttrs.getAttribute(HTML.Tag.SPAN) != null)
            {
               MutableAttributeSet spanAttrs = convertToStyle(
                       (MutableAttributeSet) htmlAttrs.getAttribute(HTML.Tag.SPAN),
                       new SimpleAttributeSet());

               if (spanAttrs.getAttribute(HTML.Attribute.STYLE) != null)
               {
                  // When the converted source SPAN has its own STYLE, the two style strings are
                  // concatenated, outer style first.
                  String style = styleDesc + "" + (String) spanAttrs.getAttribute(HTML.Attribute.STYLE);
                  intStyleTmp.addAttributes(spanAttrs);
                  // This must follow addAttributes, because copying spanAttrs would otherwise
                  // overwrite the combined STYLE with the span's own STYLE alone.
                  intStyleTmp.addAttribute(HTML.Attribute.STYLE, style.trim());
               }
               else
                  intStyleTmp.addAttributes(spanAttrs);
               attrDest.addAttribute(HTML.Tag.SPAN, intStyleTmp);
            }
            else
            {
               attrDest.addAttribute(HTML.Tag.SPAN, intStyleTmp);
            }

         }
      }

      return attrDest;
   }

   /**
    * Produces the legacy-tag form. It follows convertToStyle, but font family, color and matching
    * sizes go into a nested FONT set as FACE, COLOR and SIZE, and content runs without a SPAN
    * carry their style on that FONT set.
    */
   public MutableAttributeSet convertToFont(AttributeSet attrs, MutableAttributeSet attrDest)
   {
      if (attrs == null)
         return attrDest;
      AttributeSet htmlAttrs = attrs;

      Object key = null;
      Enumeration es = attrs.getAttributeNames();
      String styleDesc = "";
      while (es.hasMoreElements())
      {
         key = es.nextElement();
         if (key instanceof InternalAttribute)
            continue;
         // HTML-side keys are handled exactly as in convertToStyle, including the FONT split that
         // drops COLOR, SIZE and FACE from the source FONT set.
         if (!(key instanceof CSS.Attribute) && !(key instanceof CssName) && !AttributeFilter.isFiltered(key))
         {
            if (key == HTML.Tag.FONT && (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key) instanceof AttributeSet))
            {
               AttributeSet font = (AttributeSet) htmlAttrs.getAttribute(key);
               String size = "";
               SimpleAttributeSet fontTmp = new SimpleAttributeSet();
               Enumeration fontKeys = font.getAttributeNames();
               Object keyTmp = null;
               while (fontKeys.hasMoreElements())
               {
                  keyTmp = fontKeys.nextElement();
                  if (key instanceof InternalAttribute)
                     continue;
                  if (keyTmp instanceof CSS.Attribute || key instanceof CssName)
                  {
                     if (keyTmp == CSS.Attribute.FONT_SIZE)
                     {
                        if (font.getAttribute(keyTmp) != null)
                        {
                           size = font.getAttribute(keyTmp).toString();
                           if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
                           {
                              if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                              else
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                           }
                           else
                              styleDesc += decodeString("") + size + "";
                        }

                     }
                     else
                        styleDesc += " " + keyTmp + "" + font.getAttribute(keyTmp) + "";
                  }
                  else
                     if (keyTmp != HTML.Attribute.COLOR && keyTmp != HTML.Attribute.SIZE && keyTmp != HTML.Attribute.FACE && keyTmp != EditableHtmlDocument.lock)
                        fontTmp.addAttribute(keyTmp, font.getAttribute(keyTmp));
               }
               if (!fontTmp.isEmpty())
                  attrDest.addAttribute(HTML.Tag.FONT, fontTmp);

            }
            else
               if ((key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U))
               {
                  if (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key) instanceof AttributeSet && ((AttributeSet) htmlAttrs.getAttribute(key)).getAttributeCount() > 0)
                  {
                     attrDest.addAttribute(key, htmlAttrs.getAttribute(key));
                  }
               }
               else
               {
                  if (!(key instanceof CssName) && !(key instanceof String && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString("")))))
                     attrDest.addAttribute(key, htmlAttrs.getAttribute(key));
               }
         }
         else if (key == CSS.Attribute.FONT_SIZE)
         {
            if (htmlAttrs.getAttribute(key) != null)
            {
               String size = htmlAttrs.getAttribute(key).toString();
               // Sizes that match none of the decodeString constants are turned into a formatted
               // point size as in convertToStyle; a matching size is instead mapped to an HTML
               // font size when possible.
               if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
               {
                  if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                     styleDesc += decodeString("") + document.getStyleSheet().getFont(htmlAttrs).getSize() + decodeString("") + "";
                  else
                     styleDesc += decodeString("") + document.getStyleSheet().getFont(htmlAttrs).getSize() + decodeString("") + "";
               }
               else
               {
                  // The style sheet must be a CssAttributeStyleSheet, or this cast throws
                  // ClassCastException.
                  CssAttributeStyleSheet ass = (CssAttributeStyleSheet) document.getStyleSheet();
                  // The measured font size is divided by 1.33 and truncated before the table
                  // lookup; a style-sheet size of 16 gives 16 / 1.33 ≈ 12.03, so 12 is looked up.
                  int level = CssAttributeStyleSheet.findSizeIndex((int) (document.getStyleSheet().getFont(htmlAttrs).getSize() / 1.33f));
                  int size2 = 0;
                  // When findSizeIndex returns -1 there is no table entry, and the raw size text
                  // goes into the style string instead.
                  if (level != -1)
                  {
                     // a matching HTML font size exists, so use the size attribute of a font tag
                     size2 = CssAttributeStyleSheet.getSizeIndex((int) (document.getStyleSheet().getFont(htmlAttrs).getSize() / 1.33f));
                     // The FONT child already in attrDest is reused, so SIZE, FACE and COLOR from
                     // separate keys build up on one FONT set. A FONT key handled later with
                     // leftover attributes replaces it with a new set.
                     MutableAttributeSet fontChild = (MutableAttributeSet) attrDest.getAttribute(HTML.Tag.FONT);
                     if (fontChild == null)
                        fontChild = new SimpleAttributeSet();
                     fontChild.addAttribute(HTML.Attribute.SIZE, size2 + "");
                     attrDest.addAttribute(HTML.Tag.FONT, fontChild);
                  }
                  else
                     styleDesc += decodeString("") + size + "";
               }
            }
         }
         else if (key == CSS.Attribute.FONT_WEIGHT)
         {

            // Font weight handling matches convertToStyle: the matching values become a B tag, and
            // the rest become style text.
            Object o = htmlAttrs.getAttribute(CSS.Attribute.FONT_WEIGHT);
            if (o != null && !o.toString().equals(decodeString("")))
            {
               if (o.toString().equalsIgnoreCase(decodeString("")) || o.toString().equalsIgnoreCase(decodeString("")) || o.toString().equalsIgnoreCase(decodeString("")))
               {
                  mergeAttribute(attrDest, HTML.Tag.B, SimpleAttributeSet.EMPTY);
               }
               else
                  styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
            }
            else if ((o != null && o.toString().equals(decodeString(""))) && htmlAttrs.isDefined(CSS.Attribute.FONT_WEIGHT))
               styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
         }
         else if (key == CSS.Attribute.FONT_STYLE)
         {
            String fontStyle = htmlAttrs.getAttribute(key).toString();
            if (fontStyle.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.I, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.TEXT_DECORATION)
         {
            String decor = htmlAttrs.getAttribute(key).toString();
            if (decor.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.U, SimpleAttributeSet.EMPTY);
            }
            if (decor.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
            }
            if (decor.indexOf(decodeString("")) >= 0)
            {
               styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
            }
         }
         else if (key == CSS.Attribute.VERTICAL_ALIGN)
         {
            String align = htmlAttrs.getAttribute(key).toString();
            if (align.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
            }
            if (align.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.TEXT_ALIGN && htmlAttrs.isDefined(HTML.Attribute.ALIGN))
         {
            mergeAttribute(attrDest, HTML.Attribute.ALIGN, htmlAttrs.getAttribute(key).toString());
         }
         else if (key == CSS.Attribute.FONT_FAMILY)
         {
            // Font family becomes the FACE attribute of the shared FONT child rather than style
            // text.
            MutableAttributeSet fontChild = (MutableAttributeSet) attrDest.getAttribute(HTML.Tag.FONT);
            if (fontChild == null)
               fontChild = new SimpleAttributeSet();
            fontChild.addAttribute(HTML.Attribute.FACE, htmlAttrs.getAttribute(key).toString() + "");
            attrDest.addAttribute(HTML.Tag.FONT, fontChild);
         }
         else if (key == CSS.Attribute.COLOR)
         {
            // Color becomes the COLOR attribute of the shared FONT child rather than style text.
            MutableAttributeSet fontChild = (MutableAttributeSet) attrDest.getAttribute(HTML.Tag.FONT);
            if (fontChild == null)
               fontChild = new SimpleAttributeSet();
            fontChild.addAttribute(HTML.Attribute.COLOR, htmlAttrs.getAttribute(key).toString() + "");
            attrDest.addAttribute(HTML.Tag.FONT, fontChild);

         }
         else if (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key).toString() != null && !htmlAttrs.getAttribute(key).toString().equals(""))
         {
            styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
         }
      }

      if (styleDesc.length() > 0)
      {
         // Placement of leftover style text follows convertToStyle, except for content runs.
         if (!StyleMetrics.hasTag(htmlAttrs, HTML.Tag.CONTENT))
         {
            if (htmlAttrs.getAttribute(HTML.Tag.SPAN) != null)
            {
               // In the non-content case the source SPAN is converted with convertToStyle, not
               // convertToFont, so its CSS stays as style text.
               MutableAttributeSet spanAttrs = convertToStyle(
                       (MutableAttributeSet) htmlAttrs.getAttribute(HTML.Tag.SPAN),
                       new SimpleAttributeSet());
               attrDest.addAttribute(HTML.Tag.SPAN, spanAttrs);
               attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
            }
            else
            {
               if (!styleDesc.trim().equals(""))
               {
                  attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
               }
            }
         }
         else
         {
            SimpleAttributeSet intStyleTmp = new SimpleAttributeSet();

            intStyleTmp.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
            if (htmlAttrs.getAttribute(HTML.Tag.SPAN) != null)
            {
               // For content runs the source SPAN goes through convertToFont recursively, so its
               // own font values become tag attributes before the styles are merged.
               MutableAttributeSet spanAttrs = convertToFont(
                       (MutableAttributeSet) htmlAttrs.getAttribute(HTML.Tag.SPAN),
                       new SimpleAttributeSet());

               if (spanAttrs.getAttribute(HTML.Attribute.STYLE) != null)
               {
                  String style = styleDesc + "" + (String) spanAttrs.getAttribute(HTML.Attribute.STYLE);
                  intStyleTmp.addAttributes(spanAttrs);
                  intStyleTmp.addAttribute(HTML.Attribute.STYLE, style.trim());
               }
               else
                  intStyleTmp.addAttributes(spanAttrs);
               attrDest.addAttribute(HTML.Tag.SPAN, intStyleTmp);
            }
            else
            {
               // With no source SPAN, a content run's style is added to the FONT child, creating
               // it if needed, rather than to a new SPAN.
               MutableAttributeSet fontChild = (MutableAttributeSet) attrDest.getAttribute(HTML.Tag.FONT);
               if (fontChild == null)
                  fontChild = new SimpleAttributeSet();
               fontChild.addAttributes(intStyleTmp);
               attrDest.addAttribute(HTML.Tag.FONT, fontChild);
            }

         }
      }

      return attrDest;
   }

   /**
    * Static conversion that needs no document. It copies HTML keys as they are, maps font family,
    * size and color into a FONT set through addFontAttribute, turns weight, italic, decoration and
    * vertical alignment into tag entries, and joins the remaining CSS into one STYLE string. A
    * null source returns attrDest untouched.
    */
   public static MutableAttributeSet convertPlain(AttributeSet attrs, MutableAttributeSet attrDest)
   {
      if (attrs == null)
         return attrDest;

      Object key = null;
      Enumeration en = attrs.getAttributeNames();
      String styleDesc = "";
      while (en.hasMoreElements())
      {
         key = en.nextElement();
         // Unlike the instance converters, this loop neither skips InternalAttribute keys nor
         // consults AttributeFilter.
         if (!(key instanceof CSS.Attribute) && !(key instanceof CssName))
         {
            // A non-CSS key whose name equals a decodeString constant, ignoring case, is treated
            // as style text: a separator is added after any earlier entry, then the key, a joiner
            // and its value.
            if (key.toString().equalsIgnoreCase(decodeString("")))
            {
               if (styleDesc.length() > 0)
                  styleDesc += decodeString("");
               if (attrs.getAttribute(key) != null)
                  styleDesc += key + decodeString("") + attrs.getAttribute(key);
            }
            else if (key instanceof HTML.Tag && attrs.getAttribute(key) instanceof AttributeSet && key == HTML.Tag.FONT)
            {
               // A nested FONT set is copied only when the element is not SCRIPT, COMMENT or an
               // unknown tag.
               if (attrs.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.SCRIPT
                       && attrs.getAttribute(StyleConstants.NameAttribute) != HTML.Tag.COMMENT && attrs != null
                       && !(attrs.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag))
               {
                  new SimpleAttributeSet();
                  // The source FONT set is stored by reference, not copied, so later changes to
                  // either set are seen through both.
                  attrDest.addAttribute(HTML.Tag.FONT, attrs.getAttribute(key));
               }
            }
            else if (attrs.getAttribute(key) != null && attrs.getAttribute(key).toString() != null)
            {
               // Remaining HTML keys with a non-null value are copied unchanged.
               attrDest.addAttribute(key, attrs.getAttribute(key));
            }
         }
         else if ((key == CSS.Attribute.FONT_FAMILY || key == CSS.Attribute.FONT_SIZE || key == CSS.Attribute.COLOR))
         {
            // Font family, size and color are left out entirely for unknown tags.
            if (attrs != null && !(attrs.getAttribute(StyleConstants.NameAttribute) instanceof HTML.UnknownTag))
            {
               // When a nested set already carries the same value and the source has a FONT set,
               // that FONT set is reused whole instead of building a new one from the CSS value.
               if (containsStyle(attrs, key) && attrs.getAttribute(HTML.Tag.FONT) != null)
               {
                  if (attrs.getAttribute(HTML.Tag.FONT) != null)
                  {
                     attrDest.addAttribute(HTML.Tag.FONT, attrs.getAttribute(HTML.Tag.FONT));
                  }
                  else
                  {
                     MutableAttributeSet tmp = (MutableAttributeSet) ((AttributeSet) attrs.getAttribute(HTML.Tag.SPAN)).copyAttributes();
                     tmp.addAttribute(key, attrs.getAttribute(key));
                     if (attrDest.getAttribute(HTML.Tag.SPAN) == null)
                     {
                        attrDest.addAttribute(HTML.Tag.SPAN, tmp);
                     }
                     else
                     {
                        tmp.addAttributes((MutableAttributeSet) attrDest.getAttribute(HTML.Tag.SPAN));
                        attrDest.addAttribute(HTML.Tag.SPAN, tmp);
                     }
                  }
               }
               else
               {
                  // Otherwise the CSS value is converted into FONT attributes or FONT-level style
                  // text by addFontAttribute.
                  addFontAttribute((CSS.Attribute) key, attrs, attrDest);
               }
            }
         }
         else if (key == CSS.Attribute.FONT_WEIGHT)
         {
            Object o = attrs.getAttribute(CSS.Attribute.FONT_WEIGHT);
            // Any non-null weight except the one compared constant sets the B tag; unlike the
            // instance converters, no weight value is kept as style text.
            if (o != null && !o.toString().equals(decodeString("")))
            {
               mergeAttribute(attrDest, HTML.Tag.B, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.FONT_STYLE)
         {
            // Italic, decoration and vertical alignment map to I, U, STRIKE, SUP and SUB as in the
            // instance converters, but no decoration value is kept as style text.
            String fontStyle = attrs.getAttribute(key).toString();
            if (fontStyle.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.I, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.TEXT_DECORATION)
         {
            String decor = attrs.getAttribute(key).toString();
            if (decor.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.U, SimpleAttributeSet.EMPTY);
            }
            if (decor.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.STRIKE, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.VERTICAL_ALIGN)
         {
            String align = attrs.getAttribute(key).toString();
            if (align.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.SUP, SimpleAttributeSet.EMPTY);
            }
            if (align.indexOf(decodeString("")) >= 0)
            {
               mergeAttribute(attrDest, HTML.Tag.SUB, SimpleAttributeSet.EMPTY);
            }
         }
         else if (key == CSS.Attribute.TEXT_ALIGN && attrs.isDefined(HTML.Attribute.ALIGN))
         {
            // text-align is copied into ALIGN only when the source defines ALIGN, and only if
            // attrDest has no ALIGN value yet.
            mergeAttribute(attrDest, HTML.Attribute.ALIGN, attrs.getAttribute(key).toString());
         }
         else if (attrs.getAttribute(key) != null && attrs.getAttribute(key).toString() != null)
         {
            // Every remaining CSS key with a non-null value is appended as key, joiner and value,
            // with a separator between entries.
            if (styleDesc.length() > 0)
               styleDesc += decodeString("");
            if (attrs.getAttribute(key) != null)
               styleDesc += key + decodeString("") + attrs.getAttribute(key);
         }
      }
      if (styleDesc.length() > 0)
      {
         // Style text is never written for SCRIPT elements.
         if (!StyleMetrics.hasTag(attrs, HTML.Tag.SCRIPT))
         {
            // The style is set on attrDest and also copied into an existing mutable SPAN set, so
            // both levels carry the same string.
            attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc);
            if (attrDest.getAttribute(HTML.Tag.SPAN) != null && attrDest.getAttribute(HTML.Tag.SPAN) instanceof MutableAttributeSet)
            {
               ((MutableAttributeSet) attrDest.getAttribute(HTML.Tag.SPAN)).addAttribute(HTML.Attribute.STYLE, styleDesc);
            }
            else if (attrDest.getAttribute(HTML.Tag.SPAN) == null && StyleMetrics.hasTag(attrDest, HTML.Tag.CONTENT))
            {
               // A content run with no SPAN gets a new SPAN holding the style, so the text itself
               // carries it.
               MutableAttributeSet tmp = new SimpleAttributeSet();
               tmp.addAttribute(HTML.Attribute.STYLE, styleDesc);
               attrDest.addAttribute(HTML.Tag.SPAN, tmp);
            }
         }
      }
      return attrDest;
   }

   /**
    * Writes one CSS font value into the FONT set of attrDest: family becomes FACE, color COLOR,
    * background color stays as a CSS key, and size becomes either SIZE or STYLE text. The lock
    * marker of the source FONT set is carried over.
    */
   private static void addFontAttribute(CSS.Attribute key, AttributeSet attrs, MutableAttributeSet attrDest)
   {
      // The existing FONT set is reused; it must be a MutableAttributeSet or the cast throws.
      MutableAttributeSet as = (MutableAttributeSet) attrDest.getAttribute(HTML.Tag.FONT);
      if (as == null)
      {
         as = new SimpleAttributeSet();
         // The new set is stored before it is filled, so the attributes added below show up
         // through attrDest.
         attrDest.addAttribute(HTML.Tag.FONT, as);
      }
      // The value is turned into a string without a null check, so key must map to a non-null
      // value in attrs.
      String desc = attrs.getAttribute(key).toString();
      if (key == CSS.Attribute.FONT_FAMILY)
      {
         as.addAttribute(HTML.Attribute.FACE, desc);
      }
      else
         if (key == CSS.Attribute.FONT_SIZE)
         {
            // Sizes that match none of the decodeString constants are treated as numbers; a
            // matching size goes into style text in the else branch.
            if (!desc.endsWith(decodeString("")) & !desc.endsWith(decodeString("")) && !desc.endsWith(decodeString("")) && !desc.endsWith("") && !desc.trim().equals(decodeString("")) && !desc.trim().equals(decodeString("")) && !desc.trim().equals(decodeString("")) && !desc.trim().equals(decodeString("")) && !desc.trim().equals(decodeString("")) && !desc.trim().equals(decodeString("")) && !desc.trim().equals(decodeString("")))
            {
               try
               {
                  // A size that passes the check and reads "3" parses to 3.0, which is below 8, so
                  // it becomes a SIZE attribute; "12" parses to 12.0 and goes into STYLE instead.
                  // Non-numeric text throws, the catch swallows it, and no size is recorded.
                  if (Float.parseFloat(desc) < 8)
                  {
                     // On the matching platform the number is converted with getHtmlFontSize;
                     // elsewhere the original text is stored unchanged as SIZE.
                     if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                        as.addAttribute(HTML.Attribute.SIZE, CssAttributeStyleSheet.getHtmlFontSize(Float.parseFloat(desc)) + "");
                     else
                        as.addAttribute(HTML.Attribute.SIZE, desc);
                  }
                  else
                  {
                     // An existing STYLE on the FONT set is extended, not replaced, so earlier
                     // size entries stay.
                     if (as.getAttribute(HTML.Attribute.STYLE) != null && as.isDefined(HTML.Attribute.STYLE))
                     {
                        String lastStyle = as.getAttribute(HTML.Attribute.STYLE).toString();
                        // How the existing style text ends decides which of two joinings adds the
                        // new size.
                        as.addAttribute(HTML.Attribute.STYLE, (lastStyle.trim().endsWith("") ? lastStyle + decodeString("") + desc + decodeString("") : lastStyle + decodeString("") + desc + decodeString("")));
                     }
                     else
                     {
                        as.addAttribute(
                                HTML.Attribute.STYLE,
                                decodeString("") + desc + decodeString(""));
                     }
                  }
               }
               catch (Throwable t)
               {
               }
            }
            else
            {
               // A size that matched one of the constants is added to the FONT set's style text as
               // it is.
               if (as.getAttribute(HTML.Attribute.STYLE) != null && as.isDefined(HTML.Attribute.STYLE))
               {
                  String lastStyle = as.getAttribute(HTML.Attribute.STYLE).toString();
                  // The size is appended only if the same prefixed size is not already in the
                  // style, so repeated calls with one value do not duplicate it.
                  if (lastStyle.indexOf(decodeString("") + desc) == -1)
                  {
                     as.addAttribute(HTML.Attribute.STYLE, (lastStyle.trim().endsWith("") ? lastStyle + decodeString("") + desc : lastStyle + decodeString("") + desc));
                  }
               }
               else
               {
                  as.addAttribute(
                          HTML.Attribute.STYLE,
                          decodeString("") + desc);
               }
            }
         }
         else
            if (key == CSS.Attribute.COLOR)
            {
               // Color is stored as the HTML COLOR attribute of the FONT set.
               as.addAttribute(HTML.Attribute.COLOR, desc);
            }
            else
               if (key == CSS.Attribute.BACKGROUND_COLOR)
               {
                  // Background color keeps its CSS key inside the FONT set; it is not translated
                  // to an HTML attribute.
                  as.addAttribute(CSS.Attribute.BACKGROUND_COLOR, desc);
               }

      // If the source FONT set carries a lock value, it is copied onto the output FONT set
      // whichever key was converted.
      if (attrs.getAttribute(HTML.Tag.FONT) != null && ((AttributeSet) attrs.getAttribute(HTML.Tag.FONT)).getAttribute(EditableHtmlDocument.lock) != null)
         as.addAttribute(EditableHtmlDocument.lock, ((AttributeSet) attrs.getAttribute(HTML.Tag.FONT)).getAttribute(EditableHtmlDocument.lock));
   }

   /**
    * Produces the basic-mode form. HTML keys and the FONT split are handled as in convertToStyle,
    * but the only CSS key treated on its own is font size; weight, italic, decoration and
    * alignment are not mapped to tags and stay as style text.
    */
   public MutableAttributeSet convertBasic(AttributeSet attrs, MutableAttributeSet attrDest)
   {
      if (attrs == null)
         return attrDest;
      AttributeSet htmlAttrs = attrs;

      Object key = null;
      Enumeration es = attrs.getAttributeNames();
      String styleDesc = "";
      while (es.hasMoreElements())
      {
         key = es.nextElement();
         if (key instanceof InternalAttribute)
            continue;
         if (!(key instanceof CSS.Attribute) && !(key instanceof CssName) && !AttributeFilter.isFiltered(key))
         {
            if (key == HTML.Tag.FONT && (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key) instanceof AttributeSet))
            {
               AttributeSet font = (AttributeSet) htmlAttrs.getAttribute(key);
               String size = "";
               SimpleAttributeSet fontTmp = new SimpleAttributeSet();
               Enumeration fontKeys = font.getAttributeNames();
               Object keyTmp = null;
               while (fontKeys.hasMoreElements())
               {
                  keyTmp = fontKeys.nextElement();
                  if (key instanceof InternalAttribute)
                     continue;
                  if (keyTmp instanceof CSS.Attribute || key instanceof CssName)
                  {
                     if (keyTmp == CSS.Attribute.FONT_SIZE)
                     {
                        if (font.getAttribute(keyTmp) != null)
                        {
                           size = font.getAttribute(keyTmp).toString();
                           if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
                           {
                              if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                              else
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                           }
                           else
                              styleDesc += decodeString("") + size + "";
                        }

                     }
                     else
                        styleDesc += " " + keyTmp + "" + font.getAttribute(keyTmp) + "";
                  }
                  else
                     if (keyTmp != HTML.Attribute.COLOR && keyTmp != HTML.Attribute.SIZE && keyTmp != HTML.Attribute.FACE && keyTmp != EditableHtmlDocument.lock)
                        fontTmp.addAttribute(keyTmp, font.getAttribute(keyTmp));
               }
               if (!fontTmp.isEmpty())
                  attrDest.addAttribute(HTML.Tag.FONT, fontTmp);

            }
            else
               if ((key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U))
               {
                  if (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key) instanceof AttributeSet && ((AttributeSet) htmlAttrs.getAttribute(key)).getAttributeCount() > 0)
                  {
                     attrDest.addAttribute(key, htmlAttrs.getAttribute(key));
                  }
               }
               else
               {
                  if (!(key instanceof CssName) && !(key instanceof String && (key.toString().equalsIgnoreCase(decodeString("")) || key.toString().equalsIgnoreCase(decodeString("")))))
                     attrDest.addAttribute(key, htmlAttrs.getAttribute(key));
               }
         }
         else if (key == CSS.Attribute.FONT_SIZE)
         {
            // Font size uses the same check and style-sheet measurement as convertToStyle, so
            // document must be set here too.
            if (htmlAttrs.getAttribute(key) != null)
            {
               String size = htmlAttrs.getAttribute(key).toString();
               if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
               {
                  if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                     styleDesc += decodeString("") + document.getStyleSheet().getFont(htmlAttrs).getSize() + decodeString("") + "";
                  else
                     styleDesc += decodeString("") + document.getStyleSheet().getFont(htmlAttrs).getSize() + decodeString("") + "";
               }
               else
                  styleDesc += decodeString("") + size + "";
            }
         }
         else
            if (htmlAttrs.getAttribute(key) != null && htmlAttrs.getAttribute(key).toString() != null && !htmlAttrs.getAttribute(key).toString().equals(""))
            {
               // Every other CSS key with a non-empty value, including weight, style, decoration
               // and alignment, goes into the style text unchanged.
               styleDesc += " " + key + "" + htmlAttrs.getAttribute(key) + "";
            }
      }

      // Style placement matches convertToStyle: STYLE on attrDest outside CONTENT elements, or a
      // nested SPAN for content runs.
      if (styleDesc.length() > 0)
      {
         if (!StyleMetrics.hasTag(htmlAttrs, HTML.Tag.CONTENT))
         {
            if (htmlAttrs.getAttribute(HTML.Tag.SPAN) != null)
            {
               // The nested SPAN is converted with convertToStyle, not convertBasic, so CSS inside
               // the span is still mapped to tags where convertToStyle maps them.
               MutableAttributeSet spanAttrs = convertToStyle(
                       (MutableAttributeSet) htmlAttrs.getAttribute(HTML.Tag.SPAN),
                       new SimpleAttributeSet());
               attrDest.addAttribute(HTML.Tag.SPAN, spanAttrs);
               attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
            }
            else
            {
               if (!styleDesc.trim().equals(""))
               {
                  attrDest.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
               }
            }
         }
         else
         {
            SimpleAttributeSet intStyleTmp = new SimpleAttributeSet();

            intStyleTmp.addAttribute(HTML.Attribute.STYLE, styleDesc.trim());
            if (htmlAttrs.getAttribute(HTML.Tag.SPAN) != null)
            {
               MutableAttributeSet spanAttrs = convertToStyle(
                       (MutableAttributeSet) htmlAttrs.getAttribute(HTML.Tag.SPAN),
                       new SimpleAttributeSet());

               if (spanAttrs.getAttribute(HTML.Attribute.STYLE) != null)
               {
                  String style = styleDesc + "" + (String) spanAttrs.getAttribute(HTML.Attribute.STYLE);
                  intStyleTmp.addAttributes(spanAttrs);
                  intStyleTmp.addAttribute(HTML.Attribute.STYLE, style.trim());
               }
               else
                  intStyleTmp.addAttributes(spanAttrs);
               attrDest.addAttribute(HTML.Tag.SPAN, intStyleTmp);
            }
            else
            {
               attrDest.addAttribute(HTML.Tag.SPAN, intStyleTmp);
            }

         }
      }

      return attrDest;
   }

   /**
    * Splits a source set in two: CSS values, including those inside a nested FONT set, are
    * gathered into style text, and the other keys are copied into styleAttr. The gathered style is
    * then wrapped in a SPAN entry. A null source adds nothing.
    */
   private void collectStyles(AttributeSet attrs, MutableAttributeSet styleAttr)
   {
      if (attrs == null)
         return;

      Object key = null;
      Enumeration es = attrs.getAttributeNames();
      String styleDesc = "";
      while (es.hasMoreElements())
      {
         key = es.nextElement();

         // CSS keys never reach styleAttr directly; they only add to the style text.
         if (key instanceof CSS.Attribute)
         {
            // Font size follows the same check and style-sheet measurement as the converters, so
            // document must be set.
            if (key == CSS.Attribute.FONT_SIZE)
            {
               if (attrs.getAttribute(key) != null)
               {
                  String size = attrs.getAttribute(key).toString();
                  if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
                  {
                     if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                        styleDesc += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
                     else
                        styleDesc += decodeString("") + document.getStyleSheet().getFont(attrs).getSize() + decodeString("") + "";
                  }
                  else
                     styleDesc += decodeString("") + size + "";
               }

            }
            else if (attrs.getAttribute(key) != null && attrs.getAttribute(key).toString() != null && !attrs.getAttribute(key).toString().equals(""))
               styleDesc += " " + key + "" + attrs.getAttribute(key) + "";
         }
         else
            if (key == HTML.Tag.FONT && (attrs.getAttribute(key) != null && attrs.getAttribute(key) instanceof AttributeSet))
            {
               // The FONT set itself is not copied; only its CSS entries are gathered.
               AttributeSet font = (AttributeSet) attrs.getAttribute(key);
               String size = "";
               Enumeration fontKeys = font.getAttributeNames();
               Object keyTmp = null;
               while (fontKeys.hasMoreElements())
               {
                  keyTmp = fontKeys.nextElement();
                  // Non-CSS entries of the FONT set, such as FACE or COLOR, are dropped here.
                  if (keyTmp instanceof CSS.Attribute)
                  {
                     if (keyTmp == CSS.Attribute.FONT_SIZE)
                     {
                        if (font.getAttribute(keyTmp) != null)
                        {
                           size = font.getAttribute(keyTmp).toString();
                           if (!size.endsWith(decodeString("")) & !size.endsWith(decodeString("")) && !size.endsWith(decodeString("")) && !size.endsWith("") && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")) && !size.trim().equals(decodeString("")))
                           {
                              if (EditorSettings.getPlatformName().startsWith(decodeString("")))
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                              else
                                 styleDesc += decodeString("") + document.getStyleSheet().getFont(font).getSize() + decodeString("") + "";
                           }
                           else
                              styleDesc += decodeString("") + size + "";
                        }

                     }
                     else
                        styleDesc += " " + keyTmp + "" + font.getAttribute(keyTmp) + "";
                  }
               }

            }
            else if (key == HTML.Tag.B || key == HTML.Tag.I || key == HTML.Tag.U)
            {
               // Bold, italic and underline are copied only when they hold a non-empty attribute
               // set.
               if (attrs.getAttribute(key) != null && attrs.getAttribute(key) instanceof AttributeSet && ((AttributeSet) attrs.getAttribute(key)).getAttributeCount() > 0)
               {
                  styleAttr.addAttribute(key, attrs.getAttribute(key));
               }
            }
            else
            {
               // Any other key, null value or not, is copied as it is.
               styleAttr.addAttribute(key, attrs.getAttribute(key));
            }
      }
      // The gathered style text is placed in a new SPAN set and never directly on styleAttr.
      if (styleDesc.length() > 0)
      {
         SimpleAttributeSet intStyleTmp = new SimpleAttributeSet();
         intStyleTmp.addAttribute(HTML.Attribute.STYLE, styleDesc);
         if (attrs.getAttribute(HTML.Tag.SPAN) != null)
         {
            // The copy of the source SPAN is added after STYLE, so a STYLE already in that span
            // replaces the gathered style text.
            intStyleTmp.addAttributes(((MutableAttributeSet) attrs.getAttribute(HTML.Tag.SPAN)).copyAttributes());
            styleAttr.addAttribute(HTML.Tag.SPAN, intStyleTmp);
         }
         else
         {
            styleAttr.addAttribute(HTML.Tag.SPAN, intStyleTmp);
         }
      }
   }

   /**
    * Sets name on target only when it is absent or holds the EMPTY placeholder. When both the
    * current and new values are attribute sets, the new entries are merged into the current
    * mutable set; any other existing value is left as it is.
    */
   private static void mergeAttribute(MutableAttributeSet target, Object name, Object value)
   {
      Object o = target.getAttribute(name);
      // EMPTY is treated as absent so that a real set arriving later replaces the placeholder
      // instead of being dropped.
      if (o == null || o == SimpleAttributeSet.EMPTY)
         target.addAttribute(name, value);
      else
         if (o instanceof MutableAttributeSet && value instanceof AttributeSet)
         {
            ((MutableAttributeSet) o).addAttributes((AttributeSet) value);
         }
   }

   // XOR-decodes an obfuscated string literal with a five-character repeating key
   private static String decodeString(String arg)
   {
      // The work is done on a character copy; arg is not changed.
      char[] b = arg.toCharArray();
      // For lengths 0 and 1 the bound applies from the start. For longer input the first test
      // passes unconditionally, and the loop then stops at l, since done becomes true on the first
      // pass.
      boolean done = b.length <= 1;
      // For a three-character input, done starts false, index 0 runs, done turns true, indices 1
      // and 2 run, and the loop stops at 3, so each character is visited once.
      int i = 0, l = b.length;
      for (; done ? i < l : true; i++)
      {
         done = true;
         {
            char c = b[i];
            // 'J' is the key for positions where i % 5 is 4; the switch below overrides it for the
            // other four positions.
            int key = 'J';
            // The key repeats every five characters; index 6 gives 6 % 5 = 1, so it uses 'Z'.
            switch (i % 5)
            {
               case 0:
                  key = 'm';
                  break;
               case 1:
                  key = 'Z';
                  break;
               case 2:
                  key = ' ';
                  break;
               case 3:
                  key = '\u007f';
                  break;
            }
            // XOR with the same key is its own inverse, so running a result through this method
            // again gives back the input.
            c = (char) (c ^ key);
            b[i] = c;
         }
      }
      // The output always has the same length as the input; an empty input gives an empty string.
      return new String(b);
   }
}
