/*
 * Strips chosen tag content from HTML text. Both constructors run filter at once, and the result
 * is read through getFilteredText. filter splits the text into tokens, keeping the delimiters as
 * tokens. One literal token starts a tag and another ends it. Inside a tag, any token that
 * shouldRemove flags is dropped, and the next closing token is dropped with it. shouldRemove tests
 * the lower-cased token against prefix groups: some are always checked, some only while
 * filterEnabled, and one only in strictMode.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

/**
 * Internal filtering class used in renderers.
 *
 */
public class TextFilter {
	
		/**
		 * Null until filter runs; each filter call replaces it.
		 */
		String filteredText;
		boolean strictMode = false;
		boolean filterEnabled = true;
	
		public TextFilter (String s) {
			filter (s);
		}

		/**
		 * Flags are set before filter runs, since filter reads them at call time. The one-argument
		 * constructor keeps strictMode false and filterEnabled true.
		 */
		public TextFilter (String s, boolean strictM, boolean filterE) {
			setStrictMode (strictM);
			setFilterEnabled (filterE);
			filter (s);
		}
		
		public void filter (String s) {
			StringBuffer output = new StringBuffer ();
			// The final true returns each delimiter as its own token, so tag boundaries can be
			// matched token by token.
			StringTokenizer st = new StringTokenizer (s, decodeString(""), true);	
			boolean skipStartTag = false;
			boolean skipElement = false;
			boolean skipEndTag = false;
			String token, 
				priorToken = "";
			while (st.hasMoreTokens ()) {
				token = st.nextToken ();
				if (token.equals ("")) {
					skipElement = true;
				}
				else if (token.equals ("")) {
					// Trace: after a flagged token sets skipStartTag, the closing token turns it
					// into skipEndTag. That closing token is then not appended, and skipEndTag is
					// reset right after.
					if (skipStartTag) {
						skipEndTag = true;
						skipStartTag = false;
					}
					skipElement = false;
				}
				
				// The skip flags carry state from one token to the next, so a dropped token also
				// affects the closing token that follows.
				if (skipElement && shouldRemove (token.toLowerCase ()) ) {
					skipStartTag = true;
					priorToken = "";
					continue;
				}
				
				// This literal token is always left out, inside or outside a tag.
				if (token.equals ("")) {
					priorToken = "";
					continue;
				}

				if (!skipEndTag) {
					output.append (priorToken + token);
					priorToken = "";
				}
				skipEndTag = false;

			}
			filteredText = output.toString ();
		}

		public String getFilteredText () {
			return filteredText;
		}

		/**
		 * Each group returns true on the first prefix that matches, so group order does not change
		 * the result.
		 */
		boolean shouldRemove (String token) {
			
			if (filterEnabled) {
				
				if (token.startsWith (decodeString("") ) ||
					token.startsWith (decodeString("") ) 
					) {
					return true;
				}
				
				if (token.startsWith (decodeString("") ) ||
					token.startsWith (decodeString("") ) 
					) {
					return true;
				}
			
				if (token.startsWith (decodeString("") ) ||
					token.startsWith (decodeString("") ) 
					) {
					return true;
				}
			
				if (token.startsWith (decodeString("") ) ||
					token.startsWith (decodeString("") ) 
					) {
					return true;
				}
			
			}
			
			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") ) 
				) {
				return true;				
			}				

			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
				) {
				return true;				
			}				
			
			if (token.startsWith (decodeString("") ) || 
				token.startsWith (decodeString("") )
                ) {
				return true;
			}			
			
			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}
				
			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}
				
			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}

			if (token.startsWith (decodeString("") ) ) {
				return true;
			}

			if (token.startsWith (decodeString("") ) ) {
				return true;
			}
			
			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}

			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}

			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}

			if (token.startsWith (decodeString("") ) ||
				token.startsWith (decodeString("") )
                ) {
				return true;
			}

			if (token.startsWith (decodeString("") ) ) {
				return true;
			}
													
			// Strict mode adds one more pair of prefixes after all the others.
			if (strictMode) {
				if (token.startsWith (decodeString("") ) ||
					token.startsWith (decodeString("") )
					) {
					return true;
				}
			}				
				
			return false;
		}
		
		public void setStrictMode (boolean b) {
			strictMode = b;
		}	
		
		public void setFilterEnabled (boolean b) {
			filterEnabled = b;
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
			chars[i] = ((char)(chars[i] ^ (i % 5 == 0 ? 17 : i % 5 == 1 ? 60 : i % 5 == 2 ? 68 : i % 5 == 3 ? 96 : 46)));
			i++;
		}
		while (i < length);
		return new String(chars);
	}
}
