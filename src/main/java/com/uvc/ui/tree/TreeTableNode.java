package com.uvc.ui.tree;

import com.uvc.ui.cell.CellStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A group node of a tree table. Its children are other TreeTableNodes or leaf objects. The
 * constructors only remember the parent; callers add the node to the parent's children.
 */
public class TreeTableNode implements Comparable {

    private final String text;
    private final TreeTableNode parent;
    /** Orders groups; null = by text. */
    private final Comparable sortValue;
    private final List children = new ArrayList();
    /** Icon and colours of the group row; may be null. */
    public CellStyle cellStyle;

    public TreeTableNode(String text, TreeTableNode parent) {
        this(text, parent, null, null);
    }

    /** data is the node's icon or user object; it is not kept (no caller passes one). */
    public TreeTableNode(String text, TreeTableNode parent, Object data, Comparable sortValue) {
        this.text = text;
        this.parent = parent;
        this.sortValue = sortValue;
    }

    /** The live, mutable list of children. */
    public List getChildren() {
        return children;
    }

    public TreeTableNode getParentNode() {
        return parent;
    }

    /** By sort value when both have one of the same kind, else by text (ignoring case). */
    public int compareTo(Object o) {
        if (o instanceof TreeTableNode) {
            TreeTableNode other = (TreeTableNode) o;
            if (sortValue != null && other.sortValue != null && sortValue.getClass() == other.sortValue.getClass()) {
                return sortValue.compareTo(other.sortValue);
            }
        }
        return toString().compareToIgnoreCase(String.valueOf(o));
    }

    @Override
    public String toString() {
        return text;
    }
}
