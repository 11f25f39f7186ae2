package app.task;

import com.uvc.ui.tree.TreeTableNode;

/**
 * Tree node that keeps a display name separate from the data object passed to TreeTableNode.
 * selected starts false.
 */
class TaskNode extends TreeTableNode {

    String name;
    boolean selected = false;
    final TaskTableModel2 treeModel;

    /**
     * Create new folder-tree-node.
     *
     * @param statusIcon  icon for representing status of task
     * @param name  name of the tree-node
     * @param obj  data represented by the node
     * @param parent  parent node
     */
    TaskNode(TaskTableModel2 treeModel, String name, String statusIcon,
            Comparable obj, TreeTableNode parent) {
        super(statusIcon, parent, null, obj);
        this.treeModel = treeModel;
        this.name = name;
    }
}
