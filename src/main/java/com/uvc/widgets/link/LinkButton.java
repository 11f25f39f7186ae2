package com.uvc.widgets.link;

import java.awt.Cursor;
import java.awt.Font;
import javax.swing.BorderFactory;
import javax.swing.JButton;

/** Borderless hyperlink-style button. */
public class LinkButton extends JButton {

    public LinkButton() {
        setBorder(BorderFactory.createEmptyBorder());
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    /** A link sized for embedding in text: height pixels high, sitting on the text line. */
    public LinkButton(LinkStyle style, int height) {
        this();
        setFont(getFont().deriveFont(Font.PLAIN));
        setForeground(java.awt.Color.blue);
        setAlignmentY(0.8f);
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, height));
    }
}
