package com.uvc.gui;

import java.awt.Component;
import java.awt.Point;
import javax.swing.JPopupMenu;

/** Shows popup menus. */
public final class PopupUtils {

    private PopupUtils() {
    }

    /** Shows menu at p, in invoker's coordinates. */
    public static void show(JPopupMenu menu, Component invoker, Point p) {
        menu.show(invoker, p.x, p.y);
    }
}
