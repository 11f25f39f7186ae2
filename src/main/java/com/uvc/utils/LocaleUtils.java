package com.uvc.utils;

import java.awt.ComponentOrientation;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;

import resources.LocaleResources;

/**
 * Localized strings and locale formats (locale = Locale.getDefault()).
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The text of key in bundle (e.g. "Resources/Task/LocaleInfo"); the key itself when missing. */
    public static String getString(String bundle, String key) {
        try {
            return LocaleResources.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    /** The locale's short date format. */
    public static DateFormat getDateFormat() {
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    }

    public static DateFormat getDateFormat(int style) {
        return DateFormat.getDateInstance(style, Locale.getDefault());
    }

    /** Date in dateStyle, time SHORT. */
    public static DateFormat getDateTimeFormat(int dateStyle) {
        return getDateTimeFormat(dateStyle, DateFormat.SHORT);
    }

    public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle) {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
    }

    /** Date and time for note headers. */
    public static DateFormat getTimestampFormat() {
        return getDateTimeFormat(DateFormat.SHORT, DateFormat.SHORT);
    }

    public static ComponentOrientation getComponentOrientation() {
        return ComponentOrientation.getOrientation(Locale.getDefault());
    }

    /** Key code of the first letter of name + suffix in Resources/MainPackage/LocaleInfo; 0 when missing. */
    public static int getMnemonic(String name, String suffix) {
        String key = name + suffix;
        String text = getString("Resources/MainPackage/LocaleInfo", key);
        if (text == null || text.length() == 0 || text.equals(key)) {
            return 0;
        }
        return KeyEvent.getExtendedKeyCodeForChar(text.charAt(0));
    }
}
