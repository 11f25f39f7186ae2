/*
 * Builds a form of header, paper, orientation and four margin spinners whose starting values come
 * from the properties under the panelId keys, falling back to the constructor defaults.
 * getPageSettings turns the current choices into a PageFormat with margins converted from inches
 * to points, and save writes the choices back under the same keys, so the next panel built on the
 * same properties starts from them. The properties are only read in the constructor and only
 * written in save.
 */
package printing;

import com.uvc.utils.LocaleUtils;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The "Page Setup" tab of a print style: header text, paper, orientation and margins (inches).
 * The values come from and go back to the print properties under "<panelId>.Header", ".Paper",
 * ".Landscape", ".MarginTop", ".MarginBottom", ".MarginLeft" and ".MarginRight".
 */
public class PageSetupPanel extends JPanel {
    /**
     * Every label text, and the orientation button texts, are looked up in this bundle with the
     * English text as the key.
     */
    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";
    private static final String[] PAPERS = {"Letter", "Legal", "A4"};
    // paper sizes in points, in the order of PAPERS
    private static final double[][] SIZES = {{612, 792}, {612, 1008}, {595.28, 841.89}};
    private static final String[] MARGINS = {"Top", "Bottom", "Left", "Right"};

    private final Properties props;
    private final String panelId;
    private final JTextField headerField = new JTextField(30);
    /**
     * The combo box is not editable, so a stored paper name that is not in PAPERS leaves the first
     * item, Letter, selected.
     */
    private final JComboBox<String> paperBox = new JComboBox<String>(PAPERS);
    private final JRadioButton portraitButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Portrait"));
    private final JRadioButton landscapeButton = new JRadioButton(LocaleUtils.getString(BUNDLE, "Landscape"));
    private final JSpinner[] marginSpinners = new JSpinner[4];

    /**
     * @param margins top, bottom, left and right default margins in inches
     */
    public PageSetupPanel(Properties props, String panelId, boolean showHeader, String defaultHeader,
            String defaultPaper, boolean landscape, double... margins) {
        this.props = props;
        this.panelId = panelId;
        setLayout(new FlowLayout(FlowLayout.LEADING, 15, 15));
        JPanel grid = new JPanel(new GridBagLayout());
        grid.setOpaque(false);

        headerField.setText(props.getProperty(panelId + ".Header", defaultHeader));
        addRow(grid, "Header:", headerField);
        paperBox.setSelectedItem(props.getProperty(panelId + ".Paper", defaultPaper));
        addRow(grid, "Paper:", paperBox);

        ButtonGroup group = new ButtonGroup();
        group.add(portraitButton);
        group.add(landscapeButton);
        // parseBoolean gives true only for "true" in any case; any other stored text means
        // portrait.
        boolean isLandscape = Boolean.parseBoolean(props.getProperty(panelId + ".Landscape", String.valueOf(landscape)));
        landscapeButton.setSelected(isLandscape);
        portraitButton.setSelected(!isLandscape);
        JPanel orientation = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        orientation.setOpaque(false);
        orientation.add(portraitButton);
        orientation.add(landscapeButton);
        addRow(grid, "Orientation:", orientation);

        // margins must hold at least four values, because margins[i] is read even when the
        // property exists. A stored value that is not a number makes parseDouble throw.
        for (int i = 0; i < 4; i++) {
            double value = Double.parseDouble(props.getProperty(panelId + ".Margin" + MARGINS[i], String.valueOf(margins[i])));
            // SpinnerNumberModel throws IllegalArgumentException when the starting value lies
            // outside 0 to 2 inches, so a stored margin of 2.5 fails here.
            marginSpinners[i] = new JSpinner(new SpinnerNumberModel(value, 0.0, 2.0, 0.05));
            ((JSpinner.DefaultEditor)marginSpinners[i].getEditor()).getTextField().setColumns(4);
            addRow(grid, MARGINS[i] + ":", marginSpinners[i]);
        }
        add(grid);
    }

    private static void addRow(JPanel grid, String labelKey, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 0, 3, 10);
        grid.add(new JLabel(LocaleUtils.getString(BUNDLE, labelKey)), c);
        c.gridx = 1;
        c.insets = new Insets(3, 0, 3, 0);
        grid.add(field, c);
    }

    public String getHeaderText() {
        return headerField.getText();
    }

    /**
     * Spinner values are inches and PageFormat works in points, 72 per inch, so 0.5 gives 36.
     */
    private double margin(int i) {
        return ((Number)marginSpinners[i].getValue()).doubleValue() * 72.0;
    }

    /**
     * The paper, orientation and imageable area chosen here.
     */
    public PageFormat getPageSettings() {
        // SIZES is indexed by the combo box position, so its order has to match PAPERS.
        double[] size = SIZES[paperBox.getSelectedIndex()];
        double top = margin(0), bottom = margin(1), left = margin(2), right = margin(3);
        Paper paper = new Paper();
        paper.setSize(size[0], size[1]);
        PageFormat format = new PageFormat();
        if (landscapeButton.isSelected()) {
            // the paper stays upright; the margins are given for the turned page
            paper.setImageableArea(top, right, size[0] - top - bottom, size[1] - left - right);
            format.setOrientation(PageFormat.LANDSCAPE);
        } else
            paper.setImageableArea(left, top, size[0] - left - right, size[1] - top - bottom);
        format.setPaper(paper);
        return format;
    }

    /**
     * Writes the settings back into the print properties.
     */
    public void save() {
        props.setProperty(panelId + ".Header", getHeaderText());
        props.setProperty(panelId + ".Paper", (String)paperBox.getSelectedItem());
        props.setProperty(panelId + ".Landscape", String.valueOf(landscapeButton.isSelected()));
        // Each margin is stored as the spinner value's text, e.g. "0.5", which the constructor
        // reads back with parseDouble.
        for (int i = 0; i < 4; i++)
            props.setProperty(panelId + ".Margin" + MARGINS[i], String.valueOf(marginSpinners[i].getValue()));
    }
}
