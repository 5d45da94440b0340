// Stand-in for the Oracle Forms host's custom event (oracle.forms.ui.CustomEvent): a named event from a bean.
package oracle.forms.ui;

import java.util.EventObject;

public class CustomEvent extends EventObject {
   private final String name;

   public CustomEvent(Object source, String name) {
      super(source);
      this.name = name;
   }

   public String getName() {
      return name;
   }
}
