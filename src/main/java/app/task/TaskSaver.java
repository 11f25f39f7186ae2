/*
 * Saves an edited task in two phases. run does the storage work off the Swing thread and records
 * the outcome in saved, canReportError and errorMessage. runSwingUpdate then reads those fields to
 * hide the busy pane and either show an error or refresh the owner panel, the item manager and the
 * recipients. Both phases reach all data through handler.owner, so run must finish before
 * runSwingUpdate. The action value decides whether a successful save also closes the dialog.
 */
package app.task;

import app.task.store.FolderTaskStore;
import com.uvc.data.UserInfoData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.OptionDialog;
import com.uvc.gui.widgets.RecipientList;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.util.Calendar;

import javax.swing.JComponent;

class TaskSaver implements BackgroundTask {

    final JComponent glassPane;

    final int action;

    final ProgressHandler handler;

    private boolean saved;

    /**
     * Cleared only when the first attachment save fails, so no error dialog follows in that case.
     */
    private boolean canReportError;

    /**
     * Left null for a generic failure; runSwingUpdate then fills in the Add/Update_Failed text.
     */
    private String errorMessage;

    TaskSaver(ProgressHandler handler, JComponent glassPane, int action) {
        this.handler = handler;
        this.glassPane = glassPane;
        this.action = action;
        canReportError = true;
        errorMessage = null;
        saved = false;
    }

    public void run() {
        if (!handler.owner.attachmentPanel.save(false)) {
            canReportError = false;
            return;
        }
        // When assigning, a failed space check stops the save; if the pool is disconnected the
        // message stays null, so the generic failure text is shown instead of the space warning.
        if (handler.owner.assigning && !handler.owner.application.getUserPreferenceData().checkAvailableSpace(6, handler.owner.taskRecord.userCode, true, false)) {
            if (!handler.owner.pool.isDisconnected()) {
                errorMessage = handler.owner.mainBundle.getString("AccountMaintenaceAvailableResourceWarning");
            }
            return;
        }
        // Set before the store call; when assigning, runSwingUpdate later copies it into
        // taskHelper.assignerCode.
        handler.owner.taskRecord.createdUserCode = handler.owner.pool.getUserIDCode();
        // In group mode the item's creator code is passed instead of the record's user code; a
        // false return leaves saved false and skips every step below.
        if (FolderTaskStore.saveTask(handler.owner.pool, handler.owner.taskHelper, handler.owner.assigning, (handler.owner.groupMode) ? handler.owner.item.creatorCode : handler.owner.taskRecord.userCode, false)) {
            if (handler.owner.assigning) {
                handler.owner.taskHelper.assignerName = handler.owner.ownerName;
                handler.owner.taskHelper.previousModified = handler.owner.taskHelper.lastRecurrenceDate;
            }
            handler.owner.taskHelper.lastRecurrenceDate = Calendar.getInstance().getTime();
            for (int i = 0; i < handler.owner.pluggablePanels.length; i++) {
                if (handler.owner.pluggablePanels[i] != null) {
                    handler.owner.pluggablePanels[i].doOk(true);
                }
            }
            // Attachments are saved a second time, now with the record code, only after the task
            // itself was stored.
            handler.owner.attachmentPanel.setRecordId(handler.owner.taskRecord.code);
            handler.owner.attachmentPanel.save(true);
            saved = true;
        }
    }

    public void runSwingUpdate() {
        glassPane.setVisible(false);
        if (!saved) {
            if (canReportError) {
                if (errorMessage == null) {
                    errorMessage = handler.owner.mainBundle.getString("Add/Update_Failed");
                }
                OptionDialog.showMessage(handler.owner, errorMessage, handler.owner.mainBundle.getString("Error"), OptionDialog.ERROR_MESSAGE, true);
            }
            return;
        }
        handler.owner.modified = false;
        // FINISH closes the dialog; a newly set reminder or recurrence with a positive type also
        // closes it, whatever the action.
        if (action == ProgressHandler.STEP_FINISH) {
            handler.owner.parentInterface.doClose(false);
        }
        if ((handler.owner.newReminder && handler.owner.reminder.type > 0) || (handler.owner.newRecurrence && handler.owner.recurrence.type > 0)) {
            handler.owner.parentInterface.doClose(false);
        }
        if (handler.owner.closeCallback != null) handler.owner.closeCallback.run();
        if (handler.owner.assigning) {
            handler.owner.taskHelper.assignerCode = handler.owner.taskRecord.createdUserCode;
        }
        // Flag 0x1000 marks a task that has attachments
        handler.owner.taskRecord.bitFlags &= ~0x1000;
        if (handler.owner.attachmentPanel.getAttachmentCount() > 0) {
            handler.owner.taskRecord.bitFlags |= 0x1000;
        }
        handler.owner.item = new RecurringTask(handler.owner.taskHelper);
        if (handler.owner.groupMode) {
            handler.owner.item.reserved = 0;
        }
        // A message goes out only when assigning to someone other than the current user with the
        // send box ticked.
        boolean sendMessage = handler.owner.assigning && handler.owner.taskRecord.userCode != handler.owner.pool.getUserIDCode() && handler.owner.sendMessageBox.isSelected();
        if (handler.owner.taskRecord.taskRecipientCodes != null || sendMessage) {
            RecipientRef recipientList[] = ((RecipientList) handler.owner.recipientList).getRecipients();
            int assignerCode = handler.owner.taskHelper.assignerCode;
            for (int i = 0; i < recipientList.length; i++) {
                // This overwrites taskHelper.assignerCode for each recipient; it is set back after
                // the loop, so a next occurrence built below keeps the real owner.
                handler.owner.taskHelper.assignerCode = ((UserInfoData) recipientList[i].getData()).getUserCode();
                // The assignee gets no copy here; only other recipients each get a RecurringTask
                // built from the helper.
                if (handler.owner.taskHelper.assignerCode != handler.owner.taskRecord.userCode) {
                    RecurringTask item = new RecurringTask(handler.owner.taskHelper);
                    handler.owner.itemManager.updateItem(item, handler.owner.assigning, false);
                }
            }
            handler.owner.taskHelper.assignerCode = assignerCode;
            handler.owner.taskHelper.sendAssignmentMessages(recipientList, sendMessage, handler.owner.application);
        }
        if (!handler.owner.assigning && handler.owner.groupMode) {
            // The flag is true only when the record status is 1 and statusIndex is not 1, the same
            // test that gates the recurrence branch below.
            handler.owner.itemManager.updateCompletion(!(handler.owner.statusIndex == 1 || handler.owner.taskRecord.status != 1), handler.owner.item, handler.owner.taskRecord.userCode);
        }
        // When advanceRecurrence succeeds, the current item is saved with recurrenceType 0 and the
        // advanced helper is added as a new item; the method returns here, so the folder warning
        // below is not shown.
        if (!handler.owner.assigning && handler.owner.recurrence.type > 0 && (handler.owner.statusIndex != 1 && handler.owner.taskRecord.status == 1) && handler.owner.taskHelper.advanceRecurrence()) {
            RecurringTask nextOccurrence = new RecurringTask(handler.owner.taskHelper);
            handler.owner.item.recurrenceType = 0;
            handler.owner.itemManager.updateItem(handler.owner.item, false, false);
            handler.owner.itemManager.updateItem(nextOccurrence, true, true);
            OptionDialog.showMessage(handler.owner.itemManager, LocaleUtils.getString("Resources/Task/LocaleInfo", "RepeatTaskCompletedInfo"), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), OptionDialog.INFORMATION_MESSAGE, false);
            return;
        }
        handler.owner.itemManager.updateItem(handler.owner.item, handler.owner.assigning, true);
        // Warns when an assigned task lands in a folder not selected in the item manager, putting
        // the owner name in for %1 and the folder name in for %2.
        if (handler.owner.assigning && !handler.owner.itemManager.isFolderSelected(handler.owner.item.getUserCode(), handler.owner.item.getFolderCode())) {
            String text = LocaleUtils.getString("Resources/LocaleInfo", "NewEntryAddedToNonSelectedFolderWarning");
            text = StringUtils.replace(text, "%2", handler.owner.folderCombo.getSelectedItem().toString());
            text = StringUtils.replace(text, "%1", handler.owner.ownerCombo.getSelectedItem().toString());
            OptionDialog.showMessage(OptionDialog.getFrameForComponent(handler.owner.itemManager), text, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), OptionDialog.INFORMATION_MESSAGE, false);
        }
    }
}
