/*
 * Unknown HTML tag that remembers its name and compares equal to any other NamedUnknownTag with
 * the same name, so separately created instances for one name match. toString returns a fixed
 * decoded constant rather than the name.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class NamedUnknownTag extends HTML.UnknownTag {

    String tagName;
    private final ClassTagAction owner;

    NamedUnknownTag(ClassTagAction owner, java.lang.String tagName) {
        super(tagName);
        this.owner = owner;
        this.tagName = tagName;
    }

    @Override
    public boolean equals(Object obj) {
        // Name equality applies only between two NamedUnknownTag objects. Any other object falls
        // back to the inherited comparison.
        if (obj instanceof NamedUnknownTag) 
            return ((NamedUnknownTag)obj).tagName.equals(tagName);
        return super.equals(obj);
    }    

    @Override
    public String toString() {
        return decode("");
    }

    // Undoes the per-character XOR masking of string constants.
    private static String decode(String s) {
        // Keys cycle 109, 9, 118, 86, 55. Empty input returns unchanged.
        if (s.length() == 0) return s;
        char[] chars = s.toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] ^= key;
            i++;
        } while (i < chars.length);
        return new String(chars);
    }
    
}
