package common;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

/**
 * The "Alert" tab: a reminder some minutes before the due date, kept in a RecipientHelper
 * (type 1 = alert on, utcDate = when it goes off).
 */
public class ReminderPanel extends JPanel {

    private final RecipientHelper reminder;
    private final JCheckBox alertBox = new JCheckBox("Remind me");
    private final JSpinner minutesSpinner = new JSpinner(new SpinnerNumberModel(5, 0, 99999, 5));
    private final JCheckBox messageBox = new JCheckBox("Also send an instant message");
    private Calendar dueDate;
    private boolean noDueDate = true;
    private boolean leadShown;

    public ReminderPanel(boolean isNew, RecipientHelper reminder, boolean ignored) {
        this.reminder = reminder;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        JPanel alertRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        alertRow.add(alertBox);
        alertRow.add(minutesSpinner);
        alertRow.add(new JLabel("minutes before the due date"));
        JPanel messageRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        messageRow.add(messageBox);
        add(alertRow);
        add(messageRow);
        alertBox.setSelected(reminder.type > 0);
        messageBox.setSelected(reminder.instantMessageEnabled);
        alertBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabled();
            }
        });
        updateEnabled();
    }

    private void updateEnabled() {
        alertBox.setEnabled(!noDueDate);
        minutesSpinner.setEnabled(!noDueDate && alertBox.isSelected());
        messageBox.setEnabled(!noDueDate && alertBox.isSelected());
    }

    /**
     * Defaults: with no stored reminder, a lead above 0 turns the alert on with that lead. A stored
     * reminder shows its own lead (due date minus reminder time).
     */
    public void setReminder(int leadMinutes, boolean sound, String soundFile, int time, boolean popup, int unit,
            int interval) {
        if (reminder.type <= 0) {
            if (leadMinutes > 0) {
                alertBox.setSelected(true);
                minutesSpinner.setValue(leadMinutes);
            }
        } else if (reminder.utcDate != null && dueDate != null) {
            long lead = (dueDate.getTimeInMillis() - reminder.utcDate.getTime()) / 60000L;
            minutesSpinner.setValue((int) Math.max(0, lead));
        }
        updateEnabled();
    }

    /**
     * The reminder is relative to due; with no due date it is off. The first due date shows a
     * stored reminder's lead (the dialog reads the tab back as soon as the due date is known).
     */
    public void setDueDate(Calendar due, boolean noDueDate) {
        if (!leadShown && due != null && reminder.type > 0 && reminder.utcDate != null) {
            minutesSpinner.setValue((int) Math.max(0, (due.getTimeInMillis() - reminder.utcDate.getTime()) / 60000L));
        }
        leadShown |= due != null;
        this.dueDate = due;
        this.noDueDate = noDueDate;
        updateEnabled();
    }

    /** Copies the tab into the RecipientHelper; the number of fields that changed. */
    public int getChangeCount() {
        boolean on = alertBox.isSelected() && !noDueDate && dueDate != null;
        short type = (short) (on ? 1 : 0);
        Date when = on ? new Date(dueDate.getTimeInMillis() - ((Integer) minutesSpinner.getValue()) * 60000L) : null;
        boolean im = on && messageBox.isSelected();
        int changes = 0;
        if (reminder.type != type) {
            reminder.type = type;
            changes++;
        }
        if (when == null ? reminder.utcDate != null : !when.equals(reminder.utcDate)) {
            reminder.utcDate = when;
            changes++;
        }
        if (reminder.instantMessageEnabled != im) {
            reminder.instantMessageEnabled = im;
            changes++;
        }
        return changes;
    }

    /** Nothing to refuse: without a due date the reminder is off (setDueDate). */
    public boolean validateFor(JTabbedPane tabs, Component self) {
        return true;
    }
}
