/*
 * Reports whether the device has a connected active network. It uses the ConnectivityManager,
 * which is fetched once when Guice builds the object.
 */
package net.quaritor.mobicontrol.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Inject;

public class NetworkStatus {
    private final ConnectivityManager connectivityManager;

    @Inject
    public NetworkStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so null means
        // unavailable. A network that exists but is not yet connected also gives false.
        return network != null && network.isConnected();
    }
}
