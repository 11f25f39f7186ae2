package app.task;

import com.uvc.ui.cell.CellStyle;
import com.uvc.ui.cell.CellValue;
import com.uvc.ui.tree.TreeLabel;
import com.uvc.ui.tree.TreeTableNode;
import com.uvc.utils.LocaleUtils;
import common.data.TaskData;
import java.awt.Color;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * One task row (a leaf) of the task tree table, under the root or a group node.
 */
public class FolderNode {
    /** Text colour of overdue unfinished tasks; set from the user's settings by TaskPanel. */
    static Color errorColor = new Color(255, 64, 64);
    /** Background of tasks on hold (status 2); set from the user's settings by TaskPanel. */
    static Color delayedColor = new Color(255, 255, 255, 192);

    public final TaskData task;
    private final TreeTableNode parent;
    TreeLabel label;
    CellStyle cellStyle;

    FolderNode(TaskData task, TreeTableNode parent) {
        this.task = task;
        this.parent = parent;
    }

    /** The group node (or the root) this row sits under. */
    TreeTableNode getParentNode() {
        return parent;
    }

    /**
     * Builds the row's label and style. A null background falls back to delayedColor for tasks on
     * hold; a null text colour falls back to errorColor for overdue tasks that are not started.
     */
    void applyStyle(Map iconMap, Color background, Color textColor) {
        if (background == null && task.status == 2) {
            background = delayedColor;
        }
        if (textColor == null && task.status == 0 && task.getCode() != 0 && task.getDueDate() != null) {
            Calendar now = Calendar.getInstance();
            Date today = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)).getTime();
            if (task.getDueDate().before(today)) {
                textColor = errorColor;
            }
        }
        cellStyle = new CellStyle(background, textColor, null, null, true, true);
        label = new TreeLabel(task.toString(), cellStyle);
    }

    /** A date cell in the given style; empty text for no date. */
    CellValue createDateCell(Date date, CellStyle style) {
        return new CellValue(date == null ? "" : LocaleUtils.getDateFormat().format(date), style, date);
    }

    @Override
    public String toString() {
        return label == null ? task.toString() : label.displayText;
    }
}
