/*
 * Pairs a category name with an RGB colour and offers two helpers over arrays of categories: one
 * draws their colours as a row of square swatches in an icon, the other resolves the names in a
 * text to category entries.
 */
package com.uvc.data;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A named, coloured category.
 */
public class CategoryData {

    /** The module a category list is for. */
    public enum ViewType { TASK }

    private final String name;
    private final int colorRgb;

    public CategoryData(String name, int colorRgb) {
        this.name = name;
        this.colorRgb = colorRgb;
    }

    public String getName() {
        return name;
    }

    public Color getColor() {
        return new Color(colorRgb);
    }

    public String toString() {
        return name;
    }

    /** A strip of the categories' colour swatches; null when there are none. */
    public static Icon getIcon(CategoryData[] categories, int width, int height) {
        if (categories == null || categories.length == 0) {
            return null;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        // Each swatch is square and fits both the height and an equal share of the width, less a
        // 2-pixel margin: width 60, height 16 and 3 categories give min(14, 18) = 14.
        int size = Math.min(height - 2, width / categories.length - 2);
        int x = 1;
        // Swatches start at x 1 and step by size + 2 (1, 17, 33 in the example); the loop stops
        // once the next swatch would pass the right edge.
        for (int i = 0; i < categories.length && x + size <= width; i++) {
            g.setColor(categories[i].getColor());
            // Centred vertically: (16 - 14) / 2 = 1 in the example.
            g.fillRect(x, (height - size) / 2, size, size);
            g.setColor(Color.GRAY);
            // drawRect covers size pixels when given size - 1, so the gray outline lies on the
            // filled square's edge.
            g.drawRect(x, (height - size) / 2, size - 1, size - 1);
            x += size + 2;
        }
        g.dispose();
        return new ImageIcon(image);
    }

    /**
     * The entries of all named in text: single = text is one name, else a comma-separated list.
     * Unknown names are skipped.
     */
    public static CategoryData[] getCategoriesFromString(CategoryData[] all, String text, boolean single) {
        List<CategoryData> found = new ArrayList<CategoryData>();
        if (all != null && text != null) {
            // Each name is trimmed and matched exactly and case-sensitively; the first matching
            // entry wins, and a name repeated in the text adds that entry again.
            String[] names = single ? new String[] { text } : text.split(",");
            for (String n : names) {
                String wanted = n.trim();
                for (CategoryData c : all) {
                    if (c != null && wanted.equals(c.name)) {
                        found.add(c);
                        break;
                    }
                }
            }
        }
        // Never null: null arguments or no matches give an empty array.
        return found.toArray(new CategoryData[found.size()]);
    }
}
