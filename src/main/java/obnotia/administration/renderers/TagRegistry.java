package obnotia.administration.renderers;

import java.util.Hashtable;

/**
 * The custom tags the editor knows besides HTML's own: each tag name with a flag that is true for a tag
 * written without an end tag, and, for some, a type name.
 */
public class TagRegistry {
   /**
    * Hashtable rejects null keys and values, so registering a null tag or type throws.
    */
   private static final Hashtable booleanTags = new Hashtable();
   private static final Hashtable stringTags = new Hashtable();
   private static boolean enabled;

   public static void register(String tag, boolean empty) {
      booleanTags.put(tag, Boolean.valueOf(empty));
   }

   public static void registerAlias(String tag, String type) {
      stringTags.put(tag, type);
   }

   public static Hashtable getBooleanTags() {
      return booleanTags;
   }

   public static Hashtable getStringTags() {
      return stringTags;
   }

   /** Whether every custom tag is read and shown as a block. */
   public static boolean isEnabled() {
      return enabled;
   }

   public static boolean isKnownTag(String tag) {
      // The null test is needed: Hashtable.containsKey(null) throws.
      return tag != null && booleanTags.containsKey(tag);
   }

   /** Whether a known tag is written without an end tag. */
   public static boolean isStandardTag(String tag) {
      // An unknown tag is neither a standard tag nor a block tag; a known tag is exactly one of
      // them.
      return Boolean.TRUE.equals(booleanTags.get(tag));
   }

   /** Whether a known tag holds content, as a block does. */
   public static boolean isBlockTag(String tag) {
      return Boolean.FALSE.equals(booleanTags.get(tag));
   }
}
