/*
 * Gives views one set of box metrics with defaults. The four spacings read the view's own CSS
 * margins through StyleMetrics, and every margin getter, including the before and after forms,
 * returns those spacings. Positions, offsets and flags default to zero or false. The spacing
 * defaults cast this to View, so an implementor that is not a View fails with a ClassCastException
 * there.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

/**
 * The box metrics that the block layout, the line layout and the PDF writer ask of a child view.
 * Implemented by views only; the defaults read the view's own CSS through StyleMetrics.
 */
public interface BoxMetrics {

   default int getSpacingTop() {
      return StyleMetrics.getMarginTop((View) this);
   }

   default int getSpacingBottom() {
      return StyleMetrics.getMarginBottom((View) this);
   }

   default int getSpacingLeft() {
      return StyleMetrics.getMarginLeft((View) this);
   }

   default int getSpacingRight() {
      return StyleMetrics.getMarginRight((View) this);
   }

   default int getMarginTop() {
      return getSpacingTop();
   }

   default int getMarginBottom() {
      return getSpacingBottom();
   }

   default int getMarginBefore() {
      return getSpacingTop();
   }

   default int getMarginAfter() {
      return getSpacingBottom();
   }

   default boolean isAbsolutelyPositioned() {
      return false;
   }

   default boolean isFixedPositioned() {
      return false;
   }

   /**
    * Only the two overridable position flags decide this, so with the defaults a view is never
    * positioned.
    */
   default boolean isPositioned() {
      return isAbsolutelyPositioned() || isFixedPositioned();
   }

   default int getLeftPosition() {
      return 0;
   }

   default int getTopPosition() {
      return 0;
   }

   /**
    * The X and Y positions fall back to the left and top positions, which are 0 unless overridden.
    */
   default int getPositionX() {
      return getLeftPosition();
   }

   default int getPositionY() {
      return getTopPosition();
   }

   default int getMarkerAdvance() {
      return 0;
   }

   default int getExtraSpan() {
      return 0;
   }

   default boolean isCollapsed() {
      return false;
   }

   default boolean isHidden() {
      return false;
   }

   default boolean isPadded() {
      return false;
   }

   default boolean isLayoutBreak() {
      return false;
   }

   default boolean isOffsetBoundary() {
      return false;
   }

   default boolean ignoresFloat() {
      return false;
   }

   default boolean isContainerBlock() {
      return false;
   }

   default boolean isBoundaryBlock() {
      return false;
   }
}
