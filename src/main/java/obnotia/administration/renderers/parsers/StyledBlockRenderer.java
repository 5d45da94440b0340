/*
 * Writes block and list markup into the shared DocumentContext output while a parser drives it
 * through keyword, run and group callbacks. Most state lives in the context (blockOpen,
 * paragraphOpen, inList, inDisplay, listPending, itemOpen, lastLevel and the per-item counters,
 * colors, types and styles vectors), so each new renderer continues where the previous one
 * stopped. The constructor opens the block, and keywords open and close nesting levels and list
 * items. insertRun writes each item's opening when list text first arrives, then hands the text to
 * the superclass. Paragraph openings carry alignment, indents and font styling taken from the
 * current attributes.
 */
package obnotia.administration.renderers.parsers;

import java.awt.Color;
import java.util.Dictionary;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.StyleMetrics;

/**
 * StyledBlockRenderer.java
 *
 * Block renderer that writes paragraphs and list items with alignment, indentation and font styling.
 */
class StyledBlockRenderer extends BlockRenderer implements RenderHandler {

    /**
     * True once the current list item's opening has been written; the item-end keyword clears it.
     */
    boolean inParagraph;
    boolean groupDone;
    boolean pendingBreak;
    StringBuffer listBuffer;
    boolean inHeading;
    int indentLevel;
    /**
     * Position of the next item within the context's per-item vectors; when it reaches
     * counters.size(), the list closes.
     */
    int itemIndex;
    StringBuffer bodyBuffer;
    StringBuffer lineBuffer;

    private final DocumentContext context;

    public StyledBlockRenderer(DocumentContext http_URLConnection) {
        super(http_URLConnection);
        context = http_URLConnection;
        inParagraph = false;
        groupDone = false;
        pendingBreak = false;
        inHeading = false;
        indentLevel = 0;
        itemIndex = 0;
        // Only a renderer that finds no open block writes the block opening and clears the list
        // stack; later ones reuse the open block.
        if (!context.blockOpen) {
            context.output.append(decode(""));
            context.blockOpen = true;
            context.listStack.removeAllElements();
            context.listPending = false;
        }
        // listPending is set when a list ends in handleKeyword, so the next renderer writes item
        // markup and marks the item open.
        if (context.listPending) {
            context.output.append(decode(""));
            context.itemOpen = true;
        }
        // Enters list mode with no paragraph open, whatever the previous state.
        context.listPending = false;
        context.inList = true;
        context.paragraphOpen = false;
    }

    public void close() {
        // When nested in another StyledBlockRenderer with the block already closed, a handler
        // stored under a fixed key is closed and removed before the superclass closes this one;
        // endGroup repeats the same cleanup.
        if (context.parent instanceof StyledBlockRenderer && !context.blockOpen) {
            RenderHandler http_Handler = (RenderHandler) context.handlers.get(decode(""));
            if (http_Handler != null) {
                http_Handler.close();
                context.handlers.remove(decode(""));
            }
        }
        super.close();
    }

    protected void closeParagraph() {
        // The flag guard means repeated calls write the closing markup only once.
        if (context.paragraphOpen) {
            context.output.append(decode(""));
            context.paragraphOpen = false;
        }
    }

    protected void openParagraph() {
        // Nothing is written in display mode; list items there get their paragraph from
        // openItemParagraph instead.
        if (!context.inDisplay) {
            if (context.paragraphOpen) {
            }
            context.paragraphOpen = true;
            AttributeSet http_Attributes = getParagraphAttributes();

            //Style: Alignment
            String a = "";
            // isDefined limits alignment to a value set on this attribute set itself, not one
            // resolved from a parent. StyleConstants numbers alignments 0 left, 1 center, 2 right
            // and 3 justified; any other value leaves a empty, so no alignment is written.
            if (http_Attributes.getAttribute(StyleConstants.Alignment) != null && http_Attributes.isDefined(StyleConstants.Alignment)) {
                int align = StyleConstants.getAlignment(http_Attributes);

                if (align == 0) {
                    a = decode("");
                } else if (align == 2) {
                    a = decode("");
                } else if (align == 1) {
                    a = decode("");
                } else if (align == 3) {
                    a = decode("");
                }
                if (!a.equals("")) {
                    a = decode("") + a + "";
                }
            }

            //Style: Left Indent
            float left = (float) (StyleConstants.getLeftIndent(http_Attributes) * 1.33);
            // Indents are in points scaled by 1.33 and written as float text, so a left indent of
            // 18 becomes about 23.94.
            String style = decode("") + left + decode("");

            //Style: Right Indent
            float right = (float) (StyleConstants.getRightIndent(http_Attributes) * 1.33);
            style += decode("") + right + decode("");

            //Style: First Line Indent
            float first = (float) (StyleConstants.getFirstLineIndent(http_Attributes) * 1.33);
            style += decode("") + first + decode("");

            //Style: further paragraph attributes
            String attributeStyle = "";
            // The two further attributes are written only when the first looked-up attribute is
            // absent; the prefix before the second depends on whether the first produced any text.
            if (http_Attributes.getAttribute(decode("")) == null) {
                if (http_Attributes.getAttribute(decode("")) != null) {
                    attributeStyle = decode("") + http_Attributes.getAttribute(decode(""));
                }
                if (http_Attributes.getAttribute(decode("")) != null) {
                    if (attributeStyle.equals("")) {
                        attributeStyle = decode("") + http_Attributes.getAttribute(decode(""));
                    } else {
                        attributeStyle += decode("") + http_Attributes.getAttribute(decode(""));
                    }
                }
            }

            //Style: Font family and size
            String family = StyleConstants.getFontFamily(characterAttributes);
            String size = "";
            // getFontFamily returns a default family when none is set, so the family is written
            // only when the attribute resolves; the size, which defaults to 12, is always written.
            if (characterAttributes.getAttribute(StyleConstants.FontFamily) == null) {
                size = decode("") + StyleConstants.getFontSize(characterAttributes) + decode("");
            } else {
                size = decode("") + family + decode("") + StyleConstants.getFontSize(characterAttributes) + decode("");
            }

            //Write
            context.output.append(decode("") + style + attributeStyle + size + a + decode("")); //$NON-NLS-1$

            //Append
            if (!context.paragraphOpen) {
                context.paragraphOpen = true;
            }
        }
    }

    public boolean handleKeyword(String s, int c) {
        // While the context skips output, every keyword is consumed here and the superclass never
        // sees it.
        if (context.skipOutput) {
            return true;
        }

        if (s.equals(decode("")) && (c == 0)) {
            context.lastLevel = c;
        }

        // Only one level of markup is opened or closed per call, whatever the jump: with lastLevel
        // 1, a value of 3 writes one opening and sets lastLevel to 3.
        if (s.equals(decode("")) && (c > context.lastLevel)) {
            context.output.append(decode(""));
            context.lastLevel = c;
        }

        // Going shallower first closes any open paragraph, so the level's closing markup is not
        // written inside it.
        if (s.equals(decode("")) && (c < context.lastLevel)) {
            closeParagraph();
            context.output.append(decode(""));
            context.lastLevel = c;
        }

        // Values of 2 or more only record the level, and only outside a heading.
        if (s.equals(decode("")) && (c >= 2) && !inHeading) {
            context.lastLevel = c;
        }

        if (s.equals(decode("")) && (c == 0) && context.inList) {
            context.lastLevel = c;
        } else if (s.equals(decode("")) && (inHeading)) {
            inHeading = false;
            context.lastLevel = c;
        }

        return super.handleKeyword(s, c);
    }

    public boolean handleKeyword(String s) {
        if (context.skipOutput) {
            return true;
        }

        // Sets inHeading without returning, so the same keyword can still match a branch below or
        // reach the superclass.
        if (s.equals(decode(""))) { //$NON-NLS-1$
            inHeading = true;
        }

        // This keyword is consumed with no output.
        if (s.equals(decode(""))) { //$NON-NLS-1$
            return true;
        } else if (s.equals(decode(""))) {
            pendingBreak = true;
            return true;
        } else if (s.equals(decode(""))) {

            // Writes markup and arms closeOnEnd, so the next end keyword also closes the open
            // paragraph and the structure opened here.
            context.output.append(decode(""));
            context.itemOpen = false;
            context.closeOnEnd = true;
            return true;
        } else if (s.equals(decode(""))) {

            if (context.closeOnEnd) {
                closeParagraph();
                context.output.append(decode(""));
                context.closeOnEnd = false;
            }
            // Display mode ends on this keyword whether or not closeOnEnd was armed.
            context.inDisplay = false;
            return true;
        } else if ((s.equals(decode("")) || s.equals(decode(""))) && context.inList) {

            // If no item opening has been written yet, one keyword is dispatched through this
            // method (only outside display mode) and an empty run is inserted; insertRun writes
            // the item opening when the context is in display mode.
            if (!inParagraph) {
                if (!context.inDisplay) {
                    handleKeyword(decode(""));
                }
                insertRun("", getCharacterAttributes());
            }
            if (context.paragraphOpen) {
                context.output.append(decode(""));
                context.paragraphOpen = false;
            }

            context.output.append(decode(""));
            inParagraph = false;

            // After the last item the list closes: with three counters, the third item's end
            // leaves itemIndex at 3 and triggers this. Pushing a clone of the counters grows
            // listStack.size(), which the next item openings carry as their depth until a
            // constructor clears the stack, and listPending lets the next constructor reopen an
            // item.
            if (context.counters.size() == itemIndex) {
                context.output.append(decode(""));
                context.itemOpen = false;
                context.marker = "";
                context.listPending = true;
                context.inList = false;
                groupDone = true;
                itemIndex = 0;
                context.listStack.addElement(context.counters.clone());
            }

            return true;
        }

        return super.handleKeyword(s);
    }

    /**
     * Writes the item paragraph opening directly, with the same alignment, indent and font rules
     * as openParagraph but without the further attributes and with alignment placed before the
     * font part; display mode does not suppress it.
     */
    void openItemParagraph() {
        AttributeSet http_Attributes = getParagraphAttributes();

        //Style: Alignment
        String a = "";
        if (http_Attributes.getAttribute(StyleConstants.Alignment) != null && http_Attributes.isDefined(StyleConstants.Alignment)) {
            int align = StyleConstants.getAlignment(http_Attributes);

            if (align == 0) {
                a = decode("");
            } else if (align == 2) {
                a = decode("");
            } else if (align == 1) {
                a = decode("");
            } else if (align == 3) {
                a = decode("");
            }
            if (!a.equals("")) {
                a = decode("") + a + "";
            }
        }

        //Style: Left Indent
        float left = (float) (StyleConstants.getLeftIndent(http_Attributes) * 1.33);
        String style = decode("") + left + decode("");

        //Style: Right Indent
        float right = (float) (StyleConstants.getRightIndent(http_Attributes) * 1.33);
        style += decode("") + right + decode("");

        //Style: First Line Indent
        float first = (float) (StyleConstants.getFirstLineIndent(http_Attributes) * 1.33);
        style += decode("") + first + decode("");

        //Style: Font Family and size
        String family = StyleConstants.getFontFamily(characterAttributes);
        String size = "";
        if (characterAttributes.getAttribute(StyleConstants.FontFamily) == null) {
            size = decode("") + StyleConstants.getFontSize(characterAttributes) + decode("");
        } else {
            size = decode("") + family + decode("") + StyleConstants.getFontSize(characterAttributes) + decode("");
        }

        //Write
        context.output.append(decode("") + style + a + size + decode("")); //$NON-NLS-1$ //$NON-NLS-2$

        //Append
        if (!context.paragraphOpen) {
            context.paragraphOpen = true;
        }
    }

    /**
     * Builds the same string as openItemParagraph but returns it instead of writing it, and leaves
     * paragraphOpen untouched.
     */
    String itemParagraphStyle() {
        AttributeSet http_Attributes = getParagraphAttributes();

        //Style: Alignment
        String a = "";
        if (http_Attributes.getAttribute(StyleConstants.Alignment) != null && http_Attributes.isDefined(StyleConstants.Alignment)) {
            int align = StyleConstants.getAlignment(http_Attributes);

            if (align == 0) {
                a = decode("");
            } else if (align == 2) {
                a = decode("");
            } else if (align == 1) {
                a = decode("");
            } else if (align == 3) {
                a = decode("");
            }
            if (!a.equals("")) {
                a = decode("") + a + "";
            }
        }

        //Style: Left Indent
        float left = (float) (StyleConstants.getLeftIndent(http_Attributes) * 1.33);
        String style = decode("") + left + decode("");

        //Style: Right Indent
        float right = (float) (StyleConstants.getRightIndent(http_Attributes) * 1.33);
        style += decode("") + right + decode("");

        //Style: First Line Indent
        float first = (float) (StyleConstants.getFirstLineIndent(http_Attributes) * 1.33);
        style += decode("") + first + decode("");

        //Style: Font Family and size
        String family = StyleConstants.getFontFamily(characterAttributes);
        String size = "";
        if (characterAttributes.getAttribute(StyleConstants.FontFamily) == null) {
            size = decode("") + StyleConstants.getFontSize(characterAttributes) + decode("");
        } else {
            size = decode("") + family + decode("") + StyleConstants.getFontSize(characterAttributes) + decode("");
        }

        return decode("") + style + a + size + ""; //$NON-NLS-1$ //$NON-NLS-2$
    }

    public void insertRun(String s, AttributeSet http_Attributes) {
        // The first run outside display mode ends the block the constructor opened: the paragraph
        // is closed, closing markup is written and the attributes are reset, so a later renderer
        // opens a new block.
        if (!context.inDisplay && context.blockOpen) {
            closeParagraph();
            context.output.append(decode(""));
            context.blockOpen = false;
            resetAttributes();
        }

        // The item opening is written once per item, because inParagraph stays true until the
        // item-end keyword clears it.
        if ((!inParagraph) && context.inList && context.inDisplay) {
            //Colors (if any)
            String c = ""; //$NON-NLS-1$
            // The per-item vectors run in parallel and are indexed by itemIndex; a short vector or
            // an element of another type just leaves that part out, so colors of size 2 give no
            // color for the third item.
            if (context.colors != null && context.colors.size() > itemIndex) {
                if (context.colors.elementAt(itemIndex) instanceof Color) {
                    c = decode("") + StyleMetrics.toHexColor((Color) context.colors.elementAt(itemIndex)); //$NON-NLS-1$
                }
            }

            //Numbers (if any)
            String n = ""; //$NON-NLS-1$
            if (context.counters != null && context.counters.size() > itemIndex) {
                if (context.counters.elementAt(itemIndex) instanceof Integer) {
                    n = decode("") + (((Integer) context.counters.elementAt(itemIndex)).intValue()); //$NON-NLS-1$
                }
            }

            //Types (if any)
            String t = ""; //$NON-NLS-1$
            if (context.types != null && context.types.size() > itemIndex) {
                t = (String) context.types.elementAt(itemIndex);
                // An empty type string is replaced by a default type keyword.
                if (t != null && t.equals("")) { //$NON-NLS-1$
                    t = decode(""); //$NON-NLS-1$
                }
            }

            //Styles (if any)
            String s2 = ""; //$NON-NLS-1$
            if (context.styles != null && context.styles.size() > itemIndex) {
                s2 = (String) context.styles.elementAt(itemIndex);
                if (s2 != null && s2.equals("")) { //$NON-NLS-1$
                    s2 = ""; //$NON-NLS-1$
                }
            }

            //Spacing (if any)
            String sp = ""; //$NON-NLS-1$
            // Spacing is written only when positive.
            if (context.spacing > 0) {
                sp = decode("") + context.spacing + decode(""); //$NON-NLS-1$ //$NON-NLS-2$
            }

            //Style
            String style = itemParagraphStyle();

            //Append
            context.output.append(decode("") + context.listStack.size() + "" + itemIndex + decode("") + c + n + sp + t + s2 + style + decode("")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            //Continue parsing the rest of the flow
            inParagraph = true;
            // Counted after the opening, so the next item reads the next vector entries. A blank
            // run writes only the opening, and later text in the same item goes straight to the
            // superclass without an item paragraph.
            itemIndex++;
            if (!s.trim().equals("")) { //$NON-NLS-1$
                openItemParagraph();
                super.insertRun(s, getCharacterAttributes());
            }
        } else {
            // Runs are always rendered with the current character attributes; the attribute
            // argument is ignored.
            super.insertRun(s, getCharacterAttributes());
        }
    }

    public void beginGroup() {
        super.beginGroup();
    }

    /**
     * Does the same handler cleanup as close, before the superclass ends the group.
     */
    public void endGroup(Dictionary keys) {
        if (context.parent instanceof StyledBlockRenderer && !context.blockOpen) {
            RenderHandler http_Handler = (RenderHandler) context.handlers.get(decode(""));
            if (http_Handler != null) {
                http_Handler.close();
                context.handlers.remove(decode(""));
            }
        }
        super.endGroup(keys);
    }

    /**
     * Uses the same rolling XOR as the helper in EmbeddedImageRenderer, with a different
     * five-value key; empty input is returned as is.
     */
    private static String decode(final String s) {
        if (s.length() == 0) return s;
        char value[] = s.toCharArray();
        boolean doSwitch = value.length > 1;
        int length = 0;
        // XOR each character with a five-value rolling key
        while (true) {
            if (doSwitch) {
                if (length >= value.length) {
                    return new String(value);
                }
                doSwitch = false;
                continue;
            }

            int key;
            switch (length % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 37;
                    break;
            }
            value[length] = (char) (value[length] ^ key);
            length++;
            doSwitch = true;
        }
    }
}
