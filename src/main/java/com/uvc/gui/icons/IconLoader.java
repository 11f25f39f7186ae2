package com.uvc.gui.icons;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.ImageIcon;

/**
 * Loads named icons from the classpath folder /Icons/ (name may hold '/', e.g. "Messenger/Attach").
 * A missing icon gives a blank 16x16 image.
 */
public final class IconLoader {

    private static final Map<String, ImageIcon> cache = new HashMap<String, ImageIcon>();

    private IconLoader() {
    }

    public static synchronized ImageIcon getIcon(String name) {
        ImageIcon icon = cache.get(name);
        if (icon == null) {
            URL url = IconLoader.class.getResource("/Icons/" + name + ".png");
            if (url == null) {
                url = IconLoader.class.getResource("/Icons/" + name + ".gif");
            }
            icon = url != null ? new ImageIcon(url)
                    : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
            cache.put(name, icon);
        }
        return icon;
    }
}
