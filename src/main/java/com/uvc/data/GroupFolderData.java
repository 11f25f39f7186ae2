/*
 * Describes one folder of a user: its codes, parent, name, access, colours, record type and an
 * optional icon. The full constructor keeps only part of its arguments; the copy constructor
 * rebuilds through it with defaults for the dropped ones, and DefaultGroupFolderData fixes the
 * folder and parent codes at 0. Colours of 0 read back as null, and write access combines the
 * read-only flag with the low bits of userAccess.
 */
package com.uvc.data;

import java.awt.Color;
import javax.swing.Icon;

/**
 * One task or project folder of a user.
 */
public class GroupFolderData {

    /** The kind of records a folder holds. */
    public enum RecordType { TASK, ASSIGNEDTASK, PROJECT }

    private int folderCode;
    private int userCode;
    private int parentCode;
    private String name;
    private boolean readOnly;
    private int userAccess;
    private int permissionType;
    private int colorRgb;
    private int textColorRgb;
    private RecordType recordType;
    private Icon icon;

    /** colorRgb / textColorRgb 0 = none; folderCode 0 = the user's default folder. shared, sortOrder, hidden and the last two are not kept. */
    public GroupFolderData(int folderCode, int userCode, int parentCode, String name, boolean readOnly, boolean shared,
            int userAccess, int permissionType, int colorRgb, int textColorRgb, RecordType type, int sortOrder,
            boolean hidden, int ignored1, int ignored2) {
        this.folderCode = folderCode;
        this.userCode = userCode;
        this.parentCode = parentCode;
        this.name = name;
        this.readOnly = readOnly;
        this.userAccess = userAccess;
        this.permissionType = permissionType;
        this.colorRgb = colorRgb;
        this.textColorRgb = textColorRgb;
        this.recordType = type;
    }

    public GroupFolderData(GroupFolderData other) {
        // The arguments that are not kept are filled with false and 0; the icon is not a
        // constructor argument, so it is copied afterwards as the same Icon reference.
        this(other.folderCode, other.userCode, other.parentCode, other.name, other.readOnly, false,
                other.userAccess, other.permissionType, other.colorRgb, other.textColorRgb, other.recordType,
                0, false, 0, 0);
        this.icon = other.icon;
    }

    public int getFolderCode() {
        return folderCode;
    }

    public int getUserCode() {
        return userCode;
    }

    /** 0 = top level. */
    public int getParentCode() {
        return parentCode;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    /** Low 4 bits: 2 full, 1 read only. */
    public int getUserAccess() {
        return userAccess;
    }

    /** The current user may not write here. */
    public boolean isReadOnly() {
        // Read-only if the flag is set or the low four bits equal 1: userAccess 0x21 gives 1 and
        // is read-only, while 0x12 gives 2 and is writable unless the flag is set.
        return readOnly || (userAccess & 0xf) == 1;
    }

    public Color getColor() {
        // An RGB of 0, which is also black, means no colour and gives null; any other value gives
        // a new opaque Color on each call.
        return colorRgb == 0 ? null : new Color(colorRgb);
    }

    public Color getTextColor() {
        return textColorRgb == 0 ? null : new Color(textColorRgb);
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return name;
    }

    public int getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(int permissionType) {
        this.permissionType = permissionType;
    }

    public String toString() {
        return name;
    }

    /**
     * A user's built-in default folder (folder code 0).
     */
    public static class DefaultGroupFolderData extends GroupFolderData {

        public DefaultGroupFolderData(RecordType type, int userCode, int userAccess, String name) {
            // Folder code 0 and parent 0 make it a top-level default folder with no colours and
            // permission type 0.
            super(0, userCode, 0, name, false, false, userAccess, 0, 0, 0, type, 0, false, 0, 0);
        }
    }
}
