package resources;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Loader of the localized bundles and text arrays (locale = Locale.getDefault()).
 */
public final class LocaleResources {

    /** The bundle holding the text arrays, each one value with its items separated by '|'. */
    private static final String ARRAYS = "Resources/TextArrays";

    private LocaleResources() {
    }

    /** The bundle at path, e.g. "Resources/Task/LocaleInfo" (Resources/Task/LocaleInfo.properties). */
    public static ResourceBundle getBundle(String path) {
        return ResourceBundle.getBundle(path, Locale.getDefault());
    }

    /** The localized array called name; MissingResourceException when there is none. */
    public static String[] getStringArray(String name) {
        return getBundle(ARRAYS).getString(name).split("\\|", -1);
    }
}
