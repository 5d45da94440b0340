/*
 * Supplies per-column widths when a TableView lays out cells across a row, with one layout index
 * per column. layout binds the shared requested and allocated arrays, then computeSpans walks
 * every row's cells. It turns CSS width values into fixed column widths in spans and marks the
 * columns that had a width in flags. The span getters take the larger of that width and the
 * owner's column requirement. They fall back to the requirement when a column has no width or
 * spans was dropped. Any throwable during the pass is printed, and spans and flags keep whatever
 * they held at that point.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

class RowLayout extends LayoutItem {
   TableView owner;
   private int index;
   /**
    * Fixed width per column taken from cell widths; null when it was never computed or a row's
    * widths did not fit.
    */
   private int[] spans;
   /**
    * 1 for columns that received a width; getAdjustment returns it.
    */
   private int[] flags;
   private int[] requested;
   private int[] allocated;

   public RowLayout(TableView owner) {
      this.owner = owner;
   }

   void reset() {
      this.spans = null;
   }

   /**
    * available is the width the row has to fill; column tracks the grid column, while cellIndex
    * tracks the row's child views.
    */
   private void computeSpans(int available) {
      try {
         this.flags = new int[this.owner.columnRequirements.length];

         for(int i = 0; i < this.owner.columnRequirements.length; ++i) {
            this.flags[i] = 0;
         }

         if (this.owner.hasColumnWidths) {
            this.spans = new int[this.owner.columnRequirements.length];
         } else {
            this.spans = new int[this.owner.columnRequirements.length];
         }

         int rowCount = this.owner.getRowCount();
         int[] minimums = new int[this.owner.columnRequirements.length];
         int start = 0;

         for(int rowNumber = 0; rowNumber < rowCount; ++rowNumber) {
            int total = 0;
            TableRowView row = this.owner.getRow(rowNumber);
            int column = 0;
            int cellCount = row.getViewCount();
            float width = 0.0F;
            float percentSum = 0.0F;
            int cellIndex = 0;

            while(cellIndex < cellCount) {
               View cell = row.getView(cellIndex);
               if (!(cell instanceof TableCellView)) {
                  // Undoes the ++column at the end of the loop, so a child that is not a cell
                  // takes no column.
                  --column;
               } else {
                  // Skips columns already filled, such as those taken by cells spanning down from
                  // rows above.
                  while(row.isFilled(column)) {
                     ++column;
                  }

                  this.owner.getRowsOccupied(cell);
                  int colSpan = this.owner.getColumnsOccupied(cell);
                  AttributeSet attributes = cell.getAttributes();
                  Object widthValue = attributes.getAttribute(CSS.Attribute.WIDTH);
                  if (widthValue == null) {
                     // Used when the cell has no CSS width attribute.
                     widthValue = attributes.getAttribute(CssName.cssAttr09);
                  }

                  if (widthValue != null) {
                     boolean percent = widthValue.toString().endsWith("%");
                     float ratio = StyleMetrics.parseCssLength(widthValue.toString());
                     float span = ratio;
                     // If the parsed length alone would push the row past available, spans is
                     // dropped and every column falls back to its requirement. For example, total
                     // 300 plus 250 against 500 gives 550, which is more than 500.
                     if ((float)total + span > (float)available) {
                        this.spans = null;
                        return;
                     }

                     if (percent) {
                        // A percent value becomes a ratio, so "50%" gives 0.5, and it is added to
                        // the row's percentSum. Values over 100% are clamped to a ratio of 1.
                        ratio = Float.parseFloat(widthValue.toString().substring(0, widthValue.toString().indexOf("%"))) / 100.0F;
                        percentSum += ratio;
                        if (ratio > 1.0F) {
                           ratio = 1.0F;
                           span = ratio;
                        }

                        // A lone cell at 100% splits its ratio across the columns it spans.
                        if (ratio == 1.0F && cellCount == 1) {
                           ratio /= (float)colSpan;
                        }
                     }

                     if (percent) {
                        if (percentSum > 1.0F && cellIndex > 0) {
                           // take the space for this cell from an earlier cell that can spare it
                           span = (float)Math.max(this.spans[column], Math.round(cell.getMinimumSpan(View.X_AXIS)));
                           boolean found = false;

                           for(int previous = cellIndex - 1; previous >= 0; --previous) {
                              View previousCell = row.getView(previous);
                              int minimum = Math.round(previousCell.getMinimumSpan(View.X_AXIS));
                              if (minimums[previous] < minimum) {
                                 minimums[previous] = minimum;
                              }

                              if ((float)this.spans[previous] > span && (float)this.spans[previous] - span > (float)minimum) {
                                 this.spans[previous] -= Math.round(span);
                                 total -= Math.round(span);
                                 this.spans[column] = Math.round(span);
                                 total += this.spans[column];
                                 found = true;
                                 break;
                              }
                           }

                           if (!found) {
                              this.spans = null;
                              return;
                           }
                        } else {
                           // Within 100%, the width is the ratio times available, shared over the
                           // spanned columns; for example, 25% of 800 over 2 columns gives 100
                           // each.
                           span = ratio * (float)available / (float)colSpan;
                        }
                     }

                     // Percent widths raise each spanned column with Math.max and add it to total;
                     // other widths only add to total and leave spans unchanged.
                     for(int offset = 0; offset < colSpan; ++offset) {
                        if (percent && this.spans != null) {
                           if (column + offset > this.spans.length) {
                              break;
                           }

                           this.spans[column + offset] = Math.max(this.spans[column + offset], Math.round(span));
                           if (!(ratio >= 1.0F) && this.spans[column + offset] + total > available) {
                           }

                           total += this.spans[column + offset];
                           // When the column position equals the row's cell count and the row is
                           // still short, that single column takes the rest; for example, a total
                           // of 700 of 800 adds 100.
                           if (column + offset == cellCount && total < available && colSpan == 1) {
                              this.spans[column + offset] += available - total;
                              total += available - total;
                           }
                        } else {
                           total = (int)((float)total + span);
                        }

                        // The column is marked whether or not its width was written into spans.
                        this.flags[column + offset] = 1;
                     }
                  }

                  // Together with the ++column below, this moves past every column the cell spans.
                  column += colSpan - 1;
               }

               ++cellIndex;
               ++column;
            }
         }

      } catch (Throwable e) {
         e.printStackTrace();
      }
   }

   /**
    * Must run before the requested and allocated accessors, because it binds their arrays.
    */
   public void layout(int[] requested, int[] allocated, int available) {
      this.requested = requested;
      this.allocated = allocated;
      this.computeSpans(available);
   }

   int getSpanCount() {
      return this.owner.columnRequirements.length;
   }

   void setIndex(int index) {
      this.index = index;
   }

   void setRequested(int value) {
      this.requested[this.index] = value;
   }

   int getRequested() {
      return this.requested[this.index];
   }

   void setAllocated(int value) {
      this.allocated[this.index] = value;
   }

   int getAllocated() {
      return this.allocated[this.index];
   }

   float getMinimumSpan(float parentSpan) {
      // For example, a span of 120 with a requirement minimum of 80 gives 120, while a span of 0
      // or null spans gives 80.
      return this.spans != null && this.spans[this.index] != 0 ? (float)Math.max(this.spans[this.index], this.owner.columnRequirements[this.index].minimum) : (float)this.owner.columnRequirements[this.index].minimum;
   }

   float getPreferredSpan(float parentSpan) {
      return this.spans != null && this.spans[this.index] != 0 ? (float)Math.max(this.spans[this.index], this.owner.columnRequirements[this.index].preferred) : (float)this.owner.columnRequirements[this.index].preferred;
   }

   float getMaximumSpan(float parentSpan) {
      if (this.spans != null && this.spans[this.index] != 0) {
         float maximum = (float)Math.max(this.spans[this.index], this.owner.columnRequirements[this.index].maximum);
         // Only a column with a fixed width is capped at parentSpan.
         return parentSpan < maximum ? parentSpan : maximum;
      } else {
         return (float)this.owner.columnRequirements[this.index].maximum;
      }
   }

   float getLeadingMargin() {
      return this.owner.cellSpacing;
   }

   float getTrailingMargin() {
      return this.owner.cellSpacing;
   }

   int getAdjustment() {
      // Reads flags from the last computeSpans: 1 if the column had a width, otherwise 0.
      return this.flags[this.index];
   }
}
