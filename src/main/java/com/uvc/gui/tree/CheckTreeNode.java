package com.uvc.gui.tree;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Node of the user/folder tree: a user object (user, folder or text) with a check box, colours,
 * an icon and a sort key. The tree's renderer draws these.
 */
public class CheckTreeNode extends DefaultMutableTreeNode {

    private final Color color;
    private final Color textColor;
    private final Icon icon;
    private boolean checked;
    private int sortKey;

    public CheckTreeNode(Object userObject, Color color, Color textColor, Icon icon) {
        super(userObject);
        this.color = color;
        this.textColor = textColor;
        this.icon = icon;
    }

    public Color getColor() {
        return color;
    }

    public Color getTextColor() {
        return textColor;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    /** Unchecking a node unchecks the nodes under it too. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        for (int i = 0; !checked && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CheckTreeNode) {
                ((CheckTreeNode) getChildAt(i)).setChecked(false);
            }
        }
    }

    /** Every node is selectable; the value is not kept. */
    public void setSelectable(boolean selectable) {
    }

    /** The tree's own selection colour is used; the value is not kept. */
    public void setSelectionColor(Color selectionColor) {
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    /** Sorts node's children, and theirs, by sort key, then by text ignoring case. */
    public static void sortChildren(CheckTreeNode node) {
        List<DefaultMutableTreeNode> children = new ArrayList<DefaultMutableTreeNode>();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.add((DefaultMutableTreeNode) node.getChildAt(i));
        }
        Collections.sort(children, new Comparator<DefaultMutableTreeNode>() {
            public int compare(DefaultMutableTreeNode a, DefaultMutableTreeNode b) {
                int ka = a instanceof CheckTreeNode ? ((CheckTreeNode) a).sortKey : 0;
                int kb = b instanceof CheckTreeNode ? ((CheckTreeNode) b).sortKey : 0;
                if (ka != kb) {
                    return ka < kb ? -1 : 1;
                }
                return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
            }
        });
        node.removeAllChildren();
        for (DefaultMutableTreeNode child : children) {
            node.add(child);
            if (child instanceof CheckTreeNode) {
                sortChildren((CheckTreeNode) child);
            }
        }
    }
}
