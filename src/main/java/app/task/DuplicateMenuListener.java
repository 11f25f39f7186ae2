/*
 * Rebuilds the duplicate submenu from the current selection each time the menu opens. The first
 * selected item with a nonzero code fixes the record type, and later items of another type are
 * nulled in the returned array. Each user with any of the low four access bits set gets a submenu
 * of writable target folders.
 */
package app.task;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.data.UserInfoData;
import com.uvc.widgets.ActionFactory;
import com.uvc.gui.ActionMenu;
import com.uvc.gui.ActionMenuItem;

import common.data.TaskData;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class DuplicateMenuListener implements MenuListener {
   final TaskModulePanel host;

   public void menuSelected(MenuEvent event) {
      JMenu menu = (JMenu)event.getSource();
      // The menu is cleared first so that entries from an earlier opening do not pile up.
      menu.removeAll();
      TaskData first = null;
      TaskData[] selected = this.host.taskPanel.getSelectedTasks();

      for(int i = 0; i < selected.length; ++i) {
         // Null entries and entries with code 0 are skipped and can never become the first item.
         if (selected[i] != null && selected[i].getCode() != 0) {
            if (first == null) {
               first = selected[i];
            } else if (first.taskType != selected[i].taskType) {
               selected[i] = null;
            }
         }
      }

      if (first == null) {
         return;
      }

      // One submenu per accessible user, listing that user's writable folders.
      for(UserInfoData user : (List<UserInfoData>)this.host.userList) {
         if ((user.getAccessType() & 15) > 0) {
            ActionMenu userMenu = new ActionMenu(null, user.toString(), null, false);
            GroupFolderData[] folders = this.host.userFolders;
            RecordType type = RecordType.TASK;
            if (first.taskType == 5) {
               folders = this.host.projectFolders;
               type = RecordType.PROJECT;
            }

            // The folder is looked up by the first item's owner, but the command carries the
            // looping user's code with folder 0; for example, user 42 gives DuplicateAction42_0.
            GroupFolderData defaultFolder = this.host.getDefaultFolderForUser(first.getUserCode(), type);
            if (defaultFolder != null && !defaultFolder.isReadOnly()) {
               userMenu.add(new ActionMenuItem(ActionFactory.createAction(null, defaultFolder.toString(), "DuplicateAction" + user.getUserCode() + "_0", this.host)));
            }

            for(int i = 0; i < folders.length; ++i) {
               // Folder code 0 is skipped here because the default folder was handled above;
               // read-only folders and other users' folders are left out.
               if (folders[i].getFolderCode() != 0 && folders[i].getUserCode() == user.getUserCode() && !folders[i].isReadOnly()) {
                  userMenu.add(new ActionMenuItem(ActionFactory.createAction(null, folders[i].toString(), "DuplicateAction" + user.getUserCode() + "_" + folders[i].getFolderCode(), this.host)));
               }
            }

            // A user with no writable folder gets no empty submenu.
            if (userMenu.getMenuComponentCount() > 0) {
               menu.add(userMenu);
            }
         }
      }
   }

   public void menuDeselected(MenuEvent event) {
   }

   public void menuCanceled(MenuEvent event) {
   }

   DuplicateMenuListener(TaskModulePanel host) {
      this.host = host;
   }
}
