/*
 * Per-index sizing contract driven by a table layout: setIndex picks the row or column, and the
 * span, margin, adjustment, requested and allocated accessors then act on that entry.
 */
package obnotia.administration.renderers;

abstract class LayoutItem {
   /**
    * Matches View.Y_AXIS, the vertical axis.
    */
   public static final int Y_AXIS = 1;

   abstract void setRequested(int value);

   abstract int getRequested();

   abstract void setAllocated(int value);

   abstract int getAllocated();

   abstract int getSpanCount();

   abstract void setIndex(int index);

   abstract float getMinimumSpan(float parentSpan);

   abstract float getPreferredSpan(float parentSpan);

   abstract float getMaximumSpan(float parentSpan);

   abstract int getAdjustment();

   abstract float getLeadingMargin();

   abstract float getTrailingMargin();
}
