/*
 * Paints a check mark as two round-capped strokes scaled to a square of size pixels in the set
 * colour; width and height both report size.
 */
package com.uvc.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import javax.swing.Icon;

/** A drawn check mark. */
public class CheckMarkIcon implements Icon {

    private Color color = Color.black;
    private int size = 16;

    /** The flag (false in the callers) changes nothing. */
    public CheckMarkIcon(boolean ignored) {
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setIconSize(int size) {
        this.size = size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of g and disposes it, so the hints, colour and stroke set here do not
        // reach the caller's Graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(color);
        // Stroke width is size/8 but at least 1, so size 16 gives 2.
        g2.setStroke(new BasicStroke(Math.max(1f, size / 8f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Coordinates use integer division; for size 16 the short stroke runs from (3,8) to (6,12)
        // and the long one on to (12,4), relative to x and y.
        g2.drawLine(x + size / 5, y + size / 2, x + size * 2 / 5, y + size * 3 / 4);
        g2.drawLine(x + size * 2 / 5, y + size * 3 / 4, x + size * 4 / 5, y + size / 4);
        g2.dispose();
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
