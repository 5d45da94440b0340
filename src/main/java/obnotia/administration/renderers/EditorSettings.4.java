package obnotia.administration.renderers;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.net.URL;
import java.util.AbstractList;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public class EditorSettings extends JRootPane implements Serializable,
        ItemListener, HyperlinkListener, ChangeListener, MouseListener,
        MouseMotionListener, ActionListener, ContainerListener,
        CaretListener, DocumentListener, KeyListener, DropTargetListener,
        ComponentListener {

    int mode = 0;

    private JEditorPane editor;
    JFileChooser fileChooser;
    PdfExportContext handler = new PdfExportContext(this);
    JScrollPane scrollPane;

    JMenuItem firstMenuItem, openItem,saveItem;
    protected JToolBar.Separator toolBarSeparator;
    protected JButton cutButton;
    private boolean inLoad = false;
    private boolean ignoreChanges2 = false;
    static boolean clipboardHooked = false;
    public static String baseHref = "";
    /**
     * Whether pasted content is passed through the CssInliner.
     */
    boolean cleanHtml = true;
    int matchStart = -1;
    public static Hashtable registry = new Hashtable();
    /**
     * Set while setCharacterStyle() is running.
     */
    public boolean applyingAttributes = false;
    /*
     * Cached representation classes used to pick clipboard flavors.
     */
    static Class cachedClassC;
    static Class cachedClassD;
    static Class documentClass;

    public void dragExit(DropTargetEvent dte) {
    }

    public void dragOver(DropTargetDragEvent dtde) {
    }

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
                                    decode(""))  || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    decode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(decode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    decode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    decode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(decode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(decode("")) || (((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    decode(""))) {
                                navigate(((File) o[k]).toURL());
                            } else if ((((File) o[k]).toURL().toString().toLowerCase()).endsWith(
                                    decode(""))
                                    || ((File) o[k]).toURL().toString().toLowerCase().endsWith(
                                    decode(""))) {
                                ((EditableHtmlDocument)editor.getDocument()).baseUrl = ((File) o[k]).toURL();
                                try {
                                    navigate(((File) o[k]).toURL());
                                } catch (Throwable t5) {
                                }
                                ((EditableHtmlDocument)editor.getDocument()).baseUrl = null;
                            }
                            else if (((File) o[k]).toURL().toString().toLowerCase().endsWith(
                                    decode(""))) {
                                setContent(new String(readStream(
                                        new FileInputStream((File) o[k]))));
                                // no further dropped items are handled after loading content
                                break;
                            }
                        } else if (o[k] instanceof String) {
                            if (((String) o[k]).toLowerCase().endsWith(decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(
                                    decode(""))) {
                                try {
                                    navigate(new URL((String) o[k]));
                                } catch (Throwable t5) {
                                }
                            } else if (((String) o[k]).toLowerCase().endsWith(
                                    decode(""))
                                    || ((String) o[k]).toLowerCase().endsWith(decode(""))) {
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
                    dtde.getDropTargetContext().dropComplete(true);
                }
            } catch (IOException ioexc) {
                ioexc.printStackTrace();
                System.err.println(decode("") + ioexc.getMessage());
                dtde.rejectDrop();
            } catch (UnsupportedFlavorException flavexc) {
                flavexc.printStackTrace();
                System.err.println(decode("") + flavexc.getMessage());
                dtde.rejectDrop();
            }
        }
    }//end drop

    void pasteTransferable(Transferable trans) {
        if (!editor.isEditable()) {
            return;
        }
        try {
            if (trans != null) {
                DataFlavor flavors[] = trans.getTransferDataFlavors();
                String content = "";
                if (baseHref.startsWith(decode(""))) {
                    String content1 = "";
                    int fidx = -1;
                    int html = -1;
                    for (int j = 0; j < flavors.length; j++) {
                        if (flavors[j].getMimeType().startsWith(decode("")) && flavors[j].getRepresentationClass() == (cachedClassC == null ? (cachedClassC = loadClass(decode(""))) : cachedClassC)) {
                            fidx = j;
                        } else if (flavors[j].getMimeType().startsWith(
                                decode("")) && flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(decode(""))) : cachedClassD)) {
                            html = j;
                        } else if (flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(decode(""))) : cachedClassD) && html < 0) {
                            html = j;
                        }
                    }
                    if (fidx > -1) {
                        InputStream is = (InputStream) trans.getTransferData(flavors[fidx]);
                        InputStreamReader isr = new InputStreamReader(is, decode(""));
                        BufferedReader reader = new BufferedReader(isr);
                        String line = null;
                        StringBuffer stringBuff = new StringBuffer();
                        while ((line = reader.readLine()) != null) {
                            stringBuff.append(line + '\n');
                        }
                        content = (stringBuff.toString());
                        content1 = replaceAll(content,
                                decode(""), decode(""));
                        content = replaceAll(content1, decode(""), decode(""));
                    } else {
                        content = (String) trans.getTransferData(flavors[html]);
                    }
                } else {
                    int fidx = -1;
                    int html = -1;
                    for (int j = 0; j < flavors.length; j++) {
                        if (flavors[j].getMimeType().startsWith(decode("")) && flavors[j].getRepresentationClass() == (documentClass == null ? (documentClass = loadClass(decode(""))) : documentClass)) {
                            fidx = j;
                        } else if (flavors[j].getMimeType().startsWith(
                                decode("")) && flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(decode(""))) : cachedClassD)) {
                            html = j;
                        } else if (flavors[j].getRepresentationClass() == (cachedClassD == null ? (cachedClassD = loadClass(decode(""))) : cachedClassD) && html < 0) {
                            html = j;
                        }
                    }
                    if (fidx > -1) {
                        Reader reader = flavors[fidx].getReaderForText(trans);
                        BufferedReader rdr = new BufferedReader(reader);
                        int c;
                        String encoding = System.getProperty(
                                decode(""));
                        StringBuffer textBuff = new StringBuffer();
                        while ((c = rdr.read()) != -1) {
                            try {
                                if (encoding.toLowerCase().indexOf(decode("")) != -1) {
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
                if (content.indexOf(decode("")) != -1 && content.indexOf(
                        decode("")) != -1) {
                    content = content.substring(content.indexOf(
                            decode("")) +
                            20,
                            content.indexOf(
                                    decode("")));
                }
                if (content.indexOf(decode("")) != -1 && content.indexOf(decode("")) != -1) {
                    content = content.substring(content.indexOf("", content.indexOf(
                            decode(""))) + 1,
                            content.indexOf(decode("")));
                } else if (content.indexOf(decode("")) != -1 && content.indexOf(decode("")) != -1) {
                    content = content.substring(content.indexOf("", content.indexOf(
                            decode(""))) + 1,
                            content.indexOf(decode("")));
                }
                if (clipboardHooked) {
                    content = replaceAll(content,
                            decode(""),
                            "");
                    content = replaceAll(content,
                            decode(""),
                            "");
                    content = replaceAll(content,
                            decode(""),
                            "");
                    content = replaceAll(content,
                            decode(""),
                            "");
                    content = replaceAll(content,
                            decode(""),
                            "");
                    content = replaceAll(content,
                            decode(""),
                            "");
                }
                String hc2 = decodeCharRefs(content);
                int co = editor.getCaretPosition();

                if (ehtml.getNearestListAt(co)
                        != null) {
                    hc2 = StyleMetrics.replaceOccurrences(hc2,
                            decode(""),
                            "");
                    hc2 = StyleMetrics.replaceOccurrences(hc2,
                            decode(""),
                            "");
                    hc2 = StyleMetrics.replaceOccurrences(hc2,
                            decode(""),
                            "");
                    hc2 = StyleMetrics.replaceAll(hc2,
                            decode(""),
                            "");
                    hc2 = StyleMetrics.replaceAll(hc2,
                            decode(""),
                            "");
                    hc2 = StyleMetrics.replaceAll(hc2,
                            decode(""),
                            "");
                }
                if (ehtml.getPreAt(co) != null) {
                    HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                            decode(""),
                            hc2,
                            HTML.Tag.PRE,
                            null);
                    inhtaction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_FIRST, decode("")));
                    return;
                }
                if (ehtml.getTableAt(co) != null
                        && ehtml.getFormAt(co) != null) {
                    Element tableElement = ehtml.getTableAt(
                            co);
                    Element formElement = ehtml.getFormAt(
                            co);

                    if (tableElement.getStartOffset() >= formElement.getStartOffset()) {
                        HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                                decode(""),
                                decode("") + hc2 + decode(""),
                                HTML.Tag.TD,
                                HTML.Tag.P);
                        inhtaction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_FIRST, decode("")));
                    } else {
                        HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                                decode(""),
                                decode("") + hc2 + decode(""),
                                HTML.Tag.FORM,
                                HTML.Tag.P);
                        inhtaction.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_FIRST, decode("")));
                    }
                } else if (ehtml.getTableAt(co) != null) {
                    if (hc2.trim().startsWith(
                            decode("")) ||
                            hc2.trim().startsWith(decode(""))) {
                        HTMLEditorKit.InsertHTMLTextAction inhtaction = new HTMLEditorKit.InsertHTMLTextAction(
                                decode(""),
                                decode("") + hc2 + decode(""),
                                HTML.Tag.TD,
                                HTML.Tag.P);
                        inhtaction.actionPerformed(new ActionEvent(editor,
                                ActionEvent.ACTION_FIRST,
                                decode("")));
                    } else if (hc2.trim().startsWith(decode(""))) {
                        String hcon = StyleMetrics.trimLeading(hc2);
                        hcon = hcon.substring(hcon.indexOf("") + 1);
                        if (hcon.endsWith(decode(""))) {
                            hcon = hcon.substring(0, hcon.lastIndexOf(
                                    decode("")));
                        }
                        insertHtmlFragment(hcon);
                    } else {
                        insertHtmlFragment(hc2);
                    }
                } else if (ehtml.getFormAt(co) != null) {
                    if (hc2.trim().startsWith(decode(""))) {
                        String hcon = StyleMetrics.trimLeading(hc2);
                        hc2 = hcon.substring(hcon.indexOf("") + 1);
                    }
                    insertHtmlFragment(hc2);
                } else {
                    if ((ehtml.getParagraphElement(
                            co)).getEndOffset() - (ehtml.getParagraphElement(
                            co)).getStartOffset() > 1) {
                        if (hc2.trim().startsWith(decode(""))) {
                            String hcon = StyleMetrics.trimLeading(hc2);
                            hc2 = hcon.substring(hcon.indexOf("") + 1);
                        }
                        if (hc2.trim().endsWith(decode(""))) {
                            hc2 = hc2.substring(0, hc2.lastIndexOf(
                                    decode("")));
                        }
                    }
                    insertHtmlFragment(StyleMetrics.replaceAll(hc2,
                            decode(""),
                            decode("")));
                }
            }
        } catch (Exception exc) {
            // paste failures are ignored
        }
    }// end pasteTransferable

    public void insertHtmlFragment(String fragment) {
        insertHtml(fragment);
    }

    private void setCharacterStyle(String destination,
            int fontSize) {
        applyingAttributes = true;
        AttributeSet copyOfStyles = ((HTMLEditorKit) editor.getEditorKit()).getInputAttributes();
        MutableAttributeSet styleCopy = new SimpleAttributeSet();
        styleCopy.addAttributes(copyOfStyles.copyAttributes());
        styleCopy.removeAttribute(decode(""));
        if (!destination.equals(decode(""))) {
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
    }// end setCharacterStyle

}// end EditorSettings
