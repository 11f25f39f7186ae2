package config;

import java.awt.Color;

/**
 * Parses the background settings of the module properties.
 */
public final class PropertyParser {

    /** Background image positions. */
    public static final int TILE = 0;
    public static final int CENTER = 1;
    public static final int TOP_LEFT = 2;
    public static final int TOP_RIGHT = 3;
    public static final int BOTTOM_LEFT = 4;
    public static final int BOTTOM_RIGHT = 5;
    public static final int STRETCH = 6;

    private static final String[] NAMES = { "tile", "center", "topleft", "topright", "bottomleft",
            "bottomright", "stretch" };

    private PropertyParser() {
    }

    /** A position name; null or unknown gives TILE. */
    public static int parsePosition(String text) {
        for (int i = 0; text != null && i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(text.trim())) {
                return i;
            }
        }
        return TILE;
    }

    /** "#RRGGBB", "0xRRGGBB" or a decimal RGB; null or invalid gives null. */
    public static Color parseColor(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        try {
            return Color.decode(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
