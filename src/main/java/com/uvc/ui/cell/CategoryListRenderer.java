/*
 * A single panel is reused for every row. Each call resets the check box, text, icon, colours and
 * border from the value and the list's state, then returns the same panel, so every property must
 * be set on each call.
 */
package com.uvc.ui.cell;

import com.uvc.gui.recipient.RecipientRef;
import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * Renders RecipientRef entries (categories, recipients) with a check box for their checked state,
 * icon and text; greyed in a disabled list.
 */
public class CategoryListRenderer extends JPanel implements ListCellRenderer {

    private final JCheckBox box = new JCheckBox();
    private final JLabel label = new JLabel();

    /** showCheck = draw the check box; showIconOnly is not used. */
    public CategoryListRenderer(boolean showCheck, boolean showIconOnly) {
        super(new BorderLayout(2, 0));
        box.setOpaque(false);
        // BorderLayout skips invisible children, so a hidden box leaves no gap before the label.
        box.setVisible(showCheck);
        add(box, BorderLayout.WEST);
        add(label, BorderLayout.CENTER);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // A value that is not a RecipientRef still shows its text, with an unchecked box and no
        // icon.
        boolean isRecipientRef = value instanceof RecipientRef;
        box.setSelected(isRecipientRef && ((RecipientRef) value).isChecked());
        box.setEnabled(list.isEnabled());
        // A null value shows empty text.
        label.setText(value == null ? "" : value.toString());
        label.setIcon(isRecipientRef ? ((RecipientRef) value).getIcon() : null);
        label.setEnabled(list.isEnabled());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        // Setting null clears the focus border left by an earlier row, because the panel is
        // shared.
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
        return this;
    }
}
