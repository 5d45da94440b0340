/*
 * Holds one HTML client-side image map as its attributes plus two index-aligned vectors:
 * attributeSets has one attribute set per area, and shapes has the matching java.awt shape or a
 * null placeholder at the same index. Shapes come from parsing each area's SHAPE and COORDS
 * attributes in rebuildShapes, or are added by addShape, which generates those attributes from the
 * shape's geometry. paintShapes draws the shapes in XOR mode shifted by the view allocation and
 * keeps that allocation as offset. findShapeAt uses that offset for hit tests, so hits follow the
 * latest paint, and toString writes the map back out from current shape geometry.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * A client-side image map.
 */
class ImageMap {
    /**
     * The area shapes.
     */
    Vector shapes;

    /**
     * Shape attributes.
     */
    Vector attributeSets;

    /**
     * The map name and other attributes.
     */
    AttributeSet attributes;

    /**
     * The selected area shape.
     */
    Shape selectedShape;

    /**
     * Flag that indicates if the polygonal area has been built and not closed yet.
     */
    boolean polylineMode;

    /**
     * Drawing offset of the shapes.
     */
    Rectangle offset;

    /**
     * Supplies the stroke that paintShapes sets while drawing outlines.
     */
    private final EditableHtmlDocument document;

    /**
     * Creates a ResizeHandle tied to this map from x, y and radius, the same argument order
     * rebuildShapes uses with three parsed coordinates; the result is not stored in shapes, so it
     * becomes an area only through addShape.
     */
    public ResizeHandle newCircle(int x, int y, int radius) {

        return new ResizeHandle(this, x, y, radius);

    }

    /**
     * Main constructor.
     *
     * @param document The image map document - it supplies the stroke used for painting the areas.
     * @param attr     The map name and other attributes.
     */
    ImageMap(final EditableHtmlDocument document, MutableAttributeSet attr) {

        this.document = document;

        attributeSets = new Vector();
        shapes = new Vector();
        // The offset stays zero until the first paintShapes call, so hit tests before any paint
        // use unshifted coordinates.
        offset = new Rectangle(0, 0, 0, 0);
        // copyAttributes yields a set that does not change over time, so later edits to attr do
        // not alter the map name.
        attributes = attr.copyAttributes();

    }

    /**
     * Returns the map name.
     */
    public String getName() {

        // Null when the constructor's attributes held no NAME; a NAME value that is not a String
        // throws ClassCastException.
        return (String) attributes.getAttribute(HTML.Attribute.NAME);

    }

    /**
     * Adds the attributes of the area shape.
     */
    public void addArea(MutableAttributeSet attr) {

        // The set is stored by reference, so later changes by the caller show up here;
        // setLinkAttributes also needs it to stay a MutableAttributeSet.
        attributeSets.addElement(attr);

        // Every shape is rebuilt from the attribute sets, so shape objects obtained earlier, such
        // as selectedShape or those stored by addShape, are replaced by new instances parsed from
        // their COORDS.
        rebuildShapes();

    }

    /**
     * Removes the shape.
     */
    public void removeArea(Shape s) {

        // find the shape
        int i = shapes.indexOf(s);

        // remove from the vectors
        shapes.remove(i);
        // Removing at the same index from both vectors keeps them aligned; if s is not in shapes,
        // indexOf gives -1 and the remove just above throws ArrayIndexOutOfBoundsException.
        attributeSets.remove(i);

    }

    /**
     * Returns the area attributes.
     */
    public AttributeSet getAreaAttributes(Shape s) {

        // indexOf matches with equals: a Rectangle matches any Rectangle with the same position
        // and size, so an equal one earlier in the list is picked, while a Polygon matches only
        // itself.
        int index = shapes.indexOf(s);

        // An unknown shape gives index -1, and elementAt then throws
        // ArrayIndexOutOfBoundsException.
        return (AttributeSet) attributeSets.elementAt(index);

    }

    /**
     * Sets the link attributes.
     */
    public void setLinkAttributes(Shape s, MutableAttributeSet attr) {

        // A null attr leaves the area untouched, including its TARGET and ALT.
        if (attr == null) {
            return;
        }

        SimpleAttributeSet mergedAttributes = new SimpleAttributeSet();
        if (attr != null) {
            // Link data sits as a nested attribute set under the A tag key; without it
            // mergedAttributes stays empty, and the area loses TARGET and ALT below.
            AttributeSet linkAttributes = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if (linkAttributes != null) {
                mergedAttributes.addAttribute(HTML.Attribute.HREF, linkAttributes.getAttribute(HTML.Attribute.HREF));
                if (linkAttributes.getAttribute(HTML.Attribute.TARGET) != null) {
                    mergedAttributes.addAttribute(HTML.Attribute.TARGET, linkAttributes.getAttribute(HTML.Attribute.TARGET));
                }
                if (linkAttributes.getAttribute(HTML.Attribute.ALT) != null) {
                    mergedAttributes.addAttribute(HTML.Attribute.ALT, linkAttributes.getAttribute(HTML.Attribute.ALT));
                }
            }
        }

        int index = shapes.indexOf(s);
        // Uses the same equals lookup as getAreaAttributes; the stored set must be a
        // MutableAttributeSet, which holds for sets added through addShape and through addArea.
        MutableAttributeSet areaAttributes = (MutableAttributeSet) attributeSets.elementAt(index);
        areaAttributes.addAttribute(HTML.Attribute.HREF, mergedAttributes.getAttribute(HTML.Attribute.HREF));
        if (mergedAttributes.getAttribute(HTML.Attribute.TARGET) != null) {
            areaAttributes.addAttribute(HTML.Attribute.TARGET, mergedAttributes.getAttribute(HTML.Attribute.TARGET));
        } else {
            // Removing TARGET when the new link has none keeps a value from an earlier link from
            // staying on the area.
            areaAttributes.removeAttribute(HTML.Attribute.TARGET);
        }

        if (mergedAttributes.getAttribute(HTML.Attribute.ALT) != null) {
            areaAttributes.addAttribute(HTML.Attribute.ALT, mergedAttributes.getAttribute(HTML.Attribute.ALT));
        } else {
            // ALT is cleared the same way, and the shapes are not rebuilt, since only link
            // attributes change here.
            areaAttributes.removeAttribute(HTML.Attribute.ALT);
        }

    }

    /**
     * Adds the shape.
     */
    public void addShape(Shape shape, MutableAttributeSet attr) {

        // A fresh set is built, so the stored attributes hold only link values from attr plus the
        // SHAPE and COORDS computed here.
        SimpleAttributeSet attributes = new SimpleAttributeSet();

        if (attr != null) {
            // Only HREF, plus TARGET and ALT when present, are taken from the nested A tag set.
            AttributeSet linkAttributes = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            if (linkAttributes != null) {
                attributes.addAttribute(HTML.Attribute.HREF, linkAttributes.getAttribute(HTML.Attribute.HREF));
                if (linkAttributes.getAttribute(HTML.Attribute.TARGET) != null) {
                    attributes.addAttribute(HTML.Attribute.TARGET, linkAttributes.getAttribute(HTML.Attribute.TARGET));
                }
                if (linkAttributes.getAttribute(HTML.Attribute.ALT) != null) {
                    attributes.addAttribute(HTML.Attribute.ALT, linkAttributes.getAttribute(HTML.Attribute.ALT));
                }
            }
        }

        // The ResizeHandle test comes before the Rectangle test, so a ResizeHandle that is also a
        // Rectangle gets center and radius coordinates rather than corners.
        if (shape instanceof Polygon) {
            attributes.addAttribute(HTML.Attribute.SHAPE, decodeString(""));
            String stringCoords = "";
            Polygon polygon = ((Polygon) (shape));
            // Points are written in vertex order, each as its x followed by its y.
            for (int i = 0; i < polygon.npoints; i++) {
                if (i > 0) {
                    stringCoords = stringCoords + "";
                }
                stringCoords = stringCoords + polygon.xpoints[i] + "" + polygon.ypoints[i];
            }
            attributes.addAttribute(HTML.Attribute.COORDS, stringCoords);
        } else if (shape instanceof ResizeHandle) {
            attributes.addAttribute(HTML.Attribute.SHAPE, decodeString(""));
            Rectangle rectangle = ((Rectangle) (shape));
            // Center and radius come from the bounds: x 10, y 20, width 30 gives 25, 35 and radius
            // 15; odd widths round down, so width 31 also gives radius 15.
            String stringCoords = rectangle.x + rectangle.width / 2 + "" + (rectangle.y + rectangle.height / 2) + "" + (rectangle.width / 2);
            attributes.addAttribute(HTML.Attribute.COORDS, stringCoords);
        } else if (shape instanceof Rectangle) {
            attributes.addAttribute(HTML.Attribute.SHAPE, decodeString(""));
            Rectangle rectangle = ((Rectangle) (shape));
            // Written as left, top, right, bottom: x 10, y 20, width 30, height 40 gives 10, 20,
            // 40, 60.
            String stringCoords = rectangle.x + "" + rectangle.y + "" + (rectangle.x + rectangle.width) + "" + (rectangle.y + rectangle.height);
            attributes.addAttribute(HTML.Attribute.COORDS, stringCoords);
        }

        // Stored in both vectors together without rebuildShapes, so this shape object stays in
        // shapes and can match selectedShape by identity; a shape of any other type is stored too,
        // but it gets no SHAPE or COORDS, so a later rebuild puts null in its place.
        attributeSets.addElement(attributes);
        shapes.addElement(shape);

    }

    /**
     * Returns the image map as a string.
     */
    public String toString() {

        // Starts from the map NAME and then appends one entry per attribute set.
        String t = decodeString("")
                + attributes.getAttribute(HTML.Attribute.NAME)
                + decodeString("");

        // Iterates attributeSets rather than shapes, so an area with no shape entry at its index
        // still writes its SHAPE and HREF.
        for (int i = 0; i < attributeSets.size(); i++) {
            AttributeSet area = (AttributeSet) attributeSets.elementAt(i);

            t = t
                    + decodeString("")
                    + area.getAttribute(HTML.Attribute.SHAPE)
                    + decodeString("")
                    + area.getAttribute(HTML.Attribute.HREF)
                    + decodeString("");

            // ALT, TARGET and coordinates are written only when a shape entry exists at this
            // index.
            if (shapes.size() > i) {

                Shape shape = (Shape) shapes.elementAt(i);

                if (((AttributeSet) (area)).getAttribute(HTML.Attribute.ALT) != null) {
                    t = t
                            + decodeString("")
                            + ((AttributeSet) (area)).getAttribute(HTML.Attribute.ALT).toString()
                            + decodeString("");
                }
                if (((AttributeSet) (area)).getAttribute(HTML.Attribute.TARGET) != null) {
                    t = t
                            + decodeString("")
                            + ((AttributeSet) (area)).getAttribute(HTML.Attribute.TARGET).toString()
                            + decodeString("");
                }

                // Coordinates come from the live shape geometry, not from the stored COORDS
                // attribute, so shapes moved or resized since parsing are written with their
                // current values; a null entry matches no branch and adds no numbers.
                String stringCoords = decodeString("");

                if (shape instanceof Polygon) {
                    Polygon polygon = ((Polygon) (shape));
                    for (int j = 0; j < polygon.npoints; j++) {
                        if (j > 0) {
                            stringCoords = stringCoords + "";
                        }
                        stringCoords = stringCoords + polygon.xpoints[j] + "" + polygon.ypoints[j];
                    }
                } else if (shape instanceof ResizeHandle) {
                    Rectangle rectangle = ((Rectangle) (shape));
                    // Uses the same center and radius conversion as addShape.
                    stringCoords = stringCoords + (rectangle.x + rectangle.width / 2) + "" + (rectangle.y + rectangle.height / 2) + "" + (rectangle.width / 2);
                } else if (shape instanceof Rectangle) {
                    Rectangle rectangle = ((Rectangle) (shape));
                    // Uses the same left, top, right, bottom form as addShape.
                    stringCoords = stringCoords + rectangle.x + "" + rectangle.y + "" + (rectangle.x + rectangle.width) + "" + (rectangle.y + rectangle.height);
                }

                stringCoords = stringCoords + "";
                t = t + stringCoords + decodeString("");

            }
        }

        t = t + decodeString("");
        return t;

    }

    /**
     * Rebuilds the shapes building them from the attributes.
     */
    public void rebuildShapes() {

        // All old shape objects are dropped first; the loop then appends exactly one entry per
        // attribute set, with null as a placeholder, so indexes stay aligned with attributeSets.
        shapes.removeAllElements();

        for (int i = 0; i < attributeSets.size(); i++) {
            AttributeSet area = (AttributeSet) attributeSets.elementAt(i);
            Object shape = area.getAttribute(HTML.Attribute.SHAPE);
            Object coords = area.getAttribute(HTML.Attribute.COORDS);

            // An area gets null when it has no COORDS, when parseCoords rejects them, or when its
            // SHAPE matches no branch.
            if (coords != null) {
                int[] coord = parseCoords(coords);
                if (coord == null) {
                    shapes.addElement(null);
                    continue;
                }
                if (shape != null && shape.toString().equalsIgnoreCase(decodeString(""))) {
                    // Coordinates are read as x, y pairs: 10, 20, 30, 40, 50, 60 gives points
                    // (10,20), (30,40) and (50,60). The count must be even, because with an odd
                    // count the last x lands one past the end of xPoints and throws
                    // ArrayIndexOutOfBoundsException.
                    int n = coord.length / 2;
                    int[] xPoints = new int[n];
                    int[] yPoints = new int[n];
                    int xPointsIndex = 0;
                    int yPointsIndex = 0;
                    for (int j = 0; j < coord.length; j++) {
                        if (j % 2 == 0) {
                            xPoints[xPointsIndex] = coord[j];
                            xPointsIndex++;
                        } else {
                            yPoints[yPointsIndex] = coord[j];
                            yPointsIndex++;
                        }
                    }
                    Polygon polygon = new Polygon(xPoints, yPoints, n);
                    shapes.addElement(polygon);
                } else if (shape != null && shape.toString().equalsIgnoreCase(decodeString(""))) {
                    // Coordinates are left, top, right, bottom, so 10, 20, 40, 60 gives x 10, y
                    // 20, width 30, height 40; fewer than four values throw
                    // ArrayIndexOutOfBoundsException.
                    Rectangle rectangle = new Rectangle(coord[0], coord[1], coord[2] - coord[0], coord[3] - coord[1]);
                    shapes.addElement(rectangle);
                } else if (shape != null && shape.toString().equalsIgnoreCase(decodeString(""))) {
                    // The three values go to ResizeHandle in the order addShape writes them:
                    // center x, center y, radius.
                    ResizeHandle circle = new ResizeHandle(this, coord[0], coord[1], coord[2]);
                    shapes.addElement(circle);
                } else {
                    shapes.addElement(null);
                }
            } else {
                shapes.addElement(null);
            }
        }

    }

    /**
     * Finds the area containing the point and returns its shape. The shapes are shifted by the drawing offset while testing.
     */
    public Shape findShapeAt(int x, int y) {

        // Shapes are stored relative to the image, so each Polygon or Rectangle is moved in place
        // by the last painted offset, tested, and moved back; x and y are therefore in view
        // coordinates, and the first containing shape in vector order wins.
        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = (Shape) shapes.elementAt(i);
            if (shape instanceof Polygon) {
                ((Polygon) shape).translate(offset.x, offset.y);
            } else if (shape instanceof Rectangle) {
                ((Rectangle) shape).translate(offset.x, offset.y);
            }
            // Null entries are skipped, and a hit is translated back before it is returned, so its
            // stored coordinates are left as they were.
            if (shape != null && shape.contains(x, y)) {
                if (shape instanceof Polygon) {
                    ((Polygon) shape).translate(-offset.x, -offset.y);
                } else if (shape instanceof Rectangle) {
                    ((Rectangle) shape).translate(-offset.x, -offset.y);
                }
                return shape;
            }
            if (shape instanceof Polygon) {
                ((Polygon) shape).translate(-offset.x, -offset.y);
            } else if (shape instanceof Rectangle) {
                ((Rectangle) shape).translate(-offset.x, -offset.y);
            }
        }

        // Null when no area contains the point, which includes an empty shapes vector.
        return null;

    }

    /**
     * Paints the shapes.
     */
    public void paintShapes(Graphics g, Rectangle allocation, Rectangle clip) {

        // The allocation reference itself is kept, and findShapeAt uses it as the offset for hit
        // tests.
        offset = allocation;

        for (int i = 0; i < shapes.size(); i++) {
            Shape shape = (Shape) shapes.elementAt(i);
            if (shape != null && shape instanceof Polygon) {
                Polygon polygon = (Polygon) shape;
                int npoints = polygon.npoints;
                // The polygon is shifted in place to view coordinates for drawing and shifted back
                // at the end, so its stored points stay relative to the image.
                polygon.translate(allocation.x, allocation.y);
                int[] xPoints = polygon.xpoints;
                int[] yPoints = polygon.ypoints;
                // g must be a Graphics2D, or this cast throws ClassCastException.
                Stroke oldStroke = ((Graphics2D) (g)).getStroke();
                ((Graphics2D) (g)).setStroke(document.stroke);
                // In XOR drawing against white, drawing the same outline a second time removes it
                // again.
                g.setXORMode(Color.white);
                // Selection is tested by identity, so a selectedShape that is only equal to this
                // polygon is drawn in black.
                if (polygon == selectedShape) {
                    g.setColor(Color.red);
                    // While polylineMode is set, the selected polygon is drawn open, without the
                    // edge from the last vertex back to the first.
                    if (polylineMode) {
                        g.drawPolyline(polygon.xpoints, polygon.ypoints, polygon.npoints);
                    } else {
                        g.drawPolygon(polygon);
                    }
                } else {
                    g.setColor(Color.black);
                    g.drawPolygon(polygon);
                }
                for (int j = 0; j < npoints; j++) {
                    // Each vertex gets a 4 by 4 handle square around it: a vertex at 100, 50 gives
                    // a square from 98, 48 to 102, 52.
                    g.drawRect(xPoints[j] - 2, yPoints[j] - 2, 4, 4);
                }
                // Paint mode and the old stroke are restored so that later painting with g is not
                // affected.
                g.setPaintMode();
                polygon.translate(-allocation.x, -allocation.y);
                ((Graphics2D) (g)).setStroke(oldStroke);
            } else if (shape != null && shape instanceof ResizeHandle) {
                Stroke oldStroke = ((Graphics2D) (g)).getStroke();
                ((Graphics2D) (g)).setStroke(document.stroke);
                g.setXORMode(Color.white);
                Rectangle rectangle = ((Rectangle) (shape));
                if (rectangle == selectedShape) {
                    g.setColor(Color.red);
                } else {
                    g.setColor(Color.black);
                }
                rectangle.translate(allocation.x, allocation.y);
                // The oval fits inside the shape's bounds; the handles below mark the four corners
                // of those bounds, not points on the oval.
                g.drawOval(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                int corners[] = new int[2];
                corners[0] = rectangle.x;
                corners[1] = rectangle.y;
                int width = rectangle.width;
                int height = rectangle.height;
                // Handles are drawn top-left, top-right, bottom-right, bottom-left, each centered
                // on its corner.
                g.drawRect(corners[0] - 2, corners[1] - 2, 4, 4);
                g.drawRect((corners[0] - 2) + width, corners[1] - 2, 4, 4);
                g.drawRect((corners[0] - 2) + width, (corners[1] - 2) + height, 4, 4);
                g.drawRect(corners[0] - 2, (corners[1] - 2) + height, 4, 4);
                // Shifted back before the next shape so that stored coordinates stay relative to
                // the image.
                rectangle.translate(-allocation.x, -allocation.y);
                g.setPaintMode();
                ((Graphics2D) (g)).setStroke(oldStroke);
            } else if (shape != null && shape instanceof Rectangle) {
                Stroke oldStroke = ((Graphics2D) (g)).getStroke();
                ((Graphics2D) (g)).setStroke(document.stroke);
                g.setXORMode(Color.white);
                Rectangle rectangle = ((Rectangle) (shape));
                if (rectangle == selectedShape) {
                    g.setColor(Color.red);
                } else {
                    g.setColor(Color.black);
                }
                rectangle.translate(allocation.x, allocation.y);
                // Rectangles get the same four corner handles as ResizeHandle shapes.
                g.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                int corners[] = new int[2];
                corners[0] = rectangle.x;
                corners[1] = rectangle.y;
                int width = rectangle.width;
                int height = rectangle.height;
                g.drawRect(corners[0] - 2, corners[1] - 2, 4, 4);
                g.drawRect((corners[0] - 2) + width, corners[1] - 2, 4, 4);
                g.drawRect((corners[0] - 2) + width, (corners[1] - 2) + height, 4, 4);
                g.drawRect(corners[0] - 2, (corners[1] - 2) + height, 4, 4);
                rectangle.translate(-allocation.x, -allocation.y);
                g.setPaintMode();
                ((Graphics2D) (g)).setStroke(oldStroke);
            }
        }

    }

    /**
     * Parse a string into individual coordinates.
     */
    int[] parseCoords(Object s) {

        // Only a String value is parsed; null or any other type returns null.
        if (s != null && s instanceof String) {
            StringTokenizer st = new StringTokenizer((String) (s), decodeString(""));
            int[] points = null;
            int index = 0;

            while (st.hasMoreElements()) {
                String next = (String) (st.nextToken());
                int mult = 1;
                if (next.endsWith("")) {
                    mult = -1;
                    next = next.substring(0, next.length() - 1);
                }
                try {
                    int num = Integer.parseInt(next) * mult;
                    // The buffer starts at four ints and doubles when full: five values grow it
                    // from 4 to 8, and the trim below cuts it to 5.
                    if (points == null) {
                        points = new int[4];
                    } else if (index == points.length) {
                        int[] newNumbers = new int[points.length * 2];
                        System.arraycopy(points, 0, newNumbers, 0, points.length);
                        points = newNumbers;
                    }
                    points[index++] = num;
                } catch (NumberFormatException e) {
                    // Any token that is not an integer rejects the whole string, which
                    // rebuildShapes turns into a null shape.
                    return null;
                }
            }

            // index is 0 only when there were no tokens; points is then still null, and null is
            // returned.
            if (index > 0 && index != points.length) {
                int[] newNumbers = new int[index];
                System.arraycopy(points, 0, newNumbers, 0, index);
                points = newNumbers;
            }

            return points;
        }

        return null;

    }

    /**
     * XOR is its own inverse, so applying this twice to a string gives back the original.
     */
    private static String decodeString(String encrypted) {
        if (encrypted.length() == 0) return encrypted;
        char[] d = encrypted.toCharArray();
        // XOR with a five-value key; an empty string is returned unchanged
        for (int x = 0, dLength = d.length; x == 0 || x < dLength; x++) {
            d[x] ^= ((x % 5) == 0) ? 45 :
                    ((x % 5) == 1) ? 74 :
                            ((x % 5) == 2) ? 118 :
                                    ((x % 5) == 3) ? 79 :
                                            58;
        }
        return new String(d);
    }

}
