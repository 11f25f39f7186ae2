package com.uvc.widgets;

import com.uvc.utils.LocaleUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractAction;

/**
 * Action whose name (and description) come from a bundle and which hands each event, with its
 * command string unchanged, to a listener. A null bundle means the key is the literal text.
 */
public class ActionFactory extends AbstractAction {

    private final ActionListener listener;

    private ActionFactory(ActionListener listener) {
        this.listener = listener;
    }

    private static String text(String bundle, String key) {
        if (key == null) {
            return null;
        }
        return bundle == null ? key : LocaleUtils.getString(bundle, key);
    }

    public static ActionFactory createAction(String bundle, String nameKey, String command,
            ActionListener listener) {
        ActionFactory action = new ActionFactory(listener);
        String name = text(bundle, nameKey);
        if (name != null) {
            action.putValue(NAME, name);
        }
        action.putValue(ACTION_COMMAND_KEY, command);
        return action;
    }

    public static ActionFactory createAction(String bundle, String nameKey, String descKey,
            String command, ActionListener listener) {
        ActionFactory action = createAction(bundle, nameKey, command, listener);
        String desc = text(bundle, descKey);
        if (desc != null) {
            action.putValue(SHORT_DESCRIPTION, desc);
        }
        return action;
    }

    /** The three flags the callers pass (always true, false, false) change nothing here. */
    public static ActionFactory createAction(String bundle, String nameKey, String descKey,
            String command, ActionListener listener, boolean ignored1, boolean ignored2, boolean ignored3) {
        return createAction(bundle, nameKey, descKey, command, listener);
    }

    public void actionPerformed(ActionEvent e) {
        if (listener != null) {
            listener.actionPerformed(e);
        }
    }
}
