package obnotia.administration.renderers.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import obnotia.administration.renderers.EditorSettings;
import obnotia.common.ImageValueHolder;
import obnotia.common.ImageValueLabel;

/** This class implements user button functionality.
  * 
  */
public class ButtonRenderer extends RendererBase 
implements ActionListener, MouseListener {
  /** Class of the component hosted inside a container, loaded by name. */
  static Class componentClass;
  /** Icon loaded from a resource when the hosted component is enabled. */
  static ImageIcon buttonIcon;
  /** Component hosted inside the container, holding the text. */
  Component hostedComponent; 
  /** The document context in which the button is used. */
  EditorSettings context;
  /** Text of the button. */
  String text2;
  
  /** Sets the text of the button.
    * @param s  the new value of the text property
    */
  public void setText(String s) {
    text2 = s;

    if(hostedComponent != null) {
      ((ImageValueHolder)hostedComponent).setValue(s);
    }
  }

  /** Returns the current text of the button. 
    * @return  the current value of the text property
    */
  public String getText() {
    if(hostedComponent != null) {
      return (String) ((ImageValueHolder)hostedComponent).getValue();
    } 

    return text2;
  }
  
  /** Returns the label portion of the button.
    * @return  the current label property
    */
  public String getLabel() {
    if(hostedComponent != null) {
      return (String) ((ImageValueHolder)hostedComponent).getValue();
    } 

    return text2;
  }
  
  /** Does nothing by default. */
  public void actionPerformed(ActionEvent e) {
  }
  
  /** Returns the root component used to display the button. 
    * @return  the button component
    */
  public Component getComponent() {
    return component;
  }

  /** Attaches a component to this renderer.  Buttons get listeners,
    * containers receive the hosted component.
    * @param comp  the component to attach
    */
  public void attachComponent(Component comp) {
    if(comp instanceof JButton) {
      JButton button = (JButton)comp;
      button.addActionListener(this);
      button.addMouseListener(this);
      button.setText(decodeText(""));
    } else {
      try {
        ((Container)comp).add(hostedComponent, decodeText(""));
        hostedComponent.setEnabled(enabled);
        if(enabled) {
          try { 
            if(buttonIcon == null) {
              buttonIcon = 
                new ImageIcon(
                  getClass().getResource(decodeText("")));
            }
            JButton button = new JButton(buttonIcon);
            button.setBorder(null);
            button.setContentAreaFilled(false);
            button.setFocusPainted(false);
            button.setToolTipText(decodeText(""));
            ((Container)comp).add(button, decodeText(""));
            button.addMouseListener(this);
          } catch(Throwable e) { } 
        }
      } catch(Throwable e) {
        hostedComponent = new ImageValueLabel(decodeText(""));
        ((ImageValueHolder)hostedComponent).setValue(text2);
      }
    } 

    component = comp;
  } 
  
  /** Sets the root component used to display the button.  
    * @param comp  the button component
    */
  public void setComponent(Component comp) {
    if(comp instanceof JButton) {
      JButton button = (JButton)comp;
      button.addActionListener(this);
      button.addMouseListener(this);
      button.setText(decodeText(""));
    } else {
      try {
        if(componentClass == null) {
          componentClass = Class.forName(decodeText(""));
        }
        hostedComponent = (Component)componentClass.newInstance();
        ((ImageValueHolder)hostedComponent).setSelected(false);
        ((ImageValueHolder)hostedComponent).setBordered(false);
        ((ImageValueHolder)hostedComponent).setEditable(false);
        ((ImageValueHolder)hostedComponent).setValue(text2);
        ((Container)comp).add(hostedComponent, decodeText(""));
        hostedComponent.setEnabled(enabled);
        if(enabled) {
          try { 
            if(buttonIcon == null) {
              buttonIcon = 
                new ImageIcon(
                  getClass().getResource(decodeText("")));
            }
            JButton button = new JButton(buttonIcon);
            button.setBorder(null);
            button.setContentAreaFilled(false);
            button.setFocusPainted(false);
            button.setToolTipText(decodeText(""));
            ((Container)comp).add(button, decodeText(""));
            button.addMouseListener(this);
          } catch(Throwable er) { } 
        }
      } catch(Throwable e) {
        hostedComponent = new ImageValueLabel(decodeText(""));
        ((ImageValueHolder)hostedComponent).setValue(text2);
      }
    }

    component = comp;
  } 
  
  public void mouseClicked(MouseEvent e) { }
  
  public void mouseEntered(MouseEvent e) { }
  
  public void mouseExited(MouseEvent e) { }
   
  public void mousePressed(MouseEvent e) { }
  
  public void mouseReleased(MouseEvent e) { }
  
  /** Indicates whether a record exists for this button.
    * 
    * @return  true if a record exists; false otherwise
    */
  public boolean hasRecord() {
    if(getText().equals(decodeText(""))) {
      return true;
    }

    return super.hasRecord();
  }

  /** Sets the document context in which the button is used.
    * @param  cont  the document context
    */   
  public void setContext(EditorSettings cont) {
    context = cont;
  }
  
  private static String decodeText(String s) {
    char[] a = s.toCharArray();

    for (int i=0, j=(a.length > 1)?1:0, len=a.length; (j == 0)?i<len:true; i++, j=(j!=0)?0:j) {
      switch(i % 5) {
        case 0:
          a[i] = (char)(a[i] ^ 73);
          break; 
        case 1:
          a[i] = (char)(a[i] ^ 73);
          break; 
        case 2:
          a[i] = (char)(a[i] ^ 50);
          break; 
        case 3:
          a[i] = (char)(a[i] ^ 3);
          break; 
        default:
          a[i] = (char)(a[i] ^ 11);
          break;
      }
    }
    return new String(a);
  }

}
