/*
 * Turns the DOM tree of a document stored in a ZIP package into markup text gathered in the
 * StringBuffer output, using paired begin and end callbacks for each node. begin filters nodes
 * through matches(), pushes them and hands them to processNode, which matches the node name
 * against fixed names and either sets context flags or appends style fragments to the
 * paragraphText, runText, cellText, rowText and pendingText buffers. end matches names again,
 * writes those buffers into output inside fixed markup and clears them, so each begin must come
 * before its end. RunState objects on runStack carry row and column counters and style flags that
 * the run-closing code reads. Embedded parts come from zipFile when it is set, otherwise from a
 * fresh ZIP stream over sourceUrl.
 */
package obnotia.administration.renderers.docx;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import obnotia.administration.renderers.StyleMetrics;
import obnotia.administration.renderers.EditorSettings;

/**
 * All rendering state lives in instance fields that nothing resets between trees. Handing a second
 * tree to the same instance therefore carries on from the first tree's flags, counters, list ids
 * and output.
 */
public class DocxRenderer implements NodeHandler {
    Hashtable nodeMap = new Hashtable<>();
    ContentModel context;
    /**
     * Rendered markup grows here. Both constructors seed it with a fixed header, and describe()
     * returns it. The end branch that closes with styleName reads its last two characters, so
     * output must hold at least two characters by then.
     */
    StringBuffer output = null;
    /**
     * Mirrors the nodes currently open. begin pushes every node that passes matches() and end pops
     * one for each such node. end checks only whether it is empty, and does nothing at all when it
     * is.
     */
    Stack nodeStack = new Stack<>();
    /**
     * Set or cleared by one processNode branch from an attribute's value, and cleared by another
     * branch and by an end branch. While true, the size branches that test it add their extra
     * fragments to paragraphText and pendingText.
     */
    boolean inList = false;
    /**
     * True from the begin of the node that raises it until end clears it. While it holds, the
     * text-node branches of processNode skip the node's data, so that text never reaches output.
     */
    boolean inHidden = false;
    /**
     * Raised by one element's begin and lowered by its end. While raised, most branches that would
     * add to pendingText or paragraphText leave those buffers unchanged, and the style, indent and
     * list-id reads are skipped.
     */
    boolean suppressed = false;
    /**
     * Records that pendingText has been written out as a run of its own. It gates the tab, break
     * and closing pieces written by end, and the branch that writes the closing piece resets it.
     */
    boolean wroteRun = false;
    /**
     * Set by its processNode branch and cleared as the last step of the flush branch in end.
     * Paragraph-level style branches only gather fragments while it is true, and the flush writes
     * styleName and paragraphText only when it is.
     */
    boolean inParagraph = false;
    /**
     * True while a run's content is open. Color, font, symbol, field and span branches only touch
     * runText or fontSpec while it holds. The run-closing branch in end clears it before writing
     * runText out.
     */
    boolean inRunText = false;
    /**
     * Set by the branch that pushes a new RunState and cleared by the end branch that writes
     * cellText. Cell-level style branches append to cellText only while it is true.
     */
    boolean inCell = false;
    /**
     * Together with inCell, this lets the border branches near the end of processNode write into
     * cellText, rowText and the top RunState's leading and trailing text.
     */
    boolean inFieldCode = false;
    boolean inFieldInstr = false;
    /**
     * Together with inParagraph, this sends border fragments into paragraphText instead of
     * runText, and opens the cell-border branches as well.
     */
    boolean inPicture = false;
    /**
     * Set by a run-level branch that also moves the top RunState's leading and trailing text into
     * runText. With inRunText, it lets the four border branches append to runText.
     */
    boolean inSymbol = false;
    /**
     * Marks an open list item. The end branch that clears it flushes listPrefix and pendingText,
     * and the image lookup branch that tests it embeds part data inline.
     */
    boolean inListItem = false;
    boolean inBulletList = false;
    boolean textAllowed = true;
    boolean inHyperlink = false;
    /**
     * Once set, processNode returns at once for every node until end clears it. end itself keeps
     * acting on the names of skipped nodes, and begin still pushes them.
     */
    boolean skipSubtree = false;
    /**
     * Chosen from the first child text of a node inside a bullet list. The item and hyperlink
     * closes in end wrap it into pendingText unless it holds one of two fixed values.
     */
    String listPrefix = "";
    /**
     * Paragraph-level style fragments gathered between the begin that sets inParagraph and the
     * flush in end. Several resets also happen in end, so each paragraph starts from a fresh
     * value.
     */
    String paragraphText = "";
    /**
     * Fragments that are written as a separate run after a paragraph, or on their own when no
     * paragraph is open. Every flush resets it.
     */
    String pendingText = "";
    String runText = "";
    String cellText = "";
    /**
     * Border fragments gathered for the current RunState. The end branch that writes cellText
     * copies it into the RunState's styleKey, and pushing a new RunState clears it.
     */
    String rowText = "";
    String styleName = "";
    /**
     * Put in front of pendingText whenever that buffer is written as its own run, and appended
     * again when the wroteRun close is written.
     */
    String indentPrefix = decryptString("");
    String fontSpec = "";
    /**
     * Raised by the span branch when its attribute is absent or holds the second value compared
     * there. While raised, the run-closing branch drops runText and fontSpec, and the
     * paragraph-style closes write nothing. The end branch that tests it lowers it once and skips
     * its own closing piece that time.
     */
    boolean suppressOutput = false;
    /**
     * Reset at each row begin and filled from a height property divided by 20, so 480 becomes
     * 24.0. Every run close in end writes the current value, so it carries over to all runs until
     * the next row begin.
     */
    String fontSize = "";
    /**
     * Stack of RunState objects, pushed by the branch that sets inCell and popped by one end
     * branch. The top entry is the state that row, cell, run and border branches update or read.
     * Every access checks for emptiness first, except the span count, which requires at least one
     * entry.
     */
    Stack runStack = new Stack<>();
    /**
     * styleName of the last node closed by the first end branch. The begin branch that resets
     * styleName compares it with the list style to decide whether a list must be closed.
     */
    String previousStyle = "";
    /**
     * currentIndent holds the latest parsed level and previousIndent the one before it. The
     * paragraph flush compares them to open a nested list, close levels or stay put.
     */
    int currentIndent = 0;
    int previousIndent = 0;
    /**
     * Ids parsed from the numbering attribute. previousListId takes the old listId at each parse,
     * and again at the flush of a list-styled paragraph. Both are turned into decimal text to look
     * up list keys in context.getColorMap().
     */
    int previousListId = 0;
    int listId = 0;
    /**
     * Running counts for the four numbering-output branches. They only grow, so numbering
     * continues across the whole tree rather than restarting per list.
     */
    int decimalCount = 0;
    int romanCount = 0;
    int letterCount = 0;
    int bulletCount = 0;
    /**
     * Set by the numbering branch and toggled by two style values. When set, leaving a list writes
     * no closing piece.
     */
    boolean hasNumbering = false;
    /**
     * These five fields steer the text-node branches. While inCode and inRange both hold, text is
     * checked for fixed markers. Once inRangeText is set, text is written only if textFound was
     * raised, and it is wrapped in specialText when that holds opening markup.
     */
    boolean inCode = false;
    boolean inRange = false;
    boolean inRangeText = false;
    boolean textFound = false;
    String specialText = "";
    /**
     * Indexed by 6-bit values from 0 to 63 in encodeBase64, so it must hold at least 64 symbols.
     */
    private static final char[] BASE64_CHARS = decryptString("")
            .toCharArray();
    /**
     * Reverse lookup from symbol to position. It is sized 128, so every symbol of BASE64_CHARS
     * must be below 128, or filling it throws ArrayIndexOutOfBoundsException while the class
     * loads.
     */
    private static int[] BASE64_INDEX = new int[128];
    /**
     * When non-null, parts are read from it by entry name. When null, every lookup reopens
     * sourceUrl as a ZIP stream and scans it. One of setZipFile or setSourceUrl must therefore be
     * called before a node that needs a part.
     */
    ZipFile zipFile;
    URL sourceUrl;
    ZipInputStream zipStream;
    static final char[][] romanDigits;

    static {
        // Builds the inverse table: for the symbol at position i, BASE64_INDEX[symbol] becomes i.
        // A repeated symbol keeps its later position.
        for (int index = 0; index < BASE64_CHARS.length; index++) {
            BASE64_INDEX[BASE64_CHARS[index]] = index;
        }
        // Row k holds the symbols for one and five times 10 to the k. The last row has only 'm',
        // so values from 1 to 3999 convert. For example, 4000 would need a five-thousands symbol
        // that the table lacks.
        romanDigits = new char[][]{{'i', 'v'}, {'x', 'l'}, {'c', 'd'}, {'m'}};
    }

    /**
     * With fragmentOnly true, output starts with one fixed header. Otherwise it starts exactly as
     * in the one-argument constructor.
     */
    public DocxRenderer(ContentModel context, boolean fragmentOnly) {
        this.context = context;
        // context and its entries map must be non-null here. A missing document style only selects
        // the shorter header, which leaves out the style and its closing text.
        String documentStyle = (String) context.getEntries().get(decryptString(""));
        if (!fragmentOnly) {
            if (documentStyle != null) {
                output = new StringBuffer(new StringBuffer()
                        .append(decryptString(""))
                        .append(context.separator).append(decryptString("")).append(documentStyle)
                        .append(decryptString(""))
                        .toString());
            } else {
                output = new StringBuffer(new StringBuffer()
                        .append(decryptString(""))
                        .append(context.separator).append(decryptString("")).toString());
            }
        } else {
            output = new StringBuffer(decryptString(""));
        }
    }

    /**
     * Seeds output with a fixed header, context.separator and, when present, the document style
     * between fixed text, the same as the other constructor with fragmentOnly false.
     */
    public DocxRenderer(ContentModel context) {
        this.context = context;
        String documentStyle = (String) context.getEntries().get(decryptString(""));
        if (documentStyle != null) {
            output = new StringBuffer(new StringBuffer()
                    .append(decryptString(""))
                    .append(context.separator).append(decryptString("")).append(documentStyle)
                    .append(decryptString(""))
                    .toString());
        } else {
            output = new StringBuffer(new StringBuffer()
                    .append(decryptString(""))
                    .append(context.separator).append(decryptString("")).toString());
        }
    }

    /**
     * Returns the text appended so far. It can be called mid-traversal, and later callbacks keep
     * appending to the same buffer.
     */
    public String describe() {
        return output.toString();
    }

    /**
     * Nodes rejected by matches() are neither pushed nor processed. end applies the same test, so
     * pushes and pops stay paired.
     */
    public void begin(Node node) {
        if (!matches(node)) {
            return;
        }
        // The node is pushed before processNode runs, so it is on the stack even when processNode
        // returns early because of skipSubtree or a null context.
        nodeStack.push(node);
        processNode(node);
    }

    /**
     * Mirrors begin: it filters with matches(), pops one node, then acts on the node's name. Most
     * branches write a buffer built by processNode into output and reset it, or clear a flag
     * raised there.
     */
    public void end(Node node) {
        if (!matches(node)) {
            return;
        }
        // With an empty stack nothing happens at all, so an end without a matching begin writes no
        // closing markup.
        if (!nodeStack.isEmpty()) {
            nodeStack.pop();
            nodeMap.get(node);
            // Unless suppressOutput is raised, this writes styleName inside fixed text. It then
            // moves styleName into previousStyle and resets it and paragraphText, so the next
            // begin that resets styleName compares against this value.
            if (node.getNodeName().equals(decryptString(""))) {
                if (!suppressOutput) {
                    // When output currently ends with '>' followed by a newline, an extra fixed
                    // piece is written first. This reads the last two characters, which is why
                    // output must hold at least two here.
                    if (output.charAt(output.length() - 1) == '\n' && output.charAt(output.length() - 2) == '>') {
                        output.append(decryptString(""));
                    }
                    output.append(new StringBuffer().append(decryptString("")).append(styleName)
                            .append(decryptString("")).toString());
                }
                previousStyle = styleName;
                styleName = "";
                paragraphText = decryptString("");
            } else if (!node.getNodeName().equals(decryptString(""))
                    && !node.getNodeName().equals(decryptString(""))) {
                // Appends a closing piece and discards the top RunState, matching the push in
                // processNode. The emptiness check keeps an unmatched close from throwing
                // EmptyStackException.
                if (node.getNodeName().equals(decryptString(""))) {
                    output.append(decryptString(""));
                    if (!runStack.isEmpty()) {
                        runStack.pop();
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    output.append(decryptString(""));
                } else if (node.getNodeName().equals(decryptString(""))) {
                    // If suppressOutput was raised, this close lowers it and writes nothing.
                    // Otherwise it writes its closing piece, so exactly one of the two happens per
                    // close.
                    if (suppressOutput) {
                        suppressOutput = false;
                    } else {
                        output.append(decryptString(""));
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inHidden = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    suppressed = false;
                } else if (node.getNodeName().equals(decryptString("")) && inListItem) {
                    inListItem = false;
                    if (!listPrefix.equals("") && !listPrefix.equals(decryptString(""))) {
                        pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                .append(listPrefix).append("").toString();
                        listPrefix = "";
                    }
                    if (!pendingText.equals("")) {
                        output.append(new StringBuffer().append(decryptString("")).append(pendingText)
                                .append(decryptString("")).toString());
                    }
                    pendingText = "";
                    output.append(decryptString(""));
                    if (inBulletList && listPrefix != null && listPrefix.equals(decryptString(""))) {
                        listPrefix = "";
                        output.append(new StringBuffer().append(decryptString("")).append(paragraphText)
                                .append(decryptString("")).toString());
                    }
                } else if (node.getNodeName().equals(decryptString("")) && inBulletList) {
                    inBulletList = false;
                } else if (node.getNodeName().equals(decryptString("")) && inHyperlink) {
                    inHyperlink = false;
                    if (!listPrefix.equals("") && !listPrefix.equals(decryptString(""))) {
                        pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                .append(listPrefix).append("").toString();
                        listPrefix = "";
                    }
                    if (!pendingText.equals("")) {
                        output.append(new StringBuffer().append(decryptString("")).append(pendingText)
                                .append(decryptString("")).toString());
                    }
                    pendingText = "";
                    output.append(decryptString(""));
                    if (inBulletList && listPrefix != null && listPrefix.equals(decryptString(""))) {
                        listPrefix = "";
                        output.append(new StringBuffer().append(decryptString("")).append(paragraphText)
                                .append(decryptString("")).toString());
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    boolean listStarted = false;
                    // List ids are looked up in the color map by their decimal text. A missing
                    // entry becomes an empty key, so two lists without entries compare equal and
                    // are treated as the same list.
                    String listKey = (String) context.getColorMap()
                            .get(new StringBuffer().append(listId).append("").toString());
                    String previousListKey = (String) context.getColorMap()
                            .get(new StringBuffer().append(previousListId).append("").toString());
                    if (previousListKey == null) {
                        previousListKey = "";
                    }
                    if (listKey == null) {
                        listKey = "";
                    }
                    // The level style is looked up under the list key combined with currentIndent.
                    // Without an entry, a fixed default is used, so listStyle is non-null from
                    // here on.
                    String levelStyle = (String) context.getStyleMap()
                            .get(new StringBuffer().append(listKey).append("").append(currentIndent).toString());
                    String listStyle;
                    if (levelStyle != null) {
                        listStyle = new StringBuffer().append(decryptString("")).append(levelStyle).toString();
                    } else {
                        listStyle = decryptString("");
                    }
                    // A change of list key at the same level, while styleName is the list style,
                    // closes the previous list before anything new is opened.
                    if (!previousListKey.equals(listKey) && !listStarted && styleName.equals(decryptString(""))
                            && inParagraph && currentIndent == previousIndent) {
                        output.append(decryptString(""));
                    }
                    // Opens a new list when this paragraph's style differs from the previous one,
                    // equals the list style and the list key changed. The opening carries the
                    // entries' indent style, the extra style when present, and listStyle. Setting
                    // listStarted keeps the indent-based opening below from running as well.
                    if (!styleName.equals(previousStyle) && styleName.equals(decryptString("")) && inParagraph
                            && !previousListKey.equals(listKey)) {
                        String indentStyle = (String) context.getEntries().get(decryptString(""));
                        if (listStyle != null) {
                            if (indentStyle == null) {
                                indentStyle = "";
                            }
                            String extraStyle = (String) context.getEntries().get(decryptString(""));
                            if (extraStyle != null) {
                                output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                        .append(extraStyle).append(listStyle)
                                        .append(decryptString("")).toString());
                            } else {
                                output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                        .append(listStyle)
                                        .append(decryptString("")).toString());
                            }
                        } else if (indentStyle != null) {
                            output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                    .append(decryptString("")).toString());
                        } else {
                            output.append(decryptString(""));
                        }
                        listStarted = true;
                    }
                    // Leaving a list happens when the style changed and the previous paragraph had
                    // the list style. The level resets to 0, and a closing piece is written unless
                    // hasNumbering is set.
                    if (!styleName.equals(previousStyle) && previousStyle.equals(decryptString("")) && inParagraph) {
                        currentIndent = 0;
                        if (!hasNumbering) {
                            output.append(decryptString(""));
                        }
                    }
                    // A deeper level opens a nested list that carries paragraphText inside its
                    // opening. For example, previousIndent 0 and currentIndent 1 take this path
                    // when no list was opened above. extraStyle is inserted only when the entries
                    // map has it.
                    if (currentIndent > previousIndent && !listStarted && styleName.equals(decryptString(""))
                            && inParagraph) {
                        String indentStyle = (String) context.getEntries().get(decryptString(""));
                        if (listStyle != null) {
                            if (indentStyle == null) {
                                indentStyle = "";
                            }
                            String extraStyle = (String) context.getEntries().get(decryptString(""));
                            if (extraStyle != null) {
                                output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                        .append(extraStyle).append(listStyle)
                                        .append(paragraphText).append(decryptString("")).toString());
                            } else {
                                output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                        .append(listStyle).append(paragraphText)
                                        .append(decryptString("")).toString());
                            }
                        } else {
                            String extraStyle = (String) context.getEntries().get(decryptString(""));
                            if (extraStyle != null) {
                                if (indentStyle == null) {
                                    indentStyle = "";
                                }
                                output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                        .append(extraStyle)
                                        .append(decryptString("")).toString());
                            } else if (indentStyle != null) {
                                output.append(new StringBuffer().append(decryptString("")).append(indentStyle)
                                        .append(decryptString(""))
                                        .toString());
                            } else {
                                output.append(decryptString(""));
                            }
                        }
                        listStarted = true;
                    } else if (currentIndent < previousIndent && inParagraph) {
                        for (int level = currentIndent; level < previousIndent; level++) {
                            output.append(decryptString(""));
                        }
                    }
                    // A higher list id with no list opened in this flush writes a separator, but
                    // only when the level did not change.
                    if (previousListId < listId && !listStarted && styleName.equals(decryptString(""))
                            && inParagraph) {
                        int closed = 1;
                        if (currentIndent == previousIndent) {
                            output.append(decryptString(""));
                        }
                        String indentStyle = (String) context.getEntries().get(decryptString(""));
                    }
                    // A paragraph with no style name gets the entries' indent and extra styles in
                    // front of its gathered fragments. Missing entries count as nothing added.
                    if (styleName.equals("")) {
                        String indentStyle = (String) context.getEntries().get(decryptString(""));
                        if (indentStyle == null) {
                            indentStyle = "";
                        }
                        String extraStyle = (String) context.getEntries().get(decryptString(""));
                        if (extraStyle == null) {
                            extraStyle = "";
                        }
                        paragraphText = new StringBuffer().append(indentStyle).append(extraStyle)
                                .append(paragraphText).toString();
                    }
                    // Unless output is suppressed, the paragraph is written as styleName followed
                    // by paragraphText in fixed wrappers. When paragraphText is at its reset
                    // value, only styleName and a closing piece are written. Nothing is written
                    // outside a paragraph.
                    if (!suppressOutput) {
                        if (!paragraphText.equals("") && inParagraph) {
                            output.append(new StringBuffer().append("").append(styleName).append(decryptString(""))
                                    .append(paragraphText)
                                    .append(decryptString("")).toString());
                        } else if (inParagraph) {
                            output.append(new StringBuffer().append("").append(styleName)
                                    .append(decryptString("")).toString());
                        }
                    }
                    paragraphText = "";
                    // Text gathered in pendingText during the paragraph is written after it as its
                    // own run, led by indentPrefix. Setting wroteRun lets later tab and break
                    // closes add their pieces.
                    if (!pendingText.equals("")) {
                        output.append(new StringBuffer().append("").append(indentPrefix).append(decryptString(""))
                                .append(pendingText)
                                .append(decryptString("")).toString());
                        wroteRun = true;
                    }
                    pendingText = "";
                    // Only a list-styled paragraph records its id as previous, so plain paragraphs
                    // between two list paragraphs leave the id comparison untouched.
                    if (styleName.equals(decryptString("")) && inParagraph) {
                        previousListId = listId;
                    }
                    inParagraph = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inRunText = false;
                    String styleKey = "";
                    String nameKey = "";
                    RunState runState = null;
                    int row = 0;
                    int column = 0;
                    // Keys and counters come from the top RunState. Outside any RunState they stay
                    // 0 and empty, and every wrapping step below then does nothing, because each
                    // one needs a non-empty nameKey.
                    if (!runStack.isEmpty()) {
                        runState = (RunState) runStack.peek();
                        styleKey = runState.styleKey;
                        nameKey = runState.nameKey;
                        row = runState.depth;
                        column = runState.index;
                    }
                    // Two entries keyed by nameKey plus fixed suffixes go in front of runText. The
                    // second is prepended after the first, so the result reads second entry, first
                    // entry, then the run's own fragments.
                    if (!nameKey.equals("") && context.getEntries()
                            .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer()
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .append(runText).toString();
                    }
                    if (!nameKey.equals("") && context.getEntries()
                            .get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer()
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString()))
                                .append(runText).toString();
                    }
                    // Row banding uses the row counter as a 1-based number: (row - 1) % 2 != 0
                    // selects rows 2, 4 and 6, and the matching == 0 steps further down select
                    // rows 1, 3 and 5. For each parity, an entry with two suffixes and then one
                    // with a single suffix are appended when present, unless noRowBanding is set.
                    if (runState != null && !runState.noRowBanding && !nameKey.equals("") && (row - 1) % 2 != 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && !runState.noRowBanding && !nameKey.equals("") && (row - 1) % 2 != 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    // Column banding works the same way on the column counter: column 2 gives (2 -
                    // 1) % 2 = 1 and takes these steps, while columns 1 and 3 take the == 0 steps
                    // below. noColumnBanding turns all four off.
                    if (runState != null && !runState.noColumnBanding && !nameKey.equals("")
                            && (column - 1) % 2 != 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && !runState.noColumnBanding && !nameKey.equals("")
                            && (column - 1) % 2 != 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    if (runState != null && !runState.noRowBanding && !nameKey.equals("") && (row - 1) % 2 == 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && !runState.noRowBanding && !nameKey.equals("") && (row - 1) % 2 == 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    if (runState != null && !runState.noColumnBanding && !nameKey.equals("")
                            && (column - 1) % 2 == 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && !runState.noColumnBanding && !nameKey.equals("")
                            && (column - 1) % 2 == 0
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    // First-column entries apply only when the RunState has firstColumn set and
                    // the column counter is 1. The first-row and last-row steps that follow use
                    // row 1 and row equal to childTotal the same way.
                    if (runState != null && runState.firstColumn && !nameKey.equals("") && column == 1
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && runState.firstColumn && !nameKey.equals("") && column == 1
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    if (runState != null && runState.firstRow && !nameKey.equals("") && row == 1
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && runState.firstRow && !nameKey.equals("") && row == 1
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    // Last row: with childTotal 5, only runs whose row counter reached exactly 5
                    // get these entries. A counter that never reaches childTotal never gets them.
                    if (runState != null && runState.lastRow && !nameKey.equals("") && row == runState.childTotal
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (runState != null && runState.lastRow && !nameKey.equals("") && row == runState.childTotal
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    // Corner entries for row 1 and column 1 are added whenever present, with no
                    // RunState flag consulted. Because appends keep a fixed order, corner
                    // fragments always come after the banding, first-column, first-row and
                    // last-row fragments.
                    if (!nameKey.equals("") && column == 1 && row == 1
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .append(decryptString("")).toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString(""))
                                .append(decryptString("")).toString())).toString();
                    }
                    if (!nameKey.equals("") && column == 1 && row == 1
                            && context.getEntries().get(new StringBuffer().append(nameKey).append(decryptString(""))
                            .toString()) != null) {
                        runText = new StringBuffer().append(runText)
                                .append((String) context.getEntries()
                                .get(new StringBuffer().append(nameKey).append(decryptString("")).toString()))
                                .toString();
                    }
                    String cellTag = decryptString("");
                    // The top RunState's leading and trailing text is added after the other
                    // fragments. It is not cleared here, so every run under the same state repeats
                    // it.
                    if (!runStack.isEmpty()) {
                        runText = new StringBuffer().append(runText)
                                .append(((RunState) runStack.peek()).leadingText).toString();
                        runText = new StringBuffer().append(runText)
                                .append(((RunState) runStack.peek()).trailingText).toString();
                    }
                    // With output suppressed, the run's fragments and font are thrown away.
                    // Otherwise the run is written, and an empty runText switches to the shorter
                    // form with a single space before fontSpec.
                    if (suppressOutput) {
                        runText = "";
                        fontSpec = "";
                    } else if (!runText.equals("")) {
                        output.append(new StringBuffer().append(decryptString("")).append(cellTag).append(styleKey)
                                .append(runText).append(fontSize).append(decryptString("")).append(fontSpec)
                                .append(decryptString("")).toString());
                    } else {
                        output.append(new StringBuffer().append(decryptString("")).append(cellTag).append(styleKey)
                                .append(fontSize).append(" ").append(fontSpec)
                                .append(decryptString("")).toString());
                    }
                    runText = "";
                    fontSpec = "";
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inCell = false;
                    if (!cellText.equals("")) {
                        output.append(new StringBuffer().append(decryptString("")).append(cellText)
                                .append(decryptString(""))
                                .toString());
                    } else {
                        output.append(decryptString(""));
                    }
                    cellText = "";
                    // The border fragments gathered since the RunState was pushed become its
                    // styleKey. The run-closing branch places that key before runText for later
                    // runs under this state.
                    if (!runStack.isEmpty()) {
                        ((RunState) runStack.peek()).styleKey = rowText;
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inSymbol = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inFieldCode = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inFieldInstr = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    if (!inParagraph && !pendingText.equals("")) {
                        String runStyle = (String) context.getEntries().get(decryptString(""));
                        if (runStyle == null) {
                            runStyle = "";
                        }
                        output.append(new StringBuffer().append("").append(indentPrefix).append(decryptString(""))
                                .append(runStyle).append(pendingText)
                                .append(decryptString("")).toString());
                        wroteRun = true;
                    }
                    pendingText = "";
                } else if (node.getNodeName().equals(decryptString(""))) {
                    // Writes the closing piece only after pendingText was written as a run, then
                    // resets wroteRun and clears inList.
                    if (wroteRun) {
                        output.append(new StringBuffer().append(decryptString("")).append(indentPrefix).append("")
                                .toString());
                        wroteRun = false;
                    }
                    inList = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    // A break piece is written only after a run was written, and only when the
                    // attribute is absent or differs from a fixed value.
                    if ((node.getAttributes().getNamedItem(decryptString("")) == null
                            || !node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                            .equals(decryptString(""))) && wroteRun) {
                        output.append(decryptString(""));
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    if (wroteRun) {
                        output.append("\t");
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    textAllowed = false;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inCode = false;
                } else if (node.getNodeName().endsWith(decryptString(""))) {
                    skipSubtree = false;
                }
            } else {
                output.append(decryptString(""));
            }
        }
    }

    /**
     * Dispatches on the node name through one long else-if chain, so the first matching test wins
     * and the order of tests matters. Many branches also require a context flag such as
     * inParagraph, inRunText, inCell or inList, which decides which buffer receives the fragment.
     */
    public void processNode(Node node) {
        String nodeName = node.getNodeName();
        // Without a context nothing is read or written, since every lookup below goes through its
        // maps.
        if (context != null) {
            // While skipping, every node is ignored here, including nodes whose begin would
            // otherwise set or clear flags.
            if (skipSubtree) {
                return;
            }
            // Resets styleName at the start of this node. What follows depends on whether the
            // previous closed node carried the list style.
            if (node.getNodeName().equals(decryptString(""))) {
                styleName = "";
                // After a list-styled previousStyle, the list is closed and the level reset unless
                // the node has a child with a fixed name. A node with children returns right after
                // that check. A childless node always gets the reset and the close.
                if (previousStyle.equals(decryptString(""))) {
                    if (node.hasChildNodes()) {
                        NodeList childNodes = node.getChildNodes();
                        boolean nested = false;
                        for (int index = 0; index < childNodes.getLength(); index++) {
                            if (childNodes.item(index).getNodeName().equals(decryptString(""))) {
                                nested = true;
                                break;
                            }
                        }
                        if (!nested) {
                            currentIndent = 0;
                            output.append(decryptString(""));
                        }
                        return;
                    }
                    currentIndent = 0;
                    output.append(decryptString(""));
                } else if (node.hasChildNodes()) {
                    NodeList childNodes = node.getChildNodes();
                    boolean nested = false;
                    for (int index = 0; index < childNodes.getLength(); index++) {
                        if (childNodes.item(index).getNodeName().equals(decryptString(""))) {
                            nested = true;
                            break;
                        }
                    }
                    if (!nested) {
                        String indentStyle = (String) context.getEntries().get(decryptString(""));
                        if (indentStyle == null) {
                            indentStyle = "";
                        }
                        String extraStyle = (String) context.getEntries().get(decryptString(""));
                        if (extraStyle == null) {
                            extraStyle = "";
                        }
                        paragraphText = new StringBuffer().append(indentStyle).append(extraStyle)
                                .append(paragraphText).toString();
                        output.append(new StringBuffer().append(decryptString("")).append(paragraphText)
                                .append(decryptString("")).toString());
                    }
                    return;
                }
            } else if (node.getNodeName().endsWith(decryptString(""))) {
                skipSubtree = true;
            } else if (node.getNodeName().equals(decryptString(""))) {
                inHidden = true;
            } else if (!node.getNodeName().equals(decryptString(""))) {
                // Row begin. It resets fontSize, looks for a header marker and a height among the
                // properties, writes one of two openings, and moves the top RunState on to a new
                // row.
                if (node.getNodeName().equals(decryptString(""))) {
                    fontSize = "";
                    boolean header = false;
                    NodeList childNodes = node.getChildNodes();
                    // Scans the node's children for a property container, and that container's
                    // children for the marker and a height. The scan stops after the first
                    // container that holds the marker. An unparsable height leaves fontSize at its
                    // reset value, and with two heights the last one wins.
                    for (int childIndex = 0; childIndex < childNodes.getLength(); childIndex++) {
                        Node child = childNodes.item(childIndex);
                        if (child.getNodeName().equals(decryptString(""))) {
                            NodeList properties = child.getChildNodes();
                            for (int propertyIndex = 0; propertyIndex < properties.getLength(); propertyIndex++) {
                                Node property = properties.item(propertyIndex);
                                if (property.getNodeName().equals(decryptString(""))) {
                                    header = true;
                                }
                                if (property.getNodeName().equals(decryptString(""))) {
                                    try {
                                        float height = Float.parseFloat(property.getAttributes()
                                                .getNamedItem(decryptString("")).getNodeValue());
                                        fontSize = new StringBuffer().append(decryptString("")).append(height / 20.0F)
                                                .append(decryptString("")).toString();
                                    } catch (Throwable ignored) {}
                                }
                            }
                            if (header) {
                                break;
                            }
                        }
                    }
                    if (header) {
                        output.append(decryptString(""));
                    } else {
                        output.append(decryptString(""));
                    }
                    // Advances the top RunState by one row and restarts its column counter at 0,
                    // so the next cell branch below sets it to 1.
                    if (!runStack.isEmpty()) {
                        ((RunState) runStack.peek()).depth++;
                        ((RunState) runStack.peek()).index = 0;
                    }
                    return;
                }
                if (node.getNodeName().equals(decryptString(""))) {
                    // Each cell begin moves the column counter on by one. The banding and
                    // first-column tests at run close read this counter.
                    if (!runStack.isEmpty()) {
                        ((RunState) runStack.peek()).index++;
                    }
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inRunText = true;
                } else if (node.getNodeName().equals(decryptString(""))) {
                    inCell = true;
                    rowText = "";
                    RunState runState = new RunState(this);
                    runStack.push(runState);
                    // childTotal counts the nodes with a fixed name among this node's parent's
                    // children, this node included. The run-closing code treats a row counter
                    // equal to it as the last row.
                    NodeList siblings = node.getParentNode().getChildNodes();
                    int count = 0;
                    int matched = 0;
                    for (int index = 0; index < siblings.getLength(); index++) {
                        if (siblings.item(index).getNodeName().equals(decryptString(""))) {
                            count++;
                        }
                    }
                    runState.childTotal = count;
                } else if (!node.getNodeName().equals(decryptString(""))
                        && !node.getNodeName().equals(decryptString(""))
                        && !node.getNodeName().equals(decryptString(""))
                        && !node.getNodeName().equals(decryptString(""))) {
                    // Each of three attributes present adds a fragment with its value divided by
                    // 20, so 240 becomes 12.0. A value that fails to parse adds nothing, and the
                    // other attributes are still read.
                    if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inListItem) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(value * 96.0F / 914400.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(value * 96.0F / 914400.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        paragraphText = new StringBuffer().append(paragraphText).append(decryptString("")).toString();
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && (node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))
                                || node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString("")))) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null && (node
                                .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))
                                || node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString("")))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))
                                || node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString("")))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes()
                                        .getNamedItem(decryptString("")).getNodeValue());
                                cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes()
                                        .getNamedItem(decryptString("")).getNodeValue());
                                cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes()
                                        .getNamedItem(decryptString("")).getNodeValue());
                                cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes()
                                        .getNamedItem(decryptString("")).getNodeValue());
                                cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                        .append(value / 20.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) == null || node.getAttributes()
                                .getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String styleId = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                            String style = (String) context.getEntries().get(styleId);
                            if (style != null) {
                                cellText = new StringBuffer().append(style).append(cellText).toString();
                            }
                            if (!runStack.isEmpty()) {
                                ((RunState) runStack.peek()).nameKey = styleId;
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        RunState runState = null;
                        if (!runStack.isEmpty()) {
                            runState = (RunState) runStack.peek();
                        }
                        if (runState != null) {
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String value = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                                // A flag turns on when its attribute equals either of two fixed
                                // values. Other values leave the flag as it was.
                                if (value.equals(decryptString("")) || value.equals("")) {
                                    runState.firstRow = true;
                                }
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String value = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                                if (value.equals(decryptString("")) || value.equals("")) {
                                    runState.lastRow = true;
                                }
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String value = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                                if (value.equals(decryptString("")) || value.equals("")) {
                                    runState.firstColumn = true;
                                }
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String value = node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue();
                                if (value.equals(decryptString("")) || value.equals("")) {
                                    runState.lastColumn = true;
                                }
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String value = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                                if (value.equals(decryptString("")) || value.equals("")) {
                                    runState.noRowBanding = true;
                                }
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String value = node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue();
                                if (value.equals(decryptString("")) || value.equals("")) {
                                    runState.noColumnBanding = true;
                                }
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                // hexadecimal bit mask carrying the same six flags
                                int mask = Integer.parseInt(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue(), 16);
                                // For example, a mask of 04A0 parses to 0x4A0 = 0x400 + 0x80 +
                                // 0x20, which sets firstRow, firstColumn and noColumnBanding. Its
                                // parse is not wrapped, so a non-hex value throws
                                // NumberFormatException out of processNode.
                                if ((mask & 0x20) == 32) {
                                    runState.firstRow = true;
                                }
                                if ((mask & 0x40) == 64) {
                                    runState.lastRow = true;
                                }
                                if ((mask & 0x80) == 128) {
                                    runState.firstColumn = true;
                                }
                                if ((mask & 0x100) == 256) {
                                    runState.lastColumn = true;
                                }
                                if ((mask & 0x200) == 512) {
                                    runState.noRowBanding = true;
                                }
                                if ((mask & 0x400) == 1024) {
                                    runState.noColumnBanding = true;
                                }
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 2.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph && inList) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                        .append(value / 2.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText) {
                        inSymbol = true;
                        if (!runStack.isEmpty()) {
                            runText = new StringBuffer().append(runText)
                                    .append(((RunState) runStack.peek()).leadingText).toString();
                            runText = new StringBuffer().append(runText)
                                    .append(((RunState) runStack.peek()).trailingText).toString();
                            ((RunState) runStack.peek()).leadingText = "";
                            ((RunState) runStack.peek()).trailingText = "";
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        inPicture = true;
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        inFieldCode = true;
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText) {
                        inFieldInstr = true;
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            runText = new StringBuffer().append(runText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            runText = new StringBuffer().append(runText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            runText = new StringBuffer().append(runText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            runText = new StringBuffer().append(runText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        String alpha = "";
                        String colorValue = "";
                        String fillValue = "";
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .startsWith(decryptString(""))) {
                            try {
                                float percent = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue().substring(3));
                                alpha = new StringBuffer().append(percent / 100.0F).append("").toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            colorValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            fillValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        // The first color attribute is parsed first. When it equals one of two
                        // fixed values, the second attribute is parsed in its place.
                        Color color = parseColor(colorValue);
                        if (colorValue.equals(decryptString("")) || colorValue.equals("")) {
                            color = parseColor(fillValue);
                        }
                        // With both an alpha and a parsed color, the red, green and blue
                        // components and the alpha are written. Otherwise the raw first attribute
                        // is escaped and written, or failing that the second.
                        if (!alpha.equals("") && color != null) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(color.getRed()).append("").append(color.getGreen()).append("")
                                    .append(color.getBlue()).append("").append(alpha).append(decryptString(""))
                                    .toString();
                        } else if (!colorValue.equals(decryptString("")) && !colorValue.equals("")) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(escapeText(colorValue)).append("").toString();
                        } else if (!fillValue.equals(decryptString(""))) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(escapeText(fillValue)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && (inRunText || inParagraph)) {
                        String alpha = "";
                        String colorValue = "";
                        String fillValue = "";
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .startsWith(decryptString(""))) {
                            try {
                                float percent = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue().substring(3));
                                alpha = new StringBuffer().append(percent / 100.0F).append("").toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            colorValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            fillValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        Color color = parseColor(colorValue);
                        if (colorValue.equals(decryptString("")) || colorValue.equals("")) {
                            color = parseColor(fillValue);
                        }
                        if (!alpha.equals("") && color != null) {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(color.getRed()).append("").append(color.getGreen()).append("")
                                    .append(color.getBlue()).append("").append(alpha).append(decryptString(""))
                                    .toString();
                        } else if (!colorValue.equals(decryptString("")) && !colorValue.equals("")) {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(escapeText(colorValue)).append("").toString();
                        } else if (!fillValue.equals(decryptString(""))) {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(escapeText(fillValue)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        String alpha = "";
                        String colorValue = "";
                        String fillValue = "";
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .startsWith(decryptString(""))) {
                            try {
                                float percent = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue().substring(3));
                                alpha = new StringBuffer().append(percent / 100.0F).append("").toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            colorValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            fillValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        Color color = parseColor(colorValue);
                        if (colorValue.equals(decryptString("")) || colorValue.equals("")) {
                            color = parseColor(fillValue);
                        }
                        if (!alpha.equals("") && color != null) {
                            cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                    .append(color.getRed()).append("").append(color.getGreen()).append("")
                                    .append(color.getBlue()).append("").append(alpha).append(decryptString(""))
                                    .toString();
                        } else if (!colorValue.equals(decryptString("")) && !colorValue.equals("")) {
                            cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                    .append(escapeText(colorValue)).append("").toString();
                        } else if (!fillValue.equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                    .append(escapeText(fillValue)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            fontSpec = new StringBuffer().append(decryptString(""))
                                    .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue()))
                                    .append(" ").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            // When the attribute equals the first value, this counts how many rows
                            // down the vertical span reaches and writes the count into fontSpec.
                            // The second value raises suppressOutput instead, and so does a
                            // missing attribute.
                            if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equalsIgnoreCase(decryptString(""))) {
                                // count the cells spanned below this one in the enclosing table
                                NodeList rows = node.getParentNode().getParentNode().getParentNode()
                                        .getParentNode().getChildNodes();
                                int span = 1;
                                int merged = 0;
                                int rowCount = 0;
                                int cellCount = 0;
                                // The walk reads the top RunState, so runStack must hold one. Rows
                                // are counted by name among the children of the node's fourth
                                // ancestor, and only rows whose count is at least the current row
                                // counter are examined.
                                rowLoop: for (int rowIndex = 0; rowIndex < rows.getLength(); rowIndex++) {
                                    Node rowNode = rows.item(rowIndex);
                                    if (rowNode.getNodeName().equals(decryptString(""))) {
                                        rowCount++;
                                        if (((RunState) runStack.peek()).depth <= rowCount) {
                                            cellCount = 0;
                                            NodeList cells = rowNode.getChildNodes();
                                            Node cellNode = null;
                                            for (int cellIndex = 0; cellIndex < cells.getLength(); cellIndex++) {
                                                Node candidate = cells.item(cellIndex);
                                                if (candidate.getNodeName().equals(decryptString(""))) {
                                                    cellCount++;
                                                    // Picks the first cell whose 1-based position is at
                                                    // least index - 1. With index 3, the second cell of
                                                    // each examined row is used.
                                                    if (((RunState) runStack.peek()).index - 1 <= cellCount) {
                                                        cellNode = candidate;
                                                        break;
                                                    }
                                                }
                                            }
                                            NodeList cellChildren = cellNode.getChildNodes();
                                            for (int childIndex = 0; childIndex < cellChildren.getLength();
                                                    childIndex++) {
                                                Node child = cellChildren.item(childIndex);
                                                if (child.getNodeName().equals(decryptString(""))) {
                                                    NodeList properties = child.getChildNodes();
                                                    for (int propertyIndex = 0;
                                                            propertyIndex < properties.getLength(); propertyIndex++) {
                                                        Node property = properties.item(propertyIndex);
                                                        // A property whose attribute is present and differs
                                                        // from the first value stops the walk, but only when
                                                        // it holds the second value and is not the node
                                                        // itself, which also adds one to span. An absent
                                                        // attribute or the first value adds one and sets
                                                        // merged.
                                                        if (property.getNodeName().equals(decryptString(""))) {
                                                            if (property.getAttributes()
                                                                    .getNamedItem(decryptString("")) != null
                                                                    && !property.getAttributes()
                                                                    .getNamedItem(decryptString(""))
                                                                    .getNodeValue()
                                                                    .equalsIgnoreCase(decryptString(""))) {
                                                                if (property.getAttributes()
                                                                        .getNamedItem(decryptString("")) != null
                                                                        && property.getAttributes()
                                                                        .getNamedItem(decryptString(""))
                                                                        .getNodeValue()
                                                                        .equalsIgnoreCase(decryptString(""))
                                                                        && node != property) {
                                                                    span++;
                                                                    int stop = 0;
                                                                    break rowLoop;
                                                                }
                                                            } else {
                                                                span++;
                                                                merged = 1;
                                                            }
                                                        }
                                                    }
                                                    // Until some row has added to span, only the first
                                                    // property container of each cell is read. After
                                                    // that, every container is.
                                                    if (merged == 0) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // For example, with the node itself on row 2, two following rows
                                // without the attribute, and a fourth row holding the second
                                // value, span ends at 4.
                                fontSpec = new StringBuffer().append(decryptString("")).append(span).append(" ")
                                        .toString();
                                return;
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equalsIgnoreCase(decryptString(""))) {
                                suppressOutput = true;
                            }
                        } else if (node.getAttributes().getNamedItem(decryptString("")) == null) {
                            suppressOutput = true;
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText) {
                        runText = new StringBuffer().append(runText).append(decryptString(""))
                                .append(formatPoints(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                .append(formatPoints(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString("")) && inCell) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            cellText = new StringBuffer().append(cellText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inRunText && inSymbol || inParagraph && inPicture)) {
                        if (inParagraph && inPicture) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        } else {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inRunText && inSymbol || inParagraph && inPicture)) {
                        if (inParagraph && inPicture) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        } else {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inRunText && inSymbol || inParagraph && inPicture)) {
                        if (inParagraph && inPicture) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        } else {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inRunText && inSymbol || inParagraph && inPicture)) {
                        if (inParagraph && inPicture) {
                            paragraphText = new StringBuffer().append(paragraphText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        } else {
                            runText = new StringBuffer().append(runText).append(decryptString(""))
                                    .append(formatBorderWidth(node)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText && inFieldInstr) {
                        runText = new StringBuffer().append(runText).append(decryptString(""))
                                .append(formatPoints(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText && inFieldInstr) {
                        runText = new StringBuffer().append(runText).append(decryptString(""))
                                .append(formatPoints(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText && inFieldInstr) {
                        runText = new StringBuffer().append(runText).append(decryptString(""))
                                .append(formatPoints(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString("")) && inRunText && inFieldInstr) {
                        runText = new StringBuffer().append(runText).append(decryptString(""))
                                .append(formatPoints(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inFieldCode && inCell || inParagraph && inPicture)) {
                        cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                        rowText = new StringBuffer().append(rowText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inFieldCode && inCell || inParagraph && inPicture)) {
                        cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                        rowText = new StringBuffer().append(rowText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inFieldCode && inCell || inParagraph && inPicture)) {
                        cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                        rowText = new StringBuffer().append(rowText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inFieldCode && inCell || inParagraph && inPicture)) {
                        cellText = new StringBuffer().append(cellText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                        rowText = new StringBuffer().append(rowText).append(decryptString(""))
                                .append(formatBorderWidth(node)).append("").toString();
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inFieldCode && inCell || inParagraph && inPicture)) {
                        if (!runStack.isEmpty()) {
                            RunState first = (RunState) runStack.peek();
                            first.leadingText = new StringBuffer().append(first.leadingText)
                                    .append(decryptString("")).append(formatBorderWidth(node)).append("")
                                    .toString();
                            RunState second = (RunState) runStack.peek();
                            second.leadingText = new StringBuffer().append(second.leadingText)
                                    .append(decryptString("")).append(formatBorderWidth(node)).append("")
                                    .toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))
                            && (inFieldCode && inCell || inParagraph && inPicture)) {
                        if (!runStack.isEmpty()) {
                            RunState first = (RunState) runStack.peek();
                            first.trailingText = new StringBuffer().append(first.trailingText)
                                    .append(decryptString("")).append(formatBorderWidth(node)).append("")
                                    .toString();
                            RunState second = (RunState) runStack.peek();
                            second.trailingText = new StringBuffer().append(second.trailingText)
                                    .append(decryptString("")).append(formatBorderWidth(node)).append("")
                                    .toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        inParagraph = true;
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        suppressed = true;
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // inList turns off when the attribute is absent-proof and holds one of
                        // three values. Any other value, and also a missing attribute, turns it
                        // on.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && (node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))
                                || node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals("")
                                || node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString("")))) {
                            inList = false;
                        } else {
                            inList = true;
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        inList = false;
                    } else if (node.getNodeName().equals(decryptString("")) && inParagraph) {
                        if (!suppressed) {
                            if (node.getAttributes().getNamedItem(decryptString("")) != null
                                    && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = "";
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = decryptString("");
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = decryptString("");
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = decryptString("");
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = decryptString("");
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = decryptString("");
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                styleName = decryptString("");
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                hasNumbering = true;
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null && node
                                    .getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                hasNumbering = false;
                            }
                            String baseStyle = (String) context.getEntries().get(decryptString(""));
                            if (baseStyle != null) {
                                paragraphText = new StringBuffer().append(paragraphText).append(baseStyle)
                                        .toString();
                            }
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String namedStyle = (String) context.getEntries()
                                        .get(node.getAttributes().getNamedItem(decryptString("")).getNodeValue());
                                if (namedStyle != null) {
                                    paragraphText = new StringBuffer().append(paragraphText).append(namedStyle)
                                            .toString();
                                }
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        textAllowed = true;
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equalsIgnoreCase(decryptString(""))) {
                            inRange = true;
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equalsIgnoreCase(decryptString(""))) {
                            inRange = false;
                            inRangeText = false;
                            textFound = false;
                            specialText = "";
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equalsIgnoreCase(decryptString(""))) {
                            inRange = false;
                            inRangeText = true;
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        inCode = true;
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String style = (String) context.getEntries()
                                    .get(node.getAttributes().getNamedItem(decryptString("")).getNodeValue());
                            if (style != null) {
                                pendingText = new StringBuffer().append(pendingText).append(style).toString();
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // Each of these four toggles returns early when the attribute holds either
                        // of two values. Otherwise, unless suppressed, it adds its fixed fragment
                        // to pendingText.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && (node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equalsIgnoreCase("") || node
                                .getAttributes().getNamedItem(decryptString("")) != null && node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue()
                                .equalsIgnoreCase(decryptString("")))) {
                            return;
                        }
                        if (!suppressed) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && (node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equalsIgnoreCase("") || node
                                .getAttributes().getNamedItem(decryptString("")) != null && node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue()
                                .equalsIgnoreCase(decryptString("")))) {
                            return;
                        }
                        if (!suppressed) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && (node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equalsIgnoreCase("") || node
                                .getAttributes().getNamedItem(decryptString("")) != null && node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue()
                                .equalsIgnoreCase(decryptString("")))) {
                            return;
                        }
                        if (!suppressed) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null && (node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue().equalsIgnoreCase("") || node
                                .getAttributes().getNamedItem(decryptString("")) != null && node.getAttributes()
                                .getNamedItem(decryptString("")).getNodeValue()
                                .equalsIgnoreCase(decryptString("")))) {
                            return;
                        }
                        if (!suppressed) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            // The escaped attribute value goes into pendingText behind one of two
                            // fixed prefixes, chosen by comparing another attribute with a fixed
                            // value.
                            if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equalsIgnoreCase(decryptString(""))) {
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue()))
                                        .append("").toString();
                            } else {
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue()))
                                        .append("").toString();
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (!suppressed) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString("")).toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .toString();
                            } else if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equals(decryptString(""))) {
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .toString();
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                    .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue()))
                                    .append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        String alpha = "";
                        String colorValue = "";
                        String fillValue = "";
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .startsWith(decryptString(""))) {
                            try {
                                float percent = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue().substring(3));
                                alpha = new StringBuffer().append(percent / 100.0F).append("").toString();
                            } catch (Throwable ignored) {}
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            colorValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            fillValue = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        }
                        Color color = parseColor(colorValue);
                        if (colorValue.equals(decryptString("")) || colorValue.equals("")) {
                            color = parseColor(fillValue);
                        }
                        if (!alpha.equals("") && color != null) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                    .append(color.getRed()).append("").append(color.getGreen()).append("")
                                    .append(color.getBlue()).append("").append(alpha).append(decryptString(""))
                                    .toString();
                        } else if (!colorValue.equals(decryptString("")) && !colorValue.equals("")) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                    .append(escapeText(colorValue)).append("").toString();
                        } else if (!fillValue.equals(decryptString(""))) {
                            pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                    .append(escapeText(fillValue)).append("").toString();
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // The escaped value of the first attribute is preferred. Failing that,
                        // when a second attribute holds either of two values and context.separator
                        // is set and non-empty, the separator is written.
                        if (!suppressed) {
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue()))
                                        .append("").toString();
                            } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                                    && node.getAttributes().getNamedItem(decryptString("")).getNodeValue() != null
                                    && (node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                    .equalsIgnoreCase(decryptString("")) || node.getAttributes()
                                    .getNamedItem(decryptString("")).getNodeValue()
                                    .equalsIgnoreCase(decryptString(""))) && context.separator != null
                                    && !context.separator.equals("")) {
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(context.separator).append("").toString();
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(value / 2.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inList) {
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                                pendingText = new StringBuffer().append(pendingText).append(decryptString(""))
                                        .append(value / 2.0F).append(decryptString("")).toString();
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // previousIndent takes the old level before parsing. A value that fails to
                        // parse still shifts previousIndent but leaves currentIndent unchanged, so
                        // both then hold the same level.
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                previousIndent = currentIndent;
                                currentIndent = Integer.parseInt(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                            } catch (Throwable ignored) {}
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // hasNumbering is set even when suppressed. The id is parsed only when not
                        // suppressed, and then styleName becomes the list style. An unparsable id
                        // keeps listId but still moves it into previousListId.
                        hasNumbering = true;
                        if (!suppressed && node.getAttributes().getNamedItem(decryptString("")) != null) {
                            try {
                                previousListId = listId;
                                listId = Integer.parseInt(node.getAttributes().getNamedItem(decryptString(""))
                                        .getNodeValue());
                            } catch (Throwable ignored) {}
                            if (hasNumbering) {
                                styleName = decryptString("");
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && !skipSubtree) {
                        // Opens a list item. Inside a bullet list whose prefix equals a fixed
                        // value, an extra piece is written first.
                        inListItem = true;
                        if (inBulletList && listPrefix != null && listPrefix.equals(decryptString(""))) {
                            output.append(decryptString(""));
                        }
                        output.append(decryptString(""));
                    } else if (node.getNodeName().equals(decryptString("")) && !skipSubtree) {
                        // A new bullet list starts without a prefix until a child's text picks
                        // one.
                        inBulletList = true;
                        listPrefix = "";
                    } else if (node.getNodeName().equals(decryptString("")) && !skipSubtree) {
                        inHyperlink = true;
                        if (inBulletList && listPrefix != null && listPrefix.equals(decryptString(""))) {
                            output.append(decryptString(""));
                        }
                        output.append(decryptString(""));
                    } else if (node.getNodeName().equals(decryptString("")) && !skipSubtree && inBulletList) {
                        // The first child's text value chooses listPrefix among three fixed names,
                        // ignoring case. A first child with no text value leaves the prefix
                        // unchanged.
                        if (node.hasChildNodes()) {
                            String text = node.getFirstChild().getNodeValue();
                            if (text != null && text.equalsIgnoreCase(decryptString(""))) {
                                listPrefix = decryptString("");
                            } else if (text != null && text.equalsIgnoreCase(decryptString(""))) {
                                listPrefix = decryptString("");
                            } else if (text != null && text.equalsIgnoreCase(decryptString(""))) {
                                listPrefix = decryptString("");
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && !skipSubtree) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null
                                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                                .equals(decryptString(""))) {
                            output.append(decryptString(""));
                        } else {
                            output.append(decryptString(""));
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inListItem) {
                        // The relation id is resolved through context.getNamedValues(). The part
                        // is embedded from zipFile when one is set, otherwise by streaming
                        // sourceUrl, and an unknown id embeds nothing.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String relationId = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                            String target = (String) context.getNamedValues().get(relationId);
                            if (target != null) {
                                if (zipFile == null) {
                                    embedStreamEntry(target);
                                } else {
                                    embedFileEntry(target);
                                }
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inHyperlink) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String relationId = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                            String target = (String) context.getNamedValues().get(relationId);
                            if (target != null) {
                                if (zipFile == null) {
                                    embedStreamEntry(target);
                                } else {
                                    embedFileEntry(target);
                                }
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // Every entry in context.inlineItems whose label equals this node's label
                        // gets the node's kind. Entries with a null label are skipped.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String label = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                            String target = (String) context.getNamedValues().get(label);
                            Object unusedItem = null;
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String kind = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                                for (int index = 0; index < context.inlineItems.size(); index++) {
                                    ItemInfo itemInfo = (ItemInfo) context.inlineItems.elementAt(index);
                                    if (itemInfo.label != null && itemInfo.label.equals(label)) {
                                        itemInfo.kind = kind;
                                    }
                                }
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        context.useDefault = true;
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // Same label-to-kind update as above, applied to context.blockItems.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String label = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                            Object unusedItem = null;
                            if ((String) context.getNamedValues().get(label) != null) {}
                            if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                                String kind = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                                for (int index = 0; index < context.blockItems.size(); index++) {
                                    ItemInfo itemInfo = (ItemInfo) context.blockItems.elementAt(index);
                                    if (itemInfo.label != null && itemInfo.label.equals(label)) {
                                        itemInfo.kind = kind;
                                    }
                                }
                            }
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // Page margins and header and footer heights are divided by 20, so 1440
                        // becomes 72.0. These parses are not wrapped, so a non-numeric value
                        // throws out of processNode.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.leftMargin = value / 20.0F;
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.rightMargin = value / 20.0F;
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.topMargin = value / 20.0F;
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.bottomMargin = value / 20.0F;
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.headerHeight = value / 20.0F;
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.footerHeight = value / 20.0F;
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // Page width and height use the same divide-by-20 rule.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.pageWidth = value / 20.0F;
                        }
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            float value = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue());
                            context.pageHeight = value / 20.0F;
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // The counter goes up before it is written, so the first such node writes
                        // 1. The value appears twice: once raw and once escaped.
                        decimalCount++;
                        output.append(new StringBuffer().append(decryptString(""))
                                .append(decimalCount).append("")
                                .append(escapeText(new StringBuffer().append(decimalCount).append("").toString()))
                                .append(decryptString("")).toString());
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        romanCount++;
                        // Writes the count in lowercase roman numerals, so the fourth such node
                        // writes "iv".
                        output.append(new StringBuffer().append(decryptString("")).append(toRoman(romanCount))
                                .append("").append(escapeText(toRoman(romanCount))).append(decryptString(""))
                                .toString());
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        letterCount++;
                        output.append(new StringBuffer().append(decryptString("")).append(letterCount)
                                .append("")
                                .append(escapeText(new StringBuffer().append(letterCount).append("").toString()))
                                .append(decryptString("")).toString());
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        bulletCount++;
                        // This counter is also written in roman numerals, through the same toRoman
                        // call.
                        output.append(new StringBuffer().append(decryptString("")).append(toRoman(bulletCount))
                                .append("").append(escapeText(toRoman(bulletCount))).append(decryptString(""))
                                .toString());
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        // A relation id attribute takes precedence: it is resolved through named
                        // values and the escaped target is written. Only when that attribute is
                        // absent is the other attribute's value written.
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            String relationId = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                            String target = (String) context.getNamedValues().get(relationId);
                            if (target != null) {
                                output.append(new StringBuffer().append(decryptString("")).append(escapeText(target))
                                        .append(decryptString("")).toString());
                            }
                        } else if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            output.append(new StringBuffer().append(decryptString(""))
                                    .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue()))
                                    .append(decryptString("")).toString());
                        }
                    } else if (node.getNodeName().equals(decryptString(""))) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            output.append(new StringBuffer().append(decryptString(""))
                                    .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue()))
                                    .append(decryptString("")).toString());
                        }
                    } else if (node.getNodeName().equals(decryptString("")) && inHyperlink) {
                        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
                            pendingText = new StringBuffer().append(pendingText)
                                    .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                    .getNodeValue()))
                                    .append("").toString();
                        }
                    } else if (nodeName.equals(decryptString("")) && !inHidden) {
                        // Text within a range is handled in three ways. While inCode and inRange
                        // hold, known markers are written, and other text only raises textFound.
                        // Once inRangeText is set, text is written only after textFound. Text
                        // inside a range without inCode is dropped.
                        String data = ((Text) node).getData();
                        if (inCode && inRange) {
                            if (data != null && data.trim().startsWith(decryptString(""))
                                    && data.trim().endsWith(decryptString(""))) {
                                String marker = decryptString("");
                                output.append(escapeText(marker));
                            } else if (data != null && data.trim().equals(decryptString(""))) {
                                String marker = decryptString("");
                                output.append(escapeText(marker));
                            } else if (data != null && data.trim().equals(decryptString(""))) {
                                String marker = decryptString("");
                                output.append(escapeText(marker));
                            } else if (data != null && data.trim().startsWith(decryptString(""))) {
                                // When a fixed marker appears after the start of the text,
                                // specialText becomes a fixed opening plus the escaped, trimmed
                                // rest with a fixed piece replaced. The closing written after the
                                // range text matches that opening.
                                int quoteIndex = data.indexOf("");
                                if (quoteIndex > 0) {
                                    specialText = new StringBuffer().append(decryptString(""))
                                            .append(escapeText(StyleMetrics.replaceAllOccurrences(data.substring(quoteIndex)
                                                    .trim(), decryptString(""), "")))
                                            .append("").toString();
                                }
                                textFound = true;
                            } else {
                                textFound = true;
                            }
                        } else if (inRangeText) {
                            if (textFound) {
                                if (!specialText.equals("")) {
                                    output.append(specialText);
                                }
                                output.append(escapeText(data));
                                if (!specialText.equals("")) {
                                    output.append(decryptString(""));
                                }
                            }
                        } else if (!inRange) {
                            output.append(escapeText(data));
                        }
                    } else if (nodeName.equals(decryptString("")) && !inHidden && !textAllowed) {
                        String data = ((Text) node).getData();
                        // Under this branch, only marker text inside a code range is written. All
                        // other text is dropped.
                        if (inCode && inRange) {
                            if (data != null && data.trim().startsWith(decryptString(""))
                                    && data.trim().endsWith(decryptString(""))) {
                                String marker = decryptString("");
                                output.append(escapeText(marker));
                            } else if (data != null && data.trim().equals(decryptString(""))) {
                                String marker = decryptString("");
                                output.append(escapeText(marker));
                            } else if (data != null && data.trim().equals(decryptString(""))) {
                                String marker = decryptString("");
                                output.append(escapeText(marker));
                            }
                        }
                    }
                } else if (!EditorSettings.getPlatformName().startsWith(decryptString(""))
                        && !EditorSettings.getPlatformName().startsWith(decryptString(""))
                        && node.getAttributes().getNamedItem(decryptString("")) != null) {
                    String relationId = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                    String target = (String) context.getNamedValues()
                            .get(new StringBuffer().append(decryptString("")).append(relationId)
                            .toString());
                    if (target != null && node.getAttributes().getNamedItem(decryptString("")) != null) {
                        String source = node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                        if (zipFile == null) {
                            try {
                                // Opens a new ZIP stream over sourceUrl on every call and scans
                                // all entries without stopping at the first match. Any failure is
                                // printed and the node is left without an image.
                                zipStream = new ZipInputStream(sourceUrl.openConnection().getInputStream());
                                ZipEntry nextEntry;
                                while ((nextEntry = zipStream.getNextEntry()) != null) {
                                    if (nextEntry != null && nextEntry.getName()
                                            .equals(new StringBuffer().append(decryptString("")).append(target)
                                            .toString())) {
                                        Node parentNode = node.getParentNode();
                                        if (parentNode != null
                                                && parentNode.getAttributes().getNamedItem(decryptString("")) != null) {
                                            String imageName = parentNode.getAttributes()
                                                    .getNamedItem(decryptString("")).getNodeValue();
                                            String baseName = imageName;
                                            // The image name comes from the parent's attribute,
                                            // with a fixed suffix chosen by this node's name. The
                                            // plain name is also passed to ImageSink as the base.
                                            if (node.getNodeName().equals(decryptString(""))) {
                                                imageName = new StringBuffer().append(imageName)
                                                        .append(decryptString("")).toString();
                                            } else if (node.getNodeName().equals(decryptString(""))) {
                                                imageName = new StringBuffer().append(imageName)
                                                        .append(decryptString("")).toString();
                                            } else if (node.getNodeName().equals(decryptString(""))) {
                                                imageName = new StringBuffer().append(imageName)
                                                        .append(decryptString("")).toString();
                                            }
                                            ImageSink.embed(zipStream, source, imageName, baseName);
                                        }
                                    }
                                }
                                zipStream.close();
                            } catch (Throwable error) {
                                error.printStackTrace();
                            }
                        } else {
                            // With a ZipFile, the entry is fetched directly by name. A missing
                            // entry skips the node silently.
                            ZipEntry entry = zipFile.getEntry(new StringBuffer().append(decryptString(""))
                                    .append(target).toString());
                            if (entry != null) {
                                try {
                                    InputStream inputStream = zipFile.getInputStream(entry);
                                    Node parentNode = node.getParentNode();
                                    if (parentNode != null
                                            && parentNode.getAttributes().getNamedItem(decryptString("")) != null) {
                                        String imageName = parentNode.getAttributes().getNamedItem(decryptString(""))
                                                .getNodeValue();
                                        String baseName = imageName;
                                        if (node.getNodeName().equals(decryptString(""))) {
                                            imageName = new StringBuffer().append(imageName)
                                                    .append(decryptString("")).toString();
                                        } else if (node.getNodeName().equals(decryptString(""))) {
                                            imageName = new StringBuffer().append(imageName)
                                                    .append(decryptString("")).toString();
                                        } else if (node.getNodeName().equals(decryptString(""))) {
                                            imageName = new StringBuffer().append(imageName)
                                                    .append(decryptString("")).toString();
                                        }
                                        ImageSink.embed(inputStream, source, imageName, baseName);
                                    }
                                } catch (Throwable error) {
                                    error.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public Color parseColor(String value) {
        // A fixed keyword, ignoring case, yields black at once. Any other value must be non-null,
        // because its length is read next.
        if (value != null && value.equalsIgnoreCase(decryptString(""))) {
            return Color.black;
        }
        value.length();
        String digits;
        // Values that start with the prefix keep at most six characters after the first one. For
        // example, a ten-character value keeps characters 1 through 6. Other values are used
        // whole.
        if (value.startsWith("")) {
            digits = value.substring(1, Math.min(value.length(), 7));
        } else {
            digits = value;
        }
        String encoded = new StringBuffer().append(decryptString("")).append(digits).toString();
        Color color;
        try {
            // Color.decode reads the fixed prefix plus the digits. A NumberFormatException yields
            // null, which the color branches treat as "no parsed color" and so fall back to the
            // raw text.
            color = Color.decode(encoded);
        } catch (NumberFormatException error) {
            color = null;
        }
        return color;
    }

    /**
     * Finds the entry named by the fixed prefix plus target in a fresh stream. When no entry
     * matches, it closes the stream and returns. Otherwise it appends the entry's bytes as Base64
     * to output. Every path returns an empty string.
     */
    public String embedStreamEntry(String target) {
        try {
            zipStream = new ZipInputStream(sourceUrl.openConnection().getInputStream());
            ZipEntry nextEntry;
            do {
                if ((nextEntry = zipStream.getNextEntry()) == null) {
                    zipStream.close();
                    return "";
                }
            } while (nextEntry == null
                    || !nextEntry.getName().equals(new StringBuffer().append(decryptString("")).append(target)
                    .toString()));
            if (nextEntry != null) {
                try {
                    InputStream stream = zipStream;
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[1000];
                    boolean reading = true;
                    while (reading) {
                        // ZipInputStream.available() reports 1 until the current entry ends and 0
                        // afterwards, so this loop reads one byte per pass and stops at the
                        // entry's end.
                        int available = stream.available();
                        if (available == 0) {
                            break;
                        }
                        int read = 0;
                        if (available >= chunk.length) {
                            read = stream.read(chunk, 0, chunk.length);
                        } else {
                            read = stream.read(chunk, 0, available);
                        }
                        if (read > 0) {
                            buffer.write(chunk, 0, read);
                        }
                    }
                    buffer.flush();
                    zipStream.close();
                    String mimePrefix = decryptString("");
                    output.append(new StringBuffer().append(decryptString("")).append(mimePrefix)
                            .append(encodeBase64(buffer.toByteArray()))
                            .append("").toString());
                    return "";
                } catch (Throwable error) {
                    error.printStackTrace();
                }
            }
        } catch (Throwable error) {
            error.printStackTrace();
        }
        return "";
    }

    public String embedFileEntry(String target) {
        // Reads the entry through zipFile. The loop keeps reading full chunks while at least 1000
        // bytes are available, and stops when a shorter read returns nothing.
        ZipEntry entry = zipFile.getEntry(new StringBuffer().append(decryptString("")).append(target).toString());
        if (entry != null) {
            try {
                InputStream inputStream = zipFile.getInputStream(entry);
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1000];
                boolean reading = true;
                while (reading) {
                    int available = inputStream.available();
                    int read = 0;
                    if (available >= chunk.length) {
                        read = inputStream.read(chunk, 0, chunk.length);
                    } else {
                        read = inputStream.read(chunk, 0, available);
                        reading = read > 0;
                    }
                    if (read > 0) {
                        buffer.write(chunk, 0, read);
                    }
                }
                buffer.flush();
                inputStream.close();
                String mimePrefix = decryptString("");
                // The data prefix is chosen from the target's extension, compared in lowercase
                // among four suffixes, with a fixed default for any other name.
                if (target.toString().toLowerCase().endsWith(decryptString(""))) {
                    mimePrefix = decryptString("");
                } else if (target.toString().toLowerCase().endsWith(decryptString(""))) {
                    mimePrefix = decryptString("");
                } else if (target.toString().toLowerCase().endsWith(decryptString(""))) {
                    mimePrefix = decryptString("");
                } else if (target.toString().toLowerCase().endsWith(decryptString(""))) {
                    mimePrefix = decryptString("");
                }
                output.append(new StringBuffer().append(decryptString("")).append(mimePrefix)
                        .append(encodeBase64(buffer.toByteArray())).append("")
                        .toString());
            } catch (Throwable ignored) {}
        }
        return "";
    }

    public static String escapeText(String text) {
        // The four replacements run in sequence, each on the previous pass's result, so the order
        // of the passes decides what a later pass can match.
        return replaceAll(replaceAll(replaceAll(replaceAll(text, "", decryptString("")), "", decryptString("")), "",
                decryptString("")), decryptString(""), decryptString(""));
    }

    public static String replaceAll(String text, String find, String replacement) {
        // When find equals replacement, or equals the excluded value, text comes back unchanged.
        if (!find.equals(replacement) && !find.equals("")) {
            int position = 0;
            String result = text;
            while (position != -1) {
                // Each search tries find as given, then its all-lowercase form, then its
                // all-uppercase form, from the current position. Mixed-case forms are not matched.
                // For example, replaceAll("xAbxab", "ab", "Q") gives "xAbxQ".
                int index = result.indexOf(find, position);
                if (index == -1) {
                    index = result.indexOf(find.toLowerCase(), position);
                }
                if (index == -1) {
                    index = result.indexOf(find.toUpperCase(), position);
                }
                if (index == -1) {
                    position = -1;
                    continue;
                }
                String before = result.substring(0, index);
                String middle = "";
                String after = result.substring(index + find.length());
                String replaced = new StringBuffer().append(before).append(replacement).append(after).toString();
                // Searching resumes right after the inserted replacement, so a replacement that
                // contains find is never rescanned. For example, replacing "a" with "aa" in "aa"
                // ends as "aaaa".
                position = before.length() + replacement.length();
                result = replaced;
            }
            return result;
        }
        return text;
    }

    public static String encodeBase64(byte[] data) {
        int length = data.length;
        // Output length is rounded up to whole 4-character groups: 4 input bytes give (4 + 2) / 3
        // * 4 = 8 characters, and an empty array gives an empty string.
        char[] encoded = new char[(length + 2) / 3 * 4];
        int outIndex = 0;
        int inIndex = 0;
        while (inIndex < length) {
            // Missing second and third bytes are read as zero. Each group splits 24 bits into four
            // 6-bit values, and masking with 0xff keeps negative bytes from carrying sign bits
            // into the shifts.
            byte first = data[inIndex++];
            byte second = inIndex < length ? data[inIndex++] : (byte) 0;
            byte third = inIndex < length ? data[inIndex++] : (byte) 0;
            int mask = 63;
            encoded[outIndex++] = BASE64_CHARS[first >> 2 & mask];
            encoded[outIndex++] = BASE64_CHARS[(first << 4 | (second & 0xff) >> 4) & mask];
            encoded[outIndex++] = BASE64_CHARS[(second << 2 | (third & 0xff) >> 6) & mask];
            encoded[outIndex++] = BASE64_CHARS[third & mask];
        }
        // replace the characters produced by the zero padding with '='
        switch (length % 3) {
            // Case 1 falls through into case 2, so a remainder of 1 turns two trailing characters
            // into '=' and a remainder of 2 turns one.
            case 1:
                outIndex--;
                encoded[outIndex] = '=';
            case 2:
                outIndex--;
                encoded[outIndex] = '=';
                break;
            default:
                break;
        }
        return new String(encoded);
    }

    public void setZipFile(ZipFile file) {
        zipFile = file;
    }

    public void setSourceUrl(URL url) {
        sourceUrl = url;
    }

    public String formatPoints(Node node) {
        String result = "";
        // Without the first attribute, the result stays empty.
        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
            try {
                if (node.getAttributes().getNamedItem(decryptString("")) != null
                        && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                        .equals(decryptString(""))) {
                    // When the second attribute holds a fixed value, a value with a fixed suffix
                    // is escaped and written as is. Otherwise the value is truncated to a whole
                    // number and divided by 50, so 5000 becomes 100.0.
                    if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue().endsWith("")) {
                        result = new StringBuffer().append(result).append(" ")
                                .append(escapeText(node.getAttributes().getNamedItem(decryptString(""))
                                .getNodeValue())).toString();
                    } else {
                        float value = (int) Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                                .getNodeValue());
                        result = new StringBuffer().append(result).append(" ").append(value / 50.0F).append("")
                                .toString();
                    }
                } else {
                    // The value is truncated before use, so 12.7 counts as 12. A zero gives a
                    // fixed text when a third attribute holds a fixed value, and " 0.0" plus a
                    // suffix otherwise.
                    float value = (int) Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                            .getNodeValue());
                    if (value == 0.0F && node.getAttributes().getNamedItem(decryptString("")) != null
                            && node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                            .equals(decryptString(""))) {
                        result = new StringBuffer().append(result).append(decryptString("")).toString();
                    } else if (value == 0.0F) {
                        result = new StringBuffer().append(result).append(" ").append(value)
                                .append(decryptString("")).toString();
                    } else {
                        // Non-zero values are divided by 20 and rounded: 250 gives 12.5, which
                        // rounds to 13 and is written as 13.0. A parse failure leaves the result
                        // at what was built so far.
                        float points = Math.round(value / 20.0F);
                        result = new StringBuffer().append(result).append(" ").append(points)
                                .append(decryptString("")).toString();
                    }
                }
            } catch (Throwable ignored) {}
        }
        return result;
    }

    public String formatBorderWidth(Node node) {
        String result = "";
        // The first attribute value that matches one of six fixed values picks the leading
        // fragment. When none matches, nothing is added.
        if (node.getAttributes().getNamedItem(decryptString("")) != null
                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
            result = new StringBuffer().append(result).append(decryptString("")).toString();
        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
            result = new StringBuffer().append(result).append(decryptString("")).toString();
        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
            result = new StringBuffer().append(result).append(decryptString("")).toString();
        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
            result = new StringBuffer().append(result).append(decryptString("")).toString();
        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
            result = new StringBuffer().append(result).append(decryptString("")).toString();
        } else if (node.getAttributes().getNamedItem(decryptString("")) != null
                && node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
            result = new StringBuffer().append(result).append(decryptString("")).toString();
        }
        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
            try {
                float size = Float.parseFloat(node.getAttributes().getNamedItem(decryptString("")).getNodeValue());
                if (size == 0.0F) {
                    result = new StringBuffer().append(result).append(" ").append(size).append(decryptString(""))
                            .toString();
                } else {
                    // Width is size divided by 8, limited to the range 0 to 10. For example, 12
                    // gives 1.5, 120 gives 15 and is cut to 10.0, and -8 gives 0.0.
                    float width = size / 8.0F;
                    if (width < 0.0F) {
                        width = 0.0F;
                    }
                    if (width > 10.0F) {
                        width = 10.0F;
                    }
                    result = new StringBuffer().append(result).append(" ").append(width).append(decryptString(""))
                            .toString();
                }
            } catch (Throwable ignored) {}
        }
        if (node.getAttributes().getNamedItem(decryptString("")) != null) {
            // A fixed value writes a fixed color piece. Any other value is escaped and written
            // after a fixed prefix.
            if (node.getAttributes().getNamedItem(decryptString("")).getNodeValue().equals(decryptString(""))) {
                result = new StringBuffer().append(result).append(decryptString("")).toString();
            } else {
                result = new StringBuffer().append(result).append(decryptString(""))
                        .append(escapeText(node.getAttributes().getNamedItem(decryptString("")).getNodeValue()))
                        .toString();
            }
        }
        return result;
    }

    public boolean matches(Node node) {
        // Rejects only a node with the fixed text name whose data equals a fixed value; such a
        // node must be a Text node for the cast. Every other node passes.
        if (node.getNodeName().equals(decryptString("")) && ((Text) node).getData().equals("")) {
            return false;
        }
        return true;
    }

    public static String toRoman(int number) {
        return toRomanDigits(0, number);
    }

    public static String toRomanDigits(int position, int number) {
        // Peels off the last decimal digit at each level: 14 becomes toRomanDigits(1, 1) = "x"
        // followed by romanDigit(0, 4) = "iv", giving "xiv".
        if (number < 10) {
            return romanDigit(position, number);
        }
        return new StringBuffer().append(toRomanDigits(position + 1, number / 10))
                .append(romanDigit(position, number % 10)).toString();
    }

    // one decimal digit written with the symbols of the given power of ten
    public static String romanDigit(int position, int digit) {
        String result = "";
        // 9 and 4 use subtractive pairs: at position 1, 9 gives "xc" from the one of this row and
        // the one of the next row, and 4 gives "xl".
        if (digit == 9) {
            String prefix = new StringBuffer().append(result).append(romanDigits[position][0]).toString();
            return new StringBuffer().append(prefix).append(romanDigits[position + 1][0]).toString();
        }
        if (digit == 4) {
            String prefix = new StringBuffer().append(result).append(romanDigits[position][0]).toString();
            return new StringBuffer().append(prefix).append(romanDigits[position][1]).toString();
        }
        // Other digits write the five symbol when the digit is at least 5, then repeat the one
        // symbol: 7 at position 0 gives "vii", and 0 adds nothing.
        if (digit >= 5) {
            result = new StringBuffer().append(result).append(romanDigits[position][1]).toString();
            digit -= 5;
        }
        for (int count = 0; count < digit; count++) {
            result = new StringBuffer().append(result).append(romanDigits[position][0]).toString();
        }
        return result;
    }

    // decodes an obfuscated string literal with a repeating five-character XOR key
    private static String decryptString(String encoded) {
        // An empty input returns unchanged. Otherwise the characters are changed in a copy from
        // toCharArray, so the caller's string is untouched.
        if (encoded.length() == 0) return encoded;
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int position = 0;
        boolean checkEnd;
        if (length <= 1) {
            checkEnd = false;
        } else {
            checkEnd = true;
        }
        // Alternates two phases: change the character at position, then return once position
        // reaches length. A three-character input changes indexes 0, 1 and 2 and then returns.
        while (true) {
            if (checkEnd) {
                if (position >= length) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            char[] target = chars;
            int targetIndex = position;
            while (true) {
                char current = target[targetIndex];
                int key;
                // The key depends only on position % 5, so characters five places apart use the
                // same key. Applying the same XOR twice gives back the starting character.
                switch (position % 5) {
                    case 0:
                        key = 92;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 12;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 10;
                        break;
                }
                target[targetIndex] = (char) (current ^ key);
                position++;
                if (length != 0) {
                    checkEnd = true;
                    break;
                }
                target = chars;
                targetIndex = length;
            }
        }
    }
}
