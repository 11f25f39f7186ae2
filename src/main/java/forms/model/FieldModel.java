package forms.model;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextArea;
import javax.swing.JTextField;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.DateTimePicker;

import forms.FieldCell;
import forms.FieldColumn;
import forms.FieldType;

/**
 * A set of editable fields (one value per record and column), with text and editors by type.
 */
public abstract class FieldModel {

    protected final int type;
    protected final AbstractApplication application;
    protected final DateTimePicker dateEditor = new DateTimePicker();
    private final JTextField textEditor = new JTextField();
    private final JTextArea notesEditor = new JTextArea(4, 30);

    public FieldModel(int type, AbstractApplication application) {
        this.type = type;
        this.application = application;
    }

    public abstract FieldColumn[] getColumns();

    /** The column of field number column; null when none. */
    protected FieldColumn findColumn(int column) {
        for (FieldColumn c : getColumns()) {
            if (c.column == column) {
                return c;
            }
        }
        return null;
    }

    private FieldType typeOf(FieldCell cell) {
        FieldColumn c = findColumn(cell.column);
        return c == null ? FieldType.NONE : c.type;
    }

    /** The value as text: dates in the short locale format, others as they are. */
    public String formatValue(FieldCell cell) {
        Object value = cell.getValue();
        if (value == null) {
            return "";
        }
        if (typeOf(cell) == FieldType.DATE && value instanceof Date) {
            return DateFormat.getDateInstance(DateFormat.SHORT).format((Date) value);
        }
        return value.toString();
    }

    /** Writes the editor value into the cell; false when the type has no editor. */
    public boolean commitEditorValue(FieldCell cell, Object value) {
        switch (typeOf(cell)) {
        case DATE:
            Calendar c = dateEditor.getDate();
            cell.setValue(c == null ? "" : c.getTime());
            return true;
        case TEXT:
            cell.setValue(textEditor.getText());
            return true;
        case NOTES:
            cell.setValue(notesEditor.getText());
            return true;
        case CHOICE:
            cell.setValue(value);
            return true;
        default:
            return false;
        }
    }

    /** The editor of the cell filled with its value (entry 2 = the value editor); null for none. */
    public Component getEditorComponent(FieldCell cell, int entry) {
        switch (typeOf(cell)) {
        case DATE:
            try {
                dateEditor.setDate(cell.getDate());
            } catch (ClassCastException e) {
                dateEditor.setDate(null);
            }
            return dateEditor;
        case TEXT:
            textEditor.setText(formatValue(cell));
            return textEditor;
        case NOTES:
            notesEditor.setText(formatValue(cell));
            return notesEditor;
        default:
            return null;
        }
    }
}
