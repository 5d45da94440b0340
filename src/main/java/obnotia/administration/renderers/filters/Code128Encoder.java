/*
 * Turns printable ASCII text into a string of barcode font characters. Text is emitted unchanged
 * until digitRunEnd finds a long enough run of digits, which is then packed two digits per
 * character. A weighted modulo 103 check character and a closing character are appended.
 */
package obnotia.administration.renderers.filters;

public class Code128Encoder 
{
	/**
	 * Returns a negative value only when all len characters starting at i are digits; a window
	 * that runs past the end returns len-1 without scanning. Example: for "1234" with i 0 and len
	 * 4, it checks indices 3 down to 0 and returns -1.
	 */
	private static int digitRunEnd(char data[], int i, int len)
	{
		--len;
		if (i + len < data.length)
		{
			while (len >= 0 && data[i+len] >='0' && data[i+len] <= '9') --len;
			return len;
		} else
		{
			return len;
		}
	}

	
	public static String encode(String str)
	{
		char data[] = str.toCharArray();
		String ret = "";
		boolean codeC = true;

		// check ASCII
		for (int i = 0; i < data.length; i++)
		{
			char c = data[i];
			// Any character outside the range from space to tilde makes the whole result null.
			if (c < 0x20 || c > 0x7E) return null;
		}

		// calc data
		for (int i = 0; i < data.length;)
		{
			if (codeC)
			{  // change set unless a long enough digit run follows
				// While codeC is true, characters are emitted unchanged; switching to pair packing
				// needs four digits at the start or when exactly four characters remain, and six
				// digits elsewhere. "123456" switches at once, emitting 0xcd.
				int len = digitRunEnd(data, i, (i != 0 && i + 3 != data.length - 1) ? 6 : 4);				
				if (len < 0)
				{
					ret += (char) (i == 0 ? 0xcd : 0xc7);  // change set
					codeC = false;
				} else if (i == 0)
				{
					ret += (char) 0xcc;
				}
			}
			if (!codeC)
			{   // if 2 or more digits found, add to encoded text
				int len = digitRunEnd(data, i, 2);
				if (len < 0)
				{
					// Pair 12 becomes char 44 (12+32), and pairs 95 to 99 become chars 195 to 199;
					// "123456" gives 0xcd, ',', 'B', 'X'.
					int d = Integer.parseInt("" + data[i] + data[i+1]);
					
					ret += (char) (d + (d < 95 ? 32 : 100));
					
					i += 2;
				}
				else
				{
					// A lone final digit or a non-digit emits 0xc8 and returns to unchanged
					// characters; the bounds check in digitRunEnd keeps i+1 from overrunning.
					ret += (char) 0xc8;
					codeC = true;
				}
			}

			if (codeC) ret += data[i++];
		}
		// calculate checksum
		int sum = 0;
		for (int i = 0; i < ret.length(); i++)
		{
			char c = ret.charAt(i);
			// Undoes the offsets, so 0xcc counts as 104 and 0xcd as 105. The first value has
			// weight 1 and each later one is weighted by its index: for "123456" the sum is
			// (105+12+2*34+3*56) mod 103 = 44, which gives 'L'.
			int d = (c - (c < 127 ? 32 : 100));
			sum = i == 0 ? d : sum;
			sum = (sum + i * d) % 103;
		}
		
		return ret + "" + (char) (sum + (sum < 95 ? 0x20  :  0x64)) + (char) 0xce;
	}
	
    /**
     * Encodes a built-in message and prints it together with its encoding.
     */
    public static void main(String args[])
    {
    	String msg = unscramble("");
    	String enc = Code128Encoder.encode(msg);
    	System.out.println(unscramble("") + msg + unscramble("") +enc);
    }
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
        enchantedSpell = disarray[m] ^ (m%5 == 0 ? 121 : (m%5 == 1 ? 116 : (m%5 == 2 ? 120 : (m%5 == 3 ? 96 : 64))));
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
