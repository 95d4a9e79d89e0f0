// A stand-in for the CSC server, the communication and sorting center, which is another program.
// It takes the watchdogs' requests on ConnectedToCSC.SOCKET_PORT, one after another, prints what
// Telegram and e-mail would deliver, and saves pictures and files into a folder.
import io.github.mirira.lablibrary.ConnectedToCSC;
import io.github.mirira.lablibrary.ICSC;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSC_stand_in implements ICSC {
    private final File folder;
    private int clientID;
    // The name and bytes of code 7 wait here for save_file
    private String filename;
    private byte[] filecontent;

    public CSC_stand_in (File folder) {
        this.folder = folder;
    }

    // CSC_stand_in FOLDER: received pictures and files go into FOLDER
    public static void main (String[] args) throws IOException {
        File folder = new File(args[0]);
        folder.mkdirs();
        new CSC_stand_in(folder).start_communication_and_sorting_center();
    }

    public void start_communication_and_sorting_center () throws IOException {
        try (ServerSocket server = new ServerSocket(ConnectedToCSC.SOCKET_PORT)) {
            System.out.println("CSC stand-in listens on port "+ConnectedToCSC.SOCKET_PORT);
            while (true) {
                try (Socket socket = server.accept()) {
                    handle(new DataInputStream(new BufferedInputStream(socket.getInputStream())));
                } catch (IOException e) {
                    System.out.println("Request broken off: "+e);
                }
            }
        }
    }

    private void handle (DataInputStream in) throws IOException {
        clientID = in.readInt();
        int code = in.readInt();
        if (!is_allowed_code(code)) {
            System.out.println("Refused client "+clientID+": code "+code);
            return;
        }
        switch (code) {
            case 3 -> {
                String message = getText(in);
                end(in);
                send_telegram_message(message);
            }
            case 4 -> {
                String message = getText(in), pictureTitle = getText(in);
                byte[] pictureContent = getFile(in);
                end(in);
                send_telegram_message_and_picture(message, pictureTitle, pictureContent);
            }
            case 5 -> {
                String to = getText(in), subject = getText(in), body = getText(in);
                end(in);
                send_email(to, subject, body);
            }
            case 6 -> {
                String to = getText(in), subject = getText(in), body = getText(in);
                List<File> files = new ArrayList<>();
                while (!ended(in)) {
                    files.add(new File(getText(in)));
                }
                send_email_with_attachment(to, subject, body, files.toArray(new File[0]));
            }
            case 7 -> {
                filename = getText(in);
                filecontent = getFile(in);
                end(in);
                save_file();
            }
        }
    }

    public boolean is_allowed_code (int code) {
        return code >= 3 && code <= 7;
    }

    public String getText (DataInputStream in) throws IOException {
        return new String(frame(in, 1), StandardCharsets.UTF_8);
    }

    public byte[] getFile (DataInputStream in) throws IOException {
        return frame(in, 2);
    }

    private static byte[] frame (DataInputStream in, int tag) throws IOException {
        int read = in.readInt();
        if (read != tag) throw new IOException("tag "+tag+" expected, got "+read);
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    // Reads the closing tag 0, or leaves the next frame unread
    private static boolean ended (DataInputStream in) throws IOException {
        in.mark(4);
        boolean ended = in.readInt() == 0;
        if (!ended) in.reset();
        return ended;
    }

    private static void end (DataInputStream in) throws IOException {
        if (!ended(in)) throw new IOException("closing tag 0 expected");
    }

    public void send_email (String to, String subject, String body) {
        System.out.println("E-mail from client "+clientID+" to "+to+": "+subject+" | "+body);
    }

    public void send_email_with_attachment (String to, String subject, String body, File[] files) {
        System.out.println("E-mail from client "+clientID+" to "+to+": "+subject+" | "+body+" | attachments "+Arrays.toString(files));
    }

    public void send_telegram_message (String message) {
        for (String part : message.split("<split_please>")) {
            System.out.println("Telegram from client "+clientID+": "+part);
        }
    }

    public void send_telegram_message_and_picture (String message, String pictureTitle, byte[] pictureContent) {
        System.out.println("Telegram from client "+clientID+": "+message+" with picture "+pictureTitle);
        write(pictureTitle, pictureContent);
    }

    public void save_file () {
        write(filename, filecontent);
    }

    private void write (String name, byte[] content) {
        File file = new File(folder, new File(name).getName());
        try {
            Files.write(file.toPath(), content);
            System.out.println("Saved "+content.length+" bytes from client "+clientID+" to "+file);
        } catch (IOException e) {
            System.out.println("Can't save "+file+": "+e.getMessage());
        }
    }
}
