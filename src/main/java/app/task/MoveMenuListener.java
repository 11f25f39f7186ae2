/*
 * Rebuilds the move submenu from the current selection each time the menu opens. The first
 * non-assigned item with a nonzero code sets the reference type and owner. Any later item that
 * differs in type or owner, or is assigned, is nulled in the returned array. Project folders are
 * offered when the type is 5 and task folders otherwise, limited to writable folders of the
 * reference owner.
 */
package app.task;

import com.uvc.data.GroupFolderData;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.widgets.ActionFactory;
import com.uvc.gui.ActionMenuItem;

import common.data.TaskData;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class MoveMenuListener implements MenuListener {
   final TaskModulePanel host;

   public void menuSelected(MenuEvent event) {
      JMenu menu = (JMenu)event.getSource();
      menu.removeAll();
      TaskData first = null;
      TaskData[] selected = this.host.taskPanel.getSelectedTasks();

      int i;
      // Only items of the same type and owner as the first non-shared one are kept.
      for(i = 0; i < selected.length; ++i) {
         if (selected[i] != null && selected[i].getCode() != 0) {
            // An assigned item met before a reference exists is also nulled; for example,
            // assigned, plain A, plain A keeps only the two plain items.
            if (first != null || selected[i].isAssigned()) {
               if (first != null && first.taskType == selected[i].taskType && first.getUserCode() == selected[i].getUserCode() && !selected[i].isAssigned()) {
                  continue;
               }

               selected[i] = null;
            } else {
               first = selected[i];
            }
         }
      }

      if (first == null) {
         return;
      }

      GroupFolderData[] folders = this.host.userFolders;
      RecordType type = RecordType.TASK;
      if (first.taskType == 5) {
         folders = this.host.projectFolders;
         type = RecordType.PROJECT;
      }

      GroupFolderData defaultFolder = this.host.getDefaultFolderForUser(first.getUserCode(), type);
      if (defaultFolder != null && !defaultFolder.isReadOnly()) {
         // The default folder's command uses folder code 0; for example, owner 7 gives
         // MoveAction7_0.
         menu.add(new ActionMenuItem(ActionFactory.createAction(null, defaultFolder.toString(), "MoveAction" + defaultFolder.getUserCode() + "_0", this.host)));
      }

      for(i = 0; i < folders.length; ++i) {
         if (folders[i].getFolderCode() != 0 && folders[i].getUserCode() == first.getUserCode() && !folders[i].isReadOnly()) {
            menu.add(new ActionMenuItem(ActionFactory.createAction(null, folders[i].toString(), "MoveAction" + folders[i].getUserCode() + '_' + folders[i].getFolderCode(), this.host)));
         }
      }

   }

   public void menuDeselected(MenuEvent event) {
   }

   public void menuCanceled(MenuEvent event) {
   }

   MoveMenuListener(TaskModulePanel host) {
      this.host = host;
   }
}
