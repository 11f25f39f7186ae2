/*
 * Swing action that adds a note through the owning panel only while the panel's add-note button is
 * enabled; otherwise it does nothing.
 */
package app.task;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class EnabledAction extends AbstractAction
{
   final TaskDetailPanel owner;

   EnabledAction(TaskDetailPanel owner)
   {
      this.owner=owner;
   }
   
   public void actionPerformed(ActionEvent e)
   {
      if(owner.addNoteButton.isEnabled())
         owner.addNote();
   }
}
