package obnotia.administration.renderers.parsers;

import javax.swing.text.html.parser.ParserDelegator;

/**
 * The HTML parser of the editor's documents.
 */
public class HtmlParser extends ParserDelegator {
   /** Set by the document to tell that white space between tags is dropped. */
   public boolean skipWhitespace;
}
