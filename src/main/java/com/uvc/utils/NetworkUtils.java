package com.uvc.utils;

import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * Stream and image loading.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** The next line without terminator, cut to maxChars; null at the end or on an error. */
    public static String readLine(BufferedReader reader, int maxChars) {
        try {
            String line = reader.readLine();
            if (line != null && line.length() > maxChars) {
                line = line.substring(0, maxChars);
            }
            return line;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Loads an image: local = a file path, else a URL; failing both, a classpath resource of anchor.
     * Null when url is empty or nothing loads.
     */
    public static Image loadImage(boolean local, String url, Class anchor) {
        if (url == null || url.length() == 0) {
            return null;
        }
        try {
            if (local) {
                File file = new File(url);
                if (file.isFile()) {
                    return ImageIO.read(file);
                }
            } else if (url.indexOf(':') > 0) {
                return ImageIO.read(new URL(url));
            }
            URL resource = anchor == null ? null : anchor.getResource(url);
            return resource == null ? null : ImageIO.read(resource);
        } catch (Exception e) {
            UVCLogger.log(e, "loadImage " + url, false);
            return null;
        }
    }
}
