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
                    p.priorityCombo.setSelectedIndex(subject.startsWith("P") ? 2 : 0);
                });
                ExportTest.save(f, p, subject);
            }
            Date start = Fixture.edt(() -> ((TaskData) f.module.getModuleDataVector(ModuleType.TASK, Boolean.TRUE, null).get(0)).getStartDate());
            PrintPanelBase[] panels = Fixture.edt(() -> f.module.getItemPrintingPreferencePanels(null));
            assertEquals(3, panels.length);
            JDialog owner = Fixture.edt(() -> new JDialog(f.frame));
            String[][] expected = {
                {"Alice Archer Subject Start Date Due Date Priority Status Print report "
                    + LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(start), "High Active", "Water plants", "Low Active"},
                {"Print report Type: Short Term Task Owner: Alice Archer Start Date: "
                    + LocaleUtils.getDateFormat(DateFormat.FULL).format(start), "Priority: High Status: Active",
                    "Water plants", "Priority: Low Status: Active"}};
            for (int i = 0; i < 2; i++) {
                PrintPanelBase panel = panels[i];
                Pageable preview = Fixture.edt(() -> {
                    panel.initialize(owner, null);
                    assertTrue(panel.doOk(false));
                    return (Pageable) panel.prepareDocument(owner, new PageFormat());
                });
                int before = printed();
                assertTrue(Fixture.edt(() -> panel.doOk(true)));
                assertEquals(before + preview.getNumberOfPages(), printed());
                String text = text(preview);
                for (String part : expected[i]) {
                    assertTrue(text.contains(part) && !text.contains(f.module.taskPanel.getQuickTaskText()), text);
                }
            }
            Fixture.run(() -> panels[2].initialize(owner, null)); // the on-screen table: edition check
            assertFalse(Fixture.edt(() -> panels[2].doOk(false)));
            f.waitForDialog("This feature is not available in this edition.");
        }
    }

    static int printed() {
        String[] files = new File(System.getProperty("task.printDir")).list();
        return files == null ? 0 : files.length;
    }

    /** The text a printer gets from the pages, words separated by single spaces. */
    static String text(Pageable doc) throws Exception {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < doc.getNumberOfPages(); i++) {
            BufferedImage image = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
            doc.getPrintable(i).print(new PageText(out, image.createGraphics()), doc.getPageFormat(i), i);
        }
        return out.toString().replaceAll("\\s+", " ").trim();
    }

    /** Graphics that draws as the one it wraps and keeps the strings drawn. */
    static class PageText extends Graphics2D {
        final StringBuilder text;
        final Graphics2D g;

        PageText(StringBuilder text, Graphics2D g) {
            this.text = text;
            this.g = g;
        }

    public void scale(double a0, double a1) { g.scale(a0, a1); }
    public void fill(Shape a0) { g.fill(a0); }
    public void transform(AffineTransform a0) { g.transform(a0); }
    public void rotate(double a0, double a1, double a2) { g.rotate(a0, a1, a2); }
    public void rotate(double a0) { g.rotate(a0); }
    public boolean hit(Rectangle a0, Shape a1, boolean a2) { return g.hit(a0, a1, a2); }
    public Paint getPaint() { return g.getPaint(); }
    public void setPaint(Paint a0) { g.setPaint(a0); }
    public void draw(Shape a0) { g.draw(a0); }
    public boolean drawImage(Image a0, AffineTransform a1, ImageObserver a2) { return g.drawImage(a0, a1, a2); }
    public void drawImage(BufferedImage a0, BufferedImageOp a1, int a2, int a3) { g.drawImage(a0, a1, a2, a3); }
    public void drawRenderedImage(RenderedImage a0, AffineTransform a1) { g.drawRenderedImage(a0, a1); }
    public void drawRenderableImage(RenderableImage a0, AffineTransform a1) { g.drawRenderableImage(a0, a1); }
    public void drawString(String a0, float a1, float a2) { text.append(a0).append(" "); }
    public void drawString(String a0, int a1, int a2) { text.append(a0).append(" "); }
    public void drawString(AttributedCharacterIterator a0, float a1, float a2) { g.drawString(a0, a1, a2); }
    public void drawString(AttributedCharacterIterator a0, int a1, int a2) { g.drawString(a0, a1, a2); }
    public void drawGlyphVector(GlyphVector a0, float a1, float a2) { g.drawGlyphVector(a0, a1, a2); }
    public GraphicsConfiguration getDeviceConfiguration() { return g.getDeviceConfiguration(); }
    public void setComposite(Composite a0) { g.setComposite(a0); }
    public void setStroke(Stroke a0) { g.setStroke(a0); }
    public void setRenderingHint(RenderingHints.Key a0, Object a1) { g.setRenderingHint(a0, a1); }
    public Object getRenderingHint(RenderingHints.Key a0) { return g.getRenderingHint(a0); }
    public void setRenderingHints(Map<?, ?> a0) { g.setRenderingHints(a0); }
    public void addRenderingHints(Map<?, ?> a0) { g.addRenderingHints(a0); }
    public RenderingHints getRenderingHints() { return g.getRenderingHints(); }
    public void translate(double a0, double a1) { g.translate(a0, a1); }
    public void translate(int a0, int a1) { g.translate(a0, a1); }
    public void shear(double a0, double a1) { g.shear(a0, a1); }
    public void setTransform(AffineTransform a0) { g.setTransform(a0); }
    public AffineTransform getTransform() { return g.getTransform(); }
    public Composite getComposite() { return g.getComposite(); }
    public void setBackground(Color a0) { g.setBackground(a0); }
    public Color getBackground() { return g.getBackground(); }
    public Stroke getStroke() { return g.getStroke(); }
    public void clip(Shape a0) { g.clip(a0); }
    public FontRenderContext getFontRenderContext() { return g.getFontRenderContext(); }
    public Graphics create() { return new PageText(text, (Graphics2D) g.create()); }
    public void setColor(Color a0) { g.setColor(a0); }
    public void dispose() { g.dispose(); }
    public Color getColor() { return g.getColor(); }
    public void fillRect(int a0, int a1, int a2, int a3) { g.fillRect(a0, a1, a2, a3); }
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, ImageObserver a9) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
    public boolean drawImage(Image a0, int a1, int a2, ImageObserver a3) { return g.drawImage(a0, a1, a2, a3); }
    public boolean drawImage(Image a0, int a1, int a2, Color a3, ImageObserver a4) { return g.drawImage(a0, a1, a2, a3, a4); }
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, ImageObserver a5) { return g.drawImage(a0, a1, a2, a3, a4, a5); }
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, Color a9, ImageObserver a10) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10); }
    public boolean drawImage(Image a0, int a1, int a2, int a3, int a4, Color a5, ImageObserver a6) { return g.drawImage(a0, a1, a2, a3, a4, a5, a6); }
    public void clipRect(int a0, int a1, int a2, int a3) { g.clipRect(a0, a1, a2, a3); }
    public Font getFont() { return g.getFont(); }
    public FontMetrics getFontMetrics(Font a0) { return g.getFontMetrics(a0); }
    public void drawLine(int a0, int a1, int a2, int a3) { g.drawLine(a0, a1, a2, a3); }
    public void drawPolygon(int[] a0, int[] a1, int a2) { g.drawPolygon(a0, a1, a2); }
    public void fillPolygon(int[] a0, int[] a1, int a2) { g.fillPolygon(a0, a1, a2); }
    public Rectangle getClipBounds() { return g.getClipBounds(); }
    public void setPaintMode() { g.setPaintMode(); }
    public void setXORMode(Color a0) { g.setXORMode(a0); }
    public void setFont(Font a0) { g.setFont(a0); }
    public void setClip(int a0, int a1, int a2, int a3) { g.setClip(a0, a1, a2, a3); }
    public void setClip(Shape a0) { g.setClip(a0); }
    public Shape getClip() { return g.getClip(); }
    public void copyArea(int a0, int a1, int a2, int a3, int a4, int a5) { g.copyArea(a0, a1, a2, a3, a4, a5); }
    public void clearRect(int a0, int a1, int a2, int a3) { g.clearRect(a0, a1, a2, a3); }
    public void drawRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawRoundRect(a0, a1, a2, a3, a4, a5); }
    public void fillRoundRect(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillRoundRect(a0, a1, a2, a3, a4, a5); }
    public void drawOval(int a0, int a1, int a2, int a3) { g.drawOval(a0, a1, a2, a3); }
    public void fillOval(int a0, int a1, int a2, int a3) { g.fillOval(a0, a1, a2, a3); }
    public void drawArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.drawArc(a0, a1, a2, a3, a4, a5); }
    public void fillArc(int a0, int a1, int a2, int a3, int a4, int a5) { g.fillArc(a0, a1, a2, a3, a4, a5); }
    public void drawPolyline(int[] a0, int[] a1, int a2) { g.drawPolyline(a0, a1, a2); }
    }
}
