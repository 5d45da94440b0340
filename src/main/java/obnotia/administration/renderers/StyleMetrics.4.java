package obnotia.administration.renderers;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.TreeNode;
import javax.swing.undo.UndoableEdit;

import obnotia.administration.editors.SimpleHTMLWriter;

// Helpers for HTML elements and views: tag tests, Roman numeral conversion, quoted-printable
// and Base64 encoding, DPI scaling of components and editing of element children.
public class StyleMetrics {

  static String baseStyle;

  static boolean enabled;

  static boolean blockFlag;

  static HTML.Tag[] blockTags;

  static HTML.Tag[] inlineTags;  

  private final static char[] charTable;

  private static int[] sizes;

  final static char[][] charSequences;

  public static float scaleFactor;

  static int depth;

  static Color highlightColor;

  static Color darkBorderColor;

  public static Color defaultColor;

  public static Color backgroundColor;

  public static String[] strings;

  public static boolean isFloatingImageParagraph(View view) {
    if (view == null) return false;

		HTMLDocument doc = (HTMLDocument) view.getElement().getDocument();
		doc.getStyleSheet();
	
		try {
			if (!hasTag(view.getElement(), HTML.Tag.IMPLIED))
				return false;
	
			if (view.getViewCount() > 0) {
				View child = view.getView(0);
				if (child == null) return false;
				if (!hasTag(child.getElement(), HTML.Tag.IMPLIED))
					return false;
	
				if (child.getViewCount() > 0 && hasTag(child.getView(0).getElement(), HTML.Tag.IMG)) {
					if (hasTag(child.getView(0).getElement().getAttributes(), HTML.Tag.IMG) && child.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null && child.getView(0).getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, child.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN))) {
						return child.getView(0).getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase(decodeString(""));
					} else {
						return (child.getView(1).getAttributes().getAttribute(CSS.Attribute.FLOAT) != null && child.getView(1).getAttributes().getAttribute(CSS.Attribute.FLOAT).toString().equalsIgnoreCase(decodeString("")));
					}
				}
			}
		}
    catch (Throwable e) {
      e.printStackTrace();
    }

		return false;
	}

  public static boolean isAttributeRunBreak(View view) {
    int index;
    View v;
    View parent = view.getParent();
    AttributeSet attr = view.getElement().getAttributes();

    if (parent == null) return false;
    index = StyleMetrics.getViewIndexInParent(view) - 1;
    if (index < 0) return false;
    v = parent.getView(index);
    AttributeSet attr2 = v.getElement().getAttributes();

    if (v == null) return false;
    while (v != view) {
      if (attr2.equals(attr)) return true;
      Enumeration e = attr.getAttributeNames();
      boolean flag = false;
      while (e.hasMoreElements())  {
        Object key = e.nextElement();
        if (key instanceof HTML.Tag) {
          if (shouldWriteAttribute(attr2, (HTML.Tag)key, attr.getAttribute(key))) return false;
          flag = true;
        }
      }
      if (flag) return true;
      if (index > 0) {
        --index;
        v = parent.getView(index);
        attr2 = v.getElement().getAttributes();
      } else
        return false;
    }
    return false;
  }

  public static boolean isCommentOnlyBlock(View view) {

    try {
		  if (hasTag(view.getElement(), HTML.Tag.IMPLIED)) {
        int count = view.getElement().getElementCount();
        int cnt = 0;

        if (count == 1 && (hasTag(view.getElement().getElement(0), HTML.Tag.COMMENT) || hasTag(view.getElement().getElement(0), HTML.Tag.SCRIPT))) return true;
        if (count <= 1) return false;
        for (int i = 0; i < count - 1; ++i) {
          if (hasTag(view.getElement().getElement(i), HTML.Tag.COMMENT) || hasTag(view.getElement().getElement(i), HTML.Tag.SCRIPT)) {
            ++cnt;
          } else
            return false;
        }
        if (cnt == count - 1) return true;
		  } else
        return false;
    }
    catch (Throwable e) {
      e.printStackTrace();
    }

    return false;
  }

  public static boolean hasTag(Element el, HTML.Tag tag) {
    Object nm = el.getAttributes().getAttribute(StyleConstants.NameAttribute);
    if (nm instanceof HTML.Tag && (HTML.Tag)nm == tag) return true;

    return false;
  }

  public static boolean hasTag(AttributeSet attr, HTML.Tag tag) {
    Object nm = attr.getAttribute(StyleConstants.NameAttribute);
    if (nm instanceof HTML.Tag && (HTML.Tag)nm == tag) return true;

    return false;
  }  

  public static String getHtmlRange(Element el, int start, int end) {
    String str = "";
    return writeHtmlRange(el, start, end - start);
  }

  public static String collapseWhitespace(String source) {
    StringBuffer dest = new StringBuffer("");
    StringTokenizer t = new StringTokenizer(source, decodeString(""), true);
    String prev = "";
    while (t.hasMoreTokens()) {
      String tok = t.nextToken();
      if (tok.equals("")) {
        dest.append(decodeString(""));
      } else if (tok.equals("")) {
        dest.append(decodeString(""));
      } else if (tok.equals("\t")) {
        dest.append(decodeString(""));
      } else if (tok.equals("\n")) {
        dest.append(decodeString(""));
      } else if (tok.equals(" ")) {
        if (prev.equals(" ")) {
          dest.append(decodeString(""));
          prev = decodeString("");
          continue;
        } else {
          dest.append(tok);
        }
      } else {
        dest.append(tok);
      }
      prev = tok;
    }

    return dest.toString();
  }

  public static String getHtmlChildrenRange(Element el, int start, int end) {
    String str = "";
    for (int i = 0; i < el.getElementCount(); ++i) {
      el.getElement(i);
      str = new StringBuffer().append(str).append(writeHtmlRange(el.getElement(i), start, end - start)).toString();
    }
    return str;
  }

  public static String toRoman(int val) {
    return toRomanRange(0, val);
  }

  public static String toRomanRange(int a, int num) {
    if (num < 10)
      return romanDigits(a, num);
    return new StringBuffer().append(toRomanRange(a + 1, num / 10)).append(romanDigits(a, num % 10)).toString();
  }

  public static String romanDigits(int a, int num) {
    String str = "";
    if (num == 9) {
      str = new StringBuffer().append(str).append(charSequences[a][0]).toString();
      return new StringBuffer().append(str).append(charSequences[a + 1][0]).toString();
    }if (num == 4) {
      str = new StringBuffer().append(str).append(charSequences[a][0]).toString();
      return new StringBuffer().append(str).append(charSequences[a][1]).toString();
    }
    if (num >= 5) {
      str = new StringBuffer().append(str).append(charSequences[a][1]).toString();
      num -= 5;
    }
    for (int i = 0; i < num; ++i)
      str = new StringBuffer().append(str).append(charSequences[a][0]).toString();
    return str;
  }

    public static final String encodeQuotedPrintable(String str) {

    byte bytes[];

    try {
      bytes = str.getBytes(decodeString(""));

    } catch (Exception ex) {
      bytes = str.getBytes();
    }

    final int len = bytes.length;
    final StringBuffer buf = new StringBuffer(len*2);

    final StringBuffer line = new StringBuffer(240);
    final StringBuffer lineend = new StringBuffer(80);

    for (int i = 0; i < len; ++i) {

      final char c = (char)bytes[i];

      if ((c == 0x0D) && (i != len-1) && (bytes[i+1] == 0x0A)) {

        flushQuotedLine(buf,line,lineend);
        // Skip LF after CR
        i++;

      } else if ((c == 0x20) || (c == 0x09)) {

        lineend.append(c);

      } else {

        if (lineend.length() != 0) {
          line.append(lineend);
          lineend.setLength(0);
        }

        if ((c < 0x21 || c > 0x7E) || (c == '=')) {
          appendQuotedByte(line,c);

        } else {
          line.append(c);
        }
      }

    }

    if ((line.length() != 0) || (lineend.length() != 0)) {
      flushQuotedLine(buf,line,lineend);
    }

    return buf.toString();
  }

  private static final void flushQuotedLine(StringBuffer stringbuffer,StringBuffer stringbuffer1,StringBuffer stringbuffer2) {

    for (int i = 0; i < stringbuffer2.length(); i++) {

      appendQuotedByte(stringbuffer1,stringbuffer2.charAt(i));
    }

    final String line = stringbuffer1.toString();
    final int len = line.length();

    for (int j = 0; j < len;) {

      int k = j + 75;
      if (k == len-1 || k > len) k = len;

      // only check end. we find the biggest part that may end a line
      if (k > 0+2) {
        // can we stop directly after an Qu-P
        if (line.charAt(k-1)=='=') {
          k--;
        }
        // or after a Q?
        if (line.charAt(k-2)=='=') {
          k-=2;
        }
      }
      stringbuffer.append(line.substring(j,k));
      if (k != len)
        stringbuffer.append('=');
      stringbuffer.append(decodeString(""));
      j = k;
    }
   stringbuffer1.setLength(0);
   stringbuffer2.setLength(0);
  }
  private static final void appendQuotedByte(StringBuffer stringbuffer, int i) {
    final int j = i & 0xff;
    stringbuffer.append('=');
    stringbuffer.append(decodeString("").charAt(j >> 4));
    stringbuffer.append(decodeString("").charAt(j & 0xf));
  }

  
  public static byte[] readAllBytes(InputStream is) throws IOException {

	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte buff[] = new byte[65535];
	    int l = is.read(buff);
	    while(l != -1) {
	        bos.write(buff, 0, l);
	        l = is.read(buff);
	    }

	    return bos.toByteArray();
	}

  public static String encodeBase64(byte buf[]) {

    int size = buf.length;
    char ar[] = new char[((size + 2) / 3) * 4];
    int a = 0;
    int i = 0;
    while (i < size) {
      byte b0 = buf[i++];
      byte b1 = (i < size) ? buf[i++] : 0;
      byte b2 = (i < size) ? buf[i++] : 0;

      int mask = 0x3F;
      ar[a++] = charTable[(b0 >> 2) & mask];
      ar[a++] = charTable[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask];
      ar[a++] = charTable[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask];
      ar[a++] = charTable[b2 & mask];
    }
    switch (size % 3) {
      case 1: ar[--a]  = '=';
      case 2: ar[--a]  = '=';
    }
    return new String(ar);
  }

  public static byte[] decodeBase64(String str) {

    if (str.indexOf("") != -1) str = URLDecoder.decode(str);

    int pad = str.endsWith(decodeString("")) ? 2 : (str.endsWith("") ? 1 : 0);
    byte[] buf = new byte[str.length() * 3 / 4 - pad];
    int index = 0, i = 0;
    while (i < str.length()) {
      int c0 = sizes[str.charAt(i++)];
      int c1 = sizes[str.charAt(i++)];
      buf[index++] = (byte)(((c0 << 2) | (c1 >> 4)) & 0xFF);
      if (index >= buf.length)
        return buf;
      int c2 = sizes[str.charAt(i++)];
      buf[index++] = (byte)(((c1 << 4) | (c2 >> 2)) & 0xFF);
      if (index >= buf.length)
        return buf;
      int c3 = sizes[str.charAt(i++)];
      buf[index++] = (byte)(((c2 << 6) | c3) & 0xFF);
    }
    return buf;
  }

  public static String writeHtmlRange(Element el, int start, int len) {
    HTMLDocument doc = (HTMLDocument)el.getDocument();
    StringWriter writer = new StringWriter();
    AttributeFilter wr = new AttributeFilter(writer, doc, start, len);
    try {
      wr.writeElement(el);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return writer.toString();
  }

  public static void applyDpiScaling(Container container) {

    if (!getPlatformProperty().startsWith(decodeString("")))
      return;

    int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    float baseDpi = 96;

    if (enabled) {
      baseDpi = 72;      

      if (!EditorSettings.dpiScaleEnabled)
        return;
    }

    float scale = (float)dpi / baseDpi;
    StyleMetrics.scaleFactor = scale;

    container.setLocation((int)(container.getLocation().x * scale), (int)(container.getLocation().y * scale));
    container.setSize((int)(container.getSize().width * scale), (int)(container.getSize().height * scale));

    if (container instanceof JDialog)
      ((JDialog)container).setResizable(true);

    Component[] componentz = container.getComponents();
    for (int k = 0; k < componentz.length; k++) {
      if (!(componentz[k] instanceof JScrollBar)) {
        componentz[k].setLocation((int)(componentz[k].getLocation().x * scale), (int)(componentz[k].getLocation().y * scale));
        componentz[k].setSize((int)(componentz[k].getSize().width * scale), (int)(componentz[k].getSize().height * scale));
        if (componentz[k] instanceof JComponent && componentz[k].getPreferredSize() != null)
          ((JComponent)componentz[k]).setPreferredSize(new Dimension((int)(componentz[k].getPreferredSize().width * scale), (int)(componentz[k].getPreferredSize().height * scale)));
      }  
      if (componentz[k] instanceof Container)
        applyDefaultDpiScaling((Container)componentz[k]);
    }
  }
  
  public static void applyDefaultDpiScaling(Container container) {

    int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
    float baseDpi = 96;
    float scale = dpi / baseDpi;    

    Component[] componentz = container.getComponents();
    for (int k = 0; k < componentz.length; k++) {
      if (!(componentz[k] instanceof JScrollBar)) {
        componentz[k].setLocation((int)(componentz[k].getLocation().x * scale), (int)(componentz[k].getLocation().y * scale));
        componentz[k].setSize((int)(componentz[k].getSize().width * scale), (int)(componentz[k].getSize().height * scale));
        if (componentz[k] instanceof JComponent && componentz[k].getPreferredSize() != null)
          ((JComponent)componentz[k]).setPreferredSize(new Dimension((int)(componentz[k].getPreferredSize().width * scale), (int)(componentz[k].getPreferredSize().height * scale)));
      }  
      if (componentz[k] instanceof Container)
        applyDefaultDpiScaling((Container)componentz[k]);
    }      
    
  }  

  public static String getInnerHtml(Element el) {
    String str = "";
    for (int i = 0; i < el.getElementCount(); ++i)
      str = new StringBuffer().append(str).append(getElementHtml(el.getElement(i))).toString();
    return str;
  }

  public static String getElementHtml(Element el) {
    HTMLDocument doc = (HTMLDocument)el.getDocument();
    int start = el.getStartOffset();
    int end = el.getEndOffset();
    StringWriter strWriter = new StringWriter();
    SimpleHTMLWriter wr = new SimpleHTMLWriter(strWriter, doc, start, end - start);
    try {
      wr.writeElementContent(el);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return strWriter.toString();
  }

  public static void insertChildElementAt(Element blockEl, Element el, int index) {

    try {

      Vector elements = new Vector();
      int count = blockEl.getElementCount();
      Element[] newelements = new Element[count + 1];
      Element[] oldelements = new Element[count];

      for (int i = 0; i < count; ++i) {
        elements.addElement(blockEl.getElement(i));
        oldelements[i] = blockEl.getElement(i);
      }
      if (index < elements.size()) {
        elements.insertElementAt(el, index);
      } else {        
        elements.addElement(el);
        index = count;
      }
      Element[] elementsArray = (Element[])elements.toArray(newelements);
      AbstractDocument.DefaultDocumentEvent evt = ((EditableHtmlDocument)blockEl.getDocument()).createInsertEvent(blockEl);

      UndoableEdit undo = ((EditableHtmlDocument)blockEl.getDocument()).getDocumentContent().insertString(blockEl.getEndOffset() + 1, decodeString(""));
      ((AbstractDocument.BranchElement)blockEl).replace(0, count, elementsArray);
      evt.addEdit(new AbstractDocument.ElementEdit(blockEl, index, oldelements, elementsArray));
      if (undo != null) evt.addEdit(undo);
      evt.end();
      if (undo != null) ((EditableHtmlDocument)blockEl.getDocument()).fireUndoableEditUpdate(new UndoableEditEvent((EditableHtmlDocument)blockEl.getDocument(), evt));

    }
    catch (Throwable e) {
      e.printStackTrace();
    }      
  }  

  public static void insertChildElement(Element blockEl, Element el) {
    try {
      removeElementsAndText(blockEl, ((TreeNode)blockEl).getIndex((TreeNode)el), 1, el.getStartOffset(), el.getEndOffset());
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public static void removeChildElement(Element blockEl, Element el) {

    if (blockEl.getElementCount() == 1 && hasTag(blockEl, HTML.Tag.TABLE)) {

      EditableHtmlDocument doc = (EditableHtmlDocument)blockEl.getDocument();

		  try {
        try {
          if (blockEl.getParentElement().getElementCount() <= 1) {
            try {
              doc.setInnerHTML(blockEl.getParentElement(), decodeString(""));
            }
            catch (Throwable ez) {}
          }
          else
            removeChildElement(blockEl.getParentElement(), blockEl);
        }
        catch (Throwable ez) {
          ez.printStackTrace();
        }  
      }
      catch (Throwable e) {}

      return;
    }  
    else if (blockEl.getElementCount() == 1 && hasTag(blockEl, HTML.Tag.TR)) {

      removeChildElement(blockEl.getParentElement(), blockEl);
      return;
    }  

		try {
		  removeElementRange(blockEl, ((TreeNode)blockEl).getIndex((TreeNode)el), 1);
		}
    catch (Throwable e) {
      e.printStackTrace();
    }
  }  

  public static View getPreviousBlockView(View v) {

    View parent = v.getParent();
    int index = StyleMetrics.getViewIndexInParent(v);
    return findPreviousBlockView(index,parent);
  }

  public static View findPreviousBlockView(int index, View parent) {

    if (index < 1)
      return null;

    for (int i = index - 1; i >= 0; i--) {

      View vz = parent.getView(i);
      if ((vz instanceof CssParagraphView || vz instanceof BlockView || vz instanceof TableView) && !isCommentOnlyBlock(vz) && !hasDisplayMarker(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && !(vz instanceof BlockView3 && ((BlockView3)vz).isLayoutBreak())) {
        return vz;
      }
    }

    return null;

  }

  public static int getSpanBetween(int index, int end, View parent) {

    int result = 0;

    if (index < 1)
      return result;

    for (int i = index - 1; i > end; i--) {

      View vz = parent.getView(i);

      result += vz.getPreferredSpan(View.Y_AXIS);

      if (vz instanceof BlockView3)
        result += ((BlockView3)vz).getMarginBefore() + ((BlockView3)vz).getMarginAfter();
    }

    return result;

  }
      
  public static View getNextBlockView(View v) {

    View parent = v.getParent();
    int index = StyleMetrics.getViewIndexInParent(v);
    return findNextBlockView(index,parent);
  }

  public static View findNextBlockView(int index, View parent) {

    if (index < 1)
      return null;

    for (int i = index - 1; i >= 0; i--) {

      View vz = parent.getView(i);
      if (isCommentOnlyBlock(vz))
        continue;

      if (isFloatedInAncestry(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) || hasTableFloat(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()))
        return vz;
      else if (hasClearAttribute(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) || hasClearAttributeOther(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) || hasClearAttributeAlt(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()))
        return null;
    }

    return null;

  }  

  public static View findNextVisibleBlockView(int index, View parent) {

    if (index < 1)
      return null;

    for (int i = index - 1; i >= 0; i--) {

      View vz = parent.getView(i);
      if (isCommentOnlyBlock(vz) || (vz instanceof BlockView3 && ((BlockView3)vz).isLayoutBreak()))
        continue;

      if (!isFloatedInAncestry(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && !hasTableFloat(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && vz.isVisible()) {
        return vz;
      }
      if (hasDisplayRule(vz, ((EditableHtmlDocument)vz.getDocument()).getStyleSheet()) && vz.isVisible()) {
        return vz;
      }
    }

    return null;

  }
}
