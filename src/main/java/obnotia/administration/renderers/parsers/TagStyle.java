/*
 * Collects one style definition from parser callbacks and turns it into a javax.swing Style. Text
 * builds up the name, and keywords set bold, italic, the kind of style, and the numbers of a
 * parent and a linked style. close registers the entry in the owner's stylesByNumber under its
 * level. getStyle is called later, once entries exist, to build and cache the Style, looking up
 * parent and linked entries by number.
 */
package obnotia.administration.renderers.parsers;

import javax.swing.text.Style;

class TagStyle extends BaseTagHandler implements RenderHandler {
    /**
     * Sentinel meaning that no parent or linked number was given.
     */
    final int noValue = 222;
    boolean bold = false;
    boolean headingMode = false;
    boolean quoteMode = false;
    public String styleName = null;
    public int level = 0;
    int parentStyleNumber = noValue;
    int linkedStyleNumber = noValue;
    boolean italic = false;
    Style createdStyle = null;
    private final RendererContext owner;

    public TagStyle(RendererContext context) {
        super(RendererContext.getDocument(context));
        owner = context;
    }

    /**
     * The name may arrive in several text pieces, so each one is appended.
     */
    public void handleText(String _name) {
        if (styleName != null)
            styleName = styleName + _name;
        else styleName = _name;
    }

    public void close() {
        if (styleName != null) {
            // Only what comes before the first ';' is kept; a ';' at position 0 leaves the name
            // whole.
            int i = styleName.indexOf(';');

            if (i > 0)
                styleName = styleName.substring(0, i);
        }
        // Registered under its level, which stays 0 unless a marker set it.
        owner.stylesByNumber.put(new Integer(level), this);
        super.close();
    }

    public boolean handleKeyword(String tagName) {
        if (tagName.equals(decryptString(""))) {
            bold = true;
            return true;
        }

        if (tagName.equals(decryptString(""))) {
            italic = true;
            return true;
        }
        return super.handleKeyword(tagName);
    }

    public boolean handleKeyword(String markerName, int level) {
        // Each of the three kinds clears the other mode, so the last kind marker seen wins; parent
        // and linked markers store the number passed as level.
        if (markerName.equals("")) {
            headingMode = false;
            quoteMode = false;
            this.level = level;
        }
        else if (markerName.equals(decryptString(""))) {
            headingMode = true;
            quoteMode = false;
            this.level = level;
        }
        else if (markerName.equals(decryptString(""))) {
            headingMode = false;
            quoteMode = true;
            this.level = level;
        }
        else if (markerName.equals(decryptString(""))) parentStyleNumber = level;
        else if (markerName.equals(decryptString(""))) linkedStyleNumber = level;
        else return super.handleKeyword(markerName, level);
        return true;
    }

    public Style getStyle() {
        Style parentStyle = null;
        Style linkedStyle = null;

        // Cached, so repeated lookups from other entries return the same Style object.
        if (createdStyle != null) return createdStyle;

        if (this.parentStyleNumber != noValue) {
            TagStyle _renderer =
                (TagStyle) owner.stylesByNumber.get(new Integer(this.parentStyleNumber));

            // A direct self-reference is ignored; otherwise the parent is built first so it can be
            // handed to addStyle.
            if ((_renderer != null) && (_renderer != this))
                parentStyle = _renderer.getStyle();
        }

        createdStyle = RendererContext.getDocument(owner).document.addStyle(styleName, parentStyle);

        // The kind decides which of the handler's attribute sets is copied in: character, section
        // or paragraph attributes.
        if (headingMode) {
            createdStyle.addAttributes(getCharacterAttributes());
            createdStyle.addAttribute(decryptString(""), decryptString(""));
        }
        else if (quoteMode) {
            createdStyle.addAttributes(getSectionAttributes());
            createdStyle.addAttribute(decryptString(""), decryptString(""));
        }
        else {
            createdStyle.addAttributes(getParagraphAttributes());
            createdStyle.addAttribute(decryptString(""), decryptString(""));
        }

        // createdStyle is already set by now, so a linked chain that leads back to this entry gets
        // the cached style instead of being built again.
        if (this.linkedStyleNumber != noValue) {
            TagStyle _renderer =
                (TagStyle) owner.stylesByNumber.get(new Integer(this.linkedStyleNumber));

            if (_renderer != null) linkedStyle = _renderer.getStyle();
        }

        if (linkedStyle != null)
            createdStyle.addAttribute(decryptString(""), linkedStyle);
        // Bold and italic are stored as boxed Boolean values.
        createdStyle.addAttribute(decryptString(""), bold);
        createdStyle.addAttribute(decryptString(""), italic);
        return createdStyle;
    }

    private static String decryptString(final String message) {
        if (message.length() == 0) return message;
        char cs[] = message.toCharArray();
        int count = cs.length;
        int i = 0;

        // xor each character with a key that repeats every five characters
        do {
            final char keyChar;

            switch (i % 5) {
                case 0:
                    keyChar = (char)'Z';
                    break;

                case 1:
                    keyChar = (char)'\u007f';
                    break;

                case 2:
                    keyChar = (char)'c';
                    break;

                case 3:
                    keyChar = (char)'1';
                    break;

                default:
                    keyChar = (char)'g';
            }
            cs[i] = (char) (cs[i] ^ keyChar);
            ++i;
        } while (i < count);

        return new String(cs);
    }
}
