package app.task;

import common.items.ListItem;
import common.items.ListItemHandler;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.OptionDialog;
import com.uvc.module.ModuleItemInterface;
import com.uvc.services.WindowInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.Cursor;
import java.util.ArrayList;

import javax.swing.undo.AbstractUndoableEdit;

import app.task.store.FolderTaskStore;

/**
 * Moves or copies tasks to another folder. Moves can be undone.
 */
class RecordMoveEdit extends AbstractUndoableEdit implements BackgroundTask
{
  private ListItem[] items;
  private int userCode;
  private int targetFolder;
  private boolean notifyHandlers;
  private boolean addToUndo;
  private boolean copy;
  private ArrayList newRecords = new ArrayList();
  private int[] sourceFolders;
  boolean changed = false;
  final TaskModulePanel owner;

  /**
   * Handlers hear of the move or copy when the edit is built, before the background work runs, so
   * they are told whatever the store later returns. The wait cursor set here is reset in
   * runSwingUpdate.
   */
  RecordMoveEdit(TaskModulePanel owner, ListItem[] items, int userCode, int targetFolder,
      boolean notifyHandlers, boolean copy, boolean addToUndo)
  {
    this.owner = owner;
    this.items = items;
    this.userCode = userCode;
    this.targetFolder = targetFolder;
    this.notifyHandlers = notifyHandlers;
    this.copy = copy;
    this.addToUndo = addToUndo;
    if (notifyHandlers)
    {
      // item handlers are notified about the move or copy
      ModuleItemInterface[] itemHandlers = owner.appInterface.getModuleItemHandlers(5);
      for (int i = 0; i < itemHandlers.length; i++)
      {
        if (itemHandlers[i] instanceof ListItemHandler)
        {
          if (!copy)
          {
            ((ListItemHandler)itemHandlers[i]).onItemsMoved(items, OptionDialog.getFrameForComponent(owner), targetFolder);
          }
          else
          {
            ((ListItemHandler)itemHandlers[i]).onItemsCopied(items, OptionDialog.getFrameForComponent(owner), userCode, targetFolder);
          }
        }
      }
    }
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * Executed from the thread pool.
   */
  public void run()
  {
    sourceFolders = new int[items.length];
    for (int i = 0; i < items.length; i++)
    {
      sourceFolders[i] = items[i] == null ? 0 : items[i].folderCode;
    }
    ListItem first = null;
    // Only RecurringTask items with a nonzero code are processed. For a move, the first accepted
    // task is the reference. Each later task must share its kind and user code and must not be
    // locked, or it stays where it is. Copies take every accepted task.
    for (int i = 0; i < items.length; i++)
    {
      // skip groups
      if (items[i] == null || items[i].getCode() == 0 || !(items[i] instanceof RecurringTask))
      {
        continue;
      }

      if (first == null)
      {
        first = items[i];
      }
      else
      {
        if (!copy)
        {
          if (first.getKind() != items[i].getKind()
              || first.getUserCode() != items[i].getUserCode()
              || items[i].isLocked())
          {
            continue;
          }
        }
      }
      if (!copy)
      {
        moveRecord(items[i]);
      }
      else
      {
        copyRecord(items[i]);
      }
    } // end for
  }

  /*
   * Moves the record to the destination folder
   */
  private void moveRecord(ListItem item)
  {
    // Save modified user and item identifiers
    boolean success = FolderTaskStore.updateFolder(owner.globalPool, 2,
        item.getCode(), item.getUserCode(), item.folderCode, targetFolder, null, null, true);
    // The item's folder and the changed flag are updated only after the store reports success, so
    // a failed update leaves the item as it was.
    if (success)
    {
      item.folderCode = targetFolder;
      changed = true;
    }
  }

  private void copyRecord(ListItem item)
  {
    RecurringTask newItem = new RecurringTask((RecurringTask)item);
    // remove linked status flag if set
    newItem.flags &= ~ 0x1000;

    boolean success = FolderTaskStore.insertRecord(owner.globalPool, 0, newItem,
        0, userCode, targetFolder, true);
    // Only stored copies are collected, so newRecords holds exactly the records that
    // runSwingUpdate announces and refreshes.
    if (success)
    {
      newItem.creatorCode = userCode;
      newItem.userCode = userCode;
      newItem.folderCode = targetFolder;
      newRecords.add(newItem);
      changed = true;
    }
  }

  public void runSwingUpdate()
  {
    // The cursor is reset before the early return, so it is restored even when nothing changed.
    owner.setCursor(null);
    if (!changed)
    {
      return;
    }

    // Only moves are registered for undo; copies never are.
    if (!copy)
    {
      if (addToUndo)
      {
        owner.appInterface.getUndoManager().addEdit(this);
      }
      if (items.length > 1)
      {
        String sqlFilter = owner.getSelectedItemsFilter(items);
        owner.fireItemChanged(6, 0, 0, 0, sqlFilter);
      }
      else
      {
        owner.fireItemChanged(6, items[0].getCode(), items[0].getUserCode(),
            items[0].getFolderCode(), items[0].toString());
      }
      // close detail window if open
      for (int i = 0; i < items.length; i++)
      {
        if (items[i] == null || !(items[i] instanceof RecurringTask))
        {
          continue;
        }
        RecurringTask record = (RecurringTask)items[i];
        WindowInterface detailWindow = owner.findDetailWindow(record);
        if (detailWindow != null)
        {
          detailWindow.doClose(false);
        }
        owner.updateItem(record, false, false);
      }
      owner.refreshPanels();
      owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }
    else
    {
      // In copy mode changed is set only after a copy was stored, so this array holds at least one
      // record and recArray[0] exists.
      RecurringTask[] recArray = new RecurringTask[newRecords.size()];
      recArray = (RecurringTask[])newRecords.toArray(recArray);
      if (recArray.length > 1)
      {
        String sqlFilter = owner.getSelectedItemsFilter(recArray);
        owner.fireItemChanged(6, 0, 0, 0, sqlFilter);
      }
      else
      {
        owner.fireItemChanged(6, recArray[0].getCode(), recArray[0]
            .getUserCode(), recArray[0].getFolderCode(), recArray[0].toString());
      }
      for (int i = 0; i < recArray.length; i++)
      {
        owner.updateItem(recArray[i], true, false);
      }
      owner.refreshPanels();
      owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }
  }

  @Override
  public void undo()
  {
    super.undo();
    // Only moves are undone. The new edit has addToUndo false, so the undo is not recorded itself.
    // Its constructor notifies the handlers again when notifyHandlers is set.
    if (!copy)
    {
      // each item goes back to the folder it was moved from
      for (int i = 0; i < items.length; i++)
      {
        owner.appInterface.getThreadPool().invokeInBackground(
            new RecordMoveEdit(owner, new ListItem[] {items[i]}, userCode, sourceFolders[i], notifyHandlers, false, false));
      }
    }
  }

  @Override
  public void redo()
  {
    super.redo();
    // The items move to the target folder again; the new edit is not recorded itself.
    owner.appInterface.getThreadPool().invokeInBackground(
        new RecordMoveEdit(owner, items, userCode, targetFolder, notifyHandlers, false, false));
  }

  /**
   * This message depends on the edit that is performed.
   * 
   * @return a <code>String</code> containing the message to be presented to the user
   */
  @Override
  public String getPresentationName()
  {
    String name = "";
    String folder = "";
    GroupFolderData folderData = owner.getFolderData(userCode, targetFolder);
    if (folderData != null)
    {
      folder = '"' + folderData.toString() + '"';
    }
    // A copy gets an empty name. A 62-character name is cut to its first 50 characters plus "...",
    // 53 in all.
    if (!copy)
    {
      name = LocaleUtils.getString("Resources/LocaleInfo", "Move_to") + " " + folder;
    }
    if (name.length() > 50)
    {
      name = name.substring(0, 50) + "...";
    }
    return name;
  }
}
