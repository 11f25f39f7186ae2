package com.uvc.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Error logging through java.util.logging.
 */
public final class UVCLogger {

    private static final Logger LOGGER = Logger.getLogger("com.uvc");

    private UVCLogger() {
    }

    /** Logs msg (t's text when null) with the stack trace; severe = SEVERE, else WARNING. */
    public static void log(Throwable t, String msg, boolean severe) {
        LOGGER.log(severe ? Level.SEVERE : Level.WARNING, msg != null ? msg : String.valueOf(t), t);
    }
}
