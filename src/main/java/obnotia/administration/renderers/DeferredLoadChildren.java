package obnotia.administration.renderers;

import javax.swing.text.ViewFactory;

/**
 * Builds the child views of a block on the event thread.
 */
class DeferredLoadChildren implements Runnable {
   private final StyledBlockView owner;
   private final ViewFactory factory;

   /**
    * The factory given here is used at run time, even if the block's factory changes in between.
    */
   DeferredLoadChildren(StyledBlockView owner, ViewFactory factory) {
      this.owner = owner;
      this.factory = factory;
   }

   public void run() {
      owner.createChildViews(factory);
   }
}
