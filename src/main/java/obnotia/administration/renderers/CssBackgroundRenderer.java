/*
 * Resolves a Swing HTML view's background settings (color, image, repeat, position, size, corner
 * radii and a box shadow) from its attribute set and paints them onto a graphics context. The
 * constructor parses the background shorthand and the background-color attribute into string
 * fields, turns the color string into backgroundColor, and then loads the image through a
 * class-wide cache keyed by the image expression. Each paint call first compares the stored
 * imageKey with the current image attribute and reloads the icon when they differ. It then fills
 * the color, optionally scales the image, and tiles or places it according to the repeat and
 * position values. The fields written by parsing and loading (position, repeat, colorValue,
 * imageOverride, backgroundIcon, scaledImage, imageKey) are shared state between construction and
 * every later paint call.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 *  Implements CSS properties like background color/image
 *  to be used in other renderers.
 */
public class CssBackgroundRenderer {
    /**
     *  Background position.
     */
    String position = "";

    /**
     *  Background repeat style.
     */
    String repeat = "";

    /**
     *  Cleared on each parse of the background shorthand.
     */
    String boxKeyword = "";

    /**
     *  Background color.
     */
    String colorValue = "";

    /**
     *  Background image given in the background shorthand.
     */
    String imageOverride = "";

    /**
     *  Remaining keyword taken from the background shorthand.
     */
    String attachment = "";

    /**
     *  Container for which the rendrer renders background color/image.
     */
    View view;

    /**
     *  View's attributes to check for background properties.
     */
    AttributeSet attributes;

    /**
     *  Internal stylesheet.
     */
    StyleSheet styleSheet;

    /**
     *  Background color resolved from the attributes.
     */
    public Color backgroundColor;

    /**
     *  Background image.
     */
    ImageIcon backgroundIcon;

    /**
     *  Scaled or tiled copy of the background image.
     */
    BufferedImage scaledImage;

    /**
     *  Current image's path expression.
     */
    Object imageKey;

    /**
     *  Cached icons.
     */
    static Hashtable imageCache;


    static{
        // One table shared by every renderer instance, so an image expression loaded for one view
        // is reused by the others. loadImageIcon is the only method that adds to it, and no shown
        // code removes entries.
        imageCache = new Hashtable();
    }


    /**
     *  Constructs a renderer instance based on attributes object and view.
     *
     *  @param attributes attributes to be queried for background properties
     *  @param styleSheet CSS stylesheet for given document/view to use when parsing tags colors
     *  @param view view to be associated with with this renderer
     */
    public CssBackgroundRenderer(AttributeSet attributes,
            StyleSheet styleSheet,
            View view){

        // view and styleSheet are assigned before parsing because resolveImageIcon reads view and
        // loadImageIcon resolves URLs against styleSheet.getBase().
        this.view = view;
        this.styleSheet = styleSheet;
        // Order matters here. parseBackground resets every shorthand field and may set colorValue
        // from the shorthand, then parseBackgroundColor overwrites colorValue whenever a dedicated
        // background-color attribute exists, so that attribute wins over a color given in the
        // shorthand.
        parseBackground(attributes, styleSheet);
        parseBackgroundColor(attributes, styleSheet);

        // An empty colorValue means neither source gave a color, so the final else falls back to
        // the stylesheet's own background lookup for the attribute set.
        if(!colorValue.equals("")){
            // First branch: a four-component functional color. Five leading characters and the
            // final character are cut off, leaving only the component list for tokenizing.
            if(colorValue.startsWith(decodeLiteral(""))){
                String part = colorValue.substring(
                    5, colorValue.length() - 1);

                // A blank inner part, or one equal to the keyword tested here, leaves
                // backgroundColor at its default null, so no fill is painted.
                if(part.trim().equals("") || part.trim().equals(decodeLiteral(""))){
                }else{
                    // Exactly four tokens are required. Any other count skips the parse and
                    // backgroundColor stays null.
                    StringTokenizer st = new StringTokenizer(part, "");
                    float[] dimensions = new float[4];
                    int i = 0;

                    if(st.countTokens() == 4){
                        while(st.hasMoreTokens()){
                            try{
                                // Each component above 1 is taken as a 0 to 255 channel and
                                // divided by 255, so 128 becomes about 0.502, while values already
                                // in 0 to 1 pass through unchanged; an alpha of 0.5 therefore
                                // stays 0.5.
                                dimensions[i] = Float.parseFloat(st.nextToken().trim());
                                //normalize to 1f maximum
                                if(dimensions[i] > 1f)
                                    dimensions[i] = dimensions[i] / (float)255;
                            }catch(Throwable t){
                                // A token that fails to parse leaves its slot at 0 and the loop
                                // still advances i, so the remaining components keep their
                                // positions.
                                t.printStackTrace();
                            }

                            i++;
                        }

                        // Color's float constructor throws IllegalArgumentException for any
                        // component outside 0 to 1, for example a negative value or one above 255
                        // that stays above 1 after division. The catch only prints it, so
                        // backgroundColor remains null.
                        try{
                            backgroundColor = new Color(dimensions[0],
                                dimensions[1],
                                dimensions[2],
                                dimensions[3]);
                        }catch(Throwable thr){
                            thr.printStackTrace();
                        }
                    }
                }
            }else if(colorValue.startsWith(decodeLiteral(""))){
                // Three-component form, handled like the four-component one but with a
                // four-character prefix, exactly three tokens and an opaque result.
                String part = colorValue.substring(
                    4, colorValue.length() - 1);

                if(part.trim().equals("") ||
                    part.trim().equals(decodeLiteral(""))){
                }else{
                    StringTokenizer st = new StringTokenizer(part, "");
                    float[] dimensions = new float[3];
                    int i = 0;

                    // For example, components 255, 0 and 0 normalise to 1.0, 0.0 and 0.0 and give
                    // opaque red; a token count other than three leaves backgroundColor null.
                    if(st.countTokens() == 3){
                        while(st.hasMoreTokens()){
                            try{
                                dimensions[i] = Float.parseFloat(st.nextToken().trim());
                                //normalize to 1f maximum
                                if(dimensions[i] > 1f)
                                    dimensions[i] = dimensions[i] / (float)255;
                            }catch(Throwable t){
                                t.printStackTrace();
                            }

                            i++;
                        }

                        try{
                            backgroundColor = new Color(dimensions[0], dimensions[1], dimensions[2]);
                        }catch(Throwable t){
                            t.printStackTrace();
                        }
                    }
                }
            }else if(colorValue.startsWith(decodeLiteral(""))){
                // A value starting with this third prefix explicitly clears the color, so neither
                // paint method fills anything.
                backgroundColor = null;
            }else{
                // Any other string is handed to the stylesheet's color conversion, which returns
                // null for strings it cannot convert; that null also means no fill.
                backgroundColor = styleSheet.stringToColor(colorValue);
            }
        }else{
            // No color string at all: the stylesheet computes the background from the attribute
            // set.
            backgroundColor = styleSheet.getBackground(attributes);
        }

        // The icon is resolved during construction so the first paint can draw it. Loading also
        // records imageKey, which each later paint compares with the current image attribute to
        // decide whether to reload.
        resolveImageIcon(attributes);

        // attributes is stored only after the image is resolved. getBackgroundImageValue and both
        // paint methods read this field, so a renderer must be fully constructed before it is
        // painted.
        this.attributes = attributes;
    }


    /**
     *  Looks up for (CSS) background image and fills appropriate fields using given attributes.
     *
     *  @param attributes AttributeSet object to be queried for background properties
     *  @param styleSheet StyleSheet for current document
     */
    void parseBackground(AttributeSet attributes, StyleSheet styleSheet){
        // backgr is the working copy of the shorthand. Pieces recognised below are cut out of it
        // so that the final token pass sees only the remainder.
        String backgr = "";
        // Every shorthand-derived field is reset first. paintBackground calls this method again
        // while drawing an image, and without the reset, values from an earlier parse would
        // survive when the shorthand no longer contains them.
        position = "";
        repeat = "";
        boxKeyword = "";
        colorValue = "";
        imageOverride = "";
        attachment = "";
        // The attribute stored under Tag.TAG_NINE takes precedence; the standard CSS background
        // attribute is consulted only when that one is absent.
        Object bgr = attributes.getAttribute(Tag.TAG_NINE);

        if(bgr == null)
            bgr = attributes.getAttribute(CSS.Attribute.BACKGROUND);

        if(bgr != null){
            if(bgr.toString() != null){
                // Every occurrence of one substring is removed from the whole value before any
                // parsing, using StyleMetrics.replaceAllOccurrences.
                backgr = StyleMetrics.replaceAllOccurrences(bgr.toString(), decodeLiteral(""), "");

                // When the value contains the separator checked here, it is cut short so that only
                // its first part is parsed. If one of two markers is present, the cut point is
                // searched for only after a further delimiter that follows the marker, so a
                // separator between the marker and that delimiter does not end the value.
                if(backgr.indexOf("") != -1){
                    int idx = backgr.indexOf(decodeLiteral(""));

                    if(idx == -1)
                        idx = backgr.indexOf(decodeLiteral(""));

                    if(idx != -1){
                        int idx1 = backgr.indexOf("", backgr.indexOf("", idx));

                        if(idx1 != -1)
                            backgr = backgr.substring(0, idx1);
                    }else{
                        // Without either marker, the value is simply cut at its first separator.
                        int idx1 = backgr.indexOf("");

                        if(idx1 != -1)
                            backgr = backgr.substring(0, idx1);
                    }
                }

                // A functional color starting with this marker is lifted out whole, from the
                // marker through the next end delimiter inclusive (hence the + 1). It is then
                // removed from backgr so its inner tokens are not read again as positions or
                // colors.
                if(backgr.indexOf(decodeLiteral("")) != -1){
                    colorValue = backgr.substring(
                            backgr.indexOf(decodeLiteral("")),
                            backgr.indexOf(
                                "",
                                    backgr.indexOf(decodeLiteral(""))) + 1);
                    backgr = StyleMetrics.replaceAllOccurrences(backgr, colorValue, "");
                }

                // Same extraction for a second functional color form. If both forms appear, this
                // later match overwrites colorValue.
                if(backgr.indexOf(decodeLiteral("")) != -1){
                    colorValue = backgr.substring(
                            backgr.indexOf(decodeLiteral("")),
                            backgr.indexOf(
                                "",
                                    backgr.indexOf(decodeLiteral(""))) + 1);
                    backgr = StyleMetrics.replaceAllOccurrences(backgr, colorValue, "");
                }

                // The image expression is extracted the same way into imageOverride.
                // getBackgroundImageValue prefers it over the image attributes, and
                // resolveImageIcon uses it only as its last fallback.
                if(backgr.indexOf(decodeLiteral("")) != -1){
                    imageOverride = backgr.substring(
                            backgr.indexOf(decodeLiteral("")),
                            backgr.indexOf(
                                "",
                                    backgr.indexOf(decodeLiteral(""))) + 1);
                    backgr = StyleMetrics.replaceAllOccurrences(backgr, imageOverride, "");
                }

                // The remainder is split on spaces and each token is classified by the first rule
                // it matches. A later color, repeat or attachment token overwrites an earlier one,
                // while position tokens accumulate.
                StringTokenizer st = new StringTokenizer(backgr, " ");

                while(st.hasMoreTokens()){
                    String currStr = st.nextToken();

                    // Tokens that start with neither of two prefixes are truncated at the first
                    // occurrence of a delimiter, dropping their trailing part before
                    // classification.
                    if(!(currStr.startsWith(decodeLiteral(""))) &&
                        !(currStr.startsWith(decodeLiteral(""))) &&
                            (currStr.indexOf("") != -1)){
                        currStr = currStr.substring(
                                0, currStr.indexOf(""));
                    }

                    // Tokens starting with either of these two prefixes are skipped entirely and
                    // fall into no category.
                    if(
                        currStr.toLowerCase().startsWith(decodeLiteral("")) ||
                        currStr.toLowerCase().startsWith(decodeLiteral(""))){
                    }else if(
                        currStr.toLowerCase().startsWith("") ||
                        ((styleSheet.stringToColor(currStr) != null) &&
                        (currStr.length() >= 3))){
                        // A token counts as a color when it starts with the prefix checked here,
                        // or when the stylesheet can convert it and it is at least three
                        // characters long; shorter convertible tokens go on to the later rules.
                        colorValue = currStr;
                    }else if(
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral(""))){
                        // Four repeat keywords are recognised, and the lower-cased token is stored
                        // so later equality checks need not ignore case.
                        repeat = currStr.toLowerCase();
                    }else if(
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().endsWith("") ||
                        currStr.toLowerCase().endsWith(decodeLiteral("")) ||
                        currStr.toLowerCase().endsWith(decodeLiteral("")) ||
                        Character.isDigit(currStr.charAt(0))){
                        // Position tokens are keywords, tokens ending in certain suffixes, or
                        // anything starting with a digit. Each is appended after a space, so two
                        // tokens A and B build " A B", which the trim below turns into "A B".
                        position = position + " " + currStr;
                    }else if(
                        currStr.toLowerCase().equals(decodeLiteral("")) ||
                        currStr.toLowerCase().equals(decodeLiteral(""))){
                        // Either of two attachment keywords is stored. Tokens matching no rule are
                        // dropped without effect.
                        attachment = currStr.toLowerCase();
                    }
                }

                // Trimmed so that no position yields exactly "", the value paintBackground tests
                // to decide whether the shorthand supplied a position at all.
                position = position.trim();
            }
        }
    }


    /**
     *  Looks up for (CSS) background color and fills appropriate field using
     *  given attributes.
     *
     *  @param attributes AttributeSet object to be queried for background color attribute
     *  @param styleSheet StyleSheet for current document
     */
    void parseBackgroundColor(AttributeSet attributes, StyleSheet styleSheet){
        // Only the dedicated background-color attribute is read. When present, its string form
        // replaces any color taken from the shorthand; when absent, colorValue is left as
        // parseBackground set it.
        Object bgr = attributes.getAttribute(CSS.Attribute.BACKGROUND_COLOR);

        if(bgr != null){
            if(bgr.toString() != null)
                colorValue = bgr.toString();
        }
    }


    /**
     *  Paints an inset shadow using given parameters on given object
     *  using given <code>g2D</code> graphics context.
     *
     *  @param g2D graphics context
     *  @param attributes view's attributes
     *  @param view view whose document's stylesheet resolves colors
     *  @param x the box's left x coordinate
     *  @param y the box's top y coordinate
     *  @param w the box's width
     *  @param h the box's height
     *  @param arcs all border radius (in pixels)
     */
    public static void paintInsetShadow(Graphics2D g2D,
            AttributeSet attributes, View view,
            int x, int y, int w, int h, double[] arcs){

        // Static, so it needs no renderer instance: it uses only the attributes, the view's
        // HTMLDocument stylesheet for color names, and the box geometry. Nothing is drawn when the
        // shadow attribute is missing or equals the keyword tested next.
        if(attributes.getAttribute(decodeLiteral("")) == null){
            return;
        }else{
            String boxShadow = attributes.getAttribute(decodeLiteral("")).toString();

            if(boxShadow.equalsIgnoreCase(decodeLiteral("")))
                return;
            else{
                int xsh = 0;
                int ysh = 0;
                int blur = 0;
                int extend = 0;
                Color color = Color.black;
                boolean cont = false;
                String temp = "";
                // Top-level split of the shadow value. A color expression can be broken across
                // several parts by this split, so those parts are glued back together in temp
                // before a layer is interpreted.
                StringTokenizer st = new StringTokenizer(boxShadow, "");

                while(st.hasMoreTokens()){
                    String part = st.nextToken().trim();

                    if((part.toLowerCase().indexOf(decodeLiteral("")) != -1) ||
                        (part.toLowerCase().indexOf(decodeLiteral("")) != -1)){
                        // A part containing either marker starts a split color expression. It is
                        // held in temp and nothing is drawn for it yet.
                        temp = part;
                        cont = true;
                    }else{
                        // The part containing the end delimiter completes the expression. part
                        // becomes the joined text and is processed below as one ordinary shadow
                        // layer.
                        if(cont && (part.indexOf("") != -1)){
                            temp += ("" + part);
                            part = temp;
                            cont = false;
                        }

                        // Still inside an unfinished expression, so this piece is appended and
                        // drawing waits for the closing piece.
                        if(cont){
                            temp += ("" + part);
                        }else{
                            // One shadow layer split on whitespace. The token count selects which
                            // of x offset, y offset, blur, spread and color are present; counts
                            // above five leave all defaults in place.
                            StringTokenizer stInner = new StringTokenizer(part);
                            int cnt = stInner.countTokens();

                            // A single token sets only the x offset. The y offset, blur and spread
                            // stay 0 and the color stays black.
                            if(cnt == 1){
                                xsh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                            }else if(cnt == 2){
                                xsh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                ysh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                            }else if(cnt == 3){
                                xsh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                ysh = (int)StyleMetrics.parseCssLength(stInner.nextToken());

                                // With three tokens, the third is tried as a length first. When
                                // parseCssLength gives -1 it is read as a color name instead and
                                // blur is forced back to 0.
                                String value = stInner.nextToken();
                                blur = (int)StyleMetrics.parseCssLength(value);

                                if(blur == -1){
                                    blur = 0;
                                    color = ((HTMLDocument)view.getDocument()).
                                        getStyleSheet().stringToColor(value);
                                }
                            }else if(cnt == 4){
                                xsh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                ysh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                blur = (int)StyleMetrics.parseCssLength(stInner.nextToken());

                                // With four tokens, the fourth is used as the color only when it
                                // does not parse as a length; otherwise the color stays black.
                                String value = stInner.nextToken();
                                int alpha;
                                if((alpha = (int)StyleMetrics.parseCssLength(value)) == -1){
                                    alpha = 0;
                                    color = ((HTMLDocument)view.getDocument()).
                                        getStyleSheet().stringToColor(value);
                                }
                            }else if(cnt == 5){
                                // Five tokens are read strictly in the order x offset, y offset,
                                // blur, spread, color.
                                xsh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                ysh = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                blur = (int)StyleMetrics.parseCssLength(stInner.nextToken());
                                extend = (int)StyleMetrics.parseCssLength(stInner.nextToken());

                                String value = stInner.nextToken();

                                // The stylesheet returns null for a color it cannot convert, and a
                                // null color skips all drawing below.
                                color = ((HTMLDocument)view.getDocument()).
                                    getStyleSheet().stringToColor(value);
                            }

                            // The caller's clip is saved because the shadow narrows it, and it is
                            // put back at the end.
                            Shape shp= g2D.getClip();
                            if(color != null){
                                // The outer ring is sized by blur. For example, x=0, w=100, xsh=4
                                // and blur=5 give an outer box starting at -1 and 110 wide.
                                extend = blur;

                                // r is the box itself; r1 is the box shifted by the offsets and
                                // grown by extend on every side. Both receive the same arcs array
                                // for their two arc parameters.
                                CurvedRoundRect r = new CurvedRoundRect(x, y, w, h,
                                    arcs, arcs);
                                CurvedRoundRect r1 =
                                new CurvedRoundRect(x + xsh - extend, y + ysh - extend,
                                    w + 2 * extend, h + 2 * extend,
                                    arcs, arcs);

                                Color sc = new Color(color.getRed(),
                                        color.getGreen(),color.getBlue(), color.getAlpha());

                                // a is the shifted, grown box minus the element's own box,
                                // intersected with the caller's clip. Shadow pixels can therefore
                                // land only outside the element and inside the existing clip.
                                Area a2 = new Area(r);
                                Area a = new Area(r1);
                                a.subtract(a2);
                                Area a3 = new Area(shp);
                                a3.intersect(a);

                                g2D.setClip(a3);

                                // r2d1 is the shifted box shrunk by extend on each side. With the
                                // numbers above it starts at x=9 and is 90 wide.
                                CurvedRoundRect r2d = new CurvedRoundRect(x + xsh + extend, y + ysh + extend,
                                    w - 2 * extend, h - 2 * extend,
                                    arcs, arcs);
                                CurvedRoundRect r2d1 = new CurvedRoundRect(x + xsh + extend, y + ysh + extend,
                                    w - 2 * extend, h - 2 * extend,
                                    arcs, arcs);
                                boolean useAA = false;

                                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                                Color thinColor = sc;
                                g2D.setClip(a3);
                                g2D.setColor(thinColor);
                                // The shrunk shape is filled with the shadow color wherever the
                                // clip allows. It is then removed from the clip so the blur
                                // strokes below only touch the band around it.
                                g2D.fill(r2d1);

                                a3.subtract(new Area(r2d1));
                                g2D.setClip(a3);

                                // Blur is drawn as 3*blur strokes whose width shrinks and whose
                                // alpha grows: stroke i is 4*blur - i wide with alpha color.alpha
                                // / (4*blur - i). With blur 5 and opaque black, the first stroke
                                // is 20 wide with alpha 12 and the last (i=14) is 6 wide with
                                // alpha 42; a blur of 0 or less draws no strokes.
                                for(int i = 0; i < 3 * blur; i++){
                                    int alphaBlur = (color.getAlpha() / (4 * blur - i));
                                    Color thin = new Color(color.getRed(), color.getGreen(),
                                        color.getBlue(), alphaBlur);

                                    g2D.setStroke(new BasicStroke(blur + 3 * blur - i, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
                                    g2D.setColor(thin);
                                    g2D.draw(r2d1);
                                }

                                g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                          }

                          // The stroke is reset for the caller even when no color was found. The
                          // clip is put back only when the caller had one.
                          g2D.setStroke(new BasicStroke(1));

                          if(shp != null)
                              g2D.setClip(shp);
                    }
                }
            }
        }
    }
    }


    /**
     *  Paints the background rectangle using parameters given.
     *
     *  @param g graphics context
     *  @param x the box's left x coordinate
     *  @param y the box's top y coordinate
     *  @param w the box's width
     *  @param h the box's height
     *  @param v view to update if needed
     */
    public void paintBackground(Graphics g, float x, float y, float w, float h,
            View v){
        // The caller's clip is kept here and set back at the end of the method, since image
        // drawing narrows it.
        Shape shp = g.getClip();

        // String.valueOf lets null take part in the comparison: when both are null nothing
        // reloads. When they differ, the scaled buffer and the icon are dropped and the icon is
        // resolved again from the painted view's attributes.
        if(!String.valueOf(imageKey).equals(String.valueOf(getBackgroundImageValue()))){
            scaledImage = null;
            backgroundIcon = null;
            resolveImageIcon(v.getAttributes());
        }

        try{
            // All four corner radii default to 0, which gives square corners when no radius
            // attribute is set.
            int radius1 = 0;
            int radius2 = 0;
            int radius3 = 0;
            int radius4 = 0;
            AttributeSet attrs = v.getAttributes();

            // A shorthand radius value is distributed by token count. One value goes to all
            // corners; two go to radius1/radius3 and radius2/radius4; three fill radius1, radius2
            // and radius4, then radius3; four are taken in order. Other counts leave zeros.
            if(attrs.getAttribute(decodeLiteral("")) != null){
                String radii = attrs.getAttribute(decodeLiteral("")).toString();
                StringTokenizer st = new StringTokenizer(radii);
                int cnt = st.countTokens();

                if(cnt == 1){
                    radius1 = radius2 = radius3 = radius4 =
                        (int)StyleMetrics.parseCssLength(st.nextToken());
                }else if(cnt == 2){
                    radius1 = radius3 = (int)StyleMetrics.parseCssLength(st.nextToken());
                    radius2 = radius4 = (int)StyleMetrics.parseCssLength(st.nextToken());
                }else if(cnt == 3){
                    radius1 = (int)StyleMetrics.parseCssLength(st.nextToken());
                    radius2 = radius4 = (int)StyleMetrics.parseCssLength(st.nextToken());
                    radius3 = (int)StyleMetrics.parseCssLength(st.nextToken());
                }else if(cnt == 4){
                    radius1 = (int)StyleMetrics.parseCssLength(st.nextToken());
                    radius2 = (int)StyleMetrics.parseCssLength(st.nextToken());
                    radius3 = (int)StyleMetrics.parseCssLength(st.nextToken());
                    radius4 = (int)StyleMetrics.parseCssLength(st.nextToken());
                }
            }

            // Per-corner attributes are read after the shorthand, so each one overrides the radius
            // it names.
            if(attrs.getAttribute(decodeLiteral("")) != null)
                radius1 = (int)StyleMetrics.parseCssLength(attrs.getAttribute(decodeLiteral("")).toString());
            if(attrs.getAttribute(decodeLiteral("")) != null)
                radius4 = (int)StyleMetrics.parseCssLength(attrs.getAttribute(decodeLiteral("")).toString());
            if(attrs.getAttribute(decodeLiteral("")) != null)
                radius2 = (int)StyleMetrics.parseCssLength(attrs.getAttribute(decodeLiteral("")).toString());
            if(attrs.getAttribute(decodeLiteral("")) != null)
                radius3 = (int)StyleMetrics.parseCssLength(attrs.getAttribute(decodeLiteral("")).toString());

            // Negative radii, including the -1 this class elsewhere treats as an unreadable
            // length, are clamped to 0.
            if(radius1 < 0) radius1 = 0;
            if(radius2 < 0) radius2 = 0;
            if(radius3 < 0) radius3 = 0;
            if(radius4 < 0) radius4 = 0;

            // Each radius is capped at the box height and then at its width. For example, radius
            // 40 on a 100x30 box becomes 30; a non-positive dimension skips its cap.
            if(h > 0){
                if(radius1 > h) radius1 = (int)h;
                if(radius2 > h) radius2 = (int)h;
                if(radius3 > h) radius3 = (int)h;
                if(radius4 > h) radius4 = (int)h;
            }

            if(w > 0){
                if(radius1 > w) radius1 = (int)w;
                if(radius2 > w) radius2 = (int)w;
                if(radius3 > w) radius3 = (int)w;
                if(radius4 > w) radius4 = (int)w;
            }

            // The radii are listed in reverse order, radius4 first. The same array serves as both
            // arc arguments of CurvedRoundRect and is passed on to paintInsetShadow.
            double[] arcs = new double[]{radius4, radius3, radius2, radius1};

            Shape r = new CurvedRoundRect((int)x, (int)y,
                (int)w, (int)h, arcs, arcs);

            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

            // The shadow is painted before the fill, so the color and image are drawn over it.
            paintInsetShadow((Graphics2D)g, attrs, v,
                (int)x, (int)y, (int)w, (int)h, arcs);

            // A null backgroundColor, because none was found or it was explicitly cleared, skips
            // the fill and leaves what lies beneath visible.
            if(backgroundColor != null){
                g.setColor(backgroundColor);
                ((Graphics2D)g).fill(r);
            }

            if(backgroundIcon != null){
                // clipRect holds the clip bounds before this method narrows them, and it is set
                // back once image drawing ends.
                Rectangle clipRect = g.getClipRect();

                if(clipRect != null){
                    // For the body element, the height is raised to that of the container's
                    // grandparent, cast to JScrollPane, so the image covers the visible area even
                    // when the document is short. Any other nesting throws ClassCastException,
                    // which the outer catch prints.
                    if(view.getElement().getAttributes().getAttribute(
                            StyleConstants.NameAttribute) == HTML.Tag.BODY){
                        if(view.getContainer() != null){
                            int height = ((JScrollPane)view.getContainer().getParent().
                                getParent()).getHeight();

                            if(height > h)
                                h = height;

                            g.clipRect((int)x, (int)y, (int)w, (int)h);
                        }
                    }else{
                        // Elements other than body are clipped to their own box so tiles cannot
                        // spill beyond it.
                        g.clipRect((int)x, (int)y, (int)w, (int)h);
                    }
                }

                try{
                    int iconWidth = 0;
                    int iconHeight = 0;
                    // The dedicated repeat and position attributes are read first; non-empty
                    // values parsed from the shorthand below replace them.
                    Object rpt = attributes.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
                    Object pos = attributes.getAttribute(CSS.Attribute.BACKGROUND_POSITION);

                    // Without a usable position attribute, one alternative attribute key is tried
                    // instead.
                    if(pos == null || (pos.toString() == null)){
                        if(attributes.getAttribute(decodeLiteral("")) != null)
                            pos = attributes.getAttribute(decodeLiteral(""));
                    }

                    Object bgr = attributes.getAttribute(Tag.TAG_NINE);

                    if(bgr == null)
                        bgr = attributes.getAttribute(CSS.Attribute.BACKGROUND);

                    // The shorthand is reparsed with the stylesheet of the element's document,
                    // which must be an EditableHtmlDocument. This refreshes repeat, position,
                    // colorValue and imageOverride from the stored attributes.
                    parseBackground(attributes, ((EditableHtmlDocument)view.getElement().getDocument()).getStyleSheet());

                    if(!repeat.equals(""))
                        rpt = repeat;
                    if(!position.equals(""))
                        pos = position;

                    // Defaults used when no attribute gives a value: an empty position, and a
                    // fixed repeat value that the first tiling branch tests for.
                    String pPosition = "";
                    String rRepeat = decodeLiteral("");

                    if (pos != null) {
                        pPosition = pos.toString();
                        if(pPosition == null) pPosition = "";
                    }

                    if (rpt != null) {
                        rRepeat = rpt.toString();
                        if (rRepeat == null) rRepeat = decodeLiteral("");
                    }

                    // The natural icon size, which the size attribute below may replace.
                    iconWidth = backgroundIcon.getIconWidth();
                    iconHeight = backgroundIcon.getIconHeight();

                    // propDim2 is the icon's width-to-height ratio, for example 2.0 for a 200x100
                    // icon. It stays 1 when either side is 0 so no division by zero occurs.
                    float propDim2 = 1;

                    if((iconWidth == 0) || (iconHeight == 0)){
                    }else
                        propDim2 = (float)iconWidth/iconHeight;

                    String backgroundSize = (String)attributes.getAttribute(
                        decodeLiteral(""));

                    if(backgroundSize != null){
                        try{
                            StringTokenizer st = new StringTokenizer(backgroundSize);
                            int cnt = st.countTokens();

                            // A single size value is read as follows. The first keyword keeps the
                            // natural size, the second fits the box width, and the third fits the
                            // box by its shorter side; anything else gives the width as a
                            // percentage or a length, with the height following the ratio.
                            if(cnt == 1){
                                String part = st.nextToken();

                                if(part.equalsIgnoreCase(decodeLiteral(""))){
                                }else if(part.equalsIgnoreCase(decodeLiteral(""))){
                                    // Width fills the box and the height follows the ratio, so a
                                    // 200x100 icon in a 300-wide box becomes 300x150.
                                    iconWidth = (int)w;
                                    iconHeight = (int)(w / propDim2);
                                }else if(part.equalsIgnoreCase(decodeLiteral(""))){
                                    // A box wider than it is tall matches its height, otherwise
                                    // its width. A 200x100 icon becomes 200x100 in a 400x100 box
                                    // and 100x50 in a 100x400 box.
                                    if(w > h){
                                        iconHeight = (int)h;
                                        iconWidth = (int)(iconHeight * propDim2);
                                    }else{
                                        iconWidth = (int)w;
                                        iconHeight = (int)(iconWidth / propDim2);
                                    }
                                }else{
                                    if(part.trim().endsWith("")){
                                        // The number before the final character is multiplied by
                                        // w/100. For example, 50 in a 300-wide box gives width 150
                                        // and, at ratio 2.0, height 75.
                                        iconWidth = (int)(Float.parseFloat(part.substring(
                                            0, part.length() - 1)) * w / (float)100);

                                        iconHeight = (int)(iconWidth / propDim2);
                                    }else{
                                        // Any other value is parsed as a length. A result of -1
                                        // leaves the natural size in place.
                                        float dim = StyleMetrics.parseCssLength(part.trim());

                                        if(dim != -1){
                                            iconWidth = (int)dim;
                                            iconHeight = (int)(iconWidth / propDim2);
                                        }
                                    }
                                }

                                if((iconHeight > 0) && (iconWidth > 0)){
                                    // The image is drawn into a new ARGB buffer at the target size
                                    // and the icon is switched to that buffer, so the tiling below
                                    // draws scaled tiles. A non-positive size ends the method with
                                    // nothing drawn.
                                    scaledImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
                                    scaledImage.getGraphics().drawImage(backgroundIcon.getImage(),
                                        0, 0, iconWidth, iconHeight, view.getContainer());

                                    backgroundIcon.setImage(scaledImage);
                                }else
                                    return;
                            }else if(cnt == 2){
                                // Two values set width and height independently: each is a
                                // percentage of w or h respectively, or a length. No ratio is
                                // applied, so 50 and 25 on a 300x200 box give 150x50.
                                String part1 = st.nextToken();
                                String part2 = st.nextToken();

                                if(part1.trim().endsWith("")){
                                    iconWidth =
                                        (int)(Float.parseFloat(part1.substring(
                                            0, part1.length() - 1)) * w / (float)100);
                                }else{
                                    float dim = StyleMetrics.parseCssLength(part1.trim());

                                    if(dim != -1){
                                        iconWidth = (int)dim;
                                    }
                                }

                                if(part2.trim().endsWith("")){
                                    iconHeight =
                                        (int)(Float.parseFloat(part2.substring(
                                            0, part2.length() - 1)) * h / (float)100);
                                }else{
                                    float dim = StyleMetrics.parseCssLength(part2.trim());

                                    if(dim != -1){
                                        iconHeight = (int)dim;
                                    }
                                }

                                if((iconHeight > 0) && (iconWidth > 0)){
                                    scaledImage = new BufferedImage(iconWidth, iconHeight, BufferedImage.TYPE_INT_ARGB);
                                    scaledImage.getGraphics().drawImage(backgroundIcon.getImage(),
                                        0, 0, iconWidth, iconHeight, view.getContainer());

                                    backgroundIcon.setImage(scaledImage);
                                }else
                                    return;
                            }
                        }catch(Throwable t){
                        }
                    }

                    // An icon whose image did not load reports a non-positive size, which cannot
                    // be tiled, so the clip is set back and nothing is drawn.
                    if((iconHeight <= 0) || (iconWidth <= 0)){
                        if(clipRect != null)
                            g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

                        g.setClip(shp);
                        return;
                    }

                    // Tiling in both directions, used only for the default repeat value together
                    // with an empty position.
                    if(rRepeat.equals(decodeLiteral("")) && pPosition.equals("")){
                        // small images are tiled into a larger cached image first
                        if((iconWidth < 50) && (iconHeight < 50) && (scaledImage == null)){
                            // Icons under 50x50 are first tiled ten times each way into one
                            // buffer, so a 16x16 icon becomes a 160x160 tile and the loop below
                            // makes about a hundredth as many paintIcon calls. The null check on
                            // scaledImage means this happens once per loaded image and never after
                            // a size scaling.
                            int scale = 10;
                            scaledImage = new BufferedImage(scale * iconWidth, scale * iconHeight, BufferedImage.TYPE_INT_ARGB);

                            for(int i = 0; i <= scale * iconWidth; i += iconWidth){
                                for(int j = 0; j <= scale * iconHeight; j += iconHeight){
                                    backgroundIcon.paintIcon(null, scaledImage.getGraphics(), i, j);
                                }
                            }

                            iconWidth = scale * iconWidth;
                            iconHeight = scale * iconHeight;

                            backgroundIcon.setImage(scaledImage);
                        }

                        int startX = (int)x;
                        int startY = (int)y;

                        if(pPosition != null){
                            StringTokenizer st = new StringTokenizer(pPosition.toString());

                            if(st.countTokens() >= 2){
                                String x1 = st.nextToken();
                                String y1 = st.nextToken();

                                if(x1.indexOf("") != -1){
                                    startX = (int)((w - backgroundIcon.getIconWidth()) * Integer.parseInt(x1.substring(
                                        0, x1.indexOf(""))) / (float)100 +
                                            x);
                                }else{
                                    try{
                                        float xx = StyleMetrics.parseCssLength(x1);
                                        startX = (int)(xx + x);
                                    }catch(Throwable th){
                                    }
                                }

                                if(y1.indexOf("") != -1){
                                    startY = (int)((h - backgroundIcon.getIconHeight()) * Integer.parseInt(y1.substring(
                                        0, y1.indexOf(""))) / (float)100 +
                                            y);
                                }else{
                                    try{
                                        float yy = StyleMetrics.parseCssLength(y1);
                                        startY = (int)(yy + y);
                                    }catch(Throwable th){
                                    }
                                }
                            }
                        }

                        int startX1 = startX;
                        int startY1 = startY;

                        // Tiles from the start point across w and down h in icon-size steps. The
                        // last row and column may overhang the box and are cut off by the clip set
                        // above.
                        for(int i = (int)startX1; i < (int)startX1 + w; i += iconWidth){
                            for(int j = (int)startY1; j < (int)startY1 + h; j += iconHeight){
                                backgroundIcon.paintIcon(null, g, i, j);
                            }
                        }
                    }else if(rRepeat.equals(decodeLiteral(""))){
                        // Horizontal-only repeat: a single row whose y comes from the position,
                        // with tiles running across the full width.
                        int startY1 = 0;
                        int bgrWidth = iconWidth;

                        if(pPosition.equals(decodeLiteral(""))){
                            // This keyword puts the row on the bottom edge, at y + h - iconHeight.
                            startY1 = (int)y + (int)(h - iconHeight);
                        }else if(pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral(""))){
                            // The listed keywords centre the row vertically. For example, h=200
                            // and iconHeight=50 give y + 75.
                            startY1 = (int)y + (int)(h/(float)2 - iconHeight/2);
                        }else{
                            // Any other position is read as two tokens, x then y. A token
                            // containing the marker places the image at that integer fraction of
                            // the free space: 25 with w=300 and a 100-wide icon gives x + 50. Two
                            // keywords pin it to the near or far edge, and anything else is a
                            // length offset from the box.
                            int xx = (int)x;
                            int yy = (int)y;

                            if(pPosition != null){
                                StringTokenizer st = new StringTokenizer(pPosition.toString());

                                if(st.countTokens() >= 2){
                                    String x1 = st.nextToken();
                                    String y1 = st.nextToken();

                                    if(x1.indexOf("") != -1){
                                        xx = (int)((w - backgroundIcon.getIconWidth()) * Integer.parseInt(x1.substring(
                                            0, x1.indexOf(""))) / (float)100 +
                                                x);
                                    }else{
                                        try{
                                            if(x1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                xx = (int)x;
                                            }else if(x1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                xx = (int)(x + w - iconWidth);
                                            }else{
                                                float xxx = StyleMetrics.parseCssLength(x1);
                                                xx = (int)(xxx + x);
                                            }
                                        }catch(Throwable th){
                                        }
                                    }

                                    if(y1.indexOf("") != -1){
                                        yy = (int)((h - backgroundIcon.getIconHeight()) * Integer.parseInt(y1.substring(
                                            0, y1.indexOf(""))) / (float)100 +
                                                y);
                                    }else{
                                        try{
                                            if(y1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                yy = (int)y;
                                            }else if(y1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                yy = (int)(y + h - iconHeight);
                                            }else{
                                                float yyy = StyleMetrics.parseCssLength(y1);
                                                yy = (int)(yyy + y);
                                            }
                                        }catch(Throwable th){
                                        }
                                    }
                                }
                            }

                            startY1 = yy;
                            // x is overwritten with the computed start so the loop below begins
                            // there; the loop still spans w measured from that point.
                            x = xx;
                        }

                        // Tiles step by the icon width, painted on the single row computed above.
                        for(int i = (int)x; i < (int)x + w; i += bgrWidth){
                            backgroundIcon.paintIcon(null, g, i, startY1);
                        }
                    }else if(rRepeat.equals(decodeLiteral(""))){
                        // Vertical-only repeat mirrors the horizontal case: a single column at
                        // startX1, with tiles stepping by icon height over h.
                        int startX1 = 0;
                        int bgrHeight = iconHeight;

                        if(pPosition.equals(decodeLiteral(""))){
                            // This keyword puts the column on the right edge, at x + w -
                            // iconWidth.
                            startX1 = (int)x + (int)(w - iconWidth);
                        }else if(pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral(""))){
                            // The listed keywords centre the column horizontally. For example,
                            // w=300 and iconWidth=100 give x + 100.
                            startX1 = (int)x + (int)(w/(float)2 - iconWidth/2);
                        }else if(pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral(""))){
                            // These keywords also place the column on the right edge.
                            startX1 = (int)x + (int)(w - iconWidth);
                        }else{
                            int xx = (int)x;
                            int yy = (int)y;

                            if(pPosition != null){
                                StringTokenizer st = new StringTokenizer(pPosition.toString());

                                if(st.countTokens() >= 2){
                                    String x1 = st.nextToken();
                                    String y1 = st.nextToken();

                                    if(x1.indexOf("") != -1){
                                        xx = (int)((w - backgroundIcon.getIconWidth()) * Integer.parseInt(x1.substring(
                                            0, x1.indexOf(""))) / (float)100 +
                                                x);
                                    }else{
                                        try{
                                            if(x1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                xx = (int)x;
                                            }else if(x1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                xx = (int)(x + w - iconWidth);
                                            }else{
                                                float xxx = StyleMetrics.parseCssLength(x1);
                                                xx = (int)(xxx + x);
                                            }
                                        }catch(Throwable th){
                                        }
                                    }

                                    if(y1.indexOf("") != -1){
                                        yy = (int)((h - backgroundIcon.getIconHeight()) * Integer.parseInt(y1.substring(
                                            0, y1.indexOf(""))) / (float)100 +
                                                y);
                                    }else{
                                        try{
                                            if(y1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                yy = (int)y;
                                            }else if(y1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                                yy = (int)(y + h - iconHeight);
                                            }else{
                                                float yyy = StyleMetrics.parseCssLength(y1);
                                                yy = (int)(yyy + y);
                                            }
                                        }catch(Throwable th){
                                        }
                                    }
                                }
                            }

                            startX1 = xx;
                            // y is replaced by the computed start so the column loop below begins
                            // there.
                            y = yy;
                        }

                        // Tiles step by the icon height, painted down the single column computed
                        // above.
                        for(int i = (int)y; i < (int)y + h; i += bgrHeight){
                            backgroundIcon.paintIcon(null, g, startX1, i);
                        }
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        // Without repeat the icon is painted once. This keyword group places it at
                        // the box's top-left corner.
                        backgroundIcon.paintIcon(null, g, (int)x, (int)y);
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        // Horizontally centred at the top edge.
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w/(float)2 - iconWidth/2), (int)y);
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        // At the top-right corner; a wider icon than the box starts left of x.
                        backgroundIcon.paintIcon(null, g, (int)(x + w - iconWidth), (int)y);
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        // Vertically centred at the left edge.
                        backgroundIcon.paintIcon(null, g, (int)x, (int)y + (int)(h/(float)2 - iconHeight/2));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        // Vertically centred at the right edge.
                        backgroundIcon.paintIcon(null, g, (int)(x + w - iconWidth), (int)y + (int)(h/(float)2 - iconHeight/2));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        // Centred on both axes. For example, a 300x200 box and a 100x50 icon give
                        // an offset of 100 and 75 from the box origin.
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w/(float)2 - iconWidth/2), (int)y + (int)(h/(float)2 - iconHeight/2));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        // Horizontally centred at the bottom edge.
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w/(float)2 - iconWidth/2), (int)y + (int)(h - iconHeight));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        // At the bottom-left corner.
                        backgroundIcon.paintIcon(null, g, (int)x, (int)y + (int)(h - iconHeight));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        // At the bottom-right corner.
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w - iconWidth), (int)y + (int)(h - iconHeight));
                    }else{
                        // Positions matching no keyword group are parsed as x and y tokens as in
                        // the repeat branches. With fewer than two tokens the icon stays at the
                        // box's top-left corner.
                        int startX1 = (int)x;
                        int startY1 = (int)y;

                        if(pPosition != null){
                            StringTokenizer st = new StringTokenizer(pPosition.toString());

                            if(st.countTokens() >= 2){
                                String x1 = st.nextToken();
                                String y1 = st.nextToken();

                                if(x1.indexOf("") != -1){
                                    startX1 = (int)((w - backgroundIcon.getIconWidth()) * Integer.parseInt(x1.substring(
                                        0, x1.indexOf(""))) / (float)100 +
                                            x);
                                }else{
                                    try{
                                        if(x1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                            startX1 = (int)x;
                                        }else if(x1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                            startX1 = (int)(x + w - iconWidth);
                                        }else{
                                            float xx = StyleMetrics.parseCssLength(x1);
                                            startX1 = (int)(xx + x);
                                        }
                                    }catch(Throwable th){
                                    }
                                }

                                if(y1.indexOf("") != -1){
                                    startY1 = (int)((h - backgroundIcon.getIconHeight()) * Integer.parseInt(y1.substring(
                                        0, y1.indexOf(""))) / (float)100 +
                                            y);
                                }else{
                                    try{
                                        if(y1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                            startY1 = (int)y;
                                        }else if(y1.trim().equalsIgnoreCase(decodeLiteral(""))){
                                            startY1 = (int)(y + h - iconHeight);
                                        }else{
                                            float yy = StyleMetrics.parseCssLength(y1);
                                            startY1 = (int)(yy + y);
                                        }
                                    }catch(Throwable th){
                                    }
                                }
                            }
                        }

                        backgroundIcon.paintIcon(null, g, startX1, startY1);
                    }
                }catch(Throwable th){
                    // Any failure while placing the image is printed, and execution continues to
                    // the clip restore below.
                    th.printStackTrace();
                }

                // Restores the clip bounds captured before the box clip was applied.
                if(clipRect != null)
                    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
            }
        }catch(Throwable t){
            t.printStackTrace();
        }

        // Sets back the caller's original clip, undoing the narrowing done while drawing the
        // image.
        g.setClip(shp);
    }


    /**
     *  Paints the background as a plain rectangle using parameters given. Unlike
     *  <code>paintBackground</code> method this does not paint a round rectangle.
     *  Does not paint a (round) shadow.
     *
     *  @param g graphics context
     *  @param x the box's left x coordinate
     *  @param y the box's top y coordinate
     *  @param w the box's width
     *  @param h the box's height
     *  @param v view to update if needed
     */
    public void paintPlainBackground(Graphics g, float x, float y, float w, float h,
            View v){

        // Same reload check as paintBackground: a changed image attribute drops the scaled buffer
        // and the icon, then resolves them again.
        if(!String.valueOf(imageKey).equals(String.valueOf(getBackgroundImageValue()))){
            scaledImage = null;
            backgroundIcon = null;
            resolveImageIcon(v.getAttributes());
        }

        try{
            // A plain rectangular fill with no corner radii and no shadow.
            if(backgroundColor != null){
                g.setColor(backgroundColor);
                g.fillRect((int)x, (int)y, (int)w, (int)h);
            }

            if(backgroundIcon != null){
                Rectangle clipRect = g.getClipRect();

                if(clipRect != null){
                    if(view.getElement().getAttributes().getAttribute(
                            StyleConstants.NameAttribute) == HTML.Tag.BODY){
                        if(view.getContainer() != null){
                            int height = ((JScrollPane)view.getContainer().getParent().
                                getParent()).getHeight();

                            if(height > h)
                                h = height;

                            g.clipRect((int)x, (int)y, (int)w, (int)h);
                        }
                    }else{
                        g.clipRect((int)x, (int)y, (int)w, (int)h);
                    }
                }

                try{
                    // Unlike paintBackground, only the dedicated repeat and position attributes
                    // are used here, and the shorthand is not reparsed.
                    Object rpt = attributes.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
                    Object pos = attributes.getAttribute(CSS.Attribute.BACKGROUND_POSITION);
                    String pPosition = "";
                    String rRepeat = decodeLiteral("");

                    if (pos != null) {
                        pPosition = pos.toString();
                        if(pPosition == null) pPosition = "";
                    }

                    if (rpt != null) {
                        rRepeat = rpt.toString();
                        if (rRepeat == null) rRepeat = decodeLiteral("");
                    }

                    int iconWidth = backgroundIcon.getIconWidth();
                    int iconHeight = backgroundIcon.getIconHeight();

                    // A non-positive icon size sets the clip bounds back and returns without
                    // drawing.
                    if((iconHeight <= 0) || (iconWidth <= 0)){
                        if(clipRect != null)
                            g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);

                        return;
                    }

                    // The default repeat tiles both ways from the box origin whatever the position
                    // says, after the same small-icon pre-tiling as paintBackground.
                    if(rRepeat.equals(decodeLiteral(""))){
                        // small images are tiled into a larger cached image first
                        if((iconWidth < 50) && (iconHeight < 50) && (scaledImage == null)){
                            int scale = 10;
                            scaledImage = new BufferedImage(scale * iconWidth, scale * iconHeight, BufferedImage.TYPE_INT_ARGB);

                            for(int i = 0; i <= scale * iconWidth; i += iconWidth){
                                for(int j = 0; j <= scale * iconHeight; j += iconHeight){
                                    backgroundIcon.paintIcon(null, scaledImage.getGraphics(), i, j);
                                }
                            }

                            iconWidth = scale * iconWidth;
                            iconHeight = scale * iconHeight;

                            backgroundIcon.setImage(scaledImage);
                        }

                        int startX = (int)x;
                        int startY = (int)y;

                        for(int i = startX; i < startX + w; i += iconWidth){
                            for(int j = startY; j < startY + h; j += iconHeight){
                                backgroundIcon.paintIcon(null, g, i, j);
                            }
                        }
                    }else if(rRepeat.equals(decodeLiteral(""))){
                        int startY = (int)y;
                        int bgrWidth = iconWidth;

                        // Row placement: a position containing the marker, or equal to the
                        // keyword, goes to the bottom edge; the listed keywords centre it
                        // vertically; anything else keeps it at the top.
                        if(pPosition.indexOf(decodeLiteral("")) != -1 ||
                           pPosition.equals(decodeLiteral(""))){
                            startY = (int)y + (int)(h - iconHeight);
                        }else if(pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral(""))){
                            startY = (int)y + (int)(h/(float)2 - iconHeight/2);
                        }

                        for(int i = (int)x; i < (int)x + w; i += bgrWidth){
                            backgroundIcon.paintIcon(null, g, i, startY);
                        }
                    }else if(rRepeat.equals(decodeLiteral(""))){
                        int startX = (int)x;
                        int bgrHeight = iconHeight;

                        // Column placement: a position containing the marker, or equal to the
                        // keyword, goes to the right edge; the listed keywords centre it
                        // horizontally; anything else keeps it at the left.
                        if(pPosition.indexOf(decodeLiteral("")) != -1 ||
                           pPosition.equals(decodeLiteral(""))){
                            startX = (int)x + (int)(w - iconWidth);
                        }else if(pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral("")) ||
                                 pPosition.equals(decodeLiteral(""))){
                            startX = (int)x + (int)(w/(float)2 - iconWidth/2);
                        }

                        for(int i = (int)y; i < (int)y + h; i += bgrHeight){
                            backgroundIcon.paintIcon(null, g, startX, i);
                        }
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        // A single unrepeated icon at the top-left corner; the groups that follow
                        // cover the other edges, the centres and the corners.
                        backgroundIcon.paintIcon(null, g, (int)x, (int)y);
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w/(float)2 - iconWidth/2), (int)y);
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)(x + w - iconWidth), (int)y);
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)x, (int)y + (int)(h/(float)2 - iconHeight/2));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)(x + w - iconWidth), (int)y + (int)(h/(float)2 - iconHeight/2));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        // Centred on both axes of the box.
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w/(float)2 - iconWidth/2), (int)y + (int)(h/(float)2 - iconHeight/2));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w/(float)2 - iconWidth/2), (int)y + (int)(h - iconHeight));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral("")) ||
                             pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)x, (int)y + (int)(h - iconHeight));
                    }else if(pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral("")) ||
                            pPosition.equals(decodeLiteral(""))){
                        backgroundIcon.paintIcon(null, g, (int)x + (int)(w - iconWidth), (int)y + (int)(h - iconHeight));
                    }else{
                        // The fallback here needs exactly two position tokens and reads each only
                        // as a marker fraction or a length, without the edge keywords that
                        // paintBackground also accepts.
                        int startX = (int)x;
                        int startY = (int)y;

                        if(pPosition != null){
                            StringTokenizer st = new StringTokenizer(pPosition.toString());

                            if(st.countTokens() == 2){
                                String x1 = st.nextToken();
                                String y1 = st.nextToken();

                                if(x1.indexOf("") != -1){
                                    startX = (int)((w - backgroundIcon.getIconWidth()) * Integer.parseInt(x1.substring(
                                        0, x1.indexOf(""))) / (float)100 +
                                            x);
                                }else{
                                    try{
                                        float xx = StyleMetrics.parseCssLength(x1);
                                        startX = (int)(xx + x);
                                    }catch(Throwable th){
                                    }
                                }

                                if(y1.indexOf("") != -1){
                                    startY = (int)((h - backgroundIcon.getIconHeight()) * Integer.parseInt(y1.substring(
                                        0, y1.indexOf(""))) / (float)100 +
                                            y);
                                }else{
                                    try{
                                        float yy = StyleMetrics.parseCssLength(y1);
                                        startY = (int)(yy + y);
                                    }catch(Throwable th){
                                    }
                                }
                            }
                        }

                        backgroundIcon.paintIcon(null, g, startX, startY);
                    }
                }catch(Throwable th){
                    th.printStackTrace();
                }

                // Only the clip bounds saved before drawing are set back; this method does not
                // keep a copy of the caller's full clip shape.
                if(clipRect != null)
                    g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
            }
        }catch(Throwable t){
            t.printStackTrace();
        }
    }


    /**
     *  Gets the value used as image path to be loaded as a background icon.
     *
     *  @return value representing the image path
     */
    Object getBackgroundImageValue(){
        // Lookup order: the CSS background-image attribute, then CssName.cssAttr17, then the HTML
        // background attribute. A non-empty imageOverride from the shorthand replaces all of them.
        // The paint methods compare the result with imageKey.
        Object bckImage = attributes.getAttribute(
            CSS.Attribute.BACKGROUND_IMAGE);

        if(bckImage == null)
            bckImage = attributes.getAttribute(CssName.cssAttr17);

        if(bckImage == null){
            bckImage = attributes.getAttribute(
                HTML.Attribute.BACKGROUND);
        }

        try{
            if(!imageOverride.equals(""))
                bckImage = imageOverride;
        }catch(Throwable t){
        }

        return bckImage;
    }


    /**
     *  Loads the background image for given attributes.
     *
     *  @return an ImageIcon wrapping an image to be used as background
     *  for the pane or <code>null</code> if not specified or the image path is invalid
     */
    ImageIcon resolveImageIcon(AttributeSet attributes){
        // For a CssLabelView, only the view that ends where its element ends, or one position
        // later, loads an image; any other fragment of that element gets null.
        if((view instanceof CssLabelView) &&
            (view.getEndOffset() != view.getElement().getEndOffset()) &&
            (view.getEndOffset() != view.getElement().getEndOffset() + 1))
            return null;

        try{
            // When editor settings report image loading as disabled nothing is loaded. Failures
            // while looking the settings up are ignored and loading goes on.
            EditorSettings settings = StyleMetrics.findEditorSettingsForView(view);

            if(settings != null){
                if(settings.isImageLoadingDisabled())
                    return null;
            }
        }catch(Throwable th){
        }

        // CssName.cssAttr17 is used only when background-image is absent. It loads immediately
        // when it is defined directly on this set and is not equal to the excluded value.
        Object bckImage = attributes.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);

        if(bckImage == null){
            bckImage = attributes.getAttribute(CssName.cssAttr17);

            if((bckImage != null) && (bckImage.toString() != null) &&
                    !(bckImage.toString().equals(decodeLiteral(""))) &&
                    attributes.isDefined(CssName.cssAttr17)){
                return loadImageIcon(bckImage.toString());
            }
        }

        if(bckImage == null){
            bckImage = attributes.getAttribute(
                HTML.Attribute.BACKGROUND);
        }

        // isDefined looks only at this set, not its resolving parents, so an inherited image
        // attribute does not load here.
        if((bckImage != null) && (bckImage.toString() != null) &&
                !(bckImage.toString().equals(decodeLiteral(""))) &&
                (attributes.isDefined(CSS.Attribute.BACKGROUND_IMAGE) ||
                 attributes.isDefined(HTML.Attribute.BACKGROUND))){
            return loadImageIcon(bckImage.toString());
        }

        // The image taken from the shorthand is used only when no attribute supplied one.
        if(!imageOverride.equals(""))
            return loadImageIcon(imageOverride);

        return null;
    }


    /**
     *  Loads image using CSS path expression.
     *
     *  @param imageKey CSS expression containing path to an image file to be loaded
     *  @return an ImageIcon wrapping an image with given path or <code>null</code>
     */
    ImageIcon loadImageIcon(String imageKey){
        // On a cache hit, a new ImageIcon wrapping the cached Image becomes backgroundIcon. Later
        // setImage calls on backgroundIcon therefore replace only this wrapper's image, not the
        // cached icon's.
        Object key = imageKey;

        if(imageCache.get(key) != null){
            this.imageKey = imageKey;
            backgroundIcon = new ImageIcon(((ImageIcon)imageCache.get(key)).getImage());
            return backgroundIcon;
        }

        // A key starting with the excluded prefix loads nothing. imageKey is recorded only after
        // this check.
        if((imageKey == null) || (imageKey.startsWith(decodeLiteral(""))))
            return null;
        this.imageKey = imageKey;

        // Loading runs only while backgroundIcon is null; both paint methods clear it before
        // resolving again.
        if(backgroundIcon == null){
            try{
                // StyleMetrics.unwrapContent extracts the path from the expression. A path
                // starting with pref, or one containing both of two markers, is rejected.
                String strImg = StyleMetrics.unwrapContent(imageKey.toString());
                String pref = decodeLiteral("");

                if(strImg.startsWith(pref))
                    return null;

                if((strImg.toString().indexOf("") != -1) &&
                    (strImg.toString().indexOf("") != -1))
                    return null;

                // A relative path resolves against the stylesheet's base URL. A malformed URL
                // throws and, through the catch, returns null.
                URL imgUrl = new URL(styleSheet.getBase(), strImg);

                // The ImageIcon URL constructor blocks until the image has loaded or failed; a
                // failed load shows up later as a non-positive icon size.
                if(imgUrl != null)
                    backgroundIcon = new ImageIcon(imgUrl);

                if((backgroundIcon != null) && (key != null) && !imageCache.contains(key)){
                }
            }catch(Throwable t){
                return null;
            }
        }

        // A separate ImageIcon around the same Image is stored under the raw expression, so other
        // renderers asking for the same expression skip the network or file load.
        if((backgroundIcon != null) && (key != null) && !imageCache.contains(key))
            imageCache.put(key, new ImageIcon(backgroundIcon.getImage()));

        return backgroundIcon;
    }


    /**
     * Asks the view to recompute its preferred width and height on the event dispatch thread:
     * directly when already on it, otherwise by posting a PreferenceRefresher that carries this
     * renderer.
     */
    private void repaintView(){
        if (SwingUtilities.isEventDispatchThread()){
            view.preferenceChanged(null, true, true);
        }else{
            SwingUtilities.invokeLater(
                new PreferenceRefresher(this));
        }
    }


    /**
     * Static entry point that gives holders of a renderer reference access to the private
     * repaintView.
     */
    static void requestRepaint(CssBackgroundRenderer thisRenderer){
        thisRenderer.repaintView();
    }


    /**
     * Returns a transformed copy of s in which each character is XORed with a key chosen by its
     * position modulo five. An empty string comes back unchanged.
     */
    private static String decodeLiteral(String s){
        if (s.length() == 0) return s;
        char[] data = s.toCharArray();
        final int len = data.length;
        int pos = 0;
        // checkEnd alternates so the end test runs between characters. For a one-character input
        // the first test is skipped, the character is transformed once, and the next pass returns.
        boolean checkEnd = len > 1;

        while(true){
            if(checkEnd){
                if(pos >= len)
                    return new String(data);
                checkEnd = false;
                continue;
            }

            int key;
            switch(pos % 5){
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 12;
                    break;
            }

            // XOR with the same key is its own inverse, so transforming a result again gives back
            // the input.
            data[pos] = (char)(data[pos] ^ key);
            pos++;
            checkEnd = true;
        }
    }
}
