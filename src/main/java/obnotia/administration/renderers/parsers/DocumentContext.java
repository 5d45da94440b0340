package obnotia.administration.renderers.parsers;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;

/**
 * The state of an RTF conversion that its destinations share: the output buffers, the flags of the
 * structure being written, the list and table bookkeeping, and the destination being read.
 */
class DocumentContext {
   /** The number of compressed pictures converted so far. */
   static int compressedCount = 0;

   /**
    * The HTML of the body. RtfConverter hands out this same buffer as its html field once reading
    * ends.
    */
   StringBuffer output = new StringBuffer();
   /** The captured header and footer, and those of the first page. */
   StringBuffer openBuffer;
   StringBuffer openHeaderBuffer;
   StringBuffer closeBuffer;
   StringBuffer closeHeaderBuffer;

   boolean paragraphOpen;
   boolean inParagraph;
   boolean blockOpen;
   boolean inList;
   boolean inDisplay;
   boolean listPending;
   boolean inCell;
   boolean itemOpen;
   boolean inTableRow;
   boolean ignoreGroup;
   boolean fieldWritten;
   boolean closeOnEnd;
   boolean textEnabled;
   boolean pictureTypeSeen;
   boolean skipOutput;
   boolean nestedPicture;
   boolean inField;
   boolean captureActive;
   boolean allowEmptyParagraph;
   boolean textForced;
   boolean suppressText;
   boolean singleField;
   boolean markerSeen;
   boolean forceParagraphEnd;
   boolean filterText;

   int lastLevel;
   /**
    * The margins and border widths start at -1, so a value that was never set can be told from a
    * zero.
    */
   int topMargin = -1;
   int bottomMargin = -1;
   int leadingBorderWidth = -1;
   int trailingBorderWidth = -1;
   /** The depth of the group being read. */
   int groupLevel;
   int spacing;

   Vector columnWidths = new Vector();
   Vector counters = new Vector();
   Vector colors = new Vector();
   Vector types = new Vector();
   Vector styles = new Vector();
   Vector listStack = new Vector();

   /** Destinations kept by name while they are open. */
   Hashtable handlers = new Hashtable();
   /** The reader's state, saved at the start of each group and restored at its end. */
   Hashtable properties = new Hashtable();
   /** The values of the document's fields. */
   Hashtable headerValues = new Hashtable();

   String pendingText = "";
   String pendingMarkup = "";
   String marker = "";

   /** The destination of the enclosing group. */
   Object parent;
   /** The destination being read. */
   RenderHandler destination;
   /** The document that the style sheet's styles are added to. */
   StyledDocument document = new DefaultStyledDocument();

   /** Makes a destination the one being read, until the end of the current group. */
   void setDestination(RenderHandler handler) {
      // The old destination must be kept before it is replaced. parent holds only one level, so a
      // second call in the same group overwrites it. RtfConverter restores the enclosing
      // destination from its own group stack.
      parent = destination;
      destination = handler;
   }
}
