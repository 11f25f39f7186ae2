package com.uvc.module;

import java.util.List;

import com.uvc.core.ApplicationInterface;
import com.uvc.data.GroupFolderData;

/**
 * Static helpers across modules.
 */
public final class ModuleUtils {

    private ModuleUtils() {
    }

    /** Task type 5 (project task table) gives PROJECT, anything else TASK. */
    public static GroupFolderData.RecordType getRecordTypeFromTableRef(int tableRef) {
        return tableRef == 5 ? GroupFolderData.RecordType.PROJECT : GroupFolderData.RecordType.TASK;
    }

    /**
     * Appends the items the other modules' caches hold for this module type (the requester itself
     * is skipped).
     */
    public static void populateModuleDataVector(List target, ApplicationInterface.ModuleType type,
            ModuleItemInterface[] handlers, Object filter, Object requester) {
        if (handlers == null) {
            return;
        }
        for (ModuleItemInterface handler : handlers) {
            if (handler instanceof ModuleCacheInterface && handler != requester) {
                List items = ((ModuleCacheInterface) handler).getModuleDataVector(type, filter, requester);
                if (items != null) {
                    target.addAll(items);
                }
            }
        }
    }
}
