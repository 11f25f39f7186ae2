package com.uvc.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/** Cell editor editing text in the given field. */
public class TextCellEditor extends DefaultCellEditor {

    public TextCellEditor(JTextField field) {
        super(field);
    }
}
