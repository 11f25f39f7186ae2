/*
 * Runs after a category dialog and, only when the dialog was confirmed and a category was chosen,
 * writes that category into field 13 of the task panel.
 */
package app.task;

import shared.CategoryDialog;

class ValidatedNotifier implements Runnable {
    final CategoryDialog dialog;

    final TaskDetailPanel2 panel;

    ValidatedNotifier(TaskDetailPanel2 panel, CategoryDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    public void run() {
        if (!dialog.isConfirmed()) {
            return;
        }
        String category = dialog.getSelectedCategory();
        if (category != null) {
            panel.setFieldValue(13, category);
        }
    }
}
