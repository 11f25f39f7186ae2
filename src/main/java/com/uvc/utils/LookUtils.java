package com.uvc.utils;

import javax.swing.UIManager;

/**
 * Look-and-feel queries.
 */
public final class LookUtils {

    private LookUtils() {
    }

    /** True when the look in use asks for the compact (small-font) layout. */
    public static boolean isCompactLook() {
        return UIManager.getBoolean("uvc.compactLook");
    }
}
