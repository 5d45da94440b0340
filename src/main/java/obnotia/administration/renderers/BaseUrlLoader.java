/*
 * Resolves an element's src attribute against its document's base URL and loads the resulting page
 * into the view's pane, then marks the pane as loaded.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class BaseUrlLoader implements Runnable
{

	BaseUrlLoader(final ResourceComponentView source)
	{
		this.source = source;
	}
	public void run()
	{
		try
		{
			URL url = new URL(((EditableHtmlDocument) source.getElement()
					.getDocument()).getBase(), source.getElement().getAttributes()
					.getAttribute(HTML.Attribute.SRC).toString());
			
			if(url == null) return;
			
			// A src that resolves to exactly the base URL is skipped, and loaded stays unset.
			if(url.toString().equals(((EditableHtmlDocument) source.getElement()
						.getDocument()).getBase().toString())) return;
	        // The loaded flag is set only after loadUrl returns; any exception, such as a missing
	        // src attribute or a malformed URL, is swallowed and leaves the flag unchanged.
	        source.pane.loadUrl(url);
	        source.pane.loaded = true;
		}
		catch (Throwable e)
		{
		}
	
	}
	
	private final ResourceComponentView source;
	
}
