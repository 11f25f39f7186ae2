/*
 * Starts the task client and builds its single main window. main reads the database path and user
 * from system properties, logs in through a ServerPool and, on the event thread, builds a
 * MainApplication. The constructor wires the pool's services and creates the TaskModulePanel.
 * createWindow merges the module's own menus and toolbar items with the File, Edit and Tools
 * menus, whose items all route back through actionPerformed by their action command. Closing the
 * window, by its frame or by Exit, fires windowClosed, where the module and user-preference state
 * are saved and the pool is closed before the process ends.
 */
package com.uvc;

import app.task.TaskExporter;
import app.task.TaskModulePanel;
import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.gui.OptionDialog;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import com.uvc.utils.LocaleUtils;
import common.FolderDataSource;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import server.ServerPool;

/**
 * The program's start: opens the server replacement, logs the user in and shows one main window
 * with the task module and the quick-task panel beside it.
 */
public class MainApplication extends AbstractApplication implements ActionListener {

    /**
     * Resource bundle path for the menu, dialog and message labels looked up through LocaleUtils;
     * the window title comes from the task module's own bundle instead.
     */
    static final String MAIN = "Resources/MainPackage/LocaleInfo";
    /** The columns an export writes, by the names TaskExporter maps. */
    static final String[] EXPORT_COLUMNS = {"UID", "Subject", "Start Date", "End Date", "Start Time", "End Time",
            "Priority", "Status", "Description", "Private", "Categories", "ContactLinks", "IsRecurring",
            "RecurrenceType", "Interval", "Instance", "DayOfWeekMask", "NoEndDate", "PatternEndDate"};

    /**
     * Built once in the constructor; it supplies the main content, the quick-task panel, module
     * menus, preference pages, print pages and the folder that Export writes out.
     */
    final TaskModulePanel modulePanel;
    /**
     * Set by createWindow; actionPerformed and showOptions use it as the dialog parent, so they
     * expect createWindow to have run first.
     */
    JFrame frame;

    /**
     * The pool's messenger and mail client become the application's services, and the pool is set
     * before FolderDataSource and TaskModulePanel are built, since both are handed this
     * application.
     */
    public MainApplication(ServerPool pool) {
        setGlobalPool(pool);
        setMessengerModule(pool.getMessenger());
        setBrowserInterface(pool.getMailClient());
        setUserPreferenceData(new FolderDataSource(this));
        modulePanel = new TaskModulePanel(this);
    }

    public TaskModulePanel getModulePanel() {
        return modulePanel;
    }

    /** Builds the main window: the module's menus and toolbar, then Undo/Redo, Options, Print and Export. */
    public JFrame createWindow() {
        frame = new JFrame(LocaleUtils.getString("Resources/Task/LocaleInfo", "Tasks"));
        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu(LocaleUtils.getString(MAIN, "File"));
        fileMenu.add(menuItem("Print", "PrintAction"));
        fileMenu.add(menuItem("Print_Preview", "PreviewAction"));
        fileMenu.add(menuItem("Export", "ExportAction"));
        fileMenu.addSeparator();
        fileMenu.add(menuItem("Exit", "ExitAction"));
        JMenu editMenu = new JMenu(LocaleUtils.getString(MAIN, "Edit"));
        editMenu.add(menuItem("Undo", "UndoAction"));
        editMenu.add(menuItem("Redo", "RedoAction"));
        JMenu toolsMenu = new JMenu(LocaleUtils.getString(MAIN, "Tools"));
        toolsMenu.add(menuItem("Options", "OptionsAction"));
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // A module item joins the menu bar only when it is aimed at the menu bar and really is a
        // JMenu; every other component, including a menu-bar item that is not a JMenu, goes on the
        // toolbar.
        for (ModuleActionComponentData item : modulePanel.getModuleActionComponents()) {
            JComponent c = item.getComponent();
            if (item.getParentType() == ParentType.MENUBAR && c instanceof JMenu) {
                menuBar.add((JMenu) c);
            } else {
                toolBar.add(c);
            }
        }
        // Added after the module's menus so Tools sits at the right end of the bar, after File,
        // Edit and any module menus.
        menuBar.add(toolsMenu);
        frame.setJMenuBar(menuBar);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, modulePanel, modulePanel.getQuickTaskPanel());
        // On resize, 80% of the extra width goes to the task module and 20% to the quick-task
        // panel.
        split.setResizeWeight(0.8);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(split, BorderLayout.CENTER);
        // With DISPOSE_ON_CLOSE, closing the frame and the Exit item (which calls dispose) both
        // end in windowClosed, so the state is saved on either path.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                modulePanel.saveState();
                ((FolderDataSource) getUserPreferenceData()).saveUserData();
            }
        });
        frame.setSize(1100, 700);
        // Set after setSize: of the 1100-pixel width, about 800 goes to the module panel and the
        // rest, less the divider, to the quick-task panel.
        split.setDividerLocation(800);
        return frame;
    }

    private JMenuItem menuItem(String key, String command) {
        JMenuItem item = new JMenuItem(LocaleUtils.getString(MAIN, key));
        item.setActionCommand(command);
        item.addActionListener(this);
        return item;
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Each branch matches an action command given in menuItem; an unknown command does
        // nothing.
        if ("UndoAction".equals(command)) {
            // canUndo and canRedo are checked first because UndoManager throws when there is
            // nothing to undo or redo.
            if (undoManager.canUndo()) {
                undoManager.undo();
            }
        } else if ("RedoAction".equals(command)) {
            if (undoManager.canRedo()) {
                undoManager.redo();
            }
        } else if ("OptionsAction".equals(command)) {
            showOptions();
        } else if ("PrintAction".equals(command) || "PreviewAction".equals(command)) {
            // Print and Preview share one call; the boolean asks for a preview only when the
            // command was PreviewAction.
            showPrintDialog(frame, modulePanel.getItemPrintingPreferencePanels(null), "PreviewAction".equals(command), null);
        } else if ("ExportAction".equals(command)) {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
                // Only an approved save dialog exports; a false result shows an error naming the
                // chosen file, while a cancelled dialog does nothing.
                if (!export(chooser.getSelectedFile(), modulePanel.getSelectedFolder())) {
                    OptionDialog.showMessage(frame, LocaleUtils.getString(MAIN, "Export_Failed") + " " + chooser.getSelectedFile(),
                            LocaleUtils.getString(MAIN, "Error"), JOptionPane.ERROR_MESSAGE, true);
                }
            }
        } else if ("ExitAction".equals(command)) {
            frame.dispose();
        }
    }

    /** The Options dialog: the three task preference pages; OK saves each and the list applies them. */
    void showOptions() {
        final JDialog dialog = new JDialog(frame, LocaleUtils.getString(MAIN, "Options"), true);
        final AbstractPreferencePanel[] pages = modulePanel.getPreferencePanels();
        JTabbedPane tabs = new JTabbedPane();
        for (AbstractPreferencePanel page : pages) {
            page.initialize(dialog, this);
            // The tab label keeps only the text after the last backslash of the page title, e.g. a
            // title "Task\General" gives the tab "General"; a title without a backslash is used
            // whole, since lastIndexOf gives -1 and the substring starts at 0.
            tabs.addTab(page.getTitle().substring(page.getTitle().lastIndexOf('\\') + 1), page.getPanel());
        }
        JButton ok = new JButton(LocaleUtils.getString(MAIN, "OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog closes only if every page accepted its values; otherwise it stays
                // open so they can be corrected.
                if (saveOptions(pages)) {
                    dialog.dispose();
                }
            }
        });
        JButton cancel = new JButton(LocaleUtils.getString(MAIN, "Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(frame);
        dialog.setVisible(true);
    }

    /** Validates every page, then commits them; the list then applies the changed options. */
    boolean saveOptions(AbstractPreferencePanel[] pages) {
        for (AbstractPreferencePanel page : pages) {
            // The first pass calls doOk(false) on every page and stops at the first refusal, so no
            // page is committed unless all of them accept.
            if (!page.doOk(false)) {
                return false;
            }
        }
        for (AbstractPreferencePanel page : pages) {
            page.doOk(true);
        }
        // Runs after all pages are committed so the task list picks up the new options at once.
        modulePanel.reloadSettings();
        return true;
    }

    /** Exports the folder's tasks as CSV, XML or iCalendar, chosen by the file's extension. */
    public boolean export(File file, GroupFolderData folder) {
        // Lower-cased so names ending in .ICS or .XML are matched too.
        String name = file.getName().toLowerCase();
        // Only PROJECT folders are exported as shared.
        boolean shared = folder.getRecordType() == GroupFolderData.RecordType.PROJECT;
        TaskExporter exporter = new TaskExporter();
        if (name.endsWith(".ics")) {
            return exporter.exportICalendar(globalPool, folder.getUserCode(), folder.getFolderCode(), shared, file, "UTF-8", this);
        }
        // Names ending in .xml use format 2; any other extension, or none, uses format 1.
        int format = name.endsWith(".xml") ? 2 : 1;
        return exporter.exportTasks(globalPool, 0, folder.getUserCode(), folder.getFolderCode(), shared, format, file,
                EXPORT_COLUMNS, true, true, "UTF-8", this);
    }

    public static void main(String[] args) {
        // The database path and login name come from the task.db and task.user system properties,
        // with defaults when they are unset.
        String db = System.getProperty("task.db", "./taskdb");
        String user = System.getProperty("task.user", "alice");
        final ServerPool pool = new ServerPool(db);
        // An unknown user ends the process with status 1 after closing the pool, before any window
        // is built.
        if (!pool.login(user)) {
            System.err.println("Unknown user: " + user);
            pool.close();
            System.exit(1);
        }
        // The window is built and shown on the Swing event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame window = new MainApplication(pool).createWindow();
                window.addWindowListener(new WindowAdapter() {
                    // Exiting once the window is disposed ends the process even if other threads
                    // are still running.
                    public void windowClosed(WindowEvent e) {
                        pool.close();
                        System.exit(0);
                    }
                });
                window.setVisible(true);
            }
        });
    }
}
