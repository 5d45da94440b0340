/*
 * Builds one page of the export: it takes an id from the writer's shared counter, adds itself to
 * the writer's page list and gathers the page's objects in elements, starting with a
 * TrailerElement. Each add method wraps a view and its rectangle in an element class chosen by
 * kind, while the id-returning methods append a helper element and hand back its id. It also
 * formats markers as lower-case letters or lower-case roman numerals.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.text.View;

import obnotia.administration.renderers.ImageView;

class PdfExporter {
   boolean visible;
   int id;
   int row;
   int column;
   TrailerElement rootElement;
   ArrayList elements;
   char[][] letters;
   private final HtmlPdfWriter context;

   PdfExporter(HtmlPdfWriter creator) {
      this.context = creator;
      this.visible = false;
      this.row = 0;
      this.column = 0;
      this.elements = new ArrayList();
      this.letters = new char[][]{{'i', 'v'}, {'x', 'l'}, {'c', 'd'}, {'m'}};
      // Incrementing then reading the shared counter gives each new object the next id.
      ++creator.version;
      this.id = creator.version;
      creator.pages.add(this);
      this.rootElement = new TrailerElement(this);
      this.elements.add(this.rootElement);
   }

   public void addElement(Object addedObject) {
      this.elements.add(addedObject);
   }

   public void addTextElement(View TextView, Rectangle range) {
      this.addElement(new PdfBorderPainter(this, TextView, range));
   }

   public void addHeaderElement(View TextView, Rectangle range) {
      PdfBorderPainter docRenderer = new PdfBorderPainter(this, TextView, range);
      docRenderer.tagName = decodeString("");
      this.addElement(docRenderer);
   }

   public void addFooterElement(View TextView, Rectangle range) {
      PdfBorderPainter docRenderer = new PdfBorderPainter(this, TextView, range);
      docRenderer.tagName = decodeString("");
      this.addElement(docRenderer);
   }

   /**
    * Images get an ImageElement and other views a PdfTextView; in both cases a PdfTextRenderer
    * follows, so each call adds two elements.
    */
   public void addViewElement(View TextView, Rectangle ranges) {
      if (TextView instanceof ImageView) {
         this.addElement(new ImageElement(this, TextView, ranges));
      } else {
         this.addElement(new PdfTextView(this, TextView, ranges));
      }

      this.addElement(new PdfTextRenderer(this, TextView, ranges));
   }

   /**
    * The returned id lets a caller refer to the object before its content exists.
    */
   public int newPageId() {
      PageCounter pageCount = new PageCounter(this);
      this.addElement(pageCount);
      return pageCount.id;
   }

   public int newSectionId() {
      ObjectReferenceElement ref = new ObjectReferenceElement(this);
      this.addElement(ref);
      return ref.id;
   }

   public int newIdFor(int streamLength) {
      StreamLengthElement objectExport = new StreamLengthElement(this, streamLength);
      this.addElement(objectExport);
      return objectExport.id;
   }

   /**
    * The flag chooses a HeaderElement over a PdfEmptyRenderer.
    */
   public void addBoxElement(View BoxView, Rectangle bounds, boolean hmScrollBar) {
      if (hmScrollBar) {
         this.addElement(new HeaderElement(this, BoxView, bounds));
      } else {
         this.addElement(new PdfEmptyRenderer(this, BoxView, bounds));
      }

   }

   public void addMarkerElement(View LabelView, Rectangle ranges) {
      this.addElement(new PdfViewBuilder(this, LabelView, ranges));
   }

   // 1 -> a, 26 -> z, 27 -> aa
   String columnLetters(int ai) {
      // Bijective base 26 by recursion: 28 gives columnLetters(1) + columnLetters(2) = "ab", and
      // 702 gives "zz". Input below 1 yields characters before 'a'.
      String r = "";
      if (ai > 26) {
         r = this.columnLetters((ai - 1) / 26) + this.columnLetters((ai - 1) % 26 + 1);
      } else {
         r = String.valueOf((char)(97 + ai - 1));
      }

      return r;
   }

   // builds a numeral digit by digit, each decimal place using the next row of letters
   String labelFor(int index, int i) {
      // labelFor(0, 14) is labelFor(1, 1) + buildLetters(0, 4) = "x" + "iv" = "xiv". Row 3 holds
      // only 'm', so thousands digits above 3 have no letters.
      return i < 10 ? this.buildLetters(index, i) : this.labelFor(index + 1, i / 10) + this.buildLetters(index, i % 10);
   }

   /**
    * 9 and 4 use subtractive pairs, and other digits an optional five-letter plus repeated units:
    * 8 on row 0 gives "viii", and 0 gives an empty string.
    */
   String buildLetters(int i, int j) {
      String r = "";
      if (j == 9) {
         r = r + this.letters[i][0];
         r = r + this.letters[i + 1][0];
         return r;
      } else if (j == 4) {
         r = r + this.letters[i][0];
         r = r + this.letters[i][1];
         return r;
      } else {
         if (j >= 5) {
            r = r + this.letters[i][1];
            j -= 5;
         }

         for(int s = 0; s < j; ++s) {
            r = r + this.letters[i][0];
         }

         return r;
      }
   }

   static HtmlPdfWriter getContext(PdfExporter obj) {
      return obj.context;
   }

   /**
    * XOR with a five-key cycle by position; an empty argument comes back unchanged.
    */
   private static String decodeString(String encoded) {
      if (encoded.length() == 0) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = 0;

      // each character is decoded in turn
      do {
         int key;
         switch(index % 5) {
         case 0:
            key = 122;
            break;
         case 1:
            key = 31;
            break;
         case 2:
            key = 79;
            break;
         case 3:
            key = 4;
            break;
         default:
            key = 3;
         }

         chars[index] = (char)(chars[index] ^ key);
         ++index;
      } while(index < length);

      return new String(chars);
   }
}
