/*
 * Supplies a Swing text view that shows a block element as an embedded JButton, building the
 * button's label through the class's own character-decoding routine. All layout and painting is
 * left to the inherited StyledBlockView behaviour.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.Element;

public class ButtonView extends StyledBlockView {

  public ButtonView(Element elem, int axis) {
    super(elem, axis);
  }

  protected Component createComponent(){
    getElement().getAttributes();
    JButton btn = new JButton(decode(""));
    return btn;
  }

  public void paint(Graphics g, Shape allocation) {
    Rectangle alloc = (allocation instanceof Rectangle)?(Rectangle) allocation : allocation.getBounds();
    super.paint(g, allocation);
  }

  // XOR-decodes an obfuscated literal with a five-value key
  private static String decode(String input) {
    // Without this early return, the do-while loop would index value[0] on empty input and throw;
    // for any other input, each character is XORed with the key value picked by its index modulo
    // 5.
    if (input.length() == 0) return input;
    char[] value = input.toCharArray();
    int length = value.length;
    int i = 0;
    do {
      value[i] = (char)(value[i] ^ ((i % 5 == 0) ? 87 :
                                    (i % 5 == 1) ? 9 :
                                    (i % 5 == 2) ? 127 :
                                    (i % 5 == 3) ? 80 : 105));
      i++;
    } while (i < length);
    return new String(value);
  }

}
