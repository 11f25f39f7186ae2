package app.task;

import shared.CategoryDialog;

/**
 * Copies the dialog's chosen category into field 13, but only when the dialog was accepted and a
 * category was chosen.
 */
class ValidatedNotifier implements Runnable {
    final CategoryDialog validator;

    final TaskDetailPanel2 listener;

    ValidatedNotifier(TaskDetailPanel2 listener, CategoryDialog validator) {
        this.listener = listener;
        this.validator = validator;
    }

    public void run() {
        if (!validator.isConfirmed()) {
            return;
        }
        String message = validator.getSelectedCategory();
        if (message != null) {
            listener.setFieldValue(13, message);
        }
    }
}
