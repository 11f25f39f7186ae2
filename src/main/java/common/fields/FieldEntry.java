package common.fields;

import java.text.DateFormat;
import java.util.Date;

/**
 * One display field (id and value) of a FieldList.
 */
public class FieldEntry {

    public int id;
    private Object value;

    public FieldEntry(int id, Object value) {
        this.id = id;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The value as text: "" for null, a date as local date and time. */
    @Override
    public String toString() {
        if (value == null) {
            return "";
        }
        if (value instanceof Date) {
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format((Date) value);
        }
        return value.toString();
    }
}
