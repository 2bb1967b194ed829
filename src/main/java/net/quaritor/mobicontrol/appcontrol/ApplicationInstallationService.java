/*
 * Hands an APK path to the shared EnterpriseDeviceManager and passes its boolean result back. Any
 * runtime exception from the call becomes the checked ApplicationServiceException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.EnterpriseDeviceManager;

import com.google.inject.Inject;

/**
 * Installs applications silently through the device's enterprise API.
 */
public class ApplicationInstallationService {
    private final EnterpriseDeviceManager deviceManager;

    @Inject
    public ApplicationInstallationService(EnterpriseDeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * False when the device refuses the APK; the API's own failures are thrown as
     * ApplicationServiceException. Internal memory is the only storage type.
     */
    public boolean installApplication(String apkPath, StorageType storageType) throws ApplicationServiceException {
        try {
            return deviceManager.installApplication(apkPath);
        } catch (RuntimeException e) {
            // The original exception stays as the cause, so its message and stack reach whoever
            // logs the checked one.
            throw new ApplicationServiceException(e);
        }
    }
}
