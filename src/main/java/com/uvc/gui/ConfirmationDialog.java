package com.uvc.gui;

import java.awt.Component;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Yes/No/Cancel question shown after the caller returns; Yes reports result 0 and No result 1 to
 * the listener for the given step. Cancel or closing the box reports nothing.
 */
public final class ConfirmationDialog {

    private ConfirmationDialog() {
    }

    /** ignored1 and ignored2 (20 and 3 in the callers) change nothing; beep = sound first. */
    public static void show(final Component parent, final String message, final String title,
            int ignored1, int ignored2, final int step, final DialogActionListener listener, final boolean beep) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (beep) {
                    java.awt.Toolkit.getDefaultToolkit().beep();
                }
                int answer = JOptionPane.showConfirmDialog(parent, message, title,
                        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                if (answer == JOptionPane.YES_OPTION) {
                    listener.onDialogAction(step, 0);
                } else if (answer == JOptionPane.NO_OPTION) {
                    listener.onDialogAction(step, 1);
                }
            }
        });
    }
}
