/*
 * Lets a combo box's drop-down list grow wider than the box itself. A popup listener waits until
 * the popup has appeared. widenPopup then sets the width on the list's scroll pane and moves the
 * popup so it is rebuilt at that size.
 */
package com.uvc.gui;

import java.awt.Dimension;
import java.awt.Point;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/** Combo box whose popup can be made wider than the box. */
public class StyledComboBox extends JComboBox {

    /**
     * Requested minimum width. While it stays 0 or at most the box width, nothing is widened.
     */
    private int popupWidth;

    public StyledComboBox() {
        addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Deferred because the popup is not yet showing while this event is delivered.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        widenPopup();
                    }
                });
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    /** The popup is at least width pixels wide. */
    public void setPopupWidth(int width) {
        popupWidth = width;
    }

    private void widenPopup() {
        Object child = getAccessibleContext().getAccessibleChild(0);
        // Child 0 is expected to be the look-and-feel's popup; with any other kind the popup is
        // left as it is.
        if (!(child instanceof BasicComboPopup) || popupWidth <= getWidth() || !isShowing()) {
            return;
        }
        BasicComboPopup popup = (BasicComboPopup) child;
        JScrollPane scroller = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, popup.getList());
        if (scroller == null || !popup.isShowing()) {
            return;
        }
        Dimension size = scroller.getPreferredSize();
        size.width = popupWidth;
        scroller.setPreferredSize(size);
        scroller.setMaximumSize(size);
        // Moving a showing popup rebuilds it at its new preferred size.
        Point location = getLocationOnScreen();
        // Moving one pixel up and then back makes sure the location really changes, even when the
        // popup already sits just under the box.
        popup.setLocation(location.x, location.y + getHeight() - 1);
        popup.setLocation(location.x, location.y + getHeight());
    }
}
