/*
 * Answers connection questions for other code by asking CommunicationManager whether a socket is
 * open and ConnectionController whether migration forbids connecting.
 */
package net.quaritor.comm.connection;

import com.google.inject.Inject;

import net.quaritor.comm.communication.CommunicationManager;

public class ConnectionManager {
    private final CommunicationManager communicationManager;
    private final ConnectionController connectionController;

    @Inject
    public ConnectionManager(CommunicationManager communicationManager, ConnectionController connectionController) {
        this.communicationManager = communicationManager;
        this.connectionController = connectionController;
    }

    public boolean isConnected() {
        // True only from the end of the handshake until the connection ends and the field is
        // cleared.
        return communicationManager.isConnected();
    }

    /**
     * A migrating agent has handed the device over and connects no more.
     */
    public boolean isConnectionAllowed() {
        // Reads ConnectionController's flag, which is set apart from
        // CommunicationManager.setMigrating.
        return !connectionController.isMigrating();
    }
}
