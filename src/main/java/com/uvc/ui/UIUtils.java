package com.uvc.ui;

import com.uvc.border.SideBorder;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;

/** Look helpers. */
public final class UIUtils {

    private UIUtils() {
    }

    public static Color withAlpha(Color c, int alpha) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
    }

    /** Each channel times f, kept within 0..255. */
    public static Color scale(Color c, float f) {
        return new Color(clamp(c.getRed() * f), clamp(c.getGreen() * f), clamp(c.getBlue() * f),
                c.getAlpha());
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** True when the active look and feel is a flat one. */
    public static boolean isFlatLook() {
        return UIManager.getLookAndFeel().getName().startsWith("Flat");
    }

    public static boolean isDeleteKey(int keyCode) {
        return keyCode == KeyEvent.VK_DELETE
                || (keyCode == KeyEvent.VK_BACK_SPACE && System.getProperty("os.name", "").startsWith("Mac"));
    }

    /** Lines on the chosen sides; a flat look gets a blank margin there instead. */
    public static void applyPanelBorders(JComponent c, boolean flat, boolean top, boolean left,
            boolean bottom, boolean right) {
        if (flat) {
            c.setBorder(BorderFactory.createEmptyBorder(top ? 1 : 0, left ? 1 : 0, bottom ? 1 : 0,
                    right ? 1 : 0));
        } else {
            c.setBorder(new SideBorder(top, left, bottom, right, null));
        }
    }

    /** Turns on text antialiasing; the flag is unused. */
    public static void prepareGraphics(Graphics g, boolean ignored) {
        if (g instanceof Graphics2D) {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
    }
}
