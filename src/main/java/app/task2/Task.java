package app.task2;

import common.ContactHelper;
import common.ContactUtils;
import common.RecipientHelper;
import common.fields.FieldEntry;
import common.fields.FieldList;
import common.items.ListItem;

import app.task.store.FolderTaskStore;

import com.uvc.core.AbstractApplication;
import com.uvc.data.UserInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.services.MessengerModuleInterface.MessageStatus;
import com.uvc.services.MessengerModuleInterface.MessageType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.TimeSpan;
import com.uvc.utils.UVCLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

/**
 * Ordered by start date, then priority, then subject.
 */
public class Task implements Comparable
{
	private AbstractApplication application;
	public TaskData taskData;
	// If recurrence.type is greater than 0, then this is a recurring task
	public ContactHelper recurrence;
	public RecipientHelper reminder;
	/**
	 * Integer user codes loaded by loadRecipients.
	 */
	public ArrayList recipientCodes;
	public int assignerCode;
	public String assignerName;
	public Date localStartDate;
	public Date lastRecurrenceDate;
	public Date previousModified;


	public Task(AbstractApplication application)
	{
		this.application = application;
		taskData = new TaskData();
		recurrence = new ContactHelper();
		reminder = new RecipientHelper();
		recipientCodes = new ArrayList();
	}

	// Checks whether a notification of the given type applies to this task
	public boolean isNotificationDue(int notType, Date prevUpdate, Date utcDate, Date localDate)
	{
		// Any type not listed here returns false.
		switch (notType)
		{
			case 1: 	// Notify of all tasks
				return true;

			case 0:
				// Status 0 only, and either no start date or a start date before utcDate.
				return (taskData.status == 0 && (taskData.startDate == null || utcDate.after(taskData.startDate)));

			case 2:
				return ((taskData.status == 0 || taskData.status == 2) && (taskData.startDate == null || utcDate.after(taskData.startDate)));

			case 3:
				// Overdue measured against the local date, unlike the start checks, which use
				// utcDate.
				return (taskData.status == 0 && taskData.dueDate != null && localDate.after(taskData.dueDate));

			case 4:
				// Overdue already at the previous update.
				return (taskData.status == 0 && taskData.dueDate != null && prevUpdate.after(taskData.dueDate));

			case 5:
				return (this.taskData.status == 1);
		}
		return false;
	}



	// Load task by code; Return TRUE on success
	public boolean loadTask(int taskType, int code, int userCode, int folderCode)
	{
		ResultSetInterface resultSet;
		boolean bReturn;
		
		bReturn = false;
		// Task type 2 maps to store mode 1. Every other value maps to 2.
		resultSet = new FolderTaskStore(1, (taskType == 2 ? 1 : 2), code, folderCode, userCode, application).executeQuery();
		
		if (resultSet != null)
		{
			// Only the first row is read.
			if (resultSet.moveNext()) bReturn = this.readFromResultSet(resultSet);
			resultSet.close();
		}

		if (bReturn == false)
		{
			// After any failed load these string fields are empty rather than null, even if
			// reading stopped partway.
			taskData.taskRecipients = taskData.subject = taskData.contactLinks = taskData.categoryLinks = "";
		}
		return bReturn;
	}

	// Main body for 'Load Task'
	public boolean readFromResultSet(ResultSetInterface resultSet)
	{
		// Reads by 0-based position, so this order must match the select list of FolderTaskStore
		// query 1.
		int index = 0;

		try
		{
			taskData.code = (int) resultSet.getLong(index++);							// Code
			taskData.userCode = (int) resultSet.getLong(index++);						// UserCode
			taskData.parentCode = (int) resultSet.getLong(index++);						// ParentCode
			taskData.taskType = resultSet.getShort(index++); 								// TaskType
			taskData.subject = resultSet.getStringNoNull(index++);						// Subject
			taskData.startDate = resultSet.getDate(index++);								// StartDate
			taskData.dueDate = resultSet.getDate(index++);								// DueDate
			taskData.priority = resultSet.getShort(index++);								// Priority
			taskData.status = resultSet.getShort(index++);								// Status
			taskData.notes = resultSet.getString(index++);								// Notes
			taskData.accessType = resultSet.getShort(index++);							// AccessType
			taskData.completedDate = resultSet.getDate(index++);							// CompletedDate
			taskData.completedPercentage = resultSet.getFloat(index++);					// CompletedPercentage
			taskData.totalWork = (int) resultSet.getLong(index++);						// TotalWork
			taskData.actualWork = (int) resultSet.getLong(index++);						// ActualWork
			taskData.taskRecipients = resultSet.getStringNoNull(index++);				// TaskRecipients	
			taskData.taskGroupCode = (int) resultSet.getLong(index++);					// TaskGroupCode
			taskData.categoryLinks = resultSet.getStringNoNull(index++);				// CategoryLinks
			taskData.contactLinks = resultSet.getStringNoNull(index++);					// ContactLinks
			taskData.customFieldValues = resultSet.getString(index++);					// CustomFieldValues
																						// RecurrenceCode
			this.recurrence.code = resultSet.getLong(index++);
			this.recurrence.type = resultSet.getShort(index++);							// RecurrenceType
			this.recurrence.interval = resultSet.getShort(index++);						// Interval
			this.recurrence.daysOfWeek = resultSet.getShort(index++);					// DaysOfWeek
			this.recurrence.monthOffset = resultSet.getShort(index++);					// MonthOffset
			this.recurrence.hasEndDate = resultSet.getBoolean(index++);					// Has recurrences end date
			this.recurrence.endDate = resultSet.getDate(index++);						// End date of recurrences operation	
																						// ReminderCode
			this.reminder.code = resultSet.getLong(index++);
			this.reminder.type = resultSet.getShort(index++);							// Notify Type
			this.reminder.utcDate = resultSet.getUTCDate(index++); 						// UTCDate
			this.reminder.mobileEnabled = resultSet.getBoolean(index++);				// Enable mobile
			this.reminder.mobileNumber = resultSet.getString(index++);					// Mobile number
			this.reminder.emailEnabled = resultSet.getBoolean(index++);					// Enable email
			this.reminder.emailAddress = resultSet.getString(index++);					// Email Address
			this.reminder.instantMessageEnabled = resultSet.getBoolean(index++);		// Instant Message
			this.assignerName = resultSet.getString(index++);							// AssignerName
			this.assignerCode = (int) resultSet.getLong(index++); 						// Assigner Code
			// A zero assigner means the task's own user assigned it.
			if (this.assignerCode == 0) this.assignerCode = taskData.userCode;			// Set assigner code if not assigned

			this.localStartDate = resultSet.getDate(index++);							// LocalStartDate
			this.lastRecurrenceDate = resultSet.getDate(index++);						// LastRecurrenceDate

																						// Convert server time to local time
			this.localStartDate = this.application.getGlobalPool().convertServerTimeToLocalTime(this.localStartDate).getTime();
			this.lastRecurrenceDate = this.application.getGlobalPool().convertServerTimeToLocalTime(this.lastRecurrenceDate).getTime();

			taskData.onHoldUntilDate = resultSet.getDate(index++);						// OnHoldUntilDate

			taskData.bitFlags = resultSet.getShort(index++);							// BitFlags

			return true;
		}
		catch (Throwable t)
		{
			UVCLogger.log(t, "Task.parseSingleEntry: " + t, false);
			return false;
		}
	}

	public void populateFields(FieldList form)
	{
		ArrayList fields;
		StringBuilder buf;

		fields = new ArrayList();

		if (assignerName != null) fields.add(new FieldEntry(2, assignerName));
		// Reminder fields are shown only when a reminder type is set.
		if (reminder.type > 0)
		{
			fields.add(new FieldEntry(15, reminder.utcDate));

			// This will summarize where recipient want to receive their reminder
			buf = new StringBuilder();
			// Each enabled channel adds an entry followed by a space, so the summary may end with
			// a space or be empty.
			if (reminder.instantMessageEnabled) buf.append(LocaleUtils.getString("Resources/LocaleInfo", "UVC_Instant_Message") + ' ');
			if (reminder.mobileEnabled) buf.append(reminder.mobileNumber + LocaleUtils.getString("Resources/LocaleInfo", "(Mobile)") + ' ');
			if (reminder.emailEnabled) buf.append(reminder.emailAddress + LocaleUtils.getString("Resources/LocaleInfo", "(Email)") + ' ');
			fields.add(new FieldEntry(16, buf.toString()));
		}

		if (recurrence.type > 0) fields.add(new FieldEntry(7, recurrence.describe()));
		if (recurrence.hasEndDate) fields.add(new FieldEntry(8, recurrence.endDate));

		if (taskData.notes != null && taskData.notes.length() > 0) fields.add(new FieldEntry(1, taskData.notes));
		form.setItems(fields);
	}

	// Load the recipients this task was assigned to by the task code
	public void loadRecipients(int taskType, int taskCode, int userCode, int folderCode)
	{
		ResultSetInterface resultSet;

		resultSet = (new FolderTaskStore(4, (taskType == 2 ? 1 : 2), taskCode, folderCode, userCode, application)).executeQuery();
		if (resultSet != null)
		{
			// A row that fails is logged and skipped, and reading goes on. Codes are appended
			// without clearing the list first.
			while (resultSet.moveNext()) try
			{
				int code = (int) resultSet.getLong(0);
				recipientCodes.add(Integer.valueOf(code));
			}
			catch (Throwable t)
			{
				UVCLogger.log(t, "SelectTaskRecipients: " + t, false);
			}
			resultSet.close();
		}
	}

	// The recipients without the task's own user;
	// used by buildRecipientCodes(), buildRecipientNames() and getUnassignedRecipients()
	public UserInfoData[] getOtherRecipients(RecipientRef[] recipients)
	{
		ArrayList otherRecipients;
		UserInfoData user;
		int i;

		if (recipients.length == 0) return new UserInfoData[0];

		otherRecipients = new ArrayList(recipients.length);
		for (i = 0; i < recipients.length; i++)
		{
			// Each RecipientRef must carry a UserInfoData, or the cast throws.
			user = (UserInfoData) recipients[i].getData();
			// Order of the input is kept. Only the task's own user is dropped.
			if (user.getUserCode() != taskData.userCode) otherRecipients.add(user);
		}

		return (UserInfoData[]) otherRecipients.toArray(new UserInfoData[otherRecipients.size()]);
	}


	// This method returns a comma-separated list of usercodes for the specified recipients,
	// or null if nothing has changed
	public String buildRecipientCodes(RecipientRef[] recipients)
	{
		StringBuilder buf;
		UserInfoData[] arr;
		boolean stillAssigned;
		Iterator iter;
		int elemValue;
		int i;

		arr = getOtherRecipients(recipients);

		// Are there recipients anymore?
		if (arr.length == 0)
		{
			// Previously no recipients assigned and now still no recipients assigned
			if (recipientCodes.isEmpty()) return null;
			else return "";
		}
		else if (arr.length == recipientCodes.size())
		{
			// The task was already assigned to one or more recipients

			stillAssigned = false;

			for (iter = recipientCodes.iterator(); iter.hasNext();)
			{
				elemValue = ((Integer)iter.next()).intValue();

				// Ignore recipient: it is the task's own user
				if (elemValue == taskData.userCode) continue;

				// True here means the current stored code was found in arr. The
				// loop stops at the first stored code that is missing.
				stillAssigned = false;

				for (i = 0; i < arr.length; i++)
				{
					if (arr[i].getUserCode() == elemValue)
					{
						stillAssigned = true;
						break;
					}
				}

				// At least one recipient has been unassigned
				if (!stillAssigned) break;
			}

			// Nothing has actually changed
			if (stillAssigned) return null;
		}

		buf = new StringBuilder();
		for (i = 0; i < arr.length; i++)
		{
			if (buf.length() > 0) buf.append(',');
			buf.append(arr[i].getUserCode());
		}

		return buf.toString();
	}

	// Builds the heading followed by the recipient names, cut to 4000 characters
	public String buildRecipientNames(String heading, RecipientRef[] recipients)
	{
		UserInfoData[] arr;
		StringBuilder buf;
		int i;

		arr = getOtherRecipients(recipients);

		if (arr.length > 0)
		{
			// Build a list of recipient names
			buf = new StringBuilder();
			for (i = 0; i < arr.length; i++)
			{
				if (buf.length() > 0) buf.append(';');
				buf.append(arr[i].getFullName());
			}
			// Result is heading, CR, names joined by ';', CR. Example: "To:" with A and B gives
			// "To:\rA;B\r".
			buf.insert(0, (char)13).insert(0, heading);
			buf.append((char)13);

			// Cut to 4000 characters, which can drop the trailing CR.
			if (buf.length() > 4000) buf.delete(4000, buf.length());
			return buf.toString();
		}
		return "";
	}

	// Returns the recipients that are not in recipientCodes
	public ArrayList getUnassignedRecipients(RecipientRef[] recipients)
	{
		ArrayList arr;
		UserInfoData user;
		UserInfoData[] recipientInfoArray; // Recipients assigned to task
		int i;
		Iterator iter;
		boolean found;

		recipientInfoArray = getOtherRecipients(recipients);

		arr = new ArrayList();
		for (i = 0; i < recipientInfoArray.length; i++)
		{
			// Is recipient in the loaded list?
			found = false;
			user = recipientInfoArray[i];
			for (iter = recipientCodes.iterator(); iter.hasNext();)
			{
				if (user.getUserCode() == ((Integer) iter.next()).intValue())
				{
					found = true;
					break;
				}
			}

			// If we haven't found the user in the list then add it
			if (found == false) arr.add(user);
		}

		return arr;
	}

	public void sendAssignmentMessages(RecipientRef[] recipients, boolean sendMessage, AbstractApplication application)
	{
		UserInfoData user;
		String message;
		StringBuilder buf;
		String subject;
		ArrayList newRecipients;
		Iterator iter;

		// Header line of tab-separated fields ending in '0' (char 48) and a carriage return. The
		// readable text follows it.
		buf = new StringBuilder("V2").append((char)9);
		buf.append('1').append((char)9);
		buf.append('2').append((char)9);
		buf.append(taskData.userCode).append((char)9);
		buf.append(taskData.taskGroupCode).append((char)9);
		buf.append(taskData.code).append((char)9);
		buf.append((char)48).append((char)13);

		// Task types below 5 take their strings from the task resources, the others from the
		// project resources.
		if (taskData.taskType < 5)
		{
			message = buf.toString();
			message = message + LocaleUtils.getString("Resources/Task/LocaleInfo", "You_have_been_assigned_a_new_task_from") + ' ';
			message = message + this.assignerName;
			subject = LocaleUtils.getString("Resources/Task/LocaleInfo", "NewTaskNotification");
		}
		else
		{
			message = buf.toString();
			message = message + LocaleUtils.getString("Resources/Project/LocaleInfo", "You_have_been_assigned_a_new_task_from") + ' ';
			message = message + this.assignerName;
			subject = LocaleUtils.getString("Resources/Project/LocaleInfo", "New_Task");
		}

		message = message + ".\n" + taskData.subject;
		if (taskData.contactLinks != null && taskData.contactLinks.length() > 0) message = message + " (" + ListItem.formatLinks(taskData.contactLinks) + ")";
		message = message + " - " + LocaleUtils.getString("Resources/Task/LocaleInfo", "Please_go_to_your_task_module_to_get_additional_details.");


		// Only recipients not already in recipientCodes are messaged, so existing assignees are
		// not notified again.
		newRecipients = getUnassignedRecipients(recipients);
		for (iter = newRecipients.iterator(); iter.hasNext();)
		{
			user = (UserInfoData)iter.next();
			application.getMessengerModule().sendMessageCmd(user.getUserCode(), 120, MessageType.SAVEMESSAGE, MessageStatus.DEFAULT,
																	subject, message, null, 0, true);
		}

		// The task's own user is notified only when the caller asks for the message.
		if (sendMessage) application.getMessengerModule().sendMessageCmd(taskData.userCode, 120, MessageType.SAVEMESSAGE, MessageStatus.DEFAULT,
																		subject, message, null, 0, true);
	}

	/**
	 * Moves a recurring task to its next occurrence and saves it as a new task.
	 * Returns true if the new task was saved.
	 */
	public boolean advanceRecurrence()
	{
		int dayDifference;
		GregorianCalendar nextDate, nextStart;
		int onx, targetMonth;
		int i;
		boolean pass;

		nextDate = new GregorianCalendar();
		nextStart = new GregorianCalendar();
		nextStart.setTime(taskData.startDate);


		if (recurrence.type == 1) /* Weekly */
		{
			nextDate.setTime(taskData.startDate);
			// After the increment onx is the bit for the day after the start. Example: a Tuesday
			// start gives 2, then 3, the Wednesday bit.
			onx = nextDate.get(Calendar.DAY_OF_WEEK) - 1; /* 0 = Sun, 1 = Mon, 2 = Tue, ..... so on */
			onx++;

			nextDate.add(Calendar.DAY_OF_MONTH, 1); /* Move to the next day from start */

			if (1 << onx <= recurrence.daysOfWeek)
			{
				/***
				 Next DoW according to the mask is in this week.
				 ***/
				pass = false;
				// Scans from tomorrow through Saturday (bit 6). If no bit matches, nextStart stays at
				// startDate and the method exits on the zero day difference below.
				for (i = onx; i < 7 && !pass; i++)
				{
					if ((recurrence.daysOfWeek & (1 << i)) > 0)
					{
						nextStart.setTime(nextDate.getTime());
						pass = true;
					}
					else nextDate.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			else
			{
				// No bit was set from tomorrow to Saturday, so jump to the Sunday of the week
				// `interval` weeks on and scan from bit 0. Example: start Tuesday, onx = 3,
				// interval 1, so Wednesday + (7 - 3) days lands on the next Sunday.
				nextDate.add(Calendar.DAY_OF_MONTH, recurrence.interval * 7 - onx);
				onx = 0;
				pass=false;

				while (!pass && onx < 7)
				{
					if ((recurrence.daysOfWeek & (1 << onx)) > 0)
					{
						nextStart.setTime(nextDate.getTime());
						pass = true;
					}
					else
					{
						nextDate.add(Calendar.DAY_OF_MONTH, 1);
						onx++;
					}
				}
			}
		}
		else if (recurrence.type == 2) /* Monthly */
		{
			nextDate.setTime(taskData.startDate);
			nextDate.set(Calendar.DAY_OF_MONTH, 1); /* Sets the 1st day of month */
			nextDate.add(Calendar.MONTH, recurrence.monthOffset); /* Add month if any */
			targetMonth = nextDate.get(Calendar.MONTH);
			// For monthly recurrence, daysOfWeek holds a single weekday index (0 = Sunday), not a
			// mask. This step moves to that weekday counted from the 1st, and can go back into the
			// previous month.
			onx = (recurrence.daysOfWeek) - (nextDate.get(Calendar.DAY_OF_WEEK) - 1);
			nextDate.add(Calendar.DAY_OF_MONTH, onx);

			// A negative onx left the previous month. Adding 7 gives the first such weekday of the
			// target month. Example: a month starting Thursday with daysOfWeek 1 (Monday) gives
			// onx = -3, and +7 lands on the 4th.
			if (nextDate.get(Calendar.MONTH) != targetMonth) nextDate.add(Calendar.DAY_OF_MONTH, 7);

			if (recurrence.interval == 4) /* 'Last weekday of month' indicator. */
			{
				while (nextDate.get(Calendar.MONTH) == targetMonth) nextDate.add(Calendar.DAY_OF_MONTH, 7); /* While we're still in the month. */
				nextDate.add(Calendar.DAY_OF_MONTH, -7);
			}
			else nextDate.add(Calendar.DAY_OF_MONTH, recurrence.interval * 7);

			nextStart.setTime(nextDate.getTime());
		}
		else if (recurrence.type == 4) /* Yearly */
		{
			nextStart.setTime(taskData.startDate);
			nextStart.add(Calendar.YEAR, recurrence.interval);
		}
		else if (recurrence.type == 5) /* Daily */
		{
			nextStart.setTime(taskData.startDate);
			nextStart.add(Calendar.DAY_OF_MONTH, recurrence.interval);
		}
		else if (recurrence.type == 3) /* Monthly2 */
		{
			nextStart.setTime(taskData.startDate);
			nextStart.add(Calendar.MONTH, recurrence.interval);
		}

		dayDifference = TimeSpan.daysBetween(taskData.startDate, nextStart.getTime());
		// Covers an unmatched weekly mask and any recurrence type not handled above. Nothing is
		// saved.
		if (dayDifference == 0) return false; /* -------------- Exit here. ------------- */

			/* Stop recurring if we passed end date */
		if (recurrence.hasEndDate && nextStart.getTime().after(recurrence.endDate)) return false; /* -------------- Exit here. ------------- */
		
			/* ---------------------------------------------------------------------------------------------------------------------
			 *
			 * Adjust start, due and reminder date
			 *
			 * --------------------------------------------------------------------------------------------------------------------- */
		taskData.startDate = nextStart.getTime();
		if (taskData.dueDate != null)
		{
			nextDate.setTime(taskData.dueDate);
			// Due and reminder dates shift by the same whole days as the start, so their offsets
			// from the start are kept.
			nextDate.add(Calendar.DAY_OF_MONTH, dayDifference);
			taskData.dueDate = nextDate.getTime();
		}

		if (reminder.utcDate != null)
		{
			nextDate.setTime(reminder.utcDate);
			nextDate.add(Calendar.DAY_OF_MONTH, dayDifference);
			reminder.utcDate = nextDate.getTime();
		}

		/* -------------------------------------------------------------------------------------------------------------
		 *
		 * Reset task, recurrence and reminder codes so the task is saved as a new item
		 *
		 * -------------------------------------------------------------------------------------------------------------- */
		taskData.code = 0;
		taskData.status = 0;
		
		/*
		 * Keep the old recurrence type and code, to restore them after the save
		 */
		int oldType,oldRecurCode;
		oldType = recurrence.type;
		oldRecurCode = (int) recurrence.code;
		
		// The copy is saved as a new, non-recurring item. The old type and code go back on this
		// object only if updateTaskCode succeeds.
		recurrence.code = recurrence.type = 0;
		reminder.code = 0;

		taskData.createdUserCode = application.getGlobalPool().getUserIDCode();
		taskData.contactLinkCodes = ContactUtils.getContactCodes(FieldList.parseList(this.taskData.contactLinks), true);

		// Recipients
		if (recipientCodes != null && recipientCodes.size() > 0)
		{
			taskData.taskRecipientCodes = "";
			for (Iterator iter = recipientCodes.iterator(); iter.hasNext();)
			{
				int taskCode = ((Integer) iter.next()).intValue();
				if (taskData.taskRecipientCodes.length() > 0) taskData.taskRecipientCodes += ',';
				taskData.taskRecipientCodes += taskCode;
			}
		}

		if (FolderTaskStore.saveTask(this.application.getGlobalPool(), this, true, this.taskData.userCode, true))
		{
			lastRecurrenceDate = Calendar.getInstance().getTime();

			if (FolderTaskStore.updateTaskCode(this.application.getGlobalPool(), this.taskData.code, this.taskData.userCode, oldRecurCode))
			{
				recurrence.type = (short) oldType;
				recurrence.code = oldRecurCode;
			}
		}
		// Code was reset to 0 above, so this is true only if the save left a nonzero code on
		// taskData.
		return (taskData.code!=0);
	}
	
	public int compareTo(Object obj)
	{
		Task other;
		GregorianCalendar date1, date2;

		other = (Task) obj;

		// Month is 0-based, so a missing start date sorts as 1 February 1970.
		date1 = new GregorianCalendar(1970, 1, 1);
		if (taskData.startDate != null) date1.setTime(taskData.startDate);

		date2 = new GregorianCalendar(1970, 1, 1);
		if (other.taskData.startDate != null) date2.setTime(other.taskData.startDate);

		// When dates differ this never returns 0.
		if (date1.equals(date2))
		{
			// Same date: order by priority, then by subject
			if (taskData.priority>other.taskData.priority) return 1;
			else if (taskData.priority==other.taskData.priority) return taskData.subject.compareTo(other.taskData.subject);
			return -1;
		}
		else return (date1.after(date2) ? 1 : -1);
	}
}
