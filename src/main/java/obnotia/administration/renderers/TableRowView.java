/*
 * Lays out one table row. Across the row, each cell takes the offsets and widths of the grid
 * columns its parent TableView computed. Down the row, every cell gets the row height, except
 * cells spanning several rows, which get the height of all the rows they cover. The row keeps the
 * columns that cells from rows above fill; TableView clears and refills them when it rebuilds its
 * grid, and cellColumns skips them. The parent must be a TableView.
 */
package obnotia.administration.renderers;

import java.util.BitSet;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

/**
 * A table row: a horizontal box of cells, placed on the columns of its TableView.
 */
public class TableRowView extends BoxView {
   boolean hasMultiRowCells;
   int rowIndex;
   boolean asyncLoading;
   /** The columns taken by cells of the rows above that span down into this row. */
   private final BitSet filled = new BitSet();

   public TableRowView(Element elem) {
      super(elem, View.X_AXIS);
   }

   boolean isFilled(int column) {
      return filled.get(column);
   }

   void fillColumn(int column) {
      filled.set(column);
   }

   void clearFilledColumns() {
      filled.clear();
   }

   /** The first column of each cell, past the columns that cells above fill; the last entry is where the row ends. */
   int[] cellColumns() {
      // One extra entry holds the column after the last cell, which TableView takes as the row's
      // width in columns. With column 0 filled and cells of colspan 2 and 1, the entries are 1, 3
      // and 4.
      int[] columns = new int[getViewCount() + 1];
      int column = 0;
      for (int i = 0; i < columns.length; i++) {
         while (isFilled(column)) {
            column++;
         }
         columns[i] = column;
         if (i < getViewCount()) {
            column += getTable().getColumnsOccupied(getView(i));
         }
      }
      return columns;
   }

   private TableView getTable() {
      return (TableView) getParent();
   }

   public AttributeSet getAttributes() {
      return ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this);
   }

   public void replace(int offset, int length, View[] views) {
      // Any change of cells makes the table rebuild its grid. A row that is not attached has no
      // table to tell.
      super.replace(offset, length, views);
      if (getParent() != null) {
         getTable().refreshLayout();
      }
   }

   protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
      TableView table = getTable();
      // The width is every column's minimum or preferred width plus one spacing before each column
      // and one after the last. With spacing 2 and preferred columns 50 and 30, that is 2 + 52 +
      // 32 = 86. The long sums are capped at Integer.MAX_VALUE before the int cast.
      long minimum = table.cellSpacing;
      long preferred = table.cellSpacing;
      for (SizeRequirements column : table.columnRequirements) {
         minimum += column.minimum + table.cellSpacing;
         preferred += column.preferred + table.cellSpacing;
      }
      if (r == null) {
         r = new SizeRequirements();
      }
      r.minimum = (int) Math.min(minimum, Integer.MAX_VALUE);
      r.preferred = (int) Math.min(preferred, Integer.MAX_VALUE);
      r.maximum = Integer.MAX_VALUE;
      r.alignment = 0;
      return r;
   }

   protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      TableView table = getTable();
      int[] columns = cellColumns();
      for (int i = 0; i < getViewCount(); i++) {
         // A cell runs from the offset of its first column to the far edge of its last, so it also
         // covers the spacing between the columns it spans.
         int last = columns[i] + table.getColumnsOccupied(getView(i)) - 1;
         offsets[i] = table.getColumnOffset(columns[i]);
         spans[i] = table.getColumnOffset(last) + table.getColumnSpan(last) - offsets[i];
      }
   }

   protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
      long minimum = 0;
      long preferred = 0;
      for (int i = 0; i < getViewCount(); i++) {
         View cell = getView(i);
         // Row-spanning cells are left out here, since their height is spread over several rows
         // instead of raising this one.
         if (getTable().getRowsOccupied(cell) > 1) {
            continue;
         }
         minimum = Math.max(minimum, (long) cell.getMinimumSpan(axis));
         preferred = Math.max(preferred, (long) cell.getPreferredSpan(axis));
      }
      if (r == null) {
         r = new SizeRequirements();
      }
      r.minimum = (int) minimum;
      r.preferred = (int) Math.max(minimum, preferred);
      r.maximum = Integer.MAX_VALUE;
      r.alignment = 0;
      return r;
   }

   protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      TableView table = getTable();
      for (int i = 0; i < getViewCount(); i++) {
         View cell = getView(i);
         int rowSpan = table.getRowsOccupied(cell);
         offsets[i] = 0;
         spans[i] = targetSpan;
         if (rowSpan > 1) {
            // The span is clipped at the table's last row, so a rowspan that runs past the end
            // covers only the existing rows. The height is read from the table's current row
            // offsets and spans.
            int row = table.rows.indexOf(this);
            int last = Math.min(row + rowSpan - 1, table.getRowCount() - 1);
            spans[i] = table.getRowsHeight(row, last);
         }
      }
   }
}
