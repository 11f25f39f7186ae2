/*
 * Static helpers: one paints a check box into a new image, the other hands colour alpha changes to
 * UIUtils.
 */
package com.uvc.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** Images and colours for the task table. */
public final class GraphicsUtils {

    private GraphicsUtils() {
    }

    /** A 16x16 check box, ticked or empty. */
    public static Image getCheckImage(boolean checked) {
        // The ARGB type keeps the margin around the box (pixels 0 to 1 and 14 to 15) transparent.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(2, 2, 12, 12);
        g.setColor(Color.gray);
        // drawRect covers width plus one pixels, so 11 puts the outline on pixels 2 to 13, the
        // same span the 12-wide fill covers.
        g.drawRect(2, 2, 11, 11);
        if (checked) {
            g.setColor(Color.black);
            g.setStroke(new BasicStroke(2f));
            g.drawLine(4, 8, 7, 11);
            g.drawLine(7, 11, 12, 4);
        }
        // Disposing frees only the graphics context; the image stays usable.
        g.dispose();
        return image;
    }

    public static Color withAlpha(Color c, int alpha) {
        return UIUtils.withAlpha(c, alpha);
    }
}
