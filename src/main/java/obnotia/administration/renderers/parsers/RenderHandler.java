package obnotia.administration.renderers.parsers;

import java.util.Dictionary;

/**
 * An RTF destination: where the converter hands the text, the control words and the group
 * boundaries of the part of the document it is reading.
 */
interface RenderHandler {

   /**
    * Text between control words and group marks. None comes while ignoreGroup is set.
    */
   void handleText(String text);

   /** A control word without a parameter; true when the destination took it. */
   boolean handleKeyword(String keyword);

   /** A control word with its numeric parameter; true when the destination took it. */
   boolean handleKeyword(String keyword, int parameter);

   /** Binary data, as a \bin control word gives it. */
   void writeBytes(byte[] data);

   /**
    * Called at each opening brace, on the destination the group opens in.
    */
   void beginGroup();

   /** The end of a group, with the reader state saved at its start. */
   void endGroup(Dictionary savedState);

   /** The end of the destination's group. */
   void close();
}
