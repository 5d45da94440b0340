package obnotia.administration.renderers.docx;

import java.util.Hashtable;

/**
 * A <code>InfoModel</code> is a {@link ContentModel} whose named
 * values are the properties of a single {@link ItemInfo} and whose
 * body is stored as that item's value.
 */
class InfoModel extends ContentModel {
	
	private final ItemInfo info;
	private final ZipDocumentLoader loader;
	
	InfoModel(ZipDocumentLoader loader, ItemInfo item, ItemInfo info) {
	super(item);
	this.loader = loader;
	this.info = info;
	}
	
	public Hashtable getNamedValues() {
		return info.getProperties();
	}

	public void setBody(String value) {
		info.setValue(value);
	}
	
}
