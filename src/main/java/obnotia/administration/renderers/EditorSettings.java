package obnotia.administration.renderers;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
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
    private JEditorPane editorPane;
    JToolBar toolBar = new JToolBar();
    JPopupMenu popupMenu;
    JFileChooser fileChooser;
    Hashtable attributes;

    PdfExportContext handler = new PdfExportContext(this);
    JScrollPane scrollPane;
    JMenuItem openItem;
    JMenuItem pasteItem2;
    JMenuItem firstMenuItem;

    /** Menu bar */
    JMenuBar editorMenuBar;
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
    protected JButton forwardButton, indentButton, cutButton, colorButton;

    Element currentElement;
    Element currentElement2;
    Element lastElement;

    Component focusComponent;

    /** Status */
    JPanel statusPanel;
    JLabel statusLabel;
    boolean initializing = false;
    int activeTab = 0;
    boolean dirty2;
    /** Button labels */
    private static String[] defaultLabels = { "", xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ) };
    String[] buttonLabels = { xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ), xorDecode( "" ),
            xorDecode( "" ) };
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
    private boolean autoSave2 = false;
    private boolean sourceBuilt = false;

    /** Document file path */
    String filePath;
    static boolean allowEditing = true;
    public static boolean advancedKeys = false;
    static boolean clipboardHooked = false;
    public static String baseHref = "";
    static String defaultEncoding = xorDecode( "" );

    int caretPosition = 0;
    /** Editor modes */
    public static final int DEFAULT_MODE = 0;
    public static final int MODE_EDIT = 1;
    static JApplet hostApplet;
    JTextField inputField = new JTextField();
    JPopupMenu contextMenu;
    JPopupMenu contextMenu2;

    /** Flag to denote document modified */
    boolean dirty = false;
    boolean autoIndent = true;
    boolean ignoreChanges = false;
    boolean overwrite = false;
    boolean interactive = false;
    boolean hyperlinkListening = false;
    Stack history = new Stack();
    int lastMatch = -1;

    /** Last focused component */
    Component lastFocusedComponent;
    boolean inSelectionDrag = false;
    StringBuffer logBuffer = new StringBuffer();
    static boolean debugEnabled = false;
    static boolean tracing = false;

    boolean cleanHtml = true;
    static boolean defaultStyles = true;
    public static boolean debugMode = false;

    PageFormat pageFormat = null;

    DocumentRenderer primaryDocument;
    DocumentRenderer printStyles;
    DocumentRenderer clipboardDocument;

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

    private static boolean initialized = false;

    boolean dirty3 = false;

    int matchStart = -1;
    int matchEnd = -1;
    boolean locked = false;
    Cursor waitCursor;
    boolean busy2 = false;
    JFileChooser exportChooser;
    String exportPath = null;
    Stack history2 = new Stack();
    private static java.awt.datatransfer.Clipboard sharedClipboard;

    boolean autoCompleteEnabled = true;
    Vector recentFiles = new Vector();
    static boolean recoveryMode = false;
    Operation leftRenderer;
    Operation postSubmitListener;
    boolean serverSide;
    String resourcePrefix;
    String fileExtension;
    String formSuffix;
    boolean closing = false;
    boolean appendTimestamp = false;
    /** Flow layout constant */
    public static final int LAYOUT_FLOW = 0;

    /** Grid layout constant */
    public static final int LAYOUT_GRID = 1;

    int maxRetries = 0;
    boolean cacheDisabled = false;
    java.awt.print.PageFormat pageFormat2 = null;

    boolean printHeaders = false;
    boolean exportPending = false;
    String cacheBuster = "";
    URL baseUrl;
    /** Read-only flag */
    public boolean readOnlyMode = false;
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
    byte[] buffer = new byte[6000];
    boolean compressed = false;

    boolean charsetFromHeader = false;
    String charset = null;
    String defaultCharset = null;
    String footerText = null;

    String headerText = null;
    String extraCss = null;
    boolean htmlMode = true;
    String defaultFontName = xorDecode( "" );
    static long lastSaveTime = 0L;
    public static Hashtable registry = new Hashtable();
    boolean modified2 = false;

    String defaultEncoding2 = xorDecode( "" );
    boolean jumpToTop = false;
    boolean flagUnsaved = false;
    int restoreIndex = -1;
    boolean confirmExit = false;
    boolean inPlaceEdit = false;
    boolean autoSaveActive = false;
    javax.swing.undo.UndoableEdit lastEdit;

    boolean loading2 = false;
    int blinkRate = 0;
    static boolean devMode = false;
    /**
     * Resource table
     */
    public Properties settings;
    boolean forceRepaint;
    String backupPath = null;

    String hiddenComponents = null;
    boolean hidden = false;
    boolean showWhitespace = false;
    DocumentRenderer activeView = null;
    boolean selectAllOnFocus = false;

    boolean drawGuides = false;
    boolean pendingRepaint = false;
    boolean linksEnabled = false;
    static boolean useSmoothing = true;

    static boolean verboseLog = false;
    static boolean snapToGrid = true;
    Keymap editorKeymap;

    boolean keyboardFocus = false;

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
    Vector documentListeners;
    Vector clickListeners;
    Vector keyListeners;
    boolean stopped = false;
    int dragIndex = -1;
    String dragSource;
    boolean mouseCaptured = false;
    boolean keyCaptured = false;
    static boolean globalFlag = false;
    int anchorOffset = 0;
    public static final int DRAG_NONE = 0;
    public static final int DRAG_COPY = 1;
    public static final int DRAG_MOVE = 2;
    public static final int DRAG_LINK = 3;
    static Vector dropListeners = new Vector();
    boolean dropEnabled = false;
    boolean wantsFocus = true;
    boolean windowClosing = false;
    KeyEvent lastKeyEvent;
    KeyEvent pendingKeyEvent;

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
        return baseHref;
    }

    public static String getDefaultUrl() {
        return defaultEncoding;
    }

    public void setCaretPosition(int position) {
        caretPosition = position;
    }

    public int getCaretPosition() {
        return caretPosition;
    }

    // Platform detection from system properties
    void detectPlatform() {
        String platformName = null;
        String secondary = null;
        try {
            platformName = System.getProperty( xorDecode( "" ) );
            baseHref = platformName;
            secondary = System.getProperty( xorDecode( "" ) );
        } catch ( Throwable e ) {
        }
        if ( secondary != null && secondary.toLowerCase().startsWith( xorDecode( "" ) ) )
            advancedKeys = true;
        if ( platformName != null && platformName.startsWith( xorDecode( "" ) ) )
            clipboardHooked = true;
    }

} // end EditorSettings
