/*
 * Rebuilds the short- and long-term buttons on the owner panel while keeping each button's
 * selection state, then revalidates their panel.
 */
package app.task;

class RefreshCheckboxes implements Runnable {

    final TaskModulePanel owner;

    RefreshCheckboxes(TaskModulePanel owner) {
        this.owner = owner;
    }

    public void run() {
        boolean selShort = owner.shortTermButton.isSelected();
        boolean selLong = owner.longTermButton.isSelected();

        owner.initTermButtons();
        owner.shortTermButton.setSelected(selShort);
        owner.longTermButton.setSelected(selLong);
        owner.termButtonPanel.revalidate();
    }
}
