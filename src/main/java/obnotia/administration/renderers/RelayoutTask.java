package obnotia.administration.renderers;

/**
 * Tells a paragraph's parent, on the event thread, that the paragraph's height changed.
 */
class RelayoutTask implements Runnable {
   private final CssParagraphView owner;

   RelayoutTask(CssParagraphView owner) {
      this.owner = owner;
   }

   /**
    * Height only: a null child, with the width flag false.
    */
   public void run() {
      owner.preferenceChanged(null, false, true);
   }
}
