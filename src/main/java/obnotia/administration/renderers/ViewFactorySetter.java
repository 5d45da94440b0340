/*
 * Carries a TableView and a ViewFactory so that applyViewFactory can be called on the owner later,
 * when this Runnable runs.
 */
package obnotia.administration.renderers;

import javax.swing.text.ViewFactory;

class ViewFactorySetter implements Runnable {
   private final ViewFactory factory;
   private final TableView owner;

   ViewFactorySetter(TableView owner, ViewFactory factory) {
      this.owner = owner;
      this.factory = factory;
   }

   public void run() {
      this.owner.applyViewFactory(this.factory);
   }
}
