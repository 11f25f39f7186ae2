/*
 * Builds and drives the Swing editor for one task record: a General tab, a Details tab, a header
 * strip for categories and linked contacts, and the menus and toolbar handed to the hosting
 * container. The constructor seeds a TaskData with defaults, and initialize creates the attachment
 * panel and starts a background loader. configure builds the widgets and menus, and loadFields
 * then copies the record into them. Edits flow back through collectChanges, which writes changed
 * widget values into the shared TaskData, marks them dirty and counts them for isModified,
 * saveWithMode and componentClosing. Menu, toolbar, combo and link actions all reach
 * actionPerformed, which dispatches on the command string.
 */
package app.task;

import shared.CategoryDialog;
import shared.CategoryTypeButton;
import common.ContactHelper;
import common.ContactUtils;
import common.CustomFieldUtils;
import common.FolderDataSource;
import common.NotesPanel;
import common.RecipientHelper;
import common.ReminderPanel;
import shared.ResizableScrollPane;
import common.ValidatedPanel;
import shared.attach.AttachmentInfo;
import shared.attach.AttachmentPanel;
import shared.format.WorkFormat;

import resources.LocaleResources;

import desktop.WindowMenuProvider;

import com.uvc.border.SideBorder;
import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.CategoryData;
import com.uvc.data.ContactInfoData;
import com.uvc.data.GroupFolderData;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.ActionButton;
import com.uvc.widgets.ActionFactory;
import com.uvc.gui.ActionMenu;
import com.uvc.gui.ActionMenuItem;
import com.uvc.widgets.BasePanel;
import com.uvc.gui.ConfirmationDialog;
import com.uvc.gui.DateTimePicker;
import com.uvc.gui.LimitedDocument;
import com.uvc.gui.LimitedTextField;
import com.uvc.widgets.ScrollTitleDecorator;
import com.uvc.gui.LocalizedLabel;
import com.uvc.gui.MenuSeparator;
import com.uvc.gui.NoteEditor;
import com.uvc.gui.NumberSpinner;
import com.uvc.gui.SpacedSeparator;
import com.uvc.gui.StringListModel;
import com.uvc.gui.StyledCheckBox;
import com.uvc.gui.StyledComboBox;
import com.uvc.gui.StyledRadioButton;
import com.uvc.gui.ToolbarSeparator;
import com.uvc.widgets.html.NoteHtmlEditorKit;
import com.uvc.widgets.link.LinkButton;
import com.uvc.gui.widgets.RecipientList;
import com.uvc.module.AbstractDetailPanel;
import com.uvc.module.ModuleActionComponentsInterface;
import com.uvc.module.PluggablePanelInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.WindowMenuInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.task2.Task;
import app.task2.TaskData;

/**
 * The TaskDetailPanel is the dialog used for creating and viewing
 * a task details.
 *
 * @see TaskModulePanel
 */
public class TaskDetailPanel2 extends AbstractDetailPanel
    implements ActionListener, DocumentListener {

    /**
     * Global pool taken from the application in the constructor. onOwnerChanged compares the
     * chosen owner with pool.getUserIDCode(), and the contacts dialog receives this pool.
     */
    GlobalPoolInterface pool;

    // Load the locale specific strings.
    ResourceBundle taskBundle =
            LocaleResources.getBundle("Resources/Task/LocaleInfo");
    /**
     * Shared strings for the File menu, the Priority, Status and Private labels, the Untitled
     * fallback title and the unsaved-changes prompt. taskBundle above holds the task-specific
     * labels.
     */
    ResourceBundle mainBundle =
            LocaleResources.getBundle("Resources/MainPackage/LocaleInfo");

    /**
     * Helper created in the constructor. Its taskData, recurrence and reminder objects are taken
     * by reference, and collectChanges calls it to build recipient codes and names.
     */
    Task taskHelper;
    /**
     * Sticky dirty flag. setSubjectNotes sets it, and so does any isModified call that finds a
     * change. Nothing in this class clears it, so once it is true isModified keeps returning true.
     */
    boolean modified = false;
    
    /**
     * When true, collectChanges takes the owner from ownerCombo, always writes the folder, and
     * does not count a blanked subject or category. updateMenuState also keeps Save and Delete
     * disabled in this mode.
     */
    boolean assigning = false; // the task is being assigned to co-worker
    boolean newRecurrence = false;
    boolean newReminder = false;
    
    // Is this component being used in Folder/Group mode.
    boolean groupMode = false;

    /**
     * The change counts of these two panels are added into isModified, and validateAndSave asks
     * both to validate. Both must be assigned before either method runs, or those calls fail on
     * null.
     */
    ValidatedPanel recurrencePanel;
    ReminderPanel reminderPanel;

    /**
     * Same TaskData object the Task helper holds. loadFields fills the widgets from it, and
     * collectChanges writes changed values back into it with setFieldDirty.
     */
    TaskData taskRecord;
    ContactHelper recurrence;
    RecipientHelper reminder;
    /**
     * Owning module panel. It supplies folder lists, the default group folder and the print
     * preference panels, and it performs deletes.
     */
    TaskModulePanel itemManager;
    AbstractApplication application;
    /**
     * Task being edited, or null for a new one. printTask and the read-only checks test it for
     * null. updateMenuState (when not assigning) and getFoldersFor (in group mode) read it
     * directly, so those paths need it set.
     */
    RecurringTask item;
    /**
     * Compared in onStatusChanged. The completed-date stamping runs only while this value is not
     * 1, and it starts at 0.
     */
    int statusIndex = 0;

    // keep track of the users for which tasks may be created.
    UserInfoData[] users;

    // keep track of the groups for which tasks may be created.
    private GroupFolderData[] folders;

    // Keep track of the users the task may be assigned to
    List userList;

    /**
     * First name, a space and last name, taken from settings in the constructor.
     */
    String ownerName;
    /**
     * Folder settings. They supply the default status, the no-due-date default used while
     * assigning, the note size limit and the custom field templates.
     */
    FolderDataSource settings;
    /**
     * Contacts passed to ContactUtils in collectChanges to build contactLinkCodes and the
     * contactLinks string. The contacts dialog is also opened with this array.
     */
    ContactInfoData[] contacts;
    /**
     * Created lazily in onOwnerChanged, only when a template exists and the preference check
     * passes. While it is null, collectChanges leaves the stored custom field values alone.
     */
    private CustomFieldUtils customFields;
    /**
     * Panels registered for the task frame, fetched in initialize. validateAndSave calls
     * doOk(false) on each non-null entry, so the array must be set before a save.
     */
    PluggablePanelInterface[] pluggablePanels;
    Runnable closeCallback;
    /**
     * Contacts given to the constructor. Their links seed taskRecord.contactLinks before any
     * widget exists.
     */
    ContactInfoData[] initialContacts;
    /**
     * When true, configure opens the dialog on the Details tab instead of General.
     */
    private boolean openDetails;
    /**
     * Same object as contactScroll, cast in configure so that ContactUtils.showContacts can lay
     * the contact links into it.
     */
    ResizableScrollPane scrollWrapper;
    /**
     * Single editor kit used by the note editor. loadFields copies the attachment panel's changed
     * state into its attachmentsChanged flag before the notes are loaded.
     */
    private NoteHtmlEditorKit editorKit = new NoteHtmlEditorKit();
    AttachmentPanel attachmentPanel;
    NoteEditor noteEditor;
    /**
     * Plain-text notes from setSubjectNotes. They are passed with the HTML notes to loadNotes, and
     * stay null until that method runs.
     */
    private String notes = null;
    /**
     * Guards initialize, so a second call runs only super.initialize and builds nothing again.
     */
    private boolean started = false;
    /**
     * Last missing-due-date state seen by updateReminder. It starts true, which matches a new task
     * without a due date.
     */
    private boolean noDueDate = true;
    /**
     * buildMenus creates these menu items and the toolbar buttons below. updateMenuState enables
     * or disables save, save-and-close and delete according to folder permissions.
     */
    private ActionMenuItem saveCloseItem;
    private ActionMenuItem saveItem;
    private ActionMenuItem deleteItem;
    private ActionMenuItem printItem;
    private ActionMenuItem printPreviewItem;
    private ActionMenuItem closeItem;
    private ActionButton saveCloseButton;
    private ActionButton printButton;
    private ActionButton deleteButton;
    private ActionButton attachButton;
    private ActionButton contactsButton;
    private ActionButton categoriesButton;
    /**
     * Makes the short-term and long-term radio buttons exclusive. collectChanges reads only
     * longTermButton: selected gives task type 1, otherwise 0.
     */
    private ButtonGroup fileTypeGroup;
    private JTextField actualWorkField;
    /**
     * Mirrors bit 0x10 of taskRecord.bitFlags. The same bit also lets updateDueDateEnabled enable
     * the due picker in group mode.
     */
    JCheckBox allowModsBox;
    /**
     * The start and due pickers are made nullable and clearable in configure. updateDueDateEnabled
     * clears and disables the due picker while No due date is ticked.
     */
    DateTimePicker dueDatePicker;
    DateTimePicker startDatePicker;
    private JButton categoryButton;
    private JLabel categoryLabel;
    private JPanel categoryPanel;
    private JPanel filler;
    private JSpinner percentSpinner;
    /**
     * Made clearable but not nullable. onStatusChanged stamps it with the current time when status
     * index 1 is picked.
     */
    private DateTimePicker completedDatePicker;
    JButton contactButton;
    private JScrollPane contactScroll;
    JPanel contactPanel;
    JTextField createdByField;
    JTextField createdDateField;
    private JPanel rightPanel;

    /**
     * Its index matches the folders array, because onOwnerChanged builds both from the same list.
     */
    JComboBox folderCombo;
    private JLabel subjectLabel;
    private JLabel actualWorkLabel;
    private JLabel hourGlassLabel;
    private JLabel percentLabel;
    private JLabel percentSignLabel;
    private JLabel folderLabel;
    private JLabel fileUnderLabel;
    private JLabel createdDateLabel;
    private JLabel modifiedDateLabel;
    private JLabel onHoldLabel;
    private JLabel detailsLabel;
    private JLabel totalWorkLabel;
    private JLabel startDateLabel;
    private JLabel dueDateLabel;
    private JLabel priorityLabel;
    private JLabel statusLabel;
    private JLabel dateCompletedLabel;
    private JLabel createdByLabel;
    private JRadioButton longTermButton;
    private JPanel leftSlotPanel;
    private JPanel rightSlotPanel;

    javax.swing.JTextField modifiedDateField;
    JCheckBox noDueDateBox;
    JPanel notesPanel;
    private DateTimePicker onHoldPicker;

    /**
     * loadFields selects by position in users, so this combo's entries must follow the same order
     * as that array.
     */
    JComboBox ownerCombo;
    private JPanel generalPanel;
    private JPanel tabPanel;
    private JPanel bottomPanel;
    private JPanel detailsPanel;
    private JPanel topContainer;
    JComboBox priorityCombo;
    private JLabel infoLabel;
    private JPanel infoBanner;

    JCheckBox privateBox;
    private JScrollPane recipientScroll;
    JCheckBox sendMessageBox;
    private JSeparator topSeparator;
    private JSeparator middleSeparator;
    private JSeparator detailsSeparator;
    JPanel fileUnderPanel;
    private JRadioButton shortTermButton;
    /**
     * The selected index is stored directly as taskRecord.status, and the record's status is shown
     * back by index.
     */
    private JComboBox statusCombo;
    JTextField subjectField;
    JTabbedPane tabs;
    private JTextField totalWorkField;
    /**
     * Created as a RecipientList; collectChanges casts it back to read the chosen recipients.
     */
    JList recipientList;

    /**
     * Construct the task detail panel.
     *
     * @param application   The application object.
     */
    TaskDetailPanel2(RecurringTask item, List userList, int ownerCode,
            int folderCode, short taskType, FolderDataSource settings, 
            TaskModulePanel itemManager, ContactInfoData[] contacts,
            String categoryLinks, boolean detailMode,
            AbstractApplication application) {
        // Only stores references and seeds TaskData defaults; no widgets exist yet. Calls to
        // setFieldValue or setSubjectNotes made before configure therefore update only the record.
        this.item = item;
        this.userList = userList;
        this.itemManager = itemManager;
        this.application = application;
        this.settings = settings;
        this.initialContacts = contacts;
        this.openDetails = detailMode;

        // Read once here, so the application must already provide its global pool when the panel
        // is constructed.
        this.pool = this.application.getGlobalPool();
        this.ownerName = this.settings.firstName + ' ' + this.settings.lastName;

        // The record, recurrence and reminder fields below are references into this helper.
        // Changes made through this panel are therefore the ones the helper sees.
        this.taskHelper = new Task(this.application);
        this.taskRecord = this.taskHelper.taskData;
        this.recurrence = this.taskHelper.recurrence;
        this.reminder = this.taskHelper.reminder;

        Calendar startDate = Calendar.getInstance();
        // Rebuilt from year, month and day only, which drops the time of day in the default time
        // zone. For example, a current time of 14:37 gives a start date of 00:00 on the same day.
        GregorianCalendar start = new GregorianCalendar(
                startDate.get(Calendar.YEAR),
                startDate.get(Calendar.MONTH),
                startDate.get(Calendar.DAY_OF_MONTH));
        this.taskRecord.startDate = start.getTime();  // set the default startdate

        // Set the user code to which this item belongs.
        this.taskRecord.userCode = ownerCode;

        // Set the folder code.
        this.taskRecord.taskGroupCode = folderCode;
        // Default status from the folder settings. If this value is above 4, loadFields shows
        // index 0 instead.
        this.taskRecord.status = this.settings.defaultStatus;

        // Set the task type.
        this.taskRecord.taskType = taskType;

        // Set the default priority.
        this.taskRecord.priority = 1;

        // Set the category.
        this.taskRecord.categoryLinks = categoryLinks;

        // Link the initial contacts.
        if(contacts != null) {
            // Links are derived from the passed contacts only when an array is given. With null,
            // contactLinks keeps whatever the new TaskData holds.
            this.taskRecord.contactLinks = ContactUtils.getContactLinks(contacts);
        }
    }

    /**
     * This is the initialization method used to initialize the
     * resources used by Tasks.
     *
     * @param parent   The parent awt frame or dialog.
     * @param object   The parent object.
     */
    @Override
    public void initialize(Window parent, Object object) {
        // The superclass call runs on every invocation; only the code below the started guard runs
        // once.
        super.initialize(parent, object);

        if(this.started) {
            return;
        }
        this.started = true;

        // Extra panels for the task frame. validateAndSave later validates them one by one.
        this.pluggablePanels = this.application.getPluggablePanels(
                ApplicationInterface.PluggablePanelType.TASKFRAME);

        // Create an attachment panel responsible for showing attachments.
        this.attachmentPanel = new AttachmentPanel((this.item != null &&
                this.item.taskType > 1) ? 5 : 2,
                this.application);
        // The attachment panel gets 5 when the item's taskType is above 1, and 2 otherwise,
        // including for a new task. A read-only item also makes the panel read-only, matching the
        // disabled attach button in buildMenus.
        if(this.item != null && this.item.isReadOnly()) {
            this.attachmentPanel.setReadOnly(true);
        }

        // Load the initial data in a separate thread.
        this.application.getThreadPool().invokeInBackground(new TaskDialogDataLoader(this));
    }

    /**
     * Configure this Dialog.
     */
    final void configure() {
        // Build the visual components.
        this.buildComponents();

        // setup the scroll panel for the attachments.
        this.attachmentPanel.attachTo(BorderFactory.createEmptyBorder());

        this.recipientScroll.setBorder(
                new SideBorder(true, false, true, false, null));
        // The cast holds because buildComponents creates contactScroll as a ResizableScrollPane.
        // The wrapper is what loadFields passes to ContactUtils.showContacts.
        this.scrollWrapper = (ResizableScrollPane)this.contactScroll;

        // Prepare the note editor.
        this.noteEditor = new NoteEditor();
        // The kit is configured with this panel, the shared thread pool and the sandbox flag
        // before the next line installs it in the editor.
        this.editorKit.configure(null, this,
                this.application.getThreadPool(), false,
                this.application.isSandboxRestricted());
        this.noteEditor.setEditorKit(this.editorKit);
        this.noteEditor.setSpellChecker(this.application.getSpellCheck());
        this.noteEditor.setApplication(this.application);
        // Gives the editor the parent frame and this panel's glass-pane parent, along with the
        // spell checker and the application set just above.
        this.noteEditor.setFrame(this.parentFrame,
                this.application.getDesktopExtensions().getGlassPaneParent(this));

        // Attach the attachPanel and notes.
        this.attachmentPanel.setHost(this, false);
        // Couples the attachment panel to the note editor. collectChanges later calls
        // attachmentPanel.insertLinks to add attachment links to the saved notes.
        this.attachmentPanel.setEditor(this.noteEditor, true);

        // Prepare the percentage complete model.
        SpinnerNumberModel percentData = new SpinnerNumberModel(
            0.0D, 0.0D, 100.0D, 25D);
        // The model is Double-valued, from 0 to 100 with a step of 25, so the arrows move 0, 25,
        // 50, 75, 100. For that reason loadFields sets a Double and collectChanges casts the value
        // to Double.
        this.percentSpinner.setModel(percentData);

        ScrollTitleDecorator recipientsLabel = new ScrollTitleDecorator(false, null,
                TaskDetailPanel2.this.taskBundle.getString("Assign_Task_To_The_Following_Users"));
        // The title decorator is installed on the recipients scroll, whose viewport holds the
        // recipient list set in buildComponents.
        recipientsLabel.install(this.recipientScroll);

        // Uses the same ContactAction command as the toolbar contacts button, so both open the
        // contact dialog through actionPerformed.
        this.contactButton.setAction(ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo", "Linked_Contacts:",
                "ContactAction", this));

        // Hide the optional components.
        this.categoryPanel.setVisible(false);
        this.infoBanner.setVisible(false);
        // loadFields reveals the contact strip when contactLinks is non-empty. loadFields and
        // setFieldValue reveal the category strip when the category text is non-empty. Nothing
        // here makes the info banner visible.
        this.contactPanel.setVisible(false);

        // Tab control general page actions.
        this.ownerCombo.setActionCommand("OwnerComboAction");
        // Each combo gets its own command so actionPerformed can tell them apart. JComboBox also
        // fires action events on programmatic selection changes, so the selections made in
        // loadFields run the same handlers.
        this.ownerCombo.addActionListener(this);
        this.statusCombo.setActionCommand("StatusComboAction");
        this.statusCombo.addActionListener(this);
        this.folderCombo.setActionCommand("FolderComboAction");
        this.folderCombo.addActionListener(this);

        // Listen to the subject text field for subject change updates.
        this.subjectField.getDocument().addDocumentListener(this);
        // Menus are built after the widgets and the note editor, because buildMenus reads the note
        // editor's menus and toolbar and the attachment panel's menu.
        this.buildMenus();

        // configure the picker's nullable properties.
        this.startDatePicker.setClearable(true);
        // The start and due pickers accept an empty value, which collectChanges turns into a null
        // date. The completed and on-hold pickers below are only made clearable.
        this.startDatePicker.setNullable(true);
        this.startDatePicker.getDateField().setAllowEmpty(true);

        this.dueDatePicker.setClearable(true);
        this.dueDatePicker.setNullable(true);
        this.dueDatePicker.getDateField().setAllowEmpty(true);

        this.completedDatePicker.setClearable(true);
        this.onHoldPicker.setClearable(true);

        ((LocalizedLabel)this.categoryLabel).setLocalizedText(
                "Resources/MainPackage/LocaleInfo", "Linked_Categories:");
        // Clicking the category link sends the same CategoryAction command as the toolbar
        // categories action.
        this.categoryButton.setActionCommand("CategoryAction");
        this.categoryButton.addActionListener(this);

        // Set up the priority and status lists.
        this.priorityCombo.setMaximumRowCount(
                LocaleResources.getStringArray("TaskPriorityText").length);
        // The visible row count equals the number of priority strings, so the list opens without
        // scrolling.
        this.priorityCombo.setModel(new StringListModel(
                LocaleResources.getStringArray("TaskPriorityText"), true));
        this.statusCombo.setModel(new StringListModel(
                LocaleResources.getStringArray("TaskStatusText"), true));

        // Open the details tab if requested.
        if(this.openDetails) {
            this.tabs.setSelectedIndex(1); // Tab id 1 is for the detail tab.
        }
    }

    /**
     * Update the reminder with the due date.
     */
    final void updateReminder() {
        // A null picker value and an empty date both count as a missing due date.
        Calendar dueDate = this.dueDatePicker.getDate();
        boolean dueDateMissing = dueDate == null || Utils.isEmptyDate(dueDate);

        // Honor the DueDate.
        this.reminderPanel.setDueDate(dueDate, dueDateMissing);
        // The reminder panel gets the date on every call. noDueDate is updated only when the state
        // flips between having and not having a due date.
        if(this.noDueDate != dueDateMissing) {
            this.noDueDate = dueDateMissing;
            this.reminderPanel.getChangeCount();
        }
    }
    
    /**
     * Register a listener to monitor changes in dates.
     */
    final void addDateListeners() {
        // One listener instance watches both pickers. Each call adds it again, so calling this
        // twice registers it twice on each picker.
        TaskDialogPropertyListener propertyListener = new TaskDialogPropertyListener(this);

        this.startDatePicker.addPropertyChangeListener(propertyListener);
        this.dueDatePicker.addPropertyChangeListener(propertyListener);
    }
    
    /**
     * Set the callback for this AbstractDetailPanel.
     * @param closeCallback The callback to be set
     */
    public void setCloseCallback(Runnable closeCallback) {
        this.closeCallback = closeCallback;
    }

    /**
     * Set the attachments in the dialog.
     *
     * @param attachments   The attachments to set.
     */
    void setAttachments(AttachmentInfo[] attachments) {
        // Uses the record's code and userCode, so the task record must be loaded before
        // attachments are set.
        this.attachmentPanel.loadAttachments(this.taskRecord.code,
                this.taskRecord.userCode, attachments);
    }

    /**
     * Set the subject and notes in the dialog.
     *
     * @param subject       The subject to set.
     * @param notesHTML     The HTML notes to set.
     * @param notesText     The plain notes to set.
     */
    void setSubjectNotes(String subject, String notesHTML, String notesText) {
        // Marks the panel modified unconditionally, so isModified returns true afterwards even if
        // no widget is edited.
        this.modified = true;
        this.taskRecord.notes = notesHTML;
        this.notes = notesText;
        this.taskRecord.subject = subject;
        // Before configure builds the widgets, only the record and the plain notes are updated.
        // loadFields later shows them from taskRecord.notes and the notes field.
        if(this.subjectField != null) {
            this.subjectField.setText(subject);
            this.noteEditor.loadNotes(notesHTML, notesText, this.editorKit);
        }
    }

    /**
     * @return The item being displayed in this dialog.
     */
    RecurringTask getItem() {
        return this.item;
    }

    /**
     * Determine is the dialog is in assigning mode.
     */
    boolean isAssigning() {
        return this.assigning;
    }

    /**
     * Set a field value in the dialog.
     */
    void setFieldValue(int id, String value) {
        // Ids handled: 10 is the subject, 11 the status index, 12 the priority index and 13 the
        // category string. Before the widgets exist, only id 13 is kept, in the record; the other
        // ids are dropped.
        if(this.subjectField == null) {
            if(id == 13) {
                this.taskRecord.categoryLinks = value;
            }
            return;
        }
        // Status and priority values are parsed as integers. A non-numeric string, or an index
        // outside the combo's range, throws, and the catch logs it instead of passing it to the
        // caller.
        try {
            if(id == 10) {
                this.subjectField.setText(value);
            } else if(id == 11) {
                this.statusCombo.setSelectedIndex(Integer.parseInt(value));
            } else if(id == 12) {
                this.priorityCombo.setSelectedIndex(Integer.parseInt(value));
            } else if(id == 13) {
                // A null or empty value hides the category strip, and collectChanges then treats
                // the categories as an empty string.
                this.categoryPanel.setVisible(value != null && value.length() > 0);
                this.categoryButton.setText(value);
                // The icon is built from the user's task category data for the categories named in
                // the value.
                this.categoryButton.setIcon(CategoryData.getIcon(
                        CategoryData.getCategoriesFromString(
                        this.application.getUserPreferenceData().getCategoryData(
                        CategoryData.ViewType.TASK), value, false), 60, 16));
            }
        } catch(Throwable e) {
            UVCLogger.log(e, null, true);
        }
    }

    /**
     * Load the fields of the item being edited.
     */
    final void loadFields() {
        // A status above 4 falls back to index 0, so a stored 7 shows index 0 and a stored 3 shows
        // 3. Priority likewise falls back to 1 when it is at or past the number of priority
        // strings: with three strings, a stored 5 shows 1.
        this.statusCombo.setSelectedIndex(
                (this.taskRecord.status > 4 ?
                0 : this.taskRecord.status));

        // Select the priority.
        this.priorityCombo.setSelectedIndex(
                (this.taskRecord.priority >= LocaleResources.getStringArray(
                "TaskPriorityText").length ? 1 : this.taskRecord.priority));
        this.subjectField.setText(this.taskRecord.subject);
        // The private box follows bit 1 of accessType; for example, accessType 5 shows it ticked.
        // The allow-modifications box follows bit 0x10 of bitFlags. collectChanges later replaces
        // only these two bits.
        this.privateBox.setSelected((this.taskRecord.accessType &
                1) > 0);
        this.allowModsBox.setSelected((this.taskRecord.bitFlags &
                0x10) > 0);

        // Select the owner of this item.
        int j = 0;
        // Linear search for the owner's user code. If nothing matches, j ends equal to
        // users.length and the first owner is chosen, so users must be filled and non-empty before
        // this runs.
        for(; j < this.users.length; j++) {
            if(this.users[j].getUserCode() == this.taskRecord.userCode) {
                this.ownerCombo.setSelectedIndex(j);
                break;
            }
        }
        if(j == this.users.length) {
            this.ownerCombo.setSelectedIndex(0);
        }

        // Select the group folder if NOT in groupMode.
        if(!this.groupMode) {
            // Outside group mode, a folder code that is not in the list leaves the combo's current
            // selection unchanged.
            j = 0;
            for(; j < this.folders.length; j++) {
                if(this.folders[j].getFolderCode() == this.taskRecord.taskGroupCode) {
                    this.folderCombo.setSelectedIndex(j);
                    break;
                }
            }
        }

        // Set the task type.
        if(this.taskRecord.taskType == 1) {
            // Only the long-term case is set; any other type keeps the short-term default selected
            // in buildComponents.
            this.longTermButton.setSelected(true);
        }
        this.editorKit.attachmentsChanged = this.attachmentPanel.isChanged();

        // Set the notes.
        this.noteEditor.loadNotes(this.taskRecord.notes, this.notes, this.editorKit);
        this.noteEditor.refresh();

        // Support LinkedContacts.
        ContactUtils.showContacts(this.scrollWrapper, this.taskRecord.contactLinks,
                this.application.getAddressBookModule());
        // showContacts runs whether or not there are links. The strip itself is visible only for a
        // non-empty contactLinks string.
        this.contactPanel.setVisible(this.taskRecord.contactLinks != null &&
                this.taskRecord.contactLinks.length() > 0);

        // Support the category.
        this.categoryPanel.setVisible(this.taskRecord.categoryLinks != null &&
                this.taskRecord.categoryLinks.length() > 0);
        this.categoryButton.setText(this.taskRecord.categoryLinks);
        this.categoryButton.setIcon(CategoryData.getIcon(
                CategoryData.getCategoriesFromString(
                this.application.getUserPreferenceData().getCategoryData(
                CategoryData.ViewType.TASK), this.taskRecord.categoryLinks, false),
                60, 16));

        // Support the DateTimePicker.
        if(this.taskRecord.startDate != null) {
            // Null dates leave the matching pickers as they are.
            this.startDatePicker.setDate(this.taskRecord.startDate);
        }
        if(this.taskRecord.dueDate != null) {
            this.dueDatePicker.setDate(this.taskRecord.dueDate);
        }
        if(this.taskRecord.completedDate != null) {
            // The picked value is read back into the record, so the record holds exactly what the
            // picker holds. collectChanges then finds no completed-date change unless the user
            // edits the field.
            this.completedDatePicker.setDate(this.taskRecord.completedDate);
            Calendar pickedDate = this.completedDatePicker.getDate();
            if(pickedDate != null) {
                this.taskRecord.completedDate = pickedDate.getTime();
            }
        }
        if(this.taskRecord.onHoldUntilDate != null) {
            this.onHoldPicker.setDate(this.taskRecord.onHoldUntilDate);
        }

        // Set the work and percentage fields.
        this.totalWorkField.setText(WorkFormat.formatWork(this.taskRecord.totalWork));
        // Work values go through formatWork, the same formatting the focus-lost handlers apply
        // after parsing.
        this.actualWorkField.setText(WorkFormat.formatWork(this.taskRecord.actualWork));
        this.percentSpinner.setValue(
            new Double(this.taskRecord.completedPercentage));

        // Support the noDueDate check box.
        this.noDueDateBox.setSelected((this.assigning) ?
            this.settings.noDueDateDefault :
            this.taskRecord.dueDate == null);
    }

    /**
     * Collect the changed values into the task record.
     *
     * @return The number of changed fields.
     */
    private int collectChanges() {
        // Each changed field is written into taskRecord, flagged with setFieldDirty and usually
        // counted. isModified adds this count to the two panels' change counts.
        int totalChanges = 0;

        // Only in assigning mode is the owner taken from the combo. This write is neither flagged
        // dirty nor counted.
        if(this.assigning) {
            this.taskRecord.userCode =
                    ((UserInfoData)this.ownerCombo.getSelectedItem()).getUserCode();
        }

        // Update the group folder.
        if(!this.groupMode  && this.folderCombo.getSelectedIndex() >= 0) {
            // The folder is read only outside group mode and only when an entry is selected.
            int groupCode =
                ((GroupFolderData)this.folderCombo.getSelectedItem()).getFolderCode();

            // While assigning, the folder is always written and flagged but not counted. Otherwise
            // it is written and counted only when the combo is enabled and the code differs. For
            // example, a stored folder 7 with folder 9 selected adds one.
            if(this.assigning || (this.folderCombo.isEnabled() &&
                    this.taskRecord.taskGroupCode != groupCode)) {
                this.taskRecord.taskGroupCode = groupCode;
                this.taskRecord.setFieldDirty("TaskGroupCode", true);
                if(!this.assigning) {
                    ++totalChanges;
                }
            }
        }

        // Update the task type.
        if(this.assigning || this.taskRecord.taskType <= 1) {
            // Unless assigning, task types above 1 are left untouched. For types 0 and 1 the radio
            // buttons decide: long term gives 1 and short term gives 0, so a stored 1 with short
            // term selected counts one change.
            int taskType = 0;
            if(this.longTermButton.isSelected()) {
                taskType = 1;
            }
            if(this.taskRecord.taskType != taskType) {
                this.taskRecord.taskType = taskType;
                this.taskRecord.setFieldDirty("TaskType", true);
                ++totalChanges;
            }
        }

        // Get the dialog status data.
        int test = this.statusCombo.getSelectedIndex();
        // The combo index becomes the status. If nothing is selected, getSelectedIndex returns -1,
        // and -1 would be stored.
        if(this.taskRecord.status != test) {
            this.taskRecord.status = test;
            this.taskRecord.setFieldDirty("Status", true);
            ++totalChanges;
        }

        // Get the priority.
        test = this.priorityCombo.getSelectedIndex();
        if(this.taskRecord.priority != test) {
            this.taskRecord.priority = test;
            this.taskRecord.setFieldDirty("Priority", true);
            ++totalChanges;
        }

        // Get the subject.
        String subject = this.subjectField.getText();
        // When the stored subject is null, any text, including empty text, differs and is written.
        // While assigning, a blank subject is written and flagged but not counted.
        if(!subject.equals(this.taskRecord.subject)) {
            this.taskRecord.subject = subject;
            this.taskRecord.setFieldDirty("Subject", true);
            if(!this.assigning || subject.length() > 0) {
                ++totalChanges;
            }
        }

        // Get the notes.
        if(this.noteEditor.isChanged()) {
            // Notes are fetched with the size limit from settings, then have attachment links
            // inserted. This runs only when the editor reports its own change.
            this.taskRecord.notes =
                this.noteEditor.getNotes(
                this.settings.getNoteSizeLimit(2));

            // Add the attachment links.
            this.taskRecord.notes = this.attachmentPanel.insertLinks(this.taskRecord.notes);
            this.taskRecord.setFieldDirty("Notes", true);
            ++totalChanges;
        }

        // Support the category.
        String categoryLinks = "";
        // A hidden category strip means no categories, so the comparison uses an empty string. As
        // with the subject, blanking the categories while assigning is written but not counted.
        if(this.categoryPanel.isVisible()) {
            categoryLinks = this.categoryButton.getText();
        }
        if(!categoryLinks.equals(this.taskRecord.categoryLinks)) {
            this.taskRecord.categoryLinks = categoryLinks;
            this.taskRecord.setFieldDirty("CategoryLinks", true);
            if(!this.assigning || categoryLinks.length() > 0) {
                ++totalChanges;
            }
        }

        // Update the private access flag.
        test = 0;
        // Only bit 1 of accessType is replaced. For example, accessType 5 with the box cleared
        // gives test 0; since 5 & 1 is 1, the value becomes 5 & ~1 = 4.
        if(this.privateBox.isSelected()) {
            test |= 1;
        }
        if((this.taskRecord.accessType & 1) != test) {
            this.taskRecord.accessType &= ~1;
            this.taskRecord.accessType |= test;
            this.taskRecord.setFieldDirty("AccessType", true);
            ++totalChanges;
        }

        // Update the group modify flag.
        test = 0;
        // Bit 0x10 of bitFlags is replaced the same way while other bits stay: 0x13 with the box
        // cleared becomes 0x03.
        if(this.allowModsBox.isSelected()) {
            test |= 0x10;
        }
        if((this.taskRecord.bitFlags & 0x10) != test) {
            this.taskRecord.bitFlags &= ~0x10;
            this.taskRecord.bitFlags |= test;
            this.taskRecord.setFieldDirty("BitFlags", true);
            ++totalChanges;
        }

        // Set the start date in.
        Date startDate = null;
        Calendar pickedDate =
            this.startDatePicker.getDate();
        if(pickedDate != null) {
            startDate = pickedDate.getTime();
        }
        // A change is recorded when exactly one side is null, or when both are set and differ.
        // Null against null is no change; an empty picker yields null.
        if((startDate == null && this.taskRecord.startDate != null) ||
                (startDate != null && !startDate.equals(this.taskRecord.startDate))) {
            this.taskRecord.startDate = startDate;
            this.taskRecord.setFieldDirty("StartDate", true);
            ++totalChanges;
        }

        // Set the dueDate in.
        Date dueDate = null;
        pickedDate =
            this.dueDatePicker.getDate();
        if(pickedDate != null) {
            dueDate = pickedDate.getTime();
        }
        // Same null-aware comparison as the start date. A due picker cleared by No due date stores
        // a null due date.
        if((dueDate == null && this.taskRecord.dueDate != null) ||
                (dueDate != null && !dueDate.equals(this.taskRecord.dueDate))) {
            this.taskRecord.dueDate = dueDate;
            this.taskRecord.setFieldDirty("DueDate", true);
            ++totalChanges;
        }

        // Set the completed date in.
        Date completedDate = null;
        pickedDate = this.completedDatePicker.getDate();
        if(pickedDate != null) {
            completedDate = pickedDate.getTime();
        }
        // Same comparison again, for the completed date that loadFields read back from the picker.
        if((completedDate == null && this.taskRecord.completedDate != null) ||
                (completedDate != null && !completedDate.equals(this.taskRecord.completedDate))) {
            this.taskRecord.completedDate = completedDate;
            this.taskRecord.setFieldDirty("CompletedDate", true);
            ++totalChanges;
        }

        // Set the OnHoldUntil date.
        Date onHoldDate = null;
        pickedDate = this.onHoldPicker.getDate();
        if(pickedDate != null) {
            onHoldDate = pickedDate.getTime();
        }
        // Same comparison for the on-hold date; a cleared on-hold picker stores null.
        if((onHoldDate == null && this.taskRecord.onHoldUntilDate != null) ||
                (onHoldDate != null &&
                !onHoldDate.equals(this.taskRecord.onHoldUntilDate))) {
            this.taskRecord.onHoldUntilDate = onHoldDate;
            this.taskRecord.setFieldDirty("OnHoldUntilDate", true);
            ++totalChanges;
        }
 
        // Set the total work in.
        test = WorkFormat.parseWork(this.totalWorkField.getText().trim());
        // The text is trimmed and parsed with WorkFormat, as the focus-lost handlers do. A field
        // already normalized on blur therefore compares equal to the stored value.
        if(this.taskRecord.totalWork != test) {
            this.taskRecord.totalWork = test;
            this.taskRecord.setFieldDirty("TotalWork", true);
            ++totalChanges;
        }

        // The actual work
        test = WorkFormat.parseWork(this.actualWorkField.getText().trim());
        if(this.taskRecord.actualWork != test) {
            this.taskRecord.actualWork = test;
            this.taskRecord.setFieldDirty("ActualWork", true);
            ++totalChanges;
        }

        // Set the percent complete.
        float percentage = ((Double)this.percentSpinner.getValue()).floatValue();
        // The spinner model holds Doubles. The value is cast and narrowed to float before it is
        // compared with the stored percentage.
        if(this.taskRecord.completedPercentage != percentage) {
            this.taskRecord.completedPercentage = percentage;
            this.taskRecord.setFieldDirty("CompletedPercentage", true);
            ++totalChanges;
        }

        // Set the custom field values into the field.
        if(this.customFields != null) {
            // The custom values are read before the change flag is checked. Only a changed set is
            // written and counted.
            String customValues = this.customFields.getValues();
            if(this.customFields.isChanged()) {
                this.taskRecord.setFieldDirty("CustomFieldValues", true);
                this.taskRecord.customFieldValues = customValues;
                ++totalChanges;
            }
        }

        // Track the recipients.
        this.taskRecord.taskRecipientCodes =
                this.taskHelper.buildRecipientCodes(
                ((RecipientList)this.recipientList).getRecipients());

        // Track the contacts.
        this.taskRecord.contactLinkCodes =
                ContactUtils.getContactCodes(this.contacts, this.assigning);

        // Update the assigned recipient names.
        if(this.taskRecord.taskRecipientCodes != null) {
            // taskRecipientCodes is rebuilt on every call. Whenever it comes back non-null, the
            // names are rebuilt, flagged and counted as one change, whether or not the recipients
            // differ from before.
            this.taskRecord.taskRecipients =
                this.taskHelper.buildRecipientNames(
                this.taskRecord.taskRecipientCodes,
                ((RecipientList)this.recipientList).getRecipients());
            this.taskRecord.setFieldDirty("TaskRecipients", true);
            ++totalChanges;
        }

        // Update the ContactLinks.
        if(this.taskRecord.contactLinkCodes != null) {
            // ContactLinks is compared only when contact codes came back non-null, and counted
            // only when the link string differs.
            String contactCodes =
                ContactUtils.getContactLinks(this.contacts);
            if(!contactCodes.equals(this.taskRecord.contactLinks)) {
                this.taskRecord.contactLinks = contactCodes;
                this.taskRecord.setFieldDirty("ContactLinks", true);
                ++totalChanges;
            }
        }
        // The count leaves out the owner write and any folder write made while assigning.
        return totalChanges;
    }



    /**
     * This is the initialization method used to initialize the
     * menus used by this Dialog.
     */
    private void buildMenus() {
        // Builds two lists of ModuleActionComponentData for parentInterface. The menus come first;
        // the same list is then cleared and reused for the toolbar items.
        ActionMenu fileMenu =
            new ActionMenu();

        // setup the swing menus.
        this.saveCloseItem =
            new ActionMenuItem();
        this.saveItem = new ActionMenuItem();
        this.deleteItem = new ActionMenuItem();
        this.printPreviewItem = new ActionMenuItem();
        this.printItem = new ActionMenuItem();
        this.closeItem = new ActionMenuItem();

        // Build the menu items.
        fileMenu.add(this.saveCloseItem);
        fileMenu.add(this.saveItem);
        fileMenu.add(new MenuSeparator());
        fileMenu.add(this.deleteItem);
        fileMenu.add(new MenuSeparator());
        fileMenu.add(this.printPreviewItem);
        fileMenu.add(this.printItem);
        fileMenu.add(new MenuSeparator());
        fileMenu.add(this.closeItem);

        // The menubar order is File, the note editor's edit and format menus, the attachment menu,
        // an optional window menu, then Help.
        ArrayList actionComponents = new ArrayList();
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MENUBAR, -1, fileMenu));

        // Set the mnemonic of the file menu.
        fileMenu.setMnemonic(LocaleUtils.getMnemonic(
                "FileMenuAction", ".MNEMONIC"));
        fileMenu.setText(this.mainBundle.getString("File"));

        // Build menu actions.
        ActionFactory saveCloseAction =
            ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo", "SaveCloseAction",
                    "SaveCloseAction", "SaveCloseAction", this,
                    true, false, false);

        ActionFactory deleteAction =
            ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo", "Delete...",
                "Delete...", "DeleteAction", this, true, false, false);

        ActionFactory printPreviewAction =
            ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo",
                "Print_Preview...", "PrintPreviewAction", this);

        ActionFactory printAction =
            ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo",
                "Print...", "Print...", "PrintAction", this, true, false, false);

        // Every action's command string is one that actionPerformed dispatches on, with this panel
        // as the listener.
        this.saveItem.setAction(ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo", "Save", "SaveAction", this));
        // The save-and-close, delete and print actions are shared objects that are also given to
        // the toolbar buttons below.
        this.saveCloseItem.setAction(saveCloseAction);
        this.deleteItem.setAction(deleteAction);
        this.printPreviewItem.setAction(printPreviewAction);
        this.printItem.setAction(printAction);
        this.closeItem.setAction(ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo", "Close", "CloseAction", this));

        // Initialize the menu icon names.
        this.saveCloseItem.setIconName("SaveClose");
        this.saveItem.setIconName("empty16");
        this.deleteItem.setIconName("Delete");
        this.printItem.setIconName("Print");
        this.printPreviewItem.setIconName("empty16");
        this.closeItem.setIconName("empty16");

        // Setup the notes edit menu.
        actionComponents.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR,
                -1, this.noteEditor.getEditMenu()));

        // Propagate the note format menu.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MENUBAR, -1,
                this.noteEditor.getFormatMenu(false, true,
                !SystemUtils.isMacOs(), true)));

        // The attachment menu is added only when the panel exists; initialize creates it before
        // configure runs.
        if(this.attachmentPanel != null) {
            actionComponents.add(new ModuleActionComponentData(
                    ModuleActionComponentsInterface.ParentType.MENUBAR, -1,
                    this.attachmentPanel.getMenu()));
        }
        // A window menu is added only when the parent is a WindowMenuProvider and returns a
        // non-null menu.
        if(parentInterface instanceof WindowMenuProvider) {
            WindowMenuInterface windowMenuProvider =
                ((WindowMenuProvider)parentInterface).createWindowMenu(
                    this.application.getMenuBuilder(), false, false);
            if(windowMenuProvider != null) {
                actionComponents.add(new ModuleActionComponentData(
                    ModuleActionComponentsInterface.ParentType.MENUBAR,
                        -1, windowMenuProvider.getWindowMenu()));
            }
        }
        actionComponents.add(new ModuleActionComponentData(ModuleActionComponentsInterface.ParentType.MENUBAR,
                -1, this.application.getMenuBuilder().getHelpMenu()));

        // The menubar list is handed over as an array before it is cleared for reuse by the
        // toolbar.
        this.parentInterface.setMenuItems((ModuleActionComponentData[])
            actionComponents.toArray(new ModuleActionComponentData[actionComponents.size()]));

        // Setup the toolbar actions.
        actionComponents.clear();
        this.saveCloseButton =
            new ActionButton();
        this.printButton = new ActionButton();
        this.deleteButton = new ActionButton();

        this.saveCloseButton.setAction(saveCloseAction);
        this.saveCloseButton.setIconName("SaveClose");

        // Setup the delete button.
        this.deleteButton.putClientProperty(
                "hideActionText", Boolean.TRUE);
        // The hideActionText client property keeps the action text off the button, so delete and
        // print show only their icons while save-and-close keeps its text.
        this.deleteButton.setAction(deleteAction);
        this.deleteButton.setIconName("Delete");

        // Setup the print button.
        this.printButton.putClientProperty(
                "hideActionText", Boolean.TRUE);
        this.printButton.setAction(printAction);
        this.printButton.setIconName("Print");

        // Build the toolbar items.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.saveCloseButton));
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                new ToolbarSeparator()));

        // Propagate the print button.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.printButton));
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                new ToolbarSeparator()));

        // Propagate the delete button.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.deleteButton));
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                new ToolbarSeparator()));

        // Get the note edit toolbar items and add them.
        List tools = this.noteEditor.getToolbarComponents(true, false);
        // The note editor's toolbar components are added in the order the editor returns them,
        // between the delete group and the attach group.
        for(Iterator i = tools.iterator(); i.hasNext(); ) {
            actionComponents.add(new ModuleActionComponentData(
                    ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                    (JComponent)i.next()));
        }

        // Add more toolbars.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                new ToolbarSeparator()));

        // Setup the attach button.
        this.attachButton = new ActionButton();
        this.attachButton.putClientProperty(
                "hideActionText", Boolean.TRUE);
        // The attach action gets attachmentPanel as its listener, so Attach never reaches this
        // panel's actionPerformed.
        this.attachButton.setAction(ActionFactory.createAction(
                "Resources/LocaleInfo", "Attach", "Attach",
                "AttachAction", this.attachmentPanel));
        this.attachButton.setIconName("Messenger/Attach");

        // Propagate the attach button.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1, this.attachButton));
        // Read-only items get a disabled attach button, matching the read-only attachment panel
        // set up in initialize.
        if(this.item != null && this.item.isReadOnly()) {
            this.attachButton.setEnabled(false);
        }
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                new ToolbarSeparator()));

        // Setup the categories button.
        this.categoriesButton = new CategoryTypeButton(
                ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo",
                "Categories", "Categories...", "CategoryAction",
                this), "CategoryTypeAction", this, this.application,
                CategoryData.ViewType.TASK);

        // Propagate the categories button.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                this.categoriesButton));

        // Setup the contacts button.
        this.contactsButton = new ActionButton();
        // Uses the ContactAction command shared with the contact link button in the header strip.
        this.contactsButton.setAction(ActionFactory.createAction(
                "Resources/MainPackage/LocaleInfo", "Contacts",
                "Contacts", "ContactAction", this));
        this.contactsButton.setIconName("Messenger/Recipient");

        // Propagate the contacts button.
        actionComponents.add(new ModuleActionComponentData(
                ModuleActionComponentsInterface.ParentType.MAIN_TOOLBAR, -1,
                this.contactsButton));

        // The toolbar list is handed over last, after all the buttons and separators are in place.
        this.parentInterface.setToolbarItems((ModuleActionComponentData[])
                actionComponents.toArray(new ModuleActionComponentData[actionComponents.size()]));
    }

    /**
     * This is the initialization method used to initialize the
     * visual components of this PluggablePanel.
     */
    private void buildComponents() {
        // Initialize the task buttons.
        this.fileTypeGroup = new ButtonGroup();
        // Every widget is created before any layout code runs. configure and loadFields rely on
        // all of these fields being non-null once this method returns.
        this.tabPanel = new JPanel();
        this.tabs = new JTabbedPane();
        this.generalPanel = new BasePanel();
        this.subjectLabel = new JLabel();
        this.subjectField = new LimitedTextField(100);
        this.startDateLabel = new JLabel();
        this.dueDateLabel = new JLabel();
        this.priorityLabel = new JLabel();
        this.priorityCombo = new StyledComboBox();
        this.statusLabel = new JLabel();
        this.statusCombo = new StyledComboBox();
        this.bottomPanel = new BasePanel();
        this.ownerCombo = new StyledComboBox();
        this.middleSeparator = new SpacedSeparator(5);
        this.topSeparator = new SpacedSeparator(5);
        this.noDueDateBox = new StyledCheckBox();
        this.startDatePicker = new DateTimePicker();
        this.dueDatePicker = new DateTimePicker();
        this.folderLabel = new JLabel();
        this.folderCombo = new StyledComboBox();
        this.notesPanel = new NotesPanel();
        this.rightPanel = new BasePanel();
        this.filler = new BasePanel();
        this.sendMessageBox = new StyledCheckBox();
        this.detailsPanel = new BasePanel();
        this.dateCompletedLabel = new JLabel();
        this.totalWorkLabel = new JLabel();
        this.totalWorkField = new LimitedTextField();
        this.actualWorkLabel = new JLabel();
        this.actualWorkField = new LimitedTextField();
        this.hourGlassLabel = new JLabel();
        this.percentLabel = new JLabel();
        this.percentSpinner = new NumberSpinner(10);
        this.percentSignLabel = new JLabel();
        this.recipientScroll = new JScrollPane();
        this.recipientList = new RecipientList(true);
        this.completedDatePicker = new DateTimePicker();
        this.createdByField = new LimitedTextField();
        this.createdByLabel = new JLabel();
        this.fileUnderPanel = new BasePanel();
        this.fileUnderLabel = new JLabel();
        this.shortTermButton = new StyledRadioButton();
        this.longTermButton = new StyledRadioButton();
        this.createdDateField = new LimitedTextField();
        this.createdDateLabel = new JLabel();
        this.modifiedDateField = new LimitedTextField();
        this.modifiedDateLabel = new JLabel();
        this.onHoldPicker = new DateTimePicker();
        this.onHoldLabel = new JLabel();
        this.detailsLabel = new LocalizedLabel(6);
        this.detailsSeparator = new SpacedSeparator(5);
        this.leftSlotPanel = new BasePanel();
        this.rightSlotPanel = new BasePanel();
        this.privateBox = new StyledCheckBox();
        this.allowModsBox = new StyledCheckBox();
        this.topContainer = new JPanel();
        this.categoryPanel = new BasePanel();
        this.categoryLabel = new LocalizedLabel();
        this.categoryButton = new LinkButton();
        this.infoBanner = new BasePanel(true);
        this.infoLabel = new LocalizedLabel();
        this.contactPanel = new BasePanel();
        this.contactButton = new LinkButton();
        // contactScroll is created as a ResizableScrollPane, which the cast to scrollWrapper in
        // configure depends on.
        this.contactScroll = new ResizableScrollPane(true, false);

        // The panel holds only tabPanel, in its center. tabPanel in turn puts the header strips on
        // top and the tabs below them.
        this.setLayout(new BorderLayout());

        // Setup the tab panel.
        this.tabPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        this.tabPanel.setLayout(new BorderLayout());

        // Set the size of the tabs.
        this.tabs.setMinimumSize(new Dimension(570, 300));
        this.tabs.addChangeListener(new TaskDialogChangeListener(this));

        // Setup the general panel.
        this.generalPanel.setPreferredSize(new Dimension(720, 550));
        // General grid: row 0 holds subject and status, row 2 a separator, row 3 a 250-wide
        // spacer, rows 4 and 5 the start and due dates with No due date beside the due picker, and
        // row 6 a separator. Row 7 holds folder, owner, a filler and priority; then come the
        // send-message box, the notes in rows 9 to 10, and the bottom panel in row 12.
        this.generalPanel.setLayout(new GridBagLayout());
        this.subjectLabel.setText(this.taskBundle.getString("Subject:"));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(20, 10, 0, 0);
        this.generalPanel.add(this.subjectLabel, gridBagConstraints);

        // Add a document to check the subject length.
        this.subjectField.setDocument(new LimitedDocument(200, false));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(20, 15, 0, 10);
        // The field's document was replaced just above. configure adds the subject listener after
        // this method, so the listener attaches to this LimitedDocument.
        this.generalPanel.add(this.subjectField, constraints);

        this.startDateLabel.setText(this.taskBundle.getString("Start_Date:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 10, 0, 0);
        this.generalPanel.add(this.startDateLabel, constraints);

        this.dueDateLabel.setText(this.taskBundle.getString("Due_Date:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.generalPanel.add(this.dueDateLabel, constraints);

        this.priorityLabel.setText(
                this.mainBundle.getString("Priority:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 6;
        constraints.gridy = 7;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 20, 0, 0);
        this.generalPanel.add(this.priorityLabel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 8;
        constraints.gridy = 7;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.ipadx = 100;
        constraints.insets = new Insets(0, 15, 0, 10);
        this.generalPanel.add(this.priorityCombo, constraints);

        this.statusLabel.setText(this.mainBundle.getString("Status:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 6;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(20, 20, 0, 0);
        this.generalPanel.add(this.statusLabel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 8;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(20, 15, 0, 10);
        this.generalPanel.add(this.statusCombo, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 12;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_END;
        this.generalPanel.add(this.bottomPanel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 7;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 15, 0, 0);
        // The owner combo sits in column 2 and the folder combo in column 3 of row 7, both after
        // the folder label.
        this.generalPanel.add(this.ownerCombo, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(15, 10, 10, 10);
        this.generalPanel.add(this.middleSeparator, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(15, 10, 10, 10);
        this.generalPanel.add(this.topSeparator, constraints);

        // Setup the No Due Date check box
        this.noDueDateBox.setText(
                this.taskBundle.getString("No_due_date"));
        this.noDueDateBox.addActionListener(new TaskDialogActionListener(this));
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 5;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 20, 0, 0);
        this.generalPanel.add(this.noDueDateBox, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 15, 0, 0);
        this.generalPanel.add(this.startDatePicker, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 5;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.generalPanel.add(this.dueDatePicker, constraints);

        this.folderLabel.setText(
                this.taskBundle.getString("Folder_Group:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 10, 0, 0);
        this.generalPanel.add(this.folderLabel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 7;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0, 5, 0, 0);
        this.generalPanel.add(this.folderCombo, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 9;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(20, 0, 0, 0);
        // The notes panel is the only General cell with vertical weight, so it takes the extra
        // height when the dialog grows.
        this.generalPanel.add(this.notesPanel, constraints);

        this.rightPanel.setMinimumSize(new Dimension(250, 0));
        this.rightPanel.setPreferredSize(new Dimension(250, 0));
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        this.generalPanel.add(this.rightPanel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 7;
        constraints.weightx = 1.0D;
        // The filler carries horizontal weight in row 7, so spare width goes to its column rather
        // than to the combos around it.
        this.generalPanel.add(this.filler, constraints);

        // Set up the send message check box.
        this.sendMessageBox.setSelected(true);
        // Starts ticked. onOwnerChanged shows it only while assigning the task to a user other
        // than the current one.
        this.sendMessageBox.setText(
                this.taskBundle.getString("SendNewTaskAssignedMessage"));
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 8;
        constraints.gridwidth = 6;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.generalPanel.add(this.sendMessageBox, constraints);
        // General is tab index 0. onTabChanged shows the note toolbars only at that index.
        this.tabs.addTab("General", this.generalPanel); //NOI18N

        // Setup the details panel.
        this.detailsPanel.setLayout(new GridBagLayout());
        // Details grid: heading in row 0, separator in row 1, two 300-wide slot panels in row 3,
        // completed and on-hold dates in row 4, created and modified dates in row 5, created-by in
        // row 6, work and private in rows 7 to 8, percent in row 9, allow-modifications in row 10,
        // recipients in rows 11 to 12 and file-under in row 13.
        this.dateCompletedLabel.setLabelFor(this.completedDatePicker);
        this.dateCompletedLabel.setText(this.taskBundle.getString("Date_completed:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(20, 10, 0, 0);
        this.detailsPanel.add(this.dateCompletedLabel, constraints);

        this.totalWorkLabel.setText(this.taskBundle.getString("Total_Work:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 7;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.totalWorkLabel, constraints);

        this.totalWorkField.setColumns(10);
        this.totalWorkField.addFocusListener(
                new TaskDialogFocusLostListener(this));
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 7;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.totalWorkField, constraints);

        this.actualWorkLabel.setText(this.taskBundle.getString("Actual_Work:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 8;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.actualWorkLabel, constraints);

        this.actualWorkField.setColumns(10);
        this.actualWorkField.addFocusListener(
                new TaskDialogFocusLostListenerB(this));
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 8;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.actualWorkField, constraints);

        this.hourGlassLabel.setIcon(new ImageIcon(getClass().getResource(
            "/Icons/HourGlass.png")));
        constraints = new GridBagConstraints();
        constraints.gridx = 4;
        constraints.gridy = 7;
        constraints.gridheight = 2;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.hourGlassLabel, constraints);

        this.percentLabel.setText(this.taskBundle.getString("%_complete:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 9;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.percentLabel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 9;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.percentSpinner, constraints);

        this.percentSignLabel.setText(this.taskBundle.getString("%"));
        constraints = new GridBagConstraints();
        constraints.gridx = 3;
        constraints.gridy = 9;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 5, 0, 0);
        this.detailsPanel.add(this.percentSignLabel, constraints);

        this.recipientScroll.setPreferredSize(new Dimension(250, 100));
        this.recipientScroll.setViewportView(this.recipientList);
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 11;
        constraints.gridwidth = 11;
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.insets = new Insets(5, 0, 5, 0);
        // The recipients scroll is the only Details cell with vertical weight, so it absorbs any
        // extra height.
        this.detailsPanel.add(this.recipientScroll, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 4;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(20, 15, 0, 0);
        this.detailsPanel.add(this.completedDatePicker, constraints);

        this.createdByField.setColumns(20);
        // The created-by, created-date and modified-date fields are display-only; collectChanges
        // reads none of them.
        this.createdByField.setEditable(false);
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 6;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.createdByField, constraints);

        this.createdByLabel.setText(this.taskBundle.getString("Created_By:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 6;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.createdByLabel, constraints);

        this.fileUnderPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 0));
        this.fileUnderLabel.setText(this.taskBundle.getString("File_under:"));
        this.fileUnderPanel.add(this.fileUnderLabel);

        // Short term starts selected, so loadFields only needs to select long term for task type
        // 1.
        this.fileTypeGroup.add(this.shortTermButton);
        this.shortTermButton.setSelected(true);
        this.shortTermButton.setText(this.taskBundle.getString("Short_Term"));
        this.fileUnderPanel.add(this.shortTermButton);

        this.fileTypeGroup.add(this.longTermButton);
        this.longTermButton.setText(this.taskBundle.getString("Long_Term"));
        this.fileUnderPanel.add(this.longTermButton);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 13;
        constraints.gridwidth = 11;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(0, 0, 5, 0);
        this.detailsPanel.add(this.fileUnderPanel, constraints);

        this.createdDateField.setColumns(20);
        this.createdDateField.setEditable(false);
        constraints = new GridBagConstraints();
        constraints.gridx = 2;
        constraints.gridy = 5;
        constraints.gridwidth = 3;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 15, 0, 0);
        this.detailsPanel.add(this.createdDateField, constraints);

        this.createdDateLabel.setText(this.taskBundle.getString("Created_Date:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.createdDateLabel, constraints);

        this.modifiedDateField.setColumns(20);
        this.modifiedDateField.setEditable(false);
        constraints = new GridBagConstraints();
        constraints.gridx = 7;
        constraints.gridy = 5;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 15, 0, 10);
        this.detailsPanel.add(this.modifiedDateField, constraints);

        this.modifiedDateLabel.setText(this.taskBundle.getString("Modified_Date:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 5;
        constraints.gridy = 5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 25, 0, 0);
        this.detailsPanel.add(this.modifiedDateLabel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 7;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(20, 15, 0, 10);
        this.detailsPanel.add(this.onHoldPicker, constraints);

        this.onHoldLabel.setLabelFor(this.onHoldPicker);
        this.onHoldLabel.setText(this.taskBundle.getString("On_Hold_Until_Date:"));
        constraints = new GridBagConstraints();
        constraints.gridx = 5;
        constraints.gridy = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(20, 25, 0, 0);
        this.detailsPanel.add(this.onHoldLabel, constraints);

        this.detailsLabel.setText(this.taskBundle.getString("Details")); // NOI18N
        this.detailsLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 10, 0, 0);
        this.detailsPanel.add(this.detailsLabel, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(10, 10, 0, 10);
        this.detailsPanel.add(this.detailsSeparator, constraints);

        // Both slot panels use BorderLayout with a 300-pixel minimum width. Nothing here puts
        // content in them.
        this.leftSlotPanel.setMinimumSize(new Dimension(300, 0));
        this.leftSlotPanel.setLayout(new BorderLayout());
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 3;
        constraints.gridwidth = 4;
        this.detailsPanel.add(this.leftSlotPanel, constraints);

        this.rightSlotPanel.setMinimumSize(new Dimension(300, 0));
        this.rightSlotPanel.setLayout(new BorderLayout());
        constraints = new GridBagConstraints();
        constraints.gridx = 5;
        constraints.gridy = 3;
        constraints.gridwidth = 4;
        this.detailsPanel.add(this.rightSlotPanel, constraints);

        this.privateBox.setText(this.mainBundle.getString("Private"));
        constraints = new GridBagConstraints();
        constraints.gridx = 7;
        constraints.gridy = 7;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 13, 0, 10);
        this.detailsPanel.add(this.privateBox, constraints);

        this.allowModsBox.setText(
                this.taskBundle.getString("AllowAssignedTaskModifications"));
        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 10;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(10, 5, 0, 0);
        this.detailsPanel.add(this.allowModsBox, constraints);

        // Details is tab index 1, the index configure selects when openDetails is set.
        this.tabs.addTab("Details", this.detailsPanel);
        this.tabPanel.add(this.tabs, BorderLayout.CENTER);

        // The header strips stack vertically: category first, then the info banner, then contacts.
        this.topContainer.setLayout(new BoxLayout(this.topContainer, BoxLayout.Y_AXIS));

        this.categoryPanel.setBorder(
                BorderFactory.createEmptyBorder(0, 4, 3, 0));
        this.categoryPanel.setLayout(new BorderLayout(10, 0));

        this.categoryLabel.setForeground(Color.gray);
        this.categoryPanel.add(this.categoryLabel, BorderLayout.WEST);

        this.categoryButton.setForeground(Color.blue);
        this.categoryButton.setHorizontalAlignment(SwingConstants.LEADING);
        this.categoryPanel.add(this.categoryButton, BorderLayout.CENTER);

        this.topContainer.add(this.categoryPanel);

        this.infoBanner.setBackground(new Color(255, 255, 204));
        this.infoBanner.setBorder(BorderFactory.createLineBorder(
                new Color(204, 204, 204)));
        this.infoBanner.setLayout(new FlowLayout(FlowLayout.LEADING));
        this.infoBanner.add(this.infoLabel);

        this.topContainer.add(this.infoBanner);

        this.contactPanel.setBorder(
                BorderFactory.createEmptyBorder(0, 4, 4, 4));
        this.contactPanel.setLayout(new BorderLayout(10, 0));

        this.contactButton.setForeground(Color.gray);
        this.contactPanel.add(this.contactButton, BorderLayout.LINE_START);

        // The contacts scroll is capped at 50 pixels high, so a long list of links cannot push the
        // tabs down.
        this.contactScroll.setMaximumSize(new Dimension(10000, 50));
        this.contactPanel.add(this.contactScroll, BorderLayout.CENTER);

        this.topContainer.add(this.contactPanel);
        this.tabPanel.add(this.topContainer, BorderLayout.PAGE_START);

        this.add(this.tabPanel, BorderLayout.CENTER);
    }

    /**
     * Toggle the noduedate
     */
    void onNoDueDateToggled(ActionEvent evt) {
        // Ticking the box clears and disables the due picker. Unticking only re-enables it, and
        // only under the rules in updateDueDateEnabled.
        this.updateDueDateEnabled(this.noDueDateBox.isSelected());
    }

    /**
     * The focus was lost in the total work field.
     */
    void onTotalWorkFocusLost(FocusEvent evt) {
        // Perform the number local transform to ensure all input is truly
        // valid.
        // The text is passed through parseWork and formatWork, so the field shows the same
        // normalized value that collectChanges will store.
        this.totalWorkField.setText(
            WorkFormat.formatWork(WorkFormat.parseWork(this.totalWorkField.getText().trim())));
    }

    /**
     * The focus was lost in the actual work field.
     */
    void onActualWorkFocusLost(FocusEvent evt) {
        // Perform the number local transform to ensure all input is truly
        // valid.
        // The actual work field is normalized the same way as total work.
        this.actualWorkField.setText(
            WorkFormat.formatWork(WorkFormat.parseWork(this.actualWorkField.getText().trim())));
    }

    /**
     * The tab has changed.
     */
    void onTabChanged(ChangeEvent event) {
        // addTab in buildComponents fires tab-change events before configure creates the note
        // editor, so this guard skips those early events.
        if(this.noteEditor == null) {
            return;
        }
        int selection = this.tabs.getSelectedIndex();

        // The note toolbar and the format controls are visible only on tab index 0, General; on
        // Details both are hidden.
        this.noteEditor.setToolbarVisible(selection == 0);
        this.noteEditor.setFormatVisible(selection == 0);
    }

    /**
     * set if the due date field is enabled or not.
     */
    void updateDueDateEnabled(boolean noDueDate) {
        // The picker is enabled only when a due date is wanted and editing is allowed: while
        // assigning, outside group mode, or when bit 0x10 of bitFlags is set. For example, in
        // group mode, not assigning, with bitFlags 0, it stays disabled even when the box is
        // unticked.
        if(noDueDate) {
            this.dueDatePicker.setCalendar((Calendar)null);
        }
        this.dueDatePicker.setEnabled(!noDueDate && (this.assigning ||
                !this.groupMode || (this.taskRecord.bitFlags &
                0x10) > 0));
    }

    /**
     * get the folders for the given user.
     */
    private ArrayList getFoldersFor(UserInfoData user) {
        ArrayList folderList;
        // Outside group mode the module panel lists the user's folders. In group mode the list
        // holds one default task folder for the item's owner, so item must be set.
        if(!this.groupMode) {
            folderList = this.itemManager.findFolders(user.getUserCode(),
                this.assigning, true, false);
        } else {
            // Load the list of group folders into memory.
            folderList = new ArrayList();
            folderList.add(this.itemManager
                    .getDefaultFolderForUser(this.item.userCode, GroupFolderData.RecordType.TASK));
        }
        return folderList;
    }

    /**
     * The item's owner changed.
     */
    private void onOwnerChanged(ActionEvent event) {
        // Runs on every owner selection, including programmatic ones. It rebuilds in turn the
        // folder list, the custom fields, the send-message box and the menu state.
        UserInfoData user = (UserInfoData)this.ownerCombo.getSelectedItem();
        ArrayList folderList = this.getFoldersFor(user);
        // The folders array and the combo model come from the same list, which keeps their indices
        // aligned for loadFields and collectChanges.
        this.folders = (GroupFolderData[]) folderList.toArray(
                new GroupFolderData[folderList.size()]);
        this.folderCombo.setModel(new StringListModel(folderList));

        // The template type is 1, except in group mode for items whose taskType is 5 or more,
        // which use 5.
        int templateType = 1;
        if(this.groupMode &&
                this.item.taskType >= 5) {
            templateType = 5;
        }
        String customTemplate = this.settings.getModuleCustomFieldsTemplate(
                templateType, user.getUserCode());
        if(this.customFields != null) {
            this.customFields.getValues();
        }
        // Custom fields load only when a template exists and the preference check passes. The
        // helper is created once and reused, loading the record's stored values on each owner
        // change.
        if(customTemplate != null && this.application.getUserPreferenceData().isGoldUser(
                "GOLD1", false, null, null)) {
            if(this.customFields == null) {
                this.customFields = new CustomFieldUtils(this.tabs);
            }
            this.customFields.load(customTemplate, this.taskRecord.customFieldValues);
        }

        // Visible only while assigning to someone other than the current user, whose code comes
        // from the global pool.
        this.sendMessageBox.setVisible(this.assigning &&
            user.getUserCode() != this.pool.getUserIDCode());
        // validate lays the panel out again after the model and visibility changes above.
        this.validate();

        // Now that we have the list of folders verify their permissions.
        this.updateMenuState();
    }

    /**
     * The selected group folder changed.
     */
    private void onFolderChanged(ActionEvent event) {
        this.updateMenuState();
    }

    /**
     * update the menu state for the dialog.
     */
    private void updateMenuState() {
        // Starts read-only. That is cleared only when the item is editable or being assigned and a
        // folder is selected, in which case the folder's own read-only flag decides.
        boolean readonly = true;
        if(this.assigning || !this.item.isReadOnly()) {
            if(this.folderCombo.getSelectedIndex() >= 0) {
                readonly = ((GroupFolderData)this.folderCombo.
                    getSelectedItem()).isReadOnly();
            }
        }
        // Save and delete stay off while assigning; save-and-close follows readonly alone. For
        // example, assigning into a writable folder enables only save-and-close, while editing a
        // writable item enables all five controls.
        this.saveItem.setEnabled(!this.assigning && !readonly);
        this.deleteItem.setEnabled(!this.assigning && !readonly);
        this.deleteButton.setEnabled(!this.assigning && !readonly);
        this.saveCloseItem.setEnabled(!readonly);
        this.saveCloseButton.setEnabled(!readonly);
    }

    /**
     * The item's status field changed.
     */
    private void onStatusChanged(ActionEvent event) {
        // Picking status index 1 while statusIndex is not 1 stamps the completed date with the
        // current time and sets the percentage to 100. Any other index leaves both fields
        // unchanged.
        if(this.statusCombo.getSelectedIndex() ==
                1 && this.statusIndex != 1) {
            // Ensure the task is completed.
            Calendar now =
                    Calendar.getInstance();
            this.completedDatePicker.setCalendar(now);
            this.percentSpinner.setValue(new Double(100.0));
        }
    }

    /**
     * Determine whether the task has been modified.
     */
    public boolean isModified(int mode) {
        // Calling this is not read-only: collectChanges writes every changed widget value into
        // taskRecord and marks those fields dirty. The total also adds the change counts of the
        // recurrence panel and the reminder panel, so both must exist before the first call.
        int totalChanges = this.collectChanges() +
            this.recurrencePanel.getChangeCount() + this.reminderPanel.getChangeCount();
        // Returns false only when there is no sticky flag, no counted change and no attachment
        // change.
        if(!this.modified && totalChanges <= 0 &&
                !this.attachmentPanel.isChanged()) {
            return false;
        }
        // The modified flag is sticky until a save succeeds. Once a check finds any change, or
        // setSubjectNotes has run, later calls return true even if the user puts the values back.
        return this.modified = true;
    }

    /**
     * This method is called to let the task know that it will
     * be closing. This is the task panel's opportunity to cancel
     * the close or perform and steps necessary for a clean exit.
     */
    public boolean componentClosing(boolean cancelHandler) {
        // The prompt appears only when cancelling is allowed, save-and-close is enabled, the item
        // is editable and isModified finds changes. Returning false keeps the panel open while
        // ProgressHandler takes the answer.
        if(cancelHandler && this.saveCloseButton.isEnabled() && (this.item == null ||
                !this.item.isReadOnly()) && this.isModified(0)) {
            ConfirmationDialog.show(this,
                    this.mainBundle.getString("You_have_made_some_changes._Do_you_want_to_save_your_modifications?"),
                    this.mainBundle.getString("Info"), 20,
                    3, ProgressHandler.STEP_CLOSE,
                    new ProgressHandler(this), true);
            return false;
        }
        // Resources are released only on the path that lets the close go ahead: attachments, the
        // notes panel and the note editor, in that order.
        this.attachmentPanel.release();
        ((NotesPanel)this.notesPanel).dispose();
        this.noteEditor.dispose();
        return true;
    }

    /**
     * Make sure default button is set correctly.
     */
    public void componentShown() {
        // Makes save-and-close the default button of the glass-pane parent, then moves keyboard
        // focus to the subject field.
        this.application.getDesktopExtensions().
                getGlassPaneParent(this).setDefaultButton(
                this.saveCloseButton);
        this.subjectField.requestFocusInWindow();
    }

    /**
     * This method is called to let the task know the OK button
     * has been pressed. This is the task panel's opportunity to prevent
     * the close or perform and steps necessary to validate any data.
     */
    public boolean doOk(boolean cancelHandler) {
        // Save and close.
        this.saveWithMode(ProgressHandler.STEP_FINISH);
        // Returns true at once. saveWithMode either closes directly when nothing changed or goes
        // on to validation and ProgressHandler.
        return true;
    }

    /**
     * Save the content of this PluggablePanel. A mode of 1 closes
     * the panel when there is nothing to save.
     */
    public void saveWithMode(int mode) {
        // Ensure saving is in progress.
        if(this.saveCloseButton.isEnabled() && (this.item == null ||
                !this.item.isReadOnly())) {
            // With nothing changed, STEP_FINISH closes without saving, while STEP_START from Save
            // simply returns.
            if(!this.isModified(0)) {
                if(mode == ProgressHandler.STEP_FINISH) {
                    this.parentInterface.doClose(false);
                }
                return;
            }

            // Make sure no formating errors exist.
            this.validateAndSave(mode, false);
        } else {
            // A disabled save-and-close button, or a read-only item, skips saving and closes
            // directly whatever the mode.
            this.parentInterface.doClose(false);
        }
    }

    /**
     * Validate the values in the dialog before saving.
     */
    private void validateAndSave(int mode, boolean err) {
        // Checks run in order: start, due, completed and on-hold dates, then folder, reminder,
        // recurrence panel and pluggable panels. The first failure stops the save.
        if(!this.startDatePicker.validateValue(false, true, true,
                this.taskBundle.getString("Start_Date:"),
                this.tabs, this.generalPanel)) {
            return;
        }

        // The due date is validated only when No due date is unticked; a ticked box leaves an
        // empty picker acceptable.
        if(!this.noDueDateBox.isSelected()) {
            if(!this.dueDatePicker.validateValue(false, true, true,
                    this.taskBundle.getString("Due_Date:"),
                    this.tabs, this.generalPanel)) {
                return;
            }
        }

        if(!this.completedDatePicker.validateValue(
                true, true, true,
                    this.taskBundle.getString("Date_completed:"),
                    this.tabs, this.detailsPanel)) {
            return;
        }

        if(!this.onHoldPicker.validateValue(true, true, true,
                this.taskBundle.getString("On_Hold_Until_Date:"),
                    this.tabs, this.detailsPanel)) {
            return;
        }

        // Ensure the group folder is valid.
        if(!this.groupMode && this.folderCombo.getSelectedIndex() < 0) {
            // With no folder selected, the General tab is brought forward and the save stops.
            // Group mode skips this check.
            this.tabs.setSelectedComponent(this.generalPanel);
            return;
        }

        // Now ensure the reminder is valid.
        if(this.reminderPanel.validateFor(this.tabs,
                this.reminderPanel)) {
			// Then ensure the recurrence panel is valid.
            if(this.recurrencePanel.validateFor(this.tabs, this.recurrencePanel)) {

				// Ensure all the pluggable panel is valid, but don't close them.
				for(int i = 0; i < this.pluggablePanels.length; i++) {
					// Null entries are skipped. The first panel whose doOk(false) fails has its
					// panel selected in the tabs, and the save stops there.
					if(this.pluggablePanels[i] != null) {
						if(!this.pluggablePanels[i].doOk(false)) {
							this.tabs.setSelectedComponent(
									this.pluggablePanels[i].getPanel());
							return;
						}
					}
				}
				(new ProgressHandler(this)).onDialogAction(mode, ProgressHandler.RESULT_OK);
			}
        }
    }

    /**
     * Save or close based on the command given.
     */
    public void actionPerformed(ActionEvent event) {
        // Commands arrive from menu items, toolbar buttons, combos and link buttons. A command
        // that matches no branch is ignored.
        String command = event.getActionCommand();

        // Check for standard actions.
        if(command == "SaveAction") {
            this.onSaveClicked(event);
        } else if(command == "SaveCloseAction") {
            this.onSaveCloseClicked(event);
        } else if(command == "DeleteAction") {
            this.onDeleteClicked(event);
        } else if(command == "PrintAction") {
            this.printTask(false);
        } else if(command == "PrintPreviewAction") {
            this.printTask(true);
        } else if(command == "CloseAction") {
            this.parentInterface.doClose(true);
        } else if(command == "CategoryAction") {
            this.onCategoriesClicked(event);
        } else if(command.startsWith("CategoryTypeAction")) {
            // The category type is the text after the prefix: a command made of CategoryTypeAction
            // followed by X passes X to onCategoryTypeChanged.
            this.onCategoryTypeChanged(
                    command.substring("CategoryTypeAction".length()));
        } else if(command == "ContactAction") {
            this.onContactsClicked(event);
        } else if(command == "OwnerComboAction") {
            this.onOwnerChanged(event);
        } else if(command == "StatusComboAction") {
            this.onStatusChanged(event);
        } else if(command == "FolderComboAction") {
            this.onFolderChanged(event);
        }
    }

    /**
     * Show the contact linking dialog. This gives user the ability to
     * link contacts to their tasks.
     */
    private void onContactsClicked(ActionEvent event) {
        // Show a address book module selector.
        ContactUtils dialog =
            new ContactUtils(this.parentFrame,
                    false, this.pool,
                    ((UserInfoData)this.ownerCombo.getSelectedItem()).getUserCode(),
                    this.application);

        // The dialog is opened for the owner currently selected in ownerCombo, with this record's
        // code and the current contacts array.
        dialog.setup(2,
                this.taskRecord.code, this.contacts);

        TaskDialogAddressLoader dialogHandler =
                new TaskDialogAddressLoader(this, dialog);
        dialog.showDialog(this.application.getDesktopExtensions().
            getGlassPaneParent(this), dialogHandler, false);
    }

    /**
     * Show the categories selection dialog. This dialog allows the
     * user to select categories for this task.
     */
    private void onCategoriesClicked(ActionEvent event) {
        // A hidden category strip passes no categories. Otherwise the button text is the current
        // category string, sent as a one-element array.
        String categoryKeys = "";
        if(this.categoryPanel.isVisible()) {
            categoryKeys = this.categoryButton.getText();
        }

        // Create the dialog and display it.
        CategoryDialog dialog =
            new CategoryDialog(this.parentFrame, false,
                CategoryData.ViewType.TASK, new String[] {categoryKeys},
                this.application);

        ValidatedNotifier dialogHandler =
                new ValidatedNotifier(this, dialog);
        dialog.showDialog(this.application.getDesktopExtensions().
            getGlassPaneParent(this), dialogHandler, false);
    }

    /**
     * This method is called when the category type changed.
     */
    private void onCategoryTypeChanged(String type) {
        String categoryKeys = "";
        if(this.categoryPanel.isVisible()) {
            categoryKeys = this.categoryButton.getText();
        }
        // Going through setFieldValue with id 13 updates visibility, text and icon together, so
        // collectChanges reads the new value on save.
        this.setFieldValue(13, CategoryDialog.
                addCategory(categoryKeys, type));
    }

    /**
     * Prints the content of this panel.
     */
    private void printTask(boolean preview) {
        // Make sure an item exists to print.
        if(this.item == null) {
            // With no existing item there is nothing to print. Otherwise one ModuleItemData is
            // built from the item's code, user, folder, status and type.
            return;
        }

        // Show the print dialog.
        this.application.showPrintDialog(this.parentFrame,
            this.itemManager.getItemPrintingPreferencePanels(new ModuleItemData[] {
             new ModuleItemData(this.item.getCode(),
             this.item.getUserCode(), this.item.getFolderCode(),
             this.item.status, this.item.taskType)}),
            preview, null);
    }

    /**
     * save the form when the Save button is pressed
     */
    private void onSaveClicked(ActionEvent event) {
        this.saveWithMode(ProgressHandler.STEP_START);
    }

    /**
     * Save then close the form when the SaveAndClose button is pressed
     */
    private void onSaveCloseClicked(ActionEvent event) {
        this.doOk(true);
    }

    /**
     * this method is called when the delete task button is hit.
     */
    private void onDeleteClicked(ActionEvent event) {
        // Delegate the task to the task module panel.
        this.itemManager.deleteTasks(new RecurringTask[]
            {this.item});
        // Closes straight after delegating the delete; this method shows no confirmation itself.
        this.parentInterface.doClose(false);
    }

    /**
     * indicate that the contents of the document changed somehow.
     */
    public void removeUpdate(DocumentEvent e) {
        // Any insert, removal or attribute change in the subject document refreshes the container
        // title. The check ignores events from other documents.
        if(e.getDocument() == this.subjectField.getDocument()) {
            this.updateTitle();
        }
    }

    /**
     * indicate that the contents of the document changed somehow.
     */
    public void insertUpdate(DocumentEvent e) {
        if(e.getDocument() == this.subjectField.getDocument()) {
            this.updateTitle();
        }
    }

    /**
     * indicate that the contents of the document changed somehow.
     */
    public void changedUpdate(DocumentEvent e) {
        if(e.getDocument() == this.subjectField.getDocument()) {
            this.updateTitle();
        }
    }

    /**
     * Return the title of the panel built from the subject.
     */
    public String getTitle() {
        String title = this.subjectField.getText();
        // An empty subject falls back to the localized Untitled. The result is the subject, a
        // spaced dash and the localized task word.
        if(title.length() == 0) {
            title = this.mainBundle.getString("Untitled");
        }
        return title + " - " + this.taskBundle.getString("Task");
    }

    /**
     * Update the title of the component.
     */
    private void updateTitle() {
        // Called on every subject edit, so the container title follows the text as it is typed.
        this.parentInterface.setTitle(this.getTitle());
    }

    /**
     * Return the task icon in the requested size.
     */
    public ImageIcon getIcon(
            PluggablePanelInterface.IconType iconType) {
        if(iconType == PluggablePanelInterface.IconType.SMALL) {
            return new ImageIcon(getClass().getResource(
                        "/Icons/ToDo16.png"));
        } else {
            return new ImageIcon(getClass().getResource(
                        "/Icons/ToDo24.png"));
        }
    }

}
