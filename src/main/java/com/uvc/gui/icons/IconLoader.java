package com.uvc.gui.icons;

import java.util.HashMap;
import java.util.Map;
import javax.swing.ImageIcon;

/**
 * Loads named .png icons from the classpath folder /Icons/ (name may hold '/', e.g. "Messenger/Attach").
 */
public final class IconLoader {

    private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

    private IconLoader() {
    }

    public static synchronized ImageIcon getIcon(String name) {
        ImageIcon icon = cache.get(name);
        if (icon == null) {
            icon = new ImageIcon(IconLoader.class.getResource("/Icons/" + name + ".png"));
            cache.put(name, icon);
        }
        return icon;
    }
}
