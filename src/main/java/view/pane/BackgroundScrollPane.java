/*
 * Replaces the scroll pane's viewport with one that draws an image over its background colour and
 * under the view. The image and its position are kept in fields that the inner viewport reads at
 * paint time. setBackgroundImage turns off the view's opacity while an image is set, so the image
 * shows through. The title strip goes in the column header, together with the table header when
 * the view is a JTable.
 */
package view.pane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import config.PropertyParser;

/**
 * A scroll pane that paints an optional background image and colour behind its view, and an
 * optional title strip above it.
 */
public class BackgroundScrollPane extends JScrollPane {

    private Image image;
    /**
     * One of the PropertyParser position constants; any other value places the image at the top
     * left.
     */
    private int position;
    private final JLabel titleLabel = new JLabel();

    public BackgroundScrollPane() {
        setViewport(new BackgroundViewport());
        titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
    }

    /** Paints img at position (PropertyParser constants); null removes it. */
    public void setBackgroundImage(Image img, int position, JComponent view) {
        this.image = img;
        this.position = position;
        if (view != null) {
            // An opaque view would paint over the image, so it is made transparent only while an
            // image is set.
            view.setOpaque(img == null);
        }
        getViewport().repaint();
    }

    public void setViewBackground(Color color) {
        getViewport().setBackground(color);
        if (getViewport().getView() != null) {
            // The view gets the colour too, because while opaque it covers the viewport's own
            // background.
            getViewport().getView().setBackground(color);
        }
        getViewport().repaint();
    }

    /** Shows title above the view; null hides the strip. bold: bold text. */
    public void setTitle(String title, boolean bold) {
        if (title == null) {
            // Without a title, a table view gets back its plain header and any other view gets no
            // column header.
            setColumnHeaderView(getViewport().getView() instanceof javax.swing.JTable
                    ? ((javax.swing.JTable) getViewport().getView()).getTableHeader() : null);
            return;
        }
        titleLabel.setText(title);
        titleLabel.setFont(titleLabel.getFont().deriveFont(bold ? Font.BOLD : Font.PLAIN));
        // The column header holds a single component, so the title and the table header are
        // stacked in one panel.
        JComponent header = new javax.swing.JPanel(new BorderLayout());
        header.add(titleLabel, BorderLayout.NORTH);
        if (getViewport().getView() instanceof javax.swing.JTable) {
            header.add(((javax.swing.JTable) getViewport().getView()).getTableHeader(), BorderLayout.CENTER);
        }
        setColumnHeaderView(header);
    }

    private class BackgroundViewport extends JViewport {

        protected void paintComponent(Graphics g) {
            // The default painting fills the background colour first, so the image is drawn on top
            // of it.
            super.paintComponent(g);
            if (image == null) {
                return;
            }
            int w = image.getWidth(this);
            int h = image.getHeight(this);
            // Width and height are negative until the image has loaded; the viewport is the image
            // observer, so it repaints once they are known.
            if (w <= 0 || h <= 0) {
                return;
            }
            int x = 0;
            int y = 0;
            switch (position) {
            case PropertyParser.CENTER:
                // For a 400×300 viewport and a 100×50 image this gives x = 150 and y = 125.
                x = (getWidth() - w) / 2;
                y = (getHeight() - h) / 2;
                break;
            case PropertyParser.TOP_RIGHT:
                x = getWidth() - w;
                break;
            case PropertyParser.BOTTOM_LEFT:
                y = getHeight() - h;
                break;
            case PropertyParser.BOTTOM_RIGHT:
                x = getWidth() - w;
                y = getHeight() - h;
                break;
            case PropertyParser.STRETCH:
                g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
                return;
            case PropertyParser.TILE:
                // Tiles from the top left in whole image steps; the last row and column are
                // clipped at the edges.
                for (int ty = 0; ty < getHeight(); ty += h) {
                    for (int tx = 0; tx < getWidth(); tx += w) {
                        g.drawImage(image, tx, ty, this);
                    }
                }
                return;
            default:
                break;
            }
            g.drawImage(image, x, y, this);
        }
    }
}
