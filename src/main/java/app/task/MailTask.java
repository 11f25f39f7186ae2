/*
 * Builds an outgoing mail from one task. run loads the full task into mailForm. runSwingUpdate
 * reads mailForm.taskData, so it relies on run having finished. It then resets the owner's cursor
 * and passes the subject and a plain-text body to the browser interface's mail call with an empty
 * recipient list.
 */
package app.task;

import com.uvc.gui.BackgroundTask;
import com.uvc.editor.RichTextEditor;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;

import app.task2.Task;
import common.data.TaskData;

class MailTask implements BackgroundTask {

    Task mailForm;
    final TaskData task;

    final TaskModulePanel owner;

    MailTask(TaskModulePanel owner, TaskData t) {
        this.owner = owner;
        task = t;
        mailForm = new Task(owner.appInterface);
    }

    public void run() {
        mailForm.loadTask(task.taskType, task.getCode(), task.getCreatorCode(), task
                .getFolderCode());
    }

    public void runSwingUpdate() {
        String body;
        RichTextEditor editPane = new RichTextEditor();
        editPane.setContent(mailForm.taskData.notes);
        owner.setCursor(null);
        // set text to mail
        try {
            // Loading the notes into a RichTextEditor and reading its document from 0 to its
            // length gives the body without formatting.
            body = editPane.getDocument().getText(0,
                    editPane.getDocument().getLength());
            owner.appInterface.getBrowserInterface()
                    .sendMail(new ArrayList<>(),
                    LocaleUtils.getString(
                    "Resources/Task/LocaleInfo",
                    "UVC_Task:") + ' '
                    + mailForm.taskData.subject, body, null, true,
                    false);
        } catch (Throwable e) {
            UVCLogger.log(e, "MailTask: " + e, true);
        }
    }
}
