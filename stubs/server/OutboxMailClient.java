// Replaces the system mail client: each composed mail is written as a text file into the outbox
// folder named by system property task.outbox (default ./outbox).
package server;

import com.uvc.services.BrowserInterface;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

class OutboxMailClient implements BrowserInterface
{
    private static int count;

    public void sendMail(List recipients, String subject, String body, Object attachments, boolean html, boolean send)
    {
        File dir = new File(System.getProperty("task.outbox", "./outbox"));
        dir.mkdirs();
        StringBuilder text = new StringBuilder();
        text.append("To: ");
        for (int i = 0; i < recipients.size(); i++) {
            text.append(i > 0 ? ", " : "").append(recipients.get(i));
        }
        text.append("\nSubject: ").append(subject).append('\n');
        text.append('\n').append(body).append('\n');
        synchronized (OutboxMailClient.class) {
            count++;
            File file = new File(dir, "mail-" + System.currentTimeMillis() + "-" + count + ".txt");
            try {
                Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file + ": " + e, e);
            }
        }
    }
}
