package com.uvc.data;

/**
 * Identifies one item of a module, e.g. a task to print.
 */
public class ModuleItemData {

    private int itemCode;
    private int userCode;
    private int folderCode;

    /** status and moduleType are not kept. */
    public ModuleItemData(int itemCode, int userCode, int folderCode, int status, int moduleType) {
        this.itemCode = itemCode;
        this.userCode = userCode;
        this.folderCode = folderCode;
    }

    public int getItemCode() {
        return itemCode;
    }

    public int getUserCode() {
        return userCode;
    }

    public int getFolderCode() {
        return folderCode;
    }
}
