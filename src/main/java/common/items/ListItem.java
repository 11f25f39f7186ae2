package common.items;

import common.fields.FieldList;

/**
 * An item of a module list: its record code, the user who owns it and the folder it is filed in.
 */
public abstract class ListItem extends FieldList {

    public int code;
    public int userCode;
    public int folderCode;

    public int getCode() {
        return code;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getFolderCode() {
        return folderCode;
    }

    /** The kind of item; items are only moved among items of the same kind. */
    public abstract int getKind();

    /** True when the owner locked the item against changes by others. */
    public abstract boolean isLocked();

    /**
     * The display names of a links string ("ids\rfolders\rnames" or "codes\rnames\r"): the last
     * non-empty part. Text without '\r' is returned unchanged, null gives "".
     */
    public static String formatLinks(String links) {
        if (links == null) {
            return "";
        }
        if (links.indexOf('\r') == -1) {
            return links;
        }
        String[] parts = links.split("\r");
        for (int i = parts.length - 1; i >= 0; i--) {
            if (parts[i].length() > 0) {
                return parts[i];
            }
        }
        return "";
    }
}
