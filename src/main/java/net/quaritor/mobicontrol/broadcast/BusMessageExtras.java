/*
 * A Bundle wrapper; getExtras is package-private, so only classes in the broadcast package read or
 * change it.
 */
package net.quaritor.mobicontrol.broadcast;

import android.os.Bundle;

/**
 * Extras that BroadcastRegistry#sendMessage(BroadcastMessage, BusMessageExtras) adds to a message.
 */
public class BusMessageExtras {
    private final Bundle extras = new Bundle();

    public static BusMessageExtras create() {
        return new BusMessageExtras();
    }

    Bundle getExtras() {
        return extras;
    }
}
