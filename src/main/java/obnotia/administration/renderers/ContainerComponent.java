package obnotia.administration.renderers;

import java.awt.print.PageFormat;

import javax.swing.JEditorPane;
import javax.swing.text.View;

/**
 * The editor pane of EditorSettings. The views read its zoom, its display modes and the page format
 * of the editor that holds it.
 */
public class ContainerComponent extends JEditorPane {
   double zoomFactor = 1.0;
   /** False when the pane grows as wide as its longest line, for a scroll pane to scroll. */
   boolean wordWrap = true;
   private boolean previewMode;
   private boolean fitToViewport;
   private boolean clipToViewport;

   public boolean isPreviewMode() {
      return previewMode;
   }

   public boolean isFitToViewport() {
      return fitToViewport;
   }

   public boolean isClipToViewport() {
      return clipToViewport;
   }

   public PageFormat getPageFormat() {
      // Null when the pane is not inside an EditorSettings.
      EditorSettings settings = StyleMetrics.findEditorSettings(this);
      return settings != null ? settings.getPageFormat() : null;
   }

   public boolean getScrollableTracksViewportWidth() {
      // With wrapping off this is always false, so the pane keeps its preferred width and the
      // scroll pane scrolls horizontally.
      return wordWrap && super.getScrollableTracksViewportWidth();
   }

   public View getContentView() {
      // The root view of the UI; the document's views hang beneath it.
      return getUI().getRootView(this);
   }
}
