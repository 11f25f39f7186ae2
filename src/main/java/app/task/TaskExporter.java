/*
 * Writes a user's tasks to a file as CSV, XML or iCalendar text, and builds iCalendar text for a
 * single task. exportTasks and exportICalendar each open the shared writer field, fetch rows
 * through a named remote procedure, turn each row into a Task, and write one record per task. A
 * record that fails is logged and skipped rather than stopping the export. Because writer is an
 * instance field reassigned at the start of each export, two exports running at once on one
 * instance would share it. appendTaskXml, recurrenceXml and appendXmlElement build the XML
 * records, and applyCustomFields fills the parsed custom-field template with a task's stored
 * values.
 */
package app.task;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.editor.RichTextEditor;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.CSVParser;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.xml.XmlEncoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import app.task2.Task;
import app.task2.TaskData;

import common.ContactHelper;
import common.CustomField;
import common.CustomFieldUtils;
import common.RecipientHelper;

import resources.LocaleResources;

import org.w3c.dom.Document;

public class TaskExporter {

    /**
     * Format 1 writes CSV with one cell per entry of column_names, in that order; any other format
     * writes each task as a task element. Returns false when the file cannot be opened or the
     * header cannot be written. Once rows begin, it returns true even if some rows failed.
     */
    public boolean exportTasks(GlobalPoolInterface gpi, int taskGroupCode, int userCode, int folderCode,
                               boolean sharedFolder, int format, File output_file, Object column_names[], boolean writeHeader,
                               boolean includeCustomFields, String encoding, AbstractApplication app) {
        List customFields;
        StringBuilder row_buff;
        customFields = null;
        row_buff = new StringBuilder();
        try {
            // A null encoding uses the platform default charset.
            if (encoding != null) {
                FileOutputStream fos = new FileOutputStream(output_file);
                writer = new BufferedWriter(new OutputStreamWriter(fos, encoding));
            } else {
                FileOutputStream fos = new FileOutputStream(output_file);
                writer = new BufferedWriter(new OutputStreamWriter(fos));
            }

            // Format 2 opens the XML root element. For any other format a header row is written
            // only when writeHeader is true.
            if (format == 2) {
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> <UVCTasks>");
            } else if (writeHeader == true) {
                //	first row is column names
                for (int i = 0; i < column_names.length; i++) {
                    if (i != 0) {
                        row_buff.append(',');
                    }
                    row_buff.append(CSVParser.escape(column_names[i].toString()));
                }
                if (includeCustomFields) {
                    // The template is chosen by sharedFolder, 5 for shared and 1 otherwise. A null
                    // or empty template adds no extra header columns.
                    String templateXml = app.getUserPreferenceData().getModuleCustomFieldsTemplate(
                            sharedFolder ? 5 : 1,
                            userCode);
                    if (templateXml != null) {
                        customFields = CustomFieldUtils.parseTemplate(templateXml);
                    }
                    if (customFields != null && customFields.size() > 0) {
                        for (CustomField cf : (List<CustomField>) customFields) {
                            row_buff.append(',');
                            row_buff.append(CSVParser.escape(cf.name));
                        }
                    }
                }
                row_buff.append("\r\n");
                writer.write(row_buff.toString());
                writer.flush();
            }


        } catch (Throwable t) {
            UVCLogger.log(t, "Export: ", true);
            // The file is closed before returning false. A failed close is only logged.
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Throwable t2) {
                UVCLogger.log(t2, "Export: ", false);
            }
            return (false);
        }

        List tasks;
        RemoteProcedureInterface rp;

        //  read tasks from database
        tasks = new ArrayList();
        // A nonzero taskGroupCode selects by group and user. Otherwise the folder query runs with
        // 2 for a shared folder or 0 otherwise, and the folder and user codes are passed as
        // strings.
        if (taskGroupCode != 0) {
            rp = gpi.getRemoteProcedure("GV_SelectTask_380", 2, null);
            rp.setParamValue(0, taskGroupCode);
            rp.setParamValue(1, userCode);
            rp.executeQuery(true);
        } else {
            rp = gpi.getRemoteProcedure("GV_SelectUserTaskDetails_450", 3, null);
            rp.setParamValue(0, sharedFolder ? 2 : 0);
            rp.setParamValue(1, Integer.toString(folderCode));
            rp.setParamValue(2, Integer.toString(userCode));
            rp.executeQuery(false);
        }

        while (rp.moveNext()) {
            Task task;
            task = new Task(app);

            // Rows the Task cannot read are dropped without logging.
            if (!task.readFromResultSet(rp)) {
                continue;
            }

            tasks.add(task);
        }

        rp.close();

        DateFormat date_format = null;
        DateFormat time_format = null;
        // Both formats use the default locale; date and time columns format the same startDate or
        // dueDate with different styles.
        date_format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        time_format = DateFormat.getTimeInstance();


        // Sorts by Task's natural ordering, after every row has been read.
        Collections.sort(tasks);

        Iterator it = tasks.iterator();

        while (it.hasNext()) {
            try {
                Task task = (Task) it.next();
                TaskData data = task.taskData;
                ContactHelper recurrence = task.recurrence;
                RecipientHelper reminder = task.reminder;
                String value;
                String column_name;
                // Clearing here also discards a half-built row left by a failed previous row,
                // which was never written.
                row_buff.delete(0, row_buff.length());
                if (format == 1) {
                    for (int i = 0; i < column_names.length; i++) {
                        column_name = column_names[i].toString();
                        value = null;

                        if (column_name.equals("UID")) {
                            value = Integer.toString(data.code);
                        } else if (column_name.equals("Subject")) {
                            value = data.subject;
                        } else if (column_name.equals("Start Date")) {
                            if (data.startDate != null) {
                                value = date_format.format(data.startDate);
                            }
                        } else if (column_name.equals("End Date")) {
                            if (data.dueDate != null) {
                                value = date_format.format(data.dueDate);
                            }
                        } else if (column_name.equals("Start Time")) {
                            if (data.startDate != null) {
                                value = time_format.format(data.startDate);
                            }
                        } else if (column_name.equals("End Time")) {
                            if (data.dueDate != null) {
                                value = time_format.format(data.dueDate);
                            }
                        } else if (column_name.equals("Priority")) {
                            // Priority and status index localized arrays. A value outside an array
                            // throws, and the catch below skips the whole row.
                            value = LocaleResources.getStringArray("TaskPriorityText")[data.priority];
                        } else if (column_name.equals("Status")) {
                            value = LocaleResources.getStringArray("TaskStatusText")[data.status];
                        } else if (column_name.equals("Description")) {
                            value = data.notes;
                        } else if (column_name.equals("Private")) {
                            // Bit 0 of accessType marks a private task, here and in the XML and
                            // iCalendar output.
                            value = (data.accessType & 1) > 0 ? "True" : "False";
                        } else if (column_name.equals("Categories")) {
                            value = data.categoryLinks;
                        } else if (column_name.equals("ContactLinks")) {
                            value = data.contactLinks;
                        } else if (column_name.equals("IsRecurring")) {
                            value = recurrence.type > 0 ? "True" : "False";
                        } else if (column_name.equals("RecurrenceType")) {
                            // Internal types map to export codes: 1 to 1, 2 to 3, 3 to 2, 4 to 5.
                            // Any other type leaves the cell empty.
                            if (recurrence.type == 1) {
                                value = "1";
                            } else if (recurrence.type == 2) {
                                value = "3";
                            } else if (recurrence.type == 3) {
                                value = "2";
                            } else if (recurrence.type == 4) {
                                value = "5";
                            }
                        } else if (column_name.equals("Interval")) {
                            if (recurrence.type == 1 || recurrence.type == 3 || recurrence.type == 4) {
                                value = Integer.toString(recurrence.interval);
                            } else if (recurrence.type == 2) {
                                // Type 2 exports monthOffset as its interval.
                                value = Integer.toString(recurrence.monthOffset);
                            }
                        } else if (column_name.equals("Instance")) {
                            if (recurrence.type == 2) {
                                // Exported as the interval plus one, so a stored 0 becomes 1.
                                value = Integer.toString(recurrence.interval + 1);
                            }
                        } else if (column_name.equals("DayOfWeekMask")) {
                            if (recurrence.type == 1) {
                                value = Integer.toString(recurrence.daysOfWeek);
                            } else if (recurrence.type == 2) {
                                // Type 1 is written unchanged. Type 2 turns a day index into a
                                // single-bit mask, so 3 becomes 1 << 3 = 8.
                                value = Integer.toString(1 << recurrence.daysOfWeek);
                            }
                        } else if (column_name.equals("NoEndDate")) {
                            value = recurrence.hasEndDate ? "False" : "True";
                        } else if (column_name.equals("PatternEndDate")) {
                            if (recurrence.hasEndDate) {
                                // The constructor's date is overwritten by setTime at once.
                                Calendar cal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
                                cal.setTime(recurrence.endDate);
                                value = StringUtils.formatDateTime(cal, true);
                            }
                        }

                        // A comma precedes every cell but the first, and a null value leaves the
                        // cell empty, so each row keeps one cell per column.
                        if (i != 0) {
                            row_buff.append(',');
                        }

                        if (value != null) {
                            row_buff.append(CSVParser.escape(value));
                        }
                    }

                    // Custom-field cells follow the fixed columns in template order. customFields is set
                    // only while writing the header row, so without a header row no custom-field
                    // cells are written. A task with no stored values gets no trailing cells at
                    // all.
                    if (customFields != null && customFields.size() > 0 && data.customFieldValues != null) {
                        // applyCustomFields resets every field before filling, so a value missing
                        // for this task is written as an empty cell, not as the previous task's
                        // value.
                        applyCustomFields(data.customFieldValues, customFields);
                        for (Iterator ot = customFields.iterator(); ot.hasNext(); ) {
                            CustomField cf = (CustomField) ot.next();
                            String fieldValue = cf.getValue();
                            row_buff.append(',');
                            if (fieldValue != null) {
                                row_buff.append(CSVParser.escape(fieldValue));
                            }
                        }
                    }
                } else {
                    // The template is parsed again for every task. Without includeCustomFields,
                    // customFields is null and no custom elements are written.
                    if (includeCustomFields) {
                        String templateXml;
                        templateXml = app.getUserPreferenceData().getModuleCustomFieldsTemplate(
                                sharedFolder ? 5 : 1,
                                userCode);
                        if (templateXml != null) {
                            customFields = CustomFieldUtils.parseTemplate(templateXml);
                        } else {
                            customFields = null;
                        }
                    }
                    appendTaskXml(row_buff, data, recurrence, customFields);
                }
                // Every record, CSV or XML, ends with CRLF and is flushed at once, so rows written
                // before a later failure stay in the file.
                row_buff.append("\r\n");
                writer.write(row_buff.toString());
                writer.flush();

            } catch (Throwable t) {
                //    error exporting this row, continue with the next one
                UVCLogger.log(t, "Task doExportCSV_XML: " + t, true);
            }
        }

        try {
            // The root element is closed only for format 2, matching the opening written before
            // the rows.
            if (format == 2) {
                writer.write("</UVCTasks>");
            }
            writer.close();
        } catch (Throwable t) {
            UVCLogger.log(t, "Task doExportCSV_XML: " + t, false);
        }
        return (true);
    }

    /**
     * Writes every task of the folder as iCalendar events. Returns false only if the file cannot
     * be opened. A row that cannot be read or fails is logged and skipped, and the method still
     * returns true.
     */
    public boolean exportICalendar(GlobalPoolInterface gpi, int userCode, int folderCode,
                                   boolean sharedFolder, File output_file, String encoding, AbstractApplication app) {
        try {
            if (encoding != null) {
                FileOutputStream fos = new FileOutputStream(output_file);
                writer = new BufferedWriter(new OutputStreamWriter(fos, encoding));
            } else {
                FileOutputStream fos = new FileOutputStream(output_file);
                writer = new BufferedWriter(new OutputStreamWriter(fos));
            }
        } catch (Throwable t) {
            UVCLogger.log(t, "Export: ", true);
            return (false);
        }


        // One Task and one event object are reused for every row; a row the task cannot read is
        // skipped.
        Task task;
        task = new Task(app);
        ContactHelper recurrence;

        RemoteProcedureInterface rp;
        rp = gpi.getRemoteProcedure("GV_SelectUserTaskDetails_450", 3, null);
        rp.setParamValue(0, sharedFolder ? 2 : 0);
        rp.setParamValue(1, Integer.toString(folderCode));
        rp.setParamValue(2, Integer.toString(userCode));
        rp.executeQuery(false);

        ICalEvent event = new ICalEvent();
        RichTextEditor body_eb = new RichTextEditor();

        // These calendars are set only when the task has that date. For a task without a start
        // date, start_date, which setRecurrence also receives, still holds the previous task's
        // value, or the current time for the first task.
        GregorianCalendar start_date = new GregorianCalendar();
        GregorianCalendar due_date = new GregorianCalendar();
        GregorianCalendar local_start_date = new GregorianCalendar();
        GregorianCalendar end_recurrence_date = new GregorianCalendar();
        TaskData data = task.taskData;
        recurrence = task.recurrence;
        try {
            while (rp.moveNext()) {
                try {
                    if (!task.readFromResultSet(rp)) {
                        continue;
                    }
                    if (data.startDate != null) {
                        start_date.setTime(data.startDate);
                    }
                    if (data.dueDate != null) {
                        due_date.setTime(data.dueDate);
                    }
                    local_start_date.setTime(task.localStartDate);
                    if (recurrence.endDate != null) {
                        end_recurrence_date.setTime(recurrence.endDate);
                    }

                    event.summary = data.subject;
                    event.start = data.startDate == null ? null : StringUtils.formatDateTime(start_date, true);
                    event.end = data.dueDate == null ? null : StringUtils.formatDateTime(due_date, true);
                    event.setPriority(data.priority);
                    event.location = "";
                    event.description = null;

                    // Notes are loaded into a RichTextEditor, and the full plain text of its
                    // document becomes the description. Empty notes leave the description null.
                    if (data.notes != null && data.notes.length() > 0) {
                        body_eb.setContent(data.notes);
                        event.description = body_eb.getDocument().getText(0, body_eb.getDocument().getLength());
                    }

                    event.localStartDate = StringUtils.formatDateTime(local_start_date, true);


                    event.setRecurrence(recurrence.type, recurrence.interval, recurrence.daysOfWeek,
                            recurrence.monthOffset, recurrence.hasEndDate, end_recurrence_date, start_date, false);

                    // The UID is the task code with a fixed prefix, so code 42 gives UVC42. The
                    // timestamp is the export time.
                    event.uid = "UVC" + Integer.toString(data.code);
                    event.timestamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
                    event.classification = (data.accessType & 1) > 0 ? "PRIVATE" : "PUBLIC";

                    // File export uses format(false, false); buildICalString passes true, true.
                    writer.write(event.format(false, false));
                    writer.flush();
                } catch (Throwable t) {
                    //    error exporting this row, continue with the next one
                    UVCLogger.log(t, "Task doExport: " + t, false);
                }
            }

            // The calendar end marker follows the last event.
            writer.write("END:VCALENDAR\r\n\r\n");
            writer.close();

        } catch (Throwable t) {
            UVCLogger.log(t, "Task doExport: " + t, false);
        }

        // The procedure is closed even when writing failed, because the outer catch only logs.
        rp.close();
        return (true);
    }

    /**
     * Fetches one task by code and user and returns its iCalendar text with creator and attendees
     * set, or an empty string when no row can be read. Here an exception ends the loop, and the
     * text built so far is returned.
     */
    public static String buildICalString(AbstractApplication app, int userCode, int taskCode,
                                         String creator, String attendees) {

        StringBuilder str = new StringBuilder();

        Task task;
        task = new Task(app);
        ContactHelper recurrence;

        RemoteProcedureInterface rp;
        rp = app.getGlobalPool().getRemoteProcedure("GV_SelectTask_380", 2, null);
        rp.setParamValue(0, taskCode);
        rp.setParamValue(1, userCode);
        rp.executeQuery(false);

        ICalEvent event = new ICalEvent();
        RichTextEditor body_eb = new RichTextEditor();

        GregorianCalendar start_date = new GregorianCalendar();
        GregorianCalendar due_date = new GregorianCalendar();
        GregorianCalendar local_start_date = new GregorianCalendar();
        GregorianCalendar end_recurrence_date = new GregorianCalendar();
        TaskData data = task.taskData;
        recurrence = task.recurrence;
        try {
            while (rp.moveNext()) {
                if (!task.readFromResultSet(rp)) {
                    continue;
                }
                if (data.startDate != null) {
                    start_date.setTime(data.startDate);
                }
                if (data.dueDate != null) {
                    due_date.setTime(data.dueDate);
                }
                local_start_date.setTime(task.localStartDate);
                if (recurrence.endDate != null) {
                    end_recurrence_date.setTime(recurrence.endDate);
                }

                event.summary = data.subject;
                event.start = data.startDate == null ? null : StringUtils.formatDateTime(start_date, true);
                event.end = data.dueDate == null ? null : StringUtils.formatDateTime(due_date, true);
                event.setPriority(data.priority);
                event.location = "";
                event.description = null;

                if (data.notes != null && data.notes.length() > 0) {
                    body_eb.setContent(data.notes);
                    event.description = body_eb.getDocument().getText(0, body_eb.getDocument().getLength());
                }

                event.localStartDate = StringUtils.formatDateTime(local_start_date, true);


                event.setRecurrence(recurrence.type, recurrence.interval, recurrence.daysOfWeek,
                        recurrence.monthOffset, recurrence.hasEndDate, end_recurrence_date, start_date, false);

                event.uid = "UVC" + Integer.toString(data.code);
                event.timestamp = StringUtils.formatDateTime(Calendar.getInstance(), true);
                event.classification = (data.accessType & 1) > 0 ? "PRIVATE" : "PUBLIC";
                event.creator = creator;
                event.attendees = attendees;

                // If several rows come back, their events are appended one after another.
                str.append(event.format(true, true));
            }

        } catch (Throwable t) {
            UVCLogger.log(t, "Task doExport: " + t, false);
        }

        rp.close();
        return (str.toString());
    }

    /**
     * Replaces dotted meridiem markers in turn; for example, "2:30 p.m." becomes "2:30 PM", and
     * ".PD" or ".MD" get a space instead of the dot.
     */
    private static String normalizeMeridiem(String field) {
        field = StringUtils.replace(field, ".PD", " PD");
        field = StringUtils.replace(field, ".MD", " MD");
        field = StringUtils.replace(field, "a.m.", "AM");
        field = StringUtils.replace(field, "p.m.", "PM");
        return (field);
    }

    /**
     * Builds a time pattern, always starting with a space, from a sample. The separator is ':' or
     * else '.'; a space in the sample means 12-hour h with a trailing a; seconds are added when
     * the last separator sits past index 2. Examples: "14:30" gives " H:mm", "14.30.15" gives "
     * H.mm.ss", and "2:30 PM" gives " h:mm a". A sample with neither separator throws.
     */
    private static String guessTimeFormat(String time_field)
            throws Exception {
        char separator = ':';
        if (time_field.indexOf(separator) == -1) {
            if (time_field.indexOf('.') != -1) {
                separator = '.';
            } else {
                throw new Exception("Time invalid");
            }
        }

        String time_format = null;
        time_format = " H";

        if (time_field.indexOf(' ') != -1) {
            time_format = " h";
        }

        time_format = time_format + separator + "mm";
        if (time_field.lastIndexOf(separator) > 2) {
            time_format += separator + "ss";
        }

        if (time_field.indexOf(' ') != -1) {
            time_format += " a";
        }

        return (time_format);
    }

    /**
     * Collects lines, each ending with a newline, until a line containing END:VCALENDAR (kept) or
     * END:VEVENT, after which one more line is taken if present. Returns null when the stream ends
     * first, dropping any lines already read.
     */
    static String readICalRecord(BufferedReader reader) {
        StringBuilder event_buffer = new StringBuilder();
        String record;
        int index;
        while (true) {
            record = NetworkUtils.readLine(reader, 100000);
            if (record == null) {
                return (null);
            }
            event_buffer.append(record).append('\n');
            index = record.indexOf("END:VCALENDAR");
            if (index != -1) {
                break;
            }

            index = record.indexOf("END:VEVENT");
            if (index != -1) {
                //	also take the line after the event end, when there is one
                record = NetworkUtils.readLine(reader, 100000);
                if (record != null) {
                    event_buffer.append(record).append('\n');
                }
                break;
            }
        }

        return (event_buffer.toString());
    }

    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    private BufferedReader reader;
    /**
     * Assigned by each export method when it opens its output file, and closed by that same call.
     */
    private BufferedWriter writer;
    private ResourceBundle localeInfo = LocaleResources.getBundle("Resources/Task/LocaleInfo");

    /**
     * Every field is reset to no value first, so a field missing from this task's values does not
     * keep the value applied for the previous task. The same CustomField objects are reused across
     * rows.
     */
    private void applyCustomFields(String cfVals, List customFields) {
        if (customFields != null && customFields.size() > 0 && cfVals != null) {
            for (Iterator ot = customFields.iterator(); ot.hasNext(); ) {
                CustomField cf = (CustomField) ot.next();
                cf.setValue(null);
            }

            Document cfDoc = null;

            // If the values cannot be parsed, every field stays null from the reset above.
            cfDoc = CustomFieldUtils.parseValues(cfVals);
            if (cfDoc != null) {
                CustomFieldUtils.applyValues(customFields, cfDoc);
            }
        }
    }

    /**
     * Appends one task element to out and returns out's entire contents, including anything it
     * held before the call. A null value omits its element and an empty string gives an empty
     * element. Custom fields without a value are left out; the rest use the field name as the
     * element name.
     */
    public String appendTaskXml(StringBuilder out, TaskData data, ContactHelper recurrence,
                                List customFieldTemplate) {
        out.append("<task>");
        // Month 01 is February, since Calendar months start at 0. The date is replaced by setTime
        // whenever a start or due date exists.
        Calendar tmp_date = new GregorianCalendar(1970, 01, 01);
        appendXmlElement(out, "Subject", data.subject);
        if (data.startDate != null) {
            tmp_date.setTime(data.startDate);
        }
        appendXmlElement(out, "Start", data.startDate == null ? null : StringUtils.formatDateTime(tmp_date, true));
        if (data.dueDate != null) {
            tmp_date.setTime(data.dueDate);
        }
        appendXmlElement(out, "Due", data.dueDate == null ? null : StringUtils.formatDateTime(tmp_date, true));
        appendXmlElement(out, "Body", data.notes);
        appendXmlElement(out, "Categories", data.categoryLinks);
        appendXmlElement(out, "Importance", Integer.toString(data.priority));
        appendXmlElement(out, "Sensitivity", ((data.accessType & 1) > 0) ? "2" : "0");
        out.append(recurrenceXml(recurrence));
        if (customFieldTemplate != null && customFieldTemplate.size() > 0 && data.customFieldValues != null) {
            applyCustomFields(data.customFieldValues, customFieldTemplate);
            for (Iterator ot = customFieldTemplate.iterator(); ot.hasNext(); ) {
                CustomField cf = (CustomField) ot.next();
                String value = cf.getValue();
                if (value == null) {
                    continue; // skip custom field when no value was entered.
                }
                appendXmlElement(out, cf.name, value);
            }
        }
        out.append("</task>");
        return (out.toString());
    }

    /**
     * Uses the same type-to-code mapping as the CSV columns. Unlike CSV, NoEndDate appears only
     * for recurring types. A positive type outside 1 to 4 still gets IsRecurring and NoEndDate but
     * no type element.
     */
    private String recurrenceXml(ContactHelper recurrence) {
        StringBuilder str = new StringBuilder();
        appendXmlElement(str, "IsRecurring", recurrence.type > 0 ? "True" : "False");
        if (recurrence.type == 1) {
            appendXmlElement(str, "RecurrenceType", "1");
            appendXmlElement(str, "Interval", Integer.toString(recurrence.interval));
            appendXmlElement(str, "DayOfWeekMask", Integer.toString(recurrence.daysOfWeek));
        } else if (recurrence.type == 3) {
            appendXmlElement(str, "RecurrenceType", "2");
            appendXmlElement(str, "Interval", Integer.toString(recurrence.interval));
        } else if (recurrence.type == 4) {
            appendXmlElement(str, "RecurrenceType", "5");
            appendXmlElement(str, "Interval", Integer.toString(recurrence.interval));
        } else if (recurrence.type == 2) {
            appendXmlElement(str, "RecurrenceType", "3");
            appendXmlElement(str, "Interval", Integer.toString(recurrence.monthOffset));
            appendXmlElement(str, "Instance", Integer.toString(recurrence.interval + 1));
            appendXmlElement(str, "DayOfWeekMask", Integer.toString(1 << recurrence.daysOfWeek));
        }
        if (recurrence.type > 0) {
            appendXmlElement(str, "NoEndDate", recurrence.hasEndDate ? "False" : "True");
            if (recurrence.hasEndDate) {
                Calendar cal = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
                cal.setTime(recurrence.endDate);
                appendXmlElement(str, "PatternEndDate", StringUtils.formatDateTime(cal, true));
            }
        }
        return (str.toString());
    }

    /**
     * A null value writes nothing and an empty string writes a self-closing element. Any other
     * value is escaped by XmlEncoder, while the name is written as given.
     */
    private void appendXmlElement(StringBuilder sb, String name, String value) {
        if (value != null) {
            if (value.length() > 0) {
                sb.append('<').append(name).append('>')
                        .append(XmlEncoder.DEFAULT.escape(value))
                        .append("</").append(name).append('>');
            } else {
                sb.append('<').append(name).append("/>");
            }
        }
    }
}
