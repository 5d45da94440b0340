/*
 * Collects what is read from a ZIP-packaged document: named values, entry, style and color tables,
 * two lists of ItemInfo items, page geometry, and a body plus an optional trailer. The File, URL
 * and URL-text constructors first run a ModelReader over the source and then a ZipDocumentLoader,
 * which renders parts into this model through setBody and appendText. The URL-text constructor
 * also writes the body to a file. The resolve and find methods scan one item list for the first
 * item of a given kind, and may wrap its value with a margin and the separator.
 */
package obnotia.administration.renderers.docx;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A <code>ContentModel</code> holds the content, page values, items
 * and style tables read from a ZIP document by a
 * {@link ZipDocumentLoader}.
 */
public class ContentModel {

	Hashtable namedValues;
	/**
	 * Elements are cast to ItemInfo wherever they are read, so only ItemInfo objects may be added.
	 */
	Vector inlineItems;
	Vector blockItems;
	Hashtable entries;
	
	public String label = null;
	public String separator;
	
	public float topMargin;
	public float bottomMargin;
	public float leftMargin;
	public float rightMargin;
	
	public float headerHeight;
	public float footerHeight;
	
	public float pageWidth;
	public float pageHeight;
	
	/**
	 * When true, {@link #resolveInlineValue()} and
	 * {@link #resolveBlockValue()} return a default value instead
	 * of null if no matching item is found.
	 */
	public boolean useDefault = false;
	
	
	Hashtable styleMap = new Hashtable();
	Hashtable colorMap = new Hashtable();
	
	String body = "";
	/**
	 * Stays null until appendText is first called, and getText joins it to the body only when it
	 * is non-null.
	 */
	String trailer;
	
	
	public ContentModel(File f) {
		ModelReader reader;
		ZipDocumentLoader loader;

		entries = new Hashtable();
		namedValues = new Hashtable();
		inlineItems = new Vector();
		blockItems = new Vector();
		// Must be set before any item value is wrapped, because the resolve and find methods
		// append it between the margin and the value.
		separator = unscramble("");
		
		reader = new ModelReader(this);
		reader.load(f);
		
		loader = new ZipDocumentLoader(this);
		// The loader runs after the reader, so it works on whatever the reader left in this model.
		loader.loadFromFile(f);
	}
	
	/**
	 * Builds empty tables and runs no loader, and the item argument is not stored.
	 */
	public ContentModel(ItemInfo model) {
		entries = new Hashtable();
		namedValues = new Hashtable();
		inlineItems = new Vector();
		blockItems = new Vector();
		separator = unscramble("");
	}
	
	public ContentModel(URL url) {
		ModelReader reader;
		ZipDocumentLoader loader;
		
		entries = new Hashtable();
		namedValues = new Hashtable();
		inlineItems = new Vector();
		blockItems = new Vector();
		separator = unscramble("");
		
		reader = new ModelReader(this);
		reader.load(url);
		
		loader = new ZipDocumentLoader(this);
		loader.loadFromUrl(url);
	}
	
	public ContentModel(String textUrl, String output) {
		ModelReader reader;
		ZipDocumentLoader loader;
		
		entries = new Hashtable();
		namedValues = new Hashtable();
		inlineItems = new Vector();
		blockItems = new Vector();
		
		separator = unscramble("");
		
		reader = new ModelReader(this);
		reader.load(textUrl);
		
		loader = new ZipDocumentLoader(this);
		loader.loadFromUrlText(textUrl);
		// Renders the loader's most recently parsed document a second time and replaces the body
		// set during loading.
		loader.applyOutput();
		
		try {
			FileOutputStream fo = new FileOutputStream(output);
			// Writes only the body, without the trailer, encoded with a charset name decoded from
			// the key; any failure is printed and the constructor still returns normally.
			fo.write(body.getBytes(unscramble("")));
			fo.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
		
	
	/**
	 * Returns the value of the first matching inline item, wrapped
	 * with the top margin and separator when the margin is positive.
	 */
	public String resolveInlineValue() {
		ItemInfo item;
		
		// The first item whose kind matches wins, and items with a null kind are skipped.
		for (int i = 0; i < inlineItems.size();i++) {
			item = (ItemInfo)inlineItems.elementAt(i);
			if (item.kind != null && item.kind.equals(unscramble("")) ) {
				// The margin goes through StringBuffer.append(float), so a top margin of 12.5
				// appears as 12.5 and a margin of 0 returns the bare value.
				if (topMargin > 0) {
					return new StringBuffer().append(unscramble("")).append(topMargin).append(unscramble("")).append(separator).append(unscramble("")).append(item.value).append(unscramble("")).toString();
				} else {
					return item.value;
				}
			}
		}
		
		// With no match, the default is returned only when useDefault is set; otherwise the caller
		// gets null.
		if (useDefault == true) {
			return unscramble("");
		}
		
		return null;
	}
	
	/**
	 * Works like resolveInlineValue but scans blockItems and wraps with bottomMargin.
	 */
	public String resolveBlockValue() {
		ItemInfo item;
		
		for (int i = 0; i < blockItems.size(); i++) {
			item = (ItemInfo)blockItems.elementAt(i);
			if (item.kind != null && item.kind.equals(unscramble("")) ) {
				if (bottomMargin > 0) {
					return new StringBuffer().append(unscramble("")).append(bottomMargin).append(unscramble("")).append(separator).append(unscramble("")).append(item.value).append(unscramble("")).toString();
				} else {
					return item.value;
				}
			}
		}
		
		if (useDefault == true) {
			return unscramble("");
		}
		
		return null;
	}
		
	
	/**
	 * Same scan and wrapping as resolveInlineValue, but returns null when nothing matches,
	 * whatever useDefault holds.
	 */
	public String findInlineValue() {
		ItemInfo item;
		
		for (int i = 0; i < inlineItems.size(); i++) {
			item = (ItemInfo)inlineItems.elementAt(i);
			if (item.kind != null && item.kind.equals(unscramble("")) ) {
				if (topMargin > 0) {
					return new StringBuffer().append(unscramble("")).append(topMargin).append(unscramble("")).append(separator).append(unscramble("")).append(item.value).append(unscramble("")).toString();
				} else {
					return item.value;
				}
			}
		}
		return null;
	}
	
	
	public String findBlockValue() {
		ItemInfo item;
		
		for (int i = 0; i < blockItems.size(); i++) {
			item = (ItemInfo)blockItems.elementAt(i);
			// The value is wrapped even when bottomMargin is zero or negative; a margin of 0 is
			// appended as 0.0.
			if (item.kind != null && item.kind.equals(unscramble("")) ) {
				return new StringBuffer().append(unscramble("")).append(bottomMargin).append(unscramble("")).append(separator).append(unscramble("")).append(item.value).append(unscramble("")).toString();
			}
		}
		
		return null;
	}	
	
	
	/**
	 * Returns the table of named values of this model.
	 */
	public Hashtable getNamedValues() {
		// The table itself is returned, so changes by the caller change this model.
		return namedValues;
	}
	
	/**
	 * Returns the table of entries of this model.
	 */
	public Hashtable getEntries() {
		return entries;
	}
	
	public Hashtable getStyleMap() {
		return styleMap;
	}
	
	public Hashtable getColorMap() {
		return colorMap;
	}
		
	/**
	 * Returns the body text, followed by the appended text if any
	 * has been appended.
	 */
	public String getText() {		
		// The trailer is joined after the body with a decoded joiner between them.
		if(trailer != null) {
			return new StringBuffer().append(body).append(unscramble("")).append(trailer).toString();
		}
		return body;
	}
	
	public void setBody(String b) {
		body = b;
	}
		
	public void appendText(String t) {
		if (trailer == null) {
			trailer = t;
		} else {
			// Each call adds its text to the end, so texts appear in call order.
			trailer = new StringBuffer().append(trailer).append(t).toString();
		}
	}
	
	public static void main(String[] args) {
		
	}

	
	// Decodes text by XOR with a repeating key; an empty string is returned unchanged.
	private static String unscramble(String text) {
		 // The do-while loop touches value[0] before it tests the size, so it needs this early
		 // return for empty input.
		 if (text.length() == 0) return text;
		 char[] value = text.toCharArray();
		 int size = value.length;
		 int i = 0;
		 do {
			 // Position i uses key entry i % 5, so the key repeats every five characters, and
			 // applying the same XOR twice gives back the input.
			 value[i] ^= XOR_KEY[i % XOR_KEY.length];
			 i++;
		 } while (i < size);
		 return new String(value);
	}

	private static final char[] XOR_KEY = { '\\', '\u0013', 'C', 'S', '\t' };

}
