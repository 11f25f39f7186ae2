package com.uvc.ui.split;

import com.uvc.services.UserProperties;
import java.awt.Component;
import javax.swing.JSplitPane;

/**
 * Split pane whose divider location is kept in a user property store and whose second side can
 * be collapsed with the divider's one-touch arrows.
 */
public class CollapsibleSplitPane extends JSplitPane {

    private UserProperties store;
    private String key;
    private int location = -1;

    /**
     * Reads the divider location saved under key in store and applies it; save writes back there.
     * collapsible = show the one-touch arrows; animate is not used.
     */
    public void loadDividerLocation(UserProperties store, String key, boolean collapsible,
            boolean animate) {
        this.store = store;
        this.key = key;
        setOneTouchExpandable(collapsible);
        location = store.getInt(null, key, -1);
        applyDividerLocation();
    }

    public void saveDividerLocation() {
        if (store != null) {
            location = getDividerLocation();
            store.putInt(null, key, location);
        }
    }

    /** Applies the loaded location again (e.g. when the pane is shown). */
    public void applyDividerLocation() {
        if (location >= 0) {
            setDividerLocation(location);
        }
    }

    /** False when the second side is collapsed to nothing. */
    public boolean isExpanded() {
        int size = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
        Component second = getRightComponent();
        if (second == null || !second.isVisible()) {
            return false;
        }
        if (size == 0) {
            return true;
        }
        return (getOrientation() == HORIZONTAL_SPLIT ? second.getWidth() : second.getHeight()) > 0;
    }
}
