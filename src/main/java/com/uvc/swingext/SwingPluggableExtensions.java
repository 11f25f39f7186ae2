package com.uvc.swingext;

import java.awt.Component;
import java.awt.event.ActionListener;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import com.uvc.utils.LocaleUtils;

/**
 * Platform-specific Swing helpers (plain Swing here).
 */
public class SwingPluggableExtensions {

    /** Platform extras for a component; none on plain Swing. */
    public static void install(JComponent component) {
    }

    public static JScrollPane createScrollPane() {
        return new JScrollPane();
    }

    /** A new button-strip builder; never null. */
    public static ButtonStripHandlerInterface getHandler() {
        return new ButtonStripHandlerInterface() {
            private final ButtonGroup group = new ButtonGroup();

            public JComponent getContainer() {
                return null;
            }

            public AbstractButton addButton(String bundle, String key, Icon icon, boolean leftEnd, boolean rightEnd,
                    ActionListener l, boolean toggle, boolean exclusive) {
                AbstractButton button = toggle ? new JToggleButton(LocaleUtils.getString(bundle, key), icon)
                        : new JButton(LocaleUtils.getString(bundle, key), icon);
                button.addActionListener(l);
                if (toggle && exclusive) {
                    group.add(button);
                }
                return button;
            }
        };
    }

    /** The root pane that dialogs and glass panes of c attach to. */
    public JRootPane getGlassPaneParent(Component c) {
        return SwingUtilities.getRootPane(c);
    }
}
