package com.uvc.gui;

import javax.swing.Action;
import javax.swing.JRadioButtonMenuItem;

/** Radio menu item driven by an Action. */
public class RadioMenuItem extends JRadioButtonMenuItem {

    public RadioMenuItem(Action action) {
        super(action);
    }
}
