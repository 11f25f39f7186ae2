/*
 * Lets a module offer menu items for a keyed item of another module's UI, release or update them,
 * and handle their actions, with a callback passed along.
 */
package com.uvc.module;

import java.awt.event.ActionEvent;

import com.uvc.data.ModuleActionComponentData;

/**
 * One module's menu entries offered inside another module's UI.
 */
public interface ModuleUILinkInterface {

    public enum ItemType { MESSAGE }

    ModuleActionComponentData[] getModuleUILinkItems(ItemType type, Object key);

    void releaseModuleUILinkItems(ItemType type, Object key);

    void moduleUILinkActionPerformed(ActionEvent event, int userCode, Object[] objects, Runnable callback);

    void updateModuleUILinkItems(ItemType type, Object key, int userCode, Object[] objects);
}
