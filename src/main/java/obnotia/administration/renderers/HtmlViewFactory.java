/*
 * Chooses the Swing View that renders each element of an HTML document. create reads the element's
 * tag and tries several groups of tests in turn. Skip-marked elements, FORM, OBJECT/APPLET and IMG
 * come first. Next comes one of two families of block views, chosen by two system properties and
 * EditorSettings.richText. Tags left over go through a shared tail for tables, hidden tags, inline
 * tags, registered unknown tags and form fields. Anything still unmatched goes to the standard
 * HTMLFactory, and if that throws, to an EmptyView. decodeString builds the strings that tag names
 * and attribute values are compared against.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

public class HtmlViewFactory extends HTMLEditorKit.HTMLFactory{
   /**
    * When non-null, appendPendingView gives this view a TableBorderView child over the same
    * element.
    */
   View pendingView;
   boolean hasPendingView = false;
   Vector views = new Vector();
   /**
    * While true, shouldSkipElement answers false for every element. When false, elements that
    * StyleMetrics reports as carrying a style marker are skipped.
    */
   boolean useDefaultViews = true;
   boolean inPreformatted = false;

   /**
    * Only consulted at the top of create, so a skipped element gets an EditorFrameView before its
    * tag is looked at.
    */
   boolean shouldSkipElement(Element elem){
      if (useDefaultViews){
         return false;
      }
      return StyleMetrics.hasStyleMarker(elem);
   }

   /**
    * Does nothing when no view is pending. Otherwise it wraps the pending view and its element in
    * a new TableBorderView and appends that as a child of the pending view itself.
    */
   private void appendPendingView(){
      if (pendingView != null){
         pendingView.getParent();
         TableBorderView v2 = new TableBorderView(pendingView.getElement(),  pendingView, true);
         pendingView.append(v2);
      }
   }

   /**
    * Returns the first view whose test matches, in source order. Elements whose name attribute is
    * not an HTML.Tag skip all tests and go straight to the standard factory.
    */
   public View create(Element elem) {
      Object o = elem.getAttributes().getAttribute( StyleConstants.NameAttribute );
      String primaryProperty = null;
      String secondaryProperty = null;
      // Failures while reading the properties are swallowed, leaving one or both null. With either
      // null, neither block-view family applies, and those tags reach the shared tail or the
      // standard factory.
      try{
         primaryProperty = System.getProperty(HtmlViewFactory.decodeString(""));
         secondaryProperty = System.getProperty(HtmlViewFactory.decodeString(""));
      }catch (Throwable t){}
      
      if ( o instanceof HTML.Tag ) {
         HTML.Tag kind = (HTML.Tag)o;
         // Runs before any tag test, so a skipped element gets an EditorFrameView whatever its
         // tag.
         if (shouldSkipElement(elem)){
            return new EditorFrameView( elem );
         }
         // FORM is answered here in every property state.
         if (kind == HTML.Tag.FORM){
            return new PrintSafeView(elem, View.Y_AXIS);
         }else if(kind == HTML.Tag.OBJECT || kind == HTML.Tag.APPLET) {
            // The chosen view depends on an attribute value compared ignoring case. If the
            // attribute is absent or differs, ObjectView is used.
            Object val = elem.getAttributes().getAttribute(decodeString(""));
            if (val != null 
            		&& val.toString().equalsIgnoreCase(decodeString(""))){
               return new ObjectTagView( elem );        	
            }else{
               return new ObjectView(elem);
            }
         } else if ( kind == HTML.Tag.IMG ) {
            return new ImageView( elem );
         }else if (primaryProperty != null && secondaryProperty != null
                     && !primaryProperty.startsWith(decodeString("")) && EditorSettings.richText){
            // IMPLIED is the paragraph Swing inserts around bare text. A matching white-space
            // value keeps the standard factory's view; any other value, or none, gives a
            // CssParagraphView.
            if (kind == HTML.Tag.IMPLIED ) {
               String whiteSpace = (String)elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
               if (whiteSpace != null && whiteSpace.equals(decodeString(""))){
                  return super.create( elem );
               }else{
                  return new CssParagraphView( elem );
               }
            }else if(   kind == HTML.Tag.P  ||
                        kind == HTML.Tag.H1 || kind == HTML.Tag.H2 ||
                        kind == HTML.Tag.H3 || kind == HTML.Tag.H4 ||
                        kind == HTML.Tag.H5 || kind == HTML.Tag.H6 ||
                        kind == HTML.Tag.DT ){
               return new CssParagraphView( elem );
            }else if( kind == HTML.Tag.BR ) {
                return new ZeroWidthInlineView( elem );
            }else if( kind == HTML.Tag.HR ) {
                return new RuleView( elem );
            }else if( kind == HTML.Tag.BODY ){
                return new UnboundedView( this, elem, View.Y_AXIS );
            }else if ( kind == HTML.Tag.CONTENT ){
                return new CssLabelView( elem );
            } else if (kind == HTML.Tag.HTML ){
               return new PrintBoxView(elem, View.Y_AXIS);
            }else if(kind == HTML.Tag.OL || kind == HTML.Tag.UL){
               return new ListItemView( elem );    
            }else if(elem.getName().equalsIgnoreCase(decodeString("")) || 
            		elem.getName().equalsIgnoreCase(decodeString("")) ||
            		elem.getName().equalsIgnoreCase(decodeString("")) ||
            		elem.getName().equalsIgnoreCase(decodeString("")) ||
            		elem.getName().equalsIgnoreCase(decodeString("")) ||
            		elem.getName().equalsIgnoreCase(decodeString(""))){
               return new PrintBoxView( elem, View.Y_AXIS );
            }else if (kind == HTML.Tag.A && 
            		StyleMetrics.getElementCssAttribute(elem, CSS.Attribute.DISPLAY) != null &&
            		StyleMetrics.getElementCssAttribute(elem, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(decodeString(""))){
                 return new CssParagraphView( elem );
            }else if(   kind == HTML.Tag.LI ||
                        kind == HTML.Tag.CENTER ||
                        kind == HTML.Tag.DL || kind == HTML.Tag.DD ||
                        kind == HTML.Tag.DIV || kind == HTML.Tag.BLOCKQUOTE ||
                        kind == HTML.Tag.PRE || kind == HTML.Tag.FORM ||
                        (kind.toString().equalsIgnoreCase(decodeString("")))){
               // isDefined tests only attributes set on the element itself, not ones resolved from
               // parents. So a CollapsibleView needs the attribute locally with the matching
               // value; every other block container gets a PrintBoxView.
               if (elem.getAttributes().getAttribute(decodeString("")) != null && elem.getAttributes().isDefined(decodeString("")) && elem.getAttributes().getAttribute(decodeString("")).equals(decodeString(""))){
                  return new CollapsibleView(elem, View.Y_AXIS);
               }else{
                  return new PrintBoxView(elem, View.Y_AXIS);
               }
            }else if (kind.toString().equalsIgnoreCase(decodeString(""))){
                    return new EmbeddedPageView( elem );
                }else if (kind == HTML.Tag.FRAME ){
                    return new ResourceComponentView(elem);
                }else if (kind == HTML.Tag.FRAMESET ){
                    // ROWS stacks frames vertically and COLS lays them out horizontally. When both
                    // are present, ROWS wins. With neither, the element falls through to the
                    // shared tail and then the standard factory.
                    if (elem.getAttributes().isDefined(HTML.Attribute.ROWS)){
                        return new FrameSetView( elem, View.Y_AXIS );
                    }else if (elem.getAttributes().isDefined(HTML.Attribute.COLS)){
                        return new FrameSetView( elem, View.X_AXIS );
                    }
                }
            }else if (primaryProperty != null && secondaryProperty != null
                        && primaryProperty.startsWith(decodeString(""))){
                if (kind == HTML.Tag.IMPLIED ) {

                    String whiteSpace = (String)elem.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (whiteSpace != null && whiteSpace.equals(decodeString(""))){
                        return super.create( elem );
                    }else{
                        return new MarginParagraphView( elem );
                    }
                }else if(   kind == HTML.Tag.P  ||
                            kind == HTML.Tag.H1 || kind == HTML.Tag.H2 ||
                            kind == HTML.Tag.H3 || kind == HTML.Tag.H4 ||
                            kind == HTML.Tag.H5 || kind == HTML.Tag.H6 ||
                            kind == HTML.Tag.DT ){
                    return new MarginParagraphView( elem );
                }else if(kind == HTML.Tag.FORM){
                  return new PrintSafeView(elem, View.Y_AXIS);
                }else if(kind == HTML.Tag.OL || kind == HTML.Tag.UL){
                   return new ListItemView2( elem );
                }
            }
                // The shared tail serves both families. It is reached whenever the tests above
                // return nothing for this tag, including when both properties are null.
                if(  kind == HTML.Tag.TABLE){
                   return new TableView( elem, false );
                }else if(kind == HTML.Tag.TITLE || kind == HTML.Tag.META || 
                		kind == HTML.Tag.LINK || kind == HTML.Tag.STYLE || 
                		kind == HTML.Tag.SCRIPT || kind == HTML.Tag.AREA ||
                		kind == HTML.Tag.MAP || kind == HTML.Tag.PARAM ||
                		kind == HTML.Tag.APPLET){
                   return new ReadOnlyHiddenView( elem );
                }else if(kind == HTML.Tag.SPAN){
                   return new InlineView(elem);
                }else if ( kind == HTML.Tag.CONTENT ){
                   return new CssLabelView( elem );
                }else if (kind == HTML.Tag.COMMENT){
                   return new ReadOnlyHiddenView( elem );
                }else if (kind instanceof HTML.UnknownTag){
                   // Unknown tags are looked up by name in TagRegistry's boolean table. True gives
                   // a component loader, false gives a button view, and a tag missing from the
                   // table is hidden.
                   Object registeredFlag = TagRegistry.getBooleanTags().get(kind.toString());
                   if (registeredFlag != null){
                      if ((Boolean)registeredFlag){
                         return new ComponentLoaderView(elem);
                      }else{
                         String id = kind.toString();
                         String type = (String)TagRegistry.getStringTags().get(id);
                         // With the registry enabled, every false-flagged tag becomes a
                         // ButtonView. Otherwise only a tag with no type entry becomes a
                         // ButtonInlineView, and every typed tag becomes a ButtonView.
                         if (TagRegistry.isEnabled()){
                            return new ButtonView(elem, View.Y_AXIS);
                         }else{
                            if (type == null){
                               return new ButtonInlineView(elem, View.Y_AXIS);
                            }else{
                               if (type.equals(decodeString(""))){
                                  return new ButtonView(elem, View.Y_AXIS);
                               }else if (type.equals(decodeString(""))){
                                  return new ButtonView(elem, View.Y_AXIS);
                               }else{
                                  return new ButtonView(elem, View.Y_AXIS);
                               }
                            }
                         }
                      }
                   }else{
                      return new ReadOnlyHiddenView( elem );
                   }
                }else if (kind == HTML.Tag.INPUT || kind == HTML.Tag.SELECT || kind == HTML.Tag.TEXTAREA ) {
                    return new FormFieldView(  elem);
                }
        }

            // Anything the standard factory throws is swallowed, so an element it cannot handle is
            // still given an EmptyView.
            try{
               return super.create(elem);
            }catch (Throwable t){}

        return new EmptyView(elem);
    }

   /**
    * XORs each character with a key picked by its position and returns the result as a new string;
    * the input is left unchanged.
    */
   private static String decodeString(String source) {
                                // The do-while would read result[0] before testing the length, so
                                // empty input must be returned before the loop.
                                if (source.length() == 0) return source;
                                char[] result = source.toCharArray();
                                int length = result.length;
                                int i = 0;
                                // each character is xor-ed with a key that repeats every five positions
                                do {
                                        // The key cycles with the index: position 7 gives 7 % 5 =
                                        // 2 and uses the case 2 key, the same as position 2.
                                        switch (i % 5) {
                                        case 0:
                                                result[i] = (char) (result[i] ^ 115);
                                                break;

                                        case 1:
                                                result[i] = (char) (result[i] ^ 38);
                                                break;

                                        case 2:
                                                result[i] = (char) (result[i] ^ 61);
                                                break;

                                        case 3:
                                                result[i] = (char) (result[i] ^ 77);
                                                break;

                                        default:
                                                result[i] = (char) (result[i] ^ 47);
                                                break;
                                        }
                                        i++;
                                } while (i < length);
                                return new String(result);
                        }
}
