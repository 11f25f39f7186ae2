package app.task;

import shared.CategoryDialog;
import common.items.ListItem;

/**
 * Runs after a CategoryDialog closes and sends one update only if the dialog was confirmed and a
 * value changed.
 */
class FolderChangeChecker implements Runnable {
    final CategoryDialog watcher;
    final String[] lastValues;
    final ListItem[] listeners;
    final TaskModulePanel owner;

    FolderChangeChecker(TaskModulePanel panel, CategoryDialog dialog, String[] values, ListItem[] items) {
        owner = panel;
        watcher = dialog;
        lastValues = values;
        listeners = items;
    }

    public void run() {
        if (!watcher.isConfirmed()) {
            return;
        }

        String[] currentValues = watcher.getValues();
        for (int i = 0; i < currentValues.length; i++) {
            // Null entries are ignored. lastValues must be at least as long as the dialog's
            // values.
            if (currentValues[i] != null && !currentValues[i].equals(lastValues[i])) {
                // Value has changed, update!
                owner.updateTasks(listeners, currentValues, 13, owner);
                return;
            }
        }
    }
}
