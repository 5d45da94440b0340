/*
 * Lists attribute names across every set in an AttributeSetGroup, one set after another in array
 * order. advance moves to the next set that has at least one name, and nextElement calls it once
 * the current set runs out. Because of this, hasMoreElements only needs to check the current
 * enumeration. A name present in several sets is returned once per set.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;

class CompositeAttributeNames implements Enumeration {
   /**
    * Position in the group's array of the next set to open.
    */
   private int index;
   private Enumeration currentNames;
   private final AttributeSetGroup composite;

   CompositeAttributeNames(AttributeSetGroup group) {
      this.composite = group;
      this.advance();
   }

   public boolean hasMoreElements() {
      // currentNames is null only after advance has run out of sets.
      if (this.currentNames == null) {
         return false;
      } else {
         return this.currentNames.hasMoreElements();
      }
   }

   public Object nextElement() {
      if (this.currentNames == null) {
         throw new NoSuchElementException(decodeString(""));
      } else {
         Object name = this.currentNames.nextElement();
         // Advancing right away keeps hasMoreElements accurate when the following sets are empty.
         if (!this.currentNames.hasMoreElements()) {
            this.advance();
         }

         return name;
      }
   }

   /**
    * Starting from null, opens sets in order and keeps the first one whose enumeration has
    * elements; an empty enumeration is set back to null so the loop goes on. The group's array is
    * read on each call, so a replaced array takes effect at the next advance.
    */
   void advance() {
      AttributeSet[] sets = this.composite.getAttributeSets();

      for(this.currentNames = null; this.currentNames == null && this.index < sets.length; this.currentNames = this.currentNames.hasMoreElements() ? this.currentNames : null) {
         this.currentNames = sets[this.index++].getAttributeNames();
      }

   }

   /**
    * XORs each char with one of five values chosen by its position modulo 5 and returns the
    * result; an empty input is returned unchanged.
    */
   private static String decodeString(String encoded) {
      if (encoded.length() == 0) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int done = length <= 1 ? 0 : 1;
      int index = 0;

      while(true) {
         while(true) {
            char[] buffer;
            int position;
            int ch;
            if (done != 0) {
               if (index >= length) {
                  return new String(chars);
               }

               done = 0;
            } else {
               buffer = chars;
               position = index;

               while(true) {
                  ch = buffer[position];
                  switch(index % 5) {
                     case 0:
                        buffer[position] = (char)(ch ^ 'M');
                        break;
                     case 1:
                        buffer[position] = (char)(ch ^ 'i');
                        break;
                     case 2:
                        buffer[position] = (char)(ch ^ 'q');
                        break;
                     case 3:
                        buffer[position] = (char)(ch ^ 25);
                        break;
                     default:
                        buffer[position] = (char)(ch ^ 36);
                  }

                  ++index;
                  if (length != 0) {
                     done = 1;
                     break;
                  }

                  buffer = chars;
                  position = length;
               }
            }
         }
      }
   }
}
