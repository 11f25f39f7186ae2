/*
 * Reacts to progress-dialog actions. A close step either saves in finish mode or closes the parent
 * without saving. A start or finish step with result 0 or RESULT_OK covers the owner with a busy
 * pane and runs a TaskSaver in the background, passing the step along so the saver knows whether
 * to close afterwards.
 */
package app.task;

import com.uvc.gui.BusyPane;
import com.uvc.gui.DialogActionListener;

import javax.swing.JComponent;

class ProgressHandler implements DialogActionListener {

    static final int STEP_START = 0;

    static final int STEP_FINISH = 1;

    static final int STEP_CLOSE = 2;

    static final int RESULT_OK = 100;

    final TaskDetailPanel2 owner;

    ProgressHandler(TaskDetailPanel2 owner) {
        this.owner = owner;
    }

    public void onDialogAction(int step, int result) {
        if (step == STEP_CLOSE) {
            if (result == 0) {
                owner.saveWithMode(STEP_FINISH);
            } else {
                owner.parentInterface.doClose(false);
            }
        }
        if (!(step == STEP_START || step == STEP_FINISH) || !(result == 0 || result == RESULT_OK)) {
            return;
        }
        // Block the dialog with a busy pane while the task is saved in the background
        JComponent component = BusyPane.create(owner, false);
        owner.parentInterface.setGlassPane(component);
        component.setVisible(true);
        owner.application.getThreadPool().invokeInBackground(new TaskSaver(this, component, step));
    }
}
