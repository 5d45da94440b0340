package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class EditorSettings extends JRootPane implements
  Serializable, ItemListener, HyperlinkListener,
  ChangeListener, MouseListener, MouseMotionListener,
  ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener,
  DropTargetListener, ComponentListener {

  private boolean ignoreChanges2 = false;

  private JEditorPane editor;

  JFileChooser fileChooser;
  JScrollPane scrollPane;
  JMenuItem firstMenuItem;
  JMenuItem openItem;
  JMenuItem pasteItem2;
  JMenuBar menuBar;
  JMenu fileMenu;
  JMenu editMenu;
  JMenu viewMenu;
  JMenuItem printItem;

  protected JButton backButton;
  protected JButton copyButton;
  protected JButton cutButton;
  protected JButton colorButton;

  Component focusComponent;

  JPanel statusPanel;

  static boolean clipboardHooked = false;

  StringBuffer logBuffer = new StringBuffer();

  boolean debugEnabled2 = false;
  boolean compressed = false;
  public static Hashtable registry = new Hashtable();
  static Class documentClass;

  public void insertHtml(String text) {
    String lastText = xorDecode("");
    if (text == null) {
      return;
    }

    text = HtmlTextUtil.replaceAll(text, xorDecode(""), "");
    text = HtmlTextUtil.replaceAll(text, xorDecode(""), "");
    text = HtmlTextUtil.replaceAll(text, xorDecode(""), "");
    text = HtmlTextUtil.replace(text, xorDecode(""), "");
    text = HtmlTextUtil.replace(text, xorDecode(""), "");
    text = HtmlTextUtil.replace(text, xorDecode(""), "");

    if (debugEnabled2) {
      new DebugDialog(text);
    }
    editor.requestFocus();
    int spaceStart = 0;
    int spaceEnd = 0;
    text = convert(text);
    HtmlDocument doc = (HtmlDocument) editor.getDocument();
    int pos = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
    //insert a space if we are at the start of the document:
    if (pos == doc.getStartElement().getStartOffset()) {
      Element iter = doc.getParagraphElement(pos);
      if (iter != null) {
        if (iter.getStartOffset() <= 1 &&
            (iter.getEndOffset() - iter.getStartOffset()) == 1) {

          SimpleAttributeSet set = new SimpleAttributeSet();
          set.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
          try {
            doc.insertString(pos, " ", set);
          }
          catch (Throwable e1) {
          }
        }
      }
    }

    editor.replaceSelection("");

    try {
      doc.createPosition(pos);

      if (text.startsWith(" ")) {
        spaceStart = 1;
      }
      if (text.endsWith(" ")) {
        spaceEnd = 1;
      }
    }
    catch (Throwable e1) {
    }

    try {

      //the document is empty:
      if (pos <= 1 && doc.getLength() <= 1 && doc.getStartElement().getStartOffset() <= 1) {
        doc.setOuterHTML(doc.getStartElement(),
            xorDecode("")
            + text +
            xorDecode(""));
        return;
      }
      if (pos < editor.getCaretPosition()) {
        pos += 1;
      }
      try {
        if (lastText.startsWith(xorDecode(""))) {

          if (text == null ||
              ((text.toLowerCase().indexOf(xorDecode("")) == -1) &&
               (text.toLowerCase().indexOf(xorDecode("")) == -1)
               ) ||
              ((text.toLowerCase().indexOf(xorDecode("")) == -1) &&
               (text.toLowerCase().indexOf(xorDecode("")) == -1)
               )) {

            doc.getCharacterElement(pos);
            Position editorPos2 = doc.createPosition(editor.getCaretPosition());

            Element topElement = doc.getParagraphElement(pos);

            int indexOfBlockTag = -1;
            String lowerText = text.trim().toLowerCase();

            String mimeRemainderString = null;

            HTML.Tag tmpTag = null;

            StringTokenizer st = new StringTokenizer(lowerText, "", true);

            //find the first block tag of the inserted text
            while (st.hasMoreTokens()) {
              String currentToken = st.nextToken();

              boolean breakFlag = false;

              if ( (currentToken.startsWith(xorDecode(""))) ||
                  (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.TABLE;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode("")))  ||
                       (currentToken.startsWith(xorDecode("")))){
                tmpTag = HTML.Tag.P;
                if (indexOfBlockTag > 1) {
                  breakFlag = true;
                }
                else {
                  indexOfBlockTag += currentToken.length();
                  continue;
                }
              }
              else if ( (currentToken.startsWith(xorDecode("")) ) ||
                       (currentToken.startsWith(xorDecode(""))) ){
                tmpTag = HTML.Tag.DIV;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode(""))) ){
                tmpTag = HTML.Tag.FORM;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode(""))) ){
                tmpTag = HTML.Tag.H1;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode(""))) ){
                tmpTag = HTML.Tag.H2;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))){
                tmpTag = HTML.Tag.H3;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))){
                tmpTag = HTML.Tag.H4;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))){
                tmpTag = HTML.Tag.H5;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))){
                tmpTag = HTML.Tag.H6;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode("")))
                       || (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.OL;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode("")))
                       || (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.UL;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode("")))
                       || (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.LI;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.CENTER;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.TR;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.TD;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.TH;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))){
                tmpTag = HTML.Tag.DL;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode("")))
                       || (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.DIR;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode("")))
                       || (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.DD;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.BLOCKQUOTE;
                breakFlag = true;
              }
              else if ( (currentToken.startsWith(xorDecode(""))) ||
                       (currentToken.startsWith(xorDecode("")))) {
                tmpTag = HTML.Tag.PRE;
                breakFlag = true;
              }
              else {
                //check if the tag is a supported internal tag
                if (!currentToken.equals("")) {
                  Enumeration enum2 = HtmlTagTable.getTags().keys();
                  boolean foundTagFlag = false;
                  while (enum2.hasMoreElements()){
                    String tempStrVal = (String) enum2.nextElement();
                    if (currentToken.startsWith(tempStrVal +  " ") ||
                        currentToken.startsWith(tempStrVal + "")){
                      tmpTag = new HTML.UnknownTag(tempStrVal);
                      foundTagFlag = true;
                      break;
                    }
                  }
                  if (foundTagFlag){
                    break;
                  }
                }
              }

              if (breakFlag) {
                break;
              }

              if (indexOfBlockTag == -1) {
                indexOfBlockTag = 0;
              }
              indexOfBlockTag += currentToken.length();
            }

            //split the text before the block tag from the rest
            if (indexOfBlockTag > -1) {
              if (tmpTag != null) {
                if (indexOfBlockTag <= 1) {
                  mimeRemainderString = text;
                  text = "";
                }
                else if (indexOfBlockTag > 1) {
                  mimeRemainderString = text.substring(indexOfBlockTag - 1);
                  text = text.substring(0, indexOfBlockTag - 1);
                }
              }
            }

            AbstractDocument.AbstractElement tmpaElm = (AbstractDocument.AbstractElement)topElement;
            tmpaElm.getIndex((AbstractDocument.AbstractElement) doc.getParagraphElement(pos));

            HTML.Tag topTag = (HTML.Tag) topElement.getAttributes().getAttribute(StyleConstants.NameAttribute);

            text = text.trim();

            if (tmpTag == HTML.Tag.P && topTag == HTML.Tag.P &&
                text.toLowerCase().startsWith(xorDecode(""))) {

              HTML.Tag topTopTag = (HTML.Tag) topElement.getParentElement().getAttributes().
                  getAttribute(StyleConstants.NameAttribute);
              Action ap = new HTMLEditorKit.InsertHTMLTextAction(xorDecode(""),
                  text,
                  topTopTag,
                  tmpTag);
              ap.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, xorDecode(""), 0));

            }
            else {
              Action ap = new HTMLEditorKit.InsertHTMLTextAction(xorDecode(""),
                  xorDecode("") +
                  (text.trim()),
                  topTag,
                  HTML.Tag.BR);
              ap.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, xorDecode(""), 0));

              doc.removeText(pos, 1);
            }
            //put the cursor back where it was
            editor.setCaretPosition(editorPos2.getOffset());

            if (mimeRemainderString != null &&
                mimeRemainderString.trim().length() > 0) {

              if (tmpTag instanceof HTML.UnknownTag){
                HTML.Tag topTopTag = (HTML.Tag) doc.getParagraphElement(editor.getCaretPosition()).getParentElement().getAttributes().
                    getAttribute(StyleConstants.NameAttribute);

                Action action1 = new HTMLEditorKit.InsertHTMLTextAction(xorDecode(""),
                    xorDecode("") +
                    (mimeRemainderString.trim()),
                    topTopTag,
                    HTML.Tag.P);
                action1.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, xorDecode(""), 0));
                editor.setCaretPosition(editorPos2.getOffset() - 1);
              }
              else {
                HTML.Tag topTopTag = (HTML.Tag) doc.getParagraphElement(
                    editor.getCaretPosition()).getParentElement().getAttributes().
                    getAttribute(StyleConstants.NameAttribute);

                Action action1 = new HTMLEditorKit.InsertHTMLTextAction(
                    xorDecode(""),
                    (mimeRemainderString.trim()),
                    topTopTag,
                    tmpTag);
                action1.actionPerformed(new ActionEvent(editor,
                  ActionEvent.ACTION_PERFORMED, xorDecode(""), 0));
                editor.setCaretPosition(editorPos2.getOffset() - 1);
                try {
                  doc.remove(editor.getCaretPosition(), 1);
                }
                catch (Throwable e1) {
                  e1.printStackTrace();
                }
              }
            }
          }
          else {
            ( (HTMLEditorKit) editor.getEditorKit()).insertHTML(doc,
                pos,
                xorDecode("") + text,
                0, 0, HTML.Tag.BR);
          }
        }
        else {
          ( (HTMLEditorKit) editor.getEditorKit()).insertHTML(doc,
              pos,
              xorDecode("") +
              text,
              0, 0, HTML.Tag.BR);

        }
      }
      catch (Throwable e) {
        e.printStackTrace();
        if (lastText.startsWith(xorDecode(""))) {
          ( (HTMLEditorKit) editor.getEditorKit()).insertHTML(doc,
              editor.getCaretPosition(),
              xorDecode(""), 0,
              0, HTML.Tag.BR);

          Element e2 = doc.getCharacterElement(editor.getCaretPosition()+1);
          doc.insertAfterEnd(e2,
              xorDecode("") +
              text);

        }
        else {
          ( (HTMLEditorKit) editor.getEditorKit()).insertHTML(doc,
              editor.getCaretPosition(),
              xorDecode("") +
              text,
              0, 0, HTML.Tag.BR);

        }
      }
      doc.getCharacterElement(pos - 1);

      Element temp = doc.getCharacterElement(pos + 1);
      int temp2 = temp.getStartOffset();
      int spaceWindow = temp.getEndOffset() - temp.getStartOffset();

      if (false) {
        if (temp.getAttributes().getAttribute(StyleConstants.NameAttribute) ==
            HTML.Tag.BR) {

          if (temp2 < 0 || (temp2 + spaceWindow) > doc.getLength()) {
            return;
          }

          try {

            if (spaceStart == 1){
              doc.removeText(temp2, spaceWindow);

            }
            else if (lastText.startsWith(xorDecode(""))) {
              if (!text.equals(xorDecode("")) &&
                  !text.trim().equals("")
                  ) {
                if (doc.getText(temp2 - 1 + spaceWindow + 2, 1).equals(" ")) {

                  doc.removeText(temp2 - 1, spaceWindow + 3);
                }
                else {
                  doc.removeText(temp2 - 1, spaceWindow + 2);
                }
              }
              else {
                doc.removeText(temp2-1, spaceWindow + 2);

              }

            }
            else {
              doc.removeText(temp2 - 1, spaceWindow + 1);
            }

          }
          catch(Throwable e2){

            doc.removeText(temp2, spaceWindow);

          }
        }
      }

      if (text != null &&
          ( (text.toLowerCase().indexOf(xorDecode("")) != -1) ||
           (text.toLowerCase().indexOf(xorDecode("")) != -1)
           ) &&
          ( (text.toLowerCase().indexOf(xorDecode("")) != -1) ||
           (text.toLowerCase().indexOf(xorDecode("")) != -1))
          ) {
        refreshView("");
      }

    }
    catch (Throwable e1) {
      e1.printStackTrace();
    }

  }

  public void appendText2(String text) {
    setHtml("");
    setHtmlText(normalizeSpaces(text));
  }

  public void setContent(String content){
    try {
      setHtml("");
      setHtml2(normalizeSpaces(content));
    }
    catch (Throwable e) {
    }
  }

  //replaces special characters and repeated spaces with their encoded forms
  public String normalizeSpaces(String text){
    StringTokenizer st = new StringTokenizer(text, xorDecode(""), true);
    StringBuffer ret = new StringBuffer("");
    String previousToken = "";

    while (st.hasMoreTokens()) {
      String currentToken = st.nextToken();

      if (currentToken.equals("")) {
        ret.append(xorDecode(""));
      }
      else if (currentToken.equals("")) {
        ret.append(xorDecode(""));
      }
      else if (currentToken.equals("\t")) {
        ret.append(xorDecode(""));
      }
      else if (currentToken.equals("\n")) {
        ret.append(xorDecode(""));
      }
      else if (currentToken.equals(" ")) {
        if (previousToken.equals(" ")) {
          ret.append(xorDecode(""));
          previousToken = xorDecode("");
          continue;
        }
        ret.append(currentToken);
      }
      else {
        ret.append(currentToken);
      }
      previousToken = currentToken;
    }

    return ret.toString();
  }

  void insertPlainText(String text) {
    if (text == null) {
      return;
    }

    if (debugEnabled2) {
      new DebugDialog(text);
    }

    editor.requestFocus();
    text = convert(text);

    HtmlDocument doc = (HtmlDocument) editor.getDocument();
    int pos = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());

    editor.replaceSelection("");

    try {
      //at the top, insert a space first
      if (editor.getCaretPosition() == 0) {

        doc.getTextStore().insertString(0, " ");
      }
      if (text.startsWith(" ")) {
        doc.insertString(pos, " ", null);
        doc.getTextStore().insertString(pos, " ");
      }
      else {
        doc.insertString(pos, " ", null);
      }
    }
    catch (Throwable e1) {
    }

    try {
      if (doc.getEnclosingElement(pos) != null || doc.getEnclosingBlock(pos) != null) {

        if (pos == doc.getEnclosingParagraph(pos).getStartOffset()) {
          pos += 1;
          ( (HTMLEditorKit) editor.getEditorKit()).insertHTML(doc,
              pos,
              xorDecode("") +
              text + " ",
              0, 0, HTML.Tag.BR);

        }
        else {
          ((HTMLEditorKit) editor.getEditorKit()).insertHTML(doc, pos,
              xorDecode("") +
              text + " ",
              0, 0, HTML.Tag.BR);
        }

        if (!clipboardHooked) {
          //remove the BR left after the insertion:
          doc.getCharacterElement(pos - 1);
          Element e = doc.getCharacterElement(pos);
          int temp = e.getStartOffset();
          int temp2 = e.getEndOffset() - e.getStartOffset();

          if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) ==
              HTML.Tag.BR) {
            if (temp < 0 || (temp + temp2) > doc.getLength()) {
              return;
            }
            if (!clipboardHooked) {
              doc.acquireWriteLock();
              doc.remove(temp, temp2);
              doc.releaseWriteLock();
            }
          }
        }
      }
      else {
        //the document is empty:
        if (pos == 1 && doc.getLength() == 1 && doc.getStartElement().getStartOffset() == 1) {
          doc.setOuterHTML(doc.getStartElement(),
              xorDecode("") + text + xorDecode(""));
          return;
        }
        if (pos <= doc.getStartElement().getStartOffset()) {
          pos = doc.getStartElement().getStartOffset() + 1;
        }
        if (pos < editor.getCaretPosition()) {
          pos += 1;
        }
        ( (HTMLEditorKit) editor.getEditorKit()).insertHTML(doc,
            pos,
            xorDecode("") +
            text,
            0, 0, HTML.Tag.BR);

        if (!clipboardHooked) {
          doc.getCharacterElement(pos - 1);
          Element e = doc.getCharacterElement(pos);
          int temp = e.getStartOffset();
          int temp2 = e.getEndOffset() - e.getStartOffset();

          if (e.getAttributes().getAttribute(StyleConstants.NameAttribute) ==
              HTML.Tag.BR) {
            if (temp < 0 || (temp + temp2) > doc.getLength()) {
              return;
            }
            if (!clipboardHooked) {
              doc.acquireWriteLock();
              doc.remove(temp, temp2);
              doc.releaseWriteLock();
            }
          }
        }
      }
      refreshView("");
    }
    catch (Throwable ioe) {
      ioe.printStackTrace();
    }
  }

  public void clearLog() {
    logBuffer.setLength(0);

  }

  public void appendBuffer(String s) {
    logBuffer.append(s);
  }

  public void flushBuffer() {
    setHtml2(logBuffer.toString());
  }

  public int getTextLength() {
    return getHtml().length();
  }
}
