package table.page.builder;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Turns an on-screen table into a page-layout table with the same columns and cell texts.
 */
public final class TaskTableBuilder {

    private TaskTableBuilder() {
    }

    /**
     * One column per shown column, as wide as on screen (72 pixels an inch); the cells hold the
     * texts the table's renderers show. With withHeaders the column titles form the header row.
     */
    public static JCPageTable buildTable(JCDocument doc, JTable table, boolean withHeaders) {
        int columns = table.getColumnCount();
        List<JCUnit.Measure> widths = new ArrayList<JCUnit.Measure>();
        for (int c = 0; c < columns; c++)
            widths.add(new JCUnit.Measure(JCUnit.INCHES, table.getColumnModel().getColumn(c).getWidth() / 72.0));
        JCPageTable pageTable = new JCPageTable(doc, widths);
        try {
            if (withHeaders) {
                JCPageTable headers = pageTable.createHeaders();
                for (int c = 0; c < columns; c++) {
                    TableColumn column = table.getColumnModel().getColumn(c);
                    Object title = column.getHeaderValue();
                    headers.getCellFrame(0, c).print(JCTextStyle.BOLD, title == null ? "" : title.toString());
                }
            }
            for (int r = 0; r < table.getRowCount(); r++)
                for (int c = 0; c < columns; c++)
                    pageTable.getCellFrame(r, c).print(JCTextStyle.NORMAL, cellText(table, r, c));
        } catch (EndOfFrameException e) {
            // cells grow with their text
        }
        return pageTable;
    }

    private static String cellText(JTable table, int row, int col) {
        Component comp = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
        if (comp instanceof JLabel && ((JLabel)comp).getText() != null)
            return ((JLabel)comp).getText();
        Object value = table.getValueAt(row, col);
        return value == null ? "" : String.valueOf(value);
    }
}
