/*
 * Edits task display, reminder and status-update preferences held in a FolderDataSource and shows
 * them as a preference panel. initializeComponents builds the Swing controls through buildLayout,
 * fills the combo boxes with localized lists, then copies the settings into the controls. This
 * includes parsing a tab-separated color string that follows a three-character prefix. doOk reads
 * the controls back, packs the two status-update checkboxes into a bit mask and the four colors
 * into a "V1 " string, and writes every field to the settings object only when at least one
 * differs. It then sets the flag that isModified reports for option 1.
 */
package app.prefs.tasks;

import common.FolderDataSource;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.SectionHeader;
import com.uvc.widgets.BasePanel;
import com.uvc.gui.StyledCheckBox;
import com.uvc.gui.StyledComboBox;
import com.uvc.gui.StringListModel;
import com.uvc.ui.color.ColorChooserButton;
import com.uvc.ui.layout.SpacedFlowLayout;
import com.uvc.gui.icons.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import resources.LocaleResources;

public class TaskOptionsPanel extends AbstractPreferencePanel implements ActionListener
{
    /**
     * Only stores the two references; no controls exist yet, so every control field stays null
     * until initializeComponents runs buildLayout.
     */
    public TaskOptionsPanel(FolderDataSource taskSettings, AbstractApplication application)
    {
        this.taskSettings = taskSettings;
        this.application = application;
    }

    /**
     * Creates every control and places it on one GridBagLayout grid: row 0 header, row 3 font
     * size, grid style and grid color, row 4 default status, row 5 colors, row 7 alert, row 8
     * no-due-date, row 9 notify panel. Rows 1, 2 and 6 hold nothing and collapse to zero height.
     */
    private void buildLayout()
    {
        optionsPanel = new BasePanel();
        fontSizeLabel = new JLabel();
        fontSizeCombo = new StyledComboBox();
        gridStyleLabel = new JLabel();
        gridStyleCombo = new StyledComboBox();
        colorPanel = new BasePanel();
        backgroundColorLabel = new JLabel();
        backgroundColorChooser = new ColorChooserButton();
        overdueBackgroundColorLabel = new JLabel();
        overdueBackgroundChooser = new ColorChooserButton();
        overdueTextColorLabel = new JLabel();
        overdueTextChooser = new ColorChooserButton();
        updateNotifyPanel = new BasePanel();
        completedCheckBox = new StyledCheckBox();
        modifiedCheckBox = new StyledCheckBox();
        headerPanel = new SectionHeader();
        gridColorChooser = new ColorChooserButton();
        defaultStatusLabel = new JLabel();
        defaultStatusCombo = new StyledComboBox();
        enableAlertCheckBox = new StyledCheckBox();
        minutesSpinner = new JSpinner();
        minutesLabel = new JLabel();
        noDueDateCheckBox = new StyledCheckBox();

        //======== this ========
        setLayout(new BorderLayout());

        //======== optionsPanel ========
        {
            optionsPanel.setLayout(new GridBagLayout());
        }

        //---- fontSizeLabel ----
        fontSizeLabel.setLabelFor(fontSizeCombo);
        fontSizeLabel.setText(localeBundle.getString("Font_Size"));

        // Column 0 with a left inset of 20 indents the labels under the header, which uses a left
        // inset of only 10.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 3;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(10, 20, 0, 0);
        optionsPanel.add(fontSizeLabel, c);

        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = 1;
        c1.gridy = 3;
        // Spans columns 1 to 3; with weightx 1.0 here and on the grid style combo, the two combos
        // share any extra width equally.
        c1.gridwidth = 3;
        c1.fill = GridBagConstraints.HORIZONTAL;
        c1.anchor = GridBagConstraints.WEST;
        c1.weightx = 1.0;
        c1.insets = new Insets(10, 10, 0, 0);
        optionsPanel.add(fontSizeCombo, c1);

        //---- gridStyleLabel ----
        gridStyleLabel.setText(localeBundle.getString("Grid_Style"));

        GridBagConstraints c2 = new GridBagConstraints();
        // Column 4 starts right after the font size combo's span ends at column 3.
        c2.gridx = 4;
        c2.gridy = 3;
        c2.anchor = GridBagConstraints.WEST;
        c2.insets = new Insets(10, 15, 0, 0);
        optionsPanel.add(gridStyleLabel, c2);

        GridBagConstraints c3 = new GridBagConstraints();
        c3.gridx = 5;
        c3.gridy = 3;
        // Spans columns 5 to 7, leaving column 8 for the grid color button on the same row.
        c3.gridwidth = 3;
        c3.fill = GridBagConstraints.HORIZONTAL;
        c3.anchor = GridBagConstraints.WEST;
        c3.weightx = 1.0;
        c3.insets = new Insets(10, 10, 0, 0);
        optionsPanel.add(gridStyleCombo, c3);

        //======== colorPanel ========
        {
            // This FlowLayout is temporary: initializeComponents replaces it with a
            // SpacedFlowLayout right after buildLayout returns.
            colorPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));

            //---- backgroundColorLabel ----
            backgroundColorLabel.setText(localeBundle.getString("Background_Color:"));
            colorPanel.add(backgroundColorLabel);

            //---- backgroundColorChooser ----
            colorPanel.add(backgroundColorChooser);

            //---- overdueBackgroundColorLabel ----
            overdueBackgroundColorLabel.setText(localeBundle.getString("Overdue_Background_Color:"));
            colorPanel.add(overdueBackgroundColorLabel);
            colorPanel.add(overdueBackgroundChooser);

            //---- overdueTextColorLabel ----
            overdueTextColorLabel.setText(localeBundle.getString("Overdue_Text_Color:"));
            colorPanel.add(overdueTextColorLabel);

            //---- overdueTextChooser ----
            colorPanel.add(overdueTextChooser);
        }

        GridBagConstraints c4 = new GridBagConstraints();
        c4.gridx = 0;
        c4.gridy = 5;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the color panel takes the whole
        // row.
        c4.gridwidth = 0;
        c4.fill = GridBagConstraints.HORIZONTAL;
        c4.insets = new Insets(10, 10, 0, 10);
        optionsPanel.add(colorPanel, c4);

        //======== updateNotifyPanel ========
        {
            // Two rows and a column count of zero make GridLayout add columns as needed, so the
            // two checkboxes stack one per row.
            updateNotifyPanel.setLayout(new GridLayout(2, 0));

            //---- completedCheckBox ----
            completedCheckBox.setText(localeBundle.getString("Send_status_update_when_task_is_completed"));
            updateNotifyPanel.add(completedCheckBox);

            //---- modifiedCheckBox ----
            modifiedCheckBox.setText(localeBundle.getString("Send_status_update_when_task_is_modified"));
            updateNotifyPanel.add(modifiedCheckBox);
        }

        GridBagConstraints c5 = new GridBagConstraints();
        c5.gridx = 0;
        // Row 9 is the highest row used, so the notify panel sits at the bottom of the grid.
        c5.gridy = 9;
        c5.gridwidth = 0;
        c5.fill = GridBagConstraints.HORIZONTAL;
        c5.insets = new Insets(8, 10, 10, 10);
        optionsPanel.add(updateNotifyPanel, c5);

        //---- headerPanel ----
        headerPanel.setTitle(localeBundle.getString("Options"));
        GridBagConstraints c6 = new GridBagConstraints();
        c6.gridx = 0;
        // Row 0 puts the section header above every other row.
        c6.gridy = 0;
        c6.gridwidth = 0;
        c6.fill = GridBagConstraints.HORIZONTAL;
        c6.insets = new Insets(15, 10, 0, 10);
        optionsPanel.add(headerPanel, c6);

        //---- gridColorChooser ----
        GridBagConstraints c7 = new GridBagConstraints();
        // No fill or weight, so the button keeps its natural size at the end of row 3.
        c7.gridx = 8;
        c7.gridy = 3;
        c7.insets = new Insets(10, 10, 0, 10);
        optionsPanel.add(gridColorChooser, c7);

        //---- defaultStatusLabel ----
        defaultStatusLabel.setLabelFor(defaultStatusCombo);
        defaultStatusLabel.setText(localeBundle.getString("Default_Status:"));

        GridBagConstraints c8 = new GridBagConstraints();
        c8.gridx = 0;
        // Row 4 reuses the label and combo columns of row 3, so the default status combo lines up
        // under the font size combo.
        c8.gridy = 4;
        c8.anchor = GridBagConstraints.WEST;
        c8.insets = new Insets(10, 20, 0, 0);
        optionsPanel.add(defaultStatusLabel, c8);

        GridBagConstraints c9 = new GridBagConstraints();
        c9.gridx = 1;
        c9.gridy = 4;
        c9.gridwidth = 3;
        c9.fill = GridBagConstraints.HORIZONTAL;
        c9.anchor = GridBagConstraints.WEST;
        c9.weightx = 1.0;
        c9.insets = new Insets(10, 10, 0, 0);
        optionsPanel.add(defaultStatusCombo, c9);

        //---- enableAlertCheckBox ----
        enableAlertCheckBox.setText(localeBundle.getString("Enable_alert_and_default_to"));

        GridBagConstraints c10 = new GridBagConstraints();
        c10.gridx = 0;
        // The checkbox spans columns 0 and 1, the spinner sits in column 2 and the label fills the
        // rest. The row reads as one sentence: checkbox text, minute count, then label text.
        c10.gridy = 7;
        c10.gridwidth = 2;
        c10.insets = new Insets(10, 20, 0, 0);
        optionsPanel.add(enableAlertCheckBox, c10);

        GridBagConstraints c11 = new GridBagConstraints();
        c11.gridx = 2;
        c11.gridy = 7;
        c11.anchor = GridBagConstraints.LINE_START;
        c11.insets = new Insets(10, 5, 0, 0);
        optionsPanel.add(minutesSpinner, c11);

        //---- minutesLabel ----
        minutesLabel.setText(localeBundle.getString("Minutes_before_event_due_time"));

        GridBagConstraints c12 = new GridBagConstraints();
        c12.gridx = 3;
        c12.gridy = 7;
        c12.gridwidth = 0;
        c12.anchor = GridBagConstraints.LINE_START;
        c12.insets = new Insets(10, 5, 0, 10);
        optionsPanel.add(minutesLabel, c12);

        //---- noDueDateCheckBox ----
        noDueDateCheckBox.setText(localeBundle.getString("NewTaskDefaultNoDueDate"));

        GridBagConstraints c13 = new GridBagConstraints();
        c13.gridx = 0;
        c13.gridy = 8;
        c13.gridwidth = 0;
        c13.anchor = GridBagConstraints.LINE_START;
        c13.insets = new Insets(10, 20, 0, 0);
        optionsPanel.add(noDueDateCheckBox, c13);

        // NORTH keeps the options panel at its preferred height instead of stretching it over the
        // whole panel.
        add(optionsPanel, BorderLayout.NORTH);
    }

    protected void initializeComponents()
    {
        buildLayout();
        // Overrides the FlowLayout buildLayout gave the color panel, keeping the same alignment
        // and gaps.
        colorPanel.setLayout(new SpacedFlowLayout(FlowLayout.LEADING, 10, 5));

        // Array position is the value that gets saved: the selected index goes into gridStyle, so
        // index 2 is the entry looked up under Vertical_Grids.
        String[] gridStyles = {
                LocaleUtils.getString("Resources/LocaleInfo", "None"),
                LocaleUtils.getString("Resources/LocaleInfo", "Horizontal_Grids"),
                LocaleUtils.getString("Resources/LocaleInfo", "Vertical_Grids"),
                LocaleUtils.getString("Resources/LocaleInfo", "Both")};
        fontSizeCombo.setModel(new StringListModel(LocaleResources.getStringArray("FontSizeText"), true));
        gridStyleCombo.setModel(new StringListModel(gridStyles, true));
        defaultStatusCombo.setModel(new StringListModel(LocaleResources.getStringArray("TaskStatusText"), true));
        updateNotifyPanel.setBorder(new CompoundBorder(new TitledBorder(localeBundle.getString("Assigned_Tasks")), BorderFactory.createEmptyBorder(5, 10, 5, 5)));

        // Reconcile data from the settings object into the available controls.
        fontSizeCombo.setSelectedIndex(taskSettings.fontSizeIndex);
        gridStyleCombo.setSelectedIndex(taskSettings.gridStyle);
        defaultStatusCombo.setSelectedIndex(taskSettings.defaultStatus);
        // The checkboxes are disabled but still loaded from the flags. doOk therefore writes the
        // same bits back when the user cannot change them.
        completedCheckBox.setEnabled(taskSettings.statusUpdatesDisabled == false);
        modifiedCheckBox.setEnabled(taskSettings.statusUpdatesDisabled == false);
        // Bit 0x0001 means completed and 0x0002 means modified; flags of 3 tick both boxes, 2
        // ticks only the modified box. doOk builds the mask with the same bits.
        completedCheckBox.setSelected((taskSettings.statusUpdateFlags & 0x0001) > 0);
        modifiedCheckBox.setSelected((taskSettings.statusUpdateFlags & 0x0002) > 0);
        // The defaults go in first so they remain when no color string is stored or when parsing
        // stops early.
        backgroundColorChooser.setColor(Color.white, null);
        overdueBackgroundChooser.setColor(Color.white, null);
        overdueTextChooser.setColor(new Color(0xff4040), null);
        gridColorChooser.setColor(UIManager.getColor("Table.gridColor"), null);
        // A string shorter than the three-character prefix is skipped, leaving all four defaults.
        if(taskSettings.colorSettings != null && taskSettings.colorSettings.length() >= 3) {
            // Skip the "V1 " version prefix; the colors follow separated by tabs.
            String[] values = StringUtils.split(taskSettings.colorSettings.substring(3), '\t');
            // Values are applied in order, so a bad second value leaves the parsed background
            // color set and the other three at their defaults.
            try {
                backgroundColorChooser.setRgb(Integer.parseInt(values[0]));
                overdueTextChooser.setRgb(Integer.parseInt(values[1]));
                gridColorChooser.setRgb(Integer.parseInt(values[2]));
                // The fourth field is optional; a string with only three values leaves the overdue
                // background white.
                if(values.length > 3) {
                    overdueBackgroundChooser.setRgb(Integer.parseInt(values[3]));
                }
            } catch(Throwable err) {
            }
        }
        // Initial 5, minimum 0, maximum 999, step 1. The initial value is immediately replaced by
        // the stored minutes.
        minutesSpinner.setModel(new SpinnerNumberModel(5, 0, 999, 1));
        minutesSpinner.setValue(taskSettings.reminderMinutes);
        // Any positive stored value counts as enabled; doOk writes back only 1 or 0.
        enableAlertCheckBox.setSelected(taskSettings.reminderEnabled > 0);
        noDueDateCheckBox.setSelected(taskSettings.noDueDateDefault);

        // Matches the dialog's left-to-right or right-to-left orientation for all the controls
        // just built.
        applyComponentOrientation(parentDialog.getComponentOrientation());
        validate();
    }

    /**
     * called when the OK button has been clicked.
     *
     * @return false if a problem exists that should stop the preference options from closing.
     */
    public boolean doOk(boolean isClosing)
    {
        // Before initializeComponents runs, the controls are null. Returning true lets the dialog
        // close without touching the settings.
        if(!bInitialized) {
            return true;
        }
        int fontSizeIndex = fontSizeCombo.getSelectedIndex();
        int gridStyle = gridStyleCombo.getSelectedIndex();
        int defaultStatus = defaultStatusCombo.getSelectedIndex();
        // A SpinnerNumberModel built from int arguments holds Integer values, so this cast matches
        // the model set in initializeComponents.
        int remindFor = (Integer) minutesSpinner.getValue();
        int enableAlerts = (enableAlertCheckBox.isSelected()) ? 1 : 0;
        boolean showNoDueDate = noDueDateCheckBox.isSelected();
        int statusUpdate = 0;

        if(completedCheckBox.isSelected()) {
            statusUpdate |= 0x0001;
        }
        if(modifiedCheckBox.isSelected()) {
            statusUpdate |= 0x0002;
        }

        // The same layout initializeComponents parses: a three-character prefix, then background,
        // overdue text, grid and overdue background values, separated by tabs.
        String colorData = "V1 " + backgroundColorChooser.getRgb();
        colorData += "\t" + overdueTextChooser.getRgb();
        colorData += "\t" + gridColorChooser.getRgb();
        colorData += "\t" + overdueBackgroundChooser.getRgb();

        // A null stored color string never equals the new one, so a first save always counts as a
        // change.
        if(taskSettings.fontSizeIndex != fontSizeIndex
                || taskSettings.statusUpdateFlags != statusUpdate
                || taskSettings.defaultStatus != defaultStatus
                || taskSettings.gridStyle != gridStyle
                || taskSettings.reminderMinutes != remindFor
                || taskSettings.reminderEnabled != enableAlerts
                || taskSettings.noDueDateDefault != showNoDueDate
                || !colorData.equals(taskSettings.colorSettings)) {
            // Once set, the flag stays true for later isModified calls, even if a later doOk finds
            // nothing new.
            modified = true;

            // All fields are written together, including unchanged ones, so the settings object
            // always matches the controls after a change.
            taskSettings.fontSizeIndex = fontSizeIndex;
            taskSettings.statusUpdateFlags = statusUpdate;
            taskSettings.defaultStatus = defaultStatus;
            taskSettings.gridStyle = gridStyle;
            taskSettings.reminderMinutes = remindFor;
            taskSettings.reminderEnabled = enableAlerts;
            taskSettings.noDueDateDefault = showNoDueDate;
            taskSettings.colorSettings = colorData;
        }
        return true;
    }

    /**
     * Returns the title of the panel.
     */
    public String getTitle()
    {
        return localeBundle.getString("Task\\Task_Options");
    }

    /**
     * Tells whether the data on this panel has been changed.
     *
     * @param optionID -- only option 1 reports changes made on this panel.
     */
    public boolean isModified(int optionID)
    {
        // Every other option ID reports no change, whatever this panel holds.
        if(optionID == 1) {
            return modified;
        }
        return false;
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e)
    {
        e.getActionCommand();
    }

    private AbstractApplication application;  // Application context.

    // Local data used in the dialog.
    private FolderDataSource taskSettings;
    /**
     * Set only by doOk when a setting differs from the stored one.
     */
    private boolean modified = false;

    /**
     * Field initializers run before the constructor body, so the bundle is ready by the time
     * buildLayout reads labels from it.
     */
    private ResourceBundle localeBundle = LocaleResources.getBundle("Resources/Task/LocaleInfo");

    /**
     * Get the icon used on the preference panel.
     */
    public ImageIcon getIcon(PluggablePanelInterface.IconType iconType)
    {
        // Only the LARGE icon type gets an icon; every other type returns null.
        if(iconType == PluggablePanelInterface.IconType.LARGE) {
            return IconLoader.getIcon("SpecialViewTaskIcon");
        }
        return null;
    }

    /**
     * All control fields below are assigned in buildLayout and stay null before it runs.
     */
    private JCheckBox enableAlertCheckBox;
    private JSpinner minutesSpinner;
    private ColorChooserButton backgroundColorChooser;
    private JPanel colorPanel;
    private JComboBox defaultStatusCombo;
    private JComboBox fontSizeCombo;
    private ColorChooserButton gridColorChooser;
    private JComboBox gridStyleCombo;
    private JLabel backgroundColorLabel;
    private JLabel overdueBackgroundColorLabel;
    private JLabel fontSizeLabel;
    private JLabel defaultStatusLabel;
    private JLabel gridStyleLabel;
    private JLabel overdueTextColorLabel;
    private JLabel minutesLabel;
    private JCheckBox noDueDateCheckBox;
    private ColorChooserButton overdueBackgroundChooser;
    private ColorChooserButton overdueTextChooser;
    private JPanel optionsPanel;
    private JPanel updateNotifyPanel;
    private JCheckBox completedCheckBox;
    private JCheckBox modifiedCheckBox;
    private SectionHeader headerPanel;
}
