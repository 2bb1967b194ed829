/*
 * Appends one line per event to a file in the app's private files folder, opening and closing the
 * file on each call.
 */
package net.quaritor.mobicontrol.event;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import net.quaritor.mobicontrol.logging.Logger;

/**
 * The agent's event journal: a line per event, with its time, in the app's files folder.
 */
@Singleton
public class Journal {
    public static final String JOURNAL_FILE = "journal.txt";

    private final File file;
    private final Logger logger;

    @Inject
    public Journal(Context context, Logger logger) {
        file = new File(context.getFilesDir(), JOURNAL_FILE);
        this.logger = logger;
    }

    public synchronized void addEvent(String event) {
        // true opens the file for appending and creates it the first time.
        try (Writer writer = new FileWriter(file, true)) {
            // Date's toString gives the time in the device's default zone. The method is
            // synchronized, so two events' lines do not mix within this process.
            writer.write(new Date() + " " + event + "\n");
        } catch (IOException e) {
            // A write failure loses that event; it is logged and not thrown.
            logger.error("[Journal][addEvent] - cannot write " + file, e);
        }
    }
}
