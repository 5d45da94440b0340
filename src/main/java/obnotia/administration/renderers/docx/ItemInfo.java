package obnotia.administration.renderers.docx;

import java.util.Hashtable;

/**
 * An <code>ItemInfo</code> represents a single piece of content
 * held by a {@link ContentModel}, with its own table of properties
 * and its rendered value.
 */
class ItemInfo {
	String label = null;
	Hashtable properties;
	String kind;
	String value;
	String path;
	ContentModel model;
	
	ItemInfo () {
		properties = new Hashtable();
		kind = null;
		value = null;		
		label = null;		
		path = null;
	}
	
	
	/**
	 * Returns the table of properties of this item.
	 */
	public Hashtable getProperties() {
		return properties;
	}
	
	public void setValue(String v) {
		value = v;
	}

}
