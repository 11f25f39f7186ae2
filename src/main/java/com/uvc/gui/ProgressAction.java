package com.uvc.gui;

/**
 * An operation started with an operation code and a progress status.
 */
public interface ProgressAction {

    void runAction(int operation, int progressStatus);
}
