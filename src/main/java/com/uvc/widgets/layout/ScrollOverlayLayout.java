/*
 * Extends the standard scroll pane layout with a separate list of overlay children.
 * addLayoutComponent routes the "overlay" name into that list, and removal checks that list first.
 * Each layout pass lets the superclass place the usual parts, then moves every overlay to the
 * centre of the viewport bounds.
 */
package com.uvc.widgets.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ScrollPaneLayout;

/**
 * Scroll pane layout that also takes children added with the "overlay" constraint and centres
 * each, at its own size, over the viewport.
 */
public class ScrollOverlayLayout extends ScrollPaneLayout {

    private final List<Component> overlays = new ArrayList<Component>();

    @Override
    public void addLayoutComponent(String name, Component c) {
        if ("overlay".equals(name)) {
            overlays.add(c);
        } else {
            super.addLayoutComponent(name, c);
        }
    }

    @Override
    public void removeLayoutComponent(Component c) {
        // List.remove returns false when c was not an overlay, so only then does the superclass
        // clear its own slots.
        if (!overlays.remove(c)) {
            super.removeLayoutComponent(c);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        super.layoutContainer(parent);
        Rectangle area = viewport != null ? viewport.getBounds() : new Rectangle(parent.getSize());
        for (Component c : overlays) {
            // Only the location is set, and each overlay keeps its current size; e.g. width 300 in
            // a 200-wide area at x 0 lands at x -50.
            c.setLocation(area.x + (area.width - c.getWidth()) / 2,
                    area.y + (area.height - c.getHeight()) / 2);
        }
    }
}
