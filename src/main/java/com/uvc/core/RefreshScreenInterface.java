package com.uvc.core;

/**
 * Receiver of "data changed, redraw" requests.
 */
public interface RefreshScreenInterface {

    /** What changed. */
    public enum RefreshType { NORMAL, RECONNECTNOTIFY, TAGGEDSELECTIONUPDATE, UPDATEPREFCUSTOMFIELDS, UPDATEPREFFOLDERS }

    void refreshScreen(RefreshType type, Object data);
}
