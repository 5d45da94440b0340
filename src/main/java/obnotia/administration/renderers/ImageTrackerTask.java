/*
 * Registers one image with a new MediaTracker for the owner's container under a fresh ID, then
 * blocks until loading completes.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.MediaTracker;

class ImageTrackerTask implements Runnable
{
	private final Image image;
	private final ImageView owner;
	ImageTrackerTask(final ImageView owner, final Image image)
	{
		this.owner = owner;
		this.image = image;
	}
	public void run()
	{
		try
		{
			// The incremented shared count serves as the tracker ID; the tracker itself is a
			// static field that is replaced on every run.
			ImageView.instanceCount++;
			ImageView.mediaTracker = new MediaTracker(owner.getContainer());
			ImageView.mediaTracker.addImage(image, ImageView.instanceCount);
			
			owner.loadStarted = true;
			
			ImageView.mediaTracker.checkAll(true);
			
			// An interrupt or any other failure ends the wait quietly, and loadStarted stays true.
			ImageView.mediaTracker.waitForAll();
		}catch(Throwable e){}
	}
}
