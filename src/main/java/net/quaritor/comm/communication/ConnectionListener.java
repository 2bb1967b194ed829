/*
 * Called by CommunicationManager, on its connection thread or on whichever thread calls
 * disconnect().
 */
package net.quaritor.comm.communication;

/**
 * Told of each change of the connection to the deployment server (DS).
 */
public interface ConnectionListener {
    void onConnected();

    void onDisconnecting();

    void onDisconnected();
}
