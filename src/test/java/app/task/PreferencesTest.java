/*
 * Opens Tools > Options through the application's action. On the task options page it changes the
 * combo boxes and colour buttons by position, and on the dashboard page it picks All tasks, then
 * presses OK. Checks that the list table, the shared error colour, the viewport and the quick task
 * panel took the new values, and that a new FolderDataSource reads them back from storage. Also
 * checks that the reopened dialog shows them and that a new task gets the chosen default status.
 * Controls are found by walking the component tree in order, so the indices follow the page's
 * layout order.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.prefs.tasks.TaskDashboardPanel;
import app.prefs.tasks.TaskOptionsPanel;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.ui.color.ColorChooserButton;
import common.FolderDataSource;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JToggleButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The Options dialog's task and dashboard pages, saved, applied to the list and the dashboard, and stored. */
class PreferencesTest {

    /**
     * Collects matches depth first in component order, each container before its children, so list
     * indices follow the page layout; the caller's list is filled and returned.
     */
    static <C extends Component> List<C> all(Container c, Class<C> type, List<C> out) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                out.add(type.cast(child));
            }
            if (child instanceof Container) {
                all((Container) child, type, out);
            }
        }
        return out;
    }

    /** Opens Tools > Options (modal, left to the test) and returns its dialog. */
    static JDialog openOptions(Fixture f) throws Exception {
        // invokeLater, since an invokeAndWait call would be held until the modal dialog closes.
        SwingUtilities.invokeLater(() -> f.app.actionPerformed(new ActionEvent(f.frame, 0, "OptionsAction")));
        final JDialog[] found = new JDialog[1];
        // Polls every window for a showing JDialog that contains a tabbed pane; if several match,
        // the last one found wins.
        Fixture.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && Fixture.find(w, JTabbedPane.class, t -> true) != null) {
                    found[0] = (JDialog) w;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void clickOk(JDialog dialog) throws Exception {
        Fixture.run(() -> Fixture.find(dialog.getContentPane(), JButton.class, b -> "OK".equals(b.getText())).doClick());
        // Waiting for the dialog to hide gives the options time to be applied before the checks
        // run.
        Fixture.waitFor(() -> !dialog.isShowing());
    }

    @Test
    void optionsAreAppliedToTheListAndDashboardAndStored() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            JDialog dialog = openOptions(f);
            Fixture.run(() -> {
                JTabbedPane tabs = Fixture.find(dialog, JTabbedPane.class, t -> true);
                // The first two tabs share the title Task Options.
                assertEquals("Task Options|Task Options|Task Folders", tabs.getTitleAt(0) + "|" + tabs.getTitleAt(1) + "|" + tabs.getTitleAt(2));
                TaskOptionsPanel options = (TaskOptionsPanel) tabs.getComponentAt(0);
                List<JComboBox> combos = all(options, JComboBox.class, new ArrayList<JComboBox>());
                // Picked by position in the order all returns them, so a layout change shifts
                // these indices.
                combos.get(0).setSelectedIndex(2); // font size: large
                combos.get(1).setSelectedIndex(3); // grid lines: both
                combos.get(2).setSelectedIndex(2); // default status
                List<ColorChooserButton> colours = all(options, ColorChooserButton.class, new ArrayList<ColorChooserButton>());
                colours.get(0).setRgb(0x203040); // background
                colours.get(2).setRgb(0x00aa00); // overdue text
                colours.get(3).setRgb(0x808000); // grid
                TaskDashboardPanel dashboard = (TaskDashboardPanel) tabs.getComponentAt(1);
                Fixture.find(dashboard, JToggleButton.class, t -> "All tasks".equals(t.getText())).doClick();
            });
            clickOk(dialog);

            FolderTreeView table = f.module.taskPanel.table;
            assertTrue(table.getShowHorizontalLines() && table.getShowVerticalLines());
            // Masking with 0xffffff drops the alpha byte, so only the RGB value is compared.
            assertEquals(0x808000, table.getGridColor().getRGB() & 0xffffff);
            // The overdue text colour from button 2 ends up in FolderNode's static errorColor.
            assertEquals(0x00aa00, FolderNode.errorColor.getRGB() & 0xffffff);
            assertEquals(0x203040, f.module.taskPanel.scrollPane.getViewport().getBackground().getRGB() & 0xffffff);
            // The dashboard's All tasks choice shows as view type 1, applied asynchronously.
            Fixture.waitFor(() -> f.module.getQuickTaskPanel().viewType == 1);

            // A new FolderDataSource returns the saved values: indices 2, 3 and 2, and the
            // background colour at slot 0.
            FolderDataSource stored = new FolderDataSource(f.app);
            assertEquals(2, stored.fontSizeIndex);
            assertEquals(3, stored.gridStyle);
            assertEquals(2, stored.defaultStatus);
            assertEquals(0x203040, FolderDataSource.getColor(stored.colorSettings, 0).getRGB() & 0xffffff);
            // Stored remotely as the string 1.
            assertEquals("1", stored.getUserProperties(StoreType.REMOTESTORE).getValue(null, "DashboardTaskViewType", null));

            JDialog again = openOptions(f); // the page shows the saved options
            Fixture.run(() -> {
                TaskOptionsPanel options = (TaskOptionsPanel) Fixture.find(again, JTabbedPane.class, t -> true).getComponentAt(0);
                assertEquals(3, all(options, JComboBox.class, new ArrayList<JComboBox>()).get(1).getSelectedIndex());
                assertEquals(0x00aa00, all(options, ColorChooserButton.class, new ArrayList<ColorChooserButton>()).get(2).getRgb() & 0xffffff);
                // Closed without OK, so nothing is saved again.
                again.dispose();
            });
            DialogSteps.command(f, "NewTaskAction"); // a new task takes the default status
            TaskDetailPanel2 d = DialogSteps.dialog();
            // Status 2 matches the default status index chosen above.
            assertEquals(2, d.taskRecord.status);
            Fixture.run(() -> SwingUtilities.getWindowAncestor(d).dispose());
        }
    }
}
