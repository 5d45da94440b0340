package obnotia.administration.renderers;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

public class EditorSettings extends JRootPane implements Serializable,
  ItemListener,
  HyperlinkListener,
  ChangeListener,
  MouseListener,
  MouseMotionListener,
  ActionListener,
  ContainerListener,
  CaretListener,
  DocumentListener,
  KeyListener,
  DropTargetListener,
  ComponentListener {

  int mode = 0;
  private JEditorPane editor;

  JToolBar toolBar = new JToolBar();
  JPopupMenu popupMenu;
  JFileChooser fileChooser;
  Hashtable attributes;
  JMenuItem firstMenuItem;
  JMenuItem saveItem;
  JMenuItem findItem;
  protected JButton boldButton;
  protected JButton italicButton;
  protected JButton backButton;
  private PropertyChangeSupport changeSupport;
  private boolean inLoad = false;
  private boolean ignoreChanges2 = false;
  public static boolean advancedKeys = false;
  public static String baseHref = "";

  private static boolean initialized = false;
  boolean dirty3 = false;
  int matchStart = -1;
  int matchEnd = -1;
  boolean locked = false;
  Cursor waitCursor;
  boolean busy2 = false;
  JFileChooser exportChooser;

  public static Hashtable registry = new Hashtable();
  Vector documentListeners;
  Vector clickListeners;
  Vector keyListeners;
  boolean stopped = false;
  int dragIndex = -1;
  String dragSource;
  boolean mouseCaptured = false;
  static boolean globalFlag = false;
  int anchorOffset = 0;
  static Vector dropListeners = new Vector();
  boolean dropEnabled = false;
  KeyEvent lastKeyEvent;
  KeyEvent pendingKeyEvent;

  static Class documentClass;

  /**
   * Forward mouse events coming from components other than the editor
   * to the registered mouse listeners
   */
  protected void dispatchMouseEvent(MouseEvent mouseEvent) {

    if (clickListeners == null) {
      return;
    }

    if (mouseEvent.getSource() == editor) {
      return;
    }

    for (int i=0; i < clickListeners.size(); i++) {
      MouseListener recipient = (MouseListener) clickListeners.elementAt(i);
      int type = mouseEvent.getID();
      if (type == MouseEvent.MOUSE_CLICKED) {
        recipient.mouseClicked(mouseEvent);
      }
      else if (type == MouseEvent.MOUSE_ENTERED) {
        recipient.mouseEntered(mouseEvent);
      }
      else if (type == MouseEvent.MOUSE_EXITED) {
        recipient.mouseExited(mouseEvent);
      }
      else if (type == MouseEvent.MOUSE_PRESSED) {
        recipient.mousePressed(mouseEvent);
      }
      else if (type == MouseEvent.MOUSE_RELEASED) {
        recipient.mouseReleased(mouseEvent);
      }
    }
  }

  /**
   * Forward key events coming from components other than the editor
   * to the registered key listeners
   */
  protected void dispatchKeyEvent(KeyEvent keyEvent) {

    if (keyListeners == null) {
      return;
    }

    if (keyEvent.getSource() == editor) {
      return;
    }

    for (int i=0; i < keyListeners.size(); i++) {
      KeyListener recipient = (KeyListener) keyListeners.elementAt(i);
      int type = keyEvent.getID();
      if (type == KeyEvent.KEY_TYPED) {
        recipient.keyTyped(keyEvent);
      }
      else if (type == KeyEvent.KEY_PRESSED) {
        recipient.keyPressed(keyEvent);
      }
      else if (type == KeyEvent.KEY_RELEASED) {
        recipient.keyReleased(keyEvent);
      }
    }
  }

  /**
   * Mark the document as changed and forward the event
   * to the registered document listeners
   */
  protected void dispatchDocumentEvent(DocumentEvent documentEvent, DocumentEvent.EventType eventType) {

    stopped = true;
    if (documentListeners == null) {
      return;
    }

    for (int i=0; i < documentListeners.size(); i++) {
      DocumentListener recipient = (DocumentListener) documentListeners.elementAt(i);
      if (eventType == DocumentEvent.EventType.CHANGE) {
        recipient.changedUpdate(documentEvent);
      }
      else if (eventType == DocumentEvent.EventType.INSERT) {
        recipient.insertUpdate(documentEvent);
      }
      else if (eventType == DocumentEvent.EventType.REMOVE) {
        recipient.removeUpdate(documentEvent);
      }
    }
  }

  /**
   * Set the current marker index and its group id;
   * a null group id is built from the index
   */
  public void setMarker(int markerIndex, String groupId) {

    dragIndex = markerIndex;
    if (groupId == null) {
      dragSource = xorDecode("") + dragIndex + xorDecode("");
    }
    else {
      dragSource = groupId;
    }
  }

  /**
   * Set the flag returned by isPending()
   */
  public void setPending(boolean flag) {
    mouseCaptured = flag;
  }

  /**
   * Return the flag set by setPending()
   */
  public boolean isPending() {

    return mouseCaptured;
  }

  /**
   * Clear the current marker
   */
  public void clearMarker() {
    dragIndex = -1;
  }

  /**
   * Get index of current marker, or -1 if none is set
   */
  public int getMarkerIndex() {

    return dragIndex;
  }

  /**
   * Document listener callback method.
   * Called when document is changed
   *
   * @param documentEvent event
   */
  public void changedUpdate(DocumentEvent documentEvent) {
    dispatchDocumentEvent(documentEvent, DocumentEvent.EventType.CHANGE);
  }

  /**
   * Document listener callback method.
   * Called when document is changed
   *
   * @param documentEvent event
   */
  public void insertUpdate(DocumentEvent documentEvent) {
    dispatchDocumentEvent(documentEvent, DocumentEvent.EventType.INSERT);
  }

  /**
   * Document listener callback method.
   * Called when document is changed
   *
   * @param documentEvent event
   */
  public void removeUpdate(DocumentEvent documentEvent) {
    dispatchDocumentEvent(documentEvent, DocumentEvent.EventType.REMOVE);
  }

  /**
   * Set global flag shared by all instances
   */
  public void setGlobalFlag(boolean aFlag) {

    globalFlag = aFlag;
  }

  /**
   * Set anchor character position
   */
  public void setAnchorOffset(int anOffset) {
    anchorOffset = anOffset;
  }

  /**
   * Get anchor character position
   */
  public int getAnchorOffset() {
    return anchorOffset;
  }

  protected void finalize() throws Throwable {

    try {
      removeActionListeners();
      uninstallKeyBindings();
      if (popupMenu != null) {
        popupMenu.removeAll();
        popupMenu.setInvoker(null);
      }
      dropListeners.removeElement(this);
      ((EditableHtmlDocument) editor.getDocument()).pendingElements.clear();
      for (int i=0; i < dropListeners.size(); i++) {
        ((EditorSettings) dropListeners.elementAt(i)).installKeyBindings();
      }
    }
    catch (Throwable ex) {
    }

    super.finalize();
  }

  public void removeNotify() {

    try {
      removeActionListeners();
      uninstallKeyBindings();
      if (popupMenu != null) {
        popupMenu.removeAll();
        popupMenu.setInvoker(null);
      }
      dropListeners.removeElement(this);
      ((EditableHtmlDocument) editor.getDocument()).pendingElements.clear();
      for (int i=0; i < dropListeners.size(); i++) {
        ((EditorSettings) dropListeners.elementAt(i)).installKeyBindings();
      }
    }
    catch (Throwable ex) {
    }
    try {
      super.removeNotify();
    }
    catch (Throwable ex) {
    }
  }

  public void addNotify() {

    super.addNotify();
    dropListeners.addElement(this);
  }

  /**
   * Remove all property change listeners from the registered actions
   */
  public void removeActionListeners() {

    try {
      Enumeration enumeration = attributes.elements();
      while (enumeration.hasMoreElements()) {
	  AbstractAction action = (AbstractAction) enumeration.nextElement();
        PropertyChangeListener[] propertyChangeListeners = action.getPropertyChangeListeners();
        for (int i=0; i < propertyChangeListeners.length; i++) {
          action.removePropertyChangeListener(propertyChangeListeners[i]);
        }
      }
    }
    catch (Throwable ex) {
    }
  }

  /**
   * Make adjustments to standard keymap
   */
   public void installKeyBindings() {

    Keymap keymap = editor.getKeymap();

    if (advancedKeys) {
      keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_MASK), new CopyAction(this));
    }
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), new CopyAction(this));
    keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK), new SelectAllAction(this));
  }

  /**
   * Remove bindings from standard keymap
   */
   public void uninstallKeyBindings() {

    Keymap keymap = editor.getKeymap();

    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));

    if (advancedKeys) {
      keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.META_MASK));
      keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.META_MASK));
      keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.META_MASK));
    }

    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, KeyEvent.SHIFT_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.SHIFT_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_G, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_M, KeyEvent.CTRL_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
    keymap.removeKeyStrokeBinding(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
  }

  public boolean isDropEnabled() {
    return dropEnabled;
  }

  public void setDropEnabled(boolean enable) {
    dropEnabled = enable;
  }

  public void ignoreKeyEvent(KeyEvent evt) {
    if (!this.isDropEnabled()) {
    }
  }

  /**
   * Merge a paragraph that directly follows a list
   * into the last item of that list
   */
  boolean mergeParagraphAt(int offset, EditableHtmlDocument aHtmlDocument, KeyEvent ev) throws Exception {

    Element aListBlock = aHtmlDocument.getNearestListAt(offset - 1);
    if (aListBlock != null && offset == aListBlock.getEndOffset()) {
      Element aListItem = aHtmlDocument.getNearestListItemAt(offset - 1);

      Element aListBlock1 = aListBlock;
      Element aBlock = aListBlock1.getParentElement();

      int positionInBlock = ((AbstractDocument.AbstractElement) aBlock).getIndex((AbstractDocument.AbstractElement) aListBlock1);
      if (positionInBlock < aBlock.getElementCount() - 1) {
        // try to merge elements
        if (StyleMetrics.hasTag(aBlock.getElement(positionInBlock + 1), HTML.Tag.P)) {
          // found paragraph following list - merge it into the list item
          // at the end of this list

          Element aParagraph = aBlock.getElement(positionInBlock + 1);
          String paragraphText = getHtmlRange(aParagraph.getStartOffset(), aParagraph.getEndOffset());

          int resultOffset = aListItem.getEndOffset();

          aHtmlDocument.setOuterHTML
            (aListItem, xorDecode("") +
             getHtmlRange(aListItem.getStartOffset(), aListItem.getEndOffset()) +
             paragraphText + xorDecode(""));

          // now, remove last paragraph
          try {
            int savedOffset = aParagraph.getEndOffset() - aParagraph.getStartOffset();
            if (aParagraph.getStartOffset() + savedOffset > aHtmlDocument.getLength()) {
              savedOffset = aHtmlDocument.getLength() - aParagraph.getStartOffset();
            }
            aHtmlDocument.remove(aParagraph.getStartOffset(), savedOffset);
          }
          catch (Throwable ex) {
          }

          // now, adjust caret position

          editor.setCaretPosition(resultOffset);
          ev.consume();

          if (baseHref.startsWith(xorDecode(""))) {
            setEditorEnabled(false);
          }
          return true;
        }
      }
    }
    return false;
  }

  public void keyPressed(KeyEvent ev) {

    lastKeyEvent = ev;
    pendingKeyEvent = ev;
    try {
      if (ev.getKeyCode() == KeyEvent.VK_SHIFT && ev.isControlDown()) {
        if (!baseHref.startsWith(xorDecode(""))) {
          if (ev.getKeyLocation() == KeyEvent.KEY_LOCATION_RIGHT) {
            editor.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
          }
          else {
            editor.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
          }
        }
        else {
          if (editor.getComponentOrientation() == ComponentOrientation.LEFT_TO_RIGHT) {
            editor.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
          }
          else {
            editor.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
          }
        }
      }
      if (ev.getKeyCode() == KeyEvent.VK_C & ev.isControlDown()) {
        if (baseHref.startsWith(xorDecode(""))) {
          copySelection();
          ev.consume();
        }
      }
    }
    catch (Throwable ex) {
    }

    handleKeyEvent(ev);
  }

  void handleKeyEvent(KeyEvent ev) {
  }

  public void keyReleased(KeyEvent ev) {
    if (pendingKeyEvent == null) {
      return;
    }
    if (baseHref.startsWith(xorDecode(""))) {
      if (pendingKeyEvent.isConsumed()) {
        setEditorEnabled(true);
      }
    }
  }

  /**
   * This method should do nothing
   */
  public void keyTyped(KeyEvent ev) {
  }

  public AttributeSet findComponentAttributes(Component aComponent, JEditorPane aPane) {

    View rootView = aPane.getUI().getRootView(aPane);
    for (int i=0; i < rootView.getViewCount(); i++) {
      View section = rootView.getView(i);

      if (section instanceof ComponentView) {
        Component component = ((ComponentView) section).getComponent();
        if (aComponent == component) {
          return section.getAttributes();
        }
      }

      if (section.getViewCount() > 0) {
        AttributeSet savedAttrs = findViewAttributes(section, aComponent);
        if (savedAttrs != null) {
          return savedAttrs;
        }
      }
    }
    return null;
  }

  protected AttributeSet findViewAttributes(View aView, Component aChildComponent) {

    for (int i=0; i < aView.getViewCount(); i++) {
      View section = aView.getView(i);

      if (section instanceof ComponentView) {
        Component component = ((ComponentView) section).getComponent();
        if (aChildComponent == component) {
          return section.getAttributes();
        }
      }

      if (section.getViewCount() > 0) {
        AttributeSet savedAttrs = findViewAttributes(section, aChildComponent);
        if (savedAttrs != null) {
          return savedAttrs;
        }
      }
    }
    return null;
  }

  /**
   * Load class by name
   *
   * @param aClassName name of class
   * @return class
   */
  static Class loadClass(String aClassName) {

    try {
      return Class.forName(aClassName);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  static JEditorPane getEditorPane(EditorSettings aEditorSettings) {
    return aEditorSettings.editor;
  }

  /**
   * Decode a string stored with a repeating five-value XOR key
   */
  private static String xorDecode(String encoded) {
    if (encoded.length() == 0) return encoded;

    char[] chars = encoded.toCharArray();
    int index = 0;
    do {
      int key;
      switch (index % 5) {
        case 0:
          key = 9;
          break;
        case 1:
          key = 86;
          break;
        case 2:
          key = 18;
          break;
        case 3:
          key = 122;
          break;
        default:
          key = 46;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < chars.length);
    return new String(chars);
  }
}
