package com.uvc.gui;

import javax.swing.JTextField;

/** Text field with an optional length limit. */
public class LimitedTextField extends JTextField {

    public LimitedTextField() {
    }

    public LimitedTextField(int maxLength) {
        setDocument(new LimitedDocument(maxLength, false));
    }
}
