package com.uvc.services;

import javax.swing.JMenu;

/**
 * A window's "Window" menu.
 */
public interface WindowMenuInterface {

    JMenu getWindowMenu();
}
