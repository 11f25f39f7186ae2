/*
 * Plays the messenger's side of the module link. It asks the task module's link handler for menu
 * items for a message key, updates them first with no message and then with one, and runs the item
 * to open a new-task dialog filled from the message. After saving, it checks the stored subject,
 * notes and category, and that the callback ran. It then registers LinkedModule after start-up and
 * clicks the first entry of the Send To menu, checking what is handed over with one task selected
 * and with none. Finally a message with only plain text becomes a second task.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.task2.Task;
import com.uvc.data.MessageBaseData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.gui.ActionMenu;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import org.junit.jupiter.api.Test;

/** "New Task for Message..." offered to the messenger, and the selected task handed to a linked module. */
class ModuleLinkTest {

    /** Another module that takes tasks from the task module's "Send To" menu. */
    static class LinkedModule implements ModuleItemInterface, ModuleUILinkInterface {
        /**
         * Holds the objects array of the last action; atomic because it is set on the event thread
         * and read on the test thread.
         */
        final AtomicReference<Object[]> received = new AtomicReference<Object[]>();

        /**
         * Returns a new one-item array on every call, whatever the type and key.
         */
        public ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object key) {
            return new ModuleActionComponentData[] {new ModuleActionComponentData(
                    ModuleActionComponentsInterface.ParentType.DEFAULT, -1, new JMenuItem("Note from Task"))};
        }

        public void releaseModuleUILinkItems(ItemType type, Object key) {
        }

        /**
         * Records the array only; the callback is never run.
         */
        public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] objects, Runnable callback) {
            received.set(objects);
        }

        public void updateModuleUILinkItems(ItemType type, Object key, int userCode, Object[] objects) {
        }
    }

    /**
     * Searches the menu tree depth first. The Send To menu is told apart by its first menu
     * listener being a SourceMenuListener, not by its text; null when none is found.
     */
    static ActionMenu sendToMenu(MenuElement[] elements) {
        for (MenuElement e : elements) {
            if (e instanceof ActionMenu && ((ActionMenu) e).getMenuListeners().length > 0
                    && ((ActionMenu) e).getMenuListeners()[0] instanceof SourceMenuListener) {
                return (ActionMenu) e;
            }
            ActionMenu found = sendToMenu(e.getSubElements());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    void newTaskForMessageThenSendTheTaskToALinkedModule() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            // The messenger's part: offer the item for a message, then run it.
            ModuleUILinkInterface link = f.module.getModuleUILinkHandler();
            // Any fresh object serves as the key; the same one goes to both get and update, so the
            // updates apply to the items just fetched.
            Object key = new Object();
            MessageBaseData message = new MessageBaseData("Call the printer man", "<p>Toner is low</p>",
                    "Toner is low", null, "Business");
            ModuleActionComponentData[] items = Fixture.edt(() -> {
                ModuleActionComponentData[] got = link.getModuleUILinkItems(ModuleUILinkInterface.ItemType.MESSAGE, key);
                link.updateModuleUILinkItems(ModuleUILinkInterface.ItemType.MESSAGE, key, 1, new Object[0]);
                // With an empty array the item is disabled.
                assertFalse(got[0].getComponent().isEnabled()); // no message chosen
                link.updateModuleUILinkItems(ModuleUILinkInterface.ItemType.MESSAGE, key, 1, new Object[] {message});
                return got;
            });
            assertTrue(items[0].getComponent().isEnabled());
            AtomicBoolean closed = new AtomicBoolean();
            // The last argument is a callback, which the later assertion expects to have run once
            // the dialog is saved and closed.
            Fixture.run(() -> link.moduleUILinkActionPerformed(new ActionEvent(items[0].getComponent(), 0,
                    "NewContactLinkTaskAction"), 1, new Object[] {message}, () -> closed.set(true)));
            TaskDetailPanel2 dialog = DialogSteps.dialog();
            assertEquals("Call the printer man", Fixture.edt(() -> dialog.subjectField.getText()));
            DialogSteps.saveAndClose(dialog);
            assertTrue(closed.get());
            List<Task> stored = DialogSteps.stored(f, 1);
            assertEquals(1, stored.size());
            assertEquals("Call the printer man", stored.get(0).taskData.subject);
            assertTrue(stored.get(0).taskData.notes.contains("Toner is low"));
            // The message's last constructor argument becomes the task's category links.
            assertEquals("Business", stored.get(0).taskData.categoryLinks);
            DialogSteps.waitForListed(f, 1);

            // A module linked after the start: opening Tasks > Send To (openable though empty) offers its entry.
            LinkedModule other = new LinkedModule();
            // Registered after start-up, so its entry has to appear when the menu opens.
            f.app.addModuleItemHandler(other);
            common.data.TaskData task = DialogSteps.select(f, "Call the printer man");
            Fixture.run(() -> {
                ActionMenu sendTo = sendToMenu(f.frame.getJMenuBar().getSubElements());
                assertTrue(sendTo.isEnabled());
                // Selecting the menu opens it and fills its entries; item 0 is then the linked
                // module's entry, and deselecting closes the menu again.
                sendTo.setSelected(true);
                ((JMenuItem) sendTo.getMenuComponent(0)).doClick();
                sendTo.setSelected(false);
            });
            assertEquals(1, other.received.get().length);
            // The handed-over object is the selected TaskData, compared by code.
            assertEquals(task.getCode(), ((common.data.TaskData) other.received.get()[0]).getCode());
            Fixture.run(() -> { // nothing selected: an empty array
                ((com.uvc.ui.tree.TreeTable) f.module.taskPanel.getTable()).getTree().clearSelection();
                ((JMenuItem) sendToMenu(f.frame.getJMenuBar().getSubElements()).getMenuComponent(0)).doClick();
            });
            // With the tree selection cleared the entry still fires and hands over an empty array.
            assertEquals(0, other.received.get().length);
            assertTrue(Fixture.edt(() -> Fixture.find(sendToMenu(f.frame.getJMenuBar().getSubElements()).getParent(), JMenuItem.class,
                    i -> "Print".equals(i.getText())).isEnabled())); // as Print Preview: the print dialog has its own range

            // A message with plain text only: the text the dialog shows is saved as the notes.
            MessageBaseData plain = new MessageBaseData("Order paper", null, "Two boxes", null, null);
            // A null callback is accepted here.
            Fixture.run(() -> link.moduleUILinkActionPerformed(new ActionEvent(items[0].getComponent(), 0,
                    "NewContactLinkTaskAction"), 1, new Object[] {plain}, null));
            DialogSteps.saveAndClose(DialogSteps.dialog());
            // The second stored task; String.valueOf turns null notes into "null", so the check
            // fails as an assertion rather than with an exception.
            assertTrue(String.valueOf(DialogSteps.stored(f, 1).get(1).taskData.notes).contains("Two boxes"));
        }
    }
}
