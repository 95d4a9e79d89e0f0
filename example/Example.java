// The library's example: a watchdog on a server that logs, checks its link on a timer and reports to
// the CSC. Example CLIENT_ID LOG_FILE EMAIL MESSAGE FILE...
import io.github.mirira.lablibrary.Watchdog_on_server;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class Example extends Watchdog_on_server {
    public Example (int uniqueID, File logsLocation) {
        super(uniqueID, logsLocation, 1);
    }

    public boolean isConnectedToInternet () {
        try {
            InetAddress.getByName(SOCKET_DNS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // The example has no link of its own to restart
    public void restartConnectionToTheInternet () {
        log("Asked to restart the connection to the Internet");
    }

    public void startTimer () {
        new Timer().schedule(new TimerTask() {
            public void run () {
                boolean connected = isConnectedToInternet();
                log("Connected to the Internet: "+connected);
                if (!connected) restartConnectionToTheInternet();
            }
        }, 0, TIMER_DELAY_IN_MINUTES * 60_000L);
    }

    public static void main (String[] args) throws IOException {
        if (args.length < 5) {
            System.out.println("Usage: Example CLIENT_ID LOG_FILE EMAIL MESSAGE FILE...");
            System.exit(2);
        }
        int clientID = Integer.parseInt(args[0]);
        Example watchdog = new Example(clientID, new File(args[1]));
        String email = args[2], message = args[3];
        String[] names = Arrays.copyOfRange(args, 4, args.length);
        File[] files = Arrays.stream(names).map(File::new).toArray(File[]::new);

        watchdog.log(message);
        watchdog.startTimer();
        watchdog.send_telegram_message_to_CSC(message);
        watchdog.send_telegram_message_to_CSC(clientID, names);
        watchdog.send_telegram_message_with_picture_to_CSC(message, names[0], Files.readAllBytes(files[0].toPath()));
        watchdog.send_email_to_CSC(email, message, message);
        watchdog.send_email_with_attachments_to_CSC(email, message, message, files);
        for (File file : files) {
            watchdog.send_file_to_CSC(file.getName(), Files.readAllBytes(file.toPath()));
        }
        // The timer goes on until the watchdog is stopped
    }
}
