/*
 * Prints the task table exactly as it is shown on screen, through a dialog with an
 * information-only General tab and the shared Page Setup tab. prepareDocument only creates an
 * empty document from the page settings. doOk fills that document by building a page table from
 * the on-screen JTable, then prints it. Printing is gated by a user preference check in doOk, and
 * a failed check makes doOk return false.
 */
package task.print;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.uvc.core.AbstractApplication;
import com.uvc.widgets.BasePanel;
import com.uvc.utils.LocaleUtils;

import table.page.builder.TaskTableBuilder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.print.PageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import printing.PrintPanelBase;

import resources.LocaleResources;

public class TaskTablePrintPane extends PrintPanelBase {
    private ResourceBundle taskLocale = LocaleResources.getBundle("Resources/Task/LocaleInfo");
    private AbstractApplication app;
	private JTabbedPane tabs;
	private JPanel generalPanel;
	/**
	 * The on-screen table whose contents TaskTableBuilder copies when printing.
	 */
	private JTable taskTable;
	private JLabel hintLabel;
	private ButtonGroup tableGroup;
	private ButtonGroup listGroup;
    
	/**
	 * Constructor.
	 *
	 * @param	app			the application.
	 * @param	props		the properties.
	 * @param	taskTable	the taskTable.
	 */
	public TaskTablePrintPane (AbstractApplication app, Properties props, JTable taskTable, boolean bDefaultPanel) {
		this.app = app;
		this.bDefaultPanel = bDefaultPanel;
		printProperties = props;
        this.taskTable = taskTable;
    }

	private void buildComponents() {
		tableGroup = new ButtonGroup();
        listGroup = new ButtonGroup();
        tabs = new JTabbedPane();
        generalPanel = new BasePanel();
        hintLabel = new JLabel();
        
        setLayout(new BorderLayout());
        
        generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        
        hintLabel.setText(taskLocale.getString("This_shows_the_tasks_as_listed_on_your_screen"));
        generalPanel.add(hintLabel);
        
        tabs.addTab(taskLocale.getString("General"), generalPanel);
        
        add(tabs, BorderLayout.CENTER);
	}
	
	/**
	 * Initializes the components.
	 */
	protected void initializeComponents () {
		buildComponents ();
		      
		String panelId = getPanelId ();
		// Same header rule as the detail pane: a missing header, or one equal to the localized
		// Task Table List title, becomes empty before initPageSetup.
		if ((printProperties.getProperty(panelId+".Header")==null)||
			(printProperties.getProperty(panelId+".Header").equals(taskLocale.getString ("Task_Table_List"))))
				printProperties.setProperty(panelId+".Header", "");
		initPageSetup (panelId, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);
        
        tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);
        applyComponentOrientation (parentDialog.getComponentOrientation ());
        validate ();
    }

  /**
   * Prepares the document and returns it
   * for printing.
   *
   * @param	parent	the parent window.
   * @param	format	the page format.
   */
    public Object prepareDocument (Object parent, PageFormat format) {
		// No content is added here; doOk writes the table into this document before printing.
		return createDocument (parent, false, pageSetupPanel.getPageSettings (), null);
    }

    public boolean doOk (boolean bPrint) {

		// A false answer from isGoldUser makes doOk return false before anything else happens, for
		// both the store and the print calls.
		if (!app.getUserPreferenceData ().isGoldUser("GOLD1", true, null, parentDialog))
			return false;
    
		if (!bPrint)
			return true;
	
		JCFlow flow;
		JCPageTable table;
			
		flow = new JCFlow (document);
		// The table is built from the live JTable, its header gets a 2-point line, and it is
		// styled like the other printed tables and written into the flow before printPages runs.
		table = TaskTableBuilder.buildTable(document, taskTable, true);
		table.setHeaderBorder (JCDrawStyle.LINE_2POINT);
		applyTableStyle (table, flow.getCurrentFrame (), flow.getCurrentTextStyle());
		flow.print (table);
		
		printPages ();
		return true;
	
    }
    
    /**
     * The static id prefixes this panel's property keys, for example "TaskTablePrintPanel.Header".
     */
    public static String getPanelId () {
    
        return "TaskTablePrintPanel";
    }
    
	/**
	 * get the title.
	 *
	 * @return the assigned title
	 */
	public String getTitle () {
	
		return taskLocale.getString ("Tasks\\Task_Table_List");
	}
}
