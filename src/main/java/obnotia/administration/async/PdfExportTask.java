/*
 * Runnable that lets a PDFExportSystem's export_ method run on whatever thread executes it.
 */
package obnotia.administration.async;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

class PdfExportTask implements Runnable{
    private final PDFExportSystem system;
    PdfExportTask(PDFExportSystem system){
        this.system= system;
    }

    @Override
    public void run() {
        system.export_();
    }
}
