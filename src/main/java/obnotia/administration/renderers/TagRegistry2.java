/*
 * HTML.Tag subtype, named through decode, that neither breaks flow nor is a block. It holds two
 * shared static tags: defaultTag, an instance of this class, and fallbackTag, a PlainTag.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class TagRegistry2 extends HTML.Tag {

    public static HTML.Tag defaultTag = new TagRegistry2();
    public static HTML.Tag fallbackTag = new PlainTag();

    public TagRegistry2() {
        super(decode(""), false, false);
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Keys cycle 110, 120, 106, 86, 54 by index modulo 5. Empty input returns unchanged,
        // because the do-while would otherwise index chars[0].
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
    
}
