/*
 * Numbers are turned into text here, and the default renderer is given that string instead of the
 * value.
 */
package com.uvc.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned whole numbers, as percentages when asked ("50%"); null shows nothing.
 */
public class NumberRenderer extends DefaultTableCellRenderer {

    private final boolean percent;

    public NumberRenderer(boolean percent) {
        this.percent = percent;
        // TRAILING means right-aligned in a left-to-right table.
        setHorizontalAlignment(SwingConstants.TRAILING);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Any value that is not a Number, null included, shows as an empty cell.
        String text = "";
        if (value instanceof Number) {
            // Rounding the double gives a long, so 49.5 shows as "50", or as "50%" in percent
            // mode.
            text = Math.round(((Number) value).doubleValue()) + (percent ? "%" : "");
        }
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
