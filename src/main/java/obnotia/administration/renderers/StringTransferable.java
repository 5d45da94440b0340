/*
 * Clipboard content holding the plain text given to the constructor and an HTML string set by
 * setHtmlText. getTransferData picks by flavor in a fixed order. plainTextFlavor with one MIME
 * prefix yields the HTML as bytes in the platform charset. stringFlavor with another prefix yields
 * the HTML string, as does any flavor whose MIME type starts with a third prefix. Anything else
 * yields the plain text, so no UnsupportedFlavorException is thrown.
 */
package obnotia.administration.renderers;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Internal class used for clipboard transfer operations.
 *
 */
public class StringTransferable implements Transferable, ClipboardOwner {
    /**
     * Set once by the constructor; returned for every flavor that matches no HTML branch.
     */
    String plainText = null;
    /**
     * Null until setHtmlText runs, so it must be called before an HTML flavor is requested; the
     * byte branch calls getBytes on it.
     */
    String htmlText = null;
    private static final DataFlavor[] supportedFlavors = {
        DataFlavor.stringFlavor};
    public StringTransferable(String o) {
        plainText = o;
    }
    
    public void setHtmlText(String s) {
        htmlText = s;
    }
    
    public Object getTransferData(DataFlavor df)
    throws UnsupportedFlavorException, IOException {
        
        if (df.equals(DataFlavor.plainTextFlavor) &&
            df.getMimeType().startsWith (decodeString("") )
        ) {
            return htmlText.getBytes ();
        }
        if (df.equals(DataFlavor.stringFlavor) &&
            df.getMimeType().startsWith (decodeString(""))
        ){
            return htmlText;            
        }
        
        if (df.getMimeType().startsWith (decodeString("")) ) {
            return htmlText;
        }
        
        return plainText;
    }
    public boolean isDataFlavorSupported(DataFlavor df) {
        
        // Support is judged only by MIME prefix, independent of supportedFlavors.
        if (df.getMimeType().startsWith (decodeString("")) ) {
            return true;
        }
        
        if (df.getMimeType().startsWith (decodeString("")) ) {
            return true;
        }
            
        return false;
    }
    public DataFlavor[] getTransferDataFlavors() {
        // Both slots are built from MIME strings; if construction throws, the exception is ignored
        // and the unfilled slots stay null.
        DataFlavor[] flavors = new DataFlavor[2];

        try {
            flavors[0] = new DataFlavor(decodeString(""));   
            flavors[1] = new DataFlavor (decodeString(""));   
        } catch (Exception e) {};
        
        return flavors;
    }
    /**
     * Ownership loss needs no action because nothing is held beyond the two strings.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

	/**
	 * Decodes an XOR-masked string constant.
	 */
	private static String decodeString (final String encoded)
	{
		// Needed because the do-while body reads chars[0] before testing the length.
		if (encoded.length() == 0) return encoded;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do
		{
			chars[i] = ((char)(chars[i] ^ (i % 5 == 0 ? 101 : i % 5 == 1 ? 65 : i % 5 == 2 ? 112 : i % 5 == 3 ? 54 : 14)));
			i++;
		}
		while (i < length);
		return new String(chars);
	}
}
