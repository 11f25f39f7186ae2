/*
 * Lets the user tick categories for several records at once, each record holding its categories as
 * one comma-separated string. showDialog builds a check box for each category known for the view
 * type or found in any record, ticking those that every record shares, and blocks until the modal
 * dialog closes. OK rewrites each record's string from the boxes; Cancel leaves the strings as
 * given. The static split, addCategory and removeCategory helpers trim entries and drop blank
 * ones.
 */
package shared;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;

/**
 * Picks the categories of one or more records. Categories are kept as a comma-separated list.
 */
public class CategoryDialog {

    private final Window parentFrame;
    /**
     * One category list per record, copied from the constructor's array and rewritten in place
     * only when OK is pressed.
     */
    private final String[] values;
    private final CategoryData.ViewType type;
    private final AbstractApplication app;
    /**
     * Set only by OK, so it stays false after Cancel or after the window is closed.
     */
    private boolean confirmed;

    public CategoryDialog(Window parentFrame, boolean ignored, CategoryData.ViewType type, String[] currentKeys,
            AbstractApplication app) {
        this.parentFrame = parentFrame;
        this.type = type;
        this.app = app;
        this.values = currentKeys.clone();
    }

    /** Shows the dialog (modal) and runs onClose once it is closed. */
    public void showDialog(JRootPane parent, Runnable onClose, boolean ignored) {
        // Known categories come first, then names found only in the records; the linked set keeps
        // that order and lists each name once.
        Set<String> names = new LinkedHashSet<String>();
        for (CategoryData c : app.getUserPreferenceData().getCategoryData(type)) {
            names.add(c.getName());
        }
        for (String v : values) {
            names.addAll(split(v));
        }
        final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
        final JPanel list = new JPanel(new GridLayout(0, 1));
        for (String name : names) {
            JCheckBox box = new JCheckBox(name);
            // A box starts ticked only when every record has the category: records "a,b" and "b"
            // tick b but not a. With no records nothing is ticked.
            boolean inAll = values.length > 0;
            for (String v : values) {
                inAll &= split(v).contains(name);
            }
            box.setSelected(inAll);
            boxes.add(box);
            list.add(box);
        }
        final JDialog dialog = new JDialog(parentFrame, "Categories", JDialog.DEFAULT_MODALITY_TYPE);
        final JTextField newField = new JTextField(15);
        JButton addButton = new JButton("Add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Commas are stripped because they separate entries in the stored lists; a blank
                // name adds nothing.
                String name = newField.getText().trim().replace(",", "");
                if (name.length() > 0) {
                    JCheckBox box = new JCheckBox(name, true);
                    boxes.add(box);
                    list.add(box);
                    list.revalidate();
                    newField.setText("");
                }
            }
        });
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Every box is applied to every record, so an unticked box removes its category
                // everywhere: records "a,b" and "b" left as shown become "b" and "b". When two
                // boxes share a name, the later one decides.
                for (int i = 0; i < values.length; i++) {
                    String v = values[i];
                    for (JCheckBox box : boxes) {
                        v = box.isSelected() ? addCategory(v, box.getText()) : removeCategory(v, box.getText());
                    }
                    values[i] = v;
                }
                confirmed = true;
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel addRow = new JPanel(new FlowLayout(FlowLayout.LEADING));
        addRow.add(newField);
        addRow.add(addButton);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel south = new JPanel(new BorderLayout());
        south.add(addRow, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(300, 380);
        dialog.setLocationRelativeTo(parent != null ? parent : parentFrame);
        // The dialog is modal, so this call returns only after OK, Cancel or the window has closed
        // it, and onClose runs in each case.
        dialog.setVisible(true);
        onClose.run();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /** The category list of each record, in the order given to the constructor. */
    public String[] getValues() {
        return values;
    }

    /** The categories of the first record; null when there is none. */
    public String getSelectedCategory() {
        return values.length > 0 ? values[0] : null;
    }

    /**
     * Splits on commas, trims each entry and skips blank ones; null gives an empty list, and " a,
     * ,b" gives [a, b].
     */
    private static List<String> split(String categories) {
        List<String> list = new ArrayList<String>();
        if (categories != null) {
            for (String s : categories.split(",")) {
                if (s.trim().length() > 0) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    /** Appends category to the list unless it is already there. */
    public static String addCategory(String categories, String category) {
        List<String> list = split(categories);
        // The check uses the trimmed name, so "a, b" plus " b " gives "a,b"; rejoining also drops
        // the spaces after commas.
        if (category != null && category.trim().length() > 0 && !list.contains(category.trim())) {
            list.add(category.trim());
        }
        return String.join(",", list);
    }

    /** Removes category from the list. */
    public static String removeCategory(String categories, String category) {
        List<String> list = split(categories);
        // Removes the first match of the trimmed name; split never yields null, so a null category
        // leaves the list unchanged apart from the rejoin.
        list.remove(category == null ? null : category.trim());
        return String.join(",", list);
    }
}
