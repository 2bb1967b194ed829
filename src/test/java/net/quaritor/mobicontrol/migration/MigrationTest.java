/*
 * Tests the __migrate script command, which ScriptExecutor knows only when the manufacturer is the
 * one setUp sets and an MDM level is present. A successful migration installs the APK through the
 * EnterpriseDeviceManager, marks the ConnectionController as migrating, turns lockdown off,
 * disconnects without queueing a reconnect, and lets the agent be removed. The later package-added
 * broadcast for the ELM agent then launches it with the DS port and origin extras. setUp sets
 * static state, which tearDown resets.
 */
package net.quaritor.mobicontrol.migration;

import static net.quaritor.mobicontrol.migration.SamsungMigrationService.ELM_AGENT_PACKAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.enterprise.EnterpriseDeviceManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import net.quaritor.comm.communication.CommunicationManager;
import net.quaritor.comm.connection.ConnectionController;
import net.quaritor.mobicontrol.AgentHost;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.core.status.DeviceStatus;
import net.quaritor.mobicontrol.lockdown.LockdownManager;
import net.quaritor.mobicontrol.script.ScriptExecutor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private AgentHost host;
    /**
     * A temporary file used as the APK path handed to __migrate.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        EnterpriseDeviceManager.setEnterpriseSdkVersion("5.5");
        host = new AgentHost();
        host.writeSettings();
        apk = File.createTempFile("elm", ".apk");
        // Writes a small non-empty file, so the path exists for a successful install.
        Files.write(apk.toPath(), new byte[] { 'P', 'K' });
    }

    @After
    public void tearDown() throws Exception {
        host.close();
        // The SDK version is static, so it is reset to keep it from leaking into later tests.
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
        apk.delete();
    }

    private <T> T get(Class<T> type) {
        return BaseApplication.getInjector().getInstance(type);
    }

    /**
     * The connection must be up before the script runs, so the tests can see migration take it
     * down.
     */
    private void migrate(String apkPath) throws Exception {
        host.startService();
        assertTrue(host.ds.awaitAccepted(1, 5000));
        get(ScriptExecutor.class).execute("__migrate " + apkPath);
        // settle runs the queued migration work and delivers any service intents it started.
        host.settle();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void migrateHandsTheDeviceToTheElmAgentAndLaunchesIt() throws Exception {
        // Lockdown is switched on first, so the test can see migration turn it off.
        host.app.getSharedPreferences(LockdownManager.PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(LockdownManager.ACTIVE, true).commit();
        // The ELM agent is installed before its announcement, so its launcher activity resolves
        // later.
        ComponentName elm = host.installLaunchable(ELM_AGENT_PACKAGE);

        migrate(apk.getPath());

        EnterpriseDeviceManager device = get(EnterpriseDeviceManager.class);
        assertEquals(Arrays.asList(apk.getPath()), device.getInstalledApks());
        assertTrue(get(ConnectionController.class).isMigrating());
        assertFalse(get(LockdownManager.class).isLockdownActive());
        assertTrue(get(CommunicationManager.class).isDisconnected());
        // No scheduled main-looper task means migration disconnected without queueing a reconnect.
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        assertTrue(device.isAdminRemovable());
        assertTrue(device.isApplicationUninstallationAllowed(host.app.getPackageName()));
        // While migrating, even CONNECT_SILENT must not reconnect.
        host.command("CONNECT_SILENT");
        assertTrue(get(CommunicationManager.class).isDisconnected());

        host.packageAdded(ELM_AGENT_PACKAGE);
        Intent launched = shadowOf(host.app).getNextStartedActivity();
        assertEquals(elm, launched.getComponent());
        // The launch intent carries the DS port, the values 2 and 3 for its origin extras, and
        // this app's package name.
        assertEquals(host.ds.getPort(), launched.getIntExtra(DeviceStatus.DS_PORT, 0));
        assertEquals(2, launched.getIntExtra("startedFrom", 0));
        assertEquals(3, launched.getIntExtra("startedFromInstaller", 0));
        assertEquals(host.app.getPackageName(), launched.getStringExtra("originatingAgentPackage"));
    }

    @Test
    public void anotherInstalledPackageIsOnlyWarnedOfAndTheElmAgentIsStillAwaited() throws Exception {
        ComponentName elm = host.installLaunchable(ELM_AGENT_PACKAGE);
        migrate(apk.getPath());
        // An unrelated package only draws a warning and launches nothing. The listener keeps
        // waiting for the ELM agent.
        host.packageAdded("com.example.other");
        assertTrue(logged("I couldn't find agent"));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        host.packageAdded(ELM_AGENT_PACKAGE);
        assertEquals(elm, shadowOf(host.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void missingApkOnlyWarnsAndStopsListening() throws Exception {
        // A missing APK path makes the install fail: nothing is installed, the migrating flag
        // stays off, and the connection is kept.
        migrate(apk.getPath() + ".missing");
        assertTrue(logged("Failed to install ELM agent"));
        assertEquals(Collections.emptyList(), get(EnterpriseDeviceManager.class).getInstalledApks());
        assertFalse(get(ConnectionController.class).isMigrating());
        assertFalse(get(CommunicationManager.class).isDisconnected());
        host.packageAdded(ELM_AGENT_PACKAGE);
        // The missing "found installed" message shows that the package listener was dropped after
        // the failure.
        assertFalse(logged("found installed"));
    }

    @Test
    public void migrateIsUnknownOnOtherDevices() throws Exception {
        // Another manufacturer leaves __migrate unbound, so ScriptExecutor logs it as unknown. No
        // service start is needed for this check.
        ShadowBuild.setManufacturer("acme");
        get(ScriptExecutor.class).execute("__migrate " + apk.getPath());
        assertTrue(logged("unknown script command __migrate"));
    }

    @Test
    public void migrateIsUnknownOnSamsungDevicesWithoutAnMdmLevel() throws Exception {
        // A null SDK version means there is no MDM level, even on the manufacturer that setUp
        // sets.
        EnterpriseDeviceManager.setEnterpriseSdkVersion(null);
        get(ScriptExecutor.class).execute("__migrate " + apk.getPath());
        assertTrue(logged("unknown script command __migrate"));
    }
}
