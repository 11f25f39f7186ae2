package forms;

/**
 * One column of a field model: its label, the field number it edits (-1 for none) and its type.
 */
public class FieldColumn {

    public final String label;
    public final int column;
    public final FieldType type;

    public FieldColumn(String label, int column, FieldType type) {
        this.label = label;
        this.column = column;
        this.type = type;
    }

    public String toString() {
        return label;
    }
}
