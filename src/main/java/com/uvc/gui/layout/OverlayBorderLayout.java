/*
 * Lays out a container as a BorderLayout while letting some children float centred above it.
 * Children added with the "overlay" constraint go into a private list. All other children, and
 * every size and alignment query, go to the wrapped BorderLayout, so overlays never affect the
 * container's size. Layout runs the inner layout first, then centres each overlay at its current
 * size.
 */
package com.uvc.gui.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a BorderLayout (keeping what was already added to it) and adds the "overlay" constraint:
 * such children keep their size and are centred over the container.
 */
public class OverlayBorderLayout implements LayoutManager2 {

    private final BorderLayout inner;
    /**
     * Overlays are never resized here, so whoever adds them must set their size.
     */
    private final List<Component> overlays = new ArrayList<Component>();

    public OverlayBorderLayout(BorderLayout inner) {
        this.inner = inner;
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if ("overlay".equals(constraints)) {
            overlays.add(comp);
        } else {
            inner.addLayoutComponent(comp, constraints);
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        // Routed through the constraint overload, so a name of "overlay" is handled the same way.
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        if (!overlays.remove(comp)) {
            inner.removeLayoutComponent(comp);
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return inner.preferredLayoutSize(parent);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return inner.minimumLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return inner.maximumLayoutSize(target);
    }

    public float getLayoutAlignmentX(Container target) {
        return inner.getLayoutAlignmentX(target);
    }

    public float getLayoutAlignmentY(Container target) {
        return inner.getLayoutAlignmentY(target);
    }

    public void invalidateLayout(Container target) {
        inner.invalidateLayout(target);
    }

    public void layoutContainer(Container parent) {
        inner.layoutContainer(parent);
        for (Component c : overlays) {
            // E.g. a 400x300 parent and a 100x50 overlay give (150, 125). An overlay larger than
            // the parent gets a negative offset.
            c.setLocation((parent.getWidth() - c.getWidth()) / 2, (parent.getHeight() - c.getHeight()) / 2);
        }
    }
}
