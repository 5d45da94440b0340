package obnotia.administration.renderers.parsers;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

/**
 * This renderer is used to render the properties of the paragraph,
 * i.e. border, line-spacing, alignment, etc.
 */
class ParagraphCloseRenderer extends BlockRenderer implements RenderHandler {
	
	StringBuffer savedBuffer;
	float lineSpacing;
	
	private final DocumentContext context5;

	public ParagraphCloseRenderer(DocumentContext context, boolean header) {
		super(context);
		this.context5 = context;
		savedBuffer = context.output;
		lineSpacing = 47.88f;

		if (!header) {
			context.closeBuffer = new StringBuffer();
			context.output = context.closeBuffer;
		} else {
			context.closeHeaderBuffer = new StringBuffer();
			context.output = context.closeHeaderBuffer;
		}
	}
	
	public boolean handleKeyword(String parmName, int parmValue) {
		if (parmName.equals(unscramble4("")))
		{
			lineSpacing = (parmValue/20.0f) *1.33f;
			return true;
		}
		
		return super.handleKeyword(parmName, parmValue);
	}

	/**
	 * Builds the style of the paragraph from its alignment, indents,
	 * spacing and borders.
	 */
	protected String buildParagraphStyle() {
		AttributeSet set = getParagraphAttributes();
		
		// Alignment
		String alignStyle = ""; //$NON-NLS-1$
		int alignment = -1;
		if (set.getAttribute(StyleConstants.Alignment) != null && set.isDefined(StyleConstants.Alignment)) {
			alignment = StyleConstants.getAlignment(set);
			if (alignment == StyleConstants.ALIGN_LEFT)
				alignStyle = unscramble4(""); //$NON-NLS-1$
			else if (alignment == StyleConstants.ALIGN_RIGHT)
				alignStyle = unscramble4(""); //$NON-NLS-1$
			else if (alignment == StyleConstants.ALIGN_CENTER)
				alignStyle = unscramble4(""); //$NON-NLS-1$
			else if (alignment == StyleConstants.ALIGN_JUSTIFIED)
				alignStyle = unscramble4(""); //$NON-NLS-1$
		}
		
		if(!alignStyle.equals("")) //$NON-NLS-1$
			alignStyle = unscramble4("") + alignStyle; //$NON-NLS-1$
		
		// LEFT MARGIN
		float margin = (float)(StyleConstants.getLeftIndent(set) * 1.33);
		String leftMargin = unscramble4("") + margin + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// RIGHT MARGIN
		margin = (float)(StyleConstants.getRightIndent(set) * 1.33);
		String rightMargin = leftMargin + unscramble4("") + margin + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		// FIRST LINE MARGIN
		margin = (float)(StyleConstants.getFirstLineIndent(set) * 1.33);
		String firstLineMargin = rightMargin + unscramble4("") + margin + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		float beforePara = 0;
		float afterPara = 0;
		
		if (set.isDefined(StyleConstants.SpaceBelow) && set.containsAttribute(StyleConstants.SpaceBelow, set.getAttribute(StyleConstants.SpaceBelow)))
		{
			afterPara = (float)(StyleConstants.getSpaceBelow(set) * 1.33);
		}
		
		if (set.isDefined(StyleConstants.SpaceAbove) && set.containsAttribute(StyleConstants.SpaceAbove, set.getAttribute(StyleConstants.SpaceAbove)))
		{
			beforePara = (float)(StyleConstants.getSpaceAbove(set) * 1.33);
		}
		
		
		String paddingBottom = unscramble4("") + afterPara + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
		String paddingTop = unscramble4("") + beforePara + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
		
		String borders = ""; //$NON-NLS-1$
		
		if (set.getAttribute(unscramble4("")) != null || context5.leadingBorderWidth >= 0)  //$NON-NLS-1$
		{
			borders = unscramble4("") + context5.leadingBorderWidth + unscramble4("");			 //$NON-NLS-1$ //$NON-NLS-2$
			context5.leadingBorderWidth = -1;
		}
		
		if (set.getAttribute(unscramble4("")) != null || context5.trailingBorderWidth >= 0)  //$NON-NLS-1$
		{
			if(borders.equals("")) //$NON-NLS-1$
				borders = unscramble4("") + context5.trailingBorderWidth + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
			else
				borders = borders + unscramble4("") + context5.trailingBorderWidth + unscramble4(""); //$NON-NLS-1$ //$NON-NLS-2$
			
			context5.trailingBorderWidth = -1;
		}
		
		return 	paddingTop + paddingBottom + firstLineMargin + borders + alignStyle + ""; //$NON-NLS-1$
	}
	
	/**
	 * Wraps the collected paragraph content with the paragraph style and
	 * line spacing, then restores the previous output buffer.
	 */
	public void close() {
		super.close();
	
		context5.output.insert(0, unscramble4("") + //$NON-NLS-1$
				buildParagraphStyle() + unscramble4("") + lineSpacing + unscramble4("") + unscramble4("")); //$NON-NLS-1$ //$NON-NLS-2$
		context5.output.append(unscramble4(""));  //$NON-NLS-1$
		context5.output = savedBuffer;
	}

	private static String unscramble4(String str) {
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
	                   l=14;
	                   break;
	               case 1: 
	                   l=120;
	                   break;
	               case 2: 
	                   l=8;
	                   break;
	               case 3: 
	                   l=94;
	                   break;
	               default: 
	                   l=41;
	                   break;
	           }
	           verc[b]=(char)(l^((int) verc[b]));
	           b++;
	       } while (b<c);
	       return new String(verc);
       }
}
