/*
 * Defines an HTML.Tag subtype whose constructor passes the breaksFlow and isBlock flags straight
 * to the Swing tag. It also provides one shared static instance built with both flags true and a
 * name produced by the private decode helper.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class BlockTag extends HTML.Tag {
    
    /**
     * Created once when the class loads, so every user of blockInstance gets the same tag object.
     */
    public static BlockTag blockInstance = new BlockTag(decode(""), true, true);

    public BlockTag(String s, boolean breaksFlow, boolean isBlock) {
        super(s, breaksFlow, isBlock);
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Empty input returns at once, because the do-while below would otherwise index chars[0]
        // of an empty array.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2, so key 61. Applying
            // the same XOR twice restores the input.
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 11;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
    
}
