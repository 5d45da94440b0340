/*
 * Keeps three attribute sets, for characters, paragraphs and sections, which the two handleKeyword
 * methods change in place as control words arrive. beginGroup pushes copies of all three and
 * endGroup pops them back, so formatting set inside a group ends with that group. The getters hand
 * out copies, so a set a caller keeps does not follow later words. Words not known here return
 * false, and text and binary data are passed over.
 */
package obnotia.administration.renderers.parsers;

import java.util.Dictionary;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A destination that tracks the character, paragraph and section formatting that RTF's control words
 * set, and restores it at the end of each group.
 */
class BaseTagHandler implements RenderHandler {
   MutableAttributeSet characterAttributes = new SimpleAttributeSet();
   MutableAttributeSet paragraphAttributes = new SimpleAttributeSet();
   MutableAttributeSet sectionAttributes = new SimpleAttributeSet();
   /** Text that a field instruction gave, for the text of its result. */
   String capturedText;
   /**
    * Holds one array of three copies per open group, in the order character, paragraph, section,
    * which endGroup reads back by index.
    */
   private final Stack savedAttributes = new Stack();

   BaseTagHandler(DocumentContext context) {
   }

   public void handleText(String text) {
   }

   public void writeBytes(byte[] data) {
   }

   public boolean handleKeyword(String keyword) {
      // plain, pard and sectd replace their set with a new empty one; the old set may still sit on
      // the group stack, which is left as it is.
      if (keyword.equals("plain")) {
         characterAttributes = new SimpleAttributeSet();
      } else if (keyword.equals("pard")) {
         paragraphAttributes = new SimpleAttributeSet();
      } else if (keyword.equals("sectd")) {
         sectionAttributes = new SimpleAttributeSet();
      } else if (keyword.equals("ql")) {
         StyleConstants.setAlignment(paragraphAttributes, StyleConstants.ALIGN_LEFT);
      } else if (keyword.equals("qr")) {
         StyleConstants.setAlignment(paragraphAttributes, StyleConstants.ALIGN_RIGHT);
      } else if (keyword.equals("qc")) {
         StyleConstants.setAlignment(paragraphAttributes, StyleConstants.ALIGN_CENTER);
      } else if (keyword.equals("qj")) {
         StyleConstants.setAlignment(paragraphAttributes, StyleConstants.ALIGN_JUSTIFIED);
      } else {
         // Any other word without a parameter is tried as a character toggle and turns it on, so
         // \b alone means bold.
         return setCharacterFlag(keyword, true);
      }
      return true;
   }

   public boolean handleKeyword(String keyword, int parameter) {
      if (keyword.equals("fs")) {
         // Font size comes in half-points and is divided with integer arithmetic: fs24 gives 12,
         // fs21 gives 10.
         StyleConstants.setFontSize(characterAttributes, parameter / 2);
      } else if (keyword.equals("li")) {
         // Indents and spacing come in twips, twenty to a point: li720 gives 36.0.
         StyleConstants.setLeftIndent(paragraphAttributes, parameter / 20f);
      } else if (keyword.equals("ri")) {
         StyleConstants.setRightIndent(paragraphAttributes, parameter / 20f);
      } else if (keyword.equals("fi")) {
         StyleConstants.setFirstLineIndent(paragraphAttributes, parameter / 20f);
      } else if (keyword.equals("sb")) {
         StyleConstants.setSpaceAbove(paragraphAttributes, parameter / 20f);
      } else if (keyword.equals("sa")) {
         StyleConstants.setSpaceBelow(paragraphAttributes, parameter / 20f);
      } else {
         // A 0 parameter turns a toggle off and any other value turns it on, so b0 clears bold and
         // b1 sets it.
         return setCharacterFlag(keyword, parameter != 0);
      }
      return true;
   }

   /** The toggles of the character formatting: a word alone sets them, with a 0 parameter clears them. */
   private boolean setCharacterFlag(String keyword, boolean on) {
      if (keyword.equals("b")) {
         StyleConstants.setBold(characterAttributes, on);
      } else if (keyword.equals("i")) {
         StyleConstants.setItalic(characterAttributes, on);
      } else if (keyword.equals("ul")) {
         StyleConstants.setUnderline(characterAttributes, on);
      } else if (keyword.equals("ulnone")) {
         // ulnone clears the underline whether or not it has a parameter, as nosupersub clears
         // both raised and lowered text.
         StyleConstants.setUnderline(characterAttributes, false);
      } else if (keyword.equals("strike")) {
         StyleConstants.setStrikeThrough(characterAttributes, on);
      } else if (keyword.equals("super")) {
         StyleConstants.setSuperscript(characterAttributes, on);
      } else if (keyword.equals("sub")) {
         StyleConstants.setSubscript(characterAttributes, on);
      } else if (keyword.equals("nosupersub")) {
         StyleConstants.setSuperscript(characterAttributes, false);
         StyleConstants.setSubscript(characterAttributes, false);
      } else {
         return false;
      }
      return true;
   }

   public void beginGroup() {
      // Copies are needed because the keyword handlers change the live sets in place; pushing the
      // sets themselves would let words inside the group change the saved state too.
      savedAttributes.push(new MutableAttributeSet[] { copy(characterAttributes), copy(paragraphAttributes),
            copy(sectionAttributes) });
   }

   public void endGroup(Dictionary savedState) {
      // An end with no matching begin leaves the formatting as it is. The restored state comes
      // from this handler's own stack; savedState is not read.
      if (!savedAttributes.isEmpty()) {
         MutableAttributeSet[] saved = (MutableAttributeSet[]) savedAttributes.pop();
         characterAttributes = saved[0];
         paragraphAttributes = saved[1];
         sectionAttributes = saved[2];
      }
   }

   public void close() {
   }

   private static MutableAttributeSet copy(AttributeSet attributes) {
      return new SimpleAttributeSet(attributes);
   }

   AttributeSet getCharacterAttributes() {
      return copy(characterAttributes);
   }

   AttributeSet getParagraphAttributes() {
      return copy(paragraphAttributes);
   }

   AttributeSet getSectionAttributes() {
      return copy(sectionAttributes);
   }

   /** Starts the character and paragraph formatting over. */
   void resetAttributes() {
      // The section attributes are kept.
      characterAttributes = new SimpleAttributeSet();
      paragraphAttributes = new SimpleAttributeSet();
   }
}
