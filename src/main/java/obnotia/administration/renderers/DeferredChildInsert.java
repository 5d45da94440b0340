/*
 * Holds the arguments of one StyledBlockView.replace call so that the call can be posted as a
 * Runnable and later run with the same offset, length and views.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

/**
 * Inserts child views of a block on the event thread.
 */
class DeferredChildInsert implements Runnable {
   private final StyledBlockView owner;
   private final int offset;
   private final int length;
   private final View[] views;

   DeferredChildInsert(StyledBlockView owner, int offset, int length, View[] views) {
      this.owner = owner;
      this.offset = offset;
      this.length = length;
      this.views = views;
   }

   public void run() {
      owner.replace(offset, length, views);
   }
}
