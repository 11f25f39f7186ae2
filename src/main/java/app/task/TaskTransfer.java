/*
 * A drag source and Transferable for tasks, built either from a TaskList or from a FolderTreeView
 * with its nodes. Its only flavor is TaskModulePanel.dragFlavor, and getTransferData returns the
 * object itself, so a drop target reads the tasks and nodes straight from it. When the drag ends,
 * it clears the drag markers of whichever source it came from.
 */
package app.task;

import common.data.TaskData;
import com.uvc.core.AbstractApplication;
import com.uvc.gui.dnd.DragSourceHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSourceDropEvent;

class TaskTransfer extends DragSourceHandler implements Transferable {
    TaskData[] tasks;
    FolderNode[] nodes;
    FolderTreeView sourceTable;
    TaskList sourceList;

    TaskTransfer(AbstractApplication app, TaskData[] data, TaskList list) {
        super(app);
        tasks = data;
        sourceList = list;
    }

    TaskTransfer(AbstractApplication app,
                      TaskData[] data, FolderNode[] taskNodes, FolderTreeView table) {
        super(app);
        tasks = data;
        nodes = taskNodes;
        sourceTable = table;
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde) {
        super.dragDropEnd(dsde);

        // A list source takes precedence: its selected and drop indexes both become -1 and tree
        // markers are left alone.
        if (sourceList != null) {
            sourceList.selectedIndex =
              sourceList.dropIndex = -1;
        } else if (sourceTable != null) {
            sourceTable.dragNode =
              sourceTable.dropNode = null;
        }
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (flavor.equals(TaskModulePanel.dragFlavor)) {
          return this;
      }

      throw new UnsupportedFlavorException(flavor);
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return flavor.equals(TaskModulePanel.dragFlavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
      return TaskModulePanel.dragFlavors;
    }
}
