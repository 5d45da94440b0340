package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Finds the container an action came from: the source of the event, or the editor itself when there
 * is none, or, when a name is given, the ancestor of that name.
 */
class ComponentLocator {
   private final EditorSettings owner;
   private final String name;

   ComponentLocator(EditorSettings owner, String name) {
      this.owner = owner;
      this.name = name;
   }

   Container getSourceContainer(ActionEvent event) {
      // A null event makes the owning editor the source.
      Object source = event != null ? event.getSource() : owner;
      if (!(source instanceof Component)) {
         // A source that is not a Component yields null.
         return null;
      }
      Component component = (Component) source;
      // An empty name counts as no name.
      if (name != null && name.length() > 0) {
         // Null when no ancestor carries that name.
         return SwingUtilities.getAncestorNamed(name, component);
      }
      // A component that is not a container gives its parent, which is null when it is not
      // attached.
      return component instanceof Container ? (Container) component : component.getParent();
   }
}
