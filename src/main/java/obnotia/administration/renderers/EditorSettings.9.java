package obnotia.administration.renderers;
import java.awt.Cursor;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.pdfgenerator.PDFGeneratorOracleBean;

public class EditorSettings extends JRootPane
implements Serializable, ItemListener, HyperlinkListener,
ChangeListener, MouseListener, MouseMotionListener, ActionListener, ContainerListener, CaretListener, DocumentListener, KeyListener, DropTargetListener, ComponentListener
{
   int mode = 0;
   private JEditorPane editor;
   JToolBar toolBar = new JToolBar();
   JPopupMenu popupMenu;
   JFileChooser fileChooser;
   Hashtable attributes;
   JMenuItem firstMenuItem;
   JMenu formatMenu;
   JMenuItem saveItem;
   JMenuItem replaceItem;
   JMenuItem printItem;
   JMenuItem copyItem;
   JMenuItem cutItem;
   JMenuItem findItem;
   protected JButton italicButton;
   protected JButton backButton;
   protected JButton listButton;
   private boolean busy;
   private boolean ignoreChanges2 = false;
   JPopupMenu contextMenu;
   JPopupMenu imagePopup;
   boolean dragging = false;
   boolean debugEnabled2 = false;
   byte[] buffer = new byte[6000];
   boolean compressed=false;
   boolean charsetFromHeader=false;
   String charset=null;
   String defaultCharset=null;
   String extraCss=null;
   public static Hashtable registry=new Hashtable();
   boolean loading2=false;
   boolean stopped=false;

   static Class cEditableHtmlDocument2;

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


   public HtmlStyleResolver createDocument()
   {
      return new HtmlStyleResolver(this);
   }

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
               str = StyleMetrics.replace(str, xorDecode(""), "");
               str = StyleMetrics.replace(str, xorDecode(""), "");
               str = StyleMetrics.replace(str, xorDecode(""), " ");
               str = StyleMetrics.replace(str, xorDecode(""), "");
               str = StyleMetrics.replace(str, xorDecode(""), "");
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
                  str = StyleMetrics.replace(str, xorDecode(""), "");
                  str = StyleMetrics.replace(str, xorDecode(""), "");
                  str = StyleMetrics.replace(str, xorDecode(""), " ");
                  str = StyleMetrics.replace(str, xorDecode(""), "");
                  str = StyleMetrics.replace(str, xorDecode(""), "");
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
               str=StyleMetrics.replace(str,xorDecode(""),"");
               str=StyleMetrics.replace(str,xorDecode(""),"");
               str=StyleMetrics.replace(str,xorDecode("")," ");
               str=StyleMetrics.replace(str,xorDecode(""),"");
               str=StyleMetrics.replace(str,xorDecode(""),"");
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
                  str = StyleMetrics.replace(str, xorDecode(""), "");
                  str = StyleMetrics.replace(str, xorDecode(""), "");
                  str = StyleMetrics.replace(str, xorDecode(""), " ");
                  str = StyleMetrics.replace(str, xorDecode(""), "");
                  str = StyleMetrics.replace(str, xorDecode(""), "");
               }
               else if (isOpen&&!isClose)
               {
                  str=str.substring(0,str.lastIndexOf(""));
                  str=xorDecode("")+str;
                  if (str.indexOf(xorDecode(""))!=-1)
                  {
                     str = StyleMetrics.replace(str, xorDecode(""), xorDecode(""));
                  }
               }
               else
               {
                  str = str.substring(0, str.lastIndexOf(""));
                  if (str.indexOf(xorDecode(""))!=-1)
                  {
                     str = StyleMetrics.replace(str, xorDecode(""), xorDecode(""));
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
            if (con instanceof HttpURLConnection)
            {
               con.connect();
               ((HttpURLConnection) con).setInstanceFollowRedirects(false);
               int headerStatus=( (HttpURLConnection) con).getResponseCode();
               String contentType=con.getContentType();
               // take the charset from the content type header
               if (contentType!=null)
               {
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
               editor.setCaretPosition(0);
               newDocument.addDocumentListener(this);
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
            SwingUtilities.invokeLater(new HyperlinkListenerInstaller2(this));
         }

      }
      if (compressed)
      {
         compressed=false;
      }
      System.currentTimeMillis();

   }
   public String getCharset()
   {
      return charset;
   }
   public void setDefaultCharset(String s)
   {
      defaultCharset=s;
      if (s!=null)
      {
         charsetFromHeader=true;
         charset=s;
      }
   }
   public String getDefaultCharset()
   {
      return defaultCharset;
   }

}
