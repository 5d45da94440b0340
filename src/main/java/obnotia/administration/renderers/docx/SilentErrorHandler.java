package obnotia.administration.renderers.docx;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A <tt>SilentErrorHandler</tt> is an <tt>ErrorHandler</tt> that
 * ignores all warnings and errors reported by the parser.
 */

public class SilentErrorHandler implements ErrorHandler {
		
		public void error(SAXParseException e) throws SAXException {
			
		}

		
		public void fatalError(SAXParseException e) throws SAXException {
			
		}

		
		public void warning(SAXParseException e) throws SAXException {
			
		}

}
