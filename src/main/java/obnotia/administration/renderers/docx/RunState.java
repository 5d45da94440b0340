package obnotia.administration.renderers.docx;

/**
 * The state of a table cell while a DocxRenderer writes it: its style and name, the text written
 * before and after its content, its position in the table and the table's banding options.
 */
class RunState {
   /**
    * Empty strings rather than null, so these can be joined to text without a check.
    */
   String styleKey = "";
   String nameKey = "";
   String leadingText = "";
   String trailingText = "";
   int depth;
   int index;
   int childTotal;
   boolean firstColumn;
   boolean firstRow;
   boolean lastColumn;
   boolean lastRow;
   boolean noColumnBanding;
   boolean noRowBanding;

   RunState(DocxRenderer renderer) {
   }
}
