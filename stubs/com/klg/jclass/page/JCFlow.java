/*
 * Plain stand-in for the commercial page-layout library (package com.klg.jclass.page), which is
 * not available here. Only the members this program calls exist.
 */
package com.klg.jclass.page;

/**
 * Writes text, tables and breaks to the end of a document's body, in order.
 */
public class JCFlow {
    private final JCDocument document;
    private JCTextStyle style = JCTextStyle.NORMAL;

    public JCFlow(JCDocument document) {
        this.document = document;
    }

    public void print(String text) {
        document.textBlock().addText(style, text);
    }

    public void print(JCPageTable table) {
        document.add(table);
    }

    public void newLine() {
        document.textBlock().newLine(style);
    }

    public void newParagraph() {
        document.textBlock().addSpace(style, style.height() / 2);
    }

    public void newPage() {
        document.add(JCDocument.PAGE_BREAK);
    }

    public JCFrame getCurrentFrame() {
        return document.textBlock();
    }

    public JCTextStyle getCurrentTextStyle() {
        return style;
    }

    public void setCurrentTextStyle(JCTextStyle style) {
        this.style = style;
    }
}
