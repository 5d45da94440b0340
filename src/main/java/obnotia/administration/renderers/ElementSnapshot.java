/*
 * Copies the source element's state once, in the constructor, so later reads come from the
 * snapshot's own fields instead of the live element. The attribute set is copied, while the parent
 * and document are held as references to the live objects. Every structural query returns a fixed
 * value instead, so the snapshot reports no children and zero offsets whatever the source element
 * held.
 */
package obnotia.administration.renderers;

import javax.swing.text.AbstractDocument;
import javax.swing.text.SimpleAttributeSet;

/**
 * The ElementSnapshot class, a detached copy of an element's attributes,
 * parent, document, name and leaf flag. Children and offsets are not kept.
 */
class ElementSnapshot implements javax.swing.text.Element {
    
    private final SnapshotSupport owner;

    ElementSnapshot(SnapshotSupport owner, AbstractDocument.AbstractElement abstractelement) {
        super();
        this.owner = owner;
        this.attributes = null;
        this.parent = null;
        this.document = null;
        this.leaf = false;
        this.name = null;
        // copyAttributes gives an immutable copy, and wrapping it in a new SimpleAttributeSet
        // makes a separate set that later changes to the source element do not reach.
        this.attributes = new SimpleAttributeSet(abstractelement.copyAttributes());
        this.parent = abstractelement.getParentElement();
        this.document = abstractelement.getDocument();
        this.name = abstractelement.getName();
        this.leaf = abstractelement.isLeaf();
    }

    public javax.swing.text.AttributeSet getAttributes() {
        return this.attributes;
    }

    public javax.swing.text.Document getDocument() {
        return this.document;
    }

    /**
     * Returns null for every index, matching the child count of 0 below.
     */
    public javax.swing.text.Element getElement(int i) {
        return null;
    }

    public int getElementCount() {
        return 0;
    }

    public int getElementIndex(int i) {
        return 0;
    }

    /**
     * Offsets are 0 for any source, so the snapshot cannot be used to locate text in the document.
     */
    public int getEndOffset() {
        return 0;
    }

    public String getName() {
        return this.name;
    }

    public javax.swing.text.Element getParentElement() {
        return this.parent;
    }

    public int getStartOffset() {
        return 0;
    }

    /**
     * The flag comes from the source element, so it can be false even though the snapshot reports
     * no children.
     */
    public boolean isLeaf() {
        return this.leaf;
    }

    SimpleAttributeSet attributes;
    javax.swing.text.Element parent;
    javax.swing.text.Document document;
    boolean leaf;
    String name;
}
