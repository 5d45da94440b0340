package obnotia.administration.renderers;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.images.ImageLoader;

public class ImageView extends View implements BoxMetrics
{
  public int getResizeWeight(int axis)
  {
    AttributeSet attr = getAttributes();
    if(attr.getAttribute(CssName.cssAttr09) != null && attr.getAttribute(CssName.cssAttr09).toString().indexOf("") != -1)
    { return 1; }
    if(attr.getAttribute(decodeString("")) != null || attr.getAttribute(decodeString("")) != null)
    { return 1; }
    return 0;
  }
  
  public int getBreakWeight(int axis, float pos, float len)
  {
    if(axis == View.X_AXIS)
    {
      AttributeSet attr = getAttributes();
      if(attr.getAttribute(CssName.cssAttr09) != null && attr.isDefined(CssName.cssAttr09) && attr.getAttribute(CssName.cssAttr09).toString().indexOf("") != -1 && len >= getPreferredSpan(axis))
      { return 1000; }
      if(StyleMetrics.hasTrimmedDisplayView(this, getStyleSheet4()))
      {
        if((pos + len) == getElement().getEndOffset())
          return 3000;
      }
    }
    return super.getBreakWeight(axis, pos, len);
  }
  
  boolean cacheValid = false;
  boolean cachedValue = false;
  static Color highlightColor = null;
  private static boolean enabled = false;
  private static int defaultLimit = 100;
  private static Icon errorIcon = null;
  private static Icon placeholderIcon = null;
  private static final String emptyString = "";
  private static final String emptyMarker = "";
  protected static final String emptyPrefix = "";
  
  static final int defaultWidth = 38;
  static final int defaultHeight = 38;
  private static final int linkFlag = 2;
  
  static final int loadingFlag = 1;
  static final int anchorFlag = 2;
  static final int widthSetFlag = 4;
  static final int heightSetFlag = 8;
  static final int parentChangedFlag = 16;
  static final int changedFlag = 32;
  static final int forceFlag = 64;
  
  private AttributeSet cachedAttributes;
  protected Image image;
  public int imageWidth;
  public int imageHeight;
  int stateFlags;
  private Container container;
  protected Rectangle dirtyRect;
  private Color foreground;
  private short borderWidth;
  
  short leftInset;
  short rightInset;
  short topInset;
  short bottomInset;

  ImageObserver observer;
  private View altView;
  private float alignment;
  short leftMargin = 0;
  short topMargin = 0;
  boolean scaledByFont = false;
  boolean stale = false;
  Color selectionColor = new Color(SystemColor.textHighlight.getRed(), SystemColor.textHighlight.getGreen(), SystemColor.textHighlight.getBlue(), 127);

  Rectangle paintBounds = new Rectangle();
  static MediaTracker mediaTracker;
  boolean styleResolved = false;
  boolean sizeFromStyle = false;
  CssBackgroundRenderer backgroundPainter;
  boolean widthIsPercent = false;
  boolean widthMeasuring = false;
  boolean heightMeasuring = false;
  protected static Hashtable imageCache = new Hashtable();
  
  boolean needsLayout = false;
  int lastWidth = -1;
  int lastHeight = -1;
  float aspectRatio = -1;
  boolean loadStarted = false;
  static int instanceCount = 0;
  boolean isMapped = false;
  static Class resourceOwnerClass;
  static Class resourceLoaderClass;
  
  void paintHighlights(Graphics g, Shape shape)
  {
    if(container instanceof JTextComponent)
    {
      JTextComponent tc = (JTextComponent)container;
      Highlighter h = tc.getHighlighter();
      if(h instanceof LayeredHighlighter)
        ((LayeredHighlighter) h).paintLayeredHighlights(g, this.getStartOffset(), this.getEndOffset(), shape, tc, this);
    }
    if(backgroundPainter == null)
      backgroundPainter = new CssBackgroundRenderer(getAttributes(), getStyleSheet4(), this);
    backgroundPainter.paintBackground(g, ((Rectangle)shape).x, ((Rectangle)shape).y, ((Rectangle)shape).width, ((Rectangle)shape).height, this);
  }
  
  void paintBorder(Graphics g, Rectangle r)
  {
    Color borderColor = foreground;
    if(borderWidth > 0 && borderColor != null)
    {
      int xOffset = leftInset - borderWidth;
      int yOffset = topInset - borderWidth;
      g.setColor(borderColor);
      for(int counter = 0; counter < borderWidth; counter++)
        g.drawRect(r.x + xOffset + counter, r.y + yOffset + counter, r.width - counter - counter - xOffset - xOffset - 1, r.height - counter - counter - yOffset - yOffset - 1);
    }
    
    Rectangle r2 = new Rectangle(r);
    r2.x += getLeftMargin();
    r2.y += getTopMargin();
    r2.width = r2.width - getRightMargin() - getLeftMargin();
    r2.height = r2.height - getBottomMargin() - getTopMargin();
    StyleMetrics.paintBorder(this, r2, g);
  }
  
  public float getResolvedSpan(int axis)
  {
    updateSize();
    if(axis == View.X_AXIS)
    {
      if(StyleMetrics.isPlainView(this))
        return (float)(imageWidth + getLeftPadding() + getRightPadding() + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin)));
      return (float)(imageWidth + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin)));
    }
    if(StyleMetrics.isPlainView(this))
      return (float)(imageHeight + getTopPadding() + getBottomPadding() + getTopMargin() + getBottomMargin() + (2 * ((int)topMargin)));
    return (float)(imageHeight + getTopMargin() + getBottomMargin() + (2 * ((int)topMargin)));
  }
  
  public float getMaximumSpan(int axis)
  {
    if(isSpanFixed())
      return (float)0;
    if(axis == View.X_AXIS)
    {
      float maxWidth = -1;
      float specWidth = getSpecifiedWidth();
      float specMaxWidth = getMaxSpecifiedWidth();
      if(specMaxWidth == -1 || specWidth < specMaxWidth)
      {
        if(specWidth != -1)
        {
          if(StyleMetrics.isPlainView(this))
          {
            maxWidth = specWidth + getLeftPadding() + getRightPadding() + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin));
            if(maxWidth != -1)
              return maxWidth;
          }
          else
          {
            maxWidth = specWidth + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin));
            if(maxWidth != -1)
              return maxWidth;
          }
        }
      }
      else if(specMaxWidth != -1)
      {
        updateSize();
        if(StyleMetrics.isPlainView(this))
          return (float)(imageWidth + getLeftPadding() + getRightPadding() + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin)));
        return (float)(imageWidth + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin)));
      }
    }
    if(axis == View.Y_AXIS)
    {
      float maxHeight = -1;
      float specHeight = getSpecifiedHeight();
      float specMaxHeight = getMaxSpecifiedHeight();
      if(specMaxHeight == -1 || specHeight < specMaxHeight)
      {
        if(specHeight != -1)
        {
          if(StyleMetrics.isPlainView(this))
          {
            return (float)(specHeight + getTopPadding() + getBottomPadding() + getTopMargin() + (getBottomMargin()) + (2 * ((int)leftMargin)));
          }
          else
          {
            return (float)(specHeight + getBottomMargin() + getTopMargin() + (2 * ((int)leftMargin)));
          }
        }
      }
      else if(specMaxHeight != -1)
      {
        updateSize();
        if(StyleMetrics.isPlainView(this))
        {
          return (float)(imageHeight + getTopPadding() + getBottomPadding() + getTopMargin() + getBottomMargin() + (2 * ((int)leftMargin)));
        }
        else
        {
          return (float)(imageHeight + getBottomMargin() + getTopMargin() + (2 * ((int)leftMargin)));
        }
      }
    }
    return getFallbackMaxSpan(axis);
  }
  
  public float getFallbackMaxSpan(int axis)
  {
    try
    {
      if(isSpanFixed())
        return (float)0;
    }
    catch(Throwable t)
    {
      ;
    }
    if(axis == View.X_AXIS)
    {
      float maxWidth = -1;
      updateSize();
      return (float)imageWidth;
    }
    if(axis == View.Y_AXIS)
    {
      float maxHeight = -1;
      if(getMaxSpecifiedHeight() != -1)
      {
        updateSize();
        return (float)imageHeight;
      }
    }
    return super.getMaximumSpan(axis);
  }
  
  public float getMaxSpecifiedWidth()
  {
    float maxWidth = -1;
    AttributeSet setAttr = getElement().getAttributes();
    String maxRawVal = (String)setAttr.getAttribute(decodeString(""));
    AttributeSet attr = getAttributes();
    if(maxRawVal == null)
      maxRawVal = (String)attr.getAttribute(decodeString(""));
    if(maxRawVal != null)
      maxWidth = StyleMetrics.parseCssLength(maxRawVal.toString());
    if(maxWidth != -1)
      return maxWidth;
    if(maxRawVal == null | !(setAttr.isDefined(decodeString("")) | attr.isDefined(decodeString(""))))
      return maxWidth;
    if(maxRawVal != null && maxRawVal.indexOf(decodeString("")) != -1 && maxRawVal.indexOf(decodeString("")) == -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(maxRawVal);
      if(nValue3 == -1)
        return maxWidth;
      Font charWidth = getStyleSheet4().getFont(getAttributes());
      maxWidth = (int)(((float)((float)charWidth.getSize()) * nValue3));
      scaledByFont = true;
      return maxWidth;
    }
    else if(maxRawVal != null && maxRawVal.indexOf(decodeString("")) != -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(maxRawVal);
      if(nValue3 == -1)
        return maxWidth;
      Container container = getContainer();
      if(container == null)
        return maxWidth;
      View vw = ((JEditorPane) container).getUI().getRootView((JEditorPane) container);
      Font charWidth = getStyleSheet4().getFont(vw.getAttributes());
      maxWidth = (int)(((float)((float)charWidth.getSize()) * nValue3));
      scaledByFont = true;
      return maxWidth;
    }
    else if(maxRawVal != null && maxRawVal.indexOf("") != -1)
    {
      int nWidth;
      try
      {
        float nValue3 = Float.parseFloat(maxRawVal.substring(0, maxRawVal.indexOf("")));
        if((nValue3 == -1) || (!(getParent().getParent() instanceof CssParagraphView)))
          return maxWidth;
        CssParagraphView parentParaView = (CssParagraphView)getParent().getParent();
        nWidth = (int)(parentParaView.getWidth() * nValue3 / 100);
        if(nWidth != -1)
          nWidth = nWidth - getLeftMargin() - getRightMargin();
        if(StyleMetrics.isPlainView(this))
          nWidth = nWidth - getLeftPadding() - getRightPadding();
        if((StyleMetrics.isPlainView(parentParaView)) || (parentParaView.getElement().getName().equals(decodeString(""))))
          nWidth = nWidth - parentParaView.getLeftInsetTotal() - parentParaView.getRightInsetTotal();
        if(nWidth == -1)
          return maxWidth;
      }
      catch(Throwable t)
      {
        return maxWidth;
      }
      return nWidth;
    }
    return maxWidth;
  }

  public float getMaxSpecifiedHeight()
  {
    float maxHeight = -1;
    AttributeSet setAttr = getElement().getAttributes();
    String maxRawVal = (String)setAttr.getAttribute(decodeString(""));
    AttributeSet attr = getAttributes();
    if(maxRawVal == null)
      maxRawVal = (String)attr.getAttribute(decodeString(""));
    if(maxRawVal != null)
      maxHeight = StyleMetrics.parseCssLength(maxRawVal.toString());
    if(maxHeight != -1)
      return maxHeight;
    if(maxRawVal == null | !(setAttr.isDefined(decodeString("")) | attr.isDefined(decodeString(""))))
      return maxHeight;
    if(maxRawVal != null && maxRawVal.indexOf(decodeString("")) != -1 && maxRawVal.indexOf(decodeString("")) == -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(maxRawVal);
      if(nValue3 == -1)
        return maxHeight;
      Font charWidth = getStyleSheet4().getFont(getAttributes());
      maxHeight = (int)(((float)((float)charWidth.getSize()) * nValue3));
      scaledByFont = true;
      return maxHeight;
    }
    else if(maxRawVal != null && maxRawVal.indexOf(decodeString("")) != -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(maxRawVal);
      if(nValue3 == -1)
        return maxHeight;
      Container container = getContainer();
      if(container == null)
        return maxHeight;
      View vw = ((JEditorPane) container).getUI().getRootView((JEditorPane) container);
      Font charWidth = getStyleSheet4().getFont(vw.getAttributes());
      maxHeight = (int)(((float)((float)charWidth.getSize()) * nValue3));
      scaledByFont = true;
      return maxHeight;
    }
    else if(maxRawVal != null && maxRawVal.indexOf("") != -1)
    {
      int nHeight;
      try
      {
        float nValue3 = Float.parseFloat(maxRawVal.substring(0, maxRawVal.indexOf("")));
        if((nValue3 == -1) || (!(getParent().getParent() instanceof CssParagraphView)))
          return maxHeight;
        CssParagraphView parentParaView = (CssParagraphView)getParent().getParent();
        nHeight = (int)(parentParaView.getHeight() * nValue3 / 100) - getTopMargin() - getBottomMargin();
        if(StyleMetrics.isPlainView(this))
          nHeight = nHeight - getTopPadding() - getBottomPadding();
        if(StyleMetrics.isPlainView(getParent()))
          nHeight = nHeight - parentParaView.getTopInset() - parentParaView.getBottomInset();
        if(nHeight <= 0)
          return maxHeight;
      }
      catch(Throwable t)
      {
        return maxHeight;
      }
      return nHeight;
    }
    return maxHeight;
  }
  
  public float getPercentWidth()
  {
    float percWidth = -1;
    AttributeSet setAttr = getElement().getAttributes();
    String percRawVal = (String)setAttr.getAttribute(decodeString(""));
    AttributeSet attr = getAttributes();
    if(percRawVal == null)
      percRawVal = (String)attr.getAttribute(decodeString(""));
    if(percRawVal != null)
      percWidth = StyleMetrics.parseCssLength(percRawVal.toString());
    if(percWidth != -1)
      return percWidth;
    if(percRawVal == null | !(setAttr.isDefined(decodeString("")) | attr.isDefined(decodeString(""))))
      return percWidth;
    if(percRawVal != null && percRawVal.indexOf(decodeString("")) != -1 && percRawVal.indexOf(decodeString("")) == -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(percRawVal);
      if(nValue3 == -1)
        return percWidth;
      Font charWidth = getStyleSheet4().getFont(getAttributes());
      percWidth = (int)(((float)((float)charWidth.getSize()) * nValue3));
      scaledByFont = true;
      return percWidth;
    }
    else if(percRawVal != null && percRawVal.indexOf(decodeString("")) != -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(percRawVal);
      if(nValue3 == -1)
        return percWidth;
      Container container = getContainer();
      if(container == null)
        return percWidth;
      View vw = ((JEditorPane) container).getUI().getRootView((JEditorPane) container);
      Font charWidth = getStyleSheet4().getFont(vw.getAttributes());
      percWidth = (int)(((float)((float)charWidth.getSize()) * nValue3));
      scaledByFont = true;
      return percWidth;
    }
    else if(percRawVal != null && percRawVal.indexOf("") != -1)
    {
      int nWidth;
      try
      {
        float nValue3 = Float.parseFloat(percRawVal.substring(0, percRawVal.indexOf("")));
        if(nValue3 == -1)
          return percWidth;
        if(!(getParent() instanceof StyledBlockView))
        {
          if(!(getParent().getParent() instanceof CssParagraphView))
            return percWidth;
          CssParagraphView parentParaView = (CssParagraphView)getParent().getParent();
          int nParaWidth = (int)(parentParaView.getWidth() * nValue3 / 100) - getLeftMargin() - getRightMargin();
          if(StyleMetrics.isPlainView(this))
            nParaWidth = nParaWidth - getLeftPadding() - getRightPadding();
          if(StyleMetrics.isPlainView(getParent()))
            nParaWidth = nParaWidth - parentParaView.getLeftInset() - parentParaView.getRightInset() - 2;
          return nParaWidth;
        }
        nWidth = (int)(((StyledBlockView)getParent()).getSpecifiedWidth() * nValue3 / 100) - getLeftMargin() - getRightMargin();
        if(StyleMetrics.isPlainView(this))
          nWidth = nWidth - getLeftPadding() - getRightPadding();
        if(StyleMetrics.isPlainView(getParent()))
          nWidth = nWidth - ((StyledBlockView)getParent()).getLeftMargin() - ((StyledBlockView)getParent()).getRightMargin();
      }
      catch(Throwable t)
      {
        return percWidth;
      }
      return nWidth;
    }
    return percWidth;
  }

  public float getMinimumSpan(int axis)
  {
    if(isSpanFixed())
      return (float)0;
    if(axis == View.X_AXIS)
    {
      AttributeSet attrSet = getAttributes();
      if(attrSet.getAttribute(CssName.cssAttr09) != null && attrSet.isDefined(CssName.cssAttr09) && attrSet.getAttribute(CssName.cssAttr09).toString().indexOf("") != -1)
        return (float)0;
      if(attrSet.getAttribute(CssName.cssAttr10) != null && attrSet.isDefined(CssName.cssAttr10) && attrSet.getAttribute(CssName.cssAttr10).toString().indexOf("") != -1)
        return (float)0;
      if(attrSet.getAttribute(decodeString("")) != null || attrSet.getAttribute(decodeString("")) != null)
        return (float)0;
    }
    if(axis == View.X_AXIS)
    {
      float minWidth = -1;
      updateSize();
      return (float)imageWidth;
    }
    if(axis == View.Y_AXIS)
    {
      AttributeSet attrSet = getAttributes();
      if(attrSet.getAttribute(CssName.cssAttr09) != null && attrSet.isDefined(CssName.cssAttr09) && attrSet.getAttribute(CssName.cssAttr09).toString().indexOf("") != -1)
        return (float)0;
      if(attrSet.getAttribute(CssName.cssAttr10) != null && attrSet.isDefined(CssName.cssAttr10) && attrSet.getAttribute(CssName.cssAttr10).toString().indexOf("") != -1)
        return (float)0;
      if(attrSet.getAttribute(decodeString("")) != null || getAttributes().getAttribute(decodeString("")) != null)
        return (float)0;
      float minHeight = -1;
      updateSize();
      return (float)imageHeight;
    }
    return getFallbackMinSpan(axis);
  }
  
  public float getFallbackMinSpan(int axis)
  {
    try
    {
      if(isSpanFixed())
        return (float)0;
    }
    catch(Throwable t)
    {
      ;
    }
    if(axis == View.X_AXIS)
    {
      float minWidth = -1;
      float percWidth = getPercentWidth();
      if(percWidth != -1)
      {
        if(StyleMetrics.isPlainView(this))
        {
          float nValue2 = (((float)percWidth) + ((float)getLeftPadding()) + ((float)getRightPadding()) + ((float)getRightMargin())) + ((float)getLeftMargin());
          if(nValue2 != -1)
            return nValue2;
        }
        else
        {
          percWidth = (((float)percWidth) + ((float)getRightMargin())) + ((float)getLeftMargin());
          if(percWidth != -1)
            return percWidth;
        }
      }
    }
    if(axis == View.Y_AXIS)
    {
      float minHeight = -1;
      if(getMaxSpecifiedHeight() != -1)
      {
        updateSize();
        return (float)imageHeight;
      }
    }
    return super.getMinimumSpan(axis);
  }
  
  public float getPreferredSpan(int axis)
  {
    if(isSpanFixed())
      return (float)0;
    if(axis == View.X_AXIS)
    {
      if(StyleMetrics.isPlainView(this))
        return (float)(imageWidth + getLeftPadding() + getRightPadding() + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin)));
      return (float)(imageWidth + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin)));
    }
    if(StyleMetrics.isPlainView(this))
      return (float)(imageHeight + getTopPadding() + getBottomPadding() + getTopMargin() + getBottomMargin() + (2 * ((int)topMargin)));
    return (float)(imageHeight + getTopMargin() + getBottomMargin() + (2 * ((int)topMargin)));
  }
  
  float getConstrainedSpan(int axis)
  {
    if(axis == View.X_AXIS)
    {
      float minWidth = -1;
      float specWidth = getSpecifiedWidth();
      float specMaxWidth = getMaxSpecifiedWidth();
      float specMaxHeight = getMaxSpecifiedHeight();
      if((specMaxWidth == -1 && specMaxHeight == -1) || specWidth < specMaxWidth)
      {
        if(specWidth != -1)
        {
          minWidth = specWidth + getLeftPadding() + getRightPadding() + getRightMargin() + getLeftMargin() + (2 * ((int)leftMargin));
          if(minWidth != -1)
            return minWidth;
        }
      }
      else if(specMaxWidth != -1 || specMaxHeight != -1)
      {
        updateSize();
        return (float)imageWidth;
      }
    }
    if(axis == View.Y_AXIS)
    {
      float minHeight = -1;
      float specHeight = getSpecifiedHeight();
      float specMaxHeight = getMaxSpecifiedHeight();
      float specMaxWidth = getMaxSpecifiedWidth();
      if((specMaxHeight == -1 && specMaxWidth == -1) || specHeight < specMaxHeight)
      {
        if(specHeight != -1)
        {
          minHeight = specHeight + getTopPadding() + getBottomPadding() + getTopMargin() + (getBottomMargin()) + (2 * ((int)topMargin));
          if(minHeight != -1)
            return minHeight;
        }
      }
      else if(specMaxHeight != -1 || specMaxWidth != -1)
      {
        updateSize();
        return (float)imageHeight;
      }
    }
    float viewSpan = getImageSpan(axis);
    if(axis == View.X_AXIS)
    {
      float minWidth = -1;
      float specMaxWidth = getMaxSpecifiedWidth();
      if(specMaxWidth != -1 && viewSpan > specMaxWidth)
      {
        minWidth = specMaxWidth + getLeftPadding() + getRightPadding();
        if(minWidth != -1)
          return minWidth;
      }
    }
    if(axis == View.Y_AXIS)
    {
      float minHeight = -1;
      float specMaxHeight = getMaxSpecifiedHeight();
      if(specMaxHeight != -1 && viewSpan > specMaxHeight)
      {
        updateSize();
        return (float)imageHeight;
      }
    }
    return viewSpan;
  }
  
  public float getImageSpan(int axis)
  {
    try
    {
      if(isSpanFixed())
        return (float)0;
    }
    catch(Throwable t)
    {
      ;
    }
    if(axis == View.X_AXIS)
    {
      AttributeSet eleAttr = getElement().getAttributes();
      if(eleAttr != null && eleAttr.getAttribute(HTML.Attribute.WIDTH) != null && eleAttr.containsAttribute(HTML.Attribute.WIDTH, eleAttr.getAttribute(HTML.Attribute.WIDTH)) && ((String)eleAttr.getAttribute(HTML.Attribute.WIDTH)).indexOf("") != -1)
      {
        imageWidth = getAttributeSize(HTML.Attribute.WIDTH, imageWidth);
        if(image != null)
        {
          int nWidth = image.getWidth(observer);
          if(nWidth <= 0)
            nWidth = imageWidth;
          if(nWidth > 0)
          {
            aspectRatio = ((float)imageWidth) / ((float)nWidth);
            int nHeight = image.getHeight(observer);
            if(nHeight <= 0)
              nHeight = imageWidth;
            imageHeight = (int)((((float)nHeight)) * (aspectRatio));
          }
        }
        return imageWidth;
      }
      AttributeSet attrSet2 = getAttributes();
      if(attrSet2.getAttribute(HTML.Attribute.WIDTH) ==  null && attrSet2.getAttribute(CSS.Attribute.WIDTH) ==  null && eleAttr.getAttribute(HTML.Attribute.WIDTH) ==  null && eleAttr.getAttribute(CSS.Attribute.WIDTH) ==  null && (attrSet2 != null && attrSet2.getAttribute(CssName.cssAttr09) != null && attrSet2.containsAttribute(CssName.cssAttr09, attrSet2.getAttribute(CssName.cssAttr09)) && ((String)attrSet2.getAttribute(CssName.cssAttr09)).indexOf("") != -1))
      {
        imageWidth = getAttributeSize(CssName.cssAttr09, imageWidth);
        if(image != null)
        {
          int nWidth = image.getWidth(observer);
          if(nWidth <= 0)
            nWidth = imageWidth;
          if(nWidth > 0)
          {
            aspectRatio = ((float)imageWidth) / ((float)nWidth);
            int nHeight = image.getHeight(observer);
            if(nHeight <= 0)
              nHeight = imageWidth;
            imageHeight = (int)((((float)nHeight)) * (aspectRatio));
          }
        }
        return imageWidth;
      }
    }
    ensureAttributes();
    if(axis == View.X_AXIS && ((stateFlags & widthSetFlag) == widthSetFlag))
    {
      getViewPreferredSpan(axis);
      return (float)(imageWidth + leftInset + rightInset);
    }
    else if(axis == View.Y_AXIS && ((stateFlags & heightSetFlag) == heightSetFlag))
    {
      getViewPreferredSpan(axis);
      return (float)(imageHeight + topInset + bottomInset);
    }
    Image image = resolveImage();
    if(image != null)
    {
      switch(axis)
      {
        case X_AXIS:
        {
          return (float)(imageWidth + leftInset + rightInset);
        }
        case Y_AXIS:
        {
          return (float)(imageHeight + topInset + bottomInset);
        }
        default:
          throw new IllegalArgumentException(decodeString("") + axis);
      }
    }
    float nSpan = 0;
    View view = getAltView();
    if(view != null)
      nSpan = view.getPreferredSpan(axis);
    switch(axis)
    {
      case X_AXIS:
      {
        nSpan += imageWidth + leftInset + rightInset;
        break;
      }
      case Y_AXIS:
      {
        nSpan += imageHeight + topInset + bottomInset;
        break;
      }
      default:
        throw new IllegalArgumentException(decodeString("") + axis);
    }
    return nSpan;
  }
  
  public float getSpecifiedHeight()
  {
    heightMeasuring = true;
    float specHeight = -1f;
    AttributeSet attr = getElement().getAttributes();
    if(attr.getAttribute(HTML.Attribute.HEIGHT) != null && attr.isDefined(HTML.Attribute.HEIGHT))
    {
      specHeight = StyleMetrics.parseCssLength(attr.getAttribute(HTML.Attribute.HEIGHT).toString());
      if(specHeight != -1f)
        return specHeight;
    }
    AttributeSet attr2 = (AttributeSet) getAttributes();
    if(StyleMetrics.getCssAttributeByKey(getStyleSheet4(), attr2, CSS.Attribute.HEIGHT) != null)
    {
      specHeight = StyleMetrics.parseCssLength(StyleMetrics.getCssAttributeByKey(getStyleSheet4(), attr2, CSS.Attribute.HEIGHT).toString());
      if(specHeight != -1f)
        return specHeight;
    }
    String nHeightVal = (String)attr.getAttribute(decodeString(""));
    if(nHeightVal == null)
      nHeightVal = (String)attr2.getAttribute(decodeString(""));
    if(nHeightVal == null)
      nHeightVal = (String)attr.getAttribute(CssName.cssAttr10);
    if(nHeightVal == null)
      nHeightVal = (String)attr2.getAttribute(CssName.cssAttr10);
    if(nHeightVal != null && attr.isDefined(decodeString("")) || attr2.isDefined(CssName.cssAttr10) || attr.isDefined(CssName.cssAttr10))
    {
      if(nHeightVal != null && nHeightVal.indexOf(decodeString("")) != -1 && nHeightVal.indexOf(decodeString("")) == -1)
      {
        float nValue3 = StyleMetrics.parseLengthValue(nHeightVal);
        if(nValue3 != -1)
        {
          Font charWidth = getStyleSheet4().getFont(attr2);
          int nHeight = (int)(((float)((float)charWidth.getSize()) * nValue3));
          scaledByFont = true;
          return nHeight;
        }
      }
      else if(nHeightVal != null && nHeightVal.indexOf(decodeString("")) != -1)
      {
        float nValue3 = StyleMetrics.parseLengthValue(nHeightVal);
        if(nValue3 != -1 && getContainer() != null)
        {
          Container container = getContainer();
          View vw = ((JEditorPane) container).getUI().getRootView((JEditorPane) container);
          Font charWidth = getStyleSheet4().getFont(vw.getAttributes());
          int nHeight = (int)(((float)((float)charWidth.getSize()) * nValue3));
          scaledByFont = true;
          return nHeight;
        }
      }
      else if(nHeightVal != null && nHeightVal.indexOf("") != -1)
      {
        try
        {
          float nValue3 = Float.parseFloat(nHeightVal.substring(0, nHeightVal.indexOf("")));
          if(nValue3 != -1 && getParent() != null && getParent().getParent() instanceof CssParagraphView)
          {
            CssParagraphView parentParaView = (CssParagraphView)getParent().getParent();
            if(parentParaView != null && parentParaView.getParent() != null && parentParaView.lastBounds != null)
            {
              int nHeight = (int)(parentParaView.lastBounds.height * nValue3 / 100);
              if(nHeight > 0)
                return nHeight;
            }
          }
        }
        catch(Throwable t)
        {
          ;
        }
      }
    }
    if(image != null && specHeight == -1)
    {
      specHeight = image.getHeight(observer);
      heightMeasuring = false;
    }
    return specHeight;
  }

  public float getSpecifiedWidth()
  {
    widthIsPercent = false;
    widthMeasuring = true;
    float specWidth = -1f;
    AttributeSet attr = getElement().getAttributes();
    String nWidthVal = null;
    if(attr.getAttribute(HTML.Attribute.WIDTH) != null && attr.isDefined(HTML.Attribute.WIDTH))
    {
      nWidthVal = attr.getAttribute(HTML.Attribute.WIDTH).toString();
      specWidth = StyleMetrics.parseCssLength(nWidthVal);
      if(specWidth != -1f)
        return specWidth;
    }
    AttributeSet attr2 = (AttributeSet) getAttributes();
    if(nWidthVal == null && attr2.getAttribute(CSS.Attribute.WIDTH) != null)
    {
      nWidthVal = attr2.getAttribute(CSS.Attribute.WIDTH).toString();
      specWidth = StyleMetrics.parseCssLength(nWidthVal);
      if(specWidth != -1f)
        return specWidth;
    }
    if(nWidthVal == null)
      nWidthVal = (String)attr.getAttribute(decodeString(""));
    if(nWidthVal == null)
      nWidthVal = (String)attr2.getAttribute(decodeString(""));
    if(nWidthVal == null)
    {
      nWidthVal = (String)attr.getAttribute(CssName.cssAttr09);
      if(!(attr.isDefined(CssName.cssAttr09)))
        nWidthVal = null;
    }
    if(nWidthVal == null)
      nWidthVal = (String)attr2.getAttribute(CssName.cssAttr09);
    if(nWidthVal != null && nWidthVal.indexOf(decodeString("")) != -1 && nWidthVal.indexOf(decodeString("")) == -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(nWidthVal);
      if(nValue3 != -1)
      {
        Font nModelLength = getStyleSheet4().getFont(attr2);
        int nWidth = (int)(((float)((float)nModelLength.getSize()) * nValue3));
        scaledByFont = true;
        return nWidth;
      }
    }
    else if(nWidthVal != null && nWidthVal.indexOf(decodeString("")) != -1)
    {
      float nValue3 = StyleMetrics.parseLengthValue(nWidthVal);
      if(nValue3 != -1 && getContainer() != null)
      {
        Container container = getContainer();
        View vw = ((JEditorPane) container).getUI().getRootView((JEditorPane) container);
        Font charWidth = getStyleSheet4().getFont(vw.getAttributes());
        int nWidth = (int)(((float)((float)charWidth.getSize()) * nValue3));
        scaledByFont = true;
        return nWidth;
      }
    }
    else if(nWidthVal != null && nWidthVal.indexOf("") != -1)
    {
      widthIsPercent = true;
      try
      {
        float nValue3 = Float.parseFloat(nWidthVal.substring(0, nWidthVal.indexOf("")));
        if(nValue3 != -1)
        {
          if(getParent() instanceof StyledBlockView)
          {
            int nWidth = (int)(((StyledBlockView)getParent()).getSpecifiedWidth() * nValue3 / 100) - getLeftMargin() - getRightMargin();
            if(StyleMetrics.isPlainView(this))
              nWidth = nWidth - getLeftPadding() - getRightPadding();
            if(StyleMetrics.isPlainView(getParent()))
              nWidth = nWidth - ((StyledBlockView)getParent()).getLeftMargin() - ((StyledBlockView)getParent()).getRightMargin();
            return nWidth;
          }
          if(getParent().getParent() instanceof CssParagraphView)
          {
            CssParagraphView parentParaView = (CssParagraphView)getParent().getParent();
            if(parentParaView != null && parentParaView.getParent() != null && parentParaView.lastBounds != null)
            {
              int nWidth = (int)(parentParaView.lastBounds.width * nValue3 / 100) - getLeftMargin() - getRightMargin();
              if(StyleMetrics.isPlainView(this))
                nWidth = nWidth - getLeftPadding() - getRightPadding();
              if((StyleMetrics.isPlainView(parentParaView)) || (parentParaView.getElement().getName().equals(decodeString(""))))
                nWidth = nWidth - parentParaView.getLeftInset() - parentParaView.getRightInset();
              if(nWidth >= 0)
                return nWidth;
            }
          }
        }
      }
      catch(Throwable t)
      {
        t.printStackTrace();
      }
    }
    if(image != null && specWidth == -1)
    {
      specWidth = image.getWidth(observer);
      widthMeasuring = false;
    }
    return specWidth;
  }
  
  public float getAlignment(int axis)
  {
    switch(axis)
    {
      case View.Y_AXIS:
        return this.alignment;
      default:
        break;
    }
    return super.getAlignment(axis);
  }

  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
  {
    int p0 = getStartOffset();
    int p1 = getEndOffset();
    if((pos >= p0) && (pos <= p1))
    {
      Rectangle r = a.getBounds();
      if(pos == p1)
      {
        r.x += r.width;
      }
      r.width = 0;
      return r;
    }
    return null;
  }
  
  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
  {
    Rectangle alloc = (Rectangle) a;
    if(x < alloc.x + alloc.width)
    {
      bias[0] = Position.Bias.Forward;
      return getStartOffset();
    }
    bias[0] = Position.Bias.Backward;
    return getEndOffset();
  }
  
  public void setSize(float width, float height)
  {
    ensureAttributes();
    Image image = resolveImage();
    if(image == null)
    {
      View view = getAltView();
      if(view != null)
        view.setSize(Math.max(0, width - (defaultWidth + leftInset + rightInset)), Math.max(0, height - (topInset + bottomInset)));
    }
  }
  
  private boolean isLinkFlagSet()
  {
    return (stateFlags & linkFlag) == linkFlag;
  }
  
  boolean isImageLoaded(Image img)
  {
    return (img != null) && img.getHeight(observer) > 0 && img.getWidth(observer) > 0;
  }
  
  float getViewPreferredSpan(int axis)
  {
    Image image = resolveImage();
    if(image == null)
    {
      View view = getAltView();
      if(view != null)
        return view.getPreferredSpan(axis);
    }
    return 0;
  }
  
  private Icon loadIconResource(String path) throws IOException
  {
    InputStream istr = getClass().getResourceAsStream(path);
    if(istr == null)
    {
      System.err.println(((resourceOwnerClass == null) ? (resourceOwnerClass = loadClass(decodeString(""))) : resourceOwnerClass).getName() + "" + path + decodeString(""));
      return null;
    }
    BufferedInputStream bin = new BufferedInputStream(istr);
    ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
    byte[] buff = new byte[1024];
    int nch;
    while((nch = bin.read(buff)) > 0)
      bout.write(buff, 0, nch);
    bin.close();
    bout.flush();
    byte[] data = bout.toByteArray();
    if(data.length == 0)
    {
      System.err.println(decodeString("") + path + decodeString(""));
      return null;
    }
    return new ImageIcon(data);
  }
  
  private void repaintBounds(long delay)
  {
    if(container != null && dirtyRect != null)
      container.repaint(delay, dirtyRect.x, dirtyRect.y, dirtyRect.width, dirtyRect.height);
  }
  
  private void loadIcons()
  {
    try
    {
      if(errorIcon == null)
      {
        errorIcon = loadIconResource(decodeString(""));
      }
      if(placeholderIcon == null)
      {
        placeholderIcon = loadIconResource(decodeString(""));
      }
    }
    catch(Exception e)
    {
      System.err.println(decodeString(""));
    }
  }
  
  int getAttributeSize(Object attribute, int defaultSize)
  {
    AttributeSet htmlAttr = getElement().getAttributes();
    if(htmlAttr.isDefined(attribute))
      return parseSizeAttribute(attribute, defaultSize, htmlAttr);
    AttributeSet cssAttr = getAttributes();
    if(cssAttr.isDefined(attribute))
      return parseSizeAttribute(attribute, defaultSize, cssAttr);
    return defaultSize;
  }
  
  int parseSizeAttribute(Object attribute, int defaultSize, AttributeSet set)
  {
    if(set.isDefined(attribute))
    {
      String value = (String)set.getAttribute(attribute);
      if(value.endsWith(""))
      {
        int baseSize = -1;
        if((attribute == HTML.Attribute.WIDTH) || (attribute == CSS.Attribute.WIDTH) || (attribute == CssName.cssAttr09))
        {
          baseSize = (int)getSpecifiedWidth();
        }
        else if((attribute == HTML.Attribute.HEIGHT) || (attribute == CSS.Attribute.HEIGHT) || (attribute == CssName.cssAttr10))
        {
          baseSize = image.getHeight(observer);
        }
        String nstr = value.substring(0, value.length() - 1);
        try
        {
          if(baseSize != Integer.MAX_VALUE)
          {
            int nPercent = (int)Float.parseFloat(nstr);
            if(nPercent >= 100)
              nPercent = 99;
            float mult = (float)(nPercent * 0.01f);
            if(baseSize == 0)
              return defaultSize;
            return (int)(mult * baseSize);
          }
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
      if(value == null)
      {
        return defaultSize;
      }
      else
      {
        try
        {
          return (int)StyleMetrics.parseCssLength(value);
        }
        catch(NumberFormatException nfe)
        {
          return defaultSize;
        }
      }
    }
    return defaultSize;
  }
  
  void ensureAttributes()
  {
    if((cachedAttributes == null) || stale)
    {
      if((stateFlags & changedFlag) != 0)
      {
        reloadImage();
      }
      if((stateFlags & parentChangedFlag) != 0)
      {
        synchronized(this)
        {
          stateFlags = (stateFlags | parentChangedFlag) ^ parentChangedFlag;
        }
        applyAttributes();
      }
    }
  }
  
  private void reloadImage()
  {
    synchronized(this)
    {
      stateFlags = (stateFlags | loadingFlag | changedFlag | widthSetFlag | heightSetFlag) ^ (changedFlag | widthSetFlag | heightSetFlag);
      image = null;
      imageHeight = 0;
      imageWidth = 0;
      loadStarted = false;
    }
    try
    {
      loadImage();
      updateSize();
    }
    finally
    {
      synchronized(this)
      {
        stateFlags = (stateFlags | loadingFlag) ^ loadingFlag;
      }
    }
  }
  
  String encodeImageAsDataUri()
  {
    try
    {
      BufferedImage bimg = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
      Graphics g = bimg.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, imageWidth, imageHeight);
      g.drawImage(image, 0, 0, imageWidth, imageHeight, getContainer());
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      try
      {
        ImageIO.write(bimg, "jpeg", bout);
      }
      catch(Throwable thx)
      {
        JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(bout);
        enc.getDefaultJPEGEncodeParam(bimg).setQuality(1, true);
        enc.encode(bimg);
      }
      byte[] content = bout.toByteArray();
      bout.flush();
      bout.close();
      URL url = getImageUrl();
      String imageType = decodeString("");
      if(url != null)
      {
        if(url.toString().toLowerCase().endsWith(decodeString("")))
          imageType = decodeString("");
        else if(url.toString().toLowerCase().endsWith(decodeString("")))
          imageType = decodeString("");
        else if(url.toString().toLowerCase().endsWith(decodeString("")))
          imageType = decodeString("");
        else if(url.toString().toLowerCase().endsWith(decodeString("")))
          imageType = decodeString("");
      }
      return imageType + StyleMetrics.encodeBase64(content);
    }
    catch(Throwable li)
    {
      li.printStackTrace();
    }
    return null;
  }
  
  boolean isSpecialFormat()
  {
    URL url = getImageUrl();
    if(url == null)
    {
      String contents = (String)getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
      if(contents != null && (contents.startsWith(decodeString("")) || contents.startsWith(decodeString(""))))
        return true;
      else
        return false;
    }
    if(url.toString().toLowerCase().endsWith(decodeString("")))
      return true;
    if(url.toString().toLowerCase().endsWith(decodeString("")))
      return true;
    return false;
  }
  
  String fetchImageDataUri()
  {
    if((getHtmlPane().isUpdating()) && (!isSpecialFormat()))
      return encodeImageAsDataUri();
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    byte[] buff = new byte[1000];
    boolean moreData = true;
    try
    {
      URL url = getImageUrl();
      if(url == null)
      {
        String contents = (String)getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
        if(contents != null && contents.startsWith(decodeString("")))
          return contents;
        return null;
      }
      URLConnection urlc = url.openConnection();
      InputStream istr = (InputStream) AccessController.doPrivileged(new StreamOpener(this, urlc));
      while(moreData)
      {
        int available = istr.available();
        int toread = 0;
        int read = 0;
        if(url.toString().startsWith(decodeString("")))
        {
          if(available >= buff.length)
          {
            toread = buff.length;
            read = istr.read(buff, 0, toread);
          }
          else
          {
            toread = available;
            read = toread;
            istr.read(buff, 0, toread);
            moreData = false;
          }
        }
        else
        {
          if(available == 0)
            available = 1000;
          buff = new byte[available];
          read = istr.read(buff);
          if(read == -1)
            break;
        }
        bout.write(buff, 0, read);
      }
      bout.flush();
      istr.close();
      String imageType = decodeString("");
      if(url.toString().toLowerCase().endsWith(decodeString("")))
        imageType = decodeString("");
      else if(url.toString().toLowerCase().endsWith(decodeString("")))
        imageType = decodeString("");
      else if(url.toString().toLowerCase().endsWith(decodeString("")))
        imageType = decodeString("");
      else if(url.toString().toLowerCase().endsWith(decodeString("")))
        imageType = decodeString("");
      else if(url.toString().toLowerCase().endsWith(decodeString("")))
        imageType = decodeString("");
      return imageType + StyleMetrics.encodeBase64(bout.toByteArray());
    }
    catch(Throwable li)
    {
      li.printStackTrace();
    }
    return null;
  }
  
  public static BufferedImage toBufferedImage(Image img)
  {
    if(img instanceof BufferedImage)
      return (BufferedImage) img;
    BufferedImage bimg = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2 = bimg.createGraphics();
    g2.drawImage(img, 0, 0, null);
    g2.dispose();
    return bimg;
  }
  
  protected void finalize() throws Throwable
  {
    if(image != null)
      image.flush();
    super.finalize();
  }
  
  static Image readImage(String path) throws Exception
  {
    return null;
  }
  
  protected void loadImage()
  {
    if(image != null)
      return;
    URL src = getImageUrl();
    if(src == null && image == null)
    {
      String data = (String)getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
      if(data != null && data.startsWith(decodeString("")) && data.indexOf("") != -1 && data.indexOf("") != data.length())
      {
        ImageIO.scanForPlugins();
        try
        {
          if(data.indexOf("\r") != -1)
            data = StyleMetrics.replaceAllOccurrences(data, "\r", "");
          if(data.indexOf("\n") != -1)
            data = StyleMetrics.replaceAllOccurrences(data, "\n", "");
          if(data.startsWith(decodeString("")))
          {
            Image img = ImageLoader.decodeImage(StyleMetrics.decodeBase64(data.substring(data.indexOf("") + 1)));
            if(img != null)
              image = img;
            return;
          }
          BufferedImage bimg = ImageIO.read(new ByteArrayInputStream(StyleMetrics.decodeBase64(data.substring(data.indexOf("") + 1))));
          if(bimg != null)
          {
            image = bimg;
            return;
          }
        }
        catch(Throwable tx)
        {
          if(data.indexOf("\r") != -1)
            data = StyleMetrics.replaceAllOccurrences(data, "\r", "");
          if(data.indexOf("\n") != -1)
            data = StyleMetrics.replaceAllOccurrences(data, "\n", "");
          try
          {
            image = Toolkit.getDefaultToolkit().createImage(StyleMetrics.decodeBase64(data.substring(data.indexOf("") + 1)));
            if(image != null)
              return;
          }
          catch(Throwable tt)
          {
            ;
          }
        }
      }
    }
    Image img = null;
    if(src != null)
    {
      Dictionary cache = (Dictionary) getDocument().getProperty(decodeString(""));
      if(cache != null && cache.get(src) != null)
      {
        image = (Image) cache.get(src);
        return;
      }
      if(src.toString().toLowerCase().endsWith(decodeString("")))
      {
        try
        {
          Image decoded = ImageLoader.loadImage(src);
          if(decoded != null)
          {
            image = decoded;
            return;
          }
        }
        catch(Throwable th)
        {
          th.printStackTrace();
          return;
        }
      }
      if(src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString("")))
      {
        try
        {
          ImageIO.scanForPlugins();
          BufferedImage bimg = ImageIO.read(src);
          if(bimg != null)
          {
            image = bimg;
            return;
          }
        }
        catch(Throwable th)
        {
          ;
        }
      }
      if(src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString("")))
      {
        try
        {
          Image tiff = ImageLoader.loadImage(src);
          if(tiff != null)
          {
            image = tiff;
            return;
          }
        }
        catch(Throwable th)
        {
          ;
        }
      }
      img = Toolkit.getDefaultToolkit().getImage(src);
      Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, observer);
      Image pending = img;
      try
      {
        if(!loadStarted)
        {
          // waits on the event thread until the toolkit image is prepared
          SwingUtilities.invokeAndWait(new ImageTrackerTask(this, pending));
          updateSize();
        }
      }
      catch(Throwable th)
      {
        ;
      }
      if(img != null && isAllowedDisplay())
      {
        new ImageIcon();
        image = img;
        return;
      }
      if(img != null)
        return;
      if(src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString("")))
      {
        try
        {
          Image tiff = ImageLoader.loadImage(src);
          if(tiff != null)
          {
            image = tiff;
            return;
          }
        }
        catch(Throwable th)
        {
          ;
        }
      }
      if(src.toString().toLowerCase().endsWith(decodeString("")))
      {
        try
        {
          Image decoded = ImageLoader.loadImage(src);
          if(decoded != null)
          {
            image = decoded;
            return;
          }
        }
        catch(Throwable th)
        {
          th.printStackTrace();
          return;
        }
      }
      if(src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString("")))
      {
        try
        {
          ImageIO.scanForPlugins();
          BufferedImage bimg = ImageIO.read(src);
          if(bimg != null)
          {
            img = bimg;
            image = img;
            return;
          }
        }
        catch(Throwable th)
        {
          ;
        }
      }
    }
    image = img;
  }
  
  public EditorSettings getHtmlPane()
  {
    Container container = getContainer();
    if(container == null)
      return null;
    Container parent = container.getParent();
    if(parent == null)
      return null;
    while(!(parent instanceof EditorSettings))
    {
      parent = parent.getParent();
      if(parent == null)
        return null;
    }
    return (EditorSettings)parent;
  }
  
  public ImageMap getImageMap()
  {
    if(getElement().getAttributes().getAttribute(HTML.Attribute.USEMAP) != null)
      return (ImageMap)((EditableHtmlDocument)getDocument()).anchors.get(getElement().getAttributes().getAttribute(HTML.Attribute.USEMAP));
    return null;
  }
  
  public boolean hasImageMap()
  {
    if(getElement().getAttributes().getAttribute(HTML.Attribute.USEMAP) != null)
      return true;
    return false;
  }
  
  public ImageView(Element elem)
  {
    super(elem);
    dirtyRect = new Rectangle();
    observer = new ImageObserverImpl(this, null);
    stateFlags = changedFlag | parentChangedFlag;
    int highlightRed = SystemColor.textHighlight.getRed();
    int highlightGreen = SystemColor.textHighlight.getGreen();
    int highlightBlue = SystemColor.textHighlight.getBlue();
    highlightColor = new Color(highlightRed, highlightGreen, highlightBlue, 125);
    needsLayout = false;
  }

  public boolean isSelected()
  {
    try
    {
      Container container = getContainer();
      if(container == null)
        return false;
      if(!(container instanceof JEditorPane))
        return false;
      int start = ((JEditorPane)container).getSelectionStart();
      int end = ((JEditorPane)container).getSelectionEnd();
      if(start == end)
        return false;
      if(start > getElement().getStartOffset())
        return false;
      if(end < getElement().getEndOffset())
        return false;
      return true;
    }
    catch(Throwable t)
    {
      return false;
    }
  }

  public boolean isFocused()
  {
    try
    {
      Container container = getContainer();
      if(container == null)
        return false;
      EditorSettings htmlPane = getHtmlPane();
      if(htmlPane == null)
        return false;
      if(htmlPane.isLoaded())
        return false;
      if(!(container instanceof JEditorPane))
        return false;
      if(!((JEditorPane) container).isEditable())
        return false;
      int caretPos = ((JEditorPane)container).getCaretPosition();
      Element charElement = ((HTMLDocument)getDocument()).getCharacterElement(caretPos);
      if(charElement == getElement())
      {
        if(((JEditorPane)container).getSelectionStart() == ((JEditorPane)container).getSelectionEnd())
          if(getElement().getParentElement() != null)
            if(((JEditorPane)container).getCaretPosition() != charElement.getStartOffset())
              ;
        getHtmlPane().rootView = this;
        return true;
      }
      if(paintBounds != null)
      {
        if(getHtmlPane() != null && getHtmlPane().lastClickPoint != null)
        {
          if(paintBounds.contains(getHtmlPane().lastClickPoint))
          {
            if(((JEditorPane)container).getSelectionStart() == ((JEditorPane)container).getSelectionEnd())
              if(getElement().getParentElement() != null)
                if(((JEditorPane)container).getCaretPosition() != charElement.getStartOffset())
                  ;
            getHtmlPane().rootView = this;
            return true;
          }
        }
      }
      return false;
    }
    catch(Throwable t)
    {
      return false;
    }
  }
  
  public String getToolTipText(float x, float y, Shape allocation)
  {
    return getAltText();
  }

  public String getAltText()
  {
    return (String) getElement().getAttributes().getAttribute(HTML.Attribute.ALT);
  }
  
  public URL getImageUrl()
  {
    String srcAttr = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
    if(srcAttr == null)
      return null;
    if(srcAttr.startsWith(decodeString("")))
      return null;
    srcAttr = StyleMetrics.replaceAllOccurrences(srcAttr, " ", decodeString(""));
    srcAttr = StyleMetrics.replaceAllOccurrences(srcAttr, decodeString(""), "");
    URL base = ((HTMLDocument) getDocument()).getBase();
    try
    {
      URL u = new URL(base, srcAttr);
      return u;
    }
    catch(Throwable t)
    {
      ;
    }
    try
    {
      File file = new File(srcAttr);
      if(file == null)
        return null;
      URL u2 = file.toURL();
      URL u = new URL(base, u2.toString());
      return u;
    }
    catch(Throwable th)
    {
      ;
    }
    return null;
  }

  public Icon getPlaceholderIcon()
  {
    loadIcons();
    return placeholderIcon;
  }
  
  public Icon getErrorIcon()
  {
    loadIcons();
    return errorIcon;
  }
  
  public Image resolveImage()
  {
    EditorSettings pane;
    if((pane = getHtmlPane()) != null && pane.isEditingEnabled())
    {
      if(!(pane.isPopupEnabled()))
        return ((ImageIcon)getPlaceholderIcon()).getImage();
      URL url = getImageUrl();
      if(url == null)
        return ((ImageIcon)getPlaceholderIcon()).getImage();
      if(!url.toString().startsWith(decodeString("")))
        return ((ImageIcon)getPlaceholderIcon()).getImage();
    }
    ensureAttributes();
    return image;
  }
  
  public void setPendingLoad(boolean value)
  {
    synchronized(this)
    {
      if(value == true)
        stateFlags = stateFlags | 64;
      else
        stateFlags = (stateFlags | 64) ^ 64;
    }
  }
  
  public boolean isAllowedDisplay()
  {
    if(getHtmlPane() != null)
      if(getHtmlPane().isInteractive())
        return false;
    return true;
  }
  
  protected StyleSheet getStyleSheet4()
  {
    return ((HTMLDocument) getDocument()).getStyleSheet();
  }

  public AttributeSet getAttributes()
  {
    ensureAttributes();
    return cachedAttributes;
  }
  
  protected void applyAttributes()
  {
    StyleSheet sheet = getStyleSheet4();
    if((cachedAttributes == null) || stale)
    {
      cachedAttributes = sheet.getViewAttributes(this);
      widthMeasuring = false;
      heightMeasuring = false;
      stale = false;
    }
    borderWidth = (short) getAttributeSize(HTML.Attribute.BORDER, 0);
    if((borderWidth == 0) && (image == null))
      ;
    leftInset = rightInset = leftMargin = (short) (borderWidth + ((short) getAttributeSize(HTML.Attribute.HSPACE, 0)));
    bottomInset = topInset = topMargin = (short) (borderWidth + ((short) getAttributeSize(HTML.Attribute.VSPACE, 0)));
    leftInset += ((short) getLeftMargin()) + getLeftPadding();
    rightInset += ((short) getRightMargin()) + getRightPadding();
    bottomInset += ((short) getBottomMargin()) + getBottomPadding();
    topInset += ((short) getTopMargin()) + getTopPadding();
    foreground = ((StyledDocument) getDocument()).getForeground(getAttributes());
    if(foreground == null)
      foreground = Color.black;
    AttributeSet attr = getElement().getAttributes();
    Object o = attr.getAttribute(HTML.Attribute.ALIGN);
    if((o != null) && (!attr.isDefined(HTML.Attribute.ALIGN)))
      o = null;
    if((o == null) && (cachedAttributes.getAttribute(CSS.Attribute.FLOAT) != null))
      o = cachedAttributes.getAttribute(CSS.Attribute.FLOAT).toString();
    alignment = 1;
    if(o != null)
    {
      String align = o.toString();
      if((decodeString("")).equals(align) || (decodeString("")).equals(align) || (decodeString("")).equals(align))
        alignment = 0;
      else if((decodeString("")).equals(align))
        alignment = 0.5f;
    }
    AttributeSet anchorAttr = (AttributeSet) attr.getAttribute(HTML.Tag.A);
    if((anchorAttr != null) && (anchorAttr.isDefined(HTML.Attribute.HREF)))
    {
      synchronized(this)
      {
        stateFlags |= anchorFlag;
      }
    }
    else
    {
      synchronized(this)
      {
        stateFlags = (stateFlags | anchorFlag) ^ anchorFlag;
      }
    }
  }
  
  public int getRightMargin()
  {
    return StyleMetrics.getMarginRight(this);
  }
  
  public int getLeftMargin()
  {
    return StyleMetrics.getMarginLeft(this);
  }
  
  public int getTopMargin()
  {
    return StyleMetrics.getMarginTop(this);
  }
  
  public int getBottomMargin()
  {
    return StyleMetrics.getMarginBottom(this);
  }
  
  public int getRightPadding()
  {
    return StyleMetrics.getPaddingRight(this);
  }
  
  public int getLeftPadding()
  {
    return StyleMetrics.getPaddingLeft(this);
  }
  
  public int getTopPadding()
  {
    return StyleMetrics.getPaddingTop(this);
  }
  
  public int getBottomPadding()
  {
    return StyleMetrics.getPaddingBottom(this);
  }
  
  public void setParent(View parent)
  {
    View oldParent = getParent();
    super.setParent(parent);
    container = (parent != null) ? getContainer() : null;
    if(oldParent != parent)
      synchronized(this)
      {
        stateFlags |= parentChangedFlag;
      }
    if((parent != null) && (parent.getParent() != null))
      if(parent.getParent() instanceof CssParagraphView)
        ((CssParagraphView) parent.getParent()).floatsChanged = true;
  }
  
  public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f)
  {
    HashMap keywordMap = ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).idMap;
    HashMap tagCache = ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).tagMap;
    ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).attributeMap.remove(getElement().hashCode() + "");
    tagCache.remove(getElement().hashCode() + "");
    keywordMap.remove(getElement().hashCode() + "");
    styleResolved = false;
    cacheValid = false;
    stale = true;
    super.changedUpdate(e, a, f);
    synchronized(this)
    {
      stateFlags |= changedFlag | parentChangedFlag;
    }
  }
  
  boolean isSpanFixed()
  {
    if(styleResolved == false)
    {
      sizeFromStyle = StyleMetrics.hasDisplayMarker(this, getStyleSheet4());
      styleResolved = true;
    }
    return sizeFromStyle;
  }
  
  public boolean isFloatingCached()
  {
    if(cacheValid == false)
    {
      cachedValue = hasFloatAttribute();
      cacheValid = true;
    }
    return cachedValue;
  }

  public boolean hasFloatAttribute()
  {
    AttributeSet out = getElement().getAttributes();
    if(out.getAttribute(decodeString("")) != null && out.isDefined(decodeString("")) && out.getAttribute(decodeString("")).equals(decodeString("")))
      return true;
    AttributeSet attr = getAttributes();
    if(attr.getAttribute(decodeString("")) != null && attr.getAttribute(decodeString("")).equals(decodeString("")))
    {
      return true;
    }
    return false;
  }

  public boolean hasFloatStyle()
  {
    AttributeSet out = getElement().getAttributes();
    if(out.getAttribute(decodeString("")) != null && out.isDefined(decodeString("")) && out.getAttribute(decodeString("")).equals(decodeString("")))
      return true;
    AttributeSet attr = getAttributes();
    if(attr.getAttribute(decodeString("")) != null && attr.getAttribute(decodeString("")).equals(decodeString("")))
    {
      return true;
    }
    return false;
  }
  
  public int getHorizontalSpace()
  {
    return StyleMetrics.getWidth(this);
  }
  
  public int getVerticalSpace()
  {
    return StyleMetrics.getHeight(this);
  }
  
  public void paint(Graphics g, Shape allocation)
  {
    if(isVisible() == false)
      return;
    if(allocation == null)
      return;
    if(g == null)
      return;
    Rectangle oldClip = g.getClipBounds();
    paintBounds.x = ((Rectangle)allocation).x;
    paintBounds.y = ((Rectangle)allocation).y;
    paintBounds.width = ((Rectangle)allocation).width;
    paintBounds.height = ((Rectangle)allocation).height;
    try
    {
      if(getAttributes().getAttribute(CssName.cssAttr09) != null && getAttributes().isDefined(CssName.cssAttr09) && (getAttributes().getAttribute(CssName.cssAttr09).toString().indexOf("") != -1))
        updateSize();
      Rectangle r = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
      Image img = resolveImage();
      Rectangle oldClip2 = g.getClipBounds();
      dirtyRect.setBounds(r);
      paintHighlights(g, allocation);
      paintBorder(g, r);
      if(oldClip2 != null)
        g.clipRect(r.x + leftInset, r.y + topInset, r.width - leftInset - rightInset, r.height - topInset - bottomInset);
      if(img != null)
      {
        if(!(isImageLoaded(img)))
        {
          Icon icon = (img == null) ? getPlaceholderIcon() : getErrorIcon();
          if(icon != null)
            icon.paintIcon(getContainer(), g, r.x + leftInset, r.y + topInset);
        }
        else if(getHtmlPane() != null && getHtmlPane().isEditingEnabled())
        {
          if(getHtmlPane().isPopupEnabled() && getImageUrl() != null && getImageUrl().toString().startsWith(decodeString("")))
          {
            if(EditorSettings.allowDrop)
            {
              if(EditorSettings.extensionMap != null)
                ((Graphics2D)g).setRenderingHints(EditorSettings.extensionMap);
              else
              {
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
              }
            }
            g.drawImage(img, r.x + leftInset, r.y + topInset, imageWidth, imageHeight, observer);
          }
          else
          {
            g.drawImage(img, r.x + leftInset, r.y + topInset, observer);
          }
        }
        else
        {
          if(EditorSettings.allowDrop)
          {
            if(EditorSettings.extensionMap != null)
              ((Graphics2D)g).setRenderingHints(EditorSettings.extensionMap);
            else
            {
              ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
              ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            }
          }
          g.drawImage(img, r.x + leftInset, r.y + topInset, imageWidth, imageHeight, observer);
        }
      }
      else
      {
        Icon icon = getPlaceholderIcon();
        if(icon != null)
          icon.paintIcon(getContainer(), g, r.x + leftInset, r.y + topInset);
        View view = getAltView();
        if(view != null && ((stateFlags & widthSetFlag) == 0 || (imageWidth > defaultWidth)))
        {
          Rectangle newAlloc = new Rectangle(r.x + leftInset + defaultWidth, r.y + topInset, r.width - leftInset - rightInset - defaultWidth, r.height - topInset - bottomInset);
          view.paint(g, newAlloc);
        }
      }
      if(isSelected())
      {
        Rectangle rect = (Rectangle) allocation;
        g.setColor(selectionColor);
        g.fillRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
      }
      if(isFocused())
      {
        try
        {
          g.setXORMode(Color.white);
          Rectangle rect = (Rectangle) allocation;
          g.setColor(Color.black);
          g.drawRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
          g.fillRect(rect.x + rect.width / 2 - 3, rect.y + rect.height - 6, 6, 6);
          g.fillRect(rect.x + rect.width - 6, rect.y + rect.height / 2 - 3, 6, 6);
          g.fillRect(rect.x + rect.width - 6, rect.y + rect.height - 6, 6, 6);
          g.fillRect(rect.x - 1, rect.y + rect.height / 2 - 3, 6, 6);
          g.fillRect(rect.x + rect.width / 2 - 3, rect.y - 1, 6, 6);
          g.fillRect(rect.x + rect.width - 6, rect.y - 1, 6, 6);
          g.fillRect(rect.x - 1, rect.y - 1, 6, 6);
          g.fillRect(rect.x - 1, rect.y + rect.height - 6, 6, 6);
          g.setPaintMode();
        }
        catch(Throwable t)
        {
          ;
        }
        if(getElement().getAttributes().getAttribute(HTML.Attribute.USEMAP) != null)
        {
          ImageMap map = (ImageMap)((EditableHtmlDocument)getDocument()).anchors.get(getElement().getAttributes().getAttribute(HTML.Attribute.USEMAP));
          Rectangle mapRect = new Rectangle(r.x + leftInset, r.y + topInset, r.width - leftInset - rightInset, r.height - topInset - bottomInset);
          if(map != null)
            map.paintShapes(g, mapRect, mapRect);
        }
      }
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
    }
    finally
    {
      if(oldClip != null)
      {
        g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
      }
    }
  }
  
  private void loadImageAsync()
  {
    URL src = getImageUrl();
    if(src == null && image == null)
    {
      String data = (String)getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
      if(data != null && data.startsWith(decodeString("")) && data.indexOf("") != -1 && data.indexOf("") != data.length())
      {
        try
        {
          ImageIO.scanForPlugins();
          if(StyleMetrics.isFlagOneAlt())
          {
            if(data.indexOf("\r") != -1)
              data = StyleMetrics.replaceAllOccurrences(data, "\r", "");
            if(data.indexOf("\n") != -1)
              data = StyleMetrics.replaceAllOccurrences(data, "\n", "");
          }
          else
            data = data.replaceAll(decodeString(""), "");
          BufferedImage bimg = ImageIO.read(new ByteArrayInputStream(StyleMetrics.decodeBase64(data.substring(data.indexOf("") + 1))));
          if(bimg != null)
          {
            image = bimg;
            return;
          }
        }
        catch(Throwable tx)
        {
          if(StyleMetrics.isFlagOneAlt())
          {
            if(data.indexOf("\r") != -1)
              data = StyleMetrics.replaceAllOccurrences(data, "\r", "");
            if(data.indexOf("\n") != -1)
              data = StyleMetrics.replaceAllOccurrences(data, "\n", "");
          }
          else
            data = data.replaceAll(decodeString(""), "");
          try
          {
            image = Toolkit.getDefaultToolkit().createImage(StyleMetrics.decodeBase64(data.substring(data.indexOf("") + 1)));
            if(image != null)
              return;
          }
          catch(Throwable tt)
          {
            ;
          }
        }
      }
    }
    Image img = null;
    if(src != null)
    {
      if(imageCache.get(src) != null && (EditorSettings.allowPaste || isRemoteUrl()))
      {
        image = (Image)imageCache.get(src);
        return;
      }
      if(EditorSettings.allowPaste && image == null || isRemoteUrl())
      {
        SwingUtilities.invokeLater(new ImageLoadTask(this, src));
        return;
      }
      try
      {
        EditorSettings loader = getHtmlPane();
        if(loader != null && loader.isLinksEnabled())
          img = Toolkit.getDefaultToolkit().createImage(src);
        else
          img = Toolkit.getDefaultToolkit().getImage(src);
      }
      catch(Throwable tr)
      {
        ;
      }
      if(img != null && isAllowedDisplay())
      {
        ImageIcon icon = (new ImageIcon());
        icon.setImage(img);
      }
      if((src.toString().toLowerCase().endsWith(decodeString("")) || src.toString().toLowerCase().endsWith(decodeString(""))))
      {
        try
        {
          ImageIO.scanForPlugins();
          BufferedImage bimg = ImageIO.read(src);
          if(bimg != null)
          {
            img = bimg;
            image = img;
            return;
          }
        }
        catch(Throwable th)
        {
          th.printStackTrace();
        }
      }
    }
    image = img;
  }
  
  private void loadImageSimple()
  {
    URL src = getImageUrl();
    Image img = null;
    if(src != null)
    {
      img = Toolkit.getDefaultToolkit().getImage(src);
      if(img != null)
      {
        ImageIcon icon = (new ImageIcon());
        icon.setImage(img);
      }
    }
    image = img;
  }
  
  private void updateSizeFromImage()
  {
    int nWidthVal = (int)getSpecifiedWidth();
    int nHeightVal = (int)getSpecifiedHeight();
    int localStateFlags = 0;
    image = resolveImage();
    if(image == null)
    {
      if(nHeightVal > 0)
        imageHeight = nHeightVal;
      if(nWidthVal > 0)
        imageWidth = nWidthVal;
      if(nHeightVal > 0 && nWidthVal > 0)
        aspectRatio = ((float)nWidthVal) / nHeightVal;
      return;
    }
    localStateFlags |= widthSetFlag;
    getAttributes();
    if(widthIsPercent && nWidthVal > 0)
    {
      imageWidth = nWidthVal;
      int width = image.getWidth(observer);
      int height = image.getHeight(observer);
      if(width > 0 && aspectRatio == -1)
        aspectRatio = ((float)width) / height;
      imageHeight = (int)(imageWidth / aspectRatio);
      preferenceChanged(this, true, true);
    }
    else if(widthMeasuring && !(heightMeasuring))
    {
      imageWidth = nWidthVal;
      int width = image.getWidth(observer);
      int height = image.getHeight(observer);
      if(width > 0)
        aspectRatio = ((float)width) / height;
      imageHeight = (int)(imageWidth / aspectRatio);
      preferenceChanged(this, true, true);
    }
    else if(!(widthMeasuring) && heightMeasuring)
    {
      imageHeight = nHeightVal;
      int width = image.getWidth(observer);
      int height = image.getHeight(observer);
      if(width > 0)
        aspectRatio = ((float)width) / height;
      imageWidth = (int)(imageHeight * aspectRatio);
      preferenceChanged(this, true, true);
    }
    else
    {
      imageWidth = nWidthVal;
      imageHeight = nHeightVal;
    }
    float maxWidth = -1;
    maxWidth = getMaxSpecifiedWidth();
    if(((int)imageWidth) > maxWidth && maxWidth > 0)
    {
      imageWidth = (int)maxWidth;
      if(!(heightMeasuring))
      {
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        if(width > 0 && aspectRatio == -1)
          aspectRatio = ((float)width) / height;
        imageHeight = (int)(imageWidth / aspectRatio);
        preferenceChanged(this, true, true);
      }
    }
    float maxHeight = -1;
    maxHeight = getMaxSpecifiedHeight();
    if(((int)imageHeight) > maxHeight && maxHeight > 0)
    {
      imageHeight = (int)maxHeight;
      if(!(widthMeasuring))
      {
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        if(width > 0 && aspectRatio == -1)
          aspectRatio = ((float)width) / height;
        imageWidth = (int)(imageHeight * aspectRatio);
        preferenceChanged(this, true, true);
      }
    }
  }
  
  protected void updateSize()
  {
    int nWidthVal = (int)getSpecifiedWidth();
    int nHeightVal = (int)getSpecifiedHeight();
    int localStateFlags = 0;
    image = resolveImage();
    if(image == null)
    {
      if(nHeightVal > 0)
        imageHeight = nHeightVal;
      if(nWidthVal > 0)
        imageWidth = nWidthVal;
      if(nHeightVal > 0 && nWidthVal > 0)
        aspectRatio = ((float)nWidthVal) / nHeightVal;
      return;
    }
    localStateFlags |= widthSetFlag;
    if(widthIsPercent && nWidthVal > 0)
    {
      imageWidth = nWidthVal;
      int width = image.getWidth(observer);
      int height = image.getHeight(observer);
      if(width > 0 && aspectRatio == -1)
      {
        aspectRatio = ((float)width) / height;
      }
      imageHeight = (int)(imageWidth / aspectRatio);
    }
    else if(widthMeasuring && !(heightMeasuring))
    {
      imageWidth = nWidthVal;
      int width = image.getWidth(observer);
      int height = image.getHeight(observer);
      if(width > 0)
      {
        aspectRatio = ((float)width) / height;
      }
      imageHeight = (int)(imageWidth / aspectRatio);
    }
    else if(!(widthMeasuring) && heightMeasuring)
    {
      imageHeight = nHeightVal;
      int width = image.getWidth(observer);
      int height = image.getHeight(observer);
      if(width > 0)
      {
        aspectRatio = ((float)width) / height;
      }
      imageWidth = (int)(imageHeight * aspectRatio);
    }
    else
    {
      imageWidth = nWidthVal;
      imageHeight = nHeightVal;
    }
    float maxWidth = getMaxSpecifiedWidth();
    float maxHeight = getMaxSpecifiedHeight();
    if(((int)imageWidth) > maxWidth && maxWidth > 0)
    {
      imageWidth = (int)maxWidth;
      if((!(heightMeasuring) && maxHeight == -1) || ((maxHeight != -1)))
      {
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        if(width > 0 && aspectRatio == -1)
        {
          aspectRatio = ((float)width) / height;
        }
        imageHeight = Math.round(imageWidth / aspectRatio);
      }
    }
    if(((int)imageHeight) > maxHeight && maxHeight > 0)
    {
      imageHeight = (int)maxHeight;
      if((!(widthMeasuring) && maxWidth == -1) || ((maxWidth != -1)))
      {
        int width = image.getWidth(observer);
        int height = image.getHeight(observer);
        if(width > 0 && aspectRatio == -1)
        {
          aspectRatio = ((float)width) / height;
        }
        imageWidth = (int)(imageHeight * aspectRatio);
      }
    }
    if(lastWidth != imageWidth || lastHeight != imageHeight)
    {
      lastWidth = imageWidth;
      lastHeight = imageHeight;
      preferenceChanged(this, true, true);
    }
  }
  
  private void computeImageSize()
  {
    int newWidth = -1;
    int newHeight = -1;
    int newFlags = 0;
    Image img = resolveImage();
    if(img != null)
    {
      AttributeSet attr = getElement().getAttributes();
      newWidth = getAttributeSize(HTML.Attribute.WIDTH, -1);
      if(newWidth <= 0)
        newWidth = getAttributeSize(CssName.cssAttr09, -1);
      if(newWidth <= 0)
        newWidth = (int) getSpecifiedWidth();
      AttributeSet attr2 = (AttributeSet) getAttributes();
      if(aspectRatio == -1)
      {
        if(attr2.getAttribute(HTML.Attribute.WIDTH) ==  null && attr2.getAttribute(CSS.Attribute.WIDTH) ==  null && attr2 != null && attr2.getAttribute(CssName.cssAttr09) != null && attr2.containsAttribute(CssName.cssAttr09, attr2.getAttribute(CssName.cssAttr09)) && ((String)attr2.getAttribute(CssName.cssAttr09)).indexOf("") != -1)
        {
          imageWidth = getAttributeSize(CssName.cssAttr09, imageWidth);
          int nImgWidth = image.getWidth(observer);
          if(nImgWidth <= 0)
            nImgWidth = imageWidth;
          if(nImgWidth > 0)
          {
            aspectRatio = ((float)imageWidth) / ((float)nImgWidth);
            int nImgHeight = image.getHeight(observer);
            if(nImgHeight <= 0)
              nImgHeight = imageWidth;
            imageHeight = (int)(((float)nImgHeight) * aspectRatio);
          }
          int finalWidth = imageWidth;
          int finalHeight = imageHeight;
          return;
        }
      }
      else
        imageHeight = (int)(newWidth * aspectRatio);
      int sw = 0;
      if(newWidth > 0)
      {
        newFlags |= widthSetFlag;
        sw = 1;
      }
      int newHeight2 = getAttributeSize(HTML.Attribute.HEIGHT, -1);
      if(newHeight2 <= 0)
        newHeight2 = (int) getSpecifiedHeight();
      if(newHeight2 > 0)
        newFlags |= heightSetFlag;
      if(newWidth <= 0)
      {
        if(newHeight2 > 0)
        {
          int nImgHeight = img.getHeight(observer);
          if(nImgHeight > 0)
          {
            newWidth = (int)(nImgHeight * (((float)newHeight2) / nImgHeight));
            newFlags |= widthSetFlag;
          }
        }
        else
        {
          newWidth = img.getWidth(observer);
          if(newWidth <= 0)
            newWidth = defaultWidth;
        }
      }
      if(newHeight2 <= 0)
      {
        if(newWidth > 0 && (newFlags & widthSetFlag) == widthSetFlag)
        {
          int nImgWidth = img.getWidth(observer);
          if(nImgWidth <= 0)
            nImgWidth = newWidth;
          if(nImgWidth > 0)
          {
            float aspect = ((float)newWidth) / nImgWidth;
            int nImgHeight = img.getHeight(observer);
            if(nImgHeight <= 0)
              nImgHeight = newWidth;
            newHeight2 = (int) (((float) nImgHeight) * aspect);
            newFlags |= heightSetFlag;
          }
        }
        else
        {
          newHeight2 = img.getHeight(observer);
          if(newHeight2 <= 0)
            newHeight2 = defaultHeight;
        }
      }
      if((newFlags & (widthSetFlag | heightSetFlag)) != 0)
      {
        if(getHtmlPane() == null || !getHtmlPane().isInteractive() && !isRemoteUrl())
          Toolkit.getDefaultToolkit().prepareImage(img, newWidth, newHeight2, observer);
      }
      else if(getHtmlPane() == null || !getHtmlPane().isInteractive() && !isRemoteUrl())
        Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, observer);
      boolean createText = false;
      synchronized(this)
      {
        if(image != null)
        {
          if((newFlags & widthSetFlag) == widthSetFlag || imageWidth == 0)
            imageWidth = newWidth;
          if((newFlags & heightSetFlag) == heightSetFlag || imageHeight == 0)
            imageHeight = newHeight2;
        }
        else
        {
          createText = true;
          if((newFlags & widthSetFlag) == widthSetFlag)
          {
            imageWidth = newWidth;
          }
          if((newFlags & heightSetFlag) == heightSetFlag)
          {
            imageHeight = newHeight2;
          }
        }
        stateFlags |= newFlags;
        stateFlags = (stateFlags | loadingFlag) ^ loadingFlag;
      }
      if(createText)
        createAltView();
    }
    else
    {
      if(getHtmlPane() == null || !getHtmlPane().isInteractive() && !isRemoteUrl())
      {
        imageHeight = defaultHeight;
        imageWidth = defaultWidth;
        applyBorderDefault();
        createAltView();
      }
    }
  }
  
  boolean isRemoteUrl()
  {
  if(getImageUrl() != null)
    return getImageUrl().toString().toLowerCase().startsWith(decodeString(""));
  else
    return false;
  }
  
  void createAltView()
  {
    String altText = getAltText();
    if(altText != null)
    {
      View newView = new SegmentInlineView(this, getElement(), altText);
      synchronized(this)
      {
        altView = newView;
      }
    }
  }
  
  View getAltView()
  {
    View altView = null;
    synchronized(this)
    {
      altView = this.altView;
    }
    if(altView != null && altView.getParent() == null)
      altView.setParent(getParent());
    return altView;
  }
  
  private void noOpUpdate()
  {
  }
  
  private void applyBorderDefault()
  {
    if(borderWidth == 0)
    {
      borderWidth = 1;
      leftInset += borderWidth;
      rightInset += borderWidth;
      bottomInset += borderWidth;
      topInset += borderWidth;
    }
  }
  
  static InputStream openResourceStream(String resourcePath)
  {
    try
    {
      return ResourceStreamAction.openResource(resourcePath);
    }
    catch(Throwable th)
    {
      return ((resourceLoaderClass == null) ? (resourceLoaderClass = loadClass(decodeString(""))) : resourceLoaderClass).getResourceAsStream(resourcePath);
    }
  }
  
  static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  static void refreshPreferred(ImageView im)
  {
    im.updateSize();
  }
  
  static void noOpUpdateOf(ImageView im)
  {
    im.noOpUpdate();
  }
  
  static void repaintAt(ImageView im, long input)
  {
    im.repaintBounds(input);
  }
  
  static void resetBorderOf(ImageView im)
  {
    im.applyBorderDefault();
  }
  
  static boolean isDebugEnabled()
  {
    return enabled;
  }
  
  static int getDefaultLimit()
  {
    return defaultLimit;
  }
  
  private static String decodeString(String input)
  {
    if (input.length() == 0) return input;
    char[] chars = input.toCharArray();
    int len = chars.length;
    int i = 0;
    boolean check = len > 1;
    while(true)
    {
      if(!(check))
      {
        int keyType = i % 5;
        for(int c = chars[i], id = i; ; c = chars[id])
        {
          int key = 0;
          switch(keyType)
          {
            case 0:
              key = 64;
              break;
            case 1:
              key = 125;
              break;
            case 2:
              key = 126;
              break;
            case 3:
              key = 10;
              break;
            default:
              key = 55;
              break;
          }
          chars[id] = (char)(c ^ key);
          i++;
          if(len != 0)
            break;
          id = len;
        }
      }
      if(i >= len)
        break;
      check = false;
    }
    return new String(chars);
  }
}
