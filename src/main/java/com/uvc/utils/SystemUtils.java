/*
 * True when os.name starts with Mac; an unset property gives false.
 */
package com.uvc.utils;

/**
 * Platform tests.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static boolean isMacOs() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }
}
