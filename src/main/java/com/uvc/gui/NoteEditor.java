package com.uvc.gui;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.LocaleUtils;
import com.uvc.widgets.RichTextPane;
import com.uvc.widgets.html.NoteHtmlEditorKit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.StyledEditorKit;

/**
 * HTML note editor: a scrolled text pane with Edit and Format menus and bold/italic/underline
 * toolbar buttons for the host window.
 */
public class NoteEditor extends JPanel implements DocumentListener {

    private static final String BUNDLE = "Resources/MainPackage/LocaleInfo";

    private final RichTextPane pane = new RichTextPane();
    private boolean changed;
    private Window frame;
    private JMenu formatMenu;
    private final List toolbar = new ArrayList();

    public NoteEditor() {
        super(new BorderLayout());
        pane.setContentType("text/html");
        add(new JScrollPane(pane), BorderLayout.CENTER);
    }

    public void setEditorKit(NoteHtmlEditorKit kit) {
        pane.setEditorKit(kit);
    }

    /** There is no spell checker; the value is not used. */
    public void setSpellChecker(Object spellCheck) {
    }

    /** Used for the links in the notes. */
    public void setApplication(AbstractApplication application) {
        pane.setApplication(application);
    }

    /** frame parents the editor's dialogs (the colour chooser). */
    public void setFrame(Window frame, Object glassPaneParent) {
        this.frame = frame;
    }

    /** Shows html, or plainText when html is null or empty (then the notes count as changed, to be kept as html). kit is the one set. */
    public void loadNotes(String html, String plainText, NoteHtmlEditorKit kit) {
        pane.getDocument().removeDocumentListener(this);
        pane.setDocument(pane.getEditorKit().createDefaultDocument());
        if (html != null && html.length() > 0) {
            pane.setText(html);
        } else {
            pane.setText(plainText == null ? "" : toHtml(plainText));
        }
        pane.setCaretPosition(0);
        pane.getDocument().addDocumentListener(this);
        changed = (html == null || html.length() == 0) && plainText != null && plainText.length() > 0;
    }

    private static String toHtml(String text) {
        return "<html><body>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>") + "</body></html>";
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    /** True when the notes were edited since loadNotes or getNotes. */
    public boolean isChanged() {
        return changed;
    }

    /** The notes as HTML, cut to sizeLimit characters when sizeLimit is above 0; they count as unchanged from here. */
    public String getNotes(int sizeLimit) {
        changed = false;
        String text = pane.getText();
        return sizeLimit > 0 && text.length() > sizeLimit ? text.substring(0, sizeLimit) : text;
    }

    /** Cut, Copy, Paste and Select All on the notes. */
    public JMenu getEditMenu() {
        JMenu menu = new JMenu(LocaleUtils.getString(BUNDLE, "Edit"));
        menu.add(item(DefaultEditorKit.cutAction, "Cut", null));
        menu.add(item(DefaultEditorKit.copyAction, "Copy", null));
        menu.add(item(DefaultEditorKit.pasteAction, "Paste", null));
        menu.addSeparator();
        menu.add(item(DefaultEditorKit.selectAllAction, "Select_All", null));
        return menu;
    }

    /**
     * The Format menu: the bold/italic/underline items when withStyles (with Ctrl+B/I/U when
     * withAccelerators), and Font Color... when withColor. withAlignment is not used.
     */
    public JMenu getFormatMenu(boolean withAlignment, boolean withStyles, boolean withAccelerators, boolean withColor) {
        formatMenu = new JMenu(LocaleUtils.getString(BUNDLE, "Format"));
        if (withStyles) {
            formatMenu.add(item("font-bold", "Bold", withAccelerators ? KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK) : null));
            formatMenu.add(item("font-italic", "Italic", withAccelerators ? KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_DOWN_MASK) : null));
            formatMenu.add(item("font-underline", "Underline", withAccelerators ? KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_DOWN_MASK) : null));
        }
        if (withColor) {
            formatMenu.addSeparator();
            formatMenu.add(new JMenuItem(new AbstractAction(LocaleUtils.getString(BUNDLE, "Font_Color...")) {
                public void actionPerformed(ActionEvent e) {
                    Color color = JColorChooser.showDialog(frame, (String) getValue(Action.NAME), pane.getForeground());
                    if (color != null) {
                        new StyledEditorKit.ForegroundAction("color", color).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));
                    }
                }
            }));
        }
        return formatMenu;
    }

    /** Toolbar buttons for the host: B, I, U when withStyles. withAlignment is not used. */
    public List getToolbarComponents(boolean withStyles, boolean withAlignment) {
        toolbar.clear();
        if (withStyles) {
            toolbar.add(button("font-bold", "B", Font.BOLD, "Bold"));
            toolbar.add(button("font-italic", "I", Font.ITALIC, "Italic"));
            toolbar.add(button("font-underline", "U", Font.PLAIN, "Underline"));
        }
        return new ArrayList(toolbar);
    }

    public void setToolbarVisible(boolean visible) {
        for (Object component : toolbar) {
            ((JComponent) component).setVisible(visible);
        }
    }

    public void setFormatVisible(boolean visible) {
        if (formatMenu != null) {
            formatMenu.setVisible(visible);
        }
    }

    /** Drops the listener and references. */
    public void dispose() {
        pane.getDocument().removeDocumentListener(this);
        pane.setApplication(null);
        frame = null;
        toolbar.clear();
    }

    private JMenuItem item(String actionName, String key, KeyStroke accelerator) {
        JMenuItem item = new JMenuItem(pane.getActionMap().get(actionName));
        item.setText(LocaleUtils.getString(BUNDLE, key));
        if (accelerator != null) {
            item.setAccelerator(accelerator);
        }
        return item;
    }

    private JButton button(String actionName, String text, int style, String toolTipKey) {
        JButton button = new JButton(pane.getActionMap().get(actionName));
        button.setText(text);
        button.setFont(button.getFont().deriveFont(style));
        button.setToolTipText(LocaleUtils.getString(BUNDLE, toolTipKey));
        button.setFocusable(false);
        return button;
    }

    public void insertUpdate(DocumentEvent e) {
        changed = true;
    }

    public void removeUpdate(DocumentEvent e) {
        changed = true;
    }

    public void changedUpdate(DocumentEvent e) {
        changed = true;
    }
}
