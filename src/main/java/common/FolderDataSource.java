/*
 * Holds the logged-in user's task preferences, folders and categories, which the constructor loads
 * from the server through named remote procedures. The task options are kept in public fields:
 * they are filled from the remote property store at construction and written back into it by
 * saveUserData, which then saves every entry of both stores. The folder list is shared between
 * reloadFolders and the lookup methods under a lock on the list. Static helpers read and write
 * single properties of any user, and getColor decodes the colour string kept in colorSettings.
 */
package common;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.services.UserProperties;

/**
 * The logged-in user's preference data: task options, folders, categories, custom-field templates
 * and the two property stores, loaded from and saved to the server.
 */
public class FolderDataSource implements UserPreferenceDataInterface {

    /**
     * The section under which every task option is kept in the remote store.
     */
    private static final String SECTION = "TaskOptions";

    public String firstName = "";
    public String lastName = "";
    public int defaultStatus;
    public boolean noDueDateDefault;
    public int fontSizeIndex;
    public String fontName = "Dialog";
    /** 0 none, 1 horizontal, 2 vertical, 3 both. */
    public int gridStyle;
    /** "V1 " + bg \t overdueText \t grid \t overdueBg (decimal RGB), or null. */
    public String colorSettings;
    public boolean statusUpdatesDisabled;
    public int statusUpdateFlags = 3;
    public int reminderMinutes = 5;
    public int reminderEnabled;
    public int taskReminderLead;
    public boolean reminderSound;
    public String reminderSoundFile;
    public int reminderTime;
    public boolean reminderPopup = true;
    public int reminderUnit;
    public int reminderInterval;

    private final GlobalPoolInterface pool;
    private final int userCode;
    /**
     * Store type 0 on the server; remoteStore is store type 1, which holds the task options and
     * the custom-field templates.
     */
    private final UserProperties localStore = new UserProperties();
    private final UserProperties remoteStore = new UserProperties();
    /**
     * Guarded by synchronizing on the list itself in reloadFolders and both folder lookups, so a
     * lookup never sees a half-filled list.
     */
    private final List<GroupFolderData> folders = new ArrayList<GroupFolderData>();
    private CategoryData[] categories = new CategoryData[0];

    public FolderDataSource(AbstractApplication app) {
        this.pool = app.getGlobalPool();
        this.userCode = pool.getUserIDCode();
        // names, folders (own and other users'), categories, both stores and the task options
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectUsers", 0, null);
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                // All users are returned; only the row whose column 0 is the current user sets the
                // names, and they stay empty if no row matches.
                if ((int) rp.getLong(0) == userCode) {
                    firstName = rp.getStringNoNull(2);
                    lastName = rp.getStringNoNull(3);
                }
            }
            rp.close();
        }
        reloadFolders();
        List<CategoryData> list = new ArrayList<CategoryData>();
        rp = pool.getRemoteProcedure("TS_SelectCategories", 1, null);
        rp.setParamValue(0, userCode);
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                // Each row gives the category text in column 0 and its code in column 1.
                list.add(new CategoryData(rp.getString(0), (int) rp.getLong(1)));
            }
            rp.close();
        }
        categories = list.toArray(new CategoryData[list.size()]);
        // Both stores must be loaded before the options below, which are read from the remote
        // store.
        loadStore(localStore, 0);
        loadStore(remoteStore, 1);

        fontSizeIndex = remoteStore.getInt(SECTION, "FontSizeIndex", 0);
        fontName = remoteStore.getValue(SECTION, "FontName", "Dialog");
        gridStyle = remoteStore.getInt(SECTION, "GridStyle", 0);
        defaultStatus = remoteStore.getInt(SECTION, "DefaultStatus", 0);
        statusUpdateFlags = remoteStore.getInt(SECTION, "StatusUpdateFlags", 3);
        reminderMinutes = remoteStore.getInt(SECTION, "ReminderMinutes", 5);
        reminderEnabled = remoteStore.getInt(SECTION, "ReminderEnabled", 0);
        noDueDateDefault = remoteStore.getInt(SECTION, "NoDueDateDefault", 0) != 0;
        colorSettings = remoteStore.getValue(SECTION, "Colors", null);
        // Derives taskReminderLead from the reminder values just read.
        updateReminderLead();
    }

    /** Re-reads the folders (own and other users') from the server, e.g. after one was renamed. */
    public void reloadFolders() {
        synchronized (folders) {
            folders.clear();
            RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectFolders", 1, null);
            // The parameter is 0, not the user code; filtering by owner happens later in
            // getGroupFolderData.
            rp.setParamValue(0, 0);
            if (rp.executeQuery(false)) {
                while (rp.moveNext()) {
                    folders.add(readFolder(rp));
                }
                rp.close();
            }
        }
    }

    private void updateReminderLead() {
        // Example: ReminderEnabled 1 with ReminderMinutes 15 gives a lead of 15, while
        // ReminderEnabled 0 gives 0 whatever the minutes are.
        taskReminderLead = reminderEnabled > 0 ? reminderMinutes : 0;
    }

    private static GroupFolderData readFolder(RemoteProcedureInterface rp) {
        int type = (int) rp.getLong(4);
        // Column 4 picks the record type: 2 is a project, 1 an assigned task, and any other value
        // a plain task.
        GroupFolderData.RecordType recordType = type == 2 ? GroupFolderData.RecordType.PROJECT
                : type == 1 ? GroupFolderData.RecordType.ASSIGNEDTASK : GroupFolderData.RecordType.TASK;
        int access = (int) rp.getLong(5);
        // Column 5 is the access value; the flag is true when its low four bits equal 1, e.g. 0x21
        // gives true and 0x22 false.
        return new GroupFolderData((int) rp.getLong(0), (int) rp.getLong(1), (int) rp.getLong(2),
                rp.getString(3), (access & 0xf) == 1, false, access, (int) rp.getLong(6), (int) rp.getLong(7),
                (int) rp.getLong(8), recordType, 0, false, 0, 0);
    }

    private void loadStore(UserProperties store, int storeType) {
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectUserProperties", 2, null);
        rp.setParamValue(0, userCode);
        rp.setParamValue(1, storeType);
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                // Each row is a key in column 0 and a value in column 1, set with no section.
                store.setValue(null, rp.getString(0), rp.getString(1));
            }
            rp.close();
        }
    }

    /** Writes the task options into the remote store and saves both stores to the server. */
    public void saveUserData() {
        remoteStore.putInt(SECTION, "FontSizeIndex", fontSizeIndex);
        remoteStore.setValue(SECTION, "FontName", fontName);
        remoteStore.putInt(SECTION, "GridStyle", gridStyle);
        remoteStore.putInt(SECTION, "DefaultStatus", defaultStatus);
        remoteStore.putInt(SECTION, "StatusUpdateFlags", statusUpdateFlags);
        remoteStore.putInt(SECTION, "ReminderMinutes", reminderMinutes);
        remoteStore.putInt(SECTION, "ReminderEnabled", reminderEnabled);
        remoteStore.putInt(SECTION, "NoDueDateDefault", noDueDateDefault ? 1 : 0);
        remoteStore.setValue(SECTION, "Colors", colorSettings);
        // Recomputed here because reminderEnabled or reminderMinutes may have been edited since
        // construction.
        updateReminderLead();
        // Every entry of each store is sent one call at a time, unchanged ones included.
        saveStore(localStore, 0);
        saveStore(remoteStore, 1);
    }

    private void saveStore(UserProperties store, int storeType) {
        for (Map.Entry<String, String> e : store.getAll().entrySet()) {
            saveProperty(pool, userCode, storeType, e.getKey(), e.getValue());
        }
    }

    /** Stores one property of userCode on the server (insert or update). */
    public static boolean saveProperty(GlobalPoolInterface pool, int userCode, int storeType, String key, String value) {
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SaveUserProperty", 4, null);
        rp.setParamValue(0, userCode);
        rp.setParamValue(1, storeType);
        rp.setParamValue(2, key);
        rp.setParamValue(3, value);
        // True when execute returns a non-negative value.
        return rp.execute() >= 0;
    }

    /** One property of another user's store read from the server; null when not stored. */
    public static String loadProperty(GlobalPoolInterface pool, int userCode, int storeType, String key) {
        String value = null;
        RemoteProcedureInterface rp = pool.getRemoteProcedure("TS_SelectUserProperties", 2, null);
        rp.setParamValue(0, userCode);
        rp.setParamValue(1, storeType);
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                // Every row of the store is read; when a key repeats, the value of the last row is
                // kept.
                if (key.equals(rp.getString(0))) {
                    value = rp.getString(1);
                }
            }
            rp.close();
        }
        return value;
    }

    public UserProperties getUserProperties(StoreType type) {
        // Any type other than LOCALSTORE, null included, gives the remote store.
        return type == StoreType.LOCALSTORE ? localStore : remoteStore;
    }

    /** The edition check: this build is never licensed. */
    public boolean isGoldUser(String feature, boolean showMessage, String message, Component parent) {
        if (showMessage) {
            JOptionPane.showMessageDialog(parent, message != null ? message
                    : "This feature is not available in this edition.", "", JOptionPane.INFORMATION_MESSAGE);
        }
        return false;
    }

    public CategoryData[] getCategoryData(CategoryData.ViewType type) {
        return categories;
    }

    public String getModuleCustomFieldsTemplate(int templateType, int ownerCode) {
        String key = "TaskCustomFieldsTemplate" + templateType;
        // The user's own templates (or owner 0) come from the loaded remote store; another owner's
        // template is fetched from that owner's store 1 on each call.
        if (ownerCode == userCode || ownerCode == 0) {
            return remoteStore.getValue(null, key, null);
        }
        return loadProperty(pool, ownerCode, 1, key);
    }

    /** No storage quota is kept. */
    public boolean checkAvailableSpace(int moduleType, int userCode, boolean adding, boolean showWarning) {
        return true;
    }

    public GroupFolderData[] getGroupFolderData(GroupFolderData.RecordType type, boolean includeShared) {
        List<GroupFolderData> list = new ArrayList<GroupFolderData>();
        synchronized (folders) {
            for (GroupFolderData f : folders) {
                // A folder qualifies if it has the requested type and either belongs to the user
                // or, when includeShared is set, has a permission type above 1.
                if (f.getRecordType() == type
                        && (f.getUserCode() == userCode || includeShared && f.getPermissionType() > 1)) {
                    list.add(f);
                }
            }
        }
        return list.toArray(new GroupFolderData[list.size()]);
    }

    /** The user's default folder of that type; never null. */
    public GroupFolderData getDefaultFolder(GroupFolderData.RecordType type, int ownerCode, int access) {
        synchronized (folders) {
            for (GroupFolderData f : folders) {
                // Folder code 0 marks a default folder; a match supplies only its description, and
                // the rest comes from the arguments.
                if (f.getFolderCode() == 0 && f.getRecordType() == type && f.getUserCode() == ownerCode) {
                    return new GroupFolderData.DefaultGroupFolderData(type, ownerCode, access, f.getDescription());
                }
            }
        }
        // When no default folder is stored, the name falls back to a fixed English text for each
        // type.
        return new GroupFolderData.DefaultGroupFolderData(type, ownerCode, access,
                type == GroupFolderData.RecordType.ASSIGNEDTASK ? "Assigned Tasks"
                        : type == GroupFolderData.RecordType.PROJECT ? "Project Tasks" : "Tasks");
    }

    /** Largest note (in characters) kept for a record of moduleType. */
    public int getNoteSizeLimit(int moduleType) {
        return 65536;
    }

    /** Nothing is held per item. */
    public void releaseItem(int moduleType, int itemId) {
    }

    /** There is only the task module, which refreshes itself; nothing else to tell. */
    public void notifyChange(int moduleType, Object data, boolean local, boolean refresh) {
    }

    public void beginUpdate() {
    }

    public void endUpdate() {
    }

    /**
     * The colour in slot (0 background, 1 overdue text, 2 grid, 3 overdue background) of a
     * "V1 " colour string; null when missing or unparsable.
     */
    public static Color getColor(String colorSettings, int slot) {
        // A string shorter than the three-character prefix holds no colours; the prefix itself is
        // skipped, not checked.
        if (colorSettings == null || colorSettings.length() < 3) {
            return null;
        }
        // Example: "V1 16777215\t255" splits into two values, so slot 1 gives Color(255), pure
        // blue, and slot 2 gives null.
        String[] values = colorSettings.substring(3).split("\t");
        if (slot >= values.length) {
            return null;
        }
        try {
            // Color(int) takes the low 24 bits as RGB; a value that is not a whole number gives
            // null.
            return new Color(Integer.parseInt(values[slot].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
