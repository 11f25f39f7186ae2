package com.uvc.gui;

import javax.swing.JCheckBox;

/** Check box that lets its container's background show through. */
public class StyledCheckBox extends JCheckBox {

    public StyledCheckBox() {
        setOpaque(false);
    }
}
