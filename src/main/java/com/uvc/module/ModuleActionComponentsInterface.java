package com.uvc.module;

/**
 * Holder of where contributed components go.
 */
public interface ModuleActionComponentsInterface {

    public enum ParentType { DEFAULT, MENUBAR, MAIN_TOOLBAR }
}
