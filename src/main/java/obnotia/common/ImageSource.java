/*
 * Supplies an image used as a preview.
 */
package obnotia.common;

import java.awt.Image;

public interface ImageSource {
    Image getPreviewImage();
}
