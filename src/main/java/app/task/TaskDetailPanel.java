/*
 * Shows one task in a split view: a read-only styled pane with the task's fields on one side, and
 * the note history as HTML with a note input field on the other. Every render goes through
 * showTask, which cancels any pending retry first. It then draws one of three things: a "no
 * selection" placeholder, the title with a spinner and a retry scheduled 200 ms later while the
 * task is not yet loaded, or the whole detail document rebuilt field by field. applyFontScale
 * changes the shared Style objects and the HTML kit scale that rendering reads, so callers apply
 * it before calling run to redraw. setModule must come before reset, before the redraw in updateUI
 * and before any loaded task is shown, since those paths read the module. Adding a note builds new
 * notes HTML and hands it to the controller, and a document listener keeps the Add button enabled
 * only for a writable task with some input.
 */
package app.task;

import common.ContactActionHandler;
import common.CustomField;
import common.CustomFieldUtils;
import common.FolderDataSource;
import common.fields.FieldEntry;
import common.items.ListItem;
import common.data.TaskData;
import shared.format.WorkFormat;
import shared.attach.AttachmentPanel;
import common.view.DetailView;

import resources.LocaleResources;

import app.task2.Task;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.ui.ScrollPaneDecorator;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.widgets.ActionFactory;
import com.uvc.widgets.BasePanel;
import com.uvc.widgets.DetailEditorKit;
import com.uvc.widgets.FlatSplitPane;
import com.uvc.widgets.IndicatorType;
import com.uvc.widgets.OverlayScrollPane;
import com.uvc.widgets.ProgressIndicators;
import com.uvc.widgets.RichTextPane;
import com.uvc.widgets.ScrollTitleDecorator;
import com.uvc.ui.UIUtils;
import com.uvc.gui.ActionButton;
import com.uvc.widgets.html.HtmlScanner;
import com.uvc.widgets.html.NoteHtmlEditorKit;
import com.uvc.widgets.layout.ScrollOverlayLayout;
import com.uvc.widgets.link.LinkButton;
import com.uvc.widgets.link.LinkStyle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.html.HTML;

import org.w3c.dom.Document;

/**
 * Detail view for a single task. run redraws whatever task is current. actionPerformed handles the
 * Add Note button, and the DocumentListener methods watch the note input. attachmentTableChanged
 * is called back by the embedded attachment panel, because the constructor registers this panel as
 * its change listener.
 */
public final class TaskDetailPanel extends JPanel implements DetailView, ActionListener, Runnable, DocumentListener
{
    private GlobalPoolInterface globalPool;
    private AbstractApplication application;
    private Style nameStyle;
    private Style headerStyle;
    private Style normalStyle;
    private Style phoneStyle;
    private Style noteStyle;
    private Style iconStyle;
    private Style paragraphStyle;
    /**
     * Holds the named styles. nameStyle, headerStyle, phoneStyle and noteStyle have normalStyle as
     * parent, so the font family set on normalStyle reaches them unless they set it themselves.
     * iconStyle and paragraphStyle have no parent.
     */
    private StyleContext styleContext;
    private JComponent loadingIndicator;
    /**
     * One kit shared by every note history render. applyFontScale sets its scale, and showTask
     * resets it and clears its attachments before each render. attachmentTableChanged fills in
     * attachments later if the notes refer to them.
     */
    private NoteHtmlEditorKit htmlEditorKit = new NoteHtmlEditorKit();
    private FolderDataSource module;
    private TaskModulePanel controller;
    /**
     * Parsed custom field template, cached across renders. It is reused while the task owner and
     * the template type match lastOwnerCode and lastTemplateType, and its values are overwritten
     * on each render.
     */
    private List customFields;
    /**
     * Zero means no template has been loaded for any owner. reset sets it back to zero, so the
     * next task whose owner code is nonzero reloads the template.
     */
    private int lastOwnerCode = 0;
    private int lastTemplateType = 0;
    private UserInfoData userInfo;
    private AttachmentPanel attachmentPanel;
    /**
     * Pending 200 ms retry for a task that is still loading. It is read and written only inside
     * synchronized(this), and showTask cancels it whenever a task is shown.
     */
    ScheduledFuture scheduledRefresh = null;
    /**
     * Task currently on screen, or null. showTask writes it under the lock, and run, addNote,
     * updateAddButton and attachmentTableChanged read it.
     */
    TaskData task;
    JButton addNoteButton;
    private JPanel detailsLabelPanel;
    private JTextPane noteInput;
    private JPanel leftPanel;
    private JTextPane noteHistory;
    private JPanel rightPanel;
    private JScrollPane detailScroll;
    private JScrollPane noteHistoryScroll;
    private JScrollPane noteInputScroll;
    private JSplitPane splitPane;
    private JTextPane detailPane;

    /**
     * initComponents runs first because every line after it configures components it creates. The
     * closing showTask(null) draws the placeholder before any module is set, which works because
     * the null path never reads module.
     */
    public TaskDetailPanel(final GlobalPoolInterface globalPool, final TaskModulePanel controller, final AbstractApplication application) {
        super();
        this.initComponents();
        this.controller = controller;
        this.globalPool = globalPool;
        this.application = application;
        this.detailPane.setEditorKit(new DetailEditorKit(0, true));
        // The overlay layout lets the spinner be added with the "overlay" constraint further down,
        // so it floats over the detail pane instead of taking a layout slot.
        this.detailScroll.setLayout(new ScrollOverlayLayout());
        final ScrollTitleDecorator titleDecorator = new ScrollTitleDecorator(false, "Resources/Task/LocaleInfo", "Task_Notes");
        titleDecorator.install(this.noteHistoryScroll);
        this.addNoteButton.setAction(ActionFactory.createAction("Resources/LocaleInfo", "Add_Note", "AddAction", this));
        ((RichTextPane)this.detailPane).setApplication(application);
        ((RichTextPane)this.noteHistory).setApplication(application);
        ((RichTextPane)this.detailPane).getScroller().setAutoScroll(false);
        ((RichTextPane)this.noteHistory).getScroller().setAutoScroll(false);
        ((RichTextPane)this.detailPane).setLinksEnabled(true);
        ((RichTextPane)this.noteHistory).setLinksEnabled(true);
        ((RichTextPane)this.noteInput).setApplication(application);
        ((RichTextPane)this.noteInput).setSpellCheckEnabled(true);
        ((RichTextPane)this.noteInput).setLinksEnabled(true);
        // Every edit of the note input recomputes the Add button state through insertUpdate,
        // removeUpdate or changedUpdate.
        this.noteInput.getDocument().addDocumentListener(this);
        // Enter adds the note; Ctrl+Enter takes over the original newline action
        final InputMap inputMap = this.noteInput.getInputMap();
        // The mask 2 below is Ctrl.
        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        // The existing Enter binding has to be read here, before the put below overwrites it. If
        // the input map has no Enter binding, Ctrl+Enter gets none either.
        final Object newlineAction = inputMap.get(keyStroke);
        if (newlineAction != null) {
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 2), newlineAction);
        }
        final ActionMap actionMap = this.noteInput.getActionMap();
        // A fresh Object as the action key cannot collide with any action name already in the
        // action map.
        final Object addNoteKey = new Object();
        inputMap.put(keyStroke, addNoteKey);
        actionMap.put(addNoteKey, new EnabledAction(this));
        this.styleContext = new StyleContext();
        this.normalStyle = this.styleContext.addStyle("normalAttr", null);
        this.nameStyle = this.styleContext.addStyle("nameAttr", this.normalStyle);
        // nameStyle keeps its own 20-point size, so the sizes applyFontScale writes to normalStyle
        // never change the title size. Only the family comes from the parent.
        StyleConstants.setFontSize(this.nameStyle, 20);
        StyleConstants.setBold(this.nameStyle, true);
        this.headerStyle = this.styleContext.addStyle("headerAttr", this.normalStyle);
        this.phoneStyle = this.styleContext.addStyle("phoneAttr", this.normalStyle);
        this.noteStyle = this.styleContext.addStyle("noteAttr", this.normalStyle);
        this.iconStyle = this.styleContext.addStyle("iconAttr", null);
        this.paragraphStyle = this.styleContext.addStyle("paragraphAttr", null);
        // A 40×40 spinner at the top-left of the detail scroll pane. It stays hidden until
        // showTask meets a task that is not loaded, and index 0 puts it in front of the viewport.
        this.loadingIndicator = ProgressIndicators.create(IndicatorType.SPINNER, false);
        this.loadingIndicator.setBounds(0, 0, 40, 40);
        this.loadingIndicator.setVisible(false);
        this.detailScroll.add(this.loadingIndicator, "overlay", 0);
        (this.attachmentPanel = new AttachmentPanel(2, true, application)).setReadOnly(true);
        this.attachmentPanel.setToolbarVisible(true);
        this.attachmentPanel.setInnerBorder(BorderFactory.createEmptyBorder());
        this.attachmentPanel.setColumnsVisible(true, true, false);
        this.attachmentPanel.setChangeListener(this);
        this.detailPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));
        this.showTask((TaskData)null);
    }
    
    /**
     * scaleIndex must be 0, 1 or 2, because it indexes a three-entry table. For example, with the
     * 12-point fallback font and index 1, the size is (int)(12 × 1.3) = 15 in the normal look and
     * (int)(12 × 1.1) = 13 in the compact look. Header and phone styles get the same size, but
     * bold, and phone text is also blue.
     */
    public void applyFontScale(final int scaleIndex) {
        float[] scales = { 1.0f, 1.3f, 1.6f };
        if (LookUtils.isCompactLook()) {
            scales = new float[] { 0.9f, 1.1f, 1.3f };
        }
        // If the look and feel defines no TextPane.font, a plain 12-point Dialog font is used as
        // the base size.
        Font font = UIManager.getFont("TextPane.font");
        if (font == null) {
            font = new Font("Dialog", Font.PLAIN, 12);
        }
        StyleConstants.setFontFamily(this.normalStyle, font.getFamily());
        final int fontSize = (int)(font.getSize() * scales[scaleIndex]);
        StyleConstants.setFontSize(this.normalStyle, fontSize);
        StyleConstants.setFontSize(this.headerStyle, fontSize);
        StyleConstants.setBold(this.headerStyle, true);
        StyleConstants.setFontSize(this.phoneStyle, fontSize);
        StyleConstants.setBold(this.phoneStyle, true);
        StyleConstants.setForeground(this.phoneStyle, Color.blue);
        StyleConstants.setFontSize(this.noteStyle, fontSize);
        try {
            // The two tab stops are the first two entries of the locale array
            // ContactDetailTabStops, multiplied by the scale. An entry of 100 at scale 1.6 puts a
            // stop at 160.0. Header labels end in a tab, so these stops line up the value column.
            // Any failure here, such as a missing or non-numeric entry, is swallowed, and the pane
            // keeps its earlier paragraph attributes while the font changes above still apply.
            StyleConstants.setTabSet(this.paragraphStyle, new TabSet(new TabStop[] { new TabStop(scales[scaleIndex] * Integer.parseInt(LocaleResources.getStringArray("ContactDetailTabStops")[0])), new TabStop(scales[scaleIndex] * Integer.parseInt(LocaleResources.getStringArray("ContactDetailTabStops")[1])) }));
            this.detailPane.setParagraphAttributes(this.paragraphStyle, true);
        }
        catch (Throwable t) {}
        ((RichTextPane)this.noteHistory).setHtmlContent(null, scales[scaleIndex], null);
        // The kit's scale only takes effect the next time the notes are rendered through it.
        this.htmlEditorKit.setScale(scales[scaleIndex]);
    }
    
    /**
     * updateRowHeight recomputes the attachment table's row height. attachmentTableChanged uses
     * the value it returns as the per-row height.
     */
    void refreshAttachments() {
        this.attachmentPanel.updateRowHeight();
    }
    
    /**
     * JPanel's constructor calls updateUI before this class's fields are set, and Swing calls it
     * again on look-and-feel changes. The module null check skips the first call, and later calls
     * reapply the scale and redraw with the new look.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        if (this.module != null) {
            this.applyFontScale(this.module.fontSizeIndex);
            this.run();
        }
    }
    
    /**
     * The split is set across the orientation passed in. HORIZONTAL_SPLIT gives a stacked,
     * top-and-bottom split, and any other value gives a side-by-side split.
     */
    public void setLayoutOrientation(final int orientation) {
        if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
            this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        }
        else {
            this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        }
        if (SystemUtils.isMacOs()) {
            this.detailScroll.setViewportBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            this.noteHistoryScroll.setViewportBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        }
        ScrollPaneDecorator.decorate(this.detailScroll, false, false, false, false, null, 480);
        ScrollPaneDecorator.decorate(this.noteHistoryScroll, false, false, false, false, null, 480);
        // In the flat look both panels get borders on every side. Otherwise, a HORIZONTAL_SPLIT
        // argument makes the third border flag follow the locale's left-to-right direction.
        if (UIUtils.isFlatLook()) {
            UIUtils.applyPanelBorders(this.leftPanel, true, true, true, true, true);
            UIUtils.applyPanelBorders(this.rightPanel, true, true, true, true, true);
        }
        else if (orientation == JSplitPane.HORIZONTAL_SPLIT) {
            UIUtils.applyPanelBorders(this.leftPanel, false, true, LocaleUtils.getComponentOrientation().isLeftToRight(), true, true);
            UIUtils.applyPanelBorders(this.rightPanel, false, true, LocaleUtils.getComponentOrientation().isLeftToRight(), true, true);
        }
        else {
            UIUtils.applyPanelBorders(this.leftPanel, false, true, true, true, true);
            UIUtils.applyPanelBorders(this.rightPanel, false, true, true, true, true);
        }
    }
    
    /**
     * The kit is configured with the application's thread pool and sandbox flag before it is
     * installed on the note history. The divider position comes from the local user store under
     * TaskDetailNoteSplitPane, defaulting to 450, and replaces the 300 set in initComponents.
     * saveDividerLocation writes the same key back.
     */
    public void setModule(final FolderDataSource module) {
        this.module = module;
        this.htmlEditorKit.configure(null, this, this.application.getThreadPool(), false, this.application.isSandboxRestricted());
        this.noteHistory.setEditorKit(this.htmlEditorKit);
        this.applyFontScale(module.fontSizeIndex);
        this.splitPane.setDividerLocation(module.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(null, "TaskDetailNoteSplitPane", 450));
    }
    
    public void setUserInfo(final UserInfoData userInfo) {
        this.userInfo = userInfo;
    }
    
    /**
     * Clearing lastOwnerCode forces the custom field template to be parsed again on the redraw
     * that follows. The module must already be set.
     */
    public void reset() {
        this.lastOwnerCode = 0;
        this.applyFontScale(this.module.fontSizeIndex);
        this.run();
    }
    
    public void saveDividerLocation() {
        this.module.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).putInt(null, "TaskDetailNoteSplitPane", this.splitPane.getDividerLocation());
    }
    
    @Override
    public void paintComponent(final Graphics graphics) {
        // The graphics are prepared before the normal panel painting runs.
        UIUtils.prepareGraphics(graphics, false);
        super.paintComponent(graphics);
    }
    
    /**
     * Runnable entry point: redraws whatever task is current, with the styles and kit as they are
     * now.
     */
    public void run() {
        this.showTask(this.task);
    }
    
    /**
     * Only the retry cancel and the task assignment are guarded by the lock, and the document
     * edits after it run unlocked. cancel(false) stops a retry that is still queued but lets one
     * that has started finish.
     */
    void showTask(final TaskData task) {
        synchronized (this) {
            if (this.scheduledRefresh != null) {
                this.scheduledRefresh.cancel(false);
                this.scheduledRefresh = null;
            }
            this.task = task;
        }
        final StyledDocument styledDocument = this.detailPane.getStyledDocument();
        // A task whose code is 0 is treated like no task at all: the placeholder is shown, the
        // notes are cleared and the Add button is disabled.
        if (task == null || task.getCode() == 0) {
            this.loadingIndicator.setVisible(false);
            try {
                styledDocument.remove(0, styledDocument.getLength());
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "No_Selection"), this.nameStyle);
                this.noteHistory.getDocument().remove(0, this.noteHistory.getDocument().getLength());
            }
            catch (Throwable t) {
                UVCLogger.log(t, null, true);
            }
            this.addNoteButton.setEnabled(false);
            return;
        }
        // Called after this.task is set, so the button reflects the new task's read-only flag.
        this.updateAddButton();
        if (!task.isLoaded()) {
            // Show the title with a loading indicator and try again shortly
            try {
                styledDocument.remove(0, styledDocument.getLength());
                styledDocument.insertString(styledDocument.getLength(), task.toString() + "\n\n", this.nameStyle);
                this.loadingIndicator.setVisible(true);
                this.noteHistory.getDocument().remove(0, this.noteHistory.getDocument().getLength());
            }
            catch (Throwable t2) {
                UVCLogger.log(t2, null, true);
            }
            synchronized (this) {
                // The retry runs 200 ms later on the application's thread pool. Each visit to this
                // branch replaces the handle, and the next showTask cancels it.
                this.scheduledRefresh = this.application.getThreadPool().schedule(new DeferredRefreshTask(this), 200L);
            }
            return;
        }
        this.loadingIndicator.setVisible(false);
        final TaskData current = task;
        try {
            styledDocument.remove(0, styledDocument.getLength());
            // The title line is followed by a blank line in the same large style. Each row after
            // that is a bold label, a tab and a value in normal style.
            styledDocument.insertString(styledDocument.getLength(), current.toString() + "\n", this.nameStyle);
            styledDocument.insertString(styledDocument.getLength(), "\n", this.nameStyle);
            styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Type:") + '\t', this.headerStyle);
            // taskType 0 shows the short-term label, 1 the long-term label and 5 the project
            // label. Any other value, such as 2 or 6, shows the project task group label.
            if (current.taskType == 0) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Short_Term_Task") + '\n', this.normalStyle);
            }
            else if (current.taskType == 1) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Long_Term_Task") + '\n', this.normalStyle);
            }
            else if (current.taskType == 5) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Project_Task") + '\n', this.normalStyle);
            }
            else {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Project_Task_Group") + '\n', this.normalStyle);
            }
            // The owner row appears only when the owner differs from the creator. The name is
            // found by a linear search of the controller's user list, and if no user matches, the
            // row ends with an empty value.
            if (current.getUserCode() != current.getCreatorCode()) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Owner:") + '\t', this.headerStyle);
                final Iterator<UserInfoData> iterator = this.controller.getUserList().iterator();
                while (iterator.hasNext()) {
                    final UserInfoData userInfoData = iterator.next();
                    if (userInfoData.getUserCode() == current.getUserCode()) {
                        styledDocument.insertString(styledDocument.getLength(), userInfoData.getFullName(), this.normalStyle);
                        break;
                    }
                }
                styledDocument.insertString(styledDocument.getLength(), "\n", this.normalStyle);
            }
            final DateFormat dateTimeFormat = LocaleUtils.getDateTimeFormat(0);
            final DateFormat dateFormat = LocaleUtils.getDateFormat(0);
            if (current.getStartDate() != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Start_Date:") + '\t', this.headerStyle);
                // The start date uses isDateOnly(false) and the due date uses isDateOnly(true). A
                // date-only value drops the time part.
                if (current.isDateOnly(false)) {
                    styledDocument.insertString(styledDocument.getLength(), dateFormat.format(current.getStartDate()) + '\n', this.normalStyle);
                }
                else {
                    styledDocument.insertString(styledDocument.getLength(), dateTimeFormat.format(current.getStartDate()) + '\n', this.normalStyle);
                }
            }
            if (current.getDueDate() != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Due_Date:") + '\t', this.headerStyle);
                if (current.isDateOnly(true)) {
                    styledDocument.insertString(styledDocument.getLength(), dateFormat.format(current.getDueDate()) + '\n', this.normalStyle);
                }
                else {
                    styledDocument.insertString(styledDocument.getLength(), dateTimeFormat.format(current.getDueDate()) + '\n', this.normalStyle);
                }
            }
            // The pattern end date is shown under the on-hold-until label, always without a time.
            if (current.getPatternEndDate() != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "On_Hold_Until_Date:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), dateFormat.format(current.getPatternEndDate()) + '\n', this.normalStyle);
            }
            // Priority and status are indexes into locale arrays, and a row is written only when
            // the index is inside the array. With a three-entry priority array, priority 3 adds no
            // row.
            if (current.priority < LocaleResources.getStringArray("TaskPriorityText").length) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Priority:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), LocaleResources.getStringArray("TaskPriorityText")[current.priority] + '\n', this.normalStyle);
            }
            if (current.status < LocaleResources.getStringArray("TaskStatusText").length) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Status:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), LocaleResources.getStringArray("TaskStatusText")[current.status] + '\n', this.normalStyle);
            }
            styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "%_complete:") + '\t', this.headerStyle);
            // The percentage prints through Float.toString, so 50 shows as "50.0%".
            styledDocument.insertString(styledDocument.getLength(), new Float(current.getPercentComplete()).toString() + "%\n", this.normalStyle);
            if (current.getCompletedDate() != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Completed_Date:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), dateFormat.format(current.getCompletedDate()) + '\n', this.normalStyle);
            }
            styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Total_Work:") + '\t', this.headerStyle);
            styledDocument.insertString(styledDocument.getLength(), WorkFormat.formatWork(current.totalWork) + '\n', this.normalStyle);
            styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Actual_Work:") + '\t', this.headerStyle);
            styledDocument.insertString(styledDocument.getLength(), WorkFormat.formatWork(current.actualWork) + '\n', this.normalStyle);
            if (current.getRecipients() != null && current.getRecipients().length() > 0) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Task_Recipients:") + '\t', this.headerStyle);
                // Without a carriage return (char 13), the recipients value is shown as the plain
                // name list. With one, each recipient becomes a link.
                if (current.getRecipients().indexOf(13) == -1) {
                    styledDocument.insertString(styledDocument.getLength(), current.getRecipientNames() + '\n', this.normalStyle);
                }
                else {
                    // Comma-separated user codes and semicolon-separated names, split by '\r'
                    final String[] recipientParts = StringUtils.split(current.getRecipients(), '\r');
                    String[] recipientNames = new String[0];
                    String[] recipientCodes = new String[0];
                    // Fewer than two parts leaves both arrays empty, so no links are written and
                    // only the closing newline appears.
                    if (recipientParts.length > 1) {
                        recipientCodes = StringUtils.split(recipientParts[0], ',');
                        recipientNames = StringUtils.split(recipientParts[1], ';');
                    }
                    // Each code gets its own link button reporting to the controller. A code of 42
                    // gives the action command "UserComboAction42". Entries after the first are
                    // preceded by "; ".
                    for (int i = 0; i < recipientCodes.length; ++i) {
                        final LinkButton userLink = new LinkButton(LinkStyle.PLAIN, 16);
                        userLink.addActionListener(this.controller);
                        userLink.setActionCommand("UserComboAction" + recipientCodes[i]);
                        userLink.setText(recipientNames[i]);
                        if (i > 0) {
                            styledDocument.insertString(styledDocument.getLength(), "; ", null);
                        }
                        // A component is embedded by putting it on the pane's input attributes and
                        // inserting its name with a copy of them. The input attributes are then
                        // cleared, so later inserts do not carry the component again.
                        final MutableAttributeSet inputAttributes = this.detailPane.getInputAttributes();
                        StyleConstants.setComponent(inputAttributes, userLink);
                        styledDocument.insertString(styledDocument.getLength(), recipientNames[i], inputAttributes.copyAttributes());
                        inputAttributes.removeAttributes(inputAttributes);
                    }
                    styledDocument.insertString(styledDocument.getLength(), "\n", this.headerStyle);
                }
            }
            // Field 2 is shown as Created By, fields 7 and 8 as the repeat rule and its stop date,
            // and field 1 further down is the notes HTML. A missing field leaves out its row.
            final FieldEntry createdBy = current.getField(2);
            if (createdBy != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Created_By:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), createdBy.toString() + '\n', this.normalStyle);
            }
            styledDocument.insertString(styledDocument.getLength(), "\n", this.headerStyle);
            final FieldEntry repeat = current.getField(7);
            if (repeat != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Repeat:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), repeat.toString() + '\n', this.normalStyle);
            }
            final FieldEntry stopRepeat = current.getField(8);
            if (stopRepeat != null) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/Task/LocaleInfo", "Stop_Repeat_on:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), stopRepeat.toString() + '\n', this.normalStyle);
            }
            if (current.getCategories() != null && current.getCategories().length() > 0) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:") + '\t', this.headerStyle);
                styledDocument.insertString(styledDocument.getLength(), current.getCategories() + '\n', this.normalStyle);
            }
            if (current.getLinkedContacts() != null && current.getLinkedContacts().length() > 0) {
                styledDocument.insertString(styledDocument.getLength(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:") + '\t', this.headerStyle);
                if (current.getLinkedContacts().indexOf(13) == -1) {
                    styledDocument.insertString(styledDocument.getLength(), current.getLinkedContactNames() + '\n', this.normalStyle);
                }
                else {
                    // The linked contacts value needs three parts separated by carriage returns:
                    // ids, folders and names. With fewer than three, no links are written. Folder
                    // 3 and id 17 give the action command "ContactAction3;17", handled by a
                    // handler made on each render from the address book module.
                    final String[] contactParts = StringUtils.split(current.getLinkedContacts(), '\r');
                    String[] contactIds = new String[0];
                    String[] contactFolders = new String[0];
                    String[] contactNames = new String[0];
                    if (contactParts.length > 2) {
                        contactIds = StringUtils.split(contactParts[0], ',');
                        contactFolders = StringUtils.split(contactParts[1], ',');
                        contactNames = StringUtils.split(contactParts[2], ';');
                    }
                    final ContactActionHandler contactActionHandler = new ContactActionHandler(this.application.getAddressBookModule());
                    for (int j = 0; j < contactIds.length; ++j) {
                        final LinkButton contactLink = new LinkButton(LinkStyle.PLAIN, 16);
                        contactLink.addActionListener(contactActionHandler);
                        contactLink.setActionCommand("ContactAction" + contactFolders[j] + ";" + contactIds[j]);
                        contactLink.setText(contactNames[j]);
                        if (j > 0) {
                            styledDocument.insertString(styledDocument.getLength(), "; ", null);
                        }
                        final MutableAttributeSet inputAttributes = this.detailPane.getInputAttributes();
                        StyleConstants.setComponent(inputAttributes, contactLink);
                        styledDocument.insertString(styledDocument.getLength(), contactNames[j], inputAttributes.copyAttributes());
                        inputAttributes.removeAttributes(inputAttributes);
                    }
                    styledDocument.insertString(styledDocument.getLength(), "\n", this.headerStyle);
                }
            }
            if (current.getCustomFieldsXml() != null) {
                // taskType values below 5 use template type 1, and values of 5 and above use
                // template type 5. Together with the owner code, this decides whether the cached
                // template can be reused.
                int templateType = 1;
                if (current.taskType >= 5) {
                    templateType = 5;
                }
                // Reload the custom field template only when owner or template type changes
                if (this.lastOwnerCode != current.getUserCode() || this.lastTemplateType != templateType) {
                    this.customFields = CustomFieldUtils.parseTemplate(this.module.getModuleCustomFieldsTemplate(templateType, current.getUserCode()));
                    this.lastOwnerCode = current.getUserCode();
                    this.lastTemplateType = templateType;
                }
                if (this.customFields != null && this.customFields.size() > 0) {
                    for (final CustomField customField : (List<CustomField>)this.customFields) {
                        // Values are reset before the new XML is applied, so the previous task's
                        // values never carry over. A row is skipped only when a field's value is
                        // null after applyValues, so a field set to an empty string still prints
                        // with an empty value.
                        customField.setValue("");
                    }
                    // If the custom field XML does not parse into a document, no custom field rows
                    // are written, not even the separating blank line.
                    final Document document = CustomFieldUtils.parseValues(current.getCustomFieldsXml());
                    if (document != null) {
                        CustomFieldUtils.applyValues(this.customFields, document);
                        styledDocument.insertString(styledDocument.getLength(), "\n", this.headerStyle);
                        for (final CustomField customField : (List<CustomField>)this.customFields) {
                            final String value = customField.getValue();
                            if (value == null) {
                                continue;
                            }
                            styledDocument.insertString(styledDocument.getLength(), customField.name + '\t', this.headerStyle);
                            styledDocument.insertString(styledDocument.getLength(), value + '\n', this.normalStyle);
                        }
                    }
                }
            }
            final FieldEntry notes = current.getField(1);
            // The kit is reset and its attachments cleared, so the notes render without the
            // previous task's attachments. attachmentTableChanged renders them again once this
            // task's attachments have loaded.
            this.htmlEditorKit.reset();
            this.htmlEditorKit.attachments = null;
            ((RichTextPane)this.noteHistory).setHtmlContent(((notes != null) ? notes.toString() : null), null, this.htmlEditorKit);
            // Flag 0x1000 marks a task that has attachments
            if (current.getCode() != 0 && (current.flags & 0x1000) > 0) {
                styledDocument.insertString(styledDocument.getLength(), "\n" + LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Attachments:") + '\n', this.headerStyle);
                final MutableAttributeSet inputAttributes = this.detailPane.getInputAttributes();
                StyleConstants.setComponent(inputAttributes, this.attachmentPanel);
                styledDocument.insertString(styledDocument.getLength(), " ", inputAttributes.copyAttributes());
                inputAttributes.removeAttributes(inputAttributes);
                this.attachmentPanel.setModuleType((current.taskType <= 1) ? 2 : 5);
                this.attachmentPanel.load(current.getCode(), current.getUserCode(), 0);
                this.attachmentPanel.revalidate();
                this.revalidate();
            }
            // Caret and scroll position return to the top for both panes, since auto-scroll was
            // turned off in the constructor.
            this.detailPane.setCaretPosition(0);
            this.noteHistory.setCaretPosition(0);
            ((RichTextPane)this.detailPane).getScroller().scrollTo(0);
            ((RichTextPane)this.noteHistory).getScroller().scrollTo(0);
        }
        catch (Throwable t3) {
            // Any failure while building is logged, and the detail document keeps whatever had
            // been inserted up to that point.
            UVCLogger.log(t3, null, true);
        }
    }
    
    /**
     * Opens a Task for the given task's type, code, creator and folder. The fields are filled from
     * the given data only when loading produced a nonzero code.
     */
    void showTaskDialog(final TaskData taskData) {
        final Task task = new Task(this.application);
        task.loadTask(taskData.taskType, taskData.getCode(), taskData.getCreatorCode(), taskData.getFolderCode());
        if (task.taskData.code != 0) {
            task.populateFields(taskData);
        }
    }
    
    /**
     * Builds the component tree. The left side holds the detail pane inside its scroll pane. The
     * right side has a top strip with the note input in the centre and the Add button on the east
     * edge, with the note history below it.
     */
    private void initComponents() {
        this.splitPane = new FlatSplitPane(true, false);
        this.leftPanel = new BasePanel();
        this.detailScroll = new OverlayScrollPane();
        this.detailPane = new RichTextPane();
        this.rightPanel = new BasePanel();
        this.detailsLabelPanel = new BasePanel(true);
        this.addNoteButton = new ActionButton();
        this.noteInputScroll = new JScrollPane();
        this.noteInput = new RichTextPane();
        this.noteHistoryScroll = new OverlayScrollPane();
        this.noteHistory = new RichTextPane();
        this.setMinimumSize(new Dimension(20, 40));
        this.setPreferredSize(new Dimension(240, 6));
        this.setLayout(new BorderLayout());
        this.splitPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // This starting divider position is replaced in setModule by the saved or default value.
        this.splitPane.setDividerLocation(300);
        this.splitPane.setContinuousLayout(true);
        this.leftPanel.setLayout(new BorderLayout());
        this.detailPane.setEditable(false);
        this.detailPane.setDragEnabled(true);
        this.detailScroll.setViewportView(this.detailPane);
        this.leftPanel.add(this.detailScroll, "Center");
        this.splitPane.setLeftComponent(this.leftPanel);
        this.rightPanel.setLayout(new BorderLayout());
        this.detailsLabelPanel.setBackground(new Color(255, 255, 255));
        this.detailsLabelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.detailsLabelPanel.setMinimumSize(new Dimension(10, 45));
        this.detailsLabelPanel.setPreferredSize(new Dimension(10, 50));
        this.detailsLabelPanel.setLayout(new BorderLayout(5, 0));
        this.addNoteButton.setRequestFocusEnabled(false);
        this.detailsLabelPanel.add(this.addNoteButton, "East");
        this.noteInputScroll.setViewportView(this.noteInput);
        this.detailsLabelPanel.add(this.noteInputScroll, "Center");
        this.rightPanel.add(this.detailsLabelPanel, "North");
        this.noteHistoryScroll.setMinimumSize(new Dimension(100, 80));
        this.noteHistoryScroll.setPreferredSize(new Dimension(100, 80));
        this.noteHistory.setEditable(false);
        this.noteHistory.setDragEnabled(true);
        this.noteHistoryScroll.setViewportView(this.noteHistory);
        this.rightPanel.add(this.noteHistoryScroll, "Center");
        this.splitPane.setRightComponent(this.rightPanel);
        this.add(this.splitPane, "Center");
    }
    
    /**
     * Resizes the embedded attachment panel to 40 plus rows times row height. For example, 3 rows
     * of 20 give 100 pixels, with a width 10 less than the detail pane. Revalidation happens only
     * when that height differs from the current one.
     */
    @Override
    public void attachmentTableChanged(final TableModelEvent tableModelEvent, final boolean reloaded) {
        final int rowCount = this.attachmentPanel.getRowCount();
        if (rowCount > 0) {
            final int height = 40 + rowCount * this.attachmentPanel.updateRowHeight();
            if (this.attachmentPanel.getHeight() != height) {
                this.attachmentPanel.setPreferredSize(new Dimension(this.detailPane.getWidth() - 10, height));
                this.attachmentPanel.revalidate();
                this.revalidate();
            }
            // Re-render the notes once attachments they refer to are available
            if (this.htmlEditorKit.referencesAttachments && this.htmlEditorKit.attachments == null) {
                final FieldEntry notes = this.task.getField(1);
                if (notes != null) {
                    this.htmlEditorKit.reset();
                    this.htmlEditorKit.attachments = this.attachmentPanel.getAttachments();
                    ((RichTextPane)this.noteHistory).setHtmlContent(((notes != null) ? notes.toString() : null), null, this.htmlEditorKit);
                }
            }
        }
    }
    
    public void actionPerformed(final ActionEvent actionEvent) {
        // "AddAction" is the command of the action the constructor puts on the Add Note button.
        if ("AddAction".equals(actionEvent.getActionCommand())) {
            this.addNote();
        }
    }
    
    /**
     * Builds a paragraph with a bold timestamp followed by the input text, escaped and with its
     * line breaks as br tags, and puts it at the start of the body, so the newest note comes first.
     * The notes are sent as field 14, and the input is cleared once the update call returns.
     */
    final void addNote() {
        // With no task shown there is nothing to attach a note to, so the call does nothing.
        if (this.task == null) {
            return;
        }
        // The & is replaced first. Replacing it after < and > would turn the &lt; and &gt;
        // produced by those replacements into &amp;lt; and &amp;gt;.
        final String note = "<p style=\"margin-top: 0\"><b>" + LocaleUtils.getTimestampFormat().format(Calendar.getInstance().getTime()) + "</b><br>" + this.noteInput.getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "<br><br></p>";
        String notesHtml = "";
        final FieldEntry notes = this.task.getField(1);
        if (notes != null) {
            notesHtml = notes.toString();
        }
        this.controller.updateTasks(new ListItem[] { this.task }, this.insertNoteIntoHtml(notesHtml, note), 14, this);
        this.noteInput.setText("");
    }
    
    /**
     * Loads the HTML into a throwaway pane whose kit only normalizes, then reads it back. getText
     * returns the kit's full serialization of the parsed document, which insertNoteIntoHtml
     * searches again for a body tag.
     */
    private static String normalizeHtml(final String html) {
        final RichTextPane editorPane = new RichTextPane();
        final NoteHtmlEditorKit editorKit = new NoteHtmlEditorKit();
        editorKit.normalizeOnly = true;
        editorPane.setEditorKit(editorKit);
        editorPane.setText(html);
        return editorPane.getText();
    }
    
    /**
     * Finds where the body content starts and splices the note in there, so it comes before all
     * existing notes. Input without a body tag, such as an empty string, is normalized first and
     * searched again. If there is still no body, the note is simply placed in front of the whole
     * string.
     */
    private String insertNoteIntoHtml(final String notesHtml, final String note) {
        int insertIndex = HtmlScanner.findTagContentStart(notesHtml, 0, false, true, new HTML.Tag[] { HTML.Tag.BODY });
        String normalizeHtml;
        if (insertIndex == -1) {
            normalizeHtml = normalizeHtml(notesHtml);
            insertIndex = HtmlScanner.findTagContentStart(normalizeHtml, 0, false, true, new HTML.Tag[] { HTML.Tag.BODY });
        }
        else {
            normalizeHtml = notesHtml;
        }
        String result;
        if (insertIndex != -1) {
            result = normalizeHtml.substring(0, insertIndex) + note + normalizeHtml.substring(insertIndex, normalizeHtml.length());
        }
        else {
            result = note + normalizeHtml;
        }
        return result;
    }
    
    /**
     * Each kind of edit to the note input recomputes the Add button state.
     */
    public void insertUpdate(final DocumentEvent documentEvent) {
        this.updateAddButton();
    }
    
    public void removeUpdate(final DocumentEvent documentEvent) {
        this.updateAddButton();
    }
    
    public void changedUpdate(final DocumentEvent documentEvent) {
        this.updateAddButton();
    }
    
    /**
     * A note needs a shown task that is not read-only and an input of at least one character.
     * Input made only of whitespace still counts.
     */
    private void updateAddButton() {
        this.addNoteButton.setEnabled(this.task != null && !this.task.isReadOnly() && this.noteInput.getDocument().getLength() > 0);
    }
}
