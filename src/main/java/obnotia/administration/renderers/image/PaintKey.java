/*
 * Value key for the paint cache, equal when the pattern and both colours match, with a null colour
 * matching only null.
 */
package obnotia.administration.renderers.image;

import java.awt.Color;

class PaintKey {

    final int pattern;

    final Color foreground;

    final Color background;

    private final PaintCache owner;

    PaintKey(PaintCache owner, int pattern, Color foreground, Color background) {
        this.owner = owner;
        this.pattern = pattern;
        this.foreground = foreground;
        this.background = background;
    }

    public boolean equals(Object other) {
        if (!(other instanceof PaintKey)) {
            return false;
        }
        PaintKey key = (PaintKey) other;
        return pattern == key.pattern
                && sameColor(foreground, key.foreground)
                && sameColor(background, key.background);
    }

    /**
     * Mixes the same three fields that equals compares, so equal keys hash alike; pattern 2 with
     * no colours hashes to 2 * 31 * 31 = 1922.
     */
    public int hashCode() {
        int hash = pattern;
        hash = 31 * hash + (foreground == null ? 0 : foreground.hashCode());
        hash = 31 * hash + (background == null ? 0 : background.hashCode());
        return hash;
    }

    private static boolean sameColor(Color first, Color second) {
        return first == null ? second == null : first.equals(second);
    }

}
