/*
 * Applies a permission dialog's result: when access is granted and a permission is set, that
 * permission becomes the panel's selected folder, a permission type of 0 is raised to 1, and
 * permissions are refreshed.
 */
package app.task;

import permissions.PermissionDialog;

class PermissionUpdater implements Runnable {
   final PermissionDialog dialog;
   final TaskModulePanel host;

   PermissionUpdater(TaskModulePanel host, PermissionDialog dialog) {
      this.host = host;
      this.dialog = dialog;
   }

   public void run() {
      if (this.dialog.isGranted() && this.dialog.getPermission() != null) {
         this.host.selectedFolder = this.dialog.getPermission();
         if (this.host.selectedFolder.getPermissionType() == 0) {
            this.host.selectedFolder.setPermissionType(1);
         }

         this.host.refreshPermissions(false);
      }

   }
}
