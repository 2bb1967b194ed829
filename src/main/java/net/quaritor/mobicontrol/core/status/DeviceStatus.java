/*
 * Copies the stored deployment server host and port into a Bundle and lets a caller put them on an
 * Intent as extras for the receiving agent. The keys "ds.host" and "ds.port" are the same names
 * that AgentManager reads from its settings file.
 */
package net.quaritor.mobicontrol.core.status;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;

import net.quaritor.comm.connection.ConnectionController;

/**
 * The agent's status as it hands it to another agent: its deployment server's (DS) address.
 */
public class DeviceStatus {
    public static final String DS_HOST = "ds.host";
    public static final String DS_PORT = "ds.port";

    private final ConnectionController connectionController;

    @Inject
    public DeviceStatus(ConnectionController connectionController) {
        this.connectionController = connectionController;
    }

    /**
     * The status as a Bundle, the one form there is.
     */
    public Status forType(Class<Bundle> type) {
        Bundle status = new Bundle();
        // An unset address yields a null host and port -1 in the Bundle.
        status.putString(DS_HOST, connectionController.getDsHost());
        status.putInt(DS_PORT, connectionController.getDsPort());
        return new Status(status);
    }

    public static final class Status {
        private final Bundle status;

        private Status(Bundle status) {
            this.status = status;
        }

        public void applyTo(Intent intent) {
            // Any extras of the Intent that have the same keys are replaced.
            intent.putExtras(status);
        }
    }
}
