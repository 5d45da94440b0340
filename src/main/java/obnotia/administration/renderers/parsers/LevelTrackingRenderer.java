/*
 * Discards all runs, text, bytes and flushes, and reports every keyword as handled, while the
 * context's ignoreGroup flag, set by the constructor, stays on. endGroup or close clears that flag
 * only when the context's groupLevel equals the level passed at construction.
 */
package obnotia.administration.renderers.parsers;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

class LevelTrackingRenderer extends BlockRenderer implements RenderHandler {

	int targetLevel;
	private final DocumentContext context6;

	LevelTrackingRenderer(DocumentContext context, int level) {
		super(context);
		this.context6 = context;
		context.ignoreGroup = true;
		targetLevel = level;
	}

	public void writeBytes(byte[] bs) {
		// DO NOTHING
	}
	
	public void insertRun(String str, AttributeSet set) {
		// DO NOTHING
	}

	public void handleText(String str) {
		// DO NOTHING
	}

	public void flush() {
		// DO NOTHING
	}

	public void endGroup(Dictionary dict) {
		if (targetLevel == context6.groupLevel)
			context6.ignoreGroup = false;
	}

	public boolean handleKeyword(String tag) {
		return true;
	}
	
	public boolean handleKeyword(String parmName, int parmValue) {
		return true;
	}

	public void close() {
		if (targetLevel == context6.groupLevel)
			context6.ignoreGroup = false;
	}

}
