package app.task;

import common.FolderTreePanel;
import common.data.TaskData;

import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.DropSupport;
import com.uvc.gui.LocalPreferences;
import com.uvc.gui.OptionDialog;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.module.ModuleUtils;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Checkable tree of users and task folders, used to filter the shown tasks and as a drop target for tasks
 */
class TaskTreePanel extends FolderTreePanel implements PropertyChangeListener, TreeSelectionListener
{
  final TaskModulePanel owner;

  TaskTreePanel(TaskModulePanel owner, LocalPreferences localPreferences)
  {
    super("Task", localPreferences);
    this.owner = owner;
    // receive notification when the check state changes
    addPropertyChangeListener(this);
    // enable drop operation
    new DropTarget(this, this);
    // add selection listener
    addTreeSelectionListener(this);
  }
  
  /**
   * Selecting a checked task folder that belongs to another user calls selectTreeUser(false,
   * false) before the task panel refreshes. Other nodes only refresh the selection.
   */
  public void valueChanged(TreeSelectionEvent e)
  {
    CheckTreeNode node = (CheckTreeNode)getLastSelectedPathComponent();
    if (node != null && node.isChecked() && node.getUserObject() instanceof GroupFolderData)
    {
      if (((GroupFolderData)node.getUserObject()).getUserCode() != owner.getCurrentUser().getUserCode() 
          && ((GroupFolderData)node.getUserObject()).getRecordType() == GroupFolderData.RecordType.TASK)
      {
        owner.selectTreeUser(false, false);
      }      
    }
    owner.taskPanel.updateTitle();
  }

  /**
   * Override tooltip method to set access level tip for folders
   * 
   * @param e
   *          MouseEvent that triggered the tooltip
   * @return the text if we return folder access level info, otherwise call the super method
   */
  @Override
  public String getToolTipText(MouseEvent e)
  {
    Point p = e.getPoint();
    TreePath path = getPathForLocation(p.x, p.y);
    String retVal = null;
    if (path == null)
    {
      return super.getToolTipText(e);
    }
    CheckTreeNode node = (CheckTreeNode)path.getLastPathComponent();
    if (node == null || !(node.getUserObject() instanceof GroupFolderData))
    {
      return super.getToolTipText(e);
    }
    else
    {
      retVal = LocaleUtils.getString("Resources/LocaleInfo", "Access_Level:") + ' ';
      GroupFolderData folder = (GroupFolderData)node.getUserObject();
      // Only the low four bits of the access value count: 2 shows Full and 1 shows Read Only, so
      // 0x12 & 0xf = 2 gives Full. Any other value falls back to the default tooltip, as do nodes
      // without folder data.
      if ((folder.getUserAccess() & 0xf) == 2)
      {
        retVal += LocaleUtils.getString("Resources/Task/LocaleInfo", "Full");
      }
      else if ((folder.getUserAccess() & 0xf) == 1)
      {
        retVal += LocaleUtils.getString("Resources/Task/LocaleInfo", "Read_Only");
      }
      else
      {
        return super.getToolTipText(e);
      }
      return "<html>" + ((GroupFolderData)node.getUserObject()).toString() + "<br>" + retVal;
    }
  }

  /**
   * This method is called when a drop is over a target component
   * 
   * @param destComponent
   *          component where drop occurred
   * @param where
   *          point where the drop occurred
   * @param dropData
   *          user object on which drop occurred
   */
  @Override
  protected void selectTarget(Component destComponent, Point where, Object dropData)
  {
    // A folder stays selected only if it belongs to the current user and is not an assigned-task
    // folder. Rename needs a selected folder, and delete also needs a nonzero folder code.
    owner.selectedFolder = null;
    if (dropData instanceof GroupFolderData)
    {
      owner.selectedFolder = (GroupFolderData)dropData;
      // User is not current user, cannot create new folders for others
      if (owner.selectedFolder.getUserCode() != owner.globalPool.getUserIDCode()
          || owner.selectedFolder.getRecordType() == GroupFolderData.RecordType.ASSIGNEDTASK)
      {
        owner.selectedFolder = null;
      }
    }
    owner.renameItem.setEnabled(owner.selectedFolder != null);
    owner.deleteItem.setEnabled(owner.selectedFolder != null
        && owner.selectedFolder.getFolderCode() != 0);
    super.selectTarget(destComponent, where, dropData);
  }

  /**
   * This method performs filtering according to the checked state of the tree
   * 
   * @param e
   *          a <code>PropertyChangeEvent</code> object containing information about the data
   */
  public void propertyChange(PropertyChangeEvent e)
  {
    // Reacts only to check changes. It stops while the owner is updating its UI and when
    // selectTreeUser refuses the change.
    if (!e.getPropertyName().equals("CheckActionEvent"))
    {
      return;
    }
    if (owner.updatingUi)
    {
      return;
    }
    if (!owner.selectTreeUser(false, !isRefreshing()))
    {
      return;
    }
    // create a list of selected users
    final ArrayList selectedUsers = new ArrayList();
    final ArrayList selectedGroupsProjects = new ArrayList();
    final ArrayList folders = new ArrayList();
    boolean fireNotification = false;
    boolean gold1 = owner.userPreferences.isGoldUser("GOLD1", false, null, null);

    // Walks every checked node in preorder. Other users are unchecked without GOLD1.
    // fireNotification makes the message below appear once, however many users were unchecked.
    for (Enumeration en = getRootNode().preorderEnumeration(); en.hasMoreElements();)
    {
      CheckTreeNode node = (CheckTreeNode)en.nextElement();
      if (!node.isChecked() || node.getUserObject() == null)
      {
        continue;
      }
      if (node.getUserObject() instanceof UserInfoData)
      {
        // If the data is a user, and not own user, not gold user, warn user
        if (((UserInfoData)node.getUserObject()).getUserCode() != owner.globalPool
            .getUserIDCode()
            && !gold1)
        {
          // uncheck filtered user
          node.setChecked(false);
          fireNotification = true;
          continue;
        }
        selectedUsers.add(node.getUserObject());
      }
      if (node.getUserObject() instanceof GroupFolderData)
      {
        GroupFolderData folder = (GroupFolderData)node.getUserObject();
        // Every checked folder is passed on; only project folders add their users to
        // selectedGroupsProjects.
        folders.add(folder);
        if (folder.getRecordType() != GroupFolderData.RecordType.PROJECT)
        {
          continue;
        }
        // add project users to not be filtered from displaying
        TaskModulePanel.addProjectUsers(selectedGroupsProjects, owner.getUserList(), folder
            .getUserCode());
      }
    }
    if (fireNotification)
    {
      owner.userPreferences.isGoldUser("GOLD1", true, LocaleUtils.getString("Resources/LocaleInfo",
          "This_feature_is_only_available_in_the_UVC_Gold_Edition."), OptionDialog.getFrameForComponent(owner));
    }
    // Do data intensive operations on separate thread
    owner.appInterface.getThreadPool().invokeInBackground(
        new UserSelectionTask(this, selectedUsers, folders, e, selectedGroupsProjects));
  }

  /**
   * Called while a drag operation is ongoing over the tree.
   * 
   * @param dtde
   *          the drag operation context
   */
  public void dragOver(DropTargetDragEvent dtde)
  {
    // Drags whose object is not a TaskTransfer are rejected at once.
    if (! (owner.appInterface.getDragObject() instanceof TaskTransfer))
    {
      dtde.rejectDrag();
      return;
    }
    TaskTransfer tt = (TaskTransfer)owner.appInterface.getDragObject();
    // get current point
    Point cur = dtde.getLocation();
    // determine if move or copy
    boolean copy = dtde.getDropAction() == DnDConstants.ACTION_COPY;
    // get the path below the mouse
    TreePath newPath = getClosestPathForLocation(cur.x, cur.y);
    CheckTreeNode newNode = null;
    if (newPath != null)
    {
      newNode = (CheckTreeNode)newPath.getLastPathComponent();
      if (newNode == null || ! (newNode.getUserObject() instanceof GroupFolderData))
      {
        newNode = null;
      }
      else
      {
        // The folder is a target only if every non-null task in the drag can go there; one refusal
        // rejects the whole folder.
        GroupFolderData folder = (GroupFolderData)newNode.getUserObject();
        for (int i = 0; i < tt.tasks.length; i++)
        {
          if (tt.tasks[i] != null && !canDrop(tt.tasks[i], folder, copy))
          {
            // task cannot be dropped on this folder
            newNode = null;
            break;
          }
        }
      }
    }
    // The highlight is redrawn only when the target node changes, not on every drag event.
    if (newNode != dropTargetNode)
    {
      // clear the previous drop target
      clearDropTarget();
      dropTargetNode = newNode;
      if (dropTargetNode != null)
      {
        showDropTarget(newPath);
        ((DefaultTreeModel)getModel()).nodeChanged(dropTargetNode);
      }
    }
    if (newNode == null)
    {
      // no valid drop target
      tt.setDragCursor(DragSource.DefaultCopyNoDrop);
      dtde.rejectDrag();
      return;
    }
    tt.setDragCursor(copy ? DragSource.DefaultCopyDrop : DragSource.DefaultMoveDrop);
    dtde.acceptDrag(dtde.getDropAction());
  }

  boolean canDrop(TaskData task, GroupFolderData target, boolean copy)
  {
    GroupFolderData.RecordType tableType = ModuleUtils.getRecordTypeFromTableRef(task.taskType);
    // Moves stay with the same user, while copies may go to another user. Locked tasks, folders of
    // a different record type and read-only folders are refused for both.
    if (! copy && target.getUserCode() != task.getUserCode())
    {
      // a move must stay with the same user
      return false;
    }
    // check to make sure record is not ownerLocked and record types match target
    if (task.isLocked() || target.getRecordType() != tableType || target.isReadOnly())
    {
      // record type did not match target
      return false;
    }
    return true;
  }

  /**
   * Perform the actual data import.
   * 
   * @param dtde
   *          the <code>DropTargetDropEvent</code>
   */
  public void drop(DropTargetDropEvent dtde)
  {
    // The drop applies to the node found by the last dragOver.
    CheckTreeNode target = dropTargetNode;
    try
    {
      clearDropTarget();
      // Check that drop is from this application.
      if (!dtde.isLocalTransfer())
      {
        DropSupport.rejectDrop(dtde);
        return;
      }
      Transferable tr = dtde.getTransferable();
      if (target == null
          || !tr.isDataFlavorSupported(TaskModulePanel.dragFlavor)
          || ! (owner.appInterface.getDragObject() instanceof TaskTransfer))
      {
        DropSupport.rejectDrop(dtde);
        return;
      }
      // accept drag
      dtde.acceptDrop(dtde.getDropAction());
      // The drop is reported complete before any record moves. moveRecords runs outside the try
      // block, so its failures do not become a rejected drop.
      dtde.getDropTargetContext().dropComplete(true);
    }
    catch (Throwable t)
    {
      UVCLogger.log(t, t.toString(), false);
      DropSupport.rejectDrop(dtde);
      return;
    }
    GroupFolderData folderdata = (GroupFolderData)target.getUserObject();
    TaskTransfer tt = (TaskTransfer)owner.appInterface.getDragObject();
    // Any action other than ACTION_MOVE is carried out as a copy.
    if (dtde.getDropAction() == DnDConstants.ACTION_MOVE)
    {
      owner.moveRecords(tt.tasks, folderdata.getUserCode(), folderdata.getFolderCode(), true, false);
    }
    else
    {
      owner.moveRecords(tt.tasks, folderdata.getUserCode(), folderdata.getFolderCode(), true, true);
    }
  }

}
