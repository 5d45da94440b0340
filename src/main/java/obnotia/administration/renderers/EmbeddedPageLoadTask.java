/*
 * Background task that loads the page named by its view element's SRC attribute into the view's
 * pane and then sets pane.loaded. Any Throwable is swallowed, so loaded stays unset on failure.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

class EmbeddedPageLoadTask implements Runnable {

	// variables
	private final EmbeddedPageView view;

	// constructor
	EmbeddedPageLoadTask (EmbeddedPageView view) {
		this.view = view;
	}


	// implementation
	public void run () {

      	try {
        	// SRC is resolved against the document's base URL, so the document must be an
        	// EditableHtmlDocument.
        	URL viewURL = new URL(
          		((EditableHtmlDocument)
            view.getElement().getDocument()).getBase(),
            view.getElement().getAttributes().getAttribute(
              HTML.Attribute.SRC).toString());
				  
			if (viewURL == null) {
          		return;
        	}
        
			// A source equal to the base URL is skipped, so the containing page is not loaded into
			// itself.
			if (viewURL.toString().equals(
			((EditableHtmlDocument)
			view.getElement().getDocument()).getBase().toString())) {
            		return;
			}            
        
        
			view.pane.loadUrl(viewURL);                
			view.pane.loaded = true;		
            
		}
		catch (java.lang.Throwable t) {
		};
	}
	
}
