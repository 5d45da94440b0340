/*
 * A text label that holds an arbitrary value. It has no image, because getImage returns null. The
 * selected, bordered and editable setters do nothing, so only the value and the text change.
 */
package obnotia.common;

import java.awt.Image;

import javax.swing.JLabel;

public class ImageValueLabel extends JLabel implements ImageValueHolder {
    Object value;

    public ImageValueLabel(String text) {
        super(text);
    }

    public Object getValue() {
        return value;
    }

    public Image getImage() {
        return null;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setSelected(boolean selected) {
    }

    public void setEditable(boolean editable) {
    }

    public void setBordered(boolean bordered) {
    }
}
