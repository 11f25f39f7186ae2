package app.task;

import com.uvc.core.RefreshScreenInterface.RefreshType;
import javax.swing.SwingUtilities;

/**
 * Scheduled after a task was added to the dashboard: refreshes the list while the task is still
 * among the recently added ones.
 */
class RecentTaskRefresh implements Runnable {
    final QuickTaskPanel panel;
    final RecurringTask task;

    RecentTaskRefresh(QuickTaskPanel panel, RecurringTask task) {
        this.panel = panel;
        this.task = task;
    }

    public void run() {
        synchronized (panel.recentlyAdded) {
            if (!panel.recentlyAdded.contains(task)) {
                return;
            }
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                panel.refreshScreen(RefreshType.NORMAL, task);
            }
        });
    }
}
