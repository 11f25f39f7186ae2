package com.uvc.gui;

import com.uvc.widgets.IndicatorType;
import com.uvc.widgets.ProgressIndicators;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Glass pane that blocks a window's input and shows a spinner while work runs. */
public final class BusyPane {

    private BusyPane() {
    }

    /** parent and the flag are not used: the caller installs the pane as its glass pane. */
    public static JComponent create(Component parent, boolean ignored) {
        JPanel pane = new JPanel(new GridBagLayout()) {
            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(new Color(255, 255, 255, 96));
                g.fillRect(0, 0, getWidth(), getHeight());
            }

            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                if (visible) {
                    requestFocusInWindow();
                }
            }
        };
        pane.setOpaque(false);
        pane.addMouseListener(new MouseAdapter() {
        });
        pane.addMouseMotionListener(new MouseAdapter() {
        });
        pane.addKeyListener(new KeyAdapter() {
        });
        pane.setFocusTraversalKeysEnabled(false);
        JComponent spinner = ProgressIndicators.create(IndicatorType.SPINNER, false);
        spinner.setPreferredSize(new java.awt.Dimension(40, 40));
        pane.add(spinner);
        return pane;
    }
}
