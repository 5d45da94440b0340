/*
 * Splits an HTML frameset's span among its child frames along one axis, using the ROWS or COLS
 * attribute. The constructor reads the attribute into specs, and parseSpecs sorts each spec into a
 * percentage, a fixed pixel size or a relative weight, keeping running totals. At layout time
 * layoutMajorAxis asks computeRequirements for one SizeRequirements per child. That method calls
 * distributeSpace to turn the target span into per-cell sizes, which become the preferred spans of
 * frame children. SizeRequirements then tiles the children into offsets and spans.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

class FrameSetView extends BoxView {
    /**
     * One trimmed spec per row or column, in attribute order; the three per-spec arrays below
     * share its length and indexing.
     */
    String[] specs;

    /**
     * Percentage per spec, or -1 when the spec is not a percentage; scaled down in parseSpecs when
     * the sum passes 100.
     */
    int[] percentages;

    /**
     * Pixel size per spec, or -1 when the spec is not a plain number.
     */
    int[] fixedSizes;

    /**
     * Relative weight per spec, or -1 when the spec is not relative.
     */
    int[] relativeWeights;

    /**
     * Sum of all percentages, capped at 100 after parsing.
     */
    int totalPercent;

    int pixelCount;

    /**
     * Sum of relative weights, used as the divisor when sharing leftover space.
     */
    int totalRelative;

    public FrameSetView(Element element, int axis) {
        super(element, axis);

        // Y_AXIS stacks frames vertically, so ROWS applies; any other axis reads COLS. Parsing
        // here means the spec arrays exist before any layout call.
        if (axis == Y_AXIS) {
            specs = parseAttributeValues(HTML.Attribute.ROWS);
        } else {
            specs = parseAttributeValues(HTML.Attribute.COLS);
        }

        parseSpecs();
    }

    private String[] parseAttributeValues(HTML.Attribute attribute) {
        AttributeSet attr = getElement().getAttributes();
        String tmpspecs = "";

        // A missing attribute set or attribute leaves the string empty, which yields zero tokens
        // and so zero specs.
        if ((attr != null) && (attr.getAttribute(attribute) != null)) {
            tmpspecs = (String) attr.getAttribute(attribute);
        }

        StringTokenizer stspecs = new StringTokenizer(tmpspecs, "");
        int specCount = stspecs.countTokens();
        String[] specs = new String[specCount];

        for (int i = 0; i < specCount; i++) {
            specs[i] = stspecs.nextToken().trim();

            if (specs[i].equals(decodeString(""))) {
                specs[i] = "";
            }
        }

        return specs;
    }

    private void parseSpecs() {
        percentages = new int[specs.length];
        relativeWeights = new int[specs.length];
        fixedSizes = new int[specs.length];

        for (int i = 0; i < specs.length; i++) {
            // -1 marks the unused kinds; later checks test for values above zero, so a spec of 0
            // gets no space from any rule.
            percentages[i] = -1;
            relativeWeights[i] = -1;
            fixedSizes[i] = -1;

            if (specs[i].endsWith("")) {
                // For a relative spec the text before the last character is the weight, so a
                // two-character spec starting with 3 weighs 3, while a lone suffix character
                // weighs 1.
                if (specs[i].length() > 1) {
                    relativeWeights[i] = Integer.parseInt(specs[i].substring(0,
                                    (specs[i].length() - 1)));
                    totalRelative += relativeWeights[i];
                } else {
                    relativeWeights[i] = 1;
                    totalRelative += 1;
                }
            } else {
                // Otherwise the spec is a percentage if it holds '%', else it must be a plain
                // integer or parseInt throws out of the constructor.
                if (specs[i].indexOf('%') != -1) {
                    percentages[i] = parsePercent(specs[i]);
                    totalPercent += percentages[i];
                } else {
                    fixedSizes[i] = Integer.parseInt(specs[i]);
                }
            }
        }

        // Over-subscribed percentages shrink in proportion: 60 and 60 sum to 120 and each becomes
        // 60*100/120 = 50.
        if (totalPercent > 100) {
            for (int i = 0; i < percentages.length; i++) {
                if (percentages[i] > 0) {
                    percentages[i] = (percentages[i] * 100) / totalPercent;
                }
            }

            totalPercent = 100;
        }
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets,
            int[] spans) {
        // Sizes come from the frameset specs, not only from the children, and are tiled end to end
        // starting at offset 0.
        SizeRequirements[] reqs = computeRequirements(targetSpan, axis);
        SizeRequirements.calculateTiledPositions(targetSpan, null, reqs,
                offsets, spans);
    }

    protected SizeRequirements[] computeRequirements(int targetSpan, int axis) {
        View v;
        SizeRequirements[] reqs;
        SizeRequirements r;
        float a;
        int sc = getViewCount();
        reqs = new SizeRequirements[sc];

        long pref, min, max;
        pref = min = max = 0;

        int[] fixedCells;
        fixedCells = new int[specs.length];
        distributeSpace(targetSpan, fixedCells);

        int i = 0;

        for (int ii = 0; ii < sc; ii++) {
            v = getView(ii);

            // Frame children take their preferred span from the next spec cell; i advances only
            // for them, so the n-th frame child gets the n-th spec's size, and there must be no
            // more of them than specs.
            if ((v instanceof ResourceComponentView) ||
                    (v instanceof FrameSetView)) {
                reqs[ii] = new SizeRequirements((int) v.getMinimumSpan(axis),
                        fixedCells[i++], (int) v.getMaximumSpan(axis), 0.5f);
            } else {
                // Any other child keeps its own min, preferred, max and alignment.
                pref = (int) v.getPreferredSpan(axis);
                min = (int) v.getMinimumSpan(axis);
                max = (int) v.getMaximumSpan(axis);
                a = v.getAlignment(axis);

                r = new SizeRequirements((int) min, (int) pref, (int) max, a);
                reqs[ii] = r;
            }
        }

        return reqs;
    }

    private void distributeSpace(int targetSpan, int[] fixedCells) {
        // A zero span leaves every cell at 0.
        if (targetSpan == 0) {
            return;
        }

        int remaining = targetSpan;
        int remaining2;

        // Fixed sizes are served first. With span 500 and specs 100, 50%, one relative cell: cell
        // 0 gets 100, leaving 400.
        for (int i = 0; i < fixedCells.length; i++) {
            if (fixedSizes[i] > 0) {
                fixedCells[i] = fixedSizes[i];
                remaining -= fixedCells[i];
            }
        }

        remaining2 = remaining;

        for (int i = 0; i < fixedCells.length; i++) {
            // Percentages apply to the space left after fixed sizes, not to the whole span: 50% of
            // 400 gives 200, leaving 200.
            if ((percentages[i] > 0) && (remaining2 > 0)) {
                fixedCells[i] = (remaining2 * percentages[i]) / 100;
                remaining -= fixedCells[i];
            } else if ((percentages[i] > 0) && (remaining2 <= 0)) {
                // When fixed sizes already use up the span, each percentage cell falls back to an
                // equal share of the whole span.
                fixedCells[i] = targetSpan / fixedCells.length;
                remaining -= fixedCells[i];
            }
        }

        if ((remaining > 0) && (totalRelative > 0)) {
            // The leftover is split by weight: the single weight-1 cell gets 200*1/1 = 200.
            for (int i = 0; i < fixedCells.length; i++) {
                if (relativeWeights[i] > 0) {
                    fixedCells[i] = (remaining * relativeWeights[i]) / totalRelative;
                }
            }
        } else if (remaining > 0) {
            // With leftover space but no relative cells, the assigned cells are scaled up in
            // proportion. With span 500 and fixed 100 and 200, the sum is 300; the cells become
            // 166 and 333, and the remaining 1 pixel goes to cell 0, giving 167.
            int side = 0;
            float[] percents;
            percents = new float[fixedCells.length];

            float sum = targetSpan - remaining;

            // scale the assigned cells up to fill the whole span, then spread the rounding error
            remaining = targetSpan;

            for (int i = 0; i < fixedCells.length; i++) {
                percents[i] = (fixedCells[i] / sum) * 100;
                fixedCells[i] = (int) ((targetSpan * percents[i]) / 100);
                remaining -= fixedCells[i];
            }

            side = 0;

            // Rounding error is spread one pixel at a time, round-robin from the first cell, until
            // the cells sum to exactly the target span.
            while (remaining != 0) {
                if (remaining < 0) {
                    fixedCells[side++]--;
                    remaining++;
                } else {
                    fixedCells[side++]++;
                    remaining--;
                }

                if (side == fixedCells.length) {
                    side = 0;
                }
            }
        }
    }

    /**
     * Collects every decimal digit in order and skips all other characters, so "25%" gives 25 and
     * "2.5%" also gives 25; a spec with no digits gives 0.
     */
    private int parsePercent(String spec) {
        int offset = 0;
        int percent = 0;
        char ch = ' ';

        while (offset < spec.length()) {
            ch = spec.charAt(offset);

            if (Character.isDigit(ch)) {
                percent = (percent * 10) + Character.digit(ch, 10);
            }

            offset++;
        }

        return percent;
    }

    // XOR-decodes an obfuscated string literal; an empty string is returned unchanged
    private static String decodeString(String string) {
        if (string.length() == 0) return string;
        char[] chars = string.toCharArray();
        for (int i = 0, l = chars.length; (i == 0 || i < l); ++i) {
            chars[i] ^= ((i % 5) == 0) ? 0x74
                    : ((i % 5) == 1) ? 0x69 : ((i % 5) == 2) ? 0x26 : ((i % 5) == 3) ? 0x52 : 0x3E;
        }
        return new String(chars);
    }

}
