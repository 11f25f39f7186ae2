/*
 * Loads the task dialog's data in two steps of one BackgroundTask. run reads the task, recipients
 * and attachments and computes the dialog's mode flags, the recipient rows and the owner list.
 * runSwingUpdate then builds and configures the dialog's widgets from those results, so it depends
 * on run having finished. State passes between the steps through the dialog's fields and the rows
 * list.
 */
package app.task;

import com.uvc.data.UserInfoData;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.StringListModel;
import com.uvc.gui.StyledComboBox;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.utils.LocaleUtils;

import common.NotesPanel;
import common.ReminderPanel;
import common.ValidatedPanel;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.ImageIcon;

class TaskDialogDataLoader implements BackgroundTask
{
   final TaskDetailPanel2 dialog;
   /**
    * Recipient rows built by run and shown by runSwingUpdate, in this order: placeholder
    * recipients, a copy of the first userList user, then the directory users.
    */
   private ArrayList rows;

   TaskDialogDataLoader(TaskDetailPanel2 dialog)
   {
      this.dialog=dialog;
      rows=new ArrayList();
   }
   public void run()
   {
      // Directory users fetched from the messenger module; recipients missing from it get
      // placeholder rows below.
      UserInfoData[] uvcList=dialog.application.getMessengerModule().getUserInfoData(MessengerModuleInterface.UserInfoType.UVCLIST);
      // Only a saved record, with a code other than 0, is loaded: first the task, then its
      // recipients when the recipient string is non-empty, then its attachments. A record whose
      // user differs from its creator is put in group mode.
      if(dialog.item!=null&&dialog.item.getCode()!=0)
      {
         dialog.taskHelper.loadTask(dialog.item.taskType,
            dialog.item.getCode(), dialog.item.creatorCode,
               dialog.item.getFolderCode());
         dialog.taskRecord.reserved=dialog.item.reserved;
         if(dialog.taskRecord.taskRecipients.length()>0)
         {
            dialog.taskHelper.loadRecipients(dialog.item.taskType,
               dialog.item.getCode(), dialog.item.getUserCode(),
                  dialog.item.getFolderCode());
         }
         dialog.attachmentPanel.load(dialog.taskRecord.code,
            dialog.taskRecord.userCode, 0);
         if(dialog.taskRecord.userCode!=dialog.item.creatorCode)
            dialog.groupMode=true;
      }
      // A new task, with no item or a record still at code 0, is in assigning mode; when item is
      // null the record code is not read.
      if(dialog.item==null||dialog.taskRecord.code==0)
         dialog.assigning=true;
      // newRecurrence and newReminder are passed to ValidatedPanel and ReminderPanel in runSwingUpdate.
      if(dialog.taskRecord.code==0||dialog.recurrence.code==0)
         dialog.newRecurrence=true;
      if(dialog.taskRecord.code==0||dialog.reminder.code==0)
         dialog.newReminder=true;
      // Each recipient other than the current user that is absent from the directory gets a
      // placeholder row labelled from the "<Assigned_User>" resource, so it can still be listed
      // and checked. Example: recipients 20 and 31 with only 20 in the directory add one
      // placeholder, for 31.
      for(Iterator i=dialog.taskHelper.recipientCodes.iterator();i.hasNext();)
      {
         int userCode=(Integer)i.next();
         if(userCode==dialog.pool.getUserIDCode())
            continue;
         boolean found=false;
         for(int j=0;j<uvcList.length;j++)
         {
            if(uvcList[j].getUserCode()==userCode)
            {
               found=true;
               break;
            }
         }
         if(!found)
         {
            UserInfoData unlistedUser=new UserInfoData(0, userCode, dialog.taskBundle.getString("<Assigned_User>"), null, null, null, 0, null, 0, 0);
            rows.add(new RecipientRef(unlistedUser.toString(), unlistedUser));
         }
      }
      // A copy of the first userList user goes ahead of the directory rows.
      if(dialog.userList!=null&&dialog.userList.size()>0)
      {
         UserInfoData cloneData=new UserInfoData((UserInfoData)dialog.userList.get(0));
         rows.add(new RecipientRef(cloneData.toString(),
            cloneData, cloneData.getIcon()));
      }
      for(int i=0;i<uvcList.length;i++)
      {
         rows.add(new RecipientRef(uvcList[i].toString(),
            uvcList[i], uvcList[i].getIcon()));
      }
      // Outside assigning mode the row for the item's user is checked, and any row whose user is a
      // recipient is checked as well. A user who appears in several rows has every one of them
      // checked.
      for(Iterator i=rows.iterator();i.hasNext();)
      {
         RecipientRef ref=(RecipientRef)i.next();
         boolean select=false;
         if(!dialog.assigning&&((UserInfoData)ref.getData()).getUserCode()==dialog.item.getUserCode())
            select=true;
         else
         {
            for(Iterator j=dialog.taskHelper.recipientCodes.iterator();j.hasNext();)
            {
               int userCode=(Integer)j.next();
               if(((UserInfoData)ref.getData()).getUserCode()==userCode)
               {
                  select=true;
                  break;
               }
            }
         }
         if(select)
            ref.setChecked(true);
      }
      UserInfoData assignedUser=null;
      ArrayList cloneList=new ArrayList();
      // When assigning, users without an email address are left out of the owner list. Copies show
      // the full name, and the copy for the record's user becomes assignedUser.
      for(Iterator i=dialog.userList.iterator();i.hasNext();)
      {
         UserInfoData oldUserData=(UserInfoData)i.next();
         if(dialog.assigning)
         {
            String email=Objects.toString(
               oldUserData.getEmail(), "");
            if(email.isEmpty())
               continue;
         }
         UserInfoData cloneData=(UserInfoData)oldUserData.clone();
         cloneData.setName(cloneData.getFullName());
         cloneList.add(cloneData);
         if(oldUserData.getUserCode()==dialog.taskRecord.userCode)
            assignedUser=cloneData;
      }
      // In group mode, a record user missing from the list gets an N/A placeholder so that the
      // owner combo still has an entry for that user.
      if(dialog.groupMode&&assignedUser==null)
      {
         assignedUser=new UserInfoData(0, dialog.taskRecord.userCode, dialog.taskBundle.getString("N/A"), dialog.taskBundle.getString("N/A"),dialog.taskBundle.getString("N/A"),null,0,dialog.taskBundle.getString("N/A"),0,0);
         cloneList.add(assignedUser);
      }
      // Becomes the owner combo's model in runSwingUpdate.
      dialog.users=new UserInfoData[cloneList.size()];
      cloneList.toArray(dialog.users);
   }
   public void runSwingUpdate()
   {
      // configure runs before any widget below is filled.
      dialog.configure();
      // For a saved record the owner shown is the assigner name and the owner combo is locked;
      // statusIndex takes the record's status.
      if(!dialog.assigning)
      {
         dialog.ownerName=dialog.taskHelper.assignerName;
         dialog.ownerCombo.setEnabled(false);

         dialog.statusIndex=dialog.taskRecord.status;
      }

      dialog.recipientList.setListData(rows.toArray());
      SwingPluggableExtensions.install(dialog.recipientList);
      dialog.ownerCombo.setModel(new StringListModel(dialog.users,true));
      // Both panels are created here from the flags computed in run, before they are added as
      // tabs.
      dialog.reminderPanel=new ReminderPanel(dialog.newReminder, dialog.reminder, true);
      dialog.recurrencePanel=new ValidatedPanel(dialog.newRecurrence, dialog.recurrence, true);

      dialog.tabs.addTab(dialog.taskBundle.getString("Alert"),
         new ImageIcon(this.getClass().getResource("/Icons/alarm.gif")),
            dialog.reminderPanel);
      // The recipient list stays enabled only when isGoldUser returns true for "GOLD1".
      if(!dialog.application.getUserPreferenceData().isGoldUser("GOLD1",
         false, null, null))
         dialog.recipientList.setEnabled(false);

      // A saved group-mode record hides allowModsBox and locks the folder combo and contact
      // button. When bit 0x10 of bitFlags is clear, the main fields and the recipient list are
      // locked too, and the file-under panel is hidden for taskType above 1. Only other records
      // get the Repeat tab.
      if(!dialog.assigning&&dialog.groupMode)
      {
         dialog.allowModsBox.setVisible(false);
         if((dialog.taskRecord.bitFlags&0x10)==0)
         {
            dialog.subjectField.setEnabled(false);
            dialog.startDatePicker.setEnabled(false);
            dialog.dueDatePicker.setEnabled(false);
            dialog.noDueDateBox.setEnabled(false);
            dialog.priorityCombo.setEnabled(false);
            dialog.privateBox.setEnabled(false);
            dialog.recipientList.setEnabled(false);
         }
         dialog.folderCombo.setEnabled(false);
         dialog.contactButton.setEnabled(false);
         if(dialog.taskRecord.taskType>1)
            dialog.fileUnderPanel.setVisible(false);
      }
      else
      {
         dialog.tabs.addTab(dialog.taskBundle.getString("Repeat"),
            new ImageIcon(this.getClass().getResource("/Icons/Repeat.png")),
               dialog.recurrencePanel);
      }

      dialog.addDateListeners();
      // Pluggable panels follow the built-in tabs; null slots are skipped, and each panel is
      // initialized before it is added without an icon.
      for(int i=0;i<dialog.pluggablePanels.length;i++)
      {
         if(dialog.pluggablePanels[i]==null)
            continue;
         dialog.pluggablePanels[i].initialize(dialog.parentFrame, dialog);
         String tabTitle=dialog.pluggablePanels[i].getTitle();
         dialog.tabs.addTab(tabTitle, null, dialog.pluggablePanels[i].getPanel());
      }
      // loadFields runs after all tabs exist; contacts then take the initial list, and the
      // due-date fields follow the no-due-date box.
      dialog.loadFields();
      dialog.contacts=dialog.initialContacts;
      dialog.updateDueDateEnabled(dialog.noDueDateBox.isSelected());
      DateFormat dateFormat=LocaleUtils.getDateFormat();
      // A missing date shows as empty text.
      dialog.createdDateField.setText(dialog.taskHelper.localStartDate==null?"":
         dateFormat.format(dialog.taskHelper.localStartDate));
      dialog.modifiedDateField.setText(dialog.taskHelper.lastRecurrenceDate==null?"":
         dateFormat.format(dialog.taskHelper.lastRecurrenceDate));
      dialog.createdByField.setText(dialog.ownerName);

      ((StyledComboBox)dialog.ownerCombo).setPopupWidth(250);
      ((StyledComboBox)dialog.folderCombo).setPopupWidth(250);
      // Both date fields get the start field's preferred width plus 5, so a preferred width of 80
      // gives 85 for each.
      int dateWidth=dialog.startDatePicker.getDateField().getPreferredSize().width+5;
      dialog.startDatePicker.getDateField().setFieldWidth(dateWidth);
      dialog.dueDatePicker.getDateField().setFieldWidth(dateWidth);

      dialog.parentInterface.setupWindowLocation(true, 0);
      dialog.updateReminder();
      // The default reminder lead applies only when assigning; a saved record gets 0 together with
      // the other settings.
      dialog.reminderPanel.setReminder(dialog.assigning?dialog.settings.taskReminderLead:0,
         dialog.settings.reminderSound, dialog.settings.reminderSoundFile, dialog.settings.reminderTime,
         dialog.settings.reminderPopup, dialog.settings.reminderUnit, dialog.settings.reminderInterval);
      ((NotesPanel)dialog.notesPanel).initSplitPane(dialog.settings.getUserProperties(
         UserPreferenceDataInterface.StoreType.LOCALSTORE), "TaskFileAttachmentSplitPane",
            dialog.noteEditor, dialog.attachmentPanel);
   }
}
