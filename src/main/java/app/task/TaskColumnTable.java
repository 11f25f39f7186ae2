/*
 * Column header for the task table, built with the given columns and with sorting turned on.
 */
package app.task;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.table.ColumnInfo;

import shared.ColumnTableHeader;

class TaskColumnTable extends ColumnTableHeader {

    TaskColumnTable(ColumnInfo[] columns, AbstractApplication application) {
        super(columns, application, 1);
        this.setSortingEnabled(true);
    }
}
