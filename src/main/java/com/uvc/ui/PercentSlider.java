/*
 * A slider fixed to the range 0 to 100, starting at 0, that can paint its value at its right edge.
 */
package com.uvc.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JSlider;

/**
 * A 0 to 100 slider, optionally painting its value as "NN%".
 */
public class PercentSlider extends JSlider {

    private boolean valuePainted;

    public PercentSlider() {
        super(0, 100, 0);
    }

    public void setValuePainted(boolean valuePainted) {
        this.valuePainted = valuePainted;
        // Repainting makes the change show at once.
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (valuePainted) {
            String text = getValue() + "%";
            FontMetrics metrics = g.getFontMetrics();
            g.setColor(getForeground());
            // The text sits 2 pixels from the right edge and is centred vertically; for height 20,
            // ascent 12 and descent 3 the baseline is (20 + 12 - 3) / 2 = 14.
            g.drawString(text, getWidth() - metrics.stringWidth(text) - 2, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
        }
    }
}
