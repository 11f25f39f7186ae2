/*
 * A button holding one colour, shown as a 24x14 swatch icon. Clicking it opens a colour chooser,
 * and the chosen colour goes through setColor.
 */
package com.uvc.ui.color;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/** Button showing a colour swatch; a click opens a colour chooser. */
public class ColorChooserButton extends JButton {

    /**
     * Starts as white, and setColor turns null into white, so this field is never null.
     */
    private Color color = Color.white;

    public ColorChooserButton() {
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                // The icon reads the field each time it paints, so the repaint in setColor shows
                // the new colour.
                g.setColor(color);
                g.fillRect(x, y, 24, 14);
                g.setColor(Color.gray);
                // A 23x13 outline spans the same pixels as the 24x14 fill.
                g.drawRect(x, y, 23, 13);
            }

            public int getIconWidth() {
                return 24;
            }

            public int getIconHeight() {
                return 14;
            }
        });
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The tool tip serves as the dialog title. The chooser returns null on cancel, and
                // then the current colour is kept.
                Color chosen = JColorChooser.showDialog(ColorChooserButton.this, getToolTipText(), color);
                if (chosen != null) {
                    setColor(chosen, null);
                }
            }
        });
    }

    /** second (null in the callers) is not used. */
    public void setColor(Color color, Color second) {
        this.color = color != null ? color : Color.white;
        repaint();
    }

    public void setRgb(int rgb) {
        // The true flag takes alpha from the top byte, so getRgb returns the same ARGB value, for
        // example 0x80FF0000 comes back unchanged.
        setColor(new Color(rgb, true), null);
    }

    public int getRgb() {
        return color.getRGB();
    }
}
