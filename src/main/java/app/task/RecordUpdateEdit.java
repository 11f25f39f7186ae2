package app.task;

import common.fields.FieldEntry;
import common.items.ListItem;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.OptionDialog;
import com.uvc.services.WindowInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;

import java.awt.Cursor;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.AbstractUndoableEdit;

import app.task2.Task;
import app.task2.TaskData;
import app.task.store.FolderTaskStore;

/**
 * Applies a field update to tasks, or creates a new task when the item is a group header
 *
 */
class RecordUpdateEdit extends AbstractUndoableEdit implements BackgroundTask
{
  private ListItem[] items;
  private String[] values;
  private String[] oldValues;
  private int fieldType;
  private JPanel panel;
  private boolean addToUndo;
  private boolean createdNew = false;
  private boolean succeeded = false;
  final TaskModulePanel owner;

  /**
   * Way to update things
   *
   * @param items
   *          the items to be updated
   * @param values
   *          the values to store, one per item
   * @param fieldType
   *          the type of field data to store
   * @param panel
   *          Panel the edit was started from
   * @param addToUndo
   *          whether the edit is added to the undo manager
   */
  RecordUpdateEdit(TaskModulePanel owner, ListItem[] items, String[] values, int fieldType,
      JPanel panel, boolean addToUndo)
  {
    // values holds the new values, one per item, and undo passes the recorded oldValues in here.
    // run and runSwingUpdate index both arrays together, so they must have the same length.
    this.owner = owner;
    this.items = items;
    this.values = values;
    this.fieldType = fieldType;
    this.panel = panel;
    this.addToUndo = addToUndo;
    owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /**
   * Executed from the thread pool.
   */
  public void run()
  {
    // A group header with field type 10 creates a new task from values[0] instead. Every other
    // case updates the items in the store.
    if (this.fieldType == 10
        && items[0].getCode() == 0)
    {
      /*
       * The item is a group header: create a new task with the entered subject.
       */
      RecurringTask item = (RecurringTask)items[0];

      // The start date is today with the time fields left at zero.
      Calendar c = Calendar.getInstance();
      item.setStartDate(new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
          .get(Calendar.DATE)).getTime());

      // if created from the task panel, take the category from the combo
      if (panel == owner.taskPanel && owner.categoryCombo.getSelectedIndex() > 0)
      {
        item.categoryLinks = owner.categoryCombo.getSelectedItem().toString();
      }
      if (panel == owner.taskPanel)
      {
        // A selected short-term button gives task type 0, otherwise 1.
        item.taskType = owner.shortTermButton.isSelected() ? (short)0 : (short)1; 
      }

      // When the space check fails, succeeded stays false and runSwingUpdate only resets the
      // cursor.
      if (!owner.userPreferences.checkAvailableSpace(6, item
          .getUserCode(), true, true))
      {
        return;
      }
      Task tk = new Task(owner.appInterface);
      TaskData task = tk.taskData;
      // set key fields
      task.userCode = item.getUserCode();
      task.taskType = item.taskType;
      task.subject = this.values[0];
      task.status = owner.userPreferences.defaultStatus;
      task.startDate = item.getStartDate();
      task.priority = item.priority;
      task.createdUserCode = owner.globalPool.getUserIDCode();
      task.taskGroupCode = item.getFolderCode();
      task.categoryLinks = item.categoryLinks;

      // createdNew keeps a created task out of the undo manager whether or not saving succeeds.
      createdNew = true;
      boolean success = FolderTaskStore.saveTask(owner.globalPool, tk, true,
          owner.currentUser.getUserCode(), true);
      if (success)
      {
        // The header item takes the code of the saved task.
        item.code = task.code;
        // update modified date to the created date
        item.setLastOccurred(Calendar.getInstance().getTime());
        succeeded = true;
      }
      return;
    }

    // update items
    succeeded = FolderTaskStore.updateField(owner.globalPool, this.fieldType, items, this.values,
        true);
    if (succeeded)
    {
      // Entries stay null for items that are not tasks or have no value. The loops here skip them
      // when an undo uses this array as its values.
      oldValues = new String[values.length];
      for (int i = 0; i < oldValues.length; i++)
      {
        // only process tasks
        if (items[i] instanceof RecurringTask && values[i] != null)
        {
          RecurringTask item = (RecurringTask)items[i];
          if (fieldType == 10)
          {
            oldValues[i] = item.subject;
            item.subject = values[i];
          }
          else if (fieldType == 11)
          {
            oldValues[i] = Integer.toString(item.status);
            // Text that cannot be parsed gives 0 for status, priority, percentage and work. Status
            // 1 updates completion when the owner differs from the user. It also clears the
            // recurrence once a repeat task opens.
            item.status = (short)NumberUtils.parseInt(values[i], 0);
            if (item.creatorCode != item.getUserCode())
            {
              owner.updateCompletion(item.status == 1, item, item.getUserCode());
            }
            if (item.recurrenceType > 0 && item.status == 1)
            {
              if (owner.openRepeatTask(item) != null)
              {
                item.recurrenceType = 0;
              }
            }
          }
          else if (fieldType == 12)
          {
            oldValues[i] = Integer.toString(item.priority);
            item.priority = (short)NumberUtils.parseInt(values[i], 0);
          }
          else if (fieldType == 13)
          {
            oldValues[i] = item.categoryLinks;
            item.categoryLinks = values[i];
          }
          else if (fieldType == 14)
          {
            FieldEntry fe = item.getField(1);
            if (fe != null)
            {
              oldValues[i] = fe.getValue().toString();
              fe.setValue(values[i]);
            }
            else
            {
              // With no existing entry the field is created and "" is recorded as its old value.
              item.setFieldValue(1, values[i]);
              oldValues[i] = "";
            }
          }
          else if (fieldType == 15)
          {
            oldValues[i] = Integer.toString((int)item.percentComplete);
            item.percentComplete = NumberUtils.parseInt(values[i], 0);
          }
          else if (fieldType == 17 || fieldType == 217)
          {
            // Field types 17 and 217 both update totalWork.
            oldValues[i] = Integer.toString(item.totalWork);
            item.totalWork = NumberUtils.parseInt(values[i], 0);
          }
        }
      } // end for
    }
  }

  public void runSwingUpdate()
  {
    if (succeeded)
    {
      // Only successful field updates are registered for undo; run always fills oldValues in that
      // case.
      if (addToUndo && !createdNew)
      {
        owner.appInterface.getUndoManager().addEdit(this);
      }

      for (int i = 0; i < items.length; i++)
      {
        if (!(items[i] instanceof RecurringTask) || values[i] == null)
        {
          continue;
        }
        RecurringTask item = (RecurringTask)items[i];
        // update detail window if open
        WindowInterface dw = owner.findDetailWindow(item);
        if (dw != null)
        {
          ((TaskDetailPanel2)dw.getDetailPanel()).setFieldValue(
              fieldType, values[i]);
        }
        if (fieldType == 10)
        {
          owner.updateItem(item, createdNew, false);
          // A task created from the task panel into a folder that is not shown brings up an
          // information message naming the user's task folder.
          if (createdNew && panel == owner.taskPanel)
          {
            if (owner.findFolder(owner.selectedFolders, item.folderCode, 
                item.getUserCode(), GroupFolderData.RecordType.TASK) == null)
            {
              // warn that the new task is not in a shown folder
              GroupFolderData folderData = owner.getDefaultFolderForUser(item.getUserCode(), 
                  GroupFolderData.RecordType.TASK);
              String message = StringUtils.replace(LocaleUtils.getString("Resources/LocaleInfo",
                  "NewEntryAddedToNonActiveFolderWarning"), "%1", folderData != null ? folderData
                  .toString() : "");
              OptionDialog.showMessage(OptionDialog.getFrameForComponent(owner), message, LocaleUtils.getString(
                  "Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false);
            }
          }

        }
        else
        {
          owner.updateItem(item, false, false);
        }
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
      owner.refreshPanels();
      owner.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
    }
    // The cursor is reset whether or not the edit succeeded.
    owner.setCursor(null);
  }

  @Override
  public void undo()
  {
    super.undo();
    owner.appInterface.getThreadPool().invokeInBackground(
        new RecordUpdateEdit(owner, items, oldValues, fieldType, panel, false));
  }

  @Override
  public void redo()
  {
    super.redo();
    owner.appInterface.getThreadPool().invokeInBackground(
        new RecordUpdateEdit(owner, items, values, fieldType, panel, false));
  }

  /**
   * This message depends on the edit that is performed.
   * 
   * @return a <code>String</code> containing the message to be presented to the user
   */
  @Override
  public String getPresentationName()
  {
    String mName = "";
    // Only the first item names the edit. A result over 50 characters is cut to 50 plus "...".
    if (items != null && items[0] != null)
    {
      mName = '"' + items[0].toString() + '"';
    }

    String result = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Update") + " "
        + mName;
    if (result.length() > 50)
    {
      result = result.substring(0, 50) + "...";
    }
    return result;
  }
}
