package com.uvc.widgets;

import javax.swing.JPanel;

/** Plain container; transparent unless made opaque. */
public class BasePanel extends JPanel {

    public BasePanel() {
        this(false);
    }

    /** opaque = paints its own background. */
    public BasePanel(boolean opaque) {
        setOpaque(opaque);
    }
}
