package com.uvc.ui;

import java.awt.Component;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Message box shown by constructing it (on the event thread, without blocking the caller); the
 * detail line is shown below the message.
 */
public class MessageDialog {

    public MessageDialog(final Component parent, final String message, final String detail,
            final String title, final int messageType) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String text = detail == null || detail.length() == 0 ? message : message + "\n\n" + detail;
                JOptionPane.showMessageDialog(parent, text, title, messageType);
            }
        });
    }
}
