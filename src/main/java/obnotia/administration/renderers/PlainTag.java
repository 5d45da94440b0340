/*
 * HTML.Tag that neither breaks flow nor is a block, so the reader treats it as inline. Its name
 * comes from the private decode helper.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class PlainTag extends HTML.Tag {

    public PlainTag() {
        super(decode(""), false, false);
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Keys cycle 37, 50, 104, 83, 43: index 6 uses 6 % 5 = 1, so key 50. Applying the same XOR
        // twice gives back the input.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 104;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 43;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
    
}
