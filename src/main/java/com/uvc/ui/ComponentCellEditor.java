package com.uvc.ui;

import com.uvc.gui.DateTimePicker;
import com.uvc.ui.cell.CellValue;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.AbstractCellEditor;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A cell editor showing any component: a slider gets the cell's number, a date picker the cell's
 * date. Releasing the slider, or a date edited in the picker, ends the edit. The cell's new value
 * is read from the component by the model.
 */
public class ComponentCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final Component editor;
    /** Set while the cell's value is loaded into the component. */
    private boolean loading;

    /** singleClick (true in the callers): editing starts on one click, the editor's default. */
    public ComponentCellEditor(Component editor, boolean singleClick) {
        this.editor = editor;
        editor.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (ComponentCellEditor.this.editor instanceof JSlider) {
                    stopCellEditing();
                }
            }
        });
        editor.addPropertyChangeListener("ActionEvent", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (!loading) {
                    stopCellEditing();
                }
            }
        });
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        loading = true;
        try {
            load(value);
        } finally {
            loading = false;
        }
        return editor;
    }

    private void load(Object value) {
        if (editor instanceof JSlider && value instanceof Number) {
            ((JSlider) editor).setValue(((Number) value).intValue());
        } else if (editor instanceof DateTimePicker) {
            Object date = value instanceof CellValue ? ((CellValue) value).sortValue : value;
            if (date instanceof Date) {
                ((DateTimePicker) editor).setDate((Date) date);
            } else {
                ((DateTimePicker) editor).setCalendar(null);
            }
        }
    }

    public Object getCellEditorValue() {
        if (editor instanceof JSlider) {
            return Float.valueOf(((JSlider) editor).getValue());
        } else if (editor instanceof DateTimePicker) {
            return ((DateTimePicker) editor).getDate();
        }
        return null;
    }
}
