/*
 * Tests the watchdogs' logging and the byte layout of each request they send to the CSC. Two small
 * subclasses, one per watchdog kind, fill the connection and timer methods with fixed or empty
 * bodies. Each send test runs one send call inside receive, which stands in for the CSC on its
 * port and buffers the whole request. The helpers then read that request in order: the client ID,
 * the operation code, a run of frames (a tag, a byte length and the data), and finally tag 0
 * followed by end of stream.
 */
package io.github.mirira.lablibrary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WatchdogTest {
    static class ClientWatchdog extends Watchdog_on_clients {
        /**
         * The ID 11 given here is the client ID the tests expect first in every request from this
         * watchdog.
         */
        ClientWatchdog (File logsLocation) { super(11, logsLocation, 1); }
        public boolean isConnectedToInternet () { return true; }
        public void restartConnectionToTheInternet () {}
        public void startTimer () {}
    }
    static class ServerWatchdog extends Watchdog_on_server {
        /**
         * The tests expect 22 from this watchdog unless a send call passes its own client ID.
         */
        ServerWatchdog (File logsLocation) { super(22, logsLocation, 1); }
        public boolean isConnectedToInternet () { return true; }
        public void restartConnectionToTheInternet () {}
        public void startTimer () {}
    }
    /**
     * Lets a send call that throws IOException be passed as a lambda.
     */
    interface Request { void send () throws IOException; }

    @TempDir
    File dir;

    // Plays the CSC: listens on its port, lets the watchdog send, reads the whole request and checks
    // its client ID and operation code.
    static DataInputStream receive (int clientID, int code, Request request) throws IOException {
        // The port is bound before send() runs, so the watchdog's connection finds a listener and
        // waits in the backlog until accept.
        try (ServerSocket server = new ServerSocket(ConnectedToCSC.SOCKET_PORT)) {
            request.send();
            try (Socket socket = server.accept()) {
                // readAllBytes returns only once the watchdog closes its side, so the whole
                // request is in memory and assertEnd can detect end of stream.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(socket.getInputStream().readAllBytes()));
                assertEquals(clientID, in.readInt());
                assertEquals(code, in.readInt());
                return in;
            }
        }
    }
    /**
     * Tag 1 marks UTF-8 text and tag 2 raw bytes; readFully throws EOFException if the request is
     * shorter than its length field says.
     */
    static byte[] frame (DataInputStream in, int tag) throws IOException {
        assertEquals(tag, in.readInt());
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }
    static String text (DataInputStream in) throws IOException {
        return new String(frame(in, 1), StandardCharsets.UTF_8);
    }
    /**
     * A closing tag 0, then read() gives -1 because nothing may follow it.
     */
    static void assertEnd (DataInputStream in) throws IOException {
        assertEquals(0, in.readInt());
        assertEquals(-1, in.read());
    }

    @Test
    void logAppendsLinesToItsOwnFileAndGoesOnWhenItCannot () throws IOException {
        File logs = new File(dir, "watchdog.log");
        ClientWatchdog watchdog = new ClientWatchdog(logs);
        watchdog.log("first");
        watchdog.log("second");
        assertEquals(List.of("first", "second"), Files.readAllLines(logs.toPath()));
        // The folder itself is given as the log file, so the write must fail, and the test passes
        // only if log handles that failure.
        assertDoesNotThrow(() -> new ServerWatchdog(dir).log("a folder is no file"));
    }

    @Test
    void telegramMessageCountsBytesNotChars () throws IOException {
        // Operation code 3 is a plain Telegram message.
        DataInputStream in = receive(11, 3, () -> new ClientWatchdog(dir).send_telegram_message_to_CSC("Привет"));
        byte[] data = frame(in, 1);
        // "Привет" has six Cyrillic letters of two UTF-8 bytes each, so the length field is 12,
        // not 6.
        assertEquals(12, data.length);
        assertEquals("Привет", new String(data, StandardCharsets.UTF_8));
        assertEnd(in);
    }

    @Test
    void telegramMessageFromPartsIsJoined () throws IOException {
        // The explicit ID 5 replaces 22 from the constructor, and the parts a, b and c arrive as
        // one text frame joined by <split_please>.
        DataInputStream in = receive(5, 3, () -> new ServerWatchdog(dir).send_telegram_message_to_CSC(5, new String[] {"a", "b", "c"}));
        assertEquals("a<split_please>b<split_please>c", text(in));
        assertEnd(in);
    }

    @Test
    void telegramMessageWithPicture () throws IOException {
        // The zero byte checks that the picture passes through as raw bytes, not as text.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 0};
        // Code 4 carries the message and the picture title as text frames, then the picture as a
        // tag 2 frame.
        DataInputStream in = receive(11, 4, () -> new ClientWatchdog(dir).send_telegram_message_with_picture_to_CSC("look", "photo.png", picture));
        assertEquals("look", text(in));
        assertEquals("photo.png", text(in));
        assertArrayEquals(picture, frame(in, 2));
        assertEnd(in);
    }

    @Test
    void email () throws IOException {
        // Code 5 carries the address, subject and body as three text frames.
        DataInputStream in = receive(22, 5, () -> new ServerWatchdog(dir).send_email_to_CSC("lab@example.org", "subject", "body"));
        assertEquals("lab@example.org", text(in));
        assertEquals("subject", text(in));
        assertEquals("body", text(in));
        assertEnd(in);
    }

    @Test
    void emailWithAttachmentsSendsTheirPathsWithoutCount () throws IOException {
        File[] files = {new File(dir, "a.txt"), new File(dir, "b.png")};
        // The files are never created, so only their absolute paths travel, one text frame each;
        // no count precedes them, and the reader stops at tag 0.
        DataInputStream in = receive(22, 6, () -> new ServerWatchdog(dir).send_email_with_attachments_to_CSC("lab@example.org", "subject", "body", files));
        assertEquals("lab@example.org", text(in));
        assertEquals("subject", text(in));
        assertEquals("body", text(in));
        assertEquals(files[0].getAbsolutePath(), text(in));
        assertEquals(files[1].getAbsolutePath(), text(in));
        assertEnd(in);
    }

    @Test
    void file () throws IOException {
        byte[] content = "line\n".getBytes(StandardCharsets.UTF_8);
        // Code 7 carries the file name as text and the content as a tag 2 frame.
        DataInputStream in = receive(11, 7, () -> new ClientWatchdog(dir).send_file_to_CSC("notes.txt", content));
        assertEquals("notes.txt", text(in));
        assertArrayEquals(content, frame(in, 2));
        assertEnd(in);
    }
}
