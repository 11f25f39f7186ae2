/*
 * Preference page for editing the current user's task folders, shown only when the user passes the
 * GOLD1 check; otherwise a message label fills the page. initializeComponents decides which of the
 * two is shown. doOk and isModified() delegate to the folder panel when it exists and do nothing
 * when the label is shown.
 */
package app.prefs.tasks;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.widgets.BasePanel;
import com.uvc.gui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;

import folders.FolderSelectionPanel;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import resources.LocaleResources;

public class TaskFoldersPanel extends AbstractPreferencePanel {

	private boolean modified = false;
	private RefreshScreenInterface refreshCallback;
	private AbstractApplication application;
	private FolderSelectionPanel folderPanel;
	private ResourceBundle bundle = LocaleResources.getBundle("Resources/Task/LocaleInfo");

	private JPanel topPanel;

	public TaskFoldersPanel(RefreshScreenInterface refreshCallback, AbstractApplication application) {
		super();
		this.refreshCallback = refreshCallback;
		this.application = application;
	}

	private void buildTopPanel() {
		topPanel = new BasePanel();

		this.setLayout(new BorderLayout());
		this.add(topPanel, java.awt.BorderLayout.NORTH);
	}

	protected void initializeComponents() {

		buildTopPanel();

		// ------------------------------------
		// Create screen components
		// ------------------------------------

		if (application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null)) {
			// The folder panel gets the refresh callback here, and is given the parent dialog only
			// after it has been added.
			folderPanel = new FolderSelectionPanel(application.getGlobalPool().getUserIDCode(),
					GroupFolderData.RecordType.TASK, refreshCallback, application);
			this.add(folderPanel, java.awt.BorderLayout.CENTER);
			folderPanel.setParentDialog(parentDialog);
		} else {
			this.add(
					new JLabel(
							"    " + bundle.getString("*Task_folders_are_only_available_to_UVC_Gold_subscribers.")),
					java.awt.BorderLayout.CENTER);
		}

		this.applyComponentOrientation(parentDialog.getComponentOrientation());
		this.validate();
	}

	public boolean doOk(boolean closeNow) {
		if (!bInitialized)
			return true;

		// folderPanel is null before initialization and for users who fail the check. The save
		// result goes to saveWaitObj, and true is returned regardless.
		if (folderPanel != null)
			saveWaitObj = folderPanel.save(closeNow);

		return true;
	}

	public boolean isModified() {
		// Both checks are needed, because before initializeComponents, or without the gold check,
		// there is no folder panel.
		if (bInitialized && folderPanel != null)
			return folderPanel.isModified();
		else
			return false;
	}

	public String getTitle() {
		return bundle.getString("Task\\Task_Folders");
	}

	public boolean isModified(int optionID) {
		// This is separate from isModified(): it reports the modified field for option 1 and false
		// for any other ID.
		if (optionID == 1)
			return modified;
		else
			return false;
	}

	public javax.swing.ImageIcon getIcon(PluggablePanelInterface.IconType iconSize) {
		if (iconSize == PluggablePanelInterface.IconType.LARGE) {
			return IconLoader.getIcon("SpecialViewTaskIcon");
		} else {
			return null;
		}
	}
}
