/*
 * Hosts a Swing HTML editor inside a JRootPane. The constructor flags decide which of toolbar,
 * menu bar hook, status panel and popup init() builds around a single JEditorPane. The load paths
 * (setHtml, setHtmlText, loadUrl, loadPost, loadContent, loadHtmlPage and the file and stream
 * loaders) replace the editor's document with a fresh EditableHtmlDocument built on a new
 * HtmlStyleResolver. Incoming text passes through convert(), which clears headerText, footerText
 * and extraCss, may detect a charset and moves a leading part into headerText; formatText() puts
 * that part in front again when getHtml, getSourceText and the other serializers write the
 * document out. Paste, drop, hyperlinks and toolbar commands end in insertHtml, navigate or the
 * loaders, and the posting methods send the HTML and the resources it links to a server. Where
 * document listening and undo tracking are attached, it happens only after the new document's text
 * is set, so loading is neither a change nor an undoable edit.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.dnd.DropTarget;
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
import java.awt.print.PageFormat;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import obnotia.administration.renderers.filters.Operation;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.StringWriter;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.DefaultCaret;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import java.awt.Dimension;
import java.awt.dnd.DropTargetDragEvent;
import java.util.StringTokenizer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.AbstractList;
import javax.swing.text.MutableAttributeSet;
import java.util.Enumeration;
import javax.swing.text.Position;
import java.awt.datatransfer.Clipboard;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;
import obnotia.administration.renderers.pdfexport.HtmlPdfWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.AccessController;
import java.io.ByteArrayInputStream;
import javax.swing.text.html.StyleSheet;
import obnotia.administration.renderers.docx.ContentModel;
import obnotia.administration.renderers.printing.PagePrinter;
import java.io.PrintWriter;
import obnotia.administration.pdfgenerator.PDFGeneratorOracleBean;
import java.io.PipedOutputStream;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerEvent;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.text.html.FormView;
import obnotia.administration.renderers.preview.PreviewFileChooser;
import obnotia.administration.renderers.components.RendererBase;
import obnotia.administration.renderers.parsers.HtmlParser;
import java.awt.ComponentOrientation;
import javax.swing.AbstractAction;
import javax.swing.event.DocumentEvent;
import javax.swing.text.ComponentView;
import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.net.URI;
import javax.swing.AbstractButton;
import javax.swing.MenuElement;
import javax.swing.event.CaretEvent;

/**
 * The editor registers itself for most of the listener types it implements: hyperlink events
 * through setHyperlinkListening, drops through the DropTarget made in buildEditor, document events
 * on each new document that setHtml and the loaders attach, component events on the editor when
 * the SafeCaret setup is chosen, action events from toolbar buttons, menu items and the address
 * field, and mouse events from embedded form controls in componentAdded. Most mouse callbacks are
 * passed on to the listeners added with addClickListener.
 */
public class EditorSettings extends JRootPane implements
        Serializable, ItemListener, HyperlinkListener, ChangeListener,
        MouseListener, MouseMotionListener, ActionListener, ContainerListener,
        CaretListener, DocumentListener, KeyListener, DropTargetListener,
        ComponentListener {

    // ===========================================================
    // Fields
    // ===========================================================

    /** Current editor mode constant */
    int mode = 0;
    /**
     * The single text component of the editor. buildEditor creates it, and every other method
     * works on whatever document it holds at the moment; the load methods swap that document, so
     * never keep a reference to an old document across a load.
     */
    private JEditorPane editor;
    /**
     * Filled by buildToolBar and added to or removed from the NORTH slot of the content pane by
     * setToolBarEnabled; the same instance is reused after it has been built once.
     */
    JToolBar toolBar = new JToolBar();
    /**
     * Created empty in buildEditor and handed to the buildPopup and onPopupTrigger hooks;
     * mouseReleased localizes it after each popup trigger, and removeNotify empties it.
     */
    JPopupMenu popupMenu;
    /**
     * Created lazily by getFileChooser; writeFile reads the selected file from this field, not
     * from its own argument, so saveAs must have used the same chooser first.
     */
    JFileChooser fileChooser;
    /**
     * Action table keyed by each action's Action.NAME, built in buildActionMap from the editor
     * kit's actions; removeActionListeners walks it and casts every value to AbstractAction.
     */
    Hashtable attributes;

    /**
     * Added as mouse listener to toolbar buttons only when clipboardHooked or advancedKeys is set
     * (see addToolButton).
     */
    MouseEventForwarder handler = new MouseEventForwarder(this);
    JScrollPane scrollPane;
    JMenuItem openItem;
    JMenuItem pasteItem2;
    JMenuItem firstMenuItem;

    /** Menu bar */
    JMenuBar menuBar;
    JMenu fileMenu;
    JMenu editMenu;
    JMenu viewMenu;
    JMenu insertMenu;
    JMenu toolsMenu;
    JMenu helpMenu;
    JMenuItem saveItem;
    JMenuItem openItem2;
    JMenuItem closeItem;
    JMenuItem undoItem;
    JMenuItem redoItem;
    JMenuItem selectAllItem;
    JMenuItem findItem;
    JMenuItem findItem2;
    JMenuItem replaceItem;
    JMenuItem printItem;
    JMenuItem copyItem;
    JMenuItem copyItem2;
    JMenuItem cutItem;
    JMenuItem pasteItem;
    JMenuItem aboutItem;

    // Toolbar buttons
    protected JButton boldButton;
    protected JButton italicButton;
    protected JButton backButton, strikeButton;
    protected JButton alignLeftButton, alignCenterButton, alignRightButton,
            listButton;
    protected JToolBar.Separator toolBarSeparator;
    protected JButton forwardButton, copyButton, cutButton, colorButton;

    Element currentElement;
    Element currentElement2;
    Element lastElement;

    Component focusComponent;

    /** Status */
    JPanel statusPanel;
    JLabel statusLabel;
    /**
     * Raised only while ButtonDecorator is being added to the editor in buildEditor, and lowered
     * right after.
     */
    boolean initializing = false;
    int activeTab = 0;
    /**
     * Set to true at the start of init() and not read by the methods shown here.
     */
    boolean dirty2;
    /** Button labels */
    private static String[] defaultLabels = { "", xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ) };
    String[] buttonLabels = { xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ) };
    boolean ignoreErrors = false;

    /**
     * Icon cache shared by all instances, keyed by resource name. loadIcons fills it once,
     * lookupIcon and getIcon2 read it, and putIcon swaps images inside existing entries so every
     * button holding the cached ImageIcon shows the new picture.
     */
    static Hashtable elementCache = new Hashtable();

    /**
     * Created in the constructors only after init() returns, so nothing fired during init reaches
     * listeners; the add and remove methods return quietly while it is still null.
     */
    private PropertyChangeSupport changeSupport;

    JTabbedPane tabbedPane;

    /**
     * Despite its name, this flag says whether the toolbar is shown: init builds the toolbar when
     * it is true, and setToolBarEnabled and isToolBarEnabled read and write it.
     */
    private boolean modified;
    /**
     * Despite its name, this flag says whether the status panel is shown; init, setSourceEnabled
     * and isSourceEnabled use it, and setStatusText writes text only while it is true.
     */
    private boolean autoSave;
    /**
     * Despite its name, this flag says whether the menu bar is shown: init calls afterInit when it
     * is true, and setMenuBarEnabled and isMenuBarEnabled use it.
     */
    private boolean loading;
    /**
     * Despite its name, this flag says whether the popup menu is enabled: init calls buildPopup
     * when it is true, and mouseReleased opens the popup only while it is set.
     */
    private boolean busy;

    /**
     * Read only by setPopupEnabled2: while true, enabling the popup skips the buildPopup call.
     */
    private boolean inLoad = false;
    /**
     * Read by setMenuBarEnabled: when true, showing the menu bar installs the stored menuBar
     * instead of calling the afterInit hook.
     */
    private boolean ignoreChanges2 = false;
    /**
     * Becomes true once buildToolBar has run, so setToolBarEnabled re-adds the existing toolbar
     * instead of building a second set of buttons.
     */
    private boolean autoSave2 = false;
    /**
     * Becomes true once buildSourcePanel has run, so setSourceEnabled re-adds the same statusPanel
     * instead of building a new one.
     */
    private boolean sourceBuilt = false;

    /** Document file path */
    String filePath;
    /**
     * Static, so setStylesEnabled on one editor changes it for every instance.
     */
    static boolean allowEditing = true;
    /**
     * Static and set only by detectPlatform; when true, buildEditor and installKeyBindings also
     * bind META+C to copy, and addToolButton and componentAdded change how buttons and combo boxes
     * look.
     */
    public static boolean advancedKeys = false;
    /**
     * Static and set only by detectPlatform; many methods branch on it, for example buildToolBar
     * skips rollover, hyperlinkUpdate skips the hover colour, and paste removes six extra strings.
     */
    static boolean clipboardHooked = false;
    /**
     * Static: holds the first system property read by detectPlatform, and many methods branch on
     * its prefix. getPlatformName returns it; it is a different field from the per-instance
     * baseHref2 behind getBaseHref and setBaseHref.
     */
    public static String baseHref = "";
    /**
     * Static value returned by getDefaultUrl.
     */
    static String defaultEncoding = xorDecode( "" );

    /**
     * Plain stored value behind setCaretPosition and getCaretPosition; it does not follow or move
     * the editor's real caret.
     */
    int caretPosition = 0;
    /** Editor modes */
    public static final int DEFAULT_MODE = 0;
    public static final int MODE_EDIT = 1;
    static JApplet hostApplet;
    /**
     * Address field of the toolbar. buildToolBar gives it an action command and this as listener,
     * so pressing Enter reaches actionPerformed, and the load and navigation methods write the
     * current location into it.
     */
    JTextField addressField = new JTextField();
    JPopupMenu contextMenu;
    JPopupMenu imagePopup;

    /** Flag to denote document modified */
    boolean dirty = false;
    /**
     * Backs isEnabled(); setEnabled writes it.
     */
    boolean autoIndent = true;
    /**
     * Backs isUpdating and setUpdating.
     */
    boolean ignoreChanges = false;
    boolean overwrite = false;
    boolean interactive = false;
    /**
     * Tracks whether this object is registered as hyperlink listener on the editor, so
     * setHyperlinkListening adds or removes it only on a real change; loadUrl and loadPost take it
     * off during a load and reinstall it afterwards.
     */
    boolean hyperlinkListening = false;
    /**
     * Back history of visited URLs; navigate and loadUrl(URL, String) push a URL unless it equals
     * the current top, so reloading a page does not grow the stack.
     */
    Stack history = new Stack();
    int lastMatch = -1;

    /** Last focused component */
    Component lastFocusedComponent;
    boolean inSelectionDrag = false;
    /**
     * Text gathered by appendBuffer and loaded as the whole document by flushBuffer; clearLog
     * empties it.
     */
    StringBuffer logBuffer = new StringBuffer();
    static boolean debugEnabled = false;
    static boolean traceEnabled = false;

    /**
     * When true, pasted content goes through CssInliner first; setRenderingEnabled writes it.
     */
    boolean cleanHtml = true;
    /**
     * Static flag behind isUseSystemClipboard and setUseSystemClipboard.
     */
    static boolean defaultStyles = true;
    public static boolean debugMode = false;


    HtmlStyleResolver primaryDocument;
    HtmlStyleResolver printStyles;
    HtmlStyleResolver clipboardDocument;

    boolean documentLoaded = false;

    Point lastClickPoint = null;
    private MouseEvent pressEvent = null;
    private MouseEvent releaseEvent = null;
    int clickCount = 0;
    int selectionAnchor = 0;

    /**
     * Written by setLinkTarget.
     */
    String encoding = null;
    /**
     * HTML that mouseReleased inserts at the mouse position while beforeLoad is true.
     */
    String pendingLink = null;

    /**
     * While true and pendingLink is set, the next mouse release inserts pendingLink at the mouse
     * position and then clears this flag.
     */
    boolean beforeLoad = false;

    /**
     * Cached result of resolveTabSize, valid once initialized is true.
     */
    private static int counter;

    private static boolean initialized = false;

    boolean dirty3 = false;

    /**
     * Range removed by mouseReleased before inserting pendingLink, unless Control is held; -1 in
     * either bound means no range.
     */
    int matchStart = -1;
    int matchEnd = -1;
    boolean locked = false;
    Cursor waitCursor;
    boolean busy2 = false;
    JFileChooser exportChooser;
    /**
     * While non-null, isOverSelection never reports a focused image as being under the mouse.
     */
    String exportPath = null;
    /**
     * Forward history: the back command pushes the page it leaves here and the forward command
     * pops from it.
     */
    Stack history2 = new Stack();
    /**
     * Private clipboard shared by all instances, created on first use when the system clipboard is
     * not available.
     */
    private static java.awt.datatransfer.Clipboard sharedClipboard;

    /**
     * Backs isNewlineCollapsed and setNewlineCollapsed and chooses the replacement text in
     * collapseNewlines.
     */
    boolean autoCompleteEnabled = true;
    Vector recentFiles = new Vector();
    static boolean recoveryMode = false;
    /**
     * Holds the listener stored by setPreSubmitListener and returned by getPreSubmitListener.
     */
    Operation leftRenderer;
    Operation postSubmitListener;
    /**
     * When true, postForm hands the whole post to postFormBlocking, which sends a multipart body.
     */
    boolean serverSide;
    /**
     * Root URL of the resource upload (set by setRootUrl). uploadResource does nothing while it is
     * null, and the posting methods rewrite link targets against it only when it is set.
     */
    String resourcePrefix;
    /**
     * Form key set by setFormKey; postForm and buildEncodedUrl replace a null value with a default
     * and store it back here.
     */
    String fileExtension;
    /**
     * Appended after the encoded HTML in the form body when non-null.
     */
    String formSuffix;
    /**
     * Raw body mode set by setSendRawBody: postForm then uploads linked resources first and sends
     * the HTML without form encoding.
     */
    boolean closing = false;
    /**
     * When true, every rewritten resource name gets a fresh cacheBuster text.
     */
    boolean appendTimestamp = false;
    /** Flow layout constant */
    public static final int LAYOUT_FLOW = 0;

    /** Grid layout constant */
    public static final int LAYOUT_GRID = 1;

    /**
     * Stored and returned only; the methods shown here do not read it.
     */
    int maxRetries = 0;
    /**
     * When true, stashMarkup moves marked blocks into the registry; when false, stashMarkup
     * returns its input unchanged.
     */
    boolean cacheDisabled = false;
    java.awt.print.PageFormat pageFormat2 = null;

    boolean printHeaders = false;
    /**
     * Backs setReadOnly and getReadOnly; it is a separate field from readOnlyMode, which
     * postFormBlocking reads.
     */
    boolean exportPending = false;
    /**
     * Rebuilt for each element in appendCacheBuster and writeEmbeddedResources and read by
     * uploadResource and writeResourceEntry, so it must be set before those helpers run for an
     * element.
     */
    String cacheBuster = "";
    /**
     * Base for resolving resourcePrefix in uploadResource; setDocumentBase writes it, and it
     * outlives the document it was set on.
     */
    URL baseUrl;
    /** Read-only flag */
    public boolean readOnlyMode = false;
    /**
     * Counts the multipart parts written so far; writeResourceEntry and writeEncodedParams write
     * the first part in a different form while it is 0. These methods only ever increase it.
     */
    int indentLevel = 0;

    public String firstPageHeader = null;

    public String firstPageFooter = null;

    public String headerHtml = null;

    public String footerHtml = null;

    /**
     * The page margins and sizes use -1 to mean not set; resetMetrics restores that state, and
     * loadFromFile and loadFromUrlWithSource fill them from the parsed file.
     */
    public float marginLeft = -1;

    public float marginRight = -1;

    public float marginTop = -1;

    public float marginBottom = -1;

    public float pageWidth = -1;

    public float pageHeight = -1;

    /**
     * Debug mode set by setDebugMode(boolean): loads then open a WordChecker or DebugDialog on the
     * incoming text, and refreshView dumps the element tree.
     */
    boolean debugEnabled2 = false;
    /**
     * Replaced with a new array on every readStream call, sized for the stream being read.
     */
    byte[] buffer = new byte[6000];
    /**
     * Set to true just before loadUrl follows a redirect, so navigate does not push the redirect
     * target onto the history; loadUrl clears it at the end of a run that completes.
     */
    boolean compressed = false;

    /**
     * True when charset came from an HTTP header, a parsed meta tag or setDefaultCharset. convert
     * skips encoding detection while it is true, and setHtmlText then also runs convertCharset.
     */
    boolean charsetFromHeader = false;
    /**
     * Charset of the current content. setHtmlText, loadHtmlPage, loadPost and loadUrl set it to
     * null before reading; readStream, detectEncoding and the header parsing fill it; getHtml, the
     * posting methods and saveToFile read it.
     */
    String charset = null;
    /**
     * Fallback charset for readStream and convertCharset when no other charset is known;
     * setDefaultCharset writes it.
     */
    String defaultCharset = null;
    /**
     * Filled by collectLeadingSegments and put in front of the output by formatText; convert
     * resets it to null.
     */
    String footerText = null;

    /**
     * The part before the head marker, split off by extractHead; formatText puts it back at the
     * very front of serialized output, and convert resets it.
     */
    String headerText = null;
    /**
     * Extra CSS rule that the document-building methods add to each new style sheet when it is
     * non-null; convert resets it to null.
     */
    String extraCss = null;
    /**
     * Chooses the branch of formatText; setXmlMode stores the inverse of its argument here.
     */
    boolean htmlMode = true;
    String defaultFontName = xorDecode( "" );
    /**
     * Static counter that stashMarkup increments for each block, so keys stay unique even when
     * several are made in the same millisecond.
     */
    static long lastSaveTime = 0L;
    /**
     * Static map shared by all instances: stashMarkup stores marked blocks under generated keys,
     * and collectFormValues stores control labels keyed by their value attribute.
     */
    public static Hashtable registry = new Hashtable();
    /**
     * Set by setModified; when true, saveWithDialog saves through saveAs and writeFile, otherwise
     * through saveToFile.
     */
    boolean modified2 = false;

    /**
     * Save encoding; setCurrentFile and setSaveEncoding write it.
     */
    String defaultEncoding2 = xorDecode( "" );
    /**
     * Passed to the PagePrinter built by applyEditorState.
     */
    boolean jumpToTop = false;
    /**
     * When true, getFileChooser returns null, so the open, save and saveAs dialogs do nothing.
     */
    boolean flagUnsaved = false;
    /**
     * Editor width at which the width-dependent style sheets were last applied by
     * componentResized; -1 until the first resize.
     */
    int restoreIndex = -1;
    /**
     * Set by setTransparent and returned by isConfirmExit.
     */
    boolean confirmExit = false;
    /**
     * Raised by reloadEditor.
     */
    boolean inPlaceEdit = false;
    boolean autoSaveActive = false;
    javax.swing.undo.UndoableEdit lastEdit;

    /**
     * True while openFileDialog, loadUrl or loadPost load something; cleared in the finally blocks
     * of loadUrl, loadPost and loadHtmlPage.
     */
    boolean loading2 = false;
    /**
     * Despite its name, this is the font size value behind getFontSize and setFontSize, which
     * actionPerformed steps by 2.
     */
    int blinkRate = 0;
    /**
     * Static, written by setDebugMode(String), so one call changes it for every instance.
     */
    static boolean devMode = false;
    /**
     * Resource table
     */
    public Properties settings;
    boolean forceRepaint;
    /**
     * Despite its name, it holds the names last passed to disableMenuItems (or enableMenuItems),
     * so the next disableMenuItems call can show those items first.
     */
    String backupPath = null;

    /**
     * Names last passed to hideComponents, shown again at the start of the next hideComponents
     * call.
     */
    String hiddenComponents = null;
    boolean hidden = false;
    boolean showWhitespace = false;
    HtmlStyleResolver activeView = null;
    boolean selectAllOnFocus = false;

    boolean drawGuides = false;
    boolean pendingRepaint = false;
    boolean linksEnabled = false;
    static boolean useSmoothing = true;

    static boolean verboseLog = false;
    static boolean snapToGrid = true;
    /**
     * Keymap saved by setEditorEnabled(false) and put back by setEditorEnabled(true).
     */
    Keymap editorKeymap;

    /**
     * While true, applyCssClass returns without changing anything.
     */
    boolean keyboardFocus = false;

    /**
     * True only while setCharacterStyle inserts HTML and applies the copied style.
     */
    public boolean applyingAttributes = false;
    javax.swing.text.View rootView = null;
    static Map extensionMap = null;
    public static boolean allowDrop = false;
    public static boolean allowPaste = false;
    public static boolean allowDrag = false;
    public static boolean allowRename = false;
    public static boolean allowDelete = false;
    public boolean loaded = false;

    /** Shortcut key strings */
    static String[] shortcutKeys = { xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ),
            xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ),
            xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ) };
    String lastText = null;
    /**
     * The three listener lists are created on their first add; the dispatch methods return early
     * while a list is still null.
     */
    Vector documentListeners;
    Vector clickListeners;
    Vector keyListeners;
    /**
     * Changed flag: dispatchDocumentEvent sets it on every document event, while clearChanged,
     * setHtml and the loaders reset it; isChanged returns it.
     */
    boolean stopped = false;
    /**
     * Current marker index, -1 when none; setMarker, clearMarker and getMarkerIndex manage it.
     */
    int dragIndex = -1;
    /**
     * Group id of the current marker; setMarker builds one from the index when given null.
     */
    String dragSource;
    /**
     * Flag behind setPending and isPending.
     */
    boolean mouseCaptured = false;
    boolean keyCaptured = false;
    static boolean globalFlag = false;
    int anchorOffset = 0;
    public static final int DRAG_NONE = 0;
    public static final int DRAG_COPY = 1;
    public static final int DRAG_MOVE = 2;
    public static final int DRAG_LINK = 3;
    /**
     * Static list of the instances currently in a shown hierarchy: addNotify adds this object,
     * removeNotify removes it and then makes every remaining instance reinstall its key bindings.
     */
    static Vector dropListeners = new Vector();
    boolean dropEnabled = false;
    boolean wantsFocus = true;
    boolean windowClosing = false;
    KeyEvent lastKeyEvent;
    KeyEvent pendingKeyEvent;

    /**
     * Class objects cached on first use through loadClass and then reused.
     */
    static Class componentClass;
    static Class editorClass;
    static Class viewClass;
    static Class elementClass;
    static Class documentClass;
    static Class listenerClass;
    static Class actionClass;
    static Class baseClass;

    // ------------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------------

    public static String getPlatformName() {
        // Returns the static baseHref, which detectPlatform sets from the first system property it
        // reads.
        return baseHref;
    }

    public static String getDefaultUrl() {
        // Returns the static defaultEncoding field.
        return defaultEncoding;
    }

    public void setCaretPosition(int position) {
        // Stores the value only; the editor's caret does not move.
        caretPosition = position;
    }

    public int getCaretPosition() {
        return caretPosition;
    }

    // Platform detection from system properties
    void detectPlatform() {
        // Reads two system properties; any Throwable, such as a SecurityException where reading is
        // not allowed, is ignored and leaves the variables null. The two flags are static and only
        // ever set to true here, so one instance's detection holds for all instances created
        // later.
        String platformName = null;
        String secondary = null;
        try {
            // baseHref takes this value as soon as it has been read, even if the second read then
            // fails.
            platformName = System.getProperty( xorDecode( "" ) );
            baseHref = platformName;
            secondary = System.getProperty( xorDecode( "" ) );
        } catch ( Throwable e ) {
        }
        // The second property is matched in lower case and the first one as it is.
        if ( secondary != null && secondary.toLowerCase().startsWith( xorDecode( "" ) ) )
            advancedKeys = true;
        if ( platformName != null && platformName.startsWith( xorDecode( "" ) ) )
            clipboardHooked = true;
    }



	static Class mouseMotionListenerClass;

	static Class mouseListenerClass;

	static Class cachedClass;

	/**
	 * Preloads icons from JAR file
	 */
	public void loadIcons()
	{
		// The cache is static, so the icons are read at most once; because of this check, a partly
		// filled cache is never completed later.
		if (!elementCache.isEmpty())
		{
			return;
		}

		// All puts share one try block, so the first failure skips the remaining icons and the
		// exception is dropped.
		try
		{
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
			elementCache.put(xorDecode(""), new ImageIcon(loadImage(xorDecode(""))));
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Resolves the name through getClass(), so a relative name is looked up next to the runtime
	 * class, which may be a subclass in another package. It sizes the array with available(),
	 * fills it with a single read call, and returns null when anything throws.
	 */
	private Image loadImage(String resourceName)
	{
		try
		{
			InputStream ras = this.getClass().getResourceAsStream(resourceName);

			if (ras == null)
			{
				System.err.println(xorDecode(""));
			}

			byte[] bytes = new byte[ras.available()];
			ras.read(bytes);
			return Toolkit.getDefaultToolkit().createImage(bytes);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * Allows you to set new icons.
	 * 
	 * @param file -
	 *            resource name (fully qualified).
	 * @param image -
	 *            image.
	 */
	public static void putIcon(String file, ImageIcon image)
	{
		// With an entry present, the image is put inside the existing ImageIcon, so every button
		// already holding that object changes at its next repaint; otherwise the given icon itself
		// becomes the entry. The passed image must not be null when an entry exists.
		ImageIcon icon = (ImageIcon) elementCache.get(file);

		if (icon != null)
		{
			icon.setImage(image.getImage());
		}
		else
		{
			elementCache.put(file, image);
		}
	}

	/**
	 * Static lookup in the shared icon cache; returns null for an unknown name.
	 */
	public static ImageIcon getIcon2(String path)
	{
		return (ImageIcon) elementCache.get(path);
	}

	/**
	 * Same lookup as getIcon2 through an instance; addToolButton and buildActionMap use it.
	 */
	public ImageIcon lookupIcon(String path)
	{
		return (ImageIcon) elementCache.get(path);
	}

	/**
	 * Use this method to get a reference to the toolbar and populate it with new items.
	 */
	public JToolBar getToolBar()
	{
		// The toolbar exists from construction, but it is filled and shown only after buildToolBar
		// has run.
		return toolBar;
	}

	/**
	 * Returns the popup menu.
	 */
	public JPopupMenu getPopupMenu()
	{
		return popupMenu;
	}

	/**
	 * Creates a new WYSIWYG Editor.
	 */
	public EditorSettings()
	{
		// Default layout: toolbar on, and menu bar hook, status panel and popup off. The flags
		// must be set before init() because init reads them.
		modified = true;
		autoSave = false;
		loading = false;
		busy = false;

		init();
		changeSupport = new PropertyChangeSupport(this);

		editor.setMargin(new Insets(0, 0, 0, 0));
	}

	/**
	 * Creates a new HTML WYSIWYG Editor. You can pass "modified", "loading", "autoSave", "busy" arguments to hide parts of the editor.
	 * 
	 * @param modified -
	 *            specifies whether the entire toolbar is visible.
	 * @param loading -
	 *            specifies whether the menu bar is visible.
	 * @param autoSave -
	 *            specifies whether the status bar is visible.
	 * @param busy -
	 *            specifies whether the popup menu is enabled.
	 */
	public EditorSettings(boolean modified, boolean loading, boolean autoSave, boolean busy)
	{
		// The arguments are stored into fields with other names: the toolbar flag goes to
		// modified, the menu bar flag to loading, the status flag to autoSave and the popup flag
		// to busy.
		this.modified = modified;
		this.autoSave = autoSave;
		this.loading = loading;
		this.busy = busy;

		init();
		changeSupport = new PropertyChangeSupport(this);

		editor.setMargin(new Insets(0, 0, 0, 0));
	}

	/**
	 * Add a listener for changes to named property change settings.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// Returns quietly while changeSupport is null, as it is during init().
		if (changeSupport == null)
		{
			return;
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Remove a property listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		if (changeSupport == null)
		{
			return;
		}
		changeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Builds the editor and the parts selected in the constructor.
	 */
	protected void init()
	{
		// Order matters: buildEditor creates the editor and its kit, which buildActionMap then
		// reads, and the optional parts come last because buildToolBar uses the icons loaded in
		// buildEditor.
		enableClipboardActions(getSystemClipboard(this));

		dirty2 = true;
		setupLayout();
		buildEditor();
		buildActionMap();

		if (loading)
		{
			afterInit();
		}

		if (modified)
		{
			buildToolBar();
		}

		if (autoSave)
		{
			buildSourcePanel();
		}

		if (busy)
		{
			buildPopup();
		}
	}

	/**
	 * Switches to the system look and feel and updates the component tree.
	 */
	public void updateLookAndFeel()
	{
		// UIManager.setLookAndFeel changes the look and feel for the whole JVM, not only for this
		// editor. The popup is updated on its own because it is not part of this component tree,
		// and the key bindings are installed again after the UI update. Any exception stops the
		// remaining steps without a message.
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);

			if (popupMenu != null)
			{
				popupMenu.updateUI();
			}

			installKeyBindings();
		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Instantiates default layout.
	 */
	protected void setupLayout()
	{
		// BorderLayout is required because the editor, toolbar and status panel are placed at
		// CENTER, NORTH and SOUTH.
		getContentPane().setLayout(new BorderLayout());
		setBackground(Color.white);
	}	

	/**
	 * Removes the editor's mouse and mouse motion listeners whose class does not match the expected prefixes.
	 */
	void removeForeignMouseHandlers()
	{
		// The listener type is loaded by name once and cached. Class.toString() yields "class " or
		// "interface " followed by the name, so the prefix test runs on that form; every listener
		// not matching it is removed from the editor.
		MouseMotionListener[] motionListeners = (MouseMotionListener[]) editor.getListeners(mouseMotionListenerClass == null ? (mouseMotionListenerClass = loadClass(xorDecode(""))) : mouseMotionListenerClass);

		for (int i = 0; i < motionListeners.length; i++)
		{
			if (!motionListeners[i].getClass().toString().startsWith(xorDecode("")))
			{
				editor.removeMouseMotionListener(motionListeners[i]);
			}
		}

		MouseListener[] mouseListeners = (MouseListener[]) editor.getListeners(mouseListenerClass == null ? (mouseListenerClass = loadClass(xorDecode(""))) : mouseListenerClass);

		for (int i = 0; i < mouseListeners.length; i++)
		{
			if (!mouseListeners[i].getClass().toString().startsWith(xorDecode("")))
			{
				editor.removeMouseListener(mouseListeners[i]);
			}
		}
	}

	/**
	 * Removes the editor's mouse listeners whose class is not the expected one.
	 */
	void removeForeignMouseListeners()
	{
		// Unlike removeForeignMouseHandlers, this keeps only listeners whose Class.toString()
		// equals the stored text exactly and removes all other mouse listeners; buildEditor calls
		// it after installing a plain DefaultCaret.
		MouseListener[] mouseListeners = (MouseListener[]) editor.getListeners(mouseListenerClass == null ? (mouseListenerClass = loadClass(xorDecode(""))) : mouseListenerClass);

		for (int i = 0; i < mouseListeners.length; i++)
		{
			if (!mouseListeners[i].getClass().toString().equals(xorDecode("")))
			{
				editor.removeMouseListener(mouseListeners[i]);
			}
		}
	}

	/**
	 * Configures the text editor. Install popup menu.
	 */
	protected void buildEditor()
	{
		// detectPlatform must run first because the key bindings, caret and toolbar choices below
		// depend on its flags, and loadIcons must run before any lookupIcon call.
		detectPlatform();
		loadIcons();

		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		tabbedPane.setBorder(BorderFactory.createCompoundBorder());
		editor = new ContainerComponent();
		editor.setMargin(new Insets(0, 0, 0, 0));
		Keymap keymap = editor.getKeymap();

		if (advancedKeys)
		{
			KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.META_MASK);
			keymap.addActionForKeyStroke(copy, new CopyAction(this));
		}

		// Ctrl+C is bound on every platform, in addition to META+C when advancedKeys is set.
		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		keymap.addActionForKeyStroke(copy, new CopyAction(this));

		KeyStroke copy2 = KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK);
		keymap.addActionForKeyStroke(copy2, new SelectAllAction(this));
		// undoAction and redoAction are field initializers, so they already exist when the
		// constructor body runs init() and reaches this binding.
		keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), undoAction);
		keymap.addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK), redoAction);

		editor.getCaret();

		// The editor starts read-only; setEnabled and setEditorEnabled make it editable.
		editor.setEditable(false);
		// The DropTarget routes drops to drop(); in a headless environment the DropTarget
		// constructor throws HeadlessException, which is caught here and leaves the editor without
		// drop support.
		try
		{
			editor.setDragEnabled(false);
			new DropTarget(editor, this);
		}
		catch (Throwable t)
		{
		
		}

		// Only the SafeCaret branch registers this as component listener on the editor, so
		// componentResized, which applies width-dependent style sheets, runs only in that setup.
		if (advancedKeys && clipboardHooked)
		{
			editor.setCaret(new DefaultCaret());
			this.removeForeignMouseListeners();
		}
		else
		{
			DefaultCaret dc = new SafeCaret(this);
			dc.setBlinkRate(500);
			editor.setCaret(dc);
			editor.addComponentListener(this);
		}

		// The editor scrolls inside the CENTER area of the content pane.
		scrollPane = new JScrollPane(editor);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		editor.addContainerListener(new ComponentWiringListener(this));

		// The kit must be in place before setHtml("") below, because setHtml reads the kit's style
		// sheet and installs a new EditableHtmlDocument.
		RendererEditorKit editorKit = new RendererEditorKit();
		editor.setEditorKit(editorKit);
		editor.setContentType(editorKit.getContentType());
		editorKit.install(editor);

		// Gives the editor its first document, with the document listener and undo tracking
		// attached.
		setHtml("");
		popupMenu = new JPopupMenu();

		// initializing marks the span in which ButtonDecorator is added.
		initializing = true;
		editor.addContainerListener(new ButtonDecorator(this));
		initializing = false;
	}

	/**
	 * Builds the status panel, a label at the bottom.
	 */
	protected void buildSourcePanel()
	{
		// Sets sourceBuilt so that setSourceEnabled re-adds this panel rather than building
		// another one.
		statusLabel = new JLabel();
		statusPanel = new JPanel(new BorderLayout());
		statusPanel.add(statusLabel, BorderLayout.CENTER);
		getContentPane().add(statusPanel, BorderLayout.SOUTH);
		sourceBuilt = true;
	}

	/**
	 * Builds the lookup table of the editor actions.
	 */
	protected void buildActionMap()
	{
		// Each kit action is stored under its Action.NAME, and two values of every action are
		// cleared to null. The CopyAction added after the loop replaces any kit action stored
		// under the same name.
		int length;
		Action action;
		attributes = new Hashtable();

		Action[] actions = editor.getEditorKit().getActions();
		length = actions.length;

		for (int i = 0; i < length; i++)
		{
			action = actions[i];
			attributes.put(action.getValue(Action.NAME), action);
			action.putValue(xorDecode(""), null);
			action.putValue(xorDecode(""), null);
		}

		attributes.put(xorDecode(""), new CopyAction(this));
		((Action) attributes.get(xorDecode(""))).putValue(xorDecode(""), lookupIcon(xorDecode("")));
	}

	/**
	 * Use this method to get a reference to the context menu and populate it with new items.
	 */
	public JPopupMenu getContextMenu()
	{
		// Returns the contextMenu field, which is null until something assigns it; applyStyles
		// localizes it when set.
		return contextMenu;
	}

	/**
	 * Hook for building the popup menu; does nothing here.
	 */
	protected void buildPopup()
	{
	}

	/**
	 * Configures the tool bar.
	 */
	protected void buildToolBar()
	{
		// Rollover is off when clipboardHooked is set. Every button sends its action command to
		// actionPerformed, and getFileChooser later enables or disables italicButton and
		// backButton depending on whether a file chooser could be created.
		if (!clipboardHooked)
		{
			toolBar.setRollover(true);
		}

		toolBar.setFloatable(false);

		addressField.setActionCommand(xorDecode(""));
		addressField.addActionListener(this);
		forwardButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		copyButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		toolBar.add(addressField);

		cutButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));

		toolBarSeparator = new javax.swing.JToolBar.Separator();
		// Orientation 1 is SwingConstants.VERTICAL, which gives a vertical divider inside the
		// horizontal toolbar.
		toolBarSeparator.setOrientation(1);
		toolBar.add(toolBarSeparator);

		strikeButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		colorButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		boldButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		italicButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		backButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));

		alignRightButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		alignCenterButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));

		getContentPane().add(toolBar, BorderLayout.NORTH);
		// Marks the toolbar as built, so setToolBarEnabled does not build it twice.
		autoSave2 = true;
	}

	/**
	 * Empty hook for subclasses.
	 */
	protected void onStart()
	{
	}

	/**
	 * Empty hook for subclasses.
	 */
	public void onReset()
	{
	}

	/**
	 * Applies a CSS class to the selected text; an empty name removes the span.
	 * 
	 * @param style -
	 *            CSS class selector.
	 */
	public void applyCssClass(String style)
	{
		// A null class name, a set keyboardFocus flag or an empty selection leaves the document
		// unchanged. The class is applied as an HTML SPAN attribute whose own attribute set holds
		// the CLASS value.
		if (style == null)
		{
			return;
		}

		if (keyboardFocus == true)
		{
			return;
		}

		EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();

		int selStart = editor.getSelectionStart();
		int selEnd = editor.getSelectionEnd();

		if (selStart == selEnd)
		{
			return;
		}

		HTMLEditorKit kit = (HTMLEditorKit) editor.getEditorKit();
		javax.swing.text.MutableAttributeSet input = kit.getInputAttributes();

		// Removal copies the kit's input attributes minus SPAN onto the range with replace = true,
		// so all other character attributes in the range are replaced by the input attributes as
		// well.
		if (style.equals(""))
		{
			input.removeAttribute(javax.swing.text.html.HTML.Tag.SPAN);

			try
			{
				document.setCharacterAttributes(selStart, selEnd - selStart, input, true);
			}
			catch (Exception ex)
			{

			}
		}
		else
		{
			// The SPAN attribute value is itself an attribute set holding CLASS, and replace =
			// false merges it with what the range already has; for a selection 10..25 the call
			// covers 15 characters from offset 10.
			SimpleAttributeSet sas = new SimpleAttributeSet();
			SimpleAttributeSet span = new SimpleAttributeSet();
			span.addAttribute(javax.swing.text.html.HTML.Attribute.CLASS, style);

			sas.addAttribute(javax.swing.text.html.HTML.Tag.SPAN, span);

			try
			{
				document.setCharacterAttributes(selStart, selEnd - selStart, sas, false);
			}
			catch (Exception ex)
			{
			}
		}
	}

	/*
	 * Use this method to adjust any design that depends on whether the component is enabled/disabled.
	 */
	public void onEditableChanged(boolean flag)
	{
	}

	/**
	 * Returns the dirty field.
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Enables/Disables all components included on the UI.
	 */
	public void setEnabled(boolean flag)
	{
		// Overrides JComponent.setEnabled without calling super, so the enabled state reported by
		// isEnabled comes from autoIndent. Direct children are enabled or disabled, then
		// setChildrenEnabled handles their descendants, and setEditorEnabled also swaps the
		// editor's keymap.
		Component[] childList = this.getComponents();

		for (int a = 0; a < childList.length; a++)
		{
			childList[a].setEnabled(flag);

			if (childList[a] instanceof Container)
			{
				setChildrenEnabled((Container) childList[a], flag);
			}
		}

		autoIndent = flag;
		setEditorEnabled(flag);
	}

	/**
	 * Sets the enabled flag on the child components recursively; editor panes are made editable instead.
	 */
	void setChildrenEnabled(Container container, boolean flag)
	{
		// Scroll panes and scroll bars keep their state so the view can still scroll, but the
		// recursion still enters them, which is how the editor inside the scroll pane is reached.
		// Editor panes are made editable or read-only instead of being disabled, so their text
		// stays readable.
		Component[] childList = container.getComponents();

		for (int a = 0; a < childList.length; a++)
		{
			if (!(childList[a] instanceof JScrollPane) && !(childList[a] instanceof JScrollBar))
			{
				if (childList[a] instanceof javax.swing.JEditorPane)
				{
					((javax.swing.JEditorPane) childList[a]).setEditable(flag);
				}
				else
				{
					childList[a].setEnabled(flag);
				}
			}

			if (childList[a] instanceof Container)
			{
				setChildrenEnabled((Container) childList[a], flag);
			}
		}
	}

	/**
	 * Reports autoIndent, the value last passed to setEnabled, instead of the JComponent enabled
	 * state.
	 */
	public boolean isEnabled()
	{
		return autoIndent;
	}

	/**
	 * Reads the flag set by setUpdating.
	 */
	public boolean isUpdating()
	{
		return ignoreChanges;
	}

	/**
	 * Stores the flag returned by isUpdating.
	 */
	public void setUpdating(boolean flag)
	{
		this.ignoreChanges = flag;
	}

	/**
	 * Shows/Hides menu.
	 */
	public void setMenuBarEnabled(boolean flag)
	{
		// Showing the menu bar calls the afterInit hook unless ignoreChanges2 is set, in which
		// case the stored menuBar is installed; hiding always removes it. The property event
		// carries the old and new values, and PropertyChangeSupport fires nothing when they are
		// equal.
		boolean previous = loading;
		loading = flag;

		if (loading)
		{
			if (!ignoreChanges2)
			{
				afterInit();
			}
			else
			{
				setJMenuBar(menuBar);
			}
		}
		else
		{
			setJMenuBar(null);
		}

		try
		{
			// validateTree lays the root pane out again after the menu bar changed; failures are
			// ignored.
			validateTree();
		}
		catch (Exception e)
		{
		}

		changeSupport.firePropertyChange(xorDecode(""), previous, loading);
	}

	/**
	 * Returns the menu bar flag, which is stored in loading.
	 */
	public boolean isMenuBarEnabled()
	{
		return loading;
	}

	/**
	 * Shows/Hides toolbar.
	 */
	public void setToolBarEnabled(boolean b)
	{
		// The first show builds the toolbar, later shows re-add the same one, and hiding removes
		// it from the content pane; a property event follows the layout update.
		boolean previous = modified;
		modified = b;

		if (!modified)
		{
			getContentPane().remove(toolBar);
		}
		else
		{
			if (!autoSave2)
			{
				buildToolBar();
			}
			else
			{
				getContentPane().add(toolBar, BorderLayout.NORTH);
			}
		}

		try
		{
			validateTree();
		}
		catch (Exception e)
		{
		}

		changeSupport.firePropertyChange(xorDecode(""), previous, modified);
	}

	/**
	 * Returns the toolbar flag, which is stored in modified.
	 */
	public boolean isToolBarEnabled()
	{
		return modified;
	}

	/**
	 * Shows or hides the status panel.
	 */
	public void setSourceEnabled(boolean flag)
	{
		// Shows or hides the status panel, building it on first show. Unlike the menu and toolbar
		// setters, it fires no property event.
		boolean previous = autoSave;
		autoSave = flag;

		if (!autoSave)
		{
			if (sourceBuilt)
			{
				getContentPane().remove(statusPanel);
			}
		}
		else
		{
			if (!sourceBuilt)
			{
				buildSourcePanel();
			}
			else
			{
				getContentPane().add(statusPanel, BorderLayout.SOUTH);
			}
		}

		try
		{
			validateTree();
		}
		catch (Exception e)
		{

		}

		int i = 0;

		String value = System.getProperty(xorDecode(""));

		if ((value != null) && value.startsWith(xorDecode("")))
		{
			i = 1;

		}
	}

	/**
	 * Returns the status panel flag, which is stored in autoSave.
	 */
	public boolean isSourceEnabled()
	{
		return autoSave;
	}

	/**
	 * Enables or disables the popup menu.
	 */
	public void setPopupEnabled2(boolean flag)
	{
		// Enabling calls the buildPopup hook unless inLoad is set; disabling only clears the flag,
		// and mouseReleased checks it before opening the popup.
		boolean previous = busy;
		busy = flag;

		if (busy)
		{
			if (!inLoad)
			{
				buildPopup();
			}
		}
		changeSupport.firePropertyChange(xorDecode(""), previous, busy);
	}

	/**
	 * Returns whether the popup menu is enabled.
	 */
	public boolean isPopupEnabled2()
	{
		// Returns the popup flag, which is stored in busy; it is a different flag from the one
		// behind isPopupEnabled.
		return busy;
	}

	/**
	 * A formatter of hex codes.
	 */
	String colorToHex(Color color)
	{
		// getRGB packs alpha into the top byte. For an opaque colour the hex string has 8 digits
		// and the first two (the alpha) are dropped, so Color.red gives "ffff0000" and then
		// "ff0000". Other lengths are returned as they are; fully transparent black gives "0".
		String colorstr = Integer.toHexString(color.getRGB());

		if (colorstr.length() == 8)
		{
			colorstr = colorstr.substring(2);
		}

		return "" + colorstr;
	}

	/**
	 * Returns the HTML of the document body.
	 */
	public String getHtml()
	{
		// Serializes the body element through getElementHtml, then formatText puts the stored head
		// and leading segments back in front. unchanged() returns its argument, so both branches
		// give the same text as defined here.
		EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();
		javax.swing.text.Element element;

		try
		{
			String value = System.getProperty(xorDecode(""));

			if ((value != null) && value.startsWith(xorDecode("")))
			{

			}
		}
		catch (Throwable e)
		{

		}

		element = document.getBodyElement();

		if ((charset != null) && !charset.equalsIgnoreCase(xorDecode("")))
		{
			return unchanged(formatText(getElementHtml(element)));
		}

		return formatText(getElementHtml(element));
	}	

	/**
	 * Writes the HTML of the given element.
	 */
	public String serializeElement(javax.swing.text.Element element)
	{
		// The AttributeFilter is bounded by the element's own offsets. An exception while writing
		// is printed and the text written so far is still returned, after stashMarkup, which
		// changes it only when cacheDisabled is set.
		HTMLDocument document = (HTMLDocument) editor.getDocument();
		int p0 = element.getStartOffset();
		int p1 = element.getEndOffset();

		StringWriter writer = new StringWriter();
		AttributeFilter html = new AttributeFilter(writer, document, p0, p1 - p0);

		try
		{
			html.writeElement(element);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String retVal = stashMarkup(writer.toString());

		return retVal;
	}

	/**
	 * Writes the HTML of the given element, starting at the given offset.
	 */
	public String serializeFrom(javax.swing.text.Element rootElement, int p0)
	{
		// Writes the content of rootElement from offset p0 to the end of the element; the call is
		// bounded by p0, not by the element start.
		HTMLDocument document = (HTMLDocument) editor.getDocument();

		int start = p0;
		int end = rootElement.getEndOffset();

		StringWriter writer = new StringWriter();
		AttributeFilter html = new AttributeFilter(writer, document, start, end - start);

		try
		{
			html.writeContent(rootElement);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		String retVal = stashMarkup(writer.toString());

		return retVal;
	}
    private boolean active = false;
    public static Hashtable sharedTable = new Hashtable();

    /**
     * Writes stopElement, but bounded by the given start and end offsets rather than the element's
     * own, so parts outside the range are left out.
     */
    public String getHtmlInRange(Element stopElement, int start, int end) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        StringWriter sw = new StringWriter();
        AttributeFilter afw = new AttributeFilter(sw, doc, start, end - start);
        try {
            afw.writeElement(stopElement);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stashMarkup(sw.toString());
    }

    /**
     * Writes one element bounded by its own offsets; getHtml and getDocumentSource use this for
     * the body element.
     */
    public String getElementHtml(Element elem) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        StringWriter sw = new StringWriter();
        AttributeFilter afw = new AttributeFilter(sw, doc, start, end - start);
        try {
            afw.writeElement(elem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stashMarkup(sw.toString());

    }

    /**
     * Uses HtmlDocumentWriter rather than AttributeFilter and drops writer exceptions silently.
     * The output goes through StyleMetrics.stripMarkers, then passThrough, then stashMarkup.
     */
    public String getHtmlRange(int start, int end) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        StringWriter sw = new StringWriter();
        HtmlDocumentWriter elemWriter = new HtmlDocumentWriter(sw, doc, start,
                end - start);
        try {
            elemWriter.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.passThrough(StyleMetrics.stripMarkers(sw
                .toString())));

    }


    /**
     * Same writer as getHtmlRange, applied to the ordered selection bounds, but without the
     * passThrough step.
     */
    public String getSelectionHtml() {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = Math.min(editor.getSelectionStart(), editor
                .getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor
                .getSelectionEnd());
        StringWriter sw = new StringWriter();
        HtmlDocumentWriter elemWriter = new HtmlDocumentWriter(sw, doc, start,
                end - start);
        try {
            elemWriter.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));

    }


    /**
     * Alias of getHtmlRange.
     */
    public String getRangeHtml(int start, int end) {
        return getHtmlRange(start, end);
    }


    /**
     * The compact forms use AttributeFilter.write() over the whole range instead of
     * HtmlDocumentWriter, and then apply stripMarkers and stashMarkup.
     */
    public String getHtmlRangeCompact(int start, int end) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        StringWriter sw = new StringWriter();
        AttributeFilter writer = new AttributeFilter(sw, doc, start, end
                - start);
        try {
            writer.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));
    }

    /**
     * Compact HTML of the selection; getSelectedHtml and copySelection build on it.
     */
    public String getSelectionHtmlCompact() {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = Math.min(editor.getSelectionStart(), editor
                .getSelectionEnd());
        int end = Math.max(editor.getSelectionStart(), editor
                .getSelectionEnd());
        StringWriter sw = new StringWriter();
        AttributeFilter writer = new AttributeFilter(sw, doc, start, end
                - start);
        try {
            writer.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));
    }

    /**
     * Uses InlineStyleHtmlWriter bounded by the element's offsets; writer exceptions are dropped.
     */
    public String getElementHtmlCompact(Element elem) {
        HTMLDocument doc = (HTMLDocument) editor.getDocument();
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        StringWriter sw = new StringWriter();
        InlineStyleHtmlWriter writer = new InlineStyleHtmlWriter(sw, doc, start,
                end - start);
        try {
            writer.write();
        } catch (Exception ex) {
        }
        return stashMarkup(StyleMetrics.stripMarkers(sw.toString()));
    }


    /**
     * Empty hook called by init and setMenuBarEnabled when the menu bar is to be shown.
     */
    protected void afterInit() {
    }


    /**
     * The icon comes from the shared cache by image file name, so an icon missing from the cache
     * gives a button without an image. Every button reports to actionPerformed with its command
     * string. Outside clipboardHooked the button cannot take focus, so clicking it leaves the
     * caret and selection in the editor.
     */
    public JButton addToolButton(JToolBar tb, String tooltipText, String command,
                                 String imageFileName) {

        JButton button = new JButton(lookupIcon(imageFileName));
        tb.add(button);
        button.setText("");
        button.setToolTipText(tooltipText);
        button.setPreferredSize(new Dimension(25, 22));
        button.setActionCommand(command);
        if (clipboardHooked || advancedKeys) {
            button.addMouseListener(handler);
            button.setBorderPainted(false);
        }
        button.addActionListener(this);
        if (!clipboardHooked)
            try {
                button.setFocusable(false);
            } catch (Throwable exx) {
            }
        return button;
    }

    /**
     * Items always report to this object's actionPerformed, which dispatches on the action command
     * ac.
     */
    private JMenuItem addMenuItem(JMenu menu, String name, int mnemonic,
                                  String tooltip, ActionListener listener, ImageIcon icon,
                                  String ac) {

        JMenuItem jmi = new JMenuItem();

        jmi.setText(name);
        jmi.setIcon(icon);

        jmi.addActionListener(this);
        jmi.setMnemonic(mnemonic);
        jmi.setToolTipText(tooltip);
        jmi.setActionCommand(ac);

        menu.add(jmi);
        return jmi;
    }


    /**
     * Returns the interactive flag.
     */
    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public boolean isHyperlinkListening() {
        return hyperlinkListening;
    }

    /**
     * The listener is added or removed only when the flag really changes, so this object is never
     * registered twice; the load methods read the flag to put the listener back after loading.
     */
    public void setHyperlinkListening(boolean hyperlinkListening) {
        if (!this.hyperlinkListening && hyperlinkListening) {
            editor.addHyperlinkListener(this);
        } else if (this.hyperlinkListening && !hyperlinkListening) {
            editor.removeHyperlinkListener(this);
        }
        this.hyperlinkListening = hyperlinkListening;
    }


    /**
     * While the mouse is over or activates a link, the colour of one style rule, when that rule
     * exists and has a colour, is forced onto the link's CssLabelView; leaving the link clears the
     * override. Activation also writes the URL to the status bar and opens it through navigate.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {

        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {

            if (!clipboardHooked) {
                Element hyEl = e.getSourceElement();

                if (((HTMLDocument) editor.getDocument()).getStyleSheet()
                        .getRule(xorDecode("")) != null) {
                    AttributeSet ruleAtr = ((HTMLDocument) editor.getDocument())
                            .getStyleSheet().getRule(xorDecode(""));
                    View cView = StyleMetrics.findViewForElement(hyEl, editor);
                    if (cView instanceof CssLabelView
                            && ruleAtr.getAttribute(CSS.Attribute.COLOR) != null) {
                        ((CssLabelView) cView).setForegroundOverride(StyleConstants
                                .getForeground(ruleAtr));
                        editor.repaint();
                    }
                }
            }

            if (e.getURL() != null) {
                setStatusText(xorDecode("") + e.getURL().toString());
                navigate(e.getURL());

            }

        } else if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
            if (e.getURL() != null) {
                setStatusText(e.getURL().toString());
            } else {
                setStatusText("");
            }

            if (!clipboardHooked) {
                Element hyEl = e.getSourceElement();

                if (((HTMLDocument) editor.getDocument()).getStyleSheet()
                        .getRule(xorDecode("")) != null) {
                    AttributeSet ruleAtr = ((HTMLDocument) editor.getDocument())
                            .getStyleSheet().getRule(xorDecode(""));
                    View cView = StyleMetrics.findViewForElement(hyEl, editor);
                    if (cView instanceof CssLabelView
                            && ruleAtr.getAttribute(CSS.Attribute.COLOR) != null) {
                        ((CssLabelView) cView).setForegroundOverride(StyleConstants
                                .getForeground(ruleAtr));
                        editor.repaint();
                    }
                }
            }

        } else if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
            setStatusText(xorDecode(""));
            if (!clipboardHooked) {
                Element hyEl = e.getSourceElement();
                if (((HTMLDocument) editor.getDocument()).getStyleSheet()
                        .getRule(xorDecode("")) != null) {
                    View cView = StyleMetrics.findViewForElement(hyEl, editor);
                    if (cView instanceof CssLabelView) {
                        ((CssLabelView) cView).setForegroundOverride((Color) null);
                        editor.repaint();
                    }
                }
            }
        }

    }

    /**
     * Pushes the URL unless it equals the history top. The stored string is removed from the URL
     * text, the result is posted with val as body through loadPost, and the address field is
     * updated only when no Throwable escaped; failures, including a malformed rebuilt URL, end the
     * call quietly.
     */
    public void loadUrl(URL url1, String val) {
        if (history.isEmpty()) {
            history.push(url1);
        } else {
            if (!url1.equals(history.peek())) {
                history.push(url1);
            }
        }
        String url = StyleMetrics.replaceAllOccurrences(url1.toString(),
                xorDecode(""), "");
        System.out.println(xorDecode("") + url.toString());
        try {

            loadPost(new URL(url), val);

            addressField.setText(url.toString());

        } catch (Throwable ex) {

        }
    }


    /**
     * The operating system name, in lower case, chooses the command. In the second branch up to
     * four commands are tried in turn: each one whose exec throws passes on to the next, and an
     * exception from the last reaches the outer catch and is printed. A process that starts and
     * then fails does not count as a failure.
     */
    void openWithSystemBrowser(String url) {
        try {

            Runtime r = Runtime.getRuntime();

            String osType = System.getProperty(xorDecode(""));
            System.getProperty(xorDecode(""));
            if (osType.toLowerCase().startsWith(xorDecode(""))) {

                r.exec(commandWithArgument(xorDecode(""), url));
            } else if (osType.toLowerCase().startsWith(xorDecode(""))) {

                // Try several launch commands in turn until one succeeds
                try {
                    r.exec(commandWithArgument(xorDecode(""), url));
                } catch (Throwable ex) {
                    try {
                        r.exec(commandWithArgument(xorDecode(""), url));
                    } catch (Throwable ex2) {
                        try {
                            r.exec(commandWithArgument(xorDecode(""), url));
                        } catch (Throwable ex3) {
                            r.exec(commandWithArgument(xorDecode(""), url));
                        }
                    }

                }

            } else if (osType.toLowerCase().startsWith(xorDecode(""))) {

                r.exec(commandWithArgument(xorDecode(""), url));
            }

        } catch (Throwable ex) {
            ex.printStackTrace();

        }
    }

    /**
     * StringTokenizer splits the command on whitespace and the argument is appended unsplit as the
     * last element, so a URL with spaces stays a single argument; "a b" with "x" gives ["a", "b",
     * "x"].
     */
    private static String[] commandWithArgument(String command, String argument) {
        StringTokenizer st = new StringTokenizer(command);
        String[] cmd = new String[st.countTokens() + 1];
        for (int i = 0; st.hasMoreTokens(); i++) {
            cmd[i] = st.nextToken();
        }
        cmd[cmd.length - 1] = argument;
        return cmd;
    }


    /**
     * Redirect loads set compressed so their target is not added to the history. The URL suffix
     * then picks the handling: one group of eight suffixes builds a small document around the URL
     * text, one suffix goes to loadFromUrlWithSource, one to the system browser, and everything
     * else is loaded by loadLocation after a stored string is removed from the URL.
     */
    public void navigate(URL url) {
        if (!compressed) {
            if (history.isEmpty()) {
                history.push(url);
            } else {
                if (!url.equals(history.peek())) {
                    history.push(url);
                }
            }

        }
        if (url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))
                || url.toString().toLowerCase().endsWith(xorDecode(""))) {
            setHtml2(xorDecode("") + url.toString() + xorDecode(""));

            addressField.setText(url.toString());

        } else if (url.toString().toLowerCase().endsWith(xorDecode(""))) {
            try {
                loadFromUrlWithSource(url);
            } catch (Throwable ex) {
            }

            addressField.setText(url.toString());
        } else if (url.toString().toLowerCase().endsWith(xorDecode(""))) {

            openWithSystemBrowser(url.toString());

        } else {
            try {
                if (!url.getFile().equals("") && url.getFile().indexOf("") != -1
                        || !url.toString().endsWith("")) {

                }
            } catch (Exception ex) {

            }
            String nurl = StyleMetrics.replaceAllOccurrences(url.toString(),
                    xorDecode(""), "");

            addressField.setText(nurl.toString());
            loadLocation(nurl.toString());
        }
    }


    /**
     * Stores into inSelectionDrag; while that is true, decodeCharRefs returns its input unchanged.
     */
    public void setUseStyleSheet(boolean b) {
        inSelectionDrag = b;
    }

    /**
     * Returns the flag set by setUseStyleSheet.
     */
    public boolean isUseStyleSheet() {
        return inSelectionDrag;
    }


    /**
     * Listener method with no action here.
     */
    public void stateChanged(ChangeEvent e) {
    }


    /**
     * Body HTML after formatText and decodeCharRefs. The charset branch differs only by
     * unchanged(), which returns its argument.
     */
    public String getDocumentSource() {
        EditableHtmlDocument htmlDocument = (EditableHtmlDocument) editor.getDocument();

        try {
            String osType = System.getProperty(xorDecode(""));

            if (osType != null && osType.startsWith(xorDecode(""))) {

            }
        } catch (Throwable ex) {

        }


        Element body = htmlDocument.getBodyElement();

        if (charset == null || charset.equalsIgnoreCase(xorDecode(""))) {
            return decodeCharRefs(formatText(getElementHtml(body)));
        } else {
            return decodeCharRefs(unchanged(formatText(getElementHtml(body))));
        }


    }


    /**
     * Builds the full source with the document's CSS text wrapped between two stored strings. When
     * baseHref lacks the prefix and both block markers are found, the text from firstj through 8
     * characters past lastj is replaced, so for firstj 40 and lastj 90 characters 0..39 and
     * everything from 98 on are kept around the new CSS. Otherwise the CSS is inserted at the
     * first of two insertion points. Any Throwable makes the method return the raw editor text.
     */
    public String getSourceWithStylesheet() {


        try {
            String wriText = ((HtmlStyleResolver) ((HTMLDocument) editor
                    .getDocument()).getStyleSheet()).getCssText();

            if (!wriText.trim().equals(""))
                wriText = xorDecode("") + wriText
                        + xorDecode("");


            try {

                String osType = System.getProperty(xorDecode(""));

                if (osType != null && osType.startsWith(xorDecode(""))) {

                }
            } catch (Throwable ex) {

            }

            String txt = editor.getText();

            int l = txt.indexOf(xorDecode(""));
            if (l == -1) {
                l = txt.indexOf(xorDecode(""));
            }


            if (!baseHref.startsWith(xorDecode(""))) {
                int firstj = txt.indexOf(xorDecode(""));
                int lastj = txt.indexOf(xorDecode(""));
                if (firstj != -1 && lastj != -1) {
                    String lefte = txt.substring(0, firstj);
                    String righte = txt.substring(lastj + 8);

                    txt = lefte + wriText + righte;
                } else {
                    if (l != -1) {

                        String lefte = txt.substring(0, l);
                        String righte = txt.substring(l);
                        txt = lefte + wriText + righte;
                    }
                }
            } else {
                if (l != -1) {
                    String lefte = txt.substring(0, l);
                    String righte = txt.substring(l);

                    txt = lefte + wriText + righte;
                }

            }

            return decodeCharRefs(formatText(txt));

        } catch (Throwable ex) {
        }
        return editor.getText();


    }

    /**
     * Returns the editor pane; getEditorPane and getEditor2 return the same object.
     */
    public JEditorPane getEditor() {
        return editor;
    }

    /**
     * Returns the scroll pane around the editor.
     */
    public JScrollPane getScrollPane() {
        return scrollPane;
    }


    /**
     * Turns each BR element that overlaps the selection into a newline. Walking the elements in
     * document order, it appends the text from start up to the BR's start (never before
     * selectionStart), drops one leading space and moves start to the BR. For a selection 5..30
     * with BR elements at 12 and 20, the pieces are 5..12, 12..20 and 20..30, joined by newlines.
     */
    public String getSelectionAsText() {

        int selectionStart = Math.min(editor.getSelectionStart(), editor
                .getSelectionEnd());
        int selectionEnd = Math.max(editor.getSelectionStart(), editor
                .getSelectionEnd());
        try {
            Document doc = editor.getDocument();
            StringBuffer tx = new StringBuffer();

            ElementIterator iterator = new ElementIterator(doc);
            javax.swing.text.AbstractDocument.AbstractElement ael = null;
            int start = selectionStart;

            while ((ael = (AbstractDocument.AbstractElement) iterator.next()) != null) {


                if (ael.getStartOffset() <= selectionEnd
                        && ael.getEndOffset() >= selectionStart
                        && ael.getAttribute(StyleConstants.NameAttribute).equals(
                        HTML.Tag.BR)) {
                    int end = ael.getStartOffset();
                    if (end < selectionStart) {
                        end = selectionStart;
                    }


                    String cText = doc.getText(start, end - start);
                    if (cText.startsWith(" ")) {
                        cText = cText.substring(1);
                    }
                    tx.append(cText);
                    tx.append("\n");
                    start = ael.getStartOffset();
                    if (start > selectionEnd) {
                        start = selectionEnd;
                    }
                }
            }


            // start is still 0 only when the selection begins at offset 0 and no BR moved it; then
            // the text is taken in a single call.
            if (start == 0) {
                return doc.getText(selectionStart, selectionEnd);
            }
            String cText = doc.getText(start, selectionEnd - start);

            if (cText.startsWith(" ")) {
                cText = cText.substring(1);
            }
            tx.append(cText);


            return tx.toString();

        } catch (Exception ex) {

            // On any failure the plain selected text is returned, or "" when even that fails.
            try {
                return editor.getDocument().getText(selectionStart,
                        selectionEnd - selectionStart);
            } catch (Throwable exx) {
            }

        }
        return "";
    }


    /**
     * Same BR-to-newline walk as getSelectionAsText, over the whole document. The last piece runs
     * to the end position, which lies one past getLength. Any exception is printed and gives "".
     */
    public String getAllText() {

        try {
            Document doc = editor.getDocument();
            StringBuffer tx = new StringBuffer();

            ElementIterator iterator = new ElementIterator(doc);
            javax.swing.text.AbstractDocument.AbstractElement ael = null;
            int start = 0;

            while ((ael = (AbstractDocument.AbstractElement) iterator.next()) != null) {


                if (ael.getAttribute(StyleConstants.NameAttribute).equals(
                        HTML.Tag.BR)) {
                    int end = ael.getStartOffset();

                    String cText = doc.getText(start, end - start);
                    if (cText.startsWith(" ")) {
                        cText = cText.substring(1);
                    }
                    tx.append(cText);
                    tx.append("\n");
                    start = ael.getStartOffset();

                }
            }

            if (start == 0) {
                return doc.getText(0, doc.getLength());
            }
            String cText = doc.getText(start, doc.getEndPosition().getOffset() - start);

            if (cText.startsWith(" ")) {
                cText = cText.substring(1);
            }
            tx.append(cText);


            return tx.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }

    }

    /**
     * Five chained StyleMetrics.replaceAllOccurrences passes over getSourceText; the innermost
     * call runs first, so each later pass works on the output of the earlier ones, and reordering
     * them changes the result.
     */
    public String getEncodedSource() {
        return StyleMetrics
                .replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(StyleMetrics
                        .replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(StyleMetrics
                                .replaceAllOccurrences(getSourceText(),
                                        xorDecode(""),
                                        xorDecode("")), xorDecode(""),
                                xorDecode("")), xorDecode(""),
                        xorDecode("")), xorDecode(""),
                xorDecode("")), xorDecode(""),
                xorDecode(""));
    }

    /**
     * The same five passes as getEncodedSource, applied to getHtml instead of the full source.
     */
    public String getEncodedPlainSource() {
        return StyleMetrics.replaceAllOccurrences(
                StyleMetrics.replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(
                        StyleMetrics.replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(
                                getHtml(), xorDecode(""),
                                xorDecode("")), xorDecode(""),
                        xorDecode("")), xorDecode(""),
                        xorDecode("")), xorDecode(""),
                xorDecode("")), xorDecode(""),
                xorDecode(""));
    }

    /**
     * Returns the editor pane.
     */
    public JEditorPane getEditorPane() {
        return editor;
    }

    /**
     * Same CSS insertion as getSourceWithStylesheet, with no fallback: a style sheet that is not
     * an HtmlStyleResolver makes the cast throw to the caller. The text then goes through
     * formatText and decodeCharRefs. The posting and saving methods build on it.
     */
    public String getSourceText() {

        String wriText = ((HtmlStyleResolver) ((EditableHtmlDocument) editor
                .getDocument()).getStyleSheet()).getCssText();


        if (!wriText.trim().equals(""))
            wriText = xorDecode("") + wriText
                    + xorDecode("");


        try {

            String osType = System.getProperty(xorDecode(""));

            if (osType != null && osType.startsWith(xorDecode(""))) {

            }
        } catch (Throwable ex) {

        }

        String txt = editor.getText();

        int l = txt.indexOf(xorDecode(""));
        if (l == -1) {
            l = txt.indexOf(xorDecode(""));
        }


        if (!baseHref.startsWith(xorDecode(""))) {
            int firstj = txt.indexOf(xorDecode(""));
            int lastj = txt.indexOf(xorDecode(""));
            if (firstj != -1 && lastj != -1) {
                String lefte = txt.substring(0, firstj);
                String righte = txt.substring(lastj + 8);

                txt = lefte + wriText + righte;
            } else {
                if (l != -1) {

                    String lefte = txt.substring(0, l);
                    String righte = txt.substring(l);
                    txt = lefte + wriText + righte;
                }
            }
        } else {
            if (l != -1) {
                String lefte = txt.substring(0, l);
                String righte = txt.substring(l);

                txt = lefte + wriText + righte;
            }

        }


        return decodeCharRefs(formatText(txt));


    }

    /**
     * The caret is moved to the end first because insertHtml inserts at the start of the
     * selection.
     */
    public void appendText(String val) {
        editor.setCaretPosition(editor.getDocument().getLength());

        insertHtmlFragment(val);
    }

    /**
     * Only branch elements are replaced; a leaf is left as it is. The element's range is removed,
     * the caret is set one before its start offset, and the element's opening tag from
     * describeElement, val and a closing tag built from the element name are inserted there.
     * Failures are printed.
     */
    public void replaceElement(Element el, String val) {


        if (!el.isLeaf()) {
            try {

                int start = el.getStartOffset();
                int end = el.getEndOffset();
                editor.getDocument().remove(start, end - start);
                editor.setCaretPosition(el.getStartOffset() - 1);
                insertHtmlFragment(StyleMetrics.describeElement(el) + val + xorDecode("")
                        + el.getName() + xorDecode(""));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * The drag callbacks are empty; only drop() does anything.
     */
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }
    /*
     * Cached representation classes used to pick clipboard flavors.
     */
    static Class cachedClassC;
    /**
     * Representation classes compared against paste flavors; loaded by name on first use.
     */
    static Class cachedClassD;

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

    /**
     * Acts only on drops onto the editor that carry a file list. Each dropped File or String is
     * handled by suffix: one group is opened by navigate, a second is opened by navigate with the
     * document's baseUrl set for the duration, and any other file's content replaces the document
     * through setContent, which stops the loop. I/O and flavor errors are printed and the drop is
     * rejected.
     */
    public void drop(DropTargetDropEvent dtde) {
        Component dropTo = dtde.getDropTargetContext().getComponent();
        Transferable trans = dtde.getTransferable();
        if (dropTo.equals(editor)) {
            try {
                if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                    dtde.acceptDrop(DnDConstants.ACTION_MOVE);
                    Object o[] = ((AbstractList)trans.getTransferData(DataFlavor.javaFileListFlavor)).toArray();
                    for (int k = 0; k < o.length; k++) {
                        if (o[k] instanceof File) {
                            if ((((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    xorDecode(""))  || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    xorDecode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(xorDecode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    xorDecode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    xorDecode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(xorDecode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(xorDecode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    xorDecode(""))) {
                                navigate(((File) o[k]).toURL());
                            } else if ((((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    xorDecode(""))
                                    || ((File) o[k]).toURL().toString().toLowerCase().endsWith(
                                    xorDecode(""))) {
                                ((EditableHtmlDocument)editor.getDocument()).baseUrl = ((File) o[k]).toURL();
                                try {
                                    navigate(((File) o[k]).toURL());
                                } catch (Throwable t5) {
                                }
                                ((EditableHtmlDocument)editor.getDocument()).baseUrl = null;
                            }
                            else if (((File) o[k]).toURL().toString().toLowerCase().endsWith(
                                    xorDecode(""))) {
                                // readStream decodes the bytes with the current charset, a byte
                                // order mark, defaultCharset or the platform default, in that
                                // order.
                                setContent(new String(readStream(
                                        new FileInputStream((File) o[k]))));
                                // no further dropped items are handled after loading content
                                break;
                            }
                        } else if (o[k] instanceof String) {
                            if (((String) o[k]).toLowerCase().endsWith(xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    xorDecode(""))) {
                                try {
                                    navigate(new URL((String) o[k]));
                                } catch (Throwable t5) {
                                }
                            } else if (((String) o[k]).toLowerCase().endsWith(
                                    xorDecode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(xorDecode(""))) {
                                try {
                                    try {
                                        navigate(new URL((String) o[k]));
                                    } catch (Throwable t6) {
                                    }
                                } catch (Exception exc) {
                                } finally {
                                }
                            }
                            else {
                                setContent(new String(readStream(new FileInputStream(
                                        (String) o[k]))));
                                // no further dropped items are handled after loading content
                                break;
                            }
                        }
                    }
                    // Reported as complete after the loop, even when some items did not match any
                    // suffix.
                    dtde.getDropTargetContext().dropComplete(true);
                }
            } catch (IOException ioexc) {
                ioexc.printStackTrace();
                System.err.println(xorDecode("") + ioexc.getMessage());
                dtde.rejectDrop();
            } catch (UnsupportedFlavorException flavexc) {
                flavexc.printStackTrace();
                System.err.println(xorDecode("") + flavexc.getMessage());
                dtde.rejectDrop();
            }
        }
    }//end drop

    /**
     * Ignored unless the editor is editable. The content is taken from the first flavor matching a
     * MIME prefix and representation class, else from the flavor found for HTML text, else from
     * any flavor with the second class. When none matches, the index stays -1, the array access
     * throws and the outer catch drops the paste silently. Afterwards the caret context (PRE,
     * table, form, list or plain paragraph) decides how the content is inserted.
     */
    void pasteTransferable(Transferable trans) {
        if (!editor.isEditable()) {
            return;
        }
        try {
            if (trans != null) {
                DataFlavor flavors[] = trans.getTransferDataFlavors();
                String content = "";
                if (baseHref.startsWith(xorDecode(""))) {
                    String content1 = "";
                    int fidx = -1;
                    int html = -1;
                    for (int j = 0; j < flavors.length; j++) {
                        if (flavors[j].getMimeType().startsWith(xorDecode("")) && flavors[j].getRepresentationClass() == (cachedClassC == null ? (cachedClassC = loadClass(xorDecode(""))) : cachedClassC)) {
                            fidx = j;
                        } else if (flavors[j].getMimeType().startsWith(
                                xorDecode("")) && flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(xorDecode(""))) : cachedClassD)) {
                            html = j;
                        } else if (flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(xorDecode(""))) : cachedClassD) && html < 0) {
                            html = j;
                        }
                    }
                    if (fidx > -1) {
                        InputStream is = (InputStream) trans.getTransferData(flavors[fidx]);
                        // On this platform the stream is decoded with a named charset, read line
                        // by line with '\n' added after each line, and passed through two
                        // replaceAll calls.
                        InputStreamReader isr = new InputStreamReader(is, xorDecode(""));
                        BufferedReader reader = new BufferedReader(isr);
                        String line = null;
                        StringBuffer stringBuff = new StringBuffer();
                        while ((line = reader.readLine()) != null) {
                            stringBuff.append(line + '\n');
                        }
                        content = (stringBuff.toString());
                        content1 = replaceAll(content,
                                xorDecode(""), xorDecode(""));
                        content = replaceAll(content1, xorDecode(""), xorDecode(""));
                    } else {
                        content = (String) trans.getTransferData(flavors[html]);
                    }
                } else {
                    int fidx = -1;
                    int html = -1;
                    for (int j = 0; j < flavors.length; j++) {
                        if (flavors[j].getMimeType().startsWith(xorDecode("")) && flavors[j].getRepresentationClass() == (documentClass == null ? (documentClass = loadClass(xorDecode(""))) : documentClass)) {
                            fidx = j;
                        } else if (flavors[j].getMimeType().startsWith(
                                xorDecode("")) && flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(xorDecode(""))) : cachedClassD)) {
                            html = j;
                        } else if (flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(xorDecode(""))) : cachedClassD) && html < 0) {
                            html = j;
                        }
                    }
                    if (fidx > -1) {
                        Reader reader = flavors[fidx].getReaderForText(trans);
                        BufferedReader rdr = new BufferedReader(reader);
                        int c;
                        String encoding = System.getProperty(
                                xorDecode(""));
                        StringBuffer textBuff = new StringBuffer();
                        while ((c = rdr.read()) != -1) {
                            try {
                                if (encoding.toLowerCase().indexOf(xorDecode("")) != -1) {
                                    // When the property value contains the stored text, characters
                                    // 0 (NUL) and 65533 (U+FFFD, the replacement character) are
                                    // dropped while the text is copied.
                                    if (c == 0 || c == 65533) {
                                        // NUL and replacement characters are dropped
                                    } else {
                                        textBuff.append((char) c);
                                    }
                                } else {
                                    textBuff.append((char) c);
                                }
                            } catch (Throwable t9) {
                            }
                        }
                        content = textBuff.toString();
                    } else {
                        content = (String) trans.getTransferData(flavors[html]);
                    }
                }
                scanEncoding(content);
                // CssInliner failures are printed and the content is kept as it was before the
                // call.
                if (cleanHtml) {
                    try {
                        CssInliner cssi = new CssInliner();
                        content = cssi.convert(content);
                    } catch (Throwable t8) {
                        t8.printStackTrace();
                    }
                }
                EditableHtmlDocument ehtml = (EditableHtmlDocument) editor.getDocument();
                ehtml.skipWhitespace = true;
                // When both markers are present, only the part from 20 characters past the first
                // marker up to the second is kept.
                if (content.indexOf(xorDecode("")) != -1 && content.indexOf(
                        xorDecode("")) != -1) {
                    content = content.substring(content.indexOf(
                            xorDecode("")) +
                            20,
                            content.indexOf(
                                    xorDecode("")));
                }
                // Two alternative marker pairs; the kept part starts one character past the first
                // match of a search string at or after the opening marker and ends at the closing
                // marker.
                if (content.indexOf(xorDecode("")) != -1 && content.indexOf(xorDecode("")) != -1) {
                    content = content.substring(content.indexOf("", content.indexOf(
                            xorDecode(""))) + 1,
                            content.indexOf(xorDecode("")));
                } else if (content.indexOf(xorDecode("")) != -1 && content.indexOf(xorDecode("")) != -1) {
                    content = content.substring(content.indexOf("", content.indexOf(
                            xorDecode(""))) + 1,
                            content.indexOf(xorDecode("")));
                }
                if (clipboardHooked) {
                    content = replaceAll(content,
                            xorDecode(""),
                            "");
                    content = replaceAll(content,
                            xorDecode(""),
                            "");
                    content = replaceAll(content,
                            xorDecode(""),
                            "");
                    content = replaceAll(content,
                            xorDecode(""),
                            "");
                    content = replaceAll(content,
                            xorDecode(""),
                            "");
                    content = replaceAll(content,
                            xorDecode(""),
                            "");
                }
                // Character references are decoded once here, before the caret context is
                // examined.
                String hc2 = decodeCharRefs(content);
                int co = editor.getCaretPosition();

                // Inside a list, six strings are removed from the content before insertion.
                if (ehtml.getNearestListAt(co)
                        != null) {
                    hc2 = StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            "");
                    hc2 = StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            "");
                    hc2 = StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            "");
                    hc2 = StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            "");
                    hc2 = StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            "");
                    hc2 = StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            "");
                }
                // In preformatted text the content goes in under PRE with no extra tag, and the
                // method returns so no other branch runs.
                if (ehtml.getPreAt(co) != null) {
                    HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                            xorDecode(""),
                            hc2,
                            HTML.Tag.PRE,
                            null);
                    inhtaction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_FIRST, xorDecode("")));
                    return;
                }
                // With both a table and a form around the caret, their start offsets decide the
                // nesting: a table starting at or after the form's start gets the wrapped content
                // under TD adding P, otherwise it goes under FORM adding P.
                if (ehtml.getTableAt(co) != null
                        && ehtml.getFormAt(co) != null) {
                    Element tableElement = ehtml.getTableAt(
                            co);
                    Element formElement = ehtml.getFormAt(
                            co);

                    if (tableElement.getStartOffset() >= formElement.getStartOffset()) {
                        HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                                xorDecode(""),
                                xorDecode("") + hc2 + xorDecode(""),
                                HTML.Tag.TD,
                                HTML.Tag.P);
                        inhtaction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_FIRST, xorDecode("")));
                    } else {
                        HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                                xorDecode(""),
                                xorDecode("") + hc2 + xorDecode(""),
                                HTML.Tag.FORM,
                                HTML.Tag.P);
                        inhtaction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_FIRST, xorDecode("")));
                    }
                } else if (ehtml.getTableAt(co) != null) {
                    // Inside a table, content starting with one of two strings is wrapped and
                    // inserted under TD adding P; content starting with a third has its outer
                    // wrapper stripped at both ends before insertion.
                    if (hc2.trim().startsWith(
                            xorDecode("")) ||
                            hc2.trim().startsWith(xorDecode(""))) {
                        HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                                xorDecode(""),
                                xorDecode("") + hc2 + xorDecode(""),
                                HTML.Tag.TD,
                                HTML.Tag.P);
                        inhtaction.actionPerformed(new ActionEvent(editor,
                                ActionEvent.ACTION_FIRST,
                                xorDecode("")));
                    } else if (hc2.trim().startsWith(xorDecode(""))) {
                        String hcon = StyleMetrics.trimLeading(hc2);
                        hcon = hcon.substring(hcon.indexOf("") + 1);
                        if (hcon.endsWith(xorDecode(""))) {
                            hcon = hcon.substring(0, hcon.lastIndexOf(
                                    xorDecode("")));
                        }
                        insertHtmlFragment(hcon);
                    } else {
                        insertHtmlFragment(hc2);
                    }
                } else if (ehtml.getFormAt(co) != null) {
                    if (hc2.trim().startsWith(xorDecode(""))) {
                        String hcon = StyleMetrics.trimLeading(hc2);
                        hc2 = hcon.substring(hcon.indexOf("") + 1);
                    }
                    insertHtmlFragment(hc2);
                } else {
                    // A paragraph that spans more than one character already has text; an empty
                    // paragraph spans exactly 1, its line end. Only the non-empty case strips the
                    // content's outer wrapper.
                    if ((ehtml.getParagraphElement(
                            co)).getEndOffset() - (ehtml.getParagraphElement(
                            co)).getStartOffset() > 1) {
                        if (hc2.trim().startsWith(xorDecode(""))) {
                            String hcon = StyleMetrics.trimLeading(hc2);
                            hc2 = hcon.substring(hcon.indexOf("") + 1);
                        }
                        if (hc2.trim().endsWith(xorDecode(""))) {
                            hc2 = hc2.substring(0, hc2.lastIndexOf(
                                    xorDecode("")));
                        }
                    }
                    insertHtmlFragment(StyleMetrics.replaceAllOccurrences(hc2,
                            xorDecode(""),
                            xorDecode("")));
                }
            }
        } catch (Exception exc) {
            // paste failures are ignored
        }
    }// end pasteTransferable

    /**
     * Delegates to insertHtml.
     */
    public void insertHtmlFragment(String fragment) {
        insertHtml(fragment);
    }

    /**
     * destination is the HTML to insert and fontSize the number of characters that receive the
     * copied style. The kit's input attributes are copied without a few keys (A is kept only when
     * destination equals the stored string), the HTML is inserted at the caret, the copy is merged
     * over fontSize characters from that offset, and it is added back to the input attributes so
     * typing goes on in the same style.
     */
    private void setCharacterStyle(String destination,
            int fontSize) {
        applyingAttributes = true;
        AttributeSet copyOfStyles = ((HTMLEditorKit) editor.getEditorKit()).getInputAttributes();
        MutableAttributeSet styleCopy = new SimpleAttributeSet();
        styleCopy.addAttributes(copyOfStyles.copyAttributes());
        styleCopy.removeAttribute(xorDecode(""));
        if (!destination.equals(xorDecode(""))) {
            styleCopy.removeAttribute(HTML.Tag.A);
        }
        styleCopy.removeAttribute(StyleConstants.NameAttribute);
        styleCopy.removeAttribute(StyleConstants.ComposedTextAttribute);

        EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();
        int co = editor.getCaretPosition();
        insertHtml(destination);
        document.setCharacterAttributes(co, fontSize, styleCopy, false);
        ((RendererEditorKit) editor.getEditorKit()).getInputAttributes().addAttributes(styleCopy);
        applyingAttributes = false;
    }

  /**
   * Inserts an HTML fragment at the start of the selection after removing the selection. When the
   * fragment contains a block tag, the text before that tag goes into the current block and the
   * rest is inserted as its own block; otherwise the fragment goes in with
   * HTMLEditorKit.insertHTML. The local lastText, taken from a stored string, selects between
   * those routes.
   */
  public void insertHtml(String text) {
    String lastText = xorDecode("");
    if (text == null) {
      return;
    }

    text = StyleMetrics.replaceAllOccurrences(text, xorDecode(""), "");
    text = StyleMetrics.replaceAllOccurrences(text, xorDecode(""), "");
    text = StyleMetrics.replaceAllOccurrences(text, xorDecode(""), "");
    text = StyleMetrics.replaceAllOccurrences(text, xorDecode(""), "");
    text = StyleMetrics.replaceAllOccurrences(text, xorDecode(""), "");
    text = StyleMetrics.replaceAllOccurrences(text, xorDecode(""), "");

    if (debugEnabled2) {
      new DebugDialog(text);
    }
    editor.requestFocus();
    int spaceStart = 0;
    int spaceEnd = 0;
    // convert also resets headerText, footerText and extraCss and may detect a charset, so
    // inserting a fragment changes what later serialization puts in front of the document.
    text = convert(text);
    EditableHtmlDocument doc = (EditableHtmlDocument) editor.getDocument();
    int pos = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
    //insert a space if we are at the start of the document:
    if (pos == doc.getBodyElement().getStartOffset()) {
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

    // Removes the selected text before inserting.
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
      if (pos <= 1 && doc.getLength() <= 1 && doc.getBodyElement().getStartOffset() <= 1) {
        doc.setOuterHTML(doc.getBodyElement(),
            xorDecode("")
            + text +
            xorDecode(""));
        return;
      }
      // When inserting the space moved the caret past pos, pos follows it by one.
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
            // A Position follows the caret through the insertions below, so the caret can be put
            // back at the same place afterwards.
            Position editorPos2 = doc.createPosition(editor.getCaretPosition());

            Element topElement = doc.getParagraphElement(pos);

            int indexOfBlockTag = -1;
            String lowerText = text.trim().toLowerCase();

            String mimeRemainderString = null;

            HTML.Tag tmpTag = null;

            // The tokenizer returns its delimiters as tokens too, so indexOfBlockTag can add up
            // the exact length of the text before the first block tag.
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
                  // A token that matches none of the listed tags is checked against the tags in
                  // TagRegistry.getBooleanTags(); a match becomes an HTML.UnknownTag and ends the
                  // scan.
                  Enumeration enum2 = TagRegistry.getBooleanTags().keys();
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

            // A paragraph starting with the stored string inside a paragraph is inserted under the
            // parent of the current paragraph as a new P; any other text goes into the current
            // block with a BR, and removeRaw then takes one character at pos out again.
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

              doc.removeRaw(pos, 1);
            }
            //put the cursor back where it was
            editor.setCaretPosition(editorPos2.getOffset());

            // The remainder goes under the parent of the paragraph at the caret: unknown tags as a
            // P, other tags with their own tag, in which case one character at the adjusted caret
            // is removed afterwards.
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
              doc.removeRaw(temp2, spaceWindow);

            }
            else if (lastText.startsWith(xorDecode(""))) {
              if (!text.equals(xorDecode("")) &&
                  !text.trim().equals("")
                  ) {
                if (doc.getText(temp2 - 1 + spaceWindow + 2, 1).equals(" ")) {

                  doc.removeRaw(temp2 - 1, spaceWindow + 3);
                }
                else {
                  doc.removeRaw(temp2 - 1, spaceWindow + 2);
                }
              }
              else {
                doc.removeRaw(temp2-1, spaceWindow + 2);

              }

            }
            else {
              doc.removeRaw(temp2 - 1, spaceWindow + 1);
            }

          }
          catch(Throwable e2){

            doc.removeRaw(temp2, spaceWindow);

          }
        }
      }

      // A fragment containing both of two pairs of strings makes the view refresh.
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

  /**
   * Replaces the document rather than appending: the editor is cleared, then the normalized text
   * is loaded through setHtmlText.
   */
  public void appendText2(String text) {
    setHtml("");
    setHtmlText(normalizeSpaces(text));
  }

  /**
   * Like appendText2 but through setHtml2, and any failure is dropped.
   */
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
    // Tab and newline tokens get encoded forms. A space token that follows a space token is
    // replaced by the encoded space, and previousToken then holds that form, so in a run of
    // single-space tokens every second one is encoded: three tokens give plain, encoded, plain.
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

  /**
   * Inserts text at the start of the selection after removing it. Helper spaces are put in first,
   * the text is inserted with insertHTML next to a BR, and the BR at the insertion point is
   * removed afterwards unless clipboardHooked is set. The view is refreshed at the end.
   */
  void insertPlainText(String text) {
    if (text == null) {
      return;
    }

    if (debugEnabled2) {
      new DebugDialog(text);
    }

    editor.requestFocus();
    text = convert(text);

    EditableHtmlDocument doc = (EditableHtmlDocument) editor.getDocument();
    int pos = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());

    editor.replaceSelection("");

    try {
      //at the top, insert a space first
      if (editor.getCaretPosition() == 0) {

        doc.getDocumentContent().insertString(0, " ");
      }
      if (text.startsWith(" ")) {
        doc.insertString(pos, " ", null);
        doc.getDocumentContent().insertString(pos, " ");
      }
      else {
        doc.insertString(pos, " ", null);
      }
    }
    catch (Throwable e1) {
    }

    try {
      // Inside a paragraph or div, an insertion point at the paragraph's start is moved one
      // character in before insertHTML runs.
      if (doc.getParagraphAt(pos) != null || doc.getDivAt(pos) != null) {

        if (pos == doc.getParagraphElement(pos).getStartOffset()) {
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
            // The bounds check stops the removal when the element would reach past the document's
            // length.
            if (temp < 0 || (temp + temp2) > doc.getLength()) {
              return;
            }
            if (!clipboardHooked) {
              // The document's write lock is held around the removal.
              doc.acquireWriteLock();
              doc.remove(temp, temp2);
              doc.releaseWriteLock();
            }
          }
        }
      }
      else {
        //the document is empty:
        if (pos == 1 && doc.getLength() == 1 && doc.getBodyElement().getStartOffset() == 1) {
          doc.setOuterHTML(doc.getBodyElement(),
              xorDecode("") + text + xorDecode(""));
          return;
        }
        // The insertion point is kept inside the body, one past its start at least.
        if (pos <= doc.getBodyElement().getStartOffset()) {
          pos = doc.getBodyElement().getStartOffset() + 1;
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

  /**
   * Empties the buffer used by appendBuffer and flushBuffer.
   */
  public void clearLog() {
    logBuffer.setLength(0);

  }

  /**
   * Adds text to the buffer without touching the document.
   */
  public void appendBuffer(String s) {
    logBuffer.append(s);
  }

  /**
   * Loads the whole buffer as the new document; the buffer itself is not cleared.
   */
  public void flushBuffer() {
    setHtml2(logBuffer.toString());
  }

  /**
   * Length of the complete serialized body HTML, markup included; the whole document is serialized
   * on each call.
   */
  public int getTextLength() {
    return getHtml().length();
  }
    JMenuItem cutItem2;
    protected JButton goButton;
    protected JButton contextMenuButton;

    /**
     * Length of the full source from getSourceText, style block included.
     */
    public int textLength() {
        return getSourceText().length();
    }

    /**
     * j is a length, not an end offset: (3, 5) gives characters 3..7 of getHtml. A range past the
     * end throws StringIndexOutOfBoundsException.
     */
    public String getHtmlRange2(int i, int j) {
        return getHtml().substring(i, i + j);
    }

    /**
     * Same as getHtmlRange2 but over getSourceText.
     */
    public String getTextRange(int i, int j) {
        return getSourceText().substring(i, i + j);
    }

    /**
     * The debug and trace flags are static, so these setters affect all instances.
     */
    public static void setDebugEnabled(boolean flag) {
        debugEnabled = flag;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void setTraceEnabled(boolean flag) {
        traceEnabled = flag;
    }

    public static boolean isTraceEnabled() {
        return traceEnabled;
    }

    /**
     * Reads the static defaultStyles flag.
     */
    public static boolean isUseSystemClipboard() {
        return defaultStyles;
    }

    /**
     * Writes the static defaultStyles flag.
     */
    public static void setUseSystemClipboard(boolean flag) {
        defaultStyles = flag;
    }

    /**
     * Delegates to setHtmlText.
     */
    public void setHtml2(String s) {
        setHtmlText(s);
    }

    /**
     * Null input is ignored. The charset state is cleared first so detection starts fresh; when
     * convert finds a charset and sets charsetFromHeader, convertCharset runs as well. Everything
     * happens under the AWT tree lock, and errors in setHtml are dropped.
     */
    public void setHtmlText(String s) {
        if (s == null)
            return;
        if (debugEnabled2)
            new WordChecker(s);
        synchronized (editor.getTreeLock()) {
            charsetFromHeader = false;
            charset = null;
            String html = convert(s);
            if (charsetFromHeader) {
                html = convertCharset(html);
            }
            try {
                setHtml(html);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same steps as setHtmlText without taking the AWT tree lock.
     */
    public void setHtmlUnlocked(String s) {
        if (s == null)
            return;
        if (debugEnabled2)
            new WordChecker(s);
        charsetFromHeader = false;
        charset = null;
        String html = convert(s);
        if (charsetFromHeader) {
            html = convertCharset(html);
        }
        try {
            setHtml(html);
        } catch (Exception e) {
        }
    }

    /**
     * Clicks are not forwarded; entered and exited events go to the click listeners through
     * handleMouseEvent.
     */
    public void mouseClicked(MouseEvent mouseevent) {
    }

    /**
     * handleMouseEvent ignores events whose source is the editor itself.
     */
    public void mouseEntered(MouseEvent mouseevent) {
        handleMouseEvent(mouseevent);
    }

    public void mouseExited(MouseEvent mouseevent) {
        handleMouseEvent(mouseevent);
    }

    /**
     * Presses are not forwarded.
     */
    public void mousePressed(MouseEvent mouseevent) {
    }

    /**
     * In pending-link mode the release point is mapped to a document offset and kept as a
     * Position, so it stays correct when the old range matchStart..matchEnd is removed first
     * (skipped while Control is held). The link HTML is then inserted there, the mode ends and the
     * cursors are reset.
     */
    public void mouseReleased(MouseEvent mouseevent) {
        try {
            if (beforeLoad && pendingLink != null) {
                int i = editor.getUI().viewToModel(editor, new Point(mouseevent.getX(), mouseevent.getY()));
                Position position = editor.getDocument().createPosition(i);
                if (!mouseevent.isControlDown() && matchStart != -1 && matchEnd != -1) {
                    editor.getDocument().remove(matchStart, matchEnd - matchStart);
                }
                editor.setCaretPosition(position.getOffset());
                insertHtmlFragment(pendingLink);
                editor.getCaret().setVisible(true);
                beforeLoad = false;
                mouseevent.consume();
                editor.setCursor(Cursor.getDefaultCursor());
                ((HTMLEditorKit) editor.getEditorKit()).setDefaultCursor(Cursor.getDefaultCursor());
                refreshView();
            }
            pressEvent = null;
        } catch (Exception e) {
        }
        if (!editor.isEditable())
            return;
        // The popup opens on a platform popup trigger or when the modifiers are exactly 4, the
        // value of InputEvent.BUTTON3_MASK (shared with META_MASK), and only while the popup flag
        // busy is set.
        if (mouseevent.isPopupTrigger() && busy || mouseevent.getModifiers() == 4 && busy) {
            beforePopup();
            onPopupTrigger(mouseevent);
            localizePopup(popupMenu);
        }
        handleMouseEvent(mouseevent);
    }

    /**
     * Empty hook called when a popup trigger is detected.
     */
    protected void onPopupTrigger(MouseEvent mouseevent) {
    }

    /**
     * Returns the editor pane.
     */
    public JEditorPane getEditor2() {
        return editor;
    }

    /**
     * Returns the image element only when nothing is selected, no elements are pending, an image
     * is at the caret and its view is a focused ImageView; otherwise null.
     */
    public Element getCaretElement() {
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty()
                && ((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()) != null) {
            View view = StyleMetrics.findViewForElement(((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                try {
                    return view.getElement();
                } catch (Throwable throwable) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Empty hook called just before onPopupTrigger.
     */
    protected void beforePopup() {
    }

    /**
     * Stores the value in the encoding field.
     */
    public void setLinkTarget(String s) {
        encoding = s;
    }

    // Checks whether the element's name attribute is the given tag.
    public boolean hasTag(Element element, HTML.Tag tag) {
        // Compares by identity, which works because the HTML.Tag constants are single instances;
        // an HTML.UnknownTag matches only the very object passed in.
        Object obj = element.getAttributes().getAttribute(StyleConstants.NameAttribute);
        if (obj instanceof HTML.Tag && (HTML.Tag) obj == tag)
            return true;
        return false;

    }

    /**
     * Depth-first search below the root view for a TableBorderView of the element; the root view
     * itself is not checked, and the first match in document order wins.
     */
    protected View findBlockView(Element element) {
        View view = editor.getUI().getRootView(editor);
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element && (view1 instanceof TableBorderView)) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findBlockViewIn(view1, element);
                if (view2 != null && (view2 instanceof TableBorderView)) {
                    return view2;
                }
            }
        }

        return null;
    }

    /**
     * Recursive part of findBlockView, searching the children of view.
     */
    protected View findBlockViewIn(View view, Element element) {
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element && (view1 instanceof TableBorderView)) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findBlockViewIn(view1, element);
                if (view2 != null && (view2 instanceof TableBorderView)) {
                    return view2;
                }
            }
        }

        return null;
    }

    /**
     * Depth-first search for the first view of any kind whose element is the given one, or null.
     */
    protected View findViewFor(Element element) {
        View view = editor.getUI().getRootView(editor);
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findViewIn(view1, element);
                if (view2 != null) {
                    return view2;
                }
            }
        }

        return null;
    }

    /**
     * Recursive part of findViewFor.
     */
    protected View findViewIn(View view, Element element) {
        for (int i = 0; i < view.getViewCount(); i++) {
            View view1 = view.getView(i);
            if (view1.getElement() == element) {
                return view1;
            }
            if (view1.getViewCount() > 0) {
                View view2 = findViewIn(view1, element);
                if (view2 != null) {
                    return view2;
                }
            }
        }

        return null;
    }

    /**
     * Motion events are not forwarded.
     */
    public void mouseMoved(MouseEvent mouseevent) {
    }

    /**
     * Computes counter once and caches it behind the static initialized flag; the assignment in
     * the try cannot throw, so the value is 10.
     */
    private static int resolveTabSize() {
        if (initialized) {
            return counter;
        }
        initialized = true;

        try {
            counter = 10;
        } catch (Throwable throwable) {
            counter = 5;
        }
        return counter;
    }

    /**
     * Starts from the compact selection HTML. A focused image with no selection yields that
     * image's HTML, and the method returns at once whenever an image is at the caret. Inside a
     * table cell the result is rebuilt from the part between two markers, and a leading
     * 3-character wrapper and its closing counterpart are stripped at the end.
     */
    String getSelectedHtml() {
        String s = getSelectionHtmlCompact();
        EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();

        if (editor.getSelectionStart() == editor.getSelectionEnd() && document.pendingElements.isEmpty() && document.getImageAt(editor.getCaretPosition()) != null) {
            View view = StyleMetrics.findViewForElement(document.getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                s = getElementHtml2(view.getElement());
            }
            return s;
        }

        if (document.getCellAt(editor.getCaretPosition()) != null && document.pendingElements.isEmpty()) {
            String s1 = s;
            int i = s1.indexOf(xorDecode(""));
            if (i != -1 && s1.lastIndexOf(xorDecode("")) != -1)
                s1 = new StringBuffer().append(xorDecode("")).append(s1.substring(s1.indexOf("", i) + 1, s1.lastIndexOf(xorDecode(""))))
                        .toString();
            s = s1;
        }
        if (s.trim().startsWith(xorDecode(""))) {
            s = s.trim().substring(3);
            if (s.endsWith(xorDecode("")))
                s = s.substring(0, s.lastIndexOf(xorDecode("")));
        }
        return s;
    }

    /**
     * True when (i, j) lies strictly within 6 pixels of (k, l) on both axes: for k = 100, i from
     * 95 to 105 counts, while 94 or 106 does not.
     */
    boolean isWithinHandle(int i, int j, int k, int l) {
        if (k - 6 < i && i < k + 6 && l - 6 < j && j < l + 6) {
            return true;
        }
        return false;
    }

    /**
     * Drag events are not forwarded.
     */
    public void mouseDragged(MouseEvent mouseevent) {
    }

    /**
     * Read-only editors never report a hit. With a selection, a point whose offset lies in [start,
     * end) counts, as does any point when an image sits at the selection start. With no selection,
     * a focused image counts only when it has no image map, exportPath is null and the point maps
     * inside the image's view, both ends included.
     */
    protected boolean isOverSelection(MouseEvent mouseevent) {
        if (!editor.isEditable())
            return false;
        JTextComponent textcomponent = editor;
        Caret caret = textcomponent.getCaret();
        int i = caret.getDot();
        int j = caret.getMark();
        if (i != j) {
            int k = textcomponent.viewToModel(new Point(mouseevent.getX(), mouseevent.getY()));
            int l = Math.min(i, j);
            int i1 = Math.max(i, j);
            if (k >= l && k < i1 || ((EditableHtmlDocument) editor.getDocument()).getImageAt(l) != null && i != j) {
                return true;
            }
        }
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty()
                && ((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()) != null) {
            View view = StyleMetrics.findViewForElement(((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                if (((ImageView) view).hasImageMap())
                    return false;

                if (exportPath != null)
                    return false;

                int j2 = editor.getUI().viewToModel(editor, new Point(mouseevent.getX(), mouseevent.getY()));

                if (view.getStartOffset() <= j2 && j2 <= view.getEndOffset())
                    return true;
            }
        }
        return false;
    }

    /**
     * Selects the whole body range; busy2 is raised only for the duration of the select call.
     */
    public void selectCurrentElement() {
        busy2 = true;
        editor.select(((EditableHtmlDocument) editor.getDocument()).getBodyElement().getStartOffset(),
                ((EditableHtmlDocument) editor.getDocument()).getBodyElement().getEndOffset());
        busy2 = false;
    }

    /**
     * A null path returns false. The output file is created or truncated before exporting. An
     * exception inside HtmlPdfWriter is shown in an error dialog (message type 0 is
     * JOptionPane.ERROR_MESSAGE) and the method still returns true; only failures opening or
     * closing the file return false.
     */
    public boolean exportPdf(String s) {
        try {
            if (s == null)
                return false;
            File file1 = new File(s);
            file1.toURL();
            FileOutputStream fileoutputstream = new FileOutputStream(file1);
            new StringWriter();

            try {
                HtmlPdfWriter htmlpdfwriter = new HtmlPdfWriter();
                htmlpdfwriter.startExportDefault(fileoutputstream, this);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                JOptionPane.showMessageDialog(null, new StringBuffer().append(xorDecode("")).append(throwable.getMessage()).toString(), xorDecode(""), 0);
            }
            fileoutputstream.flush();
            fileoutputstream.close();
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            JOptionPane.showMessageDialog(null, new StringBuffer().append(xorDecode("")).append(exception.getMessage()).toString(), xorDecode(""), 0);
        }
        return false;
    }

    /**
     * The command checks are separate if statements, not else-if, so every block whose command
     * matches runs.
     */
    public void actionPerformed(ActionEvent actionevent) {
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode(""))) {
            String s = addressField.getText();
            // An address that does not start with one of three stored prefixes gets a fourth
            // prefixed before it is opened.
            if (!s.trim().startsWith(xorDecode("")) && !s.trim().startsWith(xorDecode("")) && !s.trim().startsWith(xorDecode("")))
                s = new StringBuffer().append(xorDecode("")).append(s).toString();
            try {
                navigate(new URL(s));
            } catch (Throwable throwable) {
            }
        }
        URL url;
        // Reload: the top URL is opened again, and navigate does not push it a second time because
        // it equals the top.
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode(""))) {
            url = (URL) history.peek();
            if (url != null)
                navigate(url);
        }
        // Back: with history [A, B, C], C is popped onto the forward stack, B is popped and
        // opened, and navigate pushes B again, leaving [A, B].
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode(""))) {
            url = (URL) history.pop();
            if (url != null)
                history2.push(url);
            if (!history.isEmpty())
                url = (URL) history.pop();
            if (url != null)
                navigate(url);
        }
        // Forward: the page is popped from the forward stack and opened, which pushes it back onto
        // the history.
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")) && !history2.isEmpty()) {
            url = (URL) history2.pop();
            if (url != null)
                navigate(url);
        }
        if (actionevent.getActionCommand().equals(xorDecode("")))
            saveWithDialog();
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")))
            openFileDialog();
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")))
            applyEditorState();
        if (actionevent.getActionCommand().equalsIgnoreCase(xorDecode("")))
            setHtml("");
        // Font size down by 2, never below 0: 3 becomes 1, and 1 becomes 0 because 1 - 2 is not
        // positive; a change event on the root element makes the views read their attributes
        // again.
        if (actionevent.getActionCommand().equals(xorDecode(""))) {
            JEditorPane jeditorpane = editor;
            View view = jeditorpane.getUI().getRootView(jeditorpane);
            if (getFontSize() > 0) {
                if (getFontSize() - 2 > 0)
                    setFontSize(getFontSize() - 2);
                else
                    setFontSize(0);
                try {
                    view.changedUpdate(((EditableHtmlDocument) view.getDocument()).createChangeEvent(view.getElement()), editor.getVisibleRect(), view.getViewFactory());
                } catch (Throwable throwable1) {
                    throwable1.printStackTrace();
                }
            }
        }
        // Font size up by 2 with the same view refresh.
        if (actionevent.getActionCommand().equals(xorDecode(""))) {
            JEditorPane jeditorpane1 = editor;
            View view1 = jeditorpane1.getUI().getRootView(jeditorpane1);
            setFontSize(getFontSize() + 2);
            try {
                view1.changedUpdate(((EditableHtmlDocument) view1.getDocument()).createChangeEvent(view1.getElement()), editor.getVisibleRect(), view1.getViewFactory());
            } catch (Throwable throwable2) {
                throwable2.printStackTrace();
            }
        }
    }

    /**
     * Empty focus hooks.
     */
    public void onFocusGained() {
    }

    public void onFocusLost() {
    }

    /**
     * Plain text of the selection is used for both the plain and the HTML flavors.
     */
    protected void copyCurrentElement() {
        StringTransferable stringtransferable = new StringTransferable(getSelectionAsText());
        stringtransferable.setHtmlText(getSelectionAsText());
        getSystemClipboard(this).setContents(stringtransferable, null);
    }

    /**
     * An anchor offset of 1 switches to plain-text copying. A focused image with no selection
     * copies its HTML. Otherwise the HTML comes from the selection, trimmed to cell level inside a
     * single cell, or built from the pending cells when the selection lies within them and they
     * belong to one table. The plain text of the selection always goes along as the second flavor.
     */
    protected void copySelection() {
        if (getAnchorOffset() == 1) {
            copyCurrentElement();
            return;
        }
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty()
                && ((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()) != null) {
            View view = StyleMetrics.findViewForElement(((EditableHtmlDocument) editor.getDocument()).getImageAt(editor.getCaretPosition()), editor);
            if ((view instanceof ImageView) && ((ImageView) view).isFocused()) {
                String s1 = getElementHtml2(view.getElement());
                StringTransferable stringtransferable = new StringTransferable(s1);
                stringtransferable.setHtmlText(getSelectionAsText());
                getSystemClipboard(this).setContents(stringtransferable, null);
            }
        }
        // With no selection and no pending elements there is nothing more to copy; this also ends
        // the focused-image case above.
        if (editor.getSelectionStart() == editor.getSelectionEnd() && ((EditableHtmlDocument) editor.getDocument()).pendingElements.isEmpty())
            return;
        try {
            boolean flag = false;
            EditableHtmlDocument htmldocument = (EditableHtmlDocument) editor.getDocument();
            String s;
            try {
                String s2 = System.getProperty(xorDecode(""));
                if (s2 != null && s2.startsWith(xorDecode("")))
                    flag = true;
            } catch (Throwable throwable) {
            }
            if (htmldocument.getCellAt(editor.getCaretPosition()) != null && htmldocument.pendingElements.isEmpty()) {
                s = StyleMetrics.trimLevels(getSelectionHtmlCompact(), editor.getCaretPosition(), htmldocument);
            } else if (!htmldocument.pendingElements.isEmpty()) {
                htmldocument.getTableAt(editor.getCaretPosition());
                int i = ((Element) htmldocument.pendingElements.get(0)).getStartOffset();
                int j = ((Element) htmldocument.pendingElements.get(htmldocument.pendingElements.size() - 1)).getEndOffset();
                Element element1 = (Element) htmldocument.pendingElements.get(0);
                Element element2 = (Element) htmldocument.pendingElements.get(htmldocument.pendingElements.size() - 1);
                Element element3 = htmldocument.getTableAt(element1.getStartOffset());
                Element element4 = htmldocument.getTableAt(element2.getStartOffset());
                int k = Math.min(i, j);
                int l = Math.max(i, j);
                int i1 = editor.getSelectionStart();
                int j1 = editor.getSelectionEnd();
                int k1 = Math.min(i1, j1);
                int l1 = Math.max(i1, j1);
                // The pending cells cover offsets k..l; a selection inside that span, or an empty
                // selection, counts as a cell selection.
                if (k <= k1 && l1 <= l || k1 == l1) {
                    if (element4 != element3)
                        s = getSelectionHtmlCompact();
                    else
                        s = StyleMetrics.buildTableMarkup(htmldocument.pendingElements);
                } else {
                    s = getSelectionHtmlCompact();
                }
            } else {
                s = getSelectionHtmlCompact();
            }
            s = StyleMetrics.trimBetweenLevels(s, editor.getSelectionStart(), editor.getSelectionEnd(), htmldocument);
            StringTransferable stringtransferable1 = new StringTransferable(s);
            stringtransferable1.setHtmlText(getSelectionAsText());
            getSystemClipboard(this).setContents(stringtransferable1, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Unlike getElementHtml, the writer is bounded by the current selection rather than by the
     * element's own offsets.
     */
    public String getElementHtml2(Element element) {
        HTMLDocument htmldocument = (HTMLDocument) editor.getDocument();
        int i = editor.getSelectionStart();
        int j = editor.getSelectionEnd();
        StringWriter stringwriter = new StringWriter();
        AttributeFilter attributefilter = new AttributeFilter(stringwriter, htmldocument, i, j - i);
        try {
            attributefilter.writeElement(element);
        } catch (Exception exception) {
        }
        return stringwriter.toString();
    }

    // The system clipboard where access is granted, else a private one.
    private Clipboard getSystemClipboard(Component component) {
        // With a SecurityManager present, the AWTPermission "accessClipboard" is checked; a denied
        // check or a headless environment uses the private clipboard, which is static, shared by
        // all instances and created on first need.
        boolean flag = true;
        SecurityManager securitymanager = System.getSecurityManager();
        if (securitymanager != null) {
            try {
                securitymanager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
                flag = true;
            } catch (SecurityException _ex) {
                flag = false;
            }
        }
        if (flag && !java.awt.GraphicsEnvironment.isHeadless())
            return component.getToolkit().getSystemClipboard();
        if (sharedClipboard == null)
            sharedClipboard = new Clipboard(xorDecode(""));
        return sharedClipboard;
    }

    /**
     * Returns the flag that picks the replacement in collapseNewlines.
     */
    public boolean isNewlineCollapsed() {
        return autoCompleteEnabled;
    }

    public void setNewlineCollapsed(boolean flag) {
        autoCompleteEnabled = flag;
    }

    /**
     * Every "\n" is replaced through this class's replaceAll, with one of two strings chosen by
     * autoCompleteEnabled.
     */
    String collapseNewlines(String s) {
        String s1;
        if (autoCompleteEnabled)
            s1 = replaceAll(s, "\n", xorDecode(""));
        else
            s1 = replaceAll(s, "\n", xorDecode(""));
        return s1;
    }

    // Uses reflection to set a boolean field to true on the default paste, copy and cut transfer actions.
    public void enableClipboardActions(Clipboard systemclipboard) {
        // Skipped entirely when clipboardHooked is set. The field is looked up on each action's
        // runtime class and made accessible, and all three actions share one try, so a failure on
        // the paste action leaves copy and cut unchanged and is ignored.
        if (clipboardHooked) {
            return;
        } else {
            try {
                Action action = TransferHandler.getPasteAction();
                Field field = action.getClass()
                        .getDeclaredField(xorDecode(""));
                field.setAccessible(true);
                field.setBoolean(action, true);
                Action action1 = TransferHandler.getCopyAction();
                Field field1 = action1.getClass()
                        .getDeclaredField(xorDecode(""));
                field1.setAccessible(true);
                field1.setBoolean(action1, true);
                Action action2 = TransferHandler.getCutAction();
                Field field2 = action2.getClass().getDeclaredField(xorDecode(""));
                field2.setAccessible(true);
                field2.setBoolean(action2, true);
            } catch (Throwable _ex) {
            }
            return;
        }
    }
    protected JButton defaultButton;
    Element selectedElement;
    Component selectedComponent;
    private boolean layoutDone;
    private boolean listening;
    private boolean sourceMode = false;
    private boolean previewMode = false;
    private boolean printMode = false;
    private boolean fullScreen = false;
    String statusMessage;
    static boolean firstInstance = true;
    public static boolean debug = false;
    public static String globalText = "";
    static String defaultText = xorDecode("");
    int selectedIndex = 0;
    static Class class$Lsferyx$administration$renderers$EditorSettingsStyleable;

    /**
     * Empty hook. setHtml, setHtmlWithBase, loadContent and loadHtmlPage call it after the text is
     * set but before this is attached as document listener and before trackUndo, so edits made
     * here neither mark the document changed nor become undoable.
     */
    public void onLoad() {
    }

    /**
     * Removes WIDTH attributes that are blank from TABLE elements, and those that are blank or
     * equal to a stored string from TD elements, by changing the element attribute sets directly
     * under the document's write lock. The view is refreshed only when something changed, and any
     * Throwable is dropped.
     */
    private void removeEmptyWidths() {
        try {
            boolean chg = false;
            EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();
            ElementIterator iterator = new ElementIterator(document);
            AbstractDocument.AbstractElement element = null;
            document.releaseWriteLock();
            document.acquireWriteLock();
            while ((element = (AbstractDocument.AbstractElement) iterator.next()) != null) {
                if (element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TABLE)) {
                    String attr = (String) element.getAttribute(HTML.Attribute.WIDTH);
                    if (attr != null && attr.trim().equals("")) {
                        ((MutableAttributeSet) element.getAttributes()).removeAttribute(HTML.Attribute.WIDTH);
                        chg = true;
                    }
                }
                if (element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                    for (int i = 0; i < element.getElementCount(); i++) {
                        Element row = element.getElement(i);
                        if (!row.getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD) && !row.getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TH)) {
                        }
                    }
                }
                if (element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD)) {
                    String attr = (String) element.getAttribute(HTML.Attribute.WIDTH);
                    if (attr != null && (attr.trim().equals(xorDecode("")) || attr.trim().equals(""))) {
                        ((MutableAttributeSet) element.getAttributes()).removeAttribute(HTML.Attribute.WIDTH);
                        chg = true;
                    }
                }
            }
            document.releaseWriteLock();
            if (chg) {
                refreshView("");
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Empty hook taking a document.
     */
    void prepareDocument(EditableHtmlDocument doc) {
    }

    /**
     * Same clean-up as removeEmptyWidths on a given document, but exceptions reach the caller.
     */
    void removeEmptyWidthsFrom(EditableHtmlDocument document) {
        boolean chg = false;
        ElementIterator iterator = new ElementIterator(document);
        AbstractDocument.AbstractElement element = null;
        document.releaseWriteLock();
        document.acquireWriteLock();
        while ((element = (AbstractDocument.AbstractElement) iterator.next()) != null) {
            if (element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TABLE)) {
                String var = (String) element.getAttribute(HTML.Attribute.WIDTH);
                if (var != null && var.trim().equals("")) {
                    ((MutableAttributeSet) element.getAttributes()).removeAttribute(HTML.Attribute.WIDTH);
                    chg = true;
                }
            }
            if (element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                for (int i = 0; i < element.getElementCount(); i++) {
                    Element row = element.getElement(i);
                    if (!row.getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD) && !row.getAttributes().getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TH)) {
                    }
                }
            }
            if (element.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TD)) {
                String var = (String) element.getAttribute(HTML.Attribute.WIDTH);
                if (var != null && (var.trim().equals(xorDecode("")) || var.trim().equals(""))) {
                    ((MutableAttributeSet) element.getAttributes()).removeAttribute(HTML.Attribute.WIDTH);
                    chg = true;
                }
            }
        }
        document.releaseWriteLock();
        if (chg) {
            refreshView("");
        }
    }

    /**
     * The pre-submit listener is kept in the leftRenderer field.
     */
    public void setPreSubmitListener(Operation listener) {
        this.leftRenderer = listener;
    }

    public Operation getPreSubmitListener() {
        return this.leftRenderer;
    }

    public void setPostSubmitListener(Operation listener) {
        this.postSubmitListener = listener;
    }

    public Operation getPostSubmitListener() {
        return this.postSubmitListener;
    }

    /**
     * Selects whether postForm delegates to the multipart postFormBlocking.
     */
    public void setServerSide(boolean enabled) {
        this.serverSide = enabled;
    }

    public boolean getServerSide() {
        return this.serverSide;
    }

    /**
     * Root URL for the resource upload, kept in resourcePrefix.
     */
    public void setRootUrl(String rootUrl) {
        this.resourcePrefix = rootUrl;
    }

    public String getRootUrl() {
        return this.resourcePrefix;
    }

    /**
     * Form key, kept in fileExtension.
     */
    public void setFormKey(String key) {
        this.fileExtension = key;
    }

    public String getFormKey() {
        return this.fileExtension;
    }

    public void setFormSuffix(String suffix) {
        this.formSuffix = suffix;
    }

    public String getFormSuffix() {
        return this.formSuffix;
    }

    /**
     * Raw body mode, kept in the field named closing.
     */
    public void setSendRawBody(boolean raw) {
        this.closing = raw;
    }

    public void setAppendTimestamp(boolean append) {
        this.appendTimestamp = append;
    }

    /**
     * Stored value, returned by getMaxRetries.
     */
    public void setMaxRetries(int retries) {
        this.maxRetries = retries;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public void setCacheDisabled(boolean disabled) {
        this.cacheDisabled = disabled;
    }

    public boolean getCacheDisabled() {
        return this.cacheDisabled;
    }

    /**
     * Page format, returned by both getPageFormat2 and getPageFormat.
     */
    public void setPageFormat(PageFormat format) {
        this.pageFormat2 = format;
    }

    public PageFormat getPageFormat2() {
        return this.pageFormat2;
    }

    public void setPrintHeaders(boolean headers) {
        this.printHeaders = headers;
    }

    public boolean getPrintHeaders() {
        return this.printHeaders;
    }

    /**
     * Writes exportPending, not readOnlyMode.
     */
    public void setReadOnly(boolean readOnly) {
        this.exportPending = readOnly;
    }

    public boolean getReadOnly() {
        return this.exportPending;
    }

    /**
     * Uploads the resources linked from images, links and backgrounds and points
     * the links at the resource prefix, optionally with a time stamp suffix.
     */
    private void appendCacheBuster() {
        // For every element a new cacheBuster is made first (milliseconds followed by a random
        // number below 10) when appendTimestamp is set, else "". Resources of images, links and
        // backgrounds starting with the stored prefix are uploaded, and their references are then
        // pointed at resourcePrefix plus the last part of the old path.
        EditableHtmlDocument document = (EditableHtmlDocument) editor.getDocument();
        ElementIterator iterator = new ElementIterator(document);
        AbstractDocument.AbstractElement element = null;
        String prefix = resourcePrefix;
        while ((element = (AbstractDocument.AbstractElement) iterator.next()) != null) {
            if (appendTimestamp) {
                cacheBuster = "" + System.currentTimeMillis() + "" + (Math.random() * 10.0);
            } else {
                cacheBuster = "";
            }
            if (hasTag(element, HTML.Tag.IMG)) {
                String src = (String) element.getAttribute(HTML.Attribute.SRC);
                boolean uploadable = true;
                try {
                    uploadable = !src.startsWith(xorDecode("") + document.getBase().getHost());
                } catch (Exception ex) {
                }
                if (src != null && src.startsWith(xorDecode(""))) {
                    // The upload must come before cacheBuster gets the file suffix below, because
                    // uploadResource appends that suffix itself; done in this order, the uploaded
                    // name and the rewritten reference match.
                    uploadResource(src);
                    if (prefix != null) {
                        SimpleAttributeSet attrs = new SimpleAttributeSet();
                        if (src.lastIndexOf("") > 0 && src.lastIndexOf("") + 1 < src.length()) {
                            if (appendTimestamp) {
                                String cacheSuffix = "";
                                if (src != null && src.lastIndexOf("") > 0) {
                                    cacheSuffix = src.substring(src.lastIndexOf(""));
                                    if (cacheBuster != null && !cacheBuster.equals("")) {
                                        cacheBuster = cacheBuster + cacheSuffix;
                                    }
                                }
                                String resource = src.substring(src.lastIndexOf("") + 1) + cacheBuster;
                                if (prefix.endsWith("")) {
                                    src = prefix + resource;
                                } else {
                                    src = prefix + "" + resource;
                                }
                            } else {
                                String resource = src.substring(src.lastIndexOf("") + 1);
                                if (prefix.endsWith("")) {
                                    src = prefix + resource;
                                } else {
                                    src = prefix + "" + resource;
                                }
                            }
                        }
                        // setCharacterAttributes with replace = false merges the new SRC into the
                        // image's attributes.
                        attrs.addAttribute(HTML.Attribute.SRC, src);
                        int start = element.getStartOffset();
                        document.setCharacterAttributes(start, element.getEndOffset() - start, attrs, false);
                    }
                }
                // A link around an image keeps its href in a nested A attribute set; that set is
                // changed under the write lock and then applied again over the element's range.
                if (element.getAttribute(HTML.Tag.A) != null) {
                    String href = (String) ((AttributeSet) element.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF);
                    if (href != null && href.startsWith(xorDecode(""))) {
                        uploadResource(href);
                        if (prefix != null) {
                            if (href.lastIndexOf("") > 0 && href.lastIndexOf("") + 1 < href.length()) {
                                String resource = href.substring(href.lastIndexOf("") + 1);
                                if (prefix.endsWith("")) {
                                    href = prefix + resource;
                                } else {
                                    href = prefix + "" + resource;
                                }
                            }
                            document.acquireWriteLock();
                            MutableAttributeSet a = (MutableAttributeSet) element.getAttribute(HTML.Tag.A);
                            a.addAttribute(HTML.Attribute.HREF, href);
                            SimpleAttributeSet attrs = new SimpleAttributeSet();
                            attrs.addAttribute(HTML.Tag.A, a);
                            document.releaseWriteLock();
                            int start = element.getStartOffset();
                            document.setCharacterAttributes(start, element.getEndOffset() - start, attrs, false);
                        }
                    }
                }
            } else if (element.getAttribute(HTML.Tag.A) != null) {
                String href = (String) ((AttributeSet) element.getAttribute(HTML.Tag.A)).getAttribute(HTML.Attribute.HREF);
                if (href != null && href.startsWith(xorDecode(""))) {
                    uploadResource(href);
                    if (prefix != null) {
                        if (href.lastIndexOf("") > 0 && href.lastIndexOf("") + 1 < href.length()) {
                            String resource = href.substring(href.lastIndexOf("") + 1);
                            if (prefix.endsWith("")) {
                                href = prefix + resource;
                            } else {
                                href = prefix + "" + resource;
                            }
                        }
                        document.acquireWriteLock();
                        MutableAttributeSet a = (MutableAttributeSet) element.getAttribute(HTML.Tag.A);
                        a.addAttribute(HTML.Attribute.HREF, href);
                        SimpleAttributeSet attrs = new SimpleAttributeSet();
                        attrs.addAttribute(HTML.Tag.A, a);
                        document.releaseWriteLock();
                        int start = element.getStartOffset();
                        document.setCharacterAttributes(start, element.getEndOffset() - start, attrs, false);
                    }
                }
            } else if (hasTag(element, HTML.Tag.TABLE) || hasTag(element, HTML.Tag.TD) || hasTag(element, HTML.Tag.BODY)) {
                // Backgrounds are written straight into the element's own attributes under the
                // write lock rather than through setCharacterAttributes.
                String background = (String) element.getAttribute(HTML.Attribute.BACKGROUND);
                boolean uploadable = true;
                try {
                    uploadable = !background.startsWith(xorDecode("") + document.getBase().getHost());
                } catch (Exception ex) {
                }
                if (background != null && background.startsWith(xorDecode(""))) {
                    uploadResource(background);
                    if (prefix != null) {
                        SimpleAttributeSet attrs = new SimpleAttributeSet();
                        if (background.lastIndexOf("") > 0 && background.lastIndexOf("") + 1 < background.length()) {
                            if (appendTimestamp) {
                                String cacheSuffix = "";
                                if (background != null && background.lastIndexOf("") > 0) {
                                    cacheSuffix = background.substring(background.lastIndexOf(""));
                                    if (cacheBuster != null && !cacheBuster.equals("")) {
                                        cacheBuster = cacheBuster + cacheSuffix;
                                    }
                                }
                                String resource = background.substring(background.lastIndexOf("") + 1) + cacheBuster;
                                if (prefix.endsWith("")) {
                                    background = prefix + resource;
                                } else {
                                    background = prefix + "" + resource;
                                }
                            } else {
                                String resource = background.substring(background.lastIndexOf("") + 1);
                                if (prefix.endsWith("")) {
                                    background = prefix + resource;
                                } else {
                                    background = prefix + "" + resource;
                                }
                            }
                        }
                        attrs.addAttribute(HTML.Attribute.BACKGROUND, background);
                        document.acquireWriteLock();
                        element.addAttribute(HTML.Attribute.BACKGROUND, background);
                        document.releaseWriteLock();
                    }
                }
            }
        }
    }

    /**
     * Sets the base of the current document only; the field survives later loads and
     * uploadResource reads it.
     */
    public void setDocumentBase(URL base) {
        this.baseUrl = base;
        ((HTMLDocument) editor.getDocument()).setBase(base);
    }

    /**
     * Returns the stored base, which can differ from the base of the current document.
     */
    public URL getDocumentBase() {
        return this.baseUrl;
    }

    /**
     * Uploads resource to rootUrl
     */
    public void uploadResource(String resource) {
        // Nothing happens while resourcePrefix is null. The source is opened through a privileged
        // action. The target name is the last part of the resource plus cacheBuster (and the
        // suffix when a cacheBuster exists). The prefix is resolved against baseUrl or the
        // document base, and the name against the result, so an absolute prefix ignores the base.
        if (resourcePrefix == null) {
            return;
        }
        try {
            byte[] buffer = new byte[48];
            boolean available = true;
            String resource2 = resource;
            String lineSeparator = System.getProperty(xorDecode(""));
            java.net.URL url2 = new java.net.URL(resource);
            java.net.URLConnection urlConn = url2.openConnection();
            InputStream inputStream = (InputStream) AccessController.doPrivileged(new PrivilegedStreamOpener2(this, urlConn));
            int idx = resource.lastIndexOf("");
            resource.replace('~', '-');
            if (idx >= 0) {
                resource2 = resource2.substring(idx + 1);
            }
            if (resource2 != null && resource2.lastIndexOf("") > 0) {
                String cacheSuffix = resource2.substring(resource2.lastIndexOf(""));
                if (cacheBuster != null && !cacheBuster.equals("")) {
                    resource2 = resource2 + cacheBuster + cacheSuffix;
                }
            } else {
                resource2 = resource2 + cacheBuster;
            }
            java.net.URL url;
            if (baseUrl != null) {
                url = new java.net.URL(new java.net.URL(baseUrl, resourcePrefix), resource2);
            } else {
                url = new java.net.URL(new URL(((HTMLDocument) editor.getDocument()).getBase(), resourcePrefix), resource2);
            }
            // The target must be an HTTP URL; any other kind fails the cast, which the catch
            // reports in an error dialog.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(xorDecode(""));
            OutputStream outputStream = connection.getOutputStream();
            // Copies the resource in 48-byte chunks until read returns -1.
            while (available) {
                int read = inputStream.read(buffer, 0, buffer.length);
                if (read == -1) {
                    available = false;
                }
                if (read > 0) {
                    outputStream.write(buffer, 0, read);
                }
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            // Opening the response stream completes the exchange; the reply itself is not read.
            InputStream responseStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
            in.close();
            this.setStatusText(xorDecode(""));
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, xorDecode(""), xorDecode(""), 0);
        }
    }

    /**
     * Posts the html to the given URL under the form key; in raw body mode
     * the linked resources are uploaded first and the html is sent as is.
     */
    public void postForm(String uredivac, boolean baseTransformationRequired) {
        // A null target is ignored, and server-side mode delegates to postFormBlocking. In raw
        // mode appendCacheBuster runs before the HTML is read, so the posted HTML already refers
        // to the uploaded copies. Without raw mode the body is the URL-encoded form key, the
        // encoded HTML and the optional suffix, and it is written with the charset when one is
        // set. Failures show an error dialog.
        if (uredivac == null) {
            return;
        }
        if (serverSide) {
            postFormBlocking(uredivac, baseTransformationRequired);
            return;
        }
        try {
            String method = xorDecode("");
            if (closing) {
                method = xorDecode("");
                appendCacheBuster();
            }
            String endLine = "";
            String html = "";
            if (baseTransformationRequired) {
                html = this.getSourceText();
            } else {
                html = this.getHtml();
            }
            if (charset != null && charset.equalsIgnoreCase(xorDecode(""))) {
                html = unchanged(html);
            }
            if (fileExtension == null) {
                fileExtension = xorDecode("");
            }
            // The one-argument URLEncoder.encode uses the platform's default encoding.
            String urlDada = URLEncoder.encode(fileExtension) + "" + URLEncoder.encode(html);
            if (formSuffix != null) {
                urlDada = urlDada + "" + formSuffix;
            }
            java.net.URL url = new java.net.URL(uredivac);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            OutputStream outputStream = connection.getOutputStream();
            OutputStreamWriter streamWriter = charset == null ? new OutputStreamWriter(outputStream) : new OutputStreamWriter(outputStream, charset);
            if (closing) {
                streamWriter.write(html.toCharArray());
            } else {
                streamWriter.write(urlDada.toCharArray());
            }
            streamWriter.flush();
            streamWriter.close();
            outputStream.flush();
            outputStream.close();
            InputStream responseStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
            String response = "";
            // The reply is read to its end, except when clipboardHooked is set, and then dropped.
            if (!clipboardHooked) {
                while ((endLine = in.readLine()) != null) {
                    response = response + endLine;
                }
            }
            in.close();
            this.setStatusText(xorDecode(""));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, xorDecode(""), xorDecode(""), 0);
        }
    }

    /**
     * Sends a multipart body: the embedded resources first, then the form fields, then the closing
     * boundary. The AWT tree lock is held for the whole exchange, so setHtmlText and the loaders
     * that take the same lock wait until it ends. Returns true on success; on failure it prints
     * the error, shows it in the status bar and returns false.
     */
    public boolean postFormBlocking(String target, boolean baseTransformationRequired) {
        synchronized (editor.getTreeLock()) {
            try {
                String method = xorDecode("");
                String delimiter = xorDecode("");
                java.net.URL url = new java.net.URL(target);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod(method);
                connection.setRequestProperty(xorDecode(""), new StringBuffer().append(xorDecode("")).append(delimiter).toString());
                OutputStream outputStream = connection.getOutputStream();
                writeEmbeddedResources(outputStream, delimiter);
                String source2 = buildEncodedUrl(baseTransformationRequired);
                writeEncodedParams(source2, outputStream, delimiter);
                outputStream.write(new StringBuffer().append(xorDecode("")).append(delimiter).append(xorDecode("")).toString().getBytes());
                outputStream.write(xorDecode("").getBytes());
                outputStream.flush();
                outputStream.close();
                InputStream responseStream = connection.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
                String line = "", source = "";
                // The reply is read when readOnlyMode is set or data is ready at once, and with
                // readOnlyMode it replaces the editor's text, with the lines joined without line
                // breaks.
                if (readOnlyMode || in.ready()) {
                    while ((line = in.readLine()) != null) {
                        source = source + line;
                    }
                    if (readOnlyMode) {
                        editor.setText(source);
                    }
                }
                in.close();
                this.setStatusText(xorDecode(""));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                this.setStatusText(new StringBuffer().append(xorDecode("")).append(e.toString()).toString());
            }
            return false;
        }
    }

    /**
     * Writes the same resource and field parts as postFormBlocking into a stream supplied by the
     * caller, but no closing boundary; the caller must finish the body.
     */
    public void writeParameters(OutputStream target, boolean baseTransformationRequired) throws Exception {
        String delimiter = xorDecode("");
        writeEmbeddedResources(target, delimiter);
        writeEncodedParams(buildEncodedUrl(baseTransformationRequired), target, delimiter);
    }

  /**
   * Walks the elements like appendCacheBuster, but writes each resource as a multipart part
   * through writeResourceEntry instead of uploading it, and rewrites references only when
   * resourcePrefix is set. Image sources without the prefix are resolved against the document base
   * and sent when the absolute form has it. Backslashes become forward slashes in rewritten names.
   */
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
          // Here cacheBuster already carries the suffix before the part is written, and
          // writeResourceEntry appends cacheBuster to the part's file name.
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
        // Images end their iteration here, so the link check below runs only for elements that are
        // not images.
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

  /**
   * Splits the URL-encoded parameter text into tokens, and each token at its first separator into
   * name and value; tokens without one are skipped. Each pair becomes a multipart field, and the
   * first part of the whole body (indentLevel 0) is written in a different form. Values are
   * URL-decoded with charset; when charset is null or unknown that call throws and the
   * one-argument decoder is used.
   */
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

  /**
   * Builds the URL-encoded form data: the form key (defaulted and stored when null), the encoded
   * HTML and the optional suffix. The HTML comes from getSourceText when sourceTab is true, else
   * from getHtml. It is encoded with charset when one is set and clipboardHooked is not; if that
   * charset is unknown, the default-encoding form is used instead.
   */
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

  /**
   * Writes one file part: a boundary (the first part of the body in a different form), a header
   * with a field id built from indentLevel and a file name made of the whole URL with each '~'
   * replaced by '-' followed by cacheBuster, then the bytes in 48-byte chunks and a closing line.
   * A failure is printed and the resource is skipped.
   */
  private void writeResourceEntry(String url, OutputStream out,
                                  String paramName) {
    byte buffer[] = new byte[48];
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
        bytesread = ris.read(buffer, 0, buffer.length);
        if (bytesread == -1) {
          notEOF = 0; //terminate loop at the end of the stream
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

  /**
   * Hands the editor to a new PagePrinter created with jumpToTop.
   */
  public void applyEditorState() {
    PagePrinter pp = new PagePrinter(jumpToTop);
    pp.setEditor(editor);
  }

  /**
   * Null input is ignored; the decoded bytes go to loadFromStream, and failures are dropped.
   */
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

  /**
   * The stream is parsed by RtfConverter, its HTML becomes the document through setHtmlText, and
   * its header parts are stored; any failure leaves the current document in place.
   */
  public void loadFromStream(InputStream lin) {
    if (lin == null)
      return;
    try {
      obnotia.administration.renderers.parsers.RtfConverter hs = new obnotia.administration.renderers.parsers.
          RtfConverter(lin);
      setHtmlText(hs.html.toString());
      headerHtml = hs.getHeader();
      firstPageHeader = hs.getFirstPageHeader();
      firstPageFooter = hs.getFirstPageFooter();
    }
    catch (Throwable t) {}
  }

  /**
   * Same as loadFromStream with the stream opened from the URL; unlike loadFromFile the page
   * metrics are not reset first.
   */
  public void loadFromUrl(URL fileUrl) {
    if (fileUrl == null)return;
    try {
      URLConnection con = fileUrl.openConnection();
      InputStream lin = con.getInputStream();
      obnotia.administration.renderers.parsers.RtfConverter hs = new obnotia.administration.renderers.parsers.
          RtfConverter(lin);
      setHtmlText(hs.html.toString());
      headerHtml = hs.getHeader();
      firstPageHeader = hs.getFirstPageHeader();
      firstPageFooter = hs.getFirstPageFooter();
    }
    catch (Throwable t) {}
  }

  /**
   * resetMetrics runs first so a file that fails to parse cannot leave the previous document's
   * margins behind. The top and bottom margins come from the header and footer heights.
   */
  public void loadFromFile(File file) {
    if (file == null)return;
    try {
      resetMetrics();
      ContentModel hs = new ContentModel(file);
      setHtmlText(hs.getText());
      headerHtml = hs.resolveInlineValue();
      firstPageHeader = hs.findInlineValue();
      firstPageFooter = hs.findBlockValue();
      marginLeft = hs.leftMargin;
      marginRight = hs.rightMargin;
      marginTop = hs.headerHeight;
      marginBottom = hs.footerHeight;
      pageWidth = hs.pageWidth;
      pageHeight = hs.pageHeight;
    }
    catch (Throwable t) {}
  }

  /**
   * -1 marks every page metric as not set.
   */
  public void resetMetrics() {
    marginLeft = -1;
    marginRight = -1;
    marginTop = -1;
    marginBottom = -1;
    pageWidth = -1;
    pageHeight = -1;
  }

  /**
   * Like loadFromFile but from a URL, and it also fills footerHtml.
   */
  public void loadFromUrlWithSource(URL fileUrl) {
    if (fileUrl == null)return;
    try {
      resetMetrics();
      ContentModel hs = new ContentModel(fileUrl);
      setHtmlText(hs.getText());
      headerHtml = hs.resolveInlineValue();
      firstPageHeader = hs.findInlineValue();
      firstPageFooter = hs.findBlockValue();
      footerHtml = hs.resolveBlockValue();
      marginLeft = hs.leftMargin;
      marginRight = hs.rightMargin;
      marginTop = hs.headerHeight;
      marginBottom = hs.footerHeight;
      pageWidth = hs.pageWidth;
      pageHeight = hs.pageHeight;
    }
    catch (Throwable t) {}
  }

  /**
   * Does nothing when getFileChooser returns null. An approved file is opened through navigate, so
   * the same suffix rules as for links apply.
   */
  public void openFileDialog() {
    try {
      fileChooser = getFileChooser();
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

  /**
   * Per-instance debug flag; the String overload sets the static devMode instead.
   */
  public void setDebugMode(boolean debugEnabled2) {
    this.debugEnabled2 = debugEnabled2;
  }

  /**
   * Returns the per-instance debug flag.
   */
  public boolean isDebugMode() {
    return debugEnabled2;
  }

  /**
   * Reads the whole page, runs convert, and loads the text into a new EditableHtmlDocument that
   * uses the standard ParserDelegator and has the page URL as base, so relative resources resolve.
   * The document listener and undo tracking are attached after the text, and the caret is reset
   * later on the event thread.
   */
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
        // A load priority of -1 means the document is not loaded asynchronously, so setText fills
        // it before returning.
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
        trackUndo(doc);
      }
      SwingUtilities.invokeLater(new CaretResetTask(this));
    }
    catch (
        Exception ioe) {
      ioe.printStackTrace();
    }
    finally {
      loading2 = false;
    }
  }

  /**
   * Tries the string as a URL first and then as a file path; when both fail, nothing happens.
   */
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

  /**
   * Returns a new array holding buf2 (or nothing when null) followed by the first count bytes of
   * buf1; buf2 of length 3 and count 2 give length 5. Each call copies everything gathered so far.
   */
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
   JMenu formatMenu;
   boolean dragging = false;

   static Class cEditableHtmlDocument2;

   /**
    * Reads the stream into memory and decodes it. The chunk size is the larger of 50000 and
    * available(), and the status bar shows the growing length after each chunk.
    */
   StringBuffer readStream(InputStream in)
   {
      int x = 50000;
      try
      {
         int available = in.available();
         if (available > x) x = available;
      }
      catch (Throwable ignore)
      {}
      buffer = new byte[x];

      StringBuffer sb = new StringBuffer();
      StringBuffer sb2 = new StringBuffer();
      byte[] input = buffer;
      byte[] data = null;
      try
      {
         int m=0;
         int i=0;
         int flag=1;
         while (m != -1)
         {
            int size = input.length;
            if (size>= input.length)
            {
               m=in.read(input, 0, input.length);
            }
            else
            {
               m=in.read(input, 0, size);
               int size2=0;
            }
            if (m==-1) break;
            data = appendBytes(input, data, m);
            updateLoadedContent(new String(data, 0, data.length));
         }
         in.close();
         if (charsetFromHeader)
         {
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      if (data == null) data = new byte[0];
      try
      {
         // Detect the charset from a byte order mark
         if (charset == null && data.length > 3 && (data[0] & 255) == 239 && (data[1] & 255) == 187 && (data[2] & 255) == 191)
         {
            charset = xorDecode("");
         }
         else if (charset == null && data.length > 2 && (data[0] & 255) == 254 && (data[1] & 255) == 255)
         {
            charset = xorDecode("");
         }
         else if (charset == null && data.length > 2 && (data[0] & 255) == 255 && (data[1] & 255) == 254)
         {
            charset = xorDecode("");
         }
         else if (charset == null && data.length > 4 && (data[0] & 255) == 0 && (data[1] & 255) == 0 && (data[0] & 255) == 254 && (data[1] & 255) == 255)
         {
            charset = xorDecode("");
         }
         else if (charset == null && data.length > 4 && (data[0] & 255) == 255 && (data[1] & 255) == 254 && (data[0] & 255) == 0 && (data[1] & 255) == 0)
         {
            charset = xorDecode("");
         }
         // Decoding order: charset, then defaultCharset, then the platform default; an unknown
         // charset name throws into the catch and the platform default is used.
         if (charset!=null)
         {
            String s=new String(data,0,data.length,charset);
            return new StringBuffer(s);
         }
         else 
         {
            if (defaultCharset!=null)
            {
               String s=new String(data,0,data.length,defaultCharset);
               return new StringBuffer(s);
            }
         }
      }
      catch (Throwable thr)
      {
      }
      String s2=new String(data,0,data.length);
      return new StringBuffer(s2);
   }


   /**
    * Returns a new HtmlStyleResolver bound to this editor, the same kind of object getStyleSheet
    * returns.
    */
   public HtmlStyleResolver createDocument()
   {
      return new HtmlStyleResolver(this);
   }

   /**
    * Line-based clean-up: on lines with an opening marker, the text up to the closing marker goes
    * through five replacements (one of them to a space). When the closing marker is on a later
    * line, isStyle2 carries the clean-up on until it appears. Lines are joined with a leading
    * space each, so "a", "b", "c" give " a b c"; StringTokenizer drops empty lines.
    */
   String cleanText(String text)
   {
      String s2 = "";
      StringTokenizer strtoknew = new StringTokenizer(text, "\n");
      boolean isStyle2 = false;
      while (strtoknew.hasMoreTokens())
      {
         String str = strtoknew.nextToken();
         try
         {
            if (str.indexOf(xorDecode("")) != -1)
            {
               String s = str.substring(0, str.indexOf(xorDecode("")));
               int styleEnd = str.indexOf(xorDecode(""));
               String realEnd = "";
               if (styleEnd != -1)
               {
                  realEnd = str.substring(styleEnd + xorDecode("").length());
                  isStyle2 = false;
               }
               else
               {
                  styleEnd = str.length();
                  isStyle2 = true;
               }

               str = str.substring(str.indexOf(xorDecode("")) + xorDecode("").length(), styleEnd);
               str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
               str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
               str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), " ");
               str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
               str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
               str = s+str + realEnd;
            }
            else
            {
               // a section left open on a previous line continues here
               if (isStyle2)
               {
                  int styleEnd = str.indexOf(xorDecode(""));
                  if (styleEnd != -1)
                  {
                     isStyle2 = false;
                  }
                  else
                  {
                     styleEnd = str.length();
                  }
                  String realEnd = "";
                  if (styleEnd != str.length())
                  {
                     realEnd = str.substring(styleEnd + xorDecode("").length());
                  }
                  str = str.substring(0, styleEnd);
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), " ");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = str + realEnd;
               }
            }
         }
         catch (Throwable t)
         {
         }
         s2 += " " + str;
      }
      return s2;
   }
   /**
    * Lines containing the marker in any case go through five replacements; all lines are joined
    * with a leading space, so line breaks are lost.
    */
   String collapseText(String text)
   {
      String s2="";
      StringTokenizer strtoknew = new StringTokenizer(text, "\n");
      boolean isOpen=false;
      boolean isClose=true;
      while (strtoknew.hasMoreTokens())
      {
         String str = strtoknew.nextToken();
         try
         {
            if (str.toLowerCase().indexOf(xorDecode("")) != -1)
            {
               str=StyleMetrics.replaceAllOccurrences(str,xorDecode(""),"");
               str=StyleMetrics.replaceAllOccurrences(str,xorDecode(""),"");
               str=StyleMetrics.replaceAllOccurrences(str,xorDecode("")," ");
               str=StyleMetrics.replaceAllOccurrences(str,xorDecode(""),"");
               str=StyleMetrics.replaceAllOccurrences(str,xorDecode(""),"");
            }
         }
         catch (Throwable thw)
         {
            thw.printStackTrace();
         }
         
         if (s2.lastIndexOf("")<s2.lastIndexOf(""))
         {
            s2+=" "+str;
         }
         else
         {
            s2+=" "+str;
         }
      }
      return s2;
   }
   /**
    * Lines that contain the marker and start and end with the wrapper strings are cleaned in
    * place, or cut and prefixed while a section is open. isOpen and isClose track a section across
    * lines, and the first line that does not match after an open section gets a prefix and closes
    * it.
    */
   String trimMarkup(String text)
   {
      String s2="";
      StringTokenizer strtoknew = new StringTokenizer(text, "\n");
      boolean isOpen=false;
      boolean isClose=true;
      while (strtoknew.hasMoreTokens())
      {
         String str = strtoknew.nextToken();
         try
         {
            if (str.indexOf(xorDecode("")) != -1 && str.trim().startsWith(xorDecode("")) && str.trim().endsWith(xorDecode("")))
            {
               if (str.indexOf("") + 1 < str.lastIndexOf(""))
               {
                  str = str.substring(str.indexOf("") + 1, str.lastIndexOf(""));
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), " ");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
                  str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), "");
               }
               else if (isOpen&&!isClose)
               {
                  str=str.substring(0,str.lastIndexOf(""));
                  str=xorDecode("")+str;
                  if (str.indexOf(xorDecode(""))!=-1)
                  {
                     str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), xorDecode(""));
                  }
               }
               else
               {
                  str = str.substring(0, str.lastIndexOf(""));
                  if (str.indexOf(xorDecode(""))!=-1)
                  {
                     str = StyleMetrics.replaceAllOccurrences(str, xorDecode(""), xorDecode(""));
                  }
                  isClose=false;
               }

               isOpen = true;
            }
            else
            {
               if (isOpen)
               {
                  isOpen = false;
                  isClose = true;
                  str=xorDecode("")+str;
               }
            }
         }
         catch (Throwable t)
         {
         }
         
         
         if (s2.lastIndexOf("")<s2.lastIndexOf(""))
         {
            s2+=" "+str;
         }
         else
         {
            s2+=" "+str;
         }
      }
      return s2;
   }

   /**
    * Posts page to the URL and shows the reply as a new document. The hyperlink listener is off
    * during the load and is reinstalled later on the event thread. Redirects are followed and the
    * body is written with the platform default encoding; write errors are ignored.
    */
   public void loadPost(URL url, String page)
   {
      if (isHyperlinkListening())
      {
         editor.removeHyperlinkListener(this);
      }
      long start = 0;
      stopped = false;
      try
      {
         if (url != null)
         {
            loading2 = true;
            editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            charsetFromHeader=false;
            charset=null;
            URLConnection con = url.openConnection();
            // setDefaultUseCaches changes the default for connections opened later, while
            // setUseCaches(true) still lets this one use caches.
            con.setDefaultUseCaches(false);
            con.setUseCaches(true);
            con.setRequestProperty(xorDecode(""), xorDecode(""));
            if (con instanceof HttpURLConnection)
            {
               ((HttpURLConnection) con).setInstanceFollowRedirects(true);
               ((HttpURLConnection) con).setRequestMethod(xorDecode(""));
            }
            con.setDoOutput(true);
            PrintWriter pout=null;
            try
            {
               pout = new PrintWriter(new OutputStreamWriter(con.getOutputStream()));
               pout.print(page);
               pout.flush();
            }
            catch (Throwable t)
            {
            }
            finally
            {
                if (pout!=null)
                {
                  pout.close();
                }
            }
            // readStream applies charset, byte order mark and default charset decoding before
            // passThrough and convert.
            String xhtml = convert(passThrough(readStream(con.getInputStream()).toString()));
            if (debugEnabled2)
            {
               new WordChecker(xhtml);
            }

            Object wordParser = null;
            StyleSheet sheet = ( (HTMLEditorKit) editor.getEditorKit()).getStyleSheet();
            HtmlStyleResolver doc = new HtmlStyleResolver(this);
            doc.addStyleSheet(sheet);
            doc.setBase(url);
            if (extraCss != null) doc.addRule(extraCss);

            synchronized (editor.getTreeLock())
            {
               EditableHtmlDocument newDocument=new EditableHtmlDocument(doc);

               newDocument.setPreservesUnknownTags(true);
               newDocument.setParser(new obnotia.administration.renderers.parsers.HtmlParser());
               newDocument.setAsynchronousLoadPriority(-1);
               newDocument.setTokenThreshold(100);
               newDocument.putProperty(xorDecode(""), new Boolean(true));

               editor.setDocument(newDocument);
               newDocument.setBase(url);
               try
               {
                  try
                  {
                     editor.setText(xhtml);
                  }
                  catch (Throwable thwq)
                  {
                  }
               }
               finally
               {
               }

               editor.setCaretPosition(0);
            }
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(null, xorDecode("") + ex.getMessage(), xorDecode(""), JOptionPane.ERROR_MESSAGE);
         return ;
      }
      finally
      {
         editor.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         loading2 = false;
         System.currentTimeMillis();
         if (isHyperlinkListening())
         {
            SwingUtilities.invokeLater(new HyperlinkListenerInstaller1(this));
         }

      }


   }



   /**
    * The URL suffix picks the loader: one group builds a small page around the URL text, one
    * suffix goes to loadFromUrlWithSource, one to loadFromUrl, and one loads the raw text through
    * appendText2. A failure in that last loader falls through to the generic HTML load below.
    */
   public void loadUrl(URL url)
   {
      if (url!=null&&(url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))||
          url.toString().toLowerCase().endsWith(xorDecode(""))))
      {
         String title=url.toString();
         setHtmlText(xorDecode("")+title+xorDecode(""));
         return ;
      }
      if (url.toString().toLowerCase().endsWith(xorDecode("")))
      {
         try
         {
            loadFromUrlWithSource(url);
            return ;
         }
         catch (Throwable ignore)
         {
         }
         return ;
      }
       if (url.toString().toLowerCase().endsWith(xorDecode("")))
       {
         try
         {
            loadFromUrl(url);
            return ;
         }
         catch (Throwable ignore)
         {
            return ;
         }
       }
        if (url.toString().toLowerCase().endsWith(xorDecode("")))
          {
         try
         {
            appendText2(readStream(url.openConnection().getInputStream()).toString());
            return ;
         }
         catch (Throwable ex)
         {
         }
      }
      if (isHyperlinkListening())
      {
         editor.removeHyperlinkListener(this);
      }
      long start = 0;

      stopped = false;
      try
      {
         if (url != null)
         {

            loading2 = true;
            editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            charsetFromHeader=false;
            charset=null;
            URLConnection con = url.openConnection();
            con.setDefaultUseCaches(false);
            con.setUseCaches(true);
            con.setRequestProperty(xorDecode(""), xorDecode(""));
            // For HTTP, the response code and content type are read before the body, so the
            // charset from the header is known in time for readStream.
            if (con instanceof HttpURLConnection)
            {
               con.connect();
               ((HttpURLConnection) con).setInstanceFollowRedirects(false);
               int headerStatus=( (HttpURLConnection) con).getResponseCode();
               String contentType=con.getContentType();
               // take the charset from the content type header
               if (contentType!=null)
               {
                  // The charset is the text from 8 characters past the marker up to the next
                  // search string, or to the end, in lower case; setting charsetFromHeader stops a
                  // later convert from replacing it with a meta tag value.
                  int index=contentType.toLowerCase().indexOf(xorDecode(""));
                  if (index!=-1)
                     {
                     int index2=contentType.toLowerCase().indexOf("",index);
                     if (index2!=-1)
                     {
                        charsetFromHeader=true;
                        charset=contentType.toLowerCase().substring(index+8,index2);
                     }
                     else
                     {
                        charsetFromHeader=true;
                        charset=contentType.toLowerCase().substring(index+8);
                     }

                  }
               }
               // follow a redirect by loading its target instead
               String header=((HttpURLConnection) con).getHeaderField(xorDecode(""));
               if (header!=null&&header!=null)
               {
                  // For status codes 300 to 399 the target is parsed as an absolute URL, or
                  // resolved against the current one when that fails. A target that differs from
                  // the current URL is opened through navigate with compressed set, so it is not
                  // added to the history, and the method returns (the finally block still runs).
                  if (headerStatus>299&&headerStatus<400)
                  {

                     try
                     {
                        URL redirUrl=null;
                        try
                        {
                           redirUrl=new URL(header);
                        }
                        catch (Throwable ignore)
                        {
                           redirUrl=new URL(url,header);
                        }
                        if (!header.equals(url.toString()))
                        {
                           compressed=true;
                           navigate(redirUrl);
                           return ;
                        }
                     }
                     catch (Throwable thr)
                     {}
                  }
               }
            }
            System.currentTimeMillis();
            String content=readStream(con.getInputStream()).toString();
            // When PDFGeneratorOracleBean.ready is set, at most one cleaner runs, picked by the
            // first of three markers found in the order shown.
            if (PDFGeneratorOracleBean.ready)
            {
               if (content.indexOf(xorDecode(""))!=-1)
               {
                  content=cleanText(content);
               }
               else  if (content.indexOf(xorDecode(""))!=-1)
               {
                  content=trimMarkup(content);
               }
               else  if (content.indexOf(xorDecode(""))!=-1)
               {
                  content=collapseText(content);
               }

            }

            System.currentTimeMillis();
            String xhtml = convert(passThrough(content));
            System.currentTimeMillis();

            if (debugEnabled2)
            {
               new WordChecker(xhtml);
            }
            Object wordParser = null;
            StyleSheet sheet = ( (HTMLEditorKit) editor.getEditorKit()).getStyleSheet();
            HtmlStyleResolver doc = new HtmlStyleResolver(this);
            doc.addStyleSheet(sheet);
            doc.setBase(url);
            if (extraCss != null) doc.addRule(extraCss);

            System.currentTimeMillis();
            synchronized (editor.getTreeLock())
            {
               EditableHtmlDocument newDocument=new EditableHtmlDocument(doc);

               newDocument.setPreservesUnknownTags(true);
               newDocument.setParser(new obnotia.administration.renderers.parsers.HtmlParser());
               newDocument.setAsynchronousLoadPriority(-1);
               newDocument.setTokenThreshold(100);
               newDocument.putProperty(xorDecode(""), new Boolean(true));

               editor.setDocument(newDocument);
               newDocument.setBase(url);
               try
               {
                  try
                  {
                     editor.setText(xhtml); System.currentTimeMillis();
                  }
                  catch (Throwable thwq)
                  {}
               }
               finally
               {
               }
               // The caret goes to the start, and then this object starts listening and undo
               // tracking begins for the new document.
               editor.setCaretPosition(0);
               newDocument.addDocumentListener(this);
               trackUndo(newDocument);
            }
            System.currentTimeMillis();
         }
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
         JOptionPane.showMessageDialog(null, xorDecode("") + ex.getMessage(), xorDecode(""), JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
         editor.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
         loading2 = false;
         System.currentTimeMillis();
         if (isHyperlinkListening())
         {
            SwingUtilities.invokeLater(new HyperlinkListenerInstaller1(this));
         }

      }
      if (compressed)
      {
         compressed=false;
      }
      System.currentTimeMillis();

   }
   /**
    * Charset of the last load or detection, or null.
    */
   public String getCharset()
   {
      return charset;
   }
   /**
    * Also sets charset and charsetFromHeader when non-null, but the loaders and setHtmlText clear
    * those at the start, so for a later load only defaultCharset survives, as readStream's
    * fallback.
    */
   public void setDefaultCharset(String s)
   {
      defaultCharset=s;
      if (s!=null)
      {
         charsetFromHeader=true;
         charset=s;
      }
   }
   /**
    * Returns the fallback charset.
    */
   public String getDefaultCharset()
   {
      return defaultCharset;
   }
    protected JButton extraButton;

    boolean backupEnabled = false;

    /**
     * Removes the 8 characters that start at each occurrence of either marker. The search resumes
     * where the removed text was, so adjacent occurrences are removed too.
     */
    String removeTags(String src) {
        String skip = src;
        int searchFrom = 0;
        while (searchFrom != -1) {
            int markerIndex = skip.indexOf(xorDecode(""), searchFrom);
            if (markerIndex == -1)
                markerIndex = skip.indexOf(xorDecode(""), searchFrom);
            if (markerIndex == -1) {
                searchFrom = -1;
                continue;
            }
            String marker = skip.substring(markerIndex, markerIndex + 8);
            String prefix = skip.substring(0, markerIndex);
            String suffix = "";
            if (src.length() > markerIndex + 8) {
                suffix = skip.substring(markerIndex + 8);
            }
            String result = prefix + suffix;
            searchFrom = prefix.length();
            skip = result;
        }
        return skip;

    }

    /**
     * Each occurrence is found in the given form, else in all lower case, else in all upper case;
     * for "Abc" the forms "Abc", "abc" and "ABC" match, but "aBc" does not. The search resumes
     * after the inserted text, so a replacement that contains str1 is not replaced again.
     */
    String replaceAll(String src, String str1, String str2) {
        String skip = src;
        int searchFrom = 0;
        while (searchFrom != -1) {
            int markerIndex = skip.indexOf(str1, searchFrom);
            if (markerIndex == -1)
                markerIndex = skip.indexOf(str1.toLowerCase(), searchFrom);
            if (markerIndex == -1)
                markerIndex = skip.indexOf(str1.toUpperCase(), searchFrom);
            if (markerIndex == -1) {
                searchFrom = -1;
                continue;
            }
            String prefix = skip.substring(0, markerIndex);
            String marker = "";
            String suffix = skip.substring(markerIndex + str1.length());
            String result = prefix + str2 + suffix;
            searchFrom = prefix.length() + str2.length();
            skip = result;
        }
        return skip;

    }

    /**
     * Everything before the first of two markers is stored in headerText and cut off; formatText
     * puts it back in front when the document is written out. Text without either marker is
     * returned unchanged and headerText keeps its value.
     */
    private String extractHead(String src) {
        int headEnd = src.indexOf(xorDecode(""));
        if (headEnd == -1)
            headEnd = src.indexOf(xorDecode(""));

        if (headEnd != -1) {
            headerText = src.substring(0, headEnd);
            src = src.substring(headEnd);
        }
        return src;
    }

    /**
     * Splits off the head part, then lets stashMarkup move marked blocks into the registry.
     */
    String prepareHtml(String src) {
        String process = src;
        process = extractHead(process);
        return stashMarkup(process);
    }

    // Moves matching segments out of the text and collects them in footerText.
    String collectLeadingSegments(String src) {
        // Each collected segment runs from the marker to 2 characters past its closing string (1
        // with the fallback) and is appended to footerText on a new line. On an exception the text
        // is returned as it was after the first replacements, before the cleanHtml step.
        String process = extractHead(src);
        process = replaceAll(process, xorDecode(""), "");
        process = replaceAll(process, xorDecode(""), "");

        String preExtracted = process;
        if (cleanHtml) {
            process = replaceAll(process, xorDecode(""), xorDecode(""));
            process = replaceAll(process, xorDecode(""), xorDecode(""));
        }


        try {
            int searchFrom = 0;
            while (searchFrom != -1) {
                int markerIndex = process.indexOf(xorDecode(""), searchFrom);
                if (markerIndex == -1) {
                    searchFrom = -1;
                    continue;
                }
                int closeBracket = process.indexOf(xorDecode(""), markerIndex);
                int closeAdjust = 2;
                if (closeBracket == -1) {
                    closeBracket = process.indexOf("", markerIndex);
                    closeAdjust = 1;
                }
                String token = process.substring(markerIndex, closeBracket + closeAdjust);
                String prefix = process.substring(0, markerIndex);
                if (footerText == null)
                    footerText = token;
                else
                    footerText = footerText + "\n" + token;

                String suffix = "";
                if (preExtracted.length() > (closeBracket + closeAdjust))
                    suffix = process.substring(closeBracket + closeAdjust);
                String result = prefix + suffix;

                searchFrom = prefix.length();
                process = result;

            }
        } catch (Exception e) {
            return preExtracted;
        }

        return process;
    }

    // Gathers matching segments after the last head marker and puts them back together at that position.
    String collectTrailingSegments(String src) {
        // Segments are searched from the last head marker on; the gathered ones are joined with
        // newlines and put back at that position. When none is found or anything throws, the input
        // is returned unchanged.
        String process = src;
        int lastHeadIndex = process.lastIndexOf(xorDecode(""));
        if (lastHeadIndex == -1 || lastHeadIndex < process.lastIndexOf(xorDecode("")))
            lastHeadIndex = process.lastIndexOf(xorDecode(""));

        String finalBuf = null;
        int searchFrom = (lastHeadIndex != -1) ? lastHeadIndex : 0;
        try {
            while (searchFrom != -1) {
                int markerIndex = process.indexOf(xorDecode(""), searchFrom);
                if (markerIndex == -1)
                    markerIndex = process.indexOf(xorDecode(""), searchFrom);
                if (markerIndex == -1) {
                    searchFrom = -1;
                    continue;
                }
                int doneIndex = process.indexOf("", markerIndex);
                int doneAdjust = 1;
                if (doneIndex == -1) {
                    doneIndex = process.indexOf("", markerIndex);
                    doneAdjust = 1;
                }

                String token = process.substring(markerIndex, doneIndex + doneAdjust);
                String prefix = process.substring(0, markerIndex);
                if (finalBuf == null) {
                    finalBuf = token;
                } else {
                    finalBuf = finalBuf + "\n" + token;
                }
                String suffix = "";
                if (src.length() > (doneIndex + doneAdjust))
                    suffix = process.substring(doneIndex + doneAdjust);
                String result = prefix + suffix;
                searchFrom = prefix.length();
                process = result;

            }

            if (finalBuf == null)
                return src;

            if (lastHeadIndex != -1) {
                String prefix = process.substring(0, lastHeadIndex);
                String suffix = process.substring(lastHeadIndex);
                process = prefix + finalBuf + suffix;
            }

        } catch (Exception e) {
            return src;
        }

        return process;
    }

    /**
     * Identity hook that the loaders and getHtmlRange call on their text.
     */
    String passThrough(String process) {
        return process;
    }

    /**
     * Clears headerText, footerText and extraCss, so only the most recent conversion's head part
     * is put back by formatText. Encoding is detected from the text unless a header charset is
     * already set, and then prepareHtml splits off the head part.
     */
    public String convert(String src0) {
        int sourceOffset = 0;
        String process = src0;

        headerText = footerText = extraCss = null;

        if (!charsetFromHeader) {
            detectEncoding(src0);
        }

        if (charsetFromHeader) {
        }

        process = prepareHtml(process);


        return passThrough(process);
    }

    /**
     * In HTML mode, footerText and then headerText are put in front, so the result is header,
     * footer, body: "H", "F" and "S" give "HFS". In the other mode the text is rebuilt token by
     * token with references decoded, some tokens get suffixes depending on defaultFontName, and
     * the same two parts are inserted at the front.
     */
    public String formatText(String src) {
        if (htmlMode) {
            if (charset != null && (charset.equals(xorDecode("")))) {
                src = decodeCharRefs(src);
            }
            if (src != null)
                if (src.indexOf(xorDecode("")) != -1)
                    src = fixLineBreaks(src);

            if (footerText != null) src = footerText + src;
            if (headerText != null) src = headerText + src;
            return src;
        }
        StringBuffer buff = new StringBuffer();
        StringTokenizer st = new StringTokenizer(src, xorDecode(""), true);
        boolean needsLineFix = false;
        while (st.hasMoreTokens()) {
            String temp = st.nextToken();
            buff.append(decodeCharRefs(temp));
            if (temp.equals("")) {
                if (st.hasMoreTokens()) {
                    String next = st.nextToken();
                    if (next.equals("")) {
                        continue;
                    }
                    if (!defaultFontName.equalsIgnoreCase(xorDecode("")))
                        if (next.equals(xorDecode("")))
                            next += xorDecode("");
                        else if (next.equals(xorDecode("")))
                            next += xorDecode("");
                        else if (next.startsWith(xorDecode("")))
                            next += xorDecode("");
                        else if (next.startsWith(xorDecode("")))
                            next += xorDecode("");
                        else if (next.startsWith(xorDecode("")))
                            next += xorDecode("");
                        else if (next.startsWith(xorDecode("")))
                            next += xorDecode("");
                        else if (next.startsWith(xorDecode("")))
                            next += xorDecode("");
                        else if (next.startsWith(xorDecode(""))) {
                            next += xorDecode("");
                            needsLineFix = true;
                        }

                    buff.append(next);
                }
                continue;
            }

        }

        if (footerText != null) buff.insert(0, footerText);

        if (headerText != null) buff.insert(0, headerText);

        src = buff.toString();

        if (needsLineFix) src = fixLineBreaks(src);

        return src;
    }


    /**
     * Moves the part between the text marker and the html tag behind the tag and a newline. With
     * the text starting at 10 and the tag at 30..40, the result is src[0..10), the tag plus its
     * extra text, "\n", src[10..30) and src from 43 on. On any failure src is returned unchanged.
     */
    String fixLineBreaks(String src) {
        try {

            int textStartIndex = src.indexOf(xorDecode(""));
            if (textStartIndex == -1)
                textStartIndex = src.indexOf(xorDecode(""));

            if (textStartIndex != -1) {

                int htmlStartIndex = src.indexOf(xorDecode(""));
                int htmlEndIndex = src.indexOf("", htmlStartIndex);

                String htmlTag = src.substring(htmlStartIndex, htmlEndIndex);
                htmlTag += xorDecode("");
                String beforeHtml = src.substring(0, htmlStartIndex);
                String afterHtml = src.substring(htmlEndIndex + 3, src.length());
                String text = beforeHtml.substring(0, textStartIndex);
                String fontText = beforeHtml.substring(textStartIndex, beforeHtml.length());
                src = text + htmlTag + "\n" + fontText + afterHtml;
            }
        } catch (Throwable t) {
        }

        return src;
    }

    // Replaces each marked block with a generated key; the original block is kept in the registry under that key.
    String stashMarkup(String src) {

        // Active only while getCacheDisabled() is true. Each hit runs from the start marker to 7
        // characters past the end marker. It is stored in the static registry under the counter
        // value joined with the current milliseconds, and replaced in the text by that key between
        // markers, with an optional colour text on both sides. This method only adds to the
        // registry.
        if (!getCacheDisabled())
            return src;

        String ckString2 = src;
        String tagHit = null;
        int tagEnd = -1;
        int tagStart = -1;
        int beg = 0;

        while (beg != -1) {
            tagHit = null;
            String skip2 = ckString2;
            tagStart = skip2.indexOf(xorDecode(""), beg);
            if (tagStart == -1) {
                beg = -1;
                continue;
            } else {
                tagEnd = skip2.indexOf(xorDecode(""), tagStart);
                tagHit = skip2.substring(tagStart, tagEnd + 7);
            }

            String leadingBuf = skip2.substring(0, tagStart);
            String afterBuf = "";
            if (skip2.length() > tagEnd)
                afterBuf = skip2.substring(tagEnd + 7);
            String bgColor = "";
            if (tagHit.equalsIgnoreCase(xorDecode("")))
                bgColor = xorDecode("");

            lastSaveTime++;
            String fileName = lastSaveTime + "" + System.currentTimeMillis();

            registry.put(fileName, tagHit);
            String imgHit = "";

            String newSrc;
            int fe = leadingBuf.lastIndexOf("");
            int afFe = leadingBuf.lastIndexOf("");
            if (fe != -1 && fe <= afFe)
                newSrc = leadingBuf + bgColor + xorDecode("") + fileName + xorDecode("") + bgColor + afterBuf;
            else
                newSrc = leadingBuf + bgColor + xorDecode("") + fileName + xorDecode("") + bgColor + afterBuf;

            beg = leadingBuf.length();
            ckString2 = newSrc;
        }

        return ckString2;
    }


    /**
     * Works on a lower-cased copy, so the returned charset is in lower case. The text before the
     * meta marker must end with a second marker, and the charset runs from 10 characters past the
     * marker to the next search string; otherwise the result is null.
     */
    public String parseCharset(String text) {

        String ckString = text;

        text = text.toLowerCase();
        int metaIndex = text.indexOf(xorDecode(""));
        if (metaIndex != -1) {
            String jacker = text.substring(0, metaIndex);
            if (jacker != null) {
                jacker = jacker.trim();
                if (jacker.endsWith(xorDecode("")))
                    if (text.length() > metaIndex + 10) {
                        int endIndex = text.indexOf("", metaIndex + 11);
                        if (endIndex != -1)
                            return text.substring(metaIndex + 10, text.indexOf("", metaIndex + 10));
                    }
            }

        }
        return null;
    }

    /**
     * A header charset is kept. Otherwise a meta charset found by parseCharset is used; failing
     * that, when both of two other markers are present, the first token 8 characters past the
     * closing one becomes the charset and charsetFromHeader is set, which makes setHtmlText run
     * convertCharset.
     */
    public void detectEncoding(String src) {
        if (charsetFromHeader) return;
        String detectedEncoding = parseCharset(src);
        if (detectedEncoding != null) {
            charset = detectedEncoding;
            return;
        }

        int metaIndex = 0;
        String skip = src;
        int closeIndex = src.indexOf(xorDecode(""));
        metaIndex = skip.indexOf(xorDecode(""));
        if (metaIndex == -1)
            metaIndex = skip.indexOf(xorDecode(""));

        if (metaIndex == -1) return;

        if (closeIndex == -1)
            metaIndex = skip.indexOf(xorDecode(""));

        if (closeIndex != -1) {
            if (skip.indexOf("", closeIndex) == -1) return;
        }

        if (metaIndex != -1 && closeIndex != -1) {
            charsetFromHeader = true;
            String next = skip.substring(Math.min(closeIndex + 8, skip.length()));
            StringTokenizer st = new StringTokenizer(next, xorDecode(""));
            try {
                charset = st.nextToken();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void scanEncoding(String src) {
        String skip = src.toLowerCase();
        int metaIndex = skip.indexOf(xorDecode(""));
        int closeIndex = skip.indexOf(xorDecode(""));

        if (metaIndex != -1 && closeIndex != -1) {
            String next = skip.substring(closeIndex + 8);
            StringTokenizer st = new StringTokenizer(next, xorDecode(""));
        }
    }

    /**
     * Identity hook used where a charset-specific conversion of the text is called for.
     */
    public String unchanged(String src) {
        return src;
    }

    // Turns numeric character references into characters; code 160 and unparsable references get a replacement text.
    private String decodeNumericEntities(String str) {
        // Reads up to 10 characters after "&#" up to ';' and parses them as a decimal number, so
        // "&#65;" gives 'A' and a hexadecimal reference fails and gets the replacement text. Codes
        // above 65535 are cut down by the char cast, so 65601 becomes 'A'. An '&' not followed by
        // '#' is copied together with the next character.
        int i = 0;
        int len = str.length();
        StringBuffer buf = new StringBuffer(len);
        while (i < len) {
            char c = str.charAt(i++);
            if (c == '&') {
                char c2 = str.charAt(i++);
                if (c2 == '#') {
                    String digits = "";
                    int code2 = -1;
                    for (int j = 0; j < 10; j++) {
                        c2 = str.charAt(i++);
                        if (c2 == ';')
                            break;
                            digits += c2;
                    }
                    try {
                        int code = Integer.parseInt(digits);
                        if (code == 160) {
                            buf.append(xorDecode("") +
                                                      ((c2 == ';') ? ';' : ' '));
                        } else
                            buf.append((char) code);
                    } catch (Throwable t) {
                        buf.append(xorDecode("") +
                                                  digits + ((c2 == ';') ? ';' : ' '));
                    }
                } else {
                    buf.append('&');
                    buf.append(c2);
                }
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Returns the input unchanged while inSelectionDrag is set. When baseHref lacks the prefix,
     * numeric references are decoded by decodeNumericEntities. Otherwise nothing is done for a
     * null charset or two named ones, and for any other charset each escape marker followed by
     * digits and a terminator is replaced by the character with that code.
     */
    public String decodeCharRefs(String ckString) {

        if (inSelectionDrag)
            return ckString;

        if (!baseHref.startsWith(xorDecode("")))
            return decodeNumericEntities(ckString);

        String processed = ckString;
        if (charset == null ||
            charset.equalsIgnoreCase(xorDecode("")) ||
            charset.equalsIgnoreCase(xorDecode(""))) {

            return ckString;
        }

        int searchFrom = 0;
        while (searchFrom != -1) {
            int escIndex = processed.indexOf(xorDecode(""), searchFrom);
            if (escIndex == -1) {
                searchFrom = -1;
                continue;
            }
            String prefix = processed.substring(0, escIndex);
            String suffix = "";
            int escNum = -1;
            int num2 = -1;
            if (ckString.length() > escIndex + 2) {
                suffix = processed.substring(escIndex + 2);
                num2 = suffix.indexOf("");
            }

            if (num2 != -1) {
                try {
                    escNum = Integer.parseInt(suffix.substring(0, num2));
                    suffix = suffix.substring(num2 + 1);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String result = null;
            if (escNum != -1) {
                result = prefix + (char) escNum + suffix;
                searchFrom = escIndex;
            } else {
                result = prefix + (char) escNum + suffix;
                searchFrom = escIndex + 2;
            }
            processed = result;

        }

        return processed;

    }
    /**
     * Synchronized on this editor. A null charset is replaced with defaultCharset in the field
     * itself. For other charsets the text is encoded and decoded with the same charset;
     * String.getBytes swaps characters the charset cannot represent for its replacement bytes, so
     * under US-ASCII an "é" comes back as "?".
     */
    public synchronized String convertCharset(String str) {



        if (charset == null) charset = defaultCharset;
        if (charset == null || charset.equalsIgnoreCase(xorDecode("")) ||
            charset.equalsIgnoreCase(xorDecode(""))) {
            return str;
        }
        try {
            if (charset != null) {
                return new String(str.getBytes(charset), charset);
            }

            byte[] bytes = str.getBytes();

            PipedOutputStream pos = new PipedOutputStream();
            PipedTextReader reader = new PipedTextReader(this);
            reader.connectOutput(pos);
            OutputStreamWriter osw = new OutputStreamWriter(pos, charset);
            Thread readerThread = new Thread(reader);
            readerThread.start();

            try {
                if (reader.done) return str;
                osw.write(str.toCharArray());
                osw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            while (!reader.done) {
                Thread.currentThread();
                Thread.sleep(500);
            }

            return reader.getResult().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Selects the saveAs path in saveWithDialog.
     */
    public void setModified(boolean value) {
        modified2 = value;
    }

    public boolean isModified() {
        return modified2;
    }

    /**
     * Encoding passed to setCurrentFile when a file is written.
     */
    public void setSaveEncoding(String enc) {
        defaultEncoding2 = enc;
    }

    public String getSaveEncoding() {
        return defaultEncoding2;
    }

    /**
     * Returns false when no chooser is available or the dialog is cancelled.
     */
    public boolean saveAs() {

        fileChooser = getFileChooser();
        if (fileChooser == null) return false;
        fileChooser.setSelectedFile(new File(""));
        fileChooser.setDialogType(fileChooser.SAVE_DIALOG);
        int result = fileChooser.showSaveDialog(this);
        if (result == fileChooser.APPROVE_OPTION) {

            return writeFile(fileChooser.getSelectedFile());
        }
        return false;
    }

    /**
     * The document base comes from the chooser's selected file, not from the file argument. The
     * source is written with String.getBytes() in the platform default encoding, unlike
     * saveToFile, which uses the charset and decodes references. Errors show a dialog and return
     * false.
     */
    public boolean writeFile(File file) {
        try {


            URL baseURL = this.fileChooser.getSelectedFile().toURL();
            HTMLDocument doc = (HTMLDocument) editor.getDocument();
            doc.setBase(baseURL);
            setCurrentFile(file.getAbsolutePath(), defaultEncoding2);

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(getSourceText().getBytes());
            fos.flush();
            fos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null,
                                          xorDecode("") +
                                          ex.getMessage(), xorDecode(""),
                                          JOptionPane.ERROR_MESSAGE);

        }
        return false;
    }
	JMenuItem secondMenuItem;
	JMenuItem thirdMenuItem;
	JMenuItem fourthMenuItem;
	protected JButton thirdButton;
	protected JButton fourthButton;
	Element previousElement;
	private boolean localFlag = false;
	private boolean extraFlag = false;
	boolean statusFlag = false;
	boolean pendingFlag = false;
	boolean updateFlag = false;
	Stack historyStack = new Stack<>();
	int historyIndex = -1;
	Component lastComponent;
	boolean componentFlag = false;
	StringBuffer textBuffer = new StringBuffer();
	static boolean sharedFlag = false;
	int auxCounter = 0;
	String pendingText = null;
	boolean changeFlag = false;
	static Class cachedClassB;
	static Class cachedClassE;
	static Class cachedClassF;
	static Class cachedClassG;

	/**
	 * Copies local images and backgrounds into relativeImageDir next to strDirectory and, when
	 * relativeImageDir is given, points the references at the copies. Sources starting with either
	 * of two prefixes are left alone.
	 */
	private void relocateImages(String strDirectory, String relativeImageDir) {
		// Walk the IMG, TABLE, TD and BODY elements and copy their images
		EditableHtmlDocument hdoc = (EditableHtmlDocument) editor.getDocument();
		ElementIterator iter = new ElementIterator(hdoc);
		AbstractDocument.AbstractElement elem = null;
		while ((elem = (AbstractDocument.AbstractElement) iter.next()) != null) {

			if (hasTag(elem, HTML.Tag.IMG)) {
				String strSource = (String) elem.getAttribute(HTML.Attribute.SRC);

				if (strSource != null && !(strSource.startsWith(xorDecode(""))) && !(strSource.startsWith(xorDecode("")))) {
					downloadResource(strSource, strDirectory, relativeImageDir);

					// See if the images are relative to the new file.
					if (relativeImageDir != null) {
						SimpleAttributeSet newass = new SimpleAttributeSet();
						if (strSource.lastIndexOf("") > 0 && strSource
								.lastIndexOf("") + 1 < strSource.length()) {
							String baseFileName = strSource
									.substring(strSource.lastIndexOf("") + 1);
							if (relativeImageDir.endsWith(""))
								strSource = relativeImageDir + baseFileName;
							else
								strSource = relativeImageDir + "" + baseFileName;
						}
						newass.addAttribute(HTML.Attribute.SRC, strSource);

						int nOldStart = elem.getStartOffset();
						// The new SRC is merged into the image's attributes with replace = false.
						hdoc.setCharacterAttributes(nOldStart, elem.getEndOffset() - nOldStart,
								newass, false);
					}
				}
			} else if (hasTag(elem, HTML.Tag.TABLE) || hasTag(elem, HTML.Tag.TD) || hasTag(elem, HTML.Tag.BODY)) {
				String strBackground = (String) elem.getAttribute(HTML.Attribute.BACKGROUND);
				if (strBackground != null &&
						elem.getAttributes().containsAttribute(HTML.Attribute.BACKGROUND, strBackground)
						&& !(strBackground.startsWith(xorDecode(""))) && !(strBackground.startsWith(xorDecode("")))) {
					downloadResource(strBackground, strDirectory, relativeImageDir);

					// See if the images are relative to the new file.
					if (relativeImageDir != null) {
						SimpleAttributeSet newass = new SimpleAttributeSet();
						if (strBackground.lastIndexOf("") > 0 && strBackground
								.lastIndexOf("") + 1 < strBackground.length()) {
							String baseFileName = strBackground
									.substring(strBackground.lastIndexOf("") + 1);
							if (relativeImageDir.endsWith(""))
								strBackground = relativeImageDir + baseFileName;
							else
								strBackground = relativeImageDir + "" + baseFileName;
						}
						newass.addAttribute(HTML.Attribute.BACKGROUND, strBackground);

						hdoc.acquireWriteLock();
						// Backgrounds are written into the element's own attributes under the
						// write lock.
						elem.addAttribute(HTML.Attribute.BACKGROUND, strBackground);
						hdoc.releaseWriteLock();
					}
				}
			}
		}
	}

	/**
	 * The target folder is strDirectory up to its last separator, so a file path gives its folder;
	 * relativeImageDir is created there and the file keeps its base name. The copy is skipped when
	 * the canonical target does not start with the canonical folder plus a separator, so a name
	 * with ".." cannot end up outside it, and also when source and target are the same file.
	 * Errors are dropped.
	 */
	private void downloadResource(String strSource, String strDirectory, String relativeImageDir) {
		try {
			byte[] data = new byte[48];
			boolean bMoreData = true;
			String strSeparator = System.getProperty(xorDecode(""));
			String baseFileName = strSource;
			int nIndex = strSource.lastIndexOf("");
			if (nIndex >= 0)
				baseFileName = strSource.substring(nIndex + 1);

			String destFilePath = strDirectory;

			// Check to see if full path is in strDirectory, or just a
			// directory name
			nIndex = strDirectory.lastIndexOf(strSeparator);
			if (nIndex >= 0)
				destFilePath = strDirectory.substring(0, nIndex);

			File dirTemp = new File(destFilePath + strSeparator + relativeImageDir);
			if (!dirTemp.exists())
				dirTemp.mkdirs();

			File tempOutFile = new File(destFilePath + strSeparator + relativeImageDir + strSeparator + baseFileName);
			String outDirPath = dirTemp.getCanonicalPath();
			if (!outDirPath.endsWith(File.separator))
				outDirPath = outDirPath + File.separator;
			if (!tempOutFile.getCanonicalPath().startsWith(outDirPath))
				return;
			if (!strSource.startsWith(xorDecode(""))) {
				File tempFile = new File(destFilePath + strSeparator + strSource);
				int offset=0;
				// A local source containing the marker is taken as an absolute path and turned
				// into URL form; other local sources are taken relative to the target folder.
				if((offset = strSource.indexOf(xorDecode(""))) != -1) {
					tempFile = new File(strSource);
					strSource = xorDecode("") + strSource.substring(offset - 1).replace('\\', '/');
				} else
					strSource = tempFile.toURL().toString();

				if (tempFile.equals(tempOutFile))
					return;
			}
			try {
				URL base = ((HTMLDocument) editor.getDocument()).getBase();
				URL remote = new URL(base, strSource);
				URLConnection conn = remote.openConnection();
				InputStream in = (InputStream) AccessController.doPrivileged(
						new PrivilegedStreamOpener3(this, conn));
				FileOutputStream outFile = new FileOutputStream(tempOutFile);

				// Copy the image over in 48 byte chunks
				while (bMoreData) {
					int nRead = in.read(data, 0, data.length);
					if (nRead == -1)
						bMoreData = false;

					if (nRead > 0)
						outFile.write(data, 0, nRead);
				}

				in.close();
				outFile.close();
			} catch (Throwable ioex) {
			}
		} catch (Exception e) {
		}
	}

	public void setJumpToTop(boolean jumpToTop) {
		this.jumpToTop = jumpToTop;
	}

	public boolean isJumpToTop() {
		return jumpToTop;
	}

	/**
	 * Both save paths clear the changed flag on success; a cancelled dialog or a failed save
	 * returns false and keeps the flag. Errors in the saveToFile path show a dialog.
	 */
	public boolean saveWithDialog() {
		if (modified2) {
			if (!saveAs())
				return false;
			clearChanged();
			return true;
		} else
			try {
				fileChooser = getFileChooser();
				if (fileChooser == null)
					return false;
				fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
				fileChooser.setSelectedFile(new File(""));
				if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
					return false;

				saveToFile(fileChooser.getSelectedFile());
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, xorDecode("") + e.getMessage(),
						xorDecode(""), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		clearChanged();
		return true;
	}

	/**
	 * Writes the source with the charset when one is set, else with the platform default, then
	 * points the document base at the saved file so relative resources resolve from there.
	 */
	public void saveToFile(File file) throws IOException, MalformedURLException, FileNotFoundException {
		URL url = file.toURL();
		OutputStreamWriter outFileStream;
		FileOutputStream fis = new FileOutputStream(file);
		if (charset != null)
			outFileStream = new OutputStreamWriter(fis, charset);
		else
			outFileStream = new OutputStreamWriter(fis);

		String converted = decodeCharRefs(getSourceText());
		outFileStream.write(converted.toCharArray());
		outFileStream.flush();
		outFileStream.close();

		((HTMLDocument) editor.getDocument()).setBase(url);

	}

	public void setFlagUnsaved(boolean flagUnsaved) {
		this.flagUnsaved = flagUnsaved;
	}

	public boolean isFlagUnsaved() {
		return flagUnsaved;
	}

	/**
	 * Returns null while flagUnsaved is set. The chooser is created once and two toolbar buttons
	 * are enabled; when creating it throws, those buttons are disabled and null is returned, and
	 * the next call tries again because the field is still null.
	 */
	public JFileChooser getFileChooser() {
		if (flagUnsaved)
			return null;
		try {
			if (fileChooser == null) {
				fileChooser = new PreviewFileChooser();
				if (italicButton != null)
					italicButton.setEnabled(true);
				if (backButton != null)
					backButton.setEnabled(true);
			}
			return fileChooser;
		} catch (Exception e) {
		}
		if (italicButton != null)
			italicButton.setEnabled(false);
		if (backButton != null)
			backButton.setEnabled(false);
		return null;
	}

	public void setFileChooser(JFileChooser fileChooser) {
		this.fileChooser = fileChooser;
	}

	/**
	 * Ignored without a status label, with null text, or while the status panel is turned off.
	 */
	public void setStatusText(String text) {
		if (statusLabel != null && text != null && isSourceEnabled()) {
			statusLabel.setText(text);
			statusLabel.repaint();
		}
	}

	/**
	 * Uses the enclosing list item if there is one, else a list item at the caret, else the
	 * paragraph. The end is clamped to the document length, because the last paragraph ends one
	 * past it (length 50, end 51 becomes 50). convert also resets the stored head and footer
	 * parts.
	 */
	public String getParagraphText() {
		EditableHtmlDocument doc = (EditableHtmlDocument) editor.getDocument();
		int nCaretPos = editor.getCaretPosition();

		Element para = doc.getListItemAncestor(nCaretPos);
		if (para == null)
			para = doc.getListItemAt(nCaretPos);
		if (para == null)
			para = doc.getParagraphElement(nCaretPos);

		int nStart = para.getStartOffset();
		int nEnd = para.getEndOffset();
		int nTextLength = doc.getLength();
		if (nEnd > nTextLength)
			nEnd = nTextLength;

		String strHtml = getHtmlRange(para.getStartOffset(), nEnd);
		return convert(strHtml);
	}

	/**
	 * Tells whether the paragraph at the start of the selection lies in the given tag.
	 * A P paragraph matches only P; otherwise the tag of the paragraph's parent is checked.
	 * @param tag the HTML.Tag that is being looked for
	 * @return true if the paragraph or its parent has the tag specified, else false
	 */
	boolean isInTag(HTML.Tag tag) {
		int nPos = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		EditableHtmlDocument hdoc = (EditableHtmlDocument) editor.getDocument();
		Element elem = hdoc.getParagraphElement(nPos);
		if (hasTag(elem, HTML.Tag.P)) {
			if (tag == HTML.Tag.P)
				return true;
			else
				return false;
		}

		if (hasTag(elem.getParentElement(), tag))
			return true;
		else
			return false;
	}

	/**
	 * Uses the current document's style sheet to parse the colour text.
	 */
	public Color toColor(String str) {
		return ((HTMLDocument) editor.getDocument()).getStyleSheet().stringToColor(str);
	}

	/**
	 * Takes the first child of the added container as the form control and wires it by type: text
	 * components get TextSyncListener and KeyEventForwarder, choice controls get
	 * OptionSelectionListener, and buttons and text fields lose their FormView action listener,
	 * which is Swing's default submit and reset handling. This object becomes a mouse listener of
	 * the control, and any failure, such as a child with no components, is dropped.
	 */
	public void componentAdded(ContainerEvent event) {
		try {
			// Attach the editor's listeners to the added form component
			Container containerToolbar = (Container) event.getChild();
			Component toolBarButton = containerToolbar.getComponent(0);
			if (toolBarButton instanceof JScrollPane) {
				((JScrollPane) toolBarButton).getViewport().getView().addMouseListener(this);
				if (((JScrollPane) toolBarButton).getViewport().getView() instanceof JTextComponent) {
					((JTextComponent) ((JScrollPane) toolBarButton).getViewport().getView()).getDocument().addDocumentListener(new TextSyncListener(this, (JTextComponent) ((JScrollPane) toolBarButton).getViewport().getView()));
					((JTextComponent) ((JScrollPane) toolBarButton).getViewport().getView()).addKeyListener(new KeyEventForwarder(this));
				}
			} else if (toolBarButton instanceof JComboBox && advancedKeys) {
				((Container) event.getChild()).addMouseListener(this);
				((JComponent) toolBarButton).setBorder(new EmptyBorder(0, 0, 0, 10));
			} else if (toolBarButton instanceof JComboBox || toolBarButton instanceof JList || toolBarButton instanceof JCheckBox) {
				if (toolBarButton instanceof JComboBox)
					((JComboBox) toolBarButton).addActionListener(new OptionSelectionListener(this));
				if (toolBarButton instanceof JList)
					((JList) toolBarButton).addListSelectionListener(new OptionSelectionListener(this));
				if (toolBarButton instanceof JCheckBox) {
					((JCheckBox) toolBarButton).addActionListener(new OptionSelectionListener(this));
					((JCheckBox) toolBarButton).setOpaque(false);
				}
			} else if (toolBarButton instanceof JButton) {

				Object[] listeners;
				// Mouse listeners whose class name starts with the stored prefix are taken off the
				// button.
				listeners = ((JButton) toolBarButton).getListeners(cachedClassB == null ? (cachedClassB = loadClass(xorDecode(""))) : cachedClassB);
				for (int i = 0; i < listeners.length; i++)
					if (listeners[i].getClass().getName().startsWith(xorDecode("")))
						((JButton) toolBarButton).removeMouseListener((MouseListener) listeners[i]);

				listeners = ((JButton) toolBarButton).getListeners(cachedClassF == null ? (cachedClassF = loadClass(xorDecode(""))) : cachedClassF);
				for (int i = 0; i < listeners.length; i++)
					if (listeners[i] instanceof FormView)
						((JButton) toolBarButton).removeActionListener((ActionListener) listeners[i]);

				listeners = ((JButton) toolBarButton).getListeners(cachedClassG == null ? (cachedClassG = loadClass(xorDecode(""))) : cachedClassG);
				for (int i = 0; i < listeners.length; i++) {
				}
				// Buttons with an icon are drawn flat: no margin, border, fill or focus mark.
				if (((JButton) toolBarButton).getIcon() != null) {
					((JButton) toolBarButton).setMargin(new Insets(0, 0, 0, 0));
					((JButton) toolBarButton).setBorderPainted(false);
					((JButton) toolBarButton).setContentAreaFilled(false);
					((JButton) toolBarButton).setFocusPainted(false);
				}
				if (((JButton) toolBarButton).getLabel() != null) {
					((JButton) toolBarButton).setLabel(xorDecode("")+((JButton) toolBarButton).getLabel()+xorDecode(""));
				}
			} else if (toolBarButton instanceof JTextComponent) {
				ActionListener[] listeners;
				listeners = ((ActionListener[]) ((JTextComponent) toolBarButton).getListeners(cachedClassF == null ? (cachedClassF = loadClass(xorDecode(""))) : cachedClassF));
				for (int i = 0; i < listeners.length; i++)
					if (listeners[i] instanceof FormView && toolBarButton instanceof JTextField)
						((JTextField) toolBarButton).removeActionListener(listeners[i]);
				((JTextComponent) toolBarButton).getDocument().addDocumentListener(new TextSyncListener(this, (JTextComponent) toolBarButton));
				((JTextComponent) toolBarButton).addKeyListener(new KeyEventForwarder(this));
			} else if (toolBarButton instanceof JRadioButton) {
				((JRadioButton) toolBarButton).setOpaque(false);
			}
			toolBarButton.addMouseListener(this);
		} catch (Throwable e) {
		}
	}

	public void componentRemoved(ContainerEvent event) {
	}

	public void componentHidden(ComponentEvent event) {
	}

	public void componentMoved(ComponentEvent event) {
	}

	/**
	 * Reacts only to real resizes of the editor and skips a width it has already handled. Each
	 * ruleList entry holds {min, max} and a style sheet: both set means min < width ≤ max, only
	 * max means width ≤ max, only min means width > min, and -1 stands for a missing bound. The
	 * first resize only records the width.
	 */
	public void componentResized(ComponentEvent event) {
		if (event.getID() != ComponentEvent.COMPONENT_RESIZED)
			return;
		JEditorPane myEditor = getEditor2();
		if (event.getComponent() != myEditor)
			return;

		int width = myEditor.getWidth();

		// Skip update if not needed
		if (restoreIndex!=-1 && restoreIndex==width)
			return;
		
		Vector ruleList = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).ruleList;
		boolean changed = false;
		// A defaultSheet left from an earlier width is dropped, so the matching sheets are
		// collected afresh.
		if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
				.getStyleSheet()).defaultSheet != null) {
			((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
					.getStyleSheet()).defaultSheet = null;
			changed = true;
		}
		if (ruleList!=null) {
			// check if the viewer needs refresh
			if (!changed && restoreIndex!=-1 && restoreIndex==width)
				return;
			// short-circuit the first resize
			if (restoreIndex==-1) {
				restoreIndex=width;
				return;
			}

			// Each rule holds a width range and the style sheet to apply within it
			for (int i=0; i <ruleList.size(); i++) {
				Object[] ruleObj = (Object[]) ruleList.elementAt(i);
				float a = ((float[]) ruleObj[0])[0];
				float b = ((float[]) ruleObj[0])[1];
				HtmlStyleResolver style = (HtmlStyleResolver) ruleObj[1];

				if (b!=-1 && a!=-1) {
					if (width <= b && width > a) {
						boolean found = false;
						if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
						.getStyleSheet()).defaultSheet!=null) {
							StyleSheet[] styles = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
							.getStyleSheet()).defaultSheet.getStyleSheets();
							if (styles!=null) {
								for (int j=0; j<styles.length; j++) {
									if (styles[j]==style)
										found=true;
								}
							}
						}
						if (!found) {
							if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet==null) {
								((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).copy();
							}
							((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet.addStyleSheet(style);
							changed = true;
						}

					}
				} else if (b!=-1) {
					if (width <= b) {
						boolean found = false;
						if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
						.getStyleSheet()).defaultSheet!=null) {
							StyleSheet[] styles = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
							.getStyleSheet()).defaultSheet.getStyleSheets();
							if (styles!=null) {
								for (int j=0; j<styles.length; j++) {
									if (styles[j]==style)
										found=true;
								}
							}
						}
						if (!found) {
							if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet==null) {
								((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).copy();
							}
							((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet.addStyleSheet(style);
							changed = true;
						}
					} else if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
							.getStyleSheet()).defaultSheet != null) {
					}
				} else if (a!=-1) {
					if (width > a) {
						boolean found = false;
						if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
						.getStyleSheet()).defaultSheet!=null) {
							StyleSheet[] styles = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument())
							.getStyleSheet()).defaultSheet.getStyleSheets();
							if (styles!=null) {
								for (int j=0; j<styles.length; j++) {
									if (styles[j]==style)
										found=true;
								}
							}
						}
						if (!found) {
							if (((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet==null) {
								((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet = ((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).copy();
							}
							((HtmlStyleResolver) ((EditableHtmlDocument) myEditor.getDocument()).getStyleSheet()).defaultSheet.addStyleSheet(style);
							changed = true;
						}
					}
				}
			}

			// A change event over the body element makes the views take the new sheets, and the
			// width is recorded.
			if (changed) {
				EditableHtmlDocument document = (EditableHtmlDocument)myEditor.getDocument();
				AbstractDocument.DefaultDocumentEvent dde = document.createChangeEvent(document.getBodyElement());
				dde.end();
				document.fireChange(dde);
				restoreIndex = myEditor.getWidth();
			}

			if (this == null && changed) {
				// execute a full refresh of the document
				SwingUtilities.invokeLater(new DocumentRefreshTask(this, changed, myEditor));
			} else
				restoreIndex = myEditor.getWidth();
		}
	}

	/**
	 * Listener method with no action here.
	 */
	public void componentShown(ComponentEvent event) {
	}

	/**
	 * Position of child among its parent's views, or -1; the child must have a parent.
	 */
	public int getViewIndex(View child) {
		View parent = child.getParent();
		int count = parent.getViewCount();
		for (int i = 0; i < count; i++) {
			if (parent.getView(i) == child)
				return i;
		}
		return -1;
	}

	/**
	 * Repaints and re-lays out the table at the caret, if there is one.
	 */
	public void refreshView() {
		editor.repaint();
		repaintCaretView();
	}

	/**
	 * Changes the opacity of the root pane, content pane, editor, scroll pane and viewport
	 * together; the value is also stored in confirmExit.
	 */
	public void setTransparent(boolean value) {
		setOpaque(!value);
		((JComponent) getContentPane()).setOpaque(!value);
		editor.setOpaque(!value);
		scrollPane.setOpaque(!value);
		scrollPane.getViewport().setOpaque(!value);
		this.confirmExit = value;
	}

	/**
	 * Returns the value last passed to setTransparent.
	 */
	public boolean isConfirmExit() {
		return confirmExit;
	}

	/**
	 * The view found for the table at the caret is cast to TableView; when no view exists the
	 * method returns, and any error, including a failed cast, is printed.
	 */
	void repaintCaretView() {
		try {
			int caretpos = editor.getCaretPosition();
			EditableHtmlDocument document = (EditableHtmlDocument)editor.getDocument();
			Element element = document.getTableAt(caretpos);
			View v = findViewFor(element);
			if (v == null)
				return;
			((TableView) v).refreshLayout();
			editor.repaint();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
    static Class classCache;

    /**
     * Sets each view's parent again, recursively for the element's children; errors are printed.
     */
    void updateViews(Element e) {
        try {
            View view = findViewFor(e);
            if (view == null) return;
            view.setParent(view.getParent());

            if (!e.isLeaf()) {
                for (int i = 0; i < e.getElementCount(); i++) {
                    Element el = e.getElement(i);
                    updateViews(el);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * For INPUT elements with one stored class whose attributes hold a RendererBase under a stored
     * key, the registry maps the element's VALUE attribute to that renderer's label.
     */
    public void collectFormValues() {
        EditableHtmlDocument d = (EditableHtmlDocument) editor.getDocument();
        ElementIterator ei = new ElementIterator(d);
        AbstractDocument.AbstractElement e = null;
        int cnt = 0;
        while ((e = (AbstractDocument.AbstractElement) ei.next()) != null) {
            AttributeSet at = e.getAttributes();
            String clazz = (String) (e.getAttributes().getAttribute(HTML.Attribute.CLASS));
            String value = (String) (e.getAttributes().getAttribute(HTML.Attribute.VALUE));
            if (clazz != null) {
                if (clazz.equals(xorDecode(""))) {
                    if (at.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.INPUT)) {
                        RendererBase rb = (RendererBase) at.getAttribute(xorDecode(""));
                        if (rb != null) {
                            String name = (String) (e.getAttributes().getAttribute(xorDecode("")));
                            if (rb != null) {
                                registry.put(e.getAttributes().getAttribute(HTML.Attribute.VALUE), rb.getLabel());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Repaints and, in debug mode, dumps the element tree; the argument is not read.
     */
    public void refreshView(String value) {
        editor.repaint();
        updateDebugState();
    }

    /**
     * Collects the form control labels first, then updateUI rebuilds the UI delegate and the
     * views. The opacity is put back afterwards and drag support is switched off again.
     */
    void reloadEditor() {

        inPlaceEdit = true;

        collectFormValues();

        boolean op = editor.isOpaque();
        editor.updateUI();
        editor.setOpaque(op);
        try {
            editor.setDragEnabled(false);
        } catch (Throwable th) {
        }
    }

    /**
     * Set the current html document.
     */
    public void setHtml(String html) {
        // Clears the changed flag, keeps the caret offset and builds a new document whose style
        // sheet combines the kit's sheet, extraCss and the sheet at filePath. The text is set
        // before this is attached as document listener and before trackUndo, so loading marks
        // nothing as changed and creates no undoable edit. The caret returns to its old offset, at
        // least the body start, or to the end when that fails.
        stopped = false;
        try {
            if (html != null) {
                if (html.indexOf(xorDecode("")) != -1) {
                    html = convert(html);
                }
            }
            int position = editor.getCaretPosition();

            StyleSheet ss = ((HTMLEditorKit) editor.getEditorKit()).getStyleSheet();

            HtmlStyleResolver sheet = new HtmlStyleResolver(this);

            sheet.addStyleSheet(ss);
            if (extraCss != null) sheet.addRule(extraCss);
            importStyleSheet(sheet, filePath);

            synchronized (editor.getTreeLock()) {
                EditableHtmlDocument doc = new EditableHtmlDocument(sheet);
                doc.setParser(new HtmlParser());
                doc.setPreservesUnknownTags(true);
                editor.setDocument(doc);
                doc.setAsynchronousLoadPriority(-1);
                doc.setTokenThreshold(100);
                doc.putProperty(xorDecode(""), new Boolean(true));

                // Blank input gets a template text; on the prefixed platform the template is
                // selected and deleted right away, which leaves an empty body.
                if (html.trim().equals("")) {
                    if (baseHref.startsWith(xorDecode(""))) {
                        editor.setText(xorDecode(""));
                        editor.selectAll();
                        editor.replaceSelection("");
                    } else editor.setText(xorDecode(""));
                } else {
                    try {
                        editor.setText(html);
                    } catch (Throwable t) {
                    }
                }
                onLoad();
                doc.addDocumentListener(this);
                trackUndo(doc);
                try {
                    if (position < doc.getBodyElement().getStartOffset()) {
                        position = doc.getBodyElement().getStartOffset();
                    }
                    editor.setCaretPosition(position);
                    editor.requestFocus();
                } catch (Exception e) {
                    editor.setCaretPosition(doc.getEndPosition().getOffset() - 1);
                    editor.requestFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like setHtml, but the style sheet and the document both get the given base, and on the
     * prefixed platform an empty text is not set at all.
     */
    private void setHtmlWithBase(String html, URL base){
        stopped = false;

        try {
            if (html != null) {
                if (html.indexOf(xorDecode("")) != -1) {
                    html = convert(html);
                }
            }
            int position = editor.getCaretPosition();

            StyleSheet ss = ((HTMLEditorKit) editor.getEditorKit()).getStyleSheet();

            HtmlStyleResolver sheet = new HtmlStyleResolver(this);
            sheet.setBase(base);

            sheet.addStyleSheet(ss);
            if (extraCss != null) sheet.addRule(extraCss);
            importStyleSheet(sheet, filePath);

            synchronized (editor.getTreeLock()) {
                EditableHtmlDocument doc = new EditableHtmlDocument(sheet);
                doc.setPreservesUnknownTags(true);
                doc.setParser(new HtmlParser());
                editor.setDocument(doc);
                doc.setAsynchronousLoadPriority(-1);
                doc.setTokenThreshold(100);
                doc.putProperty(xorDecode(""), new Boolean(true));
                doc.setBase(base);

                if (!html.equals("") || !baseHref.startsWith(xorDecode(""))) {
                    try {
                        editor.setText(html);
                    } catch (Throwable t) {
                    }
                }

                onLoad();
                doc.addDocumentListener(this);
                trackUndo(doc);
                try {
                    if (position < doc.getBodyElement().getStartOffset()) {
                        position = doc.getBodyElement().getStartOffset();
                    }
                    editor.setCaretPosition(position);
                    editor.requestFocus();
                } catch (Exception e) {
                    editor.setCaretPosition(0);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * For each token, single quotes become double quotes and the address is cut out of one of two
     * forms (starting 4 characters or 1 character past the match). One enclosing character is
     * stripped at each end when present, and the address is fetched into the current document's
     * style sheet, resolved against base. A failed token is printed and the next one is tried.
     */
    void loadStyleSheetLinks(String rules, URL base){
        StringTokenizer st = new StringTokenizer(rules, "");
        String[] tokens = new String[st.countTokens()];
        int cnt = 0;
        while (st.hasMoreTokens()) {
            try {
                tokens[cnt] = st.nextToken();

                tokens[cnt] = tokens[cnt].trim();

                tokens[cnt] = tokens[cnt].replace('\'', '\"');

                int startIndex = tokens[cnt].indexOf(xorDecode(""));
                int endIndex = tokens[cnt].indexOf("", startIndex + 1);
                int increment = 4;
                if (startIndex == -1) {
                    startIndex = tokens[cnt].indexOf("");
                    endIndex = tokens[cnt].indexOf("", startIndex + 1);
                    increment = 1;
                }
                if (startIndex != -1 && endIndex != -1) {
                    String fileName = tokens[cnt].substring(startIndex + increment, endIndex);
                    if (
                            fileName.trim().startsWith("")) {
                        fileName = fileName.trim().substring(1);
                    }
                    if (
                            fileName.trim().endsWith("")) {
                        fileName = fileName.trim().substring(0, fileName.trim().length() - 1);
                    }

                    URL sgmlBase = base;
                    String cssPath = fileName;
                    ((HtmlStyleResolver) ((HTMLDocument) editor.getDocument()).getStyleSheet()).
                            fetchStyleSheet(new URL(sgmlBase, cssPath));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cnt++;
        }
    }

    /**
     * Splits CSS text into selectors and bodies; the tokenizer returns delimiters, so inrule can
     * follow the braces. Width blocks are parsed from the text before them, and each one gets its
     * own sheet registered in the document sheet's ruleList with {min, max} for componentResized.
     * Rules that apply now are added to the sheet and to the returned text; rules of a block that
     * does not fit the current width go only into the block's sheet.
     */
    String parseStyleBlock(String rules, StyleSheet sheet, URL equalsBase){
        // break out individual rules

        StringBuffer result = new StringBuffer();
        HtmlStyleResolver sctach = null;

        StringTokenizer st = new StringTokenizer(rules, xorDecode(""), true);
        boolean inrule = false;
        String last = "";
        String[] keywords = null;
        boolean atStyleEncountered = false, fixedSized = false;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.equals("") && last.indexOf(xorDecode("")) == -1) {
                // we've entered a rule
                inrule = true;
            } else if (inrule == true && s.equals("")) {
                inrule = false;
            } else if (last.indexOf(xorDecode("")) != -1 && s.equals("") &&
                    (last.indexOf(xorDecode("")) != -1 || last.indexOf(xorDecode("")) != -1)) {
                atStyleEncountered = true;

                try {

                    // A bound that parseCssLength cannot read but that ends with the unit string
                    // is multiplied by 16, so 40 in that unit gives 640.
                    float minWidth = -1, maxWidth = -1;
                    if (last.indexOf(xorDecode("")) != -1) {
                        String x = last.substring(last.indexOf(xorDecode("")) + 10, last.indexOf("", last.indexOf(xorDecode("")))).trim();
                        minWidth = StyleMetrics.parseCssLength(x);
                        if (minWidth == -1 && x.endsWith(xorDecode(""))) {
                            minWidth = 16 * Float.parseFloat(x.substring(0, x.indexOf(xorDecode(""))));
                        }
                    }

                    if (last.indexOf(xorDecode("")) != -1) {
                        String x = last.substring(last.indexOf(xorDecode("")) + 10, last.indexOf("", last.indexOf(xorDecode("")))).trim();
                        maxWidth = StyleMetrics.parseCssLength(x);
                        if (maxWidth == -1 && x.endsWith(xorDecode(""))) {
                            maxWidth = 16 * Float.parseFloat(x.substring(0, x.indexOf(xorDecode(""))));
                        }
                    }
                    // the block applies when the current width lies within its limits
                    if (maxWidth != -1 && minWidth != -1 && maxWidth >= getWidth() && minWidth <= getWidth()) {
                        fixedSized = true;
                    } else if (minWidth != -1 && minWidth <= getWidth()) {
                        fixedSized = true;
                    } else if (maxWidth != -1 && maxWidth >= getWidth()) {
                        fixedSized = true;
                    }

                    if (atStyleEncountered) {

                        sctach = new HtmlStyleResolver(this);

                        Object[] obj = new Object[2];
                        obj[0] = new float[]{minWidth, maxWidth};
                        obj[1] = sctach;

                        if (((HtmlStyleResolver) ((EditableHtmlDocument) getEditor2().getDocument()).getStyleSheet()).ruleList == null) {
                            ((HtmlStyleResolver) ((EditableHtmlDocument) getEditor2().getDocument()).getStyleSheet()).ruleList = new Vector();
                        }
                        ((HtmlStyleResolver) ((EditableHtmlDocument) getEditor2().getDocument()).getStyleSheet()).ruleList.addElement(obj);
                    }

                } catch (Throwable th) {
                    th.printStackTrace();
                }

            } else if (last.indexOf(xorDecode("")) != -1 && s.equals("") &&
                    (last.indexOf(xorDecode("")) != -1 || last.indexOf(xorDecode("")) != -1)) {
                atStyleEncountered = true;
                fixedSized = true;
            } else if (last.indexOf(xorDecode("")) != -1 && s.equals("")) {

                atStyleEncountered = true;
            } else if (s.equals("") && inrule == false && atStyleEncountered) {
                atStyleEncountered = false;
                fixedSized = false;
            } else {
                // rules inside a media block are also kept in that block's own sheet
                if (atStyleEncountered && inrule && sctach != null) {
                    for (int jix = 0; jix < keywords.length; jix++) {
                        sctach.appendRule(keywords[jix].toLowerCase() + xorDecode("") + s + "");
                    }
                }

                if (inrule && (fixedSized || !atStyleEncountered)) {
                    if (keywords != null) {
                        for (int jix = 0; jix < keywords.length; jix++) {
                            boolean idHandled = false;
                            if (keywords[jix].indexOf(xorDecode("")) != -1) {
                                keywords[jix] = replaceAll(keywords[jix], xorDecode(""), "");
                                idHandled = true;
                            }
                            if (keywords[jix].indexOf("") != -1 || keywords[jix].indexOf("") != -1) {
                                StringTokenizer in = new StringTokenizer(keywords[jix], "");
                                while (in.hasMoreElements()) {
                                    String sty = in.nextToken();
                                    if (sty.indexOf("") == -1 && sty.indexOf("") == -1) {
                                        if (fixedSized == false) {
                                            result.append(sty + xorDecode("") + s + xorDecode(""));
                                        }
                                        if (fixedSized) {
                                            if (((HtmlStyleResolver) sheet).defaultSheet == null) {
                                                ((HtmlStyleResolver) sheet).defaultSheet = new HtmlStyleResolver(this);
                                            }
                                            ((HtmlStyleResolver) sheet).defaultSheet.addStyleSheet(sctach);
                                        } else {
                                            StyleMetrics.addStyleAttributes(s, sheet, keywords[jix], equalsBase == null);
                                        }
                                    }
                                }
                            } else {
                                if (fixedSized == false) {
                                    result.append(keywords[jix] + xorDecode("") + s + xorDecode(""));
                                }
                                try {
                                    if (fixedSized) {
                                        if (sctach != null) {
                                            if (((HtmlStyleResolver) sheet).defaultSheet == null) {
                                                ((HtmlStyleResolver) sheet).defaultSheet = new HtmlStyleResolver(this);
                                            }
                                            ((HtmlStyleResolver) sheet).defaultSheet.addStyleSheet(sctach);
                                        }
                                    } else {
                                        StyleMetrics.addStyleAttributes(s, sheet, keywords[jix], equalsBase == null);
                                    }
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                }
                            }
                        }
                    }
                } else if (inrule == false) {
                    StringTokenizer stt = new StringTokenizer(s, "");
                    keywords = new String[stt.countTokens()];
                    int cnt = 0;
                    while (stt.hasMoreTokens()) {
                        keywords[cnt] = stt.nextToken();
                        if (keywords[cnt].trim().startsWith(xorDecode(""))) {
                            if (equalsBase != null) {
                                loadStyleSheetLinks(keywords[cnt].trim(), equalsBase);
                            } else {
                                loadStyleSheetLinks(keywords[cnt].trim(), ((HTMLDocument) editor.getDocument()).getStyleSheet().getBase());
                            }
                        }
                        cnt++;
                    }
                }
            }
            last = s;
        }
        return result.toString();
    }

    /**
     * Flattens CSS into one selector-and-body line per selector. For selector tokens starting with
     * the stored string, the addresses are fetched into the current document's style sheet,
     * resolved against the sheet's base, and then loadImports handles import lines.
     */
    String parseStyleSheet(String rules, StyleSheet sheet) {
        // break out individual rules

        rules = replaceAll(rules, xorDecode(""), "");

        String result = "";

        StringTokenizer st = new StringTokenizer(rules, xorDecode(""), true);
        boolean inrule = false;
        String rule = "";
        String[] keywords = null;
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            if (s.equals("")) {
                // we've entered a rule
                inrule = true;
            } else if (inrule == true && s.equals("")) {
                inrule = false;
            } else if (inrule) {
                if (keywords != null) {
                    for (int jix = 0; jix < keywords.length; jix++) {
                        result = result + keywords[jix] + xorDecode("") + s + xorDecode("");
                    }
                }
            } else {
                StringTokenizer stt = new StringTokenizer(s, "");
                keywords = new String[stt.countTokens()];
                int cnt = 0;

                while (stt.hasMoreTokens()) {
                    keywords[cnt] = stt.nextToken();
                    if (keywords[cnt].trim().startsWith(xorDecode(""))) {

                        StringTokenizer line = new StringTokenizer(keywords[cnt], "");

                        String[] tokens = new String[line.countTokens()];
                        int lineno = 0;
                        while (line.hasMoreTokens()) {
                            try {

                                tokens[lineno] = line.nextToken();

                                tokens[lineno] = tokens[lineno].trim();

                                tokens[lineno] = tokens[lineno].replace('\'', '\"');

                                int startIndex = tokens[lineno].indexOf(xorDecode(""));
                                int endIndex = tokens[lineno].indexOf("", startIndex + 1);
                                int increment = 4;
                                if (startIndex == -1) {
                                    startIndex = tokens[lineno].indexOf("");
                                    endIndex = tokens[lineno].indexOf("", startIndex + 1);
                                    increment = 1;
                                }
                                if (startIndex != -1 && endIndex != -1) {
                                    String fileName = tokens[lineno].substring(startIndex + increment, endIndex);
                                    if (
                                            fileName.trim().startsWith("")) {
                                        fileName = fileName.trim().substring(1);
                                    }
                                    if (
                                            fileName.trim().endsWith("")) {
                                        fileName = fileName.trim().substring(0, fileName.trim().length() - 1);
                                    }

                                    URL sgmlBase = sheet.getBase();
                                    String cssPath = fileName;
                                    if (getEditor2() == editor) {
                                        ((HtmlStyleResolver) ((HTMLDocument) editor.getDocument()).getStyleSheet()).
                                                fetchStyleSheet(new URL(sgmlBase, cssPath));
                                    }
                                }
                            } catch (Exception t) {
                                t.printStackTrace();
                            }
                            lineno++;
                        }


                    }
                    cnt++;
                }
            }
        }
        try {
            loadImports(rules, sheet);
        } catch (Throwable tgt) {

        }

        return result;
    }

    /**
     * For lines starting with the stored string, each address is cut out as in loadStyleSheetLinks
     * and fetched into the current document's style sheet, resolved against the base of sheet.
     * Errors are printed per token.
     */
    void loadImports(String rules, StyleSheet sheet){
        if (rules.indexOf(xorDecode("")) != -1) {
            StringTokenizer st = new StringTokenizer(rules, "");
            String[] tokens = new String[st.countTokens()];
            int cnt = 0;
            while (st.hasMoreTokens()) {
                tokens[cnt] = st.nextToken();
                if (tokens[cnt].trim().startsWith(xorDecode(""))) {

                    StringTokenizer line = new StringTokenizer(tokens[cnt], "");

                    String[] lineTokens = new String[line.countTokens()];
                    int lineno = 0;
                    while (line.hasMoreTokens()) {
                        try {
                            lineTokens[lineno] = line.nextToken();

                            lineTokens[lineno] = lineTokens[lineno].trim();

                            lineTokens[lineno] = lineTokens[lineno].replace('\'', '\"');

                            int startIndex = lineTokens[lineno].indexOf(xorDecode(""));
                            int endIndex = lineTokens[lineno].indexOf("", startIndex + 1);
                            int increment = 4;
                            if (startIndex == -1) {
                                startIndex = lineTokens[lineno].indexOf("");
                                endIndex = lineTokens[lineno].indexOf("", startIndex + 1);
                                increment = 1;
                            }
                            if (startIndex != -1 && endIndex != -1) {
                                String fileName = lineTokens[lineno].substring(startIndex + increment, endIndex);
                                if (
                                        fileName.trim().startsWith("")) {
                                    fileName = fileName.trim().substring(1);
                                }
                                if (
                                        fileName.trim().endsWith("")) {
                                    fileName = fileName.trim().substring(0, fileName.trim().length() - 1);
                                }

                                URL sgmlBase = sheet.getBase();
                                String cssPath = fileName;
                                if (getEditor2() == editor) {
                                    ((HtmlStyleResolver) ((HTMLDocument) editor.getDocument()).getStyleSheet()).
                                            fetchStyleSheet(new URL(sgmlBase, cssPath));
                                }
                            }
                        } catch (Exception t) {
                            t.printStackTrace();
                        }
                        lineno++;
                    }
                }
                cnt++;
            }
        }
    }

  /**
   * Forward mouse events coming from components other than the editor
   * to the registered mouse listeners
   */
  protected void handleMouseEvent(MouseEvent mouseEvent) {

    // Dispatches by event id in registration order; motion and drag ids are not passed on.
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

    // Dispatches by event id in registration order.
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

    // The changed flag is set before the null check, so every document event marks the document as
    // changed even when no listener is registered.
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

    // A null group id is replaced by one built from the index.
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
    // -1 means no marker.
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
    // The three document callbacks all go through dispatchDocumentEvent, which also sets the
    // changed flag.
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

    // Static, so the value is shared by all instances.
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

  /**
   * Runs the same clean-up as removeNotify before the superclass finalizer.
   */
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

  /**
   * Removes the action listeners, strips the editor's key bindings, empties the popup, leaves the
   * static instance list and clears the pending elements; every instance still in the list then
   * installs its bindings again. Failures, including one in super.removeNotify, are dropped.
   */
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

  /**
   * Vector accepts duplicates and removeElement removes one occurrence, so each addNotify must be
   * matched by one removeNotify.
   */
  public void addNotify() {

    super.addNotify();
    dropListeners.addElement(this);
  }

  /**
   * Remove all property change listeners from the registered actions
   */
  public void removeActionListeners() {

    // Every table entry must be an AbstractAction; the first one that is not stops the loop
    // through the caught ClassCastException.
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

    // Adds back only the copy and select-all bindings; the undo and redo bindings from buildEditor
    // are not touched here or by uninstallKeyBindings.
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

    // Removes editing shortcuts such as Enter variants, paste, copy, cut, Delete and Ctrl+A from
    // the editor's keymap, plus the META variants when advancedKeys is set.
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

  /**
   * Flag behind setDropEnabled; drop() does not read it.
   */
  public boolean isDropEnabled() {
    return dropEnabled;
  }

  public void setDropEnabled(boolean enable) {
    dropEnabled = enable;
  }

  /**
   * Takes no action.
   */
  public void ignoreKeyEvent(KeyEvent evt) {
    if (!this.isDropEnabled()) {
    }
  }

  /**
   * Merge a paragraph that directly follows a list
   * into the last item of that list
   */
  boolean mergeParagraphAt(int offset, EditableHtmlDocument aHtmlDocument, KeyEvent ev) throws Exception {

    // Applies only when a list ends exactly at offset and the list's next sibling is a P. The list
    // item is rewritten through setOuterHTML with its own HTML and the paragraph's HTML, the
    // paragraph is removed with its length cut to the document length, the caret goes to the
    // item's old end, and the key event is consumed. On the prefixed platform editing is switched
    // off until keyReleased turns it on again.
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

  /**
   * Ctrl with Shift sets the text direction from the Shift key's location (right Shift gives
   * right-to-left) or, on the prefixed platform, toggles it. On that platform Ctrl+C copies
   * through copySelection and consumes the key.
   */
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

  /**
   * Empty hook called at the end of keyPressed.
   */
  void handleKeyEvent(KeyEvent ev) {
  }

  /**
   * Turns editing back on after a consumed key press on the prefixed platform; this is where the
   * switch-off in mergeParagraphAt ends.
   */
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

  /**
   * Depth-first search for the ComponentView that hosts aComponent; returns that view's
   * attributes, or null.
   */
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

  /**
   * Recursive part of findComponentAttributes.
   */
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

    // Turns ClassNotFoundException into NoClassDefFoundError, an Error, which passes through catch
    // (Exception) blocks but is caught by the catch (Throwable) blocks, such as the one in
    // componentAdded.
    try {
      return Class.forName(aClassName);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Static access to the editor field of a given instance.
   */
  static JEditorPane getEditorPane(EditorSettings aEditorSettings) {
    return aEditorSettings.editor;
  }

  /**
   * Decode a string stored with a repeating five-value XOR key
   */
  private static String xorDecode(String encoded) {
    // The key depends on the index modulo 5, so position 7 uses the key for 2, which is 18. XOR
    // with the same key undoes itself, and an empty string comes back as it is.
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
   String baseHref2 = null;

   /**
    * Like setHtmlWithBase, but convert always runs first and exceptions are printed. On the
    * prefixed platform an empty text gets a template that is cleared at once; elsewhere an empty
    * text leaves the document empty. The caret returns to its old offset, or to 0 when that fails.
    */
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
            EditableHtmlDocument doc = new EditableHtmlDocument(t);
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
            trackUndo(doc);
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

   /**
    * Returns the address unchanged when there is no base, when either string starts with one of
    * two stored prefixes, or on any error. The base is cut after its last search string. When
    * relativize cannot shorten the address, a path is built by walking the base's directory
    * tokens. At the end, the '+' that URLEncoder.encode writes for each space becomes a space
    * again.
    */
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
      // filePath is kept, so setHtml and the other document builders import this sheet into every
      // later document too.
      filePath = address;
      StyleSheet s = ((HTMLDocument) editor.getDocument()).getStyleSheet();
      importStyleSheet(s, address);
   }

   /**
    * The url argument is only checked for null; the sheet imported is the one at filePath,
    * resolved against the sheet's base. On two platforms it is imported straight into the sheet,
    * elsewhere through a separate HtmlStyleResolver added as a linked sheet, and reloadEditor then
    * rebuilds the views.
    */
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
      // The rule goes into the current document's sheet only; the next load builds a new sheet
      // without it.
      try {
         ((HTMLDocument) editor.getDocument()).getStyleSheet().addRule(rule);
         reloadEditor();
      } catch (Throwable e) {
      }
   }

   /**
    * Writes the static allowEditing flag, shared by all instances.
    */
   public void setStylesEnabled(boolean rule) {
      allowEditing = rule;
   }

   /**
    * Switches the CssInliner step of pasting on or off.
    */
   public void setRenderingEnabled(boolean rule) {
      cleanHtml = rule;
   }

   /**
    * Stored value stepped by the font size commands in actionPerformed.
    */
   public int getFontSize() {
      return blinkRate;
   }

   public void setFontSize(int size) {
      blinkRate = size;
   }

   public void refresh() {
      updateLookAndFeel();
   }

   /**
    * Boolean.valueOf is true only for "true" in any case; the static devMode is shared by all
    * instances.
    */
   public void setDebugMode(String mode) {
      boolean state = (Boolean.valueOf(mode)).booleanValue();
      devMode = state;
   }

   /**
    * Loads the texts through a privileged PropertiesLoader and localizes the component tree. The
    * popups are done one by one because they are not part of the tree, then the tabs; any failure
    * stops the rest without a message.
    */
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

   /**
    * JMenu.getItem returns null for separators, and null fails every instanceof test, so
    * separators are skipped.
    */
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

   /**
    * Only menu elements that are buttons get localized.
    */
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

   /**
    * The key is the title trimmed, in lower case, with spaces turned into underscores and cut at
    * the marker, so "Page Setup" looks up "page_setup". Titles without an entry stay as they are.
    */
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

   /**
    * A Dialog's title is localized first. JMenu is checked before AbstractButton because a JMenu
    * is also a button and needs its items done too.
    */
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

   /**
    * Keys are built as in localizeTabs. A translated text also gets zero left and right margins,
    * and the tooltip is looked up with its own key.
    */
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

   /**
    * Same key rules as localizeButton, for a label's text and tooltip.
    */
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

   /**
    * Returns the input when no settings are loaded or no entry matches.
    */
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

   /**
    * Each name is read as a declared field of the class found by findBaseClass, and the menu item
    * it holds is removed from its parent; unknown names and other failures are skipped.
    */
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

   /**
    * Same as setStyleSheetUrl.
    */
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
      // The components hidden last time are shown first, so each call replaces the hidden set
      // instead of adding to it. Hidden components also get a zero preferred size, so layouts give
      // them no room.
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

   /**
    * Walks up from the runtime class to the class loaded by name, so getDeclaredField finds the
    * fields declared there even on a subclass instance.
    */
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
      // Makes the components visible again and uses their current size as preferred size.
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
      // Removes the named menu items from their parents for good; unknown names are skipped.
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
      // Items disabled last time are shown again first. Hiding happens only when a menuBar exists,
      // and removeAll also drops the children of a hidden menu, so they do not come back when it
      // is shown again.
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

   /**
    * Shows the named items again when a menuBar exists and records the names.
    */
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
      return pageFormat2;
   }

   /**
    * Writes drawGuides.
    */
   public void setEditingEnabled(boolean mode) {
      drawGuides = mode;
   }

   public boolean isEditingEnabled() {
      return drawGuides;
   }

   /**
    * Backed by pendingRepaint; a different flag from the one behind isPopupEnabled2.
    */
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

   /**
    * Static flag shared by all instances.
    */
   public static void setUseDefaultStyles(boolean mode) {
      snapToGrid = mode;
   }

   public static boolean isUseDefaultStyles() {
      return snapToGrid;
   }

   /**
    * Disabling saves the current keymap and sets none, which stops keyboard editing; enabling puts
    * the saved keymap back. Only a non-null keymap is saved, so two disables in a row still keep
    * the original.
    */
   void setEditorEnabled(boolean mode) {
      if (mode) {
         editor.setEditable(mode);
         if (editorKeymap != null) {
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

   /**
    * Per-instance value, unlike the static baseHref that most platform checks read.
    */
   public String getBaseHref() {
      return baseHref2;
   }

   public void setBaseHref(String baseHref) {
      baseHref2 = baseHref;
   }

   /**
    * Walks up from the container that ComponentLocator reports to the nearest enclosing
    * EditorSettings, leaving out the container itself; null when there is none.
    */
   public EditorSettings findParentViewer() {
      Container container = new ComponentLocator(this, xorDecode("")).getSourceContainer(null);
      if (container == null) {
         return null;
      }
      EditorSettings sourceViewer = null;
      Container currentContainer = container;
      if (currentContainer == null) {
         return null;
      }
      while ((currentContainer = currentContainer.getParent()) != null) {
         if (currentContainer instanceof EditorSettings) {
            sourceViewer = (EditorSettings) currentContainer;
            return sourceViewer;
         }
         if (currentContainer == null) {
            return null;
         }
      }
      return null;
   }

   /**
    * Same walk, starting from the container that the locator finds for the event.
    */
   public EditorSettings findViewer(ActionEvent event, ComponentLocator l) {
      Container container = l.getSourceContainer(event);
      if (container == null) {
         return null;
      }
      EditorSettings sourceViewer = null;
      Container currentContainer = container;
      while ((currentContainer = currentContainer.getParent()) != null) {
         if (currentContainer instanceof EditorSettings) {
            sourceViewer = (EditorSettings) currentContainer;
            return sourceViewer;
         }
         if (currentContainer == null) {
            return null;
         }
      }
      return null;
   }

   /**
    * Registers directly on the editor, independent of setHyperlinkListening.
    */
   public void addHyperlinkListener(HyperlinkListener listener) {
      editor.addHyperlinkListener(listener);
   }

   public void removeHyperlinkListener(HyperlinkListener listener) {
      editor.removeHyperlinkListener(listener);
   }

   /**
    * The list is created on first use; a listener already in it, or null, is ignored.
    */
   public void addDocumentListener(DocumentListener listener) {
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

   /**
    * Same rules as addDocumentListener; handleMouseEvent calls these listeners.
    */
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

   /**
    * Same rules as addDocumentListener; dispatchKeyEvent calls these listeners.
    */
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

   /**
    * Resets the changed flag that every document event sets.
    */
   public void clearChanged() {
      stopped = false;
   }

   public boolean isChanged() {
      return stopped;
   }

   // ------------------------------------------------------------------------
   // Switches that the views, the reader and the writers read
   // ------------------------------------------------------------------------

   static boolean suppressTagAttributes = false;
   /**
    * Static switches shared by every instance in the JVM.
    */
   static boolean skipCharacterAttributes = false;
   static boolean underlineTagEnabled = false;
   static boolean blockNewlines = false;
   static boolean protectHiddenElements = false;
   static boolean forwardDelete = false;
   static boolean pruneSelectedCells = false;
   static boolean dpiScaleEnabled = false;
   static boolean richText = false;
   public static boolean useFixedScale = false;
   static boolean basicMode = false;
   static boolean fontTagMode = false;
   static boolean customMode = false;
   static boolean fontTagsPreserved = false;
   /** True while a page is printed: the views then paint whether or not they are on screen. */
   static boolean paintingAll = false;
   /**
    * Per-instance switches, unlike the static ones above.
    */
   boolean imageLoadingDisabled = false;
   boolean suppressPageMargins = false;
   boolean suppressPageLayout = false;

   static boolean isBasicMode() {
      return basicMode;
   }

   static boolean isFontTagMode() {
      return fontTagMode;
   }

   static boolean isCustomMode() {
      return customMode;
   }

   static boolean preservesFontTags() {
      return fontTagsPreserved;
   }

   static boolean isPaintingAll() {
      return paintingAll;
   }

   /**
    * Writes the static paintingAll, so it affects every instance.
    */
   public void setLayoutEnabled(boolean enabled) {
      paintingAll = enabled;
   }

   boolean isImageLoadingDisabled() {
      return imageLoadingDisabled;
   }

   /**
    * True selects the non-HTML branch of formatText.
    */
   public void setXmlMode(boolean xmlMode) {
      htmlMode = !xmlMode;
   }

   // ------------------------------------------------------------------------
   // The text editor's API for the panels that host it
   // ------------------------------------------------------------------------

   /** Whether long lines wrap at the width of the editor, or the editor grows to fit them. */
   public void setWordWrap(boolean wrap) {
      ((ContainerComponent) editor).wordWrap = wrap;
      // The revalidate makes the scroll pane lay the editor out again, so the new wrap setting
      // takes effect.
      editor.revalidate();
   }

   /** The font family that the editor shows text in when the document does not set one. */
   public void setFontName(String name) {
      // Keeps the current style and size and changes only the family.
      editor.setFont(new Font(name, editor.getFont().getStyle(), editor.getFont().getSize()));
   }

   public String getFontName() {
      return editor.getFont().getFamily();
   }

   public void setTitle(String title) {
      // Stored as a property of the current document, so the next load, which creates a new
      // document, loses it.
      editor.getDocument().putProperty(Document.TitleProperty, title);
   }

   public String getTitle() {
      return (String) editor.getDocument().getProperty(Document.TitleProperty);
   }

   public String getStatus() {
      return statusLabel != null ? statusLabel.getText() : null;
   }

   /** A new style sheet for a document of this editor. */
   public StyleSheet getStyleSheet() {
      // Returns a new sheet on each call, not the current document's sheet.
      return new HtmlStyleResolver(this);
   }

   /**
    * Shows the path in the address field and stores the save encoding.
    */
   void setCurrentFile(String path, String encoding) {
      addressField.setText(path);
      setSaveEncoding(encoding);
   }

   /** Shows how much of a document has been read so far. */
   void updateLoadedContent(String content) {
      // readStream calls this after each chunk, so the status bar shows the characters decoded so
      // far.
      setStatusText(String.valueOf(content.length()));
   }

   /** Prints the element tree of the document after it is shown, when debugging is on. */
   void updateDebugState() {
      // The dump goes to standard output.
      if (debugEnabled2) {
         ((AbstractDocument) editor.getDocument()).dump(System.out);
      }
   }

   // ------------------------------------------------------------------------
   // Undo and redo
   // ------------------------------------------------------------------------

   EditorUndoManager undo = new EditorUndoManager(this);
   /**
    * Second undo manager, not used by the undo and redo methods shown here.
    */
   EditorUndoManager sourceUndo = new EditorUndoManager(this);
   /**
    * Both actions are created with the fields, before the constructor body runs, because
    * buildEditor binds them to Ctrl+Z and Ctrl+Y during init().
    */
   UndoRedoAction undoAction = new UndoRedoAction(this, false);
   UndoRedoAction redoAction = new UndoRedoAction(this, true);
   UndoEditTracker undoTracker = new UndoEditTracker(this);
   /** The pane of the HTML source view; no source view is built here, so it is never the selected tab. */
   JScrollPane sourceEditorScrollPane = new JScrollPane();
   boolean undoTrackingDisabled = false;
   /**
    * Stops undo() from queuing a second UndoRunner while one is waiting; while it is set, undo()
    * does nothing.
    */
   boolean undoPending = false;

   /** Tracks the edits of a newly loaded document; the load itself is not undoable. */
   void trackUndo(Document doc) {
      // The history of the previous document is discarded and the tracker is attached to the new
      // document; the action states are refreshed because the history is now empty.
      undo.discardAllEdits();
      doc.addUndoableEditListener(undoTracker);
      undoAction.update();
      redoAction.update();
   }

   /** Undoes the last edit, on the event thread. */
   public void undo() {
      // The undo itself runs later on the event thread through UndoRunner; further calls are
      // ignored while undoPending is set.
      if (undo.canUndo() && !undoPending) {
         undoPending = true;
         SwingUtilities.invokeLater(new UndoRunner(this));
      }
   }

   /**
    * Runs at once, unlike undo, and refreshes the enabled state of both actions.
    */
   public void redo() {
      if (undo.canRedo()) {
         undo.redo();
      }
      undoAction.update();
      redoAction.update();
   }
} // end EditorSettings
