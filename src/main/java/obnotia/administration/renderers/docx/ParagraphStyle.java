/*
 * Holds one paragraph style: a name, an empty attribute table, and alignment, color and font
 * strings that start null.
 */
package obnotia.administration.renderers.docx;

import java.util.Hashtable;

public class ParagraphStyle {
	
	String name;
	Hashtable attributes;
	String align;
	String color;
	String font;
	private final ContentModel model;
	
	public ParagraphStyle(ContentModel model) {
		this.model = model;
		name = null;
		attributes = new Hashtable();
		align = null;
		color = null;
		font = null;
	}

}
