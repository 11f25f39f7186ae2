/*
 * Split pane whose constructor applies both layout flags and an empty border, so no frame is drawn
 * around it.
 */
package com.uvc.widgets;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/** Borderless split pane. */
public class FlatSplitPane extends JSplitPane {

    public FlatSplitPane(boolean continuousLayout, boolean oneTouchExpandable) {
        setContinuousLayout(continuousLayout);
        setOneTouchExpandable(oneTouchExpandable);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
