package com.uvc.ui.tree;

/**
 * A sort key that keeps its row at one end whatever the sort direction: -1 first, 1 last.
 */
public class SortKey implements Comparable {

    public final int position;

    public SortKey(int position) {
        this.position = position;
    }

    public int compareTo(Object o) {
        return Integer.compare(position, ((SortKey) o).position);
    }
}
