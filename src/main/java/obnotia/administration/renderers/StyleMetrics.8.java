package obnotia.administration.renderers;

import java.awt.Color;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class StyleMetrics{
	static String baseStyle;
    static boolean blockFlag;
	static boolean enabled;
	static HTML.Tag[] tags;

    public static float scaleFactor;
    static int depth;
    static Color highlightColor;
    static Color darkBorderColor;
    public static Color defaultColor;
    
    public static String[] names;
    
    static CssName[] rules;
    
    public static String getLeftBorder(AttributeSet attr){
    	Object prop;
    	String s;
		if(attr.getAttribute(decodeString(""))!=null &&
			   attr.isDefined(decodeString("")))
				prop=decodeString("");
		else if(attr.getAttribute(CSS.Attribute.BORDER_STYLE)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_STYLE))
				prop = CSS.Attribute.BORDER_STYLE;
		else if(attr.getAttribute(CSS.Attribute.BORDER_LEFT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_LEFT))
				prop = CSS.Attribute.BORDER_LEFT;
		else prop = CSS.Attribute.BORDER;
		
		String borderValue = getBorderValue(attr, prop);
		
		if(prop != CSS.Attribute.BORDER_STYLE) return borderValue;
		else{
			if(borderValue!=null) s = resolveBorderShorthand(names, borderValue, decodeString(""));
			else s=null;
		}	

		return s;
    }

	public static String getRightBorder(AttributeSet attr){
		Object prop;
		String s;
		if(attr.getAttribute(decodeString(""))!=null &&
		   attr.isDefined(decodeString("")))
			prop=decodeString("");
		else if(attr.getAttribute(CSS.Attribute.BORDER_STYLE)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_STYLE))
				prop = CSS.Attribute.BORDER_STYLE;
		else if(attr.getAttribute(CSS.Attribute.BORDER_RIGHT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_RIGHT))
				prop = CSS.Attribute.BORDER_RIGHT;
		else prop = CSS.Attribute.BORDER;
		
		String borderValue = getBorderValue(attr, prop);
				
         if(prop != CSS.Attribute.BORDER_STYLE) return borderValue;
         else{
             if(borderValue!=null) s = resolveBorderShorthand(names, borderValue, decodeString(""));
			 else s=null;
         }
 	return s;
	}

	public static String getBorderValue(AttributeSet attr, Object prop){
		String myStr=null;
		if(attr.getAttribute(prop)==null) return decodeString("");

		String borderValue = attr.getAttribute(prop).toString();
		if(borderValue.equals("")) return decodeString("");
		if(prop == CSS.Attribute.BORDER_STYLE){
			return borderValue;
		}

		 if(borderValue.indexOf(decodeString(""))!=-1 || borderValue.equals("")) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");
		 else if(borderValue.indexOf(decodeString(""))!=-1) myStr=decodeString("");

		 else myStr=decodeString("");


		 return myStr;
	}

	public static int getTopBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_TOP_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_TOP_WIDTH)) 
			prop = CSS.Attribute.BORDER_TOP_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_TOP)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_TOP)) 
					prop = CSS.Attribute.BORDER_TOP;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw = parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw = parseBorderLength(attr, prop, e);

		if(bw==0){
			String style = getTopBorderStyle(attr);
			if(style==null||(style!=null && style.trim().equals("")) || (style!=null && style.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

        if(bw<=0 && (prop==CSS.Attribute.BORDER_TOP_WIDTH || prop==CSS.Attribute.BORDER_TOP)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}

	public static int getRightBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_RIGHT_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_RIGHT_WIDTH)) 
			prop = CSS.Attribute.BORDER_RIGHT_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_RIGHT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_RIGHT)) 
					prop = CSS.Attribute.BORDER_RIGHT;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw = parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw = parseBorderLength(attr, prop, e);
		
		if(bw==0){
			String border = getRightBorder(attr);
			if(border==null||(border!=null && border.trim().equals("")) || (border!=null && border.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

        if(bw<=0 && (prop==CSS.Attribute.BORDER_RIGHT_WIDTH || prop==CSS.Attribute.BORDER_RIGHT)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}

	public static int getLeftBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_LEFT_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_LEFT_WIDTH)) 
			prop = CSS.Attribute.BORDER_LEFT_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_LEFT)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_LEFT)) 
					prop = CSS.Attribute.BORDER_LEFT;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw = parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw = parseBorderLength(attr, prop, e);

		if(bw==0){
			String border = getLeftBorder(attr);

			if(border==null||(border!=null && border.trim().equals("")) || (border!=null && border.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

        if(bw<=0 && (prop==CSS.Attribute.BORDER_LEFT_WIDTH || prop==CSS.Attribute.BORDER_LEFT)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}
    
	public static int parseBorderLength(AttributeSet attr, Object prop, Element e) {
        if(attr==null || prop==null) return 0;

        if(attr.getAttribute(prop)==null)return 0;

		if(!(attr!=null && prop!=null && attr.containsAttribute(prop, attr.getAttribute(prop)))) return 0;

		Object valueObject = null;
        if (valueObject==null) valueObject = attr.getAttribute(prop);
        if (valueObject==null) return -1;

        String valueString = valueObject.toString();
		if (valueString.indexOf(decodeString(""))!=-1){
  			valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
  			trim();
            if(valueString.indexOf(" ")!=-1) valueString=valueString.substring(valueString.lastIndexOf(" ")).trim();
			try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
        else if (valueString.indexOf(decodeString(""))!=-1){
  			valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
            trim();
            if(valueString.indexOf(" ")!=-1) valueString = valueString.substring(valueString.lastIndexOf(" ")).trim();
            try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
		else if (valueString.indexOf(decodeString(""))!=-1){
  			valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
            trim();
            if(valueString.indexOf(" ")!=-1) valueString = valueString.substring(valueString.lastIndexOf(" ")).trim();
            try {
                float floatSize = Float.parseFloat(valueString);
                HTMLDocument document = (HTMLDocument) e.getDocument();
                int fontSize = document.getStyleSheet().getFont(attr).getSize();
                int pixelValue = (int) (fontSize * floatSize);
                return pixelValue;
            } catch (Throwable th) { }
		}
        else if(valueString.indexOf(decodeString(""))!=-1) return 1;
        else if(valueString.indexOf(decodeString(""))!=-1) return 3;
        else if(valueString.indexOf(decodeString(""))!=-1) return 5;
        else if(valueString.indexOf(decodeString(""))!=-1) return 1;

        try {
            if (!isNumeric(valueString)) return 1;
            else return Math.round(Float.parseFloat(valueString));
		} catch (Throwable th) { }
        return 0;
	}

	// Picks the token of a space separated shorthand value that belongs to the given side
	public static String pickToken(String str, String s){
		String newStr="";
		StringTokenizer st = new StringTokenizer(str, " ");
		int n = st.countTokens();
		if(n==1)newStr=st.nextToken();
		else if(n==2 && (s.equals(decodeString(""))|| s.equals(decodeString("")))) newStr=st.nextToken();
		else if(n==2 && (s.equals(decodeString(""))|| s.equals(decodeString("")))) {st.nextToken();newStr=st.nextToken();}
		else if(n==3 && s.equals(decodeString(""))){
			st.nextToken();
			newStr=st.nextToken();
		}else if(n==3 && (s.equals(decodeString(""))|| s.equals(decodeString("")))) {st.nextToken();newStr=st.nextToken();}
		else if(n==3 && s.equals(decodeString(""))) {st.nextToken();st.nextToken();newStr=st.nextToken();}
        else if(n==4 && s.equals(decodeString(""))) {newStr=st.nextToken();}
		else if(n==4 && s.equals(decodeString(""))) {st.nextToken();newStr=st.nextToken();}
		else if(n==4 && s.equals(decodeString(""))) {st.nextToken();st.nextToken();newStr=st.nextToken();}
        else if(n==4 && s.equals(decodeString(""))){
			st.nextToken();
			st.nextToken();
			st.nextToken();
			newStr=st.nextToken();
		}else newStr = str;

		return newStr;
	}

	public static int parseBorderLengthAt(AttributeSet attr, Object prop, Element e, String side) {
        if(attr==null || prop==null) return 0;
        
        if(attr.getAttribute(prop)==null)return 0;
        
		if(!(attr!=null && prop!=null && attr.containsAttribute(prop, attr.getAttribute(prop)))) return 0;
				
		Object valueObject = null;
         if (valueObject==null) valueObject = attr.getAttribute(prop);
         if (valueObject==null) return -1;

         String valueString = valueObject.toString();

         if (valueString.indexOf(decodeString(""))!=-1){

           if(valueString.indexOf(" ")!=-1) valueString=pickToken(valueString,side);
		   if(valueString.indexOf(decodeString(""))!=-1){
  				valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
  				trim();
		   }

			try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
        else if (valueString.indexOf(decodeString(""))!=-1){

  			if(valueString.indexOf(" ")!=-1) valueString=pickToken(valueString,side);
				if(valueString.indexOf(decodeString(""))!=-1){
          		valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
  				trim();
		  	}

            try { return Math.round(Float.parseFloat(valueString)); }
			catch (Throwable th) { }
		}
		else if (valueString.indexOf(decodeString(""))!=-1){
  			if(valueString.indexOf(" ")!=-1) valueString=pickToken(valueString,side);

			if(valueString.indexOf(decodeString(""))!=-1){
				valueString = valueString.substring(0, valueString.indexOf(decodeString(""))).
            	trim();
			}
            try {

                if(valueString.startsWith(""))valueString="" + valueString;

                float floatSize = Float.parseFloat(valueString);
                HTMLDocument document = (HTMLDocument) e.getDocument();
                int fontSize = document.getStyleSheet().getFont(attr).getSize();
                int pixelValue = (int) (fontSize * floatSize);
                return pixelValue;
            } catch (Throwable th) { }
		}
        else if(valueString.indexOf(decodeString(""))!=-1) return 1;
        else if(valueString.indexOf(decodeString(""))!=-1) return 3;
        else if(valueString.indexOf(decodeString(""))!=-1) return 5;
       	else if(valueString.indexOf(decodeString(""))!=-1) return 1;

		try {
         if (!isNumeric(valueString))  return 1;
		 else return Math.round(Float.parseFloat(valueString));
		} catch (Throwable th) { }
        return 0;
	}

	public static int getBottomBorderWidth(AttributeSet attr, Element e) {
		int bw=0;
		Object prop;
		if(attr.getAttribute(CSS.Attribute.BORDER_BOTTOM_WIDTH)!=null &&
		   attr.isDefined(CSS.Attribute.BORDER_BOTTOM_WIDTH)) 
			prop = CSS.Attribute.BORDER_BOTTOM_WIDTH;
		else if(attr.getAttribute(CSS.Attribute.BORDER_BOTTOM)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_BOTTOM)) 
					prop = CSS.Attribute.BORDER_BOTTOM;
		else if(attr.getAttribute(CSS.Attribute.BORDER_WIDTH)!=null &&
				attr.isDefined(CSS.Attribute.BORDER_WIDTH)){ 
					prop = CSS.Attribute.BORDER_WIDTH;
		}else prop = CSS.Attribute.BORDER;

		if(prop==CSS.Attribute.BORDER_WIDTH)
			bw=parseBorderLengthAt(attr, prop, e, decodeString(""));
		else bw=parseBorderLength(attr, prop, e);

		if(bw==0){
			String style = getBottomBorderStyle(attr);

			if(style==null||(style!=null && style.trim().equals("")) || (style!=null && style.trim().equalsIgnoreCase(decodeString("")))){
				bw=0;
			}else bw=2;
		}

		if(bw<=0 &&  (prop==CSS.Attribute.BORDER_BOTTOM_WIDTH || prop==CSS.Attribute.BORDER_BOTTOM)) return parseBorderLength(attr, CSS.Attribute.BORDER, e);
		else return bw;
	}

    public static String extractTagSection(String htmlTagHtml) {
        if( htmlTagHtml == null || htmlTagHtml.toLowerCase().indexOf(decodeString("")) == -1 )
            return htmlTagHtml;

        int startIndex = htmlTagHtml.toLowerCase().indexOf(decodeString(""));
        int endIndex = htmlTagHtml.indexOf("", startIndex) + 1;
        String str = htmlTagHtml.substring(startIndex, endIndex);

        return str;
    }

    public static String unwrapContent(String htmlTagHtml) {
        if( htmlTagHtml.indexOf(decodeString("")) == -1 ) return htmlTagHtml;

        try {
            if( htmlTagHtml.indexOf("") != -1 ) {
                int start = htmlTagHtml.indexOf("")+1;
                int end = htmlTagHtml.lastIndexOf("");
                htmlTagHtml = htmlTagHtml.substring(start,end);

            } else if( htmlTagHtml.indexOf("") != -1 ) {
                int start = htmlTagHtml.indexOf("")+1;
                int end = htmlTagHtml.lastIndexOf("");
                htmlTagHtml = htmlTagHtml.substring(start,end);

            } else {
                int start = htmlTagHtml.indexOf(decodeString(""))+4;
                int end = htmlTagHtml.lastIndexOf("");
                htmlTagHtml = htmlTagHtml.substring(start,end);

            }
        } catch( Throwable t ) { }

        return htmlTagHtml;
    }

    public static Element resolveFirstElement(Vector elements) {
        if( !elements.isEmpty() ) {
            Element element = (Element) elements.elementAt(0);
            EditableHtmlDocument document = (EditableHtmlDocument) element.getDocument();
            Element tableElement = document.getTableAt(element.getStartOffset());

            return tableElement;
        }

        return null;
    }

    public static String buildTableMarkup(Vector elements){
        int row;
        String tableTerm="";

        Element firstElement = resolveFirstElement(elements);
        if( firstElement != null ) {
            try {
                for( row=0; row<firstElement.getElementCount(); row++ ) {
                    boolean isRowActive = false;

                    Element tr = firstElement.getElement(row);
                    Object name = tr.getAttributes().getAttribute(StyleConstants.NameAttribute);

                    if(name.equals(HTML.Tag.TR)){
                        int col;
                        for(col=0; col< tr.getElementCount(); col++){
                            Element td = tr.getElement(col);
                            if( elements.contains(td) ) {
                                if( !isRowActive ) {
                                    tableTerm+=decodeString("");
                                    isRowActive=true;
                                }
                                tableTerm+=getCellText(td);
                            }
                        }
                        if( isRowActive ) {
                            tableTerm += decodeString("");
                            isRowActive=false;
                        }
                    }
                }
            } catch(Throwable th){}
        }

        AttributeSet attr = firstElement.getAttributes();
        HtmlStyleConverter c = new HtmlStyleConverter();
        AttributeSet localAttr = c.convert(attr, c.defaultAttributes);

        String attrStr = "";
        Enumeration en = localAttr.getAttributeNames();
        while( en.hasMoreElements() ) {
            Object o = en.nextElement();
            if( o != StyleConstants.NameAttribute )
                attrStr += " "+o+decodeString("")+localAttr.getAttribute(o)+"";
        }

        String tableTag = decodeString("") + attrStr + "" + tableTerm + decodeString("");
        return tableTag;
    }

    public static String describeElement(Element e, Object name){
        String s="";
        AttributeSet attr = e.getAttributes();
        HtmlStyleConverter c = new HtmlStyleConverter();
        c.convertBasic(attr, c.defaultAttributes);

        attr = c.defaultAttributes;

        Enumeration en = attr.getAttributeNames();

        while(en.hasMoreElements()){
            Object o = en.nextElement();
            if(o.equals(name)) continue;
            else if(o==StyleConstants.NameAttribute) continue;
            else if(o==EditableHtmlDocument.lock) continue;
            else if(o==EditableHtmlDocument.changeToken) continue;
            else if(o==EditableHtmlDocument.removeToken) continue;

            if(o==HTML.Attribute.CLASS &&
                    e.getAttributes().getAttribute(EditableHtmlDocument.changeToken)!=null) 
                s = s+" "+o+decodeString("")+attr.getAttribute(EditableHtmlDocument.changeToken)+"";
            else if(o==HTML.Attribute.ID &&
                    e.getAttributes().getAttribute(EditableHtmlDocument.removeToken)!=null) 
                s = s+" "+o+decodeString("")+attr.getAttribute(EditableHtmlDocument.removeToken)+"";
            else s = s+" "+o+decodeString("")+attr.getAttribute(o)+"";
        }
        return ""+e.getName()+" "+s+"";
    }

}
