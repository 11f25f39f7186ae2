/*
 * Preference page for the task dashboard, letting the user tick which task folders feed the
 * dashboard and pick one of six task views. initializeComponents lays out a button strip above a
 * check tree, fills the tree through refreshTree, and builds the view buttons with the stored view
 * type preselected. Clicks on the view buttons reach actionPerformed, which updates viewType and
 * the modified flag. doOk then collects the checked folder nodes and saves them under
 * SelectedDashboardTaskFolders. It writes DashboardTaskViewType only when the view changed, saves
 * the user data and asks the host to refresh its preference folders.
 */
package app.prefs.tasks;

import common.FolderDataSource;
import common.FolderTreePanel;

import app.task.QuickTaskPanel;
import app.task.TaskModulePanel;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.widgets.BasePanel;
import com.uvc.widgets.ScrollTitleDecorator;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.gui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.ButtonStripHandlerInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultTreeModel;

import resources.LocaleResources;

public class TaskDashboardPanel extends AbstractPreferencePanel implements ActionListener {

	private TaskModulePanel repository;
	private QuickTaskPanel host;
	private FolderDataSource dataManager;
	private AbstractApplication application;
	private FolderTreePanel folderTree;
	/**
	 * Current user's ID code, read once in the constructor; refreshTree uses it to fetch the
	 * default folders and the folder list, so every refresh uses the user that was current at
	 * construction.
	 */
	private int userCode;
	/**
	 * Holds the view read from the stored properties so that doOk can skip writing a value that
	 * did not change.
	 */
	private int initialViewType;
	private int viewType;
	/**
	 * Six buttons indexed by view type; the array index, not the position in the strip, is the
	 * value that gets stored.
	 */
	private AbstractButton[] viewButtons;

	private JScrollPane scrollPane;
	private JPanel buttonPanel;

	/**
	 * Set only by actionPerformed when a view is chosen, and reported through isModified for
	 * option 1.
	 */
	private boolean modified = false;
	private ResourceBundle bundle = LocaleResources.getBundle("Resources/Task/LocaleInfo");

	public TaskDashboardPanel(TaskModulePanel repository, QuickTaskPanel host, FolderDataSource dataManager,
			AbstractApplication application) {
		super();
		this.repository = repository;
		this.host = host;
		this.dataManager = dataManager;
		this.application = application;
		userCode = this.application.getGlobalPool().getUserIDCode();
	}

	private void buildLayout() {
		// ------------------------------------
		// Create components
		// ------------------------------------

		scrollPane = new JScrollPane();
		buttonPanel = new BasePanel();

		// ------------------------------------
		// Create layout for this panel
		// ------------------------------------

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// ------------------------------------
		// Create and add components to this panel
		// ------------------------------------

		// Add folder tree scroll panel
		c.gridx = 0;
		// The tree sits in row 8 and the button panel in row 1; GridBagLayout orders rows by gridy
		// and gives empty rows no space, so the buttons appear directly above the tree.
		c.gridy = 8;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		// Only the tree has vertical weight, so it takes all extra height.
		c.weighty = 1.0;
		c.insets = new Insets(10, 10, 10, 10);
		this.add(scrollPane, c);

		buttonPanel.setLayout(new BorderLayout());
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		c.insets = new Insets(10, 10, 0, 10);
		this.add(buttonPanel, c);
	}

	protected void initializeComponents() {
		buildLayout();

		// ------------------------------------
		// Create "Show Live Tasks for" area
		// ------------------------------------

		// Set component label/name/caption/tooltip
		ScrollTitleDecorator loc = new ScrollTitleDecorator(false, "Resources/Task/LocaleInfo",
				"Show_Live_Tasks_for");
		loc.install(scrollPane);

		folderTree = new FolderTreePanel("Task", scrollPane);
		scrollPane.setViewportView(folderTree);
		folderTree.setApplication(this.application);
		// folderTree must be assigned before this call, because refreshTree reads its root node
		// and replaces its model.
		refreshTree();

		// Runs after buildLayout because it adds into buttonPanel and reads that panel's
		// orientation.
		buildViewButtons();
		buttonPanel.setBorder(new TitledBorder(com.uvc.style.BorderStyles.titleBorder(),
				LocaleUtils.getString("Resources/Task/LocaleInfo", "Type")));

		// parentDialog must already be set when initializeComponents runs.
		this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
		this.validate();
	}

	private void buildViewButtons() {
		BasePanel tlp = new BasePanel();
		tlp.setLayout(new java.awt.GridLayout(1, 0));
		// Orientation decides the edge flags passed for the first and last buttons, and the order
		// in which they go into a supplied strip.
		boolean ltr = buttonPanel.getComponentOrientation().isLeftToRight();

		// Get the button strip handler interface
		ButtonStripHandlerInterface bsh = SwingPluggableExtensions.getHandler();

		// Get the button strip container; if there is none, use the temp panel
		// created above
		JComponent bsc = bsh.getContainer();
		if (bsc == null)
			bsc = tlp;

		// Add the button strip container to the top panel where the top-level
		// tabbed buttons are located
		buttonPanel.add(bsc, 0);

		// Add buttons to button strip container
		viewButtons = new AbstractButton[6];
		// The two booleans after the icon are swapped between the first and last buttons according
		// to ltr; the four middle buttons pass false for both.
		viewButtons[0] = bsh.addButton("Resources/Task/LocaleInfo", "Active_tasks", null, ltr, !ltr, this,
				true, true);
		viewButtons[1] = bsh.addButton("Resources/Task/LocaleInfo", "All_tasks", null, false, false, this,
				true, true);
		viewButtons[2] = bsh.addButton("Resources/Task/LocaleInfo", "Active_+_On_hold", null, false, false,
				this, true, true);
		viewButtons[3] = bsh.addButton("Resources/Task/LocaleInfo", "Next_7_days", null, false, false, this,
				true, true);
		viewButtons[4] = bsh.addButton("Resources/Task/LocaleInfo", "Overdue_tasks", null, false, false,
				this, true, true);
		viewButtons[5] = bsh.addButton("Resources/Task/LocaleInfo", "Completed_tasks", null, !ltr, ltr,
				this, true, true);

		// The fallback grid panel always takes the buttons in array order. A container supplied by
		// the handler gets them in reverse under right-to-left, so the strip reads mirrored.
		if (ltr || bsc == tlp) {
			for (int i = 0; i < viewButtons.length; i++)
				bsc.add(viewButtons[i]);
		} else {
			for (int i = viewButtons.length - 1; i >= 0; i--)
				bsc.add(viewButtons[i]);
		}

		viewButtons[0].setToolTipText(LocaleUtils.getString("Resources/Task/LocaleInfo", "ViewActiveTasks"));
		viewButtons[1].setToolTipText(LocaleUtils.getString("Resources/Task/LocaleInfo", "ViewAllTasks"));
		viewButtons[2].setToolTipText(LocaleUtils.getString("Resources/Task/LocaleInfo", "ViewActiveOnHold"));
		viewButtons[3].setToolTipText(LocaleUtils.getString("Resources/Task/LocaleInfo", "ViewNext7Days"));
		viewButtons[4].setToolTipText(LocaleUtils.getString("Resources/Task/LocaleInfo", "ViewOverdueTasks"));
		viewButtons[5].setToolTipText(
				LocaleUtils.getString("Resources/Task/LocaleInfo", "ViewCompletedTasks"));

		// The stored value is a comma list, and only its first field is used as the view index.
		// With nothing stored, the default gives strs[0] = "0", the Active tasks button. A
		// non-numeric first field parses to 0.
		String[] strs = StringUtils.split(
				dataManager.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).getValue(null,
						"DashboardTaskViewType", "0,1,1,1"),
				',');
		if (strs.length > 0)
			initialViewType = viewType = NumberUtils.parseInt(strs[0], 0);
		// The button is taken from the array, so a strip added in reverse selects the same view. A
		// stored value outside the array's range throws ArrayIndexOutOfBoundsException.
		AbstractButton viewButton = viewButtons[viewType];
		if (!viewButton.isSelected())
			viewButton.setSelected(true);
	}

	/**
	 * Redraws the folder tree.
	 */
	void refreshTree() {
		// The tree is built for one user, the current one, though the loop below works for a list
		// of any length.
		UserInfoData[] userList = { repository.getMyUserInfo() };
		GroupFolderData[] systemFolders = {
				dataManager.getDefaultFolder(
						GroupFolderData.RecordType.ASSIGNEDTASK, userCode, 130),
				dataManager.getDefaultFolder(
						GroupFolderData.RecordType.TASK, userCode, 130) };
		systemFolders[0].setIcon(IconLoader.getIcon("TaskFullAccess"));
		systemFolders[1].setIcon(IconLoader.getIcon("TaskFullAccess"));

		List folders = repository.findFolders(userCode, false, false, false);

		// The combined list, with system folders first, is passed only to loadSelection; the loop
		// below uses systemFolders and folders separately.
		List tempFolderList = new ArrayList();
		tempFolderList.addAll(Arrays.asList(systemFolders));
		tempFolderList.addAll(folders);

		GroupFolderData[] selection = FolderTreePanel.loadSelection(
				systemFolders[1], tempFolderList,
				dataManager.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE),
				"SelectedDashboardTaskFolders");
		CheckTreeNode root = folderTree.getRootNode();
		// Clearing the old children lets refreshTree run again without duplicating nodes.
		root.removeAllChildren();
		CheckTreeNode updateRoot = root;

		for (int i = 0; i < userList.length; i++) {
			CheckTreeNode rootNode = new CheckTreeNode(userList[i], userList[i].getColor(), userList[i].getTextColor(),
					userList[i].getIcon());
			rootNode.setSelectable(true);
			rootNode.setSelectionColor(null);

			CheckTreeNode projectRoot = new CheckTreeNode(LocaleUtils.getString("Resources/LocaleInfo", "Project_Tasks"),
					null, null,
					new javax.swing.ImageIcon(getClass().getResource("/Icons/Project16.png")));
			// The project heading gets sort key 12, against 0 for folders. It is attached only
			// after rootNode's children are sorted, so it lands after them.
			projectRoot.setSortKey(12);

			List subfolderNodes = new ArrayList();
			List userFolders = new ArrayList();

			// Add system folders
			for (int j = 0; j < systemFolders.length; j++) {
				// Only folders owned by the user of this row get nodes.
				if (systemFolders[j].getUserCode() == userList[i].getUserCode()) {
					CheckTreeNode n = null;
					if (systemFolders[j].getRecordType() == GroupFolderData.RecordType.ASSIGNEDTASK) {
						n = new CheckTreeNode(systemFolders[j], systemFolders[j].getColor(), null,
								systemFolders[j].getIcon());
						rootNode.add(n);
					} else if (systemFolders[j].getRecordType() == GroupFolderData.RecordType.TASK) {
						n = new CheckTreeNode(systemFolders[j], systemFolders[j].getColor(), null,
								systemFolders[j].getIcon());
						rootNode.add(n);
					} else if (systemFolders[j].getRecordType() == GroupFolderData.RecordType.PROJECT) {
						n = new CheckTreeNode(systemFolders[j], systemFolders[j].getColor(), null,
								systemFolders[j].getIcon());
						projectRoot.add(n);
					}
					// For any other record type n stays null, so that folder gets no node and can
					// never be checked.
					if (n != null) {
						n.setSortKey(0);
						userFolders.add(n);
					}
				}
			}

			for (Iterator iter = folders.iterator(); iter.hasNext();) {
				GroupFolderData element = (GroupFolderData) iter.next();
				// Entries with folder code 0 get no node.
				if (element.getFolderCode() == 0)
					continue;
				if (element.getUserCode() == userList[i].getUserCode()) {
					CheckTreeNode curNode = new CheckTreeNode(element, element.getColor(), null, element.getIcon());
					curNode.setSortKey(0);
					userFolders.add(curNode);
					// Top-level folders attach directly. The others wait until every node for this
					// user exists, so a parent listed after its child can still be found.
					if (element.getParentCode() == 0)
						rootNode.add(curNode);
					else
						subfolderNodes.add(curNode);
				}
			}
			for (Iterator iter = subfolderNodes.iterator(); iter.hasNext();) {
				CheckTreeNode element = (CheckTreeNode) iter.next();
				FolderTreePanel.attachNode(element, userFolders, rootNode, rootNode, projectRoot);
			}
			for (Iterator it = userFolders.iterator(); it.hasNext();) {
				CheckTreeNode element = (CheckTreeNode) it.next();
				// Check marks come from the saved selection and are applied once the tree is fully
				// linked.
				if (FolderTreePanel.isSelected(selection, (GroupFolderData) element.getUserObject()))
					element.setChecked(true);
			}

			CheckTreeNode.sortChildren(rootNode);
			// An empty project heading is left out, and a user row with no children is not added
			// to the tree.
			if (!projectRoot.isLeaf()) {
				CheckTreeNode.sortChildren(projectRoot);
				rootNode.add(projectRoot);
			}
			if (!rootNode.isLeaf())
				root.add(rootNode);

		}
		// A new model is set rather than reloading the old one; updateRoot is the same node as
		// root.
		folderTree.setModel(new DefaultTreeModel(updateRoot));
		folderTree.expandAll();
	}

	public boolean doOk(boolean closeNow) {
		// Before initializeComponents there is no tree and there are no view buttons, so nothing
		// is saved and closing is allowed.
		if (!bInitialized)
			return true;

		java.util.List selected = new ArrayList();
		CheckTreeNode node = null;
		for (Enumeration it = folderTree.getRootNode().depthFirstEnumeration(); it.hasMoreElements();) {
			node = (CheckTreeNode) it.nextElement();
			// User rows hold UserInfoData and the project heading holds a String, so the
			// instanceof test keeps only folder nodes.
			if (node.isChecked() && node.getUserObject() instanceof GroupFolderData)
				selected.add(node.getUserObject());
		}
		GroupFolderData[] temp = new GroupFolderData[selected.size()];
		selected.toArray(temp);

		folderTree.saveSelection(temp, dataManager.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE),
				"SelectedDashboardTaskFolders");
		// An unchanged view is not written, which leaves the stored list with its extra fields. A
		// changed view replaces the whole value with one number, e.g. "0,1,1,1" becomes "3".
		if (viewType != initialViewType)
			dataManager.getUserProperties(UserPreferenceDataInterface.StoreType.REMOTESTORE).setValue(null,
					"DashboardTaskViewType", Integer.toString(viewType));
		// One save after both property updates persists the folder selection and the view type
		// together.
		dataManager.saveUserData();

		host.refreshScreen(RefreshScreenInterface.RefreshType.UPDATEPREFFOLDERS, null);

		return true;
	}

	public String getTitle() {
		return bundle.getString("Dashboard\\Task_Options");
	}

	public boolean isModified(int optionID) {
		// Only option ID 1 can report a change, and only view clicks set the flag; checking
		// folders in the tree does not.
		if (optionID == 1)
			return modified;
		else
			return false;
	}

	public void actionPerformed(ActionEvent e) {
		e.getActionCommand();
		for (int i = 0; i < viewButtons.length; i++) {
			if (e.getSource() == viewButtons[i]) {
				// A click that leaves the clicked button unselected is undone, so one view always
				// stays chosen. Only a click that leaves it selected records its array index, e.g.
				// the fourth button gives viewType 3.
				if (!viewButtons[i].isSelected())
					viewButtons[i].setSelected(true);
				else {
					viewType = i;
					modified = true;
				}
				return;
			}
		}
	}

	public javax.swing.ImageIcon getIcon(PluggablePanelInterface.IconType iconSize) {
		// Only the large size has an icon, loaded from the classpath; every other size gets null.
		if (iconSize == PluggablePanelInterface.IconType.LARGE)
			return new javax.swing.ImageIcon(getClass().getResource("/Icons/Preferences32.png"));
		else
			return null;
	}
}
