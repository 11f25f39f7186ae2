/*
 * Single-selection list of dashboard tasks for QuickTaskPanel, where each row is a RecipientRef
 * drawn as a check box. A left press on the check box part of a row flips the ref's checked flag,
 * selects that row and fires "CheckActionEvent" with the old and new Boolean. A drag gesture wraps
 * the panel's selected task in a TaskTransfer and records the row it came from in selectedIndex.
 */
package app.task;

import com.uvc.gui.TextCellEditor;
import com.uvc.gui.recipient.RecipientRef;
import common.data.TaskData;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * The dashboard's task list: one row per RecipientRef, with a check box when checkable. A click on
 * the box flips the row and fires "CheckActionEvent" with the new Boolean state.
 */
class TaskList extends JList implements DragGestureListener {
    final QuickTaskPanel panel;
    /**
     * While false, presses never toggle a row, although rows are still drawn as check boxes.
     */
    private boolean checkable;
    /** Row a drag started from, and the row under a drop; -1 when none. */
    int selectedIndex = -1;
    int dropIndex = -1;

    TaskList(QuickTaskPanel panel) {
        this.panel = panel;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A single JCheckBox draws every row, so the renderer resets each property it uses on
        // every call.
        setCellRenderer(new CheckRenderer());
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                toggleAt(e);
            }
        });
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    void setCheckable(boolean checkable) {
        this.checkable = checkable;
        repaint();
    }

    /**
     * The body is empty, so the passed editor is not kept or installed.
     */
    void setCellEditor(TextCellEditor editor) {
    }

    /** A press inside the check box area of a row flips that row. */
    private void toggleAt(MouseEvent e) {
        // Popup triggers and every button but the left one are ignored.
        if (!checkable || e.isPopupTrigger() || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        int row = locationToIndex(e.getPoint());
        // locationToIndex returns -1 only when there is no row at all.
        if (row < 0) {
            return;
        }
        Rectangle cell = getCellBounds(row, row);
        // The hit zone is the check box's preferred width measured from the cell's left edge. For
        // example, with a 20-pixel box, a press at cell.x + 25 flips nothing.
        int boxWidth = new JCheckBox().getPreferredSize().width;
        // locationToIndex returns the nearest row even for a point below the last one, so the
        // point is also checked against that row's bounds.
        if (cell == null || !cell.contains(e.getPoint()) || e.getX() - cell.x > boxWidth) {
            return;
        }
        RecipientRef ref = (RecipientRef) getModel().getElementAt(row);
        // The model object itself is changed, so the new state survives the next repaint.
        boolean checked = !ref.isChecked();
        ref.setChecked(checked);
        setSelectedIndex(row);
        repaint(cell);
        // Old and new values always differ, so the property change is always delivered.
        firePropertyChange("CheckActionEvent", Boolean.valueOf(!checked), Boolean.valueOf(checked));
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        RecurringTask task = panel.getSelectedTask();
        if (task == null) {
            return;
        }
        // Recorded before the drag starts, so the row the task was dragged from is known when the
        // drag ends.
        selectedIndex = getSelectedIndex();
        TaskTransfer transfer = new TaskTransfer(panel.application, new TaskData[] {task}, this);
        dge.startDrag(DragSource.DefaultMoveDrop, transfer, transfer);
    }

    /** Check box, icon and subject of one row. */
    private class CheckRenderer extends JCheckBox implements ListCellRenderer {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean selected, boolean focused) {
            RecipientRef ref = (RecipientRef) value;
            setText(value == null ? "" : value.toString());
            // A null value is drawn unchecked with empty text.
            setSelected(ref != null && ref.isChecked());
            setEnabled(list.isEnabled());
            setOpaque(true);
            // Opaque with explicit colours, so selected rows show the list's selection colours
            // like a normal list row.
            setBackground(selected ? list.getSelectionBackground() : list.getBackground());
            setForeground(selected ? list.getSelectionForeground() : list.getForeground());
            setFont(list.getFont());
            // No border is painted, so the check box blends into the list row.
            setBorderPainted(false);
            return this;
        }
    }
}
