package com.uvc.gui;

import javax.swing.JToolBar;

/** Separator placed in a toolbar. */
public class ToolbarSeparator extends JToolBar.Separator {
}
