package forms;

/** The kind of value a field column holds. */
public enum FieldType { TEXT, NOTES, DATE, CHOICE, NONE }
