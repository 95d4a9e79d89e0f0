package io.github.mirira.lablibrary;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

// Логирование в файл
public interface Logable {
    /**
     * Appends the logs as one line to the file, creating it when it is absent. An IOException is
     * reported on the console, so that the watchdog goes on.
     */
    default void log (File logsLocation, String logs) {
        try (FileWriter writer = new FileWriter(logsLocation, StandardCharsets.UTF_8, true)) {
            writer.write(logs + System.lineSeparator());
        } catch (IOException e) {
            System.out.println("Can't write logs to "+logsLocation+": "+e.getMessage());
        }
    }
}
