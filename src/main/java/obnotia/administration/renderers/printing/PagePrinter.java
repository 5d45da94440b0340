package obnotia.administration.renderers.printing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ElementIterator;
import javax.swing.text.GlyphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.ComponentLoaderView;
import obnotia.administration.renderers.CssBackgroundRenderer;
import obnotia.administration.renderers.EditableHtmlDocument;
import obnotia.administration.renderers.FormFieldView;
import obnotia.administration.renderers.ListItemView;
import obnotia.administration.renderers.StyleMetrics;
import obnotia.common.ImageSource;

/** Implements printing for HTML documents.  Prepares the document 
  * for printing and then submits the document to the printer.
  * 
  */
public class PagePrinter implements Printable {
  /** Last page printed by the printer. */
  int lastPage = -1;
  
  /** The document being printed. */
  JEditorPane editor;

  /** Height of the current page's content; added to the scroll offset
    * when the next page starts.
    */
  double pageStart = 0;

  /** Vertical offset of the current page within the document (only
    * updated whenever a new page has been detected).  
    */
  double scrollOffset = 0;
  
  /** Whether to scale the document down to fit the page width. */
  boolean fitToWidth = true;
  
  /** Current page properties (as defined by the printer). */
  PageFormat pageFormat;
  
  /** Current print job properties and state. */
  PrinterJob printerJob;
  
  /** Counter field; not used by this class. */
  int pendingCount = 0;
  
  /** Index of the current child view being processed. */
  int childIndex = 0;
  
  /** Current allocation rectangle being processed. */
  Rectangle currentAllocation;

  /** Creates a new page printer.  The user is first presented with a
    * dialog for choosing page preferences.
    */
  public PagePrinter() {   
    printerJob = PrinterJob.getPrinterJob();
    pageFormat = printerJob.pageDialog(printerJob.defaultPage());
  }
    
  /** Creates a new page printer. 
    * @param defPage  if true then the default page format is used;
    *                 if false, the user is first presented with a 
    *                 dialog for choosing page preferences
    */
  public PagePrinter(boolean defPage) {   
    printerJob = PrinterJob.getPrinterJob();
      
    if (defPage) 
      pageFormat = printerJob.defaultPage();
    else 
      pageFormat = printerJob.pageDialog(printerJob.defaultPage());
  }
  
  /** Paints the document onto a printable page.
    * @param g  the graphics context to print to
    * @param pageFormat  the page description
    * @param pageIndex  the 0-based page number
    */
  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    try {
      double scale = 1;

      Graphics2D g2 = (Graphics2D)g;
      editor.setSize(
        (int)pageFormat.getImageableWidth(), Integer.MAX_VALUE);
      editor.validate();

      View rv = editor.getUI().getRootView(editor);
      if(fitToWidth) { 
        if(editor.getMinimumSize().getWidth() > 
        pageFormat.getImageableWidth()) {
          scale = pageFormat.getImageableWidth() / 
            editor.getMinimumSize().getWidth();
          g2.scale(scale, scale);
        }
      }

      // define clip bounds within which drawing will occur
      g2.setClip(
        (int)(pageFormat.getImageableX()/scale), 
        (int)(pageFormat.getImageableY()/scale),
        (int)(pageFormat.getImageableWidth()/scale), 
        (int)(pageFormat.getImageableHeight()/scale));

      if (pageIndex > lastPage) {
        lastPage = pageIndex;
        scrollOffset += pageStart;
        pageStart = g2.getClipBounds().getHeight();
      }
      g2.translate(g2.getClipBounds().getX(), g2.getClipBounds().getY());

      if(paintView(g2, new Rectangle(
      0, (int)-scrollOffset, (int)editor.getMinimumSize().getWidth(), 
      (int)editor.getPreferredSize().getHeight()), rv)) {
        return Printable.PAGE_EXISTS;
      } else {
        scrollOffset = pageStart = 0;
        lastPage = -1;
        return Printable.NO_SUCH_PAGE;
      }
    } 
    catch (Throwable error) {
      error.printStackTrace();
    }

    return Printable.NO_SUCH_PAGE;
  }

  /** Associates the editor with this printer and prints its document.
    * @param p  the document editor
    */
  public void setEditor(JEditorPane p) {
    editor = p;
    printDocument();
  }

  private boolean paintView(Graphics2D g2, Shape shape, View view) {
    boolean overpaint = false;
    Rectangle clipRect = g2.getClipBounds();

    if(StyleMetrics.hasOffsetAttributeChecked(view)) {
      ((Rectangle)shape).y -= (int)(scrollOffset);
    }
    
    if(view.getViewCount() > 0) {
      // paint the view's background
      if(view instanceof BoxView) {
        Rectangle a = (Rectangle)shape;
        try {
          CssBackgroundRenderer bl = 
            new CssBackgroundRenderer(
              view.getAttributes(), 
              ((HTMLDocument)view.getDocument()).getStyleSheet(), 
              view);
          bl.paintBackground(g2, a.x, a.y, a.width, a.height, view);
          StyleMetrics.paintBorder(view, a, g2);
        } catch(Throwable error) {
        } 
      }

      for(int i=0; i < view.getViewCount(); i++) {
        Shape childShape = view.getChildAllocation(i, shape);

        if (childShape != null) {
          childIndex = i;
          currentAllocation = (Rectangle)shape;
          if(paintView(g2, childShape, view.getView(i))) {            
            if(view instanceof ListItemView) {
              StyleSheet.ListPainter p = 
                ((HTMLDocument)view.getDocument()).
                  getStyleSheet().getListPainter(view.getAttributes());

              Rectangle r = (Rectangle)childShape;
              p.paint(g2, r.x, r.y, r.width, r.height, view, i);
            }

            overpaint = true;
          }
        }
      }
    } else if(shape.getBounds().getMaxY() >= clipRect.getY()) {
      overpaint = true;

      if(shape.getBounds().getHeight() > clipRect.getHeight() && 
      shape.intersects(clipRect)) {
        // view is taller than the page; paint it anyway
        view.paint(g2, shape);
      } else if(
      shape.getBounds().getY() < clipRect.getY() && 
      ((Rectangle)shape).y >= 0) {
        // view starts above the visible area; skip it
      } else if(shape.getBounds().getMaxY() <= clipRect.getMaxY()) {
        // bottom of view <= visible bottom
        if(view instanceof FormFieldView || 
        view instanceof ComponentLoaderView) {
          paintComponentView(view, g2, (Rectangle)shape);
        } else {
          // paint the view
          view.paint(g2, shape);

          if(view instanceof ImageSource) {
          }
        }
      } else if(shape.getBounds().getY() < pageStart) {
        pageStart = shape.getBounds().getY();
      }
    }

    return overpaint;
  }

  void paintComponentView(
  View view, Graphics g, Rectangle shape) {
    try {
      if(view instanceof ComponentLoaderView) {
        Component component = ((ComponentLoaderView)view).getComponent();
        int w = component.getWidth();
        int h = component.getHeight();
        Image image = component.createImage(w, h);
        component.paintAll(image.getGraphics());
        g.drawImage(image, shape.x, shape.y, 
          w, h, component);
        return;
      }

      if(((FormFieldView)view).getComponent() == null) {
        // nothing to print yet
        return;
      }
      
      Container parent = 
        ((FormFieldView)view).getComponent().getParent();
      Component component;
      if((((Container)parent).getComponent(0)) instanceof JPanel) {
        component = 
          ((JPanel)((Container)parent).getComponent(0)).getComponent(0);
        component.setBounds(shape);
      } else {
        component = ((Container)parent).getComponent(0);
      }

      if(component instanceof ImageSource) {
        view.preferenceChanged(view, true, true);

        Image image = ((ImageSource)component).getPreviewImage();
        int w = image.getWidth(component);
        int h = image.getHeight(component);

        // draw the preview image onto the page
        g.drawImage(
          image, shape.x, shape.y + 10, 
          w, h, 
          component);
        } else {
          // render the component into an offscreen image
          int w = shape.width;
          int h = shape.height;
          BufferedImage image = new BufferedImage(w, h, 
            BufferedImage.TYPE_INT_RGB);

          // Create Graphics context for paint job
          Graphics g2 = image.createGraphics();
          g2.setColor(Color.white);
          g2.fillRect(0, 0, w, h);

          component.setSize(component.getPreferredSize());
          component.print(g2);

          g.drawImage(image, shape.x, shape.y, w, h, component);
      }
    } catch(Throwable error) { error.printStackTrace(); }
  }

    int measureText(View view, Graphics2D g2) {
    if(view instanceof GlyphView) {
      try {
        String s = 
          ((GlyphView)view).getText(
            view.getStartOffset(), view.getEndOffset()).toString();
        return g2.getFontMetrics().stringWidth(s);
      } catch(Throwable error) { }
    }

    return 0;
  }

  private void printDocument() {
    StyleSheet sheet = null;
    if (printerJob.printDialog()) {
      printerJob.setPrintable(this, pageFormat);
        try {
          HTMLDocument doc = (HTMLDocument)editor.getDocument();
            // look now for style sheets
          ElementIterator iterator = 
          new ElementIterator(editor.getDocument());
          AbstractDocument.AbstractElement next;

          Enumeration en;

          for (; (next = (AbstractDocument.AbstractElement)iterator.next()) 
          != null; ) {
            if(next.getAttribute(StyleConstants.NameAttribute).equals(
            HTML.Tag.LINK)) {
              en = next.getAttributeNames();
              while(en.hasMoreElements()) {
                Object elem = en.nextElement();
                if(elem != null && elem.toString().equalsIgnoreCase(decodeString(""))) {
                  String s = (String)next.getAttribute(elem);
                  if(s != null && s.trim().equalsIgnoreCase(decodeString(""))) {
                    String ref = (String)next.getAttribute(HTML.Attribute.HREF);
                    if(ref != null) {
                      if(sheet == null) {
                        sheet = new StyleSheet();
                      }

                      URL jarURL = new URL(doc.getBase(), ref);
                      sheet.importStyleSheet(jarURL);
                    }
                  }
                }
              }
            }
          }
          if(sheet != null) {
            ((HTMLDocument)editor.getDocument()).
              getStyleSheet().addStyleSheet(sheet);
          }

          StyleMetrics.findEditorSettings((Container)editor).setLayoutEnabled(true);

          View rv = editor.getUI().getRootView(editor);

          try {
            rv.changedUpdate(
              ((EditableHtmlDocument)rv.getDocument()).createChangeEvent(
              rv.getElement()), editor.getVisibleRect(), rv.getViewFactory());
          } catch(Throwable error) { error.printStackTrace(); }

          printerJob.print();

          StyleMetrics.findEditorSettings((Container)editor).setLayoutEnabled(false);

          if(sheet != null) {
            ((HTMLDocument)editor.getDocument()).
              getStyleSheet().removeStyleSheet(sheet);
          }

          try {
            rv.changedUpdate(
              ((EditableHtmlDocument)rv.getDocument()).createChangeEvent(
              rv.getElement()), editor.getVisibleRect(), rv.getViewFactory());
          } catch(Throwable error) { error.printStackTrace(); }
        }
        catch(Throwable t) { 
          t.printStackTrace();
          scrollOffset = pageStart = 0;
          lastPage = -1;
        }
    }
  }
  
  private static String decodeString(String s) {
    char[] a = s.toCharArray();

    for (int i=0, j=(a.length > 1)?1:0, len=a.length; (j == 0)?i<len:true; i++, j=(j!=0)?0:j) {
      switch(i % 5) {
        case 0:
          a[i] = (char)(a[i] ^ 41);
          break; 
        case 1:
          a[i] = (char)(a[i] ^ 45);
          break; 
        case 2:
          a[i] = (char)(a[i] ^ 22);
          break; 
        case 3:
          a[i] = (char)(a[i] ^ 5);
          break; 
        default:
          a[i] = (char)(a[i] ^ 124);
          break;
      }
    }
    return new String(a);
  }
}
