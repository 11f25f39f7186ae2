package com.uvc.editor;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;

/**
 * Off-screen converter of stored notes (HTML or plain text) to document text: after
 * setContent, getDocument().getText(...) gives the readable text. Works off the event thread.
 */
public class RichTextEditor extends JEditorPane {

    /** Loads content as HTML when it looks like HTML, else as plain text; null = empty. */
    public void setContent(String content) {
        String text = content == null ? "" : content;
        String start = text.trim().toLowerCase();
        boolean html = start.startsWith("<") || start.contains("<html");
        setContentType(html ? "text/html" : "text/plain");
        setText(text);
        try {
            // HTML starts with an empty line for the head; drop it.
            if (html && getDocument().getLength() > 0 && getDocument().getText(0, 1).equals("\n")) {
                getDocument().remove(0, 1);
            }
        } catch (BadLocationException e) {
            // cannot happen: the document is not empty
        }
    }
}
