package com.uvc.ui;

import javax.swing.JLabel;

/** Text label of a status bar. */
public class StatusLabel extends JLabel {

    /** The style (1 in the callers) is not used. */
    public StatusLabel(int style) {
    }
}
