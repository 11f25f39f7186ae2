package com.uvc.module;

import java.awt.Component;
import java.awt.Window;
import javax.swing.ImageIcon;

/**
 * A tab or page contributed into a host frame or dialog.
 */
public interface PluggablePanelInterface {

    public enum IconType { SMALL, LARGE }

    /** Called by the host before the panel is shown; parentObject is the host (e.g. a WindowInterface). */
    void initialize(Window parent, Object parentObject);

    String getTitle();

    Component getPanel();

    /** close true = commit; false = validate only. False refuses. */
    boolean doOk(boolean close);

    ImageIcon getIcon(IconType type);
}
