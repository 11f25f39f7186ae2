package com.uvc.gui;

/**
 * Receives the answer of a dialog or the result of a step (0 or 100 = OK).
 */
public interface DialogActionListener {

    void onDialogAction(int step, int result);
}
