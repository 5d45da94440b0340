/*
 * Renders and sizes one HTML table cell inside a Swing text view hierarchy. getAttributes caches
 * the style sheet's view attributes and rebuilds them only when the flag is set or the cell's or
 * its grandparent element's attributes change; paint, layout and the span methods all read through
 * that cache. Painting restores the graphics clip and transform afterwards; between those it draws
 * the background, the children, a dashed guide outline, the CSS border and a translucent overlay.
 * Layout stacks children along Y and shifts them by a vertical alignment looked up on the cell,
 * then its parent element, then CSS.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class TableCellView extends StyledBlockView {
  /**
   * Result of styleSheet.getViewAttributes, reused until getAttributes sees a change.
   */
  AttributeSet viewAttributes2;
  StyleSheet styleSheet;
  /**
   * Copies of the element's and grandparent element's attributes taken at the last rebuild;
   * comparing them with the live sets detects changes.
   */
  AttributeSet cachedAttributes;
  AttributeSet cachedParentAttributes;

  boolean showBorder = true;
  /**
   * Reused each paint and overwritten with the current allocation instead of allocating a new
   * rectangle.
   */
  Rectangle bounds;
  /**
   * Rebuilt in paint whenever its attributes no longer equal getAttributes().
   */
  CssBackgroundRenderer boxPainter;

  static float[] dashPattern = new float[1];
  static {
    dashPattern[0] = (float) 2;
  }

  /**
   * One-unit-wide stroke whose pattern alternates 2-unit dashes and 2-unit gaps, used for the
   * editing guide outline.
   */
  static BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT,
      BasicStroke.JOIN_MITER, 1, dashPattern, 0);


  static int selectionRed = SystemColor.textHighlight.getRed();
  static int selectionGreen = SystemColor.textHighlight.getGreen();
  static int selectionBlue = SystemColor.textHighlight.getBlue();
  /**
   * System highlight color with alpha 125 of 255, so cell content stays visible under the
   * pending-element overlay.
   */
  static Color selectionColor = new Color(selectionRed, selectionGreen, selectionBlue, 125);


  public short getLeftInset() {
    // Only the left inset adds spacing to the margin; the casts to short truncate values outside
    // the short range.
    return (short) ( (short) getLeftMargin() + (short) (getSpacingLeft()));
  }

  public short getRightInset() {
    return (short) (getRightMargin());
  }

  public short getTopInset() {
    return (short) (getTopMargin());
  }

  public short getBottomInset() {
    return (short) (getBottomMargin());
  }

  public void layout(int width, int height) {
    super.layout(width, height);
  }

  public AttributeSet getAttributes(){
    if(styleSheet == null){
      styleSheet = getStyleSheet();
    }
    // The null check on viewAttributes2 comes first, so the cached copies, which are null before
    // the first rebuild, are only dereferenced after one rebuild has set them.
    if(attributesChanged || viewAttributes2 == null || !(cachedAttributes.equals(getElement().getAttributes()) && cachedParentAttributes.equals(getElement().getParentElement().getParentElement().getAttributes()))){
      viewAttributes2 = styleSheet.getViewAttributes(this);
      // Copies are stored so that later edits to the live attribute sets show up as inequality on
      // the next call.
      cachedAttributes = getElement().getAttributes().copyAttributes();
      cachedParentAttributes = getElement().getParentElement().getParentElement().getAttributes().copyAttributes();
    }
    // Cleared on every call, so a set flag forces exactly one rebuild.
    attributesChanged = false;
    return viewAttributes2;
  }


  public void paint(Graphics g, Shape allocation) {
    // Invisible cells paint nothing and leave the clip and transform untouched.
    if(!isVisible()) return;
    Shape old = g.getClip();
    Rectangle a = (Rectangle) allocation;

    final AffineTransform t = ((Graphics2D)g).getTransform();
    // A clone of the transform is kept before applyRotation so the exact prior transform can be
    // restored at the end.
    final AffineTransform old_t = (AffineTransform)t.clone();
    applyRotation(g,a);

    if (bounds == null) {
      bounds = new Rectangle(a.x, a.y, a.width, a.height);
    }
    else {
      bounds.x = a.x;
      bounds.y = a.y;
      bounds.width = a.width;
      bounds.height = a.height;
    }


    int vc = 0;
    boolean fullTableBorder = false;
      // If the grandparent view's element or the grandparent view itself carries the tested
      // attribute value, the cell paints over its whole allocation; otherwise the rectangle
      // shrinks by spacing, e.g. (0,0,100,40) with spacing left 3, right 3, top 2, bottom 2
      // becomes (3,2,94,36).
      AttributeSet parentatr = getParent().getParent().getElement().getAttributes();
      AttributeSet parentParentAtr = getParent().getParent().getAttributes();
      if((parentatr.getAttribute(decode("")) != null && parentatr.getAttribute(decode("")).toString().equals(decode(""))) || (parentParentAtr.getAttribute(decode("")) != null && parentParentAtr.getAttribute(decode("")).toString().equals(decode("")))) {
        StyleMetrics.getBottomBorderWidth(getAttributes(),getElement());
        fullTableBorder = true;
      } else {
        a = new Rectangle(a.x + getSpacingLeft(), a.y + getSpacingTop(),
                                   a.width - getSpacingLeft() - getSpacingRight(), a.height - getSpacingTop() - getSpacingBottom());
      }
    if (boxPainter == null || (!boxPainter.attributes.equals(getAttributes()))) {
      boxPainter = new CssBackgroundRenderer(getAttributes(),
                                             getStyleSheet(), this);
    }
    if(fullTableBorder){
      boxPainter.paintBackground(g, a.x,a.y, a.width, a.height, this);
    } else {
      boxPainter.paintBackground(g,a.x,a.y, a.width, a.height, this);
    }


    // Children receive allocations from the original shape, not the shrunk rectangle; a Throwable
    // from any child ends the loop silently, but the outline, border and overlay below still
    // paint.
    int n = getViewCount();
    try {
      for (int i = 0; i < n; i++) {
        getView(i).paint(g, getChildAllocation(i, allocation));
      }
    }
    catch (Throwable ex) {
    }
    // The guide outline appears when there is no container or it is not in preview mode, and only
    // while showBorder is true; width - 1 and height - 1 keep the right and bottom edges inside
    // the allocation.
    if((getContainer() == null || !((ContainerComponent)getContainer()).isPreviewMode()) && showBorder){
    g.setColor(Color.lightGray);
    // The stroke is saved and put back so painting after this outline is not dashed.
    Stroke oldStroke = ( (Graphics2D) g).getStroke();
    ( (Graphics2D) g).setStroke(dashedStroke);
    g.drawRect(a.x, a.y, a.width - 1, a.height - 1);
    ( (Graphics2D) g).setStroke(oldStroke);
    }
    try {
      if(fullTableBorder) {
        // The border rectangle moves left and up by the left and top border widths, and grows by
        // the same amounts, e.g. a=(10,10,100,40) with widths 2 and 1 gives (8,9,102,41).
        StyleMetrics.paintBorder(this,new Rectangle(a.x - StyleMetrics.getLeftBorderWidth(getAttributes(),getElement()),a.y - StyleMetrics.getTopBorderWidth(getAttributes(),getElement()), a.width + StyleMetrics.getLeftBorderWidth(getAttributes(),getElement()), a.height + StyleMetrics.getTopBorderWidth(getAttributes(),getElement())),g);
      } else {
      StyleMetrics.paintBorder(this,a, g);
      }
    }
    catch (Throwable ex) {
      ex.printStackTrace();

    }

    // Cells whose element is in the document's pendingElements get a translucent highlight over
    // everything painted so far.
    if(((EditableHtmlDocument)getDocument()).pendingElements.contains(getElement())){
      g.setColor(selectionColor);
      g.fillRect(a.x,a.y, a.width, a.height);
      g.setPaintMode();
    }
    ( (Graphics2D)g).setTransform(old_t);
    g.setClip(old);


  }

  public TableCellView(Element elem) {
    super(elem, View.Y_AXIS);
  }

  /**
   * Lays children out along the major axis, takes vspan as the largest offset plus span, and if
   * the content is shorter than targetSpan shifts every child down by the alignment offset.
   */
  protected void alignVertically(int targetSpan, int axis,
                               int[] offsets,
                               int[] spans) {

    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
    int vspan = 0;
    if (offsets == null || offsets.length == 0) {
      return;
    }

    for (int i = 0, n = spans.length; i < n; i++) {
      if (offsets[i] + spans[i] > vspan) {
        vspan = offsets[i] + spans[i];
      }
    }

    int offs = 0;
    if (vspan < targetSpan) {
      // Alignment is taken from the cell element's VALIGN, then the parent element's VALIGN, then
      // the CSS vertical-align of the view attributes.
      String align = (String)this.getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
      if(align == null) {
        align = (String)getElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
        if(align == null) {
          Object obj = this.getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
          if(obj != null){
            align = obj.toString();
          }
        }
      }
      if(align == null || align.equals(decode(""))) {
        // Centers the content, e.g. targetSpan 100 and vspan 60 give offs 20; the next branch
        // would give offs 40, pushing content to the far edge.
        offs = (targetSpan - vspan) / 2;
      } else if(align.equals(decode(""))){
        offs = targetSpan - vspan;
      } else if(align.equals(decode(""))){
        offs = 0;
        // This branch keeps content at the start and also resets the first child's offset.
        offsets[0] = 0;
      }
    }
    if (offs > 0) {
      for (int i = 0, n = spans.length; i < n; i++) {
        offsets[i] += offs;
      }
    }
  }


  /**
   * targetSpan seen by the previous alignRows call; -1 until the first layout.
   */
  int lastValign = -1;
  /**
   * Same alignment as alignVertically, but vspan also counts vertical spacing between adjacent
   * children before deciding the offset.
   */
  protected void alignRows(int targetSpan, int axis,
                           int[] offsets,
                           int[] spans) {
    super.layoutMajorAxis(targetSpan, axis, offsets, spans);
    int vspan = 0;
    if (offsets == null || offsets.length == 0) {
      return;
    }

    for (int i = 0, n = spans.length; i < n; i++) {
      if (offsets[i] + spans[i] > vspan) {
        vspan = offsets[i] + spans[i];
      }
      if(i > 0) {
        View lv = this.getView(i);
        AttributeSet atrl = lv.getAttributes();
        AttributeSet elatr = lv.getElement().getAttributes();
        View lv2 = this.getView(i-1);
        AttributeSet atrl2 = lv2.getAttributes();
        AttributeSet elatr2 = lv2.getElement().getAttributes();

         // Spacing is added only when neither this child nor the previous one, nor their elements,
         // is floating or inline, or float-aligned as a table.
         if(!(i > 0 && (StyleMetrics.isFloatingOrInline(atrl, getStyleSheet()) || StyleMetrics.isFloatingOrInline(elatr, getStyleSheet()))|| StyleMetrics.isTableFloatAligned(atrl,getStyleSheet()) || StyleMetrics.isTableFloatAligned(elatr, getStyleSheet()) ||
               (i > 0 && (StyleMetrics.isFloatingOrInline(atrl2, getStyleSheet()) || StyleMetrics.isFloatingOrInline(elatr2, getStyleSheet()))|| StyleMetrics.isTableFloatAligned(atrl2,getStyleSheet()) || StyleMetrics.isTableFloatAligned(elatr2, getStyleSheet())))) {
        int margin = 0;
        int marginNext = 0;
        int marginPrev = 0;
        // Only PrintBoxView and CssParagraphView children contribute spacing; other views count as
        // zero.
        if (lv instanceof PrintBoxView) {
          margin = ( (PrintBoxView) lv).getSpacingTop();
          marginNext = ( (PrintBoxView) lv).getSpacingBottom();
        } else if (lv instanceof CssParagraphView) {
          margin = ( (CssParagraphView) lv).getSpaceAbove();
          marginNext = ( (CssParagraphView) lv).getSpaceBelow();
        }


        if (i > 0) {
          if (this.getView(i - 1) instanceof PrintBoxView) {
            marginPrev = ( (PrintBoxView) getView(i - 1)).getSpacingBottom();
          } else if (this.getView(i - 1) instanceof CssParagraphView) {
            marginPrev = ( (CssParagraphView) getView(i - 1)).getSpaceBelow();
          }
        }


        // Adjacent spacings collapse to the larger one, e.g. previous bottom 8 and current top 5
        // add 8, not 13.
        if (marginPrev >= margin) {
          if (i > 0) {
            vspan += marginPrev;
          }
        }
        else {
          // inc. span with upper margin
          if (i > 0) {
            vspan += margin;
          }
        }
        // The last child also adds its own bottom spacing.
        if (i == n - 1) {
          vspan += marginNext;
        }
      }
      }
    }

    int offs = 0;
    if (vspan < targetSpan) {
      String align = (String)getElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
      if(align == null) {
        align = (String)getElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.VALIGN);
        if(align == null) {
          Object obj = this.getAttributes().getAttribute(CSS.Attribute.VERTICAL_ALIGN);
          if(obj != null){
            align = obj.toString();
          }
        }
      }
      if(align == null || align.equals(decode(""))) {
        offs = (targetSpan - vspan) / 2;
      } else if(align.equals(decode(""))){
        offs = targetSpan - vspan;
      } else if(align.equals(decode(""))){
        offs = 0;
        offsets[0] = 0;
      }
    }
    if (offs > 0) {
      for (int i = 0, n = spans.length; i < n; i++) {
                offsets[i] += offs;
      }
    }
    // A changed targetSpan after the first call asks for the height to be measured again; the
    // first call only records the value.
    if(this.lastValign != -1 && this.lastValign != targetSpan){
      invalidateHeight();
    }
    this.lastValign = targetSpan;
  }



  /**
   * Maximum becomes unbounded so the cell can stretch; under the platform check the Y minimum
   * becomes the sum of the children's minimums.
   */
  protected SizeRequirements calculateMajorAxisRequirements(int axis,
      SizeRequirements r) {
    r = super.calculateMajorAxisRequirements(axis, r);
    r.maximum = Integer.MAX_VALUE;
    if (axis == View.Y_AXIS && EditorSettings.getPlatformName().startsWith(decode(""))) {
      int min = 0;
      for (int i = 0; i < getViewCount(); i++) {
        min += getView(i).getMinimumSpan(axis);
      }
      r.minimum = min;
    }
    return r;
  }


  private void invalidateHeight(){
    // Flags only the height (Y) as changed.
    preferenceChanged(null,false,true);
  }




  private void invalidateWidth(){
    // Flags only the width (X) as changed.
    preferenceChanged(null,true,false);
  }

  public float getMaximumSpan(int axis) {
    return computeMaximumSpan(axis);
  }


  /**
   * On X, when the attribute test passes and getSpecifiedWidth is not -1, the result is that width
   * plus both margins, e.g. 120 + 4 + 6 = 130.
   */
  public float computeMaximumSpan(int axis) {
    if (axis == View.X_AXIS &&
        ( (getElement().getAttributes().getAttribute(decode("")) !=
           null

           &&
           getElement().getAttributes().getAttribute(decode(""))
           .equals(decode("")) &&
           getElement().getAttributes().isDefined(decode(""))
           && getElement().getAttributes().containsAttribute(decode(""),
          getElement().getAttributes().getAttribute(decode(""))))
         ||
         getAttributes().getAttribute(decode("")) != null
         &&
         getAttributes().getAttribute(decode(""))
         .equals(decode("")))) {
      float w = getSpecifiedWidth();
      if (w != -1) {
        w = w + getLeftMargin() + getRightMargin();
        if (w != -1) {
          return w;
        }
      }
    }

    // Otherwise the superclass maximum is used, raised to the minimum span under the platform
    // check so the maximum is never below the minimum.
    float maxSpan = super.getMaximumSpan(axis);
    if (axis == View.Y_AXIS && EditorSettings.getPlatformName().startsWith(decode(""))) {
      float minSpan = getMinimumSpan(axis);
      if (maxSpan < minSpan) {
        maxSpan = minSpan;
      }
    }
    return maxSpan;
  }


  public float getPreferredSpan(int axis) {
    return computePreferredSpan(axis);
  }

  /**
   * X follows the same specified-width rule as computeMaximumSpan; any Y request returns the
   * extent of the laid-out children instead.
   */
  public float computePreferredSpan(int axis) {

    if (axis == View.X_AXIS &&
        ( (getElement().getAttributes().getAttribute(decode("")) !=
           null

           &&
           getElement().getAttributes().getAttribute(decode("")).
           equals(decode("")) &&
           getElement().getAttributes().isDefined(decode("")) &&
          getElement().getAttributes().containsAttribute(decode(""),
          getElement().getAttributes().getAttribute(decode("")))) ||
         (
         getAttributes().getAttribute(decode("")) != null
         && getAttributes().getAttribute(decode(""))
         .equals(decode(""))))) {
      float w = getSpecifiedWidth();
      if (w != -1) {
        w = w + getLeftMargin() + getRightMargin();
        if (w != -1) {
          return w;
        }
      }
    }
    float maxSpan = super.getPreferredSpan(axis);

    if (axis == View.Y_AXIS && EditorSettings.getPlatformName().startsWith(decode(""))) {
      float minSpan = getMinimumSpan(axis);
      if (maxSpan < minSpan) {
        maxSpan = minSpan;
      }
    }

    if (axis == View.Y_AXIS) {
      // Y is the children's extent from the stored offsets and heights plus top and bottom
      // spacing, e.g. 50 + 3 + 2 = 55.
      return computeMinorSpan(0, this.getViewCount(), this.childYOffsets, this.childHeights) + this.getSpacingTop() + this.getSpacingBottom();
    }

    return maxSpan;

  }


  public float getMinimumSpan(int axis) {
    return computeMinimumSpan(axis);
  }

  /**
   * X uses the superclass minimum when the attribute test passes; under the platform check Y is
   * the sum of the children's minimums; every other case falls through to the superclass.
   */
  public float computeMinimumSpan(int axis) {

    if (axis == View.X_AXIS &&

        ( (getElement().getAttributes().getAttribute(decode("")) !=
           null

           &&
           getElement().getAttributes().getAttribute(decode(""))
           .equals(decode("")) &&
           getElement().getAttributes().isDefined(decode(""))
           && getElement().getAttributes().containsAttribute(decode(""),
          getElement().getAttributes().getAttribute(decode(""))))
         ||
         getAttributes().getAttribute(decode("")) != null
         &&
         getAttributes().getAttribute(decode(""))
         .equals(decode("")))) {
      return super.getMinimumSpan(View.X_AXIS);

    }


    if (axis == View.Y_AXIS && EditorSettings.getPlatformName().startsWith(decode(""))) {
      float min = 0;
      for(int i = 0; i < getViewCount(); i++) {
          min += getView(i).getMinimumSpan(axis);
      }
      return min;
    }


    if (axis == Y_AXIS) {
      return super.getMinimumSpan(axis);
    }

    return super.getMinimumSpan(axis);

  }

  /**
   * Lowers the minimum to the widest child's minimum when that is smaller, e.g. a superclass
   * minimum of 200 with children needing 50 and 80 becomes 80.
   */
  protected SizeRequirements calculateMinorAxisRequirements(int axis,
      SizeRequirements r) {
    r = super.calculateMinorAxisRequirements(axis, r);
      int r2 = getViewCount();
      int t = 0;
      for (int i = 0; i < r2; i++) {
        t = Math.max( (int) getView(i).getMinimumSpan(axis), t);
      }
        r.minimum = Math.min(r.minimum, t);

    return r;
  }

  // XOR-decodes an obfuscated literal with a five-value key
  private static String decode(String input) {
    // Needed because the do-while body runs at least once and would index past the end of an empty
    // array.
    if (input.length() == 0) return input;
    char[] value = input.toCharArray();
    int length = value.length;
    int i = 0;
    do {
      value[i] = (char)(value[i] ^ ((i % 5 == 0) ? 105 :
                                    (i % 5 == 1) ? 9 :
                                    (i % 5 == 2) ? 70 :
                                    (i % 5 == 3) ? 31 : 10));
      i++;
    } while (i < length);
    return new String(value);
  }

}
