package com.uvc.widgets;

import com.uvc.utils.LocaleUtils;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/** Puts a title (from a bundle key, or literal text when the bundle is null) above a scroll pane's view. */
public class ScrollTitleDecorator {

    private final String title;

    /** The flag (false in the callers) changes nothing. */
    public ScrollTitleDecorator(boolean ignored, String bundle, String key) {
        title = bundle == null ? key : LocaleUtils.getString(bundle, key);
    }

    public void install(JScrollPane scrollPane) {
        JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(java.awt.Font.BOLD));
        label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        scrollPane.setColumnHeaderView(label);
    }
}
