/*
 * Creates tasks through the task dialog or directly through FolderTaskStore, exports the selected
 * folder with MainApplication.export, and compares the output text. The same call writes CSV, XML
 * or iCalendar depending only on the file name given, into the fixture's temporary directory. CSV
 * rows are split on CRLF, XML is searched as text or parsed with the JDK DOM parser, and
 * TaskExporter.buildICalString is checked for a single task. A failed export through the File menu
 * is driven by answers queued for the fixture's dialog watcher.
 */
package app.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.task.store.FolderTaskStore;
import app.task2.Task;
import com.uvc.data.GroupFolderData;
import com.uvc.utils.CSVParser;

/** Export to CSV, XML and iCalendar, and TaskExporter's column rules. */
class ExportTest {

    /** Opens the task dialog from the New Task command and waits until it is loaded and shown. */
    static TaskDetailPanel2 newTaskDialog(Fixture f) throws Exception {
        Fixture.run(() -> f.module.actionPerformed(new ActionEvent(f.module, 0, "NewTaskAction")));
        Fixture.waitFor(() -> dialog() != null);
        return Fixture.edt(() -> dialog().panel);
    }

    /**
     * Returns the first showing TaskWindow, or null when none shows, which save uses to see that
     * the dialog has closed.
     */
    static TaskModulePanel.TaskWindow dialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof TaskModulePanel.TaskWindow && w.isShowing()) {
                return (TaskModulePanel.TaskWindow) w;
            }
        }
        return null;
    }

    /** Saves and closes the dialog, then waits until the list shows the task. */
    static void save(Fixture f, TaskDetailPanel2 p, String subject) throws Exception {
        // STEP_FINISH saves and closes the dialog; the test then waits for the window to go and
        // for the background refresh to list the subject.
        Fixture.run(() -> p.saveWithMode(ProgressHandler.STEP_FINISH));
        Fixture.waitFor(() -> dialog() == null);
        Fixture.waitFor(() -> {
            try {
                return f.listed().contains(subject);
            } catch (Exception e) {
                // An exception while the list is being rebuilt counts as not listed yet, so
                // polling goes on until the time limit.
                return false;
            }
        });
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    void exportsTheFolderToCsvXmlAndICalendar() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            TaskDetailPanel2 p = newTaskDialog(f);
            Fixture.run(() -> {
                p.subjectField.setText("Budget <Q3> & plan");
                p.priorityCombo.setSelectedIndex(2);
                p.privateBox.setSelected(true);
            });
            save(f, p, "Budget <Q3> & plan");
            // The new task's code from the server is the CSV's first field, the iCalendar UID
            // suffix and buildICalString's task argument below.
            String code = f.query("GV_SelectUserTaskDetails_450", 0, "0", "1").get(0);

            File csv = new File(f.dir, "tasks.csv");
            assertTrue(Fixture.edt(() -> f.app.export(csv, f.module.getSelectedFolder())));
            // Splitting on CRLF yields the header plus one row per task, so two rows mean only the
            // new task was exported.
            String[] rows = read(csv).split("\r\n");
            assertTrue(rows[0].startsWith("UID,Subject,Start Date,End Date"), rows[0]);
            assertEquals(2, rows.length, read(csv));
            // The subject holds no comma or quote, so the CSV keeps it unquoted with its markup
            // characters unchanged.
            assertTrue(rows[1].startsWith(code + ",Budget <Q3> & plan,"), rows[1]);
            assertTrue(rows[1].contains(",High,Active,,True,"), rows[1]);

            File xml = new File(f.dir, "tasks.xml");
            assertTrue(Fixture.edt(() -> f.app.export(xml, f.module.getSelectedFolder())));
            String xmlText = read(xml);
            // XML writes the same subject's angle brackets and ampersand as entities.
            assertTrue(xmlText.contains("<UVCTasks><task><Subject>Budget &lt;Q3&gt; &amp; plan</Subject>"), xmlText);
            // The private task exports as Sensitivity 2, priority 2 as Importance 2, and a task
            // without recurrence as IsRecurring False.
            assertTrue(xmlText.contains("<Importance>2</Importance><Sensitivity>2</Sensitivity><IsRecurring>False</IsRecurring></task>"), xmlText);
            assertTrue(xmlText.trim().endsWith("</UVCTasks>"), xmlText);

            File ics = new File(f.dir, "tasks.ics");
            assertTrue(Fixture.edt(() -> f.app.export(ics, f.module.getSelectedFolder())));
            String icsText = read(ics);
            assertTrue(icsText.startsWith("BEGIN:VCALENDAR\r\n"), icsText);
            assertTrue(icsText.contains("UID:UVC" + code + "\r\n"), icsText);
            // iCalendar keeps the subject raw, marks the private task CLASS:PRIVATE and writes
            // priority 2 (High) as PRIORITY:1.
            assertTrue(icsText.contains("SUMMARY:Budget <Q3> & plan\r\nCLASS:PRIVATE\r\nPRIORITY:1\r\n"), icsText);
            assertTrue(icsText.contains("END:VEVENT\r\nEND:VCALENDAR"), icsText);

            // The watcher types this path into the file dialog's text field and clicks Save; the
            // next answer dismisses the error message, and waitForDialog waits until its text is
            // recorded.
            f.answer("File Name", "Save", "/nonexistent/tasks.csv"); // File > Export... into a folder that does not exist
            f.answer("could not be exported", "OK");
            Fixture.run(() -> f.app.actionPerformed(new ActionEvent(f.frame, 0, "ExportAction")));
            f.waitForDialog("The tasks could not be exported to /nonexistent/tasks.csv");

            // For one task, the organizer and the attendee are each written with the given address
            // as both CN and MAILTO; this text ends with a single CRLF after END:VCALENDAR.
            String one = TaskExporter.buildICalString(f.app, 1, Integer.parseInt(code), "alice@example.org", "bob@example.org");
            assertTrue(one.startsWith("BEGIN:VCALENDAR\r\n"), one);
            assertTrue(one.contains("SUMMARY:Budget <Q3> & plan\r\n"), one);
            assertTrue(one.contains("ORGANIZER;CN=\"alice@example.org\":MAILTO:alice@example.org\r\n"), one);
            assertTrue(one.contains("ATTENDEE;CN=\"bob@example.org\":MAILTO:bob@example.org\r\n"), one);
            assertTrue(one.endsWith("END:VEVENT\r\nEND:VCALENDAR\r\n"), one);
        }
    }

    /** Stores a task of alice's default folder through the store, starting 6 Jan 2020 09:00. */
    static void store(Fixture f, String subject, int priority, int status, int access, int type, int interval,
            int days, int monthOffset, Date end) {
        Task t = new Task(f.app);
        t.taskData.userCode = 1;
        t.taskData.createdUserCode = 1;
        t.taskData.subject = subject;
        t.taskData.startDate = new GregorianCalendar(2020, 0, 6, 9, 0).getTime();
        t.taskData.dueDate = new GregorianCalendar(2020, 0, 7, 17, 30).getTime();
        t.taskData.priority = priority;
        t.taskData.status = status;
        t.taskData.accessType = access;
        t.recurrence.type = (short) type;
        t.recurrence.interval = (short) interval;
        t.recurrence.daysOfWeek = (short) days;
        t.recurrence.monthOffset = (short) monthOffset;
        // A null end leaves the rule open, which the XML below shows as NoEndDate True.
        t.recurrence.hasEndDate = end != null;
        t.recurrence.endDate = end;
        assertTrue(FolderTaskStore.saveTask(f.pool, t, true, 1, false));
    }

    /** The CSV columns for priority, status, private and each recurrence type; the same in XML, escaped. */
    @Test
    void columnMappingAndXmlEscaping() throws Exception {
        try (Fixture f = Fixture.start("alice")) {
            // After the subject come priority, status, access type, recurrence type, interval, day
            // mask, month offset and end.
            store(f, "Weekly \"A\"", 0, 2, 0, 1, 2, 42, 0, null);
            store(f, "Nth <B> & 'c'", 1, 0, 1, 2, 1, 3, 3, new GregorianCalendar(2027, 2, 1).getTime());
            store(f, "Yearly", 2, 1, 0, 4, 1, 0, 0, null);
            store(f, "Monthly", 2, 4, 0, 3, 6, 0, 0, null);
            GroupFolderData folder = Fixture.edt(() -> f.module.getSelectedFolder());

            File csv = new File(f.dir, "rules.csv");
            assertTrue(f.app.export(csv, folder));
            String[] rows = read(csv).split("\r\n");
            // The header plus four rows; the rows come out as Weekly, Nth, Monthly, Yearly rather
            // than in storing order, as the tails array expects.
            assertEquals(5, rows.length);
            DateFormat times = DateFormat.getTimeInstance();
            Date start = new GregorianCalendar(2020, 0, 6, 9, 0).getTime();
            Date due = new GregorianCalendar(2020, 0, 7, 17, 30).getTime();
            // Each pair holds a text the row must contain and a text it must end with. Stored
            // priority 0, 1 and 2 give Low, Normal and High; status 2, 0, 4 and 1 give On hold,
            // Active, Deferred and Completed; recurrence type 1, 2, 3 and 4 export as 1, 3, 2 and
            // 5; the quotes in Weekly "A" are doubled inside a quoted field.
            String[] tails = {
                "\"Weekly \"\"A\"\"\",", ",Low,On hold,,False,,,True,1,2,,42,True,",
                ",Nth <B> & 'c',", ",Normal,Active,,True,,,True,3,3,2,8,False,20270301T000000",
                ",Monthly,", ",High,Deferred,,False,,,True,2,6,,,True,",
                ",Yearly,", ",High,Completed,,False,,,True,5,1,,,True,"};
            for (int i = 0; i < 4; i++) {
                assertTrue(rows[i + 1].contains(tails[2 * i]) && rows[i + 1].endsWith(tails[2 * i + 1]), rows[i + 1]);
                // Times use the default locale's time format, escaped with CSVParser.escape, so
                // the check holds under any locale.
                assertTrue(rows[i + 1].contains("," + CSVParser.escape(times.format(start)) + ","
                        + CSVParser.escape(times.format(due)) + ","), rows[i + 1]);
            }

            File xml = new File(f.dir, "rules.xml");
            assertTrue(f.app.export(xml, folder));
            // Parsing decodes the entities, so the subjects below compare as plain strings.
            NodeList tasks = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getDocumentElement().getElementsByTagName("task");
            String[] expected = {
                "Subject=Weekly \"A\";Start=20200106T090000;Due=20200107T173000;Categories=;Importance=0;Sensitivity=0;"
                    + "IsRecurring=True;RecurrenceType=1;Interval=2;DayOfWeekMask=42;NoEndDate=True;",
                "Subject=Nth <B> & 'c';Start=20200106T090000;Due=20200107T173000;Categories=;Importance=1;Sensitivity=2;"
                    + "IsRecurring=True;RecurrenceType=3;Interval=3;Instance=2;DayOfWeekMask=8;NoEndDate=False;"
                    + "PatternEndDate=20270301T000000;",
                "Subject=Monthly;Start=20200106T090000;Due=20200107T173000;Categories=;Importance=2;Sensitivity=0;"
                    + "IsRecurring=True;RecurrenceType=2;Interval=6;NoEndDate=True;",
                "Subject=Yearly;Start=20200106T090000;Due=20200107T173000;Categories=;Importance=2;Sensitivity=0;"
                    + "IsRecurring=True;RecurrenceType=5;Interval=1;NoEndDate=True;"};
            assertEquals(4, tasks.getLength());
            for (int i = 0; i < 4; i++) {
                StringBuilder got = new StringBuilder();
                // Joins each child element as name=text in document order, so a reordered element
                // or an added or missing one, such as Instance, which only the second rule has,
                // changes the string.
                for (Node n = tasks.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
                    got.append(n.getNodeName()).append('=').append(n.getTextContent()).append(';');
                }
                assertEquals(expected[i], got.toString());
            }

            Task undated = new Task(f.app); // no start and no due date: exported, and the rows after it too
            undated.taskData.userCode = 1;
            undated.taskData.createdUserCode = 1;
            undated.taskData.subject = "Undated";
            assertTrue(FolderTaskStore.saveTask(f.pool, undated, true, 1, false));
            assertTrue(f.app.export(xml, folder));
            assertEquals(5, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getDocumentElement().getElementsByTagName("task").getLength(), read(xml));
            // The undated task gets no Start or Due element, so Categories directly follows
            // Subject.
            assertTrue(read(xml).contains("<task><Subject>Undated</Subject><Categories/>"), read(xml));
            File ics = new File(f.dir, "rules.ics");
            assertTrue(f.app.export(ics, folder));
            String icsText = read(ics);
            // Splitting on BEGIN:VEVENT leaves one piece more than there are events, so five means
            // one event per task.
            assertEquals(5, icsText.split("BEGIN:VEVENT").length - 1, icsText);
            assertTrue(icsText.contains("SUMMARY:Undated\r\n") && icsText.endsWith("END:VEVENT\r\nEND:VCALENDAR\r\n\r\n"), icsText);
        }
    }
}
