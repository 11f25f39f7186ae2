/*
 * Keeps a contact's code, the code of the folder it lives in and its display name, all fixed at
 * construction, and shows the name as its text in lists.
 */
package com.uvc.data;

/**
 * One address-book contact linked to a record.
 */
public class ContactInfoData {

    private final int contactCode;
    private final int folderCode;
    private final String name;

    /**
     * The fields are final, so a changed contact needs a new object.
     */
    public ContactInfoData(int contactCode, int folderCode, String name) {
        this.contactCode = contactCode;
        this.folderCode = folderCode;
        this.name = name;
    }

    /** email, company and phone are not kept. */
    public ContactInfoData(int contactCode, int folderCode, String name, String email, String company, String phone) {
        this(contactCode, folderCode, name);
    }

    public int getContactCode() {
        return contactCode;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
