package obnotia.administration.renderers.docx;

import org.w3c.dom.Node;

/**
 * A <tt>NodeHandler</tt> provides the callback methods that
 * {@link NodeWalker} calls for the {@link Node}s it walks.
 */

public interface NodeHandler {	
	/**
	 * Tests whether this handler processes the given node.
	 * 
	 * @return		<tt>true</tt> if the node is handled; otherwise,
	 * 		       <tt>false</tt>.
	 */
	public abstract boolean matches(Node node);
	
	
	/**
	 * Return formatted content.
	 * 
	 */
	public abstract String describe();
	
	
	/**
	 * Process a node.
	 * 
	 */
	public abstract void processNode(Node node);
	
	
	/**
	 * Called after the children of a node have been walked.
	 * 
	 */
	public abstract void end(Node node);
	
	
	/**
	 * Called before the children of a node are walked.
	 * 
	 */
	public abstract void begin(Node node);

}
