/*
 * Controller of the task module. It owns the folder tree, the task table (TaskPanel), the optional
 * dashboard (QuickTaskPanel), the task cache and the menus and toolbar handed to the host. The
 * constructor loads users and builds actions before the panels, then starts a background folder
 * load whose FoldersLoaded callback fixes the checked folders and refreshes the tree and views.
 * Commands arrive in actionPerformed as command strings and become background edits (move, field
 * update, delete, date change) that refresh the views afterwards. The panels read shared state
 * such as selectedFolders, currentUser and the open windows through package-private methods.
 */
package app.task;

import app.prefs.tasks.TaskDashboardPanel;
import app.prefs.tasks.TaskFoldersPanel;
import app.prefs.tasks.TaskOptionsPanel;
import app.task.store.FolderTaskStore;
import app.task2.Task;
import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.DefaultGroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.gui.ActionMenu;
import com.uvc.gui.ActionMenuItem;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.LocalPreferences;
import com.uvc.gui.OptionDialog;
import com.uvc.gui.icons.IconLoader;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.PluggableModuleInterface.LayoutType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MessengerModuleInterface.UserInfoType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.services.UserProperties;
import com.uvc.services.WindowInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.widgets.ActionFactory;
import common.FolderDataSource;
import common.FolderTreePanel;
import common.data.TaskData;
import common.items.ListItem;
import shared.CategoryDialog;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.AbstractUndoableEdit;
import resources.LocaleResources;

/**
 * The task module: folder tree of users and task folders on the left, the task list with its
 * detail pane on the right. It builds the module's menus and toolbar (getModuleActionComponents),
 * runs every edit of tasks and folders, keeps the task cache of the checked folders, and opens the
 * task dialogs.
 */
public class TaskModulePanel extends JPanel implements ActionListener, RefreshScreenInterface, ModuleCacheInterface {
    private static final String TASK = "Resources/Task/LocaleInfo";
    private static final String MAIN = "Resources/MainPackage/LocaleInfo";

    /** Flavor of a TaskTransfer. */
    static final DataFlavor dragFlavor = new DataFlavor(TaskTransfer.class, "Tasks");
    static final DataFlavor[] dragFlavors = {dragFlavor};

    final AbstractApplication appInterface;
    final GlobalPoolInterface globalPool;
    final FolderDataSource userPreferences;
    final LocalPreferences localPrefs = new LocalPreferences();
    /** Publishes the folders FolderLoader read. */
    final FoldersLoaded loadedCallback = new FoldersLoaded();
    /**
     * Task cache for the folders being shown. getTasks and getModuleDataVector fill their lists
     * from it through refresh, and updateItem and removeTask change single records in it.
     */
    final TaskDataCacheCollection cache;
    /** Module properties (background image, print settings). */
    final Properties properties = new Properties();
    /**
     * Icons by key. The priority keys end in the priority value (2 high, 0 low); normal priority
     * has no entry.
     */
    final Map iconMap = new HashMap();

    TaskPanel taskPanel;
    TaskTreePanel treePanel;
    QuickTaskPanel quickTaskPanel;
    /** The user whose tasks are shown (new tasks go to this user). */
    UserInfoData currentUser;
    /** Folder picked in the tree for rename, delete and permissions; null if not one's own. */
    GroupFolderData selectedFolder;
    /** Checked folders; null until the folders are loaded. */
    GroupFolderData[] selectedFolders;
    /**
     * Empty until FoldersLoaded replaces them, so lookups before the first load find nothing and
     * getDefaultFolderForUser builds placeholder folders.
     */
    GroupFolderData[] userFolders = new GroupFolderData[0];
    GroupFolderData[] projectFolders = new GroupFolderData[0];
    /**
     * Users from the messenger module. Tree nodes, user lookups and default-folder access levels
     * all come from this list.
     */
    List userList = new ArrayList();
    /** True while the tree is rebuilt; its check events are then ignored. */
    boolean updatingUi;
    /**
     * Volatile, so the value written in notifyLoaded is seen by areUsersLoaded on any thread.
     */
    private volatile boolean usersLoaded;

    JComboBox categoryCombo;
    AbstractButton shortTermButton;
    AbstractButton longTermButton;
    JPanel termButtonPanel;
    JToggleButton advancedSearchToggle;
    JToggleButton detailPaneToggle;
    JMenuItem renameItem;
    JMenuItem deleteItem;

    private JComboBox filterCombo;
    private JComboBox groupByCombo;
    private JTextField searchField;
    private JPanel searchPanel;
    private ActionFactory openAction;
    private ActionFactory deleteAction;
    private ActionFactory categoryAction;
    private ActionFactory assignAction;
    private ActionFactory forwardAction;
    private ActionFactory printAction;
    private JMenu moveMenu;
    private JMenu duplicateMenu;
    private JMenu statusMenu;
    private ModuleActionComponentData[] actionComponents;
    /**
     * Open TaskWindows. Every access shown here synchronizes on this list: findDetailWindow,
     * openTask and doClose.
     */
    private final List windows = new ArrayList();
    private final NewContactLinkHandler linkHandler = new NewContactLinkHandler(this);

    public TaskModulePanel(AbstractApplication app) {
        super(new BorderLayout());
        appInterface = app;
        globalPool = app.getGlobalPool();
        userPreferences = (FolderDataSource) app.getUserPreferenceData();
        cache = new TaskDataCacheCollection(app, userPreferences);
        iconMap.put("PriorityIcon2", IconLoader.getIcon("PriorityHigh"));
        iconMap.put("PriorityIcon0", IconLoader.getIcon("PriorityLow"));
        iconMap.put("RepeatIcon", IconLoader.getIcon("Repeat"));
        iconMap.put("PrintRepeatIcon", IconLoader.getIcon("Repeat"));
        iconMap.put("AlertIcon", IconLoader.getIcon("Alert"));
        // Users must be loaded first, because getMyUserInfo looks the logged-in user up in
        // userList.
        loadUsers();
        currentUser = getMyUserInfo();

        // Must run before the panels and buildActionComponents, because buildActionComponents and
        // updateToolbarState use these actions and menus.
        buildActions();
        taskPanel = new TaskPanel(null, globalPool, this, app);
        treePanel = new TaskTreePanel(this, localPrefs);
        taskPanel.setProperties(properties, false);
        taskPanel.setUserSettings(userPreferences);
        taskPanel.setUserInfo(currentUser);
        taskPanel.setUsers(userList);
        taskPanel.applyLayout(LayoutType.DEFAULT, true, false);
        // The dashboard exists only in a MainApplication; every use of quickTaskPanel below checks
        // it for null.
        if (app instanceof com.uvc.MainApplication) {
            quickTaskPanel = new QuickTaskPanel(this, (com.uvc.MainApplication) app);
        }

        searchField = new JTextField(20);
        // Enter in the search field fires SearchAction, which refreshes the table.
        searchField.setActionCommand("SearchAction");
        searchField.addActionListener(this);
        searchPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        searchPanel.add(new JLabel(LocaleUtils.getString(MAIN, "Search")));
        searchPanel.add(searchField);
        // Hidden until the Advanced Search toggle shows it.
        searchPanel.setVisible(false);
        JPanel right = new JPanel(new BorderLayout());
        right.add(searchPanel, BorderLayout.NORTH);
        right.add(taskPanel, BorderLayout.CENTER);
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(treePanel), right);
        split.setDividerLocation(200);
        add(split, BorderLayout.CENTER);
        // Also creates filterCombo, groupByCombo, categoryCombo and the term buttons. getFilter,
        // getGroupBy, getTasks and updateToolbarState read these, so they must exist before any
        // refresh.
        actionComponents = buildActionComponents();
        updateToolbarState();
        // A refresh asked for while hidden is done once the module is shown.
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                // Tests the SHOWING_CHANGED bit together with the current state, so only the
                // change to shown triggers onShown, not hiding.
                if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
                    taskPanel.onShown(null, true);
                }
            }
        });
        if (quickTaskPanel != null) {
            quickTaskPanel.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(HierarchyEvent e) {
                    // The dashboard gets the same treatment: componentShown runs each time it
                    // becomes visible.
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && quickTaskPanel.isShowing()) {
                        quickTaskPanel.componentShown(null);
                    }
                }
            });
        }
        // Started last, after every panel exists, because the load ends in refreshFolderTree and
        // refreshScreen, which use them.
        loadFolders();
    }

    /** Applies changed task options (after the options page was saved). */
    public void reloadSettings() {
        taskPanel.reloadSettings();
    }

    /** Saves the divider positions and collapsed groups into the local store (e.g. on exit). */
    public void saveState() {
        taskPanel.onStoreChanged(StoreType.LOCALSTORE);
    }

    // ------------------------------------------------------------------ what the host shows

    /** The module's menus (MENUBAR) and toolbar items (MAIN_TOOLBAR) for the host window. */
    public ModuleActionComponentData[] getModuleActionComponents() {
        return actionComponents;
    }

    /** The dashboard list with the quick-add field; null unless the application is a MainApplication. */
    public QuickTaskPanel getQuickTaskPanel() {
        return quickTaskPanel;
    }

    /** The three task preference pages: options, dashboard and task folders. */
    public AbstractPreferencePanel[] getPreferencePanels() {
        return new AbstractPreferencePanel[] {
                new TaskOptionsPanel(userPreferences, appInterface),
                new TaskDashboardPanel(this, quickTaskPanel, userPreferences, appInterface),
                new TaskFoldersPanel(this, appInterface)};
    }

    /** Offers "New Task for Message..." to other modules. */
    public ModuleUILinkInterface getModuleUILinkHandler() {
        return linkHandler;
    }

    // ------------------------------------------------------------------ users and folders

    private void loadUsers() {
        // Wrapped in a new ArrayList so the module can keep and change its own list independently
        // of the returned array.
        userList = new ArrayList(Arrays.asList(appInterface.getMessengerModule().getUserInfoData(
                UserInfoType.UVCLIST)));
    }

    /** Reads the folders in the background; loadedCallback publishes them. */
    void loadFolders() {
        // New lists for each load are handed to the loader and later read by notifyLoaded, so a
        // reload never appends to the previous result.
        loadedCallback.taskFolderList = new ArrayList();
        loadedCallback.projectFolderList = new ArrayList();
        appInterface.getThreadPool().invokeInBackground(
                new FolderLoader(this, loadedCallback.taskFolderList, loadedCallback.projectFolderList));
    }

    /** Called by FolderLoader once the folder lists are filled. */
    final class FoldersLoaded {
        ArrayList taskFolderList;
        ArrayList projectFolderList;

        void notifyLoaded() {
            // These arrays replace the ones every folder lookup scans (findFolder, findFolders,
            // getFolderData).
            userFolders = (GroupFolderData[]) taskFolderList.toArray(new GroupFolderData[taskFolderList.size()]);
            projectFolders = (GroupFolderData[]) projectFolderList.toArray(new GroupFolderData[projectFolderList.size()]);
            // On the first load, the stored "SelectedTaskFolders" choice is restored against the
            // folders of every user's tree.
            if (selectedFolders == null) {
                int me = globalPool.getUserIDCode();
                List all = new ArrayList();
                for (Iterator i = userList.iterator(); i.hasNext();) {
                    all.addAll(treeFolders((UserInfoData) i.next()));
                }
                selectedFolders = FolderTreePanel.loadSelection(getDefaultFolderForUser(me, RecordType.TASK), all,
                        userPreferences.getUserProperties(StoreType.REMOTESTORE), "SelectedTaskFolders");
                // A missing or empty selection would show no tasks, so the own default task folder
                // is checked instead.
                if (selectedFolders == null || selectedFolders.length == 0) {
                    selectedFolders = new GroupFolderData[] {getDefaultFolderForUser(me, RecordType.TASK)};
                }
            } else {
                // folders deleted since the last load leave the selection
                List kept = new ArrayList();
                for (int i = 0; i < selectedFolders.length; i++) {
                    // getFolderData resolves folder code 0 to a default folder, so default folders
                    // stay selected and only vanished numbered folders are dropped.
                    if (getFolderData(selectedFolders[i].getUserCode(), selectedFolders[i].getFolderCode()) != null) {
                        kept.add(selectedFolders[i]);
                    }
                }
                selectedFolders = (GroupFolderData[]) kept.toArray(new GroupFolderData[kept.size()]);
            }
            // Set before the refreshes, so code run during them already sees the users as loaded.
            usersLoaded = true;
            refreshFolderTree();
            refreshScreen(RefreshType.NORMAL, null);
        }
    }

    UserInfoData getCurrentUser() {
        return currentUser;
    }

    /** The logged-in user. */
    public UserInfoData getMyUserInfo() {
        UserInfoData me = findUserByCode(globalPool.getUserIDCode());
        if (me == null) {
            // Used when the logged-in user is not in userList. It is built from the preference
            // name fields, with the display name formed as first name, a space and the last name.
            me = new UserInfoData(2, globalPool.getUserIDCode(), userPreferences.firstName,
                    userPreferences.firstName, userPreferences.lastName, null, 0,
                    userPreferences.firstName + ' ' + userPreferences.lastName, 0, 0);
        }
        return me;
    }

    List getUserList() {
        return userList;
    }

    UserInfoData[] getUsers() {
        // A new array on each call, so changes to it leave userList alone.
        return (UserInfoData[]) userList.toArray(new UserInfoData[userList.size()]);
    }

    UserInfoData findUserByCode(int userCode) {
        for (Iterator i = userList.iterator(); i.hasNext();) {
            UserInfoData user = (UserInfoData) i.next();
            if (user.getUserCode() == userCode) {
                return user;
            }
        }
        return null;
    }

    /** Adds the user with the given code from users to target unless it is there already. */
    static void addProjectUsers(ArrayList target, List users, int userCode) {
        for (Iterator i = users.iterator(); i.hasNext();) {
            UserInfoData user = (UserInfoData) i.next();
            // Matched by user code; the contains check keeps target free of duplicates when the
            // same code is added again.
            if (user.getUserCode() == userCode && !target.contains(user)) {
                target.add(user);
            }
        }
    }

    boolean areUsersLoaded() {
        return usersLoaded;
    }

    /** True when the shown user is someone else whose tasks may not be changed. */
    boolean isCurrentUserReadOnly() {
        // The own user is never read-only. Another user is writable only when the low four bits of
        // the access type equal 2; for example, 18 gives 18 & 15 = 2 (writable) and 17 gives 1
        // (read-only).
        return currentUser.getUserCode() != globalPool.getUserIDCode() && (currentUser.getAccessType() & 15) != 2;
    }

    GroupFolderData[] getFolders() {
        return selectedFolders;
    }

    /**
     * The user's task folders: the default folder (code 0) only with includeDefault, and folders the
     * logged-in user cannot write only when assigning (an assigned task goes into the other user's
     * folder) or with includeReadOnly.
     */
    public ArrayList findFolders(int userCode, boolean assigning, boolean includeDefault, boolean includeReadOnly) {
        ArrayList result = new ArrayList();
        if (includeDefault) {
            // May be a placeholder DefaultGroupFolderData when the user's default folder was not
            // read.
            result.add(getDefaultFolderForUser(userCode, RecordType.TASK));
        }
        for (int i = 0; i < userFolders.length; i++) {
            GroupFolderData folder = userFolders[i];
            // Code 0 is the default folder, so it is skipped here and added only through
            // includeDefault. Project and assigned-task folders are skipped by the record type
            // test.
            if (folder.getUserCode() == userCode && folder.getFolderCode() != 0
                    && folder.getRecordType() == RecordType.TASK
                    && (assigning || includeReadOnly || !folder.isReadOnly())) {
                result.add(folder);
            }
        }
        return result;
    }

    GroupFolderData findFolder(GroupFolderData[] list, int folderCode, int userCode, RecordType type) {
        // Returns null for a null list, as selectedFolders is before the first load.
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i].getFolderCode() == folderCode && list[i].getUserCode() == userCode
                    && list[i].getRecordType() == type) {
                return list[i];
            }
        }
        return null;
    }

    /** The folder picked in the tree, else the current user's default task folder (the host's Export). */
    public GroupFolderData getSelectedFolder() {
        return selectedFolder != null ? selectedFolder : getDefaultFolderForUser(currentUser.getUserCode(), RecordType.TASK);
    }

    /** The user's default folder (code 0) of the type; a DefaultGroupFolderData when none was read. */
    GroupFolderData getDefaultFolderForUser(int userCode, RecordType type) {
        // Project defaults are looked up among projectFolders, every other type among userFolders.
        GroupFolderData folder = findFolder(type == RecordType.PROJECT ? projectFolders : userFolders, 0, userCode, type);
        if (folder == null) {
            UserInfoData user = findUserByCode(userCode);
            // The own default folder gets access 2. Another user's default folder gets the low
            // four bits of that user's access type, or 0 when the user is unknown.
            int access = userCode == globalPool.getUserIDCode() ? 2 : user == null ? 0 : user.getAccessType() & 15;
            // Placeholder named after the type: "Assigned_Tasks" for ASSIGNEDTASK, "Tasks" for
            // every other type.
            folder = new DefaultGroupFolderData(type, userCode, access, LocaleUtils.getString(TASK,
                    type == RecordType.ASSIGNEDTASK ? "Assigned_Tasks" : "Tasks"));
        }
        return folder;
    }

    /** The folder with these codes among the task and project folders. */
    GroupFolderData getFolderData(int userCode, int folderCode) {
        // Task folders are searched before project folders, and the record type is not compared,
        // so the first folder with both codes wins.
        for (int i = 0; i < userFolders.length; i++) {
            if (userFolders[i].getUserCode() == userCode && userFolders[i].getFolderCode() == folderCode) {
                return userFolders[i];
            }
        }
        for (int i = 0; i < projectFolders.length; i++) {
            if (projectFolders[i].getUserCode() == userCode && projectFolders[i].getFolderCode() == folderCode) {
                return projectFolders[i];
            }
        }
        // Unknown codes give null, except code 0, which always resolves to the user's default task
        // folder.
        return folderCode == 0 ? getDefaultFolderForUser(userCode, RecordType.TASK) : null;
    }

    boolean isFolderSelected(int userCode, int folderCode) {
        // Only TASK folders count, so a checked assigned-task or project folder with the same
        // codes gives false.
        return findFolder(selectedFolders, folderCode, userCode, RecordType.TASK) != null;
    }

    /** The folders shown in the tree under a user. */
    private List treeFolders(UserInfoData user) {
        int code = user.getUserCode();
        List folders = new ArrayList();
        // Tree order: default task folder, the assigned-task folder (own user only), the other
        // task folders including read-only ones, then the user's project folders.
        folders.add(getDefaultFolderForUser(code, RecordType.TASK));
        // Only the logged-in user gets an assigned-task folder node.
        if (code == globalPool.getUserIDCode()) {
            folders.add(getDefaultFolderForUser(code, RecordType.ASSIGNEDTASK));
        }
        folders.addAll(findFolders(code, false, false, true));
        for (int i = 0; i < projectFolders.length; i++) {
            if (projectFolders[i].getUserCode() == code) {
                folders.add(projectFolders[i]);
            }
        }
        return folders;
    }

    // ------------------------------------------------------------------ view state

    int getGroupBy() {
        // A selected index of -1 (nothing selected) maps to 0, "None".
        return groupByCombo.getSelectedIndex() < 0 ? 0 : groupByCombo.getSelectedIndex();
    }

    /** 0 sorts the groups by date. */
    int getSortOrder() {
        // Read from the remote store under "TaskSortOrder"; 0 when unset.
        return userPreferences.getUserProperties(StoreType.REMOTESTORE).getInt(null, "TaskSortOrder", 0);
    }

    /** The view period: 0 active, 1 all, 2 active and on hold, 3 next 7 days, 4 overdue, 5 completed. */
    int getFilter() {
        return filterCombo.getSelectedIndex() < 0 ? 0 : filterCombo.getSelectedIndex();
    }

    /** True when the advanced search is off or the task's subject contains the search text. */
    public boolean isDataFound(ModuleType type, Object item) {
        // Case-insensitive substring test on the item's text; for example, the search text "rep"
        // matches a task shown as "Quarterly Report". With the toggle off or empty text, every
        // item passes.
        String text = searchField.getText().trim().toLowerCase();
        if (!advancedSearchToggle.isSelected() || text.length() == 0) {
            return true;
        }
        // String.valueOf turns a null item into "null", so no exception is thrown.
        return String.valueOf(item).toLowerCase().contains(text);
    }

    CategoryData[] getCategoryList() {
        return userPreferences.getCategoryData(CategoryData.ViewType.TASK);
    }

    // ------------------------------------------------------------------ data

    /** Tasks of the checked folders, narrowed by the term buttons and the category box. */
    List getTasks() {
        ArrayList tasks = new ArrayList();
        // Before the folders are loaded there is no selection, so the result stays empty.
        if (selectedFolders == null) {
            return tasks;
        }
        // Fills tasks with the tasks of every user's checked folders; the filters below then
        // remove entries in place.
        cache.refresh(getUsers(), selectedFolders, this, tasks);
        boolean shortTerm = shortTermButton.isSelected();
        boolean longTerm = longTermButton.isSelected();
        // Index 0 is "All_Categories" and means no filter; a higher index filters by that
        // category's name.
        String category = categoryCombo.getSelectedIndex() > 0 ? categoryCombo.getSelectedItem().toString() : null;
        for (Iterator i = tasks.iterator(); i.hasNext();) {
            TaskData task = (TaskData) i.next();
            // && binds tighter than ||, so a task is removed when it fails either test. The term
            // test applies only when exactly one toggle is on: short term keeps taskType 0, long
            // term keeps taskType 1, and both on or both off keep every type.
            if (shortTerm != longTerm && task.taskType != (shortTerm ? 0 : 1)
                    || category != null && !hasCategory(task.getCategories(), category)) {
                i.remove();
            }
        }
        return tasks;
    }

    private static boolean hasCategory(String categories, String category) {
        if (categories == null) {
            return false;
        }
        // Categories are stored as one comma-separated string; parts are trimmed and then compared
        // exactly, so " Home" matches "Home" but "home" does not.
        String[] parts = categories.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * TASK: the given TaskData[] as a list, or all tasks of the checked folders for any other filter.
     * DASHBOARD: the tasks of the dashboard's folders.
     */
    public List getModuleDataVector(ModuleType type, Object filter, Object requester) {
        if (type == ModuleType.DASHBOARD) {
            // The dashboard uses its own folder choice. Until that is loaded, all of the logged-in
            // user's tree folders are read.
            GroupFolderData[] folders = quickTaskPanel != null ? quickTaskPanel.folders : null;
            if (folders == null) {
                List mine = treeFolders(getMyUserInfo());
                folders = (GroupFolderData[]) mine.toArray(new GroupFolderData[mine.size()]);
            }
            ArrayList tasks = new ArrayList();
            // Only the logged-in user's tasks, whichever user the module is currently showing.
            cache.refresh(new UserInfoData[] {getMyUserInfo()}, folders, this, tasks);
            return tasks;
        }
        if (filter instanceof TaskData[]) {
            ArrayList tasks = new ArrayList();
            TaskData[] selected = (TaskData[]) filter;
            for (int i = 0; i < selected.length; i++) {
                // Null entries, such as skipped quick-entry rows, are dropped.
                if (selected[i] != null) {
                    tasks.add(selected[i]);
                }
            }
            return tasks;
        }
        ArrayList tasks = new ArrayList();
        if (selectedFolders != null) {
            cache.refresh(getUsers(), selectedFolders, this, tasks);
        }
        return tasks;
    }

    /** Other modules' selections; the task module keeps its own through setSelection. */
    public void setModuleSelectedUsers(ModuleType type, UserInfoData[] users, GroupFolderData[] folders) {
    }

    /**
     * Print panels: the task list, the task details and (for the module, items null) the on-screen
     * table. items names the tasks to print; null prints the selection.
     */
    public printing.PrintPanelBase[] getItemPrintingPreferencePanels(ModuleItemData[] items) {
        TaskData[] selected;
        if (items == null) {
            // Without items, the table selection is printed, minus null entries and the
            // quick-entry row.
            selected = compact(taskPanel.getSelectedTasks());
        } else {
            List found = new ArrayList();
            // Boolean.TRUE is not a TaskData[], so this returns every task of the checked folders.
            // Dashboard tasks are added so that items shown only there are found too.
            List all = getModuleDataVector(ModuleType.TASK, Boolean.TRUE, null);
            all.addAll(getModuleDataVector(ModuleType.DASHBOARD, null, null));
            for (int i = 0; i < items.length; i++) {
                for (Iterator t = all.iterator(); t.hasNext();) {
                    TaskData task = (TaskData) t.next();
                    // Matched by code only; the first match wins, and found.contains keeps a task
                    // from being listed twice when items repeat a code.
                    if (task.getCode() == items[i].getItemCode() && !found.contains(task)) {
                        found.add(task);
                        break;
                    }
                }
            }
            selected = (TaskData[]) found.toArray(new TaskData[found.size()]);
        }
        // With named items, both print panels limit themselves to those tasks.
        boolean only = items != null;
        List panels = new ArrayList();
        panels.add(new task.print.TaskPrintPanel(globalPool, appInterface, properties, userList, getUsers(), this,
                getFilter(), 0, selected, only, true));
        panels.add(new task.print.TaskDetailPrintPane(globalPool, appInterface, properties, userList, getUsers(), this,
                getFilter(), 0, selected, only, false));
        // The on-screen table print is offered only for the module's own print, not for named
        // items.
        if (!only) {
            panels.add(new task.print.TaskTablePrintPane(appInterface, properties, taskPanel.getTable(), false));
        }
        return (printing.PrintPanelBase[]) panels.toArray(new printing.PrintPanelBase[panels.size()]);
    }

    private static TaskData[] compact(TaskData[] tasks) {
        List list = new ArrayList();
        for (int i = 0; i < tasks.length; i++) {
            // Drops null entries and the quick-entry row (code 0).
            if (tasks[i] != null && tasks[i].getCode() != 0) {
                list.add(tasks[i]);
            }
        }
        return (TaskData[]) list.toArray(new TaskData[list.size()]);
    }

    /** The open dialog showing this task, or null. */
    WindowInterface findDetailWindow(RecurringTask task) {
        synchronized (windows) {
            for (Iterator i = windows.iterator(); i.hasNext();) {
                TaskWindow window = (TaskWindow) i.next();
                RecurringTask item = window.panel.getItem();
                // A window matches only when both the task code and the user code agree.
                if (item != null && item.getCode() == task.getCode()
                        && item.getUserCode() == task.getUserCode()) {
                    return window;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ dialogs and commands

    /**
     * Opens the task dialog for task (null or the quick-entry row: a new task of ownerCode in
     * folderCode, -1 = default). An open dialog of the same task is brought to front.
     */
    TaskDetailPanel2 openTask(TaskData task, short taskType, int ownerCode, int folderCode,
            ContactInfoData[] contacts, String categoryLinks, boolean detailMode) {
        // The quick-entry row (code 0) and any task that is not a RecurringTask open as a new
        // task.
        RecurringTask item = task instanceof RecurringTask && task.getCode() != 0 ? (RecurringTask) task : null;
        if (item != null) {
            TaskWindow open = (TaskWindow) findDetailWindow(item);
            if (open != null) {
                open.toFront();
                // The open dialog is reused; the other arguments are then ignored.
                return open.panel;
            }
        }
        TaskDetailPanel2 panel = new TaskDetailPanel2(item, userList, ownerCode, folderCode,
                taskType, userPreferences, this, contacts, categoryLinks, detailMode, appInterface);
        TaskWindow window = new TaskWindow(this, panel);
        // The window is registered before initialize runs, under the same lock that doClose uses
        // to remove it.
        synchronized (windows) {
            windows.add(window);
        }
        panel.initialize(window, window);
        return panel;
    }

    /** Deletes the tasks (null entries skipped); a single recurring task asks whether to delete only this occurrence. */
    void deleteTasks(TaskData[] tasks) {
        // Only a single recurring task gets the series-or-occurrence question (dialog type 2).
        // Several tasks, or one non-recurring task, go straight to DeleteTaskEdit.
        if (tasks.length == 1 && tasks[0] != null && tasks[0].recurrenceType > 0) {
            DeleteTaskDialog dialog = new DeleteTaskDialog(OptionDialog.getFrameForComponent(this), false, 2);
            // DeleteTaskRunnable runs after the dialog closes, with the dialog and tasks to act on
            // its choice.
            dialog.showDialog(this, new DeleteTaskRunnable(this, dialog, tasks), true);
        } else {
            new DeleteTaskEdit(this, tasks).runAction(DeleteTaskEdit.ACTION_DELETE, DeleteTaskEdit.STATUS_DONE);
        }
    }

    void editCategories(TaskData[] tasks, Frame parent) {
        String[] values = new String[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            // One category string per task in the same order, so the dialog's result can be
            // matched back to each task by index.
            values[i] = tasks[i].getCategories();
        }
        CategoryDialog dialog = new CategoryDialog(parent, false, CategoryData.ViewType.TASK, values, appInterface);
        // FolderChangeChecker runs after the dialog closes, with the original strings and tasks.
        dialog.showDialog(appInterface.getDesktopExtensions().getGlassPaneParent(this),
                new FolderChangeChecker(this, dialog, values, tasks), false);
    }

    /** Mails the task through the application's mail client. */
    void forwardTask(TaskData task) {
        // The wait cursor is set here, before the mail job starts in the background.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        appInterface.getThreadPool().invokeInBackground(new MailTask(this, task));
    }

    void showPopupMenu(MouseEvent e, TaskData task, int selectedRowCount) {
        JPopupMenu menu = new JPopupMenu();
        // The popup ignores the task and row count and takes the same entries as the Tasks menu
        // from addTaskItems.
        addTaskItems(menu);
        menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * For a recurring task: saves its next occurrence as a new task and returns it; null when the
     * task does not recur or the step fails.
     */
    RecurringTask openRepeatTask(TaskData t) {
        // A task that is not a RecurringTask, or whose recurrenceType is 0 or less, has no next
        // occurrence.
        if (!(t instanceof RecurringTask) || t.recurrenceType <= 0) {
            return null;
        }
        Task task = new Task(appInterface);
        // Loading and advancing must both succeed; if either fails, null is returned and nothing
        // is cached.
        if (!task.loadTask(t.taskType, t.getCode(), t.getCreatorCode(), t.getFolderCode())
                || !task.advanceRecurrence()) {
            return null;
        }
        RecurringTask next = new RecurringTask(task);
        // Added to the cache as new without refreshing, so the caller decides when the views
        // update.
        updateItem(next, true, false);
        return next;
    }

    /** Moves (or, with copy, duplicates) the tasks into the user's folder. */
    void moveRecords(TaskData[] tasks, int userCode, int folderCode, boolean notifyHandlers, boolean copy) {
        // Runs as a background RecordMoveEdit; copy duplicates the tasks, otherwise they are
        // moved.
        appInterface.getThreadPool().invokeInBackground(
                new RecordMoveEdit(this, tasks, userCode, folderCode, notifyHandlers, copy, true));
    }

    // ------------------------------------------------------------------ updates

    /** Stores one field (10 subject, 11 status, 12 priority, 13 categories, 14 notes, 15 percent ...) per item. */
    void updateTasks(ListItem[] items, String[] values, int fieldType, JPanel panel) {
        // Runs as a background RecordUpdateEdit; values[i] is the new text of the chosen field for
        // items[i].
        appInterface.getThreadPool().invokeInBackground(new RecordUpdateEdit(this, items, values, fieldType, panel, true));
    }

    void updateTasks(ListItem[] items, String value, int fieldType, JPanel panel) {
        String[] values = new String[items.length];
        // The same value for every item; for example, status "1" for all selected tasks.
        Arrays.fill(values, value);
        updateTasks(items, values, fieldType, panel);
    }

    /** Adds or removes one category on each task. */
    void updateCategories(TaskData[] tasks, String category, boolean add) {
        String[] values = new String[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            // Each task's own category string is edited, so each task keeps its other categories.
            values[i] = add ? CategoryDialog.addCategory(tasks[i].getCategories(), category)
                    : CategoryDialog.removeCategory(tasks[i].getCategories(), category);
        }
        updateTasks(tasks, values, 13, taskPanel);
    }

    /** Stores the start and due dates already set on the tasks; undoable. */
    void updateTaskDates(TaskData[] tasks, Date previousDate, boolean unused) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // The new dates are already set on the TaskData objects. DateEdit copies them in its
        // constructor, on this thread, before the background run.
        appInterface.getThreadPool().invokeInBackground(new DateEdit(tasks, true));
    }

    /** Puts a saved task into the cache (isNew: added, else replaced); refreshNow refreshes the views. */
    void updateItem(RecurringTask task, boolean isNew, boolean refreshNow) {
        cache.addRecord(task, isNew);
        if (refreshNow) {
            // refreshPanels updates the detail pane only when called on the event thread.
            refreshPanels();
            refreshScreen(RefreshType.NORMAL, null);
        }
    }

    void removeTask(RecurringTask task) {
        // The second argument is passed as true, unlike addRecord's isNew choice.
        cache.removeRecord(task, true);
    }

    /** Marks an assigned or group task (un)completed for the other side. */
    void updateCompletion(boolean completed, RecurringTask task, int userCode) {
        appInterface.getThreadPool().invokeInBackground(new ItemCompletionTask(this, new ListItem[] {task}, completed));
    }

    /** "Code IN (..)" over the items' ids. */
    String getSelectedItemsFilter(ListItem[] items) {
        // Null items are skipped; for example, codes 4, null, 9 give "Code IN (4,9)", and no items
        // give "Code IN ()".
        StringBuilder filter = new StringBuilder("Code IN (");
        boolean first = true;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                filter.append(first ? "" : ",").append(items[i].getCode());
                first = false;
            }
        }
        return filter.append(')').toString();
    }

    /** Tells the other clients that items of the module changed. */
    void fireItemChanged(int module, int recordType, int userCode, int groupCode, String filter) {
        // The module and the filter string, such as one from getSelectedItemsFilter, are passed on
        // to notifyChange.
        userPreferences.notifyChange(module, filter, false, false);
    }

    // ------------------------------------------------------------------ refresh and UI

    public void refreshScreen(RefreshType type, Object data) {
        // Folder-related refreshes re-read the folders, and a reconnect first empties the cache so
        // tasks are read again.
        if (type == RefreshType.UPDATEPREFFOLDERS || type == RefreshType.RECONNECTNOTIFY) {
            if (type == RefreshType.RECONNECTNOTIFY) {
                cache.reset();
            }
            userPreferences.reloadFolders();
            // The load reports back through FoldersLoaded, which rebuilds the tree and calls
            // refreshScreen again with NORMAL.
            loadFolders();
        }
        taskPanel.refresh(type);
        if (quickTaskPanel != null) {
            // The dashboard gets every refresh type together with its data, such as a task to
            // reselect.
            quickTaskPanel.refreshScreen(type, data);
        }
    }

    void refreshPanels() {
        // updateDetail touches Swing, so it runs only on the event thread; calls from other
        // threads skip it.
        if (SwingUtilities.isEventDispatchThread()) {
            taskPanel.updateDetail();
        }
    }

    /** Rebuilds the tree: one node per accessible user with its folders, checked as selected. */
    void refreshFolderTree() {
        if (!SwingUtilities.isEventDispatchThread()) {
            // Calls from other threads, such as the folder load, are re-posted to the event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    refreshFolderTree();
                }
            });
            return;
        }
        // Tree check events fired during the rebuild are ignored while this is set; finally clears
        // it even if building fails.
        updatingUi = true;
        try {
            CheckTreeNode root = treePanel.getRootNode();
            root.removeAllChildren();
            int me = globalPool.getUserIDCode();
            for (Iterator i = userList.iterator(); i.hasNext();) {
                UserInfoData user = (UserInfoData) i.next();
                // Other users whose access bits (low four) are 0 get no node; the logged-in user
                // always gets one.
                if (user.getUserCode() != me && (user.getAccessType() & 15) == 0) {
                    continue;
                }
                CheckTreeNode userNode = new CheckTreeNode(user, user.getColor(), user.getTextColor(), user.getIcon());
                boolean any = false;
                for (Iterator f = treeFolders(user).iterator(); f.hasNext();) {
                    GroupFolderData folder = (GroupFolderData) f.next();
                    CheckTreeNode node = new CheckTreeNode(folder, folder.getColor(), folder.getTextColor(), folder.getIcon());
                    // Folder nodes are checked from selectedFolders, and a user node is checked
                    // when any of its folders is.
                    boolean checked = selectedFolders != null && FolderTreePanel.isSelected(selectedFolders, folder);
                    node.setChecked(checked);
                    any |= checked;
                    userNode.add(node);
                }
                userNode.setChecked(any);
                root.add(userNode);
            }
            ((DefaultTreeModel) treePanel.getModel()).reload();
            treePanel.expandAll();
        } finally {
            updatingUi = false;
        }
    }

    /** Saves the permission chosen for selectedFolder, then re-reads the folders. */
    void refreshPermissions(boolean silent) {
        // Captured now, so a different folder picked while the call runs does not change what is
        // saved.
        final GroupFolderData folder = selectedFolder;
        if (folder == null) {
            return;
        }
        appInterface.getThreadPool().invokeInBackground(new BackgroundTask() {
            boolean ok;

            public void run() {
                // Parameters in order: user code, folder code, permission type, and the record
                // type's ordinal.
                RemoteProcedureInterface rp = globalPool.getRemoteProcedure("TS_UpdateFolderPermission", 4, null);
                rp.setParamValue(0, folder.getUserCode());
                rp.setParamValue(1, folder.getFolderCode());
                rp.setParamValue(2, folder.getPermissionType());
                rp.setParamValue(3, folder.getRecordType().ordinal());
                // A negative result from execute counts as failure.
                ok = rp.execute() >= 0;
            }

            public void runSwingUpdate() {
                // The error is shown unless silent; the folders are re-read in either case.
                if (!ok && !silent) {
                    OptionDialog.showMessage(TaskModulePanel.this, LocaleUtils.getString(MAIN, "Add/Update_Failed"),
                            LocaleUtils.getString(MAIN, "Error"), JOptionPane.ERROR_MESSAGE, true);
                }
                userPreferences.beginUpdate();
                refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
                userPreferences.endUpdate();
            }
        });
    }

    /** Stores the checked users and folders (runs off the event thread). */
    void setSelection(ArrayList users, ArrayList folders, Boolean checked) {
        // Replaces the selection and stores it under "SelectedTaskFolders", the key FoldersLoaded
        // restores from on the first load.
        selectedFolders = (GroupFolderData[]) folders.toArray(new GroupFolderData[folders.size()]);
        treePanel.saveSelection(selectedFolders, userPreferences.getUserProperties(StoreType.REMOTESTORE),
                "SelectedTaskFolders");
    }

    /**
     * Makes the user of the selected tree node (a user or one of its folders) the shown user. With
     * requireAccess a user without access refuses the change (false).
     */
    boolean selectTreeUser(boolean requireAccess, boolean updateView) {
        Object node = treePanel.getLastSelectedPathComponent();
        Object value = node instanceof CheckTreeNode ? ((CheckTreeNode) node).getUserObject() : null;
        UserInfoData user = null;
        if (value instanceof UserInfoData) {
            user = (UserInfoData) value;
        } else if (value instanceof GroupFolderData) {
            // A folder node stands for the user who owns it.
            user = findUserByCode(((GroupFolderData) value).getUserCode());
        }
        if (user == null) {
            // A node without a user, such as the root, leaves the shown user unchanged and still
            // reports success.
            return true;
        }
        // With requireAccess, another user whose access bits are 0 is refused with false.
        if (requireAccess && user.getUserCode() != globalPool.getUserIDCode() && (user.getAccessType() & 15) == 0) {
            return false;
        }
        // another user's tasks are shown only with the edition check passed (TaskTreePanel unticks them)
        if (user.getUserCode() != globalPool.getUserIDCode() && !userPreferences.isGoldUser("GOLD1", false, null, null)) {
            // When the edition check fails, another user is not made current, yet the method still
            // returns true.
            return true;
        }
        // Identity comparison: the view is updated only when a different user object is picked,
        // and only with updateView.
        if (user != currentUser) {
            currentUser = user;
            if (updateView) {
                taskPanel.setUserInfo(user);
            }
        }
        return true;
    }

    /** Enables the task actions for the selection. */
    void updateToolbarState() {
        TaskData task = taskPanel.getSelectedTask();
        // The quick-entry row (code 0) counts as no selection. Read-only tasks keep only open,
        // forward and duplicate enabled.
        boolean one = task != null && task.getCode() != 0;
        boolean writable = one && !task.isReadOnly();
        openAction.setEnabled(one);
        deleteAction.setEnabled(writable);
        categoryAction.setEnabled(writable);
        assignAction.setEnabled(writable);
        forwardAction.setEnabled(one);
        moveMenu.setEnabled(writable);
        duplicateMenu.setEnabled(one);
        statusMenu.setEnabled(writable);
        // The status value doubles as the menu position, in the TaskStatusText order built in
        // buildActions; for example, status 2 selects the third radio item. Statuses past the end
        // of the menu select nothing.
        if (writable && task.status < statusMenu.getMenuComponentCount()) {
            ((JMenuItem) statusMenu.getMenuComponent(task.status)).setSelected(true);
        }
    }

    /** Refills the "Send to" menu with the items other modules offer for the selected task. */
    void updateMenu(ActionMenu menu) {
        menu.removeAll();
        ModuleItemInterface[] handlers = appInterface.getModuleItemHandlers(5);
        for (int i = 0; i < handlers.length; i++) {
            // Only handlers that also implement ModuleUILinkInterface add entries.
            if (!(handlers[i] instanceof ModuleUILinkInterface)) {
                continue;
            }
            ModuleUILinkInterface link = (ModuleUILinkInterface) handlers[i];
            ModuleActionComponentData[] items = link.getModuleUILinkItems(ModuleUILinkInterface.ItemType.MESSAGE, menu);
            for (int j = 0; items != null && j < items.length; j++) {
                JComponent component = items[j].getComponent();
                // Each button entry gets a listener bound to the link that produced it, so a click
                // reaches the right module.
                if (component instanceof AbstractButton) {
                    ((AbstractButton) component).addActionListener(
                            new ModuleLinkActionListener(this, new ModuleUILinkInterface[] {link}));
                }
                menu.add(component);
            }
        }
    }

    /** (Re)creates the short-term and long-term toggles in termButtonPanel, both selected. */
    void initTermButtons() {
        // Old toggles are removed first, so repeated calls do not stack buttons. Both start
        // selected, which shows tasks of both terms.
        termButtonPanel.removeAll();
        shortTermButton = new JToggleButton(LocaleUtils.getString(TASK, "Short_term"), true);
        longTermButton = new JToggleButton(LocaleUtils.getString(TASK, "Long_term"), true);
        shortTermButton.setActionCommand("TermAction");
        longTermButton.setActionCommand("TermAction");
        shortTermButton.addActionListener(this);
        longTermButton.addActionListener(this);
        termButtonPanel.add(shortTermButton);
        termButtonPanel.add(longTermButton);
    }

    void toggleAdvancedSearch() {
        searchPanel.setVisible(advancedSearchToggle.isSelected());
        // The module is laid out again, because the search panel's visibility changed.
        revalidate();
        if (advancedSearchToggle.isSelected()) {
            searchField.requestFocusInWindow();
        }
        // The table is refreshed so the search text starts or stops narrowing it through
        // isDataFound.
        taskPanel.refresh(RefreshType.NORMAL);
    }

    void toggleDetailPane() {
        // The detail pane is the split pane's right component; resetToPreferredSizes redistributes
        // the space after it is hidden or shown.
        taskPanel.getSplitPane().getRightComponent().setVisible(detailPaneToggle.isSelected());
        taskPanel.getSplitPane().resetToPreferredSizes();
        taskPanel.updateDetail();
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        TaskData task = taskPanel.getSelectedTask();
        // The quick-entry row (code 0) counts as no task, so Assign and Forward do nothing for it.
        if (task != null && task.getCode() == 0) {
            task = null;
        }
        int me = globalPool.getUserIDCode();
        if (command.startsWith("MoveAction") || command.startsWith("DuplicateAction")) {
            boolean copy = command.startsWith("DuplicateAction");
            // The suffix is "<user>_<folder>"; for example, "MoveAction12_3" targets folder 3 of
            // user 12.
            String codes = command.substring(copy ? "DuplicateAction".length() : "MoveAction".length());
            int user = Integer.parseInt(codes.substring(0, codes.indexOf('_')));
            int folder = Integer.parseInt(codes.substring(codes.indexOf('_') + 1));
            TaskData[] tasks = taskPanel.getSelectedTasks();
            for (int i = 0; i < tasks.length; i++) {
                // The quick-entry row is never moved or copied, and assigned tasks can be copied
                // but not moved. Dropped entries become null rather than being removed.
                if (tasks[i] != null && (tasks[i].getCode() == 0 || !copy && tasks[i].isAssigned())) {
                    tasks[i] = null;
                }
            }
            moveRecords(tasks, user, folder, true, copy);
        } else if (command.startsWith("UserComboAction")) {
            // The suffix is a user code; an unknown code changes nothing.
            UserInfoData user = findUserByCode(Integer.parseInt(command.substring("UserComboAction".length())));
            if (user != null) {
                currentUser = user;
                taskPanel.setUserInfo(user);
                taskPanel.refresh(RefreshType.NORMAL);
            }
        } else if (command.startsWith("StatusAction")) {
            // The suffix is the status index; for example, "StatusAction1" stores "1" in field 11
            // for every selected task.
            updateTasks(compact(taskPanel.getSelectedTasks()), command.substring("StatusAction".length()), 11, taskPanel);
        } else if (command.equals("NewTaskAction")) {
            taskPanel.onNewAction(e, false);
        } else if (command.equals("NewLongTermTaskAction")) {
            taskPanel.onNewAction(e, true);
        } else if (command.equals("EditTaskAction")) {
            taskPanel.onEditAction(e);
        } else if (command.equals("DeleteTaskAction")) {
            taskPanel.onDeleteAction(e);
        } else if (command.equals("CategoryAction")) {
            editCategories(compact(taskPanel.getSelectedTasks()), OptionDialog.getFrameForComponent(this));
        } else if (command.equals("AssignTaskAction") && task != null) {
            // Opens the selected task in detail mode with the logged-in user as owner and -1 as
            // the folder.
            openTask(task, (short) 0, me, -1, null, null, true);
        } else if (command.equals("ForwardAction") && task != null) {
            TaskData[] selected = compact(taskPanel.getSelectedTasks());
            for (int i = 0; i < selected.length; i++) {
                // One background mail job is started per selected task.
                forwardTask(selected[i]);
            }
        } else if (command.equals("PrintAction") || command.equals("PrintPreviewAction")) {
            // Both commands print the current selection (items null); PrintPreviewAction only sets
            // the preview flag.
            appInterface.showPrintDialog(OptionDialog.getFrameForComponent(this), getItemPrintingPreferencePanels(null),
                    command.equals("PrintPreviewAction"), null);
        } else if (command.equals("RenameFolderAction")) {
            renameFolder();
        } else if (command.equals("DeleteFolderAction")) {
            deleteFolder();
        } else if (command.equals("PermissionAction")) {
            editPermissions();
        } else if (command.equals("GroupByAction") || command.equals("FilterAction")) {
            // Group-by and filter are saved together on either change, so the remote store always
            // holds the pair being shown.
            userPreferences.getUserProperties(StoreType.REMOTESTORE).putInt(null, "TaskGroupBy", getGroupBy());
            userPreferences.getUserProperties(StoreType.REMOTESTORE).putInt(null, "TaskFilter", getFilter());
            taskPanel.refresh(RefreshType.NORMAL);
        } else if (command.equals("TermAction") || command.equals("CategoryFilterAction") || command.equals("SearchAction")) {
            // These only change which rows the table shows, so a refresh is enough.
            taskPanel.refresh(RefreshType.NORMAL);
        }
    }

    private void renameFolder() {
        // Captured for the background task, so picking another folder while it runs does not
        // change the target.
        final GroupFolderData folder = selectedFolder;
        if (folder == null) {
            return;
        }
        final String name = (String) JOptionPane.showInputDialog(this, LocaleUtils.getString(TASK, "Folder_name:"),
                LocaleUtils.getString(TASK, "Rename_Folder"), JOptionPane.PLAIN_MESSAGE, null, null, folder.toString());
        // Cancel, blank input or an unchanged name do nothing; the stored name is trimmed.
        if (name == null || name.trim().length() == 0 || name.trim().equals(folder.toString())) {
            return;
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        appInterface.getThreadPool().invokeInBackground(new BackgroundTask() {
            public void run() {
                // Parameters in order: user code, folder code, new name, and the record type's
                // ordinal.
                RemoteProcedureInterface rp = globalPool.getRemoteProcedure("TS_RenameFolder", 4, null);
                rp.setParamValue(0, folder.getUserCode());
                rp.setParamValue(1, folder.getFolderCode());
                rp.setParamValue(2, name.trim());
                rp.setParamValue(3, folder.getRecordType().ordinal());
                rp.execute();
            }

            public void runSwingUpdate() {
                // The folders are re-read after the rename whatever execute returned.
                setCursor(null);
                userPreferences.beginUpdate();
                refreshScreen(RefreshType.UPDATEPREFFOLDERS, null);
                userPreferences.endUpdate();
            }
        });
    }

    private void deleteFolder() {
        // The default folder (code 0) is never offered for deletion.
        if (selectedFolder == null || selectedFolder.getFolderCode() == 0) {
            return;
        }
        String text = LocaleUtils.getString(TASK, "Delete_folder?") + " \"" + selectedFolder + '"';
        if (JOptionPane.showConfirmDialog(this, text, LocaleUtils.getString(MAIN, "Delete"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // The folder is deleted through DeleteTaskEdit, the same class used for deleting
            // tasks.
            new DeleteTaskEdit(this, selectedFolder).runAction(DeleteTaskEdit.ACTION_DELETE_FOLDER, DeleteTaskEdit.STATUS_DONE);
        }
    }

    private void editPermissions() {
        if (selectedFolder == null) {
            return;
        }
        permissions.PermissionDialog dialog = new permissions.PermissionDialog(OptionDialog.getFrameForComponent(this),
                selectedFolder, appInterface);
        // PermissionUpdater runs after the dialog closes.
        dialog.showDialog(appInterface.getDesktopExtensions().getGlassPaneParent(this),
                new PermissionUpdater(this, dialog), false);
    }

    // ------------------------------------------------------------------ menus and toolbar

    private ActionFactory action(String bundle, String key, String command) {
        // Every action reports to this panel's actionPerformed with its command string.
        return ActionFactory.createAction(bundle, key, command, this);
    }

    private void buildActions() {
        openAction = action(MAIN, "Open", "EditTaskAction");
        deleteAction = action(MAIN, "Delete", "DeleteTaskAction");
        categoryAction = action(MAIN, "Categories", "CategoryAction");
        assignAction = action(TASK, "Assign_Task...", "AssignTaskAction");
        forwardAction = action(MAIN, "Forward_via_e-mail", "ForwardAction");
        printAction = action(MAIN, "Print", "PrintAction");
        moveMenu = new ActionMenu(TASK, "Move_to_Folder", null, false);
        moveMenu.addMenuListener(new MoveMenuListener(this));
        duplicateMenu = new ActionMenu(TASK, "Duplicate_to", null, false);
        duplicateMenu.addMenuListener(new DuplicateMenuListener(this));
        statusMenu = new ActionMenu(MAIN, "Status", null, false);
        ButtonGroup group = new ButtonGroup();
        // One radio item per status text. Its index becomes the command suffix and the status
        // value, which updateToolbarState relies on to select the current status.
        String[] statuses = LocaleResources.getStringArray("TaskStatusText");
        for (int i = 0; i < statuses.length; i++) {
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(statuses[i]);
            item.setActionCommand("StatusAction" + i);
            item.addActionListener(this);
            group.add(item);
            statusMenu.add(item);
        }
    }

    /** The task entries shared by the Tasks menu and the popup menu. */
    private void addTaskItems(Container menu) {
        menu.add(new ActionMenuItem(action(TASK, "New_Task...", "NewTaskAction")));
        menu.add(new ActionMenuItem(openAction));
        menu.add(new ActionMenuItem(deleteAction));
        // A Swing component can have only one parent, so the popup builds its own Move and
        // Duplicate submenus and copies the enabled state from the shared ones.
        if (menu instanceof JPopupMenu) {
            JMenu move = new ActionMenu(TASK, "Move_to_Folder", null, false);
            move.addMenuListener(new MoveMenuListener(this));
            move.setEnabled(moveMenu.isEnabled());
            JMenu duplicate = new ActionMenu(TASK, "Duplicate_to", null, false);
            duplicate.addMenuListener(new DuplicateMenuListener(this));
            duplicate.setEnabled(duplicateMenu.isEnabled());
            menu.add(move);
            menu.add(duplicate);
            ((JPopupMenu) menu).addSeparator();
        } else {
            // The menu bar uses the shared submenus, so updateToolbarState's enabling applies
            // there directly; the Status menu appears only in the menu bar.
            menu.add(moveMenu);
            menu.add(duplicateMenu);
            ((JMenu) menu).addSeparator();
            menu.add(statusMenu);
        }
        menu.add(new ActionMenuItem(assignAction));
        menu.add(new ActionMenuItem(categoryAction));
        menu.add(new ActionMenuItem(forwardAction));
        menu.add(new ActionMenuItem(printAction));
    }

    private ModuleActionComponentData[] buildActionComponents() {
        JMenu tasksMenu = new ActionMenu(TASK, "Tasks", null, false);
        addTaskItems(tasksMenu);
        tasksMenu.add(new ActionMenuItem(action(MAIN, "Print_Preview", "PrintPreviewAction")));
        ActionMenu sendTo = new ActionMenu(MAIN, "Send_To", null, false);
        sendTo.addMenuListener(new SourceMenuListener(this));
        tasksMenu.add(sendTo);
        tasksMenu.addSeparator();
        renameItem = new ActionMenuItem(action(TASK, "Rename_Folder...", "RenameFolderAction"));
        deleteItem = new ActionMenuItem(action(TASK, "Delete_Folder", "DeleteFolderAction"));
        renameItem.setEnabled(false);
        deleteItem.setEnabled(false);
        tasksMenu.add(renameItem);
        tasksMenu.add(deleteItem);
        tasksMenu.add(new ActionMenuItem(action(TASK, "Permissions...", "PermissionAction")));

        UserProperties remote = userPreferences.getUserProperties(StoreType.REMOTESTORE);
        // The order must match getFilter's numbering: 0 active, 1 all, 2 active and on hold, 3
        // next 7 days, 4 overdue, 5 completed.
        String[] filterKeys = {"Active_tasks", "All_tasks", "Active_+_On_hold", "Next_7_days", "Overdue_tasks", "Completed_tasks"};
        filterCombo = new JComboBox();
        for (int i = 0; i < filterKeys.length; i++) {
            filterCombo.addItem(LocaleUtils.getString(TASK, filterKeys[i]));
        }
        // The stored index is clamped to 0..5; for example, a stored 9 gives 5. An out-of-range
        // value would otherwise make setSelectedIndex throw.
        filterCombo.setSelectedIndex(Math.min(Math.max(remote.getInt(null, "TaskFilter", 0), 0), filterKeys.length - 1));
        filterCombo.setActionCommand("FilterAction");
        // The listener is added after the initial selection, so restoring it does not fire
        // FilterAction.
        filterCombo.addActionListener(this);
        // getGroupBy returns the index in this order; for example, 5 groups by folder.
        String[] groupKeys = {"None", "Categories", "Linked_Contacts", "Type", "Task_Recipients", "Folder", "Priority",
                "Status", "Start_Date", "Due_Date", "Completed_Date"};
        groupByCombo = new JComboBox();
        for (int i = 0; i < groupKeys.length; i++) {
            groupByCombo.addItem(LocaleUtils.getString(TASK, groupKeys[i]));
        }
        // The same clamp, to 0..10 for the eleven grouping keys, happens before the listener is
        // attached.
        groupByCombo.setSelectedIndex(Math.min(Math.max(remote.getInt(null, "TaskGroupBy", 0), 0), groupKeys.length - 1));
        groupByCombo.setActionCommand("GroupByAction");
        groupByCombo.addActionListener(this);
        categoryCombo = new JComboBox();
        // Index 0 is the no-filter entry that getTasks treats as all categories.
        categoryCombo.addItem(LocaleUtils.getString(TASK, "All_Categories"));
        CategoryData[] categories = getCategoryList();
        for (int i = 0; i < categories.length; i++) {
            categoryCombo.addItem(categories[i].getName());
        }
        categoryCombo.setActionCommand("CategoryFilterAction");
        categoryCombo.addActionListener(this);
        termButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        initTermButtons();
        // One listener serves both toggles.
        SelectionChangeListener toggles = new SelectionChangeListener(this);
        advancedSearchToggle = new JToggleButton(LocaleUtils.getString(TASK, "Advanced_Search"));
        advancedSearchToggle.addItemListener(toggles);
        detailPaneToggle = new JToggleButton(LocaleUtils.getString(TASK, "Detail_Pane"), true);
        detailPaneToggle.addItemListener(toggles);

        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        // Delete shares deleteAction with the menus, so updateToolbarState enables the toolbar
        // button and the menu items together.
        toolbar.add(action(TASK, "New_Task...", "NewTaskAction"));
        toolbar.add(deleteAction);
        toolbar.addSeparator();
        toolbar.add(filterCombo);
        toolbar.add(groupByCombo);
        toolbar.add(categoryCombo);
        toolbar.add(termButtonPanel);
        toolbar.addSeparator();
        toolbar.add(advancedSearchToggle);
        toolbar.add(detailPaneToggle);
        return new ModuleActionComponentData[] {
                new ModuleActionComponentData(ParentType.MENUBAR, -1, tasksMenu),
                new ModuleActionComponentData(ParentType.MAIN_TOOLBAR, -1, toolbar)};
    }

    /** Undoable store of the start and due dates of tasks whose dates were set in the table. */
    private final class DateEdit extends AbstractUndoableEdit implements BackgroundTask {
        /**
         * The tasks already carry the new dates when this edit is built; starts and dues copy them
         * here, and oldStarts and oldDues are read from the stored tasks in run.
         */
        final TaskData[] tasks;
        final Date[] starts;
        final Date[] dues;
        final boolean addToUndo;
        Date[] oldStarts;
        Date[] oldDues;
        boolean changed;

        DateEdit(TaskData[] tasks, boolean addToUndo) {
            this.tasks = tasks;
            this.addToUndo = addToUndo;
            starts = new Date[tasks.length];
            dues = new Date[tasks.length];
            for (int i = 0; i < tasks.length; i++) {
                starts[i] = tasks[i].getStartDate();
                dues[i] = tasks[i].getDueDate();
            }
        }

        /** Loads each stored task (which keeps the old dates), sets the new dates and saves it. */
        public void run() {
            oldStarts = new Date[tasks.length];
            oldDues = new Date[tasks.length];
            // Each task is loaded fresh, so the stored old dates are kept for undo before the new
            // ones are written.
            for (int i = 0; i < tasks.length; i++) {
                Task task = new Task(appInterface);
                TaskData t = tasks[i];
                // Tasks that fail to load are skipped and keep null old dates.
                if (!task.loadTask(t.taskType, t.getCode(), t.getCreatorCode(), t.getFolderCode())) {
                    continue;
                }
                oldStarts[i] = task.taskData.startDate;
                oldDues[i] = task.taskData.dueDate;
                task.taskData.startDate = starts[i];
                task.taskData.dueDate = dues[i];
                // changed becomes true when at least one save succeeds; only then is the edit
                // offered for undo.
                changed |= FolderTaskStore.saveTask(globalPool, task, false, t.getUserCode(), true);
            }
        }

        public void runSwingUpdate() {
            setCursor(null);
            // Edits made by apply pass addToUndo false, so undo and redo do not add new undo
            // entries.
            if (changed && addToUndo) {
                appInterface.getUndoManager().addEdit(this);
            }
            refreshScreen(RefreshType.NORMAL, null);
        }

        private void apply(Date[] newStarts, Date[] newDues) {
            for (int i = 0; i < tasks.length; i++) {
                // Entries whose two dates are both null, such as a task that failed to load in
                // run, are left unchanged.
                if (newStarts[i] != null || newDues[i] != null) {
                    tasks[i].setStartDate(newStarts[i]);
                    tasks[i].setDueDate(newDues[i]);
                }
            }
            // The dates are stored by a new background DateEdit that does not register for undo.
            appInterface.getThreadPool().invokeInBackground(new DateEdit(tasks, false));
        }

        @Override
        public void undo() {
            // super.undo and super.redo check the edit's state and throw when undo or redo is not
            // allowed, before any date changes.
            super.undo();
            apply(oldStarts, oldDues);
        }

        @Override
        public void redo() {
            super.redo();
            apply(starts, dues);
        }

        @Override
        public String getPresentationName() {
            return LocaleUtils.getString(TASK, "Due_Date");
        }
    }

    /** The window of one task dialog. */
    static final class TaskWindow extends JFrame implements WindowInterface {
        final TaskModulePanel owner;
        final TaskDetailPanel2 panel;
        private JToolBar toolbar;

        TaskWindow(TaskModulePanel owner, TaskDetailPanel2 panel) {
            this.owner = owner;
            this.panel = panel;
            // Closing from the title bar goes through doClose, so the panel can ask to save first.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            getContentPane().add(panel, BorderLayout.CENTER);
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    doClose(true);
                }
            });
        }

        /** Closes the dialog; with ask the panel may first ask to save (and keep it open). */
        public void doClose(boolean ask) {
            // When componentClosing returns false, the window stays open and registered.
            if (!panel.componentClosing(ask)) {
                return;
            }
            synchronized (owner.windows) {
                // Removed from the shared list before disposal, so findDetailWindow no longer
                // returns it.
                owner.windows.remove(this);
            }
            dispose();
        }

        public AbstractDetailPanel getDetailPanel() {
            return panel;
        }

        public void setGlassPane(JComponent glassPane) {
            super.setGlassPane(glassPane);
        }

        public void setupWindowLocation(boolean center, int position) {
            setTitle(panel.getTitle());
            pack();
            if (center) {
                // Centred over the module when the module is showing; otherwise
                // setLocationRelativeTo(null) centres it on the screen.
                setLocationRelativeTo(owner.isShowing() ? owner : null);
            }
            setVisible(true);
            // Called after setVisible, so the panel's shown logic runs with the window displayed.
            panel.componentShown();
        }

        public void setMenuItems(ModuleActionComponentData[] items) {
            JMenuBar bar = new JMenuBar();
            for (int i = 0; i < items.length; i++) {
                // Only MENUBAR items go into the menu bar; every item passed to setToolbarItems
                // goes into the toolbar.
                if (items[i].getParentType() == ParentType.MENUBAR) {
                    bar.add(items[i].getComponent());
                }
            }
            setJMenuBar(bar);
        }

        public void setToolbarItems(ModuleActionComponentData[] items) {
            if (toolbar != null) {
                // The earlier toolbar is removed, so repeated calls replace it instead of stacking
                // a second one.
                getContentPane().remove(toolbar);
            }
            toolbar = new JToolBar();
            toolbar.setFloatable(false);
            for (int i = 0; i < items.length; i++) {
                toolbar.add(items[i].getComponent());
            }
            getContentPane().add(toolbar, BorderLayout.NORTH);
        }
    }
}
