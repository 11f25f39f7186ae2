/*
 * Builds the options panel for printing a task list and turns the chosen tasks into a paged
 * document. The constructor only stores the caller's data. initializeComponents builds a General
 * tab and a Page Setup tab: the General tab has a print-range radio group and a search-filter
 * checkbox. prepareDocument reads those controls, so the components must be built first. It
 * fetches tasks from the module cache, drops those outside the chosen range or the search filter,
 * and prints one headed table per run of tasks sharing an owner. doOk prints the pages only when
 * the dialog is confirmed.
 */
package task.print;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface;
import com.uvc.data.UserInfoData;
import com.uvc.ui.GraphicsUtils;
import com.uvc.widgets.BasePanel;
import com.uvc.gui.StyledCheckBox;
import com.uvc.gui.StyledRadioButton;
import com.uvc.module.ModuleCacheInterface;
import com.uvc.module.ModuleUtils;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import printing.PrintPanelBase;
import resources.LocaleResources;
import common.data.TaskData;

public class TaskPrintPanel extends PrintPanelBase {
   /**
    * Holds the seven range buttons so that selecting one deselects the others.
    */
   private ButtonGroup rangeGroup;
   private ButtonGroup secondGroup;
   private JTabbedPane tabbedPane;
   private JPanel generalPanel;
   private JPanel descriptionPanel;
   private JLabel descriptionLabel;
   private JPanel rangePanel;
   private JCheckBox searchFilterCheckBox;
   private JRadioButton selectedTasksButton;
   private JRadioButton activeTasksButton;
   private JRadioButton allTasksButton;
   private JRadioButton activeOnHoldButton;
   private JRadioButton nextSevenDaysButton;
   private JRadioButton overdueButton;
   private JRadioButton completedButton;
   private AbstractApplication application;
   private ResourceBundle resources;
   private ModuleCacheInterface moduleCache;
   private GlobalPoolInterface globalPool;
   /**
    * Zero picks the Tasks title and also merges in items from the module item handlers when
    * printing; any other value picks the Project title.
    */
   private int listMode;
   /**
    * Index of the rangePanel child selected at start-up, in the order the buttons are added: 0
    * Active, 1 All, 2 Active + On hold, 3 Next 7 days, 4 Overdue, 5 Completed, 6 Selected.
    */
   private int initialRange;
   private List users;
   /**
    * When null or empty, the Selected Tasks option is disabled unless selectionOnly forces it.
    */
   private TaskData[] selectedTasks;
   private UserInfoData[] userInfos;
   private ImageIcon alarmIcon;
   private ImageIcon repeatIcon;
   /**
    * When true, only the Selected Tasks range is offered and the search filter is hidden.
    */
   private boolean selectionOnly;

   /**
    * Only stores its arguments; no widgets exist until initializeComponents runs. printProperties
    * and bDefaultPanel are fields inherited from the base panel.
    */
   public TaskPrintPanel(GlobalPoolInterface globalPool, AbstractApplication application, Properties settings, List users, UserInfoData[] userInfos, ModuleCacheInterface moduleCache, int initialRange, int listMode, TaskData[] selectedTasks, boolean selectionOnly, boolean bDefaultPanel) {
      this.resources = LocaleResources.getBundle("Resources/Task/LocaleInfo");
      this.globalPool = globalPool;
      this.application = application;
      this.users = users;
      this.userInfos = userInfos;
      this.moduleCache = moduleCache;
      this.initialRange = initialRange;
      this.bDefaultPanel = bDefaultPanel;
      this.selectionOnly = selectionOnly;
      this.selectedTasks = selectedTasks;
      this.printProperties = settings;
      this.listMode = listMode;
   }

   /**
    * Creates and lays out the General tab; initializeComponents then adjusts borders, visibility
    * and selection on top of this.
    */
   private void initComponents() {
      this.rangeGroup = new ButtonGroup();
      this.secondGroup = new ButtonGroup();
      this.tabbedPane = new JTabbedPane();
      this.generalPanel = new BasePanel();
      this.descriptionPanel = new BasePanel();
      this.descriptionLabel = new JLabel();
      this.rangePanel = new BasePanel();
      this.activeTasksButton = new StyledRadioButton();
      this.allTasksButton = new StyledRadioButton();
      this.activeOnHoldButton = new StyledRadioButton();
      this.nextSevenDaysButton = new StyledRadioButton();
      this.overdueButton = new StyledRadioButton();
      this.completedButton = new StyledRadioButton();
      this.selectedTasksButton = new StyledRadioButton();
      this.searchFilterCheckBox = new StyledCheckBox();
      this.setLayout(new BorderLayout());
      // FlowLayout.LEADING follows the component orientation applied later.
      this.generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
      // Zero rows with one column lets the grid grow one row per added label.
      this.descriptionPanel.setLayout(new GridLayout(0, 1, 0, 5));
      this.descriptionLabel.setText(this.resources.getString("This_shows_the_tasks_as_listed_on_your_screen"));
      this.descriptionPanel.add(this.descriptionLabel);
      this.generalPanel.add(this.descriptionPanel);
      this.rangePanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 5, 10));
      this.rangePanel.setPreferredSize(new Dimension(440, 140));
      // Three rows with columns computed from the child count, so the seven buttons fill three
      // columns (ceil(7 / 3) = 3).
      this.rangePanel.setLayout(new GridLayout(3, 0));
      // The add order below fixes each button's child index, which initialRange relies on.
      this.rangeGroup.add(this.activeTasksButton);
      this.activeTasksButton.setSelected(true);
      this.activeTasksButton.setText(this.resources.getString("Active_tasks"));
      this.rangePanel.add(this.activeTasksButton);
      this.rangeGroup.add(this.allTasksButton);
      this.allTasksButton.setText(this.resources.getString("All_tasks"));
      this.rangePanel.add(this.allTasksButton);
      this.rangeGroup.add(this.activeOnHoldButton);
      this.activeOnHoldButton.setText(this.resources.getString("Active_+_On_hold"));
      this.rangePanel.add(this.activeOnHoldButton);
      this.rangeGroup.add(this.nextSevenDaysButton);
      this.nextSevenDaysButton.setText(this.resources.getString("Next_7_days"));
      this.rangePanel.add(this.nextSevenDaysButton);
      this.rangeGroup.add(this.overdueButton);
      this.overdueButton.setText(this.resources.getString("Overdue_task"));
      this.rangePanel.add(this.overdueButton);
      this.rangeGroup.add(this.completedButton);
      this.completedButton.setText(this.resources.getString("Completed_task"));
      this.rangePanel.add(this.completedButton);
      this.rangeGroup.add(this.selectedTasksButton);
      this.selectedTasksButton.setText(this.resources.getString("Selected_Tasks"));
      this.rangePanel.add(this.selectedTasksButton);
      this.generalPanel.add(this.rangePanel);
      this.searchFilterCheckBox.setSelected(true);
      this.searchFilterCheckBox.setText(this.resources.getString("Apply_Current_Search_Filter"));
      this.generalPanel.add(this.searchFilterCheckBox);
      this.tabbedPane.addTab(this.resources.getString("General"), this.generalPanel);
      this.add(this.tabbedPane, "Center");
   }

   /**
    * Builds the components, clears a default header, sets up the page-setup tab and applies the
    * selectionOnly or initialRange choice.
    */
   protected void initializeComponents() {
      this.initComponents();
      String panelName = getPanelName();
      // A missing header, or one equal to the localized default Task List text, is reset to empty
      // under the key "TaskPrintPanel.Header".
      if(this.printProperties.getProperty(panelName + ".Header") == null || this.printProperties.getProperty(panelName + ".Header").equals(this.resources.getString("Task_List"))) {
         this.printProperties.setProperty(panelName + ".Header", "");
      }

      this.initPageSetup(panelName, true, "", "Letter", false, 0.25D, 0.5D, 0.5D, 0.5D);
      // Replaces the plain border set in initComponents with a titled one that keeps the same
      // inner insets.
      this.rangePanel.setBorder(new CompoundBorder(new TitledBorder(this.resources.getString("Print_Range")), new EmptyBorder(new Insets(0, 10, 5, 10))));
      this.alarmIcon = new ImageIcon(this.getClass().getResource("/Icons/alarm.gif"));
      this.repeatIcon = new ImageIcon(this.getClass().getResource("/Icons/Repeat.gif"));
      // Unticking as well as hiding matters: prepareDocument reads the checkbox state even when it
      // cannot be seen.
      if(this.selectionOnly) {
         this.searchFilterCheckBox.setVisible(false);
         this.searchFilterCheckBox.setSelected(false);
      }

      if(this.selectionOnly) {
         this.activeTasksButton.setEnabled(false);
         this.allTasksButton.setEnabled(false);
         this.activeOnHoldButton.setEnabled(false);
         this.nextSevenDaysButton.setEnabled(false);
         this.overdueButton.setEnabled(false);
         this.completedButton.setEnabled(false);
         this.selectedTasksButton.setSelected(true);
      } else {
         ((JRadioButton)this.rangePanel.getComponent(this.initialRange)).setSelected(true);
         if(this.selectedTasks == null || this.selectedTasks.length == 0) {
            this.selectedTasksButton.setEnabled(false);
         }
      }

      this.tabbedPane.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), this.pageSetupPanel);
      // Mirrors the dialog's left-to-right or right-to-left orientation onto every child, which
      // the LEADING flow alignment follows.
      this.applyComponentOrientation(this.parentDialog.getComponentOrientation());
      this.validate();
   }

   /**
    * Returns the document built by createDocument, filled with one owner heading and task table
    * per owner run.
    */
   public Object prepareDocument(Object printJob, PageFormat pageFormat) {
      this.createDocument(printJob, false, this.pageSetupPanel.getPageSettings(), null);
      JCFlow flow = new JCFlow(this.document);
      // Widths in inches, 9.2 in total. Column 0 holds the check and alarm icons, 1 the subject, 2
      // the repeat icon and start date, 3 the due date, 4 the priority and 5 the status.
      double[] columnWidths = new double[]{0.7D, 3.5D, 1.5D, 1.5D, 1.0D, 1.0D};
      // Starting at -1 makes the first task open a new owner block unless its user code is itself
      // -1.
      int currentOwner = -1;
      List taskList;
      // Selected mode fetches only the passed-in tasks; otherwise the cache is asked for all task
      // data.
      if(this.selectedTasksButton.isSelected()) {
         taskList = this.moduleCache.getModuleDataVector(ApplicationInterface.ModuleType.TASK, this.selectedTasks, null);
      } else {
         taskList = this.moduleCache.getModuleDataVector(ApplicationInterface.ModuleType.TASK, Boolean.TRUE, null);
         if(this.listMode == 0) {
            ModuleUtils.populateModuleDataVector(taskList, ApplicationInterface.ModuleType.TASK, this.application.getModuleItemHandlers(5), Boolean.TRUE, null);
         }
      }

      DateFormat dateFormat = LocaleUtils.getDateFormat(DateFormat.MEDIUM);
      Image openImage = GraphicsUtils.getCheckImage(false);
      Image doneImage = GraphicsUtils.getCheckImage(true);
      // Cloned so that changing the alignment below leaves the shared NORMAL and HEADING_BOLD
      // styles untouched.
      JCTextStyle cellStyle = (JCTextStyle)JCTextStyle.NORMAL.clone();
      JCTextStyle headerStyle = (JCTextStyle)JCTextStyle.HEADING_BOLD.clone();
      headerStyle.setAlignment(4);
      headerStyle.makeImmutable();
      JCPageTable table = null;
      // Maps the chosen button to the scope passed to isDueOn: Active 0, Active + On hold 2, Next
      // 7 days 3, Overdue 4, Completed 5. All tasks and Selected Tasks both keep the default of 1.
      int scope = 1;
      if(this.activeTasksButton.isSelected()) {
         scope = 0;
      } else if(this.activeOnHoldButton.isSelected()) {
         scope = 2;
      } else if(this.nextSevenDaysButton.isSelected()) {
         scope = 3;
      } else if(this.overdueButton.isSelected()) {
         scope = 4;
      } else if(this.completedButton.isSelected()) {
         scope = 5;
      }

      Calendar now = Calendar.getInstance();
      // The time is dropped. For example,
      // 14:30 today becomes 00:00 today.
      Date today = (new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))).getTime();
      int row = 0;

      for(TaskData task : (List<TaskData>)taskList) {
         // Skips a task outside the scope. Outside selected mode, it also skips one the cache does
         // not find when the filter box is ticked.
         if(!task.isDueOn(scope, today) || !this.selectedTasksButton.isSelected() && this.searchFilterCheckBox.isSelected() && !this.moduleCache.isDataFound(ApplicationInterface.ModuleType.TASK, task)) {
            continue;
         }

         // Each owner gets a heading with the owner's name and a table of its own
         if(currentOwner != task.getUserCode()) {
            // Flushes the finished table of the previous owner before starting the next one.
            if(table != null) {
               flow.print(table);
               flow.newParagraph();
            }

            row = 0;
            currentOwner = task.getUserCode();
            // With no user list, no heading or line break is printed. With a list but no matching
            // user code, only the line break is printed.
            if(this.users != null) {
               for(UserInfoData user : (List<UserInfoData>)this.users) {
                  if(user.getUserCode() == task.getUserCode()) {
                     flow.print(user.getFullName());
                     break;
                  }
               }

               flow.newLine();
            }

            table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, columnWidths));
            table.setHeaderBorder(JCDrawStyle.LINE_2POINT);
            // Column 0 gets no header text; it only holds the icons.
            JCPageTable headers = table.createHeaders();
            this.applyTableStyle(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());

            try {
               headers.getCellFrame(0, 1).print(headerStyle, this.resources.getString("Subject"));
               headers.getCellFrame(0, 2).print(headerStyle, this.resources.getString("Start_Date"));
               headers.getCellFrame(0, 3).print(headerStyle, this.resources.getString("Due_Date"));
               headers.getCellFrame(0, 4).print(headerStyle, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Priority"));
               headers.getCellFrame(0, 5).print(headerStyle, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Status"));
            } catch (EndOfFrameException ignored) {
               ;
            }
         }

         // Any exception stops filling the rest of this row's cells, but the row still counts.
         try {
            JCFrame cellFrame = table.getCellFrame(row, 0);
            // Status 1 shows the done check image; every other status shows the open one.
            if(task.status == 1) {
               cellFrame.embedImage(JCTextStyle.NORMAL, doneImage);
            } else {
               cellFrame.embedImage(JCTextStyle.NORMAL, openImage);
            }

            if(task.reminder > 0) {
               cellFrame.embedIcon(JCTextStyle.NORMAL, this.alarmIcon);
            }

            table.getCellFrame(row, 1).print(cellStyle, task.toString());
            cellFrame = table.getCellFrame(row, 2);
            if(task.recurrenceType > 0) {
               cellFrame.embedIcon(JCTextStyle.NORMAL, this.repeatIcon);
            }

            if(task.getStartDate() != null) {
               cellFrame.print(cellStyle, dateFormat.format(task.getStartDate()));
            }
            if(task.getDueDate() != null) {
               table.getCellFrame(row, 3).print(cellStyle, dateFormat.format(task.getDueDate()));
            }

            cellFrame = table.getCellFrame(row, 4);
            // A priority at or past the end of the localized array leaves the cell empty instead
            // of indexing out of range.
            if(task.priority < LocaleResources.getStringArray("TaskPriorityText").length) {
               cellFrame.print(cellStyle, LocaleResources.getStringArray("TaskPriorityText")[task.priority]);
            }

            cellFrame = table.getCellFrame(row, 5);
            if(task.status < LocaleResources.getStringArray("TaskStatusText").length) {
               cellFrame.print(cellStyle, LocaleResources.getStringArray("TaskStatusText")[task.status]);
            }
         } catch (Exception ignored) {
            ;
         }

         // Advances even when the try block failed, so the next task never overwrites a partly
         // printed row.
         ++row;
      }

      // Prints the last owner's table, which no later owner change will flush; with no matching
      // tasks, the document holds no table.
      if(table != null) {
         flow.print(table);
      }

      return this.document;
   }

   /**
    * Reports true whether or not printing happens; pages are printed only when confirmed.
    */
   public boolean doOk(boolean confirmed) {
      if(!confirmed) {
         return true;
      } else {
         this.printPages();
         return true;
      }
   }

   /**
    * Static so that it can serve as the property-key prefix before an instance is fully set up.
    */
   public static String getPanelName() {
      return "TaskPrintPanel";
   }

   public String getTitle() {
      return this.listMode == 0?this.resources.getString("Tasks\\Task_List"):this.resources.getString("Project\\Task_List");
   }
}
