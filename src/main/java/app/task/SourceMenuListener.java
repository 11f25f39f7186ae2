/*
 * Has the panel repopulate the source menu each time the menu is selected; deselecting or
 * cancelling the menu does nothing.
 */
package app.task;

import com.uvc.gui.ActionMenu;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class SourceMenuListener implements MenuListener {
   final TaskModulePanel host;

   public void menuSelected(MenuEvent event) {
      this.host.updateMenu((ActionMenu)event.getSource());
   }

   public void menuDeselected(MenuEvent event) {
   }

   public void menuCanceled(MenuEvent event) {
   }

   SourceMenuListener(TaskModulePanel host) {
      this.host = host;
   }
}
