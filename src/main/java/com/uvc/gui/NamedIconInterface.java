package com.uvc.gui;

/**
 * A component whose icon is given by name (see IconLoader).
 */
public interface NamedIconInterface {

    void setIconName(String name);
}
