/*
 * Split pane that rearranges the task list and detail pane whenever its orientation is set. The
 * scroll pane and detail pane are put back into the owner's left and right panels, swapped for a
 * horizontal split in a right-to-left locale. Borders are then set by look and orientation, and
 * the detail pane is told the new orientation.
 */
package app.task;

import com.uvc.ui.ScrollPaneDecorator;
import com.uvc.border.SideBorder;
import com.uvc.ui.UIUtils;
import com.uvc.ui.split.CollapsibleSplitPane;
import com.uvc.utils.LocaleUtils;

import java.awt.Color;

class TaskSplitPane extends CollapsibleSplitPane {

    final TaskPanel owner;

    TaskSplitPane(TaskPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);

        // TaskPanel creates this pane before its detail pane, so calls made before then change
        // only the orientation; the setOrientation call in TaskPanel's constructor does the first
        // placement.
        if (owner.detailPane != null) {

            owner.leftPanel.removeAll();
            owner.rightPanel.removeAll();
            if (getOrientation() == CollapsibleSplitPane.HORIZONTAL_SPLIT
                    && !LocaleUtils.getComponentOrientation().isLeftToRight()) {
                owner.leftPanel.add(owner.detailPane);
                owner.rightPanel.add(owner.scrollPane);
            } else {
                owner.leftPanel.add(owner.scrollPane);
                owner.rightPanel.add(owner.detailPane);
            }
            owner.leftPanel.revalidate();
            owner.rightPanel.revalidate();

            owner.leftPanel.setBorder(null);
            owner.rightPanel.setBorder(null);

            owner.scrollPane.setViewportBorder(new SideBorder(false, false, true,
                    false, Color.white));
            // In the flat look the borders go on whichever panel holds the scroll pane; otherwise
            // they go on the scroll pane itself, with the last flag false for a vertical split.
            if (UIUtils.isFlatLook()) {
                if (getOrientation() == CollapsibleSplitPane.HORIZONTAL_SPLIT
                        && !LocaleUtils.getComponentOrientation().isLeftToRight()) {
                    UIUtils.applyPanelBorders(owner.rightPanel, true, true, true, true, true);
                } else {
                    UIUtils.applyPanelBorders(owner.leftPanel, true, true, true, true, true);
                }
                ScrollPaneDecorator.decorate(owner.scrollPane, false, false, false,
                        false, null, 480);
            } else if (orientation == CollapsibleSplitPane.HORIZONTAL_SPLIT) {
                if (LocaleUtils.getComponentOrientation().isLeftToRight()) {
                    UIUtils.applyPanelBorders(owner.scrollPane, false, true, true, true, true);
                } else {
                    UIUtils.applyPanelBorders(owner.scrollPane, false, true, true, true, true);
                }
            } else {
                UIUtils.applyPanelBorders(owner.scrollPane, false, true, true, true,
                        false);
            }

            owner.detailPane.setLayoutOrientation(orientation);
        }
    }
}
