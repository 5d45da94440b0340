/*
 * Shows a thumbnail of the file selected in a JFileChooser. It listens to the chooser's property
 * changes and records the chosen file. On the next update or paint it sizes itself to 200 by 200,
 * or collapses to nothing, depending on the path's suffix, then loads the file as an ImageIcon
 * shrunk to fit and paints it near the centre. Each size change is followed by revalidate and the
 * chooser's doLayout so the dialog reflows.
 */
package obnotia.administration.renderers.preview;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.TitledBorder;

public class PreviewComponent extends JComponent
                             implements PropertyChangeListener {

    ImageIcon icon = null;
    File file = null;
    JFileChooser chooser=null;
    
    public PreviewComponent(JFileChooser chooser) {
        chooser.addPropertyChangeListener(this);
        setBorder(new TitledBorder(decodeString("")));
		this.chooser = chooser;
    }

    /**
     * A cleared selection collapses the component to zero size.
     */
    public void updatePreview() {
        if (file == null) {
            icon = null;
            setPreferredSize(new Dimension(0 ,0));
			revalidate();
			chooser.doLayout();
            return;
        }

		// The path is lowercased only for the first suffix test; the other two compare it with its
		// case unchanged.
		if ( !(file.getPath().toLowerCase().endsWith(decodeString(""))) &&
				!(file.getPath().endsWith(decodeString(""))) &&
				!(file.getPath().endsWith(decodeString("")))){
	        // no match, hide the preview
			setPreferredSize(new Dimension(0 ,0));
			revalidate();
			chooser.doLayout();
		}else{
	        // a match, so give the preview some size
			setPreferredSize(new Dimension(200 ,200));
			revalidate();
			chooser.doLayout();
		}
		
        ImageIcon tmpIcon = new ImageIcon(file.getPath());
        if (tmpIcon != null) {
            // Icons wider than the preferred width less a 10-pixel margin are scaled; height -1
            // keeps the aspect ratio, so in a 200-pixel preview a 400-wide image becomes 190 wide.
            if (tmpIcon.getIconWidth() > getPreferredSize().width - 10) {
                icon = new ImageIcon(tmpIcon.getImage().
                                       getScaledInstance(getPreferredSize().width - 10,
                                       -1,Image.SCALE_DEFAULT));
            } else {
                icon = tmpIcon;
            }
	    }
    }

    /**
     * One recognised property clears the file and the other takes the event's new value as the
     * file; all others are ignored.
     */
    public void propertyChange(PropertyChangeEvent e) {
        boolean update = false;
        String prop = e.getPropertyName();

        if (decodeString("").equals(prop)) {
            file = null;
            update = true;
        } else if (decodeString("").equals(prop)) {
            file = (File) e.getNewValue();
            update = true;
        }

        //Update the preview accordingly.
        if (update) {
            // The icon is dropped even while hidden, so paintComponent rebuilds it on the next
            // paint.
            icon = null;
            if(isShowing()) {
                updatePreview();
                repaint();
            }
        }
    }

    protected void paintComponent(Graphics g) {
        if (icon == null) {
            updatePreview();
        }
        if (icon != null) {
            // A 190-wide icon in a 200-wide component gets x = 100 - 95 = 5; y is clamped at 0 and
            // x at 5.
            int x = getWidth()/2 - icon.getIconWidth()/2;
            int y = getHeight()/2 - icon.getIconHeight()/2;
            if (y < 0) {
                y = 0;
            }
            
            if (x < 5) {
                x = 5;
            }
            icon.paintIcon(this, g, x, y);
        }
    }

    /**
     * XORs each character with one of five constants chosen by its index modulo 5; XOR undoes
     * itself, so running it twice returns the input.
     */
    private static String decodeString(String s) {
        char[] buf = s.toCharArray();
        char[] c = buf;
        for (int i = 0, len = c.length; i < len; i ++) {
            switch(i % 5){
                case 0: c[i] = (char) (c[i] ^ 0x4a); break;
                case 1: c[i] = (char) (c[i] ^ 0x1a); break;
                case 2: c[i] = (char) (c[i] ^ 0x6d); break;
                case 3: c[i] = (char) (c[i] ^ 0x55); break;
                default: c[i] = (char) (c[i] ^ 0x64); break;
            }
        }
        return new String(c);
    }
}
