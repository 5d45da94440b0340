/*
 * Each String key is replaced by its description from the editor's settings when one exists, and
 * the resulting texts are compared ignoring case. Non-String arguments fail the casts with
 * ClassCastException.
 */
package obnotia.administration.renderers;

import java.util.Comparator;

/**
 * Orders style names by their descriptions where the editor has them,
 * ignoring case.
 */
class StyleNameComparator implements Comparator {
    StyleNameComparator(EditorSettings editor) {
        super();
        this.editor = editor;
    }

    public int compare(Object o1, Object o2) {
        String s1 = (String)o1;
        String s2 = (String)o2;
        if (this.editor.settings != null) {
            String desc1 = this.editor.settings.getProperty(s1);
            String desc2 = this.editor.settings.getProperty(s2);
            if (desc1 != null && desc2 != null) {
                return desc1.compareToIgnoreCase(desc2);
            } else if (desc1 != null && s2 != null) {
                return desc1.compareToIgnoreCase(s2);
            } else if (desc2 != null && s1 != null) {
                return s1.compareToIgnoreCase(desc2);
            }
        }
        if (s1 != null && s2 != null) {
            return s1.compareToIgnoreCase(s2);
        } else {
            // A null name on either side makes the pair compare as equal.
            return 0;
        }
    }
    
    private final EditorSettings editor;
};
