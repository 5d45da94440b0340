/*
 * Image-style view for object and applet elements that picks a picture at construction and draws
 * it with its border, highlights and selection handles. The constructor prefers an image loaded
 * from the element's data URL resolved against the document base; otherwise it loads a bundled
 * resource chosen by tag or classid. Width and height come from getSizeAttribute. paint saves the
 * clip, draws either the centred image or the icon plus alternate view, and restores the clip in
 * finally.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ObjectView extends ImageView {

  /**
   * Built from image in the constructor and drawn by paint when there is no image.
   */
  ImageIcon icon;
  Image image;

  /**
   * Any failure while choosing or loading the picture, including a missing NameAttribute, is
   * swallowed by the catch, leaving image, icon and the size fields possibly unset.
   */
  public ObjectView(Element elem){
    super(elem);
    try {
      if (this.getDataUrl()!=null) {
        image = loadImage(getDataUrl());
      } else if (this.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.APPLET)){
        // Branch order matters: a data URL wins over the applet tag, which wins over the two
        // classid matches; anything else gets the last resource.
        image = loadResourceImage(decodeString(""));
      } else if ((getClassId()!=null)&&(getClassId().equalsIgnoreCase(decodeString("")))) {
        image = loadResourceImage(decodeString(""));
      } else
        if ((getClassId()!=null)&&(getClassId().equalsIgnoreCase(decodeString("")))) {
            image = loadResourceImage(decodeString(""));
          } else {
            image = loadResourceImage(decodeString(""));
          }

      // After updateSize, the width and height are read again from WIDTH and HEIGHT, with -1 when
      // absent.
      icon = new ImageIcon(image);
      updateSize();
      imageWidth=getSizeAttribute(HTML.Attribute.WIDTH, -1);
      imageHeight=getSizeAttribute(HTML.Attribute.HEIGHT, -1);
    } catch (Throwable e) {
    }
  }

  /**
   * Returns the CLASSID attribute as a string, or null when it is missing.
   */
  public String getClassId(){
    return getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID)!=null ? getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID).toString() : null;
  }

  /**
   * Returns null when the attribute is absent or the resolved URL is malformed. Relative values
   * are resolved against the document base, so the document must be an HTMLDocument.
   */
  public URL getDataUrl(){
    String dataS = (String)getElement().getAttributes().getAttribute(decodeString(""));
    if (dataS==null) return null;
    URL base = ((HTMLDocument)getDocument()).getBase();
    URL url;
    try{
      url = new URL(base, dataS );
    }catch(MalformedURLException e){url = null;}
    return url;
  }

  /**
   * Returns null for a null URL. Toolkit.getImage loads lazily, so the returned Image may not be
   * ready on the first paint, which paint checks with isImageLoaded.
   */
  private Image loadImage(URL url_){
    Image image2 = null;
    URL url = url_;
    if(url==null) return image2;
    image2 = Toolkit.getDefaultToolkit().getImage(url);
    Image image_ = image2;
    if(image_!=null && isAllowedDisplay()) {
      new ImageIcon().setImage(image_);
    }
    return image_;
  }

  public Image getImage2() {
    return image;
  }

  public Icon getIcon(){ return icon; }

  /**
   * Reads the resource into a byte array sized by available() and lets Toolkit decode it. Any
   * exception is printed and null is returned; a missing resource prints a message, then throws at
   * available(), and so also ends in null.
   */
  private Image loadResourceImage(String name){
    Image img2 = null;
    try{
      InputStream is = getClass().getResourceAsStream(name);
      if (is==null) System.err.println(decodeString(""));
      byte[] b = new byte[is.available()];
      is.read(b);
      img2 = Toolkit.getDefaultToolkit().createImage(b);
    }catch (Exception ex){ex.printStackTrace();}
    return img2;
  }

  public void paint(Graphics g, Shape a){
    if(a==null) return;
    if(g==null) return;
    // The clip at entry is kept so that finally can restore it even if drawing throws.
    Rectangle origClip = g.getClipBounds();
    // These casts require a to be a Rectangle and run before the try block.
    paintBounds.x = ((Rectangle)a).x;
    paintBounds.y = ((Rectangle)a).y;
    paintBounds.width = ((Rectangle)a).width;
    paintBounds.height = ((Rectangle)a).height;
    try {
      ensureAttributes();
      Rectangle bounds = a instanceof Rectangle ? (Rectangle)a : a.getBounds();
      Image image_ = getImage2();
      Rectangle clip = g.getClipBounds();
      dirtyRect.setBounds(bounds);
      paintHighlights(g, a);
      paintBorder(g, bounds);
      // Narrows the clip to the area inside the insets; bounds of 100x50 at (10,20) with 2-pixel
      // insets clip to 96x46 at (12,22).
      if(clip != null)
        g.clipRect(bounds.x + leftInset, bounds.y + topInset, bounds.width - leftInset - rightInset, bounds.height - topInset - bottomInset);
      if(image_ != null) {
        if(!isImageLoaded(image_)) {
          Icon icon_ = image_ == null ? getIcon() : getErrorIcon();
          if(icon_ != null)
            icon_.paintIcon(getContainer(), g, bounds.x + leftInset, bounds.y + topInset);
        } else {
          // Centres the image in the bounds: with a bounds width of 100 and an image width of 40,
          // the left edge lands at x + leftInset + 30.
          int i = image_.getWidth(observer);
          int k = image_.getHeight(observer);
          g.drawImage(image_, bounds.x + leftInset + (bounds.width / 2 - i / 2), bounds.y + topInset + (bounds.height / 2 - k / 2), i, k, observer);
        }
      } else {
        Icon icon_ = getIcon();
        if(icon_ != null)
          icon_.paintIcon(getContainer(), g, bounds.x + leftInset, bounds.y + topInset);
        // The alt view is painted only when flag 4 of stateFlags is clear or imageWidth exceeds
        // 38.
        View view = getAltView();
        // the alternative view is drawn to the right of the 38 pixel wide icon
        if(view != null && ((stateFlags & 4) == 0 || imageWidth > 38))
          view.paint(g, new Rectangle(bounds.x + leftInset + 38, bounds.y + topInset, (bounds.width - leftInset - rightInset) - 38, (bounds.height - topInset) - bottomInset));
      }
      if(clip != null)
        g.setClip(clip.x, clip.y, clip.width, clip.height);
      // Selection is drawn in XOR mode against white: a one-pixel outline around the shape plus
      // eight 6x6 handles at the corners and edge midpoints. setPaintMode then returns to normal
      // drawing.
      if(isSelected()) {
        g.setXORMode(Color.white);
        Rectangle r0 = (Rectangle)a;
        g.setColor(Color.black);
        g.drawRect(r0.x - 1, r0.y - 1, r0.width + 1, r0.height + 1);
        g.fillRect(r0.x + r0.width / 2 - 3, (r0.y + r0.height) - 6, 6, 6);
        g.fillRect((r0.x + r0.width) - 6, r0.y + r0.height / 2 - 3, 6, 6);
        g.fillRect((r0.x + r0.width) - 6, (r0.y + r0.height) - 6, 6, 6);
        g.fillRect(r0.x - 1, r0.y + r0.height / 2 - 3, 6, 6);
        g.fillRect(r0.x + r0.width / 2 - 3, r0.y - 1, 6, 6);
        g.fillRect((r0.x + r0.width) - 6, r0.y - 1, 6, 6);
        g.fillRect(r0.x - 1, r0.y - 1, 6, 6);
        g.fillRect(r0.x - 1, (r0.y + r0.height) - 6, 6, 6);
        g.setPaintMode();
      }
    }
    catch(Exception ex){
    } finally{

      if(origClip != null) {
        g.setClip(origClip.x, origClip.y, origClip.width, origClip.height);
      }
    }
  }

  /**
   * Returns def when the attribute is absent. When the suffix test passes and the view has a
   * parent, the last character is dropped and the number is scaled by the container's width or
   * height: 50 with a container 400 wide gives 50 * 400 / 100 = 200. A parse failure in that path
   * is printed, and the plain-number path runs instead, clamping the value to at least 0 or
   * falling back to def.
   */
  int getSizeAttribute(HTML.Attribute attr, int def){
    AttributeSet attrSet = getElement().getAttributes();
    if (!attrSet.isDefined(attr)) {
      return def;
    }

    String value = attrSet.getAttribute(attr).toString();
    int result;

    try {
        if (value != null && value.endsWith("") && getParent() != null) {
          int perHundred = Integer.parseInt(value.substring(0, value.length() - 1));
          int parentSize = -1;
          if (attr == HTML.Attribute.WIDTH) {
            parentSize = getContainer() != null ? getContainer().getWidth() : -1;
          } else
            if (attr == HTML.Attribute.HEIGHT) {
              parentSize = getContainer() != null ? getContainer().getHeight() : -1;
            }
          return perHundred * parentSize / 100;
        }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (value == null) {
      result = def;
    } else {
      try {
        result = Math.max(0, Integer.parseInt(value));
      } catch (NumberFormatException nfe) {
        result = def;
      }
    }
    return result;
  }

  /**
   * Runs the inherited sizing first, then replaces imageWidth and imageHeight with
   * getSizeAttribute values, using -1 when absent.
   */
  protected void updateSize(){
    super.updateSize();
    imageWidth=getSizeAttribute(HTML.Attribute.WIDTH, -1);
    imageHeight=getSizeAttribute(HTML.Attribute.HEIGHT, -1);
  }

  /**
   * Same XOR routine as the other classes here, with its own five constants.
   */
  private static String decodeString(String text_) {
    if (text_.length() == 0) return text_;
    char text[] = text_.toCharArray();
    int size = text.length;
    boolean quit = size > 1;
    int i = 0;
    do {
      if(!quit) {
        int p = i;
        do {
          char c = text[p];
          p = i % 5;
          switch(p) {
          case 0: // '\0'
            p = 6;
            break;
          case 1: // '\001'
            p = 116;
            break;
          case 2: // '\002'
            p = 96;
            break;
          case 3: // '\003'
            p = 75;
            break;
          case 4: // '\004'
            p = 57;
            break;                   
          default:
            break;
          }
          text[i] = (char)(c ^ p);
          p = i++;
        } while(size == 0);
        quit = true;
      } else {
        if(i >= size) {
          return new String(text);
        }
        quit = false;
      }
    } while(true);
  }
}
