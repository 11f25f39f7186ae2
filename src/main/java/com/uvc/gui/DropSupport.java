package com.uvc.gui;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.InvalidDnDOperationException;

/** Drop helpers. */
public final class DropSupport {

    private DropSupport() {
    }

    /** Rejects the drop; a drop that can no longer be rejected is left alone. */
    public static void rejectDrop(DropTargetDropEvent e) {
        try {
            e.rejectDrop();
        } catch (InvalidDnDOperationException ignored) {
        }
    }
}
