package obnotia.administration.renderers;
import java.awt.Container;
import java.awt.font.TextAttribute;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.editors.SimpleHTMLWriter;

public class StyleMetrics {
    static String baseStyle;
    static boolean enabled;
    static boolean active;
    static HTML.Tag[] blockTags;
    static HTML.Tag[] inlineTags;
    private static final char[] charTable;
    private static int[] sizes;
    static final char[][] charSequences;
    public static float scaleFactor;
    public static String[] names;


    public static View findHotspotViewAt(JEditorPane jep, int x, int y) {
        try {
            View rView = jep.getUI().getRootView(jep);
            View curView, btnView;

            for (int i = 0; i < rView.getViewCount(); i++) {
                curView = rView.getView(i);
                if (curView instanceof ImageView) {
                	if (((ImageView)curView).bounds.inside(x, y)) {
                		return curView;
                	}
                }
				if (curView.getViewCount() > 0) {
					btnView = findHotspotViewIn(curView, x, y);
					if (btnView != null) {
						return btnView;
					}
				}
            }
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

	protected static View findHotspotViewIn(View v, int x, int y) {
		View curView = null;
		View btnView = null;
        for (int i = 0; i < v.getViewCount(); i++) {
            curView = v.getView(i);
            if (curView instanceof ImageView) {
            	if (((ImageView)curView).bounds.inside(x, y)) {
            		return curView;
            	}
            }
			if (curView.getViewCount() > 0) {
				btnView = findHotspotViewIn(curView, x, y);
				if (btnView != null) {
					return btnView;
				}
			}
        }
		return null;
	}

    public static View findViewForComponent(JComponent comp, JEditorPane jep) {
        try {
            View rView = jep.getUI().getRootView(jep);
            View curView, btnView;

            for (int i = 0; i < rView.getViewCount(); i++) {
                curView = rView.getView(i);
                if (curView instanceof ComponentView) {
                	JComponent c = (JComponent)((ComponentView)curView).getComponent();
                	if (c == comp) return curView;
                	if (c instanceof JScrollPane) {
                		if (((JScrollPane)c).getViewport().getView() == comp) {
                			return curView;
                		}
                	}
                }
				if (curView.getViewCount() > 0) {
					btnView = findViewForComponentIn(curView, comp);
					if (btnView != null) {
						return btnView;
					}
				}
            }
        } catch (Throwable t) {
            return null;
        }
        return null;
    }

	protected static View findViewForComponentIn(View v, JComponent comp) {
		View curView = null;
		View btnView = null;
        for (int i = 0; i < v.getViewCount(); i++) {
            curView = v.getView(i);
            if (curView instanceof ComponentView) {
            	JComponent c = (JComponent)((ComponentView)curView).getComponent();
            	if (c == comp) return curView;
            	if (c instanceof JScrollPane) {
            		if (((JScrollPane)c).getViewport().getView() == comp) {
            			return curView;
            		}
            	}
            }
			if (curView.getViewCount() > 0) {
				btnView = findViewForComponentIn(curView, comp);
				if (btnView != null) {
					return btnView;
				}
			}
        }
		return null;
	}

	public static EditorSettings findEditorSettings(Container c) {
		if (c == null) return null;
		Container curParent = c;
		// walk up the parent chain until an EditorSettings container is found
		while ((curParent = curParent.getParent()) != null) {
			if (curParent instanceof EditorSettings) {
				return (EditorSettings)curParent;
			}
			if (curParent == null) return null;
		}
		return null;
	}

	public static EditorSettings findEditorSettingsForView(View v) {
		Container c = v.getContainer();
		if (c == null) return null;
		Container curParent = c;
		while ((curParent = curParent.getParent()) != null) {
			if (curParent instanceof EditorSettings) {
				return (EditorSettings)curParent;
			}
			if (curParent == null) return null;
		}
		return null;
	}

    public static String replaceOccurrences(String source, String oldValue, String newValue, String followMarker) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        boolean matchesMarker = false;
        try {
            while (true) {
                if (curStart == -1) break;
                int found = result.indexOf(oldValue, curStart);
                if (found == -1) found = result.indexOf(oldValue.toLowerCase(), curStart);
                if (found == -1) found = result.indexOf(oldValue.toUpperCase(), curStart);
                if (found == -1) {
                    break;
                } else if (followMarker != null) {
                    int length = followMarker.length();
                    matchesMarker = false;
                    if (length <= result.length()) {
                    	if (result.substring(found+1,found+1+length).equals(followMarker)) {
                    		matchesMarker = true;
                    		curStart = found + 1;
                    	}
                    }
                }
                if (matchesMarker) continue;
                String tmpA = result.substring(0,found);
                marker = "";
                String tmpB = result.substring(found+oldValue.length());
                result = tmpA+newValue+tmpB;
                curStart = tmpA.length() + newValue.length();
            }
        } catch (Throwable t) {
        }
        return result;
    }

    public static String replaceUnlessFollowedBy(String source, String oldValue, String newValue, String[] followMarkers) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        boolean matchesMarker = false;
        try {
            while (true) {
                if (curStart == -1) break;
                int found = result.indexOf(oldValue, curStart);
                if (found == -1) found = result.indexOf(oldValue.toLowerCase(), curStart);
                if (found == -1) found = result.indexOf(oldValue.toUpperCase(), curStart);
                if (found == -1) {
                    break;
                } else if (followMarkers != null) {
                    matchesMarker = false;
                    int length;
                    for (int i = 0; i < followMarkers.length; i++) {
	                    length = followMarkers[i].length();
	                    if (length > result.length()) continue;
		                if (!result.substring(found+oldValue.length(), found+oldValue.length()+length).equals(followMarkers[i])) continue;
                        matchesMarker = true;
                        break;
                    }
                    // only occurrences followed by one of the markers are replaced
                    if (!matchesMarker) {
                        curStart = found + 1;
                        continue;
                    }
                }
                String tmpA = result.substring(0,found);
                marker = "";
                String tmpB = result.substring(found+oldValue.length());
                result = tmpA+newValue+tmpB;
                curStart = tmpA.length() + newValue.length();
            }
        } catch (Throwable t) {
        	t.printStackTrace();
        }
        return result;
    }

    public static StringBuffer replaceTokens(StringBuffer buf, String[] oldValues, String newValue, String delims) {
        StringBuffer result = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(buf.toString(), delims, true);
        boolean matchFound;
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            matchFound = false;
            for (int i = 0; i < oldValues.length; i++) {
                if (oldValues[i].equals(token)) {
                    result.append(newValue);
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) result.append(token);
        }
        return result;
    }

    public static StringBuffer replaceTokensIgnoreCase(StringBuffer buf, String[] oldValues, String newValue, String delims) {
        int shortestOldValue = 0;
        for (int i = 0; i < oldValues.length; i++) {
            if (oldValues[i].length() < shortestOldValue || shortestOldValue == 0) {
                shortestOldValue = oldValues[i].length();
            }
        }
        StringBuffer result = new StringBuffer();
        StringTokenizer tok = new StringTokenizer(buf.toString(), delims, true);
        boolean matchFound;
        while (tok.hasMoreTokens()) {
            String token = tok.nextToken();
            if (token.length() < shortestOldValue) {
                result.append(token);
                continue;
            }
            matchFound = false;
            for (int i = 0; i < oldValues.length; i++) {
                if (oldValues[i].length() == token.length()
                && oldValues[i].equalsIgnoreCase(token)) {
                    result.append(newValue);
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound) result.append(token);
        }
        return result;
    }

    public static String replaceAllOccurrences(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        String oldValueUp = oldValue.toUpperCase();
        String oldValueDn = oldValue.toLowerCase();
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(oldValue, curStart);
            if (found == -1) found = result.indexOf(oldValueDn, curStart);
            if (found == -1) found = result.indexOf(oldValueUp, curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            marker = "";
            String tmpB = result.substring(found+oldValue.length());
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result.toString();
    }

    public static String replaceAllIgnoreCase(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(oldValue, curStart);
            if (found == -1) found = result.toLowerCase().indexOf(oldValue.toLowerCase(), curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            marker = "";
            String tmpB = result.substring(found+oldValue.length());
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result;
    }

    public static String replaceMarkers(String source, String newValue) {
        int curStart = 0;
        String result = source;
        String marker = decodeString("");
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(marker, curStart);
            if (found == -1) found = result.indexOf(marker.toLowerCase(), curStart);
            if (found == -1) found = result.indexOf(marker.toUpperCase(), curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            String closingTagName = decodeString("");
            int tagnameLen = result.indexOf(closingTagName, found) - found;
            String tmpB = result.substring(found+tagnameLen+2);
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result;
    }

    public static String replaceWordWithSpace(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        source = replaceAllOccurrences(source, ""+oldValue+"", newValue);
        return replaceWithSpace(source, oldValue+" ", newValue);
    }

    static String replaceWithSpace(String source, String oldValue, String newValue) {
        if (oldValue.equals(newValue) || oldValue.equals("")) return source;
        int curStart = 0;
        String result = source;
        String marker = null;
        String oldValueMarked = ""+oldValue;
        while (true) {
            if (curStart == -1) break;
            int found = result.indexOf(oldValueMarked, curStart);
            if (found == -1) found = result.indexOf(oldValueMarked.toLowerCase(), curStart);
            if (found == -1) found = result.indexOf(oldValueMarked.toUpperCase(), curStart);
            if (found == -1) {
                break;
            }
            String tmpA = result.substring(0,found);
            marker = "";
            String closingTagName = "";
            int tagnameLen = result.indexOf(closingTagName, found) - found;
            String tmpB = result.substring(found+tagnameLen+1);
            result = tmpA+newValue+tmpB;
            curStart = tmpA.length() + newValue.length();
        }
        return result;
    }

    public static String passThrough(String s) {
        int i = 0;
        return s;
    }

    public static String serializeElement(Element elem) {
    	HTMLDocument doc = (HTMLDocument)elem.getDocument();
        int start = elem.getStartOffset();
        int end = elem.getEndOffset();
        StringWriter buf = new StringWriter();
        SimpleHTMLWriter writer = new SimpleHTMLWriter(buf, doc, start, end-start);
            try {
				writer.write(elem);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        return buf.toString();
    }

    public static boolean hasStyleMarker(Element elem) {
        if ((elem.getAttributes().getAttribute(decodeString("")) != null)
        && (elem.getAttributes().getAttribute(decodeString("")).equals(decodeString("")))) {
            return true;
        }
        HTMLDocument doc = (HTMLDocument)elem.getDocument();
        AttributeSet aset =
        doc.getStyleSheet().getRule((HTML.Tag)elem.getAttributes().getAttribute(StyleConstants.NameAttribute), elem);
        if ((aset != null) && (aset.getAttribute(decodeString("")) != null) && (aset.getAttribute(decodeString("")).equals(decodeString("")))) {
            return true;
        }
        return false;
    }

    public static void printArray(String[] s) {
        if (s == null) return;
        for (int i = 0; i < s.length; i++) {
            System.out.println(""+i+decodeString("")+s[i]);
        }
    }

    public static boolean isRightToLeft(View v) {
        AttributeSet as = v.getAttributes();
        Object value = as.getAttribute( TextAttribute.RUN_DIRECTION );
        if ( value == TextAttribute.RUN_DIRECTION_RTL ) {
        	return true;
        }
        if ((as.getAttribute(HTML.Attribute.DIR) != null) && (as.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decodeString("")))) {
        	return true;
        }
        if ((as.getAttribute(decodeString("")) != null) && (as.getAttribute(decodeString("")).toString().equalsIgnoreCase(decodeString("")))) {
        	return true;
        }
        return false;
    }

    public static boolean isRtlPane(JEditorPane ed) {
		if (StyleMetrics.getBidiLevelAt(0, ed) == 1) {
			return true;
		} else {
			return false;
		}
    }

    public static boolean isRtlDocument(HTMLDocument doc) {
		if (StyleMetrics.getBidiLevelAt(0, doc) == 1) {
			return true;
		} else {
			return false;
		}
    }

    public static int getBidiLevelAt(int pos, HTMLDocument doc) {
        Element e0 = doc.getBidiRootElement();
        int level = StyleConstants.getBidiLevel(
        	e0.getElement(e0.getElementIndex(pos)).getAttributes()
        );
        return level;
    }

    public static int getBidiLevelAt(int pos, JEditorPane ed) {
        HTMLDocument doc = (HTMLDocument)ed.getDocument();
        return getBidiLevelAt(pos, doc);
    }

    public static boolean hasAlignMarker(View v) {
        AttributeSet as = v.getElement().getAttributes();
        try {
            boolean usedCSS = false;
            Object alignValue = as.getAttribute(HTML.Attribute.ALIGN);
            as.getAttribute(StyleConstants.NameAttribute);
            if ((alignValue == null)
            && v.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null) {
            	alignValue = v.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
            	usedCSS = true;
            }
            if (!((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (as.containsAttribute(HTML.Attribute.ALIGN, decodeString("")))
            || (((alignValue != null)
            	&&(usedCSS)
            	&&(alignValue.equals(decodeString(""))))))) {
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
        return true;
    }

    public static boolean hasTextAlignMarker(View v) {
        try {
        	Object textAlignValue = v.getElement().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	if (textAlignValue == null) {
        		textAlignValue = v.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	}
            Object alignValue = v.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            Object tagValue = v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (textAlignValue != null
            && (textAlignValue.toString().equalsIgnoreCase(decodeString("")))) {
                return true;
            } else if ((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (v.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, decodeString("")))) {
                return true;
            } else {
            	return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean hasTextAlignMarkerAlt(View v) {
        try {
        	Object textAlignValue = v.getElement().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	if (textAlignValue == null) {
        		textAlignValue = v.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        	}
            Object alignValue = v.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN);
            Object tagValue = v.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute);
            if (textAlignValue != null
            && (textAlignValue.toString().equalsIgnoreCase(decodeString("")))) {
                return true;
            } else if ((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (v.getElement().getAttributes().containsAttribute(HTML.Attribute.ALIGN, decodeString("")))) {
                return true;
            } else {
            	return false;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean hasAlignMarkerAlt(View v) {
        AttributeSet as = v.getElement().getAttributes();
        try {
            boolean usedCSS = false;
            Object alignValue = as.getAttribute(HTML.Attribute.ALIGN);
            as.getAttribute(StyleConstants.NameAttribute);
            if ((alignValue == null)
            && v.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null) {
            	alignValue = v.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
            	usedCSS = true;
            }
            if (!((alignValue != null)
            && ((String)alignValue).equalsIgnoreCase(decodeString(""))
            && (as.containsAttribute(HTML.Attribute.ALIGN, decodeString("")))
            || (((alignValue != null)
            	&&(usedCSS)
            	&&(alignValue.equals(decodeString("")))))))
            {
                return false;
            } else {
            	return true;
            }
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean isImageFloatBlock(View v) {
    	if (v == null) return false;
        HTMLDocument doc = (HTMLDocument)v.getElement().getDocument();
        doc.getStyleSheet();
        try {
            if (!(hasTag(v.getElement(), HTML.Tag.IMPLIED) && v.getViewCount() > 0)) {
            	return false;
            }
            View firstChild = v.getView(0);
            if (!((hasTag(firstChild.getElement(), HTML.Tag.IMPLIED) && firstChild.getViewCount() > 1))) {
            	return false;
            }
            if (!hasTag(firstChild.getView(1).getElement(), HTML.Tag.IMG)) {
            	return false;
            }
            View imgView = firstChild.getView(1);
            if (hasTag(imgView.getElement().getAttributes(), HTML.Tag.IMG)
            && (imgView.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN) != null)
            && (imgView.getElement().getAttributes().containsAttribute(
            	HTML.Attribute.ALIGN,
            	imgView.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN)
            ))) {
            	return imgView.getElement().getAttributes().getAttribute(HTML.Attribute.ALIGN).toString().equalsIgnoreCase(decodeString(""));
            } else if ((imgView.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null)
            && imgView.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString().equalsIgnoreCase(decodeString(""))) {
            	return true;
            } else {
            	return false;
            }
        } catch (Throwable t) {
        	t.printStackTrace();
            return false;
        }
    }
}
