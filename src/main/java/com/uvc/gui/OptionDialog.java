package com.uvc.gui;

import java.awt.Component;
import java.awt.Toolkit;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Message boxes. */
public class OptionDialog extends JOptionPane {

    /**
     * Shows a modal message (messageType as in JOptionPane, e.g. ERROR_MESSAGE); beep = sound first.
     * Off the event thread the box is shown later on it.
     */
    public static void showMessage(final Component parent, final String message, final String title,
            final int messageType, final boolean beep) {
        Runnable show = new Runnable() {
            public void run() {
                if (beep) {
                    Toolkit.getDefaultToolkit().beep();
                }
                JOptionPane.showMessageDialog(parent, message, title, messageType);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
