/*
 * Contract for components that hold a value and an image, with selected, bordered and editable
 * flags.
 */
package obnotia.common;

import java.awt.Image;

public interface ImageValueHolder {
    Object getValue();
    void setValue(Object value);

    void setSelected(boolean selected);
    void setBordered(boolean bordered);

    void setEditable(boolean editable);

    public Image getImage();
}
