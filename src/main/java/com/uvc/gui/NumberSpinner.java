package com.uvc.gui;

import javax.swing.JComponent;
import javax.swing.JSpinner;

/** Number spinner whose text field is columns wide (also after the model is set). */
public class NumberSpinner extends JSpinner {

    private final int columns;

    public NumberSpinner(int columns) {
        this.columns = columns;
        applyColumns(getEditor());
    }

    @Override
    public void setEditor(JComponent editor) {
        super.setEditor(editor);
        applyColumns(editor);
    }

    private void applyColumns(JComponent editor) {
        if (editor instanceof JSpinner.DefaultEditor && columns > 0) {
            ((JSpinner.DefaultEditor) editor).getTextField().setColumns(columns);
        }
    }
}
