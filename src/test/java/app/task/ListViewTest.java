/*
 * Adds three tasks, then drives the list through header clicks, the group-by combo box, a tree
 * collapse and the short-term button. After each step it checks the listed order and the stored
 * preferences. The group-by index goes to the remote store and the collapsed groups to the local
 * one.
 */
package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.tree.TreeTable;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.table.JTableHeader;
import org.junit.jupiter.api.Test;

/** List views (sort by a column, group by, collapsed groups, short/long term). */
class ListViewTest {

    private static void clickHeader(Fixture f, String title) throws Exception {
        Fixture.run(() -> {
            JTableHeader header = f.module.taskPanel.columnTable;
            // Stays -1 when no header shows the title; if several do, the last one is used.
            int view = -1;
            for (int i = 0; i < header.getColumnModel().getColumnCount(); i++) {
                if (title.equals(String.valueOf(header.getColumnModel().getColumn(i).getHeaderValue()))) {
                    view = i;
                }
            }
            // The rectangle is looked up by view index, and the click lands at its centre.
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
            // A second click on the same header reverses the order.
            clickHeader(f, "Subject");
            waitForListed(f, List.of("Charlie", "Bravo", "Alpha"));

            Fixture.run(() -> Fixture.find(f.frame, JComboBox.class, c -> "GroupByAction".equals(c.getActionCommand())).setSelectedIndex(6));
            // In the second group Charlie stays before Alpha, keeping the descending subject order
            // set just before.
            waitForListed(f, List.of("Bravo", "Charlie", "Alpha")); // priority groups
            // Read back from the remote store, with 0 as the default when the key is absent.
            assertEquals(6, f.module.userPreferences.getUserProperties(StoreType.REMOTESTORE).getInt(null, "TaskGroupBy", 0));
            JTree tree = ((TreeTable) f.module.taskPanel.getTable()).getTree();
            Fixture.run(() -> tree.collapseRow(1)); // row 0 is the quick-entry row, then group "Low"
            // Refreshed after collapsing, to check that the collapse survives a reload.
            f.refresh();
            Fixture.waitFor(() -> tree.getRowCount() == 5); // quick entry, Low (collapsed), High with two tasks
            assertTrue(Fixture.edt(() -> tree.isCollapsed(1) && !tree.isCollapsed(2)));
            // The collapsed state is kept in the local store under a key that holds the group-by
            // index 6.
            assertFalse(f.module.userPreferences.getUserProperties(StoreType.LOCALSTORE)
                    .getValue(null, "TaskCollapsedNodesLevel1-6", "").isEmpty());

            Fixture.run(() -> f.module.shortTermButton.doClick()); // short term off: long-term tasks only
            // Bravo is the only task added with a last argument of 1.
            waitForListed(f, List.of("Bravo"));

            Fixture.run(() -> Fixture.find(f.frame, JComboBox.class, c -> "GroupByAction".equals(c.getActionCommand())).setSelectedIndex(4));
            // With index 4 the one remaining task sits under a single group labelled N/A, giving
            // three rows.
            Fixture.waitFor(() -> tree.getRowCount() == 3 && "N/A".equals(String.valueOf(tree.getPathForRow(1).getLastPathComponent())));
        }
    }
}
