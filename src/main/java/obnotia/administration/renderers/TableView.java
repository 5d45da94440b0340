/*
 * Lays out an HTML table as a vertical box of row views over a column grid. updateGrid runs before
 * every requirement and layout pass but does work only after replace or refreshLayout clears
 * gridValid. It collects the rows, marks the columns that row-spanning cells fill below them and
 * sizes the per-column arrays. calculateColumnRequirements then sets each column's widths from its
 * cells. The layouts that StyleMetrics creates turn those widths into row heights and column
 * offsets, which the rows read back through getColumnOffset and getColumnSpan. The table is also
 * the view factory for its rows and cells.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The view of an HTML table: a vertical box of rows (TableRowView), whose cells (TableCellView) are
 * placed on a grid of columns. Column widths come from the cells' own widths, fixed or in percent, and
 * from their content; cells may span columns and rows. ColumnLayout walks the rows and RowLayout the
 * columns; StyleMetrics distributes the spans over them.
 */
public class TableView extends BoxView implements ViewFactory {
   boolean hasMultiRowCells;
   boolean hasColumnWidths;
   /**
    * One entry per grid column, recreated by updateGrid and refilled on each horizontal
    * requirement pass; rows sum them for their width.
    */
   SizeRequirements[] columnRequirements = new SizeRequirements[0];
   int cellSpacing;
   /**
    * Holds only the TableRowView children, in child order; any other child is left out.
    */
   Vector rows = new Vector();
   /**
    * Set when loading of the children has been posted to the event thread.
    */
   boolean replacePending;
   public short topInset;
   public short bottomInset;

   /**
    * When true, child views are created and inserted by tasks posted to the event thread rather
    * than at once.
    */
   private final boolean asyncLoading;
   private boolean gridValid;
   /**
    * Sized per column by updateGrid and filled by columnLayout during horizontal layout.
    */
   private int[] columnOffsets = new int[0];
   private int[] columnSpans = new int[0];
   /**
    * rowLayout, a ColumnLayout walking the rows, serves the vertical axis; columnLayout, a
    * RowLayout walking the columns, serves the horizontal one.
    */
   private final ColumnLayout rowLayout = StyleMetrics.createColumnLayout(this);
   private final RowLayout columnLayout = StyleMetrics.createRowLayout(this);

   public TableView(Element elem, boolean asyncLoading) {
      super(elem, View.Y_AXIS);
      this.asyncLoading = asyncLoading;
   }

   public int getRowCount() {
      return rows.size();
   }

   public TableRowView getRow(int index) {
      // An index outside the row list gives null rather than an exception.
      return index >= 0 && index < rows.size() ? (TableRowView) rows.elementAt(index) : null;
   }

   public int getRowsOccupied(View cell) {
      return spanOf(cell, HTML.Attribute.ROWSPAN);
   }

   public int getColumnsOccupied(View cell) {
      return spanOf(cell, HTML.Attribute.COLSPAN);
   }

   private static int spanOf(View cell, HTML.Attribute attribute) {
      // A missing, non-numeric, zero or negative span counts as 1; for example, colspan "0" or "x"
      // gives 1.
      return Math.max(1, intAttribute(cell.getElement().getAttributes(), attribute, 1));
   }

   /** The width the table asks of its container: its width attribute or style, fixed or in percent. */
   public float getChildSpecifiedWidth(View child, float span) {
      // The HTML width attribute takes precedence over the CSS width. With neither, -1 means no
      // width is specified.
      Object value = child.getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
      if (value == null) {
         value = child.getAttributes().getAttribute(CSS.Attribute.WIDTH);
      }
      if (value == null) {
         return -1;
      }
      String width = value.toString().trim();
      if (width.endsWith("%")) {
         // A percentage is taken of the given span, so "50%" of 400 gives 200.
         // calculateMinorAxisRequirements passes 0, which turns any percentage into 0 and leaves
         // it ignored.
         return Float.parseFloat(width.substring(0, width.length() - 1)) * span / 100;
      }
      return StyleMetrics.parseCssLength(width);
   }

   public AttributeSet getAttributes() {
      return ((HTMLDocument) getDocument()).getStyleSheet().getViewAttributes(this);
   }

   public ViewFactory getViewFactory() {
      return this;
   }

   public View create(Element elem) {
      // Rows and cells get this table's own view classes. Any other element goes to the parent's
      // factory, or gets null while the table has no parent.
      Object kind = elem.getAttributes().getAttribute(StyleConstants.NameAttribute);
      if (kind == HTML.Tag.TR) {
         TableRowView row = new TableRowView(elem);
         row.asyncLoading = asyncLoading;
         return row;
      }
      if (kind == HTML.Tag.TD || kind == HTML.Tag.TH) {
         return new TableCellView(elem);
      }
      View parent = getParent();
      ViewFactory f = parent != null ? parent.getViewFactory() : null;
      return f != null ? f.create(elem) : null;
   }

   public void setParent(View parent) {
      super.setParent(parent);
      if (parent == null) {
         return;
      }
      // Spacing and insets are read from the attributes whenever the table is attached to a
      // parent.
      setPropertiesFromAttributes();
      // a view appended by the factory before the rows were loaded (the table border painter)
      if (rows.isEmpty() && getViewCount() < getElement().getElementCount()) {
         // The children are loaded only when no row has been collected yet and fewer views exist
         // than child elements.
         loadChildren(getViewFactory());
      }
   }

   private void setPropertiesFromAttributes() {
      AttributeSet attributes = getElement().getAttributes();
      // Cell spacing defaults to 2 and border to 0. The border becomes the inset on all four sides
      // and is also copied into topInset and bottomInset.
      cellSpacing = intAttribute(attributes, HTML.Attribute.CELLSPACING, 2);
      short border = (short) intAttribute(attributes, HTML.Attribute.BORDER, 0);
      topInset = border;
      bottomInset = border;
      setInsets(border, border, border, border);
   }

   private static int intAttribute(AttributeSet attributes, Object name, int fallback) {
      Object value = attributes.getAttribute(name);
      if (value != null) {
         try {
            return Integer.parseInt(value.toString().trim());
         } catch (NumberFormatException e) {
         }
      }
      return fallback;
   }

   protected void loadChildren(ViewFactory f) {
      if (asyncLoading) {
         // In async mode the whole load is posted through a ViewFactorySetter, and replacePending
         // records that it is outstanding.
         replacePending = true;
         SwingUtilities.invokeLater(new ViewFactorySetter(this, f));
      } else {
         applyViewFactory(f);
      }
   }

   void applyViewFactory(ViewFactory f) {
      Element elem = getElement();
      int count = elem.getElementCount();
      for (int i = 0; i < count; i++) {
         View[] added = { f.create(elem.getElement(i)) };
         if (asyncLoading) {
            // Each child gets its own posted insert at index i. The event thread runs posted tasks
            // in order, so the inserts land in element order.
            SwingUtilities.invokeLater(new ViewReplacer(this, i, 0, added));
         } else {
            replace(i, 0, added);
         }
      }
   }

   public void replace(int offset, int length, View[] views) {
      super.replace(offset, length, views);
      // Any change of children makes the next pass rebuild the rows and columns.
      gridValid = false;
   }

   /** Lays the table out anew, after its cells or their styles changed. */
   public void refreshLayout() {
      gridValid = false;
      // Asks for a new layout on both axes once the grid is marked invalid.
      preferenceChanged(null, true, true);
   }

   /** Numbers the rows and places every cell on the column grid, with the columns its row and column spans fill. */
   private void updateGrid() {
      if (gridValid) {
         return;
      }
      // The row list and each row's filled columns are rebuilt from scratch, because the filled
      // columns depend on the spans in the rows above.
      rows.removeAllElements();
      hasMultiRowCells = false;
      hasColumnWidths = false;
      for (int i = 0; i < getViewCount(); i++) {
         View view = getView(i);
         if (view instanceof TableRowView) {
            TableRowView row = (TableRowView) view;
            // rowIndex is the child index, not the position in rows, because getRowsHeight uses it
            // to look up offsets among all the children.
            row.rowIndex = i;
            row.hasMultiRowCells = false;
            row.clearFilledColumns();
            rows.addElement(row);
         }
      }
      int columns = 0;
      for (int r = 0; r < rows.size(); r++) {
         TableRowView row = getRow(r);
         int[] starts = row.cellColumns();
         for (int c = 0; c < row.getViewCount(); c++) {
            View cell = row.getView(c);
            int column = starts[c];
            int rowSpan = getRowsOccupied(cell);
            int colSpan = getColumnsOccupied(cell);
            if (rowSpan > 1) {
               hasMultiRowCells = true;
               row.hasMultiRowCells = true;
               // A row-spanning cell marks its columns as filled in each row below it, up to the
               // last row. Rows are handled top-down, so a row's filled columns are complete
               // before its cellColumns runs.
               for (int below = r + 1; below < r + rowSpan && below < rows.size(); below++) {
                  for (int k = 0; k < colSpan; k++) {
                     getRow(below).fillColumn(column + k);
                  }
               }
            }
            if (cell.getElement().getAttributes().isDefined(HTML.Attribute.WIDTH)
                  || cell.getAttributes().isDefined(CSS.Attribute.WIDTH)) {
               hasColumnWidths = true;
            }
         }
         // The column count is the furthest column end of any row; a row whose cells start at
         // columns 1 and 3 with widths 2 and 1 ends at 4.
         columns = Math.max(columns, starts[row.getViewCount()]);
      }
      columnRequirements = new SizeRequirements[columns];
      for (int i = 0; i < columns; i++) {
         columnRequirements[i] = new SizeRequirements();
      }
      columnOffsets = new int[columns];
      columnSpans = new int[columns];
      gridValid = true;
   }

   /** The column widths the cells ask for: single-column cells first, then the spanning ones share out their excess. */
   private void calculateColumnRequirements(int axis) {
      for (SizeRequirements req : columnRequirements) {
         req.minimum = 0;
         req.preferred = 0;
         req.maximum = Integer.MAX_VALUE;
      }
      // Pass 1 takes single-column cells and pass 2 spreads the spanning cells over what pass 1
      // produced. A spanning cell therefore adds only what the single cells leave short.
      for (int pass = 1; pass <= 2; pass++) {
         for (int r = 0; r < rows.size(); r++) {
            TableRowView row = getRow(r);
            int[] starts = row.cellColumns();
            for (int c = 0; c < row.getViewCount(); c++) {
               View cell = row.getView(c);
               int column = starts[c];
               // The colspan is clipped to the columns that exist from this cell's start.
               int colSpan = Math.min(getColumnsOccupied(cell), columnRequirements.length - column);
               if (pass == 1 && colSpan == 1) {
                  SizeRequirements req = columnRequirements[column];
                  req.minimum = Math.max(req.minimum, (int) cell.getMinimumSpan(axis));
                  req.preferred = Math.max(req.preferred, (int) cell.getPreferredSpan(axis));
               } else if (pass == 2 && colSpan > 1) {
                  spreadOver(column, colSpan, (int) cell.getMinimumSpan(axis), (int) cell.getPreferredSpan(axis));
               }
            }
         }
      }
      for (SizeRequirements req : columnRequirements) {
         // Makes sure no column prefers less than its minimum.
         req.preferred = Math.max(req.preferred, req.minimum);
      }
   }

   private void spreadOver(int first, int count, int minimum, int preferred) {
      // The spanned columns already supply their widths plus the spacing between them, and only
      // the shortfall is added, split evenly by integer division. With count 2, spacing 2, column
      // minimums 10 and 20 and a cell minimum of 40, the columns have 32, so each gains 4.
      int spacing = (count - 1) * cellSpacing;
      int haveMinimum = spacing;
      int havePreferred = spacing;
      for (int i = first; i < first + count; i++) {
         haveMinimum += columnRequirements[i].minimum;
         havePreferred += columnRequirements[i].preferred;
      }
      for (int i = first; i < first + count; i++) {
         if (minimum > haveMinimum) {
            columnRequirements[i].minimum += (minimum - haveMinimum) / count;
         }
         if (preferred > havePreferred) {
            columnRequirements[i].preferred += (preferred - havePreferred) / count;
         }
      }
   }

   protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
      // updateGrid must run first, because it sizes columnRequirements.
      updateGrid();
      calculateColumnRequirements(axis);
      r = StyleMetrics.computeRequirements(columnLayout, r);
      // A fixed width raises both the minimum and the preferred width; a percentage or a missing
      // width gives 0 or -1 and is ignored.
      float specified = getChildSpecifiedWidth(this, 0);
      if (specified > 0) {
         r.minimum = Math.max(r.minimum, (int) specified);
         r.preferred = Math.max(r.minimum, (int) specified);
      }
      r.maximum = Math.max(r.preferred, r.maximum);
      r.alignment = 0;
      return r;
   }

   protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      updateGrid();
      // Column offsets and widths are set here, before the rows lay out their cells from them;
      // every child gets the full table width.
      columnLayout.layout(columnOffsets, columnSpans, targetSpan);
      StyleMetrics.distributeSpans(columnLayout, targetSpan);
      for (int i = 0; i < offsets.length; i++) {
         offsets[i] = 0;
         spans[i] = targetSpan;
      }
   }

   protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
      updateGrid();
      // The row layout is reset before each use, so it starts from the current rows.
      rowLayout.reset();
      r = StyleMetrics.computeRequirements(rowLayout, r);
      r.alignment = 0;
      return r;
   }

   protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      updateGrid();
      rowLayout.reset();
      rowLayout.layout(offsets, spans);
      StyleMetrics.distributeSpans(rowLayout, targetSpan);
      // views that are not rows (the border painter) cover the whole table
      for (int i = 0; i < offsets.length; i++) {
         if (!(getView(i) instanceof TableRowView)) {
            offsets[i] = 0;
            spans[i] = targetSpan;
         }
      }
   }

   int getColumnOffset(int column) {
      // A column past the arrays gives 0, as it does before the first layout.
      return column < columnOffsets.length ? columnOffsets[column] : 0;
   }

   int getColumnSpan(int column) {
      return column < columnSpans.length ? columnSpans[column] : 0;
   }

   /** The height from the top of one row to the bottom of another. */
   int getRowsHeight(int first, int last) {
      // Uses rowIndex because getOffset and getSpan index all the children. Rows at offsets 0 and
      // 30, the second with span 20, give 50.
      return getOffset(Y_AXIS, getRow(last).rowIndex) + getSpan(Y_AXIS, getRow(last).rowIndex)
            - getOffset(Y_AXIS, getRow(first).rowIndex);
   }
}
