/*
 * Stand-in for Samsung's enterprise device API, which only Samsung devices carry: a device, not
 * rebuilt. It holds the calls that the agent makes and the MDM level that the device reports,
 * which a run or test sets with setEnterpriseSdkVersion before the agent starts.
 */
package android.app.enterprise;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EnterpriseDeviceManager {
    private static volatile String enterpriseSdkVersion;

    private final List<String> installedApks = new ArrayList<String>();
    private final Set<String> uninstallablePackages = new HashSet<String>();
    private boolean adminRemovable;

    /**
     * The MDM level of the device, such as "5.5"; null on a device without the enterprise API.
     */
    public static void setEnterpriseSdkVersion(String version) {
        enterpriseSdkVersion = version;
    }

    public String getEnterpriseSdkVersion() {
        return enterpriseSdkVersion;
    }

    /**
     * Installs the APK at the path; false when the device cannot read it.
     */
    public synchronized boolean installApplication(String apkPath) {
        if (!new File(apkPath).canRead()) {
            return false;
        }
        installedApks.add(apkPath);
        return true;
    }

    public synchronized List<String> getInstalledApks() {
        return new ArrayList<String>(installedApks);
    }

    public synchronized void allowApplicationUninstallation(String packageName) {
        uninstallablePackages.add(packageName);
    }

    public synchronized boolean isApplicationUninstallationAllowed(String packageName) {
        return uninstallablePackages.contains(packageName);
    }

    public synchronized void setAdminRemovable(boolean removable) {
        adminRemovable = removable;
    }

    public synchronized boolean isAdminRemovable() {
        return adminRemovable;
    }
}
