package obnotia.administration.renderers;

import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.text.html.StyleSheet;

/**
 * The style sheet of an editor's document. Besides the rules, it keeps the per-element caches that the
 * views and StyleMetrics fill (keyed by the element's hash code), the width-dependent sheets of the
 * document's media blocks, and the text of the rules added to it.
 */
public class HtmlStyleResolver extends StyleSheet {
   private final EditorSettings owner;
   private final StringBuffer cssText = new StringBuffer();

   HashMap idMap = new HashMap();
   HashMap tagMap = new HashMap();
   HashMap attributeMap = new HashMap();
   HashMap selectorMap = new HashMap();
   HashMap classPathMap = new HashMap();

   /** The media blocks: each entry an Object[] of a float[] {minimum width, maximum width} and its sheet. */
   Vector ruleList;
   /** This sheet with the media sheets that apply at the current width, when any does. */
   HtmlStyleResolver defaultSheet;

   public HtmlStyleResolver(EditorSettings owner) {
      this.owner = owner;
   }

   static EditorSettings getEditor(HtmlStyleResolver sheet) {
      return sheet.owner;
   }

   /**
    * The text is recorded before addRule runs, so getCssText includes a rule even when adding it
    * throws.
    */
   public void appendRule(String rule) {
      cssText.append(rule).append('\n');
      addRule(rule);
   }

   public String getCssText() {
      return cssText.toString();
   }

   /** A sheet that holds this one, to which more sheets can be added without changing this one. */
   public HtmlStyleResolver copy() {
      // The copy shares the owner and reads this sheet's rules through addStyleSheet, so rules
      // added to the copy later stay out of this sheet.
      HtmlStyleResolver copy = new HtmlStyleResolver(owner);
      copy.addStyleSheet(this);
      return copy;
   }

   /** Loads a linked style sheet in the background, then lays the document out again. */
   public void fetchStyleSheet(URL url) {
      // Each call starts a new thread; nothing here waits for it or limits how many run at once.
      new Thread(new UrlPageLoadTask(this, url)).start();
   }

   /**
    * Any failure while importing is dropped, so the loading thread ends without passing it on.
    */
   void loadStyleSheetSafely(URL url) {
      try {
         importStyleSheet(url);
      } catch (Throwable t) {
      }
   }
}
