/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist. Printing writes each page as a
 * PNG file into the folder named by system property task.printDir (default ./printout).
 */
package com.klg.jclass.page;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

import javax.imageio.ImageIO;

/**
 * A document: the text blocks, tables and page breaks given to it, in order, laid out as plain
 * pages of one page format. The header text (if any) heads every page.
 */
public class JCDocument implements Pageable, Printable {
    static final Object PAGE_BREAK = new Object();
    private static final double SCALE = 2.0;

    private final PageFormat format;
    private final String header;
    private final List<Object> blocks = new ArrayList<Object>();
    private List<List<Drawable>> pages;

    private interface Drawable {
        void draw(Graphics2D g);
    }

    public JCDocument(PageFormat format, String header) {
        this.format = format;
        this.header = header;
    }

    JCFrame textBlock() {
        pages = null;
        if (!blocks.isEmpty() && blocks.get(blocks.size() - 1) instanceof JCFrame)
            return (JCFrame)blocks.get(blocks.size() - 1);
        JCFrame frame = new JCFrame(new DoubleSupplier() {
            public double getAsDouble() {
                return format.getImageableWidth();
            }
        });
        blocks.add(frame);
        return frame;
    }

    void add(Object block) {
        pages = null;
        blocks.add(block);
    }

    public int getNumberOfPages() {
        layout();
        return pages.size();
    }

    public PageFormat getPageFormat(int pageIndex) {
        return format;
    }

    public Printable getPrintable(int pageIndex) {
        return this;
    }

    public int print(Graphics g, PageFormat pf, int pageIndex) {
        if (pages == null)
            layout();
        if (pageIndex < 0 || pageIndex >= pages.size())
            return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setColor(Color.BLACK);
        for (Drawable d : pages.get(pageIndex))
            d.draw(g2);
        g2.dispose();
        return PAGE_EXISTS;
    }

    /**
     * Prints the document: each page becomes a PNG file job<n>-page<p>.png in the print folder
     * (system property task.printDir, default ./printout), n being the first unused job number.
     * Returns the files written.
     */
    public List<File> print() throws IOException {
        File dir = new File(System.getProperty("task.printDir", "./printout"));
        if (!dir.isDirectory() && !dir.mkdirs())
            throw new IOException("cannot create " + dir);
        int job = 1;
        while (new File(dir, "job" + job + "-page1.png").exists())
            job++;
        List<File> files = new ArrayList<File>();
        int count = getNumberOfPages();
        for (int i = 0; i < count; i++) {
            BufferedImage image = new BufferedImage((int)Math.ceil(format.getWidth() * SCALE),
                (int)Math.ceil(format.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.scale(SCALE, SCALE);
            print(g, format, i);
            g.dispose();
            File file = new File(dir, "job" + job + "-page" + (i + 1) + ".png");
            ImageIO.write(image, "png", file);
            files.add(file);
        }
        return files;
    }

    // ---- layout ----

    private List<Drawable> page;
    private double y;
    private double top;
    private boolean pageEmpty;
    private List<JCFrame.Line> headerLines;

    private void layout() {
        pages = new ArrayList<List<Drawable>>();
        top = format.getImageableY();
        headerLines = null;
        if (header != null && header.length() > 0) {
            JCTextStyle style = (JCTextStyle)JCTextStyle.BOLD.clone();
            style.setAlignment(4);
            JCFrame frame = new JCFrame(new DoubleSupplier() {
            public double getAsDouble() {
                return format.getImageableWidth();
            }
        });
            frame.addText(style, header);
            headerLines = frame.layout();
            top += JCFrame.height(headerLines) + 8;
        }
        newPage();
        boolean pendingBreak = false;
        for (Object block : blocks) {
            if (block == PAGE_BREAK) {
                pendingBreak = true;
                continue;
            }
            if (pendingBreak && !pageEmpty)
                newPage();
            pendingBreak = false;
            if (block instanceof JCFrame)
                placeLines(((JCFrame)block).layout(), format.getImageableX(), format.getImageableWidth());
            else
                placeTable((JCPageTable)block);
        }
        page = null;
    }

    private double bottom() {
        return format.getImageableY() + format.getImageableHeight();
    }

    private void newPage() {
        page = new ArrayList<Drawable>();
        pages.add(page);
        y = top;
        pageEmpty = true;
        if (headerLines != null) {
            final List<JCFrame.Line> lines = headerLines;
            final double x = format.getImageableX();
            final double y0 = format.getImageableY();
            page.add(new Drawable() {
                public void draw(Graphics2D g) {
                    double ly = y0;
                    for (JCFrame.Line line : lines) {
                        line.draw(g, x, ly);
                        ly += line.height;
                    }
                }
            });
        }
    }

    private void placeLines(List<JCFrame.Line> lines, double x, double width) {
        for (final JCFrame.Line line : lines) {
            if (y + line.height > bottom() && !pageEmpty)
                newPage();
            final double ly = y;
            page.add(new Drawable() {
                public void draw(Graphics2D g) {
                    line.draw(g, x, ly);
                }
            });
            y += line.height;
            pageEmpty = false;
        }
    }

    private static double rowHeight(JCPageTable table, List<List<JCFrame.Line>> cells) {
        double h = table.defaultStyle.height();
        for (List<JCFrame.Line> lines : cells)
            h = Math.max(h, JCFrame.height(lines));
        return h + 2 * JCPageTable.PAD;
    }

    private static List<List<JCFrame.Line>> layoutRow(JCFrame[] row) {
        List<List<JCFrame.Line>> cells = new ArrayList<List<JCFrame.Line>>();
        for (JCFrame cell : row)
            cells.add(cell.layout());
        return cells;
    }

    private void placeTable(JCPageTable table) {
        final double x = format.getImageableX();
        final double[] widths = table.widths.clone();
        final double tableWidth = table.totalWidth();
        List<List<List<JCFrame.Line>>> headerRows = new ArrayList<List<List<JCFrame.Line>>>();
        double headerHeight = 0;
        if (table.headers != null)
            for (JCFrame[] row : table.headers.rows) {
                headerRows.add(layoutRow(row));
                headerHeight += rowHeight(table.headers, headerRows.get(headerRows.size() - 1));
            }
        List<List<List<JCFrame.Line>>> bodyRows = new ArrayList<List<List<JCFrame.Line>>>();
        for (JCFrame[] row : table.rows)
            bodyRows.add(layoutRow(row));

        double firstRow = bodyRows.isEmpty() ? 0 : rowHeight(table, bodyRows.get(0));
        if (y + headerHeight + firstRow > bottom() && !pageEmpty)
            newPage();
        double segmentTop = y;
        placeHeaders(table, headerRows, x, widths, tableWidth);
        boolean rowOnPage = false;
        for (List<List<JCFrame.Line>> cells : bodyRows) {
            double h = rowHeight(table, cells);
            if (y + h > bottom() && rowOnPage) {
                outline(table, x, segmentTop, tableWidth, y);
                newPage();
                segmentTop = y;
                placeHeaders(table, headerRows, x, widths, tableWidth);
            }
            // a row taller than the page is cut at the page bottom
            placeRow(table, cells, x, widths, Math.min(h, bottom() - y));
            rowOnPage = true;
        }
        outline(table, x, segmentTop, tableWidth, y);
        pageEmpty = false;
    }

    private void placeHeaders(JCPageTable table, List<List<List<JCFrame.Line>>> headerRows, double x,
            double[] widths, double tableWidth) {
        for (List<List<JCFrame.Line>> cells : headerRows)
            placeRow(table.headers, cells, x, widths, rowHeight(table.headers, cells));
        if (table.headerBorder != null && !headerRows.isEmpty()) {
            final JCDrawStyle border = table.headerBorder;
            final Line2D line = new Line2D.Double(x, y, x + tableWidth, y);
            page.add(new Drawable() {
                public void draw(Graphics2D g) {
                    border.apply(g);
                    g.draw(line);
                }
            });
        }
        pageEmpty = false;
    }

    private void placeRow(JCPageTable table, final List<List<JCFrame.Line>> cells, final double x,
            final double[] widths, final double height) {
        final double rowTop = y;
        final JCDrawStyle grid = table.grid();
        page.add(new Drawable() {
            public void draw(Graphics2D g) {
                double cx = x;
                for (int c = 0; c < widths.length; c++) {
                    Rectangle2D rect = new Rectangle2D.Double(cx, rowTop, widths[c], height);
                    Shape clip = g.getClip();
                    g.clip(rect);
                    g.setColor(Color.BLACK);
                    double ly = rowTop + JCPageTable.PAD;
                    for (JCFrame.Line line : cells.get(c)) {
                        line.draw(g, cx + JCPageTable.PAD, ly);
                        ly += line.height;
                    }
                    g.setClip(clip);
                    if (grid != null) {
                        grid.apply(g);
                        g.draw(rect);
                    }
                    cx += widths[c];
                }
            }
        });
        y += height;
        pageEmpty = false;
    }

    private void outline(JCPageTable table, double x, double from, double width, double to) {
        if (table.tableStyle != null && to > from) {
            final JCDrawStyle border = table.tableStyle.border;
            final Rectangle2D rect = new Rectangle2D.Double(x, from, width, to - from);
            page.add(new Drawable() {
                public void draw(Graphics2D g) {
                    border.apply(g);
                    g.draw(rect);
                }
            });
        }
    }
}
