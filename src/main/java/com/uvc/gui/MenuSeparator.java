package com.uvc.gui;

import javax.swing.JPopupMenu;

/** Separator for menus and popup menus. */
public class MenuSeparator extends JPopupMenu.Separator {
}
