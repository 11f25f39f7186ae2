package com.uvc.gui;

import javax.swing.JPopupMenu;

/** Right-click menu. */
public class ContextPopupMenu extends JPopupMenu {
}
