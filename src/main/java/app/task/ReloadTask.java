/*
 * Runnable that asks the owner's application interface to reload.
 */
package app.task;

class ReloadTask implements Runnable {

    final TaskModulePanel owner;

    ReloadTask(TaskModulePanel owner) {
        this.owner = owner;
    }

    public void run() {
        owner.appInterface.reload();
    }
}
