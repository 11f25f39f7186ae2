package com.uvc.widgets.html;

import javax.swing.text.html.HTML;

/**
 * Finds tags in HTML text without parsing it.
 */
public final class HtmlScanner {

    private HtmlScanner() {
    }

    /**
     * The index just after the first opening tag (any case, attributes allowed) of one of tags at
     * or after from, or -1 (also for null or empty html). tagStart gives the index of its '<'
     * instead; skipComments passes over comments.
     */
    public static int findTagContentStart(String html, int from, boolean tagStart, boolean skipComments, HTML.Tag[] tags) {
        if (html == null) {
            return -1;
        }
        int length = html.length();
        int i = html.indexOf('<', Math.max(from, 0));
        while (i >= 0 && i < length - 1) {
            if (skipComments && html.startsWith("<!--", i)) {
                int end = html.indexOf("-->", i + 4);
                if (end < 0) {
                    return -1;
                }
                i = html.indexOf('<', end + 3);
                continue;
            }
            int nameEnd = i + 1;
            while (nameEnd < length && Character.isLetterOrDigit(html.charAt(nameEnd))) {
                nameEnd++;
            }
            String name = html.substring(i + 1, nameEnd);
            for (HTML.Tag tag : tags) {
                if (name.length() > 0 && name.equalsIgnoreCase(tag.toString())) {
                    int close = tagEnd(html, nameEnd);
                    if (close < 0) {
                        return -1;
                    }
                    return tagStart ? i : close + 1;
                }
            }
            i = html.indexOf('<', i + 1);
        }
        return -1;
    }

    /** The index of the '>' closing the tag, skipping quoted attribute values. */
    private static int tagEnd(String html, int from) {
        char quote = 0;
        for (int i = from; i < html.length(); i++) {
            char c = html.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i;
            }
        }
        return -1;
    }
}
