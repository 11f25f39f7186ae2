package com.uvc.module;

/**
 * Marker for the item handlers modules register with the application.
 */
public interface ModuleItemInterface {
}
