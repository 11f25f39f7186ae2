package com.uvc.ui;

import com.uvc.border.SideBorder;
import java.awt.Color;
import javax.swing.JScrollPane;

/** Gives scroll panes the standard border. */
public final class ScrollPaneDecorator {

    private ScrollPaneDecorator() {
    }

    /** Border lines on the chosen sides (none when all false); width (480 in the callers) is unused. */
    public static void decorate(JScrollPane scrollPane, boolean top, boolean left, boolean bottom,
            boolean right, Color color, int width) {
        scrollPane.setBorder(new SideBorder(top, left, bottom, right, color));
    }
}
