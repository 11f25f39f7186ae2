/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

import javax.swing.ImageIcon;

/**
 * A text area of a fixed width (the page body or a table cell) that grows with what is printed
 * into it. It keeps the printed pieces and breaks them into lines when the page is laid out.
 */
public class JCFrame {
    private static final double DEFAULT_TAB = 36.0;

    private final DoubleSupplier width;
    // each entry: {JCTextStyle, String | Image | NEWLINE | Double (extra space)}
    private final List<Object[]> items = new ArrayList<Object[]>();
    private static final Object NEWLINE = new Object();

    JCFrame(DoubleSupplier width) {
        this.width = width;
    }

    public void print(JCTextStyle style, String text) throws EndOfFrameException {
        addText(style, text);
    }

    void addText(JCTextStyle style, String text) {
        if (text != null)
            items.add(new Object[] {style, text});
    }

    public void newLine(JCTextStyle style) {
        items.add(new Object[] {style, NEWLINE});
    }

    /** Ends the current line (no empty line) and adds the given space below it. */
    void addSpace(JCTextStyle style, double points) {
        items.add(new Object[] {style, Double.valueOf(points)});
    }

    public void embedImage(JCTextStyle style, Image image) {
        if (image != null)
            items.add(new Object[] {style, new ImageIcon(image).getImage()});
    }

    public void embedIcon(JCTextStyle style, ImageIcon icon) {
        if (icon != null)
            embedImage(style, icon.getImage());
    }

    public JCUnit.Measure getColumnWidth() {
        return new JCUnit.Measure(JCUnit.INCHES, width.getAsDouble() / JCUnit.INCHES.points);
    }

    /** Breaks the pieces into lines of this frame's width. */
    List<Line> layout() {
        Builder builder = new Builder(width.getAsDouble());
        for (Object[] item : items) {
            JCTextStyle style = (JCTextStyle)item[0];
            if (item[1] == NEWLINE)
                builder.newLine(style);
            else if (item[1] instanceof Double) {
                builder.endLine(style);
                builder.lines.add(new Line(((Double)item[1]).doubleValue(), 0));
            }
            else if (item[1] instanceof Image)
                builder.image(style, (Image)item[1]);
            else
                builder.text(style, (String)item[1]);
        }
        builder.endLine(null);
        return builder.lines;
    }

    static double height(List<Line> lines) {
        double h = 0;
        for (Line line : lines)
            h += line.height;
        return h;
    }

    /** One laid-out line: pieces at x positions, drawn from its top edge. */
    static class Line {
        final List<Object[]> segs = new ArrayList<Object[]>(); // {Double x, JCTextStyle, String | Image, Double w}
        double height;
        double ascent;

        Line(double height, double ascent) {
            this.height = height;
            this.ascent = ascent;
        }

        void draw(Graphics2D g, double x, double top) {
            float baseline = (float)(top + ascent);
            for (Object[] seg : segs) {
                double sx = x + ((Double)seg[0]).doubleValue();
                JCTextStyle style = (JCTextStyle)seg[1];
                if (seg[2] instanceof Image) {
                    double h = style.ascent();
                    g.drawImage((Image)seg[2], (int)Math.round(sx), (int)Math.round(baseline - h),
                        (int)Math.round(((Double)seg[3]).doubleValue()), (int)Math.round(h), null);
                } else {
                    g.setFont(style.font);
                    g.drawString((String)seg[2], (float)sx, baseline);
                }
            }
        }
    }

    private static class Builder {
        final double width;
        final List<Line> lines = new ArrayList<Line>();
        Line cur = new Line(0, 0);
        double x;
        int groupStart = -1;
        double groupTab;

        Builder(double width) {
            this.width = width;
        }

        void text(JCTextStyle style, String text) {
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                char c = i < text.length() ? text.charAt(i) : 0;
                if (i == text.length() || c == '\t' || c == '\n') {
                    words(style, text.substring(start, i));
                    if (c == '\t')
                        tab(style);
                    else if (c == '\n')
                        newLine(style);
                    start = i + 1;
                }
            }
        }

        private void words(JCTextStyle style, String s) {
            int i = 0;
            while (i < s.length()) {
                int j = i;
                while (j < s.length() && s.charAt(j) != ' ')
                    j++;
                int k = j;
                while (k < s.length() && s.charAt(k) == ' ')
                    k++;
                String word = s.substring(i, j);
                double w = style.width(word);
                if (x + w > width && !cur.segs.isEmpty())
                    endLine(style);
                // a word wider than the whole line is broken between characters
                while (w > width && word.length() > 1) {
                    int n = word.length() - 1;
                    while (n > 1 && style.width(word.substring(0, n)) > width - x)
                        n--;
                    place(style, word.substring(0, n), style.width(word.substring(0, n)));
                    endLine(style);
                    word = word.substring(n);
                    w = style.width(word);
                }
                place(style, word, w);
                x += style.width(s.substring(j, k));
                i = k;
            }
        }

        private void place(JCTextStyle style, String text, double w) {
            if (text.length() > 0) {
                cur.segs.add(new Object[] {Double.valueOf(x), style, text, Double.valueOf(w)});
                grow(style);
            }
            x += w;
        }

        void image(JCTextStyle style, Image image) {
            double h = style.ascent();
            int iw = image.getWidth(null), ih = image.getHeight(null);
            double w = iw > 0 && ih > 0 ? iw * h / ih : h;
            if (x + w > width && !cur.segs.isEmpty())
                endLine(style);
            cur.segs.add(new Object[] {Double.valueOf(x), style, image, Double.valueOf(w)});
            grow(style);
            x += w + 2;
        }

        private void grow(JCTextStyle style) {
            cur.height = Math.max(cur.height, style.height());
            cur.ascent = Math.max(cur.ascent, style.ascent());
        }

        private void tab(JCTextStyle style) {
            closeGroup();
            double[] stop = null;
            for (double[] t : style.tabs)
                if (t[1] > x + 0.01 && (stop == null || t[1] < stop[1]))
                    stop = t;
            if (stop == null) {
                double next = (Math.floor(x / DEFAULT_TAB) + 1) * DEFAULT_TAB;
                if (next >= width)
                    endLine(style);
                else
                    x = next;
            } else if (stop[0] == 2) {
                groupStart = cur.segs.size();
                groupTab = stop[1];
            } else
                x = stop[1];
            grow(style);
        }

        // a right tab: the text after it ends at the tab position
        private void closeGroup() {
            if (groupStart >= 0) {
                double shift = groupTab - x;
                if (shift > 0) {
                    for (int i = groupStart; i < cur.segs.size(); i++)
                        cur.segs.get(i)[0] = Double.valueOf(((Double)cur.segs.get(i)[0]).doubleValue() + shift);
                    x = groupTab;
                }
                groupStart = -1;
            }
        }

        void newLine(JCTextStyle style) {
            if (cur.segs.isEmpty() && cur.height == 0)
                grow(style);
            endLine(style);
        }

        /** Ends the current line; an empty line is kept only when it has a height (a newLine). */
        void endLine(JCTextStyle style) {
            closeGroup();
            if (!cur.segs.isEmpty() || cur.height > 0) {
                JCTextStyle first = cur.segs.isEmpty() ? style : (JCTextStyle)cur.segs.get(0)[1];
                if (first != null && (first.alignment == 3 || first.alignment == 4)) {
                    double dx = width - x;
                    if (first.alignment == 4)
                        dx /= 2;
                    if (dx > 0)
                        for (Object[] seg : cur.segs)
                            seg[0] = Double.valueOf(((Double)seg[0]).doubleValue() + dx);
                }
                lines.add(cur);
            }
            cur = new Line(0, 0);
            x = 0;
        }
    }
}
