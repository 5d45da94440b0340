package obnotia.administration.renderers.components;

import java.awt.Component;

import javax.swing.text.Element;

import obnotia.administration.renderers.EditableHtmlDocument;

/** This class acts as the base class for embedded object renderers.  It tracks
  * and returns the embedded object's element as well as whether the embedded
  * object is enabled or not.
  */
public class RendererBase {
  /** Tracks whether the renderer is currently enabled. */
  boolean enabled = true;
  /** Tracks the text value of the renderer, if any. */
  String text;
  /** Tracks the component associated with this renderer, if any. */
  protected Component component;
  /** Tracks the document element associated with this renderer, if any. */
  Element element;
  
  /** Sets whether the renderer is enabled or not.
    * @param b  true to enable the renderer
    */
  public void setEnabled(boolean b) {
    enabled = b;
  }

  /** Sets the text of the renderer.
    * @param s  new value for the text property
    */
  public void setText(String s) {
    text = s;
  }
  
  /** Returns the current text of the renderer.
    * @return  the current text property
    */
  public String getText() {
    return text;
  }

  /** Returns the label of the renderer, which is its text.
    * @return  the current text property
    */
  public String getLabel() {
    return text;
  }
  
  /** Sets the component associated with this renderer.
    * @param c  the component for the renderer
    */
  public void setComponent(Component c) {
    component = c;
  }
  
  /** Attaches a particular component to this renderer for later retrieval.
    * @param comp  the component to attach
    */
  public void attachComponent(Component comp) {
    component = comp;    
  }

  
  /** Sets the document element for this renderer.
    * @param e  element created by the document
    */
  public void setElement(Element e) {
    element = e;
  }
  
  /** Returns the document element for this renderer.
    * @return  the document element
    */
  public Element getElement() {
    return element;
  }
  
  /** Indicates whether the document has a matching element at the start
    * offset of this renderer's element.
    * 
    * @return  true if a record exists; false otherwise
    */
  public boolean hasRecord() {
    EditableHtmlDocument doc = (EditableHtmlDocument)element.getDocument();
    Element elem = doc.findElementAt(
    element.getStartOffset(), decodeString(""));
    
    return elem != null ? true : false;
  }

  private static String decodeString(String s) {
    char[] a = s.toCharArray();

    for (int i=0, j=(a.length > 1)?1:0, len=a.length; (j == 0)?i<len:true; i++, j=(j!=0)?0:j) {
      switch(i % 5) {
        case 0:
          a[i] = (char)(a[i] ^ 65);
          break; 
        case 1:
          a[i] = (char)(a[i] ^ 112);
          break; 
        case 2:
          a[i] = (char)(a[i] ^ 112);
          break; 
        case 3:
          a[i] = (char)(a[i] ^ 11);
          break; 
        default:
          a[i] = (char)(a[i] ^ 5);
          break;
      }
    }
    return new String(a);
  }

}
