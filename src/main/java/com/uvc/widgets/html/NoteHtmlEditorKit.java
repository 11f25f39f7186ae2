package com.uvc.widgets.html;

import com.uvc.core.ThreadPool;

import java.awt.Component;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML kit for task notes: scales the text of the documents it creates and notes whether the
 * HTML it reads refers to file attachments. With normalizeOnly it is a plain HTMLEditorKit.
 */
public class NoteHtmlEditorKit extends HTMLEditorKit {

    /** The note's attachments (set by the caller once loaded), or null. */
    public Object attachments;
    /** Set when HTML read since reset() refers to attachments ("cid:" or "attachment:" links). */
    public boolean referencesAttachments;
    /** True: no scaling, no attachment check. */
    public boolean normalizeOnly;
    /** Set by the task dialog when its attachment list was changed; the kit does not read it. */
    public boolean attachmentsChanged;

    private float scale = 1f;

    /**
     * Nothing to set up: documents load synchronously and no spell checking or image loading is
     * done by this kit, so owner and pool are not needed.
     */
    public void configure(Object options, Component owner, ThreadPool threadPool, boolean async, boolean sandboxRestricted) {
    }

    /** Base font size factor of the documents created from now on. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Forgets the attachment references of the last note. */
    public void reset() {
        referencesAttachments = false;
    }

    @Override
    public Document createDefaultDocument() {
        HTMLDocument document = (HTMLDocument) super.createDefaultDocument();
        if (!normalizeOnly && scale != 1f) {
            document.getStyleSheet().addRule("body { font-size: " + Math.round(baseFontSize() * scale) + "pt }");
        }
        return document;
    }

    @Override
    public void read(Reader in, Document doc, int pos) throws IOException, BadLocationException {
        if (normalizeOnly) {
            super.read(in, doc, pos);
            return;
        }
        StringWriter text = new StringWriter();
        in.transferTo(text);
        String html = text.toString();
        String lower = html.toLowerCase();
        if (lower.contains("cid:") || lower.contains("attachment:")) {
            referencesAttachments = true;
        }
        super.read(new StringReader(html), doc, pos);
    }

    private static int baseFontSize() {
        java.awt.Font font = UIManager.getFont("TextPane.font");
        return font == null ? 12 : font.getSize();
    }
}
