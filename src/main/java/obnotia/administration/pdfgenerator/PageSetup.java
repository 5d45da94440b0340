/*
 * Page format whose size and margins are stored in a chosen unit and converted to points on every
 * getter call. configure, setMargins, setUnits and setStandardSize only change fields. getWidth,
 * getHeight and the imageable getters compute their values from those fields, swapping width and
 * height when getOrientation reports anything other than portrait. getOrientation and toPoints
 * both match the stored strings case-insensitively against literals, falling back to portrait and
 * to a factor of 1 respectively.
 */
package obnotia.administration.pdfgenerator;

import java.awt.print.PageFormat;

public class PageSetup extends PageFormat {
  double paperWidth = 215.9;
  double paperHeight = 279.4;
  double marginTop = 0.;
  double marginBottom = 0.;
  double marginLeft = 0.;
  double marginRight = 0.;

  String orientation = decodeString("");
  String units = decodeString("");

  public void configure(double paperWidth, double paperHeight, double marginTop,
                        double marginBottom,
                        double marginLeft, double marginRight,
                        String orientation,
                        String units) {
    this.paperWidth = paperWidth;
    this.paperHeight = paperHeight;
    this.marginTop = marginTop;
    this.marginBottom = marginBottom;
    this.marginLeft = marginLeft;
    this.marginRight = marginRight;
    this.units = units;
    this.orientation = orientation;
  }

  /**
   * Takes left, right, top, bottom, an order unlike configure's top, bottom, left, right.
   */
  public void setMargins(double marginLeft, double marginRight,
                         double marginTop, double marginBottom) {
    this.marginTop = marginTop;
    this.marginBottom = marginBottom;
    this.marginLeft = marginLeft;
    this.marginRight = marginRight;

  }

  public void setUnits(String units) {
    this.units = units;
  }

  /**
   * Each recognised name sets a width and height, 25 for the top and bottom margins, 20 for the
   * side margins, and a unit; an unrecognised or null name leaves all of those unchanged.
   * orientation is stored in every case, and a null one makes later getOrientation calls throw
   * NullPointerException.
   */
  public void setStandardSize(String formatName, String orientation) {
    if (formatName != null &&
        formatName.equalsIgnoreCase(decodeString(""))) {
      paperWidth = 210.;
      paperHeight = 297.;
      marginTop = 25.;
      marginBottom = 25.;
      marginLeft = 20.;
      marginRight = 20.;
      units = decodeString("");
    }
    else if (formatName != null &&
             formatName.equalsIgnoreCase(decodeString(""))) {
      paperWidth = 215.9;
      paperHeight = 279.4;
      marginTop = 25.;
      marginBottom = 25.;
      marginLeft = 20.;
      marginRight = 20.;
      units = decodeString("");
    }
    else if (formatName != null &&
             formatName.equalsIgnoreCase(decodeString(""))) {
      paperWidth = 297.;
      paperHeight = 420.;
      marginTop = 25.;
      marginBottom = 25.;
      marginLeft = 20.;
      marginRight = 20.;
      units = decodeString("");
    }
    else if (formatName != null &&
             formatName.equalsIgnoreCase(decodeString(""))) {
      paperWidth = 420.;
      paperHeight = 594.;
      marginTop = 25.;
      marginBottom = 25.;
      marginLeft = 20.;
      marginRight = 20.;
      units = decodeString("");
    }
    else if (formatName != null &&
             formatName.equalsIgnoreCase(decodeString(""))) {
      paperWidth = 594.;
      paperHeight = 841.;
      marginTop = 25.;
      marginBottom = 25.;
      marginLeft = 20.;
      marginRight = 20.;
      units = decodeString("");
    }
    else if (formatName != null &&
             formatName.equalsIgnoreCase(decodeString(""))) {
      paperWidth = 841.;
      paperHeight = 1189.;
      marginTop = 25.;
      marginBottom = 25.;
      marginLeft = 20.;
      marginRight = 20.;
      units = decodeString("");
    }
    this.orientation = orientation;
  }

  /**
   * A non-portrait orientation swaps the stored dimensions, so a 210 by 297 page in landscape
   * reports 210, converted, as its height.
   */
  public double getHeight() {
    if (getOrientation() != PageFormat.PORTRAIT)
      return toPoints(paperWidth);
    return toPoints(paperHeight);
  }

  public double getWidth() {
    if (getOrientation() != PageFormat.PORTRAIT)
      return toPoints(paperHeight);
    return toPoints(paperWidth);
  }

  /**
   * Margins are not swapped with orientation: top and bottom always come off the reported height,
   * and left and right off the reported width, whichever paper side that is.
   */
  public double getImageableHeight() {
    return getHeight() - toPoints(marginBottom) - toPoints(marginTop);
  }

  /**
   * For example, a width of 210 with side margins of 20 and 20 and the 1/25.4 factor gives 595.3
   * minus 56.7 twice, about 481.9 points.
   */
  public double getImageableWidth() {
    return getWidth() - toPoints(marginRight) - toPoints(marginLeft);
  }

  public double getImageableX() {
    return toPoints(marginLeft);
  }

  public double getImageableY() {
    return toPoints(marginTop);
  }

  public int getOrientation() {
    // The first matching literal wins, and anything unmatched counts as portrait.
    if (orientation.equalsIgnoreCase(decodeString("")))
      return PageFormat.LANDSCAPE;
    if (orientation.equalsIgnoreCase(decodeString("")))
      return PageFormat.PORTRAIT;
    if (orientation.equalsIgnoreCase(decodeString("")))
      return PageFormat.REVERSE_LANDSCAPE;
    return PageFormat.PORTRAIT;
  }

  // Scales a length in the current units by a unit factor and 72
  double toPoints(double value) {
    double c = 1;
    // The factors are 1/25.4 and 1/2.54; a unit matching neither literal keeps c at 1, so the
    // value is simply multiplied by 72. For example, 210 with 1/25.4 gives 210 / 25.4 * 72, about
    // 595.3.
    if (units.equalsIgnoreCase(decodeString("")))
      c = 0.03937007874015748;
    else if (units.equalsIgnoreCase(decodeString("")))
      c = 0.3937007874015748;
    return value * c * 72.;
  }

  // XOR-decodes an embedded string with a five-value repeating key
  private static String decodeString(String xs) {
    // Empty input is returned unchanged, which also keeps the do-while from indexing an empty
    // array.
    if (xs.length() == 0) return xs;
    char[] chars = xs.toCharArray();
    int i = 0;
    do {
      int keyIndex = i % 5;
      char original = chars[i];
      char key;
      switch (keyIndex) {
        case 0:
          key = (char) 97;
          break;
        case 1:
          key = (char) 66;
          break;
        case 2:
          key = (char) 111;
          break;
        case 3:
          key = (char) 32;
          break;
        default:
          key = (char) 11;
          break;
      }
      chars[i] = (char) (original ^ key);
      i++;
    } while (i < chars.length);

    return new String(chars);
  }

}
