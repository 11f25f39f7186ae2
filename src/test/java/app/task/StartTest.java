package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 1: the main window opens for the logged-in user with the checked folders' tasks and the record count. */
class StartTest {

    @Test
    void mainWindowListsTheCheckedFoldersTasks() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            assertTrue(f.frame.isShowing());
            assertEquals(1, f.pool.getUserIDCode());
            assertTrue(f.statusText().startsWith("0 "), f.statusText());
            assertTrue(f.module.getQuickTaskPanel().isShowing());
        }
    }
}
