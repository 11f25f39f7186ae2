/*
 * Runs after a category dialog closes and compares its values with the values held at creation,
 * sending the items for update once if any differ.
 */
package app.task;

import shared.CategoryDialog;
import common.items.ListItem;

class FolderChangeChecker implements Runnable {
    final CategoryDialog dialog;
    final String[] lastValues;
    final ListItem[] items;
    final TaskModulePanel owner;

    FolderChangeChecker(TaskModulePanel panel, CategoryDialog dialog, String[] values, ListItem[] items) {
        owner = panel;
        this.dialog = dialog;
        lastValues = values;
        this.items = items;
    }

    public void run() {
        if (!dialog.isConfirmed()) {
            return;
        }

        String[] currentValues = dialog.getValues();
        // Null current values are skipped; the first non-null value that differs sends a single
        // update with code 13, and the loop ends.
        for (int i = 0; i < currentValues.length; i++) {
            if (currentValues[i] != null && !currentValues[i].equals(lastValues[i])) {
                // Value has changed, update!
                owner.updateTasks(items, currentValues, 13, owner);
                return;
            }
        }
    }
}
