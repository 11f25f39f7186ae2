/*
 * Holds the services the client shares with its panels: the server pool, background threads, undo
 * history, preferences, messenger, address book, browser, desktop extensions and menu builder. The
 * pool, preferences, messenger and browser start null and are filled in by a subclass through the
 * setters, while the rest are created with the object. Modules register item handlers, and reload
 * walks a snapshot of them and asks each one that can redraw itself to refresh. Some services are
 * fixed: no spell checker, no sandbox limits, no plug-in panels and a plain Help menu.
 */
package com.uvc.core;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenu;

import com.uvc.module.ModuleItemInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.AddressBookModuleInterface;
import com.uvc.services.BrowserInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.MenuBuilderInterface;
import com.uvc.services.MessengerModuleInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.SwingPluggableExtensions;

/**
 * The running client's service hub handed to every panel.
 */
public abstract class AbstractApplication implements ApplicationInterface {

    protected GlobalPoolInterface globalPool;
    protected final ThreadPool threadPool = new ThreadPool();
    protected final UVCUndoManager undoManager = new UVCUndoManager();
    protected UserPreferenceDataInterface userPreferenceData;
    protected MessengerModuleInterface messengerModule;
    /**
     * The address book is an anonymous implementation that adds no members of its own.
     */
    protected AddressBookModuleInterface addressBook = new AddressBookModuleInterface() { };
    protected BrowserInterface browserInterface;
    protected final SwingPluggableExtensions desktopExtensions = new SwingPluggableExtensions();
    protected final MenuBuilderInterface menuBuilder = new MenuBuilderInterface() {
        // Returns a new, unlocalised Help menu on each call.
        public JMenu getHelpMenu() {
            return new JMenu("Help");
        }
    };
    /**
     * Guarded by synchronizing on the list itself in both addModuleItemHandler and
     * getModuleItemHandlers.
     */
    protected final List<ModuleItemInterface> moduleItemHandlers = new ArrayList<ModuleItemInterface>();
    protected Object dragObject;

    public GlobalPoolInterface getGlobalPool() {
        return globalPool;
    }

    public void setGlobalPool(GlobalPoolInterface globalPool) {
        this.globalPool = globalPool;
    }

    public ThreadPool getThreadPool() {
        return threadPool;
    }

    public UVCUndoManager getUndoManager() {
        return undoManager;
    }

    public UserPreferenceDataInterface getUserPreferenceData() {
        return userPreferenceData;
    }

    public void setUserPreferenceData(UserPreferenceDataInterface userPreferenceData) {
        this.userPreferenceData = userPreferenceData;
    }

    public MessengerModuleInterface getMessengerModule() {
        return messengerModule;
    }

    public void setMessengerModule(MessengerModuleInterface messengerModule) {
        this.messengerModule = messengerModule;
    }

    public AddressBookModuleInterface getAddressBookModule() {
        return addressBook;
    }

    public BrowserInterface getBrowserInterface() {
        return browserInterface;
    }

    public void setBrowserInterface(BrowserInterface browserInterface) {
        this.browserInterface = browserInterface;
    }

    public SwingPluggableExtensions getDesktopExtensions() {
        return desktopExtensions;
    }

    public MenuBuilderInterface getMenuBuilder() {
        return menuBuilder;
    }

    /** There is no spell checker. */
    public Object getSpellCheck() {
        return null;
    }

    /** True when running without file/network rights. */
    public boolean isSandboxRestricted() {
        return false;
    }

    /** Plug-in tabs for the given place; none are installed. */
    public PluggablePanelInterface[] getPluggablePanels(PluggablePanelType type) {
        return new PluggablePanelInterface[0];
    }

    /** Registers a module's item handler (e.g. the task module's cache). */
    public void addModuleItemHandler(ModuleItemInterface handler) {
        synchronized (moduleItemHandlers) {
            moduleItemHandlers.add(handler);
        }
    }

    /** The registered item handlers; never null. */
    public ModuleItemInterface[] getModuleItemHandlers(int id) {
        // Returns a fresh array copied under the lock, so a caller can iterate it while other
        // threads register handlers; id is not used.
        synchronized (moduleItemHandlers) {
            return moduleItemHandlers.toArray(new ModuleItemInterface[moduleItemHandlers.size()]);
        }
    }

    /** Payload of the in-app drag now running, null if none. */
    public Object getDragObject() {
        return dragObject;
    }

    public void setDragObject(Object dragObject) {
        this.dragObject = dragObject;
    }

    /**
     * extra is ignored; the panels and the preview flag are passed straight to PrintPanelBase.
     */
    public void showPrintDialog(Window parent, printing.PrintPanelBase[] panels, boolean preview, Object extra) {
        printing.PrintPanelBase.showPrintDialog(parent, panels, preview);
    }

    /** Reloads the data of every registered module that can redraw itself. */
    public void reload() {
        // Passes 0 as the id, which getModuleItemHandlers ignores; handlers that do not implement
        // RefreshScreenInterface are skipped, and the others get a NORMAL refresh with no data.
        for (ModuleItemInterface handler : getModuleItemHandlers(0)) {
            if (handler instanceof RefreshScreenInterface) {
                ((RefreshScreenInterface) handler).refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
            }
        }
    }
}
