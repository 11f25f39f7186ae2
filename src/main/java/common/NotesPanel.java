package common;

import java.awt.BorderLayout;

import javax.swing.JSplitPane;

import com.uvc.gui.NoteEditor;
import com.uvc.services.UserProperties;

import shared.attach.AttachmentPanel;

/**
 * The notes area of the task dialog: the note editor above the attachment list.
 */
public class NotesPanel extends javax.swing.JPanel {

    private JSplitPane splitPane;
    private UserProperties store;
    private String key;

    public NotesPanel() {
        super(new BorderLayout());
    }

    /** Builds the split pane and restores its divider from store[key]. */
    public void initSplitPane(UserProperties store, String key, NoteEditor editor, AttachmentPanel attachments) {
        this.store = store;
        this.key = key;
        removeAll();
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, attachments);
        splitPane.setResizeWeight(0.8);
        splitPane.setBorder(null);
        int location = store.getInt(null, key, -1);
        if (location > 0) {
            splitPane.setDividerLocation(location);
        }
        add(splitPane, BorderLayout.CENTER);
        revalidate();
    }

    /** Saves the divider to the store and lets go of the editor and list. */
    public void dispose() {
        if (splitPane != null) {
            store.putInt(null, key, splitPane.getDividerLocation());
            removeAll();
            splitPane = null;
        }
    }
}
