package com.uvc.gui;

/**
 * A job for the application's thread pool: run() off the event thread, then runSwingUpdate() on it.
 */
public interface BackgroundTask extends Runnable {

    void runSwingUpdate();
}
