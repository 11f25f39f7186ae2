package com.uvc.gui;

import com.uvc.gui.icons.IconLoader;
import javax.swing.JButton;

/** Button bound to an Action (set later), with an icon given by name. */
public class ActionButton extends JButton implements NamedIconInterface {

    public void setIconName(String name) {
        setIcon(IconLoader.getIcon(name));
    }
}
