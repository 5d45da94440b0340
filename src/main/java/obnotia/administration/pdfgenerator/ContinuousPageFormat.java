/*
 * Page format with a fixed 500-point width, an imageable area starting at the origin, and a height
 * reported as -1.
 */
package obnotia.administration.pdfgenerator;

import java.awt.print.PageFormat;

class ContinuousPageFormat extends PageFormat {

  public double getWidth() {
    return 500.;
  }

  public double getImageableWidth() {
    return 500.;
  }

  public double getHeight() {
    return -1D;
  }

  public double getImageableX() {
    return 0.;
  }

  public double getImageableY() {
    return 0.;
  }

}
