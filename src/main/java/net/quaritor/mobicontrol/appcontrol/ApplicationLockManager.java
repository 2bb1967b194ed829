/*
 * Allows the named package to be uninstalled again through the shared EnterpriseDeviceManager;
 * nothing is checked or returned.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

public class ApplicationLockManager {
    private final EnterpriseDeviceManager deviceManager;

    @Inject
    public ApplicationLockManager(EnterpriseDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public void enableApplicationUninstallation(String packageName) {
        deviceManager.allowApplicationUninstallation(packageName);
    }
}
