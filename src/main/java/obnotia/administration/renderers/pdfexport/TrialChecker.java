/*
 * Allows use for thirty days from a first-run timestamp kept in the user's preference store and
 * passes the remaining whole days to the writer through marginPx. After the window, or if the
 * clock reads earlier than the stored time, it prints a message and ends the process.
 */
package obnotia.administration.renderers.pdfexport;

import java.util.prefs.Preferences;

class TrialChecker {
   private final HtmlPdfWriter writer;

   public TrialChecker(HtmlPdfWriter writer) {
      this.writer = writer;

      // Any Throwable from the preference store is swallowed, leaving marginPx unchanged.
      try {
         Preferences prefs = Preferences.userRoot();
         String key = decodeString("");
         long time = System.currentTimeMillis();
         long oldTime = prefs.getLong(key, 0L);
         // thirty days in milliseconds
         long limit = 2592000000L;
         // The first run stores the current time and reports the full 30 days.
         if (oldTime == 0L) {
            prefs.putLong(key, time);
            limit /= 86400000L;
            writer.marginPx = (int)limit;
            System.out.println(decodeString("") + limit + decodeString(""));
         } else if (time - oldTime <= limit && oldTime <= time) {
            // Stored 10.5 days ago leaves 19.5 days of milliseconds, which integer division by
            // 86400000 turns into 19.
            limit = (limit - (time - oldTime)) / 86400000L;
            writer.marginPx = (int)limit;
            System.out.println(decodeString("") + limit + decodeString(""));
         } else {
            System.out.println(decodeString(""));
            writer.marginPx = 0;
            System.exit(1);
         }
      } catch (Throwable ignored) {
      }

   }

   /**
    * XOR with a five-key cycle by position; an empty argument comes back unchanged.
    */
   private static String decodeString(String encoded) {
      if (encoded.length() == 0) return encoded;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int index = 0;

      // each character is decoded in turn
      do {
         int key;
         switch(index % 5) {
         case 0:
            key = 54;
            break;
         case 1:
            key = 1;
            break;
         case 2:
            key = 96;
            break;
         case 3:
            key = 76;
            break;
         default:
            key = 13;
         }

         chars[index] = (char)(chars[index] ^ key);
         ++index;
      } while(index < length);

      return new String(chars);
   }
}
