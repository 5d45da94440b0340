package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Hashtable;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Keymap;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public class EditorSettings extends JRootPane implements Serializable, ItemListener, HyperlinkListener, ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener
{
	int mode = 0;


	private javax.swing.JEditorPane editor;

	JToolBar toolBar = new JToolBar();

	JPopupMenu popupMenu;

	JFileChooser fileChooser;

	Hashtable attributes;

	PdfExportContext handler = new PdfExportContext(this);

	JScrollPane scrollPane;
	JMenuItem firstMenuItem;
	JMenuItem openItem;
	JMenuItem pasteItem2;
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
	JMenuItem findItem2;
	JMenuItem replaceItem;
	JMenuItem printItem;
	JMenuItem aboutItem;
	JMenuItem findItem;
	protected JButton boldButton;
	protected JButton italicButton;
	protected JButton backButton;
	protected JButton strikeButton;
	protected JButton alignCenterButton;
	protected JButton alignRightButton;
	protected javax.swing.JToolBar.Separator toolBarSeparator;

	protected JButton forwardButton;

	protected JButton copyButton;

	protected JButton cutButton;

	protected JButton colorButton;
	JPanel statusPanel;	
	boolean initializing = false;	
	boolean dirty2;
	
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
	public static boolean advancedKeys = false;

	static boolean clipboardHooked = false;

	JTextField addressField = new JTextField();

	JPopupMenu contextMenu;

	boolean dirty = false;

	boolean autoIndent = true;

	boolean ignoreChanges = false;

	String encoding = null;

	private static int counter;

	Cursor waitCursor;

	String charset = null;

	String footerText = null;

	/**
	 * Thread-safe registry.
	 */
	public static Hashtable registry = new Hashtable();

	int blinkRate = 0;

	boolean keyboardFocus = false;

	static Class mouseMotionListenerClass;

	static Class mouseListenerClass;

	static Class cachedClass;

	/**
	 * Preloads icons from JAR file
	 */
	public void loadIcons()
	{
		if (!elementCache.isEmpty())
		{
			return;
		}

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

	public static ImageIcon getIcon2(String path)
	{
		return (ImageIcon) elementCache.get(path);
	}

	public ImageIcon lookupIcon(String path)
	{
		return (ImageIcon) elementCache.get(path);
	}

	/**
	 * Use this method to get a reference to the toolbar and populate it with new items.
	 */
	public JToolBar getToolBar()
	{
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
		getContentPane().setLayout(new BorderLayout());
		setBackground(Color.white);
	}	

	/**
	 * Removes the editor's mouse and mouse motion listeners whose class does not match the expected prefixes.
	 */
	void removeForeignMouseHandlers()
	{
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

		KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
		keymap.addActionForKeyStroke(copy, new CopyAction(this));

		KeyStroke copy2 = KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK);
		keymap.addActionForKeyStroke(copy2, new SelectAllAction(this));

		editor.getCaret();

		editor.setEditable(false);
		try
		{
			editor.setDragEnabled(false);
		}
		catch (Throwable t)
		{
		
		}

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

		scrollPane = new JScrollPane(editor);
		getContentPane().add(scrollPane, xorDecode(""));
		editor.addContainerListener(new ComponentWiringListener(this));

		RendererEditorKit editorKit = new RendererEditorKit();
		editor.setEditorKit(editorKit);
		editor.setContentType(xorDecode(""));
		editorKit.install(editor);

		setHtml("");
		popupMenu = new JPopupMenu();

		initializing = true;
		editor.addContainerListener(new ButtonDecorator(this));
		initializing = false;
	}

	/**
	 * Hook for building the source panel; does nothing here.
	 */
	protected void buildSourcePanel()
	{
	}

	/**
	 * Builds the lookup table of the editor actions.
	 */
	protected void buildActionMap()
	{
		int length;
		Action action;
		attributes = new Hashtable();

		Action[] actions = editor.getEditorKit().getActions();
		length = actions.length;

		for (int i = 0; i < length; i++)
		{
			action = actions[i];
			attributes.put(action.getValue(xorDecode("")), action);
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
		toolBarSeparator.setOrientation(1);
		toolBar.add(toolBarSeparator);

		strikeButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		colorButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		boldButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		italicButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		backButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));

		alignRightButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));
		alignCenterButton = addToolButton(toolBar, xorDecode(""), xorDecode(""), xorDecode(""));

		getContentPane().add(toolBar, xorDecode(""));
	}

	protected void onStart()
	{
	}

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

	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Enables/Disables all components included on the UI.
	 */
	public void setEnabled(boolean flag)
	{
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

	public boolean isEnabled()
	{
		return autoIndent;
	}

	public boolean isUpdating()
	{
		return ignoreChanges;
	}

	public void setUpdating(boolean flag)
	{
		this.ignoreChanges = flag;
	}

	/**
	 * Shows/Hides menu.
	 */
	public void setMenuBarEnabled(boolean flag)
	{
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
			validateTree();
		}
		catch (Exception e)
		{
		}

		changeSupport.firePropertyChange(xorDecode(""), previous, loading);
	}

	public boolean isMenuBarEnabled()
	{
		return loading;
	}

	/**
	 * Shows/Hides toolbar.
	 */
	public void setToolBarEnabled(boolean b)
	{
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
				getContentPane().add(toolBar, xorDecode(""));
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

	public boolean isToolBarEnabled()
	{
		return modified;
	}

	/**
	 * Shows or hides the status panel.
	 */
	public void setSourceEnabled(boolean flag)
	{
		boolean previous = autoSave;
		autoSave = flag;

		if (!autoSave)
		{
			getContentPane().remove(statusPanel);
		}
		else
		{
			if (!sourceBuilt)
			{
				buildToolBar();
			}
			else
			{
				getContentPane().add(statusPanel, xorDecode(""));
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

	public boolean isSourceEnabled()
	{
		return autoSave;
	}

	/**
	 * Enables or disables the popup menu.
	 */
	public void setPopupEnabled2(boolean flag)
	{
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
		return busy;
	}

	/**
	 * A formatter of hex codes.
	 */
	String colorToHex(Color color)
	{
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
}
