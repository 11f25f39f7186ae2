package com.uvc.ui;

import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * The toolkit's table: font setting with a matching row height.
 */
public class DataTable extends JTable {

    public DataTable(TableModel model) {
        super(model);
    }

    /** Plain font of the given name and size; the row height follows the font. */
    public void setTableFont(String fontName, int size) {
        Font font = new Font(fontName, Font.PLAIN, size);
        setFont(font);
        setRowHeight(getFontMetrics(font).getHeight() + 4);
    }

    /** The header shows this table's columns, even when it was built with a column model of its own. */
    @Override
    public void setTableHeader(JTableHeader header) {
        super.setTableHeader(header);
        if (header != null) {
            header.setColumnModel(getColumnModel());
        }
    }

    /** True while a cell editor is active. */
    public boolean isInlineEditing() {
        return isEditing();
    }
}
