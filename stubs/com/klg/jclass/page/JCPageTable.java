/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

import java.util.ArrayList;
import java.util.List;
import java.util.function.DoubleSupplier;

/**
 * A table of cell frames. Rows are added as cells are asked for; a header table made by
 * createHeaders shares the columns and is repeated at the top of each page the table spans.
 */
public class JCPageTable {
    static final double PAD = 3.0;

    final JCDocument document;
    final double[] widths;
    final JCTableStyle tableStyle;
    final List<JCFrame[]> rows = new ArrayList<JCFrame[]>();
    JCPageTable headers;
    JCDrawStyle headerBorder;
    JCDrawStyle cellBorder;
    JCTextStyle defaultStyle = JCTextStyle.NORMAL;

    public JCPageTable(JCDocument document, List<JCUnit.Measure> columns) {
        this(document, columns, null);
    }

    public JCPageTable(JCDocument document, List<JCUnit.Measure> columns, JCTableStyle style) {
        this.document = document;
        this.tableStyle = style;
        widths = new double[columns.size()];
        for (int i = 0; i < widths.length; i++)
            widths[i] = columns.get(i).points();
    }

    private JCPageTable(JCPageTable body) {
        document = body.document;
        widths = body.widths;
        tableStyle = body.tableStyle;
    }

    public JCPageTable createHeaders() {
        headers = new JCPageTable(this);
        headers.cellBorder = cellBorder;
        headers.defaultStyle = defaultStyle;
        headers.getCellFrame(0, 0);
        return headers;
    }

    public JCFrame getCellFrame(int row, int col) {
        while (rows.size() <= row) {
            JCFrame[] cells = new JCFrame[widths.length];
            for (int i = 0; i < cells.length; i++) {
                final int c = i;
                cells[i] = new JCFrame(new DoubleSupplier() {
                    public double getAsDouble() {
                        return Math.max(1.0, widths[c] - 2 * PAD);
                    }
                });
            }
            rows.add(cells);
        }
        return rows.get(row)[col];
    }

    public void setHeaderBorder(JCDrawStyle style) {
        headerBorder = style;
    }

    public void setCellBorder(JCDrawStyle style) {
        cellBorder = style;
        if (headers != null)
            headers.cellBorder = style;
    }

    public void setDefaultTextStyle(JCTextStyle style) {
        defaultStyle = style;
        if (headers != null)
            headers.defaultStyle = style;
    }

    public int getNumColumns() {
        return widths.length;
    }

    public JCUnit.Measure getColumnWidth(int col) {
        return new JCUnit.Measure(JCUnit.INCHES, widths[col] / JCUnit.INCHES.points);
    }

    public void setColumnWidth(int col, JCUnit.Measure width) {
        widths[col] = width.points();
    }

    double totalWidth() {
        double w = 0;
        for (double d : widths)
            w += d;
        return w;
    }

    /** The grid line style: the table style's border, else the cell border (null: none). */
    JCDrawStyle grid() {
        return tableStyle != null ? tableStyle.border : cellBorder;
    }
}
