/*
 * Drives the task module's folder tree with synthetic mouse presses and action commands, then
 * checks the result in two places: the stored folder rows, read through the TS_SelectFolders
 * procedure, and the tree's nodes. folders reads one user's rows as strings, node finds a folder's
 * tree node, press selects a node by clicking its name, and command fires a module action later on
 * the event thread. Each f.answer call comes before the command whose dialog it replies to. The
 * test renames two folders of user 1 and sets a permission on folder 100. It then fills that
 * folder with two tasks and deletes it.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.GroupFolderData;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.gui.tree.CheckTreeNode;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.Test;

/** Rename, delete and share a task folder from the tree. */
class FolderTest {

    /** "code:name:permission" of the user's stored folders. */
    static List<String> folders(Fixture f, int user) {
        RemoteProcedureInterface rp = f.pool.getRemoteProcedure("TS_SelectFolders", 1, null);
        rp.setParamValue(0, user);
        List<String> out = new ArrayList<String>();
        // When executeQuery returns false the result is an empty list rather than an error, so a
        // waitFor caller keeps polling.
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                // Columns 0, 3 and 6 make the key: a row with code 100, name Work and permission 2
                // becomes "100:Work:2".
                out.add(rp.getLong(0) + ":" + rp.getString(3) + ":" + rp.getLong(6));
            }
        }
        // The procedure is closed on both paths, because this call sits outside the if.
        rp.close();
        return out;
    }

    /** The tree node showing the folder (user, code), or null. */
    static CheckTreeNode node(Fixture f, int user, int code) {
        // Walks every node below the root depth first and returns the first match; the enumeration
        // is rebuilt on each call, so later changes to the tree are seen.
        for (Enumeration<?> e = f.module.treePanel.getRootNode().depthFirstEnumeration(); e.hasMoreElements();) {
            CheckTreeNode n = (CheckTreeNode) e.nextElement();
            // A node matches only if its user object is a GroupFolderData with the same user code,
            // the same folder code and the TASK record type; nodes of other record types with
            // equal codes are skipped.
            if (n.getUserObject() instanceof GroupFolderData && ((GroupFolderData) n.getUserObject()).getUserCode() == user
                    && ((GroupFolderData) n.getUserObject()).getFolderCode() == code
                    && ((GroupFolderData) n.getUserObject()).getRecordType() == GroupFolderData.RecordType.TASK) {
                return n;
            }
        }
        // Null both before the node is shown and after its folder is deleted, which the wait
        // conditions rely on.
        return null;
    }

    /** Presses the mouse on the name of the folder's node in the tree, once it is shown. */
    static void press(Fixture f, int user, int code) throws Exception {
        TaskTreePanel tree = f.module.treePanel;
        // Waits for both the node and its bounds, since getPathBounds gives null while the path
        // isn't displayed; the node is looked up again on each poll because the tree can be
        // rebuilt.
        Fixture.waitFor(() -> node(f, user, code) != null && tree.getPathBounds(new TreePath(node(f, user, code).getPath())) != null);
        Fixture.run(() -> {
            Rectangle r = tree.getPathBounds(new TreePath(node(f, user, code).getPath()));
            // The press lands two pixels inside the row's right edge at mid height, on the
            // folder's name rather than the check box at the left.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    r.x + r.width - 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    static void command(Fixture f, String command) {
        // Queued with invokeLater, not run and waited on, so the test thread stays free to answer
        // a modal dialog the action may open.
        SwingUtilities.invokeLater(() -> f.module.actionPerformed(new java.awt.event.ActionEvent(f.module, 0, command)));
    }

    @Test
    void renameShareAndDeleteAFolderFromTheTree() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            press(f, 1, 0); // the default folder: rename only
            assertTrue(Fixture.edt(() -> f.module.renameItem.isEnabled() && !f.module.deleteItem.isEnabled()));
            f.answer("Folder", "OK", "My tasks");
            command(f, "RenameFolderAction");
            // The rename reaches storage asynchronously, so the stored rows are polled.
            Fixture.waitFor(() -> folders(f, 1).contains("0:My tasks:0"));
            // User 1 has a second code-0 row named Assigned Tasks, which the rename leaves as it
            // was.
            assertTrue(folders(f, 1).contains("0:Assigned Tasks:0"), folders(f, 1).toString());
            press(f, 1, 100);
            assertTrue(Fixture.edt(() -> f.module.renameItem.isEnabled() && f.module.deleteItem.isEnabled()));
            f.answer("Folder", "OK", "Work");
            command(f, "RenameFolderAction");
            Fixture.waitFor(() -> folders(f, 1).contains("100:Work:0"));
            // The store and the tree update separately, so the node's label is waited for as well.
            Fixture.waitFor(() -> node(f, 1, 100) != null && "Work".equals(node(f, 1, 100).getUserObject().toString()));

            press(f, 1, 100);
            f.answer("Permissions", "Others may read");
            // Both answers go to the dialog titled Permissions, in order (the option, then OK),
            // after which the stored permission reads 2.
            f.answer("Permissions", "OK");
            command(f, "PermissionAction");
            Fixture.waitFor(() -> folders(f, 1).contains("100:Work:2"));

            DialogSteps.addTask(f, 1, 100, "Site plan", 1, 0);
            DialogSteps.addTask(f, 1, 100, "Permits", 1, 0);
            // x = r.x + 3 aims at the left end of the row, where the check box sits, unlike press.
            Fixture.run(() -> { // tick the folder's box
                Rectangle r = f.module.treePanel.getPathBounds(new TreePath(node(f, 1, 100).getPath()));
                f.module.treePanel.dispatchEvent(new MouseEvent(f.module.treePanel, MouseEvent.MOUSE_PRESSED,
                        System.currentTimeMillis(), 0, r.x + 3, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
            });
            DialogSteps.waitForListed(f, 2);
            press(f, 1, 100);
            // The delete confirmation is titled with the folder's name.
            f.answer("Work", "Yes");
            command(f, "DeleteFolderAction");
            // Two rows remain for user 1, its two code-0 folders.
            Fixture.waitFor(() -> folders(f, 1).size() == 2 && node(f, 1, 100) == null);
            DialogSteps.waitForListed(f, 0);
            assertEquals(3, folders(f, 2).size()); // bob's folders untouched
        }
    }
}
