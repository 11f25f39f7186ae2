/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

/**
 * A text style: font, alignment (3 right, 4 centre, otherwise left) and tab stops (type 1 left,
 * type 2 right; positions from the frame's left edge). The shared constants cannot be changed.
 */
public class JCTextStyle implements Cloneable {
    public static final JCTextStyle NORMAL = new JCTextStyle(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
    public static final JCTextStyle BOLD = new JCTextStyle(new Font(Font.SANS_SERIF, Font.BOLD, 10));
    public static final JCTextStyle HEADING5 = new JCTextStyle(new Font(Font.SANS_SERIF, Font.BOLD, 11));
    public static final JCTextStyle HEADING_BOLD = new JCTextStyle(new Font(Font.SANS_SERIF, Font.BOLD, 12));

    static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    static {
        NORMAL.makeImmutable();
        BOLD.makeImmutable();
        HEADING5.makeImmutable();
        HEADING_BOLD.makeImmutable();
    }

    final Font font;
    int alignment;
    List<double[]> tabs = new ArrayList<double[]>();
    private boolean immutable;

    private JCTextStyle(Font font) {
        this.font = font;
    }

    public Object clone() {
        JCTextStyle copy = new JCTextStyle(font);
        copy.alignment = alignment;
        for (double[] tab : tabs)
            copy.tabs.add(tab.clone());
        return copy;
    }

    public void setAlignment(int alignment) {
        checkMutable();
        this.alignment = alignment;
    }

    public void makeImmutable() {
        immutable = true;
    }

    public void addTab(int type, JCUnit.Measure position) {
        checkMutable();
        tabs.add(new double[] {type, position.points()});
    }

    private void checkMutable() {
        if (immutable)
            throw new IllegalStateException("immutable text style");
    }

    double width(String s) {
        return font.getStringBounds(s, FRC).getWidth();
    }

    double ascent() {
        return font.getLineMetrics("Ag", FRC).getAscent();
    }

    double height() {
        return font.getLineMetrics("Ag", FRC).getHeight();
    }
}
