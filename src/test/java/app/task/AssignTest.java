package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.UserInfoData;
import com.uvc.gui.recipient.RecipientRef;
import java.util.List;
import javax.swing.ListModel;
import org.junit.jupiter.api.Test;

/** Job 9: assigning a task to other users in the dialog; each new assignee gets one message and has the task. */
class AssignTest {

    private static void check(TaskDetailPanel2 d, int userCode) throws Exception {
        Fixture.run(() -> {
            ListModel model = d.recipientList.getModel();
            for (int i = 0; i < model.getSize(); i++) {
                RecipientRef ref = (RecipientRef) model.getElementAt(i);
                if (((UserInfoData) ref.getData()).getUserCode() == userCode) {
                    ref.setChecked(true);
                    return;
                }
            }
            throw new AssertionError("no recipient " + userCode);
        });
    }

    @Test
    void aNewTaskForAnotherOwnerIsListedAsAfterAReload() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            command(f, "NewTaskAction");
            TaskDetailPanel2 d = dialog();
            Fixture.run(() -> {
                d.subjectField.setText("Fix the fence");
                d.ownerCombo.setSelectedIndex(1); // Folder Group: Bob Baker
            });
            f.answer("which is not selected in the current view", "OK");
            saveAndClose(d);
            f.waitForDialog("which is not selected in the current view");
            waitForListed(f, List.of("Fix the fence"));
            assertTrue(select(f, "Fix the fence").isAssigned());
        }
    }

    @Test
    void eachNewAssigneeGetsAMessageAndTheTask() throws Exception {
        try (Fixture f = Fixture.startLicensed("alice")) {
            command(f, "NewTaskAction");
            TaskDetailPanel2 d = dialog();
            Fixture.run(() -> d.subjectField.setText("Quarterly report"));
            check(d, 2);
            saveAndClose(d);
            String code = f.query("TS_SelectFolderTasks", 1, 0).get(0);
            Fixture.waitFor(() -> f.query("TS_SelectMessages", 2).size() == 1);
            assertEquals(List.of(code), f.query("TS_SelectFolderTasks", 2, 0)); // bob sees it
            assertEquals(List.of(), f.query("TS_SelectFolderTasks", 3, 0));

            select(f, "Quarterly report");
            command(f, "EditTaskAction");
            TaskDetailPanel2 e = dialog();
            check(e, 3);
            saveAndClose(e);
            Fixture.waitFor(() -> f.query("TS_SelectMessages", 3).size() == 1);
            assertEquals(List.of(code), f.query("TS_SelectFolderTasks", 3, 0)); // carol sees it
            assertEquals(List.of("1"), f.query("TS_SelectMessages", 2));         // bob is not told again
            assertEquals(List.of("2", "3"), f.query("TS_SelectTaskRecipients", Integer.parseInt(code)));
            com.uvc.database.RemoteProcedureInterface rp = f.pool.getRemoteProcedure("TS_SelectMessages", 1, null);
            rp.setParamValue(0, 3);
            assertTrue(rp.executeQuery(false) && rp.moveNext());
            assertTrue(rp.getString(2).contains("Quarterly report"), rp.getString(2));
            rp.close();
        }
    }
}
