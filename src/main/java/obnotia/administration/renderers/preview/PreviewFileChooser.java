/*
 * Builds a file chooser with the preview accessory and pins its preferred size to the one measured
 * just after the accessory was added.
 */
package obnotia.administration.renderers.preview;

import java.awt.Dimension;

import javax.swing.JFileChooser;

public class PreviewFileChooser extends JFileChooser {

    Dimension originalSize;

    public PreviewFileChooser() {
        setAccessory(new PreviewComponent(this));
        originalSize = getPreferredSize();
    }

    public void addNotify() {
        // Restore the size measured when the chooser was created.
        setPreferredSize(originalSize);
        super.addNotify();
    }

}
