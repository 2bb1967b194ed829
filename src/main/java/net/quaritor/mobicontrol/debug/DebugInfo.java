/*
 * Builds one log line from the device's Build fields and the agent's package name and version
 * name.
 */
package net.quaritor.mobicontrol.debug;

import android.content.Context;
import android.os.Build;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BuildConfig;

public class DebugInfo {
    private final Context context;

    @Inject
    public DebugInfo(Context context) {
        this.context = context;
    }

    /**
     * The device and the agent, for the log.
     */
    public String describe() {
        // Each %s takes its value in order, so the SDK integer prints as a plain number, such as
        // 19.
        return String.format("device: %s %s, Android %s (SDK %s); agent: %s %s",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
                context.getPackageName(), BuildConfig.VERSION_NAME);
    }
}
