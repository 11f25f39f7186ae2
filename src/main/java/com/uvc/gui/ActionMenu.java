package com.uvc.gui;

import com.uvc.gui.icons.IconLoader;
import com.uvc.utils.LocaleUtils;
import javax.swing.JMenu;

/** Menu whose text comes from a bundle key (a null bundle means the key is the text). */
public class ActionMenu extends JMenu {

    public ActionMenu() {
    }

    /** The flag (always false in the callers) changes nothing. */
    public ActionMenu(String bundle, String key, String iconName, boolean ignored) {
        super(bundle == null ? key : LocaleUtils.getString(bundle, key));
        if (iconName != null) {
            setIcon(IconLoader.getIcon(iconName));
        }
    }
}
