/*
 * Task tree table that turns mouse and drag gestures on TaskTableModel2 rows into calls on
 * TaskPanel and the model. Presses and releases go to host.showPopup. Double clicks on a real task
 * outside column 0 open it through host.editSelected. Mouse motion stores the hovered node and
 * column on the model so the check cell under the pointer can be drawn marked. prepareEditor
 * refills the category combo for the row being edited, and dragGestureRecognized packs the
 * selected tasks into a TaskTransfer that serves as both the dragged data and the drag listener.
 */
package app.task;

import com.uvc.core.AbstractApplication;
import com.uvc.data.CategoryData;
import com.uvc.gui.recipient.RecipientRef;
import com.uvc.ui.UiTheme;
import com.uvc.ui.tree.TreeTable;
import common.data.TaskData;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

/**
 * The task tree table of a TaskPanel: shows the popup menu, opens a task on double click, marks the
 * check cell under the mouse and starts dragging the selected tasks.
 */
class FolderTreeView extends TreeTable implements DragGestureListener {
    final TaskTableModel2 model;
    final TaskModulePanel controller;
    /**
     * Owning panel; popup display, opening a task and the current selection all go through it.
     */
    final TaskPanel host;
    final AbstractApplication app;
    /** The row being dragged and the row under a drop; null when none. */
    FolderNode dragNode;
    FolderNode dropNode;

    FolderTreeView(TaskTableModel2 model, TaskModulePanel controller, TaskPanel host, AbstractApplication app) {
        super(model);
        this.model = model;
        this.controller = controller;
        this.host = host;
        this.app = app;
        // The model's cell editors are set up before the mouse listeners and drag recognizer are
        // attached.
        model.initEditors(new UiTheme());
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                FolderTreeView.this.host.showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                FolderTreeView.this.host.showPopup(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                FolderNode node = nodeAt(e);
                // Requires exactly two clicks, a task row and a real task; the quick-entry row
                // (code 0) and clicks in column 0 never open the editor.
                if (e.getClickCount() == 2 && node != null && node.task.getCode() != 0
                        && columnAtPoint(e.getPoint()) != 0) {
                    FolderTreeView.this.host.editSelected();
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                FolderNode node = nodeAt(e);
                int column = columnAtPoint(e.getPoint());
                // Repaints only when the hovered cell changes, so movement inside one cell does
                // not repaint the table.
                if (node != FolderTreeView.this.model.selectedNode
                        || column != FolderTreeView.this.model.selectedColumn) {
                    FolderTreeView.this.model.selectedNode = node;
                    FolderTreeView.this.model.selectedColumn = column;
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // A null node with column -1 clears the hover mark once the pointer leaves the
                // table.
                FolderTreeView.this.model.selectedNode = null;
                FolderTreeView.this.model.selectedColumn = -1;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        // The table is its own drag gesture listener; both copy and move gestures lead to
        // dragGestureRecognized.
        DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY_OR_MOVE, this);
    }

    /** The category editor (column 5) lists the user's categories, checked where the row's task has them. */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        TreePath path = getTree().getPathForRow(row);
        // The view column is converted to the model index, so the category column (5) is still
        // found after the user moves columns. Only task rows qualify; group rows keep the editor
        // as it is.
        if (convertColumnIndexToModel(column) == 5 && editor instanceof DefaultCellEditor && path != null
                && path.getLastPathComponent() instanceof FolderNode) {
            JComboBox combo = (JComboBox) ((DefaultCellEditor) editor).getComponent();
            CategoryData[] categories = controller.getCategoryList();
            // The categories the task already has, resolved from its category string against the
            // user's list. They decide which entries start checked.
            java.util.List has = java.util.Arrays.asList(CategoryData.getCategoriesFromString(categories,
                    ((FolderNode) path.getLastPathComponent()).task.getCategories(), false));
            // The same combo serves every row, so it is emptied and refilled for each edit.
            combo.removeAllItems();
            for (int i = 0; i < categories.length; i++) {
                RecipientRef ref = new RecipientRef(categories[i].getName(), categories[i],
                        CategoryData.getIcon(new CategoryData[] {categories[i]}, 16, 16));
                // Each entry is checked when the task already has that category; for example, a
                // task tagged with two of five categories shows two checked entries.
                ref.setChecked(has.contains(categories[i]));
                combo.addItem(ref);
            }
            // No entry is preselected, so the combo does not show one category as the current
            // value.
            combo.setSelectedIndex(-1);
        }
        // The superclass still prepares the editor for every column, including the one just
        // refilled.
        return super.prepareEditor(editor, row, column);
    }

    /** The task row under the mouse, or null. */
    private FolderNode nodeAt(MouseEvent e) {
        int row = rowAtPoint(e.getPoint());
        // rowAtPoint returns -1 for a point below the last row.
        if (row < 0) {
            return null;
        }
        TreePath path = getTree().getPathForRow(row);
        // Group and root nodes are not FolderNode, so a point over them yields null.
        if (path != null && path.getLastPathComponent() instanceof FolderNode) {
            return (FolderNode) path.getLastPathComponent();
        }
        return null;
    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        // No drag starts while a cell is being edited.
        if (isEditing()) {
            return;
        }
        FolderNode[] nodes = host.getSelectedTaskNodes();
        // tasks stays index-aligned with nodes: skipped entries are left null instead of shifting
        // the later ones.
        TaskData[] tasks = new TaskData[nodes.length];
        boolean any = false;
        for (int i = 0; i < nodes.length; i++) {
            // The quick-entry row (id 0) is never dragged.
            if (nodes[i] != null && nodes[i].task.getCode() != 0) {
                tasks[i] = nodes[i].task;
                any = true;
            }
        }
        // Nothing to drag when every selected row is the quick-entry row or null.
        if (!any) {
            return;
        }
        // The first selected node is kept as the row the drag started from.
        dragNode = nodes[0];
        TaskTransfer transfer = new TaskTransfer(app, tasks, nodes, this);
        // The transfer object is passed twice: as the transferable data and as the drag source
        // listener.
        dge.startDrag(DragSource.DefaultMoveDrop, transfer, transfer);
    }
}
