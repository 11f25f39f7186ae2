/*
 * Paints a square icon of the given side: paintIcon fills it with the colour and outlines it in a
 * darker shade, and both icon dimensions report that side.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A small filled square of one colour with a darker border.
 */
public class ColorIcon implements Icon {

    private final Color color;
    private final int size;

    public ColorIcon(Color color, int size) {
        this.color = color;
        this.size = size;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, size, size);
        g.setColor(color.darker());
        // The outline uses size - 1 so that its right and bottom edges stay inside the filled
        // square.
        g.drawRect(x, y, size - 1, size - 1);
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
