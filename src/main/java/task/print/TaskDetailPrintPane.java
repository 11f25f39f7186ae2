/*
 * Builds and prints a detailed page for each task chosen in a print dialog. The constructor only
 * stores the data sources and the caller's range choice. initializeComponents builds the General
 * tab, with a new-page option, seven range buttons and a search-filter option, and then adds the
 * shared Page Setup tab. prepareDocument reads those controls, fetches the task list from the
 * module cache, and writes one bordered table per task, followed by its notes, into the base
 * class's document through a JCFlow. doOk either stores the new-page choice or prints the pages.
 */
package task.print;

import common.CustomFieldUtils;
import common.CustomField;
import common.fields.FieldEntry;
import common.data.TaskData;
import shared.format.WorkFormat;

import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.UserInfoData;
import com.uvc.widgets.BasePanel;
import com.uvc.gui.StyledCheckBox;
import com.uvc.gui.StyledRadioButton;
import com.uvc.editor.RichTextEditor;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleUtils;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import printing.PrintPanelBase;

import resources.LocaleResources;

import org.w3c.dom.Document;

public class TaskDetailPrintPane extends PrintPanelBase {
	private AbstractApplication app;
	private GlobalPoolInterface globalPool;
	/**
	 * Copied from the new-page check box only when doOk is called with false, and copied back into
	 * the check box by initializeComponents; prepareDocument reads this field, not the check box.
	 */
	private boolean newPageAfterEach;
	private ModuleCacheInterface moduleCache;
	/**
	 * Tasks chosen by the caller; when non-empty they are preselected as the range, and they are
	 * what prepareDocument prints in Selected mode.
	 */
	private TaskData[] tasks;
	private UserInfoData[] users;
	/**
	 * Index into rangePanel's children, used to preselect a range button when the pane is not
	 * restricted and no tasks were given: 0 Active, 1 All, 2 Active + On hold, 3 Next 7 days, 4
	 * Overdue, 5 Completed, 6 Selected, following the order in which buildComponents adds the
	 * buttons.
	 */
	private int filterIndex;
    /**
     * When true, every range button except Selected is disabled and the search-filter option is
     * hidden and cleared, so only the given tasks print.
     */
    private boolean restricted;
    /**
     * 0 selects the Tasks title and the extra populateModuleDataVector step in prepareDocument;
     * any other value gives the Project title.
     */
    private int moduleType;
    /**
     * Users searched by user code to find each task's owner name; when null, no Owner line is
     * printed.
     */
    private List owners;
	private ResourceBundle taskLocale = LocaleResources.getBundle("Resources/Task/LocaleInfo");
	private ResourceBundle mainLocale = LocaleResources.getBundle("Resources/MainPackage/LocaleInfo");
	/**
	 * Reassigned for every printed task in prepareDocument and read by printField, so printField
	 * depends on the styles set for the current task.
	 */
	private JCTextStyle boldStyle = null;
	private JCTextStyle normalStyle = null;
	private ButtonGroup filterGroup;
	private JRadioButton onHoldRadio;
	private JRadioButton activeRadio;
	private JCheckBox applyFilterCheck;
	private JRadioButton completedRadio;
	private JCheckBox newPageCheck;
	private JRadioButton next7DaysRadio;
	private JRadioButton overdueRadio;
	private JPanel generalPanel;
	private JPanel optionsPanel;
	private JRadioButton selectedRadio;
	private JRadioButton allRadio;
	private JPanel rangePanel;
	private JTabbedPane tabs;
    
	/**
	 * Constructor.
	 *
	 * @param	globalPool	the global pool.
	 * @param	app			the application.
	 * @param	props		the properties.
	 * @param	owners		the owners data.
	 * @param	users		the users.
	 * @param	dataCache	the module data cache.
	 * @param	filter		the current filter
	 * @param	type		the type ( task or project ).
	 * @param	selectedTasks	the selected Tasks.
	 * @param	bRestricted		true to print only the selected tasks.
	 */
	public TaskDetailPrintPane (GlobalPoolInterface globalPool, AbstractApplication app, Properties props, List owners, UserInfoData[] users, ModuleCacheInterface dataCache, int filter, int type,  TaskData[] selectedTasks, boolean bRestricted, boolean bDefaultPanel) {
		// Only stores the arguments; no Swing component exists until initializeComponents calls
		// buildComponents.
		this.globalPool = globalPool;
		this.app = app;
		this.owners = owners;
		this.users = users;
		this.moduleCache = dataCache;
		this.filterIndex = filter;
		this.restricted = bRestricted;
		this.tasks = selectedTasks;
		printProperties = props;
		this.bDefaultPanel = bDefaultPanel;
		this.moduleType = type;
	}
	
	/**
	 * Creates every control and lays out the General tab; initializeComponents later adds the Page
	 * Setup tab and applies the restriction and preselection rules.
	 */
	private void buildComponents() {
		filterGroup = new ButtonGroup();
        tabs = new JTabbedPane();
        generalPanel = new BasePanel();
        optionsPanel = new BasePanel();
        newPageCheck = new StyledCheckBox();
        rangePanel = new BasePanel();
        activeRadio = new StyledRadioButton();
        allRadio = new StyledRadioButton();
        onHoldRadio = new StyledRadioButton();
        next7DaysRadio = new StyledRadioButton();
        overdueRadio = new StyledRadioButton();
        completedRadio = new StyledRadioButton();
        selectedRadio = new StyledRadioButton();
        applyFilterCheck = new StyledCheckBox();
        
        setLayout(new BorderLayout());
        
        generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        
        // Zero rows and one column, so each option gets its own row however many are added.
        optionsPanel.setLayout(new GridLayout(0, 1, 0, 5));
        
        newPageCheck.setText(taskLocale.getString("New_page_after_each_task"));
        optionsPanel.add(newPageCheck);
        
        generalPanel.add(optionsPanel);
        
        rangePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
        rangePanel.setPreferredSize(new Dimension(440, 140));
        // Three fixed rows, with the column count derived from the number of children: the seven
        // range buttons fill (7 + 3 - 1) / 3 = 3 columns.
        rangePanel.setLayout(new GridLayout(3, 0));
        
        // All seven range buttons share filterGroup, so selecting one clears the others, and their
        // add order fixes the child indexes that filterIndex refers to.
        filterGroup.add(activeRadio);
        
        // Active stays the default only until initializeComponents selects another button.
        activeRadio.setSelected(true);
        activeRadio.setText(taskLocale.getString("Active_tasks"));
        rangePanel.add(activeRadio);
        
        filterGroup.add(allRadio);

        allRadio.setText(taskLocale.getString("All_tasks"));
        rangePanel.add(allRadio);
        
        filterGroup.add(onHoldRadio);
        
        onHoldRadio.setText(taskLocale.getString("Active_+_On_hold"));
        rangePanel.add(onHoldRadio);
        
        filterGroup.add(next7DaysRadio);
        
        next7DaysRadio.setText(taskLocale.getString("Next_7_days"));
        rangePanel.add(next7DaysRadio);
        
        filterGroup.add(overdueRadio);
        
        overdueRadio.setText(taskLocale.getString("Overdue_task"));
        rangePanel.add(overdueRadio);
        
        filterGroup.add(completedRadio);

        completedRadio.setText(taskLocale.getString("Completed_task"));
        rangePanel.add(completedRadio);
        
        filterGroup.add(selectedRadio);
        
        selectedRadio.setText(taskLocale.getString("Selected_Tasks"));
        rangePanel.add(selectedRadio);
        
        generalPanel.add(rangePanel);
        
        // On by default; outside Selected mode, prepareDocument then prints only the tasks that
        // the module cache reports as matching the current search.
        applyFilterCheck.setSelected(true);
        applyFilterCheck.setText(taskLocale.getString("Apply_Current_Search_Filter"));
        generalPanel.add(applyFilterCheck);
        
        tabs.addTab(taskLocale.getString("General"), generalPanel);
        
        add(tabs, BorderLayout.CENTER);
	}
	
	/**
	 * Initializes the Task panel's components.
	 */
	protected void initializeComponents () {
		  // Must run first, because every later step uses controls that buildComponents creates.
		  buildComponents ();
			
		  String panelId = getPanelId ();
		  // A stored header that is missing, or still equal to the localized Task Detail title, is
		  // replaced by an empty string before initPageSetup reads this panel's settings.
		  if ((printProperties.getProperty (panelId+".Header")==null)||
			      (printProperties.getProperty (panelId+".Header").equals (taskLocale.getString ("Task_Detail")))) {
			      		printProperties.setProperty (panelId+".Header", "");
		  }
		  initPageSetup (panelId, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);

		  // Replaces the plain empty border set in buildComponents with a titled border that keeps
		  // the same insets.
		  rangePanel.setBorder(new CompoundBorder(new TitledBorder(taskLocale.getString ("Print_Range")), new EmptyBorder(new Insets(0, 10, 5, 10))));

		  // Unchecking matters as well as hiding, because prepareDocument reads the check box
		  // state even when the box is invisible.
		  if (restricted)
		  {
			  applyFilterCheck.setVisible(false);
			  applyFilterCheck.setSelected(false);
		  }
		  
		  if (restricted)
		  {
		        activeRadio.setEnabled(false);
		        allRadio.setEnabled(false);
		        onHoldRadio.setEnabled(false);
		        next7DaysRadio.setEnabled(false);
		        overdueRadio.setEnabled(false);
		        completedRadio.setEnabled(false);
			    selectedRadio.setSelected(true);		  
		  }
		  else if ( (tasks!=null) && (tasks.length>0) )
		  {
			  // When tasks were given and the pane is not restricted, Selected is preselected
			  // whatever filterIndex says.
			  selectedRadio.setSelected(true);		  
		  }
		  else
		  {
			  ((JRadioButton)rangePanel.getComponent(filterIndex)).setSelected(true);
			  // This branch is reached only when tasks is null or empty, so here Selected is
			  // disabled and the caller's range from filterIndex stays selected.
			  if ( (tasks==null) || (tasks.length==0) )
			    selectedRadio.setEnabled(false);		  
		  }
		  
		  // Added after General, so Page Setup is the second tab.
		  tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);
		  newPageCheck.setSelected(newPageAfterEach);
		  // Applies the parent dialog's orientation to the whole pane, so right-to-left locales
		  // get a mirrored layout.
		  applyComponentOrientation(parentDialog.getComponentOrientation());
		  validate();
  }
  
  /**
   * Prints the String in the frame.
   *
   * @param   frame   the display frame.
   * @param   label   the label.
   * @param   text    the text.
   * @param	bleft2Right	true if write the string from the left to the right
   */
    protected void printField (JCFrame frame, String label, String text, boolean bleft2Right) {
		// Prints one label and value line with the bold and normal styles that prepareDocument set
		// for the current task; the tab stops that place the value live in normalStyle.
		printLabelValue (frame, label, text , boldStyle, normalStyle, bleft2Right);
    }
    
  /**
   * Prepares the Task Detail document and returns it
   * for printing.
   *
   * @param	parent	the parent window.
   * @param	format	the page format.
   */
    public Object prepareDocument (Object parent, PageFormat format) {
		// Starts a fresh document in the base class, using the page settings from the Page Setup
		// tab.
		createDocument (parent, false, pageSetupPanel.getPageSettings (), null);

		// The flow writes into the document in sequence: each task's table, then its notes.
		JCFlow flow = new JCFlow (document);
			
		List vec;
		// In Selected mode the cache returns exactly the caller's tasks; otherwise all task data
		// is fetched, and for the Tasks module (type 0) the list is further filled through the
		// application's item handlers.
		if (selectedRadio.isSelected())
			vec = moduleCache.getModuleDataVector(ApplicationInterface.ModuleType.TASK, tasks, null);
		else {
			vec = moduleCache.getModuleDataVector(ApplicationInterface.ModuleType.TASK, true, null);			
			if (moduleType == 0)
				ModuleUtils.populateModuleDataVector(vec, ApplicationInterface.ModuleType.TASK, app.getModuleItemHandlers (5), true, null);			
		}
		
		// Holds the cached custom-field template and the owner and type it was loaded for.
		// Starting both keys at 0 forces a load for the first task with custom fields, since
		// typeImportId is always 1 or 5.
		List customFieldDefaults = null;
		int lastUserCode = 0;
		int lastTypeImportId = 0;

		DateFormat df = LocaleUtils.getDateFormat(DateFormat.FULL);
		DateFormat dt = LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM);
		// One editor is reused for every task's notes, to turn rich text into plain text.
		RichTextEditor noterichEdit = new RichTextEditor ();
		
		// range filter, numbered in the order of the range buttons
		int filter = 1;
		// Both All and Selected leave filter at 1, so isDueOn receives the same value for them.
		if (activeRadio.isSelected())
			filter = 0;
		else if (onHoldRadio.isSelected())
			filter = 2;		
		else if (next7DaysRadio.isSelected())
			filter = 3;		
		else if (overdueRadio.isSelected())
			filter = 4;		
		else if (completedRadio.isSelected())
			filter = 5;		

		// Start of today in local time: any time today becomes today's 00:00. It is passed to
		// isDueOn for the date-based ranges.
		Calendar cal = Calendar.getInstance();
		Date today = new GregorianCalendar (cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE)).getTime();

		Iterator it = vec.iterator();
		while (it.hasNext())
		{
			// Each task runs in its own try block, so an exception from one task is logged and the
			// loop moves on to the next.
			try
			{
				TaskData task = (TaskData)it.next();
				// Tasks outside the chosen range are skipped before anything is written.
				if (!task.isDueOn (filter, today))
					continue;

				// A task prints in Selected mode, or when the search-filter option is off, or when
				// the cache reports that it matches the current search; otherwise it is skipped.
				if ( (selectedRadio.isSelected()) || (!applyFilterCheck.isSelected()) || (moduleCache.isDataFound (ApplicationInterface.ModuleType.TASK, task)) )
				{
					// A one-column table 5 inches wide; its header row holds the task's title and
					// its single body cell receives every field line.
					JCPageTable table = new JCPageTable(document, JCUnit.doublesToMeasures(JCUnit.INCHES, new double[] {5.0}), JCTableStyle.STYLE_1);
					JCPageTable title = table.createHeaders();
					applyTableStyle (table, flow.getCurrentFrame (), flow.getCurrentTextStyle());
					JCFrame cell = title.getCellFrame(0, 0);
					boldStyle = (JCTextStyle)JCTextStyle.HEADING5.clone();
					cell.print(JCTextStyle.HEADING5, task.toString());

					cell = table.getCellFrame(0, 0);
					// Fresh clones for each task keep the tab stops added below from piling up on
					// the shared JCTextStyle constants or across tasks.
					boldStyle = (JCTextStyle)JCTextStyle.BOLD.clone();
					normalStyle = (JCTextStyle)JCTextStyle.NORMAL.clone();

					boolean bleft2Right = LocaleUtils.getComponentOrientation ().isLeftToRight ();
					// Right-to-left locales get two tab stops measured from the cell width (for a
					// 5-inch column, 3.0 and 5.0 inches); left-to-right gets a single tab at 2
					// inches for the value column.
					if (!bleft2Right) {
						boldStyle.setAlignment (3);
						normalStyle.setAlignment (3);
						normalStyle.addTab (2, new JCUnit.Measure (JCUnit.INCHES, cell.getColumnWidth().getAs (JCUnit.INCHES)-2.0));
						normalStyle.addTab (2, new JCUnit.Measure (JCUnit.INCHES, cell.getColumnWidth().getAs (JCUnit.INCHES)));
					}
					else
						normalStyle.addTab (1, new JCUnit.Measure (JCUnit.INCHES, 2.0));

					// taskType 0, 1 and 5 have their own labels; every other value prints as a
					// project task group.
					if (task.taskType == 0)
						printField (cell, taskLocale.getString ("Type:"), taskLocale.getString ("Short_Term_Task"), bleft2Right);
					else if (task.taskType == 1)
						printField (cell, taskLocale.getString ("Type:"), taskLocale.getString ("Long_Term_Task"), bleft2Right);
					else if (task.taskType == 5)
						printField (cell, taskLocale.getString ("Type:"), taskLocale.getString ("Project_Task"), bleft2Right);
					else
						printField (cell, taskLocale.getString ("Type:"), taskLocale.getString ("Project_Task_Group"), bleft2Right);

					// Stays empty when no owner's user code matches, in which case the Owner line
					// is printed with a blank value.
					String ownerName="";
					if (owners != null)
					{
						Iterator iterator = owners.iterator();
						while (iterator.hasNext())
				 		{
				 			UserInfoData userInfo = (UserInfoData)iterator.next();
				 			if (userInfo.getUserCode() == task.getUserCode())
				 			{
				 				ownerName = userInfo.getFullName();
				 				break;
				 			}
				 		}			
							
						printField (cell, taskLocale.getString ("Owner:"), ownerName, bleft2Right);					
					}

					// Used only to test whether the start and due dates carry a time; setTime
					// replaces the initial value before each test.
					Calendar calendar = new GregorianCalendar (1970, 1, 1);
					if (task.getStartDate() != null) {
						calendar.setTime (task.getStartDate());
						// Dates without a time part use the full date format df; dates with a time
						// use dt, which adds a medium time.
						if (Utils.isDateOnly (calendar))
							printField (cell, taskLocale.getString ("Start_Date:"), df.format (task.getStartDate()), bleft2Right);
						else
							printField (cell, taskLocale.getString ("Start_Date:"), dt.format (task.getStartDate()), bleft2Right);	
					}

					if (task.getDueDate() != null) {
						calendar.setTime (task.getDueDate());
						if (Utils.isDateOnly (calendar))
							printField (cell, taskLocale.getString ("End_Date:"), df.format (task.getDueDate()), bleft2Right);
						else
							printField (cell, taskLocale.getString ("End_Date:"), dt.format (task.getDueDate()), bleft2Right);	
					}					

					// The on-hold-until date always uses the date-only format, without the time
					// check.
					if (task.getPatternEndDate() != null) {					
						printField (cell, taskLocale.getString ("On_Hold_Until_Date:"), df.format(task.getPatternEndDate()), bleft2Right);	
					}					

			 		// Priority and status are looked up in localized string arrays and printed
			 		// only when the index is below the array length.
			 		if (task.priority < LocaleResources.getStringArray ("TaskPriorityText").length)
						printField (cell, mainLocale.getString ("Priority:"), LocaleResources.getStringArray ("TaskPriorityText")[task.priority], bleft2Right);
					if (task.status < LocaleResources.getStringArray ("TaskStatusText").length)
                        printField(cell, mainLocale.getString("Status:"), LocaleResources.getStringArray("TaskStatusText")[task.status], bleft2Right);
					// Float's toString gives values such as 50.0, so a task at 50 percent prints
					// as "50.0%".
					printField (cell, taskLocale.getString ("Completed_Percentage:"), new Float (task.getPercentComplete ()).toString () + "%", bleft2Right);
					if (task.getCompletedDate() != null)
						printField (cell, taskLocale.getString ("Completed_Date:"), df.format (task.getCompletedDate()), bleft2Right);	

					// Recipients, categories and linked contacts print only when the raw string is
					// non-empty; for recipients and contacts the resolved names are printed
					// instead of the raw string.
					if ( (task.getRecipients() != null) && (task.getRecipients().length()>0) )
						printField (cell, taskLocale.getString ("Task_Recipients:"), task.getRecipientNames(), bleft2Right);	

					printField (cell, taskLocale.getString ("Total_Work:"), WorkFormat.formatWork(task.totalWork), bleft2Right);	
					printField (cell, taskLocale.getString ("Actual_Work:"), WorkFormat.formatWork(task.actualWork), bleft2Right);	

					if ( (task.getCategories() != null) && (task.getCategories().length()>0) )
						printField (cell, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:"), task.getCategories(), bleft2Right);	
					if ( (task.getLinkedContacts() != null) && (task.getLinkedContacts().length()>0) )
						printField (cell, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:"), task.getLinkedContactNames(), bleft2Right);	

					FieldEntry otherInfo = task.getField(2);
					if (otherInfo != null)
						printField (cell, taskLocale.getString("Created_By:"), otherInfo.toString(), bleft2Right);	

					// Alert details are set off by blank lines and appear only when reminder is
					// above 0.
					if (task.reminder > 0) {
						cell.newLine (boldStyle);

						FieldEntry alertEntry;
						alertEntry = task.getField(15);
						if (alertEntry != null)
							printField (cell, taskLocale.getString ("Alert_Time:"), alertEntry.toString(), bleft2Right);
						alertEntry = task.getField(16);
						if (alertEntry != null)
							printField (cell, taskLocale.getString ("Alert_Sent_Using:"), alertEntry.toString(), bleft2Right);
						
						cell.newLine (boldStyle);
					}

					// Repeat details print only when recurrenceType is positive, framed by blank
					// lines like the alert block.
					if (task.recurrenceType > 0) {
						cell.newLine (boldStyle);

						FieldEntry repeatEntry;
						repeatEntry = task.getField(7);
						if (repeatEntry != null)
							printField (cell, taskLocale.getString ("Repeat:"), repeatEntry.toString(), bleft2Right);
						repeatEntry = task.getField(8);
						if (repeatEntry != null)
							printField (cell, taskLocale.getString ("Stop_Repeat_on:"), repeatEntry.toString(), bleft2Right);
						
						cell.newLine (boldStyle);
					}

			// Tasks with taskType 5 or more use template 5, and others template 1. For example,
			// consecutive tasks from user 7 with types 0 and 1 both use the key (7, 1), so the
			// second task reuses the parsed template.
			if (task.getCustomFieldsXml() != null) {			          

				int typeImportId = 1;
				if (task.taskType >= 5)
					typeImportId = 5;
				
				// reload the custom field template only when owner or type changes
				if ( (task.getUserCode() != lastUserCode) || (typeImportId != lastTypeImportId) )	{	
					customFieldDefaults = CustomFieldUtils.parseTemplate(app.getUserPreferenceData ().getModuleCustomFieldsTemplate(typeImportId, task.getUserCode()));
					lastTypeImportId = typeImportId;
					lastUserCode = task.getUserCode();
				}
			}

			// The template list is reused across tasks, so its values are reset to none first;
			// otherwise values from an earlier task would carry over.
			if ((customFieldDefaults != null) && (task.getCustomFieldsXml() != null)) {
				Iterator itr = customFieldDefaults.iterator();
				while (itr.hasNext()) {
					CustomField field = (CustomField)itr.next();
					field.setValue (null);
				}	
				
				// When parseValues yields null, no custom-field block is printed for this task,
				// although the template values have already been cleared.
				Document doc2 = CustomFieldUtils.parseValues (task.getCustomFieldsXml());
				if (doc2 != null) {
					CustomFieldUtils.applyValues (customFieldDefaults, doc2);
					cell.newLine (boldStyle);

					itr = customFieldDefaults.iterator();
					while (itr.hasNext()) {
						CustomField field = (CustomField)itr.next();
						String value = field.getValue();
						// fields without a value are skipped
						if (value != null)
							printField (cell, field.name, value, bleft2Right);
					}	
				}	
			}
					
					// A blank line closes the cell before the finished table is printed into the
					// flow.
					cell.newLine (boldStyle);
					flow.print(table);	

					// Notes from field 1 print below the table, directly in the flow: a bold
					// label, then the plain text extracted from the rich content through
					// noterichEdit.
					otherInfo = task.getField(1);
					if (otherInfo != null) {
						flow.setCurrentTextStyle (boldStyle);
						flow.print (taskLocale.getString ("Notes:"));
						flow.newLine ();
						flow.setCurrentTextStyle (normalStyle);
						noterichEdit.setContent(otherInfo.toString());
						printText (flow, noterichEdit.getDocument().getText(0, noterichEdit.getDocument().getLength()), false);
					}					
					
					// Each task ends with a new paragraph; a page break follows only when doOk
					// stored the new-page choice as true.
					flow.newParagraph ();

					if (newPageAfterEach)
						flow.newPage ();
				}
			}
			catch (Throwable th)
			{
				// The failure is logged with the pane's name, and the remaining tasks are still
				// processed.
				UVCLogger.log(th, "TaskDetailPrintPane: "+th, true);
			}
		}

        // Returns the document that createDocument set up, now holding every task that was
        // written.
        return document;
    }

    /**
     * With bPrint false, only the new-page choice is stored and the call accepts; with true, the
     * pages are printed. Both paths return true.
     */
    public boolean doOk (boolean bPrint) {

		if (!bPrint) {

            newPageAfterEach = newPageCheck.isSelected ();
            return true;
		}
		
		printPages ();
		return true;
		
    }
    
    /**
     * The static id prefixes this panel's property keys, for example
     * "TaskDetailPrintPanel.Header".
     */
    public static String getPanelId () {
    
        return "TaskDetailPrintPanel";
    }

	/**
	 * get the title.
	 *
	 * @return the assigned title
	 */
	public String getTitle () {
		
		// Type 0 gets the Tasks title; every other type gets the Project title.
		if (moduleType == 0)
			return taskLocale.getString ("Tasks\\Task_Detail");
		return taskLocale.getString ("Project\\Task_Detail");
	}
	
}
