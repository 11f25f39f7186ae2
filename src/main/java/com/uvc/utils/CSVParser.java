package com.uvc.utils;

/**
 * CSV quoting for export.
 */
public final class CSVParser {

    private CSVParser() {
    }

    /** Quotes text holding , " CR or LF (inner quotes doubled); other text is unchanged. */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        if (text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\r') < 0 && text.indexOf('\n') < 0) {
            return text;
        }
        return '"' + text.replace("\"", "\"\"") + '"';
    }
}
