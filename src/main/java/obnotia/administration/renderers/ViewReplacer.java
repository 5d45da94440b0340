/*
 * Runnable that replaces length child views from offset in a TableView with the given views.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

class ViewReplacer implements Runnable {
   private final int offset;
   private final int length;
   private final View[] views;
   private final TableView owner;

   ViewReplacer(TableView owner, int offset, int length, View[] views) {
      this.owner = owner;
      this.offset = offset;
      this.length = length;
      this.views = views;
   }

   public void run() {
      this.owner.replace(this.offset, this.length, this.views);
      // Only a replacement at the last child element clears the owner's replacePending flag.
      if (this.offset == this.owner.getElement().getElementCount() - 1 && this.owner.replacePending) {
         this.owner.replacePending = false;
      }

   }
}
