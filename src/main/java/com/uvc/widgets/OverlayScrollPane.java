package com.uvc.widgets;

import javax.swing.JScrollPane;

/** Scroll pane whose overlay children (see ScrollOverlayLayout) paint above the viewport. */
public class OverlayScrollPane extends JScrollPane {

    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }
}
