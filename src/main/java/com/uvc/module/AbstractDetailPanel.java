/*
 * Base for detail-window bodies. It stores the host window, and the host object when that is a
 * WindowInterface, in public fields that subclasses read.
 */
package com.uvc.module;

import java.awt.Component;
import java.awt.Window;
import javax.swing.JPanel;

import com.uvc.services.WindowInterface;

/**
 * Base of a pluggable detail window body.
 */
public abstract class AbstractDetailPanel extends JPanel implements PluggablePanelInterface {

    public WindowInterface parentInterface;
    public Window parentFrame;

    public void initialize(Window parent, Object parentObject) {
        this.parentFrame = parent;
        // Otherwise parentInterface keeps its previous value, which is null at first.
        if (parentObject instanceof WindowInterface) {
            this.parentInterface = (WindowInterface) parentObject;
        }
    }

    public Component getPanel() {
        return this;
    }
}
