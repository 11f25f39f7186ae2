package com.uvc.services;

import java.util.List;

/**
 * The system browser / mail client.
 */
public interface BrowserInterface {

    /** Opens (composes) a new mail with these fields. */
    void sendMail(List recipients, String subject, String body, Object attachments, boolean showEditor, boolean sendNow);
}
