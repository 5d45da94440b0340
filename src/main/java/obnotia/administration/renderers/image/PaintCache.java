/*
 * Keeps one process-wide cache of small tiled hatch paints. getInstance lazily creates the single
 * instance, and each getPattern overload looks its key up in the shared map, calling createPattern
 * only on a miss. Pattern codes 0 to 5 give hatch tiles; any other code yields null, which is
 * never stored and so is rebuilt on every request.
 */
package obnotia.administration.renderers.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class PaintCache {

    private static PaintCache instance = null;
    /**
     * Holds Integer keys from the one-argument getPattern and PaintKey keys from the colour
     * overloads; the two key types never equal each other, so getPattern(p) and getPattern(p,
     * null) keep separate entries.
     */
    private Map cache = new HashMap(1);
    private static final int tileSize = 10;
    private float scale = 1.0f;

    private PaintCache(float scale) {

    }

    public static PaintCache getInstance() {
        if (instance == null) {
            instance = new PaintCache(1.0f);
        }

        return instance;
    }

    /**
     * Once an instance exists, every call returns it whatever scale is passed.
     */
    public static PaintCache getInstance(float scale) {
        if (instance == null) {
            instance = new PaintCache(scale);
        }

        return instance;
    }

    public void clearCache() {
        cache.clear();
    }

    public Paint getPattern(int pattern) {
        Integer key = new Integer(pattern);
        if (cache.containsKey(key)) {
            return (Paint) cache.get(key);
        }

        Paint paint = createPattern(pattern, null, null);
        if (paint != null) {
            cache.put(key, paint);
        }

        return paint;
    }

    public Paint getPattern(int pattern, Color foreground) {
        PaintKey key = new PaintKey(this, pattern, foreground, null);
        if (cache.containsKey(key)) {
            return (Paint) cache.get(key);
        }

        Paint paint = createPattern(pattern, foreground, null);
        if (paint != null) {
            cache.put(key, paint);
        }

        return paint;
    }

    public Paint getPattern(int pattern, Color foreground, Color background) {
        PaintKey key = new PaintKey(this, pattern, foreground, background);
        if (cache.containsKey(key)) {
            return (Paint) cache.get(key);
        }

        Paint paint = createPattern(pattern, foreground, background);
        if (paint != null) {
            cache.put(key, paint);
        }

        return paint;
    }

    /**
     * Draws one tileSize square, which TexturePaint repeats from the origin every tileSize units.
     */
    private Paint createPattern(int pattern, Color foreground, Color background) {
        BufferedImage image = new BufferedImage(tileSize, tileSize, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        Rectangle2D.Float tileRect = new Rectangle2D.Float(0f, 0f, tileSize, tileSize);
        TexturePaint paint = null;
        boolean isImage = false;

        // Without a background the ARGB tile stays transparent, so only the lines cover what lies
        // underneath; a null foreground gives black lines.
        if (background != null) {
            g2.setColor(background);
            g2.fillRect(0, 0, tileSize, tileSize);
        }

        if (foreground == null) {
            g2.setColor(Color.black);
        } else {
            g2.setColor(foreground);
        }

        if (pattern == 1) {
            // vertical lines
            for (int i = 0; i < 5; i++) {
                // The step i * tileSize moves a whole tile per pass: lines fall at x = 0, 10, 20,
                // 30, 40, and only x = 0 lands on the tile's pixels 0 to 9, giving one line every
                // 10 pixels once tiled.
                g2.drawLine(i * tileSize, 0, i * tileSize, tileSize);
            }
            isImage = true;
        } else if (pattern == 0) {
            // horizontal lines
            for (int i = 0; i < 5; i++) {
                g2.drawLine(0, i * tileSize, tileSize, i * tileSize);
            }
            isImage = true;
        } else if (pattern == 3) {
            // diagonal lines rising to the right
            for (int i = 0; i < 5; i++) {
                // For i = 1 this runs from (0,10) to (10,0), the anti-diagonal across the tile; i
                // = 0 gives a single corner point.
                g2.drawLine(0, i * tileSize, i * tileSize, 0);
            }
            isImage = true;
        } else if (pattern == 2) {
            // diagonal lines falling to the right
            for (int i = 0; i < 5; i++) {
                // For i = 0 this runs from (0,0) to (10,10), the main diagonal; later passes start
                // at or below the tile's bottom edge.
                g2.drawLine(0, i * tileSize, tileSize - (i * tileSize), tileSize);
            }
            isImage = true;
        } else if (pattern == 5) {
            // both diagonals
            for (int i = 0; i < 5; i++) {
                g2.drawLine(0, i * tileSize, i * tileSize, 0);
                g2.drawLine(0, i * tileSize, tileSize - (i * tileSize), tileSize);
            }
            isImage = true;
        } else if (pattern == 4) {
            // vertical and horizontal grid
            for (int i = 0; i < 5; i++) {
                g2.drawLine(i * tileSize, 0, i * tileSize, tileSize);
                g2.drawLine(0, i * tileSize, tileSize, i * tileSize);
            }
            isImage = true;
        }

        image.flush();
        // Only the recognised codes set isImage, so an unknown code returns null.
        if (isImage) {
            paint = new TexturePaint(image, tileRect);
        }

        return paint;
    }
}
