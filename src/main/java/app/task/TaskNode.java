package app.task;

import com.uvc.ui.tree.TreeTableNode;

/**
 * Tree node that keeps a group key separate from the display text passed to TreeTableNode.
 * placeholder starts false.
 */
class TaskNode extends TreeTableNode {

    String name;
    boolean placeholder = false;
    final TaskTableModel2 treeModel;

    /**
     * Create new folder-tree-node.
     *
     * @param text  text shown for the tree-node
     * @param name  group key of the tree-node
     * @param sortValue  value the group is sorted by
     * @param parent  parent node
     */
    TaskNode(TaskTableModel2 treeModel, String name, String text,
            Comparable sortValue, TreeTableNode parent) {
        super(text, parent, null, sortValue);
        this.treeModel = treeModel;
        this.name = name;
    }
}
