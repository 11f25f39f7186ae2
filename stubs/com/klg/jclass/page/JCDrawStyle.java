/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A solid black line of a given width in points.
 */
public class JCDrawStyle {
    public static final JCDrawStyle LINE_1POINT = new JCDrawStyle(1.0f);
    public static final JCDrawStyle LINE_2POINT = new JCDrawStyle(2.0f);

    final float width;

    private JCDrawStyle(float width) {
        this.width = width;
    }

    void apply(Graphics2D g) {
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(width));
    }
}
