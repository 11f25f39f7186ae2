package com.uvc.services;

import javax.swing.JComponent;

import com.uvc.data.ModuleActionComponentData;
import com.uvc.module.AbstractDetailPanel;

/**
 * The window hosting a detail panel.
 */
public interface WindowInterface {

    /** Closes the window; ask = let the panel ask first. */
    void doClose(boolean ask);

    AbstractDetailPanel getDetailPanel();

    void setGlassPane(JComponent glassPane);

    void setupWindowLocation(boolean center, int position);

    void setMenuItems(ModuleActionComponentData[] items);

    void setToolbarItems(ModuleActionComponentData[] items);

    void setTitle(String title);
}
