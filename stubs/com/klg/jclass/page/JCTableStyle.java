/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

/**
 * A table look: STYLE_1 is a boxed table with a cell grid.
 */
public class JCTableStyle {
    public static final JCTableStyle STYLE_1 = new JCTableStyle(JCDrawStyle.LINE_1POINT);

    final JCDrawStyle border;

    private JCTableStyle(JCDrawStyle border) {
        this.border = border;
    }
}
