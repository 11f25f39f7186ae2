package com.uvc.gui;

import com.uvc.gui.icons.IconLoader;
import javax.swing.Action;
import javax.swing.JMenuItem;

/** Menu item driven by an Action, with an icon given by name. */
public class ActionMenuItem extends JMenuItem implements NamedIconInterface {

    public ActionMenuItem() {
    }

    public ActionMenuItem(Action action) {
        super(action);
    }

    /** The flag (always true in the callers) changes nothing. */
    public ActionMenuItem(Action action, boolean ignored) {
        super(action);
    }

    public void setIconName(String name) {
        setIcon(IconLoader.getIcon(name));
    }
}
