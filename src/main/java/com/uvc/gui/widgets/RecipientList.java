/*
 * Shows recipient entries with optional check boxes and toggles them on a left press in the box
 * area. Rendering is handed to CategoryListRenderer. Each press goes to toggleAt, which flips the
 * entry's own flag, so the state lives in the RecipientRef objects and getRecipients reads it back
 * from the model.
 */
package com.uvc.gui.widgets;

import com.uvc.gui.recipient.RecipientRef;
import com.uvc.ui.cell.CategoryListRenderer;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JList;

/**
 * List of RecipientRef entries, each with a check box (when checkable), icon and text. A click on
 * the box of an enabled list flips the entry and fires "CheckActionEvent" with the new Boolean.
 */
public class RecipientList extends JList {

    private final boolean checkable;

    public RecipientList(boolean checkable) {
        this.checkable = checkable;
        setCellRenderer(new CategoryListRenderer(checkable, false));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                toggleAt(e);
            }
        });
    }

    /** The checked entries in list order (never null). */
    public RecipientRef[] getRecipients() {
        List<RecipientRef> result = new ArrayList<RecipientRef>();
        for (int i = 0; i < getModel().getSize(); i++) {
            Object entry = getModel().getElementAt(i);
            if (entry instanceof RecipientRef && ((RecipientRef) entry).isChecked()) {
                result.add((RecipientRef) entry);
            }
        }
        // Entries that are not RecipientRef are skipped. With nothing checked the result is an
        // empty array.
        return result.toArray(new RecipientRef[result.size()]);
    }

    private void toggleAt(MouseEvent e) {
        if (!checkable || !isEnabled() || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        // locationToIndex gives the nearest row even for a point below the last cell, hence the
        // bounds check below.
        int row = locationToIndex(e.getPoint());
        if (row < 0) {
            return;
        }
        Rectangle cell = getCellBounds(row, row);
        // The hit zone is the left part of the cell, as wide as a default check box. E.g. with a
        // 20-pixel box, a press 15 pixels in toggles and one 30 pixels in does not.
        if (cell == null || !cell.contains(e.getPoint())
                || e.getX() - cell.x > new JCheckBox().getPreferredSize().width) {
            return;
        }
        Object entry = getModel().getElementAt(row);
        if (!(entry instanceof RecipientRef)) {
            return;
        }
        RecipientRef ref = (RecipientRef) entry;
        boolean checked = !ref.isChecked();
        ref.setChecked(checked);
        repaint(cell);
        // The old and new values always differ, so listeners are notified every time.
        firePropertyChange("CheckActionEvent", Boolean.valueOf(!checked), Boolean.valueOf(checked));
    }
}
