/*
 * Shows tasks as rows of a tree table, optionally grouped under header nodes, and turns edits in
 * its cells into task updates. buildRows takes the filtered task list from the TaskModulePanel.
 * Unless the current user is read-only, it puts an editable quick-entry row (task code 0) first.
 * It then hangs each task under one TaskNode per group value for the panel's grouping mode, or at
 * the top level when there is no group value. getCellValue renders the sixteen fixed columns from
 * a FolderNode's task and passes higher indexes to the host's custom fields. isEditable, together
 * with the editor components made in initEditors, decides what can change. setCellValue reads new
 * values from those shared editors, so initEditors must run before any edit arrives.
 */
package app.task;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.graphics.CheckMarkIcon;
import com.uvc.module.ModuleUtils;
import com.uvc.ui.ComponentCellEditor;
import com.uvc.gui.DateTimePicker;
import com.uvc.ui.GraphicsUtils;
import com.uvc.ui.PercentSlider;
import com.uvc.gui.StringListModel;
import com.uvc.gui.StyledComboBox;
import com.uvc.ui.UiTheme;
import com.uvc.ui.cell.CategoryListRenderer;
import com.uvc.ui.cell.CellStyle;
import com.uvc.ui.cell.CellValue;
import com.uvc.ui.table.ColumnInfo;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.gui.icons.IconLoader;
import com.uvc.ui.tree.AbstractTreeTableModel;
import com.uvc.ui.tree.SortKey;
import com.uvc.ui.tree.TreeLabel;
import com.uvc.ui.tree.TreeTableNode;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.Utils;

import common.ColorIcon;
import common.data.TaskData;
import shared.format.WorkFormat;

import resources.LocaleResources;

import java.awt.Color;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

class TaskTableModel2 extends AbstractTreeTableModel {
	/**
	 * Supplies the quick-entry text and the custom-field table used for columns past the fixed
	 * ones.
	 */
	private TaskPanel host;
	/**
	 * Provides the tasks, folders, users, filter, grouping mode and icon map, and receives every
	 * edit made in the table.
	 */
	private TaskModulePanel taskDataSource;
	private AbstractApplication application;
	
	/**
	 * Created by initEditors. setCellValue reads the chosen value straight from these components,
	 * so each must be the one installed as its column's editor.
	 */
	private StyledComboBox categoryCombo;
	private StyledComboBox priorityCombo;
	private StyledComboBox statusCombo;
	private PercentSlider percentSlider;
	DateTimePicker dateChooser;

	/**
	 * Array positions are the column indexes used by getColumnClass, isEditable, getCellValue and
	 * setCellValue, so reordering entries shifts every one of those switches. Indexes at or past
	 * its length are custom fields.
	 */
	final ColumnInfo[] columns = {new ColumnInfo("Resources/LocaleInfo", "", 35, false, 0, true, null, "Completed", "Completed", "Completed", -1), new ColumnInfo("Resources/Task/LocaleInfo", "Subject", 200, 10, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Priority", 10, 10, true), new ColumnInfo("Resources/Task/LocaleInfo", "Start_Date", 50, 10, false), new ColumnInfo("Resources/Task/LocaleInfo", "Due_Date", 25, 10, true), new ColumnInfo("Resources/MainPackage/LocaleInfo", "", 50, true, 10, true, null, "Categories", "Categories", "Categories", -1), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Linked_Contacts", 25, 10, false), new ColumnInfo("Resources/Task/LocaleInfo", "Task_Recipients", 25, 10, false), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Status", 25, 10, true), new ColumnInfo("Resources/Task/LocaleInfo", "%_Complete", 25, 10, false), new ColumnInfo("Resources/Task/LocaleInfo", "Completed_Date", 25, 10, false), new ColumnInfo("Resources/MainPackage/LocaleInfo", "Last_Modified", 50, 10, false), new ColumnInfo("Resources/Task/LocaleInfo", "", 25, false, 0, false, null, "Alert", "Alert", "Alert", -1), new ColumnInfo("Resources/MainPackage/LocaleInfo", "", 25, false, 0, true, null, "File_Attachments", "File_Attachments", "Attachments", 1), new ColumnInfo("Resources/Task/LocaleInfo", "Total_Work", 25, 10, false),  new ColumnInfo("Resources/Task/LocaleInfo", "Actual_Work", 25, 10, false)};
	/**
	 * Green check drawn in the first column for tasks whose status is 1.
	 */
	CheckMarkIcon iconSet;

	/**
	 * The first-column, alert and attachment cells are single instances returned for every
	 * matching row, so a change to one shows on all of them.
	 */
	private CellValue selectedCell;
	protected CellValue completedCell;
	private CellValue blankCell;
	private CellValue reminderCell;
	private CellValue attachmentCell;
	
	/**
	 * Serves only as the first column's editor. setCellValue toggles completion from the task's
	 * stored status, not from this box's state.
	 */
	private JCheckBox checkBox = new JCheckBox();
	/**
	 * Together these pick the one cell whose first column shows the selected icon in getCellValue.
	 */
	FolderNode selectedNode = null;
	int selectedColumn = -1;	
	/**
	 * Counts the tasks that passed the filter in the last buildRows. A task shown under several
	 * groups counts once.
	 */
	int taskCount = 0;

	TaskTableModel2(TaskModulePanel taskDataSource, TaskPanel host, AbstractApplication application) {
		// Tree root. The quick row, groups and ungrouped rows are all created with it as parent.
		super(new TreeTableNode("Root", null));
		this.host = host;
		this.taskDataSource = taskDataSource;
		this.application = application;

		iconSet = new CheckMarkIcon(false);
		iconSet.setColor(new Color(64, 192, 64));
		iconSet.setIconSize(16);

		// Header icons must be set before the cells below, because the alert and attachment cells
		// take their icons from these column entries.
		columns[0].icon = new ImageIcon(GraphicsUtils.getCheckImage(true));
		columns[5].icon = new ColorIcon(new Color(204, 204, 0), 14);
		columns[12].icon = new ImageIcon(getClass().getResource("/Icons/alarm.gif"));
		columns[13].icon = IconLoader.getIcon("Attached");

		blankCell = new CellValue("", null, 0);
		reminderCell = new CellValue("", new CellStyle(null, columns[12].icon), 1);
		attachmentCell = new CellValue("", new CellStyle(null, columns[13].icon), 1);
		completedCell = new CellValue("", new CellStyle(null, iconSet), 1);
		// Shown in the first column of the selected row when the task is not completed.
		selectedCell = new CellValue("", new CellStyle(null, UiTheme.createSelectedIcon(iconSet)), 0);
	}

	/**
	 * Builds the editor components and installs them on their columns. The start and due date
	 * columns share one picker, so setCellValue reads dateChooser for both.
	 */
	void initEditors(UiTheme theme) {
		categoryCombo = new StyledComboBox();
		priorityCombo = new StyledComboBox();
		statusCombo = new StyledComboBox();
		percentSlider = new PercentSlider();

		categoryCombo.setRenderer(new CategoryListRenderer(true, false));
		categoryCombo.setPopupWidth(350);
		percentSlider.setOrientation(SwingConstants.HORIZONTAL);
		percentSlider.setValuePainted(true);
		percentSlider.setOpaque(false);

		DefaultCellEditor editor = new DefaultCellEditor(checkBox);
		columns[0].editor = editor;

		StringListModel priorityModel = new StringListModel(LocaleResources.getStringArray("TaskPriorityText"), true);
		// The row count equals the number of priority labels, so the popup lists every priority
		// without scrolling.
		priorityCombo.setMaximumRowCount(LocaleResources.getStringArray("TaskPriorityText").length);
		priorityCombo.setModel(priorityModel);

		StringListModel statusModel = new StringListModel(LocaleResources.getStringArray("TaskStatusText"), true);
		statusCombo.setModel(statusModel);

		columns[2].editor = new DefaultCellEditor(priorityCombo);

		columns[5].editor = new DefaultCellEditor(categoryCombo);

		columns[8].editor = new DefaultCellEditor(statusCombo);

		ComponentCellEditor sliderEditor = new ComponentCellEditor(percentSlider, true);
		columns[9].editor = sliderEditor;

		dateChooser = new DateTimePicker(theme);
		dateChooser.setCompact(true);
		ComponentCellEditor dateEditor = new ComponentCellEditor(dateChooser, true);
		columns[3].editor = dateEditor;
		columns[4].editor = dateEditor;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int column) {
		return columns[column].toString();
	}

	/**
	 * The subject column holds the node's TreeLabel, the percent column a Float for the slider,
	 * and every other column a CellValue, matching what getCellValue returns.
	 */
	public Class getColumnClass(int column) {
		if (column == 1) {
			return TreeLabel.class;
		} else if (column == 9) {
			return Float.class;
		} else {
			return CellValue.class;
		}
	}

	/**
	 * Recurses up through the parents while counting depth in arrayLevel. It allocates the array
	 * once the parent is null, then fills it on the way back. For C under B under top node A, the
	 * calls run C (level 1), B (2), A (3), then null with 3 allocates three slots. A, B and C then
	 * land at 3-3, 3-2 and 3-1, that is 0, 1 and 2. A null node at level 0 yields null.
	 */
	public Object[] buildPath(Object node, int arrayLevel) {
		Object[] path;
		if (node == null) {
			if (arrayLevel == 0) {
				return null;
			} else {
				path = new Object[arrayLevel];
			}
		} else {
			arrayLevel++;
			TreeTableNode parent;
			if (node instanceof FolderNode) {
				parent = ((FolderNode) node).getParentNode();
			} else {
				parent = ((TreeTableNode) node).getParentNode();
			}
			path = buildPath(parent, arrayLevel);
			path[path.length - arrayLevel] = node;
		}
		return path;
	}

	public TreeTableNode getRootNode() {
		return (TreeTableNode) getRoot();
	}

	/**
	 * Depth-first search. TreeTableNode children are group nodes and are searched into; any other
	 * child is taken as a FolderNode. A null task matches the quick-entry row (id 0).
	 */
	FolderNode findNode(TaskData task, TreeTableNode node) {
		for (Object child : node.getChildren()) {
			if (child instanceof TreeTableNode) {
				FolderNode folderNode = findNode(task, (TreeTableNode) child);
				if (folderNode != null) return folderNode;
			} else if ((task == null && ((FolderNode) child).task.getCode() == 0) || (task != null && ((FolderNode) child).task.getCode() == task.getCode())) {
				return (FolderNode) child;
			}
		}
		return null;
	}
	
	/**
	 * Searches the top-level list for a TaskNode with the same key. The key is its name when
	 * groupId is non-empty and its display text otherwise; FolderNode entries are skipped. On a
	 * miss, a new group with the root as parent is appended. So compare is kept only from the task
	 * that first creates the group.
	 */
	private TaskNode findOrCreateGroup(ArrayList list, String groupId, String groupName, Comparable compare) {
		for (Object item : list) {
			if (item instanceof TaskNode) {
				if (groupId != null && groupId.length() != 0) {
					if (((TaskNode) item).name.equals(groupId)) {
						return (TaskNode) item;
					}
				} else {
					if (item.toString().equals(groupName)) {
						return (TaskNode) item;
					}
				}
			}
		}
		TaskNode tn = new TaskNode(this, groupId, groupName, compare, getRootNode());
		list.add(tn);
		return tn;
	}

	int getTaskCount() {
		return taskCount;
	}

	/**
	 * The first folder that contains the task supplies both colors, with the background made
	 * partly transparent at alpha 192. Whatever is still null is then taken from the first user
	 * whose code matches the task's owner, so a folder text color can pair with a user background.
	 */
	private void applyColors(GroupFolderData[] folders, UserInfoData[] users, FolderNode node) {
		Color color = null;
		Color textColor = null;
		for (int i = 0; i < folders.length; i++) {
			if (node.task.isInFolder(folders[i])) {
				textColor = folders[i].getTextColor();
				color = folders[i].getColor();
				if (color != null) color = GraphicsUtils.withAlpha(color, 192);
				break;
			}
		}

		if (color == null || textColor == null) {
			for (int i = 0; i < users.length; i++) {
				if (users[i].getUserCode() == node.task.getUserCode()) {
					if (textColor == null) textColor = users[i].getTextColor();
					if (color == null) {
						color = users[i].getColor();
						if (color != null) color = GraphicsUtils.withAlpha(color, 192);
					}
					break;
				}
			}
		}

		// Reached with both colors null too, when neither folders nor users supply one.
		node.applyStyle(taskDataSource.iconMap, color, textColor);
	}

	/**
	 * Rebuilds the top-level list and taskCount on each call. The list holds the quick row, group
	 * nodes and ungrouped task rows in creation order. Each task is added once per group name, so
	 * a task with two categories becomes two FolderNodes under two groups.
	 */
	ArrayList buildRows(int groupBy) {
		taskCount = 0;
		ArrayList rootNodes = new ArrayList();

		// The quick row has code 0, which findNode, isEditable, getCellValue and getSortKey all
		// treat as this row.
		if (!taskDataSource.isCurrentUserReadOnly()) {
			RecurringTask quickTask = new RecurringTask(0, taskDataSource.getCurrentUser().getUserCode(), taskDataSource.getCurrentUser().getAccessType(), 0, 0);
			quickTask.subject = host.getQuickTaskText();
			FolderNode quickTaskNode = new FolderNode(quickTask, getRootNode());
			quickTaskNode.applyStyle(taskDataSource.iconMap, null, null);
			rootNodes.add(quickTaskNode);
		}

		GroupFolderData[] folders = taskDataSource.getFolders();
		UserInfoData[] users = taskDataSource.getUsers();
		Calendar calendar = Calendar.getInstance();
		// Midnight today, built from year, month and day only, used as the reference date for the
		// panel's filter.
		Date todayMidnight = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTime();

		// One style instance shared by every group that gets no icon of its own.
		CellStyle defaultCellSetup = new CellStyle(null, null, null, null, true, true);
		// Month-and-year text for past dates that formatDueDate has no relative name for.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");

		if (folders != null) {
			List vector = taskDataSource.getTasks();
			ModuleUtils.populateModuleDataVector(vector, ModuleType.TASK, application.getModuleItemHandlers(5), null, taskDataSource);
			for (TaskData task : (List<TaskData>) vector) {
				// A task is shown only if it passes both the panel's filter against todayMidnight
				// and its isDataFound check.
				if (task.isDueOn(taskDataSource.getFilter(), todayMidnight) && taskDataSource.isDataFound(ModuleType.TASK, task)) {
					taskCount++;
					String[] groupIds = null;
					String[] groupNames = null;
					Comparable[] groupIdNumbers = null;
					// Set for the no-value groups (N/A or no due date). Those groups are flagged
					// placeholder and held at a fixed end by getSortKey.
					boolean ignoreColumnValueInGroupID = false;
					GroupFolderData folder = null;
					if (taskDataSource.getGroupBy() == 1 && task.getCategories() != null && task.getCategories().length() > 0) {
						// Semicolons become spaces, then the text is split on commas, giving one
						// group per category.
						groupNames = StringUtils.split(StringUtils.replace(task.getCategories(), ";", " "), ',');
					} else if (taskDataSource.getGroupBy() == 2) {
						if (task.getLinkedContacts() != null && task.getLinkedContacts().length() > 0) {
							groupNames = StringUtils.split(task.getLinkedContacts(), ';');
						} else {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "N/A")};
							ignoreColumnValueInGroupID = true;
						}
					} else if (taskDataSource.getGroupBy() == 3) {
						// The task type is both the group key and its sort value. Types other than
						// 0, 1 and 5 all share the project task group label.
						groupIds = new String[]{Integer.toString(task.taskType)};
						groupIdNumbers = new Comparable[]{(int) task.taskType};
						if (task.taskType == 0) {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "Short_Term")};
						} else if (task.taskType == 1) {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "Long_Term")};
						} else if (task.taskType == 5) {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "Project_Task")};
						} else {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "Project_Task_Group")};
						}
					} else if (taskDataSource.getGroupBy() == 4) {
						if (task.getRecipients().length() > 0) {
							groupNames = StringUtils.split(task.getRecipients(), ';');
						} else {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "N/A")};
							ignoreColumnValueInGroupID = true;
						}
					} else if (taskDataSource.getGroupBy() == 5) {
						RecordType recordType = ModuleUtils.getRecordTypeFromTableRef(task.taskType);
						// A task whose owner differs from its creator is looked up with the
						// assigned-task record type.
						if (task.getUserCode() != task.getCreatorCode()) recordType = RecordType.ASSIGNEDTASK;
						folder = taskDataSource.findFolder(taskDataSource.getFolders(), task.getFolderCode(), task.getUserCode(), recordType);
						// Without a matching folder groupNames stays null and the task is added
						// ungrouped at the top level.
						if (folder != null) {
							// The key joins owner, folder code and record type, so same-named
							// folders of different owners stay separate groups.
							groupIds = new String[]{task.getUserCode() + "_" + task.getFolderCode() + "_" + recordType};
							groupNames = new String[]{folder.toString()};
						}
					} else if (taskDataSource.getGroupBy() == 6) {
						groupIds = new String[]{Integer.toString(task.priority)};
						groupIdNumbers = new Comparable[]{(int) task.priority};
						// An out-of-range priority falls back to the label at index 1, as
						// getCellValue does.
						if (task.priority < LocaleResources.getStringArray("TaskPriorityText").length) {
							groupNames = new String[]{LocaleResources.getStringArray("TaskPriorityText")[task.priority]};
						} else {
							groupNames = new String[]{LocaleResources.getStringArray("TaskPriorityText")[1]};
						}
					} else if (taskDataSource.getGroupBy() == 7) {
						groupIds = new String[]{Integer.toString(task.status)};
						groupIdNumbers = new Comparable[]{(int) task.status};
						// An out-of-range status falls back to the first status label.
						if (task.status < LocaleResources.getStringArray("TaskStatusText").length) {
							groupNames = new String[]{LocaleResources.getStringArray("TaskStatusText")[task.status]};
						} else {
							groupNames = new String[]{LocaleResources.getStringArray("TaskStatusText")[0]};
						}
					} else if (taskDataSource.getGroupBy() == 8) {
						if (task.getStartDate() != null) {
							// Date groupings have no groupIds, so tasks are keyed by the relative
							// label. Every task labelled, for example, Tomorrow shares one group,
							// whose sort value is the date of the task that created it.
							groupNames = new String[]{formatDueDate(task.getStartDate(), false, dateFormat)};
							groupIdNumbers = new Comparable[]{task.getStartDate()};
						} else {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "N/A")};
							ignoreColumnValueInGroupID = true;
						}
					} else if (taskDataSource.getGroupBy() == 9) {
						if (task.getDueDate() != null) {
							// Only the due-date grouping passes true, which turns on the overdue
							// label for past days.
							groupNames = new String[]{formatDueDate(task.getDueDate(), true, dateFormat)};
							groupIdNumbers = new Comparable[]{task.getDueDate()};
						} else {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "No_due_date")};
							ignoreColumnValueInGroupID = true;
						}
					} else if (taskDataSource.getGroupBy() == 10) {
						if (task.getCompletedDate() != null) {
							groupNames = new String[]{formatDueDate(task.getCompletedDate(), false, dateFormat)};
							groupIdNumbers = new Comparable[]{task.getCompletedDate()};
						} else {
							groupNames = new String[]{LocaleUtils.getString("Resources/Task/LocaleInfo", "N/A")};
							ignoreColumnValueInGroupID = true;
						}
					}

					if (groupNames != null) {
						for (int i = 0; i < groupNames.length; i++) {
							// Groups are keyed by the groupIds entry when present and by display
							// text otherwise, so groups with the same label stay apart when their
							// keys differ; task types other than 0, 1 and 5 share one label but
							// form separate groups.
							TaskNode rootNode = findOrCreateGroup(rootNodes, groupIds == null ? null : groupIds[i], groupNames[i], groupIdNumbers == null ? null : groupIdNumbers[i]);
							// Once any task marks a group as a no-value group, it stays flagged.
							if (ignoreColumnValueInGroupID) rootNode.placeholder = true;
							FolderNode taskNode = new FolderNode(task, rootNode);
							applyColors(folders, users, taskNode);
							// A group's style is fixed by the first task added to it.
							if (rootNode.cellStyle == null) {
								if (taskDataSource.getGroupBy() == 1) {
									// The icon comes from the categories in the panel's list that
									// match the group name.
									rootNode.cellStyle = new CellStyle(null, null, CategoryData.getIcon(CategoryData.getCategoriesFromString(taskDataSource.getCategoryList(), rootNode.toString(), true), 60, 16), null, true, true);
								} else if (taskDataSource.getGroupBy() == 5 && folder != null) {
									rootNode.cellStyle = new CellStyle(null, null, folder.getIcon(), null, true, true);
								} else {
									rootNode.cellStyle = defaultCellSetup;
								}
							}
							rootNode.getChildren().add(taskNode);
						}
					} else {
						// Without a group name, the task becomes its own top-level row.
						FolderNode ungroupedNode = new FolderNode(task, getRootNode());
						applyColors(folders, users, ungroupedNode);
						rootNodes.add(ungroupedNode);
					}
				}
			}
		}
		return rootNodes;
	}

	/**
	 * Checks, in order: today; overdue (only when noDueDate is true and the day is before now);
	 * yesterday; tomorrow; the same week number of the same year; the next week number of the same
	 * year. Otherwise it returns the later-than-next-week label for future days or month and year
	 * for past ones. For example, a date three days back in the current week gives Overdue_tasks
	 * with true but ThisWeek with false.
	 */
	private String formatDueDate(Date date, boolean noDueDate, DateFormat dateFormat) {
		// Hours, minutes and seconds are cleared below, so comparisons treat the task date as the
		// start of its day. A time earlier today is still caught first by the same-day test.
		Calendar taskCalendar = Calendar.getInstance();
		taskCalendar.setTime(date);
		// Milliseconds are left as they were.
		taskCalendar.set(Calendar.HOUR_OF_DAY, 0);
		taskCalendar.set(Calendar.MINUTE, 0);
		taskCalendar.set(Calendar.SECOND, 0);
		Calendar systemCalendar = Calendar.getInstance();
		if (Utils.isSameDay(taskCalendar, systemCalendar)) {
			return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Today");
		} else if (noDueDate && taskCalendar.before(systemCalendar)) {
			return LocaleUtils.getString("Resources/Task/LocaleInfo", "Overdue_tasks");
		} else {
			Calendar tomorrowCalendar = (Calendar) systemCalendar.clone();
			Calendar yesterdayCalendar = (Calendar) systemCalendar.clone();
			yesterdayCalendar.add(Calendar.DAY_OF_MONTH, -1);
			tomorrowCalendar.add(Calendar.DAY_OF_MONTH, 1);
			if (Utils.isSameDay(taskCalendar, yesterdayCalendar)) {
				return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Yesterday");
			} else if (Utils.isSameDay(taskCalendar, tomorrowCalendar)) {
				return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Tomorrow");
			} else if (systemCalendar.get(Calendar.YEAR) == taskCalendar.get(Calendar.YEAR) && systemCalendar.get(Calendar.WEEK_OF_YEAR) == taskCalendar.get(Calendar.WEEK_OF_YEAR)) {
				return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "ThisWeek");
			} else if (systemCalendar.get(Calendar.YEAR) == taskCalendar.get(Calendar.YEAR) && systemCalendar.get(Calendar.WEEK_OF_YEAR) + 1 == taskCalendar.get(Calendar.WEEK_OF_YEAR)) {
				return LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "NextWeek");
			} else {
				// Past dates that matched nothing above show month and year from dateFormat.
				return taskCalendar.after(systemCalendar) ? LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "LaterThanNextWeek") : dateFormat.format(date);
			}
		}
	}

	/**
	 * Only the first column expands, and only where isEditable allows it.
	 */
	public boolean isExpandable(Object o, int column) {
		return isEditable(o, column) && column == 0;
	}

	/**
	 * Only FolderNode rows are editable. The quick row allows just its subject, and only for a
	 * user who is not read-only. A task that is not read-only may edit columns 0 to 5, 8 and 9
	 * when its owner is its creator or bit 0x10 of flags is set; otherwise only columns 0, 8 and
	 * 9. Linked contacts, recipients and all later columns are never editable.
	 */
	public boolean isEditable(Object o, int column) {
		if (!(o instanceof FolderNode)) return false;
		TaskData task = ((FolderNode) o).task;
		if (column == 1 && task.getCode() == 0 && !taskDataSource.isCurrentUserReadOnly()) {
			return true;
		}
		if ((column <= 5 || column == 8 || column == 9) && task.getCode() != 0) {
			if (((task.getUserCode() == task.getCreatorCode() || (task.flags & 0X10) > 0) && !task.isReadOnly()) || ((column == 0 || column == 8 || column == 9) && !task.isReadOnly())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Group nodes appear only in the subject column. For the quick row, every column after the
	 * subject is an empty cell in the row's style. Columns past the fixed array are read from the
	 * task's custom field XML.
	 */
	public Object getCellValue(Object o, int column) {
		if (o == null) {
			return null;
		}
		if (o instanceof TreeTableNode) {
			return column == 1 ? o : null;
		}
		FolderNode folderNode = (FolderNode) o;
		if (folderNode.task.getCode() == 0 && column > 1) {
			CellValue cell = new CellValue("", folderNode.cellStyle, null);
			return cell;
		} else if (column >= columns.length) {
			return host.columnTable.getCustomFieldValue(column, folderNode.task.getCustomFieldsXml(), folderNode.cellStyle);
		} else {
			switch (column) {
			case 0:
				if (folderNode.task.getCode() == 0) {
					return null;
				}
				// Completed status takes precedence over the selection icon.
				if (folderNode.task.status == 1) {
					return completedCell;
				} else if (selectedNode == folderNode && selectedColumn == column) {
					return selectedCell;
				} else {
					return blankCell;
				}
			case 1:
				return folderNode.label;
			case 2:
				// A copy is made so the priority icon does not land on the row's shared style. The
				// raw priority goes into the cell alongside the label.
				CellStyle cell = new CellStyle(folderNode.cellStyle);
				CellValue pcell;
				if (folderNode.task.priority < LocaleResources.getStringArray("TaskPriorityText").length) {
					pcell = new CellValue(LocaleResources.getStringArray("TaskPriorityText")[folderNode.task.priority], cell, (int) folderNode.task.priority);
				} else {
					pcell = new CellValue(LocaleResources.getStringArray("TaskPriorityText")[1], cell, (int) folderNode.task.priority);
				}
				cell.icon = (Icon) taskDataSource.iconMap.get("PriorityIcon" + folderNode.task.priority);
				return pcell;
			case 3:
				CellStyle startDateStyle = folderNode.cellStyle;
				// Recurring tasks get the repeat icons on a copy of the row style, leaving other
				// cells of the row unchanged.
				if (folderNode.task.recurrenceType > 0) {
					startDateStyle = new CellStyle(folderNode.cellStyle);
					startDateStyle.printIcon = (Icon) taskDataSource.iconMap.get("PrintRepeatIcon");
					startDateStyle.icon = (Icon) taskDataSource.iconMap.get("RepeatIcon");
				}
				return folderNode.createDateCell(folderNode.task.getStartDate(), startDateStyle);
			case 4:
				CellStyle dueDateStyle = folderNode.cellStyle;
				// The alert icon moves into the due date cell only while the alert column is
				// hidden, so a reminder stays visible.
				if (folderNode.task.reminder > 0 && columns[12].hidden) {
					dueDateStyle = new CellStyle(folderNode.cellStyle);
					dueDateStyle.icon = (Icon) taskDataSource.iconMap.get("AlertIcon");
				}
				return folderNode.createDateCell(folderNode.task.getDueDate(), dueDateStyle);
			case 5:
				CellValue categories = new CellValue(folderNode.task.getCategories(), folderNode.cellStyle, null);
				// Null or empty categories keep the row style; otherwise a copy carries the
				// category icon.
				if (folderNode.task.getCategories() != null && folderNode.task.getCategories().length() > 0) {
					categories.style = new CellStyle(folderNode.cellStyle);
					categories.style.icon = CategoryData.getIcon(CategoryData.getCategoriesFromString(taskDataSource.getCategoryList(), folderNode.task.getCategories(), false), 60, 16);
				}
				return categories;
			case 6:
				return new CellValue(folderNode.task.getLinkedContacts(), folderNode.cellStyle, null);
			case 7:
				CellValue recipients = new CellValue(folderNode.task.getRecipients(), folderNode.cellStyle, null);
				return recipients;
			case 8:
				CellValue statusCell;
				if (folderNode.task.status < LocaleResources.getStringArray("TaskStatusText").length) {
					statusCell = new CellValue(LocaleResources.getStringArray("TaskStatusText")[folderNode.task.status], folderNode.cellStyle, (int) folderNode.task.status);
				} else {
					statusCell = new CellValue(LocaleResources.getStringArray("TaskStatusText")[0], folderNode.cellStyle, (int) folderNode.task.status);
				}
				return statusCell;
			case 9:
				// Returns a Float to match getColumnClass for the slider column.
				return folderNode.task.getCode() == 0 ? null : new Float(folderNode.task.getPercentComplete());
			case 10:
				return folderNode.createDateCell(folderNode.task.getCompletedDate(), folderNode.cellStyle);
			case 11:
				return folderNode.createDateCell(folderNode.task.getLastOccurred(), folderNode.cellStyle);
			case 12:
				if (folderNode.task.reminder > 0) {
					return reminderCell;
				}
				return blankCell;
			case 13:
				if (folderNode.task.hasAttachments()) {
					return attachmentCell;
				}
				return blankCell;
			case 14:
				// The formatted work text is paired with the raw amount.
				CellValue plannedDuration = new CellValue(WorkFormat.formatWork(folderNode.task.totalWork), folderNode.cellStyle, folderNode.task.totalWork);
				return plannedDuration;
			case 15:
				CellValue actualDuration = new CellValue(WorkFormat.formatWork(folderNode.task.actualWork), folderNode.cellStyle, folderNode.task.actualWork);
				return actualDuration;
			default:
				return "";
			}
		}
	}

	/**
	 * Reads the new value from the column's editor component, not from value except for the
	 * subject, and skips the update when nothing changed. Group nodes are ignored.
	 */
	public void setCellValue(Object value, Object node, int column) {
		if (node instanceof TreeTableNode) {
			return;
		}
		FolderNode folderNode = (FolderNode) node;
		Date date;
		Calendar calendar;
		switch (column) {
		case 0:
			if (folderNode.task.getCode() != 0) {
				// Toggles completion: status 1 goes back to 0 and any other status becomes 1. It
				// uses the same update code as the status column.
				taskDataSource.updateTasks(new TaskData[]{folderNode.task}, folderNode.task.status != 1 ? "1" : "0", 11, host);
			}
			break;
		case 1:
			String name = value.toString();
			// Empty or unchanged subjects are ignored.
			if (name.length() != 0 && !name.equals(folderNode.label.text)) {
				// Naming the quick row fills in a new task: label, subject, and folder. The folder
				// is the creator's default task folder when that folder exists and is writable,
				// otherwise 0.
				if (folderNode.task.getCode() == 0) {
					folderNode.label.text = name;
					folderNode.label.displayText = name;
					folderNode.task.subject = name;
					folderNode.task.folderCode = 0;
					GroupFolderData folder = taskDataSource.getDefaultFolderForUser(folderNode.task.getCreatorCode(), GroupFolderData.RecordType.TASK);
					if (folder != null && !folder.isReadOnly()) {
						folderNode.task.folderCode = folder.getFolderCode();
					}
				}
				taskDataSource.updateTasks(new TaskData[]{folderNode.task}, name, 10, host);
			}
			break;
		case 2:
			int priority = priorityCombo.getSelectedIndex();
			if (priority != folderNode.task.priority) {
				taskDataSource.updateTasks(new TaskData[]{folderNode.task}, Integer.toString(priority), 12, host);
			}
			break;
		case 3:
			calendar = dateChooser.getDate();
			if (calendar != null) {
				date = calendar.getTime();
				if (!date.equals(folderNode.task.getStartDate())) {
					// The old date is saved before the new one is set and is passed along with the
					// updated task.
					Date startDate = folderNode.task.getStartDate();
					folderNode.task.setStartDate(calendar.getTime());
					taskDataSource.updateTaskDates(new TaskData[]{folderNode.task}, startDate, false);
				}
			}
			break;
		case 4:
			calendar = dateChooser.getDate();
			if (calendar != null) {
				date = calendar.getTime();
				if (!date.equals(folderNode.task.getDueDate())) {
					Date dueDate = folderNode.task.getDueDate();
					folderNode.task.setDueDate(calendar.getTime());
					taskDataSource.updateTaskDates(new TaskData[]{folderNode.task}, dueDate, false);
				}
			}
			break;
		case 5:
			RecipientRef category = (RecipientRef) categoryCombo.getSelectedItem();
			// If nothing is selected, the task is left as it is.
			if (category == null) {
				return;
			}
			// Passes the opposite of the item's checked state, so picking a category switches it
			// on or off for the task.
			taskDataSource.updateCategories(new TaskData[]{folderNode.task}, category.toString(), !category.isChecked());
			break;
		case 8:
			int statusValue = statusCombo.getSelectedIndex();
			if (statusValue != folderNode.task.status) {
				taskDataSource.updateTasks(new TaskData[]{folderNode.task}, Integer.toString(statusValue), 11, host);
			}
			break;
		case 9:
			int percent = percentSlider.getValue();
			// The stored percent is truncated to int before comparing with the slider.
			if (percent != (int) folderNode.task.getPercentComplete()) {
				taskDataSource.updateTasks(new TaskData[]{folderNode.task}, Integer.toString(percent), 15, host);
			}
			break;
		default:
		}
	}

	// Keeps the quick-entry row and "no value" groups at fixed ends regardless of sort direction.
	@Override
	public Object getSortKey(Object o, int column, boolean multiColumnSort, boolean secondarySort) {
		// The quick row and placeholder groups get opposite fixed keys, and multiColumnSort swaps
		// them. Column -1 sorts tasks by recipients and groups by 0. Any other column sorts by its
		// cell value.
		if (secondarySort) {
			return super.getSortKey(o, column, multiColumnSort, secondarySort);
		} else if (o instanceof FolderNode && ((FolderNode) o).task.getCode() == 0) {
			return multiColumnSort ? new SortKey(1) : new SortKey(-1);
		} else if (o instanceof TaskNode && ((TaskNode) o).placeholder) {
			return multiColumnSort ? new SortKey(-1) : new SortKey(1);
		} else if (column == -1) {
			return o instanceof FolderNode ? ((FolderNode) o).task.getRecipients() : 0;
		} else {
			return getCellValue(o, column);
		}
	}

	@Override
	public boolean equals(Object anObject) {
		// Returns false for every argument, so this model is never equal to any object, itself
		// included.
		return false;
	}

}
