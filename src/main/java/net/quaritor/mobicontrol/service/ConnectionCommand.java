/*
 * Lists the commands MobiControlService accepts, turns each one into a bus message, and turns a
 * name string back into a command. asMessage stores name() and forName matches that exact string,
 * so a command survives the round trip through the bus.
 */
package net.quaritor.mobicontrol.service;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.Messages;
import net.quaritor.mobicontrol.broadcast.BroadcastMessage;

/**
 * Commands for MobiControlService. On the bus they go to SERVICE_CONTROL with their name under
 * "params", the extra that the service reads.
 */
public enum ConnectionCommand {
    CHECK_SETTINGS_AND_CONNECT,
    CONNECT_SILENT,
    DISCONNECT_SILENT,
    DISCONNECT,
    RECONNECT,
    SEND_DEVICEINFO,
    SETTINGS_REQUIRED,
    LOAD_CONFIG,
    UNENROLL_AGENT,
    SET_FOREGROUND,
    SET_BACKGROUND,
    SEND_DEVICE_INFO_AND_UNENROLL;

    private static final String PARAMS = "params";

    /**
     * Linear, exact, case-sensitive match on name(). An unknown name, or null, gives absent
     * instead of the exception that valueOf would throw.
     */
    public static Optional<ConnectionCommand> forName(String name) {
        for (ConnectionCommand command : values()) {
            if (command.name().equals(name)) {
                return Optional.of(command);
            }
        }
        return Optional.absent();
    }

    public BroadcastMessage asMessage() {
        BroadcastMessage message = BroadcastMessage.forDestination(Messages.Destinations.SERVICE_CONTROL);
        // The value is the constant's name, so renaming a constant changes both what receivers
        // read and what forName accepts.
        message.getExtras().putString(PARAMS, name());
        return message;
    }
}
