package com.uvc.data;

import javax.swing.JComponent;

import com.uvc.module.ModuleActionComponentsInterface;

/**
 * A menu or toolbar component contributed to a host window.
 */
public class ModuleActionComponentData {

    private final ModuleActionComponentsInterface.ParentType parentType;
    private final JComponent component;

    /** position (-1 = append) is not used: components are added in order. */
    public ModuleActionComponentData(ModuleActionComponentsInterface.ParentType parentType, int position,
            JComponent component) {
        this.parentType = parentType;
        this.component = component;
    }

    public ModuleActionComponentsInterface.ParentType getParentType() {
        return parentType;
    }

    public JComponent getComponent() {
        return component;
    }
}
