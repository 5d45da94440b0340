package obnotia.administration.renderers.docx;

import java.net.URL;

/**
 * A <code>UrlModel</code> is a {@link ContentModel} loaded from a
 * URL that keeps a reference to the zip loader that created it.
 */
class UrlModel extends ContentModel {
	
	private final ZipDocumentLoader loader;

	UrlModel(ZipDocumentLoader loader, URL url) {
		super(url);
		this.loader = loader;
	}

}
