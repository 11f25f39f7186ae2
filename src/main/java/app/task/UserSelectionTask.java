package app.task;

import com.uvc.core.ApplicationInterface;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.BackgroundTask;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleItemInterface;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * Runnable that handles actions initiated from checking users and folders in the user tree,
 * needs to be executed in background
 */
class UserSelectionTask implements BackgroundTask
{
  final ArrayList users;
  final ArrayList folders;
  final PropertyChangeEvent event;
  final TaskTreePanel treePanel;
  final ArrayList projectUsers;

  UserSelectionTask(TaskTreePanel treePanel, ArrayList selectedUsers, ArrayList folders, PropertyChangeEvent event,
      ArrayList projectUsers)
  {
    this.treePanel = treePanel;
    users = selectedUsers;
    this.folders = folders;
    this.event = event;
    this.projectUsers = projectUsers; 
  }

  /**
   * Runs off the event thread. The event's new value is the check state passed to setSelection.
   * Cache handlers receive the users gathered from project folders, not the list of checked users.
   */
  public void run()
  {
    // apply the checked users and folders
    treePanel.owner.setSelection(users, folders, (Boolean)event.getNewValue());
    
    // pass the selection on to the module cache handlers
    ModuleItemInterface[] itemHandlers = treePanel.owner.appInterface
        .getModuleItemHandlers(5);
    for (int i = 0; i < itemHandlers.length; i++)
    {
      if (itemHandlers[i] instanceof ModuleCacheInterface)
      {
        ((ModuleCacheInterface)itemHandlers[i]).setModuleSelectedUsers(ApplicationInterface.ModuleType.TASK, 
            (UserInfoData[])projectUsers.toArray(new UserInfoData[projectUsers.size()]), (GroupFolderData[])folders.toArray(new GroupFolderData[folders.size()]));
      }
    }

    treePanel.owner.refreshFolderTree(); 
    // The tree state is saved only after the folder tree has been refreshed.
    treePanel.saveState(treePanel.owner.localPrefs, "");
  }

  /**
   * Runnable that runs on the Swing event thread.
   */
  public void runSwingUpdate()
  {
    treePanel.owner.taskPanel.updateTitle();
    treePanel.owner.refreshScreen(RefreshScreenInterface.RefreshType.TAGGEDSELECTIONUPDATE, null);
  }
}
