/*
 * Gathers hex text for an embedded picture and, when its block closes, writes one markup fragment
 * holding the bytes as base64 plus an optional pixel width and height. Keyword callbacks fill the
 * size fields, the percentage scales and the data and compressed flags. insertRun accumulates
 * trimmed hex into dataBuffer, and closeBlock calls applyStyle, which converts the data, passes
 * compressed bytes through PageRenderer and appends the result to the shared context output. The
 * DocumentContext flags nestedPicture and pictureTypeSeen are read and set here, so inside a
 * nested picture only the first type keyword counts.
 */
package obnotia.administration.renderers.parsers;

import java.io.ByteArrayInputStream;

import javax.swing.text.AttributeSet;

import obnotia.administration.renderers.StyleMetrics;
import obnotia.administration.renderers.image.PageRenderer;

/**
 * EmbeddedImageRenderer.java
 *
 * Collects hex-encoded data and writes it out base64-encoded, with optionally scaled dimensions.
 */
class EmbeddedImageRenderer extends TagRenderer implements RenderHandler {

    /**
     * Pixel width from a size keyword; -1 means unset and leaves the width part out of the output.
     */
    int widthPx;
    int heightPx;
    /**
     * Set only by a recognised picture-type keyword or by the compressed keyword; without it
     * applyStyle writes nothing.
     */
    boolean hasData;
    boolean compressed;
    /**
     * Percent scale applied to widthPx in applyStyle; the default of 100 leaves the size
     * unchanged.
     */
    int widthPct;
    int heightPct;
    StringBuffer dataBuffer;

    private final DocumentContext context;

    EmbeddedImageRenderer(DocumentContext http_URLConnection) {

        super(http_URLConnection);

        context = http_URLConnection;
        widthPx = -1;
        heightPx = -1;
        hasData = false;
        compressed = false;
        widthPct = 100;
        heightPct = 100;
        dataBuffer = new StringBuffer();
    }

    public boolean handleKeyword(String key, int value) {
        if (key.equals(decode(""))) { //$NON-NLS-1$
            // Integer division happens before the 1.33 factor, so a value of 2880 gives 144, then
            // 191.52, truncated to 191, and any value under 20 gives 0.
            widthPx = (int) (((value / 20) * 1.33));
            return true;
        } else if (key.equals(decode(""))) { //$NON-NLS-1$
            heightPx = (int) (((value / 20) * 1.33));
            return true;
        } else if (key.equals(decode(""))) {
            widthPct = value;
            return true;
        } else if (key.equals(decode(""))) {
            heightPct = value;
            return true;
        } else if (key.equals(decode(""))) {
            // Unlike the other branches, this one falls through to the superclass after marking
            // the data as compressed.
            hasData = true;
            compressed = true;
        }
        return super.handleKeyword(key, value);
    }

    public boolean handleKeyword(String s) {
        if (!context.nestedPicture) {
            if (s.equals(decode("")) || s.equals(decode("")) || s.equals(decode("")) || s.equals(decode(""))) {
                hasData = true;
            }
            // This is marked on every call outside a nested picture; inside one, the flag stops
            // any type keyword after the first from setting hasData.
            context.pictureTypeSeen = true;
        } else if (context.nestedPicture && !context.pictureTypeSeen) {
            if (s.equals(decode("")) || s.equals(decode("")) || s.equals(decode("")) || s.equals(decode(""))) {
                hasData = true;
            }
            context.pictureTypeSeen = true;
        }
        return super.handleKeyword(s);
    }

    public void insertRun(String s, AttributeSet http_Attributes) {

        getCharacterAttributes(); //No need to store it here
        // The attribute argument is ignored, and leading and trailing whitespace is trimmed before
        // the hex reaches hexToBytes.
        dataBuffer.append(s.trim());
    }

    /**
     * Reads two hex digits per byte, high nibble first, so "4F" becomes 0x4F; an odd-length string
     * makes charAt throw StringIndexOutOfBoundsException on the last pair.
     */
    public byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return out;
    }

    public void applyStyle(AttributeSet http_Attributes, AttributeSet http_AttributeSet) {

        if (!hasData) {
            return;
        }

        String image = ""; //$NON-NLS-1$

        if (compressed) {
            try {
                // This static counter is shared by all contexts and is raised before conversion is
                // tried, so failed conversions are counted too.
                DocumentContext.compressedCount++;
                PageRenderer butteredParsnipGraphics = new PageRenderer();
                byte bytes[] = butteredParsnipGraphics.renderBytes(new ByteArrayInputStream(hexToBytes(dataBuffer.toString())));
                image = StyleMetrics.encodeBase64(bytes);
            } catch (Throwable exb) {
                return;
            }
        } else {
            // Unlike the compressed path, an exception from hexToBytes here is not caught and
            // reaches the caller.
            byte bytes[] = hexToBytes(dataBuffer.toString());
            image = StyleMetrics.encodeBase64(bytes);
        }

        //Dimensions
        String width = ""; //$NON-NLS-1$
        if (widthPx != -1) {
            // Scaled with integer arithmetic: widthPx 191 at widthPct 50 gives 9550 / 100 = 95.
            width = decode("") + ((widthPx * widthPct) / 100) + ""; //$NON-NLS-1$ //$NON-NLS-2$
        }
        String height = ""; //$NON-NLS-1$
        if (heightPx != -1) {
            height = decode("") + ((heightPx * heightPct) / 100) + ""; //$NON-NLS-1$ //$NON-NLS-2$
        }

        //Create
        String type = decode(""); //$NON-NLS-1$
        if (compressed) {
            type = decode("");
        }
        String pinwheel = decode("") + type + decode("") + image + decode("") + width + " " + height + ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        //Append
        context.output.append(pinwheel);
    }

    /**
     * Left empty, so opening a group does nothing here.
     */
    public void beginGroup() {
    }

    public void closeBlock() {
        // Output is produced only when the block closes, after all keyword and run callbacks have
        // filled the fields.
        applyStyle(getParagraphAttributes(), getCharacterAttributes());
    }

    /**
     * XORs each character with a key chosen by its index mod 5, so applying it twice returns the
     * input; an empty string comes back unchanged.
     */
    private static String decode(final String s) {
        if (s.length() == 0) return s;
        char value[] = s.toCharArray();
        boolean doSwitch = value.length > 1;
        int length = 0;
        // XOR each character with a five-value rolling key
        while (true) {
            // doSwitch alternates the loop between a bounds check and one XOR step, so the length
            // is tested before each character after the first.
            if (doSwitch) {
                if (length >= value.length) {
                    return new String(value);
                }
                doSwitch = false;
                continue;
            }

            int key;
            switch (length % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 44;
                    break;
                default:
                    key = 103;
                    break;
            }
            value[length] = (char) (value[length] ^ key);
            length++;
            doSwitch = true;
        }
    }
}
