package obnotia.administration.renderers;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.StringTokenizer;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;

public class StyleMetrics {
    static String baseStyle;
    
    static boolean enabled;

    static boolean blockFlag;

	static HTML.Tag[] inlineTags;

	private static int[] sizes;

	public static float scaleFactor;

	static int depth;

    static Color highlightColor;

    static Color darkBorderColor;

    public static String[] names;

    static RendererEntry[] rendererEntries;

    // Strips trailing whitespace and control characters only; leading ones are kept.
    public static String trimWhitespace(String range) {
        int count = range.length();
        final int rawCount = range.length();
        final char[] fragment = range.toCharArray();
        int start = 0;
        final int base = 0;
        while (start < count && fragment[base + count - 1] <= ' ') {
            --count;
        }
        return (start > 0 || count < rawCount) ? range.substring(start, count) : range;
    }

    public static View findViewForElement2(Element elem, JEditorPane editor) {
        final View vr = editor.getUI().getRootView(editor);
        for (int i = 0; i < vr.getViewCount(); ++i) {
            final View ac = vr.getView(i);
            if (ac.getElement() == elem && ac instanceof TableBorderView
            ) {
                return ac;
            }
            else {
                if (ac.getViewCount() > 0) {
                    View vv = findViewForElementIn(ac, elem);
                    if (vv != null && vv instanceof TableBorderView) {
                        return vv;
                    }
                }
            }
        }
        return null;
    }

    public static View findViewForElementIn(View view, Element elem) {
        for (int i = 0; i < view.getViewCount(); ++i) {
            final View ac = view.getView(i);
            if (ac.getElement() == elem && ac instanceof TableBorderView
                                ) {
                return ac;
            }
            else {
                if (ac.getViewCount() > 0) {
                    View vv = findViewForElementIn(ac, elem);
                    if (vv != null && vv instanceof TableBorderView) {
                        return vv;
                    }
                }
            }
        }
        return null;
    }

    

    public static void paintBorder(View paramView,
    Rectangle clip,
    Graphics graphics) {
        final Rectangle old = graphics.getClipRect();
        Rectangle clip2 = clip;
        if (old != null && clip != null) {
            clip2 = clip.intersection(old);
        }
        if (clip2 != null) {
            graphics.setClip(clip2.x, clip2.y, clip2.width, clip2.height);
        }
        try {
            paintBorders(paramView, clip, graphics);
        }
        catch (final Throwable ex) {}
        graphics.setClip(old);
    }

    public static void paintBorders(View paramView,
    Rectangle paramRect,
    Graphics paramGraphics) {
        int yOffset = 0;
        final Rectangle r = new Rectangle(paramRect.x, paramRect.y, paramRect.width, paramRect.height);
        if (paramView instanceof CssParagraphView) {
        }
        if (paramView.getAttributes().isDefined(CSS.Attribute.BORDER) && paramView.getAttributes().getAttribute(CSS.Attribute.BORDER) != null && paramView.getAttributes().containsAttribute(CSS.Attribute.BORDER, paramView.getAttributes().getAttribute(CSS.Attribute.BORDER)) && paramView.getAttributes().getAttribute(CSS.Attribute.BORDER).toString().indexOf(decodeString("")) != -1 && paramView.getAttributes().getAttribute(CSS.Attribute.BORDER_LEFT) == null && paramView.getAttributes().getAttribute(CSS.Attribute.BORDER_RIGHT) == null && paramView.getAttributes().getAttribute(CSS.Attribute.BORDER_TOP) == null && paramView.getAttributes().getAttribute(CSS.Attribute.BORDER_BOTTOM) == null
        ) {
            return;
        }
        boolean bordertest = false;
        if (paramView instanceof StyledBlockView2) {
            final AttributeSet aset1 = paramView.getParent().getParent().getAttributes();
            if (aset1.isDefined(CSS.Attribute.BORDER) && aset1.getAttribute(CSS.Attribute.BORDER) != null && aset1.containsAttribute(CSS.Attribute.BORDER, aset1.getAttribute(CSS.Attribute.BORDER)) && aset1.getAttribute(CSS.Attribute.BORDER).toString().indexOf(decodeString("")) != -1) {
                bordertest = true;
            }
        }
        int radiusBL = 0;
        int radiusBR = 0;
        int radiusTL = 0;
        int radiusTR = 0;
        if (paramView.getAttributes().getAttribute(decodeString("")) != null) {
            final String sslv = paramView.getAttributes().getAttribute(decodeString("")).toString();
            final StringTokenizer stk = new StringTokenizer(sslv);
            final int cnt = stk.countTokens();
            if (cnt == 1) {
                radiusTL = (radiusTR = (radiusBR = (radiusBL = (int)parseCssLength(stk.nextToken()))));
            }
            else if (cnt == 2) {
                radiusBR = (radiusTL = (int)parseCssLength(stk.nextToken()));
                radiusBL = (radiusTR = (int)parseCssLength(stk.nextToken()));
            }
            else if (cnt == 3) {
                radiusTR = (radiusBL = (radiusTL = (int)parseCssLength(stk.nextToken())));
                radiusTR = (int)parseCssLength(stk.nextToken());
                radiusBL = radiusTR;
                radiusBR = (int)parseCssLength(stk.nextToken());
            }
            else if (cnt == 4) {
                radiusTL = (int)parseCssLength(stk.nextToken());
                radiusTR = (int)parseCssLength(stk.nextToken());
                radiusBR = (int)parseCssLength(stk.nextToken());
                radiusBL = (int)parseCssLength(stk.nextToken());
            }
        }
        if (paramView.getAttributes().getAttribute(decodeString("")) != null) {
            radiusTL = (int)parseCssLength(paramView.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (paramView.getAttributes().getAttribute(decodeString("")) != null) {
            radiusBL = (int)parseCssLength(paramView.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (paramView.getAttributes().getAttribute(decodeString("")) != null) {
            radiusTR = (int)parseCssLength(paramView.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (paramView.getAttributes().getAttribute(decodeString("")) != null) {
            radiusBR = (int)parseCssLength(paramView.getAttributes().getAttribute(decodeString("")).toString());
        }
        if (radiusTL < 0) {
            radiusTL = 0;
        }
        if (radiusTR < 0) {
            radiusTR = 0;
        }
        if (radiusBR < 0) {
            radiusBR = 0;
        }
        if (radiusBL < 0) {
            radiusBL = 0;
        }
        if (radiusTL > r.height) {
            radiusTL = r.height;
        }
        if (radiusTR > r.height) {
            radiusTR = r.height;
        }
        if (radiusBR > r.height) {
            radiusBR = r.height;
        }
        if (radiusBL > r.height) {
            radiusBL = r.height;
        }
        if (radiusTL > r.width) {
            radiusTL = r.width;
        }
        if (radiusTR > r.width) {
            radiusTR = r.width;
        }
        if (radiusBR > r.width) {
            radiusBR = r.width;
        }
        if (radiusBL > r.width) {
            radiusBL = r.width;
        }
        int bottomBorderSize = getBottomBorderWidth(paramView.getAttributes(), paramView.getElement());
        int topBorderSize = getTopBorderWidth(paramView.getAttributes(), paramView.getElement());
        int rightBorderSize = getRightBorderWidth(paramView.getAttributes(), paramView.getElement());
        int leftBorderSize = getLeftBorderWidth(paramView.getAttributes(), paramView.getElement());
        String styleD = getBottomBorderStyle(paramView.getAttributes());
        if (bottomBorderSize < 0 && styleD != null && !styleD.trim().equals("") && !styleD.trim().equalsIgnoreCase(decodeString(""))) {
            bottomBorderSize = 2;
        }
        if (styleD != null && styleD.equalsIgnoreCase(decodeString(""))) {
            bottomBorderSize = 0;
        }
        if (bottomBorderSize > 0) {
            final Stroke stk2 = ((Graphics2D)paramGraphics).getStroke();
            paramGraphics.setColor(getBottomBorderColor(paramView.getElement(), paramView.getAttributes()));
            Stroke stk3 = createStroke(stk2, bottomBorderSize, getBottomBorderStyle(paramView.getAttributes()));
            ((Graphics2D)paramGraphics).setStroke(stk3);
            if (bottomBorderSize < 2) {
                ((Graphics2D)paramGraphics).drawLine(r.x + radiusBL / 2, r.y - yOffset + r.height - bottomBorderSize, r.x + r.width - radiusBR / 2, r.y - yOffset + r.height - bottomBorderSize);
                if (bottomBorderSize > 0) {
                    ((Graphics2D)paramGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    ((Graphics2D)paramGraphics).drawArc(r.x + bottomBorderSize / 2, r.y - yOffset + r.height - radiusBL - bottomBorderSize, radiusBL, radiusBL, 180, 90);
                }
            }
            else {
                ((Graphics2D)paramGraphics).drawLine(r.x + radiusBL / 2 + bottomBorderSize, r.y - yOffset + r.height - bottomBorderSize / 2, r.x + r.width - radiusBR / 2 - bottomBorderSize, r.y - yOffset + r.height - bottomBorderSize / 2);
                if (bottomBorderSize > 0) {
                    ((Graphics2D)paramGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    ((Graphics2D)paramGraphics).drawArc(r.x + bottomBorderSize / 2, r.y - yOffset + r.height - radiusBL - bottomBorderSize / 2, radiusBL, radiusBL, 180, 90);
                }
            }
            ((Graphics2D)paramGraphics).setStroke(stk2);
        }
        else if (paramView instanceof StyledBlockView2 || paramView instanceof TableView) {
            Object bs = null;
            if (paramView instanceof StyledBlockView2) {
                bs = paramView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = paramView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (paramView instanceof StyledBlockView2 && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)paramGraphics).getStroke();
                    paramGraphics.setColor(highlightColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)paramGraphics).setStroke(stk3);
                    ((Graphics2D)paramGraphics).drawLine(r.x, r.y - yOffset + r.height - 1, r.x + r.width - 1, r.y - yOffset + r.height - 1);
                    ((Graphics2D)paramGraphics).setStroke(stk4);
                }
            }
        }
        String styleT = getTopBorderStyle(paramView.getAttributes());
        if (topBorderSize < 0 && styleT != null && !styleT.trim().equals("") && !styleT.trim().equalsIgnoreCase(decodeString(""))) {
            topBorderSize = 2;
        }
        if (styleT != null && styleT.equalsIgnoreCase(decodeString(""))) {
            topBorderSize = 0;
        }
        if (topBorderSize > 0) {
            final Stroke stk2 = ((Graphics2D)paramGraphics).getStroke();
            paramGraphics.setColor(getTopBorderColor(paramView.getElement(), paramView.getAttributes()));
            String ast = getTopBorderStyle(paramView.getAttributes());
            Stroke stk3 = createStroke(stk2, topBorderSize, ast);
            ((Graphics2D)paramGraphics).setStroke(stk3);
            if (topBorderSize > 0) {
                ((Graphics2D)paramGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (topBorderSize < 3 && ast.equals(decodeString(""))) {
                    ((Graphics2D)paramGraphics).drawArc(r.x + topBorderSize / 2, r.y - yOffset + topBorderSize + 1, radiusTL, radiusTL, 90, 90);
                }
                else {
                    ((Graphics2D)paramGraphics).drawArc(r.x + topBorderSize / 2, r.y - yOffset + topBorderSize / 2, radiusTL, radiusTL, 90, 90);
                }
            }
            if (topBorderSize < 3 && ast.equals(decodeString(""))) {
                ((Graphics2D)paramGraphics).drawLine(r.x + radiusTL / 2, r.y - yOffset + topBorderSize + 1, r.x + r.width - radiusTR / 2, r.y - yOffset + topBorderSize + 1);
            }
            else {
                ((Graphics2D)paramGraphics).drawLine(r.x + radiusTL / 2 + topBorderSize, r.y - yOffset + topBorderSize / 2, r.x + r.width - radiusTR / 2 - topBorderSize, r.y - yOffset + topBorderSize / 2);
            }
            ((Graphics2D)paramGraphics).setStroke(stk2);
        }
        else if (paramView instanceof StyledBlockView2 || paramView instanceof TableView) {
            Object bs = null;
            if (paramView instanceof StyledBlockView2) {
                bs = paramView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = paramView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (paramView instanceof StyledBlockView2 && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)paramGraphics).getStroke();
                    paramGraphics.setColor(darkBorderColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)paramGraphics).setStroke(stk3);
                    ((Graphics2D)paramGraphics).drawLine(r.x, r.y - yOffset, r.x + r.width - 1, r.y - yOffset);
                    ((Graphics2D)paramGraphics).setStroke(stk4);
                }
            }
        }
        String styleR = getRightBorder(paramView.getAttributes());
        if (rightBorderSize < 0 && styleR != null && !styleR.trim().equals("") && !styleR.trim().equalsIgnoreCase(decodeString(""))) {
            rightBorderSize = 2;
        }
        if (styleR != null && styleR.equalsIgnoreCase(decodeString(""))) {
            rightBorderSize = 0;
        }
        if (rightBorderSize > 0) {
            final Stroke stk2 = ((Graphics2D)paramGraphics).getStroke();
            paramGraphics.setColor(getRightBorderColor(paramView.getElement(), paramView.getAttributes()));
            Stroke stk3 = createStroke(stk2, rightBorderSize, getRightBorder(paramView.getAttributes()));
            ((Graphics2D)paramGraphics).setStroke(stk3);
            if (rightBorderSize > 0) {
                ((Graphics2D)paramGraphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                if (rightBorderSize < 2) {
                    ((Graphics2D)paramGraphics).drawArc(r.x - topBorderSize + r.width - radiusTR, r.y - yOffset, radiusTR, radiusTR, 0, 90);
                    ((Graphics2D)paramGraphics).drawArc(r.x - topBorderSize + r.width - radiusBR, r.y - yOffset + r.height - radiusBR - topBorderSize, radiusBR, radiusBR, 270, 90);
                }
                else {
                    ((Graphics2D)paramGraphics).drawArc(r.x - rightBorderSize / 2 + r.width - radiusTR, r.y - yOffset + rightBorderSize / 2, radiusTR, radiusTR, 0, 90);
                    ((Graphics2D)paramGraphics).drawArc(r.x - rightBorderSize / 2 + r.width - radiusBR, r.y - yOffset - rightBorderSize / 2 + r.height - radiusBR, radiusBR, radiusBR, 270, 90);
                }
            }
            if (rightBorderSize < 2) {
                ((Graphics2D)paramGraphics).drawLine(r.x + r.width - rightBorderSize, r.y - yOffset + radiusTR / 2, r.x + r.width - rightBorderSize, r.y - yOffset + r.height - radiusBR / 2);
            }
            else {
                ((Graphics2D)paramGraphics).drawLine(r.x + r.width - rightBorderSize / 2, r.y - yOffset + radiusTR / 2 + rightBorderSize, r.x + r.width - rightBorderSize / 2, r.y - yOffset + r.height - radiusBR / 2 - rightBorderSize);
            }
            ((Graphics2D)paramGraphics).setStroke(stk2);
        }
        else if (paramView instanceof StyledBlockView2 || paramView instanceof TableView) {
            Object bs = null;
            if (paramView instanceof StyledBlockView2) {
                bs = paramView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = paramView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (paramView instanceof StyledBlockView2 && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)paramGraphics).getStroke();
                    paramGraphics.setColor(highlightColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)paramGraphics).setStroke(stk3);
                    ((Graphics2D)paramGraphics).drawLine(r.x + r.width - 1, r.y - yOffset, r.x + r.width - 1, r.y - yOffset + r.height);
                    ((Graphics2D)paramGraphics).setStroke(stk4);
                }
            }
        }
        String styleL = getLeftBorder(paramView.getAttributes());
        if (leftBorderSize < 0 && styleL != null && !styleL.trim().equals("") && !styleL.trim().equalsIgnoreCase(decodeString(""))) {
            leftBorderSize = 2;
        }
        if (styleL != null && styleL.equalsIgnoreCase(decodeString(""))) {
            leftBorderSize = 0;
        }
        if (leftBorderSize > 0) {
            final String style2 = getLeftBorder(paramView.getAttributes());
            final Stroke stk2 = ((Graphics2D)paramGraphics).getStroke();
            paramGraphics.setColor(getLeftBorderColor(paramView.getElement(), paramView.getAttributes()));
            Stroke stk3 = createStroke(stk2, leftBorderSize, style2);
            ((Graphics2D)paramGraphics).setStroke(stk3);
            ((Graphics2D)paramGraphics).drawLine(r.x + leftBorderSize / 2, r.y - yOffset + radiusTL / 2 + leftBorderSize, r.x + leftBorderSize / 2, r.y - yOffset + r.height - radiusBL / 2 - leftBorderSize);
            ((Graphics2D)paramGraphics).setStroke(stk2);

        }
        else if (paramView instanceof StyledBlockView2 || paramView instanceof TableView) {
            Object bs = null;
            if (paramView instanceof StyledBlockView2) {
                bs = paramView.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            else {
                bs = paramView.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
            }
            if (bordertest) {
                bs = null;
            }
            if (bs != null) {
                if (!isNumeric(bs.toString())) {
                    bs = "";
                }
                float cs = parseCssLength(bs.toString());
                if (cs > 0.0f) {
                    if (paramView instanceof StyledBlockView2 && cs > 1.0f) {
                        cs = 1.0f;
                    }
                    final Stroke stk4 = ((Graphics2D)paramGraphics).getStroke();
                    paramGraphics.setColor(darkBorderColor);
                    Stroke stk3 = createStroke(stk4, (int)cs, decodeString(""));
                    ((Graphics2D)paramGraphics).setStroke(stk3);
                    ((Graphics2D)paramGraphics).drawLine(r.x, r.y - yOffset, r.x, r.y - yOffset + r.height);
                    ((Graphics2D)paramGraphics).setStroke(stk4);
                }
            }
        }
    }

    public static boolean isNumeric(String s) {
        if (s != null) {
            for(int i = 0; i < s.length(); i++) {
                if(!Character.isDigit(s.charAt(i)) && s.charAt(i) != '.') {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean matchesWidthSum(String widthV, int widthSum) {
        float colWidth = 0.0f;
        float colNo = 1.0f;
        float beginCol = 1.0f;
        float beginOffset = 0.0f;
        boolean parsingOff = false;
        final StringTokenizer stk = new StringTokenizer(widthV, decodeString(""), true);
        while (stk.hasMoreTokens()) {
            final String tok = stk.nextToken().trim();
            if (tok.equals("")) {
                beginCol = 10000.0f;
            }
            else if (tok.equals("")) {
                parsingOff = true;
            }
            else {
                if (isNumeric(tok)) {
                    if (parsingOff) {
                        beginOffset = Float.parseFloat(tok);
                        parsingOff = false;
                    } else {
                        colNo = Float.parseFloat(tok);
                    }
                }
            }
        }
        // Steps through colNo * i + beginOffset until it reaches or passes widthSum + 1.
        for (int i = 0; i <= beginCol; ++i) {
            if (i * colNo + beginOffset == widthSum + 1) {
                return true;
            }
            if (i * colNo + beginOffset > widthSum + 1) {
                return false;
            }
        }
        return false;
    }
}
