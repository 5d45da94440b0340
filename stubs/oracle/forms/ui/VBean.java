// Stand-in for the Oracle Forms host's visual bean (oracle.forms.ui.VBean). Forms itself is not rebuilt:
// this is a plain container that keeps the custom events dispatched to it, so the host side can see them.
package oracle.forms.ui;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public class VBean extends Container {
   private final List<CustomEvent> events = new ArrayList<>();

   public void dispatchCustomEvent(CustomEvent event) {
      events.add(event);
   }

   public List<CustomEvent> getDispatchedEvents() {
      return events;
   }
}
