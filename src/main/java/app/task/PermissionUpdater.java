package app.task;

import permissions.PermissionDialog;

class PermissionUpdater implements Runnable {
   final PermissionDialog result;
   final TaskModulePanel host;

   PermissionUpdater(TaskModulePanel host, PermissionDialog result) {
      this.host = host;
      this.result = result;
   }

   /**
    * Applies only when granted and a permission is returned. A permission type of 0 is raised to 1
    * before refreshing.
    */
   public void run() {
      if (this.result.isGranted() && this.result.getPermission() != null) {
         this.host.selectedFolder = this.result.getPermission();
         if (this.host.selectedFolder.getPermissionType() == 0) {
            this.host.selectedFolder.setPermissionType(1);
         }

         this.host.refreshPermissions(false);
      }

   }
}
