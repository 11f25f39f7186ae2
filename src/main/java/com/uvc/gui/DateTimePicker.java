package com.uvc.gui;

import com.uvc.ui.UiTheme;
import com.uvc.utils.LocaleUtils;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Date entry: a text field in the locale's short date format, a button opening a month calendar
 * and, when clearable, a button emptying the date. A date set or cleared (also typed and committed
 * with Enter or by leaving the field, or picked) fires the property change "ActionEvent".
 */
public class DateTimePicker extends JPanel {

    /** The picker's text field. */
    public static class DateField extends JFormattedTextField {
        boolean allowEmpty;
        private int fieldWidth = -1;

        DateField() {
            setColumns(9);
            setFocusLostBehavior(JFormattedTextField.PERSIST);
        }

        public void setAllowEmpty(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        /** Fixes the preferred width at px pixels. */
        public void setFieldWidth(int px) {
            fieldWidth = px;
            revalidate();
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension size = super.getPreferredSize();
            if (fieldWidth > 0) {
                size.width = fieldWidth;
            }
            return size;
        }
    }

    private final DateField field = new DateField();
    private final JButton calendarButton = new JButton("...");
    private final JButton clearButton = new JButton("x");
    private DateFormat format = LocaleUtils.getDateFormat();
    private Calendar value;
    private boolean nullable;

    public DateTimePicker() {
        super(new BorderLayout());
        setOpaque(false);
        format.setLenient(false);
        JPanel buttons = new JPanel(new GridLayout(1, 0));
        buttons.setOpaque(false);
        Insets margin = new Insets(0, 3, 0, 3);
        calendarButton.setMargin(margin);
        clearButton.setMargin(margin);
        calendarButton.setFocusable(false);
        clearButton.setFocusable(false);
        buttons.add(calendarButton);
        buttons.add(clearButton);
        clearButton.setVisible(false);
        add(field, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);

        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                commitText();
            }
        });
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                commitText();
            }
        });
        calendarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCalendar();
            }
        });
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setCalendar(null);
            }
        });
    }

    /** The theme is not used. */
    public DateTimePicker(UiTheme theme) {
        this();
    }

    /**
     * The date shown (with the time it was set with while its text is unchanged), or null when the
     * field is empty or its text is no date.
     */
    public Calendar getDate() {
        String text = field.getText().trim();
        if (text.length() == 0) {
            return null;
        }
        Calendar calendar = calendarOf(text);
        return calendar == null ? null : (Calendar) calendar.clone();
    }

    public void setDate(Date date) {
        if (date == null) {
            setCalendar(null);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            setCalendar(calendar);
        }
    }

    /** null empties the field. */
    public void setCalendar(Calendar calendar) {
        Calendar old = value;
        value = calendar == null ? null : (Calendar) calendar.clone();
        field.setText(value == null ? "" : format.format(value.getTime()));
        if (old == null ? value != null : !old.equals(value)) {
            fireEdited();
        }
    }

    public void setClearable(boolean clearable) {
        clearButton.setVisible(clearable);
    }

    /** nullable = an empty date is a valid value. */
    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public DateField getDateField() {
        return field;
    }

    /**
     * Checks the typed text: text that is not a date, or an empty field where a date is required
     * (neither emptyAllowed, nullable nor the field's allow-empty), selects page in tabs, names
     * label in an error message, focuses the field and gives false. ignored1 and ignored2 are not used.
     */
    public boolean validateValue(boolean emptyAllowed, boolean ignored1, boolean ignored2, String label,
            JTabbedPane tabs, Component page) {
        String text = field.getText().trim();
        boolean ok = text.length() == 0 ? emptyAllowed || nullable || field.allowEmpty : parse(text) != null;
        if (ok) {
            commitText();
            return true;
        }
        if (tabs != null && page != null) {
            tabs.setSelectedComponent(page);
        }
        String message = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Invalid_date") + "\n"
                + label + " " + text;
        OptionDialog.showMessage(this, message,
                LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), OptionDialog.ERROR_MESSAGE, true);
        field.requestFocusInWindow();
        return false;
    }

    /** Compact: no field border and no clear button (for use inside a table cell). */
    public void setCompact(boolean compact) {
        if (compact) {
            field.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            clearButton.setVisible(false);
        }
    }

    /** changed = the locale's date format changed: show the date in the current format. */
    public void setDateFormatChanged(boolean changed) {
        if (changed) {
            format = LocaleUtils.getDateFormat();
            format.setLenient(false);
            setCalendar(value);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        calendarButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
    }

    private Date parse(String text) {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text, position);
        return date != null && position.getIndex() == text.length() ? date : null;
    }

    /** value itself while text still shows it, else text's date; null when text is no date. */
    private Calendar calendarOf(String text) {
        if (value != null && text.equals(format.format(value.getTime()))) {
            return value;
        }
        Date date = parse(text);
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    private void commitText() {
        String text = field.getText().trim();
        Calendar old = value;
        if (text.length() == 0) {
            value = null;
        } else {
            Calendar calendar = calendarOf(text);
            if (calendar == null || calendar == value) {
                return;
            }
            value = calendar;
            field.setText(format.format(calendar.getTime()));
        }
        if (old == null ? value != null : !old.equals(value)) {
            fireEdited();
        }
    }

    private void fireEdited() {
        firePropertyChange("ActionEvent", null, value);
    }

    private void showCalendar() {
        final JPopupMenu popup = new JPopupMenu();
        final Calendar month = Calendar.getInstance();
        Calendar current = getDate();
        if (current != null) {
            month.setTime(current.getTime());
        }
        month.set(Calendar.DAY_OF_MONTH, 1);
        final JPanel panel = new JPanel(new BorderLayout());
        fillMonth(popup, panel, month);
        popup.add(panel);
        popup.show(this, 0, getHeight());
    }

    /** Fills panel with the month of month: a title with previous/next buttons and a day grid. */
    private void fillMonth(final JPopupMenu popup, final JPanel panel, final Calendar month) {
        panel.removeAll();
        JPanel title = new JPanel(new BorderLayout());
        JButton previous = new JButton("<");
        JButton next = new JButton(">");
        previous.setMargin(new Insets(0, 4, 0, 4));
        next.setMargin(new Insets(0, 4, 0, 4));
        String[] months = DateFormatSymbols.getInstance().getMonths();
        title.add(previous, BorderLayout.WEST);
        title.add(new JLabel(months[month.get(Calendar.MONTH)] + " " + month.get(Calendar.YEAR),
                SwingConstants.CENTER), BorderLayout.CENTER);
        title.add(next, BorderLayout.EAST);
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                month.add(Calendar.MONTH, -1);
                fillMonth(popup, panel, month);
            }
        });
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                month.add(Calendar.MONTH, 1);
                fillMonth(popup, panel, month);
            }
        });
        JPanel days = new JPanel(new GridLayout(0, 7));
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        int first = month.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            days.add(new JLabel(names[(first - 1 + i) % 7 + 1], SwingConstants.CENTER));
        }
        int blank = (month.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
        for (int i = 0; i < blank; i++) {
            days.add(new JLabel());
        }
        int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= count; day++) {
            final int chosenDay = day;
            JButton button = new JButton(Integer.toString(day));
            button.setMargin(new Insets(1, 1, 1, 1));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Calendar chosen = (Calendar) month.clone();
                    chosen.set(Calendar.DAY_OF_MONTH, chosenDay);
                    popup.setVisible(false);
                    setCalendar(chosen);
                }
            });
            days.add(button);
        }
        panel.add(title, BorderLayout.NORTH);
        panel.add(days, BorderLayout.CENTER);
        panel.revalidate();
        popup.pack();
        panel.repaint();
    }
}
