/*
 * A dashboard panel that lists the current user's tasks in a checkable list, with a text field
 * below for adding a task by subject. Refresh requests reload at once when the panel is showing
 * and otherwise set pendingLoad, which componentShown acts on. reloadTasks shows a spinner
 * overlay, reads the view type preference and hands a TaskLoader to the thread pool, while
 * buildListItems turns the dashboard tasks into list entries filtered by due date and by the
 * folders array. Context-menu commands and quick-field commands all arrive in actionPerformed,
 * which passes them on to the module panel.
 */
package app.task;

import common.data.TaskData;
import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.core.RefreshScreenInterface.RefreshType;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.ModuleItemData;
import com.uvc.widgets.ActionFactory;
import com.uvc.gui.ActionMenuItem;
import com.uvc.widgets.BasePanel;
import com.uvc.gui.ContextPopupMenu;
import com.uvc.gui.ActionMenu;
import com.uvc.gui.MenuSeparator;
import com.uvc.gui.OptionDialog;
import com.uvc.widgets.ProgressIndicators;
import com.uvc.widgets.IndicatorType;
import com.uvc.gui.PopupUtils;
import com.uvc.gui.RadioMenuItem;
import com.uvc.gui.TextCellEditor;
import com.uvc.gui.icons.IconLoader;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.module.ModuleUtils;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import resources.LocaleResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class QuickTaskPanel extends BasePanel
	implements RefreshScreenInterface, ActionListener, ComponentListener, MouseListener {

	TaskModulePanel modulePanel;
	com.uvc.MainApplication application;
	/**
	 * True until a reload starts; set again whenever a refresh arrives while the panel is not
	 * showing.
	 */
	private boolean pendingLoad = true;
	/**
	 * Set on folder-preference and reconnect refreshes.
	 */
	boolean foldersChanged = true;
	JComponent overlay;
	/**
	 * Count of entries that passed both filters in the last buildListItems call, reset to 0 at its
	 * start.
	 */
	private int visibleCount = 0;
	/**
	 * Taken from the first comma-separated field of the DashboardTaskViewType preference and
	 * passed to isDueOn; a value of 1 also turns off the recently-added check.
	 */
	int viewType = 0;
	/**
	 * Task to select after the next reload, set by a quick add and cleared by reloadTasks once
	 * taken.
	 */
	private RecurringTask pendingTask;
	/**
	 * Folders the list is limited to; while null, matchesFolderFilter rejects every task.
	 */
	GroupFolderData[] folders;
	/**
	 * Tracks recently added tasks so they stay visible in the list
	 * for a few seconds.
	 */
	final LinkedList recentlyAdded = new LinkedList();
	TaskList taskList;
	private JPanel bottomPanel;
	JScrollPane scrollPane;
	private JTextField quickTaskField;

	public QuickTaskPanel(TaskModulePanel modulePanel, com.uvc.MainApplication app) {
		// Must run first: it creates scrollPane and quickTaskField and installs the BorderLayout
		// that the cast below wraps.
		initComponents();

		this.modulePanel = modulePanel;
		application = app;

		taskList = new TaskList(this);
		taskList.setCheckable(true);
		scrollPane.setViewportView(taskList);

		// The existing BorderLayout is wrapped in an OverlayBorderLayout, which the "overlay"
		// constraint used below relies on.
		setLayout(new com.uvc.gui.layout.OverlayBorderLayout((BorderLayout)getLayout()));

		// Add the overlay panel
		overlay = ProgressIndicators.create(IndicatorType.SPINNER, false);
		// The spinner starts hidden at 40 by 40 pixels; reloadTasks makes it visible.
		overlay.setBounds(0, 0, 40, 40);
		overlay.setVisible(false);
		// Added at index 0, the front of Swing's painting order, so it is drawn over the other
		// children.
		add(overlay, "overlay", 0);
		overlay.validate();

		// Register the listeners
		taskList.addMouseListener(this);

		taskList.setCellEditor(new TextCellEditor(new JTextField()));
		// Enter in the quick field fires actionPerformed with the AddAction command.
		quickTaskField.setActionCommand("AddAction");
		quickTaskField.addActionListener(this);
		// Check-box toggles in the list arrive as a CheckActionEvent property change handled by
		// TaskCheckListener.
		taskList.addPropertyChangeListener("CheckActionEvent", new TaskCheckListener(this));
	}

	 /**
	  * Records a new task as recently added so buildListItems keeps it visible, replacing any
	  * equal entry and stamping it with the current time, which is what the five-second expiry
	  * there measures. A RecentTaskRefresh is then scheduled on the thread pool with a delay of
	  * 2000.
	  */
	 private void trackAddedTask(RecurringTask task) {
		 synchronized (recentlyAdded) {
			 recentlyAdded.remove(task); // remove old instance
			 task.setLastOccurred(Calendar.getInstance().getTime()); // set last update
			 recentlyAdded.add(task);
		 }
		 application.getThreadPool().schedule(new RecentTaskRefresh(this, task), 2000);
	 }

    public void componentShown(ComponentEvent e) {
        // A refresh that arrived while hidden is carried out when the panel is next shown.
        if (pendingLoad) {
            reloadTasks();
        }
    }

    public void onReconnectNotify() {
        refreshScreen(RefreshScreenInterface.RefreshType.RECONNECTNOTIFY, null);
    }

    // --- Interface: RefreshScreenInterface
	public void refreshScreen(RefreshType type, Object data) {
		// Only these two refresh types mark the folders as changed; every type leads to a reload,
		// now or on the next show.
		if (type == RefreshType.UPDATEPREFFOLDERS || type == RefreshType.RECONNECTNOTIFY) {
			foldersChanged = true;
		}

		if (!isShowing()) {
			pendingLoad = true;
		} else {
			reloadTasks();
		}
	}

    private void reloadTasks() {
		// Cleared here, so only a refresh that arrives while the panel is hidden sets it again.
		pendingLoad = false;

		// Show the overlay
        if (SwingUtilities.isEventDispatchThread() && !overlay.isVisible()) {
			// Reached only on the event dispatch thread with the spinner hidden; other threads go
			// straight on to the load.
			setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
			overlay.setVisible(true);
		}

        // Pre-set selected task
		RecurringTask selectedTask = pendingTask != null ? pendingTask : getSelectedTask();
		pendingTask = null;

        // Check which view type is selected
		String type = application.getUserPreferenceData().getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getValue(
				null, "DashboardTaskViewType", "0,1,1,1");
		// Only the first field is used here; with the default "0,1,1,1" viewType becomes 0.
		String[] types = StringUtils.split(type, ',');
		if (types.length > 0) {
			viewType = NumberUtils.parseInt(types[0], 0);
		}
        // TaskLoader receives the task to reselect and runs through the thread pool rather than on
        // the calling thread.
        application.getThreadPool().invokeInBackground(new TaskLoader(this, selectedTask));
	}

    RecurringTask getSelectedTask() {
        // List entries are RecipientRef wrappers whose data is the RecurringTask; returns null
        // when nothing is selected.
        RecipientRef ref = (RecipientRef)taskList.getSelectedValue();
        if (ref == null) {
            return null;
        }

        return (RecurringTask)ref.getData();
    }

	private void initComponents() {
        scrollPane = SwingPluggableExtensions.createScrollPane();
        bottomPanel = new BasePanel();
        quickTaskField = new com.uvc.gui.HintTextField(LocaleUtils.getString("Resources/Task/LocaleInfo", "QuickTaskText"));

        //======== this ========
        setLayout(new BorderLayout());
        // Horizontal scrolling is turned off, so wide rows never get a horizontal scroll bar.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        add(scrollPane, BorderLayout.CENTER);

        //======== bottomPanel ========
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        bottomPanel.setLayout(new BorderLayout());
        // The quick field sits at the top of a bottom panel with a 4-pixel empty border, below the
        // list.
        bottomPanel.add(quickTaskField, BorderLayout.PAGE_START);
        add(bottomPanel, BorderLayout.SOUTH);
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

     /**
      * Decides whether a task belongs to one of the folders in the folders array. The record type
      * comes from the task's table reference, but a task whose user differs from its creator is
      * treated as an assigned task, and a folder matches only if its record type, folder code and
      * user code all equal the task's. For example, a task for user 5 created by user 7 in folder
      * 0 matches only an ASSIGNEDTASK folder with code 0 for user 5.
      */
     private boolean matchesFolderFilter(RecurringTask task) {
		 if (task.isUnfiled()) {
			 // Unfiled tasks are moved to folder code 0 on the task object itself before the
			 // comparison.
			 task.folderCode = 0;
		 }
		// Check if the item is in the folder filter
		// For item received from a different user
		// check if that user's folder is checked in the preferences.
		boolean result = false;
		if (folders != null) {
			RecordType type = ModuleUtils.getRecordTypeFromTableRef(task.taskType);

			if (task.getUserCode() != task.getCreatorCode()) {
				type = RecordType.ASSIGNEDTASK;
			}

			for (int i = 0; i < folders.length; i++) {
				if (folders[i].getRecordType() == type // record type is task or assigned task
						&& task.folderCode == folders[i].getFolderCode()
						&& task.getUserCode() == folders[i].getUserCode()) { // user needs to be checked as well
					result = true;
					break;
				}
			}
        }

		return result;
	}


	/**
	 * Builds the RecipientRef entries for the list from the dashboard tasks, sorted with
	 * TaskComparator. A task is kept when it is due for the current viewType relative to the start
	 * of today, or is still in recentlyAdded, and it must also pass matchesFolderFilter.
	 */
	ArrayList buildListItems(int showBy) {
		visibleCount = 0;
		ArrayList targetData = new ArrayList();

		// Create a task icon
		ImageIcon icon = IconLoader.getIcon("ToDo16");

		Calendar cal = Calendar.getInstance();
		// Midnight at the start of today, built from year, month and day only, so isDueOn gets a
		// date without a time of day.
		Date todayDate = new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
											   cal.get(Calendar.DAY_OF_MONTH)).getTime();

		// Get all tasks for the dashboard
		@SuppressWarnings("unchecked")
			List<RecurringTask> tasks = modulePanel.getModuleDataVector(ApplicationInterface.ModuleType.DASHBOARD, null, this);
		Collections.sort(tasks, new TaskComparator(this));

		// Recently added tasks are shown for up to five seconds,
		// even when they would otherwise be filtered out.
		Date currentDateTime = Calendar.getInstance().getTime();
		for (RecurringTask task : tasks) {

			// Check if there is a more recent version of the task in the
			// recentlyAdded list
			boolean added = false;
			// The recent-list scan is skipped for view type 1 or when the list is empty.
			if (viewType != 1 && !recentlyAdded.isEmpty()) {
				synchronized (recentlyAdded) {
					for (Iterator i = recentlyAdded.iterator(); i.hasNext(); ) {
						RecurringTask recentAdded = (RecurringTask)i.next();
						// Entries stamped more than 5000 ms ago are dropped as they are met; the
						// scan stops at the first match, so stale entries after it stay until a
						// later pass.
						if (currentDateTime.getTime() - recentAdded.getLastOccurred().getTime() > 5000) {
							i.remove();
							continue;
						}

						// Equality is by RecurringTask.equals, the same test trackAddedTask uses
						// to replace an earlier entry.
						if (recentAdded.equals(task)) {
							added = true;
							break;
						}
					}
				}
			}

			if ( (added || task.isDueOn(viewType, todayDate))) {
				if (matchesFolderFilter(task)) {
					// Add item to the list
					++visibleCount;
					RecipientRef r = new RecipientRef(task.toString(), task, icon);
					// A task with status 1 is shown with its box checked.
					if (task.status == 1) {
						r.setChecked(true);
					}
					targetData.add(r);
				}
			}
		}

		return targetData;
	}

	public void mouseClicked(MouseEvent e) {
        // A double click opens the selected task; with nothing selected it does nothing.
        if (e.getClickCount() == 2) {
            RecurringTask task = getSelectedTask();
            if (task == null) {
                return;
            }

            modulePanel.openTask(task, (short)0, application.getGlobalPool().getUserIDCode(), -1, null, null, false);
        }
    }

    private void showPopupMenu(MouseEvent e) {
        // Called on both press and release because which of the two is the popup trigger depends
        // on the platform; every other event returns here.
        if (!e.isPopupTrigger()) {
            return;
        }

        Component component = e.getComponent();
        Point point = e.getPoint();

        RecurringTask task = getSelectedTask();

        ContextPopupMenu menu = new ContextPopupMenu();

        ActionMenuItem newItem = new ActionMenuItem(ActionFactory.createAction("Resources/Task/LocaleInfo", "New_Task...",
            "New_Task...", "NewTaskAction", this, true, false, false));
        ActionMenuItem openItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open",
            "Open...", "EditTaskAction", this), true);
        ActionMenuItem deleteItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Delete",
            "Delete...", "DeleteTaskAction", this), true);

        ActionMenuItem categoryItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Categories",
            "Categories...", "CategoryAction", this, true, false, false), true);

        // Mail actions
        ActionMenuItem forwardItem = new ActionMenuItem(ActionFactory.createAction(
          "Resources/MainPackage/LocaleInfo", "Forward_via_e-mail", "Forward_via_e-mail...",
          "ForwardAction", this), true);
        ActionMenuItem printItem = new ActionMenuItem(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Print", "Print...",
          "PrintAction", this), true);

        // Task actions
        ActionMenuItem assignItem = new ActionMenuItem(ActionFactory.createAction(
            "Resources/Task/LocaleInfo", "Assign_Task...",
             "AssignTaskAction", this));

        final ActionMenu statusMenu = new ActionMenu(
            "Resources/MainPackage/LocaleInfo", "Status", null, false);
        ButtonGroup statusGroup = new ButtonGroup();

        // One radio item per localized status string, all sharing the StatusAction command; an
        // item's position in the menu is the status value it stands for, and the item at the
        // task's status index is preselected when such an item exists.
        String[] statusStrings = LocaleResources.getStringArray("TaskStatusText");
        for (int i = 0; i < statusStrings.length; i++) {
            RadioMenuItem mi = new RadioMenuItem(ActionFactory.createAction(null, null, "StatusAction", this));
            mi.setText(statusStrings[i]);
            statusGroup.add(mi);
            statusMenu.add(mi);
        }

        // Build the menu
        menu.add(newItem);
        menu.add(openItem);
        menu.add(deleteItem);

        menu.add(new MenuSeparator());
        menu.add(assignItem);
        menu.add(statusMenu);

        menu.add(new MenuSeparator());
        menu.add(categoryItem);

        menu.add(new MenuSeparator());
        menu.add(forwardItem);
        menu.add(printItem);

        // Make sure item states reflect the selection
        openItem.setEnabled(task != null);
        // Delete, status, categories and assign also require a task that is not read-only; open,
        // forward and print need only a selection.
        deleteItem.setEnabled(task != null && !task.isReadOnly());
        statusMenu.setVisible(task != null && !task.isReadOnly());
        categoryItem.setEnabled(task != null && !task.isReadOnly());
        forwardItem.setEnabled(task != null);
        printItem.setEnabled(task != null);
        assignItem.setEnabled(task != null && !task.isReadOnly());

        // Set status
        if (task != null && statusMenu.getMenuComponentCount() > task.status) {
            ((RadioMenuItem)statusMenu.
                getMenuComponent(task.status)).setSelected(true);
        }

        PopupUtils.show(menu, component, point);
    }

    public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
    }

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();

		RecurringTask task = getSelectedTask();
		// The trimmed text is read and the field cleared, then a new task for the current user in
		// the first shown folder becomes pendingTask so the next reload selects it; it is sent
		// only when the subject is non-empty.
		if (action == "AddAction") {
			String subject = quickTaskField.getText().trim();
			((com.uvc.gui.HintTextField) quickTaskField).clearText();

			pendingTask = new RecurringTask(0, modulePanel.getCurrentUser().getUserCode(),
											modulePanel.getCurrentUser().getAccessType(),
											0, 0);
			pendingTask.folderCode = folders[0].getFolderCode();
			pendingTask.subject = subject;

			if (subject.length() > 0) {
				// Send the new task
				TaskData[] newTasks = new TaskData[] {pendingTask};

				// Tracked before the update is sent, so the list keeps showing it for up to five
				// seconds even when it falls outside the current view; the update uses code 10
				// with this panel as the last argument.
				trackAddedTask(pendingTask);
				modulePanel.updateTasks(newTasks, subject, 10, this);

				// Show message if the task's folder is not one of the shown folders
				if (modulePanel.findFolder(folders, pendingTask.folderCode, pendingTask.getUserCode(), RecordType.TASK) == null) {
					// Reached when findFolder finds no shown TASK folder for the new task's folder
					// code and user; the message puts the user's default task folder name in place
					// of %1, or an empty string when there is no default folder.
					GroupFolderData folder = modulePanel.getDefaultFolderForUser(pendingTask.getUserCode(), RecordType.TASK);
					String text = (folder != null) ? folder.toString() : "";
					String msg = StringUtils.replace(LocaleUtils.getString("Resources/LocaleInfo",
						"NewEntryAddedToNonActiveFolderWarning"), "%1", text);
					String title = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info");
					OptionDialog.showMessage(OptionDialog.getFrameForComponent(QuickTaskPanel.this), msg, title,
										OptionDialog.INFORMATION_MESSAGE, false);
				}
			}
		} else if (action == "NewTaskAction") {
			// New task opens an empty editor; Open and Assign open the selected task, with Assign
			// passing true as the last argument.
			modulePanel.openTask(null, (short)0,
              application.getGlobalPool().getUserIDCode(), -1, null, null, false);
		} else if (action == "EditTaskAction") {
			modulePanel.openTask(task, (short)0,
              application.getGlobalPool().getUserIDCode(), -1, null, null, false);
        } else if (action == "DeleteTaskAction") {
          if (task != null) {
			  modulePanel.deleteTasks(new TaskData[] {task});
          }
		} else if (action == "CategoryAction") {
			if (task != null) {
				modulePanel.editCategories(new TaskData[] {task}, OptionDialog.getFrameForComponent(QuickTaskPanel.this));
			}
		} else if (action == "AssignTaskAction") {
			modulePanel.openTask(task, (short)0,
              application.getGlobalPool().getUserIDCode(), -1, null, null, true);
        } else if (action == "StatusAction") {
            if (task == null) {
                return;
            }

            // The source item's parent is the status submenu's popup, and the index of its
            // selected radio item is sent as a string with code 11; for example, picking the third
            // status sends "2".
            JPopupMenu menu = (JPopupMenu)((JComponent)e.getSource()).getParent();
            for (int i = 0; i < menu.getComponentCount(); i++) {
                if (((RadioMenuItem)
                  menu.getComponent(i)).isSelected()) {
                    modulePanel.updateTasks(new TaskData[] {task},
                      Integer.toString(i), 11, null);
                    break;
                }
            }
		} else if (action == "PrintAction") {
			if (task == null) {
				return;
			}
			// The task reaches the printing panels as its code, user code, folder code, status and
			// task type.
			application.showPrintDialog(
			  OptionDialog.getFrameForComponent(this),
				modulePanel.getItemPrintingPreferencePanels(
				  new ModuleItemData[] {new ModuleItemData(task.getCode(), task.getUserCode(), task.getFolderCode(), task.status, task.taskType)}),
					false, null);
		} else if (action == "ForwardAction") {
			modulePanel.forwardTask(task);
		}
    }
}
