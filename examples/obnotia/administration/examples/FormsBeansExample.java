package obnotia.administration.examples;

import java.io.File;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

import obnotia.administration.pdfgenerator.PDFGeneratorOracleBean;
import obnotia.administration.renderers.EditorPanel;

/**
 * The two Oracle Forms beans as a form hosts them: the editor panel inside a visual bean, whose edits reach
 * the form as custom events, and the PDF bean writing the edited HTML to a file.
 * Run: java -cp target/classes:... obnotia.administration.examples.FormsBeansExample [out.pdf]
 */
public class FormsBeansExample {
   public static VBean host = new VBean();
   public static EditorPanel editorBean;

   /**
    * Builds the editor bean inside the host, types into it, and writes its HTML to the given file
    * as a PDF. Returns that same file.
    */
   public static File run(File pdf) {
      editorBean = new EditorPanel();
      host.add(editorBean);
      // Dispatch is switched on before any content change, so the edits below can reach the host
      // as custom events for main to print.
      editorBean.setDispatchEvents(true);
      editorBean.setHtml("<p>Written in the <b>Forms</b> editor bean</p>");
      editorBean.setEditable(true);
      // The caret is placed at offset 1 with nothing selected, so replaceSelection inserts "Text "
      // at that offset and replaces nothing.
      editorBean.getEditor().getEditorPane().setCaretPosition(1);
      editorBean.getEditor().getEditorPane().replaceSelection("Text ");

      PDFGeneratorOracleBean pdfBean = new PDFGeneratorOracleBean();
      pdfBean.setOpenGeneratedFileInPDFViewer(false);
      pdfBean.setCharset("ISO-8859-1");
      // The buffer must be opened before content is appended. Closing it is what writes the file,
      // here on an A4 page measured in millimetres.
      pdfBean.openContentBuffer();
      pdfBean.appendContentToContentBuffer(editorBean.getHtml());
      pdfBean.closeBufferAndGeneratePDF(pdf.getPath(), "A4", "mm");
      return pdf;
   }

   public static void main(String[] args) throws Exception {
      // With no argument the PDF goes to a new temporary file.
      File pdf = args.length > 0 ? new File(args[0]) : File.createTempFile("forms", ".pdf");
      run(pdf);
      for (CustomEvent event : host.getDispatchedEvents()) {
         System.out.println("custom event: " + event.getName());
      }
      System.out.println("PDF written: " + pdf + " (" + pdf.length() + " bytes)");
      // Exits explicitly, because an AWT thread started by the beans could otherwise keep the JVM
      // running.
      System.exit(0);
   }
}
