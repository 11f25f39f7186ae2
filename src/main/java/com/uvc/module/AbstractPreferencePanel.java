package com.uvc.module;

import java.awt.Component;
import java.awt.Window;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Base of a preferences-dialog page. The dialog calls initialize(parent, ..) before showing the page;
 * the first call builds the page (initializeComponents) once parentDialog is set.
 */
public abstract class AbstractPreferencePanel extends JPanel implements PluggablePanelInterface {

    protected Window parentDialog;
    protected boolean bInitialized;
    protected Object saveWaitObj;

    protected abstract void initializeComponents();

    public void initialize(Window parent, Object parentObject) {
        this.parentDialog = parent;
        if (!bInitialized) {
            initializeComponents();
            bInitialized = true;
        }
    }

    public Component getPanel() {
        return this;
    }

    public ImageIcon getIcon(IconType type) {
        return null;
    }
}
