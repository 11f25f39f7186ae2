package table.page.builder;

import app.task.FolderNode;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.ui.tree.TreeTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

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
            int row = 0;
            for (int r = 0; r < table.getRowCount(); r++) {
                if (isQuickEntryRow(table, r))
                    continue;
                for (int c = 0; c < columns; c++)
                    pageTable.getCellFrame(row, c).print(JCTextStyle.NORMAL, cellText(table, r, c));
                row++;
            }
        } catch (EndOfFrameException e) {
            // cells grow with their text
        }
        return pageTable;
    }

    /** The task tree's quick-entry row (a task with code 0) is an input hint, not a task. */
    private static boolean isQuickEntryRow(JTable table, int row) {
        if (!(table instanceof TreeTable))
            return false;
        TreePath path = ((TreeTable)table).getTree().getPathForRow(row);
        return path != null && path.getLastPathComponent() instanceof FolderNode
            && ((FolderNode)path.getLastPathComponent()).task.getCode() == 0;
    }

    private static String cellText(JTable table, int row, int col) {
        Component comp = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
        if (comp instanceof JLabel && ((JLabel)comp).getText() != null)
            return ((JLabel)comp).getText();
        Object value = table.getValueAt(row, col);
        return value == null ? "" : String.valueOf(value);
    }
}
