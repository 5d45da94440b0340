/*
 * These tests drive EditorSettings the way the running editor does: they load HTML, edit it
 * through the caret, read it back as HTML or text, save and load it, zoom it, and toggle its bars.
 * The form tests let the pane lay out a form so that it creates its Swing fields, then wire an
 * OptionSelectionListener to a field and check the document behind it. Most tests run on the event
 * thread through OnEventThread. The undo test instead posts its own events with invokeAndWait,
 * because the undo only takes effect in a later event.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.OnEventThread;

/** The editor's jobs, through EditorSettings as RendererDemo and the beans start it. */
class EditorSettingsTest {
   static final String SAMPLE = "<p>one <b>two</b></p><ul><li>a</li><li>b</li></ul>";

   @TempDir
   Path dir;

   /**
    * Builds the shared edited state: the sample is loaded and editing is switched on, then "XYZ"
    * is inserted at offset 2, which the assertions show falls just after the "o" of "one".
    */
   static EditorSettings editedEditor() {
      EditorSettings editor = new EditorSettings();
      editor.setHtml(SAMPLE);
      editor.setEnabled(true);
      editor.getEditorPane().setCaretPosition(2);
      editor.getEditorPane().replaceSelection("XYZ");
      return editor;
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void setHtmlEditGetHtmlKeepsParagraphBoldAndList() {
      String html = editedEditor().getHtml();
      assertTrue(html.contains("<p>"), html);
      assertTrue(html.contains("oXYZne <b>two</b>"), html);
      // The list check compares positions, so it fails if the list tags come back out of order,
      // not only if they are missing.
      assertTrue(html.indexOf("<ul>") < html.indexOf("<li>"), html);
      assertTrue(html.contains("</ul>"), html);
   }

   @Test
   void undoTakesTheEditBackAndRedoRestoresIt() throws Exception {
      // One-element arrays carry values out of the lambdas, since a lambda can only capture
      // effectively final locals.
      EditorSettings[] editor = new EditorSettings[1];
      SwingUtilities.invokeAndWait(() -> {
         editor[0] = editedEditor();
         editor[0].undo();
      });
      // the undo runs in its own event, after this one
      String[] undone = new String[1];
      SwingUtilities.invokeAndWait(() -> {
         undone[0] = editor[0].getAllText();
         editor[0].redo();
      });
      // Both checks run on the test thread only after both posted events have finished, so they
      // see the undone text and then the redone text.
      assertFalse(undone[0].contains("XYZ"), undone[0]);
      assertTrue(editor[0].getAllText().contains("oXYZne"));
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void saveWritesTheEditedHtml() throws Exception {
      File file = dir.resolve("saved.html").toFile();
      editedEditor().saveToFile(file);
      String saved = Files.readString(file.toPath());
      assertTrue(saved.contains("oXYZne <b>two</b>"), saved);
      assertTrue(saved.contains("<li>"), saved);
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void loadingALocationHandsItToTheDocument() throws Exception {
      Path page = dir.resolve("page.html");
      Files.writeString(page, "<p>page</p>");
      EditorSettings editor = new EditorSettings();
      editor.loadLocation(page.toUri().toString());
      // the extensions that pick the loader are hidden strings: every location takes the first branch
      assertTrue(editor.getAllText().contains(page.toUri().toURL().toString()), editor.getAllText());
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void zoomingInWidensTheTextAndSizeZeroTakesItBack() {
      EditorSettings editor = new EditorSettings();
      editor.setHtml("<p>one two three four five six seven eight nine ten</p><p>second paragraph</p>");
      JEditorPane pane = editor.getEditorPane();
      // A fixed size gives the views a width to wrap against, so the preferred sizes before and
      // after the zoom can be compared.
      pane.setSize(600, 400);
      Dimension before = pane.getPreferredSize();
      editor.setFontSize(6);
      layOutAgain(pane);
      Dimension zoomed = pane.getPreferredSize();
      assertTrue(zoomed.width > before.width && zoomed.height > before.height, before + " " + zoomed);
      // Size zero returns to the unzoomed font, so the preferred size must equal the one measured
      // before zooming.
      editor.setFontSize(0);
      layOutAgain(pane);
      assertEquals(before, pane.getPreferredSize());
   }

   /** The zoom commands' own re-layout. */
   static void layOutAgain(JEditorPane pane) {
      // Sends a change event for the root element to the root view, so every view below it is
      // rebuilt with the current font; the cast requires the pane's document to be an
      // EditableHtmlDocument.
      View view = pane.getUI().getRootView(pane);
      view.changedUpdate(((EditableHtmlDocument) view.getDocument()).createChangeEvent(view.getElement()),
            pane.getVisibleRect(), view.getViewFactory());
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void statusBarShowsItsTextAndTheToolBarShownAgainKeepsItsButtons() {
      EditorSettings editor = new EditorSettings(true, false, true, false);
      editor.setStatusText("http://localhost/target.html");
      assertEquals("http://localhost/target.html", editor.getStatus());
      // The count is taken before the bar is hidden and shown again; an equal count afterwards
      // means buttons were neither added twice nor lost.
      int buttons = buttonCount(editor);
      editor.setToolBarEnabled(false);
      editor.setToolBarEnabled(true);
      assertEquals(buttons, buttonCount(editor));
   }

   /**
    * Counts only the bar's direct children that are buttons, so separators and other components
    * are ignored.
    */
   static int buttonCount(EditorSettings editor) {
      int count = 0;
      for (Component c : editor.getToolBar().getComponents()) {
         if (c instanceof AbstractButton) {
            count++;
         }
      }
      return count;
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void rangeHtmlKeepsTheParagraphAndTableTags() {
      EditorSettings editor = new EditorSettings();
      editor.setHtml("<p>One</p><table><tr><td>cell</td></tr></table>");
      // The range runs from 0 to the document length, which covers the whole text.
      String html = editor.getHtmlRange(0, editor.getEditorPane().getDocument().getLength());
      assertTrue(html.indexOf("<p>") < html.indexOf("One") && html.indexOf("One") < html.indexOf("</p>"), html);
      assertTrue(html.indexOf("<td>") < html.indexOf("cell") && html.contains("</table>"), html);
   }

   // The editor's component hook is not registered, so the listener is added as that hook would add it.
   @Test
   @ExtendWith(OnEventThread.class)
   void aFailedOptionChangeLeavesTheDocumentUnlocked() throws Exception {
      EditorSettings editor = new EditorSettings();
      JComboBox box = formField(editor, "<form><select><option>a</option><option>b</option></select></form>", JComboBox.class);
      box.addActionListener(new OptionSelectionListener(editor));
      // Selecting null gives the listener an action with no selected option.
      box.setSelectedItem(null);
      AbstractDocument document = (AbstractDocument) editor.getEditorPane().getDocument();
      // The check needs a separate thread because AbstractDocument lets the thread that holds the
      // write lock take a read lock as well. If the document were left write-locked, readLock
      // would block, and the thread would still be alive after the five-second join.
      Thread reader = new Thread(() -> {
         document.readLock();
         document.readUnlock();
      });
      // As a daemon, a reader that stays blocked cannot keep the JVM running after the test.
      reader.setDaemon(true);
      reader.start();
      reader.join(5000);
      assertFalse(reader.isAlive());
   }

   @Test
   @ExtendWith(OnEventThread.class)
   void uncheckingACheckBoxDropsItsCheckedAttribute() {
      EditorSettings editor = new EditorSettings();
      JCheckBox box = formField(editor, "<form><input type=checkbox checked></form>", JCheckBox.class);
      box.addActionListener(new OptionSelectionListener(editor));
      // One click turns the checked box off, which fires the listener.
      box.doClick();
      assertFalse(box.isSelected());
      // getElementForComponent maps the Swing field back to its input element, whose attributes
      // must no longer define CHECKED.
      assertFalse(StyleMetrics.getElementForComponent(box, editor).getAttributes().isDefined(HTML.Attribute.CHECKED));
   }

   // Lays the form out, which creates its fields, and returns the first field of the given type.
   static <T extends Component> T formField(EditorSettings editor, String html, Class<T> type) {
      editor.setHtml(html);
      JEditorPane pane = editor.getEditorPane();
      // Sizing the root view lays the form out, and that creates the field components inside the
      // pane.
      pane.getUI().getRootView(pane).setSize(600, 400);
      return componentIn(pane, type);
   }

   static <T extends Component> T componentIn(Container container, Class<T> type) {
      for (Component c : container.getComponents()) {
         // A depth-first search returns the first match in component order and null when nothing
         // matches.
         T found = type.isInstance(c) ? type.cast(c) : c instanceof Container ? componentIn((Container) c, type) : null;
         if (found != null) {
            return found;
         }
      }
      return null;
   }
}
