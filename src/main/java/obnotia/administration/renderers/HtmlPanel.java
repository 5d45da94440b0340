/*
 * AWT panel that hosts one EditorSettings component filling a BorderLayout and exposes a flat set
 * of setters and getters that forward to it. The constructor first sets a system property from
 * decoded strings, ignoring any failure, then builds and adds the editor. From then on each public
 * method delegates to the editor field. The earlier forwarders check editor for null and fall back
 * to doing nothing or returning an empty string, while clearDocument and the methods after it call
 * the editor directly.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.text.html.StyleSheet;

public class HtmlPanel extends Panel {

  /**
   * Assigned once in the constructor; being package-visible, it can be replaced by other code in
   * this package.
   */
  EditorSettings editor;

  public HtmlPanel() {
    super();
    try {
      // Both catches swallow failures from setting the property; a SecurityException is a
      // RuntimeException, so the outer catch absorbs it and construction carries on.
      try {
        System.setProperty(decodeString(""), decodeString(""));
      } catch (NoSuchMethodError ex) {
      }
    } catch (Exception ex) {
    }
    setLayout(new BorderLayout());
    editor = new EditorSettings();
    add(editor);
  }

  public void init() {
  }

  /**
   * Calls paint directly, skipping the background fill that AWT's default update performs before
   * painting.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void setText(String text) {
    if (editor != null)
      editor.setContent(text);
  }

  public void setCss(String css) {
    if (editor != null)
      editor.addStyleRule(css);
  }

  public void setBaseUrl(String url) {
    if (editor != null)
      editor.setBaseHref(url);
  }

  public void setTitle(String value) {
    if (editor != null)
      editor.setTitle(value);
  }

  public void setFooter(String value) {
    // Footer and header are written straight into the editor's fields rather than through a
    // setter.
    if (editor != null)
      editor.footerHtml = value;
  }

  public void setHeader(String value) {
    if (editor != null)
      editor.headerHtml = value;
  }

  public void setEditable(boolean value) {
    if (editor != null)
      editor.setEditorEnabled(value);
  }

  public void setWordWrap(boolean value) {
    if (editor != null)
      editor.setWordWrap(value);
  }

  public String getHtml() {
    return editor != null ? editor.getHtml() : "";
  }

  public String getPlainText() {
    return editor != null ? editor.getAllText() : "";
  }

  /**
   * The flag is passed to the editor's setDebugMode.
   */
  public void setSpellCheck(boolean value) {
    if (editor != null)
      editor.setDebugMode(value);
  }

  public String getSelection() {
    return editor != null ? editor.getSelectionHtml() : "";
  }

  public void setStyle(String styleSelector) {
    if (editor != null)
      editor.applyCssClass(styleSelector);
  }

  public void setFilePath(String url) {
    if (editor != null)
      editor.setStyleSheetUrl(url);
  }

  /**
   * From here on the editor is dereferenced without a null check.
   */
  public void clearDocument() {
    editor.setHtml("");
  }

  public void insertHtml(String s) {
    editor.insertHtml(s);
  }

  public void undo() {
    editor.undo();
  }

  public int getCaretPosition() {
    return editor.getCaretPosition();
  }

  public int getDocumentLength() {
    return editor.getTextLength();
  }

  public String getTextRange(int start, int end) {
    return editor.getTextRange(start, end);
  }

  public String getHtmlRange(int start, int end) {
    return editor.getHtmlRange(start, end);
  }

  public void setStatus(String status) {
    editor.setStatusText(status);
  }

  public String getHtmlSource() {
    return editor.getSourceText();
  }

  public String getSelectedText() {
    return editor.getSelectionAsText();
  }

  public void setStyleSheet(StyleSheet styleSheet, String styleId) {
    editor.importStyleSheet(styleSheet, styleId);
  }

  public void setLanguage(String language) {
    editor.applyStyles(language);
  }

  public void setEncoding(String encoding) {
    editor.setSaveEncoding(encoding);
  }

  public String getTitle() {
    return editor.getTitle();
  }

  public String getStatus() {
    return editor.getStatus();
  }

  public EditorSettings getEditor() {
    return editor;
  }

  /**
   * Same character-by-character XOR routine as in CssName, but with its own five constants; index
   * 3, for example, is XORed with 84.
   */
  private static String decodeString(String text_) {
    if (text_.length() == 0) return text_;
    char text[] = text_.toCharArray();
    int size = text.length;
    boolean quit = size > 1;
    int i = 0;
    do {
      if (!quit) {
        int p = i;
        do {
          char c = text[p];
          p = i % 5;
          switch (p) {
            case 0: // '\0'
              p = 116;
              break;

            case 1: // '\001'
              p = 50;
              break;

            case 2: // '\002'
              p = 31;
              break;

            case 3: // '\003'
              p = 84;
              break;

            case 4: // '\004'
              p = 115;
              break;
          }
          text[i] = (char) (c ^ p);
          p = i++;
        } while (size == 0);
        quit = true;
      } else {
        if (i >= size) {
          return new String(text);
        }
        quit = false;
      }
    } while (true);
  }
}
