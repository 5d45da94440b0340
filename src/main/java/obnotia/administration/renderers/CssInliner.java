/*
 * Rewrites HTML text so that selectors from its embedded style blocks are replaced by declaration
 * text built from Swing StyleSheet parses of those blocks. convert picks a path with
 * StyleMetrics.isFlagOneAlt(). One path works on a String (applyRules, applyStyleRules,
 * applyRuleReplacements). The other edits the buffers text and lowerText in place (collectRules,
 * collectStyleNames, replaceStyleSelectors, then three marker passes). With fallbackMode set,
 * selectors are deleted instead of inlined, and the buffer path then cuts out delimited blocks
 * with stripBlocks.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Replaces the selectors of embedded style sheets in HTML text with their declarations.
 *
 */
public class CssInliner {

    /**
     * Working copy of the HTML that the buffer-path methods edit in place; convert replaces it on
     * each call.
     */
    StringBuffer text;
    /**
     * Lower-cased copy of text that replaceAll and replaceAllUnless search; each edit is applied
     * at the same span in both buffers so their indexes stay aligned.
     */
    StringBuffer lowerText;
	StyleSheet styleSheet;
    /**
     * Maps selector keys to declaration strings. It is never cleared, so rules from earlier blocks
     * and earlier convert calls stay and are applied again, and a later rule with the same key
     * overwrites an earlier one.
     */
    Hashtable styleRules = new Hashtable();
    StringBuffer ruleBuffer;
	/**
	 * Read at each replacement step, so setFallbackMode must be called before convert.
	 */
	boolean fallbackMode = false;

    public CssInliner() {
    }

    /**
     * Returns the rewritten text. On the buffer path any Throwable is printed and the text as
     * edited so far is returned.
     */
    public String convert(String s) {

		if (StyleMetrics.isFlagOneAlt ()) {

			text = new StringBuffer(s);
			lowerText = new StringBuffer(s.toLowerCase());

			// Inlining runs before the passes below, and each pass works on the result of the
			// previous one, so their order matters.
			s = applyRules (s);

			s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
            s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
            s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
			s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
			s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), decodeString("") );
            s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), decodeString("") );
            s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
            s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");

			return s;
		}

        try {
            text = new StringBuffer(s);
            lowerText = new StringBuffer(s.toLowerCase());
            // collectRules must come first: it reads the style blocks while text still holds them
            // and fills styleRules.
            collectRules();
            removeMarkers();
            cleanMarkers();
            dropMarkers();
			if (fallbackMode) {
				// stripBlocks edits text in place and returns that same buffer.
				text = stripBlocks ();
			}
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return text.toString();
    }

    void removeMarkers() {
        replaceAll(text, decodeString(""), "");
        replaceAll(text, decodeString(""), "");
    }

    void swapMarkers() {
        replaceAll(text, decodeString(""), decodeString(""));
        replaceAll(text, decodeString(""), decodeString(""));
    }

    void cleanMarkers() {
        replaceAll(text, decodeString(""), "");
        replaceAll(text, decodeString(""), "");
    }

    void dropMarkers() {
        replaceAll(text, decodeString(""), "");
        replaceAll(text, decodeString(""), "");
    }

    /**
     * Each round searches lowerText for match as given, then lower-cased, then upper-cased, and
     * replaces the first hit in both lowerText and inputBuffer. Since i stays 0, every round
     * starts from the beginning, and the loop ends only when no form of match remains.
     */
    void replaceAll(StringBuffer inputBuffer, String match, String replace) {

		if (StyleMetrics.isFlagOneAlt ()) {

			// On this path StyleMetrics does the work on a String, and lowerText is rebuilt from
			// the result instead of being edited alongside.
			String s = StyleMetrics.replaceAllOccurrences (inputBuffer.toString(), match, replace);
			inputBuffer = new StringBuffer(s);
			lowerText = new StringBuffer (s.toLowerCase());
			return;
		}

        int i = 0;
        StringBuffer lowerBuffer = lowerText;

        while (i != -1) {
            int index = lowerBuffer.indexOf(match, i);

            if (index == -1) {
                index = lowerBuffer.indexOf(match.toLowerCase(), i);
            }

            if (index == -1) {
                index = lowerBuffer.indexOf(match.toUpperCase(), i);
            }

            if (index == -1) {
                i = -1;
            } else {
                lowerBuffer.replace(index, index + match.length(), replace);
                inputBuffer.replace(index, index + match.length(), replace);
            }
        }
	}

	/**
	 * A hit is replaced only when the text right after it equals one of the dontReplace entries; a
	 * null array replaces every hit. Example: a match of length 3 is found at index 10 and " " is
	 * an entry. If lowerText has a space at 13, the span 10 to 13 is replaced and the search
	 * resumes at 13. Otherwise it resumes at 11 and the span is kept.
	 */
	void replaceAllUnless (StringBuffer inputBuffer, String match, String replace, String dontReplace [] ) {

		if (StyleMetrics.isFlagOneAlt ()) {

			String s = StyleMetrics.replaceUnlessFollowedBy (inputBuffer.toString(), match, replace, dontReplace );
			inputBuffer = new StringBuffer(s);
			lowerText = new StringBuffer (s.toLowerCase());
			return;
		}

		int i = 0;
		StringBuffer lowerBuffer = lowerText;

		while (i != -1) {
			int index = lowerBuffer.indexOf(match, i);
			if (index == -1) {
				index = lowerBuffer.indexOf(match.toLowerCase(), i);
			}
			if (index == -1) {
				index = lowerBuffer.indexOf(match.toUpperCase(), i);
			}
			if (index == -1) {
				i = -1;
			} else {
				boolean willMatch = false;
				if (dontReplace != null) {
					for (int j = 0; j < dontReplace.length; j++) {
						int l = dontReplace[j].length ();
						if (index + match.length () + l <= lowerBuffer.length ()
								&& lowerBuffer.substring ( index + match.length (), index + match.length () + l).equals (dontReplace [j]) ) {
							willMatch = true;
							break;
						}
					}
					if (!willMatch) {
						// Moving one past a skipped hit keeps the loop from finding that hit again
						// forever.
						i = index + 1;
						continue;
					}
				}

				lowerBuffer.replace(index, index + match.length(), replace);
				inputBuffer.replace(index, index + match.length(), replace);
				i = index + match.length ();
			}
		}		
	}

	/**
	 * Each block runs from the start string at i through eight characters past the end string at
	 * k. The block is parsed into a fresh StyleSheet, and applyStyleRules rewrites s with it. If
	 * either string is missing, s is returned unchanged; on any Throwable, s is returned as
	 * rewritten so far.
	 */
	String applyRules (String s) {
		try {
            int i = s.indexOf(decodeString(""));
            int k = s.indexOf(decodeString(""));

            if (i == -1 || k == -1)
                return s;

            while (i != -1) {
                String styleString = s.substring(i, k + 8);
                styleSheet = new StyleSheet();
                styleSheet.addRule(styleString);
                s = applyStyleRules (s);
                // the rewrite moves the block's end: find it again from the block's start
                k = s.indexOf(decodeString(""), i);

                // The next block's start is searched after the current end, and its end after that
                // start; the loop stops once no further start is found.
                i = s.indexOf(decodeString(""), k);
                k = s.indexOf(decodeString(""), i);

            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return s;
	}

    /**
     * On the StyleMetrics path this delegates to applyRules and swaps in the result. Otherwise
     * each block is parsed and collectStyleNames inlines it into text.
     */
    void collectRules() {

		if (StyleMetrics.isFlagOneAlt ()) {
			String s = text.toString();
			s = applyRules (s);
			text = new StringBuffer (s);
			return;
		}


        try {
            int i = text.indexOf(decodeString(""));
            int k = text.indexOf(decodeString(""));

            if (i == -1 || k == -1)
                return;

            while (i != -1) {
                String styleString = text.substring(i, k + 8);
                styleSheet = new StyleSheet();
                styleSheet.addRule(styleString);

                // collectStyleNames rewrites text, so the next block positions are found in the
                // rewritten text.
                collectStyleNames();

                i = text.indexOf(decodeString(""), k);
                k = text.indexOf(decodeString(""), i);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The default style's declarations are written first and prefixed to each named style's own. A
     * name containing the separator keeps only what follows its first occurrence as its styleRules
     * key. s is then rewritten with all of styleRules, including entries from earlier blocks.
     */
    public String applyStyleRules (String s) {
        Vector allStyles = new Vector();
        StyleSheet ss = styleSheet;
        String styleName;
        Enumeration styleNames = ss.getStyleNames();

        ruleBuffer = new StringBuffer();
        appendStyleAttributes("", ss.getStyle(""), false);
        String defStyle = ruleBuffer.toString();

        String defStyleDecl = (defStyle == null) ? "" : defStyle + "";

        while (styleNames.hasMoreElements()) {
            styleName = (String) styleNames.nextElement();
            ruleBuffer = new StringBuffer();
            appendStyleAttributes(styleName, ss.getStyle(styleName), false);
            String styleDecl = decodeString("") + defStyleDecl + ruleBuffer.toString() + "";

            if (styleName.indexOf("") != -1) {
                styleName = styleName.substring(styleName.indexOf("") + 1);
            }

            styleRules.put(styleName, styleDecl);

            if (!styleName.equals(decodeString("")))
                allStyles.addElement(styleName);
        }

		s = applyRuleReplacements (s);

		return s;
	}

    /**
     * Builds declarations as applyStyleRules does, but rewrites text in place through
     * replaceStyleSelectors. Returns the collected keys except one reserved name.
     */
    public Vector collectStyleNames () {
     Vector allStyles = new Vector();
        StyleSheet ss = styleSheet;
        String styleName;
        Enumeration styleNames = ss.getStyleNames();

        ruleBuffer = new StringBuffer();
        appendStyleAttributes("", ss.getStyle(""), false);
        String defStyle = ruleBuffer.toString();

        String defStyleDecl = (defStyle == null) ? "" : defStyle + "";

        while (styleNames.hasMoreElements()) {
            styleName = (String) styleNames.nextElement();
            ruleBuffer = new StringBuffer();
            appendStyleAttributes(styleName, ss.getStyle(styleName), false);
            String styleDecl = decodeString("") + defStyleDecl + ruleBuffer.toString() + "";

            if (styleName.indexOf("") != -1) {
                styleName = styleName.substring(styleName.indexOf("") + 1);
            }

            styleRules.put(styleName, styleDecl);

            if (!styleName.equals(decodeString("")))
                allStyles.addElement(styleName);
        }

        replaceStyleSelectors();

        return allStyles;
    }

    /**
     * For each styleRules key, in Hashtable order, five steps run in a fixed order. The prefixed
     * selector becomes its rule where a listed string follows it. The selector is rewritten as
     * itself followed by a space and its rule. One marker is swapped for another. The prefixed
     * selector is replaced again, with one more allowed follower. Finally a marker is removed.
     * Fallback mode only deletes the prefixed selector and a marker.
     */
    void replaceStyleSelectors() {

        Enumeration selectors = styleRules.keys();
        StringBuffer lowerText = new StringBuffer(text.toString().toLowerCase());

        while (selectors.hasMoreElements()) {
            String selector = (String) selectors.nextElement();
            String rule = (String) styleRules.get(selector);

			if (!fallbackMode) {
				replaceAllUnless(text, decodeString("") + selector, rule, new String [] {" ",""} );
				replaceAllUnless(text, "" + selector, "" + selector + " " + rule,
								 new String [] {" ",""});
				replaceAll(text, decodeString(""), decodeString(""));
				replaceAllUnless(text, decodeString("") + selector, rule,
								 new String [] {" ","",""});
				replaceAll(text, decodeString(""), "");
			}
			else {
				// fallback mode strips the selectors instead of inlining them
				replaceAll(text, decodeString("") + selector, "");
				replaceAll(text, decodeString(""), "");
			}
        }
    }

    /**
     * Mirrors replaceStyleSelectors step for step on a String through StyleMetrics helpers.
     */
    String applyRuleReplacements (String s) {

        Enumeration selectors = styleRules.keys();
        StringBuffer lowerText = new StringBuffer(s.toString().toLowerCase());

        while (selectors.hasMoreElements()) {
            String selector = (String) selectors.nextElement();
            String rule = (String) styleRules.get(selector);

			if (!fallbackMode) {
				s = StyleMetrics.replaceUnlessFollowedBy(s, decodeString("") + selector, rule, new String [] {" ",""} );
				s = StyleMetrics.replaceUnlessFollowedBy(s, "" + selector, "" + selector + " " + rule,
                                 new String [] {" ",""});
				s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), decodeString(""));
				s = StyleMetrics.replaceUnlessFollowedBy(s, decodeString("") + selector, rule,
								 new String [] {" ","",""});
				s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
			}
			else {
				// fallback mode strips the selectors instead of inlining them
				s = StyleMetrics.replaceAllOccurrences(s, decodeString("") + selector, "");
				s = StyleMetrics.replaceAllOccurrences(s, decodeString(""), "");
			}
        }
		return s;
    }

    /**
     * Writes theStyle's CSS.Attribute entries into ruleBuffer and reports whether any were
     * written; a null style writes nothing and returns false. Two attributes give name1,
     * separator, value1, divider, name2, separator, value2.
     */
    boolean appendStyleAttributes(String selector, Style theStyle, boolean dropSelector) {

        if (theStyle == null)
            return false;

        Enumeration attributes = theStyle.getAttributeNames();
        String name, value;
        boolean elementsWritten = false;

        if (attributes != null) {
            while (attributes.hasMoreElements()) {
                Object next = attributes.nextElement();
                if (next instanceof CSS.Attribute) {
                    value = theStyle.getAttribute(next).toString();
                } else
                    value = null;

                if (value != null) {

                    if (!dropSelector) {
                        dropSelector = true;
                    }

                    if (!elementsWritten) {
                        elementsWritten = true;
                    } else
                        appendText( "" );


                    appendText(next.toString());
                    appendText(decodeString(""));
                    appendText(value);
                }
            }
        }

        return elementsWritten;

    }

    void appendText (String s) {
        ruleBuffer.append(s);
    }

	public void setFallbackMode (boolean b) {
		fallbackMode = b;
	}

	/**
	 * Command-line entry point that runs convert once on a fixed string and discards the result.
	 */
	static public void main (String args []) {
	new CssInliner ().convert (decodeString(""));
	}

    /**
     * Removes delimited spans from text in place and returns text itself. The opening string is
     * searched as given, lower-cased and upper-cased. The closing string is searched from eight
     * characters past that hit, and the span is cut through the closing hit's first character.
     * Because i stays 0, the loop ends only when no opening or no closing string is found.
     */
    public StringBuffer stripBlocks () {
     StringBuffer lowerBuffer = text;
	 int i = 0;
	 String openString = decodeString("");
	 String closeString = "";
	 String replacement = "";
	 if (lowerBuffer.indexOf (decodeString(""))!=-1) {
	 	openString = decodeString ("");
	 	closeString = "";
	 }
	 while (i!=-1) {
	  	int index = lowerBuffer.indexOf (openString, i);
	  	if (index == -1) {
	   	 	index = lowerBuffer.indexOf (openString.toLowerCase(), i);
	  	}
	  	if (index == -1) {
	   	 	index = lowerBuffer.indexOf (openString.toUpperCase(), i);
	  	}
	  	if (index == -1) {
	   		i = -1;
	  	} else {
	   		int pos = lowerBuffer.indexOf (closeString, index+8);
			if (pos == -1) {
				i = -1;
			} else {
				lowerBuffer.replace (index, pos+1, replacement);
			}
	  	}

	}
	return lowerBuffer;
    }

	/**
	 * Decodes an XOR-masked string constant.
	 */
	private static String decodeString (final String encoded)
	{
		// Needed because the do-while body reads chars[0] before testing the length.
		if (encoded.length() == 0) return encoded;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do
		{
			// The key is picked by position modulo 5, so it repeats every five characters.
			chars[i] = ((char)(chars[i] ^ (i % 5 == 0 ? 22 : i % 5 == 1 ? 114 : i % 5 == 2 ? 53 : i % 5 == 3 ? 85 : 50)));
			i++;
		}
		while (i < length);
		return new String(chars);
	}
}
