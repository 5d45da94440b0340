package obnotia.administration.renderers.docx;

import java.awt.Font;
import java.util.Locale;

/**
 * A font that reports a fixed face name and family name instead of the
 * ones of the font it was derived from.
 */
class NamedFont extends Font {

	String fontName = "";
	String family = "";

	public NamedFont(Font f, String family, String name) {
		super(f);
		this.name = name;
		this.fontName = name;
		this.family = family;
	}

	/**
	 * Returns the name given at construction.
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * Returns the name given at construction, whatever the locale.
	 */
	 public String getFontName(Locale l) {
		 return fontName;
	 }

	/**
	 * Returns the name given at construction.
	 */
	public String getName() {
		return fontName;
	}

	public String getLocalFontName(Locale l) {
		return fontName;
	}

	/**
	 * Returns the family name given at construction.
	 */
	public String getFamily() {
		return family;
	}

	/**
	 * Returns the family name given at construction, whatever the locale.
	 */ 
	@Override
	public String getFamily(Locale l) {
		return family;
	}
	
}
