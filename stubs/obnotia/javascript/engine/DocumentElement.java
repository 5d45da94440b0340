// Stand-in for the scripting engine's document element (obnotia.javascript.engine), which is not part of
// this project and cannot be had: only the member the editor reads, the wrapped document element.
package obnotia.javascript.engine;

import javax.swing.text.Element;

public class DocumentElement {
   public Element element;
}
