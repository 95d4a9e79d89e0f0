/*
 * Adds an email-with-attachments request to the socket client it extends. It uses the same
 * connection and framing as the plain email call, but with operation code 6 and one text field per
 * file after the body.
 */
package io.github.mirira.lablibrary;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;

public interface Extended_Connection_to_CSC extends ConnectedToCSC{
    default void send_email_with_attachments_to_CSC (final int client_ID, String to, String subject, String body, File[] files) throws IOException{
        try (Socket socket = initSocket()) {
            DataOutputStream dos = initDataOutputStream(socket);

            dos.writeInt(client_ID); // Идентификатор клиента
            dos.writeInt(6); // Код для отправки email'а с прикрепленными файлами
            sendText(dos, to);
            sendText(dos, subject);
            sendText(dos, body);
            // Only each file's absolute path is sent, not its bytes; an empty array sends no path
            // fields at all.
            for (int i = 0; i < files.length; i++) {
                sendText(dos, files[i].getAbsolutePath());
            }
            closeConnection(dos, socket);
        }
    }
}
