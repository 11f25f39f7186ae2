/*
 * Reloads the task tree for TaskPanel, which starts it through the thread pool. run builds the
 * rows off the event thread into loadedTasks. runSwingUpdate then replaces the root's children
 * with those rows, sorts them and tells listeners the structure changed. It also restores
 * collapsed groups, clears the busy indicators and reselects the tasks that were selected before
 * the reload.
 */
package app.task;

import com.uvc.gui.BackgroundTask;
import com.uvc.utils.LocaleUtils;

import java.util.ArrayList;

/**
 * Refresh tasks.
 */
class RefreshTask implements BackgroundTask {

    /**
     * Written by run and read by runSwingUpdate; if it is still null, the tree is left empty after
     * the children are cleared.
     */
    private ArrayList loadedTasks;
    final common.data.TaskData[] tasks;

    final TaskPanel owner;

    /** Constructor initialises task. */
    RefreshTask(TaskPanel owner, common.data.TaskData[] tasks) {
        this.owner = owner;
        this.tasks = tasks;
        loadedTasks = null;
    }

    /** Method used to load tasks. */
    public void run() {
        loadedTasks = owner.treeModel.buildRows(0);
    }

    /** Method that refreshes table in Swing Event Thread. */
    public void runSwingUpdate() {
        // Editing is stopped before the rows are cleared so no editor stays attached to a removed
        // row.
        if (owner.table.isEditing()) {
            // Remove editor...
            owner.table.getCellEditor().stopCellEditing();
        }

        owner.treeModel.getRootNode().getChildren().clear();
        owner.table
                .resetTree(true, owner.taskController.getGroupBy() != 1
                && owner.taskController.getGroupBy() != 5);
        if (loadedTasks != null) {
            owner.treeModel.getRootNode().getChildren().addAll(loadedTasks);
        }

        int row = 1;
        boolean ascending = true;
        boolean sortOnDate = owner.taskController.getSortOrder() == 0;
        int sortColumn = owner.columnTable.getSortColumn();

        // A sort column of -1 means no column is sorted, so ascending keeps its default of true.
        if (sortColumn != -1) {
            ascending = owner.columnTable.isSortAscending();
        }

        // Sort rows and rebuild tree ...
        owner.treeModel.sort(sortColumn, ascending, false,
                owner.taskController.getGroupBy() > 0, sortOnDate);
        Object[] oldChildren = { owner.treeModel.getRoot() };
        owner.treeModel.fireTreeStructureChanged(owner.treeModel, oldChildren,
                null, null);
        owner.restoreCollapsedNodes();

        owner.loadingOverlay.setVisible(false);
        owner.setCursor(null);

        // Create selected tasks
        final FolderNode[] toSelect = new FolderNode[tasks.length];

        for (int index = 0; index < tasks.length; ++index) {
            // Selected tasks are matched to nodes of the rebuilt tree, and toSelect keeps the
            // order of tasks.
            toSelect[index] = owner.treeModel.findNode(tasks[index], owner.treeModel.getRootNode());
        }

        // Set selected tasks
        owner.table.setSelectedNodes(toSelect);
        owner.statusLabel.setText(Integer.toString(
                owner.treeModel.getTaskCount()) + ' ' +
                LocaleUtils.getString(
                "Resources/MainPackage/LocaleInfo",
                "Record(s)_found"));
        owner.taskController.updateToolbarState();
    }
}
