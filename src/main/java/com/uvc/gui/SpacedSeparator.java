package com.uvc.gui;

import javax.swing.BorderFactory;
import javax.swing.JSeparator;

/** Horizontal separator with gap pixels of space around it. */
public class SpacedSeparator extends JSeparator {

    public SpacedSeparator(int gap) {
        setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));
    }
}
