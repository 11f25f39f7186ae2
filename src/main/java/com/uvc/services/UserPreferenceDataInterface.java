package com.uvc.services;

import java.awt.Component;

import com.uvc.data.CategoryData;
import com.uvc.data.GroupFolderData;

/**
 * The logged-in user's preferences, folders, categories and edition check.
 */
public interface UserPreferenceDataInterface {

    /** LOCALSTORE: settings of this machine; REMOTESTORE: settings kept on the server. */
    public enum StoreType { LOCALSTORE, REMOTESTORE }

    /** The property store of that kind; never null. */
    UserProperties getUserProperties(StoreType type);

    /**
     * Edition (licence) check. Shipped implementations answer false; with showMessage the user is
     * told (message, or a default text when null) over parent.
     */
    boolean isGoldUser(String feature, boolean showMessage, String message, Component parent);

    CategoryData[] getCategoryData(CategoryData.ViewType type);

    /** Custom-field XML template (type 1 task, 5 project task) of userCode; null when none. */
    String getModuleCustomFieldsTemplate(int templateType, int userCode);

    /** True when userCode may store another record of moduleType; showWarning: tell the user when not. */
    boolean checkAvailableSpace(int moduleType, int userCode, boolean adding, boolean showWarning);

    /** The user's folders of that type. */
    GroupFolderData[] getGroupFolderData(GroupFolderData.RecordType type, boolean includeShared);

    void releaseItem(int moduleType, int itemId);

    /** Tells that data of moduleType changed (held back between beginUpdate and endUpdate). */
    void notifyChange(int moduleType, Object data, boolean local, boolean refresh);

    void beginUpdate();

    void endUpdate();
}
