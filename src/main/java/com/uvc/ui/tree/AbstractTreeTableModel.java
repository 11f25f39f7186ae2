package com.uvc.ui.tree;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tree model plus column access for a TreeTable. Group nodes are TreeTableNodes; any other child
 * object is a leaf (one table row).
 */
public abstract class AbstractTreeTableModel implements TreeModel {

    private final TreeTableNode root;
    private final EventListenerList listeners = new EventListenerList();

    public AbstractTreeTableModel(TreeTableNode root) {
        this.root = root;
    }

    public abstract int getColumnCount();

    public abstract String getColumnName(int column);

    public abstract Class getColumnClass(int column);

    public abstract Object getCellValue(Object node, int column);

    public abstract void setCellValue(Object value, Object node, int column);

    public abstract boolean isEditable(Object node, int column);

    /** The nodes from the topmost ancestor down to node; level is the recursion depth (0 to start). */
    public abstract Object[] buildPath(Object node, int level);

    /** The model keeps no reference to its table. */
    public void setTable(TreeTable table) {
    }

    /**
     * The value node sorts by in column: its cell value (column below 0: its text). A SortKey keeps
     * the node at one end whatever the direction.
     */
    public Object getSortKey(Object node, int column, boolean multiColumnSort, boolean secondarySort) {
        return column < 0 ? node.toString() : getCellValue(node, column);
    }

    /**
     * Sorts every node's children by getSortKey(child, column, ...): nulls last, SortKeys pinned
     * whatever the direction. When grouped, group nodes keep their own order (sort value, else
     * text) after the leaves of their level. When secondary, rows with equal keys are ordered by
     * getSortKey(..., secondarySort = true); otherwise they keep their order.
     */
    public void sort(final int column, final boolean ascending, final boolean multiColumnSort, final boolean grouped, final boolean secondary) {
        sortChildren(root, new Comparator() {
            public int compare(Object a, Object b) {
                Object ka = getSortKey(a, column, multiColumnSort, false);
                Object kb = getSortKey(b, column, multiColumnSort, false);
                if (ka instanceof SortKey || kb instanceof SortKey) {
                    int pa = ka instanceof SortKey ? ((SortKey) ka).position : 0;
                    int pb = kb instanceof SortKey ? ((SortKey) kb).position : 0;
                    if (pa != pb) {
                        return Integer.compare(pa, pb);
                    }
                }
                if (grouped && (a instanceof TreeTableNode || b instanceof TreeTableNode)) {
                    if (!(a instanceof TreeTableNode)) {
                        return -1;
                    } else if (!(b instanceof TreeTableNode)) {
                        return 1;
                    }
                    return ((TreeTableNode) a).compareTo(b);
                }
                int result = compareKeys(ka, kb, ascending);
                if (result == 0 && secondary) {
                    result = compareKeys(getSortKey(a, column, multiColumnSort, true), getSortKey(b, column, multiColumnSort, true), ascending);
                }
                return result;
            }
        });
    }

    private void sortChildren(TreeTableNode node, Comparator comparator) {
        List children = node.getChildren();
        Collections.sort(children, comparator);
        for (Object child : children) {
            if (child instanceof TreeTableNode) {
                sortChildren((TreeTableNode) child, comparator);
            }
        }
    }

    /** Nulls (and empty text) last in both directions; keys of different kinds compare as text. */
    private static int compareKeys(Object a, Object b, boolean ascending) {
        boolean aEmpty = a == null || a.toString().length() == 0;
        boolean bEmpty = b == null || b.toString().length() == 0;
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty ? 0 : (aEmpty ? 1 : -1);
        }
        int result;
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            result = ((Comparable) a).compareTo(b);
        } else {
            result = a.toString().compareToIgnoreCase(b.toString());
        }
        return ascending ? result : -result;
    }

    public Object getRoot() {
        return root;
    }

    public Object getChild(Object parent, int index) {
        return ((TreeTableNode) parent).getChildren().get(index);
    }

    public int getChildCount(Object parent) {
        return parent instanceof TreeTableNode ? ((TreeTableNode) parent).getChildren().size() : 0;
    }

    public int getIndexOfChild(Object parent, Object child) {
        return parent instanceof TreeTableNode ? ((TreeTableNode) parent).getChildren().indexOf(child) : -1;
    }

    public boolean isLeaf(Object node) {
        return !(node instanceof TreeTableNode);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
    }

    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(TreeModelListener.class, l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(TreeModelListener.class, l);
    }

    /** Tells the listeners that the structure below path (e.g. {root}) was replaced. */
    public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
        TreeModelEvent event = new TreeModelEvent(source, path, childIndices, children);
        Object[] list = listeners.getListenerList();
        for (int i = list.length - 2; i >= 0; i -= 2) {
            ((TreeModelListener) list[i + 1]).treeStructureChanged(event);
        }
    }
}
