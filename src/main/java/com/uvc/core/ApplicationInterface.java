package com.uvc.core;

/**
 * Holder of the application-wide enums.
 */
public interface ApplicationInterface {

    /** The modules whose data can be asked for. */
    public enum ModuleType { TASK, DASHBOARD }

    /** The places plug-in panels can be added to. */
    public enum PluggablePanelType { TASKFRAME }
}
