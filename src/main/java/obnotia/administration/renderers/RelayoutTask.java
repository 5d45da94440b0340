package obnotia.administration.renderers;

/**
 * Tells a paragraph's parent, on the event thread, that the paragraph's height changed.
 */
class RelayoutTask implements Runnable {
   private final InlineView2 owner;

   RelayoutTask(InlineView2 owner) {
      this.owner = owner;
   }

   public void run() {
      owner.preferenceChanged(null, false, true);
   }
}
