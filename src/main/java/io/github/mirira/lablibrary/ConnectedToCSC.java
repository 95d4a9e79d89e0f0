/*
 * Gives implementing classes a client for a socket protocol with a central service. Each public
 * send method opens its own connection to SOCKET_DNS on SOCKET_PORT and writes the client ID and
 * an operation code as big-endian ints. It then writes one or more tagged fields through sendText
 * or sendFile, and finishes with closeConnection. No connection state is kept between calls, so
 * each request is self-contained.
 */
package io.github.mirira.lablibrary;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public interface ConnectedToCSC {
    boolean isConnectedToInternet ();
    void restartConnectionToTheInternet ();
    int SOCKET_PORT = 3351;
    String SOCKET_DNS = "csc-server.example";
    /**
     * Looks the host name up through DNS and returns its textual IP; an unknown host raises
     * UnknownHostException, an IOException that initSocket passes on to the caller.
     */
    private String dns_to_ip (String dns) throws IOException {
        System.out.println("Trying to convert dns "+dns+" to ip");
        InetAddress inetAddress = InetAddress.getByName(dns);
        String address = inetAddress.getHostAddress();
        System.out.println("Result: "+address);
        return address;
    }
    default Socket initSocket () throws IOException{
        // Resolution runs on every call, so each request sees the current DNS answer.
        return new Socket(dns_to_ip(SOCKET_DNS), SOCKET_PORT);
    }

    default DataOutputStream initDataOutputStream (Socket socket) throws IOException{
        OutputStream lowLevelOut = socket.getOutputStream();
        // Because of the buffer, bytes reach the socket only on flush, which sendText and
        // closeConnection do and sendFile does not.
        return new DataOutputStream( new BufferedOutputStream(lowLevelOut) );
    }

    default void sendText (DataOutputStream dos, String text) throws IOException {
        dos.writeInt(1); // Код для текста
        // The length written is the UTF-8 byte count, not the character count; a two-letter
        // Cyrillic word such as "да" sends length 4.
        byte[] data = text.getBytes("UTF-8");
        System.out.println("I'm going to send text \""+text+"\" with length "+data.length);
        dos.writeInt(data.length); // Size
        dos.write(data, 0, data.length);
        dos.flush();
    }
    /**
     * Framed like sendText but with tag 2 and raw bytes; without its own flush, the data goes out
     * at the next sendText or at closeConnection.
     */
    private void sendFile (DataOutputStream dos, byte[] filecontent) throws IOException {
        dos.writeInt(2); // Код для файла
        System.out.println("I'm going to send "+filecontent.length);
        dos.writeInt(filecontent.length);
        dos.write(filecontent, 0, filecontent.length);
    }
    default void closeConnection (DataOutputStream dos, Socket socket) throws IOException {
        // The disconnect code is flushed before closing so the server receives the end marker
        // together with any pending file bytes.
        dos.writeInt(0); // Код для отсоединения
        dos.flush();
        dos.close();
        socket.close();
    }

    /**
     * Field order is client ID, operation code, then one text field; the server must read them in
     * this sequence.
     */
    default void send_telegram_message_to_CSC (final int client_ID, String message) throws IOException{
        try (Socket socket = initSocket()) {
            DataOutputStream dos = initDataOutputStream(socket);

            dos.writeInt(client_ID); // Идентификатор клиента
            dos.writeInt(3); // Код для вызова телеграм сообщения
            sendText(dos, message);
            closeConnection(dos, socket);
        }
    }

    default void send_telegram_message_to_CSC (final int client_ID, String[] message) throws IOException{
        String result = "";
        // Joins all elements with the marker between them, for example {"a","b"} becomes
        // "a<split_please>b", and a single element is sent unchanged.
        for (int i = 0; i < message.length - 1; i++) {
            result += message[i]+"<split_please>";
        }
        result += message[message.length - 1];
        send_telegram_message_to_CSC(client_ID, result);
    }

    default void send_telegram_message_with_picture_to_CSC (final int client_ID, String message, String pictureTitle, byte[] pictureContent) throws IOException{
        try (Socket socket = initSocket()) {
            DataOutputStream dos = initDataOutputStream(socket);

            dos.writeInt(client_ID); // Идентификатор клиента
            dos.writeInt(4); // Код для телеграм сообщения с картинкой
            sendText(dos, message);
            sendText(dos, pictureTitle);
            // The picture bytes follow the message and title text fields, in this order.
            sendFile(dos, pictureContent);

            closeConnection(dos, socket);
        }
    }

    default void send_email_to_CSC (final int client_ID, String to, String subject, String body) throws IOException{
        try (Socket socket = initSocket()) {
            DataOutputStream dos = initDataOutputStream(socket);

            dos.writeInt(client_ID); // Идентификатор клиента
            dos.writeInt(5); // Код для отправки email'а
            sendText(dos, to);
            sendText(dos, subject);
            sendText(dos, body);
            closeConnection(dos, socket);
        }
    }

    default void send_file_to_CSC (final int client_ID, String filename, byte[] filecontent) throws IOException {
        try (Socket socket = initSocket()) {
            DataOutputStream dos = initDataOutputStream(socket);

            dos.writeInt(client_ID); // Идентификатор клиента
            dos.writeInt(7); // Идентификатор отправки файла
            // The filename text field precedes the content so the receiver knows where to store
            // the bytes.
            sendText(dos, filename);
            sendFile(dos, filecontent);
            closeConnection(dos, socket);
        }
    }
    
}
