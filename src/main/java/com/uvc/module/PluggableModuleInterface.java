package com.uvc.module;

/**
 * Holder of the module layout enum.
 */
public interface PluggableModuleInterface {

    public enum LayoutType { DEFAULT }
}
