/*
 * Wraps a CSS property name in a mutable holder and maps Swing CSS.Attribute values onto a set of
 * shared constant instances. forAttribute compares the attribute's string form against a chain of
 * decoded strings and returns the matching shared constant, falling back to a fresh CssName that
 * carries the attribute's own text. Every constant and every comparison string comes from
 * decodeString, and all the static fields are filled during class initialization, before
 * forAttribute can be called.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

public class CssName{

  /**
   * Package-visible and mutable; calling setValue on a shared constant changes it for every caller
   * that received that constant from forAttribute.
   */
  String value;

  public CssName(String value){
    this.value = value;
  }

  public String getValue(){
    return value;
  }

  public void setValue(String value){
    this.value = value;
  }

  public String toString(){ return value; }

  /**
   * The checks run top to bottom and the first equal string wins. cssAttr15, cssAttr17, textIndent
   * and alignAttribute are never returned here. A null attr throws NullPointerException at the
   * first toString call.
   */
  public static CssName forAttribute(CSS.Attribute attr){
    if(attr.toString().equals(decodeString("")))
      return cssAttr01;
    if(attr.toString().equals(decodeString("")))
      return cssAttr02;
    if(attr.toString().equals(decodeString("")))
      return cssAttr03;
    if(attr.toString().equals(decodeString("")))
      return cssAttr04;
    if(attr.toString().equals(decodeString("")))
      return cssAttr05;
    if(attr.toString().equals(decodeString("")))
      return cssAttr06;
    if(attr.toString().equals(decodeString("")))
      return cssAttr07;
    if(attr.toString().equals(decodeString("")))
      return cssAttr08;
    if(attr.toString().equals(decodeString("")))
      return cssAttr11;
    if(attr.toString().equals(decodeString("")))
      return cssAttr09;
    if(attr.toString().equals(decodeString("")))
      return cssAttr10;
    if(attr.toString().equals(decodeString("")))
      return cssAttr12;
    if(attr.toString().equals(decodeString("")))
      return cssAttr13;
    if(attr.toString().equals(decodeString("")))
      return cssAttr14;
    if(attr.toString().equals(decodeString("")))
      return cssAttr16;
    else
      return new CssName(attr.toString());
  }

  /**
   * Created once at class load; forAttribute hands out these same objects, so matching attributes
   * always yield the identical instance rather than a new one.
   */
  public static final CssName cssAttr01 = new CssName(decodeString(""));
  public static final CssName cssAttr02 = new CssName(decodeString(""));
  public static final CssName cssAttr03 = new CssName(decodeString(""));
  public static final CssName cssAttr04 = new CssName(decodeString(""));
  public static final CssName cssAttr05 = new CssName(decodeString(""));
  public static final CssName cssAttr06 = new CssName(decodeString(""));
  public static final CssName cssAttr07 = new CssName(decodeString(""));
  public static final CssName cssAttr08 = new CssName(decodeString(""));
  public static final CssName cssAttr09 = new CssName(decodeString(""));
  public static final CssName cssAttr10 = new CssName(decodeString(""));
  public static final CssName cssAttr11 = new CssName(decodeString(""));
  public static final CssName cssAttr12 = new CssName(decodeString(""));
  public static final CssName cssAttr13 = new CssName(decodeString(""));
  public static final CssName cssAttr14 = new CssName(decodeString(""));
  public static final CssName cssAttr15 = new CssName(decodeString(""));
  public static final CssName cssAttr16 = new CssName(decodeString(""));
  public static final CssName cssAttr17 = new CssName(decodeString(""));
  public static final CssName textIndent = new CssName(decodeString(""));
  public static final CssName alignAttribute = new CssName(decodeString(""));

  /**
   * Returns an empty input unchanged; otherwise XORs each character with one of five fixed
   * constants picked by its index modulo 5 and builds a new string. For example, index 7 gives 7 %
   * 5 = 2, so that character is XORed with 15. Because XOR is its own inverse, running a result
   * through again restores the input.
   */
  private static String decodeString(String text_) {
    if (text_.length() == 0) return text_;
    char text[] = text_.toCharArray();
    int size = text.length;
    // quit alternates two phases: when false one character is transformed and i advanced, when
    // true the loop returns once i has reached size. For a one-character input quit starts false,
    // so index 0 is transformed before the first bounds check.
    boolean quit = size > 1;
    int i = 0;
    do {
      if(!quit) {
        int p = i;
        // size is positive here, so while(size == 0) is false and this body runs exactly once per
        // outer pass.
        do {
          // c is read while p still equals i, before p is reused to hold the key.
          char c = text[p];
          p = i % 5;
          switch(p) {
          case 0: // '\0'
            p = 62;
            break;
          case 1: // '\001'
            p = 101;
            break;
          case 2: // '\002'
            p = 15;
            break;
          case 3: // '\003'
            p = 90;
            break;
          case 4: // '\004'
            p = 16;
            break;                   
          default:
            break;
          }
          text[i] = (char)(c ^ p);
          p = i++;
        } while(size == 0);
        quit = true;
      } else {
        if(i >= size) {
          return new String(text);
        }
        quit = false;
      }
    } while(true);
  }
}
