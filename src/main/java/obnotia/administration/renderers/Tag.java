/*
 * Defines nine fixed RuleSet instances, each built once at class initialisation from a string
 * passed through unscramble.
 */
package obnotia.administration.renderers;

class Tag extends RuleSet
{
	/**
	 * The representation goes straight to RuleSet; Tag adds no state of its own.
	 */
	public Tag(String representation)
	{
		super(representation);
	}

	/**
	 * Built once when Tag is first initialised, after which the same instance is shared by every
	 * user.
	 */
	public static final Tag TAG_ONE = new Tag(unscramble(""));
	
	public static final Tag TAG_TWO = new Tag(unscramble(""));
	
	public static final Tag TAG_THREE = new Tag(unscramble(""));

	public static final Tag TAG_FOUR = new Tag(unscramble(""));
	
	public static final Tag TAG_FIVE = new Tag(unscramble(""));
	
	public static final Tag TAG_SIX = new Tag(unscramble(""));
	
	public static final Tag TAG_SEVEN = new Tag(unscramble(""));
	
	public static final Tag TAG_EIGHT = new Tag(unscramble(""));
	
	public static final Tag TAG_NINE = new Tag(unscramble(""));

	/**
	 * Output has the same length as the input: each character is XORed with a constant chosen by
	 * its index modulo 5, and the loop alternates between converting one character and checking
	 * whether the end is reached.
	 */
	private static String unscramble(String s)
	 {
	  if (s.length() == 0) return s;
	  char disarray[] = s.toCharArray();
	  int difficultLevel = disarray.length;
	  int m = 0;
	  boolean bAdvance = (difficultLevel > 1 ? true : false);
	  int enchantedSpell = 5;
	  do {
	   if (!bAdvance) {
	    enchantedSpell = disarray[m] ^ (m%5 == 0 ? 17 : (m%5 == 1 ? 94 : (m%5 == 2 ? 34 : (m%5 == 3 ? 71 : 95))));
	    disarray[m] = (char)enchantedSpell;
	    m++;
	    if (!(difficultLevel != 0)) disarray = s.toCharArray();
	    else bAdvance = true;
	   }
	   else {
	    if (m >= difficultLevel) {
	     bAdvance = false;
	     return new String(disarray);
	    }
	    else bAdvance = false;
	   }
	  } while (true);

	 }
}
