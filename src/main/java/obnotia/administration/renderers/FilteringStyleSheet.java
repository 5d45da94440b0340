/*
 * Style sheet that, on some platforms, keeps selected CSS attributes as raw strings instead of
 * letting StyleSheet convert them. If the platform name from EditorSettings starts with either of
 * two literals and the attribute's lowercased name starts with a third, the value string is added
 * as is. All other cases go through the standard conversion.
 */
package obnotia.administration.renderers;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

class FilteringStyleSheet extends StyleSheet{
    private final RendererEditorKit owner;
    
    FilteringStyleSheet(RendererEditorKit owner) {
        this.owner = owner;
    }
    
    public void addCSSAttribute(MutableAttributeSet attr, CSS.Attribute key, String value) {
        // With no braces, the first else belongs to the key test and the second to the platform
        // test, so both non-matching paths reach super.addCSSAttribute. A null key always reaches
        // super.
        if ((EditorSettings.getPlatformName().startsWith(unscramble(""))) ||
                (EditorSettings.getPlatformName().startsWith(unscramble(""))))
            if(key != null && key.toString().toLowerCase().startsWith(unscramble("")))
                attr.addAttribute(key, value);
            else
                super.addCSSAttribute(attr, key, value);
        else
            super.addCSSAttribute(attr, key, value);
    }
    
    // Reverses the XOR scrambling of string literals.
    private static String unscramble(String value) {
        if (value.length() == 0) return value;
        char[] a = value.toCharArray();
        int i = 0;
        // Each char is XORed with one of five keys chosen by its index mod 5, so index 7 uses the
        // same key as index 2. Applying the same XOR again restores the input.
        do {
            int key = ((i % 5) == 0) ? 32 : ((i % 5) == 1) ? 15 : ((i % 5) == 2) ? 111 : ((i % 5) == 3) ? 77 : 101;
            a[i] = (char) (a[i] ^ key);
            i++;
        } while (i < a.length);
        return new String(a);
    }
}
