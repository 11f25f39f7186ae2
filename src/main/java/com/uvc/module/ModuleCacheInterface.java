package com.uvc.module;

import java.util.List;

import com.uvc.core.ApplicationInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;

/**
 * A module's cache of displayable items and its search filter.
 */
public interface ModuleCacheInterface extends ModuleItemInterface {

    /** filter: a selection array, or Boolean.TRUE for all. */
    List getModuleDataVector(ApplicationInterface.ModuleType type, Object filter, Object requester);

    /** True when item passes the current search filter. */
    boolean isDataFound(ApplicationInterface.ModuleType type, Object item);

    void setModuleSelectedUsers(ApplicationInterface.ModuleType type, UserInfoData[] users, GroupFolderData[] folders);
}
