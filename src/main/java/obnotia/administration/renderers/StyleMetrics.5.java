package obnotia.administration.renderers;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;

public class StyleMetrics {
  static String statusText;
  static boolean initialized;
  static boolean compatibilityMode;
  static HTML.Tag[] blockTags;
  static HTML.Tag[] inlineTags;
  private static final char[] CHAR_TABLE;
  private static int[] lookupTable;
  static final char[][] CHAR_TABLES;
  public static float scaleFactor;
  // screen resolution in dots per inch, used to convert pt/in/cm lengths to pixels
  static int depth;
  static Color primaryColor;
  static Color secondaryColor;
  public static Color markerColor;
  public static Color accentColor;
  public static String[] labels;

  public static View findNextBlockView2(int paramInt, View paramView)
  {
    if (paramInt >= paramView.getViewCount() - 1)
    {
      return null;
    }

    for (int i = paramInt + 1; i < paramView.getViewCount(); ++i)
    {
      View localView = paramView.getView(i);
      if (((!(localView instanceof CssParagraphView)) && (!(localView instanceof BlockView)) && (!(localView instanceof TableView))) ||
        (isCommentOnlyBlock(localView)) ||
        ((localView instanceof PrintBoxView) && (hasDisplayMarker(localView, ((PrintBoxView)localView)
        .getStyleSheet()))) || ((localView instanceof BlockView3) && (((BlockView3)localView).isHidden())))
      {
        continue;
      }
      return localView;
    }

    return null;
  }

  public static int totalChildSpan(View paramView)
  {
    int i = 0;

    for (int j = 0; j < paramView.getViewCount(); ++j)
    {
      View localView = paramView.getView(j);
      i += totalPreferredSpan(localView);
    }
    return i;
  }

  public static int totalPreferredSpan(View paramView)
  {
    int i = 0;
    for (int j = 0; j < paramView.getViewCount(); ++j)
    {
      View localView = paramView.getView(j);

      if (localView instanceof StyledBlockView)
      {
        i += ((StyledBlockView)localView).computeMinorSpan(0, localView.getViewCount(), ((StyledBlockView)localView).floatHeight, ((StyledBlockView)localView).floatY);
      }
      else
      {
        i += (int)localView.getPreferredSpan(1);
      }

      i += totalPreferredSpan(localView);
    }
    return i;
  }

  public static View findNextBlockViewStrict(int paramInt, View paramView)
  {
    if (paramInt >= paramView.getViewCount() - 1)
    {
      return null;
    }

    for (int i = paramInt + 1; i < paramView.getViewCount(); ++i)
    {
      View localView = paramView.getView(i);
      if (((!(localView instanceof BlockView)) && (!(localView instanceof TableView))) ||
        (isCommentOnlyBlock(localView)) ||
        ((localView instanceof PrintBoxView) && (hasDisplayMarker(localView, ((PrintBoxView)localView)
        .getStyleSheet()))) || ((localView instanceof BlockView3) && (((BlockView3)localView).isHidden())))
      {
        continue;
      }
      return localView;
    }

    return null;
  }

  public static Element getPreviousSibling(Element paramElement)
  {
    int i = getElementIndex(paramElement);
    Element localElement = paramElement.getParentElement();
    if (i == 0) {
      return null;
    }
    return localElement.getElement(i - 1);
  }

  public static Element getNextSibling(Element paramElement)
  {
    if (paramElement.getParentElement() == null)
    {
      return null;
    }

    int i = getElementIndex(paramElement);
    Element localElement = paramElement.getParentElement();
    if (i == localElement.getElementCount() - 1) {
      return null;
    }
    return localElement.getElement(i + 1);
  }

  public static boolean isNthFromEnd(Element paramElement, int paramInt)
  {
    int i = getElementIndex(paramElement);
    Element localElement = paramElement.getParentElement();
    if (i == localElement.getElementCount() - paramInt)
    {
      return true;
    }
    return false;
  }

  public static boolean isLastChild(Element paramElement)
  {
    int i = getElementIndex(paramElement);
    Element localElement = paramElement.getParentElement();
    if (i == localElement.getElementCount() - 1)
    {
      return true;
    }
    return false;
  }

  public static boolean isFirstChild(Element paramElement)
  {
    int i = getElementIndex(paramElement);
    if (i == 0)
    {
      return true;
    }
    return false;
  }

  public static boolean isChildAtIndex(Element paramElement, int paramInt)
  {
    int i = getElementIndex(paramElement);
    if (i == paramInt)
    {
      return true;
    }
    return false;
  }

  public static Object findAttributeValue(Element paramElement, Object paramObject)
  {
    AttributeSet localAttributeSet = paramElement.getAttributes();
    Object localObject1 = localAttributeSet.getAttribute(paramObject);
    if ((localObject1 != null) && (localAttributeSet.isDefined(paramObject)) && (localAttributeSet.containsAttribute(paramObject, localObject1)))
    {
      return localObject1;
    }

    // also look inside the attribute sets stored under HTML tag keys
    Enumeration localEnumeration = localAttributeSet.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject2 = localEnumeration.nextElement();
      if ((localObject2 instanceof HTML.Tag))
      {
        Object localObject3 = localAttributeSet.getAttribute(localObject2);
        if ((localObject3 instanceof AttributeSet))
        {
          Object localObject4 = ((AttributeSet)localObject3).getAttribute(paramObject);
          if ((localObject4 == null) || (!(((AttributeSet)localObject3).isDefined(paramObject))) || (!(((AttributeSet)localObject3).containsAttribute(paramObject, localObject4))))
            continue;
          return localObject4;
        }
      }
    }

    return null;
  }

  public static boolean hasHtmlTagAttributes(Element paramElement)
  {
    AttributeSet localAttributeSet = paramElement.getAttributes();
    Enumeration localEnumeration = localAttributeSet.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if ((!(localObject instanceof HTML.Tag)) || (!(localAttributeSet.isDefined(localObject))) ||
        (!(localAttributeSet.containsAttribute(localObject, localAttributeSet.getAttribute(localObject)))))
        continue;
      return true;
    }

    return false;
  }

  public static int getElementIndex(Element paramElement)
  {
    return ((TreeNode)paramElement.getParentElement()).getIndex((TreeNode)paramElement);
  }

  public static boolean hasNoFollowingTag(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(paramElement);
    if (j == i - 1)
    {
      return true;
    }

    for (int k = j + 1; k < i; ++k)
    {
      Element localElement2 = localElement.getElement(k);
      if (hasTag(localElement2, paramTag))
      {
        return false;
      }
    }
    return true;
  }

  public static boolean isNthTagFromEnd(Element paramElement, HTML.Tag paramTag, int paramInt)
  {
    Element localElement = paramElement.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(paramElement);
    if ((j == i - 1) && (paramInt == 1))
    {
      return true;
    }

    int k = 0;
    for (int m = j; m < i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, paramTag))
      {
        ++k;
      }
    }
    if (k == paramInt)
    {
      return true;
    }
    return false;
  }

  public static boolean hasOddTagsRemaining(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(paramElement);
    int k = 0;

    if (j == i - 1)
    {
      return false;
    }

    for (int m = j; m < i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, paramTag))
      {
        ++k;
      }
    }
    if (k % 2 == 0)
    {
      return true;
    }
    return false;
  }

  public static int countTagsBeforeOrAt(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    localElement.getElementCount();
    int i = getElementIndex(paramElement);
    int k = 0;

    if (i == 0)
    {
      return 1;
    }

    for (int m = 0; m <= i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, paramTag))
      {
        ++k;
      }
    }

    return k;
  }

  public static int countTagsFromIndex(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(paramElement);
    int k = 0;

    if (j == i - 1)
    {
      return i;
    }

    for (int m = j; m < i; ++m)
    {
      Element localElement2 = localElement.getElement(m);
      if (hasTag(localElement2, paramTag))
      {
        ++k;
      }
    }

    return k;
  }

  public static boolean isNthTagBeforeOrAt(Element paramElement, HTML.Tag paramTag, int paramInt)
  {
    Element localElement = paramElement.getParentElement();

    localElement.getElementCount();
    int i = getElementIndex(paramElement);
    int j = 0;
    if ((i == 0) && (paramInt == 1))
    {
      return true;
    }

    for (int k = 0; k <= i; ++k)
    {
      Element localElement2 = localElement.getElement(k);
      if (hasTag(localElement2, paramTag))
      {
        ++j;
      }

    }

    if (j == paramInt)
    {
      return true;
    }
    return false;
  }

  public static boolean hasOddTagsBeforeOrAt(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    localElement.getElementCount();
    int i = getElementIndex(paramElement);
    int j = 0;
    if (i == 0)
    {
      return false;
    }

    for (int k = 0; k <= i; ++k)
    {
      Element localElement2 = localElement.getElement(k);
      if (hasTag(localElement2, paramTag))
      {
        ++j;
      }

    }

    if (j % 2 == 0)
    {
      return true;
    }
    return false;
  }

  public static boolean isOnlyTagInParent(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(paramElement);
    for (int k = 0; k < i; ++k)
    {
      if (k == j)
        continue;
      Element localElement2 = localElement.getElement(k);
      if (!(hasTag(localElement2, paramTag)))
        continue;
      return false;
    }

    return true;
  }

  public static boolean isFirstTagInParent(Element paramElement, HTML.Tag paramTag)
  {
    Element localElement = paramElement.getParentElement();

    int i = localElement.getElementCount();
    int j = getElementIndex(paramElement);
    for (int k = 0; k < i; ++k)
    {
      if (k == j)
        return true;
      Element localElement2 = localElement.getElement(k);
      if (!(hasTag(localElement2, paramTag)))
        continue;
      return false;
    }

    return true;
  }

  public static void removeChildElements(Element paramElement, int paramInt1, int paramInt2)
      throws BadLocationException
  {
    EditableHtmlDocument localEditableHtmlDocument = (EditableHtmlDocument)paramElement.getDocument();
    removeElementRange(paramElement, paramInt1, paramInt2);
  }

  public static void removeElementRange(Element paramElement, int paramInt1, int paramInt2)
      throws BadLocationException
  {
    if (paramInt1 < 0)
      return;
    Element[] arrayOfElement1 = new Element[paramInt2];
    Element[] arrayOfElement2 = new Element[0];
    for (int i = 0; i < paramInt2; ++i)
    {
      arrayOfElement1[i] = paramElement.getElement(i + paramInt1);
    }
    int i = arrayOfElement1[0].getStartOffset();
    int j = arrayOfElement1[(arrayOfElement1.length - 1)].getEndOffset();
    if (j >= ((EditableHtmlDocument)paramElement.getDocument()).getEndPosition().getOffset())
    {
      j = ((EditableHtmlDocument)paramElement.getDocument()).getEndPosition().getOffset() - 1;
    }

    AbstractDocument.DefaultDocumentEvent localDefaultDocumentEvent = ((EditableHtmlDocument)paramElement.getDocument())
        .createEvent(i, j - i, DocumentEvent.EventType.REMOVE);

    AbstractDocument.BranchElement localBranchElement = (AbstractDocument.BranchElement)paramElement;

    localBranchElement.replace(paramInt1, arrayOfElement1.length, arrayOfElement2);

    localDefaultDocumentEvent.addEdit(new AbstractDocument.ElementEdit(paramElement, paramInt1, arrayOfElement1, arrayOfElement2));

    UndoableEdit localUndoableEdit = ((EditableHtmlDocument)paramElement.getDocument()).getDocumentContent().remove(i, j - i);
    if (localUndoableEdit != null)
    {
      localDefaultDocumentEvent.addEdit(localUndoableEdit);
    }

    ((EditableHtmlDocument)paramElement.getDocument()).postRemoveUpdate(localDefaultDocumentEvent);

    localDefaultDocumentEvent.end();

    ((EditableHtmlDocument)paramElement.getDocument()).fireRemove(localDefaultDocumentEvent);

    if (localUndoableEdit != null)
      ((EditableHtmlDocument)paramElement.getDocument())
          .fireUndoableEditUpdate(new UndoableEditEvent((EditableHtmlDocument)paramElement.getDocument(), localDefaultDocumentEvent));
  }

  public static void removeElementsAndText(Element paramElement, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
      throws BadLocationException
  {
    if (paramInt2 + paramInt1 > paramElement.getElementCount()) {
      return;
    }

    Element[] arrayOfElement1 = new Element[paramInt2];
    Element[] arrayOfElement2 = new Element[0];
    for (int i = 0; i < paramInt2; ++i)
    {
      arrayOfElement1[i] = paramElement.getElement(i + paramInt1);
    }
    AbstractDocument.DefaultDocumentEvent localDefaultDocumentEvent = ((EditableHtmlDocument)paramElement.getDocument()).createRemoveEvent(paramElement);

    AbstractDocument.BranchElement localBranchElement = (AbstractDocument.BranchElement)paramElement;

    localBranchElement.replace(paramInt1, arrayOfElement1.length, arrayOfElement2);

    localDefaultDocumentEvent.addEdit(new AbstractDocument.ElementEdit(paramElement, paramInt1, arrayOfElement1, arrayOfElement2));

    int i = paramInt4 - paramInt3;
    if (paramInt3 + paramInt4 - paramInt3 >= ((EditableHtmlDocument)paramElement.getDocument()).getEndPosition().getOffset())
    {
      i = ((EditableHtmlDocument)paramElement.getDocument()).getEndPosition().getOffset() - paramInt3 - 1;
    }
    UndoableEdit localUndoableEdit = ((EditableHtmlDocument)paramElement.getDocument()).getDocumentContent().remove(paramInt3, i);
    ((EditableHtmlDocument)paramElement.getDocument()).postRemoveUpdate(localDefaultDocumentEvent);

    localDefaultDocumentEvent.end();

    ((EditableHtmlDocument)paramElement.getDocument()).fireRemove(localDefaultDocumentEvent);

    if (localUndoableEdit != null)
      ((EditableHtmlDocument)paramElement.getDocument())
          .fireUndoableEditUpdate(new UndoableEditEvent((EditableHtmlDocument)paramElement.getDocument(), localDefaultDocumentEvent));
  }

  public static int getViewIndexInParent(View paramView)
  {
    View localView = paramView.getParent();
    if (localView == null)
    {
      return -1;
    }

    int i = localView.getViewCount();
    for (int j = 0; j < i; ++j)
    {
      if (localView.getView(j) == paramView)
      {
        return j;
      }
    }
    return -1;
  }

  public static Object findAttributeIgnoreCase(String paramString, AttributeSet paramAttributeSet)
  {
    Enumeration localEnumeration = paramAttributeSet.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if ((localObject instanceof String) && (((String)localObject).equalsIgnoreCase(paramString)))
      {
        return paramAttributeSet.getAttribute(localObject);
      }
    }
    return null;
  }

  public static String trimLeading(String paramString)
  {
    int i = 0;
    int j = paramString.length();
    int k = paramString.length();
    char[] arrayOfChar = paramString.toCharArray();
    while ((i < j) && (arrayOfChar[(0 + i)] <= ' '))
    {
      ++i;
    }
    return ((i > 0) || (j < k)) ? paramString.substring(i, j) : paramString;
  }

  public static AttributeSet collectStyleAttributes(String paramString, StyleSheet paramStyleSheet)
  {
    StyleSheet localStyleSheet = paramStyleSheet;

    SimpleAttributeSet localSimpleAttributeSet = new SimpleAttributeSet();
    Enumeration localEnumeration = localStyleSheet.getStyleNames();

    while (localEnumeration.hasMoreElements())
    {
      Style localStyle = localStyleSheet.getStyle((String)localEnumeration.nextElement());
      if ((localStyle.getName().indexOf(new StringBuffer().append("").append(paramString).append(" ").toString()) == -1) &&
        (localStyle.getName().indexOf(new StringBuffer().append("").append(paramString).append("").toString()) == -1) &&
        (!(localStyle.getName().endsWith(new StringBuffer().append("").append(paramString).toString()))))
        continue;
      localSimpleAttributeSet.addAttributes(localStyle);
    }
    return null;
  }

  public static float getCssWidth(StyleSheet paramStyleSheet, AttributeSet paramAttributeSet)
  {
    try
    {
      Object str = getCssAttributeByKey(paramStyleSheet, paramAttributeSet, CSS.Attribute.WIDTH);

      if (str == null)
      {
        return -1.0F;
      }
      return parseCssLength(str.toString());
    }
    catch (Throwable localThrowable)
    {
    }
    return -1.0F;
  }

  public static float getViewCssWidth(StyleSheet paramStyleSheet, View paramView)
  {
    float f = -1.0F;
    if (f == -1.0F)
    {
      f = getCssWidth(paramStyleSheet, paramView.getAttributes());
    }
    return f;
  }

  public static BufferedImage toBufferedImage(Image paramImage)
  {
    if (paramImage instanceof BufferedImage)
    {
      return ((BufferedImage)paramImage);
    }

    BufferedImage localBufferedImage = new BufferedImage(paramImage.getWidth(null), paramImage.getHeight(null), 2);

    Graphics2D localGraphics2D = localBufferedImage.createGraphics();
    localGraphics2D.drawImage(paramImage, 0, 0, null);
    localGraphics2D.dispose();

    return localBufferedImage;
  }

  public static Object findAttributeValueByName(AttributeSet paramAttributeSet, String paramString)
  {
    Enumeration localEnumeration = paramAttributeSet.getAttributeNames();
    while (localEnumeration.hasMoreElements())
    {
      Object localObject = localEnumeration.nextElement();
      if (localObject.toString().equalsIgnoreCase(paramString))
      {
        return paramAttributeSet.getAttribute(localObject);
      }
    }
    return null;
  }

  public static float getViewCssHeight(StyleSheet paramStyleSheet, View paramView)
  {
    float f = -1.0F;
    if (f == -1.0F)
    {
      f = getCssHeight(paramStyleSheet, paramView.getAttributes());
    }
    return f;
  }

  public static float getCssHeight(StyleSheet paramStyleSheet, AttributeSet paramAttributeSet)
  {
    try
    {
      Object str = getCssAttributeByKey(paramStyleSheet, paramAttributeSet, CSS.Attribute.HEIGHT);

      if (str == null)
      {
        return -1.0F;
      }
      return parseCssLength(str.toString());
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();
    }

    return -1.0F;
  }

  public static boolean containsLengthUnit(String paramString)
  {
    if ((paramString.indexOf("") == -1) &&
      (paramString.indexOf(decodeString("")) == -1))
    {
      return false;
    }
    return true;
  }

  public static int getBaseFontSize()
  {
    return depth;
  }

  public static float parseCssLength(String paramString)
  {
    try
    {
      if (paramString.indexOf(decodeString("")) != -1)
      {
        String str = paramString.substring(0, paramString.indexOf(decodeString("")));
        double d = depth / 72.0F;
        return Float.parseFloat(str);
      }
      if (paramString.indexOf(decodeString("")) != -1)
      {
        String str = paramString.substring(0, paramString.indexOf(decodeString("")));
        return (float)((double)(depth / 72.0F) * Float.parseFloat(str));
      }
      if (paramString.indexOf(decodeString("")) != -1)
      {
        float f = Float.parseFloat(paramString.substring(0, paramString.indexOf(decodeString(""))));
        return depth * f;
      }
      if (paramString.indexOf(decodeString("")) != -1)
      {
        float f = Float.parseFloat(paramString.substring(0, paramString.indexOf(decodeString(""))));
        return (float)(depth * (f / 2.54D));
      }
      if ((paramString.indexOf("") != -1) ||
        (paramString.indexOf(decodeString("")) != -1))
      {
        return -1.0F;
      }
      return Float.parseFloat(paramString);
    }
    catch (Throwable localThrowable)
    {
    }
    return -1.0F;
  }

  public static String toHexColor(Color paramColor)
  {
    String str = Integer.toHexString(paramColor.getRGB());

    // drop the alpha component
    if (str.length() == 8)
    {
      str = str.substring(2);
    }
    return new StringBuffer().append("").append(str).toString();
  }

  public static float parseLengthValue(String paramString)
  {
    String str = paramString.trim();

    if (str.endsWith(decodeString("")))
    {
      float f = 0.0F;
      try
      {
        f = Float.parseFloat(str.substring(0, str.indexOf(decodeString(""))));
      }
      catch (Throwable localThrowable) {
      }
      return f;
    }
    if (str.endsWith(decodeString("")))
    {
      float f = 0.0F;
      try
      {
        f = Float.parseFloat(str.substring(0, str.indexOf(decodeString(""))));
      }
      catch (Throwable localThrowable) {
      }
      return f;
    }
    return -1.0F;
  }

  public static Object getCssAttribute(StyleSheet paramStyleSheet, AttributeSet paramAttributeSet, String paramString)
  {
    if (paramAttributeSet == null) {
      return null;
    }
    Object localObject = paramAttributeSet.getAttribute(paramString);
    if ((localObject != null) && (paramAttributeSet.containsAttribute(paramString, localObject)))
    {
      return localObject;
    }
    return null;
  }

  public static Object getCssAttributeByKey(StyleSheet paramStyleSheet, AttributeSet paramAttributeSet, CSS.Attribute paramAttribute)
  {
    if (paramAttributeSet == null) {
      return null;
    }
    Object localObject = paramAttributeSet.getAttribute(paramAttribute);
    if ((localObject != null) && (paramAttributeSet.containsAttribute(paramAttribute, localObject)))
    {
      return localObject;
    }
    return null;
  }

  public static Object getElementCssAttribute(Element paramElement, CSS.Attribute paramAttribute)
  {
    AttributeSet localAttributeSet = paramElement.getAttributes();
    Object localObject = localAttributeSet.getAttribute(paramAttribute);
    if ((localObject != null) && (localAttributeSet.containsAttribute(paramAttribute, localObject)))
    {
      return localObject;
    }
    return null;
  }

  public static Object getElementAttribute(Element paramElement, String paramString)
  {
    AttributeSet localAttributeSet = paramElement.getAttributes();
    Object localObject = localAttributeSet.getAttribute(paramString);
    if ((localObject != null) && (localAttributeSet.containsAttribute(paramString, localObject)))
    {
      return localObject;
    }
    return null;
  }

  public static void rebuildDocumentHtml(EditorSettings settings, JEditorPane paramJEditorPane, String paramString)
  {
    if (((EditableHtmlDocument)paramJEditorPane.getDocument()).pendingElements.isEmpty()) {
      return;
    }

    Element[] arrayOfElement = new Element[((EditableHtmlDocument)paramJEditorPane.getDocument()).pendingElements.size()];
    ((EditableHtmlDocument)paramJEditorPane.getDocument()).pendingElements.copyInto(arrayOfElement);

    EditableHtmlDocument localEditableHtmlDocument = (EditableHtmlDocument)paramJEditorPane.getDocument();
    int i = 0;
    int j = 0;
    localEditableHtmlDocument.acquireWriteLock();

    for (int k = 0; k < arrayOfElement.length; ++k)
    {
      String str2 = "";
      for (int l = 0; l < arrayOfElement[k].getElementCount(); ++l)
      {
        Element localElement = arrayOfElement[k].getElement(l);
        if (localElement == null)
          continue;
        if (hasTag(localElement, HTML.Tag.P))
        {
          if (i == 0)
          {
            str2 = new StringBuffer().append(str2).append("").append(paramString).append("").toString();
            i = 1;
          }

          String str3 = substituteText(substituteText(settings.getElementHtml(localElement), decodeString(""), decodeString("")), decodeString(""), decodeString(""));

          str2 = new StringBuffer().append(str2).append(str3).toString();
        }
        else if (hasTag(localElement, HTML.Tag.IMPLIED))
        {
          if (i == 0)
          {
            str2 = new StringBuffer().append(str2).append("").append(paramString).append("").toString();
            i = 1;
          }

          String str3 = settings.getElementHtml(localElement);
          str2 = new StringBuffer().append(str2).append(decodeString("")).append(str3).append(decodeString("")).toString();
        }
        else if ((hasTag(localElement, HTML.Tag.UL)) || (hasTag(localElement, HTML.Tag.OL)))
        {
          if (i != 0)
          {
            str2 = new StringBuffer().append(str2).append(decodeString("")).append(paramString).append("").toString();
            i = 0;
          }

          String str3 = substituteText(replaceText(replaceText(settings.getElementHtml(localElement), decodeString(""), ""), decodeString(""), ""), decodeString(""), decodeString(""));

          str2 = new StringBuffer().append(str2).append(str3).toString();

          j = 1;
        }
        else
        {
          if (i != 0)
          {
            str2 = new StringBuffer().append(str2).append(decodeString("")).append(paramString).append("").toString();
            i = 0;
          }

          String str3 = settings.getElementHtml(localElement);
          str2 = new StringBuffer().append(str2).append(str3).toString();
        }

      }

      try
      {
        if (i != 0)
        {
          str2 = new StringBuffer().append(str2).append(decodeString("")).append(paramString).append("").toString();
          i = 0;
        }

        localEditableHtmlDocument.releaseWriteLock();
        localEditableHtmlDocument.setInnerHTML(arrayOfElement[k], str2);
        localEditableHtmlDocument.acquireWriteLock();
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
    }

    localEditableHtmlDocument.releaseWriteLock();
  }
}
