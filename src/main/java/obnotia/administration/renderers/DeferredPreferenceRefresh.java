package obnotia.administration.renderers;

/**
 * Tells a block's parent, on the event thread, that the block's height changed.
 */
class DeferredPreferenceRefresh implements Runnable {
   private final StyledBlockView owner;

   DeferredPreferenceRefresh(StyledBlockView owner) {
      this.owner = owner;
   }

   /**
    * A null child with only the height flag set, so the parent keeps the width.
    */
   public void run() {
      owner.preferenceChanged(null, false, true);
   }
}
