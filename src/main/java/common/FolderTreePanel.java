/*
 * Shows users and their folders as a tree of CheckTreeNode rows, each drawn with a check box, an
 * icon and a label by one shared renderer. A mouse press on the check box area flips that node,
 * checks every ancestor below the hidden root when the node becomes checked, and fires
 * "CheckActionEvent". A press elsewhere goes through selectTarget. The static helpers turn folders
 * and users into text keys through keyOf, so saved checks, expansions and folder selections can be
 * matched again later. attachNode builds the folder hierarchy under a user node.
 */
package common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.uvc.core.AbstractApplication;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.gui.LocalPreferences;
import com.uvc.gui.tree.CheckTreeNode;
import com.uvc.services.UserProperties;

/**
 * A tree of users and their folders with a check box per node. Toggling a box fires the
 * property change "CheckActionEvent" (new value: the Boolean check state). It is a drop target
 * for subclasses, which mark the node under the drag with dropTargetNode.
 */
public class FolderTreePanel extends JTree implements DropTargetListener {

    /**
     * Painted with the selection colours by the renderer while set; clearDropTarget nulls it and
     * repaints the node.
     */
    protected CheckTreeNode dropTargetNode;
    private final String module;
    private final CheckTreeNode rootNode = new CheckTreeNode("", null, null, null);
    /**
     * Set by the setModel override for the length of the model swap only.
     */
    private boolean refreshing;

    /**
     * Delegates to the other constructor with no preferences.
     */
    public FolderTreePanel(String module, JScrollPane scroll) {
        this(module, (LocalPreferences) null);
    }

    public FolderTreePanel(String module, LocalPreferences prefs) {
        super(new DefaultTreeModel(null));
        this.module = module;
        setModel(new DefaultTreeModel(rootNode));
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new CheckRenderer());
        // A row height of 0 makes JTree ask the renderer for each row's height.
        setRowHeight(0);
        // JTree only returns tooltips for its rows once registered with the ToolTipManager.
        ToolTipManager.sharedInstance().registerComponent(this);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                CheckTreeNode node = (CheckTreeNode) path.getLastPathComponent();
                Rectangle bounds = getPathBounds(path);
                // The renderer puts the box at the left of the row, so the box area is the row's
                // left edge plus a check box's preferred width; with bounds.x 40 and a width of
                // 20, presses at x 40 to 59 toggle and 60 onwards select.
                if (e.getX() < bounds.x + new JCheckBox().getPreferredSize().width) {
                    // Unchecking leaves the ancestors as they are, because the loop below only
                    // runs while checked is true.
                    boolean checked = !node.isChecked();
                    node.setChecked(checked);
                    // a checked folder checks its user too
                    for (Object p = node.getParent(); checked && p instanceof CheckTreeNode && p != rootNode; p = ((CheckTreeNode) p).getParent()) {
                        ((CheckTreeNode) p).setChecked(true);
                    }
                    ((DefaultTreeModel) getModel()).nodeChanged(node);
                    // The old value is always the opposite of the new one, so the event is never
                    // suppressed as unchanged.
                    firePropertyChange("CheckActionEvent", Boolean.valueOf(!checked), Boolean.valueOf(checked));
                } else {
                    // Subclasses can override selectTarget; by default it just selects the pressed
                    // row.
                    selectTarget(FolderTreePanel.this, e.getPoint(), node.getUserObject());
                }
            }
        });
    }

    public void setApplication(AbstractApplication application) {
    }

    /** The invisible root; users are its children. */
    public CheckTreeNode getRootNode() {
        return rootNode;
    }

    /**
     * isRefreshing lets listeners that react to the model swap tell it apart from user actions;
     * the finally block resets the flag even if the swap throws.
     */
    public void setModel(TreeModel model) {
        refreshing = true;
        try {
            super.setModel(model);
        } finally {
            refreshing = false;
        }
    }

    /** True while the tree model is being replaced. */
    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * getRowCount is read on every pass, so rows uncovered by expanding row i come after i and are
     * expanded too, which opens the whole tree.
     */
    public void expandAll() {
        for (int i = 0; i < getRowCount(); i++) {
            expandRow(i);
        }
    }

    /** Selects the node under where (dropData is its user object). */
    protected void selectTarget(Component dest, Point where, Object dropData) {
        TreePath path = getPathForLocation(where.x, where.y);
        // A point between rows gives no path and leaves the selection unchanged.
        if (path != null) {
            setSelectionPath(path);
        }
    }

    /** Highlights the node at the end of path (dropTargetNode). */
    public void showDropTarget(TreePath path) {
        repaint(getPathBounds(path));
    }

    /** Removes the drop highlight. */
    public void clearDropTarget() {
        if (dropTargetNode != null) {
            // The field is cleared before nodeChanged so the repaint draws the node without the
            // highlight.
            CheckTreeNode old = dropTargetNode;
            dropTargetNode = null;
            ((DefaultTreeModel) getModel()).nodeChanged(old);
        }
    }

    public void dragEnter(DropTargetDragEvent dtde) {
    }

    /**
     * This class accepts no drops: every drag over it and every drop is rejected.
     */
    public void dragOver(DropTargetDragEvent dtde) {
        dtde.rejectDrag();
    }

    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    public void dragExit(DropTargetEvent dte) {
        clearDropTarget();
    }

    public void drop(DropTargetDropEvent dtde) {
        dtde.rejectDrop();
    }

    /**
     * Folders become "user:folder:typeOrdinal", for example user 7, folder 12, ordinal 1 gives
     * "7:12:1"; users become "U" plus their code. Because the ordinal follows the enum's
     * declaration order, reordering RecordType changes the keys of stored values.
     */
    private static String keyOf(Object o) {
        if (o instanceof GroupFolderData) {
            GroupFolderData f = (GroupFolderData) o;
            return f.getUserCode() + ":" + f.getFolderCode() + ":" + f.getRecordType().ordinal();
        }
        if (o instanceof UserInfoData) {
            return "U" + ((UserInfoData) o).getUserCode();
        }
        return String.valueOf(o);
    }

    /** Stores the checked and the expanded nodes under prefix + module + "CheckedNodes"/"ExpandedNodes". */
    public void saveState(LocalPreferences prefs, String prefix) {
        StringBuilder checked = new StringBuilder();
        StringBuilder expanded = new StringBuilder();
        // Walks the tree in preorder, skipping only the hidden root; each key gets a trailing
        // comma, for example "7:12:1,U7,".
        for (Enumeration en = rootNode.preorderEnumeration(); en.hasMoreElements();) {
            CheckTreeNode node = (CheckTreeNode) en.nextElement();
            if (node == rootNode) {
                continue;
            }
            if (node.isChecked()) {
                checked.append(keyOf(node.getUserObject())).append(',');
            }
            // Expansion is read from the JTree with the node's full path from the root.
            if (isExpanded(new TreePath(node.getPath()))) {
                expanded.append(keyOf(node.getUserObject())).append(',');
            }
        }
        prefs.setValue(null, prefix + module + "CheckedNodes", checked.toString());
        prefs.setValue(null, prefix + module + "ExpandedNodes", expanded.toString());
    }

    /** Stores the folders as "user:folder:type,...". */
    public void saveSelection(GroupFolderData[] selection, UserProperties store, String key) {
        // Commas go only between keys, so an empty selection stores "".
        StringBuilder sb = new StringBuilder();
        for (GroupFolderData f : selection) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(keyOf(f));
        }
        store.setValue(null, key, sb.toString());
    }

    /** The folders of the list stored under key; [dflt] when nothing is stored. */
    public static GroupFolderData[] loadSelection(GroupFolderData dflt, List folders, UserProperties store, String key) {
        String value = store.getValue(null, key, null);
        // Null means nothing was ever stored; an empty stored string instead yields an empty
        // array, because "" matches no folder key.
        if (value == null) {
            return new GroupFolderData[] { dflt };
        }
        List<GroupFolderData> found = new ArrayList<GroupFolderData>();
        // Keys whose folder is no longer in the list are dropped; the result keeps the stored
        // order.
        for (String k : value.split(",")) {
            for (Object o : folders) {
                if (o instanceof GroupFolderData && keyOf(o).equals(k)) {
                    found.add((GroupFolderData) o);
                    break;
                }
            }
        }
        return found.toArray(new GroupFolderData[found.size()]);
    }

    /** True when f (same user, folder and type) is in the selection. */
    public static boolean isSelected(GroupFolderData[] selection, GroupFolderData f) {
        for (GroupFolderData s : selection) {
            // Compares keys, not identity, so different objects with the same user, folder and
            // type match.
            if (keyOf(s).equals(keyOf(f))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts node under the node (of userFolders) of its parent folder; a project folder without one
     * goes under projectRoot, another under fallback.
     */
    public static void attachNode(CheckTreeNode node, List userFolders, CheckTreeNode userRoot,
            CheckTreeNode fallback, CheckTreeNode projectRoot) {
        GroupFolderData folder = (GroupFolderData) node.getUserObject();
        // A parent code of 0 marks a top-level folder, which goes straight under the user.
        if (folder.getParentCode() == 0) {
            userRoot.add(node);
            return;
        }
        for (Object o : userFolders) {
            CheckTreeNode parent = (CheckTreeNode) o;
            // The parent must belong to the same user, and it must not be the node or inside the
            // node's own subtree, so no cycle can be built.
            if (parent != node && parent.getUserObject() instanceof GroupFolderData) {
                GroupFolderData p = (GroupFolderData) parent.getUserObject();
                if (p.getFolderCode() == folder.getParentCode() && p.getUserCode() == folder.getUserCode()
                        && !node.isNodeDescendant(parent)) {
                    parent.add(node);
                    return;
                }
            }
        }
        // No parent node was found among userFolders.
        if (folder.getRecordType() == GroupFolderData.RecordType.PROJECT) {
            projectRoot.add(node);
        } else {
            fallback.add(node);
        }
    }

    /** Check box, icon and text of a node, with the node's colours and the drop highlight. */
    private class CheckRenderer extends JPanel implements TreeCellRenderer {

        private final JCheckBox box = new JCheckBox();
        private final JLabel label = new JLabel();

        CheckRenderer() {
            super(new BorderLayout(2, 0));
            setOpaque(false);
            box.setOpaque(false);
            box.setBorder(BorderFactory.createEmptyBorder());
            label.setOpaque(true);
            label.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
            add(box, BorderLayout.WEST);
            add(label, BorderLayout.CENTER);
        }

        /**
         * The single renderer panel is refilled and returned for every row.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            CheckTreeNode node = (CheckTreeNode) value;
            Object o = node.getUserObject();
            label.setText(o instanceof UserInfoData ? ((UserInfoData) o).getFullName() : String.valueOf(o));
            label.setIcon(node.getIcon());
            box.setSelected(node.isChecked());
            Color fg = node.getTextColor() != null ? node.getTextColor() : tree.getForeground();
            Color bg = node.getColor() != null ? node.getColor() : tree.getBackground();
            // The drop target and the selected rows share the tree's selection colours, which
            // override the node's own colours.
            if (node == dropTargetNode || selected) {
                fg = UIManager.getColor("Tree.selectionForeground");
                bg = UIManager.getColor("Tree.selectionBackground");
            }
            label.setForeground(fg);
            label.setBackground(bg);
            return this;
        }
    }
}
