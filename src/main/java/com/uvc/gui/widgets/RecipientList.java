package com.uvc.gui.widgets;

import com.uvc.gui.recipient.RecipientRef;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * List of RecipientRef entries, each with a check box (when checkable), icon and text. A click on
 * the box of an enabled list flips the entry and fires "CheckActionEvent" with the new Boolean.
 */
public class RecipientList extends JList {

    private final boolean checkable;

    public RecipientList(boolean checkable) {
        this.checkable = checkable;
        setCellRenderer(new Renderer());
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
        return result.toArray(new RecipientRef[result.size()]);
    }

    private void toggleAt(MouseEvent e) {
        if (!checkable || !isEnabled() || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        int row = locationToIndex(e.getPoint());
        if (row < 0) {
            return;
        }
        Rectangle cell = getCellBounds(row, row);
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
        firePropertyChange("CheckActionEvent", Boolean.valueOf(!checked), Boolean.valueOf(checked));
    }

    private final class Renderer extends JPanel implements ListCellRenderer {
        private final JCheckBox box = new JCheckBox();
        private final JLabel label = new JLabel();

        Renderer() {
            super(new BorderLayout());
            box.setOpaque(false);
            add(box, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
        }

        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            box.setVisible(checkable);
            box.setSelected(value instanceof RecipientRef && ((RecipientRef) value).isChecked());
            box.setEnabled(list.isEnabled());
            label.setText(value == null ? "" : value.toString());
            label.setIcon(value instanceof RecipientRef ? ((RecipientRef) value).getIcon() : null);
            label.setEnabled(list.isEnabled());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
            return this;
        }
    }
}
