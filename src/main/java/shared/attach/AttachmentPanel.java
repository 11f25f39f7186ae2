/*
 * Lists the files attached to one record in a table, lets the user attach, remove and open them,
 * and stores the list as tab-separated lines. The list `files` is the only data; the inner table
 * model reads it directly, so every change ends with fireChanged, which refreshes the table and
 * tells the optional DetailView. load replaces the list from storage, while loadAttachments and
 * the Attach action append to it. The changed flag records unsaved edits, and only save(true)
 * writes the list back. Where the list is read and written depends on whether the record's owner
 * is the logged-in user.
 */
package shared.attach;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.NoteEditor;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.services.UserPreferenceDataInterface;

import common.FolderDataSource;
import common.view.DetailView;

/**
 * The file attachments of one record. The list is kept with the record's owner as the remote
 * property "TaskAttachments&lt;recordCode&gt;" (one "name\tpath" line per file).
 */
public class AttachmentPanel extends JPanel implements ActionListener {

    /**
     * Column order matters: getValueAt and setColumnsVisible both treat index 0 as name, 1 as size
     * and 2 as location.
     */
    private static final String[] COLUMN_NAMES = { "Name", "Size", "Location" };

    private final AbstractApplication app;
    /**
     * Shared with AttachmentModel, which reads rows from this list on every repaint.
     */
    private final List<AttachmentInfo> files = new ArrayList<AttachmentInfo>();
    private final AttachmentModel model = new AttachmentModel();
    private final JTable table = new JTable(model);
    private final JScrollPane scroll = new JScrollPane(table);
    private final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 2));
    private final JButton addButton = new JButton("Attach...");
    private final JButton removeButton = new JButton("Remove");
    /**
     * Captured once in the constructor, in model order, so columns that setColumnsVisible removed
     * can be added back later.
     */
    private final List<TableColumn> allColumns = new ArrayList<TableColumn>();
    private DetailView changeListener;
    private int recordCode;
    private int ownerCode;
    private boolean readOnly;
    /**
     * Set by attach, remove and loadAttachments; cleared by load and by a successful final save.
     */
    private boolean changed;

    public AttachmentPanel(int moduleType, AbstractApplication app) {
        this(moduleType, false, app);
    }

    public AttachmentPanel(int moduleType, boolean compact, AbstractApplication app) {
        super(new BorderLayout());
        this.app = app;
        // The JTable has just created one column per model column, so this records Name, Size,
        // Location in that order.
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            allColumns.add(table.getColumnModel().getColumn(i));
        }
        addButton.setActionCommand("AttachAction");
        addButton.addActionListener(this);
        removeButton.setActionCommand("RemoveAttachment");
        removeButton.addActionListener(this);
        toolbar.add(addButton);
        toolbar.add(removeButton);
        // A compact panel starts with its toolbar hidden; actions stay reachable through getMenu.
        toolbar.setVisible(!compact);
        add(toolbar, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        table.setFillsViewportHeight(true);
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        addButton.setEnabled(!readOnly);
        removeButton.setEnabled(!readOnly);
    }

    public void setToolbarVisible(boolean visible) {
        toolbar.setVisible(visible);
    }

    public void setInnerBorder(Border border) {
        scroll.setBorder(border);
    }

    /** Shows or hides the name, size and location columns. */
    public void setColumnsVisible(boolean name, boolean size, boolean location) {
        // Indexed the same way as allColumns, so the flags follow model order.
        boolean[] visible = { name, size, location };
        for (TableColumn c : allColumns) {
            // Every column is removed first and the chosen ones are re-added in model order, so
            // earlier calls or user reordering do not affect the result. For example, (true,
            // false, true) leaves Name, then Location.
            table.getColumnModel().removeColumn(c);
        }
        for (int i = 0; i < allColumns.size(); i++) {
            if (visible[i]) {
                table.getColumnModel().addColumn(allColumns.get(i));
            }
        }
    }

    public void setChangeListener(DetailView listener) {
        this.changeListener = listener;
    }

    /** Sets the row height from the table font and returns it. */
    public int updateRowHeight() {
        // Adds 4 pixels of padding to the font's line height; a font height of 15 gives rows of
        // 19.
        int height = table.getFontMetrics(table.getFont()).getHeight() + 4;
        table.setRowHeight(height);
        return height;
    }

    public void setModuleType(int moduleType) {
    }

    public void attachTo(Border border) {
        scroll.setViewportBorder(border);
    }

    public void setHost(AbstractDetailPanel host, boolean ignored) {
    }

    public void setEditor(NoteEditor editor, boolean ignored) {
    }

    private String key() {
        // For record 42 the key is "TaskAttachments42"; before any load or setRecordId the code is
        // 0.
        return "TaskAttachments" + recordCode;
    }

    /** The record's owner; a new record not loaded yet belongs to the logged-in user. */
    private int owner() {
        // An owner code of 0 falls back to the current user.
        return ownerCode != 0 ? ownerCode : app.getGlobalPool().getUserIDCode();
    }

    private boolean isOwnStore() {
        return owner() == app.getGlobalPool().getUserIDCode();
    }

    /** Reads the stored attachments of the record. */
    public void load(int recordCode, int ownerCode, int ignored) {
        this.recordCode = recordCode;
        this.ownerCode = ownerCode;
        // The record's own user reads the remote preference store. Any other owner is read through
        // FolderDataSource under that owner's code.
        String value = isOwnStore()
                ? app.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE)
                        .getValue(null, key(), null)
                : FolderDataSource.loadProperty(app.getGlobalPool(), owner(), 1, key());
        final List<AttachmentInfo> read = new ArrayList<AttachmentInfo>();
        if (value != null) {
            // Each line holds the name before the first tab and the path after it, so a path may
            // itself contain tabs. Lines with no tab, or with a tab at position 0 (an empty name),
            // are skipped.
            for (String line : value.split("\n")) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    read.add(new AttachmentInfo(line.substring(0, tab), line.substring(tab + 1)));
                }
            }
        }
        // Parsing runs on the calling thread. Replacing the list and notifying happen on the event
        // thread because the table model reads `files` there.
        Runnable update = new Runnable() {
            public void run() {
                files.clear();
                files.addAll(read);
                // Freshly loaded data counts as saved.
                changed = false;
                // Passes true so the listener can tell a reload from an edit.
                fireChanged(true);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            SwingUtilities.invokeLater(update);
        }
    }

    /** Adds new, not yet saved files (e.g. those of a mail). */
    public void loadAttachments(int recordCode, int ownerCode, AttachmentInfo[] newFiles) {
        this.recordCode = recordCode;
        this.ownerCode = ownerCode;
        // Appends to the current list rather than replacing it. An empty array leaves the changed
        // flag as it was.
        if (newFiles != null) {
            for (AttachmentInfo f : newFiles) {
                files.add(f);
            }
            changed = newFiles.length > 0 || changed;
        }
        fireChanged(false);
    }

    private void fireChanged(boolean reloaded) {
        model.fireTableDataChanged();
        if (changeListener != null) {
            changeListener.attachmentTableChanged(new TableModelEvent(model), reloaded);
        }
    }

    public int getRowCount() {
        return files.size();
    }

    public AttachmentInfo[] getAttachments() {
        // Returns a new array each call; the AttachmentInfo objects themselves are shared with the
        // panel.
        return files.toArray(new AttachmentInfo[files.size()]);
    }

    public int getAttachmentCount() {
        return files.size();
    }

    public boolean isChanged() {
        return changed;
    }

    /** The notes with a link added for each attachment they do not link to yet. */
    public String insertLinks(String notesHtml) {
        String notes = notesHtml == null ? "" : notesHtml;
        StringBuilder links = new StringBuilder();
        for (AttachmentInfo f : files) {
            // A link is matched by the file's URI text, so a file whose URI already appears
            // anywhere in the notes gets no second link.
            String uri = new File(f.getPath()).toURI().toString();
            if (!notes.contains(uri)) {
                // Only & and < are escaped in the shown name.
                links.append("<p><a href=\"").append(uri).append("\">").append(f.getName()
                        .replace("&", "&amp;").replace("<", "&lt;")).append("</a></p>");
            }
        }
        if (links.length() == 0) {
            // Returns the argument unchanged, so a null input with nothing to add stays null.
            return notesHtml;
        }
        // New links go before the last </body>, matched regardless of case. For
        // "<html><body>x</body></html>" they land right after "x"; text without </body> gets them
        // appended at the end.
        int end = notes.toLowerCase().lastIndexOf("</body>");
        return end >= 0 ? notes.substring(0, end) + links + notes.substring(end) : notes + links;
    }

    /** An "Attachments" menu: attach, remove and open. */
    public JComponent getMenu() {
        // A new menu is built on each call. The enabled state of Attach and Remove is copied from
        // readOnly at build time, and Open is always enabled.
        JMenu menu = new JMenu("Attachments");
        JMenuItem add = new JMenuItem("Attach File...");
        add.setActionCommand("AttachAction");
        add.addActionListener(this);
        add.setEnabled(!readOnly);
        JMenuItem remove = new JMenuItem("Remove");
        remove.setActionCommand("RemoveAttachment");
        remove.addActionListener(this);
        remove.setEnabled(!readOnly);
        JMenuItem open = new JMenuItem("Open");
        open.setActionCommand("OpenAttachment");
        open.addActionListener(this);
        menu.add(add);
        menu.add(remove);
        menu.add(open);
        return menu;
    }

    public void release() {
        changeListener = null;
    }

    public void setRecordId(int recordCode) {
        this.recordCode = recordCode;
    }

    /**
     * Stores the list. The first call (final false) comes before the record is saved and has
     * nothing to prepare, as files are kept by reference; the final call writes the list under
     * the record's code.
     */
    public boolean save(boolean isFinal) {
        // A non-final call, an unchanged list or a read-only panel writes nothing and reports
        // success.
        if (!isFinal || !changed || readOnly) {
            return true;
        }
        StringBuilder sb = new StringBuilder();
        for (AttachmentInfo f : files) {
            // Produces the same name, tab, path, newline format that load parses.
            sb.append(f.getName()).append('\t').append(f.getPath()).append('\n');
        }
        String value = sb.toString();
        // The owner's own preference store is updated as well. The result returned comes only from
        // FolderDataSource.saveProperty.
        if (isOwnStore()) {
            app.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE)
                    .setValue(null, key(), value);
        }
        boolean ok = FolderDataSource.saveProperty(app.getGlobalPool(), owner(), 1, key(), value);
        if (ok) {
            // On failure changed stays true, so a later final save writes the list again.
            changed = false;
        }
        return ok;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if ("AttachAction".equals(command)) {
            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                for (File f : chooser.getSelectedFiles()) {
                    files.add(new AttachmentInfo(f));
                }
                // Set whenever the dialog is approved, whatever was selected.
                changed = true;
                fireChanged(false);
            }
        } else if ("RemoveAttachment".equals(command)) {
            int[] rows = table.getSelectedRows();
            // Removing from the highest selected row down keeps lower indices valid. For selected
            // rows 1 and 3, row 3 goes first, then row 1.
            for (int i = rows.length - 1; i >= 0; i--) {
                // Converts view rows to model rows, so the right files are removed if the table is
                // sorted.
                files.remove(table.convertRowIndexToModel(rows[i]));
            }
            if (rows.length > 0) {
                changed = true;
                fireChanged(false);
            }
        } else if ("OpenAttachment".equals(command) && table.getSelectedRow() >= 0) {
            try {
                // Opens only the first selected row with the system's default application.
                java.awt.Desktop.getDesktop().open(new File(files.get(table.convertRowIndexToModel(table.getSelectedRow())).getPath()));
            } catch (Exception ex) {
                // Any failure, such as an unsupported desktop or a missing file, is shown to the
                // user instead of being thrown.
                javax.swing.JOptionPane.showMessageDialog(this, ex.getMessage());
            }
        }
    }

    private class AttachmentModel extends AbstractTableModel {

        public int getRowCount() {
            return files.size();
        }

        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        public Object getValueAt(int row, int column) {
            AttachmentInfo f = files.get(row);
            switch (column) {
            case 0:
                return f.getName();
            case 1:
                long size = f.getSize();
                // getSize checks the file on each call. A missing file shows an empty cell. Sizes
                // from 1024 bytes up are rounded up to whole KB: 1024 gives 1 KB and 1025 gives 2
                // KB.
                return size < 0 ? "" : size < 1024 ? size + " B" : (size + 1023) / 1024 + " KB";
            default:
                return f.getPath();
            }
        }
    }
}
