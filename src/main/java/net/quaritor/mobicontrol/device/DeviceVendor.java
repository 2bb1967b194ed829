/*
 * Compares Build.MANUFACTURER without regard to case, so any capitalisation of the name yields
 * SAMSUNG and anything else yields OTHER.
 */
package net.quaritor.mobicontrol.device;

import android.os.Build;

public enum DeviceVendor {
    SAMSUNG,
    OTHER;

    public static DeviceVendor current() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER) ? SAMSUNG : OTHER;
    }
}
