/*
 * Keeps an editor's settings and a file name so that a later export_ call can pass that name to
 * the editor's exportPdf with no further arguments.
 */
package obnotia.administration.editors.pdfexport;

import obnotia.administration.renderers.EditorSettings;

/**
 * Exports an editor's document to a PDF file.
 */
public class PDFExportSystem {
   private final EditorSettings editor;
   private final String fileName;

   public PDFExportSystem(EditorSettings editor, String fileName) {
      this.editor = editor;
      this.fileName = fileName;
   }

   public void export_() {
      editor.exportPdf(fileName);
   }
}
