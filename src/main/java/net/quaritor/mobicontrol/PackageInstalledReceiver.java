/*
 * Turns each package-added broadcast into a bus message and sends it at once, so bus listeners run
 * inside onReceive on the receiver's thread.
 */
package net.quaritor.mobicontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quaritor.mobicontrol.broadcast.BroadcastMessage;
import net.quaritor.mobicontrol.broadcast.BroadcastRegistry;

/**
 * Passes Android's PACKAGE_ADDED on to the bus, with the Intent under "broadcast_message".
 */
public class PackageInstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastMessage message = BroadcastMessage.forDestination(Messages.Destinations.BROADCAST_PACKAGE_INSTALLED);
        // The whole Intent is kept, so listeners read the package from its data themselves.
        message.getExtras().putParcelable("broadcast_message", intent);
        BaseApplication.getInjector().getInstance(BroadcastRegistry.class).sendMessage(message);
    }
}
