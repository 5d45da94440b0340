/*
 * Swing container that exposes PDF generation through a PDFGenerator it creates in its constructor
 * and owns. Setters forward straight to that generator, so settings persist across calls on the
 * same bean. Each generate method writes a PDF to a given or temporary path and then calls
 * openFileInViewer, which starts an operating-system viewer process unless openResultInViewer was
 * turned off. Content can also be built up in pieces: openContentBuffer, then
 * appendContentToContentBuffer any number of times, then one of the closeBuffer methods.
 */
package obnotia.administration.pdfgenerator;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.forms.ui.VBean;

public class PDFGeneratorOracleBean
        extends Container {

    /**
     * Static, so it is shared by every instance: false when the class loads, and set true by each
     * constructor once its generator exists.
     */
    public static boolean ready;
    /**
     * Parameter text built by addReportParameter and appended to the report URL; an empty value
     * means no parameters are added.
     */
    String reportParameters;
    /**
     * Holds content between openContentBuffer and a closeBuffer call; the closeBuffer methods read
     * it but never clear it.
     */
    StringBuffer contentBuffer;

    Applet applet;

    VBean formsBean;
    PDFGenerator generator;
    /**
     * Defaults to true; when false, openFileInViewer returns without starting any process.
     */
    boolean openResultInViewer;

    static {
        ready = false;
    }

    public PDFGeneratorOracleBean() {
        reportParameters = "";
        contentBuffer = new StringBuffer();
        openResultInViewer = true;
        try {
            // A failure to apply the system look and feel is ignored, and the default look and
            // feel stays in effect.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            SwingUtilities.updateComponentTreeUI(this);
        }
        catch (Exception ex) {}
        setLayout(new BorderLayout());
        generator = new PDFGenerator();
        ready = true;
        // If creating or adding the icon label throws anything, the catch adds a text-only label
        // so the bean still shows something.
        try {

            JLabel jLabel1 = new JLabel(decodeString(""),
                                        new ImageIcon(getClass().
                    getResource(decodeString(""))), SwingConstants.CENTER);
            add(jLabel1, BorderLayout.CENTER);
            jLabel1.setVerticalTextPosition(SwingConstants.BOTTOM);
            jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
            jLabel1.setVerticalAlignment(SwingConstants.TOP);
            // Opaque so that the background color is actually painted behind the label.
            jLabel1.setOpaque(true);
            jLabel1.setBackground(new Color(31, 78, 155));
        }
        catch (Throwable tx) {
            JLabel jLabel1 = new JLabel(decodeString(""),
                                        SwingConstants.CENTER);
            add(jLabel1, BorderLayout.CENTER);

        }
    }

    /**
     * Like the other setters here, it forwards to the generator and keeps no copy in the bean.
     */
    public void setDiscardEmptyPages(boolean discardEmptyPages) {
        generator.setDiscardEmptyPages(discardEmptyPages);
    }

    public void setHeader(String header) {
        generator.setHeader(header);
    }

    public void setDoNotBreakTablesAcrossPages(boolean disable) {
        generator.setDoNotBreakTablesAcrossPages(disable);
    }

    public boolean isDoNotBreakTablesAcrossPages() {
        return generator.isDoNotBreakTablesAcrossPages();
    }

    public void setDoNotBreakListsAcrossPages(boolean disable) {
        generator.setDoNotBreakListsAcrossPages(disable);
    }

    public boolean isDoNotBreakListsAcrossPages() {
        return generator.isDoNotBreakListsAcrossPages();
    }

    public void setGeneratePageNumbers(boolean generate, String pattern) {
        generator.setGeneratePageNumbers(generate, pattern);
    }

    public void setFooter(String footer) {
        generator.setFooter(footer);

    }

    /**
     * Appends the URL-encoded name and value with separator literals around them. The one-argument
     * URLEncoder.encode uses the platform default charset, and calling this twice with the same
     * name adds the pair twice.
     */
    public void addReportParameter(String name, String value) {
        reportParameters = reportParameters + "" +
                           URLEncoder.encode(name) +
                           "" +
                           URLEncoder.encode(value);
    }

    public void clearReportParameters() {
        reportParameters = "";
    }

    /**
     * Generates into a fresh temporary file rather than a caller-given path. Any Throwable,
     * including one from temp file creation, is shown in an error dialog instead of being thrown.
     */
    public void generatePDFFromReport(String reportURL, String pathToKeystore,
                                      String keystorePassword) {
        try {
            File tmp = File.createTempFile(decodeString(""),
                                           decodeString(""));
            if (generator != null) {
                String finaleReportURL = reportURL;
                // The parameter string is concatenated directly, with nothing inserted between the
                // URL and it.
                if (!reportParameters.equals(""))
                    finaleReportURL += reportParameters;

                // These three settings are written to the shared generator and stay in force for
                // later calls, overriding values set earlier through the bean's setters.
                generator.setScaleToFitWidth(false);
                generator.setMarginsForStandardPageFormat(10, 10, 0, 0);
                generator.setDiscardEmptyPages(true);
                generator.generatePDFFromURL(finaleReportURL, tmp.getAbsolutePath(),
                                             pathToKeystore, keystorePassword);
            }
            // Reached only if generation did not throw; a failure skips straight to the dialog.
            openFileInViewer(tmp.getAbsolutePath());
        }
        catch (Throwable ex1) {
            JOptionPane.showMessageDialog(this, decodeString("") +
                                          ex1.getMessage(), decodeString(""), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Unlike the report method, nothing is caught here, so any unchecked exception from the
     * generator propagates and the viewer is not started.
     */
    public void generatePDFFromURL(String URLAddress, String pdfFilePath,
                                   String pathToKeystore, String keystorePassword) {
        if (generator != null) {
            generator.generatePDFFromURL(URLAddress, pdfFilePath, pathToKeystore,
                                         keystorePassword);
        }
        openFileInViewer(pdfFilePath);
    }

    public void generatePDFFromRTFURL(String URLAddress, String pdfFilePath,
                                      String pathToKeystore, String keystorePassword) {
        // Failures are only printed, and openFileInViewer still runs afterwards whether or not
        // generation succeeded.
        if (generator != null) {
            try {
                generator.generatePDFFromRTFURL(URLAddress, pdfFilePath,
                                                pathToKeystore, keystorePassword);
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }
        openFileInViewer(pdfFilePath);
    }

    public void generatePDFFromDocxURL(String URLAddress, String pdfFilePath,
                                       String pathToKeystore, String keystorePassword) {
        // Same handling as the RTF variant: failures are printed and the viewer is still
        // attempted.
        if (generator != null) {
            try {
                generator.generatePDFFromDocxURL(URLAddress, pdfFilePath,
                        pathToKeystore, keystorePassword);
            }
            catch (Throwable th) {
                th.printStackTrace();
            }
        }
        openFileInViewer(pdfFilePath);
    }

    public void generatePDFFromContent(String content, String pdfFilePath,
                                       String pathToKeystore, String keystorePassword) {
        if (generator != null) {
            generator.generatePDFFromContent(content, pdfFilePath, pathToKeystore,
                                             keystorePassword);
        }
        openFileInViewer(pdfFilePath);
    }

    /**
     * Starts a new piece of content by emptying the buffer; without this call, content from an
     * earlier closeBuffer call is still present and gets generated again.
     */
    public void openContentBuffer() {
        contentBuffer.setLength(0);
    }

    public void appendContentToContentBuffer(String content) {
        contentBuffer.append(content);
    }

    /**
     * Generation runs on the caller's thread and returns the path it was given, which is the same
     * work as closeBufferAndGeneratePDF apart from the return value.
     */
    public String closeBufferAndGeneratePDFSynchronously(String pdfFilePath,
            String pathToKeystore,
            String keystorePassword) {
        generatePDFFromContent(contentBuffer.toString(), pdfFilePath,
                               pathToKeystore, keystorePassword);
        return pdfFilePath;
    }

    public void closeBufferAndGeneratePDF(String pdfFilePath,
                                          String pathToKeystore,
                                          String keystorePassword) {
        generatePDFFromContent(contentBuffer.toString(), pdfFilePath,
                               pathToKeystore, keystorePassword);

    }

    /**
     * Writes the buffered content to a new temporary file and returns its absolute path. It
     * returns null if anything throws, including temp file creation or an unchecked error from
     * generation.
     */
    public String closeBufferAndGenerateTempPDFFile(String pathToKeystore,
                                                    String keystorePassword) {
        try {
            File tmp = File.createTempFile(decodeString(""), decodeString(""));
            generatePDFFromContent(contentBuffer.toString(), tmp.getAbsolutePath(),
                                   pathToKeystore, keystorePassword);
            return tmp.getAbsolutePath();
        }
        catch (Throwable ex0) {
            ex0.printStackTrace();
            return null;
        }

    }

    /**
     * Uses the generator's two-argument call, with no keystore path or password.
     */
    public void generatePDF(String pageURL, String pdfFilePath) {
        if (generator != null) {
            generator.generatePDFFromURL(pageURL, pdfFilePath);
        }
        openFileInViewer(pdfFilePath);
    }

    public void setOpenGeneratedFileInPDFViewer(boolean open) {
        openResultInViewer = open;
    }

    public void setCharset(String charset) {
        generator.setCharset(charset);
    }

    public void setScaleToFitWidth(boolean scaleToFitWidth) {
        generator.setScaleToFitWidth(scaleToFitWidth);
    }

    public void setTTFFontFolderName(String fontFolderPath) {
        generator.setTTFFontFolderName(fontFolderPath);
    }

    public String getTTFFontFolderName() {
        return generator.getTTFFontFolderName();
    }

    /**
     * Parameters arrive as top, bottom, left, right but are passed on as left, right, top, bottom;
     * callers of the bean use the first order.
     */
    public void setMarginsForStandardPageFormat(int top, int bottom, int left,
                                                int right) {
        generator.setMarginsForStandardPageFormat(left, right, top, bottom);
    }

    /**
     * Picks a viewer command by the prefix of the OS name property; if no prefix matches, nothing
     * is started. exec launches the process and returns without waiting for it. Every failure,
     * including a null property value, is printed rather than thrown.
     */
    void openFileInViewer(String file) {
        if (!openResultInViewer)
            return;
        try {
            Runtime rt = Runtime.getRuntime();
            String osName = System.getProperty(decodeString(""));
            System.getProperty(decodeString(""));

            if (osName.toLowerCase().startsWith(decodeString(""))) {
                rt.exec(viewerCommand(decodeString(""), file));
            }
            else if (osName.toLowerCase().startsWith(decodeString(""))) {
                // Up to four commands are tried in turn, each only if the previous exec threw; if
                // the last one also throws, the outer catch prints it.
                try {
                    rt.exec(viewerCommand(decodeString(""), file));
                }
                catch (Throwable thx0) {
                    try {
                        rt.exec(viewerCommand(decodeString(""), file));
                    }
                    catch (Throwable thx1) {
                        try {
                            rt.exec(viewerCommand(decodeString(""), file));
                        }
                        catch (Throwable thx2) {
                            rt.exec(viewerCommand(decodeString(""), file));
                        }
                    }
                }

            }
            else if (osName.toLowerCase().startsWith(decodeString(""))) {
                rt.exec(viewerCommand(decodeString(""),
                        file));
            }

        }
        catch (Throwable exIO) {
            exIO.printStackTrace();
        }
    }

    /**
     * Splits prefix on whitespace into arguments and attaches the file path. The path becomes its
     * own argument when prefix is blank or ends with whitespace, and is otherwise glued onto the
     * last token. For example, "viewer " with /tmp/a.pdf gives [viewer, /tmp/a.pdf], while "tool
     * --file=" gives [tool, --file=/tmp/a.pdf]. Returning an array keeps a path containing spaces
     * as one argument.
     */
    private static String[] viewerCommand(String prefix, String file) {
        String delims = " \t\n\r\f";
        StringTokenizer st = new StringTokenizer(prefix, delims);
        List<String> cmd = new ArrayList<String>();
        while (st.hasMoreTokens())
            cmd.add(st.nextToken());
        // The isEmpty test comes first so that an empty prefix never reaches charAt(length - 1),
        // which would throw for index -1.
        if (cmd.isEmpty() ||
            delims.indexOf(prefix.charAt(prefix.length() - 1)) >= 0)
            cmd.add(file);
        else
            cmd.set(cmd.size() - 1, cmd.get(cmd.size() - 1) + file);
        return cmd.toArray(new String[cmd.size()]);
    }

    /**
     * Walks up the parent chain and stores the first Applet ancestor in applet. With no parent or
     * no Applet ancestor, applet keeps its previous value.
     */
    void findApplet() {
        Container p = getParent();
        try {
            if (p == null)
                return;
            if (p instanceof Applet) {
                applet = (Applet) p;
                return;
            }
            while (p != null) {
                p = p.getParent();
                if (p instanceof Applet) {
                    applet = (Applet) p;
                    return;
                }
            }
        }
        catch (Throwable ex0) {
            ex0.printStackTrace();
        }

    }

    // XOR-decodes an embedded string with a five-value repeating key
    private static String decodeString(String xs) {
        // Empty input is returned unchanged, which also keeps the do-while from indexing an empty
        // array.
        if (xs.length() == 0) return xs;
        char[] chars = xs.toCharArray();
        int i = 0;
        do {
            int keyIndex = i % 5;
            char original = chars[i];
            char key;
            switch (keyIndex) {
                case 0:
                    key = (char) 110;
                    break;
                case 1:
                    key = (char) 57;
                    break;
                case 2:
                    key = (char) 114;
                    break;
                case 3:
                    key = (char) 24;
                    break;
                default:
                    key = (char) 80;
                    break;
            }
            chars[i] = (char) (original ^ key);
            i++;
        } while (i < chars.length);

        return new String(chars);
    }

}
