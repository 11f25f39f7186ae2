package app.task;

import common.data.TaskData;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Marks the dashboard's selected task completed (status 1) or not started (status 0) when its
 * check box in the TaskList is clicked.
 */
class TaskCheckListener implements PropertyChangeListener {
    final QuickTaskPanel panel;

    TaskCheckListener(QuickTaskPanel panel) {
        this.panel = panel;
    }

    public void propertyChange(PropertyChangeEvent e) {
        RecurringTask task = panel.getSelectedTask();
        if (task == null) {
            return;
        }
        panel.modulePanel.updateTasks(new TaskData[] {task},
                Boolean.TRUE.equals(e.getNewValue()) ? "1" : "0", 11, panel);
    }
}
