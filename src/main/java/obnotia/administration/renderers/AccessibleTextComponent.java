/*
 * Exposes a ContainerComponent to assistive technologies in the TEXT role, and returns itself as
 * both its accessible text and its editable text.
 */
package obnotia.administration.renderers;

import javax.accessibility.AccessibleEditableText;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleStateSet;
import javax.accessibility.AccessibleText;
import javax.swing.text.JTextComponent;

public class AccessibleTextComponent extends JTextComponent.AccessibleJTextComponent{
    private final ContainerComponent owner;
    
    protected AccessibleTextComponent(ContainerComponent owner) {
        // AccessibleJTextComponent is an inner class of JTextComponent, so the qualified
        // owner.super() call binds this object to the owner as its enclosing text component.
        owner.super();
        this.owner = owner;
    }
    
    public AccessibleRole getAccessibleRole() {
        return AccessibleRole.TEXT;
    }
    
    public AccessibleStateSet getAccessibleStateSet() {
        return super.getAccessibleStateSet();
    }
    
    @Override
    public AccessibleEditableText getAccessibleEditableText() {
        // AccessibleJTextComponent already implements AccessibleEditableText and AccessibleText,
        // so returning this is enough.
        return this;
    }
    
    @Override
    public AccessibleText getAccessibleText() {
        return this;
    }
}
