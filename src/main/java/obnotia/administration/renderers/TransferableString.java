/*
 * Clipboard content that advertises StringSelection's flavors for the given string but can hand
 * out a separate value for some MIME types. getTransferData returns the string set by setData when
 * the flavor's MIME type starts with either of two literals. Any other flavor is answered by
 * StringSelection with the constructor string.
 */
package obnotia.administration.renderers;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class TransferableString extends StringSelection{
    /**
     * Starts as null, so a matching flavor yields null until setData is called.
     */
    String data;
    private final EditorSettings owner;
    
    TransferableString(EditorSettings owner, String aString) {
        super(aString);
        this.owner = owner;
        data = null;
    }
    
    public void setData(String str) {
        data = str;
    }
    
    public Object getTransferData(DataFlavor pFlavor) throws UnsupportedFlavorException, IOException {
        Object result = null;
        // The prefix test comes before any support check, so a matching type gets data even for a
        // flavor StringSelection would reject.
        if (pFlavor.getMimeType().startsWith(unscramble("")) ||
                pFlavor.getMimeType().startsWith(unscramble(""))) {
            result = data;
        } else {
            result = super.getTransferData(pFlavor);
        }
        return result;
    }
    
    public boolean isDataFlavorSupported(DataFlavor pFlavor) {
        return super.isDataFlavorSupported(pFlavor);
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        return super.getTransferDataFlavors();
    }
    
    // Reverses the XOR scrambling of string literals.
    private static String unscramble(String value) {
        if (value.length() == 0) return value;
        char[] a = value.toCharArray();
        int i = 0;
        do {
            int key = ((i % 5) == 0) ? 42 : ((i % 5) == 1) ? 113 : ((i % 5) == 2) ? 78 : ((i % 5) == 3) ? 62 : 83;
            a[i] = (char) (a[i] ^ key);
            i++;
        } while (i < a.length);
        return new String(a);
    }
}
