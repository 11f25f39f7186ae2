package com.uvc.gui;

import com.uvc.utils.LocaleUtils;
import java.awt.Font;
import javax.swing.JLabel;

/** Label whose text comes from a bundle key. */
public class LocalizedLabel extends JLabel {

    public LocalizedLabel() {
    }

    /** A non-zero style makes a bold heading. */
    public LocalizedLabel(int style) {
        if (style != 0) {
            setFont(getFont().deriveFont(Font.BOLD));
        }
    }

    public void setLocalizedText(String bundle, String key) {
        setText(LocaleUtils.getString(bundle, key));
    }
}
