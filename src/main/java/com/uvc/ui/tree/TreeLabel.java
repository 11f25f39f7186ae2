package com.uvc.ui.tree;

import com.uvc.ui.cell.CellStyle;

/**
 * Value of the tree column for a leaf row: the raw text, the text shown, and the style (icon,
 * colours) of the tree cell.
 */
public class TreeLabel implements Comparable {

    public String text;
    public String displayText;
    /** Icon and colours of the tree cell; may be null. */
    public CellStyle style;

    public TreeLabel(String text, CellStyle style) {
        this.text = text;
        this.displayText = text;
        this.style = style;
    }

    /** By shown text, ignoring case. */
    public int compareTo(Object o) {
        return toString().compareToIgnoreCase(o.toString());
    }

    @Override
    public String toString() {
        return displayText == null ? "" : displayText;
    }
}
