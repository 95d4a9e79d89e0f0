/*
 * Declares the receiving side of the socket protocol: starting the center, checking whether an
 * operation code is accepted, reading text and byte fields from a DataInputStream, and performing
 * the email, Telegram and file-saving actions.
 */
package io.github.mirira.lablibrary;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;

public interface ICSC {
    void start_communication_and_sorting_center () throws IOException;
    // Определяет, разрешено ли использование такого код типа функции вызова
    boolean is_allowed_code (int code);
    String getText (DataInputStream in) throws IOException;
    byte[] getFile (DataInputStream in) throws IOException;
    void send_email (String to, String subject, String body);
    void send_email_with_attachment (String to, String subject, String body, File[] files);
    void send_telegram_message (String message);
    void send_telegram_message_and_picture(String message, String pictureTitle, byte[] pictureContent);
    public void save_file ();

}
