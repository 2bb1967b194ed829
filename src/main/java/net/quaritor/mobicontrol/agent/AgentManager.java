/*
 * Reads the deployment server address from a properties file on external storage and stores it
 * through ConnectionController. Whether the agent counts as configured depends only on whether a
 * host has been stored.
 */
package net.quaritor.mobicontrol.agent;

import android.os.Environment;

import com.google.inject.Inject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * Whether the agent knows its deployment server (DS). An administrator configures it with a
 * properties file on external storage, SETTINGS_FILE, that holds the keys ds.host and ds.port.
 */
public class AgentManager {
    public static final String SETTINGS_FILE = "agent-settings.properties";

    private final ConnectionController connectionController;
    private final Logger logger;

    @Inject
    public AgentManager(ConnectionController connectionController, Logger logger) {
        this.connectionController = connectionController;
        this.logger = logger;
    }

    public boolean isConfigured() {
        // Only the host is checked; the port is not looked at.
        return connectionController.getDsHost() != null;
    }

    /**
     * Stores the DS address that the settings file gives. A missing, unreadable or incomplete file
     * is logged and leaves the agent as it was.
     */
    public void loadExternalSettings() {
        File file = new File(Environment.getExternalStorageDirectory(), SETTINGS_FILE);
        Properties settings = new Properties();
        try (InputStream input = new FileInputStream(file)) {
            settings.load(input);
            // Both values are read and parsed before setDsAddress runs, so a bad file stores
            // nothing. A missing key makes getProperty return null and trim() throw, and a port
            // such as "80x" makes parseInt throw NumberFormatException; both are caught below.
            // Surrounding spaces are dropped, so " 8080 " stores 8080.
            connectionController.setDsAddress(settings.getProperty("ds.host").trim(), Integer.parseInt(settings.getProperty("ds.port").trim()));
        } catch (IOException | RuntimeException e) {
            logger.warn("[AgentManager][loadExternalSettings] - no usable settings in %s: %s", file, e);
        }
    }
}
