package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * Follows the loading of an ImageView's image: takes its size once known, marks a broken image with a
 * border, and repaints as pixels arrive.
 */
class ImageObserverImpl implements ImageObserver {
   private final ImageView owner;

   ImageObserverImpl(ImageView owner, Object unused) {
      this.owner = owner;
   }

   public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height) {
      // Once the view has no parent, returning false stops further updates.
      if (owner.getParent() == null) {
         return false;
      }
      // After an abort or error no more updates are wanted; the view repaints with its border
      // reset.
      if ((flags & (ABORT | ERROR)) != 0) {
         ImageView.resetBorderOf(owner);
         ImageView.repaintAt(owner, 0);
         return false;
      }
      if ((flags & (WIDTH | HEIGHT)) != 0) {
         ImageView.refreshPreferred(owner);
      }
      if ((flags & (FRAMEBITS | ALLBITS | SOMEBITS)) != 0) {
         ImageView.repaintAt(owner, 0);
      }
      // Keep asking for updates until every pixel has arrived.
      return (flags & ALLBITS) == 0;
   }
}
