/*
 * Paints a one-pixel line along any chosen mix of a component's four sides and reserves exactly
 * one pixel of inset on each painted side. The colour is resolved at each paint, so a null colour
 * follows the current look and feel.
 */
package com.uvc.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/** One-pixel line on the chosen sides; a null colour means the look's separator colour. */
public class SideBorder extends AbstractBorder {

    private final boolean top;
    private final boolean left;
    private final boolean bottom;
    private final boolean right;
    private final Color color;

    public SideBorder(boolean top, boolean left, boolean bottom, boolean right, Color color) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.color = color;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color lineColor = color;
        if (lineColor == null) {
            lineColor = UIManager.getColor("Separator.foreground");
        }
        // Gray is used when no colour was given and the look defines no Separator.foreground.
        g.setColor(lineColor != null ? lineColor : Color.gray);
        if (top) {
            g.fillRect(x, y, width, 1);
        }
        if (left) {
            g.fillRect(x, y, 1, height);
        }
        if (bottom) {
            // The bottom line is drawn on the last row inside the bounds: with y 0 and height 20
            // it fills row 19.
            g.fillRect(x, y + height - 1, width, 1);
        }
        if (right) {
            g.fillRect(x + width - 1, y, 1, height);
        }
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // The insets match the painted sides exactly, so content never overlaps a line; the passed
        // Insets object is filled in and returned rather than a new one.
        insets.top = top ? 1 : 0;
        insets.left = left ? 1 : 0;
        insets.bottom = bottom ? 1 : 0;
        insets.right = right ? 1 : 0;
        return insets;
    }
}
