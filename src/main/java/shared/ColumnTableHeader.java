/*
 * Extends a Swing table header for a table whose first columns are described by a ColumnInfo array
 * and whose later columns show custom fields. setTable copies names, widths, editors and hidden
 * flags into the table's columns, moving hidden ones into a side list. A click changes the sort,
 * and the popup menu shows or hides columns. Moves, resizes and sort changes are written back
 * through saveColumns once loadColumns has named the store and key. The header only records the
 * sort and announces it through SORT_PROPERTY; it does not reorder rows.
 */
package shared;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Document;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserProperties;
import com.uvc.ui.cell.CellStyle;
import com.uvc.ui.cell.CellValue;
import com.uvc.ui.table.ColumnInfo;

import common.CustomField;
import common.CustomFieldUtils;

/**
 * A table header over a fixed column set: names and icons from ColumnInfo, click-to-sort, a
 * right-click menu that shows or hides columns, and a column layout (order, widths, hidden
 * columns, sort) kept in a user property store. Columns past
 * the fixed set show the custom fields of the users' templates.
 */
public class ColumnTableHeader extends JTableHeader {

    /** Fired (property name) when the user changed the sort column or direction. */
    public static final String SORT_PROPERTY = "SortOrder";

    /**
     * Shared with the caller; setColumnShown and loadColumns update each entry's hidden flag.
     */
    private final ColumnInfo[] columns;
    private final AbstractApplication app;
    private final int templateType;
    private final List<String> customFields = new ArrayList<String>();
    /**
     * Columns taken out of the column model, kept here so they can be added back with their widths
     * and editors.
     */
    private final List<TableColumn> hiddenColumns = new ArrayList<TableColumn>();
    /**
     * A model index, so it stays valid when columns are moved; -1 means no sort.
     */
    private int sortColumn = -1;
    private boolean sortAscending = true;
    private UserProperties store;
    private String storeKey;
    /**
     * True while loadColumns rebuilds the model, so that saveColumns skips writing a half-built
     * layout.
     */
    private boolean applying;

    /**
     * @param templateType  custom-field template type of the users (1 tasks)
     */
    public ColumnTableHeader(ColumnInfo[] columns, AbstractApplication app, int templateType) {
        this.columns = columns;
        this.app = app;
        this.templateType = templateType;
        setDefaultRenderer(new HeaderRenderer(getDefaultRenderer()));
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A click that ends a resize drag still has a resizing column, so it is not taken
                // as a sort click.
                if (!SwingUtilities.isLeftMouseButton(e) || getResizingColumn() != null) {
                    return;
                }
                int view = columnAtPoint(e.getPoint());
                if (view < 0) {
                    return;
                }
                int model = getColumnModel().getColumn(view).getModelIndex();
                // Clicking the sorted column flips its direction; clicking another column makes it
                // the sort column, ascending.
                if (model == sortColumn) {
                    sortAscending = !sortAscending;
                } else {
                    sortColumn = model;
                    sortAscending = true;
                }
                repaint();
                saveColumns();
                // The old value is null, so the event fires even when the same column is clicked
                // again.
                firePropertyChange(SORT_PROPERTY, null, Integer.valueOf(sortColumn));
            }

            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ on which of them is
                // the popup trigger.
                if (e.isPopupTrigger()) {
                    showColumnMenu(e.getX(), e.getY());
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    showColumnMenu(e.getX(), e.getY());
                }
            }
        });
    }

    /** Opens a menu with one check item per fixed column, ticked when shown; choosing one shows or hides it. */
    private void showColumnMenu(int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        // Only the fixed columns are listed, so custom-field columns cannot be hidden from this
        // menu.
        for (int i = 0; i < columns.length; i++) {
            final int index = i;
            String name = columns[i].toString();
            // Icon-only columns have an empty name, so their tooltip text labels the menu item.
            final JCheckBoxMenuItem item = new JCheckBoxMenuItem(name.length() > 0 ? name : columns[i].getToolTipText(),
                    shownColumn(i) != null);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setColumnShown(index, item.isSelected());
                }
            });
            menu.add(item);
        }
        menu.show(this, x, y);
    }

    /** The shown table column of model index, or null when it is hidden. */
    private TableColumn shownColumn(int index) {
        TableColumnModel model = getTable().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i).getModelIndex() == index) {
                return model.getColumn(i);
            }
        }
        return null;
    }

    /** Shows (at the end) or hides the column of model index and saves the layout. */
    private void setColumnShown(int index, boolean shown) {
        TableColumnModel model = getTable().getColumnModel();
        if (shown) {
            // Stops at the first match, which also keeps the list from being iterated after it has
            // been changed.
            for (TableColumn hidden : hiddenColumns) {
                if (hidden.getModelIndex() == index) {
                    hiddenColumns.remove(hidden);
                    // addColumn appends, so a column shown again lands at the right end whatever
                    // its old place was.
                    model.addColumn(hidden);
                    break;
                }
            }
        } else {
            TableColumn column = shownColumn(index);
            model.removeColumn(column);
            hiddenColumns.add(column);
        }
        // Kept in ColumnInfo because applyColumnInfo reads this flag to decide which columns start
        // hidden.
        columns[index].hidden = !shown;
        saveColumns();
    }

    /** Sorting is always on (its one caller turns it on). */
    public void setSortingEnabled(boolean enabled) {
    }

    /** Model index of the sort column, -1 for none. */
    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    /**
     * Fills the corner above the vertical scroll bar with an empty label.
     */
    public void setScrollPane(JScrollPane scrollPane) {
        scrollPane.setCorner(JScrollPane.UPPER_RIGHT_CORNER, new JLabel());
    }

    public void setTable(JTable table) {
        super.setTable(table);
        if (table != null) {
            // Listens to the table's own column model and then applies the column info.
            // Custom-field headers take their names from whatever setUsers has set before this
            // call.
            setColumnModel(table.getColumnModel());
            applyColumnInfo();
        }
    }

    public void setColumnModel(TableColumnModel model) {
        super.setColumnModel(model);
        model.addColumnModelListener(new TableColumnModelListener() {
            public void columnMoved(TableColumnModelEvent e) {
                // A move with equal indexes changes no order, so only moves between different
                // places are saved.
                if (e.getFromIndex() != e.getToIndex()) {
                    saveColumns();
                }
            }

            public void columnMarginChanged(ChangeEvent e) {
                // Width changes are saved only while the user drags a column edge, not when code
                // sets widths.
                if (getResizingColumn() != null) {
                    saveColumns();
                }
            }

            public void columnAdded(TableColumnModelEvent e) {
            }

            public void columnRemoved(TableColumnModelEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    /** Puts names, widths, editors and the hidden state of the ColumnInfo into the table's columns. */
    private void applyColumnInfo() {
        TableColumnModel model = getTable().getColumnModel();
        List<TableColumn> hidden = new ArrayList<TableColumn>();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            int index = column.getModelIndex();
            // Model indexes from columns.length on belong to custom fields; with 10 fixed columns,
            // index 12 shows customFields[2].
            if (index < columns.length) {
                ColumnInfo info = columns[index];
                // Icon columns get empty text so that the renderer shows just the icon.
                column.setHeaderValue(info.icon != null ? "" : info.toString());
                column.setMinWidth(info.minWidth);
                column.setPreferredWidth(info.width);
                column.setResizable(info.resizable);
                if (info.editor != null) {
                    column.setCellEditor(info.editor);
                }
                if (info.hidden) {
                    hidden.add(column);
                }
            } else if (index - columns.length < customFields.size()) {
                column.setHeaderValue(customFields.get(index - columns.length));
            }
        }
        // Hidden columns are removed after the loop, since removing them inside it would shift
        // later view indexes and skip columns.
        for (TableColumn column : hidden) {
            model.removeColumn(column);
        }
        hiddenColumns.addAll(hidden);
    }

    /**
     * Restores the column order, widths, visibility and sort from store[key] and remembers the
     * place for later changes. Format: "sortColumn,ascending;index:width;index:width..." listing
     * the shown columns in order.
     */
    public void loadColumns(UserProperties store, String key) {
        this.store = store;
        this.storeKey = key;
        // Store and key are kept even when nothing is stored yet, so later changes are saved under
        // them.
        String value = store.getValue(null, key, null);
        JTable table = getTable();
        if (value == null || table == null) {
            return;
        }
        // "2,0;0:120;3:80" sorts descending on model column 2 and shows columns 0 and 3 at widths
        // 120 and 80; any other column ends hidden. An entry without ":width" keeps its preferred
        // width, and a number that cannot be read leaves the columns unchanged.
        String[] parts = value.split(";");
        int[] indexes = new int[parts.length - 1];
        int[] widths = new int[parts.length - 1];
        try {
            String[] sort = parts[0].split(",");
            sortColumn = Integer.parseInt(sort[0]);
            // A missing flag reads as ascending; only "0" means descending.
            sortAscending = sort.length < 2 || !"0".equals(sort[1]);
            for (int p = 1; p < parts.length; p++) {
                String[] entry = parts[p].split(":");
                indexes[p - 1] = Integer.parseInt(entry[0]);
                widths[p - 1] = entry.length > 1 ? Integer.parseInt(entry[1]) : -1;
            }
        } catch (NumberFormatException e) {
            return; // an unreadable layout keeps the columns as they are
        }
        applying = true;
        TableColumnModel model = table.getColumnModel();
        // All columns, shown and hidden, are gathered out of the model so that the stored order
        // can re-add them one by one.
        List<TableColumn> all = new ArrayList<TableColumn>();
        for (int i = 0; i < model.getColumnCount(); i++) {
            all.add(model.getColumn(i));
        }
        for (TableColumn column : all) {
            model.removeColumn(column);
        }
        all.addAll(hiddenColumns);
        hiddenColumns.clear();
        for (int p = 0; p < indexes.length; p++) {
            for (TableColumn column : all) {
                // A matched column leaves the pool, so an index listed twice is added once and its
                // second entry is skipped.
                if (column.getModelIndex() == indexes[p]) {
                    if (widths[p] > 0) {
                        column.setPreferredWidth(widths[p]);
                    }
                    model.addColumn(column);
                    all.remove(column);
                    break;
                }
            }
        }
        // Whatever the layout did not list becomes hidden, including columns that have appeared
        // since the layout was saved.
        hiddenColumns.addAll(all);
        for (int i = 0; i < columns.length; i++) {
            columns[i].hidden = shownColumn(i) == null;
        }
        applying = false;
        repaint();
    }

    /** Writes the current layout to the store given to loadColumns. */
    public void saveColumns() {
        if (store == null || applying || getTable() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // Writes the format read by loadColumns: an ascending sort on column 2 with columns 0 and
        // 3 shown gives "2,1;0:120;3:80".
        sb.append(sortColumn).append(',').append(sortAscending ? 1 : 0);
        TableColumnModel model = getTable().getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            TableColumn column = model.getColumn(i);
            // Before the table has been laid out its width is 0, and then preferred widths are
            // stored instead of current ones.
            sb.append(';').append(column.getModelIndex()).append(':')
                    .append(getTable().getWidth() > 0 ? column.getWidth() : column.getPreferredWidth());
        }
        store.setValue(null, storeKey, sb.toString());
    }

    /** The users whose custom-field templates give the extra columns. */
    public void setUsers(UserInfoData[] users) {
        customFields.clear();
        // Merges the custom-field names of all users in order of first appearance, each name once.
        for (UserInfoData user : users) {
            String template = app.getUserPreferenceData().getModuleCustomFieldsTemplate(templateType, user.getUserCode());
            for (CustomField field : CustomFieldUtils.parseTemplate(template)) {
                if (!customFields.contains(field.name)) {
                    customFields.add(field.name);
                }
            }
        }
    }

    /** The cell of custom-field column (column >= the fixed column count) for a record's values XML. */
    public Object getCustomFieldValue(int column, String valuesXml, CellStyle style) {
        // A column outside the custom-field range, values for which parseValues gives null, or a
        // field with no value each give an empty cell.
        int index = column - columns.length;
        String text = "";
        if (index >= 0 && index < customFields.size()) {
            Document values = CustomFieldUtils.parseValues(valuesXml);
            if (values != null) {
                // A one-field list lets applyValues fill just the field that this column shows.
                CustomField field = new CustomField(customFields.get(index));
                List<CustomField> list = new ArrayList<CustomField>();
                list.add(field);
                CustomFieldUtils.applyValues(list, values);
                if (field.getValue() != null) {
                    text = field.getValue();
                }
            }
        }
        return new CellValue(text, style, text);
    }

    /** Adds the column icon and the sort arrow to the look-and-feel header renderer. */
    private class HeaderRenderer implements TableCellRenderer {

        private final TableCellRenderer base;

        HeaderRenderer(TableCellRenderer base) {
            this.base = base;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            Component c = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel && table != null) {
                JLabel label = (JLabel) c;
                int index = table.getColumnModel().getColumn(column).getModelIndex();
                // Custom-field columns get a null icon, which clears any icon the base renderer's
                // label may still carry from another column.
                Icon icon = index < columns.length ? columns[index].icon : null;
                if (index == sortColumn) {
                    // The sorted column gets an up triangle after its text when ascending and a
                    // down triangle when descending.
                    label.setText(label.getText() + (sortAscending ? " \u25b2" : " \u25bc"));
                }
                label.setIcon(icon);
                if (index < columns.length) {
                    label.setToolTipText(columns[index].getToolTipText());
                }
            }
            return c;
        }
    }
}
