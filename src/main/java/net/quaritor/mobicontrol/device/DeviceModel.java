/*
 * Maps the device to one of a fixed set of management levels. On devices whose vendor is SAMSUNG,
 * it asks the enterprise API for its version string and matches it exactly against each constant's
 * level.
 */
package net.quaritor.mobicontrol.device;

import android.app.enterprise.EnterpriseDeviceManager;

/**
 * The device's management (MDM) level: on Samsung devices, the one that the enterprise API
 * reports.
 */
public enum DeviceModel {
    SAMSUNG_MDM4("4.0"),
    SAMSUNG_MDM401("4.0.1"),
    SAMSUNG_MDM5("5.0"),
    SAMSUNG_MDM55("5.5"),
    GENERIC(null);

    private final String mdmLevel;

    DeviceModel(String mdmLevel) {
        this.mdmLevel = mdmLevel;
    }

    public static DeviceModel current() {
        // Only Samsung devices have the enterprise API to ask.
        if (DeviceVendor.current() == DeviceVendor.SAMSUNG) {
            String level = new EnterpriseDeviceManager().getEnterpriseSdkVersion();
            for (DeviceModel model : values()) {
                // Exact string match: "5.0" gives SAMSUNG_MDM5, while a level not listed, or
                // another vendor, falls through to GENERIC. The null check skips GENERIC itself.
                if (model.mdmLevel != null && model.mdmLevel.equals(level)) {
                    return model;
                }
            }
        }
        return GENERIC;
    }
}
