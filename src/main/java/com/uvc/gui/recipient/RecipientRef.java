package com.uvc.gui.recipient;

import javax.swing.Icon;

/** A list entry: shown text, the object it stands for, an optional icon and a checked flag. */
public class RecipientRef {

    private final String text;
    private final Object data;
    private final Icon icon;
    private boolean checked;

    public RecipientRef(String text, Object data) {
        this(text, data, null);
    }

    public RecipientRef(String text, Object data, Icon icon) {
        this.text = text;
        this.data = data;
        this.icon = icon;
    }

    public Object getData() {
        return data;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return text;
    }
}
