/*
 * Filters and rewrites CSS declarations as the Swing HTML parser feeds them into attribute sets,
 * by overriding StyleSheet.addCSSAttribute. Each declaration passes through a fixed chain of tests
 * on the attribute and its text. Some declarations are dropped, and some are stored raw under the
 * project's CssName or Tag keys or under string keys. Margin and padding shorthands are split into
 * per-side entries, and background URLs are made absolute against baseUrl or getBase(); whatever
 * is left reaches super.addCSSAttribute at the end. Most constants in these tests come from
 * unscramber at each call, and the static pointSizes table backs helpers that convert between
 * point sizes and 1-based HTML font size indices.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * The only per-instance state is baseUrl; pointSizes is shared by all instances and is only read
 * here.
 */
public class CssAttributeStyleSheet extends StyleSheet
{

    /**
     * Base for resolving relative background URLs; while it is null, getBase() from StyleSheet is
     * used instead. The constructor sets it to null, and because it is package-private it can be
     * assigned from the same package.
     */
    URL baseUrl;
    /**
     * Seven ascending point sizes, where slot i holds HTML font size i + 1, so size 1 is 8 pt and
     * size 7 is 36 pt. The lookup helpers below scan for the first entry not smaller than a size,
     * so they rely on this ascending order.
     */
    static int pointSizes[] = {
        8, 10, 12, 14, 18, 24, 36
    };

    /**
     * Color.getRGB packs alpha into the top byte, so an opaque color gives eight hex digits and
     * the first two are dropped, leaving RRGGBB. For example, opaque red 0xFFFF0000 becomes
     * "ffff0000" and then "ff0000". A string shorter than eight digits, which comes from an alpha
     * below 0x10, is returned unchanged and without zero padding.
     */
    String colorToHex(Color color)
    {
        String s = Integer.toHexString(color.getRGB());
        if(s.length() == 8)
            s = s.substring(2);
        return "" + s;
    }

    public CssAttributeStyleSheet()
    {
        // While baseUrl is null, every URL resolution in addCSSAttribute falls back to getBase().
        baseUrl = null;
    }

    /**
     * Checks run top to bottom, and the first branch that matches usually returns, so reordering
     * branches changes which keys a value is stored under. Many paths return without calling
     * super, and Swing's own CSS handling never sees those declarations. Only the final fallback
     * and a few explicit super calls hand values to StyleSheet. Most tests call value.indexOf or
     * value.trim before any null check, so callers need to pass a non-null value.
     */
    public void addCSSAttribute(MutableAttributeSet mutableattributeset, CSS.Attribute attribute, String value)
    {
        // This is a platform override. When EditorSettings.getPlatformName() matches the prefix
        // tests and the attribute's lowercase name starts with a given prefix, the raw value is
        // stored under the CSS attribute key itself, and every later rule is skipped.
        if(EditorSettings.getPlatformName().startsWith(unscramber("")) && EditorSettings.getPlatformName().startsWith(unscramber("")) && EditorSettings.getPlatformName().startsWith("")
                && attribute != null && attribute.toString().toLowerCase().startsWith(unscramber("")))
        {
            mutableattributeset.addAttribute(attribute, value);
            return;
        }
        // Font, font-size and font-family declarations whose text contains the marker are dropped
        // without storing anything.
        if(attribute == CSS.Attribute.FONT || attribute == CSS.Attribute.FONT_SIZE || attribute == CSS.Attribute.FONT_FAMILY)
            if(value.indexOf(unscramber("")) != -1)
                return;
        // One specific text-align value, compared case-insensitively, is dropped. This is the only
        // early test that tolerates a null value.
        if(attribute == CSS.Attribute.TEXT_ALIGN && value != null && value.equalsIgnoreCase(unscramber("")))
            return;
        // Padding-right text is kept raw under both CssName.cssAttr02 and Tag.TAG_TWO, and it
        // never reaches super. If it contains the marker, a third copy with every occurrence of
        // the marker removed goes under a string key. The same pattern repeats for each side
        // below, with these pairs: padding left cssAttr01/TAG_ONE, right 02/TWO, top 03/THREE,
        // bottom 04/FOUR; margin left 05/FIVE, right 06/SIX, top 07/SEVEN, bottom 08/EIGHT.
        if(attribute == CSS.Attribute.PADDING_RIGHT)
        {
            mutableattributeset.addAttribute(CssName.cssAttr02, value);
            mutableattributeset.addAttribute(Tag.TAG_TWO, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        // A width that StyleMetrics.parseCssLength rejects with -1 is kept raw under cssAttr09
        // instead of going to super. Widths it can parse continue on to the later width rules.
        if(attribute == CSS.Attribute.WIDTH && StyleMetrics.parseCssLength(value) == -1F)
        {
            mutableattributeset.addAttribute(CssName.cssAttr09, value);
            return;
        }
        // Heights that do not parse are handled the same way, kept raw under cssAttr10.
        if(attribute == CSS.Attribute.HEIGHT && StyleMetrics.parseCssLength(value) == -1F)
        {
            mutableattributeset.addAttribute(CssName.cssAttr10, value);
            return;
        }
        if(attribute == CSS.Attribute.PADDING_LEFT)
        {
            mutableattributeset.addAttribute(CssName.cssAttr01, value);
            mutableattributeset.addAttribute(Tag.TAG_ONE, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        if(attribute == CSS.Attribute.PADDING_TOP)
        {
            mutableattributeset.addAttribute(CssName.cssAttr03, value);
            mutableattributeset.addAttribute(Tag.TAG_THREE, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        if(attribute == CSS.Attribute.PADDING_BOTTOM)
        {
            mutableattributeset.addAttribute(CssName.cssAttr04, value);
            mutableattributeset.addAttribute(Tag.TAG_FOUR, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        // Margin sides follow the same three-way storage as the padding sides, using the key pairs
        // listed at padding-right.
        if(attribute == CSS.Attribute.MARGIN_RIGHT)
        {
            mutableattributeset.addAttribute(CssName.cssAttr06, value);
            mutableattributeset.addAttribute(Tag.TAG_SIX, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        if(attribute == CSS.Attribute.MARGIN_LEFT)
        {
            mutableattributeset.addAttribute(CssName.cssAttr05, value);
            mutableattributeset.addAttribute(Tag.TAG_FIVE, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        if(attribute == CSS.Attribute.MARGIN_TOP)
        {
            mutableattributeset.addAttribute(CssName.cssAttr07, value);
            mutableattributeset.addAttribute(Tag.TAG_SEVEN, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        if(attribute == CSS.Attribute.MARGIN_BOTTOM)
        {
            mutableattributeset.addAttribute(CssName.cssAttr08, value);
            mutableattributeset.addAttribute(Tag.TAG_EIGHT, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), StyleMetrics.replaceAllOccurrences(value, unscramber(""), ""));
            return;
        }
        // For the margin shorthand, the trimmed text is kept whole under cssAttr11. It is then
        // split on single spaces into per-side Tag entries in CSS order (top, right, bottom,
        // left), which here is TAG_SEVEN, TAG_SIX, TAG_EIGHT, TAG_FIVE. The method returns
        // afterwards, so the shorthand never reaches super.
        if(attribute == CSS.Attribute.MARGIN)
        {
            String shorthand = value.trim();
            mutableattributeset.addAttribute(CssName.cssAttr11, shorthand);
            boolean dollarSyntax = false;
            // When the marker is present, dollarSyntax is set and the marker is stripped before
            // tokenizing. Each side value is then also stored under a string key built from the
            // tag's lowercase name plus a suffix.
            if(shorthand.indexOf(unscramber("")) != -1)
            {
                dollarSyntax = true;
                shorthand = StyleMetrics.replaceAllOccurrences(shorthand, unscramber(""), "");
            }
            // Splitting uses a single space as the only delimiter, so tabs or other whitespace
            // stay inside tokens.
            StringTokenizer values = new StringTokenizer(shorthand, " ");
            int index = 0;
            Tag tags[] = {
                Tag.TAG_SEVEN, Tag.TAG_SIX, Tag.TAG_EIGHT, Tag.TAG_FIVE
            };
            // More than four tokens are treated as four, and the extra tokens are never read
            // because index stops at tags.length. An empty or blank value gives zero tokens, so
            // the loop exits at once and only cssAttr11 is set.
            int l = values.countTokens();
            if(l > 4)
                l = 4;
            // With four tokens the loop runs once per token. With one, two or three tokens, a
            // single pass reads them all and then breaks.
            do
            {
                if(!values.hasMoreTokens() || index >= tags.length)
                    break;
                String token = values.nextToken();
                // Four tokens map in order, so "1px 2px 3px 4px" gives top 1px, right 2px, bottom
                // 3px and left 4px.
                if(l == 4)
                {
                    mutableattributeset.addAttribute(tags[index], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[index].toString().toLowerCase() + unscramber(""), token);
                    index++;
                } else
                if(l == 2)
                {
                    // With two tokens, the first sets top and bottom and the second sets right and
                    // left. For example, "5px 10px" gives top and bottom 5px and right and left
                    // 10px.
                    mutableattributeset.addAttribute(tags[0], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                    mutableattributeset.addAttribute(tags[2], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                    // This second nextToken cannot run out, because l equal to 2 guarantees one
                    // more token.
                    token = values.nextToken();
                    mutableattributeset.addAttribute(tags[1], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                    mutableattributeset.addAttribute(tags[3], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    break;
                }
                // A single token sets all four sides to the same value.
                if(l == 1)
                {
                    mutableattributeset.addAttribute(tags[0], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                    mutableattributeset.addAttribute(tags[1], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                    mutableattributeset.addAttribute(tags[2], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                    mutableattributeset.addAttribute(tags[3], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    break;
                }
                // With three tokens, the first sets top, the second sets right and left, and the
                // third sets bottom. For example, "1px 2px 3px" gives top 1px, right and left 2px,
                // and bottom 3px.
                if(l == 3)
                {
                    mutableattributeset.addAttribute(tags[0], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                    token = values.nextToken();
                    mutableattributeset.addAttribute(tags[1], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                    mutableattributeset.addAttribute(tags[3], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    token = values.nextToken();
                    mutableattributeset.addAttribute(tags[2], token);
                    if(dollarSyntax)
                        mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                    break;
                }
            } while(true);
            return;
        }
        // For a background shorthand containing the marker, StyleMetrics.unwrapContent extracts
        // the URL text. Unless that text starts with a second marker, it is resolved against
        // baseUrl or getBase() and value is rebuilt around the absolute URL. Any Throwable, such
        // as a MalformedURLException or a bad substring index, leaves value unchanged, because the
        // assignment is the last step inside the try.
        if(attribute == CSS.Attribute.BACKGROUND)
        {
            String attrValue = value;
            if(value.indexOf(unscramber("")) != -1)
            {
                String url = StyleMetrics.unwrapContent(value);
                if(!url.startsWith(unscramber("")))
                    try
                    {
                        URL newUrl = null;
                        if(baseUrl != null)
                            newUrl = new URL(baseUrl, url);
                        else
                            newUrl = new URL(getBase(), url);
                        value = value.substring(0, value.indexOf(unscramber("")) + 4) + newUrl.toString() + "" + value.substring(value.indexOf("", value.indexOf(unscramber(""))) + 1);
                    }
                    catch(Throwable t) { }
            }
            // The possibly rewritten value goes under TAG_NINE, and the untouched original goes
            // under the background attribute itself. Super is not called, so Swing does not parse
            // the shorthand on this path.
            mutableattributeset.addAttribute(Tag.TAG_NINE, value);
            mutableattributeset.addAttribute(attribute, attrValue);
            return;
        }
        if(attribute == CSS.Attribute.BACKGROUND_IMAGE);
        // This is a second platform override, this time guarded against a null platform name. A
        // matching attribute is stored raw under its own key.
        if(EditorSettings.getPlatformName() != null && EditorSettings.getPlatformName().startsWith(unscramber("")))
            if(attribute != null)
                if(attribute.toString().toLowerCase().startsWith(unscramber("")))
                {
                    mutableattributeset.addAttribute(attribute, value);
                    return;
                }
        // A height that parses as a length goes to super exactly as written. If the text contains
        // the marker, the parsed float is also stored as text under a string key; for example, a
        // parsed 50.0 is stored as "50.0".
        if(attribute == CSS.Attribute.HEIGHT)
        {
            boolean relative = false;
            if(value.indexOf(unscramber("")) != -1)
                relative = true;
            float size = StyleMetrics.parseCssLength(value);
            if(size != -1F)
            {
                super.addCSSAttribute(mutableattributeset, attribute, value);
                if(relative)
                    mutableattributeset.addAttribute(unscramber(""), "" + size);
                return;
            }
        }
        // For padding-top, super receives the parsed float as text rather than the original value,
        // unlike the height and width rules.
        if(attribute == CSS.Attribute.PADDING_TOP)
        {
            boolean relative = false;
            if(value.indexOf(unscramber("")) != -1)
                relative = true;
            float size = StyleMetrics.parseCssLength(value);
            if(size != -1F)
            {
                super.addCSSAttribute(mutableattributeset, attribute, "" + size);
                if(relative)
                    mutableattributeset.addAttribute(unscramber(""), "" + size);
                return;
            }
        }
        // Background-position goes to super here, plus a raw copy under a string key when the
        // marker is present. There is no return, so control continues into the try block, where a
        // later background-position rule returns before the final super call.
        if(attribute == CSS.Attribute.BACKGROUND_POSITION)
        {
            super.addCSSAttribute(mutableattributeset, attribute, value);
            if(value.indexOf(unscramber("")) != -1)
                mutableattributeset.addAttribute(unscramber(""), value);
        }
        if(value.indexOf(unscramber("")) != -1);
        // A width equal to a particular constant, after trimming and ignoring case, is dropped.
        if(value.trim().equalsIgnoreCase(unscramber("")) && attribute == CSS.Attribute.WIDTH)
            return;
        // Width mirrors the height rule. Parsed lengths go to super as written, and when the
        // marker appears the parsed float is also stored under a string key.
        if(attribute == CSS.Attribute.WIDTH)
        {
            float size = StyleMetrics.parseCssLength(value);
            if(size != -1F)
            {
                super.addCSSAttribute(mutableattributeset, attribute, value);
                if(value.indexOf(unscramber("")) != -1)
                    mutableattributeset.addAttribute(unscramber(""), "" + size);
                return;
            }
        }
        // Padding sides whose trimmed text contains the marker are stored raw under the key that
        // CssName.forAttribute picks for that attribute.
        if(value.trim().indexOf(unscramber("")) != -1 && (attribute == CSS.Attribute.PADDING_BOTTOM || attribute == CSS.Attribute.PADDING_TOP || attribute == CSS.Attribute.PADDING_RIGHT || attribute == CSS.Attribute.PADDING_LEFT))
        {
            mutableattributeset.addAttribute(CssName.forAttribute(attribute), value);
            return;
        }
        // Left and right margins equal to a particular constant, ignoring case, are stored raw
        // under their CssName key instead of going to super.
        if(value.trim().equalsIgnoreCase(unscramber("")) && (attribute == CSS.Attribute.MARGIN_LEFT || attribute == CSS.Attribute.MARGIN_RIGHT))
        {
            mutableattributeset.addAttribute(CssName.forAttribute(attribute), value);
            return;
        }
        // Margin and padding values matched by these tests are stored raw under their CssName
        // keys. The else branch tests another marker and applies only to margins.
        if(value.trim().indexOf("") != -1 || value.trim().indexOf(unscramber("")) != -1)
        {
            if(attribute == CSS.Attribute.MARGIN_LEFT || attribute == CSS.Attribute.MARGIN_RIGHT || attribute == CSS.Attribute.MARGIN_TOP || attribute == CSS.Attribute.MARGIN_BOTTOM || attribute == CSS.Attribute.PADDING_RIGHT || attribute == CSS.Attribute.PADDING_LEFT || attribute == CSS.Attribute.PADDING_TOP || attribute == CSS.Attribute.PADDING_BOTTOM)
            {
                mutableattributeset.addAttribute(CssName.forAttribute(attribute), value);
                return;
            }
        } else
        if(value.trim().indexOf(unscramber("")) != -1)
        {
            if(attribute == CSS.Attribute.MARGIN_BOTTOM || attribute == CSS.Attribute.MARGIN_TOP || attribute == CSS.Attribute.MARGIN_RIGHT || attribute == CSS.Attribute.MARGIN_LEFT)
            {
                mutableattributeset.addAttribute(CssName.forAttribute(attribute), value);
                return;
            }
        }
        // Everything below runs inside one catch-all. Any Throwable, including
        // MalformedURLException, NoSuchElementException or NullPointerException, makes the method
        // return quietly and keeps whatever entries were already added to the set.
        try
        {
            // For color and background-color, one constant value is swapped for another before the
            // later color handling sees it.
            if(value.equalsIgnoreCase(unscramber("")) && (attribute == CSS.Attribute.BACKGROUND_COLOR || attribute == CSS.Attribute.COLOR))
                value = unscramber("");
            // The list-style shorthand is split on spaces and never passed whole to super. Tokens
            // starting with a marker go to super as list-style-image, and tokens equal to any of a
            // fixed set of keyword constants go as list-style-type. All other tokens are ignored.
            if(attribute == CSS.Attribute.LIST_STYLE)
            {
                StringTokenizer values = new StringTokenizer(value, " ");
                do
                {
                    if(!values.hasMoreTokens())
                        break;
                    String token = values.nextToken();
                    if(token.toLowerCase().startsWith(unscramber("")))
                        super.addCSSAttribute(mutableattributeset, CSS.Attribute.LIST_STYLE_IMAGE, token);
                    else
                    if(token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")))
                        super.addCSSAttribute(mutableattributeset, CSS.Attribute.LIST_STYLE_TYPE, token);
                } while(true);
                return;
            }
            // For the padding shorthand, the trimmed text is kept whole under the padding
            // attribute itself. It is then split like margin into Tag entries in CSS order, here
            // TAG_THREE top, TAG_TWO right, TAG_FOUR bottom and TAG_ONE left. The token read at
            // the top of each pass is trimmed, and "4px 8px 2px" gives top 4px, right and left
            // 8px, and bottom 2px.
            if(attribute == CSS.Attribute.PADDING)
            {
                String orig = value.trim();
                mutableattributeset.addAttribute(attribute, orig);
                String shorthand = orig.trim();
                boolean dollarSyntax = false;
                if(shorthand.indexOf(unscramber("")) != -1)
                {
                    dollarSyntax = true;
                    shorthand = StyleMetrics.replaceAllOccurrences(shorthand, unscramber(""), "");
                }
                StringTokenizer values = new StringTokenizer(shorthand, " ");
                int index = 0;
                Tag tags[] = {
                    Tag.TAG_THREE, Tag.TAG_TWO, Tag.TAG_FOUR, Tag.TAG_ONE
                };
                int l = values.countTokens();
                if(l > 4)
                    l = 4;
                do
                {
                    if(!values.hasMoreTokens() || index >= tags.length)
                        break;
                    String token = values.nextToken().trim();
                    if(l == 4)
                    {
                        mutableattributeset.addAttribute(tags[index], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[index].toString().toLowerCase() + unscramber(""), token);
                        index++;
                    } else
                    if(l == 2)
                    {
                        mutableattributeset.addAttribute(tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        mutableattributeset.addAttribute(tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        mutableattributeset.addAttribute(tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        mutableattributeset.addAttribute(tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                        break;
                    }
                    if(l == 1)
                    {
                        mutableattributeset.addAttribute(tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        mutableattributeset.addAttribute(tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        mutableattributeset.addAttribute(tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        mutableattributeset.addAttribute(tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                        break;
                    }
                    if(l == 3)
                    {
                        mutableattributeset.addAttribute(tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        mutableattributeset.addAttribute(tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        mutableattributeset.addAttribute(tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        mutableattributeset.addAttribute(tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        break;
                    }
                } while(true);
                return;
            }
            // This padding split feeds each side back into addCSSAttribute as a padding-top,
            // -right, -bottom or -left declaration, so each side goes through its own per-side
            // rule above. The two- and three-token cases do not break, but they consume every
            // token, so the next hasMoreTokens test ends the loop.
            if(attribute == CSS.Attribute.PADDING)
            {
                String orig = value.trim();
                boolean dollarSyntax = false;
                if(orig.indexOf(unscramber("")) != -1)
                {
                    dollarSyntax = true;
                    orig = StyleMetrics.replaceAllOccurrences(orig, unscramber(""), "");
                }
                StringTokenizer values = new StringTokenizer(orig, " ");
                int index = 0;
                CSS.Attribute tags[] = {
                    CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_RIGHT, CSS.Attribute.PADDING_BOTTOM, CSS.Attribute.PADDING_LEFT
                };
                int l = values.countTokens();
                if(l > 4)
                    l = 4;
                do
                {
                    if(!values.hasMoreTokens() || index >= tags.length)
                        break;
                    String token = values.nextToken().trim();
                    if(l == 4)
                    {
                        addCSSAttribute(mutableattributeset, tags[index], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[index].toString().toLowerCase() + unscramber(""), token);
                        index++;
                    } else
                    if(l == 2)
                    {
                        addCSSAttribute(mutableattributeset, tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        addCSSAttribute(mutableattributeset, tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    } else
                    if(l == 1)
                    {
                        addCSSAttribute(mutableattributeset, tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    } else
                    if(l == 3)
                    {
                        addCSSAttribute(mutableattributeset, tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        addCSSAttribute(mutableattributeset, tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        addCSSAttribute(mutableattributeset, tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                    }
                } while(true);
                return;
            }
            // Margin gets the same recursive split, mapping tokens in CSS order to margin-top,
            // -right, -bottom and -left, each re-entering this method.
            if(attribute == CSS.Attribute.MARGIN)
            {
                String orig = value.trim();
                boolean dollarSyntax = false;
                if(orig.indexOf(unscramber("")) != -1)
                {
                    dollarSyntax = true;
                    orig = StyleMetrics.replaceAllOccurrences(orig, unscramber(""), "");
                }
                StringTokenizer values = new StringTokenizer(orig, " ");
                int index = 0;
                CSS.Attribute tags[] = {
                    CSS.Attribute.MARGIN_TOP, CSS.Attribute.MARGIN_RIGHT, CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.MARGIN_LEFT
                };
                int l = values.countTokens();
                if(l > 4)
                    l = 4;
                do
                {
                    if(!values.hasMoreTokens() || index >= tags.length)
                        break;
                    String token = values.nextToken();
                    if(l == 4)
                    {
                        addCSSAttribute(mutableattributeset, tags[index], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[index].toString().toLowerCase() + unscramber(""), token);
                        index++;
                    } else
                    if(l == 2)
                    {
                        addCSSAttribute(mutableattributeset, tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        addCSSAttribute(mutableattributeset, tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    } else
                    if(l == 1)
                    {
                        addCSSAttribute(mutableattributeset, tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                    } else
                    if(l == 3)
                    {
                        addCSSAttribute(mutableattributeset, tags[0], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[0].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        addCSSAttribute(mutableattributeset, tags[1], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[1].toString().toLowerCase() + unscramber(""), token);
                        addCSSAttribute(mutableattributeset, tags[3], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[3].toString().toLowerCase() + unscramber(""), token);
                        token = values.nextToken();
                        addCSSAttribute(mutableattributeset, tags[2], token);
                        if(dollarSyntax)
                            mutableattributeset.addAttribute(tags[2].toString().toLowerCase() + unscramber(""), token);
                    }
                } while(true);
                return;
            }
            // Values containing the marker have every occurrence removed. Then color, font,
            // font-size and font-family each go to super, are also stored under a string key, and
            // return.
            if(value != null && value.indexOf(unscramber("")) != -1)
            {
                value = StyleMetrics.replaceAllOccurrences(value, unscramber(""), "");
                // Color text is converted by StyleSheet.stringToColor and colorToHex, so "red"
                // becomes "ff0000". When stringToColor cannot read the text it returns null,
                // colorToHex then throws, and the catch ends the method with nothing stored.
                if(attribute == CSS.Attribute.COLOR)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, colorToHex(stringToColor(value)));
                    mutableattributeset.addAttribute(unscramber(""), colorToHex(stringToColor(value)));
                    return;
                }
                if(attribute == CSS.Attribute.FONT)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, value);
                    mutableattributeset.addAttribute(unscramber(""), value);
                    return;
                }
                if(attribute == CSS.Attribute.FONT_SIZE)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, value);
                    mutableattributeset.addAttribute(unscramber(""), value);
                    return;
                }
                if(attribute == CSS.Attribute.FONT_FAMILY)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, value);
                    mutableattributeset.addAttribute(unscramber(""), value);
                    return;
                }
                // Background-position, background-repeat and display are handled the same way but
                // do not return, so they continue into the rules below.
                if(attribute == CSS.Attribute.BACKGROUND_POSITION)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, value);
                    mutableattributeset.addAttribute(unscramber(""), value);
                }
                if(attribute == CSS.Attribute.BACKGROUND_REPEAT)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, value);
                    mutableattributeset.addAttribute(unscramber(""), value);
                }
                if(attribute == CSS.Attribute.DISPLAY)
                {
                    super.addCSSAttribute(mutableattributeset, attribute, value);
                    mutableattributeset.addAttribute(unscramber(""), value);
                }
            }
            // For background and background-image text containing the marker (ignoring case),
            // every occurrence of the unwrapped URL is replaced by its absolute form against
            // baseUrl or getBase(). A malformed URL throws, and the catch returns with nothing
            // more stored.
            if(attribute == CSS.Attribute.BACKGROUND_IMAGE || attribute == CSS.Attribute.BACKGROUND)
            {
                if(value.toLowerCase().indexOf(unscramber("")) != -1)
                {
                    String imageVal = StyleMetrics.unwrapContent(value);
                    if(baseUrl != null)
                        value = StyleMetrics.replaceAllOccurrences(value, imageVal, (new URL(baseUrl, imageVal)).toString());
                    else
                        value = StyleMetrics.replaceAllOccurrences(value, imageVal, (new URL(getBase(), imageVal)).toString());
                }
                // Background-image ends here under cssAttr17, so super never receives it.
                if(attribute == CSS.Attribute.BACKGROUND_IMAGE)
                {
                    mutableattributeset.addAttribute(CssName.cssAttr17, value);
                    return;
                }
            }
            // Background-position stops here, so the final super call is not made for it from this
            // point.
            if(attribute == CSS.Attribute.BACKGROUND_POSITION)
            {
                if(value != null && value.indexOf("") != -1)
                    mutableattributeset.addAttribute(unscramber(""), value);
                return;
            }
            // The background shorthand is scanned token by token. Tokens starting with either of
            // two markers take the else branch, and other tokens matching the skip constants are
            // passed over. A token from the accepted set that has a successor is stored together
            // with that successor, joined by one space, under a string key, and this ends the
            // scan.
            if(attribute == CSS.Attribute.BACKGROUND)
            {
                StringTokenizer values = new StringTokenizer(value, " ");
                do
                {
                    if(!values.hasMoreTokens())
                        break;
                    String token = values.nextToken();
                    if(!token.toLowerCase().startsWith(unscramber("")) && !token.toLowerCase().startsWith(unscramber("")))
                    {
                        if(token.toLowerCase().startsWith("") || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")) || token.toLowerCase().equals(unscramber("")))
                            continue;
                        if(!token.toLowerCase().equals(unscramber("")) && !token.toLowerCase().equals(unscramber("")) && !token.toLowerCase().equals(unscramber("")) && !token.toLowerCase().equals(unscramber("")) && !token.toLowerCase().equals(unscramber("")) && !token.toLowerCase().equals(unscramber("")) && !token.toLowerCase().endsWith("") && !token.toLowerCase().endsWith(unscramber("")))
                        {
                            if(!token.toLowerCase().equals(unscramber("")) && token.toLowerCase().equals(unscramber("")))
                                ;
                            continue;
                        }
                        if(values.hasMoreTokens())
                        {
                            mutableattributeset.addAttribute(unscramber(""), token + " " + values.nextToken());
                            break;
                        }
                    } else
                    {
                        // The first four characters and the last character are cut off, and a URL
                        // is built from the rest against getBase(). If construction throws, or the
                        // token is shorter than five characters so substring throws, the catch
                        // returns before super sees the background; otherwise scanning continues.
                        String image = token.substring(4, token.length() - 1);
                        new URL(getBase(), image);
                    }
                } while(true);
            }
            // Every declaration not handled above falls back to Swing's default CSS processing,
            // using value as modified by the earlier steps.
            super.addCSSAttribute(mutableattributeset, attribute, value);
        }
        catch(Throwable e)
        {
            return;
        }
        return;
    }

    // 1-based index of the first standard point size that is not smaller than the given size, or -1 if none is
    public static int findSizeIndex(float size)
    {
        // For 13f, the sizes 8, 10 and 12 are smaller and 14 sits at slot 3, giving 4. For 40f,
        // every entry is smaller, giving -1. Any size of 8 or less gives 1.
        for(int i = 0; i < pointSizes.length; i++)
            if(size <= pointSizes[i])
                return i + 1;
        return -1;
    }

    // Like findSizeIndex, but falls back to the largest index
    public static int getSizeIndex(float size)
    {
        // The scan is the same, but 40f gives 7 instead of -1, so the result stays between 1 and
        // pointSizes.length.
        for(int i = 0; i < pointSizes.length; i++)
            if(size <= pointSizes[i])
                return i + 1;
        return pointSizes.length;
    }

    /**
     * The result matches getSizeIndex. For example, 18f matches slot 4 and gives 5, and anything
     * above 36 gives 7.
     */
    public static int getHtmlFontSize(float size)
    {
        for(int i = 0; i < pointSizes.length; i++)
            if(size <= pointSizes[i])
                return i + 1;
        return pointSizes.length;
    }

    /**
     * Turns HTML font size text into points, and null gives 0. Two prefix forms are offsets from
     * base size 4, with the number after the first character added in one case and subtracted in
     * the other. An offset of 2 gives size 6 (24 pt) or size 2 (10 pt). Otherwise the trimmed
     * text, after StyleMetrics.replaceAllOccurrences, is parsed as an absolute size, and text that
     * does not parse falls back to size 2 (10 pt).
     */
    public float getPointSize(String size)
    {
        int index = 4;
        if(size != null)
        {
            // Offset parsing sits outside the try, so a non-numeric remainder after the prefix
            // throws NumberFormatException to the caller.
            if(size.startsWith(""))
                return getPointSize(index + Integer.valueOf(size.substring(1)).intValue());
            if(size.startsWith(""))
                return getPointSize(index + -Integer.valueOf(size.substring(1)).intValue());
            try
            {
                index = Integer.valueOf(StyleMetrics.replaceAllOccurrences(size.trim(), "", ""));
            }
            catch(Throwable t)
            {
                index = 2;
            }
            return getPointSize(index);
        } else
        {
            return 0.0F;
        }
    }

    /**
     * Converts a 1-based size to points and clamps out-of-range input. For example, 3 reads slot 2
     * and gives 12 pt; 0 or less gives 8 pt; 8 or more gives 36 pt.
     */
    public float getPointSize(int index)
    {
        index--;
        if(index < 0)
            return (float)pointSizes[0];
        if(index > pointSizes.length - 1)
            return (float)pointSizes[pointSizes.length - 1];
        else
            return (float)pointSizes[index];
    }

    // Reverses the XOR scrambling of string constants, using a repeating five-value key
    private static String unscramber(String input)
    {
        // Empty input is returned at once because there is nothing to transform.
        if (input.length() == 0) return input;
        char orig[] = input.toCharArray();
        int len = orig.length;
        int r = 0;
        // checkEnd makes the loop test the bound before it processes a character. For a
        // one-character input it starts false, so position 0 is transformed first and the bound
        // check after it ends the loop. Each position is visited exactly once.
        boolean checkEnd = len > 1;
        while(true)
        {
            if(checkEnd)
            {
                if(r >= len)
                    return new String(orig);
                checkEnd = false;
                continue;
            }
            char c = orig[r];
            char key;
            // The key depends on the position modulo 5, so positions 2 and 7 share the third key
            // value and the pattern repeats every five characters.
            switch(r % 5)
            {
            case 0:
                key = 'q';
                break;

            case 1:
                key = '%';
                break;

            case 2:
                key = 31;
                break;

            case 3:
                key = '\n';
                break;

            default:
                key = '\035';
                break;
            }
            // XOR with the same key is its own inverse, so applying this method twice to a string
            // restores the original characters.
            orig[r] = (char)(c ^ key);
            r++;
            checkEnd = len != 0;
        }
    }
}
