package forms;

import java.util.Date;

/**
 * One value of one record in a field model: the field number and its value.
 */
public class FieldCell {

    public int column;
    private Object value;

    public FieldCell(int column, Object value) {
        this.column = column;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value as a date; null when empty. Throws ClassCastException for other values. */
    public Date getDate() {
        if (value == null || "".equals(value)) {
            return null;
        }
        return (Date) value;
    }
}
