package com.uvc.services;

import javax.swing.JMenu;

/**
 * Builder of the application's shared menus.
 */
public interface MenuBuilderInterface {

    JMenu getHelpMenu();
}
