/*
 * Builds PDF output from several kinds of input by configuring a fresh HtmlPdfWriter, loading the
 * input into a fresh EditorSettings and handing both to startExport or startExportDefault. Input
 * can be a location string, a URL, a base64 string, an InputStream, or an HTML or plain-text
 * string. Every generator reads the instance fields when it is called. Header and footer values
 * read from a loaded document are applied first, and the instance header, footer and first-page
 * header are applied after them, so the instance values win. A second path builds HTML in
 * contentBuffer: call openContentBuffer, then any append methods, then one
 * closeBufferAndGeneratePDF, which renders the buffer and empties it.
 */
package obnotia.administration.pdfgenerator;

import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JFileChooser;

import obnotia.administration.renderers.StyleMetrics;
import obnotia.administration.renderers.EditorSettings;
import obnotia.administration.renderers.docx.ContentModel;
import obnotia.administration.renderers.parsers.RtfConverter;
import obnotia.administration.renderers.pdfexport.HtmlPdfWriter;

public class PDFGenerator {
	
	/**
	 * Static, so a value set through any instance is seen by all instances.
	 */
	public static boolean verbose = false;
	
	/**
	 * Passed to the writer's setOutputPath only when non-null, read through getTTFFontFolderName
	 * at each call.
	 */
	String ttfFontFolderName = null;
	/**
	 * Passed to setOutputFormat only when non-null; main sets it from a fifth command-line
	 * argument.
	 */
	String charset = null;
	/**
	 * Copied onto the EditorSettings by setXmlMode only in the location-string and HTML-content
	 * generators; generatePDFFromDocxURL, the RTF-named generators and the plain-text generators
	 * do not pass it.
	 */
	boolean xmlMode = false;
	
	/**
	 * Shared by every append method and by closeBufferAndGeneratePDF; StringBuffer makes single
	 * appends synchronized, but appends from several threads can still interleave with each other.
	 */
	StringBuffer contentBuffer = new StringBuffer();
	
	/**
	 * Static like verbose, so setReplaceFontFamilyAutomatically on one instance changes it for
	 * all.
	 */
	public static String replaceFontFamily = null;
	/**
	 * Only a true value reaches the writer through setDropBreaks; false leaves the writer's own
	 * setting untouched.
	 */
	boolean discardEmptyPages = false;
	
	/**
	 * These override a loaded document's header and footer because each generator applies them
	 * after the document's values.
	 */
	String header = null;
	String footer = null;
	String firstPageHeader = null;
	
	/**
	 * generatePageNumbersText reaches setNoteHtml only while this flag is true.
	 */
	boolean generatePageNumbers = false;
	String generatePageNumbersText = null;
	
	/**
	 * Read through their getters and passed to the writer's setJustify, setKeepLines and
	 * setUnderlineText, in that order.
	 */
	boolean doNotBreakTables = false;
	boolean doNotBreakTableRows = false;
	boolean doNotBreakLists = false;
	
	/**
	 * Passed to setWriteInfo by every generator.
	 */
	boolean pdfaComplianceEnabled = true;
	boolean scaleToFitWidth = true;
	
	/**
	 * Applied through setMargins only to the PageSetup built by overloads that take a page format
	 * name and a unit; overloads given a PageFormat keep that format's margins.
	 */
	int marginTop = 20;
	int marginBottom = 20;
	int marginLeft = 25;
	int marginRight = 25;
	
	boolean fallbackEnabled = false;
	
	/**
	 * Sets an initial charset through decodeString, so the writer gets setOutputFormat unless
	 * setCharset(null) is called later.
	 */
	public PDFGenerator() {
		setCharset(decodeString(""));
	}
	
	public void setTTFFontFolderName(String ttfFontFolderName) {
		this.ttfFontFolderName = ttfFontFolderName;
	}
	
	public String getTTFFontFolderName() {
		return ttfFontFolderName;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	// Uses the page size and margins of the document when all of them are set.
	PageFormat createPageFormat(EditorSettings dc, PageFormat pageFormat) {
		// Zero passes each check, so a document with a zero margin still gets a new PageSetup. A
		// single negative value, such as marginTop = -1, returns the caller's pageFormat
		// unchanged, and that may be null.
		if (dc.pageWidth >= 0 && dc.pageHeight >= 0 && dc.marginLeft >= 0 && dc.marginRight >= 0 && dc.marginTop >= 0 && dc.marginBottom >= 0) {
			PageSetup pageSetup = new PageSetup();
			// Arguments run width, height, top, bottom, left, right, then two strings, and each
			// length goes through convertToInches first.
			pageSetup.configure(
				convertToInches(dc.pageWidth, decodeString("")), 
				convertToInches(dc.pageHeight, decodeString("")), 
				convertToInches(dc.marginTop, decodeString("")), 
				convertToInches(dc.marginBottom, decodeString("")), 
				convertToInches(dc.marginLeft, decodeString("")), 
				convertToInches(dc.marginRight, decodeString("")), 
				decodeString(""),
				decodeString("")
			);
			return pageSetup;
		} else {
			return pageFormat;
		}
	}
	
	/**
	 * Divides d by 72 times a factor picked by mode. With the factor left at 1.0, 144 gives 2.0;
	 * with 0.03937007874015748, 72 gives about 25.4; with 2.54, 182.88 gives 1.0. Only the first
	 * matching branch applies, and a null mode throws NullPointerException.
	 */
	double convertToInches(double d, String mode) {
		double coef = 1.0;
		if (mode.equalsIgnoreCase(decodeString(""))) {
			coef = 0.03937007874015748;
		} else if (mode.equalsIgnoreCase(decodeString(""))) {
			coef = 2.54;
		}
		// preserve the total of 72 points per 1 inch
		return (d / (72 * coef));
	}
	
	/**
	 * Lets the user choose the target file in a save dialog.
	 */
	public void generatePDFFromURL(String surl) {
		// Every failure, from creating the file through export, is caught and printed, so the
		// caller gets no sign that nothing was written.
		try {
			JFileChooser fileDialog = new JFileChooser();
			if(fileDialog == null) return;
			fileDialog.setDialogType(JFileChooser.SAVE_DIALOG);
			// showSaveDialog blocks until the dialog closes, and any result other than approve
			// writes nothing.
			if (fileDialog.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
				// The file is opened before the document loads, so a failed load can leave a
				// created, possibly empty file behind.
				java.io.FileOutputStream fos = new java.io.FileOutputStream(fileDialog.getSelectedFile());
				HtmlPdfWriter hpw = new HtmlPdfWriter();
				hpw.setJustify(isDoNotBreakTablesAcrossPages());
				hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
				hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
				if(charset != null) {
					hpw.setOutputFormat(charset);
				}
				if(getTTFFontFolderName() != null) {
					hpw.setOutputPath(getTTFFontFolderName());
				}
				hpw.setShrinkToFit(scaleToFitWidth);
				hpw.setWriteInfo(pdfaComplianceEnabled);
				EditorSettings dc = new EditorSettings();
				dc.setXmlMode(xmlMode);
				// Loads the input named by surl; the header, footer and first-page values checked
				// next come from this load.
				dc.loadLocation(surl);
				// The document's own values are set first so that the instance fields applied
				// below replace them.
				if(dc.headerHtml != null) {
					hpw.setHeaderHtml(dc.headerHtml);
				}
				if(dc.footerHtml != null) {
					hpw.setFooterHtml(dc.footerHtml);
				}
				if(dc.firstPageHeader != null) {
					hpw.setFirstPageHeader(dc.firstPageHeader);
				}
				if(dc.firstPageFooter != null) {
					hpw.setFirstPageFooter(dc.firstPageFooter);
				}
				// Only the first-page header has an instance override; a first-page footer read
				// from the document is always kept.
				if(firstPageHeader != null) {
					hpw.setFirstPageHeader(firstPageHeader);
				}
				if(header != null) {
					hpw.setHeaderHtml(header);
				}
				if(footer != null) {
					hpw.setFooterHtml(footer);
				}
				if(generatePageNumbers) {
					hpw.setNoteHtml(generatePageNumbersText);
				}
				if(discardEmptyPages) {
					hpw.setDropBreaks(discardEmptyPages);
				}
				// No PageFormat is passed and createPageFormat is not called, so the document's
				// page size is not applied on this path.
				hpw.startExportDefault(fos, dc);
			}
		} catch(Throwable t) {t.printStackTrace();}
	}
	
	/**
	 * Same steps as the dialog variant but writes to the named file through a buffered stream;
	 * failures are printed, not thrown.
	 */
	public void generatePDFFromURL(String surl, String pdfFileName) {
		try {
			File f = new File(pdfFileName);
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			EditorSettings dc = new EditorSettings();
			dc.setXmlMode(xmlMode);
			dc.loadLocation(surl);
			if(dc.headerHtml != null) {
				hpw.setHeaderHtml(dc.headerHtml);
			}
			if(dc.footerHtml != null) {
				hpw.setFooterHtml(dc.footerHtml);
			}
			if(dc.firstPageHeader != null) {
				hpw.setFirstPageHeader(dc.firstPageHeader);
			}
			if(dc.firstPageFooter != null) {
				hpw.setFirstPageFooter(dc.firstPageFooter);
			}
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			// Uses startExportDefault, so neither the caller nor the document supplies a page
			// format here.
			hpw.startExportDefault(fos, dc);
		} catch(Throwable t) {t.printStackTrace();}
	}
	
	/**
	 * Wraps the File overload so that its FileNotFoundException and any other failure are printed
	 * instead of thrown.
	 */
	public void generatePDFFromURL(String surl, String pdfFileName, PageFormat pageFormat) {
		try {
			File f = new File(pdfFileName);
			generatePDFFromURL(surl, f, pageFormat);
		} catch(Throwable t) {t.printStackTrace();}
	}
	
	/**
	 * Writes to a stream the caller owns. There is no try block, so load and export failures reach
	 * the caller.
	 */
	public void generatePDFFromURL(String surl, OutputStream fos, PageFormat pageFormat) throws FileNotFoundException {
		long time = System.currentTimeMillis();
		HtmlPdfWriter hpw = new HtmlPdfWriter();
		if(charset != null) {
			hpw.setOutputFormat(charset);
		}
		if(getTTFFontFolderName() != null) {
			hpw.setOutputPath(getTTFFontFolderName());
		}
		hpw.setJustify(isDoNotBreakTablesAcrossPages());
		hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
		hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
		EditorSettings dc = new EditorSettings();
		time = System.currentTimeMillis();
		dc.setXmlMode(xmlMode);
		dc.loadLocation(surl);
		time = System.currentTimeMillis();
		// Must run after loadLocation because it reads the page size and margins that the load
		// filled in.
		pageFormat = createPageFormat(dc, pageFormat);
		if(dc.headerHtml != null) {
			hpw.setHeaderHtml(dc.headerHtml);
		}
		if(dc.footerHtml != null) {
			hpw.setFooterHtml(dc.footerHtml);
		}
		if(dc.firstPageHeader != null) {
			hpw.setFirstPageHeader(dc.firstPageHeader);
		}
		if(dc.firstPageFooter != null) {
			hpw.setFirstPageFooter(dc.firstPageFooter);
		}
		if(firstPageHeader != null) {
			hpw.setFirstPageHeader(firstPageHeader);
		}
		if(header != null) {
			hpw.setHeaderHtml(header);
		}
		if(footer != null) {
			hpw.setFooterHtml(footer);
		}
		if(generatePageNumbers) {
			hpw.setNoteHtml(generatePageNumbersText);
		}
		if(discardEmptyPages) {
			hpw.setDropBreaks(discardEmptyPages);
		}
		hpw.setShrinkToFit(scaleToFitWidth);
		hpw.setWriteInfo(pdfaComplianceEnabled);
		hpw.startExport(fos, dc, pageFormat);
	}

	/**
	 * File form of the stream overload. The buffered file stream is opened before loading, and
	 * failures propagate to the caller.
	 */
	public void generatePDFFromURL(String surl, File pdfFileName, PageFormat pageFormat) throws FileNotFoundException {
		long time = System.currentTimeMillis();
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(pdfFileName));
		HtmlPdfWriter hpw = new HtmlPdfWriter();
		hpw.setJustify(isDoNotBreakTablesAcrossPages());
		hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
		hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
		if(charset != null) {
			hpw.setOutputFormat(charset);
		}
		if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
		}
		time = System.currentTimeMillis();
		EditorSettings dc = new EditorSettings();
		dc.setXmlMode(xmlMode);
		dc.loadLocation(surl);
		// A document that gives its full page size and margins replaces the caller's format here.
		pageFormat = createPageFormat(dc, pageFormat);
		if(dc.headerHtml != null) {
			hpw.setHeaderHtml(dc.headerHtml);
		}
		if(dc.footerHtml != null) {
			hpw.setFooterHtml(dc.footerHtml);
		}
		if(dc.firstPageHeader != null) {
			hpw.setFirstPageHeader(dc.firstPageHeader);
		}
		if(dc.firstPageFooter != null) {
			hpw.setFirstPageFooter(dc.firstPageFooter);
		}
		time = System.currentTimeMillis();
		if(firstPageHeader != null) {
			hpw.setFirstPageHeader(firstPageHeader);
		}
		if(header != null) {
			hpw.setHeaderHtml(header);
		}
		if(footer != null) {
			hpw.setFooterHtml(footer);
		}
		if(generatePageNumbers) {
			hpw.setNoteHtml(generatePageNumbersText);
		}
		if(discardEmptyPages) {
			hpw.setDropBreaks(discardEmptyPages);
		}
		hpw.setShrinkToFit(scaleToFitWidth);
		hpw.setWriteInfo(pdfaComplianceEnabled);
		hpw.startExport(fos, dc, pageFormat);
	}
	
	/**
	 * Builds a PageSetup from a named size, a unit and the instance margins, then goes through the
	 * file-name overload, so failures are printed. createPageFormat on that path can still replace
	 * the size and margins with the document's.
	 */
	public void generatePDFFromURL(String surl, String pdfFileName, String pageFormat, String unit) {
		PageSetup ps = new PageSetup();
		ps.setStandardSize(pageFormat, unit);
		ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
		generatePDFFromURL(surl, pdfFileName, ps);
	}
	
	/**
	 * Builds the PageSetup the same way, then hands it to the File overload, where the document's
	 * margins can overwrite these.
	 */
	public void generatePDFFromDocxURL(String sdocxurl, String pdfFileName, String pageFormat, String unit) throws FileNotFoundException, MalformedURLException {
		PageSetup ps = new PageSetup();
		ps.setStandardSize(pageFormat, unit);
		ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
		File pdfFile = new File(pdfFileName);
		generatePDFFromDocxURL(sdocxurl, pdfFile, ps);
	}
	
	/**
	 * The output file is opened before the URL string is parsed, so a malformed URL throws
	 * MalformedURLException after the file already exists.
	 */
	public void generatePDFFromDocxURL(String sdocxurl, File pdfFile, PageFormat pageFormat) throws FileNotFoundException, MalformedURLException {
		long time = System.currentTimeMillis();
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(pdfFile));
		HtmlPdfWriter hpw = new HtmlPdfWriter();
		hpw.setJustify(isDoNotBreakTablesAcrossPages());
		hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
		hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
		if(charset != null) {
			hpw.setOutputFormat(charset);
		}
		if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
		}
		time = System.currentTimeMillis();
		EditorSettings dc = new EditorSettings();
		URL docxURL = new URL(sdocxurl);
		dc.loadFromUrlWithSource(docxURL);
		time = System.currentTimeMillis();
		// Page size and margins from the document can replace the caller's format, as in the URL
		// generators.
		pageFormat = createPageFormat(dc, pageFormat);
		if(dc.headerHtml != null) {
			hpw.setHeaderHtml(dc.headerHtml);
		}
		if(dc.footerHtml != null) {
			hpw.setFooterHtml(dc.footerHtml);
		}
		if(dc.firstPageHeader != null) {
			hpw.setFirstPageHeader(dc.firstPageHeader);
		}
		if(dc.firstPageFooter != null) {
			hpw.setFirstPageFooter(dc.firstPageFooter);
		}
		// When the format is a PageSetup and the document gives all four margins, each margin is
		// multiplied by 0.3528 and truncated to int: 72 becomes 25 (from 25.4016) and 50 becomes
		// 17. This overrides margins from createPageFormat or from the String overload. If
		// createPageFormat kept the caller's PageSetup, that caller object is changed.
		if(pageFormat instanceof PageSetup && dc.marginLeft >= 0 && dc.marginRight >= 0 && dc.marginTop >= 0 && dc.marginBottom >= 0) {
			PageSetup ps = (PageSetup) pageFormat;
			ps.setMargins(
				(int) ((dc.marginLeft) * 0.3528),
				(int) ((dc.marginRight) * 0.3528),
				(int) ((dc.marginTop) * 0.3528),
				(int) ((dc.marginBottom) * 0.3528));
		}
		if(firstPageHeader != null) {
			hpw.setFirstPageHeader(firstPageHeader);
		}
		if(header != null) {
			hpw.setHeaderHtml(header);
		}
		if(footer != null) {
			hpw.setFooterHtml(footer);
		}
		if(generatePageNumbers) {
			hpw.setNoteHtml(generatePageNumbersText);
		}
		if(discardEmptyPages) {
			hpw.setDropBreaks(discardEmptyPages);
		}
		hpw.setShrinkToFit(scaleToFitWidth);
		hpw.setWriteInfo(pdfaComplianceEnabled);
		hpw.startExport(fos, dc, pageFormat);
	}
	
	/**
	 * Builds the PageSetup from the name, unit and instance margins, then uses the File overload,
	 * which throws its failures.
	 */
	public void generatePDFFromRTFURL(String sURL, String pdfFileName, String pageFormat, String unit) throws FileNotFoundException, MalformedURLException {
		PageSetup ps = new PageSetup();
		ps.setStandardSize(pageFormat, unit);
		ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
		File pdfFile = new File(pdfFileName);
		generatePDFFromRTFURL(sURL, pdfFile, ps);
	}
	
	/**
	 * No try block here, so failures from the PageFormat overload reach the caller.
	 */
	public void generatePDFFromRTFContentBase64String(String sBase64String, OutputStream pdfStream, String pageFormat, String unit) {
		PageSetup ps = new PageSetup();
		ps.setStandardSize(pageFormat, unit);
		ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
		generatePDFFromRTFContentBase64String(sBase64String, pdfStream, ps);
	}

	/**
	 * Stream counterpart of the base64 overload, with the same PageSetup construction.
	 */
	public void generatePDFFromRTFInputStream(InputStream fis, OutputStream pdfStream, String pageFormat, String unit) {
		PageSetup ps = new PageSetup();
		ps.setStandardSize(pageFormat, unit);
		ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
		generatePDFFromRTFInputStream(fis, pdfStream, ps);
	}
	
	/**
	 * Reads through loadFromUrl and never calls createPageFormat, so the page format is used
	 * exactly as given.
	 */
	public void generatePDFFromRTFURL(String sURL, File pdfFile, PageFormat pageFormat) throws FileNotFoundException, MalformedURLException {
		long time = System.currentTimeMillis();
		BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(pdfFile));
		HtmlPdfWriter hpw = new HtmlPdfWriter();
		hpw.setJustify(isDoNotBreakTablesAcrossPages());
		hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
		hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
		if(charset != null) {
			hpw.setOutputFormat(charset);
		}
		if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
		}
		time = System.currentTimeMillis();
		EditorSettings dc = new EditorSettings();
		URL rtfURL = new URL(sURL);
		dc.loadFromUrl(rtfURL);
		time = System.currentTimeMillis();
		if(dc.headerHtml != null) {
			hpw.setHeaderHtml(dc.headerHtml);
		}
		if(dc.footerHtml != null) {
			hpw.setFooterHtml(dc.footerHtml);
		}
		if(dc.firstPageHeader != null) {
			hpw.setFirstPageHeader(dc.firstPageHeader);
		}
		if(dc.firstPageFooter != null) {
			hpw.setFirstPageFooter(dc.firstPageFooter);
		}
		if(firstPageHeader != null) {
			hpw.setFirstPageHeader(firstPageHeader);
		}
		if(header != null) {
			hpw.setHeaderHtml(header);
		}
		if(footer != null) {
			hpw.setFooterHtml(footer);
		}
		if(generatePageNumbers) {
			hpw.setNoteHtml(generatePageNumbersText);
		}
		if(discardEmptyPages) {
			hpw.setDropBreaks(discardEmptyPages);
		}
		hpw.setShrinkToFit(scaleToFitWidth);
		hpw.setWriteInfo(pdfaComplianceEnabled);
		hpw.startExport(fos, dc, pageFormat);
	}
	
	/**
	 * Writes to the caller's stream without adding a buffer. The string goes to loadEncoded, and
	 * the page format is used as given.
	 */
	public void generatePDFFromRTFContentBase64String(String sBase64String, OutputStream pdfStream, PageFormat pageFormat) {
		long time = System.currentTimeMillis();
		OutputStream fos = pdfStream;
		HtmlPdfWriter hpw = new HtmlPdfWriter();
		hpw.setJustify(isDoNotBreakTablesAcrossPages());
		hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
		hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
		if(charset != null) {
			hpw.setOutputFormat(charset);
		}
		if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
		}
		time = System.currentTimeMillis();
		EditorSettings dc = new EditorSettings();
		dc.loadEncoded(sBase64String);
		time = System.currentTimeMillis();
		if(dc.headerHtml != null) {
			hpw.setHeaderHtml(dc.headerHtml);
		}
		if(dc.footerHtml != null) {
			hpw.setFooterHtml(dc.footerHtml);
		}
		if(dc.firstPageHeader != null) {
			hpw.setFirstPageHeader(dc.firstPageHeader);
		}
		if(dc.firstPageFooter != null) {
			hpw.setFirstPageFooter(dc.firstPageFooter);
		}
		if(firstPageHeader != null) {
			hpw.setFirstPageHeader(firstPageHeader);
		}
		if(header != null) {
			hpw.setHeaderHtml(header);
		}
		if(footer != null) {
			hpw.setFooterHtml(footer);
		}
		if(generatePageNumbers) {
			hpw.setNoteHtml(generatePageNumbersText);
		}
		if(discardEmptyPages) {
			hpw.setDropBreaks(discardEmptyPages);
		}
		hpw.setShrinkToFit(scaleToFitWidth);
		hpw.setWriteInfo(pdfaComplianceEnabled);
		hpw.startExport(fos, dc, pageFormat);
	}

	/**
	 * Loads everything through loadFromStream. The caller owns both streams, and this method does
	 * not close either.
	 */
	public void generatePDFFromRTFInputStream(InputStream fis, OutputStream pdfStream, PageFormat pageFormat) {
		long time = System.currentTimeMillis();
		OutputStream fos = pdfStream;
		HtmlPdfWriter hpw = new HtmlPdfWriter();
		hpw.setJustify(isDoNotBreakTablesAcrossPages());
		hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
		hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
		if(charset != null) {
			hpw.setOutputFormat(charset);
		}
		if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
		}
		time = System.currentTimeMillis();
		EditorSettings dc = new EditorSettings();
		dc.loadFromStream(fis);
		time = System.currentTimeMillis();
		if(dc.headerHtml != null) {
			hpw.setHeaderHtml(dc.headerHtml);
		}
		if(dc.footerHtml != null) {
			hpw.setFooterHtml(dc.footerHtml);
		}
		if(dc.firstPageHeader != null) {
			hpw.setFirstPageHeader(dc.firstPageHeader);
		}
		if(dc.firstPageFooter != null) {
			hpw.setFirstPageFooter(dc.firstPageFooter);
		}
		if(firstPageHeader != null) {
			hpw.setFirstPageHeader(firstPageHeader);
		}
		if(header != null) {
			hpw.setHeaderHtml(header);
		}
		if(footer != null) {
			hpw.setFooterHtml(footer);
		}
		if(generatePageNumbers) {
			hpw.setNoteHtml(generatePageNumbersText);
		}
		if(discardEmptyPages) {
			hpw.setDropBreaks(discardEmptyPages);
		}
		hpw.setShrinkToFit(scaleToFitWidth);
		hpw.setWriteInfo(pdfaComplianceEnabled);
		hpw.startExport(fos, dc, pageFormat);
	}

	public void setXMLMode(boolean flag) {
		this.xmlMode = flag;
	}

	public boolean getXMLMode() {
		return xmlMode;
	}

	/**
	 * Nothing is loaded, so only the instance header and footer apply. Content goes through
	 * setContent, xmlMode is not used, and failures are printed.
	 */
	public void generatePDFFromPlainTextContent(String content, OutputStream fos, PageFormat pageFormat) {
		try {
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			EditorSettings dc = new EditorSettings();
			dc.setContent(content);
			hpw.startExport(fos, dc, pageFormat);
		} catch(Throwable t) {t.printStackTrace();}
	}

	/**
	 * Differs from the PageFormat overload only in building the PageSetup from a named size, a
	 * unit and the instance margins.
	 */
	public void generatePDFFromContent(String content, OutputStream fos, String pageFormat, String unit) {
		try {
			PageSetup ps = new PageSetup();
			ps.setStandardSize(pageFormat, unit);
			ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			EditorSettings dc = new EditorSettings();
			dc.setXmlMode(xmlMode);
			// Content goes through setHtml, whereas the plain-text generators use setContent.
			dc.setHtml(content);
			hpw.startExport(fos, dc, ps);
		} catch(Throwable t) {t.printStackTrace();}
	}

	/**
	 * Empties the content buffer.
	 */
	public void openContentBuffer() {
		// Has the same effect as clearContentBuffer; without it, appends left from an earlier
		// unfinished series would become part of the next PDF.
		contentBuffer.setLength(0);
	}
	
	/**
	 * Appended unchanged, with no escaping, so the caller must pass ready markup.
	 */
	public void appendHTMLContentToContentBuffer(String content) {
		contentBuffer.append(content);
	}
	
	public void appendPlainTextContentToContentBuffer(String content) {
		// Converted by StyleMetrics.textToHtml before joining the buffer.
		contentBuffer.append(StyleMetrics.textToHtml(content));
	}
	
	public void appendDocxToContentBuffer(URL documentURL) {
		// ContentModel takes the URL at construction; removeMarkers strips three marker strings
		// from its text before the append.
		ContentModel cm = new ContentModel(documentURL);
		contentBuffer.append(removeMarkers(cm.getText()));
	}
	
	public void appendDocxToContentBuffer(File documentFile) {
		// File form of the URL overload, with the same marker removal.
		ContentModel cm = new ContentModel(documentFile);
		contentBuffer.append(removeMarkers(cm.getText()));
	}
	
	/**
	 * Errors while reading the URL are ignored.
	 */
	public void appendRTFFileToContentBuffer(URL url) {
		// The append is the final step, so any failure leaves the buffer as it was.
		try {
			java.net.URLConnection urlc = url.openConnection();
			InputStream is = urlc.getInputStream();
			RtfConverter rtf = new RtfConverter(is);
			contentBuffer.append(removeMarkers(rtf.html.toString()));
		} catch(Throwable t) {}
	}
	
	public void appendRTFFileToContentBuffer(InputStream fis) {
		// Unlike the URL overload, failures from RtfConverter propagate to the caller.
		RtfConverter rtf = new RtfConverter(fis);
		contentBuffer.append(removeMarkers(rtf.html.toString()));
	}
	
	public void appendRTFBase64EncodedStringToContentBuffer(String encodedContent) {
		// Null input is ignored. A failed base64 decode or conversion is swallowed, and the buffer
		// stays unchanged because the append comes last.
		if(encodedContent == null) return;
		try {
			appendRTFFileToContentBuffer(new ByteArrayInputStream(StyleMetrics.decodeBase64(encodedContent)));
		} catch(Throwable t) {}
	}
	
	/**
	 * The header is URL-encoded before it is appended.
	 */
	public void appendAlternativeHeaderToContentBuffer(String newHeader) {
		// Places the encoded header between two marker strings from decodeString; the one-argument
		// URLEncoder.encode uses the platform default charset.
		contentBuffer.append(decodeString(""))
				.append(URLEncoder.encode(newHeader))
				.append(decodeString(""));
	}
	
	public void addFileAttachmentToContentBuffer(String attachmentName, URL attachmentURL) {
		// A null URL adds nothing, while a null name becomes an empty string so the entry is still
		// written.
		if(attachmentURL == null) return;
		if(attachmentName == null) {
			attachmentName = "";
		}
		// Builds the entry as name, marker, URL text, marker, then appends it in one call.
		contentBuffer.append(new StringBuffer().append(attachmentName)
				.append(decodeString(""))
				.append(attachmentURL.toString())
				.append(decodeString("")).toString());
	}
	
	/**
	 * The footer is URL-encoded before it is appended.
	 */
	public void appendAlternativeFooterToContentBuffer(String newFooter) {
		// Same layout as the alternative header: marker, URL-encoded footer, marker.
		contentBuffer.append(new StringBuffer().append(decodeString(""))
				.append(URLEncoder.encode(newFooter))
				.append(decodeString("")).toString());
	}
	
	public void addPageBreakToContentBuffer() {
		// Appends a single marker string from decodeString.
		contentBuffer.append(decodeString(""));
	}
	
	/**
	 * Generates the PDF from the content buffer and clears the buffer afterwards.
	 */
	public void closeBufferAndGeneratePDF(OutputStream fos, String pageFormat, String unit) {
		// generatePDFFromContent catches its own failures, so the buffer is emptied whether or not
		// a PDF was produced.
		generatePDFFromContent(contentBuffer.toString(), fos, pageFormat, unit);
		clearContentBuffer();
	}

	/**
	 * Generates the PDF from the content buffer and clears the buffer afterwards.
	 */
	public void closeBufferAndGeneratePDF(OutputStream fos, PageFormat pageFormat) {
		// Stream and PageFormat form; the format is passed through unchanged.
		generatePDFFromContent(contentBuffer.toString(), fos, pageFormat);
		clearContentBuffer();
	}

	/**
	 * Generates the PDF from the content buffer and clears the buffer afterwards.
	 */
	public void closeBufferAndGeneratePDF(String pdfFileName, String pageFormat, String unit) {
		// File-name form; generatePDFFromContent creates the file and builds the PageSetup.
		generatePDFFromContent(contentBuffer.toString(), pdfFileName, pageFormat, unit);
		clearContentBuffer();
	}

	public void clearContentBuffer() {
		contentBuffer.setLength(0);
	}
	
	String removeMarkers(String input) {
		// Three nested replaceAllOccurrences calls each replace one marker with an empty string;
		// the innermost call runs first.
		return StyleMetrics.replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(StyleMetrics.replaceAllOccurrences(
			input, decodeString(""), ""), decodeString(""), ""), decodeString(""), "");
	}
	
	public void setReplaceFontFamilyAutomatically(String fontFamilyName) {
		// Writes the static field, so the choice applies to every instance, not just this one.
		replaceFontFamily = fontFamilyName;
	}
	
	public void setDiscardEmptyPages(boolean discardEmptyPages) {
		this.discardEmptyPages = discardEmptyPages;
	}
	
	/**
	 * Applied after any first-page header read from a document, so it takes precedence.
	 */
	public void setFirstPageHeader(String header) {
		this.firstPageHeader = header;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
	
	/**
	 * The text is stored even when the flag is false, but it reaches the writer only while the
	 * flag is true.
	 */
	public void setGeneratePageNumbers(boolean generatePageNumbers, String generatePageNumbersText) {
		this.generatePageNumbers = generatePageNumbers;
		this.generatePageNumbersText = generatePageNumbersText;
	}
	
	/**
	 * Read at generation time and passed to setJustify.
	 */
	public void setDoNotBreakTablesAcrossPages(boolean flag) {
		this.doNotBreakTables = flag;
	}
	
	/**
	 * Read at generation time and passed to setKeepLines.
	 */
	public void setDoNotBreakTableRowsAcrossPages(boolean flag) {
		this.doNotBreakTableRows = flag;
	}
	
	public boolean isDoNotBreakTableRowsAcrossPages() {
		return doNotBreakTableRows;
	}
	
	public boolean isDoNotBreakTablesAcrossPages() {
		return doNotBreakTables;
	}
	
	/**
	 * Read at generation time and passed to setUnderlineText.
	 */
	public void setDoNotBreakListsAcrossPages(boolean flag) {
		this.doNotBreakLists = flag;
	}
	
	public boolean isDoNotBreakListsAcrossPages() {
		return doNotBreakLists;
	}
	
	public void setFooter(String footer) {
		this.footer = footer;
	}

	/**
	 * Renders an HTML string with the given format unchanged. It loads no document, so only the
	 * instance header and footer apply.
	 */
	public void generatePDFFromContent(String content, OutputStream fos, PageFormat pageFormat) {
		try {
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			EditorSettings dc = new EditorSettings();
			dc.setXmlMode(xmlMode);
			dc.setHtml(content);
			hpw.startExport(fos, dc, pageFormat);
		} catch(Throwable t) {t.printStackTrace();}
	}

	/**
	 * Opens the named file before the writer is configured; failures, including a file that cannot
	 * be created, are printed.
	 */
	public void generatePDFFromContent(String content, String pdfFileName, String pageFormat, String unit) {
		try {
			PageSetup ps = new PageSetup();
			ps.setStandardSize(pageFormat, unit);
			ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
			File f = new File(pdfFileName);
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			EditorSettings dc = new EditorSettings();
			dc.setXmlMode(xmlMode);
			dc.setHtml(content);
			hpw.startExport(fos, dc, ps);
		} catch(Throwable t) {t.printStackTrace();}
	}

	/**
	 * Plain-text counterpart of the stream generatePDFFromContent, using setContent and a
	 * PageSetup built from the name, unit and instance margins.
	 */
	public void generatePDFFromPlainTextContent(String content, OutputStream fos, String pageFormat, String unit) {
		try {
			PageSetup ps = new PageSetup();
			ps.setStandardSize(pageFormat, unit);
			ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			EditorSettings dc = new EditorSettings();
			dc.setContent(content);
			hpw.startExport(fos, dc, ps);
		} catch(Throwable t) {t.printStackTrace();}
	}

	/**
	 * File-name form of the plain-text generator; the file is created before the writer is
	 * configured.
	 */
	public void generatePDFFromPlainTextContent(String content, String pdfFileName, String pageFormat, String unit) {
		try {
			PageSetup ps = new PageSetup();
			ps.setStandardSize(pageFormat, unit);
			ps.setMargins(marginLeft, marginRight, marginTop, marginBottom);
			File f = new File(pdfFileName);
			BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(f));
			HtmlPdfWriter hpw = new HtmlPdfWriter();
			if(charset != null) {
				hpw.setOutputFormat(charset);
			}
			if(getTTFFontFolderName() != null) {
				hpw.setOutputPath(getTTFFontFolderName());
			}
			hpw.setJustify(isDoNotBreakTablesAcrossPages());
			hpw.setKeepLines(isDoNotBreakTableRowsAcrossPages());
			hpw.setUnderlineText(isDoNotBreakListsAcrossPages());
			if(firstPageHeader != null) {
				hpw.setFirstPageHeader(firstPageHeader);
			}
			if(header != null) {
				hpw.setHeaderHtml(header);
			}
			if(footer != null) {
				hpw.setFooterHtml(footer);
			}
			if(generatePageNumbers) {
				hpw.setNoteHtml(generatePageNumbersText);
			}
			if(discardEmptyPages) {
				hpw.setDropBreaks(discardEmptyPages);
			}
			hpw.setShrinkToFit(scaleToFitWidth);
			hpw.setWriteInfo(pdfaComplianceEnabled);
			EditorSettings dc = new EditorSettings();
			dc.setContent(content);
			hpw.startExport(fos, dc, ps);
		} catch(Throwable t) {t.printStackTrace();}
	}

	/**
	 * Read by every generator and passed to setWriteInfo.
	 */
	public void setPDFAComplianceEnabled(boolean pdfaComplianceEnabled) {
		this.pdfaComplianceEnabled = pdfaComplianceEnabled;
	}

	public boolean isPDFAComplianceEnabled() {
		return pdfaComplianceEnabled;
	}
	
	/**
	 * Default value is true.
	 */
	public void setScaleToFitWidth(boolean flag) {
		// Passed to setShrinkToFit by each generator at call time.
		this.scaleToFitWidth = flag;
	}
	
	/**
	 * Stored for later. Only methods that build a PageSetup from a named size pass these on,
	 * through setMargins in left, right, top, bottom order.
	 */
	public void setMarginsForStandardPageFormat(int ileft, int iright, int itop, int ibot) {
		this.marginLeft = ileft;
		this.marginRight = iright;
		this.marginTop = itop;
		this.marginBottom = ibot;
	}
	
	/** Command-line arguments:
      * URL, PDFFileName, paperFormat, unit, charset ; all after PDFFileName are optional.
     */
	public static void main(String args[]) {
		// With two arguments the format and unit come from decodeString, and with three only the
		// unit does. A fifth argument sets the charset before generation. Any other count,
		// including none, prints four lines.
		long time = System.currentTimeMillis();
		PDFGenerator pdfg = new PDFGenerator();
		time = System.currentTimeMillis();
		if(args != null && args.length > 0) {
			if(args.length == 2) {
				pdfg.generatePDFFromURL(args[0], args[1], decodeString(""), decodeString(""));
			} else if(args.length == 3) {
				pdfg.generatePDFFromURL(args[0], args[1], args[2], decodeString(""));
			} else if(args.length == 4) {
				pdfg.generatePDFFromURL(args[0], args[1], args[2], args[3]);
			} else if(args.length == 5) {
				pdfg.setCharset(args[4]);
				pdfg.generatePDFFromURL(args[0], args[1], args[2], args[3]);
			} else {
				System.out.println(decodeString(""));
				System.out.println(decodeString(""));
				System.out.println(decodeString(""));
				System.out.println(decodeString(""));}
		} else {
			System.out.println(decodeString(""));
			System.out.println(decodeString(""));
			System.out.println(decodeString(""));
			System.out.println(decodeString(""));
		}
		// Reached on every branch, so the exit status is 0 even after a failed generation, because
		// the overload used prints failures instead of throwing.
		System.exit(0);
	}
	
	// XORs each character with a repeating five-value key.
	private static String decodeString(String s) {
		// Empty input comes back unchanged, and a null argument throws NullPointerException at
		// length().
		if (s.length() == 0) return s;
		// Works on the array from toCharArray, so the argument string itself is not altered.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		int pending;
		// pending drives the outer loop: when set, the loop returns once i reaches length; when
		// clear, one character is processed.
		if (length <= 1) {
			pending = 0;
		} else {
			pending = 1;
		}
		while (true) {
			if (pending != 0) {
				if (i >= length) {
					return new String(chars);
				}
				pending = 0;
				continue;
			}
			char[] target = chars;
			int index = i;
			while (true) {
				char c = target[index];
				int key;
				// The key depends only on position: index 7 uses case 2 because 7 % 5 = 2, and
				// index 10 wraps back to case 0.
				switch (i % 5) {
					case 0:
						key = 110;
						break;
					case 1:
						key = 28;
						break;
					case 2:
						key = 27;
						break;
					case 3:
						key = 51;
						break;
					default:
						key = 101;
						break;
				}
				// XOR is its own inverse, so passing the result through this method again restores
				// the input.
				target[index] = (char) (c ^ key);
				i++;
				// length is never zero at this point, so the inner loop always ends after one
				// character and control returns to the outer loop.
				if (length != 0) {
					pending = 1;
					break;
				}
				target = chars;
				index = length;
			}
		}
	}
	
}
