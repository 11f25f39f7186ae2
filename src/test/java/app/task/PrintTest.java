/*
 * Saves two tasks of different priority and asks the module for its print panels, expecting three.
 * For the first two, the task list and the task details, it builds a preview document and then
 * prints. It checks that printing adds one file per preview page to the task.printDir directory.
 * It then replays each preview page through PageText to collect the drawn strings and compares
 * them with expected fragments that include the locale-formatted start date. The third panel, the
 * on-screen table, must refuse OK and show the edition message. PageText wraps a real Graphics2D,
 * so pages paint as usual while plain strings are captured instead of drawn.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.uvc.core.ApplicationInterface.ModuleType;
import common.data.TaskData;
import com.uvc.utils.LocaleUtils;
import java.awt.*;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;
import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.util.Date;
import java.util.Map;
import javax.swing.JDialog;
import org.junit.jupiter.api.Test;
import printing.PrintPanelBase;

/** The task list and task details print panels, their preview pages and printing; the on-screen table is refused. */
class PrintTest {

    @Test
    void printsTheListAndDetailsWithPreviewButNotTheTable() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            for (String subject : new String[] {"Print report", "Water plants"}) {
                TaskDetailPanel2 p = ExportTest.newTaskDialog(f);
                Fixture.run(() -> {
                    p.subjectField.setText(subject);
                    // Subjects starting with P get priority index 2, printed as High; the other
                    // gets index 0, printed as Low.
                    p.priorityCombo.setSelectedIndex(subject.startsWith("P") ? 2 : 0);
                });
                ExportTest.save(f, p, subject);
            }
            // Read from the first task the module returns, so the expected text uses the same
            // date, formatted through LocaleUtils in MEDIUM style for the list and FULL style for
            // the details.
            Date start = Fixture.edt(() -> ((TaskData) f.module.getModuleDataVector(ModuleType.TASK, Boolean.TRUE, null).get(0)).getStartDate());
            PrintPanelBase[] panels = Fixture.edt(() -> f.module.getItemPrintingPreferencePanels(null));
            assertEquals(3, panels.length);
            // Made on the event thread and never shown; it only serves as the panels' owner.
            JDialog owner = Fixture.edt(() -> new JDialog(f.frame));
            // Each entry is a fragment that must appear in the collapsed page text; the first list
            // fragment runs from the owner's name through the column headers into the first row,
            // since text joins all drawn strings with single spaces.
            String[][] expected = {
                {"Alice Archer Subject Start Date Due Date Priority Status Print report "
                    + LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(start), "High Active", "Water plants", "Low Active"},
                {"Print report Type: Short Term Task Owner: Alice Archer Start Date: "
                    + LocaleUtils.getDateFormat(DateFormat.FULL).format(start), "Priority: High Status: Active",
                    "Water plants", "Priority: Low Status: Active"}};
            // Only the first two panels print; the third is checked separately below.
            for (int i = 0; i < 2; i++) {
                PrintPanelBase panel = panels[i];
                Pageable preview = Fixture.edt(() -> {
                    panel.initialize(owner, null);
                    // OK without printing has to succeed; prepareDocument then builds the preview,
                    // used as a Pageable.
                    assertTrue(panel.doOk(false));
                    return (Pageable) panel.prepareDocument(owner, new PageFormat());
                });
                // Files are counted before and after, so the real print must add exactly one file
                // per preview page.
                int before = printed();
                assertTrue(Fixture.edt(() -> panel.doOk(true)));
                assertEquals(before + preview.getNumberOfPages(), printed());
                String text = text(preview);
                for (String part : expected[i]) {
                    // Every fragment must be present, and the quick-entry row's text must never be
                    // printed.
                    assertTrue(text.contains(part) && !text.contains(f.module.taskPanel.getQuickTaskText()), text);
                }
            }
            Fixture.run(() -> panels[2].initialize(owner, null)); // the on-screen table: edition check
            // Its doOk returns false, and the edition message is shown instead.
            assertFalse(Fixture.edt(() -> panels[2].doOk(false)));
            f.waitForDialog("This feature is not available in this edition.");
        }
    }

    static int printed() {
        // list() returns null while the directory doesn't exist, which counts as zero.
        String[] files = new File(System.getProperty("task.printDir")).list();
        return files == null ? 0 : files.length;
    }

    /** The text a printer gets from the pages, words separated by single spaces. */
    static String text(Pageable doc) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            // Each page draws into its own fresh image; the pixels are thrown away and only the
            // captured strings are kept.
            BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
            // Prints page i with its own page format, appending to the shared builder.
            doc.getPrintable(i).print(new PageText(out, image.createGraphics()), doc.getPageFormat(i), i);
        }
        // Runs of whitespace, including the space added after each string, collapse to one, so
        // "High " and "Active " read "High Active".
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    /** Graphics that draws as the one it wraps and keeps the strings drawn. */
    static class PageText extends Graphics2D {
        /**
         * Shared with every copy made by create, so strings drawn through derived graphics land in
         * the same buffer.
         */
        final StringBuilder text;
        /**
         * The real graphics, which receives every call except the two plain-string drawString
         * forms.
         */
        final Graphics2D g;

        PageText(StringBuilder text, Graphics2D g) {
            this.text = text;
            this.g = g;
        }

    /**
     * These methods forward unchanged to g, so transforms, clips, colours and fonts behave as on
     * the wrapped graphics.
     */
    public void scale(double sx, double sy) { g.scale(sx, sy); }
    public void fill(Shape s) { g.fill(s); }
    public void transform(AffineTransform tx) { g.transform(tx); }
    public void rotate(double theta, double x, double y) { g.rotate(theta, x, y); }
    public void rotate(double theta) { g.rotate(theta); }
    public boolean hit(Rectangle rect, Shape s, boolean onStroke) { return g.hit(rect, s, onStroke); }
    public Paint getPaint() { return g.getPaint(); }
    public void setPaint(Paint paint) { g.setPaint(paint); }
    public void draw(Shape s) { g.draw(s); }
    public boolean drawImage(Image img, AffineTransform xform, ImageObserver observer) { return g.drawImage(img, xform, observer); }
    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) { g.drawImage(img, op, x, y); }
    public void drawRenderedImage(RenderedImage img, AffineTransform xform) { g.drawRenderedImage(img, xform); }
    public void drawRenderableImage(RenderableImage img, AffineTransform xform) { g.drawRenderableImage(img, xform); }
    /**
     * Plain strings are recorded and not drawn, so the image never receives them; the trailing
     * space keeps adjacent strings apart.
     */
    public void drawString(String str, float x, float y) { text.append(str).append(" "); }
    public void drawString(String str, int x, int y) { text.append(str).append(" "); }
    /**
     * Attributed text and glyph vectors are drawn but not recorded, so text painted that way is
     * absent from text().
     */
    public void drawString(AttributedCharacterIterator iterator, float x, float y) { g.drawString(iterator, x, y); }
    public void drawString(AttributedCharacterIterator iterator, int x, int y) { g.drawString(iterator, x, y); }
    public void drawGlyphVector(GlyphVector glyphs, float x, float y) { g.drawGlyphVector(glyphs, x, y); }
    public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
    public void setComposite(Composite comp) { g.setComposite(comp); }
    public void setStroke(Stroke s) { g.setStroke(s); }
    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) { g.setRenderingHint(hintKey, hintValue); }
    public Object getRenderingHint(RenderingHints.Key hintKey) { return g.getRenderingHint(hintKey); }
    public void setRenderingHints(Map<?, ?> hints) { g.setRenderingHints(hints); }
    public void addRenderingHints(Map<?, ?> hints) { g.addRenderingHints(hints); }
    public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
    public void translate(double tx, double ty) { g.translate(tx, ty); }
    public void translate(int x, int y) { g.translate(x, y); }
    public void shear(double shx, double shy) { g.shear(shx, shy); }
    public void setTransform(AffineTransform tx) { g.setTransform(tx); }
    public AffineTransform getTransform() { return g.getTransform(); }
    public Composite getComposite() { return g.getComposite(); }
    public void setBackground(Color color) { g.setBackground(color); }
    public Color getBackground() { return g.getBackground(); }
    public Stroke getStroke() { return g.getStroke(); }
    public void clip(Shape s) { g.clip(s); }
    public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
    /**
     * The copy is wrapped again around the same StringBuilder, keeping the capture for graphics
     * derived from this one.
     */
    public Graphics create() { return new PageText(text, (Graphics2D) g.create()); }
    public void setColor(Color c) { g.setColor(c); }
    /**
     * Disposes only the wrapped graphics; the collected text stays.
     */
    public void dispose() { g.dispose(); }
    public Color getColor() { return g.getColor(); }
    public void fillRect(int x, int y, int width, int height) { g.fillRect(x, y, width, height); }
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
    public boolean drawImage(Image img, int x, int y, ImageObserver observer) { return g.drawImage(img, x, y, observer); }
    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) { return g.drawImage(img, x, y, bgcolor, observer); }
    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) { return g.drawImage(img, x, y, width, height, observer); }
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) { return g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) { return g.drawImage(img, x, y, width, height, bgcolor, observer); }
    public void clipRect(int x, int y, int width, int height) { g.clipRect(x, y, width, height); }
    public Font getFont() { return g.getFont(); }
    public FontMetrics getFontMetrics(Font font) { return g.getFontMetrics(font); }
    public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) { g.drawPolygon(xPoints, yPoints, nPoints); }
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) { g.fillPolygon(xPoints, yPoints, nPoints); }
    public Rectangle getClipBounds() { return g.getClipBounds(); }
    public void setPaintMode() { g.setPaintMode(); }
    public void setXORMode(Color c) { g.setXORMode(c); }
    public void setFont(Font font) { g.setFont(font); }
    public void setClip(int x, int y, int width, int height) { g.setClip(x, y, width, height); }
    public void setClip(Shape clip) { g.setClip(clip); }
    public Shape getClip() { return g.getClip(); }
    public void copyArea(int x, int y, int width, int height, int dx, int dy) { g.copyArea(x, y, width, height, dx, dy); }
    public void clearRect(int x, int y, int width, int height) { g.clearRect(x, y, width, height); }
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { g.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) { g.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
    public void drawOval(int x, int y, int width, int height) { g.drawOval(x, y, width, height); }
    public void fillOval(int x, int y, int width, int height) { g.fillOval(x, y, width, height); }
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) { g.drawArc(x, y, width, height, startAngle, arcAngle); }
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) { g.fillArc(x, y, width, height, startAngle, arcAngle); }
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) { g.drawPolyline(xPoints, yPoints, nPoints); }
    }
}
