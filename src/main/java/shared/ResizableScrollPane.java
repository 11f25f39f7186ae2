package shared;

import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * A scroll pane whose preferred height follows its content, up to its maximum size.
 */
public class ResizableScrollPane extends JScrollPane {

    /**
     * @param horizontal  allow a horizontal scroll bar when the content is wider
     * @param vertical    allow a vertical scroll bar when the content is taller
     */
    public ResizableScrollPane(boolean horizontal, boolean vertical) {
        super(vertical ? VERTICAL_SCROLLBAR_AS_NEEDED : VERTICAL_SCROLLBAR_NEVER,
                horizontal ? HORIZONTAL_SCROLLBAR_AS_NEEDED : HORIZONTAL_SCROLLBAR_NEVER);
        setBorder(null);
        setOpaque(false);
        getViewport().setOpaque(false);
    }

    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (getViewport().getView() != null) {
            Dimension view = getViewport().getView().getPreferredSize();
            int height = view.height;
            if (getHorizontalScrollBarPolicy() != HORIZONTAL_SCROLLBAR_NEVER && view.width > getWidth() && getWidth() > 0) {
                height += getHorizontalScrollBar().getPreferredSize().height;
            }
            size.height = Math.min(height, getMaximumSize().height);
        }
        return size;
    }
}
