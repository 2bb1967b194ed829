/*
 * Immutable holder of a Uri, a package name and an APK path that describe a migration target. The
 * constructor takes the values as given, null included, and the getters return them unchanged.
 */
package net.quaritor.mobicontrol.migration.model;

import android.net.Uri;

public class MigrationTarget {
    private final Uri uri;
    private final String packageName;
    private final String apkPath;

    public MigrationTarget(Uri uri, String packageName, String apkPath) {
        this.uri = uri;
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    public Uri getUri() {
        return uri;
    }

    public String getPackageName() { return packageName; }

    public String getApkPath() {
        return apkPath;
    }
}
