package com.uvc.core;

import javax.swing.undo.UndoManager;

/**
 * The application's undo history.
 */
public class UVCUndoManager extends UndoManager {

    /**
     * An operation that cannot be undone just ran: the earlier edits can no longer be undone safely.
     */
    public synchronized void setLastOperationNotUndoableEdit() {
        discardAllEdits();
    }
}
