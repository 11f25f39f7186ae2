/*
 * Drives the task list's column header menu as a user would, toggling three columns by their menu
 * labels, then checks the visible columns by model index. It checks them once in the running
 * program, and again in a second MainApplication built on the same server pool after the first
 * window is disposed, so the layout must come back from the stored settings.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.uvc.MainApplication;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.table.JTableHeader;
import org.junit.jupiter.api.Test;

/** The header's right-click menu shows and hides columns; the layout is back after a restart. */
class ColumnMenuTest {

    /** Right-clicks the header and chooses the menu's item named name. */
    private static void choose(Fixture f, String name) throws Exception {
        Fixture.run(() -> {
            JTableHeader header = f.module.taskPanel.columnTable;
            // A right-button press with the popup-trigger flag set opens the header menu, which
            // becomes the first element of the default MenuSelectionManager's selected path read
            // on the next line.
            header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    5, 5, 1, true, MouseEvent.BUTTON3));
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            Fixture.find(menu, JCheckBoxMenuItem.class, i -> name.equals(i.getText())).doClick();
            menu.setVisible(false);
        });
    }

    private static List<Integer> shown(TaskModulePanel module) throws Exception {
        return Fixture.edt(() -> {
            List<Integer> out = new ArrayList<Integer>();
            JTableHeader header = module.taskPanel.columnTable;
            for (int i = 0; i < header.getColumnModel().getColumnCount(); i++) {
                // Collects model indexes in view order, so both which columns are visible and
                // their order take part in the comparison.
                out.add(header.getColumnModel().getColumn(i).getModelIndex());
            }
            return out;
        });
    }

    @Test
    void headerMenuShowsAndHidesColumns() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            choose(f, "Start Date");
            choose(f, "% Complete");
            choose(f, "Priority");
            assertEquals(List.of(0, 1, 4, 5, 8, 13, 3, 9), shown(f.module));

            Fixture.run(() -> f.frame.dispose()); // File > Exit saves the settings
            // An empty event-thread task waits until the events the dispose queued, including the
            // closing handlers that save, have run before the second application is built.
            Fixture.run(() -> { });
            MainApplication again = Fixture.edt(() -> new MainApplication(f.pool));
            assertEquals(List.of(0, 1, 4, 5, 8, 13, 3, 9), shown(again.getModulePanel()));
        }
    }
}
