/*
 * Lets callers test Swing text elements, with separate methods for accepting and rejecting.
 */
package obnotia.administration.renderers.filters;

import javax.swing.text.Element;

public interface ElementFilter
{
	public boolean accepts(Element element);
	
	public boolean rejects(Element element);
}
