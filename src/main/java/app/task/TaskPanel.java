package app.task;

import common.FolderDataSource;

import com.uvc.border.SideBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.DefaultGroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.module.PluggableModuleInterface.LayoutType;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.widgets.BasePanel;
import com.uvc.widgets.IndicatorType;
import com.uvc.widgets.ProgressIndicators;
import com.uvc.ui.DataTable;
import com.uvc.gui.OptionDialog;
import com.uvc.ui.NumberRenderer;
import com.uvc.ui.StatusLabel;
import com.uvc.ui.UIUtils;
import com.uvc.widgets.layout.ScrollOverlayLayout;
import com.uvc.ui.split.CollapsibleSplitPane;
import com.uvc.ui.tree.TreeTableNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.NetworkUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import common.data.TaskData;
import config.PropertyParser;
import view.pane.BackgroundScrollPane;

/**
 * Task list panel: a table of tasks on one side of a split pane and the selected task's details on
 * the other, with a record count at the bottom.
 */
public final class TaskPanel extends JPanel implements KeyListener, TreeSelectionListener {

    private AbstractApplication application;
    /** Parent frame. */
    private Frame frame;

    FolderTreeView table;
    JComponent loadingOverlay;
    /** The controller */
    TaskModulePanel taskController;
    /** The task details panel on the right. */
    TaskDetailPanel detailPane;
    /** Scroll pane on the left containing the table. */
    BackgroundScrollPane scrollPane;
    /** Label at the bottom of the pane for displaying the number of tasks. */
    StatusLabel statusLabel;
    /** Panel containing the status-label. */
    private BasePanel statusPanel;
    /** Properties of the task module. */
    private Properties properties;
    /** True when local background image should be used. */
    private boolean useLocalBackground;
    /** Format for displaying dates. */
    private DateFormat dateFormat;
    JPanel leftPanel;
    JPanel rightPanel;
    TaskColumnTable columnTable;
    private JSplitPane splitPane;
    private boolean needsRefresh;

    /** True once the collapsed nodes have been restored. */
    private boolean collapsedNodesLoaded = false;

    private GlobalPoolInterface globalPool;
    private int userCode;

    private UserInfoData userInfo;
    private FolderDataSource userSettings;
    /** Constructor initialises all components. */
    public TaskPanel(Frame frame, GlobalPoolInterface globalPool, TaskModulePanel taskController, AbstractApplication application) {
        this.dateFormat = LocaleUtils.getDateFormat();
        initComponents();
        scrollPane = new BackgroundScrollPane();
        scrollPane.setMinimumSize(new Dimension(20, 0));
        scrollPane.setPreferredSize(new Dimension(175, 50));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        statusPanel = new BasePanel(true);
        statusLabel = new StatusLabel(1);
        statusPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        statusLabel.setText(" ");
        statusPanel.add(statusLabel);
        this.add(statusPanel, BorderLayout.SOUTH); // bottom-status-bar
        this.globalPool = globalPool;
        this.frame = frame;
        this.application = application;

        this.taskController = taskController;
        detailPane = new TaskDetailPanel(globalPool, taskController, application);
        // detailPane and scrollPane exist at this point, so TaskSplitPane's override also places
        // them in the left and right panels.
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        treeModel = new TaskTableModel2(taskController, this, application);
        table = new FolderTreeView(treeModel, taskController, this, application);
        // The model needs the table back, so this can only happen after the table is built.
        treeModel.setTable(table);
        table.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setDefaultRenderer(Float.class, new NumberRenderer(true));
        needsRefresh = false;
        scrollPane.setLayout(new ScrollOverlayLayout());
        loadingOverlay = ProgressIndicators.create(IndicatorType.SPINNER, false);
        loadingOverlay.setBounds(0, 0, 40, 40);
        loadingOverlay.setVisible(false);
        // The busy overlay is added at index 0 with the "overlay" constraint, which puts it above
        // the viewport in ScrollOverlayLayout. It stays hidden until reloadTasks shows it.
        scrollPane.add(loadingOverlay, "overlay", 0);
        loadingOverlay.validate();
        columnTable = new TaskColumnTable(treeModel.columns, application);
        table.setTableHeader(columnTable);
        scrollPane.setViewportView(table);
        columnTable.setScrollPane(scrollPane);
        columnTable.addPropertyChangeListener(TaskColumnTable.SORT_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                refresh(RefreshType.NORMAL);
            }
        });
        leftPanel.add(scrollPane);
        rightPanel.add(detailPane);
        table.addKeyListener(this);
        table.getTree().addTreeSelectionListener(this);
    }

    /**
     * Updates detail panel.
     */
    void refreshDetail() {
        detailPane.run();
    }

    /**
     * Updates user interface by updating the task icons to current user
     * interface.
     */
    @Override
    public void updateUI() {
        // JPanel's constructor calls updateUI before treeModel is assigned, so the null check
        // covers that first call.
        super.updateUI();
        if (treeModel != null) {
            FolderNode node = treeModel.findNode(null, treeModel.getRootNode());
            if (node != null) {
                node.applyStyle(taskController.iconMap, null, null);
            }
        }
    }

    /**
     * Applies changed settings to the table and the detail panel.
     */
    public void reloadSettings() {

        detailPane.reset();

        // Capture the shared static FolderNode colours before applyTableStyle overwrites them, so
        // the comparison below can detect a change. These statics apply to every panel.
        Color oldErrorColor = FolderNode.errorColor;
        Color oldDelayedColor = FolderNode.delayedColor;
        // Font size is 14 in the compact look and 16 otherwise, the same rule as in
        // setUserSettings.
        table.setTableFont(this.userSettings.fontName, LookUtils.isCompactLook() ? 14 : 16);
        applyTableStyle();

        this.treeModel.dateChooser.setDateFormatChanged(true);

        DateFormat format = LocaleUtils.getDateFormat();

        // A full reload happens only when the date format or the error/delayed colours changed.
        // Font and grid changes are applied in place.
        if (!format.equals(dateFormat) || !oldErrorColor.equals(FolderNode.errorColor)
                || !oldDelayedColor.equals(FolderNode.delayedColor)) {

            // Refresh table if the date-format changed, or if the
            // background-color of error/delayed tasks have changed.
            dateFormat = format;
            refresh(RefreshType.NORMAL);
        }
    }

    private void applyTableStyle() {

        // gridStyle: 1 shows horizontal lines, 2 vertical, 3 both, and any other value none.
        table.setShowVerticalLines(this.userSettings.gridStyle == 2 || this.userSettings.gridStyle == 3);
        table.setShowHorizontalLines(this.userSettings.gridStyle == 1 || this.userSettings.gridStyle == 3);
        // Colour slots in userSettings.colorSettings as used here: 0 background, 1 error, 2 grid, 3
        // delayed. Each falls back to a default when its slot gives null.
        FolderNode.errorColor = new Color(255, 64, 64);

        Color color = FolderDataSource.getColor(this.userSettings.colorSettings, 1);
        if (color != null) {
            FolderNode.errorColor = color;
        }
        // Delayed rows use alpha 192 of 255, roughly 75 % opaque, whether the colour is the
        // default white or user-chosen.
        FolderNode.delayedColor = UIUtils.withAlpha(Color.white, 192);
        color = FolderDataSource.getColor(this.userSettings.colorSettings, 3);
        if (color != null) {
            FolderNode.delayedColor = UIUtils.withAlpha(color, 192);
        }

        Color gridColor = FolderDataSource.getColor(this.userSettings.colorSettings, 2);
        if (gridColor == null) {
            // Passing false here means that with no configured background the grid uses the
            // look-and-feel "Table.gridColor" instead of a colour derived from white.
            Color bgColor = getBackgroundColor(false);
            if (bgColor != null) {
                gridColor = UIUtils.scale(bgColor, 0.85f);
            } else {
                gridColor = UIManager.getColor("Table.gridColor");
            }
        }
        table.setGridColor(gridColor);

        // Set background.
        String bgURL = properties.getProperty("TaskBackground");
        int bgLocation = PropertyParser
                .parsePosition(properties.getProperty("TaskBackgroundPos"));

        scrollPane.setBackgroundImage(
                NetworkUtils.loadImage(useLocalBackground, bgURL, this.getClass()),
                bgLocation, table);

        scrollPane.setViewBackground(getBackgroundColor(true));
    }

    /**
     * Lookup order: the user colour in slot 0, then the "TaskBackgroundColor" property, then white
     * only when emptyIsWhite is set. Otherwise the result may be null.
     */
    private Color getBackgroundColor(boolean emptyIsWhite) {
        Color bgColor = FolderDataSource.getColor(this.userSettings.colorSettings, 0);
        if (bgColor == null) {
            bgColor = PropertyParser.parseColor(properties.getProperty("TaskBackgroundColor"));
        }
        if (bgColor == null && emptyIsWhite) {
            bgColor = Color.white; // On a normal system, the background is white by default.
        }
        return bgColor;
    }

    /**
     * Initialises the updated properties.
     *
     * @param properties  updated properties
     * @param useLocalBackground  <code>true</code> when user made a
     *            desktop-task.
     */
    public void setProperties(Properties properties,
            boolean useLocalBackground) {
        this.properties = properties;
        this.useLocalBackground = useLocalBackground;
    }

    /**
     * Applies the layout and restores the divider of the split pane.
     */
    public void applyLayout(LayoutType layout, boolean vertical,
            boolean useAnimation) {

        if (UIUtils.isFlatLook()) {
            statusPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 3, 0));
        } else {
            statusPanel.setBorder(new SideBorder(false, true, true, true, null));
        }

        // The divider position is read from the local store under "TaskDetailSplitPane_2".
        // onStoreChanged saves it back there.
        getSplitPane().loadDividerLocation(this.userSettings.getUserProperties(StoreType.LOCALSTORE), "TaskDetailSplitPane_2", true,
                useAnimation);
    }

    /**
     * Sets the module-preferences used in this task-window.
     *
     * @param userData  preferences for this module
     */
    public void setUserSettings(FolderDataSource userData) {
        // Must run before reloadSettings, applyLayout, refresh and the collapsed-node methods, all
        // of which read userSettings.
        this.userCode = this.globalPool.getUserIDCode();
        this.userInfo = taskController.getMyUserInfo();
        this.userSettings = userData;

        this.dateFormat = LocaleUtils.getDateFormat();
        // Column layout comes from the remote store; the collapsed nodes and divider come from the
        // local store.
        columnTable.loadColumns(userData.getUserProperties(StoreType.REMOTESTORE), "TaskColumns");
        table.setTableFont(this.userSettings.fontName, LookUtils.isCompactLook() ? 14 : 16);
        applyTableStyle();

        treeModel.dateChooser.setDateFormatChanged(true);

        detailPane.setModule(userData);
    }

    /**
     * User store has changed.
     *
     * @param storeType  local or remote store
     */
    public void onStoreChanged(StoreType storeType) {
        // Only local-store changes save the divider positions and collapsed nodes; remote-store
        // changes save the column layout.
        if (storeType == StoreType.LOCALSTORE) {
            getSplitPane().saveDividerLocation();
            detailPane.saveDividerLocation();
            saveCollapsedNodes();
        } else {
            columnTable.saveColumns();
        }
    }

    /**
     * Updates the title of the task list.
     */
    void updateTitle() {

        // Set the window-title to the group of the current user.
        GroupFolderData group = taskController.getDefaultFolderForUser(taskController.getCurrentUser().getUserCode(), GroupFolderData.RecordType.TASK);

        // For another user the title shows their name plus the group in parentheses when they have
        // one. For the logged-on user it shows only a non-default group, and otherwise no title.
        if (taskController.getCurrentUser().getUserCode() != this.userCode) {
            scrollPane.setTitle(group == null ? taskController.getCurrentUser().getFullName() //
                    : taskController.getCurrentUser().getFullName() + ' ' + '(' + group.getDescription() + ')', true);
        } else if (group != null && !(group instanceof DefaultGroupFolderData)) {
            scrollPane.setTitle(group.getDescription(), true);
        } else {
            scrollPane.setTitle(null, true);
        }
    }

    /**
     * Sets the currently logged on user.
     *
     * @param user  user logged on this application window
     */
    public void setUserInfo(UserInfoData user) {
        this.userInfo = user;
        detailPane.setUserInfo(user);
        updateTitle();
    }

    void setUsers(List users) {
        // Every element of users must be a UserInfoData; toArray into this typed array throws
        // ArrayStoreException for any other element type.
        UserInfoData[] userArray = new UserInfoData[users.size()];
        columnTable.setUsers((UserInfoData[]) users.toArray(userArray));
    }

    DataTable getTable() {
        return this.table;
    }

    /**
     * Returns the label in which new tasks can quickly be created.
     *
     * @return the quick-task text
     */
    String getQuickTaskText() {
        return LocaleUtils.getString(
                "Resources/Task/LocaleInfo", "QuickTaskText");
    }

    private void initComponents() {
        splitPane = new TaskSplitPane(this);
        leftPanel = new BasePanel();
        rightPanel = new BasePanel();

        setLayout(new BorderLayout());

        splitPane.setResizeWeight(0.5);
        splitPane.setContinuousLayout(true);
        leftPanel.setLayout(new BorderLayout());

        splitPane.setLeftComponent(leftPanel);
        rightPanel.setLayout(new BorderLayout());
        splitPane.setRightComponent(rightPanel);
        add(splitPane, BorderLayout.CENTER);
    }

    /**
     * Returns the number of selected rows.
     *
     * @return the number of selected tasks
     */
    int getSelectedRowCount() {
        return table.getSelectedRowCount();
    }

    /**
     * Returns an array with the selected tasks.
     *
     * @return a list of selected tasks
     */
    TaskData[] getSelectedTasks() {
        TreePath[] paths = table.getTree().getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return new RecurringTask[0];
        }

        // The result has one slot per selected path. Paths that are not FolderNodes are skipped,
        // so the trailing slots stay null.
        int index = 0;
        TaskData[] result = new TaskData[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i].getLastPathComponent() instanceof FolderNode) {
                result[index] = ((FolderNode) paths[i]
                        .getLastPathComponent()).task;
                ++index;
            }
        }

        return result;
    }

    /**
     * Returns an array with the selected task-nodes.
     *
     * @return a list of selected task-nodes
     */
    FolderNode[] getSelectedTaskNodes() {
        TreePath[] paths = table.getTree().getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return new FolderNode[0];
        }

        // Same layout as getSelectedTasks: one slot per path, with trailing slots null when some
        // paths are not task nodes.
        int index = 0;
        FolderNode[] result = new FolderNode[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i].getLastPathComponent() instanceof FolderNode) {
                result[index] = (FolderNode) paths[i].getLastPathComponent();
                ++index;
            }
        }

        return result;
    }

    /**
     * Returns the selected task or <code>null</code> when no task is selected.
     *
     * @return the selected task or <code>null</code>
     */
    TaskData getSelectedTask() {

        // getSelectionPath gives only the first selected path, so with a multi-selection this
        // returns one task.
        TreePath path = table.getTree().getSelectionPath();
        if (path != null && path.getLastPathComponent() instanceof FolderNode) {
            return ((FolderNode) path.getLastPathComponent()).task;
        }

        return null;
    }

    /**
     *
     * @return the selected node, null when nothing selected
     */
    TreeTableNode getSelectedNode() {
        TreePath path = table.getTree().getSelectionPath();
        if (path == null) {
            return null;
        } else if (path.getLastPathComponent() instanceof FolderNode) {
            return ((FolderNode) path.getLastPathComponent()).getParentNode();
        } else {
            return (TreeTableNode) path.getLastPathComponent();
        }
    }

    /**
     * Shows the task-popup menu.
     *
     * @param event  mouse event to get the position of the popup
     */
    void showPopup(MouseEvent event) {
        if (event.isPopupTrigger()) {
            // When no item is selected...
            TaskData task = null;
            Point point = event.getPoint();

            if (event.getComponent() == table) {
                int row = table.rowAtPoint(point);

                // Select the row when the popup-trigger is done on the out
                // side;
                if (row != -1 && row != table.getSelectedRow()
                        && table.getSelectedRowCount() <= 1) {
                    table.getTree().setSelectionPath(
                            table.getTree()
                            .getPathForRow(row));
                }

                if (row != -1) {
                    TreePath treePath = table.getTree().getPathForRow(row);
                    if (treePath != null
                            && treePath.getLastPathComponent() instanceof FolderNode) {
                        task = ((FolderNode) treePath.getLastPathComponent()).task;
                    }
                }

            } else {
                task = getSelectedTask();
            }

            // A task with id 0 is passed to the menu as no task; deleteSelected skips id 0 the
            // same way.
            if (task != null && task.getCode() == 0) {
                task = null;
            }

            taskController.showPopupMenu(event, task, table
                    .getSelectedRowCount());
        }
    }

    /**
     * Method for deleting the selected tasks.
     *
     * @param event  action even generated by a menu or button
     */
    void onDeleteAction(ActionEvent event) {
        deleteSelected();
    }

    /** Method for deleting the selected tasks. */
    private void deleteSelected() {
        // Remove editor...
        if (table.isEditing()) {
            // Editing is cancelled, not committed, before the selection is deleted.
            table.getCellEditor().cancelCellEditing();
        }

        TreePath[] paths = table.getTree().getSelectionPaths();
        if (paths == null || paths.length == 0) {
            return;
        }

        // Read-only tasks and tasks with id 0 are left out. Entries fill from index 0, so tasks
        // holds count entries followed by nulls.
        int count = 0;
        TaskData[] tasks = new TaskData[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i].getLastPathComponent() instanceof FolderNode) {
                TaskData task = ((FolderNode) paths[i]
                        .getLastPathComponent()).task;
                if (!task.isReadOnly() && task.getCode() != 0) {
                    tasks[count] = task;
                    ++count;
                }
            }
        }

        // Ask for removing from list or removing from database...
        if (taskController.getGroupBy() == 1) {
            boolean useDialog = false;
            for (int i = 0; i < paths.length; ++i) {
                if (paths[i].getLastPathComponent() instanceof FolderNode) {
                    if (((FolderNode) paths[i].getLastPathComponent())
                            .getParentNode() != treeModel.getRoot()) {
                        useDialog = true;
                        break;
                    }
                }
            }

            if (useDialog) {
                // Ask the user if he only wants to delete the item from the
                // list or from the database...
                DeleteTaskDialog confirmDialog = new DeleteTaskDialog(OptionDialog
                        .getFrameForComponent(this), false, 1);
                final TaskConfirmAction confirmAction = new TaskConfirmAction(this, confirmDialog, tasks, paths);
                confirmDialog.showDialog(this.application.getDesktopExtensions().getGlassPaneParent(this), confirmAction, true);
                return;
            }
        }

        // Remove tasks and folders...
        if (count > 0) {
            taskController.deleteTasks(tasks);
        }
    }

    /**
     * Method for editing the selected task.
     *
     * @param event  action even generated by a menu or button
     */
    void onEditAction(ActionEvent event) {
        editSelected();
    }

    /**
     * Method for creating a new task.
     *
     * @param event  action even generated by a menu or button
     * @param longTerm  <code>true</code> when a long-term task must be
     *         created instead of a short-term one.
     */
    void onNewAction(ActionEvent event, boolean longTerm) {
        // Closes any open menu, such as the popup this action came from, before the task dialog
        // opens.
        javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
        // Get selected handler and treeNode ...
        int selectedFolderCode = -1;
        String selectedProjectName = null;

        // When grouped by Selected Project, set the selected
        // project as the default project name for the event (task).
        if (taskController.getGroupBy() == 1) {
            TreeTableNode treeNode = getSelectedNode();
            if (treeNode != null) {
                if (treeNode != treeModel.getRoot()) {
                    selectedProjectName = treeNode.toString();
                }
            }
        } else if (taskController.getGroupBy() == 5) {
            TreeTableNode treeNode = getSelectedNode();
            if (treeNode != null) {
                if (treeNode != treeModel.getRoot()) {
                    String groupName = treeNode.toString();
                    GroupFolderData[] folders = taskController.getFolders();
                    for (int i = 0; i < folders.length; i++) {
                        if (Objects.equals(folders[i].toString(), groupName)) {
                            selectedFolderCode = folders[i].getFolderCode();
                            break;
                        }
                    }
                }
            }
        }

        taskController.openTask(null, longTerm ? (short) 1 : (short) 0,
                userInfo.getUserCode(), selectedFolderCode, null,
                selectedProjectName, false);
    }

    /**
     * Method for editing the selected task.
     */
    void editSelected() {
        taskController.openTask(getSelectedTask(), (short) 0,
                userInfo.getUserCode(), -1, null, null, false);
    }

    /**
     * Notifies component that it has been shown or hidden.
     *
     * @param event  component event
     * @param shown  <code>true</code> when component is shown
     */
    public void onShown(ComponentEvent event, boolean shown) {
        // Completes a refresh that was postponed because the panel was hidden.
        if (shown && needsRefresh) {
            // Reload tasks when user has changed group-by.
            reloadTasks();
        }
        table.requestFocusInWindow();
        getSplitPane().applyDividerLocation();
    }

    /**
     * Task has been updated.
     *
     * @param task  task changed
     * @param deleted  <code>true</code> when task has been deleted
     * @param updateNeeded  <code>true</code> when refresh is needed
     */
    void onTaskChanged(RecurringTask task, boolean deleted,
            boolean updateNeeded) {
        if (updateNeeded) {
            // TODO only implemented as a normal refresh
            refresh(RefreshType.NORMAL);
        }
    }

    /**
     * Refreshes the task list.
     */
    public void refresh(RefreshType type) {
        // UPDATEPREFCUSTOMFIELDS only resets the detail pane. Other types reload now if the panel
        // is showing, or set needsRefresh so onShown reloads later.
        if (type == RefreshType.UPDATEPREFCUSTOMFIELDS) {
            detailPane.reset();
        } else if (!isShowing()) {
            needsRefresh = true;
        } else {
            // The collapsed state is read from the tree only on the event thread.
            if (SwingUtilities.isEventDispatchThread()) {
                saveCollapsedNodes();
            }
            reloadTasks();
        }
    }

    /**
     * Saves the nodes that are collapsed in the table.
     */
    private void saveCollapsedNodes() {

        // Save nodes ...
        if (!collapsedNodesLoaded) {
            return;
        }
        // Collapsed state is stored per grouping, e.g. group-by 5 uses
        // "TaskCollapsedNodesLevel1-5".
        String key = "TaskCollapsedNodesLevel1-"
                + taskController.getGroupBy();

        String nodes = table.getCollapsedNodes();
        userSettings.getUserProperties(StoreType.LOCALSTORE)
                .setValue(null, key, nodes);
    }

    /**
     * Restores the nodes that are collapsed in the table.
     */
    final void restoreCollapsedNodes() {

        // Set first so that later saves are allowed, even when nothing was stored yet.
        collapsedNodesLoaded = true;

        String key = "TaskCollapsedNodesLevel1-"
                + taskController.getGroupBy();

        // Get data for nodes
        String nodes = userSettings.getUserProperties(StoreType.LOCALSTORE)
                .getValue(null, key, null);
        table.setCollapsedNodes(treeModel.getRootNode(), nodes);
    }

    /**
     * Reloads the tasks in the background.
     */
    private void reloadTasks() {

        // The flag is cleared before loading, so a refresh requested during this load while hidden
        // sets it again.
        needsRefresh = false;
        // The current selection is captured here and reselected by RefreshTask once the rows are
        // rebuilt.
        final TaskData[] tasksToSelect = getSelectedTasks();

        if (SwingUtilities.isEventDispatchThread()) {
            // The wait cursor and message are set only on the event thread, and not again while
            // the overlay is already showing. The overlay appears only while users are not yet
            // loaded.
            if (!loadingOverlay.isVisible()) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                statusLabel
                        .setText(LocaleUtils.getString(
                        "Resources/MainPackage/LocaleInfo",
                        "Refreshing._Please_wait..."));
                if (!taskController.areUsersLoaded()) {
                    loadingOverlay.setVisible(true);
                }
            }
        }
        // RefreshTask.run builds rows in the background; runSwingUpdate then replaces the table
        // contents.
        application.getThreadPool().invokeInBackground(new RefreshTask(this, tasksToSelect));
    }

    /**
     * Checks for Delete and enter.
     *
     * @param e  event data
     */
    public void keyPressed(KeyEvent e) {
        int keyCode = e.getKeyCode();
        // Delete is ignored during inline editing so the key can edit the cell text.
        if (!table.isInlineEditing() && UIUtils.isDeleteKey(keyCode)) {
            deleteSelected();
            e.consume();
        } else if (keyCode == KeyEvent.VK_ENTER) {
            editSelected();
            e.consume();
        }
    }

    /**
     * Ignored key-event.
     *
     * @param e  event data
     */
    public void keyReleased(KeyEvent e) {
    }

    /**
     * Ignored key-event.
     *
     * @param e  event data
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Selection has changed.
     *
     * @param e  event data
     */
    public void valueChanged(TreeSelectionEvent e) {
        updateDetail();
        taskController.updateToolbarState();
    }

    /**
     * Returns detail pane for tasks.
     * @return detail pane for tasks
     */
    public TaskDetailPanel getDetailPane() {
        return detailPane;
    }

    /** Sets detail for current selected task. */
    public void updateDetail() {
        // The detail pane is filled only while the split pane is expanded.
        if (this.getSplitPane().isExpanded()) {
            detailPane.showTask(getSelectedTask());
        }
    }

    /**
     * Returns pane splitting table and details.
     * @return pane splitting table and details
     */
    CollapsibleSplitPane getSplitPane() {
        // splitPane is always the TaskSplitPane created in initComponents, so this cast holds.
        return (CollapsibleSplitPane) splitPane;
    }

    TaskTableModel2 treeModel;
}
