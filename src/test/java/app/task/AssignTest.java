package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.UserInfoData;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Assigning a task to another user (the dialog's owner); the assignee gets a message and has the task. */
class AssignTest {

    /** The subject and body of each message stored for the user, read on a connection of the test's own. */
    static List<String> messages(Fixture f, int userCode) throws Exception {
        List<String> out = new ArrayList<String>();
        try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + new File(f.dir, "db").getAbsolutePath());
                PreparedStatement ps = c.prepareStatement("SELECT Subject, Body FROM Message WHERE ToUserCode = ? ORDER BY MessageCode")) {
            ps.setInt(1, userCode);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                out.add(rs.getString(1) + ": " + rs.getString(2));
            }
        }
        return out;
    }

    @Test
    void theNewAssigneeGetsAMessageAndTheTask() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            command(f, "NewTaskAction");
            TaskDetailPanel2 d = dialog();
            Fixture.run(() -> {
                d.subjectField.setText("Quarterly report");
                for (int i = 0; i < d.ownerCombo.getItemCount(); i++) {
                    if (((UserInfoData) d.ownerCombo.getItemAt(i)).getUserCode() == 2) {
                        d.ownerCombo.setSelectedIndex(i);
                    }
                }
            });
            saveAndClose(d);
            f.waitForDialog("The new entry for Bob Baker was saved in the folder Tasks, which is not selected");
            Fixture.waitFor(() -> f.query("TS_SelectFolderTasks", 2, 0).size() == 1); // bob has it
            List<String> told = messages(f, 2);
            assertEquals(1, told.size());
            assertTrue(told.get(0).startsWith("New task notification: ") && told.get(0).contains("Quarterly report"), told.get(0));
            assertEquals(List.of(), messages(f, 3));
            assertEquals(List.of(), f.query("TS_SelectFolderTasks", 3, 0));
            waitForListed(f, List.of("Quarterly report")); // in alice's list at once, as after a reload
            assertTrue(select(f, "Quarterly report").isAssigned());
        }
    }
}
