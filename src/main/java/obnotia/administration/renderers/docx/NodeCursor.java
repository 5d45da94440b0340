package obnotia.administration.renderers.docx;

import org.w3c.dom.Node;

/**
 * Stores the position of a {@link NodeWalker} within one node: the
 * node itself and the index of its current child, starting at -1.
 */

class NodeCursor implements Cloneable {

	Node node;
	int index;
	private final NodeWalker owner;

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Creates a cursor on the given node, positioned before its
	 * first child.
	 */
	private NodeCursor(NodeWalker incoming, Node rootNode) {
		owner = incoming;
		node = rootNode;
		index = -1;
	}
	
	private void increment() {
		index++;
	}
	
	private Node getNode() {
		return node;
	}
	
	private int getIndex() {
		return index;
	}
	
	NodeCursor(NodeWalker walker, Node rootNode, NodeCursorTag tag) {
		this(walker, rootNode);
	};

	static Node nodeOf(NodeCursor cursor) {
		return cursor.getNode();
	};
	
	static int indexOf(NodeCursor cursor) {
		return cursor.getIndex();
	};
	
	static void advanceCursor(NodeCursor cursor) {
		cursor.increment();;
	};

}
