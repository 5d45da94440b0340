/*
 * Square of side 2*size centred on (x, y); a size of 4 at (10,10) gives an 8-pixel square starting
 * at (6,6).
 */
package obnotia.administration.renderers;

import java.awt.Rectangle;

class ResizeHandle extends Rectangle {

  private final ImageMap owner;

  public ResizeHandle(ImageMap owner, int x, int y, int size){
    super(x-size, y-size, 2*size, 2*size);
    this.owner = owner;
  }
}
