/*
 * Supplies one new-task menu item to other modules and acts on it. Each item array is stored in
 * linkedItems under the caller's key until it is released, so that updateModuleUILinkItems can
 * enable or disable the item. When the action fires for a user whose masked access type is exactly
 * 2, a new task panel opens. The panel takes its subject, notes, attachments and category links
 * from the first object, which is cast to MessageBaseData, and receives the caller's callback as
 * its close callback.
 */
package app.task;

import com.uvc.data.MessageBaseData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.UserInfoData;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.widgets.ActionFactory;
import com.uvc.gui.ActionMenuItem;
import com.uvc.utils.ArrayMap;

import java.awt.event.ActionEvent;

class NewContactLinkHandler implements ModuleUILinkInterface {
   private ArrayMap linkedItems = new ArrayMap();
   final TaskModulePanel host;

   public ModuleActionComponentData[] getModuleUILinkItems(ModuleUILinkInterface.ItemType type, Object key) {
      ModuleActionComponentData[] items = new ModuleActionComponentData[]{new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.DEFAULT, -1, new ActionMenuItem(ActionFactory.createAction("Resources/Task/LocaleInfo", "New_Task_for_Message...", "NewContactLinkTaskAction", null)))};
      this.linkedItems.put(key, items);
      return items;
   }

   public void releaseModuleUILinkItems(ModuleUILinkInterface.ItemType type, Object key) {
      this.linkedItems.remove(key);
   }

   public void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] objects, Runnable callback) {
      if (event.getActionCommand().equals("NewContactLinkTaskAction")) {
         UserInfoData user = this.host.findUserByCode(userCode);
         if (user != null && (user.getAccessType() & 15) == 2) {
            TaskDetailPanel2 panel = this.host.openTask(null, (short)0, userCode, 0, null, null, false);
            // With no objects, the panel opens empty but still receives the callback.
            if (objects.length > 0) {
               MessageBaseData message = (MessageBaseData)objects[0];
               panel.setSubjectNotes(message.getSubject(), message.getMessageString(2), message.getMimeString());
               panel.setAttachments(message.getFileAttachments());
               panel.setFieldValue(13, message.getCategoryLinks());
            }

            panel.setCloseCallback(callback);
         }
      }

   }

   public void updateModuleUILinkItems(ModuleUILinkInterface.ItemType type, Object key, int userCode, Object[] objects) {
      UserInfoData user = this.host.findUserByCode(userCode);
      ModuleActionComponentData[] items = (ModuleActionComponentData[])this.linkedItems.get(key);
      if (items != null) {
         // The item is enabled only when there is at least one object and the user's access type
         // is 2; a key that was never stored or has already been released changes nothing.
         items[0].getComponent().setEnabled(objects.length > 0 && user != null && (user.getAccessType() & 15) == 2);
      }
   }

   NewContactLinkHandler(TaskModulePanel host) {
      this.host = host;
   }
}
