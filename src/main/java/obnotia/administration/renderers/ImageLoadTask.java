/*
 * Background task that fills an ImageView's image and then refreshes the view's preferred size and
 * triggers its update. URLs ending in a certain suffix, in any case, are first read with ImageIO
 * after a plugin rescan. A non-null result is stored and the task returns without touching
 * imageCache. Otherwise, or on failure, the Toolkit loads the view's image URL, starts preparing
 * it asynchronously for owner.observer, and caches it in ImageView.imageCache. The final refresh
 * runs even if that load threw.
 */
package obnotia.administration.renderers;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

class ImageLoadTask implements Runnable
{
	private final URL url;
	private final ImageView owner;
	
	ImageLoadTask(final ImageView owner, final URL url)
	{
		this.owner = owner;
		this.url = url;
	}
	public void run()
	{
		if (url.toString().toLowerCase().endsWith(unscramble("")))
		{
			try
			{
				ImageIO.scanForPlugins();
				BufferedImage bi = ImageIO.read(url);
				if (bi != null)
				{
					owner.image = bi;
	
					ImageView.refreshPreferred(owner);
					ImageView.noOpUpdateOf(owner);
	
					
					return;
				}
			}
			catch (Throwable e)
			{
			}
	
		}
	
		try
		{
			owner.image = Toolkit.getDefaultToolkit().getImage(
					owner.getImageUrl());
	
			Toolkit.getDefaultToolkit().prepareImage(owner.image, -1, -1,
					owner.observer);
	
			ImageView.imageCache.put(owner.getImageUrl(), owner.image);
		}
		catch (Throwable e)
		{
		}
	
		ImageView.refreshPreferred(owner);
		ImageView.noOpUpdateOf(owner);
	}
	
	/**
	 * XORs each character once with a key chosen by position modulo 5. The loop alternates a
	 * transform step with an end check, so one-character and longer strings both end after every
	 * character is done.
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
	    enchantedSpell = disarray[m] ^ (m%5 == 0 ? 5 : (m%5 == 1 ? 102 : (m%5 == 2 ? 90 : (m%5 == 3 ? 33 : 53))));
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
