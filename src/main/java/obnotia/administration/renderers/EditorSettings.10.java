package obnotia.administration.renderers;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PipedOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

public class EditorSettings extends JRootPane implements
    Serializable,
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
    ComponentListener
{

    JFileChooser fileChooser;

    JMenuItem undoItem,aboutItem,pasteItem,findItem,copyItem2;

    protected JButton boldButton,italicButton,backButton,strikeButton,alignLeftButton,alignCenterButton,alignRightButton,listButton;
    protected JToolBar.Separator toolBarSeparator;
    protected JButton forwardButton;
    protected JButton extraButton;
    protected JButton cutButton;

    protected JButton colorButton;

    private JEditorPane editor;

    Element currentElement, currentElement2;

    private boolean loading;

    private boolean ignoreChanges2 = false;

    int mode = 0;

    boolean autoIndent = true;

    boolean ignoreChanges = false;

    boolean backupEnabled = false;

    int lastMatch = -1;

    boolean inSelectionDrag = false;

    boolean charsetFromHeader = false;
    String charset = null;
    String defaultCharset = null;

    String footerText = null;
    String headerText = null;
    String extraCss = null;


    boolean htmlMode = true;
    String defaultFontName = xorDecode("");

    static long lastSaveTime = 0;
    public static Hashtable registry = new Hashtable();
    static boolean allowEditing = true;

    public static String baseHref = "";

    String defaultEncoding2 = xorDecode("");

    boolean modified2 = false;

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

    String prepareHtml(String src) {
        String process = src;
        process = extractHead(process);
        return stashMarkup(process);
    }

    // Moves matching segments out of the text and collects them in footerText.
    String collectLeadingSegments(String src) {
        String process = extractHead(src);
        process = replaceAll(process, xorDecode(""), "");
        process = replaceAll(process, xorDecode(""), "");

        String preExtracted = process;
        if (isConversionEnabled()) {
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

    String passThrough(String process) {
        return process;
    }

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
            String next = skip.substring(closeIndex + 8);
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

    public String unchanged(String src) {
        return src;
    }

    // Turns numeric character references into characters; code 160 and unparsable references get a replacement text.
    private String decodeNumericEntities(String str) {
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

    public void setModified(boolean value) {
        modified2 = value;
    }

    public boolean isModified() {
        return modified2;
    }

    public void setSaveEncoding(String enc) {
        defaultEncoding2 = enc;
    }

    public String getSaveEncoding() {
        return defaultEncoding2;
    }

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

}
