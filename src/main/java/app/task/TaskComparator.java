package app.task;

import java.util.Comparator;
import java.util.Date;

/**
 * Order of the dashboard tasks: by due date (tasks without one last), then by priority (2 = High first),
 * then by subject. The completed view (view type 5) puts the latest completed first.
 */
class TaskComparator implements Comparator<RecurringTask> {
    final QuickTaskPanel panel;

    TaskComparator(QuickTaskPanel panel) {
        this.panel = panel;
    }

    public int compare(RecurringTask a, RecurringTask b) {
        int result;
        if (panel.viewType == 5) {
            result = -compareDates(a.getCompletedDate(), b.getCompletedDate());
        } else {
            result = compareDates(a.getDueDate(), b.getDueDate());
        }
        if (result == 0) {
            result = Integer.compare(b.priority, a.priority);
        }
        if (result == 0) {
            result = String.valueOf(a.subject).compareToIgnoreCase(String.valueOf(b.subject));
        }
        return result;
    }

    private static int compareDates(Date a, Date b) {
        if (a == null) {
            return b == null ? 0 : 1;
        }
        return b == null ? -1 : a.compareTo(b);
    }
}
