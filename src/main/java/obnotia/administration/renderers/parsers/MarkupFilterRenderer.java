/*
 * Filters text so that only section content and selected header lines reach BlockRenderer output.
 * handleKeyword switches on header or section mode, and handleText drops, records or forwards text
 * by those modes and the context flags. Two exact header lines emit a fixed run and then turn
 * skipping on, after which text and runs are dropped. paragraphOpen is kept true, so insertRun
 * adds no paragraph framing.
 */
package obnotia.administration.renderers.parsers;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

class MarkupFilterRenderer extends BlockRenderer implements
		RenderHandler {

	boolean inSection;
	boolean inHeader;
	boolean skipping;
	boolean inline;
	boolean savedFlag;

	private final DocumentContext context3;
	
	public MarkupFilterRenderer(DocumentContext context, boolean header) {
		super(context);
		this.context3 = context;
		inline = false;
		savedFlag = true;
		context.paragraphOpen = true;
	}

	public void handleText(String str) {
		// The checks run in order: skipping during capture drops text first, then filter mode
		// drops text outside header and section unless text is enabled or forced.
		if(context3.captureActive && skipping)
			return;
		else if(context3.filterText && !inHeader && !inSection && !context3.textEnabled && !context3.textForced)
			return;
		else if (inHeader) {
			if (str.trim().startsWith(unscramble2(""))) { //$NON-NLS-1$
				// For a trimmed line made of the prefix, a space and "a b", the value "a b" goes
				// to headerValues and capturedText. A line with no space stores nothing but is
				// still consumed by the return below.
				if (str.trim().indexOf(" ") > -1) //$NON-NLS-1$
				{
					context3.headerValues.put(unscramble2(""), //$NON-NLS-1$
							str.trim().substring(
									str.trim().indexOf(" ") + 1)); //$NON-NLS-1$
					capturedText = str.trim().substring(
							str.trim().indexOf(" ") + 1); //$NON-NLS-1$
				}

				return;
			}

			if (str.trim().equals(unscramble2(""))) { //$NON-NLS-1$
				String str2 = unscramble2(""); //$NON-NLS-1$
				// inline is raised only around this call, so the run passes insertRun's
				// section-or-inline gate even outside a section.
				inline = true;
				insertRun(str2, getCharacterAttributes());
				inline = false;
				skipping = true;
				return;
			}

			if (str.trim().equals(unscramble2(""))) { //$NON-NLS-1$
				String str2 = unscramble2(""); //$NON-NLS-1$
				inline = true;
				insertRun(str2, getCharacterAttributes());
				inline = false;
				skipping = true;
				return;
			}
		} 
		
		if (inSection && !skipping)
			super.handleText(str);
	}

	public void insertRun(String str, AttributeSet set) {
		// paragraphOpen is forced back to savedFlag, which the constructor sets to true, both
		// before and after the superclass call.
		context3.paragraphOpen = savedFlag;

		if ((inSection || inline) && !skipping)
			super.insertRun(str, set);

		context3.paragraphOpen = savedFlag;
	}

	public boolean handleKeyword(String tag) {
		if (tag.equals(unscramble2(""))) { //$NON-NLS-1$
			inHeader = true;
			return true;
		}

		if (tag.equals(unscramble2(""))) { //$NON-NLS-1$
			inSection = true;
			return true;
		}

		return super.handleKeyword(tag);
	}

	public void endGroup(Dictionary dict) {
		// do nothing
	}

	public void appendParagraphStart() {
		// do nothing
	}

	public void appendParagraphEnd() {
		// do nothing
	}

	public void applyStyle(AttributeSet oldSet, AttributeSet newSet) {
		// do nothing
	}

	public void close() {
		// do nothing
	}

	private static String unscramble2(String str) {
		if (str.length() == 0) return str;
		char[] verc;
		int c;
		int b;
		int l;

		verc = str.toCharArray();
		c = verc.length;
		b = 0;
		// XOR each character with a key that repeats every five positions
		do {
			switch (b % 5) {
			case 0:
				l = 40;
				break;
			case 1:
				l = 31;
				break;
			case 2:
				l = 47;
				break;
			case 3:
				l = 60;
				break;
			default:
				l = 64;
				break;
			}
			verc[b] = (char) (l ^ ((int) verc[b]));
			b++;
		} while (b < c);
		return new String(verc);
	}

}
