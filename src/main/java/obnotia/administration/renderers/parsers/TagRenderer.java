/*
 * Turns parser callbacks into styled output. Text runs go through handleText into the subclass's
 * insertRun, while keywords steer paragraph, table-row and cell state. Paragraph boundaries append
 * attribute-laden opening or closing text to the output buffer held in the shared DocumentContext.
 * Every flag and buffer lives in that context, so the order of handleText, handleKeyword and close
 * calls decides what gets written. Subclasses supply insertRun, applyStyle and closeBlock, and
 * balanceColumns rewrites per-cell placeholders in the output once a table row ends.
 */
package obnotia.administration.renderers.parsers;

import java.util.Dictionary;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.StyleMetrics;

/**
 * Abstract, so a concrete renderer must decide how a run is inserted, how paragraph and character
 * attributes are applied, and what closing a block means.
 */
abstract class TagRenderer extends BaseTagHandler implements RenderHandler {
    /**
     * The same context object passed to super(), kept here so this layer can read and set its
     * flags directly.
     */
    private final DocumentContext state;

    public TagRenderer(DocumentContext context) {
        super(context);
        state = context;
        // Starts with no paragraph open, so the first non-blank text opens one through
        // appendParagraphStart.
        state.inParagraph = false;
    }

    public void endGroup(Dictionary _attributes) {
        super.endGroup(_attributes);
    }

    public void handleText(String text) {
        // Cleared on every call, so text buffered while a row has no open cell survives only until
        // the next text arrives; only the latest such text is flushed by the cell keyword.
        this.state.pendingText = "";
        // Once a single-field document has written its field, all later text is dropped.
        if ((this.state.singleField) && (this.state.fieldWritten)) return;
        // Suppressed text still gets through inside a field, or after the enabling keyword has set
        // textEnabled.
        if ((this.state.suppressText) && (!this.state.inField) && (!this.state.textEnabled)) return;

        // Field text is never inserted as given: it either records a property or inserts a fixed
        // replacement, and it always returns before the paragraph logic below.
        if ((this.state.inField)) {
        	if (text.trim().startsWith(this.decryptString(""))) {
        		if (text.trim().indexOf(" ") > -1) {
                        // The part after the first space of the trimmed text becomes the property
                        // value and is also kept in capturedText; text matching the prefix but
                        // containing no space stores nothing.
                        this.state.properties.put(this.decryptString(""), text.trim().substring(text.trim().indexOf(" ") + 1));
                        capturedText = text.trim().substring(text.trim().indexOf(" ") + 1);
                }
        	} else if (text.trim().equals(this.decryptString(""))) {
                this.insertRun(this.decryptString(""), this.getCharacterAttributes());
                // Marking the field written makes the singleField check above drop all later text.
                this.state.fieldWritten = true;
            } else if (text.trim().equals(this.decryptString(""))) {
                this.insertRun(this.decryptString(""), this.getCharacterAttributes());
                this.state.fieldWritten = true;
            }
            return;
        }
        
        // Blank text opens a paragraph only when empty paragraphs are allowed, so whitespace
        // between tags does not create paragraphs.
        if (!this.state.inParagraph && (!text.trim().equals("") || this.state.allowEmptyParagraph))
            this.appendParagraphStart();

        // Text inside a row but outside a cell is held in pendingText until the cell keyword in
        // handleKeyword inserts it.
        if (this.state.inTableRow && !this.state.inCell) {
            this.state.pendingText = text;
            return;
        }

        try {
            // Two substitutions run before insertion; a failure in them or in insertRun is printed
            // and that text is lost, but parsing goes on.
            text = StyleMetrics.replaceAllOccurrences(text, "", this.decryptString(""));
            text = StyleMetrics.replaceAllOccurrences(text, "", this.decryptString(""));
            this.insertRun(text, this.getCharacterAttributes());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    abstract void insertRun(String text, AttributeSet attributes);

    public void close() {
        // An open paragraph gets its style applied before the base close, because
        // appendParagraphEnd is not called on this path.
        if (this.state.inParagraph)
            this.applyStyle(this.getParagraphAttributes(), this.getCharacterAttributes());

        super.close();
    }

    public boolean handleKeyword(String tagName) {
        // Carriage return and line feed are mapped to one keyword so the checks below treat both
        // alike.
        if (tagName.equals("\r") || tagName.equals("\n"))
            tagName = this.decryptString("");
        
        // This check stands outside the chain below, so after appending, the same name is still
        // tested against the other keywords.
        if (tagName.equals(this.decryptString("")))
            this.state.output.append(this.decryptString(""));
        

        if (tagName.equals(this.decryptString(""))) {
            // Entering a cell flushes any text that was buffered while the row had no open cell.
            this.state.inCell = true;

            if (!this.state.pendingText.equals("")) {
                this.insertRun(this.state.pendingText, this.getCharacterAttributes());
                this.state.pendingText = "";
            }

            return true;
        } else if (tagName.equals(this.decryptString(""))) {
            this.state.pendingMarkup = "";

            // A row ending outside a cell closes the paragraph, appends the row terminator and
            // then balances columns, so the placeholders being rewritten are already in the
            // output.
            if (!this.state.inCell && this.state.inTableRow) {
                this.appendParagraphEnd();
                this.state.output.append(this.decryptString(""));
                this.state.inTableRow = false;
                this.balanceColumns();
            }

            this.appendParagraphEnd();
            return true;
        } else if (tagName.equals(this.decryptString(""))) {

            // What closing a block writes is left to the subclass.
            this.closeBlock();
            return true;
        }
         else if (tagName.equals(this.decryptString("")))
            this.state.textEnabled = true;
        // The textEnabled branch above and this marker check both fall through to the base
        // handler, unlike the branches that return true.
        if (tagName.equals(this.decryptString("")))
            this.state.markerSeen = true;

        return super.handleKeyword(tagName);
    }

    // Replaces the cell placeholders in the output with widths relative to the narrowest column.
    void balanceColumns() {
        // Each entry of columnWidths is one row's Vector of Integer widths, and the placeholder
        // built from row index i and cell index j is rewritten below.
        int theCelli = 0;
        int maxMargin = 0;
        int minMargin = -1;
        Vector theCellWidths = null;
        int displaySize = 0;

        // displaySize becomes the widest cell over all rows.
        for (int i = 0; i < this.state.columnWidths.size(); i++) {
            Vector colWidths = (Vector) this.state.columnWidths.elementAt(i);

            for (int j = 0; j < colWidths.size(); j++) {
                int colWidth = ((Integer) colWidths.elementAt(j)).intValue();

                if (colWidth > displaySize)
                    displaySize = colWidth;
            }
        }

        int minWidth = 0;

        // minWidth takes the first width and then any smaller one; a zero is replaced by the next
        // width read, so it ends at zero only when the last width read is zero.
        for (int i = 0; i < this.state.columnWidths.size(); i++) {
            Vector colWidths = (Vector) this.state.columnWidths.elementAt(i);

            for (int j = 0; j < colWidths.size(); j++) {
                int colWidth = ((Integer) colWidths.elementAt(j)).intValue();

                if (minWidth == 0)
                    minWidth = colWidth;
                else if (colWidth < minWidth)
                    minWidth = colWidth;
            }
        }

        // Ratio of widest to narrowest, rounded: rows with widths 100, 200, 300 and 50, 150 give
        // 300 / 50 = 6.
        int perCol = (int) Math.round((float) displaySize / minWidth);

        // Finds the longest row (the first one on ties) and the shortest row length; minMargin
        // stays -1 only when there are no rows.
        for (int i = 0; i < this.state.columnWidths.size(); i++) {
            Vector colWidths = (Vector) this.state.columnWidths.elementAt(i);

            if (i == 0)
                minMargin = colWidths.size();

            if (colWidths.size() > maxMargin) {
                theCelli = i;
                maxMargin = colWidths.size();
                theCellWidths = (Vector) this.state.columnWidths.elementAt(i);
            }

            if (colWidths.size() < minMargin) minMargin = colWidths.size();
        }

        for (int i = 0; i < this.state.columnWidths.size(); i++) {
            Vector colWidths = (Vector) this.state.columnWidths.elementAt(i);

            for (int j = 0; j < colWidths.size(); j++) {
                int hmSpaces = 0;
                int colWidth = ((Integer) colWidths.elementAt(j)).intValue();
                int theColWidth = ((Integer) theCellWidths.elementAt(j)).intValue();
                int memberSize = 0;

                // Each width is divided by the ratio: with perCol 6, 100 becomes round(16.67) = 17
                // and 150 becomes 25.
                if (perCol == 0)
                    memberSize = 1;
                else {
                    memberSize = (int) Math.round((float) colWidth / perCol);

                    // A ratio of 1, as when all widths are equal, would leave the width unchanged,
                    // so such a cell gets 1 instead.
                    if (memberSize == colWidth)
                        memberSize = 1;
                }

                // Computed sizes replace the placeholders only when rows differ in cell count;
                // with rows of equal length each placeholder becomes a single space. Each
                // replacement rebuilds the whole output as a new StringBuffer.
                if (!(minMargin == maxMargin) && !(minMargin == -1))
                    this.state.output = new StringBuffer(StyleMetrics.replaceAllOccurrences(this.state.output.toString(), this.decryptString("") + i + "" + j + "", this.decryptString("") + memberSize + ""));
                else
                    this.state.output = new StringBuffer(StyleMetrics.replaceAllOccurrences(this.state.output.toString(), this.decryptString("") + i + "" + j + "", " "));
            }
        }
    }

    protected void appendParagraphStart() {
        // Set before the opening is built, so text that arrives afterward does not open a second
        // paragraph.
        this.state.inParagraph = true;

        AttributeSet attrs = this.getParagraphAttributes();
        String alignment = "";

        // Alignment is written only when the attribute is defined in this set itself and is one of
        // the four StyleConstants values; any other value leaves it empty.
        if (attrs.getAttribute(StyleConstants.Alignment) != null)
            if (attrs.isDefined(StyleConstants.Alignment)) {
                int align = StyleConstants.getAlignment(attrs);

                if (align == StyleConstants.ALIGN_LEFT)alignment = this.decryptString("");
                else if (align == StyleConstants.ALIGN_RIGHT)alignment = this.decryptString("");
                else if (align == StyleConstants.ALIGN_CENTER)alignment = this.decryptString("");
                else if (align == StyleConstants.ALIGN_JUSTIFIED)alignment = this.decryptString("");


                if (!alignment.equals(""))alignment = this.decryptString("") + alignment + "";

            }

        // Indents are scaled by 1.33, so a 12-point left indent is written as 15.96; an absent
        // indent counts as 0.
        float left = (float) (StyleConstants.getLeftIndent(attrs) * 1.33);
        String indents = this.decryptString("") + left + this.decryptString("");
        float right = (float) (StyleConstants.getRightIndent(attrs) * 1.33);
        indents += this.decryptString("") + right + this.decryptString("");
        float first = (float) (StyleConstants.getFirstLineIndent(attrs) * 1.33);
        indents += this.decryptString("") + first + this.decryptString("");
        float space = 0;

        // Space below is scaled only when it is defined in this set itself rather than reached
        // through a resolving parent; otherwise 0.0 is written.
        if ((attrs.isDefined(StyleConstants.SpaceBelow) &&
                    attrs.containsAttribute(StyleConstants.SpaceBelow,
                        attrs.getAttribute(StyleConstants.SpaceBelow))))
            space = (float) (StyleConstants.getSpaceBelow(attrs) * 1.33);

        String spacing = this.decryptString("") + space + this.decryptString("");

        String margins = "";

        // Pending margins from the context are consumed here and reset to -1, so the next
        // paragraph does not repeat them. If only the attribute is present, the current value,
        // possibly -1, is written.
        if ((attrs.getAttribute(this.decryptString("")) != null) ||
                (this.state.topMargin >= 0)) {
            margins = this.decryptString("") + this.state.topMargin +
                this.decryptString("");
            this.state.topMargin = -1;
        }

        if ((attrs.getAttribute(this.decryptString("")) != null) ||
                (this.state.bottomMargin >= 0)) {
            // The bottom margin either starts the margins text or follows the top margin.
            if (margins.equals(""))
                margins = this.decryptString("") + this.state.bottomMargin +
                    this.decryptString("");
            else
                margins += this.decryptString("") + this.state.bottomMargin +
                    this.decryptString("");

            this.state.bottomMargin = -1;
        }

        String face = StyleConstants.getFontFamily(this.characterAttributes);
        String font = "";

        // Without a font family attribute a fixed font text is used; otherwise the family and size
        // are taken from characterAttributes.
        if (this.characterAttributes.getAttribute(StyleConstants.FontFamily) == null)
            font = this.decryptString("");
        else
            font = this.decryptString("") +
                face + this.decryptString("") +
                StyleConstants.getFontSize(this.characterAttributes) +
                this.decryptString("");

        // One opening is appended, holding spacing, indents, margins, alignment and font in that
        // order.
        this.state.output.append(this.decryptString("") + spacing + indents +
            margins + alignment + font +
            this.decryptString(""));

        if (!this.state.inParagraph) {
            this.state.inParagraph = true;
        }
    }

    protected void appendParagraphEnd() {
        AttributeSet attrs = this.getParagraphAttributes();
        // Style is applied before anything is written, whether or not a paragraph is open.
        this.applyStyle(attrs, getCharacterAttributes());

        // An open paragraph only needs its closing text, after which the flag is cleared.
        if (this.state.inParagraph) {
            this.state.output.append(this.decryptString(""));
            this.state.inParagraph = false;

            return;
        }

        // Reached only when no paragraph is open. Unless empty paragraphs are allowed inside a
        // cell with no forced end, a complete paragraph block is written with the same layout as
        // appendParagraphStart, which yields an empty paragraph.
        if (((this.state.forceParagraphEnd) || !this.state.allowEmptyParagraph ||
                !this.state.inCell) && !this.state.inParagraph) {
            String alignment = "";

            if (attrs.getAttribute(StyleConstants.Alignment) != null)
                if (attrs.isDefined(StyleConstants.Alignment)) {
                    int align = StyleConstants.getAlignment(attrs);

                    if (align == StyleConstants.ALIGN_LEFT)
                        alignment = this.decryptString("");
                    else if (align == StyleConstants.ALIGN_RIGHT)
                        alignment = this.decryptString("");
                    else if (align == StyleConstants.ALIGN_CENTER)
                        alignment = this.decryptString("");
                    else if (align == StyleConstants.ALIGN_JUSTIFIED)
                        alignment = this.decryptString("");

                    if (!alignment.equals(""))
                        alignment = this.decryptString("") + alignment + "";
                }

            float left = (float) (StyleConstants.getLeftIndent(attrs) * 1.33);
            String indents = this.decryptString("") + left + this.decryptString("");

            float right = (float) (StyleConstants.getRightIndent(attrs) * 1.33);
            indents += this.decryptString("") + right + this.decryptString("");

            float first = (float) (StyleConstants.getFirstLineIndent(attrs) * 1.33);
            indents += this.decryptString("") + first + this.decryptString("");

            float space = 0;

            if ((attrs.isDefined(StyleConstants.SpaceBelow) &&
                        attrs.containsAttribute(StyleConstants.SpaceBelow,
                            attrs.getAttribute(StyleConstants.SpaceBelow))))
                space = (float) (StyleConstants.getSpaceBelow(attrs) * 1.33);

            String spacing =
                this.decryptString("") + space + this.decryptString("");

            String margins = "";

            if ((attrs.getAttribute(this.decryptString("")) != null) ||
                    (this.state.topMargin >= 0)) {
                margins = this.decryptString("") + this.state.topMargin +
                    this.decryptString("");
                this.state.topMargin = -1;
            }

            if ((attrs.getAttribute(this.decryptString("")) != null) ||
                    (this.state.bottomMargin >= 0)) {
                if (margins.equals(""))
                    margins = this.decryptString("") + this.state.bottomMargin +
                        this.decryptString("");
                else
                    margins += this.decryptString("") + this.state.bottomMargin +
                        this.decryptString("");

                this.state.bottomMargin = -1;
            }

            String face = StyleConstants.getFontFamily(this.characterAttributes);
            String font = "";

            // Unlike the opening, the fallback here still writes the font size.
            if (this.characterAttributes.getAttribute(StyleConstants.FontFamily) == null)
                font = this.decryptString("") +
                    StyleConstants.getFontSize(this.characterAttributes) +
                    this.decryptString("");
            else
                font = this.decryptString("") +
                    face +
                    this.decryptString("") +
                    StyleConstants.getFontSize(this.characterAttributes) +
                    this.decryptString("");

            this.state.output.append(this.decryptString("") + spacing + indents +
                margins + alignment + font +
                this.decryptString(""));

            this.state.inParagraph = false;
        }
    }

    abstract void applyStyle(AttributeSet paragraph, AttributeSet character);

    abstract void closeBlock();

    /**
     * The result always has the input's length, and the same routine both encodes and decodes
     * because XOR undoes itself. Empty input is returned at once, since the do-while loop would
     * otherwise index an empty array.
     */
    private static String decryptString(final String message) {
        if (message.length() == 0) return message;
        char cs[] = message.toCharArray();
        int count = cs.length;
        int i = 0;

        // xor each character with a key that repeats every five characters
        do {
            final char keyChar;

            switch (i % 5) {
                case 0:
                    keyChar = (char)')';
                    break;

                case 1:
                    keyChar = (char)'\\';
                    break;

                case 2:
                    keyChar = (char)'#';
                    break;

                case 3:
                    keyChar = (char)'|';
                    break;

                default:
                    keyChar = (char)'c';
            }
            cs[i] = (char) (cs[i] ^ keyChar);
            ++i;
        } while (i < count);

        return new String(cs);
    }
}
