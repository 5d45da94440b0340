/*
 * Lays out and paints one HTML block element's child views in a Swing text view, on top of the
 * library BlockView. It adds its own handling of floats, clears, margins, absolute and fixed
 * positioning, percentage sizes and rotation. layout() drives layoutMinorAxis for x offsets and
 * widths, then layoutMajorAxis for y offsets and heights. Both passes leave their results in
 * childXOffsets, childWidths, childYOffsets and childHeights, which getOffset, getSpan, hit
 * testing, the float helpers and painting read back. CSS-derived values are computed lazily
 * through StyleMetrics and cached behind validity flags, which document events and the layout
 * passes reset. While asyncLoading is set, child loading is posted to the event thread, insert
 * events are dropped and layout returns at once.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JViewport;
import javax.swing.SizeRequirements;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Implements BoxMetrics so a parent's layout code can ask this view, like any other BoxMetrics
 * child, for its spacing, its position offsets and whether it is absolutely or fixed positioned.
 */
public class StyledBlockView extends BlockView
  implements BoxMetrics
{
  /**
   * Set by the constructor when the document's modified flag is on, and copied from a
   * StyledBlockView or TableRowView parent in setParent. While true, loadChildren defers to the
   * event thread, insertUpdate ignores events and layout returns without doing anything.
   */
  boolean asyncLoading = false;
  /**
   * Raised at the end of each complete layoutMajorAxis pass; the frame-set early return leaves it
   * untouched.
   */
  boolean majorLayoutDone = false;
  /**
   * Raised by changedUpdate so that the next getAttributes call asks the style sheet for a fresh
   * view attribute set instead of returning cachedAttributes.
   */
  boolean attributesChanged = false;
  /**
   * View attributes resolved by the style sheet, fetched on first use and again after a change is
   * flagged; every CSS lookup in this class goes through getAttributes and so through this cache.
   */
  AttributeSet cachedAttributes;
  StyleSheet styleSheet;
  boolean pendingStyleUpdate = false;
  /**
   * The spacing fields hold the CSS margins from StyleMetrics.getMargin*, while the *Inset fields
   * below hold padding plus border width; each value is valid only while its matching flag is
   * true.
   */
  int spacingRight = 0;
  int spacingLeft = 0;
  int spacingTop = 0;
  int spacingBottom = 0;
  int rightInset = 0;
  int leftInset = 0;
  int topInset = 0;
  int bottomInset = 0;
  /**
   * Validity flags for the cached insets and margins, cleared together by changedUpdate so that
   * all eight values are recomputed after an attribute change.
   */
  boolean leftInsetValid;
  boolean topInsetValid;
  boolean rightInsetValid;
  boolean bottomInsetValid = false;
  boolean spacingLeftValid;
  boolean spacingTopValid;
  boolean spacingRightValid;
  boolean spacingBottomValid = false;
  boolean spareFlag = false;
  /**
   * Set whenever a width or height was resolved from a font-relative value (font size times a
   * factor), in any of the compute* size methods.
   */
  boolean relativeSizeUsed = false;
  int reservedX = 0;
  int reservedY = 0;
  int reservedWidth = 0;
  int reservedHeight = 0;
  int reservedIndex = 0;
  /**
   * Becomes true during layoutMinorAxis once a CssParagraphView child that reports hasFloats has
   * been placed. From then on, each later child in the same pass is also run through
   * adjustFloatRow.
   */
  boolean floatsAbove;
  /**
   * Scratch rectangle that getInsideAllocation fills and returns. Every caller therefore gets this
   * same instance, and its value is overwritten by the next call.
   */
  Rectangle insideAllocation = new Rectangle();
  /**
   * Integer indices of the children treated as right floats (StyleMetrics.hasTableFloat) in the
   * last minor-axis pass. layoutMajorAxis reads them through floatBottomFor, so the minor pass
   * must run first for them to match the current children.
   */
  Vector rightFloatIndices = new Vector<>();
  /**
   * Integer indices of the children treated as left floats (StyleMetrics.isFloatedInAncestry) in
   * the last minor-axis pass, read the same way by layoutMajorAxis.
   */
  Vector leftFloatIndices = new Vector<>();
  /**
   * Index of the last left float that wrapped past the row width; findSpanBreak receives it as the
   * start of the current row, and -1 stands for the first child.
   */
  int lastWrapIndex = -1;
  /**
   * Per-child geometry from the latest passes. The layout methods store the very arrays they were
   * given, not copies, so these alias the offset and span arrays of whichever pass ran last.
   */
  int[] childXOffsets = new int[0];
  int[] childYOffsets = new int[0];
  int[] childWidths = new int[0];
  int[] childHeights = new int[0];
  /**
   * Width used by the last minor pass after any zoom scaling. findFloatPosition and the float
   * checks in layoutMajorAxis use it as the available row width.
   */
  int layoutWidth = 0;
  int layoutHeight = 0;
  /**
   * Scratch rectangles shared by the float-collision helpers. Those helpers overwrite them on each
   * call, so no two of them may be in progress at the same time.
   */
  Rectangle floatRect = new Rectangle();
  Rectangle siblingRect = new Rectangle();
  boolean majorLayoutFlag = false;
  /**
   * Height accumulated by layoutMajorAxis: the largest child bottom plus that child's bottom
   * spacing, then this view's top and bottom insets, plus any vertical-alignment shift.
   * calculateMajorAxisRequirements reports it as the preferred size.
   */
  float majorSpan = 0.0F;
  /**
   * -1 means no specified width or height was found. The values are recomputed lazily whenever the
   * matching valid flag has been cleared.
   */
  float specifiedWidth = -1.0F;
  float specifiedHeight = -1.0F;
  boolean specifiedWidthValid;
  boolean specifiedHeightValid = false;
  int floatLeftEdge = 0;
  int floatRightEdge = 0;
  /**
   * Running horizontal extent of the current row of floats, reset to 0 at the start of each major
   * pass and grown or shrunk as floats and margins are placed.
   */
  int floatRunExtent = 0;
  /**
   * Reused rectangle for child bounds in paintBoxes; paint replaces it with each child's
   * allocation.
   */
  Rectangle childRect = new Rectangle();
  /**
   * When true, paint overlays the element name at the top-left and bottom-right corners and
   * outlines the box in a colour chosen by float kind.
   */
  boolean debugOutline = false;
  /**
   * Background painter for the current attributes. paint builds a new one whenever its stored
   * attribute set no longer equals getAttributes().
   */
  CssBackgroundRenderer backgroundRenderer;
  String contentText;
  AttributeSet mergedAttributes;
  /**
   * Width of the content text measured by computeTextWidth. getSpacingLeft adds it to the left
   * margin.
   */
  int contentTextWidth = 0;
  /**
   * Allocation seen by the most recent paint call. isVisible tests it against the container clip,
   * and getSpacingLeft passes it to computeTextWidth.
   */
  Rectangle lastAllocation;
  /**
   * Bold 11-point font (style 1 is Font.BOLD) shared by all instances for the debug labels.
   */
  static Font debugFont = new Font(unscramble(""), 1, 11);
  /**
   * Each *Checked flag guards the boolean after it. The boolean is computed from StyleMetrics on
   * first query and reused until changedUpdate clears the flag.
   */
  boolean hiddenChecked = false;
  boolean hidden = false;
  boolean contentRemoved = false;
  boolean floatLeft = false;
  boolean floatLeftChecked = false;
  boolean floatRight = false;
  boolean floatRightChecked = false;
  boolean clearLeft = false;
  boolean clearLeftChecked = false;
  boolean clearRight = false;
  boolean clearRightChecked = false;
  boolean breakBefore = false;
  boolean breakBeforeChecked = false;
  boolean breakAfter = false;
  boolean breakAfterChecked = false;
  /**
   * Set by setSize and by the end of layoutMajorAxis. layout() uses them to rerun the minor and
   * then the major pass after the superclass layout.
   */
  boolean minorLayoutPending = false;
  boolean majorLayoutPending = false;
  /**
   * Size from the previous setSize; -1 until the first call, so the first sizing never fires
   * preferenceChanged.
   */
  float lastWidth = -1.0F;
  float lastHeight = -1.0F;
  float majorPreferredSpan = -1.0F;
  /**
   * Requirements cached by the calculate*AxisRequirements overrides. Document events,
   * changedUpdate and updateLayout clear their valid flags.
   */
  SizeRequirements majorRequirements;
  boolean majorRequirementsValid = false;
  SizeRequirements minorRequirements;
  boolean minorRequirementsValid = false;
  int minorPreferredSpan = -1;
  /**
   * Raw CSS width and height values read by setPropertiesFromAttributes. When one is non-null,
   * applyFixedSize pins all three size requirements on that axis to the specified size.
   */
  Object cssWidthValue;
  Object cssHeightValue;

  /**
   * The element's document must be an EditableHtmlDocument, otherwise the cast throws. Its
   * modified flag decides whether this view starts in deferred-loading mode.
   */
  public StyledBlockView(Element elem, int axis)
  {
    super(elem, axis);
    if (((EditableHtmlDocument) elem.getDocument()).modified) {
      this.asyncLoading = true;
    }
  }

  /**
   * Drops this element's entries from the style resolver's attribute, tag and id maps, each keyed
   * by the element's hash code as a decimal string (hash 12345 gives "12345"). It then clears
   * every cached inset, margin, float, clear, size and requirement flag so the next query
   * recomputes from the changed attributes.
   */
  public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f)
  {
    HashMap idMap = ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).idMap;
    HashMap tagMap = ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).tagMap;
    ((HtmlStyleResolver) ((EditableHtmlDocument) getDocument()).getStyleSheet()).attributeMap
        .remove(new StringBuffer().append(getElement().hashCode()).append("").toString());
    tagMap.remove(new StringBuffer().append(getElement().hashCode()).append("").toString());
    idMap.remove(new StringBuffer().append(getElement().hashCode()).append("").toString());
    this.bottomInsetValid = false;
    this.rightInsetValid = false;
    this.topInsetValid = false;
    this.leftInsetValid = false;
    this.spacingBottomValid = false;
    this.spacingRightValid = false;
    this.spacingTopValid = false;
    this.spacingLeftValid = false;
    this.breakBeforeChecked = false;
    this.clearRightChecked = false;
    this.clearLeftChecked = false;
    this.floatRightChecked = false;
    this.floatLeftChecked = false;
    this.breakAfterChecked = false;
    this.hiddenChecked = false;
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    this.minorRequirementsValid = false;
    this.majorRequirementsValid = false;
    super.changedUpdate(changes, a, f);
    // Raised after the superclass call, so the fresh attribute set is fetched by the next
    // getAttributes call.
    this.attributesChanged = true;
  }

  protected void forwardUpdate(DocumentEvent.ElementChange ec, DocumentEvent e, Shape a, ViewFactory f)
  {
    super.forwardUpdate(ec, e, a, f);
  }

  /**
   * Returns the cached view attributes. An element with the HTML tag keeps its old set after a
   * change, although the change flag is still cleared for it.
   */
  public AttributeSet getAttributes()
  {
    // The style sheet reference is refreshed on every call, even when the cached attributes are
    // returned unchanged.
    this.styleSheet = getStyleSheet();
    if (this.cachedAttributes == null) {
      this.cachedAttributes = this.styleSheet.getViewAttributes(this);
    } else if (this.attributesChanged) {
      if (!StyleMetrics.hasTag(getElement(), HTML.Tag.HTML)) {
        this.cachedAttributes = this.styleSheet.getViewAttributes(this);
      }
      this.attributesChanged = false;
    }
    return this.cachedAttributes;
  }

  public StyleSheet getStyleSheet()
  {
    return super.getStyleSheet();
  }

  /**
   * A negative index returns null rather than reaching the superclass. Callers that pass -1, as
   * getIndexInParent returns for a view not found, get null instead of an exception.
   */
  public View getView(int n)
  {
    if (n < 0) {
      return null;
    }
    return super.getView(n);
  }

  /**
   * An in-range index is answered from the arrays of the last layout passes. A negative index
   * gives 0, and anything the superclass throws for other indices is turned into 0.
   */
  public int getOffset(int axis, int n)
  {
    if ((axis == 0) && (this.childXOffsets != null) && (n < this.childXOffsets.length) && (n >= 0)) {
      return this.childXOffsets[n];
    }
    if ((this.childYOffsets != null) && (n < this.childYOffsets.length) && (n >= 0)) {
      return this.childYOffsets[n];
    }
    if (n < 0) {
      return 0;
    }
    try
    {
      return super.getOffset(axis, n);
    }
    catch (Throwable t)
    {
      return 0;
    }
  }

  /**
   * Same lookup as getOffset for sizes: childWidths serves the x axis and childHeights the y axis.
   * Out-of-range non-negative indices fall through to the superclass, which may throw.
   */
  public int getSpan(int axis, int n)
  {
    if ((axis == 0) && (this.childWidths != null) && (n < this.childWidths.length) && (n >= 0)) {
      return this.childWidths[n];
    }
    if ((axis == 1) && (this.childHeights != null) && (n < this.childHeights.length) && (n >= 0)) {
      return this.childHeights[n];
    }
    if (n < 0) {
      return 0;
    }
    return super.getSpan(axis, n);
  }

  /**
   * Right margin from StyleMetrics, computed once and kept until changedUpdate clears
   * spacingRightValid.
   */
  public int getSpacingRight()
  {
    if (!this.spacingRightValid)
    {
      this.spacingRight = StyleMetrics.getMarginRight(this);
      this.spacingRightValid = true;
    }
    return this.spacingRight;
  }

  /**
   * Left margin plus the width of any content text drawn to the left of the box. For example, a
   * 10-pixel margin and a 24-pixel text width give 34. The text width is measured only when the
   * margin is recomputed, against the last paint allocation.
   */
  public int getSpacingLeft()
  {
    if (!this.spacingLeftValid)
    {
      this.spacingLeft = StyleMetrics.getMarginLeft(this);
      this.spacingLeftValid = true;
      if (getContentText(getAttributes()) != null) {
        this.contentTextWidth = computeTextWidth(this.lastAllocation, getAttributes());
      }
    }
    return this.spacingLeft + this.contentTextWidth;
  }

  public int getSpacingTop()
  {
    if (!this.spacingTopValid)
    {
      this.spacingTop = StyleMetrics.getMarginTop(this);
      this.spacingTopValid = true;
    }
    return this.spacingTop;
  }

  public int getSpacingBottom()
  {
    if (!this.spacingBottomValid)
    {
      this.spacingBottom = StyleMetrics.getMarginBottom(this);
      this.spacingBottomValid = true;
    }
    return this.spacingBottom;
  }

  /**
   * Right inset is padding plus right border width, cached. For elements of one particular name
   * inside a ContainerComponent whose EditorSettings allow page margins and page layout, the
   * page's unprintable right strip is added on each call without being cached.
   */
  public int getRightMargin()
  {
    if (!this.rightInsetValid)
    {
      this.rightInset = StyleMetrics.getPaddingRight(this) + StyleMetrics.getRightBorderWidth(getAttributes(), getElement());
      this.rightInsetValid = true;
    }
    if ((getElement().getName().equals(unscramble(""))) && (getContainer() != null) && ((getContainer() instanceof ContainerComponent)))
    {
      EditorSettings settings = StyleMetrics.findEditorSettingsForView(this);
      if ((settings != null) && (!settings.suppressPageMargins) && (!settings.suppressPageLayout))
      {
        PageFormat format = ((ContainerComponent) getContainer()).getPageFormat();
        if (format != null)
        {
          // The strip is page width minus imageable width minus imageable x. For a 612-wide page
          // with a 468-wide imageable area at x 72, that is 72. The number is suffixed with a unit
          // string and converted by parseCssLength before being truncated to int.
          float value = StyleMetrics.parseCssLength(new StringBuffer()
              .append(format.getWidth() - format.getImageableWidth() - format.getImageableX())
              .append(unscramble("")).toString());
          return this.rightInset + (int) value;
        }
      }
    }
    return this.rightInset;
  }

  /**
   * Left inset is padding plus left border width, cached. Under the same page-layout conditions as
   * getRightMargin, the page's imageable x is added, converted through parseCssLength.
   */
  public int getLeftMargin()
  {
    if (!this.leftInsetValid)
    {
      this.leftInset = StyleMetrics.getPaddingLeft(this) + StyleMetrics.getLeftBorderWidth(getAttributes(), getElement());
      this.leftInsetValid = true;
    }
    if ((getElement().getName().equals(unscramble(""))) && (getContainer() != null) && ((getContainer() instanceof ContainerComponent)))
    {
      EditorSettings settings = StyleMetrics.findEditorSettingsForView(this);
      if ((settings != null) && (!settings.suppressPageMargins) && (!settings.suppressPageLayout))
      {
        PageFormat format = ((ContainerComponent) getContainer()).getPageFormat();
        if (format != null)
        {
          float value = StyleMetrics.parseCssLength(new StringBuffer().append(format.getImageableX()).append(unscramble("")).toString());
          return this.leftInset + (int) value;
        }
      }
    }
    return this.leftInset;
  }

  /**
   * Top inset is padding plus top border width, cached. Under the same page-layout conditions, the
   * page's imageable y is added.
   */
  public int getTopMargin()
  {
    if (!this.topInsetValid)
    {
      this.topInset = StyleMetrics.getPaddingTop(this) + StyleMetrics.getTopBorderWidth(getAttributes(), getElement());
      this.topInsetValid = true;
    }
    if ((getElement().getName().equals(unscramble(""))) && (getContainer() != null) && ((getContainer() instanceof ContainerComponent)))
    {
      EditorSettings settings = StyleMetrics.findEditorSettingsForView(this);
      if ((settings != null) && (!settings.suppressPageMargins) && (!settings.suppressPageLayout))
      {
        PageFormat format = ((ContainerComponent) getContainer()).getPageFormat();
        if (format != null)
        {
          float value = StyleMetrics.parseCssLength(new StringBuffer().append(format.getImageableY()).append(unscramble("")).toString());
          return this.topInset + (int) value;
        }
      }
    }
    return this.topInset;
  }

  /**
   * Bottom inset is padding plus bottom border width, cached. Under the same page-layout
   * conditions, the unprintable bottom strip is added.
   */
  public int getBottomMargin()
  {
    if (!this.bottomInsetValid)
    {
      this.bottomInset = StyleMetrics.getPaddingBottom(this) + StyleMetrics.getBottomBorderWidth(getAttributes(), getElement());
      this.bottomInsetValid = true;
    }
    if ((getElement().getName().equals(unscramble(""))) && (getContainer() != null) && ((getContainer() instanceof ContainerComponent)))
    {
      EditorSettings settings = StyleMetrics.findEditorSettingsForView(this);
      if ((settings != null) && (!settings.suppressPageMargins) && (!settings.suppressPageLayout))
      {
        PageFormat format = ((ContainerComponent) getContainer()).getPageFormat();
        if (format != null)
        {
          // Page height minus imageable height minus imageable y: 792 - 648 - 72 gives 72 before
          // unit conversion.
          float value = StyleMetrics.parseCssLength(new StringBuffer()
              .append(format.getHeight() - format.getImageableHeight() - format.getImageableY())
              .append(unscramble("")).toString());
          return this.bottomInset + (int) value;
        }
      }
    }
    return this.bottomInset;
  }

  /**
   * Only the left and right border widths, recomputed on each call; padding and page margins are
   * not included.
   */
  public int getHorizontalMargins()
  {
    AttributeSet attr = getAttributes();
    return StyleMetrics.getLeftBorderWidth(attr, getElement()) + StyleMetrics.getRightBorderWidth(attr, getElement());
  }

  /**
   * Only the top and bottom border widths, recomputed on each call.
   */
  public int getVerticalMargins()
  {
    AttributeSet attr = getAttributes();
    return StyleMetrics.getTopBorderWidth(attr, getElement()) + StyleMetrics.getBottomBorderWidth(attr, getElement());
  }

  /**
   * These overrides let the library's box layout and getInsideAllocation use this class's inset
   * rules. The int results are narrowed to short, so values beyond the short range wrap.
   */
  public short getLeftInset()
  {
    return (short) getLeftMargin();
  }

  public short getRightInset()
  {
    return (short) getRightMargin();
  }

  public short getTopInset()
  {
    return (short) getTopMargin();
  }

  public short getBottomInset()
  {
    return (short) getBottomMargin();
  }

  public void setInsets(short top, short left, short bottom, short right)
  {
    super.setInsets(top, left, bottom, right);
  }

  /**
   * Finds this view in its parent by identity in a linear scan, returning -1 when it is absent. A
   * null parent makes this throw.
   */
  public int getIndexInParent()
  {
    View parent = getParent();
    int count = parent.getViewCount();
    for (int i = 0; i < count; i++) {
      if (parent.getView(i) == this) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Moves child position until it overlaps no earlier child, writing the new x and y back into
   * childXOffsets and childYOffsets. Position 0 is left as it is. The outer loop repeats until one
   * full scan over earlier siblings finds no overlap, because every move restarts the scan from
   * the first sibling.
   */
  void placeFloatingView(int layoutSpan, View view, int position)
  {
    if (position == 0) {
      return;
    }
    Rectangle alloc = new Rectangle();
    alloc.x = this.childXOffsets[position];
    alloc.y = this.childYOffsets[position];
    alloc.width = this.childWidths[position];
    alloc.height = this.childHeights[position];
    if (view instanceof BoxMetrics) {}
    if ((view instanceof BoxMetrics) && (!((BoxMetrics) view).isAbsolutelyPositioned())) {}
    // Children for which StyleMetrics.hasTableFloat is true start flush right and step left by
    // each overlapping sibling's width. With a 500 span and a 100-wide child, x starts at 400; an
    // overlapping 150-wide sibling moves it to 250.
    if (StyleMetrics.hasTableFloat(view, getStyleSheet()))
    {
      alloc.x = layoutSpan - alloc.width;
      boolean moved = true;
      while (moved)
      {
        int i = 0;
        while (i < position)
        {
          getView(i);
          Rectangle sibAlloc = new Rectangle(this.childXOffsets[i], this.childYOffsets[i], this.childWidths[i], this.childHeights[i]);
          if (view instanceof BoxMetrics) {}
          if ((!sibAlloc.intersects(alloc)) && (!alloc.contains(sibAlloc)) && (!sibAlloc.contains(alloc)))
          {
            moved = false;
            i++;
            continue;
          }
          // When stepping left would reach x 0 or less, the child drops below the overlapping
          // sibling by that sibling's height and starts again at the right edge.
          if (alloc.x - sibAlloc.width > 0)
          {
            alloc.x -= sibAlloc.width;
            moved = true;
            break;
          }
          alloc.y += sibAlloc.height;
          alloc.x = layoutSpan - alloc.width;
          moved = true;
          break;
        }
      }
      this.childXOffsets[position] = alloc.x;
      this.childYOffsets[position] = alloc.y;
    }
    else
    {
      // All other children start at x 0 and step to the right edge of each overlapping sibling.
      // With a 500 span, a 100-wide child and a 200-wide sibling at x 0, the sum 0 + 100 + 200
      // fits, so x becomes 200.
      alloc.x = 0;
      boolean moved = true;
      while (moved)
      {
        int i = 0;
        while (i < position)
        {
          getView(i);
          Rectangle sibAlloc = new Rectangle(this.childXOffsets[i], this.childYOffsets[i], this.childWidths[i], this.childHeights[i]);
          if (view instanceof BoxMetrics) {}
          if ((!sibAlloc.intersects(alloc)) && (!alloc.contains(sibAlloc)) && (!sibAlloc.contains(alloc)))
          {
            moved = false;
            i++;
            continue;
          }
          if (sibAlloc.x + alloc.width + sibAlloc.width <= layoutSpan)
          {
            alloc.x = sibAlloc.x + sibAlloc.width;
            moved = true;
            break;
          }
          // No room to the right: drop below the sibling and restart at x 0.
          alloc.y += sibAlloc.height;
          alloc.x = 0;
          moved = true;
          break;
        }
      }
      this.childXOffsets[position] = alloc.x;
      this.childYOffsets[position] = alloc.y;
    }
  }

  /**
   * Runs the same collision placement for every child from index 1 on, reading and writing the
   * cached arrays. Only siblings of the same float kind as the moving child count as obstacles.
   * Each inner scan ends with moved false unless it breaks out after a move.
   */
  void layoutFloatingViews(int layoutSpan)
  {
    Rectangle alloc = new Rectangle();
    int placedCount = 0;
    for (int position = 1; position < getViewCount(); position++)
    {
      View view = getView(position);
      alloc.x = this.childXOffsets[position];
      alloc.y = this.childYOffsets[position];
      alloc.width = this.childWidths[position];
      alloc.height = this.childHeights[position];
      if (view instanceof BoxMetrics) {}
      if ((view instanceof BoxMetrics) && (!((BoxMetrics) view).isAbsolutelyPositioned())) {}
      if (StyleMetrics.hasTableFloat(view, getStyleSheet()))
      {
        alloc.x = layoutSpan - alloc.width;
        boolean moved = true;
        while (moved) {
          for (int i = 0; i < position; i++)
          {
            View sib = getView(i);
            Rectangle sibAlloc = new Rectangle(this.childXOffsets[i], this.childYOffsets[i], this.childWidths[i], this.childHeights[i]);
            if (view instanceof BoxMetrics) {}
            if (StyleMetrics.hasTableFloat(sib, getStyleSheet()) && ((sibAlloc.intersects(alloc)) || (alloc.contains(sibAlloc)) || (sibAlloc.contains(alloc))))
            {
              if (alloc.x - sibAlloc.width > 0)
              {
                alloc.x -= sibAlloc.width;
                moved = true;
                break;
              }
              alloc.y += sibAlloc.height;
              alloc.x = layoutSpan - alloc.width;
              moved = true;
              break;
            }
            moved = false;
          }
        }
        this.childXOffsets[position] = alloc.x;
        this.childYOffsets[position] = alloc.y;
      }
      else
      {
        alloc.x = 0;
        boolean moved = true;
        while (moved) {
          for (int i = 0; i < position; i++)
          {
            View sib = getView(i);
            Rectangle sibAlloc = new Rectangle(this.childXOffsets[i], this.childYOffsets[i], this.childWidths[i], this.childHeights[i]);
            if (view instanceof BoxMetrics) {}
            if (StyleMetrics.isFloatedInAncestry(sib, getStyleSheet()) && ((sibAlloc.intersects(alloc)) || (alloc.contains(sibAlloc)) || (sibAlloc.contains(alloc))))
            {
              if (sibAlloc.x + alloc.width + sibAlloc.width <= layoutSpan)
              {
                alloc.x = sibAlloc.x + sibAlloc.width;
                moved = true;
                break;
              }
              alloc.y += sibAlloc.height;
              alloc.x = 0;
              moved = true;
              break;
            }
            moved = false;
          }
        }
        this.childXOffsets[position] = alloc.x;
        this.childYOffsets[position] = alloc.y;
      }
    }
  }

  /**
   * Marks both axes as changed, with this view itself as the child argument being null.
   */
  private void refreshPreferences()
  {
    preferenceChanged(null, true, true);
  }

  /**
   * On the event thread the y-axis preference change is posted at once. Any other thread posts a
   * DeferredPreferenceRefresh for this view so the change runs on the event thread.
   */
  private void refreshPreferencesLater()
  {
    if (SwingUtilities.isEventDispatchThread()) {
      preferenceChanged(null, false, true);
    } else {
      SwingUtilities.invokeLater(new DeferredPreferenceRefresh(this));
    }
  }

  /**
   * Creates one view per child element through the factory and hands each to insertChildViews with
   * index i and 0. Since insertion is posted to the event thread, none of the new views is a child
   * yet when this returns. A null factory creates nothing.
   */
  protected void createChildViews(ViewFactory f)
  {
    if (f == null) {
      return;
    }
    Element elem = getElement();
    int count = elem.getElementCount();
    if (count > 0)
    {
      for (int i = 0; i < count; i++)
      {
        View[] views = new View[1];
        views[0] = f.create(elem.getElement(i));
        insertChildViews(i, 0, views);
      }
    }
  }

  /**
   * The insert runs later on the event dispatch thread. invokeLater keeps posting order, so views
   * created in a loop are inserted in element order.
   */
  protected void insertChildViews(int startOffset, int pos, View[] v)
  {
    SwingUtilities.invokeLater(new DeferredChildInsert(this, startOffset, pos, v));
  }

  /**
   * The specified sizes are invalidated first because they depend on the children. When not
   * loading asynchronously, the superclass builds the children now.
   */
  protected void loadChildren(ViewFactory f)
  {
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    if (!this.asyncLoading)
    {
      super.loadChildren(f);
      return;
    }
    // the children of a document being loaded are built later on the event thread
    SwingUtilities.invokeLater(new DeferredLoadChildren(this, f));
  }

  /**
   * Shrinks the allocation by this class's insets and returns the shared insideAllocation
   * rectangle. For (0,0,300,200) with left 10, right 5, top 8 and bottom 2 the result is
   * (10,8,285,190). A null shape gives null.
   */
  protected Rectangle getInsideAllocation(Shape a)
  {
    if (a != null)
    {
      Rectangle alloc;
      if (a instanceof Rectangle) {
        alloc = (Rectangle) a;
      } else {
        alloc = a.getBounds();
      }
      this.insideAllocation.setBounds(alloc);
      this.insideAllocation.x += getLeftInset();
      this.insideAllocation.y += getTopInset();
      this.insideAllocation.width -= getLeftInset() + getRightInset();
      this.insideAllocation.height -= getTopInset() + getBottomInset();
      return this.insideAllocation;
    }
    return null;
  }

  /**
   * Called by layoutMinorAxis when a right float does not fit beside the right floats already on
   * the row. Walking back from index, each earlier right-float block either leaves room (result
   * plus this child's span is under span, so result is returned) or its span is subtracted. For
   * example, with span 500, rightSum 450 and a 100-wide child, subtracting a 200-wide float gives
   * 250, and 250 + 100 fits.
   */
  int findFloatOffset(int index, int rightSum, int span, int[] spans)
  {
    int result = rightSum;
    for (int i = index; i >= 0; i--)
    {
      View sib = StyleMetrics.findPreviousBlockView(i, this);
      if ((sib != null) && (StyleMetrics.hasTableFloat(sib, getStyleSheet())))
      {
        if (result + spans[index] < span) {
          return result;
        }
        result -= spans[StyleMetrics.getViewIndexInParent(sib)];
      }
    }
    return result;
  }

  /**
   * Computes each child's x offset and width inside span. Each child is sized from its minimum and
   * maximum spans and its CSS width, then placed by tracking how far left floats (leftEdge) and
   * right floats (rightEdge) reach on the current row. Clears, left margins, auto margins,
   * centring and float rows from earlier paragraphs are then applied. The results are stored in
   * the finally block, so they are kept even when an exception ends the pass early.
   */
  protected void layoutMinorAxis(int span, int axis, int[] offsets, int[] spans)
  {
    // Float classification is rebuilt from scratch in every minor pass; layoutMajorAxis later
    // reads these lists.
    this.leftFloatIndices.removeAllElements();
    this.rightFloatIndices.removeAllElements();
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    this.minorLayoutPending = false;
    // For one element name, a zoom factor above 1 shrinks the working span. For example, 1000 at
    // zoom 1.25 becomes 800, so children are laid out in unzoomed units.
    if ((getContainer() != null) && (getElement().getName().equals(unscramble(""))) && (((ContainerComponent) getContainer()).zoomFactor > 1.0)) {
      span = Math.round((float) (span / ((ContainerComponent) getContainer()).zoomFactor));
    }
    this.floatsAbove = false;
    // leftEdge is where the next left-flowing child starts and rightEdge is the width right floats
    // take from the current row. blockBottom sums the preferred heights plus vertical spacing of
    // normal-flow BoxMetrics children. leftFloatBottom and rightFloatBottom estimate how far down
    // the last left and right floats reach.
    int leftEdge = 0;
    int rightEdge = 0;
    int pendingLeft = 0;
    int pendingRight = 0;
    int pendingTop = 0;
    int rightFloatHeight = 0;
    int consumedHeight = 0;
    int lastLeftFloat = -1;
    int lastRightFloat = -1;
    int leftFloatBottom = 0;
    int rightFloatBottom = 0;
    int blockBottom = 0;
    boolean hasFloats = false;
    try
    {
      for (int i = 0; i < offsets.length; i++)
      {
        boolean floatsLeft = false;
        boolean floatsRight = false;
        boolean inline = false;
        View view = getView(i);
        // Comment-only blocks take no width.
        if (StyleMetrics.isCommentOnlyBlock(view))
        {
          offsets[i] = 0;
          spans[i] = 0;
        }
        else if (StyleMetrics.hasFloatStyle(view, getStyleSheet()))
        {
          offsets[i] = 0;
          spans[i] = 0;
        }
        else
        {
          // An inline display child is placed with the float-tracking rules as well, so hasFloats
          // is raised for it too.
          if (StyleMetrics.hasDisplayAttribute(view, getStyleSheet()))
          {
            inline = true;
            hasFloats = true;
          }
          if (StyleMetrics.isFloatedInAncestry(view, getStyleSheet()))
          {
            floatsLeft = true;
            hasFloats = true;
          }
          else if (StyleMetrics.hasTableFloat(view, getStyleSheet()))
          {
            floatsRight = true;
            hasFloats = true;
          }
          // The previous block sibling, used below to decide whether this child continues a float
          // row or starts after a block.
          View sib = StyleMetrics.findPreviousBlockView(i, this);
          AttributeSet viewAttributes = view.getAttributes();
          int minSpan = (int) view.getMinimumSpan(axis);
          int maxSpan = (int) view.getMaximumSpan(axis);
          AttributeSet rules = viewAttributes;
          // Width comes from CSS WIDTH, or from CssName.cssAttr09 when that is absent.
          Object sizeValue = rules.getAttribute(CSS.Attribute.WIDTH);
          if (sizeValue == null) {
            sizeValue = rules.getAttribute(CssName.cssAttr09);
          }
          // A width carrying the percentage marker sets minSpan to that share of span: 50 with
          // span 600 gives 300.
          if ((sizeValue != null) && (sizeValue.toString().trim().indexOf("") != -1))
          {
            minSpan = (int) (Float.parseFloat(sizeValue.toString().trim()
                .substring(0, sizeValue.toString().trim().indexOf(""))) / 100.0F * span);
            // A StyledBlockView or TableView child supplies its own specified width as maxSpan,
            // with -1 falling back to minSpan. A plain view then adds its own left and right
            // insets to that maximum.
            if (view instanceof StyledBlockView)
            {
              maxSpan = (int) ((StyledBlockView) view).getChildSpecifiedWidth(view, span);
              if (maxSpan == -1) {
                maxSpan = minSpan;
              }
            }
            else if (view instanceof TableView)
            {
              maxSpan = (int) ((TableView) view).getChildSpecifiedWidth(view, span);
              if (maxSpan == -1) {
                maxSpan = minSpan;
              }
            }
            else
            {
              maxSpan = minSpan;
            }
            if ((view instanceof StyledBlockView) && (StyleMetrics.isPlainView(view))) {
              maxSpan += ((StyledBlockView) view).getLeftMargin() + ((StyledBlockView) view).getRightMargin();
            }
          }
          else
          {
            // Without a percentage, a specified child width only lowers maxSpan, never raises it.
            float childWidth = getChildSpecifiedWidth(view, span);
            if ((childWidth != -1.0F) && (maxSpan > childWidth)) {
              maxSpan = (int) childWidth;
            }
          }
          // A child narrower than the row is offset by its alignment. With span 600, maxSpan 400
          // and alignment 0.5 it sits at 100. A wider child fills the row but never goes below its
          // minimum.
          if (maxSpan < span)
          {
            offsets[i] = (int) ((span - maxSpan) * view.getAlignment(axis));
            spans[i] = maxSpan;
          }
          else
          {
            offsets[i] = 0;
            spans[i] = Math.max(minSpan, span);
          }
          // Frame sets always take the whole row.
          if (view instanceof FrameSetView)
          {
            offsets[i] = 0;
            spans[i] = span;
          }
          // An absolutely positioned child with an offset attribute is placed at its left position
          // plus left spacing, and skips the float, margin and centring rules that follow.
          if ((view instanceof BoxMetrics) && (((BoxMetrics) view).isAbsolutelyPositioned()))
          {
            if (StyleMetrics.hasOffsetAttribute(view)) {
              offsets[i] = ((BoxMetrics) view).getLeftPosition() + ((BoxMetrics) view).getSpacingLeft();
            }
          }
          else
          {
            // Children that clear nothing start where the left floats end.
            if ((!StyleMetrics.hasClearAttribute(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet()))) {
              offsets[i] = leftEdge;
            }
            // In fit-to-viewport mode, for one element name, a child running past the row is cut
            // to end at span. With offset 50, span 600 and width 580, the width becomes 550.
            if ((getContainer() != null) && (((ContainerComponent) getContainer()).isFitToViewport())
                && (getElement().getName().equalsIgnoreCase(unscramble("")))
                && (offsets[i] + spans[i] >= span)) {
              spans[i] = span - offsets[i];
            }
            AttributeSet elementAttributes = getElement().getAttributes();
            AttributeSet ownAttributes = getAttributes();
            // The same cut applies when this element's own attributes match a particular locally
            // defined value, or when the resolved attributes match one.
            if ((elementAttributes.getAttribute(unscramble("")) != null)
                && (elementAttributes.getAttribute(unscramble("")).equals(unscramble("")))
                && (elementAttributes.isDefined(unscramble("")))
                && (elementAttributes.containsAttribute(unscramble(""), elementAttributes.getAttribute(unscramble("")))))
            {
              if (offsets[i] + spans[i] >= span) {
                spans[i] = span - offsets[i];
              }
            }
            else if ((ownAttributes.getAttribute(unscramble("")) != null)
                && (ownAttributes.getAttribute(unscramble("")).equals(unscramble(""))) && (offsets[i] + spans[i] >= span))
            {
              spans[i] = span - offsets[i];
            }
            if ((getContainer() != null) && (((ContainerComponent) getContainer()).isClipToViewport())
                && (getElement().getName().equalsIgnoreCase(unscramble("")))
                && (offsets[i] + spans[i] >= span)) {
              spans[i] = span - offsets[i];
            }
            // The float-tracking branch runs only after some child in this pass was a float or
            // inline.
            if (hasFloats) {
              if (floatsLeft)
              {
                // Left float: its index is recorded for the major pass and it becomes the last
                // left float seen.
                this.leftFloatIndices.addElement(new Integer(i));
                lastLeftFloat = i;
                if (view instanceof BoxMetrics) {
                  if ((!StyleMetrics.hasClearAttribute(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet()))) {
                    // A non-clearing float is estimated to reach blockBottom plus its preferred
                    // height and vertical spacing. For example, 120 + 80 + 5 + 5 gives 210. A
                    // clearing float stacks below the previous left-float estimate instead.
                    leftFloatBottom = blockBottom + (int) view.getPreferredSpan(View.Y_AXIS) + ((BoxMetrics) view).getSpacingBottom() + ((BoxMetrics) view).getSpacingTop();
                  } else {
                    leftFloatBottom = (int) (leftFloatBottom + (view.getPreferredSpan(View.Y_AXIS) + ((BoxMetrics) view).getSpacingBottom() + ((BoxMetrics) view).getSpacingTop()));
                  }
                }
                // An inline float after a non-right-float block of one element name continues that
                // block's last line. Its x becomes the block's x plus the end of the block's last
                // child: 20 + 100 + 40 gives 160. A block with no children uses its own right
                // edge. The block is cast to CssParagraphView here.
                if ((i > 0) && (sib != null) && (!StyleMetrics.hasTableFloat(sib, getStyleSheet())))
                {
                  View prevBlock = sib;
                  if ((prevBlock.getElement().getName().equals(unscramble(""))) && (inline))
                  {
                    int prevIndex = StyleMetrics.getViewIndexInParent(prevBlock);
                    int prevCount = prevBlock.getViewCount();
                    if (prevCount > 0)
                    {
                      int lastOffset = ((CssParagraphView) prevBlock).getOffset(0, prevCount - 1);
                      int lastSpan = ((CssParagraphView) prevBlock).getSpan(0, prevCount - 1);
                      offsets[i] = offsets[prevIndex] + lastOffset + lastSpan;
                    }
                    else
                    {
                      offsets[i] = offsets[prevIndex] + spans[prevIndex];
                    }
                  }
                }
                // A non-clearing float that overflows the row is narrowed to the remaining room
                // when that room still meets its non-zero minimum and the previous block does not
                // clear. Either way, leftEdge advances past it.
                if ((offsets[i] + spans[i] > span) && (!StyleMetrics.hasClearAttribute(view, getStyleSheet()))
                    && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet())))
                {
                  if ((span - offsets[i] >= minSpan) && (i > 0) && (sib != null) && (!StyleMetrics.hasClearAttributeAlt(sib, getStyleSheet()))
                      && (!StyleMetrics.hasClearAttributeOther(sib, getStyleSheet())) && (minSpan != 0)) {
                    spans[i] = span - offsets[i];
                  }
                  leftEdge += spans[i];
                }
                else if ((!StyleMetrics.hasClearAttribute(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet())))
                {
                  leftEdge += spans[i];
                }
                else
                {
                  leftEdge = spans[i];
                  rightEdge = 0;
                }
                // A row filled exactly is closed: the float is placed flush with the row end and
                // the next child starts at 0.
                if (leftEdge == span)
                {
                  offsets[i] = leftEdge - spans[i];
                  leftEdge = 0;
                }
                else if (leftEdge > span)
                {
                  try
                  {
                    leftEdge = findSpanBreak(this.lastWrapIndex, i, spans, offsets, spans[i], span);
                  }
                  catch (Throwable e)
                  {
                    e.printStackTrace();
                  }
                  offsets[i] = leftEdge;
                  this.lastWrapIndex = i;
                  leftEdge += spans[i];
                }
                // The float's right margin is added after it, so the next child keeps that gap.
                if (view instanceof BoxMetrics) {
                  leftEdge += ((BoxMetrics) view).getSpacingRight();
                }
              }
              else if (floatsRight)
              {
                // Right float: its index is recorded and it becomes the last right float seen; its
                // bottom estimate mirrors the left-float rule above.
                this.rightFloatIndices.addElement(new Integer(i));
                lastRightFloat = i;
                if (view instanceof BoxMetrics) {
                  if ((!StyleMetrics.hasClearAttributeAlt(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet()))) {
                    rightFloatBottom = blockBottom + (int) view.getPreferredSpan(View.Y_AXIS) + ((BoxMetrics) view).getSpacingBottom() + ((BoxMetrics) view).getSpacingTop();
                  } else {
                    rightFloatBottom = (int) (rightFloatBottom + (view.getPreferredSpan(View.Y_AXIS) + ((BoxMetrics) view).getSpacingBottom() + ((BoxMetrics) view).getSpacingTop()));
                  }
                }
                // keepRight stays true only when rightEdge was left as it was; only then is this
                // float's horizontal spacing not added at the end.
                boolean keepRight = true;
                if (i > 0)
                {
                  if ((!StyleMetrics.hasClearAttributeAlt(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet())))
                  {
                    // Fits beside the existing right floats: x is span minus its width minus
                    // rightEdge. With span 600, width 150 and rightEdge 200 it sits at 250, and
                    // rightEdge becomes 350. Otherwise findFloatOffset decides how much of the
                    // right edge it can share.
                    if (spans[i] + rightEdge <= span)
                    {
                      offsets[i] = span - spans[i] - rightEdge;
                    }
                    else
                    {
                      rightEdge = findFloatOffset(i, rightEdge, span, spans);
                      offsets[i] = span - spans[i] - rightEdge;
                    }
                    rightEdge += spans[i];
                    keepRight = false;
                  }
                  else
                  {
                    offsets[i] = span - spans[i];
                    if (spans[i] > rightEdge)
                    {
                      rightEdge = spans[i];
                      keepRight = false;
                    }
                  }
                  // A right edge past the row is pulled back so the float is flush right.
                  if (rightEdge > span)
                  {
                    offsets[i] = span - spans[i];
                    rightEdge = span - spans[i];
                  }
                }
                else
                {
                  offsets[i] = span - spans[i];
                  rightEdge = spans[i];
                  leftEdge = 0;
                  keepRight = false;
                }
                // When left and right floats together fill the row, rightEdge is reset so the next
                // row starts clear.
                if (rightEdge + leftEdge >= span) {
                  rightEdge = 0;
                }
                // Height of this float from the previous major pass, which the childHeights array
                // still holds at this point.
                rightFloatHeight = getSpan(1, i);
                if ((!keepRight) && (view instanceof BoxMetrics)) {
                  rightEdge += ((BoxMetrics) view).getSpacingLeft() + ((BoxMetrics) view).getSpacingRight();
                }
              }
              else if ((!floatsLeft) && (!floatsRight))
              {
                if (StyleMetrics.hasClearAttributeOther(view, getStyleSheet()))
                {
                  leftEdge = 0;
                  rightEdge = 0;
                }
                else if (StyleMetrics.hasClearAttribute(view, getStyleSheet()))
                {
                  leftEdge = 0;
                }
                else if (StyleMetrics.hasClearAttributeAlt(view, getStyleSheet()))
                {
                  rightEdge = 0;
                }
                else
                {
                  // After an inline sibling, or once blockBottom has passed the estimated bottom
                  // of the last left or right float, that float no longer pushes this child aside.
                  if ((sib != null) && (StyleMetrics.hasDisplayAttribute(sib, getStyleSheet()))) {
                    leftEdge = 0;
                  }
                  if ((lastLeftFloat >= 0) && (blockBottom > leftFloatBottom)) {
                    leftEdge = 0;
                  }
                  if ((lastRightFloat >= 0) && (blockBottom > rightFloatBottom)) {
                    rightEdge = 0;
                  }
                  offsets[i] = leftEdge;
                  // Overflow past the row is trimmed when the rest still meets the minimum. With
                  // offset 200, width 500 and span 600, the 100 overflow leaves 400. If the
                  // minimum is larger, the next child starts at 0 instead.
                  if ((offsets[i] + spans[i] > span) && (minSpan <= spans[i] - (offsets[i] + spans[i] - span))) {
                    spans[i] -= offsets[i] + spans[i] - span;
                  } else if ((offsets[i] + spans[i] > span) && (minSpan > spans[i] - (offsets[i] + spans[i] - span))) {
                    leftEdge = 0;
                  }
                  // The same trim against the right floats' edge. With rightEdge 150, offset 200
                  // and width 400, the limit is 450, so the width becomes 250 if the minimum
                  // allows it.
                  if ((offsets[i] + spans[i] > span - rightEdge) && (minSpan <= spans[i] - (offsets[i] + spans[i] - (span - rightEdge)))) {
                    spans[i] -= offsets[i] + spans[i] - (span - rightEdge);
                  } else if ((offsets[i] + spans[i] > span)
                      && (minSpan > spans[i] - (offsets[i] + spans[i] - (span - rightEdge)))) {
                    leftEdge = 0;
                  }
                  if (view instanceof BoxMetrics) {
                    // The block's preferred height and vertical spacing extend blockBottom, which
                    // the float-bottom estimates are compared with.
                    blockBottom = (int) (blockBottom + (view.getPreferredSpan(View.Y_AXIS) + ((BoxMetrics) view).getSpacingBottom() + ((BoxMetrics) view).getSpacingTop()));
                  }
                  // With no active left or right float, that side's bottom estimate is moved up to
                  // blockBottom.
                  if (leftEdge == 0) {
                    leftFloatBottom = blockBottom;
                  }
                  if (rightEdge == 0) {
                    rightFloatBottom = blockBottom;
                  }
                }
              }
              else
              {
                if ((i > 0) && (sib != null) && (StyleMetrics.hasTableFloat(sib, getStyleSheet())))
                {
                  if ((!StyleMetrics.hasClearAttributeAlt(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet())))
                  {
                    if ((spans[i] > span - rightEdge) && (spans[i] - rightEdge >= minSpan))
                    {
                      spans[i] -= rightEdge;
                      offsets[i] -= rightEdge;
                      consumedHeight += getSpan(1, i);
                    }
                  }
                  else
                  {
                    rightEdge = 0;
                    this.floatRunExtent = 0;
                  }
                }
                else if ((i > 0) && (sib != null) && (StyleMetrics.isFloatedInAncestry(sib, getStyleSheet()))
                    && (!StyleMetrics.hasDisplayAttribute(sib, getStyleSheet())))
                {
                  if ((!StyleMetrics.hasClearAttribute(view, getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet())))
                  {
                    View prevBlock = sib;
                    if ((prevBlock instanceof BoxMetrics) && ((this.floatRunExtent > 0) || (leftEdge > 0)))
                    {
                      offsets[i] += ((BoxMetrics) prevBlock).getSpacingRight();
                      this.floatRunExtent += ((BoxMetrics) prevBlock).getSpacingRight();
                    }
                  }
                  else
                  {
                    leftEdge = 0;
                    this.floatRunExtent = 0;
                  }
                }
                if ((sib != null) && (StyleMetrics.hasDisplayAttribute(sib, getStyleSheet())))
                {
                  offsets[i] = 0;
                  leftEdge = 0;
                }
                else
                {
                  if (rightEdge + leftEdge + spans[i] > span) {
                    if (span - leftEdge - rightEdge >= minSpan)
                    {
                      consumedHeight += getSpan(1, i);
                      if (rightFloatHeight >= consumedHeight)
                      {
                        spans[i] = span - leftEdge - rightEdge;
                      }
                      else
                      {
                        rightFloatHeight = 0;
                        rightEdge = 0;
                        consumedHeight = 0;
                      }
                    }
                    else
                    {
                      offsets[i] = leftEdge - spans[i];
                      leftEdge = spans[i];
                      this.floatRunExtent = spans[i];
                    }
                  }
                  int previousLeftEdge = leftEdge;
                  leftEdge = spans[i];
                  this.floatRunExtent += spans[i];
                  if (leftEdge < span)
                  {
                    offsets[i] = leftEdge - spans[i];
                    leftEdge -= spans[i];
                  }
                  else if (leftEdge == span)
                  {
                    offsets[i] = leftEdge - spans[i];
                    leftEdge = 0;
                  }
                  else if (leftEdge > span)
                  {
                    int wrapOffset = 0;
                    offsets[i] = wrapOffset;
                    this.lastWrapIndex = i;
                    leftEdge = wrapOffset + spans[i];
                  }
                  View precedingFloat = StyleMetrics.getNextBlockView(view);
                  if (precedingFloat != null)
                  {
                    int floatIndex = StyleMetrics.getViewIndexInParent(precedingFloat);
                    if ((precedingFloat.getPreferredSpan(View.Y_AXIS) > StyleMetrics.getSpanBetween(i, floatIndex, this))
                        && (StyleMetrics.isFloatedInAncestry(precedingFloat, getStyleSheet())) && (!StyleMetrics.hasClearAttribute(view, getStyleSheet()))
                        && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet()))
                        && (offsets[floatIndex] + spans[floatIndex] + spans[i] - offsets[floatIndex] - spans[floatIndex] <= span)
                        && (spans[i] - offsets[floatIndex] - spans[floatIndex] > view.getMinimumSpan(View.X_AXIS)))
                    {
                      offsets[i] = offsets[floatIndex] + spans[floatIndex];
                      if ((precedingFloat instanceof BoxMetrics) && ((this.floatRunExtent > 0) || (leftEdge > 0)))
                      {
                        offsets[i] += ((BoxMetrics) precedingFloat).getSpacingRight();
                        this.floatRunExtent += ((BoxMetrics) precedingFloat).getSpacingRight();
                      }
                      if (spans[i] + offsets[floatIndex] + spans[floatIndex] > span) {
                        spans[i] = spans[i] - offsets[floatIndex] - spans[floatIndex];
                      }
                      leftEdge = offsets[i] + spans[i];
                      this.floatRunExtent = offsets[i] + spans[i];
                    }
                  }
                }
              }
            }
            // Left margins are applied after float placement. edgeBefore keeps the left edge as it
            // was before any margin was added.
            AttributeSet elementRules = view.getElement().getAttributes();
            int edgeBefore = leftEdge;
            if (view instanceof BoxMetrics)
            {
              int leftSpacing = ((BoxMetrics) view).getSpacingLeft();
              try
              {
                String marginValue = null;
                // A percentage left margin is taken from CssName.cssAttr05, from the view
                // attributes when the element also defines it locally, otherwise from the
                // element's own attributes.
                if ((viewAttributes.getAttribute(CssName.cssAttr05) != null)
                    && (viewAttributes.getAttribute(CssName.cssAttr05).toString().indexOf("") != -1)
                    && (elementRules.isDefined(CssName.cssAttr05))) {
                  marginValue = viewAttributes.getAttribute(CssName.cssAttr05).toString().trim();
                } else if ((elementRules.getAttribute(CssName.cssAttr05) != null)
                    && (elementRules.getAttribute(CssName.cssAttr05).toString().indexOf("") != -1)
                    && (elementRules.isDefined(CssName.cssAttr05))) {
                  marginValue = elementRules.getAttribute(CssName.cssAttr05).toString().trim();
                }
                if (marginValue != null)
                {
                  int percent = (int) Float.parseFloat(marginValue.substring(0, marginValue.indexOf("")));
                  // For a normal-flow child, a percentage margin sets x when it reaches past the
                  // floats: 10 percent of 600 is 60 in integer arithmetic. Otherwise the child
                  // stays at the float edge when it fits there. A left float is shifted right by
                  // the percentage instead.
                  if ((!floatsLeft) && (!floatsRight))
                  {
                    if (percent * span / 100 > edgeBefore)
                    {
                      offsets[i] = percent * span / 100;
                      this.floatRunExtent += percent * span / 100;
                    }
                    else if (edgeBefore + spans[i] < span)
                    {
                      offsets[i] = edgeBefore;
                    }
                  }
                  else if (!floatsRight)
                  {
                    offsets[i] += percent * span / 100;
                    leftEdge += leftSpacing;
                  }
                }
                else if ((leftSpacing != 0) && (leftSpacing != -1))
                {
                  if ((!floatsLeft) && (!floatsRight))
                  {
                    if (leftSpacing > edgeBefore)
                    {
                      offsets[i] = leftSpacing;
                      if ((spans[i] < leftSpacing) && (offsets[i] + spans[i] > span - rightEdge)) {
                        spans[i] -= span - (offsets[i] + spans[i]);
                      } else if (offsets[i] + spans[i] > span - rightEdge) {
                        spans[i] -= leftSpacing;
                      }
                    }
                    else if (leftSpacing < -1)
                    {
                      offsets[i] += leftSpacing;
                    }
                  }
                  else if (!floatsRight)
                  {
                    offsets[i] += leftSpacing;
                    leftEdge += leftSpacing;
                  }
                }
              }
              catch (Throwable t)
              {
                t.printStackTrace();
              }
              // Final trim so the child ends at span, unless it follows an inline sibling while
              // not itself a float, or the rest is under its minimum.
              if ((offsets[i] + spans[i] > span) && (span - offsets[i] >= minSpan)
                  && ((sib == null) || (floatsLeft) || (floatsRight) || (!StyleMetrics.hasDisplayAttribute(sib, getStyleSheet())))) {
                spans[i] = span - offsets[i];
              }
            }
            // Auto margins centre the child: span 600 and width 400 give x 100.
            if ((StyleMetrics.isAutoMargin(view)) && (StyleMetrics.isAutoMargin(view)) && (!StyleMetrics.hasDisplayAttribute(view, getStyleSheet())))
            {
              if (span > spans[i]) {
                offsets[i] = (int) ((span - spans[i]) * 0.5);
              }
            }
            else if ((StyleMetrics.isAutoMargin(view)) && (!StyleMetrics.hasDisplayAttribute(view, getStyleSheet())))
            {
              if (view instanceof BoxMetrics)
              {
                int rightSpacing = ((BoxMetrics) view).getSpacingRight();
                if ((span > spans[i]) && (rightSpacing != -1)) {
                  offsets[i] = span - spans[i] - rightSpacing;
                }
              }
            }
            else if (((StyleMetrics.isCentered(elementRules, getStyleSheet())) || (StyleMetrics.isCentered(viewAttributes, getStyleSheet()))
                || (StyleMetrics.isCentered(view.getParent().getElement().getAttributes(), getStyleSheet()))
                || (StyleMetrics.isCentered(view.getParent().getAttributes(), getStyleSheet())))
                && ((StyleMetrics.hasTag(elementRules, HTML.Tag.TABLE)) || (StyleMetrics.isCentered(getElement().getAttributes(), getStyleSheet()))
                || (StyleMetrics.isCentered(getAttributes(), getStyleSheet())))
                && (((!floatsLeft) && (!floatsRight)) || (StyleMetrics.hasDisplayAttribute(view, getStyleSheet()))) && (span > spans[i]))
            {
              // An inline child is grouped with the following inline siblings while their widths
              // plus left and right spacing stay within span. The group is then centred as a unit:
              // a 300-wide group in a 600 span starts at 150.
              if (StyleMetrics.hasDisplayAttribute(view, getStyleSheet()))
              {
                offsets[i] = (int) ((span - spans[i]) * 0.5);
                View runView = view;
                int runWidth = spans[i];
                if (view instanceof BoxMetrics) {
                  runWidth += ((BoxMetrics) view).getSpacingLeft() + ((BoxMetrics) view).getSpacingRight();
                }
                int runCount = 0;
                Vector run = new Vector<>();
                run.addElement(view);
                // collect the following inline siblings that still fit on the line
                while (((runView = StyleMetrics.findNextBlockView2(StyleMetrics.getViewIndexInParent(runView), runView.getParent())) != null) && (StyleMetrics.hasDisplayAttribute(runView, getStyleSheet())))
                {
                  runWidth += spans[StyleMetrics.getViewIndexInParent(runView)] + ((BoxMetrics) runView).getSpacingLeft() + ((BoxMetrics) runView).getSpacingRight();
                  if (runWidth > span) {
                    break;
                  }
                  run.addElement(runView);
                  runCount++;
                }
                int runOffset = 0;
                int runStart = (int) (span * 0.5 - runWidth * 0.5);
                if ((runStart > 0) && (span > runStart + runWidth))
                {
                  for (int k = run.size() - 1; k >= 0; k--)
                  {
                    View member = (View) run.elementAt(k);
                    int memberIndex = StyleMetrics.getViewIndexInParent(member);
                    float leftSpace = 0.0F;
                    float rightSpace = 0.0F;
                    if (member instanceof BoxMetrics)
                    {
                      leftSpace = ((BoxMetrics) member).getSpacingLeft();
                      rightSpace = ((BoxMetrics) member).getSpacingRight();
                    }
                    offsets[memberIndex] = (int) (runStart + runOffset + leftSpace);
                    runOffset = (int) (runOffset + (spans[memberIndex] + leftSpace + rightSpace));
                    runCount++;
                  }
                }
                else
                {
                  offsets[i] = (int) ((span - spans[i]) * 0.5);
                }
              }
              else
              {
                // A block child is centred within the room right of the left floats: (600 + 100 -
                // 300) / 2 gives 200.
                offsets[i] = (int) ((span + leftEdge - spans[i]) * 0.5);
              }
            }
            // A paragraph rearranges its own line views once its x position and width are settled.
            if (view instanceof CssParagraphView) {
              ((CssParagraphView) view).repositionAllViews();
            }
            // Once a paragraph with floats has appeared, each later child is fitted around those
            // floats and trimmed to the row again.
            if (this.floatsAbove)
            {
              adjustFloatRow(this, i, span, offsets, spans, view);
              if ((offsets[i] + spans[i] > span) && (span - offsets[i] >= minSpan)) {
                spans[i] = span - offsets[i];
              }
            }
            if ((view instanceof CssParagraphView) && (((CssParagraphView) view).hasFloats)) {
              this.floatsAbove = true;
            }
            // Fixed-positioned children are moved by their left inset offset.
            if ((view instanceof BoxMetrics) && (((BoxMetrics) view).isFixedPositioned())) {
              offsets[i] += StyleMetrics.getLeftInsetOffset(view);
            }
            // Print boxes and paragraphs keep their right margin inside the row. With offset 50,
            // width 540, right margin 20 and span 600, the width shrinks by 10 to 530.
            if (view instanceof PrintBoxView)
            {
              int rightSpacing = ((PrintBoxView) view).getSpacingRight();
              if ((offsets[i] + spans[i] + rightSpacing > span) && (rightSpacing > 0)) {
                spans[i] += span - offsets[i] - spans[i] - rightSpacing;
              }
            }
            if (view instanceof CssParagraphView)
            {
              int rightSpacing = ((CssParagraphView) view).getSpacingRight();
              if ((offsets[i] + spans[i] + rightSpacing > span) && (rightSpacing > 0)) {
                spans[i] += span - offsets[i] - spans[i] - rightSpacing;
              }
            }
          }
        }
      }
      // The pass's arrays become the cached x geometry that getOffset, getSpan, the float helpers
      // and layoutMajorAxis read.
      this.childWidths = spans;
      this.childXOffsets = offsets;
      this.layoutWidth = span;
    }
    catch (Throwable t)
    {
      return;
    }
    finally
    {
      this.childWidths = spans;
      this.childXOffsets = offsets;
      this.layoutWidth = span;
    }
  }

  /**
   * Runs adjustFloatRow for every CssParagraphView child. adjustFloatRow itself returns at once
   * unless floatsAbove is set.
   */
  protected void adjustFloatChildren(int span, int[] offsets, int[] spans)
  {
    CssParagraphView paragraph = null;
    int unusedIndex = -1;
    for (int i = 0; i < getViewCount(); i++) {
      if (getView(i) instanceof CssParagraphView)
      {
        paragraph = (CssParagraphView) getView(i);
        adjustFloatRow(this, i, span, offsets, spans, paragraph);
      }
    }
  }

  /**
   * Fits child at index around the floats declared by earlier paragraph siblings, changing offsets
   * and spans in place. Nothing happens for the first child or before any floating paragraph was
   * seen. Exceptions are printed and the pass goes on.
   */
  protected void adjustFloatRow(View parent, int index, int span, int[] offsets, int[] spans, View child)
  {
    if (!this.floatsAbove) {
      return;
    }
    if (index == 0) {
      return;
    }
    try
    {
      Vector leftRects = new Vector<>();
      Vector rightRects = new Vector<>();
      parent.getViewCount();
      int unusedPosition = 0;
      float minimumSpan = child.getMinimumSpan(View.X_AXIS);
      int unusedCount = 0;
      // Float rectangles are collected from each earlier paragraph's leftFloats and rightFloats
      // and moved down by that paragraph's offset in the parent, so all rectangles share the
      // parent's coordinates.
      for (int j = 0; j < index; j++)
      {
        View sibling = parent.getView(j);
        if (sibling instanceof CssParagraphView)
        {
          CssParagraphView paragraph = (CssParagraphView) sibling;
          int paragraphOffset = paragraph.getOffsetInParent();
          for (int k = 0; k < paragraph.leftFloats.size(); k++)
          {
            Rectangle floatBounds = (Rectangle) paragraph.leftFloats.elementAt(k);
            Rectangle r = new Rectangle(floatBounds.x, floatBounds.y, floatBounds.width, floatBounds.height);
            r.y += paragraphOffset;
            leftRects.addElement(r);
          }
          for (int k = 0; k < paragraph.rightFloats.size(); k++)
          {
            Rectangle floatBounds = (Rectangle) paragraph.rightFloats.elementAt(k);
            Rectangle r = new Rectangle(floatBounds.x, floatBounds.y, floatBounds.width, floatBounds.height);
            r.y += paragraphOffset;
            rightRects.addElement(r);
          }
        }
      }
      int unusedShift = 0;
      // Gaps recorded by a previous call are undone first so repeated passes do not pile up. For
      // example, offset 120 with gap 80 becomes 40 and the width grows by 80; both gaps are then
      // zeroed.
      if (child instanceof CssParagraphView)
      {
        if (offsets[index] > ((CssParagraphView) child).topBlockGap) {
          offsets[index] -= ((CssParagraphView) child).topBlockGap;
        } else {
          offsets[index] = 0;
        }
        spans[index] += ((CssParagraphView) child).topBlockGap;
        ((CssParagraphView) child).topBlockGap = 0;
        ((CssParagraphView) child).rightBlockGap = 0;
      }
      for (int k = 0; k < leftRects.size(); k++)
      {
        int unusedDelta = 0;
        int childTop;
        if (child instanceof CssParagraphView) {
          childTop = ((CssParagraphView) child).getOffsetInParent();
        } else {
          childTop = getOffset(1, index);
        }
        Rectangle r = (Rectangle) leftRects.elementAt(k);
        // A left float counts when it leaves at least the child's minimum width to its right and
        // its bottom reaches the child's top.
        if ((r.x + r.width < span) && (!(span - (r.x + r.width) < minimumSpan)) && (r.y + r.height >= childTop))
        {
          View previous = StyleMetrics.findPreviousBlockView(index, parent);
          if ((previous != null) && (previous instanceof CssParagraphView))
          {
            int previousIndex = StyleMetrics.getViewIndexInParent(previous);
            if ((!StyleMetrics.hasClearAttribute(getView(index), getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(getView(index), getStyleSheet())))
            {
              // The child follows the previous paragraph's accumulated span, and the shift is
              // remembered as topBlockGap. With previous offset 0 and accumulated 150 it moves to
              // 150. A 450-wide child in a 500 span then overruns by 100, recorded as
              // rightBlockGap, and is cut to 350.
              int accumulated = (int) ((CssParagraphView) previous).accumulatedSpan;
              if (child instanceof CssParagraphView) {
                ((CssParagraphView) child).topBlockGap = offsets[previousIndex] + accumulated;
              }
              offsets[index] = offsets[previousIndex] + accumulated;
              if (offsets[index] + spans[index] > span)
              {
                if (child instanceof CssParagraphView) {
                  ((CssParagraphView) child).rightBlockGap = spans[index] - (span - offsets[index]);
                }
                spans[index] = span - offsets[index];
              }
            }
          }
          else if ((!StyleMetrics.hasClearAttribute(getView(index), getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(getView(index), getStyleSheet())))
          {
            // When the previous block is not a paragraph, the child takes that block's x and is
            // trimmed to the row.
            if (previous != null)
            {
              offsets[index] = offsets[StyleMetrics.getViewIndexInParent(previous)];
              if (offsets[index] + spans[index] > span) {
                spans[index] = span - offsets[index];
              }
            }
            else if (offsets[index] + spans[index] > span)
            {
              spans[index] = span - offsets[index];
            }
          }
        }
      }
      for (int k = 0; k < rightRects.size(); k++)
      {
        int unusedDelta = 0;
        int childTop;
        if (child instanceof CssParagraphView) {
          childTop = ((CssParagraphView) child).getOffsetInParent();
        } else {
          childTop = getOffset(1, index);
        }
        Rectangle r = (Rectangle) rightRects.elementAt(k);
        // Right floats are handled with the same reach test, but they narrow the child instead of
        // moving it.
        if ((r.x + r.width < span) && (!(span - (r.x + r.width) < minimumSpan)) && (r.y + r.height >= childTop))
        {
          View previous = StyleMetrics.findPreviousBlockView(index, parent);
          if ((previous != null) && (previous instanceof CssParagraphView))
          {
            if ((!StyleMetrics.hasClearAttributeAlt(getView(index), getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(getView(index), getStyleSheet())))
            {
              int previousIndex = StyleMetrics.getViewIndexInParent(previous);
              int accumulated = (int) ((CssParagraphView) parent.getView(previousIndex)).accumulatedOffset;
              // The previous paragraph's accumulated offset is kept free on the right: span 600,
              // accumulated 120, offset 0 and width 550 give width 480. Without that offset, the
              // child is cut to end where the previous paragraph ends.
              if ((accumulated > 0) && (offsets[index] + spans[index] > span - accumulated))
              {
                spans[index] = span - accumulated - offsets[index];
              }
              else if (offsets[index] + spans[index] > offsets[previousIndex] + spans[previousIndex])
              {
                if (child instanceof CssParagraphView) {}
                spans[index] -= offsets[index] + spans[index] - (offsets[previousIndex] + spans[previousIndex]);
              }
            }
          }
          else if ((!StyleMetrics.hasClearAttributeAlt(getView(index), getStyleSheet())) && (!StyleMetrics.hasClearAttributeOther(getView(index), getStyleSheet())) && (previous != null))
          {
            // When the previous block is not a paragraph, the child simply takes that block's
            // width.
            spans[index] = spans[StyleMetrics.getViewIndexInParent(previous)];
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Gives the x at which a wrapped left float should start. A start past the arrays gives 0, and
   * -1 stands for the first child.
   */
  int findSpanBreak(int start, int index, int[] spans, int[] offsets, int childSpan, int span)
  {
    if (start >= spans.length) {
      return 0;
    }
    if (start == -1) {
      start = 0;
    }
    int total = 0;
    int unused = 0;
    int end = 0;
    for (int i = start; (i < end) && (i <= spans.length) && (i <= offsets.length); i++) {
      total += spans[i];
    }
    if (start == end) {
      total = spans[start];
    }
    // A total that exactly fills the row with the child is kept. One that overflows gives 0, so
    // the child starts a new row at the left.
    if (total + childSpan == span) {
      return total;
    }
    if (total + childSpan > span) {
      return 0;
    }
    return total;
  }

  public int getResizeWeight(int axis)
  {
    return super.getResizeWeight(axis);
  }

  public float getAlignment(int axis)
  {
    return super.getAlignment(axis);
  }

  /**
   * Returns the bottom (offset plus span) of the last child counted in [start, end), plus the top
   * and bottom insets, or the specified height when that is larger. Floating or inline DIV
   * children are skipped unless they carry one of the three clear checks. A start past the arrays
   * or an end beyond them gives 0.
   */
  int maxChildEndTo(int start, int end, int[] offsets, int[] spans)
  {
    if (start >= offsets.length) {
      return 0;
    }
    if (end > offsets.length) {
      return 0;
    }
    if (start == -1) {
      start = 0;
    }
    int extent = 0;
    for (int i = start; (i < end) && (i <= offsets.length) && (i <= spans.length); i++)
    {
      View child = getView(i);
      if ((StyleMetrics.hasTag(child.getElement(), HTML.Tag.DIV))
          && ((StyleMetrics.isFloatingOrInline(child.getAttributes(), getStyleSheet())) || (StyleMetrics.isTableFloatAligned(child.getAttributes(), getStyleSheet()))))
      {
        if ((!StyleMetrics.hasClearDeclaration(child.getAttributes(), getStyleSheet())) && (!StyleMetrics.hasClearProperty(child.getAttributes(), getStyleSheet()))
            && (!StyleMetrics.hasClearValue(child.getAttributes(), getStyleSheet()))) {
          continue;
        }
        if ((!StyleMetrics.hasClearDeclaration(child.getAttributes(), getStyleSheet())) && (!StyleMetrics.hasClearProperty(child.getAttributes(), getStyleSheet()))
            && (StyleMetrics.hasClearValue(child.getAttributes(), getStyleSheet()))) {}
      }
      extent = offsets[i] + spans[i];
      if (child instanceof PrintBoxView) {}
      if (child instanceof CssParagraphView) {}
    }
    int total = extent + getBottomInset() + getTopInset();
    float height = getSpecifiedHeight();
    if ((height != -1.0F) && (height > total)) {
      return (int) height;
    }
    return total;
  }

  /**
   * Estimates the height needed for children in [start, end) from the given offsets and spans. It
   * counts only visible children that are not absolutely positioned, except for one element name
   * where absolute ones count too. A bad range gives 0, and a start of -1 means 0.
   */
  int computeRequiredSpan(int start, int end, int[] offsets, int[] spans)
  {
    if (start >= offsets.length) {
      return 0;
    }
    if (end > offsets.length) {
      return 0;
    }
    if (start == -1) {
      start = 0;
    }
    int extent = 0;
    for (int i = start; i < end; i++)
    {
      View view = getView(i);
      if ((i >= offsets.length) || (i >= spans.length)) {
        break;
      }
      if ((view.isVisible()) && ((!(view instanceof BoxMetrics)) || (!((BoxMetrics) view).isAbsolutelyPositioned())))
      {
        if ((!StyleMetrics.isFloatedInAncestry(view, getStyleSheet())) && (!StyleMetrics.hasTableFloat(view, getStyleSheet())))
        {
          if ((!(view instanceof BoxMetrics)) || (!((BoxMetrics) view).isAbsolutelyPositioned()) || (getElement().getName().equals(unscramble(""))))
          {
            extent += offsets[i];
            if (view instanceof BoxMetrics)
            {
              if (i == 0) {
                extent += ((BoxMetrics) view).getSpacingTop();
              }
              // Between adjacent boxes only the larger of the previous bottom margin and the
              // current top margin is added. A 12 bottom and an 8 top add 12.
              if ((i > 0) && (getView(i - 1) instanceof BoxMetrics))
              {
                int previousBottom = ((BoxMetrics) getView(i - 1)).getSpacingBottom();
                int currentTop = ((BoxMetrics) view).getSpacingTop();
                if (previousBottom > currentTop) {
                  extent += previousBottom;
                } else {
                  extent += currentTop;
                }
              }
              if ((i == end - 1) && (view instanceof BoxMetrics)) {
                extent += ((BoxMetrics) view).getSpacingBottom();
              }
            }
            if (offsets[i] + spans[i] > extent) {
              extent = offsets[i] + spans[i];
            }
          }
        }
        else if ((offsets[i] + spans[i] > extent) && ((!(view instanceof BoxMetrics)) || (!((BoxMetrics) view).isAbsolutelyPositioned())
            || (getElement().getName().equals(unscramble("")))))
        {
          extent = offsets[i] + spans[i];
          if (view instanceof BoxMetrics) {
            extent = extent + ((BoxMetrics) view).getSpacingTop() + ((BoxMetrics) view).getSpacingBottom();
          }
        }
      }
    }
    // The insets are always added, and one element name adds its own margins too. A specified
    // height plus insets wins when it is larger.
    int total = extent + getBottomMargin() + getTopMargin();
    if (getElement().getName().equals(unscramble(""))) {
      total = total + getSpacingBottom() + getSpacingTop();
    }
    float height = getSpecifiedHeight() + getBottomMargin() + getTopMargin();
    if ((height != -1.0F) && (height > total)) {
      return (int) height;
    }
    return total;
  }

  /**
   * Largest child bottom (offset plus span) in [start, end), plus the top and bottom insets, or
   * the specified height plus insets if larger. Absolutely positioned children are ignored except
   * under one element name.
   */
  int computeMinorSpan(int start, int end, int[] offsets, int[] spans)
  {
    if (start >= offsets.length) {
      return 0;
    }
    if (end > offsets.length) {
      return 0;
    }
    if (start == -1) {
      start = 0;
    }
    int extent = 0;
    for (int i = start; i < end; i++)
    {
      View view = getView(i);
      if ((i > offsets.length) || (i > spans.length)) {
        break;
      }
      if ((offsets[i] + spans[i] > extent)
          && ((!(view instanceof BoxMetrics)) || (!((BoxMetrics) view).isAbsolutelyPositioned()) || (getElement().getName().equals(unscramble("")))))
      {
        extent = offsets[i] + spans[i];
        if (view instanceof BoxMetrics) {}
        if (view instanceof PrintBoxView) {}
        if (view instanceof CssParagraphView) {}
      }
    }
    int total = extent + getBottomMargin() + getTopMargin();
    float height = getSpecifiedHeight() + getBottomMargin() + getTopMargin();
    if ((height != -1.0F) && (height > total)) {
      return (int) height;
    }
    return total;
  }

  /**
   * Largest value in [start, end), never below 0: [3, 9, 4] gives 9, and an empty range gives 0.
   */
  int computeMaxSpan(int start, int end, int[] values)
  {
    if (start == -1) {
      start = 0;
    }
    int max = 0;
    for (int i = start; i < end; i++) {
      if (values[i] > max) {
        max = values[i];
      }
    }
    return max;
  }

  /**
   * Like computeMaxSpan but for child ends (offset plus span), seeded with the caller's max.
   */
  int maxChildSpanTo(int start, int end, int[] offsets, int[] spans, int max)
  {
    if (start == -1) {
      start = 0;
    }
    for (int i = start; i < end; i++) {
      if (offsets[i] + spans[i] > max) {
        max = offsets[i] + spans[i];
      }
    }
    return max;
  }

  /**
   * Moves child index right past each earlier sibling it overlaps and narrows it by that sibling's
   * width: x 0 and width 400 past a 150-wide sibling become x 150 and width 250. It writes
   * childXOffsets and childWidths. It returns the child's y as soon as narrowing would break the
   * sibling's minimum or run past layoutWidth, and returns 0 when every overlap was absorbed.
   */
  int findFloatPosition(int start, int index)
  {
    int x = this.childXOffsets[index];
    int y = this.childYOffsets[index];
    int width = this.childWidths[index];
    int height = this.childHeights[index];
    Rectangle target = new Rectangle(x, y, width, height);
    for (int i = start; i < index; i++)
    {
      View sib = getView(i);
      int sibX = this.childXOffsets[i];
      int sibY = this.childYOffsets[i];
      int sibWidth = this.childWidths[i];
      int sibHeight = this.childHeights[i];
      // For the two image-float shapes of sibling, the obstacle size is the preferred size of an
      // inner view rather than the sibling's cached size.
      if (StyleMetrics.isFloatingImageParagraph(sib))
      {
        sibWidth = (int) sib.getView(0).getView(0).getPreferredSpan(View.X_AXIS);
        sibHeight = (int) sib.getView(0).getView(0).getPreferredSpan(View.Y_AXIS);
      }
      else if (StyleMetrics.isImageFloatBlock(sib))
      {
        sibWidth = (int) sib.getView(0).getView(1).getPreferredSpan(View.X_AXIS);
        sibHeight = (int) sib.getView(0).getView(1).getPreferredSpan(View.Y_AXIS);
      }
      if (new Rectangle(sibX, sibY, sibWidth, sibHeight).intersects(target))
      {
        if ((!(this.childWidths[index] - sibWidth >= sib.getMinimumSpan(View.X_AXIS)))
            || (this.childXOffsets[index] + sibWidth + this.childWidths[index] - sibWidth > this.layoutWidth)) {
          return this.childYOffsets[index];
        }
        this.childXOffsets[index] += sibWidth;
        this.childWidths[index] = this.childWidths[index] - sibWidth;
      }
    }
    return 0;
  }

  /**
   * The specified height when set. Otherwise the bottom of the last non-float child from the
   * cached y geometry: a last such child at y 300 with height 50 gives 350.
   */
  float totalSpan()
  {
    float height = getSpecifiedHeight();
    if (height != -1.0F) {
      return height;
    }
    float total = 0.0F;
    for (int i = 0; i < getViewCount(); i++)
    {
      View view = getView(i);
      if ((!StyleMetrics.isFloatedInAncestry(view, getStyleSheet())) && (!StyleMetrics.hasTableFloat(view, getStyleSheet()))) {
        total = getSpan(1, i) + getOffset(1, i);
      }
    }
    return total;
  }

  /**
   * Pushes y below each earlier sibling that is not absolutely positioned, when the sibling
   * overlaps the child's cached box by more than 10 pixels and reaches y. A sibling at y 100 with
   * height 60 turns y 120 into 160. It uses the shared floatRect and siblingRect.
   */
  int computeFloatBottom(int start, int index, int[] offsets, int[] spans, int y)
  {
    if (start == -1) {
      start = 0;
    }
    this.floatRect.x = this.childXOffsets[index];
    this.floatRect.y = y;
    this.floatRect.width = this.childWidths[index];
    this.floatRect.height = this.childHeights[index];
    for (int i = start; i < index; i++) {
      if ((!(getView(i) instanceof BoxMetrics)) || (!((BoxMetrics) getView(i)).isAbsolutelyPositioned()))
      {
        this.siblingRect.x = this.childXOffsets[i];
        this.siblingRect.y = this.childYOffsets[i];
        this.siblingRect.width = this.childWidths[i];
        this.siblingRect.height = this.childHeights[i];
        if ((this.siblingRect.height != 0) && (this.siblingRect.width != 0) && (this.floatRect.width != 0) && (this.floatRect.height != 0)
            && (this.siblingRect.intersection(this.floatRect).width > 10) && (this.siblingRect.y + this.siblingRect.height >= y)) {
          y = this.siblingRect.y + this.siblingRect.height;
        }
      }
    }
    return y;
  }

  /**
   * Top for a child with no visible previous block. Index 0 just keeps its offset. Otherwise
   * earlier siblings are scanned nearest first, each made taller by its bottom margin plus this
   * child's top margin. The first one overlapping the child's column returns its bottom: y 40,
   * height 100 and margins 10 and 5 give 155. Earlier siblings are cast to BoxMetrics.
   */
  int computeFloatTop(int index, int[] spans, int[] offsets)
  {
    if (index == 0) {
      return offsets[0];
    }
    int top = 0;
    this.floatRect.x = this.childXOffsets[index];
    this.floatRect.y = top;
    this.floatRect.width = this.childWidths[index];
    this.floatRect.height = this.childHeights[index];
    for (int i = index - 1; i >= 0; i--)
    {
      int pos = i;
      if (pos == index) {
        break;
      }
      if ((!(getView(pos) instanceof BoxMetrics)) || (!((BoxMetrics) getView(pos)).isAbsolutelyPositioned()))
      {
        this.siblingRect.x = this.childXOffsets[pos];
        this.siblingRect.y = this.childYOffsets[pos];
        this.siblingRect.width = this.childWidths[pos];
        this.siblingRect.height = this.childHeights[pos] + ((BoxMetrics) getView(pos)).getSpacingBottom() + ((BoxMetrics) getView(index)).getSpacingTop();
        if ((this.siblingRect.height != 0) && (this.siblingRect.width != 0) && (this.floatRect.width != 0) && (this.floatRect.height != 0))
        {
          if (!this.siblingRect.intersection(this.floatRect).isEmpty())
          {
            if (this.siblingRect.y + this.siblingRect.height >= top)
            {
              top = this.siblingRect.y + this.siblingRect.height;
              this.floatRect.y = top;
              return top;
            }
          }
          else
          {
            top = this.siblingRect.y;
          }
        }
      }
    }
    return top;
  }

  /**
   * Pushes y below every float in floatIndices that overlaps the child, each float made taller by
   * its bottom margin plus the child's top margin. floatRect moves down with y, so later floats in
   * the list are tested at the new height, and list order can change the result.
   */
  int floatBottomFor(Vector floatIndices, int index, int[] spans, int[] offsets, int y)
  {
    this.floatRect.x = this.childXOffsets[index];
    this.floatRect.y = y;
    this.floatRect.width = this.childWidths[index];
    this.floatRect.height = this.childHeights[index];
    for (int i = 0; i < floatIndices.size(); i++)
    {
      int floatIndex = (Integer) floatIndices.elementAt(i);
      if ((floatIndex != index) && ((!(getView(floatIndex) instanceof BoxMetrics)) || (!((BoxMetrics) getView(floatIndex)).isAbsolutelyPositioned())))
      {
        this.siblingRect.x = this.childXOffsets[floatIndex];
        this.siblingRect.y = this.childYOffsets[floatIndex];
        this.siblingRect.width = this.childWidths[floatIndex];
        this.siblingRect.height = this.childHeights[floatIndex] + ((BoxMetrics) getView(floatIndex)).getSpacingBottom() + ((BoxMetrics) getView(index)).getSpacingTop();
        if ((this.siblingRect.height != 0) && (this.siblingRect.width != 0) && (this.floatRect.width != 0) && (this.floatRect.height != 0)
            && (!this.siblingRect.intersection(this.floatRect).isEmpty()) && (this.siblingRect.y + this.siblingRect.height >= y))
        {
          y = this.siblingRect.y + this.siblingRect.height;
          this.floatRect.y = y;
        }
      }
    }
    return y;
  }

  /**
   * Narrows the child around each overlapping float instead of moving it down; y is returned
   * unchanged. With moveRight, a float at x 0 with width 120 turns x 50 and width 400 into x 120
   * and width 330. Without it, the width loses the float's full width.
   */
  int clearFloatsFor(Vector floatIndices, int index, int[] spans, int[] offsets, int y, boolean moveRight)
  {
    this.floatRect.x = this.childXOffsets[index];
    this.floatRect.y = y;
    this.floatRect.width = this.childWidths[index];
    this.floatRect.height = this.childHeights[index];
    for (int i = 0; i < floatIndices.size(); i++)
    {
      int floatIndex = (Integer) floatIndices.elementAt(i);
      if ((floatIndex != index) && ((!(getView(floatIndex) instanceof BoxMetrics)) || (!((BoxMetrics) getView(floatIndex)).isAbsolutelyPositioned())))
      {
        this.siblingRect.x = this.childXOffsets[floatIndex];
        this.siblingRect.y = this.childYOffsets[floatIndex];
        this.siblingRect.width = this.childWidths[floatIndex];
        this.siblingRect.height = this.childHeights[floatIndex];
        if ((this.siblingRect.height != 0) && (this.siblingRect.width != 0) && (this.floatRect.width != 0) && (this.floatRect.height != 0)
            && (!this.siblingRect.intersection(this.floatRect).isEmpty())) {
          if (moveRight)
          {
            this.childWidths[index] = this.childWidths[index] - (this.siblingRect.x + this.siblingRect.width - this.childXOffsets[index]);
            this.childXOffsets[index] = this.siblingRect.x + this.siblingRect.width;
          }
          else
          {
            this.childWidths[index] = this.childWidths[index] - this.siblingRect.width;
          }
        }
      }
    }
    return y;
  }

  /**
   * Lowest bottom among absolutely positioned children with a vertical offset: top position 200
   * and height 80 give 280. It is 0 when there are none.
   */
  int getFloatExtent()
  {
    int extent = 0;
    for (int i = 0; i < getViewCount(); i++)
    {
      View view = getView(i);
      if ((view instanceof BoxMetrics) && (((BoxMetrics) view).isAbsolutelyPositioned()) && (StyleMetrics.hasOffsetAttributeChecked(view)))
      {
        int top = ((BoxMetrics) view).getTopPosition();
        int span = getSpan(1, i);
        if (top + span > extent) {
          extent = top + span;
        }
      }
    }
    return extent;
  }

  /**
   * Sizes the child to its preferred span on the axis and places it at the given offset.
   */
  protected void setChildAllocation(int span, int axis, int[] offsets, int[] spans, int index, View child, int offset)
  {
    spans[index] = (int) child.getPreferredSpan(axis);
    View dummyView = child;
    offsets[index] = offset;
  }

  /**
   * Computes each child's y offset and height by stacking children in order, collapsing adjacent
   * margins and pushing children below the floats recorded by the minor pass. Absolutely
   * positioned children are placed by their top offset. Two element names are then aligned
   * vertically. The pass reads childXOffsets, childWidths, layoutWidth and the float index lists,
   * so it depends on a minor pass having run first.
   */
  protected void layoutMajorAxis(int span, int axis, int[] offsets, int[] spans)
  {
    this.majorSpan = 0.0F;
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    this.floatLeftEdge = 0;
    this.floatRightEdge = 0;
    this.floatRunExtent = 0;
    int pendingLeft = 0;
    int pendingRight = 0;
    int pendingIndex = -1;
    int pendingTop = 0;
    // A finished major pass marks the minor axis as pending, so layout() runs layoutMinorAxis
    // again after it.
    this.majorLayoutPending = false;
    this.minorLayoutPending = true;
    this.majorLayoutFlag = false;
    int nextOffset = 0;
    int totalExtent = 0;
    boolean hasFloats = false;
    for (int i = 0; i < offsets.length; i++)
    {
      View view = getView(i);
      if (StyleMetrics.isCommentOnlyBlock(view))
      {
        offsets[i] = 0;
        spans[i] = 0;
      }
      else
      {
        View sib = StyleMetrics.findPreviousBlockView(i, this);
        boolean sibFloatsLeft = false;
        boolean sibFloatsRight = false;
        int sibIndex = 0;
        // Each child starts at its preferred height, directly below the previous child's bottom.
        spans[i] = (int) view.getPreferredSpan(axis);
        offsets[i] = nextOffset;
        boolean floatsLeft = StyleMetrics.isFloatedInAncestry(view, getStyleSheet());
        boolean floatsRight = StyleMetrics.hasTableFloat(view, getStyleSheet());
        boolean inline = false;
        if (StyleMetrics.hasDisplayAttribute(view, getStyleSheet())) {
          inline = true;
        }
        if ((floatsLeft) || (floatsRight)) {
          hasFloats = true;
        }
        // A frame set fills the whole span and grows to the container's visible height minus the
        // container's insets and this view's margins. The method then returns at once, so later
        // children, the alignment step and majorLayoutDone are skipped.
        if (view instanceof FrameSetView)
        {
          offsets[i] = 0;
          spans[i] = span;
          if (getContainer() != null)
          {
            JComponent container = (JComponent) getContainer();
            if (spans[i] < container.getVisibleRect().height) {
              spans[i] = container.getVisibleRect().height - container.getInsets().top
                  - container.getInsets().bottom - getSpacingTop() - getBottomMargin() - getTopMargin() - getBottomMargin();
            }
          }
          return;
        }
        // Hidden float-style children take no height.
        if (StyleMetrics.hasFloatStyle(view, getStyleSheet()))
        {
          offsets[i] = 0;
          spans[i] = 0;
        }
        else if ((view instanceof BoxMetrics) && (((BoxMetrics) view).isAbsolutelyPositioned()))
        {
          if (StyleMetrics.hasOffsetAttributeChecked(view)) {
            offsets[i] = ((BoxMetrics) view).getTopPosition() + ((BoxMetrics) view).getSpacingTop();
          } else {
            offsets[i] += ((BoxMetrics) view).getSpacingTop();
          }
          AttributeSet elementAttributes = getElement().getAttributes();
          if ((elementAttributes.getAttribute(unscramble("")) != null)
              && (elementAttributes.isDefined(unscramble("")))
              && (elementAttributes.containsAttribute(unscramble(""), elementAttributes.getAttribute(unscramble(""))))
              && (elementAttributes.getAttribute(unscramble("")).equals(unscramble("")))
              && (offsets[i] + spans[i] > this.majorSpan)) {
            this.majorSpan = offsets[i] + spans[i];
          }
        }
        else
        {
          int preferredSpan = spans[i];
          // A body child starts at its own top margin instead of the running offset.
          if ((StyleMetrics.hasTag(view.getElement(), HTML.Tag.BODY)) && (view instanceof StyledBlockView)) {
            offsets[i] = ((StyledBlockView) view).getSpacingTop();
          }
          view.getAttributes();
          view.getElement().getAttributes();
          // With floats present, a child beside the previous float shares its top: a child wholly
          // left of a right float, or wholly right of a left float, when both widths fit in
          // layoutWidth.
          if (hasFloats)
          {
            if (sib != null)
            {
              sibFloatsLeft = StyleMetrics.isFloatedInAncestry(sib, getStyleSheet());
              sibFloatsRight = StyleMetrics.hasTableFloat(sib, getStyleSheet());
              sibIndex = StyleMetrics.getViewIndexInParent(sib);
            }
            if (i > 0)
            {
              View prevView = sib;
              if (prevView != null) {
                if (sibFloatsRight)
                {
                  if ((this.childXOffsets[i] + this.childWidths[i] <= this.childXOffsets[sibIndex])
                      && (this.childWidths[i] + this.childWidths[sibIndex] <= this.layoutWidth))
                  {
                    offsets[i] = offsets[sibIndex];
                    this.floatRunExtent -= spans[sibIndex];
                  }
                }
                else if (sibFloatsLeft)
                {
                  if ((this.childXOffsets[i] >= this.childXOffsets[sibIndex] + this.childWidths[sibIndex])
                      && (this.childWidths[i] + this.childWidths[sibIndex] <= this.layoutWidth) && (sib != null)) {
                    offsets[i] = offsets[sibIndex];
                  }
                }
                else
                {
                  // Otherwise, when the block found by getNextBlockView is taller than the span
                  // StyleMetrics measures between the two, a non-clearing child starts at the
                  // previous block's bottom.
                  View precedingFloat = StyleMetrics.getNextBlockView(view);
                  if (precedingFloat != null)
                  {
                    int floatIndex = StyleMetrics.getViewIndexInParent(precedingFloat);
                    if (precedingFloat.getPreferredSpan(View.Y_AXIS) > StyleMetrics.getSpanBetween(i, floatIndex, this))
                    {
                      if ((prevView != null) && (!StyleMetrics.hasClearAttribute(view, getStyleSheet()))
                          && (!StyleMetrics.hasClearAttributeOther(view, getStyleSheet()))) {
                        offsets[i] = offsets[sibIndex] + spans[sibIndex];
                      }
                      if (offsets[floatIndex] + spans[floatIndex] > offsets[i]) {}
                    }
                  }
                  if (prevView instanceof StyledBlockView) {}
                }
              }
            }
          }
          // The pass's arrays are exposed before the float helpers run, because floatBottomFor
          // reads the cached arrays rather than its parameters.
          this.childHeights = spans;
          this.childYOffsets = offsets;
          int blockTop = offsets[i];
          if ((hasFloats) && (i > 0))
          {
            // A right float drops below the right floats it overlaps.
            if (floatsRight)
            {
              offsets[i] = floatBottomFor(this.rightFloatIndices, i, spans, offsets, offsets[i]);
              this.childYOffsets[i] = offsets[i];
            }
            else if (floatsLeft)
            {
              // An inline left float after a paragraph of one element name, with room beside it,
              // starts at the paragraph's top plus the height of the paragraph's last child: top
              // 100 and a last child 18 high give 118.
              if ((inline) && (sib != null)
                  && (sib.getElement().getName().equals(unscramble("")))
                  && (this.childWidths[sibIndex] + this.childWidths[i] < this.layoutWidth) && (sib.getViewCount() > 0))
              {
                int count = sib.getViewCount();
                if (count > 0)
                {
                  ((CssParagraphView) sib).getOffset(1, count - 1);
                  int lastSpan = ((CssParagraphView) sib).getSpan(1, count - 1);
                  offsets[i] = offsets[sibIndex] + lastSpan;
                }
              }
              else
              {
                // Other left floats drop below overlapping left floats. They add their own top
                // margin when the previous block is not a float, or when there is none.
                offsets[i] = floatBottomFor(this.leftFloatIndices, i, spans, offsets, offsets[i]);
                if ((!sibFloatsLeft) && (!sibFloatsRight)) {
                  offsets[i] += ((BoxMetrics) view).getSpacingTop();
                } else if (sib == null) {
                  offsets[i] += ((BoxMetrics) view).getSpacingTop();
                }
              }
              this.childYOffsets[i] = offsets[i];
            }
            else
            {
              // A clearing child drops below the float set or sets its clear check names: both
              // sets, only the right floats, or only the left floats.
              float topSpacing = ((BoxMetrics) view).getSpacingTop();
              if (StyleMetrics.hasClearDeclaration(view.getAttributes(), getStyleSheet()))
              {
                offsets[i] = floatBottomFor(this.rightFloatIndices, i, spans, offsets, offsets[i]);
                offsets[i] = floatBottomFor(this.leftFloatIndices, i, spans, offsets, offsets[i]);
              }
              else if (StyleMetrics.hasClearValue(view.getAttributes(), getStyleSheet()))
              {
                offsets[i] = floatBottomFor(this.rightFloatIndices, i, spans, offsets, offsets[i]);
              }
              else if (StyleMetrics.hasClearProperty(view.getAttributes(), getStyleSheet()))
              {
                offsets[i] = floatBottomFor(this.leftFloatIndices, i, spans, offsets, offsets[i]);
              }
              else
              {
                // The previous visible block's bottom margin and this child's top margin collapse.
                // Equal margins add once. A zero bottom with a negative top uses the top, and a
                // negative bottom with a zero top uses the bottom. Two non-negative margins use
                // the larger: a bottom at 200 with margins 16 and 10 gives 216. Mixed signs
                // otherwise keep the earlier offset. The result is then pushed below both float
                // sets.
                int pendingOffset = 0;
                View previousBlock = StyleMetrics.findNextVisibleBlockView(i, this);
                if ((previousBlock != null) && (previousBlock.isVisible()))
                {
                  int blockIndex = StyleMetrics.getViewIndexInParent(previousBlock);
                  float previousBottom = 0.0F;
                  float currentTop = 0.0F;
                  if (previousBlock instanceof BoxMetrics) {
                    previousBottom = ((BoxMetrics) previousBlock).getSpacingBottom();
                  }
                  if (view instanceof BoxMetrics) {
                    currentTop = ((BoxMetrics) view).getSpacingTop();
                  }
                  // collapse the vertical margins of adjacent blocks
                  if (currentTop == previousBottom) {
                    blockTop = offsets[blockIndex] + spans[blockIndex] + (int) previousBottom;
                  } else if ((previousBottom == 0.0F) && (currentTop < 0.0F)) {
                    blockTop = offsets[blockIndex] + spans[blockIndex] + (int) currentTop;
                  } else if ((previousBottom < 0.0F) && (currentTop == 0.0F)) {
                    blockTop = offsets[blockIndex] + spans[blockIndex] + (int) previousBottom;
                  } else if ((previousBottom >= 0.0F) && (currentTop >= 0.0F)) {
                    blockTop = offsets[blockIndex] + spans[blockIndex] + (int) (previousBottom > currentTop ? previousBottom : currentTop);
                  }
                  offsets[i] = blockTop;
                  offsets[i] = floatBottomFor(this.rightFloatIndices, i, spans, offsets, offsets[i]);
                  offsets[i] = floatBottomFor(this.leftFloatIndices, i, spans, offsets, offsets[i]);
                }
                else
                {
                  // With no visible previous block, the top comes from computeFloatTop plus the
                  // child's own top margin.
                  float top = ((BoxMetrics) view).getSpacingTop();
                  offsets[i] = computeFloatTop(i, spans, offsets);
                  offsets[i] = (int) (offsets[i] + top);
                }
              }
            }
            this.childHeights = spans;
            this.childYOffsets = offsets;
            // The float-run extent never falls below the top this child was given before float
            // adjustments.
            int blockBottom = blockTop;
            if (blockBottom > this.floatRunExtent) {
              this.floatRunExtent = blockBottom;
            }
          }
          else if (i > 0)
          {
            View previousBlock = StyleMetrics.findNextVisibleBlockView(i, this);
            if ((previousBlock != null) && (previousBlock.isVisible()))
            {
              int blockIndex = StyleMetrics.getViewIndexInParent(previousBlock);
              float previousBottom = 0.0F;
              float currentTop = 0.0F;
              if (previousBlock instanceof BoxMetrics) {
                previousBottom = ((BoxMetrics) previousBlock).getSpacingBottom();
              }
              if (view instanceof BoxMetrics) {
                currentTop = ((BoxMetrics) view).getSpacingTop();
              }
              if (currentTop == previousBottom) {
                blockTop = offsets[blockIndex] + spans[blockIndex] + (int) previousBottom;
              } else if ((previousBottom == 0.0F) && (currentTop < 0.0F)) {
                blockTop = offsets[blockIndex] + spans[blockIndex] + (int) currentTop;
              } else if ((previousBottom < 0.0F) && (currentTop == 0.0F)) {
                blockTop = offsets[blockIndex] + spans[blockIndex] + (int) previousBottom;
              } else if ((previousBottom >= 0.0F) && (currentTop >= 0.0F)) {
                blockTop = offsets[blockIndex] + spans[blockIndex] + (int) (previousBottom > currentTop ? previousBottom : currentTop);
              }
              offsets[i] = blockTop;
              offsets[i] = floatBottomFor(this.rightFloatIndices, i, spans, offsets, offsets[i]);
              offsets[i] = floatBottomFor(this.leftFloatIndices, i, spans, offsets, offsets[i]);
            }
            else if (view instanceof BoxMetrics)
            {
              float top = ((BoxMetrics) view).getSpacingTop();
              offsets[i] = (int) (offsets[i] + top);
            }
          }
          else if (i == 0)
          {
            int top = 0;
            if (view instanceof BoxMetrics) {
              top = ((BoxMetrics) view).getSpacingTop();
            }
            offsets[i] += top;
          }
          this.childHeights = spans;
          this.childYOffsets = offsets;
          if (view == null) {
            if ((i > 0) && (!floatsLeft) && (!floatsRight) && (sib != null) && (!sibFloatsLeft) && (!sibFloatsRight))
            {
              try
              {
                int currentTop = 0;
                int previousBottom = 0;
                if (getView(i) instanceof BoxMetrics) {
                  currentTop = ((BoxMetrics) getView(i)).getSpacingTop();
                }
                if ((i > 0) && (sib instanceof BoxMetrics)) {
                  previousBottom = ((BoxMetrics) sib).getSpacingBottom();
                }
                if (previousBottom >= currentTop)
                {
                  if (i > 0) {
                    offsets[i] += previousBottom;
                  }
                }
                else if (i > 0)
                {
                  offsets[i] += currentTop;
                }
              }
              catch (Throwable t)
              {
                t.printStackTrace();
              }
            }
            else if (i == 0)
            {
              try
              {
                int top = 0;
                int unused = 0;
                if (getView(i) instanceof PrintBoxView) {
                  top = ((PrintBoxView) getView(i)).getSpacingTop();
                } else if (getView(i) instanceof CssParagraphView) {
                  top = ((CssParagraphView) getView(i)).getSpacingTop();
                }
                offsets[i] += top;
              }
              catch (Throwable t)
              {
                t.printStackTrace();
              }
            }
          }
          // A fixed-positioned previous sibling's top inset offset is taken back, and this child's
          // own offset is added when it is fixed.
          if ((sib != null) && (sib instanceof BoxMetrics) && (((BoxMetrics) sib).isFixedPositioned())) {
            offsets[i] -= StyleMetrics.getTopInsetOffset(sib);
          }
          if ((view instanceof BoxMetrics) && (((BoxMetrics) view).isFixedPositioned())) {
            offsets[i] += StyleMetrics.getTopInsetOffset(view);
          }
          // The next child starts at this one's bottom. majorSpan keeps the lowest bottom seen,
          // plus that child's bottom margin.
          nextOffset = offsets[i] + spans[i];
          if (offsets[i] + spans[i] > this.majorSpan)
          {
            this.majorSpan = offsets[i] + spans[i];
            if (view instanceof BoxMetrics) {
              this.majorSpan += (float) ((BoxMetrics) view).getSpacingBottom();
            }
          }
          totalExtent += offsets[i] + spans[i];
        }
      }
    }
    // Content height before this view's insets, used by the vertical-alignment step below.
    int contentHeight = Math.round(this.majorSpan);
    this.majorSpan += (float) (getBottomMargin() + getTopMargin());
    String name = getElement().getName();
    // For two element names, leftover height is distributed by vertical alignment. The source is
    // this element's VALIGN attribute, then the parent's locally defined VALIGN, then CSS
    // vertical-align. With span 400 and 250 used, no value centres (shift 75). One keyword shifts
    // by all 150 of the free space, another shifts by 0, and a value equal to the first compared
    // keyword leaves the shift at 0.
    if ((name.equals(unscramble(""))) || (name.equals(unscramble(""))))
    {
      float usedHeight = contentHeight + getSpacingTop() + getSpacingBottom();
      float shift = 0.0F;
      if ((usedHeight < span) && (usedHeight > 0.0F))
      {
        String valign = null;
        AttributeSet elementAttributes = getElement().getAttributes();
        Object valignValue = elementAttributes.getAttribute(HTML.Attribute.VALIGN);
        if ((valignValue != null) && (elementAttributes.containsAttribute(HTML.Attribute.VALIGN, valignValue))) {
          valign = (String) valignValue;
        }
        if (valign == null)
        {
          AttributeSet parentAttributes = getElement().getParentElement().getAttributes();
          String parentValign = (String) parentAttributes.getAttribute(HTML.Attribute.VALIGN);
          if ((parentValign != null) && (parentAttributes.containsAttribute(HTML.Attribute.VALIGN, parentValign))
              && (parentAttributes.isDefined(HTML.Attribute.VALIGN))) {
            valign = parentValign;
          }
          if (valign == null)
          {
            Object cssValign = getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
            if (cssValign != null) {
              valign = cssValign.toString();
            }
          }
        }
        if ((valign != null) && (!valign.equals(unscramble(""))))
        {
          if (valign.equals(unscramble(""))) {
            shift = span - usedHeight;
          } else if (valign.equals(unscramble(""))) {
            shift = 0.0F;
          }
        }
        else
        {
          shift = (span - usedHeight) / 2.0F;
        }
        // Children that still end inside the span are moved down by the shift. One ending exactly
        // at the span moves only for one keyword and only when it is not a float. majorSpan grows
        // by the same amount.
        if (shift > 0.0F)
        {
          for (int i = 0; i < getViewCount(); i++) {
            if (offsets[i] + spans[i] + shift < span) {
              offsets[i] = (int) (offsets[i] + shift);
            } else if ((offsets[i] + spans[i] + shift == span) && (valign != null) && (valign.equals(unscramble("")))
                && (!StyleMetrics.isFloatedInAncestry(getView(i), getStyleSheet())) && (!StyleMetrics.hasTableFloat(getView(i), getStyleSheet()))) {
              offsets[i] = (int) (offsets[i] + shift);
            }
          }
          this.majorSpan += shift;
        }
      }
    }
    this.childHeights = spans;
    this.childYOffsets = offsets;
    // The final arrays become the cached y geometry.
    this.majorLayoutDone = true;
  }

  /**
   * Resolves the element's height, returning -1 when none applies. A CSS HEIGHT length wins first.
   * Otherwise, raw attributes are checked in order: element, then view attributes, then
   * CssName.cssAttr10 on each.
   */
  public float computeSpecifiedHeight()
  {
    float height = -1.0F;
    if (StyleMetrics.getCssAttributeByKey(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT) != null)
    {
      height = StyleMetrics.parseCssLength(StyleMetrics.getCssAttributeByKey(getStyleSheet(), getAttributes(), CSS.Attribute.HEIGHT).toString());
      if (height != -1.0F) {
        return height;
      }
    }
    AttributeSet elementAttributes = getElement().getAttributes();
    String value = (String) elementAttributes.getAttribute(unscramble(""));
    AttributeSet rules = getAttributes();
    if (value == null) {
      value = (String) rules.getAttribute(unscramble(""));
    }
    if (value == null) {
      value = (String) elementAttributes.getAttribute(CssName.cssAttr10);
    }
    if (value == null) {
      value = (String) rules.getAttribute(CssName.cssAttr10);
    }
    if (((value != null) && (elementAttributes.isDefined(unscramble("")))) || (rules.isDefined(CssName.cssAttr10))
        || (elementAttributes.isDefined(CssName.cssAttr10)))
    {
      // Unit checks choose between this view's font size and the root view's font size times the
      // parsed factor. A 16-point font with factor 1.5 gives 24. Font sizes are whole points here.
      if ((value != null) && (value.indexOf(unscramble("")) != -1) && (value.indexOf(unscramble("")) == -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if (factor != -1.0F)
        {
          int result = (int) (getStyleSheet().getFont(getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf(unscramble("")) != -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if ((factor != -1.0F) && (getContainer() != null))
        {
          View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
          int result = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf("") != -1))
      {
        if ((!getElement().getName().equals(unscramble(""))) && (!getElement().getName().equals(unscramble(""))))
        {
          try
          {
            float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
            if ((percent == -1.0F) || (!(getParent() instanceof BoxView))) {
              return height;
            }
            getParent().getAttributes();
            if ((getParent() instanceof StyledBlockView) && (((StyledBlockView) getParent()).getSpecifiedHeight() == -1.0F)) {
              return height;
            }
            return (int) (((BoxView) getParent()).getHeight() * percent / 100.0F);
          }
          catch (Throwable t)
          {
            return height;
          }
        }
        return -1.0F;
      }
    }
    return height;
  }

  public int getWidth()
  {
    return super.getWidth();
  }

  /**
   * Cached specified width. Document events, changedUpdate and every layout pass clear its flag,
   * so it is recomputed after each.
   */
  public float getSpecifiedWidth()
  {
    if (!this.specifiedWidthValid)
    {
      this.specifiedWidth = computeSpecifiedWidth();
      this.specifiedWidthValid = true;
    }
    return this.specifiedWidth;
  }

  /**
   * Cached specified height with the same invalidation as the width.
   */
  public float getSpecifiedHeight()
  {
    if (!this.specifiedHeightValid)
    {
      this.specifiedHeight = computeSpecifiedHeight();
      this.specifiedHeightValid = true;
    }
    return this.specifiedHeight;
  }

  /**
   * Resolves the element's width, with StyleMetrics.getViewCssWidth checked first and -1 meaning
   * none. The raw attribute lookups and the font-relative rules mirror computeSpecifiedHeight, but
   * use the fractional font size from getSize2D.
   */
  public float computeSpecifiedWidth()
  {
    float unusedWidth = -1.0F;
    float cssWidth = StyleMetrics.getViewCssWidth(getStyleSheet(), this);
    if (cssWidth != -1.0F) {
      return cssWidth;
    }
    AttributeSet elementAttributes = getElement().getAttributes();
    String value = (String) elementAttributes.getAttribute(unscramble(""));
    AttributeSet rules = getAttributes();
    if (value == null) {
      value = (String) rules.getAttribute(unscramble(""));
    }
    if (value == null) {
      value = (String) elementAttributes.getAttribute(CssName.cssAttr09);
    }
    if (value == null) {
      value = (String) rules.getAttribute(CssName.cssAttr09);
    }
    if ((value != null) & ((elementAttributes.isDefined(unscramble(""))) || (rules.isDefined(unscramble("")))
        || (rules.isDefined(CssName.cssAttr09)) || (elementAttributes.isDefined(CssName.cssAttr09))))
    {
      if ((value != null) && (value.indexOf(unscramble("")) != -1) && (value.indexOf(unscramble("")) == -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if (factor != -1.0F)
        {
          int result = (int) (getStyleSheet().getFont(getAttributes()).getSize2D() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf(unscramble("")) != -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if ((factor != -1.0F) && (getContainer() != null))
        {
          View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
          int result = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize2D() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf("") != -1))
      {
        if (this != null) {
          return -1.0F;
        }
        try
        {
          float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
          if (percent == -1.0F) {
            return cssWidth;
          }
          if (getParent() instanceof StyledBlockView)
          {
            float parentWidth = ((StyledBlockView) getParent()).getSpecifiedWidth();
            if (parentWidth == -1.0F) {
              parentWidth = ((StyledBlockView) getParent()).getWidth();
            }
            if (getParent().getElement().getName().equals(unscramble(""))) {
              parentWidth = ((StyledBlockView) getParent()).getPreferredSpan(View.X_AXIS);
            }
            float width = parentWidth * percent / 100.0F;
            if ((width > 0.0F) && (StyleMetrics.isPlainView(this))) {
              width = width - getLeftMargin() - getRightMargin() - getSpacingLeft() - getSpacingRight();
            }
            if (StyleMetrics.isPlainView(getParent())) {
              width = width - ((StyledBlockView) getParent()).getLeftMargin() - ((StyledBlockView) getParent()).getRightMargin();
            }
            if (width < 0.0F) {
              return -1.0F;
            }
            return width;
          }
          if (!(getParent() instanceof BoxView)) {
            return cssWidth;
          }
          return (int) (((BoxView) getParent()).getWidth() * percent / 100.0F);
        }
        catch (Throwable t)
        {
          return cssWidth;
        }
      }
    }
    return cssWidth;
  }

  /**
   * Width of child as this view sees it. A value is taken from the child element only when defined
   * locally there, otherwise from the child's view attributes. An absolute length from
   * parseCssLength wins; font-relative values use this view's or the root view's font.
   */
  public float getChildSpecifiedWidth(View child, float span)
  {
    float width = -1.0F;
    AttributeSet elementAttributes = child.getElement().getAttributes();
    String value = null;
    if ((elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.containsAttribute(unscramble(""), elementAttributes.getAttribute(unscramble(""))))) {
      value = (String) elementAttributes.getAttribute(unscramble(""));
    }
    AttributeSet rules = child.getAttributes();
    if (value == null) {
      value = (String) rules.getAttribute(unscramble(""));
    }
    if (value != null) {
      width = StyleMetrics.parseCssLength(value.toString());
    }
    if (width != -1.0F) {
      return width;
    }
    if ((value != null) & ((elementAttributes.isDefined(unscramble(""))) || (rules.isDefined(unscramble("")))))
    {
      if ((value != null) && (value.indexOf(unscramble("")) != -1) && (value.indexOf(unscramble("")) == -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if (factor != -1.0F)
        {
          int result = (int) (getStyleSheet().getFont(getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf(unscramble("")) != -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if ((factor != -1.0F) && (getContainer() != null))
        {
          View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
          int result = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf("") != -1))
      {
        int result;
        try
        {
          // A percentage of span (the parent's available width) has subtracted from it the insets
          // and margins of the view this method runs on, and the insets of that view's parent. For
          // example, 50 percent of 800 is 400, minus insets 10 and 10 and parent insets 5 and 5,
          // gives 370. A negative result gives -1, and a non-StyledBlockView parent or
          // non-positive span returns the unresolved width.
          float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
          if ((percent == -1.0F) || (!(getParent() instanceof StyledBlockView))) {
            return width;
          }
          float available = span;
          if ((available == -1.0F) || (!(available > 0.0F))) {
            return width;
          }
          result = (int) (available * percent / 100.0F) - getLeftMargin() - getRightMargin() - getSpacingLeft() - getSpacingRight()
              - ((StyledBlockView) getParent()).getLeftMargin() - ((StyledBlockView) getParent()).getRightMargin();
          if (result < 0) {
            return -1.0F;
          }
        }
        catch (Throwable t)
        {
          return width;
        }
        return result;
      }
    }
    return width;
  }

  /**
   * Width of this view from the same attribute sources as getChildSpecifiedWidth. Absolute lengths
   * are returned directly and font-relative values are scaled from this view's or the root's font.
   */
  public float computeContentWidth()
  {
    float width = -1.0F;
    AttributeSet elementAttributes = getElement().getAttributes();
    String value = null;
    if ((elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.containsAttribute(unscramble(""), elementAttributes.getAttribute(unscramble(""))))) {
      value = (String) elementAttributes.getAttribute(unscramble(""));
    }
    AttributeSet rules = getAttributes();
    if (value == null) {
      value = (String) rules.getAttribute(unscramble(""));
    }
    if (value != null) {
      width = StyleMetrics.parseCssLength(value.toString());
    }
    if (width != -1.0F) {
      return width;
    }
    if ((value != null) & ((elementAttributes.isDefined(unscramble(""))) || (rules.isDefined(unscramble("")))))
    {
      if ((value != null) && (value.indexOf(unscramble("")) != -1) && (value.indexOf(unscramble("")) == -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if (factor != -1.0F)
        {
          int result = (int) (getStyleSheet().getFont(getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf(unscramble("")) != -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if ((factor != -1.0F) && (getContainer() != null))
        {
          View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
          int result = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf("") != -1))
      {
        if (this != null) {
          return -1.0F;
        }
        int result;
        try
        {
          float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
          if ((percent == -1.0F) || (!(getParent() instanceof StyledBlockView))) {
            return width;
          }
          float parentWidth = ((StyledBlockView) getParent()).getSpecifiedWidth();
          if (parentWidth == -1.0F) {
            parentWidth = ((StyledBlockView) getParent()).getWidth();
          }
          if ((parentWidth == -1.0F) || (!(parentWidth > 0.0F))) {
            return width;
          }
          result = (int) (parentWidth * percent / 100.0F) - getLeftMargin() - getRightMargin() - getSpacingLeft() - getSpacingRight()
              - ((StyledBlockView) getParent()).getLeftMargin() - ((StyledBlockView) getParent()).getRightMargin();
          if (result < 0) {
            return -1.0F;
          }
        }
        catch (Throwable t)
        {
          return width;
        }
        return result;
      }
    }
    return width;
  }

  /**
   * Width of this view with a percentage taken from the StyledBlockView parent's specified width,
   * less this view's insets and margins and the parent's insets. A negative result gives -1, so a
   * parent without a specified width, where -1 times the percentage is negative, yields -1. Other
   * BoxView parents use their current width.
   */
  public float computeFallbackWidth()
  {
    float width = -1.0F;
    AttributeSet elementAttributes = getElement().getAttributes();
    String value = null;
    if ((elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.containsAttribute(unscramble(""), elementAttributes.getAttribute(unscramble(""))))) {
      value = (String) elementAttributes.getAttribute(unscramble(""));
    }
    AttributeSet rules = getAttributes();
    if (value == null) {
      value = (String) rules.getAttribute(unscramble(""));
    }
    if (value != null) {
      width = StyleMetrics.parseCssLength(value.toString());
    }
    if (width != -1.0F) {
      return width;
    }
    if ((value != null) & ((elementAttributes.isDefined(unscramble(""))) || (rules.isDefined(unscramble("")))))
    {
      if ((value != null) && (value.indexOf(unscramble("")) != -1) && (value.indexOf(unscramble("")) == -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if (factor != -1.0F)
        {
          int result = (int) (getStyleSheet().getFont(getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf(unscramble("")) != -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if ((factor != -1.0F) && (getContainer() != null))
        {
          View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
          int result = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf("") != -1))
      {
        try
        {
          float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
          if (percent == -1.0F) {
            return width;
          }
          if (getParent() instanceof StyledBlockView)
          {
            int result = (int) (((StyledBlockView) getParent()).getSpecifiedWidth() * percent / 100.0F) - getLeftMargin() - getRightMargin()
                - getSpacingLeft() - getSpacingRight() - ((StyledBlockView) getParent()).getLeftMargin() - ((StyledBlockView) getParent()).getRightMargin();
            if (result < 0) {
              return -1.0F;
            }
            if (result >= 0) {
              return result;
            }
          }
          if (!(getParent() instanceof BoxView)) {
            return width;
          }
          return (int) (((BoxView) getParent()).getWidth() * percent / 100.0F);
        }
        catch (Throwable t)
        {
          return width;
        }
      }
    }
    return width;
  }

  /**
   * Height counterpart of computeFallbackWidth. A percentage applies to the parent's specified
   * height, less this view's top and bottom insets and margins and the parent's left and right
   * insets, falling back to a BoxView parent's current height.
   */
  public float computeContentHeight()
  {
    float height = -1.0F;
    AttributeSet elementAttributes = getElement().getAttributes();
    String value = null;
    if ((elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.containsAttribute(unscramble(""), elementAttributes.getAttribute(unscramble(""))))) {
      value = (String) elementAttributes.getAttribute(unscramble(""));
    }
    AttributeSet rules = getAttributes();
    if (value == null) {
      value = (String) rules.getAttribute(unscramble(""));
    }
    if (value != null) {
      height = StyleMetrics.parseCssLength(value.toString());
    }
    if (height != -1.0F) {
      return height;
    }
    if ((value != null) & ((elementAttributes.isDefined(unscramble(""))) || (rules.isDefined(unscramble("")))))
    {
      if ((value != null) && (value.indexOf(unscramble("")) != -1) && (value.indexOf(unscramble("")) == -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if (factor != -1.0F)
        {
          int result = (int) (getStyleSheet().getFont(getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf(unscramble("")) != -1))
      {
        float factor = StyleMetrics.parseLengthValue(value);
        if ((factor != -1.0F) && (getContainer() != null))
        {
          View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
          int result = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * factor);
          this.relativeSizeUsed = true;
          return result;
        }
      }
      else if ((value != null) && (value.indexOf("") != -1))
      {
        try
        {
          float percent = Float.parseFloat(value.substring(0, value.indexOf("")));
          if (percent == -1.0F) {
            return height;
          }
          if (getParent() instanceof StyledBlockView)
          {
            int result = (int) (((StyledBlockView) getParent()).getSpecifiedHeight() * percent / 100.0F) - getTopMargin() - getBottomMargin()
                - getSpacingTop() - getSpacingBottom() - ((StyledBlockView) getParent()).getLeftMargin() - ((StyledBlockView) getParent()).getRightMargin();
            if (result < 0) {
              return -1.0F;
            }
            if (result >= 0) {
              return result;
            }
          }
          if (!(getParent() instanceof BoxView)) {
            return height;
          }
          return (int) (((BoxView) getParent()).getHeight() * percent / 100.0F);
        }
        catch (Throwable t)
        {
          return height;
        }
      }
    }
    return height;
  }

  /**
   * Sums the preferred spans along axis of children that would sit side by side, capped by the
   * specified width when positive, otherwise the superclass maximum. Floating or inline children
   * are added while the total fits: with a 600 cap, widths 200, 250 and 300 give 450. Any of them
   * with a clear check yields -1.
   */
  public float computeFlowSpan(int axis)
  {
    float total = 0.0F;
    float maximumSpan = super.getMaximumSpan(axis);
    float width = getSpecifiedWidth();
    if (width > 0.0F) {
      maximumSpan = width;
    }
    for (int i = 0; i < getViewCount(); i++)
    {
      View child = getView(i);
      AttributeSet childAttributes = child.getAttributes();
      Object unusedValue = null;
      // A normal-flow child counts only when it directly follows a float and clears nothing; print
      // boxes also add their left and right margins.
      if ((!StyleMetrics.isFloatingOrInline(childAttributes, getStyleSheet())) && (!StyleMetrics.isTableFloatAligned(childAttributes, getStyleSheet())))
      {
        View sib;
        if (((sib = StyleMetrics.findPreviousBlockView(i, this)) != null)
            && ((StyleMetrics.isFloatedInAncestry(sib, getStyleSheet())) || (StyleMetrics.hasTableFloat(sib, getStyleSheet()))))
        {
          float childSpan = child.getPreferredSpan(axis);
          if ((!StyleMetrics.hasClearDeclaration(childAttributes, getStyleSheet())) && (!StyleMetrics.hasClearProperty(childAttributes, getStyleSheet()))
              && (!StyleMetrics.hasClearValue(childAttributes, getStyleSheet())))
          {
            total += childSpan;
            if (child instanceof PrintBoxView) {
              total += (float) (((PrintBoxView) child).getSpacingLeft() + ((PrintBoxView) child).getSpacingRight());
            }
          }
        }
      }
      else
      {
        float childSpan = child.getPreferredSpan(axis);
        if ((!(total + childSpan > maximumSpan)) || (StyleMetrics.hasClearDeclaration(childAttributes, getStyleSheet()))
            || (StyleMetrics.hasClearProperty(childAttributes, getStyleSheet())) || (StyleMetrics.hasClearValue(childAttributes, getStyleSheet())))
        {
          if ((StyleMetrics.hasClearDeclaration(childAttributes, getStyleSheet())) || (StyleMetrics.hasClearProperty(childAttributes, getStyleSheet()))
              || (StyleMetrics.hasClearValue(childAttributes, getStyleSheet()))) {
            return -1.0F;
          }
          if (total + childSpan <= maximumSpan)
          {
            total += childSpan;
            if (child instanceof PrintBoxView) {
              total += (float) (((PrintBoxView) child).getSpacingLeft() + ((PrintBoxView) child).getSpacingRight());
            }
          }
        }
      }
    }
    return total;
  }

  /**
   * Hit-tests the point against the cached child rectangles, edges excluded, taking the first
   * match in child order. On a hit, r is rewritten to that child's allocation. The second test
   * ignores the allocation's x origin. Without cached geometry it returns null; without a hit it
   * defers to the superclass.
   */
  protected View getViewAtPoint(int x, int y, Rectangle r)
  {
    new Point(x, y);
    if ((this.childWidths.length != 0) && (this.childHeights.length != 0))
    {
      for (int i = 0; i < getViewCount(); i++)
      {
        int width = this.childWidths[i];
        int height = this.childHeights[i];
        int xOffset = this.childXOffsets[i];
        int yOffset = this.childYOffsets[i];
        int hitIndex = -1;
        if ((x > r.x + xOffset) && (x < r.x + xOffset + width) && (y > r.y + yOffset) && (y < r.y + yOffset + height)) {
          hitIndex = i;
        }
        if (hitIndex != -1)
        {
          childAllocation(hitIndex, r);
          return getView(hitIndex);
        }
        if ((x > xOffset) && (x < xOffset + width) && (y > r.y + yOffset) && (y < r.y + yOffset + height)) {
          hitIndex = i;
        }
        if (hitIndex != -1)
        {
          childAllocation(hitIndex, r);
          return getView(hitIndex);
        }
      }
      return super.getViewAtPoint(x, y, r);
    }
    return null;
  }

  /**
   * Vertical position of this view within its parent. Paragraph and print-box parents answer from
   * their own layout. Other parents sum the preferred heights of earlier siblings starting from
   * -1: heights 20 and 30 give 49.
   */
  public int getFloatOffset()
  {
    int offset = -1;
    View parent = getParent();
    if (parent instanceof CssParagraphView)
    {
      offset = ((CssParagraphView) parent).getOffset(1, getIndexInParent());
    }
    else
    {
      if (!(parent instanceof PrintBoxView))
      {
        int count = parent.getViewCount();
        int unused = 0;
        for (int i = 0; i < count; i++)
        {
          View view = parent.getView(i);
          if (view == this) {
            return offset;
          }
          offset = (int) (offset + view.getPreferredSpan(View.Y_AXIS));
        }
        return offset;
      }
      offset = ((PrintBoxView) parent).getOffset(1, getIndexInParent());
    }
    return offset;
  }

  /**
   * Reports true when any of four attribute checks matches: two on the element's own attributes,
   * two on the resolved view attributes. Each requires the key to be defined locally in that set
   * and its trimmed value to equal a fixed keyword.
   */
  public boolean isAbsolutelyPositioned()
  {
    AttributeSet elementAttributes = getElement().getAttributes();
    AttributeSet rules = getAttributes();
    if ((elementAttributes.getAttribute(unscramble("")) != null)
        && (elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))) {
      return true;
    }
    if ((rules.getAttribute(unscramble("")) != null)
        && (rules.isDefined(unscramble("")))
        && (rules.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))) {
      return true;
    }
    if ((elementAttributes.getAttribute(unscramble("")) != null)
        && (elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))) {
      return true;
    }
    if ((rules.getAttribute(unscramble("")) != null)
        && (rules.isDefined(unscramble("")))
        && (rules.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))) {
      return true;
    }
    return false;
  }

  /**
   * Same pattern with two checks, one on the element attributes and one on the view attributes.
   */
  public boolean isFixedPositioned()
  {
    AttributeSet elementAttributes = getElement().getAttributes();
    AttributeSet rules = getAttributes();
    if ((elementAttributes.getAttribute(unscramble("")) != null)
        && (elementAttributes.isDefined(unscramble("")))
        && (elementAttributes.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))) {
      return true;
    }
    if ((rules.getAttribute(unscramble("")) != null)
        && (rules.isDefined(unscramble("")))
        && (rules.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))) {
      return true;
    }
    return false;
  }

  public int getLeftPosition()
  {
    return StyleMetrics.getHorizontalOffset(this);
  }

  /**
   * Horizontal offset of this view from its positioning attributes, element attributes taking
   * precedence over view attributes. A length on one side is added directly. On the opposite side,
   * the result is container width minus this view's width minus the length: 800 - 200 - 50 gives
   * 550. Without attributes, or on any exception, it is 0.
   */
  public int getIndentOffset()
  {
    try
    {
      View containingBlock = StyleMetrics.findBlockParent(this);
      int offset = 0;
      int containerWidth = 0;
      // For absolute positioning inside a block that is not of one element name, the offset starts
      // at minus this view's left edge and the container width is that block's span in its own
      // parent. Inside that named block, the visible width of the editor pane is used.
      if (isAbsolutelyPositioned())
      {
        if (!containingBlock.getElement().getName().equalsIgnoreCase(unscramble("")))
        {
          View parentBlock = containingBlock.getParent();
          if ((parentBlock != null) && (parentBlock instanceof StyledBlockView))
          {
            offset -= StyleMetrics.getLeftEdge(this);
            containerWidth = ((StyledBlockView) parentBlock).getSpan(0, StyleMetrics.getViewIndexInParent(containingBlock));
          }
        }
        else if (containingBlock.getContainer() != null)
        {
          containerWidth = ((JEditorPane) containingBlock.getContainer()).getVisibleRect().width;
        }
      }
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        return offset + (int) StyleMetrics.parseCssLength((String) getElement().getAttributes().getAttribute(unscramble("")));
      }
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        return offset + containerWidth - ((StyledBlockView) getParent()).getSpan(0, StyleMetrics.getViewIndexInParent(this))
            - (int) StyleMetrics.parseCssLength((String) getElement().getAttributes().getAttribute(unscramble("")));
      }
      if ((getAttributes().getAttribute(unscramble("")) != null) && (getAttributes().isDefined(unscramble("")))) {
        return offset + (int) StyleMetrics.parseCssLength((String) getAttributes().getAttribute(unscramble("")));
      }
      if ((getAttributes().getAttribute(unscramble("")) == null) || (!getAttributes().isDefined(unscramble("")))) {
        return 0;
      }
      return offset + containerWidth - ((StyledBlockView) getParent()).getSpan(0, StyleMetrics.getViewIndexInParent(this))
          - (int) StyleMetrics.parseCssLength((String) getAttributes().getAttribute(unscramble("")));
    }
    catch (Throwable t)
    {
      return 0;
    }
  }

  public int getTopPosition()
  {
    return StyleMetrics.getVerticalOffset(this);
  }

  /**
   * Vertical counterpart of getIndentOffset, using the containing block's height or the editor's
   * visible height: 600 - 100 - 20 gives 480. In the named-container case it also subtracts the
   * parent's top edge and the parent's top inset. A failure in the element branch falls through to
   * the view attributes, and a failure there returns the offset gathered so far.
   */
  public int getVerticalOffset()
  {
    View containingBlock = StyleMetrics.findBlockParent(this);
    int offset = 0;
    int containerHeight = 0;
    if (isAbsolutelyPositioned())
    {
      if (!containingBlock.getElement().getName().equalsIgnoreCase(unscramble("")))
      {
        View parentBlock = containingBlock.getParent();
        if ((parentBlock != null) && (parentBlock instanceof StyledBlockView))
        {
          offset -= StyleMetrics.getTopEdge(this);
          containerHeight = ((StyledBlockView) parentBlock).getSpan(1, StyleMetrics.getViewIndexInParent(containingBlock));
        }
      }
      else
      {
        if (containingBlock.getContainer() != null) {
          containerHeight = ((JEditorPane) containingBlock.getContainer()).getVisibleRect().height;
        }
        offset -= StyleMetrics.getTopEdge(getParent());
        if (getParent() instanceof StyledBlockView) {
          offset -= ((StyledBlockView) getParent()).getTopMargin();
        }
      }
    }
    try
    {
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        return offset + (int) StyleMetrics.parseCssLength((String) getElement().getAttributes().getAttribute(unscramble("")));
      }
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        return offset + containerHeight - ((StyledBlockView) getParent()).getSpan(1, StyleMetrics.getViewIndexInParent(this))
            - (int) StyleMetrics.parseCssLength((String) getElement().getAttributes().getAttribute(unscramble("")));
      }
    }
    catch (Throwable t) {}
    try
    {
      if ((getAttributes().getAttribute(unscramble("")) != null)
          && (getAttributes().isDefined(unscramble("")))) {
        return offset + (int) StyleMetrics.parseCssLength((String) getAttributes().getAttribute(unscramble("")));
      }
      if ((getAttributes().getAttribute(unscramble("")) == null)
          || (!getAttributes().isDefined(unscramble("")))) {
        return offset;
      }
      return offset + containerHeight - ((StyledBlockView) getParent()).getSpan(1, StyleMetrics.getViewIndexInParent(this))
          - (int) StyleMetrics.parseCssLength((String) getAttributes().getAttribute(unscramble("")));
    }
    catch (Throwable t)
    {
      return offset;
    }
  }

  /**
   * Paints this view's CSS box shifted right by the left inset. On a matching platform, children
   * of one class name have their own boxes and table rows painted. A child counts as visible when
   * its rectangle, extended 600 pixels downward, meets the clip, so children ending up to 600
   * pixels above the clip are included.
   */
  public void paintBoxes(Graphics g, Shape alloc)
  {
    Rectangle r = alloc instanceof Rectangle ? (Rectangle) alloc : alloc.getBounds();
    getStyleSheet().getBoxPainter(getAttributes())
        .paint(g, r.x + getLeftInset(), r.y, r.width - getLeftInset(), r.height, this);
    boolean absolute = isAbsolutelyPositioned();
    int count = getViewCount();
    int left = r.x + getLeftInset();
    int top = r.y + getTopInset();
    Rectangle clipBounds = g.getClipBounds();
    for (int i = 0; i < count; i++)
    {
      this.childRect.x = left + getOffset(0, i);
      this.childRect.y = top + getOffset(1, i);
      if (absolute)
      {
        this.childRect.x = getLeftPosition() + getOffset(0, i);
        this.childRect.y = getLeftPosition() + getOffset(1, i);
      }
      this.childRect.width = getSpan(0, i);
      this.childRect.height = getSpan(1, i);
      Rectangle extended = new Rectangle(this.childRect);
      extended.height += 600;
      if ((extended.intersects(clipBounds)) && (StyleMetrics.getPlatformProperty().startsWith(unscramble("")))
          && (getView(i).getClass().getName().equals(unscramble(""))))
      {
        getStyleSheet().getBoxPainter(getView(i).getAttributes())
            .paint(g, this.childRect.x, this.childRect.y, this.childRect.width, this.childRect.height, this);
        paintTableRows(getView(i), this.childRect, g);
      }
    }
  }

  /**
   * Rotates a shape by the angle in this view's transform attribute, element attributes first,
   * around the centre of this view's box within its parent. The box comes from a StyledBlockView
   * parent's cached geometry, or from the bounds of this view as a TableCellView inside a
   * TableRowView. Any other parent, missing transform or failure returns the shape unchanged.
   */
  Shape rotateShape(Shape s)
  {
    try
    {
      if ((!(getParent() instanceof StyledBlockView)) && (!(getParent() instanceof TableRowView))) {
        return s;
      }
      int x = 0;
      int y = 0;
      int width = 0;
      int height = 0;
      if (getParent() instanceof StyledBlockView)
      {
        StyledBlockView parent = (StyledBlockView) getParent();
        x = parent.getOffset(0, StyleMetrics.getViewIndexInParent(this));
        y = parent.getOffset(1, StyleMetrics.getViewIndexInParent(this));
        width = parent.getSpan(0, StyleMetrics.getViewIndexInParent(this));
        height = parent.getSpan(1, StyleMetrics.getViewIndexInParent(this));
      }
      else if (getParent() instanceof TableRowView)
      {
        TableCellView box = (TableCellView) this;
        if (box.bounds != null)
        {
          x = box.bounds.x;
          y = box.bounds.y;
          width = box.bounds.width;
          height = box.bounds.height;
        }
      }
      Rectangle bounds = new Rectangle(x, y, width, height);
      String transform = null;
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        transform = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      } else if ((getAttributes().getAttribute(unscramble("")) != null)
          && (getAttributes().isDefined(unscramble("")))) {
        transform = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      }
      // The angle text is cut from between two markers and a trailing unit suffix is dropped.
      // Degrees become radians through times pi over 180. The centre uses integer halves: a box at
      // (0,0) sized 200 by 100 rotates about (100,50).
      if ((transform != null) && (transform.startsWith(unscramble(""))) && (transform.endsWith("")) && (transform.length() > 8))
      {
        String angle = transform.substring(transform.indexOf("") + 1, transform.indexOf(""));
        if (angle.endsWith(unscramble(""))) {
          angle = angle.substring(0, angle.indexOf(unscramble("")));
        }
        s = AffineTransform.getRotateInstance(Double.valueOf(angle).doubleValue() * 3.141592653589793 / 180.0,
            bounds.x + bounds.width / 2, bounds.y + bounds.height / 2)
            .createTransformedShape(s);
      }
    }
    catch (Throwable t) {}
    return s;
  }

  /**
   * Applies the inverse of the rotateShape rotation, with the same box, angle parsing and
   * fallbacks. If the inversion fails, the forward rotation is applied instead.
   */
  Shape inverseRotateShape(Shape s)
  {
    try
    {
      if ((!(getParent() instanceof StyledBlockView)) && (!(getParent() instanceof TableRowView))) {
        return s;
      }
      int x = 0;
      int y = 0;
      int width = 0;
      int height = 0;
      if (getParent() instanceof StyledBlockView)
      {
        StyledBlockView parent = (StyledBlockView) getParent();
        x = parent.getOffset(0, StyleMetrics.getViewIndexInParent(this));
        y = parent.getOffset(1, StyleMetrics.getViewIndexInParent(this));
        width = parent.getSpan(0, StyleMetrics.getViewIndexInParent(this));
        height = parent.getSpan(1, StyleMetrics.getViewIndexInParent(this));
      }
      else if (getParent() instanceof TableRowView)
      {
        TableCellView box = (TableCellView) this;
        if (box.bounds != null)
        {
          x = box.bounds.x;
          y = box.bounds.y;
          width = box.bounds.width;
          height = box.bounds.height;
        }
      }
      Rectangle bounds = new Rectangle(x, y, width, height);
      String transform = null;
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        transform = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      } else if ((getAttributes().getAttribute(unscramble("")) != null)
          && (getAttributes().isDefined(unscramble("")))) {
        transform = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      }
      if ((transform != null) && (transform.startsWith(unscramble(""))) && (transform.endsWith("")) && (transform.length() > 8))
      {
        String angle = transform.substring(transform.indexOf("") + 1, transform.indexOf(""));
        if (angle.endsWith(unscramble(""))) {
          angle = angle.substring(0, angle.indexOf(unscramble("")));
        }
        AffineTransform rotation = AffineTransform.getRotateInstance(Double.valueOf(angle).doubleValue()
            * 3.141592653589793 / 180.0, bounds.x + bounds.width / 2,
            bounds.y + bounds.height / 2);
        try
        {
          rotation = rotation.createInverse();
        }
        catch (Throwable t) {}
        s = rotation.createTransformedShape(s);
      }
    }
    catch (Throwable t) {}
    return s;
  }

  /**
   * Maps a point through the inverse rotation. viewToModel uses it to bring a screen point into
   * the unrotated box. transform(p, p) writes the result into the given Point, so the caller's
   * object is changed as well as a new one returned.
   */
  Point rotatePoint(Point p, Shape s)
  {
    try
    {
      if ((!(getParent() instanceof StyledBlockView)) && (!(getParent() instanceof TableRowView))) {
        return p;
      }
      int x = 0;
      int y = 0;
      int width = 0;
      int height = 0;
      if (getParent() instanceof StyledBlockView)
      {
        StyledBlockView parent = (StyledBlockView) getParent();
        x = parent.getOffset(0, StyleMetrics.getViewIndexInParent(this));
        y = parent.getOffset(1, StyleMetrics.getViewIndexInParent(this));
        width = parent.getSpan(0, StyleMetrics.getViewIndexInParent(this));
        height = parent.getSpan(1, StyleMetrics.getViewIndexInParent(this));
      }
      else if (getParent() instanceof TableRowView)
      {
        TableCellView box = (TableCellView) this;
        if (box.bounds != null)
        {
          x = box.bounds.x;
          y = box.bounds.y;
          width = box.bounds.width;
          height = box.bounds.height;
        }
      }
      Rectangle bounds = new Rectangle(x, y, width, height);
      String transform = null;
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        transform = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      } else if ((getAttributes().getAttribute(unscramble("")) != null)
          && (getAttributes().isDefined(unscramble("")))) {
        transform = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      }
      if ((transform != null) && (transform.startsWith(unscramble(""))) && (transform.endsWith("")) && (transform.length() > 8))
      {
        String angle = transform.substring(transform.indexOf("") + 1, transform.indexOf(""));
        if (angle.endsWith(unscramble(""))) {
          angle = angle.substring(0, angle.indexOf(unscramble("")));
        }
        AffineTransform rotation = AffineTransform.getRotateInstance(Double.valueOf(angle).doubleValue()
            * 3.141592653589793 / 180.0, bounds.x + bounds.width / 2,
            bounds.y + bounds.height / 2);
        try
        {
          rotation = rotation.createInverse();
        }
        catch (Throwable t) {}
        Point2D transformed = rotation.transform(p, p);
        p = new Point((int) transformed.getX(), (int) transformed.getY());
      }
    }
    catch (Throwable t) {}
    return p;
  }

  /**
   * Maps a point through the forward rotation, also writing into the given Point.
   */
  Point inverseRotatePoint(Point p, Shape s)
  {
    try
    {
      if ((!(getParent() instanceof StyledBlockView)) && (!(getParent() instanceof TableRowView))) {
        return p;
      }
      int x = 0;
      int y = 0;
      int width = 0;
      int height = 0;
      if (getParent() instanceof StyledBlockView)
      {
        StyledBlockView parent = (StyledBlockView) getParent();
        x = parent.getOffset(0, StyleMetrics.getViewIndexInParent(this));
        y = parent.getOffset(1, StyleMetrics.getViewIndexInParent(this));
        width = parent.getSpan(0, StyleMetrics.getViewIndexInParent(this));
        height = parent.getSpan(1, StyleMetrics.getViewIndexInParent(this));
      }
      else if (getParent() instanceof TableRowView)
      {
        TableCellView box = (TableCellView) this;
        if (box.bounds != null)
        {
          x = box.bounds.x;
          y = box.bounds.y;
          width = box.bounds.width;
          height = box.bounds.height;
        }
      }
      Rectangle bounds = new Rectangle(x, y, width, height);
      String transform = null;
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        transform = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      } else if ((getAttributes().getAttribute(unscramble("")) != null)
          && (getAttributes().isDefined(unscramble("")))) {
        transform = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      }
      if ((transform != null) && (transform.startsWith(unscramble(""))) && (transform.endsWith("")) && (transform.length() > 8))
      {
        String angle = transform.substring(transform.indexOf("") + 1, transform.indexOf(""));
        if (angle.endsWith(unscramble(""))) {
          angle = angle.substring(0, angle.indexOf(unscramble("")));
        }
        Point2D transformed = AffineTransform.getRotateInstance(Double.valueOf(angle).doubleValue() * 3.141592653589793
            / 180.0, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2)
            .transform(p, p);
        p = new Point((int) transformed.getX(), (int) transformed.getY());
      }
    }
    catch (Throwable t) {}
    return p;
  }

  /**
   * Positions at or past the view's end are clamped to its last position, so end offset 120 with
   * position 120 asks for 119. The superclass shape is then rotated like the box.
   */
  public Shape modelToView(int position, Shape a, Position.Bias b)
      throws BadLocationException
  {
    if (position >= getEndOffset()) {
      position = getEndOffset() - 1;
    }
    return rotateShape(super.modelToView(position, a, b));
  }

  /**
   * Concatenates the rotation from the transform attribute onto the graphics transform, about the
   * centre of rect. paint keeps a copy of the transform beforehand and restores it when done.
   */
  void applyRotation(Graphics g, Rectangle rect)
  {
    try
    {
      String transform = null;
      if ((getElement().getAttributes().getAttribute(unscramble("")) != null)
          && (getElement().getAttributes().isDefined(unscramble("")))) {
        transform = getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      } else if ((getAttributes().getAttribute(unscramble("")) != null)
          && (getAttributes().isDefined(unscramble("")))) {
        transform = getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
      }
      if ((transform != null) && (transform.startsWith(unscramble(""))) && (transform.endsWith("")) && (transform.length() > 8))
      {
        String angle = transform.substring(transform.indexOf("") + 1, transform.indexOf(""));
        if (angle.endsWith(unscramble(""))) {
          angle = angle.substring(0, angle.indexOf(unscramble("")));
        }
        Rectangle viewRect = rect;
        AffineTransform rotation = AffineTransform.getRotateInstance(Double.valueOf(angle).doubleValue()
            * 3.141592653589793 / 180.0, viewRect.x + viewRect.width / 2,
            viewRect.y + viewRect.height / 2);
        AffineTransform current = ((Graphics2D) g).getTransform();
        if (current != null)
        {
          current.concatenate(rotation);
          ((Graphics2D) g).setTransform(current);
        }
      }
    }
    catch (Throwable t) {}
  }

  /**
   * Builds once, then reuses, a copy of the attributes merged with a nested attribute set stored
   * under one key. Later calls return the first result and ignore their argument.
   */
  AttributeSet getMergedAttributes(AttributeSet attributes)
  {
    if (this.mergedAttributes == null)
    {
      AttributeSet nested = (AttributeSet) attributes.getAttribute(unscramble(""));
      SimpleAttributeSet merged = new SimpleAttributeSet();
      merged.addAttributes(attributes.copyAttributes());
      if (nested != null) {
        merged.addAttributes(nested);
      }
      this.mergedAttributes = merged;
    }
    return this.mergedAttributes;
  }

  String getContentText(AttributeSet attributes)
  {
    this.contentText = "";
    if (this.contentText != null) {
      return this.contentText;
    }
    AttributeSet nested = (AttributeSet) attributes.getAttribute(unscramble(""));
    if (nested == null) {
      return null;
    }
    if ((nested.getAttribute(unscramble("")) != null)
        && (nested.containsAttribute(unscramble(""), nested.getAttribute(unscramble("")))))
    {
      this.contentText = nested.getAttribute(unscramble("")).toString();
      if ((this.contentText != null) && (this.contentText.startsWith("")) && (this.contentText.endsWith(""))) {
        this.contentText = new StringBuffer().append(this.contentText.substring(1, this.contentText.length() - 1)).append(" ").toString();
      }
    }
    return this.contentText;
  }

  /**
   * Measures the content text's width with the font of the merged attributes, falling back to the
   * plain attributes' font, and stores it in contentTextWidth. It returns 0 when the nested set is
   * absent. The first two paths use the view's Graphics and restore its font; without a Graphics,
   * the default Toolkit's font metrics are used.
   */
  int computeTextWidth(Rectangle rec, AttributeSet attributes)
  {
    if ((AttributeSet) attributes.getAttribute(unscramble("")) == null) {
      return 0;
    }
    String text = getContentText(attributes);
    if (text != null)
    {
      Graphics g = getGraphics();
      if ((g != null) && (rec != null))
      {
        Position.Bias[] biases = { Position.Bias.Forward };
        viewToModel(rec.x, rec.y + rec.height, rec);
        Font oldFont = g.getFont();
        Font font = ((StyledDocument) getDocument()).getFont(attributes);
        AttributeSet merged = getMergedAttributes(attributes);
        if (merged != null)
        {
          font = ((StyledDocument) getDocument()).getFont(merged);
          if (font != null) {
            g.setFont(font);
          } else {
            font = ((StyledDocument) getDocument()).getFont(attributes);
          }
        }
        this.contentTextWidth = (int) font.getStringBounds(text, ((Graphics2D) g).getFontRenderContext()).getWidth();
        g.setFont(oldFont);
      }
      else if (g != null)
      {
        Font oldFont = g.getFont();
        Font font = ((StyledDocument) getDocument()).getFont(attributes);
        AttributeSet merged = getMergedAttributes(attributes);
        if (merged != null)
        {
          font = ((StyledDocument) getDocument()).getFont(merged);
          if (font != null) {
            g.setFont(font);
          } else {
            font = ((StyledDocument) getDocument()).getFont(attributes);
          }
        }
        this.contentTextWidth = (int) font.getStringBounds(text, ((Graphics2D) g).getFontRenderContext()).getWidth();
        g.setFont(oldFont);
      }
      else
      {
        FontMetrics metrics = Toolkit.getDefaultToolkit()
            .getFontMetrics(((StyledDocument) getDocument()).getFont(attributes));
        ((StyledDocument) getDocument()).getFont(attributes);
        AttributeSet merged = getMergedAttributes(attributes);
        if (merged != null)
        {
          Font font = ((StyledDocument) getDocument()).getFont(merged);
          if (font != null) {
            metrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
          }
        }
        this.contentTextWidth = metrics.stringWidth(text);
      }
    }
    else
    {
      this.contentTextWidth = 0;
    }
    return this.contentTextWidth;
  }

  /**
   * Paints in a fixed order: background, children, borders, content text, debug overlay, then the
   * saved transform and clip are restored. The allocation is recorded first because isVisible and
   * getSpacingLeft read it. The visibility check is repeated after recording it, since the answer
   * depends on that allocation.
   */
  public void paint(Graphics g, Shape allocation)
  {
    if (!isVisible()) {
      return;
    }
    Shape oldClip = g.getClip();
    Rectangle alloc = allocation instanceof Rectangle ? (Rectangle) allocation : allocation.getBounds();
    Rectangle clipBounds = g.getClipBounds();
    this.lastAllocation = alloc;
    if (!isVisible()) {
      return;
    }
    // A copy of the current transform is kept so the rotation applied next can be undone at the
    // end.
    AffineTransform oldTransform = (AffineTransform) ((Graphics2D) g).getTransform().clone();
    applyRotation(g, alloc);
    if (StyleMetrics.hasTag(getElement(), HTML.Tag.HTML)) {}
    // Body and html boxes are stretched to at least the container's visible height minus its
    // insets, so their background fills the viewport.
    if (((StyleMetrics.hasTag(getElement(), HTML.Tag.BODY)) || (StyleMetrics.hasTag(getElement(), HTML.Tag.HTML))) && (getContainer() != null))
    {
      JComponent container = (JComponent) getContainer();
      if (alloc.height < container.getVisibleRect().height) {
        alloc.height = container.getVisibleRect().height - container.getInsets().top
            - container.getInsets().bottom;
      }
    }
    isAbsolutelyPositioned();
    if (alloc.intersects(clipBounds))
    {
      if ((this.backgroundRenderer == null) || (!this.backgroundRenderer.attributes.equals(getAttributes()))) {
        this.backgroundRenderer = new CssBackgroundRenderer(getAttributes(), getStyleSheet(), this);
      }
      this.backgroundRenderer.paintBackground(g, alloc.x, alloc.y, alloc.width, alloc.height, this);
    }
    int count = getViewCount();
    for (int i = 0; i < count; i++)
    {
      this.childRect = (Rectangle) getChildAllocation(i, alloc);
      if (!StyleMetrics.getPlatformProperty().startsWith(unscramble(""))) {}
      // Children are painted when they meet the clip, and always when they are BoxMetrics views or
      // paragraphs with floats, because floats can extend outside the child's own rectangle. A
      // child that throws is skipped so the rest still paint.
      if ((this.childRect != null) && ((this.childRect.intersects(clipBounds)) || ((getView(i) instanceof CssParagraphView) && (((CssParagraphView) getView(i)).hasFloats))
          || (getView(i) instanceof BoxMetrics)))
      {
        try
        {
          paintChild(g, this.childRect, i);
        }
        catch (Throwable t) {}
      }
      if (!StyleMetrics.getPlatformProperty().startsWith(unscramble(""))) {}
    }
    if (alloc.intersects(clipBounds))
    {
      // Borders are drawn from a separate rectangle with the same bounds as the allocation.
      Rectangle copy = new Rectangle();
      copy.x = alloc.x;
      copy.y = alloc.y;
      copy.width = alloc.width;
      copy.height = alloc.height;
      StyleMetrics.paintBorders(this, copy, g);
    }
    AttributeSet attributes = getAttributes();
    this.contentText = getContentText(attributes);
    if (this.contentText != null)
    {
      AttributeSet merged = getMergedAttributes(attributes);
      Color foreground = ((StyledDocument) getDocument()).getForeground(attributes);
      Font font = ((StyledDocument) getDocument()).getFont(attributes);
      if (merged != null) {
        foreground = ((StyledDocument) getDocument()).getForeground(merged);
      }
      if (merged != null) {
        font = ((StyledDocument) getDocument()).getFont(merged);
      }
      Font oldFont = g.getFont();
      Color oldColor = g.getColor();
      g.setFont(font);
      g.setColor(foreground);
      // Content text is drawn to the left of the box, starting twice its width before the box's x
      // (a 20-wide text starts 40 pixels left), with its baseline at the top plus text height
      // minus descent.
      Rectangle2D bounds = g.getFontMetrics().getStringBounds(this.contentText, g);
      g.drawString(this.contentText, (int) (alloc.x - 2.0 * bounds.getWidth()),
          (int) (alloc.y + bounds.getHeight() - g.getFontMetrics().getDescent()));
      g.setFont(oldFont);
      g.setColor(oldColor);
    }
    if (this.debugOutline)
    {
      g.setFont(debugFont);
      g.setColor(Color.yellow);
      g.fill3DRect(alloc.x, alloc.y,
          g.getFontMetrics().stringWidth(new StringBuffer().append("").append(getElement().getName()).append("").toString()),
          g.getFontMetrics().getHeight(), true);
      g.setColor(Color.blue);
      g.drawString(new StringBuffer().append("").append(getElement().getName()).append("").toString(),
          alloc.x,
          alloc.y + g.getFontMetrics().getHeight() - g.getFontMetrics().getAscent() / 2);
      if (StyleMetrics.isFloatingOrInline(getAttributes(), getStyleSheet()))
      {
        g.setColor(Color.green);
        g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
      }
      else if (StyleMetrics.isTableFloatAligned(getAttributes(), getStyleSheet()))
      {
        g.setColor(Color.red);
        g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
      }
      else
      {
        g.setColor(Color.yellow);
        g.drawRect(alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height - 4);
      }
      if (StyleMetrics.hasClearDeclaration(getAttributes(), getStyleSheet())) {
        g.setColor(new Color(255, 0, 0, 128));
      }
      g.setFont(debugFont);
      g.setColor(Color.yellow);
      g.fill3DRect(alloc.x + alloc.width - g.getFontMetrics()
          .stringWidth(new StringBuffer().append(unscramble("")).append(getElement().getName()).append("").toString()),
          alloc.y + alloc.height - g.getFontMetrics().getHeight(),
          g.getFontMetrics().stringWidth(new StringBuffer().append(unscramble("")).append(getElement().getName()).append("").toString()),
          g.getFontMetrics().getHeight(), true);
      g.setColor(Color.blue);
      g.drawString(new StringBuffer().append(unscramble("")).append(getElement().getName()).append("").toString(),
          alloc.x + alloc.width - g.getFontMetrics()
          .stringWidth(new StringBuffer().append(unscramble("")).append(getElement().getName()).append("").toString()),
          alloc.y + alloc.height - g.getFontMetrics().getAscent() / 2);
    }
    ((Graphics2D) g).setTransform(oldTransform);
    g.setClip(oldClip);
  }

  /**
   * Walks the rows of a table view and, for each TR row, hands every cell to paintRowCells with
   * its allocation. Any exception ends the walk silently.
   */
  void paintTableRows(View parentView, Shape parentAlloc, Graphics g)
  {
    try
    {
      for (int i = 0; i < parentView.getViewCount(); i++)
      {
        View row = parentView.getView(i);
        AbstractDocument.AbstractElement rowElement = (AbstractDocument.AbstractElement) row.getElement();
        Shape rowAlloc = parentView.getChildAllocation(i, parentAlloc);
        if (rowElement.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
          for (int j = 0; j < row.getViewCount(); j++) {
            paintRowCells(row.getView(j), g, row.getChildAllocation(j, rowAlloc));
          }
        }
      }
    }
    catch (Throwable t) {}
  }

  /**
   * For children of one class name on a matching platform, paints the child's box at its
   * allocation and recurses through paintTableRows into the child's own rows.
   */
  void paintRowCells(View parentView, Graphics g, Shape parentAlloc)
  {
    for (int i = 0; i < parentView.getViewCount(); i++)
    {
      View child = parentView.getView(i);
      Rectangle cellRect = (Rectangle) parentView.getChildAllocation(i, parentAlloc);
      if ((StyleMetrics.getPlatformProperty().startsWith(unscramble(""))) && (child.getClass().getName().equals(unscramble(""))))
      {
        ((HTMLDocument) getDocument()).getStyleSheet().getBoxPainter(child.getAttributes())
            .paint(g, cellRect.x, cellRect.y, cellRect.width, cellRect.height, this);
        paintTableRows(child, cellRect, g);
      }
    }
  }

  /**
   * Any failure, including an allocation that is not a Rectangle, returns the starting position
   * unchanged.
   */
  public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] biasRet)
      throws BadLocationException
  {
    Rectangle alloc = (Rectangle) a;
    try
    {
      return super.getNextVisualPositionFrom(pos, b, alloc, direction, biasRet);
    }
    catch (Throwable t)
    {
      return pos;
    }
  }

  /**
   * An absolutely positioned child with a position offset is placed at its left position plus left
   * margin and/or its top position plus top margin, sized from the cached spans. A coordinate
   * without an offset keeps the value already in a. Other children use the superclass allocation.
   */
  protected void childAllocation(int index, Rectangle a)
  {
    if ((getView(index) instanceof BoxMetrics) && (((BoxMetrics) getView(index)).isAbsolutelyPositioned())
        && ((StyleMetrics.hasOffsetAttribute(getView(index))) || (StyleMetrics.hasOffsetAttributeChecked(getView(index)))))
    {
      if (a == null) {
        a = new Rectangle();
      }
      if (a != null)
      {
        if (StyleMetrics.hasOffsetAttribute(getView(index))) {
          a.x = ((BoxMetrics) getView(index)).getLeftPosition() + ((BoxMetrics) getView(index)).getSpacingLeft();
        }
        if (StyleMetrics.hasOffsetAttributeChecked(getView(index))) {
          a.y = ((BoxMetrics) getView(index)).getTopPosition() + ((BoxMetrics) getView(index)).getSpacingTop();
        }
        a.width = getSpan(0, index);
        a.height = getSpan(1, index);
      }
    }
    else
    {
      super.childAllocation(index, a);
    }
  }

  public Shape getChildAllocation(int index, Shape a)
  {
    return super.getChildAllocation(index, a);
  }

  /**
   * Cached result of StyleMetrics.hasFloatStyle, the same test layoutMinorAxis and layoutMajorAxis
   * use to give a child zero size.
   */
  public boolean isHidden()
  {
    if (!this.hiddenChecked)
    {
      this.hidden = StyleMetrics.hasFloatStyle(this, getStyleSheet());
      this.hiddenChecked = true;
    }
    return this.hidden;
  }

  /**
   * A hidden view is never visible, and with painting-all turned on every other view is. Otherwise
   * the last paint allocation is tested against the container's clip: no allocation yet, or no
   * clip, counts as visible. No container or no Graphics counts as not visible.
   */
  public boolean isVisible()
  {
    if (isHidden()) {
      return false;
    }
    if (EditorSettings.isPaintingAll()) {
      return true;
    }
    Container container = getContainer();
    if ((container != null) && (((JComponent) container).getGraphics() != null))
    {
      Rectangle clipRect = ((JComponent) container).getGraphics().getClipRect();
      if (clipRect != null)
      {
        if (this.lastAllocation == null) {
          return true;
        }
        if ((this.lastAllocation != null) && ((this.lastAllocation.intersects(clipRect)) || (clipRect.contains(this.lastAllocation)))) {
          return true;
        }
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Maps a point to a document position. The point is first brought into the unrotated box through
   * rotatePoint. bias must have at least one slot.
   */
  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
  {
    Rectangle alloc = getInsideAllocation(a);
    Point point = rotatePoint(new Point((int) x, (int) y), a);
    float fX = point.x;
    float fY = point.y;
    // A point before the box asks for the first position: direction 3 is SwingConstants.EAST from
    // -1. If that fails, it falls back to the start offset with forward bias.
    if (isBefore((int) fX, (int) fY, alloc))
    {
      int offset = -1;
      try
      {
        offset = getNextVisualPositionFrom(-1, Position.Bias.Forward, a, 3, bias);
      }
      catch (BadLocationException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      if (offset == -1)
      {
        offset = getStartOffset();
        bias[0] = Position.Bias.Forward;
      }
      return offset;
    }
    // A point after the box asks for the last position: direction 7 is SwingConstants.WEST from
    // -1. If that fails, it falls back to the end offset minus one.
    if (isAfter((int) fX, (int) fY, alloc))
    {
      int offset = -1;
      try
      {
        offset = getNextVisualPositionFrom(-1, Position.Bias.Forward, a, 7, bias);
      }
      catch (BadLocationException e)
      {
        e.printStackTrace();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      if (offset == -1)
      {
        offset = getEndOffset() - 1;
        bias[0] = Position.Bias.Forward;
      }
      return offset;
    }
    try
    {
      // Otherwise the child under the point answers, with alloc rewritten by getViewAtPoint to
      // that child's allocation. No child, or any exception, gives -1.
      View child = getViewAtPoint((int) fX, (int) fY, alloc);
      if ((child == null) || (alloc == null)) {
        return -1;
      }
      return child.viewToModel(fX, fY, alloc, bias);
    }
    catch (Throwable t)
    {
      return -1;
    }
  }

  /**
   * Events arriving while asyncLoading is set are dropped without touching the views; other events
   * clear the cached sizes before the superclass update.
   */
  public void insertUpdate(DocumentEvent ev, Shape shape, ViewFactory f)
  {
    if (this.asyncLoading) {
      return;
    }
    this.minorRequirementsValid = false;
    this.majorRequirementsValid = false;
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    super.insertUpdate(ev, shape, f);
  }

  /**
   * Also flags contentRemoved, which layout() clears on its next run.
   */
  public void removeUpdate(DocumentEvent e, Shape shape, ViewFactory f)
  {
    this.minorRequirementsValid = false;
    this.majorRequirementsValid = false;
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    this.contentRemoved = true;
    super.removeUpdate(e, shape, f);
    this.contentRemoved = true;
  }

  protected void updateLayout(DocumentEvent.ElementChange ec, DocumentEvent e, Shape shape)
  {
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    this.minorRequirementsValid = false;
    this.majorRequirementsValid = false;
    super.updateLayout(ec, e, shape);
  }

  /**
   * For one element name in fit-to-viewport mode, a maximum at least as wide as the container is
   * replaced by the viewport's visible width minus 10: a 1024 extent gives 1014. The container's
   * parent must be a JViewport.
   */
  public float getMaximumSpan(int axis)
  {
    if ((getElement().getName().equals(unscramble(""))) && (axis == 0) && (getContainer() != null)
        && (getContainer() instanceof ContainerComponent) && (((ContainerComponent) getContainer()).isFitToViewport())
        && (super.getMaximumSpan(axis) >= getContainer().getWidth())) {
      return ((JViewport) getContainer().getParent()).getExtentSize().width - 10;
    }
    return super.getMaximumSpan(axis);
  }

  /**
   * Preferred span from the superclass without the viewport clamp applied by getPreferredSpan.
   */
  public float getUnclippedPreferredSpan(int axis)
  {
    return super.getPreferredSpan(axis);
  }

  /**
   * Same fit-to-viewport clamp as getMaximumSpan, applied to the preferred width.
   */
  public float getPreferredSpan(int axis)
  {
    if ((getElement().getName().equals(unscramble(""))) && (axis == 0) && (getContainer() != null)
        && (getContainer() instanceof ContainerComponent) && (((ContainerComponent) getContainer()).isFitToViewport())
        && (super.getPreferredSpan(axis) >= getContainer().getWidth())) {
      return ((JViewport) getContainer().getParent()).getExtentSize().width - 10;
    }
    return super.getPreferredSpan(axis);
  }

  /**
   * The float, clear and break flags below are each cached from one StyleMetrics test and reset by
   * changedUpdate; getMinimumSpan combines them.
   */
  public boolean isFloatLeft()
  {
    if (!this.floatLeftChecked)
    {
      this.floatLeft = StyleMetrics.isFloatedInAncestry(this, getStyleSheet());
      this.floatLeftChecked = true;
    }
    return this.floatLeft;
  }

  public boolean isFloatRight()
  {
    if (!this.floatRightChecked)
    {
      this.floatRight = StyleMetrics.hasTableFloat(this, getStyleSheet());
      this.floatRightChecked = true;
    }
    return this.floatRight;
  }

  public boolean isClearLeft()
  {
    if (!this.clearLeftChecked)
    {
      this.clearLeft = StyleMetrics.hasClearAttribute(this, getStyleSheet());
      this.clearLeftChecked = true;
    }
    return this.clearLeft;
  }

  public boolean isClearRight()
  {
    if (!this.clearRightChecked)
    {
      this.clearRight = StyleMetrics.hasClearAttributeAlt(this, getStyleSheet());
      this.clearRightChecked = true;
    }
    return this.clearRight;
  }

  public boolean isBreakBefore()
  {
    if (!this.breakBeforeChecked)
    {
      this.breakBefore = StyleMetrics.hasClearAttributeOther(this, getStyleSheet());
      this.breakBeforeChecked = true;
    }
    return this.breakBefore;
  }

  public boolean isBreakAfter()
  {
    if (!this.breakAfterChecked)
    {
      this.breakAfter = StyleMetrics.hasFloatStyle(this, getStyleSheet());
      this.breakAfterChecked = true;
    }
    return this.breakAfter;
  }

  /**
   * Left floats and clear-right views have no minimum on either axis. Right floats have none along
   * x and clear-left views none along y, and the break flags remove it on both axes. Everything
   * else uses the superclass minimum, clamped like getPreferredSpan in fit-to-viewport mode.
   */
  public float getMinimumSpan(int axis)
  {
    if ((!isFloatLeft()) && (!isClearRight()))
    {
      if (((axis == 0) && (isFloatRight())) || (isBreakBefore())) {
        return 0.0F;
      }
      if (((axis == 1) && (isClearLeft())) || (isBreakAfter())) {
        return 0.0F;
      }
      if ((getElement().getName().equals(unscramble(""))) && (axis == 0) && (getContainer() != null)
          && (getContainer() instanceof ContainerComponent) && (((ContainerComponent) getContainer()).isFitToViewport())
          && (super.getMinimumSpan(axis) >= getContainer().getWidth())) {
        return ((JViewport) getContainer().getParent()).getExtentSize().width - 10;
      }
      return super.getMinimumSpan(axis);
    }
    return 0.0F;
  }

  public void layoutChanged(int axis)
  {
    super.layoutChanged(axis);
  }

  /**
   * Does nothing while loading asynchronously. Otherwise the superclass layout runs first, then
   * this class's passes are rerun as needed. Any exception is swallowed, leaving the geometry from
   * whatever ran.
   */
  protected void layout(int width, int height)
  {
    if (this.asyncLoading) {
      return;
    }
    this.specifiedHeightValid = false;
    this.specifiedWidthValid = false;
    try
    {
      super.layout(width, height);
      // Empty cached arrays are replaced by arrays sized to the child count so later indexing has
      // room.
      if (this.childXOffsets.length == 0) {
        this.childXOffsets = new int[getViewCount()];
      }
      if (this.childWidths.length == 0) {
        this.childWidths = new int[getViewCount()];
      }
      if (this.childYOffsets.length == 0) {
        this.childYOffsets = new int[getViewCount()];
      }
      if (this.childHeights.length == 0) {
        this.childHeights = new int[getViewCount()];
      }
      // On a matching platform the major pass is run once more straight after the superclass
      // layout.
      if ((this.childXOffsets != null) && (this.childWidths != null) && (this.childYOffsets != null) && (this.childHeights != null)
          && (StyleMetrics.getPlatformProperty().startsWith(unscramble("")))) {
        layoutMajorAxis(height, 1, this.childYOffsets, this.childHeights);
      }
      // The minor pass must come before the major pass, because the major pass reads x geometry
      // and the float lists. setSize and the end of each major pass set this flag.
      if (this.minorLayoutPending)
      {
        layoutMinorAxis(width, 0, this.childXOffsets, this.childWidths);
        this.minorLayoutPending = false;
      }
      if (this.majorLayoutPending)
      {
        layoutMajorAxis(height, 1, this.childYOffsets, this.childHeights);
        this.majorLayoutPending = false;
      }
      if ((this.floatsAbove) || (this.contentRemoved)) {
        this.contentRemoved = false;
      }
    }
    catch (Throwable t) {}
  }

  /**
   * The loading mode is inherited before the superclass call. The library's setParent can load
   * children for a view that has none, and loadChildren must already see the inherited flag.
   */
  public void setParent(View parent)
  {
    if (parent instanceof StyledBlockView) {
      this.asyncLoading = ((StyledBlockView) parent).asyncLoading;
    } else if (parent instanceof TableRowView) {
      this.asyncLoading = ((TableRowView) parent).asyncLoading;
    }
    super.setParent(parent);
  }

  /**
   * After the first sizing, a change on either axis reports a preference change for just the
   * changed axes: 400x300 to 400x320 reports height only. Both pending flags are set so the next
   * layout reruns both passes.
   */
  public void setSize(float width, float height)
  {
    if ((this.lastHeight != -1.0F) && (this.lastWidth != -1.0F) && ((this.lastHeight != height) || (this.lastWidth != width))) {
      preferenceChanged(this, this.lastWidth != width, this.lastHeight != height);
    }
    this.minorLayoutPending = true;
    this.majorLayoutPending = true;
    super.setSize(width, height);
    if ((this.lastWidth == width) && (this.lastHeight != height)) {}
    this.lastWidth = width;
    this.lastHeight = height;
  }

  /**
   * Without a fixed CSS size, the minimum and maximum stay 0 and the preferred size is majorSpan
   * from the last major pass, so the reported height follows the previous layout. With a fixed
   * size, all three come from the specified height, and the superclass's own minimum can still
   * raise them.
   */
  protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r)
  {
    if (r == null) {
      r = new SizeRequirements();
    }
    if (!applyFixedSize(axis, r, this.cssWidthValue, this.cssHeightValue))
    {
      float min = 0.0F;
      float pref = 0.0F;
      float max = 0.0F;
      if (this == null)
      {
        int count = getViewCount();
        for (int i = 0; i < count; i++)
        {
          View view = getView(i);
          min += view.getMinimumSpan(axis);
          max += view.getMaximumSpan(axis);
          if (view instanceof BoxMetrics)
          {
            int previousBottom = 0;
            if ((i > 0) && (getView(i - 1) instanceof BoxMetrics)) {
              previousBottom = ((BoxMetrics) getView(i - 1)).getSpacingBottom();
            }
            int currentTop = ((BoxMetrics) view).getSpacingTop();
            if (previousBottom >= currentTop)
            {
              if (i > 0) {
                pref += (float) previousBottom;
              }
            }
            else if (i >= 0)
            {
              pref += (float) currentTop;
            }
            if (i == count - 1) {
              pref += (float) ((BoxMetrics) view).getSpacingBottom();
            }
          }
        }
      }
      if (r == null)
      {
        r = new SizeRequirements();
        r.alignment = 0.5F;
      }
      r.minimum = (int) min;
      r.preferred = (int) pref;
      r.maximum = (int) max;
      r.preferred = (int) this.majorSpan;
      this.majorPreferredSpan = this.majorSpan;
      return r;
    }
    SizeRequirements superRequirements = super.calculateMajorAxisRequirements(axis, null);
    int adjustment = 0;
    r.minimum -= adjustment;
    r.preferred -= adjustment;
    r.maximum -= adjustment;
    mergeMinimum(axis, r, superRequirements);
    this.majorRequirements = r;
    this.majorRequirementsValid = true;
    return r;
  }

  /**
   * When the other minimum is larger, it replaces both minimum and preferred, and the maximum
   * grows to cover it. For example, minimum 100 against 150 with maximums 120 and 200 gives
   * minimum and preferred 150 and maximum 200.
   */
  private void mergeMinimum(int axis, SizeRequirements major, SizeRequirements other)
  {
    if (other.minimum > major.minimum)
    {
      major.minimum = major.preferred = other.minimum;
      major.maximum = Math.max(major.maximum, other.maximum);
    }
  }

  /**
   * Uses the superclass requirements unless a fixed CSS width applies, in which case the
   * superclass minimum can only raise them. Along x, text-align then sets the alignment: one
   * keyword gives 0.5, another 1.0, and any other value 0.
   */
  protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r)
  {
    if (r == null) {
      r = new SizeRequirements();
    }
    if (!applyFixedSize(axis, r, this.cssWidthValue, this.cssHeightValue))
    {
      r = super.calculateMinorAxisRequirements(axis, r);
    }
    else
    {
      SizeRequirements superRequirements = super.calculateMinorAxisRequirements(axis, null);
      int adjustment = 0;
      r.minimum -= adjustment;
      r.preferred -= adjustment;
      r.maximum -= adjustment;
      mergeMinimum(axis, r, superRequirements);
    }
    if (axis == 0)
    {
      Object alignment = getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
      if (alignment != null)
      {
        String value = alignment.toString();
        if (value.equals(unscramble(""))) {
          r.alignment = 0.5F;
        } else if (value.equals(unscramble(""))) {
          r.alignment = 1.0F;
        } else {
          r.alignment = 0.0F;
        }
      }
    }
    this.minorRequirements = r;
    this.minorRequirementsValid = true;
    this.minorPreferredSpan = r.preferred;
    return r;
  }

  /**
   * Only the presence of the raw CSS value matters. When present, minimum, preferred and maximum
   * on that axis are all set to the specified size, even if that size resolved to -1. It returns
   * whether the requirements were pinned.
   */
  boolean applyFixedSize(int axis, SizeRequirements r, Object width, Object height)
  {
    if (axis == 0)
    {
      if (width != null)
      {
        int fixedWidth = (int) getSpecifiedWidth();
        r.maximum = fixedWidth;
        r.preferred = fixedWidth;
        r.minimum = fixedWidth;
        return true;
      }
    }
    else if (height != null)
    {
      int fixedHeight = (int) getSpecifiedHeight();
      r.maximum = fixedHeight;
      r.preferred = fixedHeight;
      r.minimum = fixedHeight;
      return true;
    }
    return false;
  }

  /**
   * Records only the raw CSS width and height for applyFixedSize. The superclass version is not
   * called from here, and a null attribute set leaves both values as they were.
   */
  protected void setPropertiesFromAttributes()
  {
    AttributeSet attributes = getAttributes();
    if (attributes == null) {
      return;
    }
    this.cssWidthValue = attributes.getAttribute(CSS.Attribute.WIDTH);
    this.cssHeightValue = attributes.getAttribute(CSS.Attribute.HEIGHT);
  }

  /**
   * Returns the empty string unchanged. Otherwise every character is XORed with a key picked by
   * its position modulo 5 from a fixed five-value table, so applying the method twice gives back
   * the input.
   */
  private static String unscramble(String text)
  {
    if (text.length() == 0) return text;
    char[] chars = text.toCharArray();
    int length = chars.length;
    int position = 0;
    boolean advance;
    if (length <= 1) {
      advance = false;
    } else {
      advance = true;
    }
    while (true)
    {
      if (advance)
      {
        if (position >= length) {
          return new String(chars);
        }
        advance = false;
        continue;
      }
      char[] target = chars;
      int targetIndex = position;
      while (true)
      {
        char c = target[targetIndex];
        int key;
        switch (position % 5)
        {
          case 0:
            key = 108;
            break;
          case 1:
            key = 116;
            break;
          case 2:
            key = 9;
            break;
          case 3:
            key = 63;
            break;
          default:
            key = 91;
            break;
        }
        target[targetIndex] = (char) (c ^ key);
        position++;
        if (length != 0)
        {
          advance = true;
          break;
        }
        target = chars;
        targetIndex = length;
      }
    }
  }
}
