package com.uvc.style;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/** Shared border styles. */
public final class BorderStyles {

    private BorderStyles() {
    }

    /** Line under a titled border. */
    public static Border titleBorder() {
        return BorderFactory.createEtchedBorder();
    }
}
