package com.uvc.ui.cell;

import java.awt.Color;

import javax.swing.Icon;

/**
 * The look of a table cell: colours (null = the table's), icon, and the icon used when printing.
 */
public class CellStyle {

    public Color background;
    public Color foreground;
    public Icon icon;
    /** Icon for printed output; null = icon. */
    public Icon printIcon;
    /** False lets the row background show through (no background painted). */
    public boolean opaque;
    /** False hides the icon on screen. */
    public boolean iconVisible;

    public CellStyle(Color background, Icon icon) {
        this(background, null, icon, null, true, true);
    }

    public CellStyle(Color background, Color foreground, Icon icon, Icon printIcon, boolean opaque, boolean iconVisible) {
        this.background = background;
        this.foreground = foreground;
        this.icon = icon;
        this.printIcon = printIcon;
        this.opaque = opaque;
        this.iconVisible = iconVisible;
    }

    /** A copy of other. */
    public CellStyle(CellStyle other) {
        this(other.background, other.foreground, other.icon, other.printIcon, other.opaque, other.iconVisible);
    }
}
