/*
 * Adds two tasks, sets two categories on one of them through the modal Categories dialog, and
 * waits until those categories are stored. It then switches the list to its second grouping and
 * checks the tree's rows, depth by depth.
 */
package app.task;

import static app.task.DialogSteps.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import app.task2.Task;
import com.uvc.ui.tree.TreeTable;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** Categories set through the module's Categories action are stored; the list groups by category. */
class CategoryTest {

    /**
     * Returns null until the modal dialog is showing, so callers poll it.
     */
    private static JDialog categoryDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && "Categories".equals(((JDialog) w).getTitle())) {
                return (JDialog) w;
            }
        }
        return null;
    }

    @Test
    void setCategoriesAndGroupByThem() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            addTask(f, 1, 0, "Plan offsite", 1, 0);
            addTask(f, 1, 0, "Gym", 1, 0);
            f.refresh();
            int code = select(f, "Plan offsite").getCode();
            // The dialog is modal, so it is opened later on the event thread, leaving the test
            // thread free to wait for it and click.
            SwingUtilities.invokeLater(() -> f.module.actionPerformed(new ActionEvent(f.module, 0, "CategoryAction"))); // modal
            Fixture.waitFor(() -> categoryDialog() != null);
            Fixture.run(() -> {
                JDialog d = categoryDialog();
                Fixture.find(d.getContentPane(), JCheckBox.class, b -> b.getText().equals("Urgent")).setSelected(true);
                Fixture.find(d.getContentPane(), JCheckBox.class, b -> b.getText().equals("Business")).setSelected(true);
                Fixture.find(d.getContentPane(), AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
            });
            // Expects "Business,Urgent" even though Urgent was ticked first.
            Fixture.waitFor(() -> {
                Task t = new Task(f.app);
                t.loadTask(0, code, 0, 0);
                return "Business,Urgent".equals(t.taskData.categoryLinks);
            });

            Fixture.run(() -> Fixture.find(f.frame, javax.swing.JComboBox.class, c -> "GroupByAction".equals(c.getActionCommand())).setSelectedIndex(1));
            JTree tree = ((TreeTable) f.module.taskPanel.getTable()).getTree();
            // Six rows: the quick-entry row, Gym, and the two category groups, each holding Plan
            // offsite.
            Fixture.waitFor(() -> tree.getRowCount() == 6);
            List<String> rows = Fixture.edt(() -> {
                List<String> out = new ArrayList<String>();
                for (int i = 1; i < tree.getRowCount(); i++) { // row 0: the quick-entry row
                    out.add(tree.getPathForRow(i).getPathCount() + " " + tree.getPathForRow(i).getLastPathComponent());
                }
                return out;
            });
            // A path count of 2 means a top-level row and 3 a task inside a group. Gym has no
            // category and stays at the top level, while Plan offsite appears once under each of
            // its categories.
            assertEquals(List.of("2 Gym", "2 Business", "3 Plan offsite", "2 Urgent", "3 Plan offsite"), rows); // one group per category
        }
    }
}
