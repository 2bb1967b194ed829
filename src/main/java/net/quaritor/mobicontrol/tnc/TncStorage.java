/*
 * Reads the stored T&C state from a private SharedPreferences file under the key STATE.
 */
package net.quaritor.mobicontrol.tnc;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

public class TncStorage {
    /**
     * These constants are public so other code can write the same file and key that getState
     * reads.
     */
    public static final String PREFERENCES = "Tnc";
    public static final String STATE = "State";

    private final SharedPreferences preferences;

    @Inject
    public TncStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public TncState getState() {
        // A missing key reads as NONE. A stored string that names no TncState makes valueOf throw
        // IllegalArgumentException.
        return TncState.valueOf(preferences.getString(STATE, TncState.NONE.name()));
    }
}
