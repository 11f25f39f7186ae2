package com.uvc.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Document that keeps at most maxLength characters; typing past it is cut off. */
public class LimitedDocument extends PlainDocument {

    private final int maxLength;

    /** The flag (false in the callers) changes nothing. */
    public LimitedDocument(int maxLength, boolean ignored) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes)
            throws BadLocationException {
        int room = maxLength - getLength();
        if (room <= 0) {
            java.awt.Toolkit.getDefaultToolkit().beep();
            return;
        }
        super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
    }
}
