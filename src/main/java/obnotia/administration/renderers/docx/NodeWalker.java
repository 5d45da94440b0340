package obnotia.administration.renderers.docx;

import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * <b>NodeWalker</b> walks a DOM tree, calling the methods of the
 * associated {@link NodeHandler} for each node encountered on the walk. 
 */



public class NodeWalker implements Cloneable {
	/**
	 * The root node of the walk.
	 */
	
	private Element root;
	private Stack cursors = null;
	
	NodeHandler visitor;
	
	/**
	 * Create a new <tt>NodeWalker</tt> rooted at the document element
	 * of the given document.
	 */
	public NodeWalker(Document document) {
		this.root = document.getDocumentElement();
	}
	
	/**
	 * Create a new <tt>NodeWalker</tt> rooted at the given element.
	 * 
	 */
	public NodeWalker(Element root) {
		this.root = root;
	}
	
	/**
	 * Return a clone of this instance of <code>NodeWalker</code>
	 * with its own copy of every cursor on the cursor stack.
	 */
	public synchronized Object clone() {
		try {
			NodeWalker walker;
			NodeCursor cursor;			
			walker = new NodeWalker(this.root);
			if (cursors != null) {
				walker.cursors = new Stack();
				for(int i = 0; i < cursors.size(); i++) {			
					cursor = (NodeCursor)((NodeCursor)this.cursors.elementAt(i)).clone();
					walker.cursors.push(cursor);
				}
			}
			return walker;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();  
		}
	}
	
	/**
	 * Rewind the walker to the root position and return the root.
	 * 
	 */
	public Element rewind() {
		if (this.root == null) {
			return null;
		}
	
		this.cursors = new Stack();
	
		if (root.getChildNodes().getLength() != 0) {
			this.cursors.push(new NodeCursor(this, this.root, null));
		}
	
		return this.root;
	}

	/**
	 * Gets the number of levels "deep" this node walker is currently
	 * positioned within the DOM tree.
	 * 
	 */
	public int depth() {
		if (cursors == null) {
			return 0;
		} else {
			return cursors.size();
		}
	}
	/**
	 * Returns the node at the current position without moving the
	 * walker. If the walker has not been rewound yet, it is rewound
	 * and the root is returned; if the cursor stack is empty, null
	 * is returned.
	 * 
	 * @see #next()
	 */
	public Node current() {		
		Node currentNode;
		NodeCursor cursor;
		int nodeIndex;
		if (cursors == null) {
			return this.rewind();
		} else if (!cursors.empty()) {
			cursor = (NodeCursor)cursors.peek();
			currentNode = NodeCursor.nodeOf(cursor);
			nodeIndex = NodeCursor.indexOf(cursor);
			if (nodeIndex == -1) {
				return currentNode;
			} else {
				return currentNode.getChildNodes().item(nodeIndex);
			}
		}
		return null;
	}
	
	public Node next() {
		Node currentNode;
		Node nextNode;
		NodeCursor cursor;
		int nodeIndex;
		if (cursors == null) {
			return this.rewind();
		} else if (cursors.isEmpty()) {
			return null;
		} else {
			cursor = (NodeCursor)cursors.peek();
			currentNode = NodeCursor.nodeOf(cursor);
			nodeIndex = NodeCursor.indexOf(cursor);
			if ((nodeIndex+1) < currentNode.getChildNodes().getLength()) {
				nextNode = currentNode.getChildNodes().item(nodeIndex + 1);
				if (!nextNode.hasChildNodes()) {
					NodeCursor.advanceCursor(cursor);
				} else {
					cursors.push(new NodeCursor(this, nextNode, null));
				}
				return nextNode;
			} else {
				cursors.pop();
				if (!cursors.isEmpty()) {
					NodeCursor.advanceCursor((NodeCursor)cursors.peek());
					return this.next();
				} else {
					return null;
				}
			}
		}
	}
	
	
	/**
	 * Returns the node preceding the current one, or null if the
	 * cursor stack is empty or there is no preceding node. The
	 * walker is not moved.
	 * 
	 * @see #next()
	 */
	public Node previous() {
		Node parentNode;
		Object topCursor;
		Node element;
		NodeCursor referenceCursor;
		int nodeIndex;
		int cursorDepth;
		if (cursors == null || (cursorDepth = cursors.size()) == 0) {
			return null;
		} else {
			referenceCursor = (NodeCursor)cursors.peek();
			parentNode = NodeCursor.nodeOf(referenceCursor);
			nodeIndex = NodeCursor.indexOf(referenceCursor);
			if (nodeIndex > 0) {				
				nodeIndex--;
				element = parentNode.getChildNodes().item(nodeIndex);
				return deepestLeaf(element);
			} else if (nodeIndex == 0) {				
				return parentNode;
			} else if (nodeIndex == -1) {
				if (cursorDepth == 1) {
					return null;
				}
				// look at the cursor below the top one, then restore the stack
				topCursor = cursors.pop();
				referenceCursor = (NodeCursor)cursors.peek();
				cursors.push(topCursor);				
				parentNode = NodeCursor.nodeOf(referenceCursor);
				nodeIndex = NodeCursor.indexOf(referenceCursor);
				return nodeIndex == -1 ? parentNode : deepestLeaf(parentNode.getChildNodes().item(nodeIndex));
			} else {
				return null;
			}
		}
	}
	
	private Node deepestLeaf(Node element) {
		int nodeCount;
		if (!element.hasChildNodes()) {
			return element;
		}
		nodeCount = element.getChildNodes().getLength();
		return deepestLeaf(element.getChildNodes().item(nodeCount-1));
	}
	
	public void walkAll() {
		walk(this.rewind());
	}
	
	public void walk(Node currentNode) {

		NamedNodeMap attributeNodes;
		int childCount;
		
		if (currentNode == null) {
			return;	        
		}

		attributeNodes = currentNode.getAttributes();
		if (attributeNodes != null) {
			for (int i = 0; i < attributeNodes.getLength(); i++) {
				attributeNodes.item(i);
			}
		}
		
		childCount = currentNode.getChildNodes().getLength();
		
		visitor.begin(currentNode);			

		for (int i = 0; i < childCount; i++) {
			this.walk(currentNode.getChildNodes().item(i));
		}
		
		visitor.end(currentNode);

		return;
	}

	public void setVisitor(NodeHandler h) {
		this.visitor = h;
	}

};
