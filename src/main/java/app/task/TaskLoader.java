/*
 * BackgroundTask that rebuilds the dashboard rows off the event thread and shows them on it. When
 * the panel's foldersChanged flag is set, run clears it and reloads the stored dashboard folder
 * selection. It then builds the rows for the current view type. runSwingUpdate installs the rows,
 * reselects the row holding selectTask, and removes the overlay and wait cursor.
 */
package app.task;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import common.FolderDataSource;
import common.FolderTreePanel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reloads the dashboard list in the background: re-reads the dashboard's folder selection when it
 * may have changed, builds the rows, then shows them and reselects the given task.
 */
class TaskLoader implements BackgroundTask {
    final QuickTaskPanel panel;
    final RecurringTask selectTask;
    /**
     * Filled by run and read by runSwingUpdate, so runSwingUpdate must run after run.
     */
    private List items = new ArrayList();

    TaskLoader(QuickTaskPanel panel, RecurringTask selectTask) {
        this.panel = panel;
        this.selectTask = selectTask;
    }

    public void run() {
        if (panel.foldersChanged) {
            // The flag is cleared before the folders are read, so a change flagged during this
            // reload triggers another reload next time.
            panel.foldersChanged = false;
            // The same selection as the dashboard preference page shows (TaskDashboardPanel).
            int me = panel.application.getGlobalPool().getUserIDCode();
            FolderDataSource data = (FolderDataSource) panel.application.getUserPreferenceData();
            GroupFolderData[] defaults = {
                    data.getDefaultFolder(RecordType.ASSIGNEDTASK, me, 130),
                    data.getDefaultFolder(RecordType.TASK, me, 130) };
            List all = new ArrayList(Arrays.asList(defaults));
            // The candidate folders are the two default folders plus the user's own writable task
            // folders, without their default folder.
            all.addAll(panel.modulePanel.findFolders(me, false, false, false));
            panel.folders = FolderTreePanel.loadSelection(defaults[1], all,
                    data.getUserProperties(StoreType.REMOTESTORE), "SelectedDashboardTaskFolders");
        }
        items = panel.buildListItems(panel.viewType);
    }

    public void runSwingUpdate() {
        panel.taskList.setListData(items.toArray());
        if (selectTask != null) {
            for (Object item : items) {
                // Rows are new RecipientRef objects, so the task is matched through each row's
                // data by equals; only the first match is selected and scrolled to.
                if (selectTask.equals(((RecipientRef) item).getData())) {
                    panel.taskList.setSelectedValue(item, true);
                    break;
                }
            }
        }
        // Runs whether or not a row was selected, so the busy overlay always goes away after a
        // load.
        panel.overlay.setVisible(false);
        panel.setCursor(null);
    }
}
