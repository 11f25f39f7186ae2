package printing;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDocument;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Base of a print style: owns the page-setup tab, builds the page-layout document and prints it.
 * The print dialog (showPrintDialog) shows one tab per style, with Print, Preview and Close.
 */
public abstract class PrintPanelBase extends AbstractPreferencePanel {
    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";
    private static final double PREVIEW_SCALE = 1.2;
    /** True while the preview has the panel complete its document (doOk(true)). */
    private boolean previewing;

    protected JCDocument document;
    protected Properties printProperties;
    protected PageSetupPanel pageSetupPanel;
    /** The style the print dialog selects first. */
    protected boolean bDefaultPanel;

    /**
     * Returns the document filled for printing; the dialog calls it for the preview and for Print.
     */
    public abstract Object prepareDocument(Object parent, PageFormat format);

    /**
     * Creates pageSetupPanel from printProperties "<panelId>.*" with these defaults (margins in
     * inches).
     */
    protected void initPageSetup(String panelId, boolean showHeader, String defaultHeader, String defaultPaper,
            boolean landscape, double top, double bottom, double left, double right) {
        pageSetupPanel = new PageSetupPanel(printProperties, panelId, showHeader, defaultHeader, defaultPaper,
            landscape, top, bottom, left, right);
    }

    /**
     * Starts a new, empty document with the page format and the header text of the page setup.
     */
    protected Object createDocument(Object parent, boolean ignored, PageFormat format, Object extra) {
        document = new JCDocument(format, pageSetupPanel.getHeaderText());
        return document;
    }

    /**
     * Gives the table the style, thin cell borders, and scales its columns down to the frame's
     * width when they are wider.
     */
    protected void applyTableStyle(JCPageTable table, JCFrame frame, JCTextStyle style) {
        table.setDefaultTextStyle(style);
        table.setCellBorder(JCDrawStyle.LINE_1POINT);
        double total = 0;
        for (int i = 0; i < table.getNumColumns(); i++)
            total += table.getColumnWidth(i).getAs(JCUnit.INCHES);
        double available = frame.getColumnWidth().getAs(JCUnit.INCHES);
        if (total > available)
            for (int i = 0; i < table.getNumColumns(); i++)
                table.setColumnWidth(i, new JCUnit.Measure(JCUnit.INCHES,
                    table.getColumnWidth(i).getAs(JCUnit.INCHES) * available / total));
    }

    /**
     * One "label  value" line. Left to right the value starts at valueStyle's tab; right to left
     * the value ends at valueStyle's first tab and the label at its second.
     */
    protected void printLabelValue(JCFrame frame, String label, String value, JCTextStyle labelStyle,
            JCTextStyle valueStyle, boolean leftToRight) {
        try {
            if (leftToRight) {
                frame.print(labelStyle, label);
                frame.print(valueStyle, "\t" + value);
            } else {
                frame.print(valueStyle, "\t" + value + "\t");
                frame.print(labelStyle, label);
            }
        } catch (EndOfFrameException e) {
            UVCLogger.log(e, null, false);
        }
        frame.newLine(valueStyle);
    }

    /**
     * Prints multi-line text in the flow's current style, one line break per '\n'.
     */
    protected void printText(JCFlow flow, String text, boolean ignored) {
        for (String line : text.replace("\r", "").split("\n")) {
            flow.print(line);
            flow.newLine();
        }
    }

    /**
     * Keeps the page setup in printProperties and prints the document (each page becomes a PNG
     * file in the print folder).
     */
    protected void printPages() {
        if (previewing)
            return;
        try {
            pageSetupPanel.save();
            document.print();
        } catch (Exception e) {
            UVCLogger.log(e, "printing failed", true);
        }
    }

    /**
     * The print dialog: one tab per panel (each builds itself once, after parentDialog is set),
     * Print, Preview and Close. With preview true the preview of the selected panel shows at once.
     * Nothing is shown when there is no screen.
     */
    public static void showPrintDialog(Window parent, final PrintPanelBase[] panels, boolean preview) {
        if (GraphicsEnvironment.isHeadless())
            return;
        final JDialog dialog = new JDialog(parent, LocaleUtils.getString(BUNDLE, "Print"),
            Dialog.ModalityType.APPLICATION_MODAL);
        final JTabbedPane tabs = new JTabbedPane();
        for (PrintPanelBase panel : panels) {
            panel.initialize(dialog, null);
            String title = panel.getTitle();
            tabs.addTab(title.substring(title.lastIndexOf('\\') + 1), panel);
            if (panel.bDefaultPanel)
                tabs.setSelectedComponent(panel);
        }

        JButton printButton = new JButton(LocaleUtils.getString(BUNDLE, "Print"));
        JButton previewButton = new JButton(LocaleUtils.getString(BUNDLE, "Preview"));
        JButton closeButton = new JButton(LocaleUtils.getString(BUNDLE, "Close"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (print((PrintPanelBase)tabs.getSelectedComponent(), dialog))
                    dialog.dispose();
            }
        });
        previewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPreview((PrintPanelBase)tabs.getSelectedComponent(), dialog);
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(printButton);
        buttons.add(previewButton);
        buttons.add(closeButton);
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(printButton);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        if (preview)
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showPreview((PrintPanelBase)tabs.getSelectedComponent(), dialog);
                }
            });
        dialog.setVisible(true);
    }

    /** Commits the panel's options, fills its document and prints it; false when refused. */
    private static boolean print(PrintPanelBase panel, Window owner) {
        if (!panel.doOk(false))
            return false;
        panel.prepareDocument(owner, panel.pageSetupPanel.getPageSettings());
        return panel.doOk(true);
    }

    /**
     * A window with the pages of the panel's document, drawn through Printable, and Print and
     * Close buttons.
     */
    private static void showPreview(final PrintPanelBase panel, final JDialog printDialog) {
        if (!panel.doOk(false))
            return;
        panel.prepareDocument(printDialog, panel.pageSetupPanel.getPageSettings());
        // The panel completes its document as for printing; printPages leaves it to the preview.
        panel.previewing = true;
        try {
            if (!panel.doOk(true))
                return;
        } finally {
            panel.previewing = false;
        }
        Pageable pageable = panel.document;
        JPanel pages = new JPanel();
        pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
        pages.setBackground(Color.GRAY);
        for (int i = 0; i < pageable.getNumberOfPages(); i++) {
            PageFormat format = pageable.getPageFormat(i);
            BufferedImage image = new BufferedImage((int)Math.ceil(format.getWidth() * PREVIEW_SCALE),
                (int)Math.ceil(format.getHeight() * PREVIEW_SCALE), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.scale(PREVIEW_SCALE, PREVIEW_SCALE);
            try {
                pageable.getPrintable(i).print(g, format, i);
            } catch (Exception e) {
                UVCLogger.log(e, "print preview failed", true);
            }
            g.dispose();
            JLabel page = new JLabel(new ImageIcon(image));
            page.setAlignmentX(CENTER_ALIGNMENT);
            page.setBorder(BorderFactory.createMatteBorder(10, 10, 0, 10, Color.GRAY));
            pages.add(page);
        }
        pages.add(Box.createVerticalStrut(10));

        final JDialog preview = new JDialog(printDialog, LocaleUtils.getString(BUNDLE, "Preview"),
            Dialog.ModalityType.APPLICATION_MODAL);
        JScrollPane scroll = new JScrollPane(pages);
        scroll.getVerticalScrollBar().setUnitIncrement(20);
        JButton printButton = new JButton(LocaleUtils.getString(BUNDLE, "Print"));
        JButton closeButton = new JButton(LocaleUtils.getString(BUNDLE, "Close"));
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel.printPages();
                preview.dispose();
                printDialog.dispose();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preview.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(printButton);
        buttons.add(closeButton);
        preview.getContentPane().add(scroll, BorderLayout.CENTER);
        preview.getContentPane().add(buttons, BorderLayout.SOUTH);
        preview.setSize(Math.min(800, pages.getPreferredSize().width + 40), 700);
        preview.setLocationRelativeTo(printDialog);
        preview.setVisible(true);
    }
}
