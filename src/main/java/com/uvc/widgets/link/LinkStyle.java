package com.uvc.widgets.link;

/** Look of a link button. */
public enum LinkStyle {
    PLAIN
}
