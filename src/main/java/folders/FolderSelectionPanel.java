/*
 * Loads one user's folders of one record type into a list model, lets the user add, rename and
 * delete them in memory, and writes all the changes at once in save. Each Entry remembers the name
 * it was last saved under, so save can tell new entries (code 0, savedName null) and renamed ones
 * (name differs from savedName) from unchanged ones. Deleted entries that already exist in the
 * database are kept in a separate list. The modified flag, set by every button, lets save return
 * at once when nothing changed, and after writing, save asks the callback to refresh its folder
 * preferences.
 */
package folders;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;

/**
 * Edits a user's folders of one type (add, rename, delete). Changes are written by save.
 */
public class FolderSelectionPanel extends JPanel {

    /** One folder as listed; code 0 for a folder not saved yet. */
    private static class Entry {
        /**
         * 0 marks a folder added in this panel that has no database code.
         */
        int code;
        String name;
        /**
         * A null savedName together with code 0 makes save insert the entry; otherwise a name that
         * differs from savedName makes save rename it.
         */
        String savedName;

        Entry(int code, String name) {
            this.code = code;
            this.name = name;
            this.savedName = name;
        }

        /**
         * The JList shows entries through this method, so a rename only needs a repaint.
         */
        public String toString() {
            return name;
        }
    }

    private final int userCode;
    private final GroupFolderData.RecordType type;
    private final RefreshScreenInterface callback;
    private final GlobalPoolInterface pool;
    private final DefaultListModel<Entry> model = new DefaultListModel<Entry>();
    private final JList<Entry> list = new JList<Entry>(model);
    private final List<Entry> deleted = new ArrayList<Entry>();
    private Window parentDialog;
    private boolean modified;

    public FolderSelectionPanel(int userCode, GroupFolderData.RecordType type, RefreshScreenInterface callback,
            AbstractApplication app) {
        super(new BorderLayout(5, 5));
        this.userCode = userCode;
        this.type = type;
        this.callback = callback;
        this.pool = app.getGlobalPool();
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // TS_SelectFolders takes the user code; in each row, column 0 is the folder code, column 3
        // the name and column 4 the record type, which is compared with type.ordinal(). Rows with
        // code 0 are skipped. Rows are read, and close is called, only when executeQuery returns
        // true.
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectFolders", 1, null);
        rp.setParamValue(0, userCode);
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                if ((int) rp.getLong(4) == type.ordinal() && rp.getLong(0) != 0) {
                    model.addElement(new Entry((int) rp.getLong(0), rp.getString(3)));
                }
            }
            rp.close();
        }
        JButton add = new JButton("Add...");
        JButton rename = new JButton("Rename...");
        JButton delete = new JButton("Delete");
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String name = ask("New folder name:", "");
                if (name != null) {
                    Entry entry = new Entry(0, name);
                    // Clearing savedName is what marks this entry for insertion in save.
                    entry.savedName = null;
                    model.addElement(entry);
                    modified = true;
                }
            }
        });
        rename.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Entry entry = list.getSelectedValue();
                String name = entry == null ? null : ask("Folder name:", entry.name);
                if (name != null) {
                    // Only the shown name changes; savedName still holds the stored name, so save
                    // can detect the rename.
                    entry.name = name;
                    list.repaint();
                    modified = true;
                }
            }
        });
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Entry entry = list.getSelectedValue();
                if (entry != null && JOptionPane.showConfirmDialog(FolderSelectionPanel.this, "Delete folder \"" + entry.name
                        + "\" and its tasks?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    model.removeElement(entry);
                    // A folder that was never saved is only dropped from the model, because there
                    // is nothing to delete in the database.
                    if (entry.code != 0) {
                        deleted.add(entry);
                    }
                    modified = true;
                }
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(add);
        buttons.add(rename);
        buttons.add(delete);
        add(new JScrollPane(list), BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    /**
     * Cancel, an empty answer and an answer of only spaces all give null, so callers treat them
     * alike; other input is trimmed, e.g. " Work " gives "Work".
     */
    private String ask(String message, String value) {
        Object answer = JOptionPane.showInputDialog(parentDialog != null ? parentDialog : this, message, "",
                JOptionPane.PLAIN_MESSAGE, null, null, value);
        String name = answer == null ? "" : answer.toString().trim();
        return name.length() == 0 ? null : name;
    }

    /**
     * Without a parent dialog, the input dialogs are placed relative to this panel.
     */
    public void setParentDialog(Window parentDialog) {
        this.parentDialog = parentDialog;
    }

    /** Writes the changes, then asks the callback to refresh its folders; Boolean success. */
    public Object save(boolean closeNow) {
        // When nothing changed, no procedure runs and the callback is not called.
        if (!modified) {
            return Boolean.TRUE;
        }
        boolean ok = true;
        // Deletes run first: TS_DeleteFolderTasks removes the folder's tasks, then TS_DeleteFolder
        // removes the folder. A negative result from execute counts as a failure; ok gathers the
        // failures, but the loop goes on.
        for (Entry entry : deleted) {
            RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_DeleteFolderTasks", 2, null);
            rp.setParamValue(0, userCode);
            rp.setParamValue(1, entry.code);
            ok &= rp.execute() >= 0;
            rp = pool.getRemoteProcedure("TS_DeleteFolder", 3, null);
            rp.setParamValue(0, userCode);
            rp.setParamValue(1, entry.code);
            rp.setParamValue(2, type.ordinal());
            ok &= rp.execute() >= 0;
        }
        // The list is cleared even when a delete failed, so the next save does not repeat that
        // delete.
        deleted.clear();
        for (int i = 0; i < model.size(); i++) {
            Entry entry = model.get(i);
            if (entry.code == 0 && entry.savedName == null) {
                RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_InsertFolder", 4, null);
                rp.setParamValue(0, userCode);
                // The second parameter is 0 on insert because the folder has no code yet.
                rp.setParamValue(1, 0);
                rp.setParamValue(2, entry.name);
                rp.setParamValue(3, type.ordinal());
                ok &= rp.execute() >= 0;
                entry.savedName = entry.name;
            } else if (!entry.name.equals(entry.savedName)) {
                RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_RenameFolder", 4, null);
                rp.setParamValue(0, userCode);
                rp.setParamValue(1, entry.code);
                rp.setParamValue(2, entry.name);
                rp.setParamValue(3, type.ordinal());
                ok &= rp.execute() >= 0;
                entry.savedName = entry.name;
            }
        }
        // The flag is cleared and the callback runs whatever ok is, so a partial failure shows
        // only in the returned Boolean.
        modified = false;
        if (callback != null) {
            callback.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);
        }
        return Boolean.valueOf(ok);
    }

    public boolean isModified() {
        return modified;
    }
}
