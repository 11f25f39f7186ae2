package com.uvc.ui.cell;

/**
 * A table cell: shown text, optional style, and the value it sorts by.
 */
public class CellValue implements Comparable {

    public String text;
    public CellStyle style;
    /** Sort value; null = sort by text. */
    public Comparable sortValue;

    public CellValue(String text, CellStyle style, Comparable sortValue) {
        this.text = text;
        this.style = style;
        this.sortValue = sortValue;
    }

    /** By sort value when both have one of the same kind, else by text (ignoring case). */
    public int compareTo(Object o) {
        CellValue other = (CellValue) o;
        if (sortValue != null && other.sortValue != null && sortValue.getClass() == other.sortValue.getClass()) {
            return sortValue.compareTo(other.sortValue);
        }
        return toString().compareToIgnoreCase(other.toString());
    }

    /**
     * Equal to a CellValue or String of the same text, so a combo box editor of texts selects the
     * cell's entry when it starts editing.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof CellValue || o instanceof String) && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return text == null ? "" : text;
    }
}
