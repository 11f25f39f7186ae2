package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.GroupFolderData;
import com.uvc.gui.tree.CheckTreeNode;
import folders.FolderSelectionPanel;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.Test;

/**
 * The edition check refuses a plain user (shipped code is never licensed): another user's folder
 * ticked in the tree, the folder editor of the task folders page, the task dialog's recipient list
 * and custom fields. (The on-screen table print: PrintTest.)
 */
class EditionCheckTest {

    /** Clicks the check box of the user's default task folder in the folder tree, as the mouse does. */
    static void clickTreeBox(Fixture f, int userCode) throws Exception {
        Fixture.run(() -> {
            JTree tree = f.module.treePanel;
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                Object value = ((CheckTreeNode) path.getLastPathComponent()).getUserObject();
                if (value instanceof GroupFolderData && ((GroupFolderData) value).getUserCode() == userCode) {
                    Rectangle r = tree.getPathBounds(path);
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                            r.x + 3, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
                    return;
                }
            }
            throw new AssertionError("no folder of user " + userCode);
        });
    }

    @Test
    void plainUserIsRefusedTheLicensedFeatures() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            addTask(f, 2, 0, "Buy milk", 1, 0); // in bob's tasks, which are open to others
            clickTreeBox(f, 2);
            f.waitForDialog("Gold Edition");
            assertEquals(1, Fixture.edt(() -> f.module.getCurrentUser().getUserCode())); // the list stays alice's
            f.refresh();
            assertEquals(List.of(), f.listed());
            assertEquals(1, f.module.selectedFolders.length);

            JDialog options = PreferencesTest.openOptions(f);
            JTabbedPane tabs = Fixture.edt(() -> Fixture.find(options, JTabbedPane.class, t -> true));
            assertNull(Fixture.edt(() -> Fixture.find(tabs, FolderSelectionPanel.class, p -> true)));
            assertTrue(Fixture.edt(() -> Fixture.find((Container) tabs.getComponentAt(2), JLabel.class,
                    l -> l.getText().contains("Gold")) != null));
            PreferencesTest.clickOk(options);

            command(f, "NewTaskAction");
            TaskDetailPanel2 d = dialog();
            assertFalse(Fixture.edt(() -> d.recipientList.isEnabled()));
            assertTrue(Fixture.edt(() -> d.tabs.indexOfTab("Custom Fields") < 0));
            Fixture.run(() -> SwingUtilities.getWindowAncestor(d).dispose());
        }
    }
}
