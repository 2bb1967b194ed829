/*
 * Reads and clears one flag stored in the app's private "Lockdown" preferences; the flag counts as
 * false when it was never stored.
 */
package net.quaritor.mobicontrol.lockdown;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

/**
 * Whether the device is locked down to the agent's kiosk; the flag is stored.
 */
public class LockdownManager {
    public static final String PREFERENCES = "Lockdown";
    public static final String ACTIVE = "Active";

    private final SharedPreferences preferences;

    @Inject
    public LockdownManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public boolean isLockdownActive() {
        return preferences.getBoolean(ACTIVE, false);
    }

    public void disableLockdown() throws LockdownException {
        // commit() writes at once and returns false when the write fails. That result becomes a
        // LockdownException, so callers know the flag may still be set.
        if (!preferences.edit().putBoolean(ACTIVE, false).commit()) {
            throw new LockdownException("cannot store the lockdown state");
        }
    }
}
