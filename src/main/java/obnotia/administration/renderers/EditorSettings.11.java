package obnotia.administration.renderers;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;
import obnotia.administration.renderers.preview.PreviewFileChooser;

/**
 * Root pane of the visual HTML editor component.
 */
public class EditorSettings extends JRootPane implements Serializable, ItemListener, HyperlinkListener, ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener {

	int mode=0;
	private JEditorPane editor;
	JToolBar toolBar = new JToolBar();
	JFileChooser fileChooser;
	Hashtable lookupTable;
	JScrollPane scrollPane;
	JMenuItem firstMenuItem;
	JMenuItem secondMenuItem;
	JMenuItem thirdMenuItem;
	JMenuItem fourthMenuItem;
	protected JButton italicButton;
	protected JButton backButton;
	protected JButton thirdButton;
	protected JButton fourthButton;
	Element currentElement;
	Element previousElement;
	JPanel statusPanel;
	JLabel statusLabel;
	private boolean localFlag = false;
	private boolean extraFlag = false;
	public static boolean advancedKeys = false;
	public static String defaultText = "";
	boolean statusFlag = false;
	boolean pendingFlag = false;
	boolean updateFlag = false;
	Stack historyStack = new Stack<>();
	int historyIndex = -1;
	Component lastComponent;
	boolean componentFlag = false;
	StringBuffer textBuffer = new StringBuffer();
	static boolean sharedFlag = false;
	int counter = 0;
	int auxCounter = 0;
	String pendingText = null;
	boolean changeFlag = false;
	String charset = null;
	public static Hashtable sharedTable = new Hashtable<>();
	boolean modified2 = false;
	boolean jumpToTop = false;
	boolean flagUnsaved = false;
	int restoreIndex = -1;
	boolean confirmExit = false;
	static Class cachedClassB;
	static Class cachedClassE;
	static Class cachedClassF;
	static Class cachedClassG;

	private void relocateImages(String strDirectory, String relativeImageDir) {
		// Walk the IMG, TABLE, TD and BODY elements and copy their images
		EditableHtmlDocument hdoc = (EditableHtmlDocument) editor.getDocument();
		ElementIterator iter = new ElementIterator(hdoc);
		AbstractDocument.AbstractElement elem = null;
		while ((elem = (AbstractDocument.AbstractElement) iter.next()) != null) {

			if (hasTag(elem, HTML.Tag.IMG)) {
				String strSource = (String) elem.getAttribute(HTML.Attribute.SRC);

				if (strSource != null && !(strSource.startsWith(decodeString(""))) && !(strSource.startsWith(decodeString("")))) {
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
						hdoc.setCharacterAttributes(nOldStart, elem.getEndOffset() - nOldStart,
								newass, false);
					}
				}
			} else if (hasTag(elem, HTML.Tag.TABLE) || hasTag(elem, HTML.Tag.TD) || hasTag(elem, HTML.Tag.BODY)) {
				String strBackground = (String) elem.getAttribute(HTML.Attribute.BACKGROUND);
				if (strBackground != null &&
						elem.getAttributes().containsAttribute(HTML.Attribute.BACKGROUND, strBackground)
						&& !(strBackground.startsWith(decodeString(""))) && !(strBackground.startsWith(decodeString("")))) {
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
						elem.addAttribute(HTML.Attribute.BACKGROUND, strBackground);
						hdoc.releaseWriteLock();
					}
				}
			}
		}
	}

	private void downloadResource(String strSource, String strDirectory, String relativeImageDir) {
		try {
			byte[] data = new byte[48];
			boolean bMoreData = true;
			String strSeparator = System.getProperty(decodeString(""));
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
			if (!strSource.startsWith(decodeString(""))) {
				File tempFile = new File(destFilePath + strSeparator + strSource);
				int offset=0;
				if((offset = strSource.indexOf(decodeString(""))) != -1) {
					tempFile = new File(strSource);
					strSource = decodeString("") + strSource.substring(offset - 1).replace('\\', '/');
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
					// If there's less than a block left to read just read whats left
					int nBytes = in.available();
					int nRead;
					if (nBytes >= data.length)
						nRead = in.read(data, 0, data.length);
					else {
						nRead = in.read(data, 0, nBytes);
						bMoreData = false;
					}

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

	public boolean saveWithDialog() {
		if (modified2) {
			saveAs();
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
				JOptionPane.showMessageDialog(null, decodeString("") + e.getMessage(),
						decodeString(""), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		clearChanged();
		return true;
	}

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

	public void setStatusText(String text) {
		if (statusLabel != null && text != null && isStatusEnabled()) {
			statusLabel.setText(text);
			statusLabel.repaint();
		}
	}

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
		if (HtmlElements.hasTag(elem, HTML.Tag.P)) {
			if (tag == HTML.Tag.P)
				return true;
			else
				return false;
		}

		if (HtmlElements.hasTag(elem.getParentElement(), tag))
			return true;
		else
			return false;
	}

	public Color toColor(String str) {
		return ((HTMLDocument) editor.getDocument()).getStyleSheet().stringToColor(str);
	}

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
				listeners = ((JButton) toolBarButton).getListeners(cachedClassB == null ? (cachedClassB = loadClass(decodeString(""))) : cachedClassB);
				for (int i = 0; i < listeners.length; i++)
					if (listeners[i].getClass().getName().startsWith(decodeString("")))
						((JButton) toolBarButton).removeMouseListener((MouseListener) listeners[i]);

				listeners = ((JButton) toolBarButton).getListeners(cachedClassF == null ? (cachedClassF = loadClass(decodeString(""))) : cachedClassF);
				for (int i = 0; i < listeners.length; i++)
					if (listeners[i] instanceof FormView)
						((JButton) toolBarButton).removeActionListener((ActionListener) listeners[i]);

				listeners = ((JButton) toolBarButton).getListeners(cachedClassG == null ? (cachedClassG = loadClass(decodeString(""))) : cachedClassG);
				for (int i = 0; i < listeners.length; i++) {
				}
				if (((JButton) toolBarButton).getIcon() != null) {
					((JButton) toolBarButton).setMargin(new Insets(0, 0, 0, 0));
					((JButton) toolBarButton).setBorderPainted(false);
					((JButton) toolBarButton).setContentAreaFilled(false);
					((JButton) toolBarButton).setFocusPainted(false);
				}
				if (((JButton) toolBarButton).getLabel() != null) {
					((JButton) toolBarButton).setLabel(decodeString("")+((JButton) toolBarButton).getLabel()+decodeString(""));
				}
			} else if (toolBarButton instanceof JTextComponent) {
				ActionListener[] listeners;
				listeners = ((ActionListener[]) ((JTextComponent) toolBarButton).getListeners(cachedClassF == null ? (cachedClassF = loadClass(decodeString(""))) : cachedClassF));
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

	public void componentShown(ComponentEvent event) {
	}

	public int getViewIndex(View child) {
		View parent = child.getParent();
		int count = parent.getViewCount();
		for (int i = 0; i < count; i++) {
			if (parent.getView(i) == child)
				return i;
		}
		return -1;
	}

	public void refreshView() {
		editor.repaint();
		repaintCaretView();
	}

	public void setTransparent(boolean value) {
		setOpaque(!value);
		((JComponent) getContentPane()).setOpaque(!value);
		editor.setOpaque(!value);
		scrollPane.setOpaque(!value);
		scrollPane.getViewport().setOpaque(!value);
		this.confirmExit = value;
	}

	public boolean isConfirmExit() {
		return confirmExit;
	}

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

}
