/*
 * Routes item-state changes from the advanced-search and detail-pane toggles to the matching panel
 * method; events from any other item are ignored.
 */
package app.task;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionChangeListener implements ItemListener {
   final TaskModulePanel host;

   public void itemStateChanged(ItemEvent event) {
      if (event.getItem() == this.host.advancedSearchToggle) {
         this.host.toggleAdvancedSearch();
      } else if (event.getItem() == this.host.detailPaneToggle) {
         this.host.toggleDetailPane();
      }

   }

   SelectionChangeListener(TaskModulePanel host) {
      this.host = host;
   }
}
