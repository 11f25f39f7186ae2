package com.uvc.data;

/**
 * Identifies one item of a module, e.g. a task to print.
 */
public class ModuleItemData {

    private int itemCode;

    /** Only the item code is kept. */
    public ModuleItemData(int itemCode, int userCode, int folderCode, int status, int moduleType) {
        this.itemCode = itemCode;
    }

    public int getItemCode() {
        return itemCode;
    }
}
