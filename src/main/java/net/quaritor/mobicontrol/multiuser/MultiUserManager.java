/*
 * Tells whether the app runs as the device's system user. It asks the UserManager system service,
 * which is fetched once when Guice builds the object.
 */
package net.quaritor.mobicontrol.multiuser;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

public class MultiUserManager {
    private final UserManager userManager;

    @Inject
    public MultiUserManager(Context context) {
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    /**
     * The device's main user is the system user, the one that the device starts as.
     */
    public boolean isMainUser() {
        // Reads the system-user flag on every call, so a test that changes its shadow sees the
        // change.
        return userManager.isSystemUser();
    }
}
