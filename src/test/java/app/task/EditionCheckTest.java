package app.task;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import folders.FolderSelectionPanel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import org.junit.jupiter.api.Test;

/**
 * Rules: the edition check refuses a plain user (shipped code is never licensed), with its message
 * when asked; the task folders page offers no folder editor and the task dialog's recipient list is
 * disabled. (Other users' folders in the tree: ListViewTest; custom fields: TaskDialogTest.)
 */
class EditionCheckTest {

    @Test
    void plainUserIsRefusedTheLicensedFeatures() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            assertFalse(Fixture.edt(() -> f.module.userPreferences.isGoldUser("GOLD1", true, "Licensed edition only.", f.frame)));
            f.waitForDialog("Licensed edition only.");

            JDialog options = PreferencesTest.openOptions(f);
            JTabbedPane tabs = Fixture.edt(() -> Fixture.find(options, JTabbedPane.class, t -> true));
            assertNull(Fixture.edt(() -> Fixture.find(tabs, FolderSelectionPanel.class, p -> true)));
            assertTrue(Fixture.edt(() -> Fixture.find((java.awt.Container) tabs.getComponentAt(2), JLabel.class,
                    l -> l.getText().contains("Gold")) != null));
            PreferencesTest.clickOk(options);

            DialogSteps.command(f, "NewTaskAction");
            TaskDetailPanel2 d = DialogSteps.dialog();
            assertFalse(Fixture.edt(() -> d.recipientList.isEnabled()));
            Fixture.run(() -> javax.swing.SwingUtilities.getWindowAncestor(d).dispose());
        }
    }
}
