package obnotia.administration.renderers;
import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import obnotia.administration.renderers.docx.ContentModel;
import obnotia.administration.renderers.printing.PagePrinter;

public class EditorSettings extends JRootPane
    implements Serializable, ItemListener, HyperlinkListener, ChangeListener,
               MouseListener, MouseMotionListener,
               ActionListener, ContainerListener, CaretListener,
               DocumentListener, KeyListener, DropTargetListener,
               ComponentListener {

  int mode = 0;
  private JEditorPane editor;
  JToolBar toolBar = new JToolBar();
  JPopupMenu popupMenu;
  JFileChooser fileChooser;
  Hashtable attributes;
  JMenu viewMenu;
  JMenuItem saveItem;
  JMenuItem openItem2;
  JMenuItem closeItem;
  JMenuItem selectAllItem;
  JMenuItem findItem2;
  JMenuItem printItem;
  protected JButton backButton;
  protected JButton forwardButton;
  Component focusComponent;
  private boolean modified;
  private boolean ignoreChanges2 = false;
  private boolean autoSave2 = false;
  String filePath;
  static boolean clipboardHooked = false;
  public static final int DEFAULT_MODE = 0;
  public static final int MODE_EDIT = 1;
  static JApplet hostApplet;
  JTextField addressField = new JTextField();
  int lastMatch = -1;
  String resourcePrefix;
  String fileExtension;
  String formSuffix;
  boolean appendTimestamp = false;
  String cacheBuster = "";
  int indentLevel = 0;
  public String authorName = null;
  public String author = null;
  public String encodingName = null;
  public String sourceUrl = null;
  public float fontScale = -1;
  public float lineSpacing = -1;
  public float marginLeft = -1;
  public float marginLeft2 = -1;
  public float marginBottom = -1;
  public float marginRight = -1;
  boolean debugEnabled2 = false;
  boolean compressed = false;
  boolean charsetFromHeader = false;
  String charset = null;
  String extraCss = null;
  public static java.util.Hashtable registry = new java.util.Hashtable();
  boolean jumpToTop = false;
  boolean loading2 = false;
  boolean stopped = false;
  static Class documentClass;

  private void writeEmbeddedResources(OutputStream out, String paramName) {
    EditableHtmlDocument document =
        (EditableHtmlDocument) editor.getDocument();
    ElementIterator iterator = new ElementIterator(document);
    Object key = null;
    String resourcePrefixTemp = resourcePrefix;
    AbstractDocument.AbstractElement element = null;
    while ((element = (AbstractDocument.AbstractElement) iterator.next()) !=
           null) {
      if (appendTimestamp)
        cacheBuster = "" + System.currentTimeMillis() + "" +
            (Math.random() * 10.0D);
      else
        cacheBuster = "";
      if (hasTag(element, HTML.Tag.IMG)) {
        // img
        String path = (String) element.getAttribute(HTML.Attribute.SRC);
        if (path != null && path.startsWith(xorDecode(""))) {
          String suffix = "";
          if (path != null && path.lastIndexOf("") > 0) {
            suffix = path.substring(path.lastIndexOf(""));
            if (cacheBuster != null && !cacheBuster.equals("")) {
              cacheBuster += suffix;
            }
          }
          writeResourceEntry(path, out, paramName);
          if (resourcePrefixTemp != null) {
            String fname = path;
            fname = fname.replace('\\', '/');
            SimpleAttributeSet attr = new SimpleAttributeSet();
            if (fname.lastIndexOf("") > 0 &&
                fname.lastIndexOf("") + 1 < fname.length()) {
              String upStr = fname.substring(fname.lastIndexOf("") +
                                             1) + cacheBuster;
              if (resourcePrefixTemp.endsWith(""))
                fname = resourcePrefixTemp + upStr;
              else
                fname = resourcePrefixTemp + "" + upStr;

            }
            attr.addAttribute(HTML.Attribute.SRC, fname);
            int offset = element.getStartOffset();
            int len = element.getEndOffset() - offset;
            document.setCharacterAttributes(offset, len, attr, false);
          }
        }
        else {
          try {
            URL url = new URL(document.getBase(), path);
            if (url.toString().startsWith(xorDecode(""))) {
              writeResourceEntry(url.toString(), out, paramName);
              if (resourcePrefixTemp != null) {
                SimpleAttributeSet attr = new SimpleAttributeSet();
                if (path.lastIndexOf("") > 0 &&
                    path.lastIndexOf("") + 1 < path.length()) {
                  String upStr = path.substring(path.lastIndexOf("") + 1);
                  if (resourcePrefixTemp.endsWith(""))
                    path = resourcePrefixTemp + upStr;
                  else
                    path = resourcePrefixTemp + "" + upStr;
                }
                attr.addAttribute(HTML.Attribute.SRC, path);
                int offset = element.getStartOffset();
                int len = element.getEndOffset() - offset;
                document.setCharacterAttributes(offset, len, attr, false);
              }
            }
          }
          catch (Throwable t) {}
        }
        if (element.getAttribute(HTML.Tag.A) != null) {
          path = (String) ( (AttributeSet) element.getAttribute(HTML.Tag.A)).
              getAttribute(HTML.Attribute.HREF);
          if (path != null && path.startsWith(xorDecode(""))) {
            writeResourceEntry(path, out, paramName);
            if (resourcePrefixTemp != null) {
              String fname = path;
              fname = fname.replace('\\', '/');
              SimpleAttributeSet attr;
              if (fname.lastIndexOf("") > 0 &&
                  fname.lastIndexOf("") + 1 < fname.length()) {
                String upStr = fname.substring(fname.lastIndexOf("") + 1);
                if (resourcePrefixTemp.endsWith(""))
                  fname = resourcePrefixTemp + upStr;
                else
                  fname = resourcePrefixTemp + "" + upStr;
              }
              document.acquireWriteLock();
              MutableAttributeSet mas =
                  (MutableAttributeSet) element.getAttribute(
                      HTML.Tag.A);
              mas.addAttribute(HTML.Attribute.HREF, fname);
              attr = new SimpleAttributeSet();
              attr.addAttribute(HTML.Tag.A, mas);
              document.releaseWriteLock();
              int offset = element.getStartOffset();
              int len = element.getEndOffset() - offset;
              document.setCharacterAttributes(offset, len, attr, false);
            }
          }
        }
        continue;
      }
      if (element.getAttribute(HTML.Tag.A) != null) {
        String path = (String) ( (AttributeSet) element.getAttribute(
            HTML.Tag.A)).getAttribute(HTML.Attribute.HREF);
        if (path != null && path.startsWith(xorDecode(""))) {
          writeResourceEntry(path, out, paramName);
          if (resourcePrefixTemp != null) {
            String fname = path;
            fname = fname.replace('\\', '/');
            SimpleAttributeSet attr = null;
            if (fname.lastIndexOf("") > 0 &&
                fname.lastIndexOf("") + 1 < fname.length()) {
              String upStr = fname.substring(fname.lastIndexOf("") + 1);
              if (resourcePrefixTemp.endsWith(""))
                fname = resourcePrefixTemp + upStr;
              else
                fname = resourcePrefixTemp + "" + upStr;
            }
            document.acquireWriteLock();
            MutableAttributeSet mas =
                (MutableAttributeSet) element.getAttribute(
                    HTML.Tag.A);
            mas.addAttribute(HTML.Attribute.HREF, fname);
            attr = new SimpleAttributeSet();
            attr.addAttribute(HTML.Tag.A, mas);
            document.releaseWriteLock();
            int offset = element.getStartOffset();
            int len = element.getEndOffset() - offset;
            document.setCharacterAttributes(offset, len, attr, false);
          }
        }
        continue;
      }
      if (hasTag(element, HTML.Tag.TABLE) ||
          hasTag(element, HTML.Tag.TD) ||
          hasTag(element, HTML.Tag.BODY)) {
        String path = (String) element.getAttribute(
            HTML.Attribute.BACKGROUND);
        if (path != null && path.startsWith(xorDecode(""))) {
          String suffix = "";
          if (path != null && path.lastIndexOf("") > 0) {
            suffix = path.substring(path.lastIndexOf(""));
            if (cacheBuster != null && !cacheBuster.equals("")) {
              cacheBuster += suffix;
            }
          }
          writeResourceEntry(path, out, paramName);
          if (resourcePrefixTemp != null) {
            SimpleAttributeSet attr = null;
            String fname = path;
            fname = fname.replace('\\', '/');
            if (fname.lastIndexOf("") > 0 &&
                fname.lastIndexOf("") + 1 < fname.length()) {
              String upStr = fname.substring(fname.lastIndexOf("") +
                                             1) +
                             cacheBuster;
              if (resourcePrefixTemp.endsWith(""))
                fname = resourcePrefixTemp + upStr;
              else
                fname = resourcePrefixTemp + "" + upStr;
            }
            attr = new SimpleAttributeSet();
            attr.addAttribute(HTML.Attribute.BACKGROUND, fname);
            document.acquireWriteLock();
            element.addAttribute(HTML.Attribute.BACKGROUND, fname);
            document.releaseWriteLock();
          }
        }
      }
    }
  }

  private void writeEncodedParams(String input, OutputStream out,
                                  String comment) throws java.lang.Exception {
    StringTokenizer st = new StringTokenizer(input, "");
    int i = -1;
    OutputStreamWriter osw = null;
    if (charset == null)
      osw = new OutputStreamWriter(out);
    else
      osw = new OutputStreamWriter(out, charset);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      String prefix = null;
      String name = null;
      if ( (i = token.indexOf("")) != -1) {
        name = token.substring(0, i);
        prefix = token.substring(i + 1);
      }
      else {continue;
      }
      if (indentLevel == 0) {
        osw.write(new StringBuffer()
                  .append(xorDecode(""))
                  .append(comment)
                  .append(xorDecode("")).toString().toCharArray());
      }
      else {
        osw.write(new StringBuffer()
                  .append(xorDecode(""))
                  .append(comment)
                  .append(xorDecode("")).toString().toCharArray());
      }
      osw.write(
          new StringBuffer()
          .append(xorDecode(""))
          .append(name)
          .append(xorDecode("")).toString().toCharArray());
      osw.write(xorDecode("").toCharArray());
      try {
        osw.write(java.net.URLDecoder.decode(prefix, charset).toCharArray());
      }
      catch (Throwable t) {osw.write(java.net.URLDecoder.decode(prefix).
                                     toCharArray());
      }
      osw.write(xorDecode("").toCharArray());
      indentLevel++;
    }
    osw.flush();
  }

  public String buildEncodedUrl(boolean sourceTab) {
    String ltext = "";
    if (sourceTab) {
      ltext = getSourceText();
    }
    else {
      ltext = getHtml();
    }
    if (charset != null && charset.equalsIgnoreCase(xorDecode(""))) {
      ltext = unchanged(ltext);
    }
    if (fileExtension == null) { //default
      fileExtension = xorDecode("");
    }
    String params;
    String dummy = "";
    try {
      if (clipboardHooked) {
        params = java.net.URLEncoder.encode(fileExtension) +
            "" + java.net.URLEncoder.encode(ltext);
      }
      else if (charset == null) {
        params = java.net.URLEncoder.encode(fileExtension) +
            "" + java.net.URLEncoder.encode(ltext);
      }
      else {
        params = java.net.URLEncoder.encode(fileExtension) +
            "" + java.net.URLEncoder.encode(ltext, charset);
      }
    }
    catch (Throwable t) {
      params = java.net.URLEncoder.encode(fileExtension) +
          "" + java.net.URLEncoder.encode(ltext);
    }
    if (formSuffix != null) {
      params += "" + formSuffix;
    }
    return dummy + params;
  }

  private void writeResourceEntry(String url, OutputStream out,
                                  String paramName) {
    byte buffer[] = new byte[48];
    int bytesavailable = 0;
    int notEOF = 1;
    String input = url;
    String localName = System.getProperty(xorDecode(""));
    try {
      URL resource = new URL(url);
      InputStream ris = null;
      URLConnection con = resource.openConnection();
      ris = (InputStream) java.security.AccessController.doPrivileged(new
          PrivilegedStreamOpener2(this, con));
      int vari = url.lastIndexOf("");
      String localName2 = url.replace('~', '-');
      if (vari >= 0) {
        localName = input.substring(vari + 1);
      }
      String id = new StringBuffer()
          .append(xorDecode("")).append(indentLevel).
          toString();
      if (indentLevel == 0) {
        out.write(new StringBuffer()
            .append(xorDecode(""))
            .append(paramName)
            .append(xorDecode("")).toString().getBytes());
      }
      else {
        out.write(new StringBuffer()
            .append(xorDecode("")).append(paramName)
            .append(xorDecode("")).toString().getBytes());
      }
      indentLevel++;
      out.write(new StringBuffer()
            .append(xorDecode(""))
            .append(id)
            .append(xorDecode(""))
            .append(localName2)
            .append(cacheBuster)
        .append(xorDecode("")).toString().getBytes());
      out.write(xorDecode("").getBytes());
      out.write(xorDecode("").getBytes());
      while (notEOF != 0) {
        int bytesread;
        bytesavailable = ris.available();
        if (bytesavailable >= buffer.length) {
          bytesread = ris.read(buffer, 0, buffer.length);
        }
        else {
          bytesread = ris.read(buffer, 0, bytesavailable);
          notEOF = 0; //terminate loop
        }
        if (bytesread > 0) {
          out.write(buffer, 0, bytesread);
        }
      }
      ris.close();
      out.write(xorDecode("").getBytes());
    }
    catch (Exception e) {
      e.printStackTrace(); // skip this resource otherwise
    }
  }

  public void applyEditorState() {
    PagePrinter pp = new PagePrinter(jumpToTop);
    pp.setEditor(editor);
  }

  public void loadEncoded(String b64) {
    if (b64 == null)
      return;
    try {
      byte bytes[] = StyleMetrics.decodeBase64(b64);
      ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
      loadFromStream(bis);
    }
    catch (Throwable t) {
    }
  }

  public void loadFromStream(InputStream lin) {
    if (lin == null)
      return;
    try {
      obnotia.administration.renderers.parsers.HtmlSource hs = new obnotia.administration.renderers.parsers.
          HtmlSource(lin);
      setHtmlText(hs.text.toString());
      encodingName = hs.getEncodingName();
      authorName = hs.getAuthorName();
      author = hs.getAuthor();
    }
    catch (Throwable t) {}
  }

  public void loadFromUrl(URL fileUrl) {
    if (fileUrl == null)return;
    try {
      URLConnection con = fileUrl.openConnection();
      InputStream lin = con.getInputStream();
      obnotia.administration.renderers.parsers.HtmlSource hs = new obnotia.administration.renderers.parsers.
          HtmlSource(lin);
      setHtmlText(hs.text.toString());
      encodingName = hs.getEncodingName();
      authorName = hs.getAuthorName();
      author = hs.getAuthor();
    }
    catch (Throwable t) {}
  }

  public void loadFromFile(File file) {
    if (file == null)return;
    try {
      resetMetrics();
      ContentModel hs = new ContentModel(file);
      setHtmlText(hs.getText());
      encodingName = hs.resolveInlineValue();
      authorName = hs.findInlineValue();
      author = hs.findBlockValue();
      fontScale = hs.leftMargin;
      lineSpacing = hs.rightMargin;
      marginLeft = hs.headerHeight;
      marginLeft2 = hs.footerHeight;
      marginBottom = hs.pageWidth;
      marginRight = hs.pageHeight;
    }
    catch (Throwable t) {}
  }

  public void resetMetrics() {
    fontScale = -1;
    lineSpacing = -1;
    marginLeft = -1;
    marginLeft2 = -1;
    marginBottom = -1;
    marginRight = -1;
  }

  public void loadFromUrlWithSource(URL fileUrl) {
    if (fileUrl == null)return;
    try {
      resetMetrics();
      ContentModel hs = new ContentModel(fileUrl);
      setHtmlText(hs.getText());
      encodingName = hs.resolveInlineValue();
      authorName = hs.findInlineValue();
      author = hs.findBlockValue();
      sourceUrl = hs.resolveBlockValue();
      fontScale = hs.leftMargin;
      lineSpacing = hs.rightMargin;
      marginLeft = hs.headerHeight;
      marginLeft2 = hs.footerHeight;
      marginBottom = hs.pageWidth;
      marginRight = hs.pageHeight;
    }
    catch (Throwable t) {}
  }

  public void openFileDialog() {
    try {
      fileChooser = createFileChooser();
      if (fileChooser == null) {
        return;
      }
      fileChooser.setSelectedFile(new File(""));
      fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
      int result = fileChooser.showOpenDialog(this);
      if (result == JFileChooser.APPROVE_OPTION) {
        loading2 = true;
        navigate(fileChooser.getSelectedFile().toURL());
      }
    }
    catch (java.lang.Exception ex) {}
  }

  public void setDebugMode(boolean debugEnabled2) {
    this.debugEnabled2 = debugEnabled2;
  }

  public boolean isDebugMode() {
    return debugEnabled2;
  }

  public void loadHtmlPage(URL fileUrl) {
    String text = null;
    StringBuffer out = null;
    stopped = false;
    try {
      if (fileUrl == null) {
        return;
      }
      InputStream ris = null;
      charsetFromHeader = false;
      charset = null;
      URL resource = fileUrl;
      URLConnection con = resource.openConnection();
      ris = con.getInputStream();
      out = readStream(ris);
      text = out.toString();
      text = convert(text);
      if (debugEnabled2) {
        WordChecker wc = new WordChecker(text);
      }
      HTMLEditorKit kit =
          (HTMLEditorKit) editor.getEditorKit();
      StyleSheet style = kit.getStyleSheet();
      HtmlStyleResolver ss = new HtmlStyleResolver(this);
      ss.addStyleSheet(style);
      if (extraCss != null) {
        ss.addRule(extraCss);
      }
      synchronized (editor.getTreeLock()) {
        EditableHtmlDocument doc = new
            EditableHtmlDocument(ss);
        doc.setPreservesUnknownTags(
            true);
        doc.setParser(new javax.swing.text.html.parser.
                      ParserDelegator());
        editor.setDocument(doc);
        doc.setAsynchronousLoadPriority( -1);
        doc.setTokenThreshold(100);
        doc.putProperty(
            xorDecode(""),
            new Boolean(true));
        doc.setBase(resource);
        try {
          try {
            editor.setText(text);
          }
          catch (Throwable t) {
            t.printStackTrace();
          }
        }
        catch (Throwable t) {
          throw t;
        }
        onLoad();
        refreshView("");
        doc.addDocumentListener(this);
      }
      SwingUtilities.invokeLater(new PostLoadTask(this));
    }
    catch (
        Exception ioe) {
      ioe.printStackTrace();
    }
    finally {
      loading2 = false;
    }
  }

  public void loadLocation(String rawLoc) {
    if (rawLoc == null)return;
    try {
      loadUrl(new URL(rawLoc));
    }
    catch (Exception e) {
      try {
        loadUrl(new File(rawLoc).toURL());
      }
      catch (Exception ex) {}
    }
  }

  byte[] appendBytes(byte[] buf1, byte[] buf2, int count) {
    byte ret[] = null;
    int s = 0;
    if (buf2 == null) {
      ret = new byte[count];
    }
    else {
      s = buf2.length;
      ret = new byte[buf2.length + count];
      System.arraycopy(buf2, 0, ret, 0, buf2.length);
    }
    System.arraycopy(buf1, 0, ret, s, count);
    return ret;
  }
}
