package com.uvc.gui.dnd;

import com.uvc.core.AbstractApplication;
import java.awt.Cursor;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;

/**
 * Base of drag payloads: on creation it becomes the application's drag object, and stops being
 * it when the drag ends. Register it as the drag's DragSourceListener so it can set the cursor.
 */
public class DragSourceHandler extends DragSourceAdapter {

    protected final AbstractApplication application;
    private DragSourceContext context;
    private Cursor cursor;

    public DragSourceHandler(AbstractApplication application) {
        this.application = application;
        application.setDragObject(this);
    }

    @Override
    public void dragEnter(DragSourceDragEvent e) {
        setContext(e.getDragSourceContext());
    }

    @Override
    public void dragOver(DragSourceDragEvent e) {
        setContext(e.getDragSourceContext());
    }

    private void setContext(DragSourceContext context) {
        this.context = context;
        if (cursor != null) {
            context.setCursor(cursor);
        }
    }

    @Override
    public void dragDropEnd(DragSourceDropEvent e) {
        context = null;
        if (application.getDragObject() == this) {
            application.setDragObject(null);
        }
    }

    /** Sets the cursor of the drag in progress. */
    public void setDragCursor(Cursor cursor) {
        this.cursor = cursor;
        if (context != null) {
            context.setCursor(cursor);
        }
    }
}
