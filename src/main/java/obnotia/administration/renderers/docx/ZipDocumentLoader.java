/*
 * Reads named XML parts from a ZIP archive, given as a URL or a local file, into a DOM document.
 * It then walks that document with a NodeWalker whose visitor is a DocxRenderer. The entry name
 * chooses how the result is used: applyOutput sets the model's body, renderPass(true) appends to
 * its trailer, walkDocument keeps no returned text, and renderGroup stores the text as an item's
 * value. Every render method walks the field document, so it must follow a parse. Each renderer
 * gets zipFile when it is set, and sourceUrl otherwise.
 */
package obnotia.administration.renderers.docx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ZipDocumentLoader {
	
	/**
	 * Holds the most recently parsed part; a parse replaces it, and every render method reads it.
	 */
	Document document;
	/**
	 * The render methods write into this model, and the URL loader reads its item lists.
	 */
	ContentModel model;
	
	// set right before the loader closes the ZIP stream itself
	boolean closing = false;
	ZipInputStream zipStream;
	URL sourceUrl;
	/**
	 * Set only by loadFromFile; when it is non-null, renderers are given the archive instead of
	 * the source URL.
	 */
	ZipFile zipFile;
	
	/**
	 * Created on the first loadFromXmlString call and then shared by every loader instance.
	 */
	static DocumentBuilder sharedBuilder;
	static DocumentBuilderFactory sharedFactory = DocumentBuilderFactory.newInstance();
	static EmptyEntityResolver sharedResolver = new EmptyEntityResolver();

		
	/**
	 * Creates a loader that is not bound to any content model.
	 */
	public ZipDocumentLoader() {
	}
	
	/**
	 * Creates a loader that stores what it renders in the given model.
	 */
	public ZipDocumentLoader(ContentModel model) {
		this.model = model;
	}
	
	/**
	 * Reads the known entries and the entries of the model's items
	 * from a ZIP archive.
	 * 
	 * @param url	A URL to a ZIP file to download and parse.
	 */
	 public void loadFromUrl (URL url) {
		 
		 DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		 DocumentBuilder docBuilder;
		 InputStream inputStream;
		 ZipInputStream zipStream;
		 ZipEntry zipEntry;
		 
		 closing = false;
		 
		 try {
			 	docBuilder = docBuilderFactory.newDocumentBuilder();
			 	// Gives every external entity empty content, so parsing reads only the ZIP entry
			 	// itself.
			 	docBuilder.setEntityResolver(new EmptyEntityResolver());
			 	sourceUrl = url;
			 	inputStream = url.openConnection().getInputStream();
			 	// The local stream is also stored in the field so that the close step after the
			 	// loop can reach it.
			 	zipStream = new LoaderZipInputStream(this, inputStream);		
			 	this.zipStream = zipStream;
			 		
			 	// Each getNextEntry call positions the stream at that entry's data, so parse reads
			 	// only the current entry. Passes therefore run in archive order, not in the order
			 	// of the checks below.
			 	while ((zipEntry = zipStream.getNextEntry()) != null) {
			 						 				
			 		// The four name checks are independent ifs, each comparing against a name
			 		// decoded from the key.
			 		if (zipEntry != null && zipEntry.getName().equals(unscramble(""))) {			 		
			 			this.document = docBuilder.parse(zipStream);			 			
			 			applyOutput();
			 		}
			 		if (zipEntry != null && zipEntry.getName().equals(unscramble(""))) {
			 			this.document = docBuilder.parse(zipStream);			 			
			 			walkDocument();
			 		}
			 		if (zipEntry != null && zipEntry.getName().equals(unscramble(""))) {
			 			this.document = docBuilder.parse(zipStream);			 			
			 			renderPass(true);
			 		}
			 		if (zipEntry != null && zipEntry.getName().equals(unscramble(""))) {
			 			this.document = docBuilder.parse(zipStream);			 			
			 			renderPass(true);
			 		}
			 		// An item's entry is found by a decoded prefix plus its path; a null path is
			 		// appended as the text null.
			 		for (int i = 0; i < model.inlineItems.size(); i++) {
			 			ItemInfo item = (ItemInfo)model.inlineItems.elementAt(i);			 			
			 			if (zipEntry.getName().equals(new StringBuffer().append(unscramble("")).append(item.path).toString())) {
			 				document = docBuilder.parse(zipStream);
			 				renderGroup(item);
			 			}
			 		}
			 		for (int i = 0; i < model.blockItems.size(); i++) {
			 			ItemInfo item = (ItemInfo)model.blockItems.elementAt(i);			 			
			 			if (zipEntry.getName().equals(new StringBuffer().append(unscramble("")).append(item.path).toString())) {
			 				document = docBuilder.parse(zipStream);
			 				renderGroup(item);
			 			}
			 		}
			 	}
		 } catch (SAXParseException spe) {
			 spe.printStackTrace();
		 } catch (SAXException sxe) {
			 sxe.getException();		 
		 } catch (ParserConfigurationException pce) {
			 pce.printStackTrace();
		 } catch (IOException ioe) {
			 ioe.printStackTrace();
		 }
		 // Runs after a caught exception too; closing is set before close so the stream can tell a
		 // close by the loader from any other close.
		 try {
			 if (this.zipStream != null) {
				 	closing = true;
				 	this.zipStream.close();
			 }
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
	 }
	 
	 
	 /**
	  * Load the content from the URL reference.
	  */
	 public void loadFromUrlText(String value) {
		 // A malformed URL throws here, is printed, and nothing is loaded.
		 try {
			 loadFromUrl(new URL(value));
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
	 }
	 
	 
	 /**
	  * Reads the known entries from a local ZIP file. Unlike
	  * loadFromUrl, the entries of the model's items are not read.
	  */
	public void loadFromFile(File f) {
		 	// Unlike loadFromUrl, entries are looked up by name, so the four passes always run in
		 	// this fixed order and a missing entry is skipped.
		 	DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		 	DocumentBuilder docBuilder;
		 	InputStream inputStream;
			ZipEntry zipEntry;
		 	
		 	try {
		 		docBuilder = docBuilderFactory.newDocumentBuilder();
		 		docBuilder.setEntityResolver(new EmptyEntityResolver());
		 		zipFile = new ZipFile(f);		 	
			 	
			 	zipEntry = zipFile.getEntry(unscramble(""));		 				 	
			 	if (zipEntry != null) {		 		
			 		inputStream = zipFile.getInputStream(zipEntry);
			 		document = docBuilder.parse(inputStream);
			 		// Each part's stream is closed before rendering, because the whole document
			 		// has already been parsed.
			 		inputStream.close();
			 		applyOutput();
			 	}
			 	zipEntry = zipFile.getEntry(unscramble(""));
			 	if (zipEntry != null) {
			 		inputStream = zipFile.getInputStream(zipEntry);			 		
			 		document = docBuilder.parse(inputStream);
			 		inputStream.close();
			 		walkDocument();
			 	}
			 	zipEntry = zipFile.getEntry(unscramble(""));
			 	if (zipEntry != null) {
			 		inputStream = zipFile.getInputStream(zipEntry);			 		
			 		document = docBuilder.parse(inputStream);
			 		inputStream.close();
			 		renderPass(true);
			 	}
			 	zipEntry = zipFile.getEntry(unscramble(""));
			 	if (zipEntry != null) {
			 		inputStream = zipFile.getInputStream(zipEntry);			 		
			 		document = docBuilder.parse(inputStream);
			 		inputStream.close();
			 		renderPass(true);
			 	}
		 	} catch (SAXParseException spe) {
		 		spe.printStackTrace();
		 	} catch (SAXException sxe) {
		 		sxe.getException();		 
		 	} catch (ParserConfigurationException pce) {
		 		pce.printStackTrace();
		 	} catch (IOException ioe) {
		 		ioe.printStackTrace();
		 	}		 	
		 	try {
		 		if (zipStream != null) {
		 			closing = true;
		 			zipStream.close();
		 		}
		 		// The archive is closed, but the field keeps its reference, so later render calls
		 		// still pass it to renderers.
		 		if (zipFile != null) {
		 			zipFile.close();
		 		}
		 	} catch (Throwable t) {
		 		t.printStackTrace();
		 	}
	 }
		 
	
	/**
	 * Parses the given XML text, prefixed with a fixed header line.
	 * Parse problems are shown in a message dialog.
	 */
	public void loadFromXmlString(String xml) {
	 	String resource = unscramble("");
		// The header and a newline come before the caller's text; for example, <a/> is parsed as
		// the header, a line break, then <a/>.
		String document_xml = new StringBuffer().append(resource).append("\n").append(xml).toString();
		
		try {
			// The builder, its resolver and its error handler are set up only once, then reused
			// across calls.
			if (sharedBuilder == null) {
				sharedBuilder = sharedFactory.newDocumentBuilder();
				sharedBuilder.setEntityResolver(sharedResolver);
				sharedBuilder.setErrorHandler(new SilentErrorHandler());
			}
			document = sharedBuilder.parse(new InputSource(new StringReader(document_xml)));
		} catch (Throwable t) {
			// Any failure, including failure to create the builder, is shown in a dialog, and
			// document keeps its earlier value.
			JOptionPane.showMessageDialog(
					null, 
					new StringBuffer().append(unscramble("")).append(t.getMessage()).toString(), 
					unscramble(""), 
					JOptionPane.ERROR_MESSAGE);
		}
	}
	 
	 
	 /**
	  * Renders the current document through an {@link InfoModel},
	  * so that the result becomes the value of the given item.
	  */
	 public void renderGroup(ItemInfo item) {

		 NodeWalker walker;
		 DocxRenderer renderer;
		 Object f = null;
		 
		 // InfoModel routes setBody to the item's value, so the rendered text lands in the item
		 // rather than in this loader's model.
		 ContentModel group = new InfoModel(this, item, item);
		 
		 try {
			 walker = new NodeWalker(document);
			 renderer = new DocxRenderer(group);
			 // The renderer starts from an empty output buffer for each group.
			 renderer.output = new StringBuffer("");
			 if (zipFile != null) {
				 renderer.setZipFile(zipFile);
			 } else {
				 renderer.setSourceUrl(sourceUrl);
			 }
			 walker.setVisitor(renderer);
			 walker.walk(document.getDocumentElement());			 
			 // describe is read only after the walk has visited the whole tree.
			 group.setBody(renderer.describe());
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
	 }
	 	 
	 
	 /**
	  * Renders the current document into a new {@link UrlModel}
	  * created from the source URL.
	  */	 
	 public void renderDocument() {

		 NodeWalker walker;
		 DocxRenderer renderer;
		 Object f = null;
		 
		 // Building a UrlModel runs the full URL constructor of ContentModel, which reads the
		 // source URL again with a new reader and loader.
		 ContentModel document_model = new UrlModel(this, sourceUrl);
		 
		 try {
			 walker = new NodeWalker(document);
			 renderer = new DocxRenderer(document_model);
			 if (zipFile != null) {
				 renderer.setZipFile(zipFile);
			 } else {
				 renderer.setSourceUrl(sourceUrl);
			 }
			 walker.setVisitor(renderer);
			 walker.walk(document.getDocumentElement());
			 document_model.setBody(renderer.describe());
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
	 }
	 
	 
	 /**
	  * Renders the current document. Optionally appends the
	  * rendered text onto this loader's {@link ContentModel}.
	  */
	 public void renderPass(boolean append) {

		 NodeWalker walker;
		 DocxRenderer renderer;
		 
		 try {
			 walker = new NodeWalker(document);
			 // The append flag is given to the renderer as well, and the same flag decides below
			 // whether the text goes to the trailer.
			 renderer = new DocxRenderer(model, append);
			 if (zipFile != null) {
				 renderer.setZipFile(zipFile);
			 } else {
				 renderer.setSourceUrl(sourceUrl);
			 }
			 walker.setVisitor(renderer);
			 walker.walk(document.getDocumentElement());
			 if (append) {
				 // The text goes to the trailer through appendText, so each part is added after
				 // the ones before it.
				 model.appendText(renderer.describe());
			 }
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
	 }
	 
	 	 
	 /**
	  * Walks the document but stores none of the returned text; only what the renderer does with
	  * the model during the walk remains.
	  */
	 public void walkDocument() {	
		 	NodeWalker walker;
			DocxRenderer renderer;
	    	try {
	    		walker = new NodeWalker(document);
	    		renderer = new DocxRenderer(model);
	    		if (zipFile != null) {
	    			renderer.setZipFile(zipFile);
	    		} else {
	    			renderer.setSourceUrl(sourceUrl);
	    		}
	    		walker.setVisitor(renderer);
	    		walker.walk(document.getDocumentElement());
	    	} catch (Throwable t) {
	    		t.printStackTrace();
	    	}
	 }
	 
	 
	 /**
	  * Renders the current document and stores the result as the
	  * body text of this loader's {@link ContentModel}.
	  */
	 public void applyOutput() {	
		 	NodeWalker walker;
		 	DocxRenderer renderer;
	    	try {
	    		walker = new NodeWalker(document);
	    		renderer = new DocxRenderer(model);
	    		if (zipFile != null) {
	    			renderer.setZipFile(zipFile);
	    		} else {
	    			renderer.setSourceUrl(sourceUrl);
	    		}
	    		walker.setVisitor(renderer);
	    		walker.walk(document.getDocumentElement());	    		
	    		// Replaces the whole body, so a later applyOutput call overwrites what an earlier
	    		// one stored.
	    		model.setBody(renderer.describe());
	    	} catch (Throwable t) {
	    		t.printStackTrace();
	    	}
	 }
	 
	 
	 public static void main(String[] args) {
	 }
 
	 
	 // Decodes text by XOR with a repeating key; an empty string is returned unchanged.
	 private static String unscramble(String text) {
		 if (text.length() == 0) return text;
		 char[] value = text.toCharArray();
		 int size = value.length;
		 int i = 0;
		 do {
			 // Uses this class's own five-entry key, which differs from ContentModel's, so text
			 // encoded for one class does not decode in the other.
			 value[i] ^= XOR_KEY[i % XOR_KEY.length];
			 i++;
		 } while (i < size);
		 return new String(value);
	 }

	 private static final char[] XOR_KEY = { 6, 76, 123, 40, 55 };
 
}
