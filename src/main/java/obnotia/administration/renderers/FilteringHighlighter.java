/*
 * Highlighter for an EditableHtmlDocument. It skips layered painting for ranges whose start or end
 * lies in a cell listed in the document's pendingElements, and a flag can suppress layered
 * painting entirely. The selected-text color captured at install time is restored for ranges
 * outside pending cells, and black is used inside them. Exceptions thrown by the superclass while
 * painting are swallowed. It can also remove every highlight, or only those covering one offset.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

public class FilteringHighlighter extends DefaultHighlighter {
    /**
     * When true, paintLayeredHighlights still resets the selected-text color but draws nothing;
     * the field is public, so callers may set it directly or through setPaintSuppressed.
     */
    public boolean paintSuppressed = false;
    JTextComponent textComponent;
    /**
     * Captured in install before super.install runs, and restored whenever a painted range is
     * outside pending cells.
     */
    Color selectedColor;

    public FilteringHighlighter() {
    }

    public void install(JTextComponent c) {
        textComponent = c;
        selectedColor = textComponent.getSelectedTextColor();
        super.install(c);
    }

    public void setPaintSuppressed(boolean suppressed) {
        paintSuppressed = suppressed;
    }

    public void paint(Graphics g) {
        try {
            // An exception from the superclass abandons the rest of that paint pass instead of
            // propagating to the component.
            super.paint(g);
        } catch (Throwable t) {
        }
    }

    public void clearHighlightsAt(int offset) {
        // Highlights are collected first and removed afterwards. Bounds are inclusive: a highlight
        // spanning 5 to 9 is cleared for offset 5 and for offset 9.
        Vector toDelete = new Vector();
        Highlight[] highlights = super.getHighlights();
        for (int counter = 0; counter < highlights.length; counter++) {
            Highlight curr = highlights[counter];
            if (curr.getStartOffset() <= offset && offset <= curr.getEndOffset())
                toDelete.addElement(curr);
        }
        for (int counter = 0; counter < toDelete.size(); counter++) {
            removeHighlight(toDelete.elementAt(counter));
        }
    }

    public void clearHighlights() {
        // Removes every highlight returned by the superclass, using the same collect-then-remove
        // order.
        Vector toDelete = new Vector();
        Highlight[] highlights = super.getHighlights();
        for (int counter = 0; counter < highlights.length; counter++) {
            Highlight curr = highlights[counter];
            toDelete.addElement(curr);
        }
        for (int counter = 0; counter < toDelete.size(); counter++) {
            removeHighlight(toDelete.elementAt(counter));
        }
    }

    public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent c, View view) {
        EditableHtmlDocument document = (EditableHtmlDocument) c.getDocument();
        // Tests the cell at the start offset and then the cell at the end offset; if either is
        // pending, the selected text turns black and no highlight is drawn for this range.
        if (!document.pendingElements.isEmpty() && document.getCellAt(p0) != null) {
            if (document.pendingElements.contains(document.getCellAt(p0))) {
                c.setSelectedTextColor(Color.black);
                return;
            }
        }
        if (!document.pendingElements.isEmpty() && document.getCellAt(p1) != null) {
            if (document.pendingElements.contains(document.getCellAt(p1))) {
                c.setSelectedTextColor(Color.black);
                return;
            }
        }

        // White is the fallback when no selected color was captured at install time.
        if (selectedColor != null) {
            c.setSelectedTextColor(selectedColor);
        } else {
            c.setSelectedTextColor(Color.white);
        }

        if (paintSuppressed) {
            return;
        }
        try {
            super.paintLayeredHighlights(g, p0, p1, viewBounds, c, view);
        } catch (Throwable t) {
        }
    }


    boolean isExcluded(View view, int start, int end, JTextComponent c) {
        // Applies the same pending-cell test as paintLayeredHighlights, but to the start offset
        // only.
        Element element = ((EditableHtmlDocument) c.getDocument()).getCellAt(start);
        if (element != null && ((EditableHtmlDocument) c.getDocument()).pendingElements.contains(element)) {
            return true;
        }
        return false;
    }

    public Highlight[] getHighlights() {
        // Returns a new array filled from the superclass result through a Vector; it holds the
        // same Highlight objects, with nothing filtered out.
        Highlight[] highlights = super.getHighlights();
        Vector vector = new Vector();
        for (int i = 0; i < highlights.length; i++) {
            vector.addElement(highlights[i]);
        }
        Highlight[] result = new Highlight[vector.size()];
        vector.copyInto(result);
        return result;
    }
}
