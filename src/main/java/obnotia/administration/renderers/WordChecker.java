/*
 * Picks words out of a text and registers them with TagRegistry, skipping words on a stop-word
 * list. The constructor fills that list and then runs parseText on the given text. parseText
 * splits the text with a StringTokenizer that also returns delimiters, and switches collection on
 * and off at marker tokens. For each token it collects, it takes the leading word and registers it
 * with a flag set by where a marker sits. A failure on one token is swallowed, and parsing goes on
 * with the next token.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

public class WordChecker {
   /**
    * Entries are compared with a trimmed word, ignoring case, by isStopWord.
    */
   String[] stopWords;

   public WordChecker(String text) {
      this.stopWords = new String[]{decodeString(""), "", decodeString(""), decodeString(""), decodeString(""), "",
            decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), "", decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), "", decodeString(""), decodeString(""), "",
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), decodeString(""), decodeString(""),
            decodeString(""), decodeString(""), decodeString(""), "", decodeString(""), decodeString("")};
      this.parseText(text);
   }

   public void parseText(String text) {
      int collecting = 0;
      byte pending = 0;
      int closed = 0;
      String last = "";
      StringBuffer buffer = new StringBuffer();
      // The true flag returns each delimiter as its own token, so marker tokens can switch
      // collecting on and off.
      StringTokenizer tokenizer = new StringTokenizer(text, decodeString(""), true);

      while(true) {
         while(true) {
            while(tokenizer.hasMoreTokens()) {
               String token = tokenizer.nextToken();
               // A token equal to the first marker turns collecting on; the next branch turns it
               // off and resets pending.
               if (token.equals("")) {
                  collecting = 1;
               } else if (token.equals("")) {
                  if (pending != 0) {
                     closed = 1;
                  }

                  pending = 0;
                  collecting = 0;
               }

               try {
                  // Only non-blank tokens other than the marker tokens are handled, and only while
                  // collecting.
                  if (collecting != 0 && !token.equals("") && !token.equals("") && !token.trim().equals("")) {
                     int spaceIndex = token.indexOf(" ");
                     int markerIndex = token.lastIndexOf("");
                     boolean endsWithMarker = markerIndex == token.length() - 1;
                     int newlineIndex = token.indexOf("\n");
                     int trimmedLength = token.trim().length();
                     // Cuts the token at its first newline when that newline lies within the
                     // trimmed length.
                     if (newlineIndex != -1 && newlineIndex < trimmedLength) {
                        token = token.substring(0, newlineIndex);
                     }

                     String word;
                     // The word is the text up to the first space when that space lies within the
                     // trimmed length. Otherwise a marker at trimmedLength-1 is dropped, and in
                     // all other cases the whole token is used. For example, "alpha beta" gives
                     // "alpha".
                     if (spaceIndex != -1 && spaceIndex < trimmedLength) {
                        word = token.substring(0, spaceIndex);
                     } else if (markerIndex == -1) {
                        word = token;
                     } else if (markerIndex == trimmedLength - 1) {
                        word = token.substring(0, markerIndex);
                     } else {
                        word = token;
                     }

                     if (!this.isStopWord(word.toLowerCase())) {
                        // Registers the word with true when the token ends with the marker, and
                        // with false when the text contains the word wrapped in the prefix and
                        // suffix. Any other word is registered with true.
                        if (markerIndex != -1 && endsWithMarker) {
                           TagRegistry.register(word, true);
                        } else if (text.indexOf((new StringBuffer()).append(decodeString("")).append(word).append("").toString()) != -1) {
                           TagRegistry.register(word, false);
                        } else {
                           TagRegistry.register(word, true);
                        }
                     }
                  }
               } catch (Throwable e) {
               }
            }

            // Reached once the tokenizer runs out of tokens; the outer loops only wrap the token
            // loop.
            return;
         }
      }
   }

   boolean isStopWord(String word) {
      // Blank words and words with either prefix count as stop words; other words are checked
      // against each list entry by trimmed, case-insensitive match.
      if (!word.startsWith("") && !word.startsWith(decodeString("")) && !word.trim().equals("")) {
         for(int i = 0; i < this.stopWords.length; ++i) {
            if (this.stopWords[i].equalsIgnoreCase(word.trim())) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * XORs each char with one of five values chosen by its position modulo 5; an empty input is
    * returned unchanged.
    */
   private static String decodeString(String encoded) {
      if (encoded.length() == 0) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int done = length <= 1 ? 0 : 1;
      int index = 0;

      while(true) {
         while(true) {
            char[] buffer;
            int position;
            int ch;
            if (done != 0) {
               if (index >= length) {
                  return new String(chars);
               }

               done = 0;
            } else {
               buffer = chars;
               position = index;

               while(true) {
                  ch = buffer[position];
                  switch(index % 5) {
                     case 0:
                        buffer[position] = (char)(ch ^ '1');
                        break;
                     case 1:
                        buffer[position] = (char)(ch ^ '~');
                        break;
                     case 2:
                        buffer[position] = (char)(ch ^ 'I');
                        break;
                     case 3:
                        buffer[position] = (char)(ch ^ 'J');
                        break;
                     default:
                        buffer[position] = (char)(ch ^ 'w');
                  }

                  ++index;
                  if (length != 0) {
                     done = 1;
                     break;
                  }

                  buffer = chars;
                  position = length;
               }
            }
         }
      }
   }
}
