/*
 * Modal dialog that asks how selected tasks should be deleted and records the choice for a
 * caller-supplied callback. The constructor fills a column with a question label and two radio
 * options, chosen by type, plus OK and Cancel buttons. showDialog centres the dialog and blocks in
 * setVisible(true) until actionPerformed records confirmed and deleteChoice and hides it. It then
 * disposes the dialog and runs onClose, which reads isConfirmed and deleteChoice.
 */
package app.task;

import com.uvc.utils.LocaleUtils;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Asks before tasks are deleted. Type 1 (category grouping) offers
 * "remove from the category" (0) or "delete from the database" (1); type 2 (recurring task) offers
 * "delete the whole series" (0) or "delete this occurrence only" (1). The chosen index is
 * deleteChoice.
 */
class DeleteTaskDialog extends JDialog implements ActionListener {
    private static final String BUNDLE = "Resources/Task/LocaleInfo";
    /**
     * Written only by actionPerformed: true when the pressed button's action command is "OK". If
     * the window is closed without a button, it keeps its initial false.
     */
    private boolean confirmed;
    /** Index of the chosen option. */
    int deleteChoice;
    private final JRadioButton[] options;

    DeleteTaskDialog(Frame owner, boolean ignored, int type) {
        super(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete"), true);
        // Any type other than 1 falls through to the recurring-task pair, so index 0 is always the
        // first key and index 1 the second.
        String[] keys = type == 1 ? new String[] {"Remove_from_category", "Delete_from_database"}
                : new String[] {"Delete_all_occurrences", "Delete_this_occurrence"};
        JPanel center = new JPanel(new GridLayout(0, 1, 0, 4));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        center.add(new JLabel(LocaleUtils.getString(BUNDLE, "Delete_selected_tasks?")));
        ButtonGroup group = new ButtonGroup();
        options = new JRadioButton[keys.length];
        for (int i = 0; i < keys.length; i++) {
            // The second argument preselects the last option. OK pressed without touching the
            // radios therefore gives deleteChoice 1, for example "delete this occurrence only" for
            // type 2.
            options[i] = new JRadioButton(LocaleUtils.getString(BUNDLE, keys[i]), i == keys.length - 1);
            group.add(options[i]);
            center.add(options[i]);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton ok = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "OK"));
        // Only this button gets an explicit command, so actionPerformed can tell it apart from
        // Cancel by this string.
        ok.setActionCommand("OK");
        ok.addActionListener(this);
        JButton cancel = new JButton(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Cancel"));
        cancel.addActionListener(this);
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK through the root pane's default button.
        getRootPane().setDefaultButton(ok);
        pack();
    }

    public void actionPerformed(ActionEvent e) {
        confirmed = "OK".equals(e.getActionCommand());
        // Reset, then scan: the ButtonGroup allows at most one selected option, so the loop leaves
        // that index, or 0 if none is selected.
        deleteChoice = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i].isSelected()) {
                deleteChoice = i;
            }
        }
        // Hiding the modal dialog lets the blocked setVisible(true) in showDialog return.
        setVisible(false);
    }

    /** Shows the dialog over the given component and runs onClose once it is closed. */
    void showDialog(Component glassPaneParent, Runnable onClose, boolean ignored) {
        setLocationRelativeTo(glassPaneParent);
        // Blocks here until actionPerformed hides the dialog, because the dialog was created
        // modal.
        setVisible(true);
        // Disposed before the callback, so onClose can only read the stored fields, not show the
        // dialog again.
        dispose();
        onClose.run();
    }

    boolean isConfirmed() {
        return confirmed;
    }
}
