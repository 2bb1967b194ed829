/*
 * Stores the deployment server's host and port in the app's private "Connection" preferences, so
 * the address outlives the process. The unenrolling and migrating flags live only in memory and
 * start false in each process. The reconnect delay is a fixed 30 seconds.
 */
package net.quaritor.comm.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * The connection's settings: the deployment server's (DS) address, stored, the reconnect delay,
 * and whether the agent is unenrolling or migrating.
 */
@Singleton
public class ConnectionController {
    private static final String PREFERENCES = "Connection";
    private static final String DS_HOST = "DsHost";
    private static final String DS_PORT = "DsPort";
    private static final long RECONNECT_DELAY_MILLIS = 30000;

    private final SharedPreferences preferences;
    private volatile boolean unenrolling;
    private volatile boolean migrating;

    @Inject
    public ConnectionController(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public String getDsHost() {
        // Null until setDsAddress has run; AgentManager.isConfigured relies on this.
        return preferences.getString(DS_HOST, null);
    }

    public int getDsPort() {
        // -1 when no port is stored.
        return preferences.getInt(DS_PORT, -1);
    }

    public void setDsAddress(String host, int port) {
        // Both keys go in one edit, and commit() writes them before it returns.
        preferences.edit().putString(DS_HOST, host).putInt(DS_PORT, port).commit();
    }

    public long getReconnectDelay() {
        return RECONNECT_DELAY_MILLIS;
    }

    public boolean isUnenrolling() {
        return unenrolling;
    }

    public void setUnenrolling(boolean unenrolling) {
        this.unenrolling = unenrolling;
    }

    public boolean isMigrating() {
        return migrating;
    }

    public void setMigrating(boolean migrating) {
        this.migrating = migrating;
    }
}
