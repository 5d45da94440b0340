/*
 * Watches an image as it loads and, once the image is complete, installs it as the owning
 * renderer's background icon and asks that renderer to repaint.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

class IconLoadObserver implements ImageObserver
{
	private final CssBackgroundRenderer owner;
	private IconLoadObserver(CssBackgroundRenderer source)
	{
		owner = source;
	}

	/**
	 * Prints a line on every update and returns true to keep receiving updates; once ALLBITS
	 * reports the full image, it returns false so no more updates are sent.
	 */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		System.out.println(unscramble(""));
		if ((infoflags & ImageObserver.ALLBITS) != 0)
		{
			owner.backgroundIcon = new ImageIcon(img);
			System.out.println(unscramble(""));
	        CssBackgroundRenderer.requestRepaint(owner);
	        return false;
		}
		return true;
	}
	/**
	 * Output has the same length as the input: each character is XORed with one of five constants
	 * chosen by its index modulo 5, and an empty string comes back unchanged.
	 */
	private static String unscramble(String s)
	 {
	  if (s.length() == 0) return s;
	  char disarray[] = s.toCharArray();
	  int difficultLevel = disarray.length;
	  int m = 0;
	  boolean bAdvance = (difficultLevel > 1 ? true : false);
	  int enchantedSpell = 5;
	  do {
	   if (!bAdvance) {
	    enchantedSpell = disarray[m] ^ (m%5 == 0 ? 6 : (m%5 == 1 ? 110 : (m%5 == 2 ? 40 : (m%5 == 3 ? 64 : 69))));
	    disarray[m] = (char)enchantedSpell;
	    m++;
	    if (!(difficultLevel != 0)) disarray = s.toCharArray();
	    else bAdvance = true;
	   }
	   else {
	    if (m >= difficultLevel) {
	     bAdvance = false;
	     return new String(disarray);
	    }
	    else bAdvance = false;
	   }
	  } while (true);

	 }
}
