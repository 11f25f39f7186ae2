/*
 * Shows a modal dialog with one radio button per permission type and, on OK, keeps a
 * GroupFolderData built from the folder and given the chosen type. Choice i stands for permission
 * type i + 1, so CHOICES must stay in the order of types 1 to 3. showDialog blocks until the
 * dialog closes and then runs onClose; the caller reads isGranted and getPermission from then on.
 * After Cancel or closing the window, granted stays false and result stays null.
 */
package permissions;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;

/**
 * Edits who may see a folder: permission type 1 private (0, not set, shows as private), 2 others may
 * read, 3 others may edit.
 */
public class PermissionDialog {

    private static final String[] CHOICES = { "Private", "Others may read", "Others may read and edit" };

    private final Frame parentFrame;
    private final GroupFolderData folder;
    private GroupFolderData result;
    private boolean granted;

    public PermissionDialog(Frame parentFrame, GroupFolderData folder, AbstractApplication app) {
        this.parentFrame = parentFrame;
        this.folder = folder;
    }

    /** Shows the dialog (modal) and runs onClose once it is closed. */
    public void showDialog(JRootPane parent, Runnable onClose, boolean ignored) {
        final JDialog dialog = new JDialog(parentFrame, "Permissions: " + folder.getDescription(), true);
        final JRadioButton[] buttons = new JRadioButton[CHOICES.length];
        ButtonGroup group = new ButtonGroup();
        JPanel choices = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < CHOICES.length; i++) {
            // Math.max turns type 0 (not set) into 1, so Private is preselected; a type above 3
            // preselects no button.
            buttons[i] = new JRadioButton(CHOICES[i], Math.max(folder.getPermissionType(), 1) == i + 1);
            group.add(buttons[i]);
            choices.add(buttons[i]);
        }
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only result gets the new type; folder itself is not given setPermissionType
                // here.
                result = new GroupFolderData(folder);
                for (int i = 0; i < buttons.length; i++) {
                    if (buttons[i].isSelected()) {
                        result.setPermissionType(i + 1);
                    }
                }
                granted = true;
                dialog.dispose();
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        JPanel south = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        south.add(ok);
        south.add(cancel);
        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(choices, BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        dialog.setContentPane(content);
        // Pressing Enter triggers OK.
        dialog.getRootPane().setDefaultButton(ok);
        dialog.pack();
        dialog.setLocationRelativeTo(parent != null ? parent : parentFrame);
        // The dialog is modal, so setVisible returns only after OK, Cancel or closing the window
        // has disposed of it, and onClose runs after that.
        dialog.setVisible(true);
        onClose.run();
    }

    /** True when the user confirmed. */
    public boolean isGranted() {
        return granted;
    }

    /** A copy of the folder with the chosen permission type. */
    public GroupFolderData getPermission() {
        return result;
    }
}
