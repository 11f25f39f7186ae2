/*
 * Carries out the user's answer from the delete dialog for tasks shown under groups. Nothing
 * happens unless the dialog was confirmed. Choice 1 deletes the tasks through the controller. Any
 * other choice strips each task's parent group from its categories and sends all the changes in
 * one updateTasks call.
 */
package app.task;

import javax.swing.tree.TreePath;

import shared.CategoryDialog;
import common.data.TaskData;

class TaskConfirmAction implements Runnable {

    final DeleteTaskDialog confirmDialog;
    final TaskData[] tasks;
    final TreePath[] paths;
    final TaskPanel owner;

    TaskConfirmAction(TaskPanel owner, DeleteTaskDialog confirmDialog, TaskData[] tasks, TreePath[] paths) {
        this.owner = owner;
        this.confirmDialog = confirmDialog;
        this.tasks = tasks;
        this.paths = paths;
    }

    public void run() {
        if (!confirmDialog.isConfirmed()) {
            return;
        }

        if (confirmDialog.deleteChoice == 1) {
            owner.taskController.deleteTasks(tasks);
            return;
        }
        // Both arrays are indexed like paths; a slot stays null when its path is null, is not a
        // FolderNode, or sits directly under the root.
        String[] newCategories = new String[paths.length];
        TaskData[] changedTasks = new TaskData[paths.length];
        for (int i = 0; i < paths.length; ++i) {
            if (paths[i] != null
                    && paths[i].getLastPathComponent() instanceof FolderNode) {
                FolderNode treeNode = (FolderNode) paths[i]
                        .getLastPathComponent();
                if (treeNode.getParentNode() != owner.treeModel.getRoot()) {
                    changedTasks[i] = treeNode.task;
                    newCategories[i] = CategoryDialog.removeCategory(changedTasks[i]
                            .getCategories(), treeNode.getParentNode().toString());
                }
            }
        }

        owner.taskController.updateTasks(changedTasks, newCategories, 13, owner);
    }
}
