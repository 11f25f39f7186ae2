/*
 * A panel with the label on the west and a separator filling the rest, 6 pixels apart.
 */
package com.uvc.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/** Bold section title followed by a rule. */
public class SectionHeader extends JPanel {

    private final JLabel label = new JLabel();

    public SectionHeader() {
        super(new BorderLayout(6, 0));
        // Not opaque, so the parent's background shows through.
        setOpaque(false);
        // deriveFont keeps the label's default face and size and changes only the weight.
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        add(label, BorderLayout.WEST);
        add(new JSeparator(), BorderLayout.CENTER);
    }

    public void setTitle(String title) {
        label.setText(title);
    }
}
