package com.uvc.swingext;

import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Builder of a segmented toggle-button strip.
 */
public interface ButtonStripHandlerInterface {

    /** The strip container, or null when the caller is to use its own panel. */
    JComponent getContainer();

    /**
     * A button with the text of key in bundle and l attached; the caller adds it. leftEnd/rightEnd
     * mark the strip ends; toggle = a toggle button; exclusive = one of the strip selected at a time.
     */
    AbstractButton addButton(String bundle, String key, Icon icon, boolean leftEnd, boolean rightEnd,
            ActionListener l, boolean toggle, boolean exclusive);
}
