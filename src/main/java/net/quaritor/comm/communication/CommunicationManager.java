/*
 * Keeps at most one TCP connection to the deployment server and tells ConnectionListener objects
 * as it opens and ends. connect() records a new Socket under the lock and starts a thread that
 * runs hold(), which connects, reports onConnected and then blocks reading until the stream ends
 * or fails. Either hold() or disconnect() may end a connection. Each clears the socket field under
 * the lock, and only the caller that finds its own socket still current closes it and reports
 * onDisconnected, so the end is reported once. The migrating flag only stops new connections.
 */
package net.quaritor.comm.communication;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.mobicontrol.logging.Logger;

/**
 * The agent's TCP connection to the deployment server (DS). A connection is made and held on a
 * thread of its own; whichever side ends it, the listeners hear onDisconnected once.
 */
@Singleton
public class CommunicationManager {
    /**
     * Bounds only the TCP handshake; the later reads in hold() have no timeout set and may block
     * for as long as the connection lives.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 30000;

    /**
     * A copy-on-write list, so callbacks on the connection thread iterate a snapshot while other
     * threads add or remove listeners.
     */
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final ConnectionController connectionController;
    private final Logger logger;
    /**
     * The connection, from the start of connect() until it ends. Guarded by this.
     */
    private Socket socket;
    /**
     * Volatile because setMigrating may run on any thread. connect() reads it, and an open
     * connection is left as it is when it becomes true.
     */
    private volatile boolean migrating;

    @Inject
    public CommunicationManager(ConnectionController connectionController, Logger logger) {
        this.connectionController = connectionController;
        this.logger = logger;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * A migrating agent hands the device over to another one and makes no more connections.
     */
    public void setMigrating(boolean migrating) {
        this.migrating = migrating;
    }

    /**
     * Between connect() and the end of the handshake, both isDisconnected() and isConnected()
     * return false, since the socket is set but not yet connected.
     */
    public synchronized boolean isDisconnected() {
        return socket == null;
    }

    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    public synchronized void connect() {
        // A second call while a connection is pending or open does nothing, which keeps the
        // one-socket rule.
        if (migrating || socket != null) {
            logger.debug("[CommunicationManager][connect] - not connecting {migrating=%s, connection=%s}", migrating, socket);
            return;
        }
        final Socket connection = new Socket();
        // Set before the thread starts, so a disconnect() that comes before the handshake finds
        // this socket and closes it. hold() then fails to connect and release() returns false, so
        // the end is not reported twice.
        socket = connection;
        new Thread(new Runnable() {
            public void run() {
                hold(connection);
            }
        }, "ds-connection").start();
    }

    public void disconnect() {
        Socket connection;
        synchronized (this) {
            // Taking and clearing the field in one locked step decides which of disconnect() and
            // hold() owns the end. The callbacks then run outside the lock, so listeners may call
            // back into this class.
            connection = socket;
            socket = null;
        }
        // Already disconnected: no callbacks.
        if (connection == null) {
            return;
        }
        // onDisconnecting comes while the socket is still open, before close() and onDisconnected.
        for (ConnectionListener listener : listeners) {
            listener.onDisconnecting();
        }
        close(connection);
        notifyDisconnected();
    }

    private void hold(Socket connection) {
        String host = connectionController.getDsHost();
        int port = connectionController.getDsPort();
        Exception failure = null;
        try {
            // An unset address gives a null host or port -1, which InetSocketAddress rejects with
            // IllegalArgumentException. An unknown host or a refused connection is an IOException.
            // Both end up in failure.
            connection.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MILLIS);
            logger.info("[CommunicationManager][hold] - connected to %s:%s", host, port);
            for (ConnectionListener listener : listeners) {
                listener.onConnected();
            }
            InputStream input = connection.getInputStream();
            // Held until the server closes the connection or disconnect() closes the socket.
            while (input.read() >= 0) {
                continue;
            }
        } catch (IOException | IllegalArgumentException e) {
            failure = e;
        }
        // Not current any more when disconnect() closed it, which reports the end itself.
        if (release(connection)) {
            logger.warn("[CommunicationManager][hold] - connection to %s:%s ended: %s", host, port, failure == null ? "closed by the server" : failure);
            close(connection);
            notifyDisconnected();
        }
    }

    /**
     * True when the connection was still current, so that this caller reports its end.
     */
    private synchronized boolean release(Socket connection) {
        // Compared by identity: after a disconnect() and a new connect(), the field holds a newer
        // socket, and the old thread must leave it alone.
        if (socket != connection) {
            return false;
        }
        socket = null;
        return true;
    }

    private void notifyDisconnected() {
        logger.info("[CommunicationManager] - disconnected");
        for (ConnectionListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    private void close(Socket connection) {
        try {
            // A failure to close is only logged, so callers go on to notify the listeners.
            connection.close();
        } catch (IOException e) {
            logger.warn("[CommunicationManager][close] - %s", e);
        }
    }
}
