/*
 * Table model for task fields. It defines the task columns and handles the completed-date column
 * (index 7) itself: it formats that column, commits the shared date editor's value and loads that
 * editor. Every other column and editor entry falls back to FieldModel.
 */
package app.task;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ResourceBundle;

import forms.FieldCell;
import forms.FieldColumn;
import forms.FieldType;
import forms.model.FieldModel;
import resources.LocaleResources;

public class TaskTableModel extends FieldModel {

    private final ResourceBundle taskBundle = LocaleResources.getBundle("Resources/Task/LocaleInfo");

    private final ResourceBundle mainBundle = LocaleResources.getBundle("Resources/MainPackage/LocaleInfo");

    /**
     * Column numbers 0 to 7 are what the overrides below test against; the last entry, with -1 and
     * FieldType.NONE, is labelled for choosing a custom field rather than holding task data.
     */
    private final FieldColumn columns[] = { new FieldColumn(taskBundle.getString("Subject"), 0, FieldType.TEXT), new FieldColumn(taskBundle.getString("Task_Notes"), 1, FieldType.NOTES),
            new FieldColumn(taskBundle.getString("Start_Date"), 2, FieldType.DATE), new FieldColumn(taskBundle.getString("Due_Date"), 3, FieldType.DATE),
            new FieldColumn(mainBundle.getString("Priority"), 4, FieldType.CHOICE), new FieldColumn(mainBundle.getString("Status"), 5, FieldType.CHOICE), new FieldColumn(taskBundle.getString("%_Complete"), 6, FieldType.CHOICE),
            new FieldColumn(taskBundle.getString("Completed_Date"), 7, FieldType.DATE),
            new FieldColumn(LocaleUtils.getString("Resources/LocaleInfo", "Select_Custom_Field..."), -1, FieldType.NONE) };

    public TaskTableModel(int type, AbstractApplication application) {
        super(type, application);
    }

    public FieldColumn[] getColumns() {
        return columns;
    }

    @Override
    public String formatValue(FieldCell record) {
        // A null date, or any throwable while reading it, gives an empty string, so a bad value
        // never breaks rendering.
        if (record.column == 7) {
            try {
                Date date = record.getDate();
                if (date == null) {
                    return "";
                }
                return LocaleUtils.getDateFormat(DateFormat.DEFAULT).format(date);
            } catch (Throwable t) {
                return "";
            }
        }
        return super.formatValue(record);
    }

    @Override
    public boolean commitEditorValue(FieldCell cell, Object values) {
        if (cell.column == 7) {
            // dateEditor comes from FieldModel; an empty editor stores an empty string rather than
            // null, and returning true skips the base commit.
            Calendar item = dateEditor.getDate();
            if (item == null) {
                cell.setValue("");
            } else {
                cell.setValue(item.getTime());
            }
            return true;
        }
        return super.commitEditorValue(cell, values);
    }

    @Override
    public Component getEditorComponent(FieldCell cell, int entry) {
        // Only entry 2 on column 7 gets the date editor; other entries and columns use the base
        // editor.
        if (entry != 2) {
            return super.getEditorComponent(cell, entry);
        }
        if (cell.column == 7) {
            try {
                Date date = cell.getDate();
                dateEditor.setDate(date);
            } catch (Throwable t) {
                // A date that cannot be read leaves the editor empty, not with the last cell's date.
                dateEditor.setDate(null);
            }
            return dateEditor;
        }
        return super.getEditorComponent(cell, entry);
    }
}
