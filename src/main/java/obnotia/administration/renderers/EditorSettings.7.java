package obnotia.administration.renderers;
import java.awt.Component;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.AccessController;
import java.util.Hashtable;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import obnotia.administration.renderers.filters.Operation;

public class EditorSettings extends JRootPane implements Serializable, ItemListener, HyperlinkListener, ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener {

    int mode = 0;
    private JEditorPane editor;
    JFileChooser fileChooser;
    JMenuItem firstMenuItem;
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
    JMenuItem printItem;
    protected JButton defaultButton;
    Element selectedElement;
    Component selectedComponent;
    private boolean initialized;
    private boolean documentLoaded;
    private boolean layoutDone;
    private boolean listening;
    private boolean sourceMode = false;
    private boolean previewMode = false;
    private boolean printMode = false;
    private boolean fullScreen = false;
    String statusMessage;
    static boolean firstInstance = true;
    public static boolean debug = false;
    static boolean clipboardHooked = false;
    public static String globalText = "";
    static String defaultText = xorDecode("");
    int selectedIndex = 0;

    /* Configuration options */
    Operation leftRenderer;
    Operation postSubmitListener;
    boolean serverSide;
    String resourcePrefix;
    String fileExtension;
    String formSuffix;
    boolean closing = false;
    boolean appendTimestamp = false;
    int maxRetries = 0;
    boolean cacheDisabled = false;
    PageFormat pageFormat2 = null;
    boolean printHeaders = false;
    boolean exportPending = false;
    String cacheBuster = "";
    URL baseUrl;
    public boolean readOnlyMode = false;
    String charset = null;
    public static Hashtable registry = new Hashtable();
    static Class class$Lsferyx$administration$renderers$EditorSettingsStyleable;

    public void onLoad() {
    }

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

    void prepareDocument(EditableHtmlDocument doc) {
    }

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

    public void setServerSide(boolean enabled) {
        this.serverSide = enabled;
    }

    public boolean getServerSide() {
        return this.serverSide;
    }

    public void setRootUrl(String rootUrl) {
        this.resourcePrefix = rootUrl;
    }

    public String getRootUrl() {
        return this.resourcePrefix;
    }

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

    public void setSendRawBody(boolean raw) {
        this.closing = raw;
    }

    public void setAppendTimestamp(boolean append) {
        this.appendTimestamp = append;
    }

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
                        attrs.addAttribute(HTML.Attribute.SRC, src);
                        int start = element.getStartOffset();
                        document.setCharacterAttributes(start, element.getEndOffset() - start, attrs, false);
                    }
                }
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

    public void setDocumentBase(URL base) {
        this.baseUrl = base;
        ((HTMLDocument) editor.getDocument()).setBase(base);
    }

    public URL getDocumentBase() {
        return this.baseUrl;
    }

    /**
     * Uploads resource to rootUrl
     */
    public void uploadResource(String resource) {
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
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(xorDecode(""));
            OutputStream outputStream = connection.getOutputStream();
            while (available) {
                int available2 = inputStream.available();
                int read;
                if (available2 >= buffer.length) {
                    read = inputStream.read(buffer, 0, buffer.length);
                } else {
                    read = inputStream.read(buffer, 0, available2);
                    available = false;
                }
                if (read > 0) {
                    outputStream.write(buffer, 0, read);
                }
            }
            inputStream.close();
            outputStream.flush();
            outputStream.close();
            InputStream responseStream = connection.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(responseStream));
            in.close();
            this.reportResult(xorDecode(""));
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
            if (!clipboardHooked) {
                while ((endLine = in.readLine()) != null) {
                    response = response + endLine;
                }
            }
            in.close();
            this.reportResult(xorDecode(""));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, xorDecode(""), xorDecode(""), 0);
        }
    }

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
                if (readOnlyMode || in.ready()) {
                    while ((line = in.readLine()) != null) {
                        source = source + line;
                    }
                    if (readOnlyMode) {
                        editor.setText(source);
                    }
                }
                in.close();
                this.reportResult(xorDecode(""));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                this.reportResult(new StringBuffer().append(xorDecode("")).append(e.toString()).toString());
            }
            return false;
        }
    }

    public void writeParameters(OutputStream target, boolean baseTransformationRequired) throws Exception {
        String delimiter = xorDecode("");
        writeEmbeddedResources(target, delimiter);
        writeEncodedParams(buildEncodedUrl(baseTransformationRequired), target, delimiter);
    }
}
