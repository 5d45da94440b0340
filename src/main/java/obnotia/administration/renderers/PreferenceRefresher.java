/*
 * Tells the renderer's view that its preferred width and height have both changed, passing no
 * child.
 */
package obnotia.administration.renderers;

class PreferenceRefresher implements Runnable
{
	private final CssBackgroundRenderer target;
	
	PreferenceRefresher(CssBackgroundRenderer source)
	{
		target = source;
	}
	
	public void run()
	{
		target.view.preferenceChanged(null, true, true);
	}
}
