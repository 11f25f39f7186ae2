package com.uvc.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;
import javax.swing.UIManager;

/** Theme handed to the task table's editors; also makes icons for selected cells. */
public class UiTheme {

    /** base painted over a box in the selection colour. */
    public static Icon createSelectedIcon(final Icon base) {
        return new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                java.awt.Color color = UIManager.getColor("Table.selectionBackground");
                g.setColor(color != null ? color : java.awt.Color.lightGray);
                g.fillRect(x, y, getIconWidth(), getIconHeight());
                base.paintIcon(c, g, x, y);
            }

            public int getIconWidth() {
                return base.getIconWidth();
            }

            public int getIconHeight() {
                return base.getIconHeight();
            }
        };
    }
}
