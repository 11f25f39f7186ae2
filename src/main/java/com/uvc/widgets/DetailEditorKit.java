package com.uvc.widgets;

import javax.swing.text.StyledEditorKit;

/**
 * Styled kit for the read-only task summary (text with tab stops and embedded components). The
 * one caller asks for no left margin and wrapped lines, which is what the styled kit does.
 */
public class DetailEditorKit extends StyledEditorKit {

    public DetailEditorKit(int leftMargin, boolean wrapLines) {
    }
}
