package obnotia.administration.renderers.docx;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class EmptyEntityResolver implements EntityResolver {
	
	static String emptyText;
	

	/*
	 * Resolves every external entity to empty content, so that
	 * nothing outside the parsed document is read.
	 */
	public InputSource resolveEntity(String p, String uri) {
		try {			
			return new InputSource(new StringReader(""));
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

}
