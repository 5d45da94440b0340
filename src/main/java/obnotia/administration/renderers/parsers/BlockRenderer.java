/*
 * Turns each styled text run into markup appended to the shared DocumentContext output. insertRun
 * reads the run's AttributeSet and builds an opening font fragment from size, colors, decorations,
 * weight, style, an optional custom attribute and, when one is set, the font family. It then wraps
 * the text in optional superscript and subscript fragments. A paragraph is opened first when the
 * context has none open, and inherited captured text is added while capture is active.
 */
package obnotia.administration.renderers.parsers;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.StyleMetrics;

class BlockRenderer extends TagRenderer implements RenderHandler {
   
   private final DocumentContext context;
   
   BlockRenderer(DocumentContext context) {   
      super(context);
      this.context = context;
   }

   /**
    * Process inserted document text, characters entities, etc.
    * @param  str   Text string.
    * @param  set   Text Attributes.
    */
   @Override
   public void insertRun(String str, AttributeSet set) {
      // Start font
      String startFont = ""; //$NON-NLS-1$
      // Colors
      String backColor = ""; //$NON-NLS-1$
      // A background fragment joins the prefix only when the set yields a Background value;
      // otherwise backColor stays empty and adds nothing.
      if (set.getAttribute(StyleConstants.Background) != null) {
         backColor = unscramble("") + StyleMetrics.toHexColor(StyleConstants.getBackground(set)); //$NON-NLS-1$
      }
      String lineThrough = ""; //$NON-NLS-1$
      boolean under = false;
      if (StyleConstants.isUnderline(set)) {
         lineThrough = unscramble(""); //$NON-NLS-1$
         under = true;
      }
      String over = ""; //$NON-NLS-1$
      if (StyleConstants.isStrikeThrough(set)) {
         // Underline plus strike-through replaces lineThrough with a combined fragment and leaves
         // over empty, while strike-through alone goes into over, so at most one of the two
         // carries text.
         if (under) {
            lineThrough = unscramble(""); //$NON-NLS-1$
         } else {
            over = unscramble(""); //$NON-NLS-1$
         }
      }
      // Custom string attribute
      String customAttribute = ""; //$NON-NLS-1$
      // The custom value is cast to String, so a non-String value under that key throws
      // ClassCastException.
      if (set.getAttribute(unscramble("")) != null) { //$NON-NLS-1$
         customAttribute = unscramble("") + (String) set.getAttribute(unscramble("")); //$NON-NLS-1$ //$NON-NLS-2$
      }

      String faceString = ""; //$NON-NLS-1$
      String family = StyleConstants.getFontFamily(set);

      // family is read up front but used only in the else branch, when the set resolves a
      // FontFamily; without one the prefix omits the family.
      if (set.getAttribute(StyleConstants.FontFamily) == null) {
         startFont = unscramble("") + StyleConstants.getFontSize(set) + //$NON-NLS-1$
               unscramble("") + StyleMetrics.toHexColor(StyleConstants.getForeground(set)) + //$NON-NLS-1$
               backColor + lineThrough + over + unscramble(""); //$NON-NLS-1$
         // Bold and italic each choose between two fragments, so the prefix states both properties
         // whether they are on or off.
         startFont += (StyleConstants.isBold(set) ? unscramble("") : unscramble("")); //$NON-NLS-1$ //$NON-NLS-2$
         startFont += unscramble(""); //$NON-NLS-1$
         startFont += (StyleConstants.isItalic(set) ? unscramble("") : unscramble("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         startFont += customAttribute + unscramble(""); //$NON-NLS-1$
      } else {
         startFont = unscramble("") + family + unscramble("") + StyleConstants.getFontSize(set) + //$NON-NLS-1$ //$NON-NLS-2$
               unscramble("") + StyleMetrics.toHexColor(StyleConstants.getForeground(set)) + //$NON-NLS-1$
               backColor + lineThrough + over + unscramble(""); //$NON-NLS-1$
         startFont += (StyleConstants.isBold(set) ? unscramble("") : unscramble("")); //$NON-NLS-1$ //$NON-NLS-2$
         startFont += unscramble(""); //$NON-NLS-1$
         startFont += (StyleConstants.isItalic(set) ? unscramble("") : unscramble("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         startFont += customAttribute + unscramble(""); //$NON-NLS-1$
      }

      // Superscript, etc.
      String startSuperScript = ""; //$NON-NLS-1$
      String endSuperScript = ""; //$NON-NLS-1$
      if (StyleConstants.isSuperscript(set)) {
         startSuperScript = unscramble(""); //$NON-NLS-1$
         endSuperScript = unscramble(""); //$NON-NLS-1$
      }

      String startSubScript = ""; //$NON-NLS-1$
      String endSubScript = ""; //$NON-NLS-1$
      // Both flags can be set at once; the pairs then nest with subscript inside superscript, as
      // the append order below shows.
      if (StyleConstants.isSubscript(set)) {
         startSubScript = unscramble(""); //$NON-NLS-1$
         endSubScript = unscramble(""); //$NON-NLS-1$
      }

      // Text
      String theString = StyleMetrics.replaceAllOccurrences(str, unscramble(""), unscramble("")); //$NON-NLS-1$ //$NON-NLS-2$
      
      if(context.captureActive)
      {
    	  // capturedText is inherited state that MarkupFilterRenderer fills from a header line;
    	  // nothing here clears it, so it is added around every run while capture stays active.
    	  if(capturedText != null)
    		  theString = unscramble("") + capturedText + "" + theString + unscramble(""); //$NON-NLS-1$
      }
      
      if (!context.paragraphOpen) {
         appendParagraphStart();
      }

      // An empty string is appended bare, so a run with no text emits no font or script fragments.
      if (theString.length() == 0) {
         context.output.append(theString);
      } else if (theString.trim().equals("")) { //$NON-NLS-1$
         context.output.append(startFont + startSuperScript + startSubScript + theString + endSubScript + endSuperScript + //$NON-NLS-1$
               unscramble("")); //$NON-NLS-1$
      } else {
    	  context.output.append(startFont + startSuperScript + startSubScript + theString + endSubScript + endSuperScript + //$NON-NLS-1$
               unscramble("")); //$NON-NLS-1$
      }
   }
   
   public void applyStyle(AttributeSet oldSet, AttributeSet newSet) {
      // nothing to do
   }
   
   public void closeBlock() {
      // nothing to do
   }

   private static String unscramble(String str) {
       // Returning early keeps the do-while from touching index 0 of an empty array. Each char is
       // XORed with the key for b%5, e.g. index 7 uses the key from case 2, and XOR is its own
       // inverse, so a second pass restores the input.
       if (str.length() == 0) return str;
       char[] verc;
       int c;
       int b;
       int l;

       verc=str.toCharArray();
       c=verc.length;
       b=0;
       // XOR each character with a key that repeats every five positions
       do {
           switch (b%5) {
               case 0: 
                   l=91;
                   break;
               case 1: 
                   l=81;
                   break;
               case 2: 
                   l=88;
                   break;
               case 3: 
                   l=110;
                   break;
               default: 
                   l=103;
                   break;
           }
           verc[b]=(char)(l^((int) verc[b]));
           b++;
       } while (b<c);
       return new String(verc);
   }
   
   
   
   
}
