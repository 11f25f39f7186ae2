/*
 * Builds a busy spinner: create returns a new Spinner whose Swing timer ticks every 100 ms. Each
 * tick advances one of twelve steps and repaints, and painting draws twelve spokes whose alpha
 * depends on their distance from the current step. The timer is started from paintComponent and
 * stops itself on the first tick after the component stops showing, so a hidden spinner stays idle
 * until it is painted again.
 */
package com.uvc.widgets;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JComponent;
import javax.swing.Timer;

/** Makes the small busy spinner shown over lists while they load. */
public final class ProgressIndicators {

    private ProgressIndicators() {
    }

    /** A transparent spinner that turns while it is showing; the flag is unused. */
    public static JComponent create(IndicatorType type, boolean ignored) {
        return new Spinner();
    }

    private static final class Spinner extends JComponent implements ActionListener {
        private final Timer timer = new Timer(100, this);
        private int step;

        Spinner() {
            setOpaque(false);
        }

        public void actionPerformed(ActionEvent e) {
            // Stops ticking once hidden; the next paint starts the timer again.
            if (!isShowing()) {
                timer.stop();
                return;
            }
            step = (step + 1) % 12;
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            if (!timer.isRunning()) {
                timer.start();
            }
            // Works on a copy so the hint and stroke stay off the caller's Graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int size = Math.min(getWidth(), getHeight());
            double cx = getWidth() / 2.0;
            double cy = getHeight() / 2.0;
            g2.setStroke(new BasicStroke(Math.max(2f, size / 12f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 0; i < 12; i++) {
                // Alpha grows with (i - step) mod 12, from 40 to 255; with step 3, spoke 3 gets 40
                // and spoke 2 gets 40 + 215 * 11 / 11 = 255.
                int alpha = 40 + 215 * ((i - step + 12) % 12) / 11;
                g2.setColor(new Color(96, 96, 96, alpha));
                double angle = Math.PI * 2 * i / 12;
                double innerRadius = size * 0.22;
                double outerRadius = size * 0.42;
                g2.drawLine((int) Math.round(cx + Math.cos(angle) * innerRadius), (int) Math.round(cy + Math.sin(angle) * innerRadius),
                        (int) Math.round(cx + Math.cos(angle) * outerRadius), (int) Math.round(cy + Math.sin(angle) * outerRadius));
            }
            g2.dispose();
        }
    }
}
