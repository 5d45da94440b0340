package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;

/**
 * A row of elements.
 */
class LayoutRow {

    /**
     * Element to which this row belongs.
     */
    Element element;

    /**
     * Index of the element.
     */
    int index;

    /**
     * Items contained in the row.
     */
    Vector items;

    /**
     * Child entries of the row.
     */
    Vector children;

    /**
     * Flag that indicates the row consists of the inline elements.
     */
    boolean inline;

    private final HtmlElementBuffer view;

    /**
     * Main constructor.
     *
     * @param view    The owning view.
     * @param element The corresponding element.
     * @param index   row index.
     * @param inline  Inline flag.
     */
    LayoutRow(final HtmlElementBuffer view, Element element, int index, boolean inline) {

        this.view = view;
        this.element = element;
        this.index = index;
        this.inline = inline;

        items = new Vector();
        children = new Vector();


    }

    /**
     * Returns the row as a string.
     */
    public String toString() {

        return
                decodeString("")
                        + items
                        + decodeString("")
                        + children
                        + "\n";

    }

    private static String decodeString(String encrypted) {
        if (encrypted.length() == 0) return encrypted;
        char[] d = encrypted.toCharArray();
        // XOR with a five-value key; an empty string is returned unchanged
        for (int x = 0, dLength = d.length; x == 0 || x < dLength; x++) {
            d[x] ^= ((x % 5) == 0) ? 113 :
                    ((x % 5) == 1) ? 87 :
                            ((x % 5) == 2) ? 74 :
                                    ((x % 5) == 3) ? 76 :
                                            64;
        }
        return new String(d);
    }

}
