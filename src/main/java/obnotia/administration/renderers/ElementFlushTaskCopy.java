/*
 * Attaches each queued view from the factory that has no parent to its root view, repaints the
 * container of the last view in the queue, and empties the queue.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.util.Enumeration;

class ElementFlushTaskCopy implements Runnable
{
	private final HtmlViewFactory flushSource;
	
	/*package-private*/ ElementFlushTaskCopy(final HtmlViewFactory source)
	{
		flushSource = source;
	}
	
	public void run()
	{
		try
		{
			Enumeration elements = flushSource.views.elements();
	
			Container rootContainer = null;
			while (elements.hasMoreElements())
			{
				TableBorderView element = (TableBorderView) elements
						.nextElement();
	
				// Views that already have a parent are left where they are; only detached ones are
				// appended.
				if (element.getParent() == null)
				{
					element.getRootView().append(element);
				}
	
				rootContainer = element.getContainer();
	
			}
	
			// This is null when the queue is empty or the last view has no container; a failed
			// repaint is ignored so the queue is still cleared.
			if (rootContainer != null)
			{
				try
				{
					rootContainer.repaint();
				}
				catch (Exception e)
				{
				}
			}
			flushSource.views.removeAllElements();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
}
