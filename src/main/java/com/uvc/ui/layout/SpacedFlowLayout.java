package com.uvc.ui.layout;

import java.awt.FlowLayout;

/** FlowLayout with the given gaps (row of colour buttons). */
public class SpacedFlowLayout extends FlowLayout {

    public SpacedFlowLayout(int align, int hgap, int vgap) {
        super(align, hgap, vgap);
    }
}
