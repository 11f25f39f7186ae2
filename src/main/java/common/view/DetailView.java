package common.view;

import javax.swing.event.TableModelEvent;

/**
 * Told by an AttachmentPanel when its list was loaded or changed.
 */
public interface DetailView {

    void attachmentTableChanged(TableModelEvent e, boolean reloaded);
}
