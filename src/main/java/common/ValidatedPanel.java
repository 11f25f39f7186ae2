/*
 * Edits a ContactHelper's recurrence in the "Repeat" tab: the constructor loads its fields into
 * the widgets and updateRows shows the rows that fit the chosen type. setStartDate records when
 * the task begins and, for a pattern that is still None, sets the default weekday. validateFor
 * checks the widgets before getChangeCount writes them back. For a weekly pattern daysOfWeek is a
 * bitmask. For "monthly on a weekday" (type 2) the fields are reused: interval holds the week
 * index, daysOfWeek the weekday index and monthOffset the month step.
 */
package common;

import com.uvc.gui.DateTimePicker;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

/**
 * The "Repeat" tab: the recurrence pattern kept in a ContactHelper (type 0 none, 1 weekly,
 * 2 monthly on the nth weekday, 3 monthly, 4 yearly, 5 daily).
 */
public class ValidatedPanel extends JPanel {

    /**
     * The index in the combo is the stored type code, so the order must match the codes.
     */
    private static final String[] TYPES = { "None", "Weekly", "Monthly on a weekday", "Monthly", "Yearly", "Daily" };
    /**
     * Index 0 to 4 is stored in interval for type 2; 4 means the last week.
     */
    private static final String[] WEEKS = { "first", "second", "third", "fourth", "last" };

    private final ContactHelper recurrence;
    private final JComboBox<String> typeCombo = new JComboBox<String>(TYPES);
    private final JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));
    /**
     * Box i is bit i of daysOfWeek, Sunday first; Monday and Wednesday give 2 + 8 = 10.
     */
    private final JCheckBox[] dayBoxes = new JCheckBox[7];
    private final JComboBox<String> weekCombo = new JComboBox<String>(WEEKS);
    private final JComboBox<String> weekdayCombo = new JComboBox<String>();
    private final JCheckBox endBox = new JCheckBox("End by");
    private final JSpinner endSpinner = new JSpinner(new SpinnerDateModel());
    private final JPanel weeklyRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
    private final JPanel monthlyRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
    /**
     * Stays null until setStartDate gets a date, and the end date check is skipped until then.
     */
    private Date startDate;

    public ValidatedPanel(boolean isNew, ContactHelper recurrence, boolean ignored) {
        this.recurrence = recurrence;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // getWeekdays is indexed by the Calendar day constants and leaves element 0 empty, hence
        // the i + 1 below.
        String[] names = new DateFormatSymbols().getWeekdays();
        for (int i = 0; i < 7; i++) {
            dayBoxes[i] = new JCheckBox(names[i + 1]);
            dayBoxes[i].setSelected((recurrence.daysOfWeek & (1 << i)) != 0);
            weeklyRow.add(dayBoxes[i]);
            weekdayCombo.addItem(names[i + 1]);
        }
        endSpinner.setEditor(new JSpinner.DateEditor(endSpinner, ((java.text.SimpleDateFormat) java.text.DateFormat
                .getDateInstance(java.text.DateFormat.SHORT)).toPattern()));
        JPanel typeRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        typeRow.add(new JLabel("Repeat"));
        typeRow.add(typeCombo);
        typeRow.add(new JLabel("every"));
        typeRow.add(intervalSpinner);
        monthlyRow.add(new JLabel("on the"));
        monthlyRow.add(weekCombo);
        monthlyRow.add(weekdayCombo);
        JPanel endRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        endRow.add(endBox);
        endRow.add(endSpinner);
        add(typeRow);
        add(weeklyRow);
        add(monthlyRow);
        add(endRow);

        // A stored type outside 0 to 5 is shown as None.
        int type = recurrence.type >= 0 && recurrence.type < TYPES.length ? recurrence.type : 0;
        typeCombo.setSelectedIndex(type);
        if (type == 2) {
            // Indices out of range are clamped; the month step comes from monthOffset and is at
            // least 1.
            weekCombo.setSelectedIndex(Math.min(Math.max(recurrence.interval, 0), 4));
            weekdayCombo.setSelectedIndex(Math.min(Math.max(recurrence.daysOfWeek, 0), 6));
            intervalSpinner.setValue(Math.max(1, (int) recurrence.monthOffset));
        } else if (recurrence.interval > 0) {
            intervalSpinner.setValue((int) recurrence.interval);
        }
        endBox.setSelected(recurrence.hasEndDate);
        if (recurrence.endDate != null) {
            endSpinner.setValue(recurrence.endDate);
        }
        typeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateRows();
            }
        });
        endBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateRows();
            }
        });
        updateRows();
    }

    private void updateRows() {
        int type = typeCombo.getSelectedIndex();
        weeklyRow.setVisible(type == 1);
        monthlyRow.setVisible(type == 2);
        intervalSpinner.setEnabled(type > 0);
        endBox.setEnabled(type > 0);
        endSpinner.setEnabled(type > 0 && endBox.isSelected());
        revalidate();
    }

    /** The pattern starts with the task (the date of field's picker): a new weekly pattern takes the start's weekday. */
    public void setStartDate(JFormattedTextField field) {
        Calendar value = ((DateTimePicker) field.getParent()).getDate();
        if (value == null) {
            return;
        }
        startDate = value.getTime();
        // Only a stored pattern of None that the user has not changed gets this default. A
        // Wednesday start gives DAY_OF_WEEK 4, so the day is 3, and box 3 and weekday index 3 are
        // chosen.
        if (recurrence.type == 0 && typeCombo.getSelectedIndex() == 0) {
            Calendar c = Calendar.getInstance();
            c.setTime(startDate);
            int day = c.get(Calendar.DAY_OF_WEEK) - 1;
            for (int i = 0; i < 7; i++) {
                dayBoxes[i].setSelected(i == day);
            }
            weekdayCombo.setSelectedIndex(day);
        }
    }

    /** Copies the tab into the ContactHelper; the number of fields that changed. */
    public int getChangeCount() {
        short type = (short) typeCombo.getSelectedIndex();
        short interval = (short) ((Integer) intervalSpinner.getValue()).intValue();
        short days = 0;
        short monthOffset = 0;
        if (type == 1) {
            for (int i = 0; i < 7; i++) {
                if (dayBoxes[i].isSelected()) {
                    days |= 1 << i;
                }
            }
        } else if (type == 2) {
            // For type 2 the spinner value moves to monthOffset and interval takes the week index;
            // with the third Tuesday every 2 months this gives interval 2, daysOfWeek 2 and
            // monthOffset 2.
            monthOffset = interval;
            interval = (short) weekCombo.getSelectedIndex();
            days = (short) weekdayCombo.getSelectedIndex();
        }
        boolean hasEnd = type > 0 && endBox.isSelected();
        Date end = hasEnd ? (Date) endSpinner.getValue() : null;
        // With no repeat, interval is written as 0; days and monthOffset are already 0.
        if (type == 0) {
            interval = 0;
        }
        // Each field that differs is written back and counted, so switching None to Daily every 3
        // days counts type and interval, 2 changes.
        int changes = 0;
        if (recurrence.type != type) {
            recurrence.type = type;
            changes++;
        }
        if (recurrence.interval != interval) {
            recurrence.interval = interval;
            changes++;
        }
        if (recurrence.daysOfWeek != days) {
            recurrence.daysOfWeek = days;
            changes++;
        }
        if (recurrence.monthOffset != monthOffset) {
            recurrence.monthOffset = monthOffset;
            changes++;
        }
        if (recurrence.hasEndDate != hasEnd) {
            recurrence.hasEndDate = hasEnd;
            changes++;
        }
        // A null on either side counts as a change only when the other side is not null.
        if (end == null ? recurrence.endDate != null : !end.equals(recurrence.endDate)) {
            recurrence.endDate = end;
            changes++;
        }
        return changes;
    }

    /** A weekly pattern needs a day and the end must follow the start; otherwise shows self's tab. */
    public boolean validateFor(JTabbedPane tabs, Component self) {
        String error = null;
        int type = typeCombo.getSelectedIndex();
        if (type == 1) {
            boolean any = false;
            for (JCheckBox box : dayBoxes) {
                any |= box.isSelected();
            }
            if (!any) {
                error = "Choose at least one weekday.";
            }
        }
        // Only the first error is reported. before is strict, so an end on the same instant as the
        // start passes.
        if (error == null && type > 0 && endBox.isSelected() && startDate != null
                && ((Date) endSpinner.getValue()).before(startDate)) {
            error = "The end date must not be before the start date.";
        }
        if (error != null) {
            // Switches to this tab first so the message appears next to the field it concerns.
            tabs.setSelectedComponent(self);
            JOptionPane.showMessageDialog(this, error, "", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
