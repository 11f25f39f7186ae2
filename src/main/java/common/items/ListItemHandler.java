package common.items;

import java.awt.Frame;

/**
 * Implemented by a module's item handler that wants to hear when items are moved or copied.
 */
public interface ListItemHandler {

    void onItemsMoved(ListItem[] items, Frame parent, int targetFolder);

    /** userCode is the user the copies go to, targetFolder that user's folder. */
    void onItemsCopied(ListItem[] items, Frame parent, int userCode, int targetFolder);
}
