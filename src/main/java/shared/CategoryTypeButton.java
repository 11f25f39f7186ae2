/*
 * Adds to an action button a right-click menu of the categories stored for one view type. Picking
 * an entry sends an ACTION_PERFORMED event to the given listener, with the button as source and
 * the category name appended to commandPrefix as the command, so a prefix "Set " and category
 * "Home" give "Set Home".
 */
package shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.gui.ActionButton;

/**
 * A categories button: a click runs its action; the right mouse button
 * drops down the known categories, and picking one sends commandPrefix + name to the listener.
 */
public class CategoryTypeButton extends ActionButton {

    public CategoryTypeButton(Action action, final String commandPrefix, final ActionListener listener,
            final AbstractApplication app, final CategoryData.ViewType type) {
        setAction(action);
        // The menu is rebuilt on every right press, so it lists the categories as stored at that
        // moment; a disabled button or any other mouse button shows nothing.
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (!SwingUtilities.isRightMouseButton(e) || !isEnabled()) {
                    return;
                }
                JPopupMenu menu = new JPopupMenu();
                for (final CategoryData c : app.getUserPreferenceData().getCategoryData(type)) {
                    JMenuItem item = new JMenuItem(c.getName());
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent ev) {
                            listener.actionPerformed(new ActionEvent(CategoryTypeButton.this,
                                    ActionEvent.ACTION_PERFORMED, commandPrefix + c.getName()));
                        }
                    });
                    menu.add(item);
                }
                // Opens just below the button's lower edge, aligned with its left side.
                menu.show(CategoryTypeButton.this, 0, getHeight());
            }
        });
    }
}
