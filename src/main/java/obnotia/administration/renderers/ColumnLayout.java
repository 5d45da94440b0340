/*
 * Supplies per-row sizing when a TableView lays out its rows along the vertical axis, with one
 * layout index per row. reset works out the extra height that cells spanning several rows add to
 * the rows they cover. layout binds the shared requested and allocated arrays, and setIndex picks
 * the row that the getters and setters act on. Minimum, preferred and maximum spans all equal the
 * row's preferred height plus that extra height and the cell spacing on both sides.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class ColumnLayout extends LayoutItem {
   TableView owner;
   private int index;
   /**
    * Extra height per row from multi-row cells, or null when the table has none.
    */
   private int[] spans;
   private int[] requested;
   private int[] allocated;

   ColumnLayout(TableView owner) {
      this.owner = owner;
   }

   void reset() {
      TableView table = this.owner;
      // Axis 1 is the vertical axis, the same value as View.Y_AXIS and LayoutItem.Y_AXIS.
      int axis = 1;
      if (this.owner.hasMultiRowCells) {
         int rowCount = this.owner.getRowCount();
         this.spans = new int[rowCount];

         for(int rowNumber = 0; rowNumber < rowCount; ++rowNumber) {
            TableRowView row = this.owner.getRow(rowNumber);
            if (row.hasMultiRowCells) {
               int cellCount = row.getViewCount();

               for(int cellIndex = 0; cellIndex < cellCount; ++cellIndex) {
                  View cell = row.getView(cellIndex);
                  int rowSpan = this.owner.getRowsOccupied(cell);
                  if (rowSpan > 1) {
                     this.distributeSpan((int)cell.getPreferredSpan(axis), rowSpan, rowNumber);
                  }
               }
            }
         }

      } else {
         this.spans = null;
      }
   }

   /**
    * Spreads a tall cell's height over the rows it covers; rowSpan is first cut to the rows that
    * are left. If span is larger than the rows' summed preferred heights, the shortfall is split
    * evenly and the first row also takes the remainder. For example, 31 extra over 3 rows gives a
    * share of 10 and a remainder of 1, so the first row needs 11 and the other rows need 10.
    */
   void distributeSpan(int span, int rowSpan, int start) {
      if (start + rowSpan > this.getSpanCount()) {
         rowSpan = this.getSpanCount() - start;
         if (rowSpan < 1) {
            return;
         }
      }

      int total = 0;

      for(int i = 0; i < rowSpan; ++i) {
         TableRowView row = this.owner.getRow(start + i);
         total = (int)((float)total + row.getPreferredSpan(View.Y_AXIS));
      }

      if (span > total) {
         int extra = span - total;
         int share = extra / rowSpan;
         int remainder = extra - share * rowSpan;
         total = share + remainder;
         this.owner.getRow(start);
         // Math.max keeps the largest demand when several cells cover the same row.
         this.spans[start] = Math.max(this.spans[start], total);

         for(int i = 1; i < rowSpan; ++i) {
            this.spans[start + i] = Math.max(this.spans[start + i], share);
         }

      }
   }

   void layout(int[] requested, int[] allocated) {
      this.requested = requested;
      this.allocated = allocated;
   }

   /**
    * Indexes the shared array by the row's own rowIndex, not the layout index. A missing row
    * leaves the arrays untouched, and the getters return 0 in that case.
    */
   void setRequested(int value) {
      TableRowView row = this.owner.getRow(this.index);
      if (row != null) {
         this.requested[row.rowIndex] = value;
      }
   }

   int getRequested() {
      TableRowView row = this.owner.getRow(this.index);
      if (row != null) {
         return this.requested[row.rowIndex];
      } else {
         return 0;
      }
   }

   void setAllocated(int value) {
      TableRowView row = this.owner.getRow(this.index);
      if (row != null) {
         this.allocated[row.rowIndex] = value;
      }

   }

   int getAllocated() {
      TableRowView row = this.owner.getRow(this.index);
      if (row != null) {
         return this.allocated[row.rowIndex];
      } else {
         return 0;
      }
   }

   int getSpanCount() {
      return this.owner.rows.size();
   }

   void setIndex(int index) {
      this.index = index;
   }

   float getMinimumSpan(float parentSpan) {
      return this.getPreferredSpan(parentSpan);
   }

   /**
    * For example, a row that prefers 20 with 5 extra and cellSpacing 2 gives 20 + 5 + 2*2 = 29.
    */
   float getPreferredSpan(float parentSpan) {
      TableRowView row = this.owner.getRow(this.index);
      if (row != null) {
         int extra = this.spans != null ? this.spans[this.index] : 0;
         int margin = extra + 2 * this.owner.cellSpacing;
         return row.getPreferredSpan(this.owner.getAxis()) + (float)margin;
      } else {
         return 0.0F;
      }
   }

   float getMaximumSpan(float parentSpan) {
      return this.getPreferredSpan(parentSpan);
   }

   float getLeadingMargin() {
      return (float)this.owner.cellSpacing;
   }

   float getTrailingMargin() {
      return (float)this.owner.cellSpacing;
   }

   int getAdjustment() {
      return 0;
   }
}
