package app.task;

import com.uvc.MainApplication;
import com.uvc.database.RemoteProcedureInterface;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import server.ServerPool;

/**
 * Test fixture: a new server database, the program started as the README does for a seeded user
 * (window shown), helpers to run on the event thread and wait, and a watcher that answers the
 * modal dialogs the program opens and keeps their texts; a message dialog that the test neither
 * answers nor waits for fails it.
 */
class Fixture implements AutoCloseable {

    final File dir;
    final ServerPool pool;
    final MainApplication app;
    final TaskModulePanel module;
    final JFrame frame;
    /** The texts of every dialog the watcher answered or closed, in order. */
    final List<String> dialogs = Collections.synchronizedList(new ArrayList<String>());
    /** Answers for the next dialogs: the first whose text matches clicks the button with that text. */
    final List<Object[]> answers = Collections.synchronizedList(new ArrayList<Object[]>());
    private final Thread watcher;
    private volatile boolean closed;

    /** The texts of the message dialogs the watcher closed unanswered that no waitForDialog has claimed. */
    final List<String> unexpected = Collections.synchronizedList(new ArrayList<String>());

    static Fixture start(String user) throws Exception {
        return new Fixture(user);
    }

    private Fixture(String user) throws Exception {
        dir = Files.createTempDirectory("taskfixture").toFile();
        System.setProperty("task.outbox", new File(dir, "outbox").getPath());
        System.setProperty("task.printDir", new File(dir, "printout").getPath());
        pool = new ServerPool(new File(dir, "db").getPath());
        if (!pool.login(user)) {
            throw new IllegalStateException("no user " + user);
        }
        watcher = new Thread(this::watchDialogs, "dialog-watcher");
        watcher.setDaemon(true);
        watcher.start();
        app = edt(() -> new MainApplication(pool));
        module = app.getModulePanel();
        frame = edt(() -> {
            JFrame f = app.createWindow();
            f.setVisible(true);
            return f;
        });
        waitFor(() -> module.selectedFolders != null && statusText().contains("Record"));
        settle(); // the refresh that the loaded folders start is shown too
    }

    public void close() {
        closed = true;
        try {
            edt(() -> {
                frame.dispose();
                return null;
            });
            run(() -> { }); // lets the window's closing handlers save before the database closes
        } catch (Exception e) {
            // already gone
        }
        pool.close();
        if (!unexpected.isEmpty()) {
            throw new AssertionError("unexpected dialogs: " + unexpected);
        }
    }

    static <T> T edt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            return call.call();
        }
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static void run(Runnable r) throws Exception {
        edt(() -> {
            r.run();
            return null;
        });
    }

    /** Waits (up to 20 s) until the condition, checked on the event thread, holds. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (edt(() -> condition.getAsBoolean())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    String statusText() {
        return module.taskPanel.statusLabel.getText();
    }

    /** Reloads the list and waits until it and all other background work are done. */
    void refresh() throws Exception {
        run(() -> module.refreshScreen(com.uvc.core.RefreshScreenInterface.RefreshType.NORMAL, null));
        Thread.sleep(200);
        waitFor(() -> statusText().contains("Record"));
        settle();
    }

    /** Waits until no background work (an earlier refresh, an edit's store) runs and the updates it queued have run. */
    static void settle() throws Exception {
        waitFor(() -> !busy());
        run(() -> { });
    }

    /** Whether a worker of the program's thread pool runs a task. */
    static boolean busy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals("com.uvc.core.ThreadPool$2")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The subjects of the tasks the list shows now. */
    List<String> listed() throws Exception {
        return listed(module);
    }

    /** The subjects of the tasks this module's list shows now. */
    static List<String> listed(TaskModulePanel m) throws Exception {
        return edt(() -> {
            List<String> out = new ArrayList<String>();
            collect(m.taskPanel.treeModel.getRootNode(), out);
            return out;
        });
    }

    private static void collect(com.uvc.ui.tree.TreeTableNode node, List<String> out) {
        for (Object child : node.getChildren()) {
            if (child instanceof FolderNode) { // the task rows; the quick-entry row (code 0) is no task
                if (((FolderNode) child).task.getCode() != 0) {
                    out.add(((FolderNode) child).task.subject);
                }
            } else if (child instanceof com.uvc.ui.tree.TreeTableNode) {
                collect((com.uvc.ui.tree.TreeTableNode) child, out);
            }
        }
    }

    /** Runs a server procedure and returns the first column of each row, as text. */
    List<String> query(String name, Object... params) {
        RemoteProcedureInterface rp = pool.getRemoteProcedure(name, params.length, null);
        for (int i = 0; i < params.length; i++) {
            if (params[i] instanceof Integer) {
                rp.setParamValue(i, ((Integer) params[i]).intValue());
            } else {
                rp.setParamValue(i, (String) params[i]);
            }
        }
        List<String> out = new ArrayList<String>();
        if (rp.executeQuery(false)) {
            while (rp.moveNext()) {
                out.add(rp.getString(0));
            }
        }
        rp.close();
        return out;
    }

    /** Answers the next dialog whose text contains textPart by clicking the button labelled button. */
    void answer(String textPart, String button) {
        answers.add(new Object[] {textPart, button});
    }

    /** As answer, first typing input into the dialog's text field (input dialogs). */
    void answer(String textPart, String button, String input) {
        answers.add(new Object[] {textPart, button, input});
    }

    /** Waits for a dialog whose text contains part and takes it from the record (one closed unanswered is then expected). */
    void waitForDialog(final String part) throws Exception {
        waitFor(() -> {
            synchronized (dialogs) {
                for (String d : dialogs) {
                    if (d.contains(part)) {
                        unexpected.remove(d);
                        dialogs.remove(d);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Finds the first component of the type under c that matches. */
    static <C extends Component> C find(Container c, Class<C> type, Predicate<C> match) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && match.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                C found = find((Container) child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(Container c, StringBuilder out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                out.append(((JOptionPane) child).getMessage()).append('\n');
            } else if (child instanceof JLabel) {
                out.append(((JLabel) child).getText()).append('\n');
            } else if (child instanceof JTextComponent && !((JTextComponent) child).isEditable()) {
                out.append(((JTextComponent) child).getText()).append('\n');
            }
            if (child instanceof Container) {
                collectText((Container) child, out);
            }
        }
    }

    /** Answers modal message dialogs: a matching answer's button, else the dialog is closed and kept as unexpected. */
    private void watchDialogs() {
        while (!closed) {
            try {
                Thread.sleep(100);
                SwingUtilities.invokeLater(() -> {
                    for (Window w : Window.getWindows()) {
                        if (!(w instanceof JDialog) || !w.isShowing() || !((JDialog) w).isModal()) {
                            continue;
                        }
                        if (((JDialog) w).getRootPane().getClientProperty("fixture.keep") != null) {
                            continue;
                        }
                        StringBuilder text = new StringBuilder(String.valueOf(((JDialog) w).getTitle())).append('\n');
                        collectText(((JDialog) w).getContentPane(), text);
                        String t = text.toString();
                        Object[] chosen = null;
                        synchronized (answers) {
                            for (Object[] a : answers) {
                                if (t.contains((String) a[0])) {
                                    chosen = a;
                                    break;
                                }
                            }
                            if (chosen != null) {
                                answers.remove(chosen);
                            }
                        }
                        if (chosen == null && find(((JDialog) w).getContentPane(), JOptionPane.class, p -> true) == null) {
                            continue; // a dialog the test drives itself
                        }
                        dialogs.add(t);
                        final String label = chosen == null ? null : (String) chosen[1];
                        AbstractButton button = label == null ? null
                                : find(((JDialog) w).getContentPane(), AbstractButton.class, x -> label.equals(x.getText()));
                        if (button == null) {
                            unexpected.add(t);
                        }
                        if (button != null) {
                            if (chosen.length > 2) {
                                find(((JDialog) w).getContentPane(), javax.swing.JTextField.class, x -> true).setText((String) chosen[2]);
                            }
                            button.doClick();
                        } else {
                            w.dispose();
                        }
                    }
                });
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
