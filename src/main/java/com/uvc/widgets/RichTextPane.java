package com.uvc.widgets;

import com.uvc.core.AbstractApplication;
import com.uvc.services.BrowserInterface;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Text pane that opens links (mailto: through the application's mail client, others in the
 * system browser), shows HTML at a scale, and lets the caller control scrolling.
 */
public class RichTextPane extends JTextPane implements HyperlinkListener {

    private AbstractApplication application;
    private final Scroller scroller = new Scroller();

    /** Scroll control of the pane's viewport. */
    public class Scroller {

        /** False: caret moves and text changes do not scroll the view. */
        public void setAutoScroll(boolean autoScroll) {
            if (getCaret() instanceof DefaultCaret) {
                ((DefaultCaret) getCaret()).setUpdatePolicy(autoScroll ? DefaultCaret.UPDATE_WHEN_ON_EDT : DefaultCaret.NEVER_UPDATE);
            }
        }

        /** Scrolls so that y (0 = top) is visible. */
        public void scrollTo(int y) {
            scrollRectToVisible(new Rectangle(0, y, 1, 1));
        }
    }

    public Scroller getScroller() {
        return scroller;
    }

    public void setApplication(AbstractApplication application) {
        this.application = application;
    }

    /** Links open on click once enabled (each pane enables them once). */
    public void setLinksEnabled(boolean enabled) {
        if (enabled) {
            addHyperlinkListener(this);
        }
    }

    /** There is no spell checker; the setting is not used. */
    public void setSpellCheckEnabled(boolean enabled) {
    }

    /**
     * With a kit: installs it (when new) and shows html (null = empty). With a scale: sizes the
     * shown HTML's body text by it. Without a kit html is not used.
     */
    public void setHtmlContent(String html, Float scale, HTMLEditorKit kit) {
        if (kit != null) {
            if (getEditorKit() != kit) {
                setEditorKit(kit);
            }
            setDocument(kit.createDefaultDocument());
            setText(html == null ? "" : html);
        }
        if (scale != null && getDocument() instanceof HTMLDocument) {
            int size = Math.round(getFont().getSize() * scale.floatValue());
            ((HTMLDocument) getDocument()).getStyleSheet().addRule("body { font-size: " + size + "pt }");
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED) {
            return;
        }
        String link = e.getURL() != null ? e.getURL().toString() : e.getDescription();
        if (link == null) {
            return;
        }
        try {
            BrowserInterface browser = application == null ? null : application.getBrowserInterface();
            if (link.regionMatches(true, 0, "mailto:", 0, 7) && browser != null) {
                List recipients = new ArrayList();
                recipients.add(link.substring(7));
                browser.sendMail(recipients, "", "", null, true, false);
            } else if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(link));
            }
        } catch (Exception ex) {
            getToolkit().beep();
        }
    }
}
