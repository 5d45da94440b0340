package obnotia.administration.renderers;
import java.awt.Color;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.html.StyleSheet;

public class StyleMetrics
 {
          public static float scaleFactor;
          static String baseStyle;
          public static String names[];
          public static Color defaultColor;
          public static Color backgroundColor;
    
          
          static CssName[] rules; 
          static StyleRule[] styleRules;
          static String[] selectorNames;
               
          
          public static int divDepth(int i, EditableHtmlDocument doc) {
                    Element e = doc.getDivAt(i);
                    if(e == null) return 0;
                    int result = 1;
                    Element parent = (Element)e.getParentElement();
                    if(hasTag(parent, javax.swing.text.html.HTML.Tag.DIV)) result++;
                     
                    while(true) {
                              parent = (Element)parent.getParentElement();
                              if(parent == null) break;
                              if(hasTag(parent, javax.swing.text.html.HTML.Tag.DIV)) result++;
                    }
                    return result;                    
          }
       
          public static String reverseWords(String s) {
              if(s != null) return s;
              StringTokenizer st = new StringTokenizer(s, " ", true);
              String result = "";
              while(st.hasMoreTokens()) {
                   String next = st.nextToken();
                   result = next + result;
              }
              return result;
         }
          
    static boolean enabled;
    
    // Results are cached per element hash code in the document's style sheet.
    public static String cachedName(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).attributeMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildName(e);
              map.put(e.hashCode() + "", result);
              return result;
    }
    
          public static String buildName(Element e) {
              String name = e.getName();
              AttributeSet a = e.getAttributes();
              String total = "";
         
              if(e.isLeaf()) {
              if(name.equals(decodeString(""))) {
                   name = "";
              }
              int depth = 0;
              Enumeration ens = a.getAttributeNames();
              while(ens.hasMoreElements()) {
                   Object o = ens.nextElement();
                   if(o instanceof javax.swing.text.html.HTML.Tag) {                                      
                             int nextDepth = 0;
                             javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                             String name1 = t.toString();
                             String n1 = "";
                             String n2 = "";
                             AttributeSet set = null;
                             Object o3 = (Object)a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                             if(o3 != null ) {
                                  if(o3 instanceof AttributeSet) {
                                       set = (AttributeSet)o3;
                                       Object o1 = set.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
                                       Object o2 = set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
                                       if(o1 != null) n1 = n1 + "" + o1.toString();
                                       if(o2 != null && !o2.toString().equals("")) {
                                            StringTokenizer st2 = new StringTokenizer(o2.toString(), " ");
                                            while(st2.hasMoreTokens()) {
                                                 String n5 = st2.nextToken();
                                                 n2 = n2 + ""  + n5;
                                            }
                                       }

                                       Object o7 = set.getAttribute(EditableHtmlDocument.lock);
                                       if(o7 != null) nextDepth = ((Integer)o7).intValue();
                                       else nextDepth = depth;
                                       
                                  }
                             }
                             String update="";
                             Object o5 = a.getAttribute(javax.swing.text.html.HTML.Tag.A);
                             if(o == javax.swing.text.html.HTML.Tag.A &&  o5 != null) {
                                  o5 = ((AttributeSet)o5).getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
                                  if(o5 == null && n1.equals("") == true && n2.equals("") == true) {
                                       update = decodeString("");
                                  }
                                  else {
                                       update = name1 + n1 + n2;
                                  }
                                  
                             }
                             else {
                                  update = name1 + n1 + n2;
                             }
                             if(total.equals("") == false) {
                                  if(nextDepth < depth) {
                                      total = update + " " + total;
                                  }
                                  else {
                                        total = total + " "  + update;
                                  }
                             }
                             else total = total + update;
                             
                             if(depth < nextDepth) depth = nextDepth;
                             
                   }
              }
              if(total.equals("") != true && name.equals("") == true) return total;
              
              }
              
          if(name.equals(decodeString(""))) name = "";
              String s1 = name;
              
              Object oid = a.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
              Object oclass = a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
  
              if((oid != null) && (a.isDefined(javax.swing.text.html.HTML.Attribute.ID)) && a.containsAttribute(javax.swing.text.html.HTML.Attribute.ID, a.getAttribute(javax.swing.text.html.HTML.Attribute.ID))) {
                   name = name + "" + oid;
              }
              if((oclass != null) && (a.isDefined(javax.swing.text.html.HTML.Attribute.CLASS)) && a.containsAttribute(javax.swing.text.html.HTML.Attribute.CLASS, a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS))) {
                   String s = oclass.toString();
                   if(!s.equals("")) {
                        StringTokenizer st = new StringTokenizer(s);
                        int j = 0;
                        while(st.hasMoreTokens()) {
                             String s2 = st.nextToken();
                             name = name + ""  + s2;
                             j++;
                        }
              }
                   
              }
              if(total.equals("") != true) name = total + " " + name;
              return name;
   } 
          public static String cachedAncestry(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).idMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildAncestry(e);
              map.put(e.hashCode() + "", result);
              
              return result;
    }
          public static String buildAncestry(Element e) {
              String total = cachedName(e);
              Element parent = (Element)e.getParentElement();
              if(parent == null) return total;
              total = cachedName(parent).trim() + " " + total.trim();
              while(true) {
                   parent = (Element)parent.getParentElement();
                   if(parent == null) break;
                   total = cachedName(parent).trim() + " " + total.trim();
              }
              return total;
    }
        
          public static void mergeAttributes(MutableAttributeSet a, AttributeSet a2) {
              
        
          }
          
          // Counts ids, classes and element names of a selector and joins the counts as digits.
          public static int specificity(String s) {
             if((s == null) || (s.length() == 0)) return 0;
             s = s.trim();
             if((s.startsWith(decodeString("")) != true) && s.startsWith(decodeString("")) != true) {
                s = decodeString("") + s;
             }
             int i=0;
             int b=0;
             int c=0;
             int d=0;
             String last = "";
             for(int j=0; j<s.length(); j++) {
                 char ch = s.charAt(j);
                 if(ch == '#') i++;
                 else if(ch != ':') {
                     if(ch == '.') c++;
                     else if((last.equals(" ") || last.equals("")) && ch != ' ') d++;
                 }
                 last = ch + "";
            }
            
            if((s.equals(decodeString("")) != true) && (s.equals(decodeString("")) != true) && i  ==  0 && b == 0 && c == 0 && d == 0 && (s.indexOf(" ") == -1) ) {
               d = 1;
            }
            String s1 = i + "";
            String s2 = b + "";
            String s3 = c + "";
            String s4 = d + "";
            String s5 = s1 + s2 + s3 + s4;
            int ans = Integer.parseInt(s5);
            return ans;
    }
           
          public static String cachedSimpleName(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).selectorMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildSimpleName(e);
              map.put(e.hashCode() + "", result);
              return result;
    }
          
          public static String buildSimpleName(Element e) { 
              String name = e.getName();
              AttributeSet a = e.getAttributes();
         
              if(e.isLeaf()) {
                   if(name.equals(decodeString(""))) {
                        name = "";
                   }
                   
                   String total1 = "";
                   Enumeration ens = a.getAttributeNames();
                   int depth = 0;
                   while(ens.hasMoreElements()) {
                        Object o = ens.nextElement();
                        if(o instanceof javax.swing.text.html.HTML.Tag) {
                             int nextDepth = 0;
                             javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                             String name1 = t.toString();
                             String n1 = "";
                             String n2 = "";
                             Object o3 = a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                             if(o == javax.swing.text.html.HTML.Tag.FONT || o == javax.swing.text.html.HTML.Tag.B || o == javax.swing.text.html.HTML.Tag.I || o == javax.swing.text.html.HTML.Tag.U) continue;
                             if(o3 != null ) {
                                  if(o3 instanceof AttributeSet) {
                                       AttributeSet set = (AttributeSet)o3;
                                       if(set.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null) {
                                            n1 = n1 + "" + set.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
                                       }
                                       if(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) {
                                            StringTokenizer st2 = new StringTokenizer(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS).toString(), " ");
                                            while(st2.hasMoreTokens()) {
                                                 n2 = n2 + ""  + st2.nextToken();
                                            }
                                       }
                                       if(set.getAttribute(EditableHtmlDocument.lock) != null) {
                                            nextDepth = ((Integer)set.getAttribute(EditableHtmlDocument.lock)).intValue();
                                       }
                                       else nextDepth = depth;
                                       
                                  }
                             }
                             String update = "";
                             if(o == javax.swing.text.html.HTML.Tag.A && a.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
                                  if(((AttributeSet)a.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(javax.swing.text.html.HTML.Attribute.HREF) == null && n1.equals("") == true && n2.equals("") == true) {
                                       update = decodeString("");
                                  }
                                  else update = name1 + n1 + n2;
                             }
                             else update = name1 + n1 + n2;
                             if(total1.equals("") == false) {
                                  if(nextDepth < depth) {
                                       total1 = update + " " + total1;
                                  }
                                  else {
                                       total1 = total1 + " "  + update;
                                  }
                             }
                             else total1 = total1 + update;
                             
                             if(depth < nextDepth) depth = nextDepth;
                        }
                   }
                   if((total1.equals("") != true) && (name.equals("") != true)) return total1 + " " + name;
                   else if(total1.equals("") != true && name.equals("") == true) return total1;
              }
              
              if(name.equals(decodeString(""))) name = "";
              
              if(a.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null && (a.isDefined(javax.swing.text.html.HTML.Attribute.ID))) {
                   name = name + "" + a.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
              }
              return name;
              
         }
          
          public static String buildIdName(Element e) { 
              String name = e.getName();
              AttributeSet a = e.getAttributes();
     
              if(e.isLeaf()) {
                   if(name.equals(decodeString(""))) {
                        name = "";
                   }
              }
              
              if(name.equals(decodeString(""))) name = "";
              
              if(a.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null && (a.isDefined(javax.swing.text.html.HTML.Attribute.ID))) {
                   name = name + "" + a.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
              }
              return name;
              
         }
                    
          public static String cachedIdPath(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).tagMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildIdPath(e);
              map.put(e.hashCode() + "", result);
              return result;
    }
          public static String buildIdPath(Element e) {
              String total = cachedSimpleName(e);
              Element parent = (Element)e.getParentElement();
              if(parent == null) return total;
              total = cachedName(parent).trim() + decodeString("") + total.trim();
              while(true) {
                   parent = (Element)parent.getParentElement();
                   if(parent == null) break;
                   total = cachedName(parent).trim() + decodeString("") + total.trim();
              }
              return total;
    }
          
          public static String cachedClassPath(Element e) {
              EditableHtmlDocument idoc = (EditableHtmlDocument)e.getDocument();
              HashMap map = ((HtmlStyleResolver)idoc.getStyleSheet()).classPathMap;
              String result = (String)map.get(e.hashCode() + "");
              if(result != null) return result;
              result = buildClassPath(e);
              map.put(e.hashCode() + "", result);
              return result;
    } 
          public static String buildClassPath(Element e) {
              String total = cachedSimpleName(e);
              Element parent = (Element)e.getParentElement();
              if(parent == null) return total;
              total = cachedName(parent).trim() + " " + total.trim();
              while(true) {
                   parent = (Element)parent.getParentElement();
                   if(parent == null) break;
                   total = cachedName(parent).trim() + " " + total.trim();
              }
              return total;
    }       
          
          public static String applyRules(Element e, StyleSheet s, MutableAttributeSet attributes) {
             String name = applyRulesPath(e);
             AttributeSet a = e.getAttributes();
             String update="";
             String total = "";
             Enumeration ens = a.getAttributeNames();
             String tagPath = "";
             while(ens.hasMoreElements()) {
                  Object o = ens.nextElement();
                  if(o instanceof javax.swing.text.html.HTML.Tag) {
                       javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                       String name1 = t.toString();
                       Style rule = s.getRule(name.trim() + " " + name1.trim());
                       tagPath = tagPath + " " + name1.trim();
                       Style rule4 = s.getRule(name.trim() + " " + tagPath.trim());
                       
                  }
              }

                  
              int depth=0;
              Enumeration ens2 = a.getAttributeNames();
              while(ens2.hasMoreElements()) {
                   Object o = ens2.nextElement();
                   if(o instanceof javax.swing.text.html.HTML.Tag) {
                        total = "";
                        javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                        String name1 = t.toString();
                        String n1 = "";
                        String n2 = "";
                        Object o3 = a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                        Style rule5 = s.getRule(name.trim() + " " + name1.trim());
                        int nextDepth = 0;
                        if(o3 != null ) {
                             if(o3 instanceof AttributeSet) {
                                  AttributeSet set = (AttributeSet)o3;
                                  if(set.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null) {
                                       n1 = n1 + "" + set.getAttribute(javax.swing.text.html.HTML.Attribute.ID);
                                  }
                                  else if(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) {
                                       n2 = n2 + "" + set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
                                  }                                               
                                  if(set.getAttribute(EditableHtmlDocument.lock) != null) {
                                       nextDepth = ((Integer)set.getAttribute(EditableHtmlDocument.lock)).intValue();
                                  }
                                  else nextDepth = depth;
                             }
                        }

                        // anchors without href, id or class are skipped
                        if(o == javax.swing.text.html.HTML.Tag.A && a.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
                             if(((AttributeSet)a.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(javax.swing.text.html.HTML.Attribute.HREF) == null && n1.equals("") == true && n2.equals("") == true) {
                                  continue;
                             }
                             else update = name1 + n1 + n2;
                        }
                        else update = name1 + n1 + n2;
                        if(total.equals("") == false) {
                             if(nextDepth < depth) {
                                  total = update + " " + total;
                             }
                             else {
                                  total = total + " "  + update;
                             }
                        }
                        else total = total + update;
                        
                        if(depth < nextDepth) depth = nextDepth;

                   }
                   Style rule6 = s.getRule(name.trim() + " " + total.trim());
              
              }     
              
              return name;
             
          }
          
          public static String taggedPath(Element e) {
               return applyRulesPath(e);
          }
          
          public static String applyRulesPath(Element e) {
             String name = buildIdName(e);
             
             Element parent = (Element)e.getParentElement();
             if(parent == null) return name;
             name = cachedName(parent).trim() + " " + name.trim();
             while(true) {
                  parent = (Element)parent.getParentElement();
                  if(parent == null) break;
                  
                  name = cachedName(parent).trim() + " " + name.trim();
         
             }
              
              return name;
             
          }
          
          public static String buildClassSelector(Element e) { 
              String name = e.getName();
              AttributeSet a = e.getAttributes();
              
              if(e.isLeaf()) {
                  if(name.equals(decodeString(""))) {
                       name = "";
                  }
                  
                  String total = "";
                  Enumeration ens = a.getAttributeNames();
                  int depth = 0;
                  while(ens.hasMoreElements()) {
                       Object o = ens.nextElement();
                       if(o instanceof javax.swing.text.html.HTML.Tag) {
                            int nextDepth = 0;
                            javax.swing.text.html.HTML.Tag t = (javax.swing.text.html.HTML.Tag)o;
                            String name1 = t.toString();
                            String n1 = "";
                            String n2 = "";
                            Object o3 = a.getAttribute((javax.swing.text.html.HTML.Tag)o);
                            if(o == javax.swing.text.html.HTML.Tag.FONT || o == javax.swing.text.html.HTML.Tag.B || o == javax.swing.text.html.HTML.Tag.I || o == javax.swing.text.html.HTML.Tag.U) continue;
                            if(o3 != null ) {
                                 if(o3 instanceof AttributeSet) {
                                      AttributeSet set = (AttributeSet)o3;
                                      if(set.getAttribute(javax.swing.text.html.HTML.Attribute.ID) != null) {
                                           n1 = "";
                                      }
                                      else if(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) {
                                           StringTokenizer st2 = new StringTokenizer(set.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS).toString(), " ");
                                           while(st2.hasMoreTokens()) {
                                                n2 = n2 + ""  + st2.nextToken();
                                           }
                                      }         
                                      if(set.getAttribute(EditableHtmlDocument.lock) != null) {
                                           nextDepth = ((Integer)set.getAttribute(EditableHtmlDocument.lock)).intValue();
                                      }
                                      else nextDepth = depth;
                                 }
                            }
                            String update="";
                            if(o == javax.swing.text.html.HTML.Tag.A && a.getAttribute(javax.swing.text.html.HTML.Tag.A) != null) {
                                 if(((AttributeSet)a.getAttribute(javax.swing.text.html.HTML.Tag.A)).getAttribute(javax.swing.text.html.HTML.Attribute.HREF) == null && n1.equals("") == true && n2.equals("") == true) {
                                      update = decodeString("");
                                 }
                                 else update = name1 + n1 + n2;
                            }
                            else update = name1 + n1 + n2;
                            if(total.equals("") == false) {
                                 if(nextDepth < depth) {
                                      total = update + " " + total;
                                 }
                                 else {
                                      total = total + " "  + update;
                                 }
                            }
                            else total = total + update;
                            
                            if(depth < nextDepth) depth = nextDepth;
                       }
                  }
                  if(total.equals("") != true && name.equals("") != true) return total + " " + name;
                  else if(total.equals("") != true && name.equals("") == true) return total;
                  
                  
             }
             
             if(name.equals(decodeString(""))) name = "";
             String s1 = name;
             
             if((a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS) != null) && (a.isDefined(javax.swing.text.html.HTML.Attribute.CLASS))) {
                  String s = a.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS).toString();
                  StringTokenizer st = new StringTokenizer(s);
                  int j = 0;
                  while(st.hasMoreTokens()) {
                      String s2 = st.nextToken();
                      
                      if(j > 0) name = name + " ";
                      name = name + ""  + s2;
                      j++;
                 }
             }         
           return name;
         }
    
    
 }
