/*
 * Holds one task row and maps it to the database: the column names go to the superclass,
 * setParamValues binds the field values in that same order, and the two add-query overrides append
 * audit columns that only an insert sets. Task fills these public fields when loading, and sets
 * createdUserCode, taskRecipientCodes and contactLinkCodes before saving a recurrence as a new
 * task.
 */
package app.task2;

import com.uvc.database.AbstractDatabaseObject;
import com.uvc.database.ParamInterface;

import java.util.Date;

public class TaskData extends AbstractDatabaseObject
{
	public int code;
	public int userCode;
	public int parentCode;
	public int taskType;
	public String subject;
	public Date startDate;
	public Date dueDate;
	public int priority;
	public int status;
	public String notes;
	public int createdUserCode;
	public int accessType;
	public Date completedDate;
	public float completedPercentage;
	public int totalWork;
	public int actualWork;
	public String categoryLinks;
	public String contactLinks;
	public String taskRecipients;
	public int taskGroupCode;
	public String taskRecipientCodes;
	public String contactLinkCodes;
	public String customFieldValues;
	public Date onHoldUntilDate;
	public int bitFlags;
	public int reserved;

	/**
	 * Order here is binding order: setParamValues must bind the same column at the same position,
	 * so adding a column means adding both a name and a call in step.
	 */
	private static final String[] columnNames = new String[]{
		"Code",						// 1		0
		"UserCode",					// 2		1
		"ParentCode",				// 3		2
		"TaskType",					// 4		3
		"Subject",					// 5		4
		"StartDate",				// 6		5
		"DueDate",					// 7		6
		"Priority",					// 8		7
		"Status",					// 9		8
		"Notes",					// 10		9
		"CreatedUserCode",			// 11		10
		"AccessType",				// 12		11
		"CompletedDate",			// 13		12
		"CompletedPercentage",		// 14		13
		"TotalWork",				// 15		14
		"ActualWork",				// 16		15
		"CategoryLinks",			// 17		16
		"ContactLinks",				// 18		17
		"TaskRecipients",			// 19		18
		"TaskGroupCode",			// 20		19
		"TaskRecipientCodes",		// 21		20
		"ContactLinkCodes",			// 22		21
		"CustomFieldValues",
		"OnHoldUntilDate",
		"BitFlags"
	};

	public TaskData()
	{
		super(columnNames);
	}

	/**
	 * Binds one value per column, starting at index; with index 1, code goes to 1 and bitFlags to
	 * 25.
	 */
	public void setParamValues(ParamInterface stmt, int index)
	{
		stmt.setParamValue(index++, code);
		stmt.setParamValue(index++, userCode);
		stmt.setParamValue(index++, parentCode);
		// taskType, priority, status, accessType and bitFlags are cast to short, so they must stay
		// within -32768..32767.
		stmt.setParamValue(index++, (short)taskType);
		stmt.setParamValue(index++, subject);
		stmt.setParamValue(index++, startDate, false);
		stmt.setParamValue(index++, dueDate, false);
		stmt.setParamValue(index++, (short)priority);
		stmt.setParamValue(index++, (short)status);
		// Empty notes become SQL null, not an empty string; customFieldValues below follows the
		// same rule.
		if (notes != null && notes.length() != 0) stmt.setParamValue(index++, notes);
		else stmt.setParamValue(index++, (String)null);
		stmt.setParamValue(index++, createdUserCode);
		stmt.setParamValue(index++, (short)accessType);
		stmt.setParamValue(index++, completedDate, false);
		stmt.setParamValue(index++, completedPercentage);
		stmt.setParamValue(index++, totalWork);
		stmt.setParamValue(index++, actualWork);
		stmt.setParamValue(index++, categoryLinks);
		stmt.setParamValue(index++, contactLinks);
		stmt.setParamValue(index++, taskRecipients);
		stmt.setParamValue(index++, taskGroupCode);
		stmt.setParamValue(index++, taskRecipientCodes);
		stmt.setParamValue(index++, contactLinkCodes);
		if(customFieldValues != null && customFieldValues.length() != 0) stmt.setParamValue(index++, customFieldValues);
		else stmt.setParamValue(index++, (String)null);
		stmt.setParamValue(index++, onHoldUntilDate, false);
		stmt.setParamValue(index++, (short)bitFlags);
	}

	@Override
	public String buildAddQueryFieldNames()
	{
		// These five names pair by position with the values from buildAddQueryFieldValues, so both
		// lists must change together.
		return super.buildAddQueryFieldNames() + ",ParentUserCode,LastModifiedUserCode,CreatedDate,LastModifiedDate,localLastModifiedDate";
	}

	@Override
	public String buildAddQueryFieldValues()
	{
		// userCode fills ParentUserCode and createdUserCode fills LastModifiedUserCode; all three
		// dates come from the database clock.
		return super.buildAddQueryFieldValues() + "," + userCode + "," + createdUserCode + ",CURRENT_TIMESTAMP,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP";
	}
}
