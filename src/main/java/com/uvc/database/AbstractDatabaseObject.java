/*
 * Keeps a record's column names with one dirty flag per column at the same index, and builds the
 * column list and matching "?" placeholders for an insert; subclasses bind the values through
 * setParamValues.
 */
package com.uvc.database;

/** A database record with named columns and one dirty flag per column. */
public abstract class AbstractDatabaseObject
{
    private final String[] columnNames;
    private final boolean[] dirty;

    protected AbstractDatabaseObject(String[] columnNames)
    {
        this.columnNames = columnNames;
        // All flags start false; the array never changes length, so its indexes always line up
        // with columnNames.
        this.dirty = new boolean[columnNames.length];
    }

    public String buildAddQueryFieldNames()
    {
        return String.join(",", columnNames);
    }

    public String buildAddQueryFieldValues()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columnNames.length; i++) {
            if (i > 0) sb.append(',');
            sb.append('?');
        }
        return sb.toString();
    }

    public abstract void setParamValues(ParamInterface stmt, int index);

    public void setFieldDirty(String column, boolean value)
    {
        for (int i = 0; i < columnNames.length; i++) {
            // Case is ignored and every column is checked, so duplicate names all change; an
            // unknown name changes nothing.
            if (columnNames[i].equalsIgnoreCase(column)) dirty[i] = value;
        }
    }

    public void clearDirty()
    {
        java.util.Arrays.fill(dirty, false);
    }
}
