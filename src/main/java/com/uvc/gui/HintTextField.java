/*
 * Draws a grey hint over the field while it is empty and unfocused. Focus changes repaint it, so
 * the hint appears or disappears at once.
 */
package com.uvc.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import javax.swing.JTextField;

/** Text field showing a grey hint while it is empty and not focused. */
public class HintTextField extends JTextField {

    private final String hint;

    public HintTextField(String hint) {
        this.hint = hint;
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // A repaint is needed here because painting depends on hasFocus, and a focus
                // change alone does not change the text.
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }

    public void clearText() {
        setText("");
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A null hint draws nothing.
        if (hint != null && getDocument().getLength() == 0 && !hasFocus()) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setColor(java.awt.Color.gray);
            g2.setFont(getFont());
            Insets insets = getInsets();
            // Centres the baseline in the inner height: height 24, insets 2 and 2, ascent 12,
            // descent 4 gives 2 + (20 + 12 - 4) / 2 = 16.
            int y = insets.top + (getHeight() - insets.top - insets.bottom + g2.getFontMetrics().getAscent()
                    - g2.getFontMetrics().getDescent()) / 2;
            g2.drawString(hint, insets.left, y);
            g2.dispose();
        }
    }
}
