package obnotia.administration.renderers;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.AccessController;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Keymap;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;
import obnotia.administration.renderers.parsers.HtmlParser;

/**
 * Root pane hosting an HTML editor pane.
 */
public class DocumentContainer extends JRootPane implements Serializable, ItemListener, HyperlinkListener, ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener {
   int mode = 0;
   private JEditorPane editor;
   JToolBar toolBar = new JToolBar();
   JPopupMenu popupMenu;
   JFileChooser fileChooser;
   JMenuItem firstMenuItem;

   JMenuBar menuBar;

   JMenuItem saveItem;
   JMenuItem replaceItem;
   JMenuItem printItem;
   JMenuItem copyItem;
   JMenuItem cutItem;
   JMenuItem aboutItem;
   JMenuItem pasteItem;
   JMenuItem findItem;
   JMenuItem copyItem2;
   protected JButton backButton;
   JLabel statusLabel;
   boolean initializing = false;

   int activeTab = 0;

   boolean dirty2;

   private static String[] defaultLabels = {"", xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode("")};
   String[] buttonLabels = {xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode(""), xorDecode("")};

   boolean ignoreErrors = false;
   static Hashtable elementCache = new Hashtable();

   private PropertyChangeSupport changeSupport;
   JTabbedPane tabbedPane;
   private boolean modified;
   private boolean autoSave;
   private boolean loading;
   private boolean busy;
   private boolean inLoad = false;

   private boolean ignoreChanges2 = false;
   String filePath;

   static boolean allowEditing = true;

   public static String baseHref = "";

   int caretPosition = 0;

   JPopupMenu contextMenu;

   JPopupMenu imagePopup;

   boolean cleanHtml = true;

   static boolean defaultStyles = true;

   public static boolean debugMode = false;

   /**
    * Page format used for printing.
    */
   PageFormat pageFormat = null;

   HtmlStyleResolver primaryDocument;
   HtmlStyleResolver printStyles;
   HtmlStyleResolver clipboardDocument;

   boolean documentLoaded = false;

   Point lastClickPoint = null;

   private MouseEvent pressEvent = null;
   private MouseEvent releaseEvent = null;
   int clickCount = 0;
   int selectionAnchor = 0;

   String encoding = null;

   String pendingLink = null;
   boolean beforeLoad = false;

   private static int counter;
   String extraCss = null;

   public static Hashtable registry = new Hashtable();
   int blinkRate = 0;

   static boolean devMode = false;
   public Properties settings;
   String backupPath = null;
   String hiddenComponents = null;
   boolean drawGuides = false;
   boolean pendingRepaint = false;
   boolean linksEnabled = false;
   static boolean snapToGrid = true;
   Keymap editorKeymap;
   public boolean loaded = false;
   String baseHref2 = null;

   Vector documentListeners;
   Vector clickListeners;
   Vector keyListeners;
   boolean stopped = false;
   static Class cachedClass;
   static Class baseClass;

   public void loadContent(String html, URL base) {
      stopped = false;
      try {
         html = convert(html);
         int k = -1;
         k = editor.getCaretPosition();
         StyleSheet s = ((HTMLEditorKit) editor.getEditorKit()).getStyleSheet();
         HtmlStyleResolver t = new HtmlStyleResolver(this);
         t.setBase(base);
         if (s != null) {
            t.addStyleSheet(s);
         }
         if (extraCss != null) {
            t.addRule(extraCss);
         }
         importStyleSheet(t, filePath);
         synchronized (editor.getTreeLock()) {
            HtmlDocument doc = new HtmlDocument(t);
            doc.setPreservesUnknownTags(true);
            doc.setParser(new HtmlParser());
            doc.setPreservesUnknownTags(true);
            editor.setDocument(doc);
            doc.setAsynchronousLoadPriority(-1);
            doc.setTokenThreshold(100);
            doc.putProperty(xorDecode(""), new Boolean(true));
            doc.setBase(base);
            if (html.equals("")) {
               if (baseHref.startsWith(xorDecode(""))) {
                  editor.setText(xorDecode(""));
                  editor.selectAll();
                  editor.replaceSelection("");
               }
            } else {
               try {
                  try {
                     editor.setText(html);
                  } catch (Throwable e) {
                  }
               } catch (Throwable e) {
                  throw e;
               }
            }
            onLoad();
            doc.addDocumentListener(this);
            try {
               if (k < doc.getBodyElement().getStartOffset()) {
                  k = doc.getBodyElement().getStartOffset();
               }
               editor.setCaretPosition(k);
            } catch (Exception e) {
               editor.setCaretPosition(0);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public String toRelativeUrl(String address) {
      URI u;
      try {
         u = new URI(URLEncoder.encode(address));
         URL b = ((HTMLDocument) editor.getDocument()).getBase();
         if (b == null) {
            return address;
         }
         String baseAddress = b.toString();
         URI base = new URI(URLEncoder.encode(baseAddress.substring(0, baseAddress.lastIndexOf("") + 1)));
         URI relative = base.relativize(u);
         if (address.startsWith(xorDecode("")) || address.startsWith(xorDecode(""))) {
            return address;
         }
         if (baseAddress.startsWith(xorDecode("")) || baseAddress.startsWith(xorDecode(""))) {
            return address;
         }
         String p;
         if (u.normalize() == relative) {
            p = u.normalize().getPath();
            String file = p.substring(p.lastIndexOf(""));
            String dir = p.substring(0, p.lastIndexOf(""));
            String dir2 = base.getPath();
            if ((dir + "").equals(dir2)) {
               p = file.substring(file.indexOf("") + 1);
            } else {
               int index2 = 0;
               StringTokenizer t = new StringTokenizer(dir2, "", true);
               String p2;
               p2 = "";
               String buffer = "";
               while (t.hasMoreTokens()) {
                  String token = t.nextToken();
                  buffer += token;
                  if (dir.startsWith(buffer)) {
                     index2 = buffer.length();
                  } else {
                     if (!token.equals("")) {
                        p2 += xorDecode("");
                     }
                  }
               }
               p = p2 + dir.substring(index2) + file;
            }
         } else {
            p = relative.toString();
         }
         p = p.replace('+', ' ');
         return p;
      } catch (Throwable e) {
         return address;
      }
   }

   /**
    * Loads an external CSS file relative to the document base.
    *
    * @param address A URL address of a CSS file.
    */
   public void setStyleSheetUrl(String address) {
      filePath = address;
      StyleSheet s = ((HTMLDocument) editor.getDocument()).getStyleSheet();
      importStyleSheet(s, address);
   }

   public void importStyleSheet(StyleSheet s, String url) {
      if (url == null) {
         return;
      }
      synchronized (editor.getTreeLock()) {
         if (filePath != null) {
            try {
               if (baseHref.startsWith(xorDecode("")) || baseHref.startsWith(xorDecode(""))) {
                  URL u = new URL(s.getBase(), filePath);
                  s.importStyleSheet(u);
               } else {
                  HtmlStyleResolver style = new HtmlStyleResolver(this);
                  URL u = new URL(s.getBase(), filePath);
                  style.importStyleSheet(u);
                  s.addStyleSheet(style);
               }
               reloadEditor();
            } catch (Throwable e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Adds a CSS rule to the current document's style sheet.
    *
    * @param rule A style rule.
    */
   public void addStyleRule(String rule) {
      try {
         ((HTMLDocument) editor.getDocument()).getStyleSheet().addRule(rule);
         reloadEditor();
      } catch (Throwable e) {
      }
   }

   public void setStylesEnabled(boolean rule) {
      allowEditing = rule;
   }

   public void setRenderingEnabled(boolean rule) {
      cleanHtml = rule;
   }

   public int getFontSize() {
      return blinkRate;
   }

   public void setFontSize(int size) {
      blinkRate = size;
   }

   public void refresh() {
      updateLookAndFeel();
   }

   public void setDebugMode(String mode) {
      boolean state = (Boolean.valueOf(mode)).booleanValue();
      devMode = state;
   }

   public void applyStyles(String fileName) {
      try {
         AccessController.doPrivileged(new PropertiesLoader(this, fileName));
         localizeComponent(this);
         if (popupMenu != null) {
            localizePopup(popupMenu);
         }
         if (contextMenu != null) {
            localizePopup(contextMenu);
         }
         if (imagePopup != null) {
            localizePopup(imagePopup);
         }
         if (tabbedPane != null) {
            localizeTabs(tabbedPane);
         }
      } catch (Throwable e) {
      }
   }

   public void localizeMenu(JMenu menu) {
      if (settings == null) {
         return;
      }
      localizeButton(menu);
      for (int i = 0; i < menu.getItemCount(); i++) {
         JMenuItem item = menu.getItem(i);
         if (item instanceof JMenu) {
            localizeMenu((JMenu) item);
         } else if (item instanceof AbstractButton) {
            localizeButton((AbstractButton) item);
         } else if (item instanceof JMenuItem) {
            localizeButton((AbstractButton) item);
         }
      }
   }

   public void localizePopup(JPopupMenu menu) {
      if (settings == null) {
         return;
      }
      MenuElement[] elements = menu.getSubElements();
      for (int i = 0; i < elements.length; i++) {
         Component c = elements[i].getComponent();
         if (c instanceof AbstractButton) {
            localizeButton((AbstractButton) c);
         }
      }
   }

   public void localizeTabs(JTabbedPane tabbedPane) {
      if (settings == null) {
         return;
      }
      for (int i = 0; i < tabbedPane.getTabCount(); i++) {
         String s = tabbedPane.getTitleAt(i).trim().toLowerCase().replace(' ', '_');
         if (s.indexOf(xorDecode("")) != -1) {
            s = s.substring(0, s.indexOf(xorDecode(""))).trim();
         }
         String name = (String) settings.get(s);
         if (name == null) {
            continue;
         }
         tabbedPane.setTitleAt(i, name);
      }
      localizeContainer(tabbedPane);
   }

   public void localizeContainer(Container c) {
      Component[] components = c.getComponents();
      for (int i = 0; i < components.length; i++) {
         localizeComponent(components[i]);
      }
   }

   public void localizeComponent(Component c2) {
      if (settings == null) {
         return;
      }
      if (c2 instanceof Dialog) {
         String s = ((Dialog) c2).getTitle();
         s = localizeText(s);
         if (s != null) {
            ((Dialog) c2).setTitle(s);
         }
      }
      Component c = c2;
      try {
         if (c instanceof JMenu) {
            localizeMenu((JMenu) c);
         } else if (c instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) c;
            if (b != null) {
               localizeButton(b);
            }
         } else if (c instanceof JLabel) {
            JLabel l = (JLabel) c;
            if (l != null) {
               localizeLabel(l);
            }
         } else if (c instanceof JTabbedPane) {
            JTabbedPane t = (JTabbedPane) c;
            if (t != null) {
               localizeTabs(t);
            }
         } else if (c instanceof Container) {
            localizeContainer((Container) c);
         }
      } catch (Throwable e) {
      }
   }

   void localizeButton(AbstractButton b) {
      if (settings == null) {
         return;
      }
      String s = b.getText();
      if (s.indexOf(xorDecode("")) != -1) {
         s = s.substring(0, s.indexOf(xorDecode(""))).trim();
      }
      String key = s.trim().toLowerCase().replace(' ', '_');
      String name = (String) settings.get(key);
      if (name != null) {
         b.setText(name);
         Insets i = b.getMargin();
         i.left = 0;
         i.right = 0;
         b.setMargin(i);
      }
      String s3 = b.getToolTipText();
      if (s3 == null) {
         return;
      }
      String s2 = s3.trim().toLowerCase().replace(' ', '_');
      if (s2.indexOf(xorDecode("")) != -1) {
         s2 = s2.substring(0, s2.indexOf(xorDecode("")));
      }
      name = (String) settings.get(s2);
      if (name != null) {
         b.setToolTipText(name);
      }
   }

   void localizeLabel(JLabel l) {
      if (settings == null) {
         return;
      }
      String s = l.getText();
      if (s.indexOf("") != -1) {
         s = s.substring(0, s.indexOf("")).trim();
      }
      String key = s.trim().toLowerCase().replace(' ', '_');
      String name = (String) settings.get(key);
      if (name != null) {
         l.setText(name);
      }
      String s3 = l.getToolTipText();
      if (s3 == null) {
         return;
      }
      String s2 = s3.trim().toLowerCase().replace(' ', '_');
      if (s2.indexOf(xorDecode("")) != -1) {
         s2 = s2.substring(0, s2.indexOf(xorDecode("")));
      }
      name = (String) settings.get(s2);
      if (name != null) {
         l.setToolTipText(name);
      }
   }

   public String localizeText(String text) {
      if (settings == null) {
         return text;
      }
      String key = text.trim().toLowerCase().replace(' ', '_');
      if (key.indexOf(xorDecode("")) != -1) {
         key = key.substring(0, key.indexOf(xorDecode("")));
      }
      String name = (String) settings.get(key);
      if (name == null) {
         return text;
      }
      return name;
   }

   public void removeComponents(String componentNames) {
      if (componentNames == null) {
         return;
      }
      StringTokenizer t = new StringTokenizer(componentNames, "");
      while (t.hasMoreTokens()) {
         String n = t.nextToken().trim();
         try {
            JMenuItem c = (JMenuItem) findBaseClass().getDeclaredField(n).get(this);
            Container parent = c.getParent();
            if (c != null) {
               parent.remove(c);
            }
         } catch (Exception e) {
         }
      }
   }

   public void setStyleSheetLocation(String url) {
      filePath = url;
      StyleSheet s = ((HTMLDocument) editor.getDocument()).getStyleSheet();
      importStyleSheet(s, url);
   }

   public String getStyleSheetUrl() {
      return filePath;
   }

   /**
    * Hides the components held in the named fields, first showing the ones hidden before.
    * Fields are looked up through reflection.
    *
    * @param names The list of field names.
    */
   public void hideComponents(String names) {
      if (names == null) {
         return;
      }
      showComponents(hiddenComponents);
      StringTokenizer tokens = new StringTokenizer(names, "");
      while (tokens.hasMoreTokens()) {
         String name = tokens.nextToken().trim();
         try {
            Class c = findBaseClass();
            Field f = c.getDeclaredField(name);
            JComponent component = (JComponent) f.get(this);
            if (component != null) {
               component.setVisible(false);
               component.setPreferredSize(new Dimension(0, 0));
            }
         } catch (Exception e) {
         }
      }
      hiddenComponents = names;
   }

   public Class findBaseClass() {
      Class c = getClass();
      if (c == (baseClass == null ? (baseClass = loadClass(xorDecode(""))) : baseClass)) {
         return c;
      }
      while (c != (baseClass == null ? (baseClass = loadClass(xorDecode(""))) : baseClass)) {
         c = c.getSuperclass();
      }
      return c;
   }

   /**
    * Returns the list of hidden components.
    *
    * @return The list last passed to hideComponents.
    */
   public String getHiddenComponents() {
      return hiddenComponents;
   }

   /**
    * Shows the components held in the named fields.
    *
    * @param names The list of field names.
    */
   public void showComponents(String names) {
      if (names == null) {
         return;
      }
      StringTokenizer tokens = new StringTokenizer(names, "");
      while (tokens.hasMoreTokens()) {
         String name = tokens.nextToken().trim();
         try {
            Class c = getClass();
            Field f = c.getDeclaredField(name);
            JComponent component = (JComponent) f.get(this);
            if (component != null) {
               component.setVisible(true);
               component.setPreferredSize(component.getSize());
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Removes the menu items held in the named fields from their parents.
    * <p/>
    * To access menu item components this method uses reflection APIs.
    *
    * @param names The list of menu item field names.
    */
   public void removeMenuItems(String names) {
      if (names == null) {
         return;
      }
      StringTokenizer tokens = new StringTokenizer(names, "");
      while (tokens.hasMoreTokens()) {
         String name = tokens.nextToken().trim();
         try {
            Class c = findBaseClass();
            Field f = c.getDeclaredField(name);
            JMenuItem component = (JMenuItem) f.get(this);
            if (component != null) {
               if (component != null) {
                  component.getParent().remove(component);
               }
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Hides the menu items held in the named fields, first showing the ones hidden before.
    * <p/>
    * To access menu item components this method uses reflection APIs.
    *
    * @param names The list of menu item field names.
    */
   public void disableMenuItems(String names) {
      if (names == null) {
         return;
      }
      enableMenuItems(backupPath);
      StringTokenizer tokens = new StringTokenizer(names, "");
      while (tokens.hasMoreTokens()) {
         String name = tokens.nextToken().trim();
         try {
            Class c = findBaseClass();
            Field f = c.getDeclaredField(name);
            JMenuItem component = (JMenuItem) f.get(this);
            if (component != null) {
               if (menuBar != null) {
                  component.setVisible(false);
                  component.removeAll();
               }
            }
         } catch (Exception e) {
         }
      }
      backupPath = names;
   }

   /**
    * Returns the list of disabled menu items.
    *
    * @return The list last passed to disableMenuItems.
    */
   public String getDisabledMenuItems() {
      return backupPath;
   }

   private void enableMenuItems(String names) {
      if (names == null) {
         return;
      }
      StringTokenizer tokens = new StringTokenizer(names, "");
      while (tokens.hasMoreTokens()) {
         String name = tokens.nextToken().trim();
         try {
            Class c = getClass();
            Field f = c.getDeclaredField(name);
            JMenuItem component = (JMenuItem) f.get(this);
            if (component != null) {
               if (menuBar != null) {
                  component.setVisible(true);
               }
            }
         } catch (Exception e) {
         }
      }
      backupPath = names;
   }

   public PageFormat getPageFormat() {
      return pageFormat;
   }

   public void setEditingEnabled(boolean mode) {
      drawGuides = mode;
   }

   public boolean isEditingEnabled() {
      return drawGuides;
   }

   public boolean isPopupEnabled() {
      return pendingRepaint;
   }

   public void setPopupEnabled(boolean mode) {
      pendingRepaint = mode;
   }

   public void setLinksEnabled(boolean mode) {
      linksEnabled = mode;
   }

   public boolean isLinksEnabled() {
      return linksEnabled;
   }

   public boolean isLoaded() {
      return loaded;
   }

   public static void setUseDefaultStyles(boolean mode) {
      snapToGrid = mode;
   }

   public static boolean isUseDefaultStyles() {
      return snapToGrid;
   }

   void setEditorEnabled(boolean mode) {
      if (mode) {
         if (editorKeymap != null) {
            editor.setEditable(mode);
            editor.setKeymap(editorKeymap);
         }
      } else {
         if (editor.getKeymap() != null) {
            editorKeymap = editor.getKeymap();
         }
         editor.setEditable(mode);
         editor.setKeymap(null);
      }
   }

   @Override
   public void caretUpdate(CaretEvent e) {
   }

   @Override
   public void itemStateChanged(ItemEvent e) {
   }

   public void setQuiet(boolean mode) {
      boolean quiet = mode;
   }

   public String getBaseHref() {
      return baseHref2;
   }

   public void setBaseHref(String baseHref) {
      baseHref2 = baseHref;
   }

   public DocumentContainer findParentViewer() {
      Container container = new ComponentLocator(this, xorDecode("")).getSourceContainer(null);
      if (container == null) {
         return null;
      }
      DocumentContainer sourceViewer = null;
      Container currentContainer = container;
      if (currentContainer == null) {
         return null;
      }
      while ((currentContainer = currentContainer.getParent()) != null) {
         if (currentContainer instanceof DocumentContainer) {
            sourceViewer = (DocumentContainer) currentContainer;
            return sourceViewer;
         }
         if (currentContainer == null) {
            return null;
         }
      }
      return null;
   }

   public DocumentContainer findViewer(ActionEvent event, ComponentLocator l) {
      Container container = l.getSourceContainer(event);
      if (container == null) {
         return null;
      }
      DocumentContainer sourceViewer = null;
      Container currentContainer = container;
      while ((currentContainer = currentContainer.getParent()) != null) {
         if (currentContainer instanceof DocumentContainer) {
            sourceViewer = (DocumentContainer) currentContainer;
            return sourceViewer;
         }
         if (currentContainer == null) {
            return null;
         }
      }
      return null;
   }

   public void addHyperlinkListener(HyperlinkListener listener) {
      editor.addHyperlinkListener(listener);
   }

   public void removeHyperlinkListener(HyperlinkListener listener) {
      editor.removeHyperlinkListener(listener);
   }

   public void addDocumentListener2(DocumentListener listener) {
      if (documentListeners == null) {
         documentListeners = new Vector();
      }
      if (documentListeners.contains(listener)) {
         return;
      }
      if (listener == null) {
         return;
      }
      documentListeners.addElement(listener);
   }

   public void removeDocumentListener(DocumentListener listener) {
      if (documentListeners == null) {
         return;
      }
      documentListeners.removeElement(listener);
   }

   public void addClickListener(MouseListener listener) {
      if (clickListeners == null) {
         clickListeners = new Vector();
      }
      if (clickListeners.contains(listener)) {
         return;
      }
      if (listener == null) {
         return;
      }
      clickListeners.addElement(listener);
   }

   public void removeClickListener(MouseListener listener) {
      if (clickListeners == null) {
         return;
      }
      clickListeners.removeElement(listener);
   }

   public void addKeyInputListener(KeyListener listener) {
      if (keyListeners == null) {
         keyListeners = new Vector();
      }
      if (keyListeners.contains(listener)) {
         return;
      }
      if (listener == null) {
         return;
      }
      keyListeners.addElement(listener);
   }

   public void removeKeyInputListener(KeyListener listener) {
      if (keyListeners == null) {
         return;
      }
      keyListeners.removeElement(listener);
   }

   public void clearChanged() {
      stopped = false;
   }

   public boolean isChanged() {
      return stopped;
   }
}
