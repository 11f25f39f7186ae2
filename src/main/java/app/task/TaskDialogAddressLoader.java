/*
 * Runnable that, once the contact loader reports loaded, stores its contacts on the task dialog
 * and shows them in the dialog's scroll wrapper. The contact panel is shown only when at least one
 * contact exists; before loading finishes it does nothing.
 */
package app.task;

import common.ContactUtils;

class TaskDialogAddressLoader implements Runnable
{
   final TaskDetailPanel2 dialog;
   final ContactUtils addressLoader;

   TaskDialogAddressLoader(TaskDetailPanel2 dialog, ContactUtils addressLoader)
   {
      this.dialog=dialog;
      this.addressLoader=addressLoader;
   }
   public void run()
   {
      if(addressLoader.isLoaded())
      {
         dialog.contacts=addressLoader.getContacts();
         ContactUtils.showContacts(dialog.scrollWrapper, dialog.contacts,
            dialog.application.getAddressBookModule());
         dialog.contactPanel.setVisible(dialog.contacts!=null&&
            dialog.contacts.length>0);
      }
   }
}
