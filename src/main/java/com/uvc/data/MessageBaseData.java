/*
 * Holds a message's subject, HTML and plain-text bodies, attachments and category links exactly as
 * given at construction; the attachment array is stored as passed, not copied.
 */
package com.uvc.data;

import shared.attach.AttachmentInfo;

/**
 * A messenger message (e.g. offered to "New Task for Message").
 */
public class MessageBaseData {

    private final String subject;
    private final String htmlBody;
    private final String textBody;
    private final AttachmentInfo[] attachments;
    private final String categoryLinks;

    public MessageBaseData(String subject, String htmlBody, String textBody, AttachmentInfo[] attachments,
            String categoryLinks) {
        this.subject = subject;
        this.htmlBody = htmlBody;
        this.textBody = textBody;
        this.attachments = attachments;
        this.categoryLinks = categoryLinks;
    }

    public String getSubject() {
        return subject;
    }

    /** format 2 = HTML body, otherwise the plain text. */
    public String getMessageString(int format) {
        // Only format 2 selects the HTML body; 0, 1 or any other value gives the plain text, which
        // is null if no text body was given.
        return format == 2 ? htmlBody : textBody;
    }

    /** The plain-text body. */
    public String getMimeString() {
        return textBody;
    }

    public AttachmentInfo[] getFileAttachments() {
        return attachments;
    }

    public String getCategoryLinks() {
        return categoryLinks;
    }
}
