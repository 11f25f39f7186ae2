package com.uvc.ui.table;

import com.uvc.utils.LocaleUtils;

import javax.swing.Icon;
import javax.swing.table.TableCellEditor;

/**
 * Describes one column of a table: localized header text (or an icon), widths, whether it can be
 * resized, whether it starts hidden, and the cell editor. The table header builds its
 * TableColumns from these.
 */
public class ColumnInfo {

    /** Bundle and key of the header text; an empty key means an icon-only header. */
    public final String bundle;
    public final String key;
    public final int width;
    public final int minWidth;
    public final boolean resizable;
    /** Header icon, or null. */
    public Icon icon;
    /** Key (in bundle) of the header's tool tip. */
    public final String toolTipKey;
    /** True while the column is not shown. */
    public boolean hidden;
    /** Editor of the column's cells, or null for the table default. */
    public TableCellEditor editor;

    /** A resizable text column; visible tells whether it is shown at first. */
    public ColumnInfo(String bundle, String key, int width, int minWidth, boolean visible) {
        this(bundle, key, width, true, minWidth, visible, null, key, key, key, -1);
    }

    /** nameKey, id and alignment are not used by this table. */
    public ColumnInfo(String bundle, String key, int width, boolean resizable, int minWidth, boolean visible, Icon icon,
            String toolTipKey, String nameKey, String id, int alignment) {
        this.bundle = bundle;
        this.key = key;
        this.width = width;
        this.resizable = resizable;
        this.minWidth = minWidth;
        this.hidden = !visible;
        this.icon = icon;
        this.toolTipKey = toolTipKey;
    }

    /** The localized tool tip. */
    public String getToolTipText() {
        return LocaleUtils.getString(bundle, toolTipKey);
    }

    /** The localized header text; "" for icon-only columns. */
    @Override
    public String toString() {
        return key.length() == 0 ? "" : LocaleUtils.getString(bundle, key);
    }
}
