/*
 * Renders an HTML list item as a vertical block, painting a list marker from the style sheet's
 * list painter before each child. paint refreshes that painter before delegating to BlockView,
 * which calls paintChild for each child. paintChild takes the marker's x from the direction
 * attribute and its y from getMarkerY, then paints the child.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ListItemView2
extends BlockView {
    /**
     * Set only by setPropertiesFromAttributes, so paintChild depends on paint having run that
     * first.
     */
    private StyleSheet.ListPainter listPainter;

    public ListItemView2(Element element)
    {
        super(element, View.Y_AXIS);
    }

    public float getAlignment(int i)
    {
        switch(i) {
        case View.Y_AXIS:
            return 0.5F;

        case View.X_AXIS:
            return 0.5F;
        }
        // Reached for any axis other than X_AXIS and Y_AXIS; the message ends with the rejected
        // value.
        throw new IllegalArgumentException((new StringBuffer()).append(decodeString("")).append(i).toString());
    }

    public void paint(Graphics g, Shape allocation)
    {
        // Must precede super.paint, because super.paint calls paintChild, which dereferences
        // listPainter.
        setPropertiesFromAttributes();
        super.paint(g, allocation);
    }

    protected void paintChild(Graphics g, Rectangle r, int n)
    {
        // For UL elements whose TYPE is absent or matches the decoded constant, antialiasing is on
        // only while the marker is painted and is reset to default before the child is drawn.
        if((getElement().getAttributes().getAttribute(HTML.Attribute.TYPE) == null || getElement().getAttributes().getAttribute(HTML.Attribute.TYPE).equals(decodeString(""))) && getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.UL)
        {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // When DIR matches the decoded constant, the marker is anchored at the right edge r.x
            // + r.width instead of r.x.
            if(getElement().getAttributes().getAttribute(HTML.Attribute.DIR) != null && getElement().getAttributes().getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decodeString("")))
            {
                int markerY = getMarkerY(n, r);
                listPainter.paint(g, r.x + r.width, markerY, r.width, r.height, this, n);
            } else
            {
                int markerY = getMarkerY(n, r);
                listPainter.paint(g, r.x, markerY, r.width, r.height, this, n);
            }
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);

        } else
        if(getElement().getAttributes().getAttribute(HTML.Attribute.DIR) != null && getElement().getAttributes().getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decodeString("")))
        {
            int markerY = getMarkerY(n, r);
            listPainter.paint(g, r.x + r.width, markerY, r.width, r.height, this, n);
        } else
        {
            int markerY = getMarkerY(n, r);
            listPainter.paint(g, r.x, markerY, r.width, r.height, this, n);
        }
        super.paintChild(g, r, n);
    }

    int getMarkerY(int n, Rectangle r)
    {
        // Stays at the top of the child's allocation unless the child's first view is a
        // MarginParagraphView with at least one row.
        int markerY = r.y;
        View view = getView(n);
        int fontHeight = 0;
        Font hf = new Font(decodeString(""), 0, 12);
        if(hf != null)
            fontHeight = Toolkit.getDefaultToolkit().getFontMetrics(hf).getAscent();
        if(view.getViewCount() > 0 && (view.getView(0) instanceof MarginParagraphView))
        {
            ((MarginParagraphView)view.getView(0)).getMarginTop();
            View paragraphView = view.getView(0);
            Rectangle cb = (Rectangle)view.getChildAllocation(0, r);
            if(paragraphView.getViewCount() > 0)
            {
                paragraphView.getView(0);
                // Narrows cb to the paragraph's first row. Example: with r.y=100 and r.height=40,
                // a first row at y=100 of height 20, and an ascent of 12, the result is
                // 100+10-6=104, and min(104, 140) keeps 104.
                cb = (Rectangle)paragraphView.getChildAllocation(0, cb);
                paragraphView.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
                // center the marker on the first line when it is taller than the marker font
                if(cb.height > fontHeight)
                    markerY = Math.min(cb.y + cb.height / 2 - fontHeight / 2, r.y + r.height);
                else
                    markerY = cb.y;
            }
        }
        return markerY;
    }

    protected void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        // The style sheet picks the painter from this view's resolved attributes.
        listPainter = getStyleSheet().getListPainter(getAttributes());
    }

    private static String decodeString(String s)
    {
        // Returning empty input at once also stops the do-while from reading ac[0] of an empty
        // array.
        if (s.length() == 0) return s;
        char ac[] = s.toCharArray();
        int j = ac.length;
        int k = 0;
        // xor every character with a repeating five-value key
        do
        {
            char c = ac[k];
            // The key index cycles from 0 to 4, so the sixth character reuses the first key value.
            int i = k % 5;
            ac[k] = (char)(c ^ (i != 0 ? i != 1 ? i != 2 ? i != 3 ? 'y' : '7' : 'V' : ' ' : '\021'));
            k++;
        } while(k < j);

        return new String(ac);
    }
}
