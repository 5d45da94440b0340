/*
 * Redirects the shared context output into a fresh open buffer, or an open header buffer when
 * header is true, and keeps the previous buffer to restore on close. Everything written between
 * construction and close lands in that buffer. handleKeyword turns one integer parameter into a
 * line spacing. buildParagraphStyle assembles a style string from the paragraph attributes and
 * consumes the context's pending border widths.
 */
package obnotia.administration.renderers.parsers;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

class ParagraphOpenRenderer extends BlockRenderer implements RenderHandler {
	
	StringBuffer savedBuffer;
	float lineSpacing;

	private final DocumentContext context4;
	
	public ParagraphOpenRenderer(DocumentContext context, boolean header) {
		super(context);
		this.context4 = context;
		// The default equals the handleKeyword formula at a value of 720: 720/20 = 36, and 36 ×
		// 1.33 = 47.88.
		lineSpacing = 47.88f;
		savedBuffer = context.output;

		// Each construction replaces the context's buffer with a new one, so earlier contents held
		// only there are dropped.
		if (!header) {
			context.openBuffer = new StringBuffer();
			context.output = context.openBuffer;
		} else {
			context.openHeaderBuffer = new StringBuffer();
			context.output = context.openHeaderBuffer;
		}
	}
	
	public boolean handleKeyword(String parmName, int parmValue) {
		if (parmName.equals(unscramble3("")))
		{
			// Float division keeps fractions: 250 gives 12.5 × 1.33 = 16.625.
			lineSpacing = (parmValue/20.0f) * 1.33f;
			return true;
		}
		
		return super.handleKeyword(parmName, parmValue);
	}

	protected String buildParagraphStyle() {
		AttributeSet set = getParagraphAttributes();
		
		// Alignment
		String alignStyle = ""; //$NON-NLS-1$
		int alignment = -1;
		// isDefined checks this set only, so an inherited alignment is ignored. Values other than
		// the four listed leave alignStyle empty, and the prefix below is then skipped.
		if (set.getAttribute(StyleConstants.Alignment) != null && set.isDefined(StyleConstants.Alignment)) {
			alignment = StyleConstants.getAlignment(set);
			if (alignment == StyleConstants.ALIGN_LEFT)
				alignStyle = unscramble3(""); //$NON-NLS-1$
			else if (alignment == StyleConstants.ALIGN_RIGHT)
				alignStyle = unscramble3(""); //$NON-NLS-1$
			else if (alignment == StyleConstants.ALIGN_CENTER)
				alignStyle = unscramble3(""); //$NON-NLS-1$
			else if (alignment == StyleConstants.ALIGN_JUSTIFIED)
				alignStyle = unscramble3(""); //$NON-NLS-1$
		}
		
		if(!alignStyle.equals("")) //$NON-NLS-1$
			alignStyle = unscramble3("") + alignStyle; //$NON-NLS-1$
		
		// LEFT MARGIN
		float margin = (float)(StyleConstants.getLeftIndent(set) * 1.33);
		String leftMargin = unscramble3("") + margin + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// RIGHT MARGIN
		margin = (float)(StyleConstants.getRightIndent(set) * 1.33);
		String rightMargin = leftMargin + unscramble3("") + margin + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// FIRST LINE MARGIN
		margin = (float)(StyleConstants.getFirstLineIndent(set) * 1.33);
		String firstLineMargin = rightMargin + unscramble3("") + margin + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		float beforePara = 0;
		float afterPara = 0;
		
		// Spacing stays 0 unless it is defined in this set, and both padding fragments are emitted
		// even at 0.
		if (set.isDefined(StyleConstants.SpaceBelow) && set.containsAttribute(StyleConstants.SpaceBelow, set.getAttribute(StyleConstants.SpaceBelow)))
		{
			afterPara = (float)(StyleConstants.getSpaceBelow(set) * 1.33);
		}
		
		if (set.isDefined(StyleConstants.SpaceAbove) && set.containsAttribute(StyleConstants.SpaceAbove, set.getAttribute(StyleConstants.SpaceAbove)))
		{
			beforePara = (float)(StyleConstants.getSpaceAbove(set) * 1.33);
		}
		
		String paddingBottom = unscramble3("") + afterPara + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
		String paddingTop = unscramble3("") + beforePara + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		String borders = ""; //$NON-NLS-1$
		
		// A border is written when the set has the attribute or a width is pending. The pending
		// width is then reset to -1 so it is used once, and -1 is what gets written when only the
		// attribute triggered it.
		if (set.getAttribute(unscramble3("")) != null || context4.leadingBorderWidth >= 0)  //$NON-NLS-1$
		{
			borders = unscramble3("") + context4.leadingBorderWidth + unscramble3("");			 //$NON-NLS-1$ //$NON-NLS-2$
			context4.leadingBorderWidth = -1;
		}
		
		if (set.getAttribute(unscramble3("")) != null || context4.trailingBorderWidth >= 0)  //$NON-NLS-1$
		{
			if(borders.equals("")) //$NON-NLS-1$
				borders = unscramble3("") + context4.trailingBorderWidth + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
			else
				borders = borders + unscramble3("") + context4.trailingBorderWidth + unscramble3(""); //$NON-NLS-1$ //$NON-NLS-2$
			
			context4.trailingBorderWidth = -1;
		}
		
		return 	paddingTop + paddingBottom + firstLineMargin + borders + alignStyle + ""; //$NON-NLS-1$
	}
	
	public void close() {
		// This restores the output only; the built buffer stays reachable through the context.
		context4.output = savedBuffer;
	}

	private static String unscramble3(String str) {
	       if (str.length() == 0) return str;
	       char[] verc;
	       int c;
	       int b;
	       int l;

	       verc=str.toCharArray();
	       c=verc.length;
	       b=0;
	       // XOR each character with a key that repeats every five positions
	       do {
	           switch (b%5) {
	               case 0: 
	                   l=29;
	                   break;
	               case 1: 
	                   l=58;
	                   break;
	               case 2: 
	                   l=8;
	                   break;
	               case 3: 
	                   l=88;
	                   break;
	               default: 
	                   l=6;
	                   break;
	           }
	           verc[b]=(char)(l^((int) verc[b]));
	           b++;
	       } while (b<c);
	       return new String(verc);
       }
}
