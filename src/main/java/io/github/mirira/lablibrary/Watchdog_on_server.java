/*
 * Base for a watchdog that logs to one fixed file and forwards Telegram messages, emails, files
 * and attachment emails to the central service under its own ID. Each short-form method fills in
 * UNIQUE_ID and delegates to the matching default method of the inherited interfaces. Each such
 * call opens and closes its own connection. Subclasses supply startTimer and can read
 * TIMER_DELAY_IN_MINUTES for its period.
 */
package io.github.mirira.lablibrary;

import java.io.File;
import java.io.IOException;

public abstract class Watchdog_on_server implements Logable, Extended_Connection_to_CSC {
    public final File LOGS_LOCATION;
    protected final int TIMER_DELAY_IN_MINUTES;
    /**
     * Package-private, so subclasses outside this package cannot read it directly.
     */
    final int UNIQUE_ID;
    public Watchdog_on_server (int uniqueID, File logsLocation, int timerDelayInMinutes) {
        this.LOGS_LOCATION = logsLocation;
        this.TIMER_DELAY_IN_MINUTES = timerDelayInMinutes;
        this.UNIQUE_ID = uniqueID;
    }
    // Вывод в лог
    public void log (String logs) {
        // Every entry goes to the file given at construction.
        log(LOGS_LOCATION, logs);
    }
    // Отсылает сообщение в телеграм
    public void send_telegram_message_to_CSC (String message) throws IOException {
        send_telegram_message_to_CSC(UNIQUE_ID, message);
    }

    public void send_telegram_message_with_picture_to_CSC (String message, String pictureTitle, byte[] pictureContent) throws IOException {
        send_telegram_message_with_picture_to_CSC(UNIQUE_ID, message, pictureTitle, pictureContent);
    }

    // Отсылает email
    public void send_email_to_CSC (String to, String subject, String body) throws IOException{
        send_email_to_CSC(UNIQUE_ID, to, subject, body);
    }
    public void send_file_to_CSC (String filename, byte[] filecontent) throws IOException {
        send_file_to_CSC(UNIQUE_ID, filename, filecontent);
    }
    public abstract void startTimer ();
    /**
     * Unlike Watchdog_on_clients, this class can send attachment emails because it extends
     * Extended_Connection_to_CSC.
     */
    public void send_email_with_attachments_to_CSC(String to, String subject, String body, File[] files) throws IOException {
        send_email_with_attachments_to_CSC(UNIQUE_ID, to, subject, body, files);
    }
}
