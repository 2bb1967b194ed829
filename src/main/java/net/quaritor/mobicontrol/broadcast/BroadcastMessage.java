/*
 * Pairs a destination name, fixed at creation, with a Bundle of extras. Senders fill the Bundle in
 * before sending, and listeners read it.
 */
package net.quaritor.mobicontrol.broadcast;

import android.os.Bundle;

/**
 * A message on the agent's bus: the destination that listeners register for, and its extras.
 */
public class BroadcastMessage {
    private final String destination;
    private final Bundle extras = new Bundle();

    private BroadcastMessage(String destination) {
        this.destination = destination;
    }

    public static BroadcastMessage forDestination(String destination) {
        return new BroadcastMessage(destination);
    }

    public String getDestination() {
        return destination;
    }

    /**
     * The message's own extras: a sender adds to them before the message is sent.
     */
    public Bundle getExtras() {
        // Returns the same Bundle each time, not a copy, so a change made by one listener is seen
        // by the listeners after it.
        return extras;
    }

    public boolean isDestination(String destination) {
        return this.destination.equals(destination);
    }

    @Override
    public String toString() {
        return destination + " " + extras;
    }
}
