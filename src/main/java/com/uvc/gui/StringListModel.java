package com.uvc.gui;

import java.util.List;
import javax.swing.DefaultComboBoxModel;

/** Combo/list model over an array or list, in order; each entry shows its toString(). */
public class StringListModel extends DefaultComboBoxModel {

    /** The flag (always true in the callers) changes nothing. */
    public StringListModel(Object[] items, boolean ignored) {
        super(items);
    }

    public StringListModel(List items) {
        super(items.toArray());
    }
}
