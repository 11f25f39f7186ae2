package com.uvc.gui;

import javax.swing.JRadioButton;

/** Radio button that lets its container's background show through. */
public class StyledRadioButton extends JRadioButton {

    public StyledRadioButton() {
        setOpaque(false);
    }
}
