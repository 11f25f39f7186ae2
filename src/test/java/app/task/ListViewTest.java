package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.tree.TreeTable;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.Test;

/** Job 11: list views (sort by a column, group by, collapsed groups, short/long term) and the tree's folder filter. */
class ListViewTest {

    private static void clickHeader(Fixture f, String title) throws Exception {
        Fixture.run(() -> {
            JTableHeader header = f.module.taskPanel.columnTable;
            int view = -1;
            for (int i = 0; i < header.getColumnModel().getColumnCount(); i++) {
                if (title.equals(String.valueOf(header.getColumnModel().getColumn(i).getHeaderValue()))) {
                    view = i;
                }
            }
            Rectangle r = header.getHeaderRect(view);
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                    r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test
    void sortGroupCollapseAndTerm() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            addTask(f, 1, 0, "Bravo", 0, 1);
            addTask(f, 1, 0, "Charlie", 2, 0);
            addTask(f, 1, 0, "Alpha", 2, 0);
            f.refresh();
            clickHeader(f, "Subject");
            waitForListed(f, List.of("Alpha", "Bravo", "Charlie"));
            clickHeader(f, "Subject");
            waitForListed(f, List.of("Charlie", "Bravo", "Alpha"));

            Fixture.run(() -> Fixture.find(f.frame, JComboBox.class, c -> "GroupByAction".equals(c.getActionCommand())).setSelectedIndex(6));
            waitForListed(f, List.of("Bravo", "Charlie", "Alpha")); // priority groups
            assertEquals(6, f.module.userPreferences.getUserProperties(StoreType.REMOTESTORE).getInt(null, "TaskGroupBy", 0));
            JTree tree = ((TreeTable) f.module.taskPanel.getTable()).getTree();
            Fixture.run(() -> tree.collapseRow(1)); // row 0 is the quick-entry row, then group "Low"
            f.refresh();
            Fixture.waitFor(() -> tree.getRowCount() == 5); // quick entry, Low (collapsed), High with two tasks
            assertTrue(Fixture.edt(() -> tree.isCollapsed(1) && !tree.isCollapsed(2)));
            assertFalse(f.module.userPreferences.getUserProperties(StoreType.LOCALSTORE)
                    .getValue(null, "TaskCollapsedNodesLevel1-6", "").isEmpty());

            Fixture.run(() -> f.module.shortTermButton.doClick()); // short term off: long-term tasks only
            waitForListed(f, List.of("Bravo"));

            Fixture.run(() -> Fixture.find(f.frame, JComboBox.class, c -> "GroupByAction".equals(c.getActionCommand())).setSelectedIndex(4));
            Fixture.waitFor(() -> tree.getRowCount() == 3 && "N/A".equals(String.valueOf(tree.getPathForRow(1).getLastPathComponent())));
        }
    }

    @Test
    void refusedUsersFolderLeavesTheListTitledForTheUser() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            Fixture.run(() -> { // alice has been given access to bob's folders
                f.module.userList.set(1, new UserInfoData(1, 2, "bob", "Bob", "Baker", "bob@example.org", 0, "Bob Baker", 0, 0));
                f.module.refreshFolderTree();
            });
            clickTreeBox(f, 2);
            f.waitForDialog("Gold Edition");
            assertEquals(1, Fixture.edt(() -> f.module.getCurrentUser().getUserCode()));
        }
    }

    /** Clicks the check box of the user's default folder in the folder tree, as the mouse does. */
    private static void clickTreeBox(Fixture f, int userCode) throws Exception {
        Fixture.run(() -> {
            JTree tree = f.module.treePanel;
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath path = tree.getPathForRow(i);
                Object value = ((com.uvc.gui.tree.CheckTreeNode) path.getLastPathComponent()).getUserObject();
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
    void anotherUsersFolderNeedsTheEditionCheck() throws Exception {
        for (boolean licensed : new boolean[] {false, true}) {
            try (Fixture f = licensed ? Fixture.startLicensed("alice") : Fixture.start("alice")) {
                addTask(f, 2, 0, "Buy milk", 1, 0); // in bob's tasks
                Fixture.run(() -> { // alice has been given access to bob's folders
                    f.module.userList.set(1, new UserInfoData(1, 2, "bob", "Bob", "Baker", "bob@example.org", 0, "Bob Baker", 0, 0));
                    f.module.refreshFolderTree();
                });
                clickTreeBox(f, 2);
                if (licensed) {
                    waitForListed(f, List.of("Buy milk"));
                } else {
                    f.waitForDialog("Gold Edition");
                    f.refresh();
                    assertEquals(List.of(), f.listed());
                    assertEquals(1, f.module.selectedFolders.length);
                }
            }
        }
    }
}
